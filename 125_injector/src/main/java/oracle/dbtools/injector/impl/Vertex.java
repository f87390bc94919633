package oracle.dbtools.injector.impl;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertex of a {@link DirectedGraph}: its value, its index, and its outgoing and incoming edges.
 */
final class Vertex<V, E> {
	Vertex(final int index, final V value) {
		this.index = index;
		this.value = value;
	}

	/**
	 * @return the outgoing edges
	 */
	List<Edge<V, E>> edges() {
		return edges;
	}

	/**
	 * @return the values of the incoming edges
	 */
	List<E> incomingEdges() {
		final List<E> values = new ArrayList<>();
		for (final Edge<V, E> edge : incoming) {
			values.add(edge.value());
		}
		return values;
	}

	int index() {
		return index;
	}

	V value() {
		return value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}

	final List<Edge<V, E>> edges = new ArrayList<>();
	final List<Edge<V, E>> incoming = new ArrayList<>();
	private final int index;
	private final V value;
}
