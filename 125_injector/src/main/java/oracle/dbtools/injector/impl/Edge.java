package oracle.dbtools.injector.impl;

/**
 * An edge of a {@link DirectedGraph}: its value and the vertices it joins.
 */
final class Edge<V, E> {
	Edge(final Vertex<V, E> origin, final E value, final Vertex<V, E> destination) {
		this.origin = origin;
		this.value = value;
		this.destination = destination;
	}

	Vertex<V, E> destination() {
		return destination;
	}

	Vertex<V, E> origin() {
		return origin;
	}

	E value() {
		return value;
	}

	@Override
	public String toString() {
		return origin + " -> " + destination;
	}

	private final Vertex<V, E> destination;
	private final Vertex<V, E> origin;
	private final E value;
}
