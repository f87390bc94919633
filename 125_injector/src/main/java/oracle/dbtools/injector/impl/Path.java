/*
 * Holds a list of edges with the vertex and edge formatters of the graph that made it, and renders
 * them as one chain of text.
 */
package oracle.dbtools.injector.impl;

import java.util.List;

/**
 * A run of edges through a {@link DirectedGraph}, such as a cycle.
 */
final class Path<V, E> {
	Path(final List<Edge<V, E>> edges, final VertexFormatter<V> vertices, final EdgeFormatter<V, E> labels) {
		this.edges = edges;
		this.vertices = vertices;
		this.labels = labels;
	}

	List<Edge<V, E>> edges() {
		return edges;
	}

	@Override
	public String toString() {
		final StringBuilder b = new StringBuilder();
		for (final Edge<V, E> edge : edges) {
			// The origin is written only for the first edge, and each edge then adds just its
			// label and destination. Two edges read "A -x-> B -y-> A", and an empty list gives an
			// empty string.
			if (b.length() == 0) {
				b.append(vertices.apply(edge.origin().value()));
			}
			b.append(" -");
			b.append(labels.apply(edge.value(), edge.destination().value()));
			b.append("-> ");
			b.append(vertices.apply(edge.destination().value()));
		}
		return b.toString();
	}

	private final List<Edge<V, E>> edges;
	private final EdgeFormatter<V, E> labels;
	private final VertexFormatter<V> vertices;
}
