package oracle.dbtools.injector.impl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Immutable directed graph of values of type V joined by edges carrying values of type E. Vertices
 * are numbered in the order they were added.
 */
final class DirectedGraph<V, E> {

	/**
	 * What building a graph does with cycles among the edges that the edge checker follows.
	 */
	enum CyclePolicy {
		REPORT, IGNORE
	}

	static <V, E> Builder<V, E> builder() {
		return new Builder<>();
	}

	static final class Builder<V, E> {
		DirectedGraph<V, E> build() throws DirectedGraphCycleException {
			final DirectedGraph<V, E> graph = new DirectedGraph<>(vertices, vertexFormatter, edgeFormatter);
			if (CyclePolicy.REPORT == cyclePolicy) {
				final List<Path<?, ?>> cycles = graph.cycles(edgeChecker);
				if (!cycles.isEmpty()) {
					throw new DirectedGraphCycleException(cycles);
				}
			}
			return graph;
		}

		Builder<V, E> connect(final V origin, final V destination, final E value) {
			final Vertex<V, E> from = vertex(origin);
			final Vertex<V, E> to = vertex(destination);
			final Edge<V, E> edge = new Edge<>(from, value, to);
			from.edges.add(edge);
			to.incoming.add(edge);
			return this;
		}

		Builder<V, E> cyclePolicy(final CyclePolicy cyclePolicy) {
			this.cyclePolicy = cyclePolicy;
			return this;
		}

		Builder<V, E> edgeChecker(final EdgeChecker<V, E> edgeChecker) {
			this.edgeChecker = edgeChecker;
			return this;
		}

		Builder<V, E> edgeFormatter(final EdgeFormatter<V, E> edgeFormatter) {
			this.edgeFormatter = edgeFormatter;
			return this;
		}

		Vertex<V, E> vertex(final V value) {
			Vertex<V, E> vertex = vertices.get(value);
			if (vertex == null) {
				vertex = new Vertex<>(vertices.size(), value);
				vertices.put(value, vertex);
			}
			return vertex;
		}

		Builder<V, E> vertexFormatter(final VertexFormatter<V> vertexFormatter) {
			this.vertexFormatter = vertexFormatter;
			return this;
		}

		private CyclePolicy cyclePolicy = CyclePolicy.REPORT;
		private EdgeChecker<V, E> edgeChecker = (origin, edge, destination) -> true;
		private EdgeFormatter<V, E> edgeFormatter = (value, destination) -> String.valueOf(value);
		private VertexFormatter<V> vertexFormatter = String::valueOf;
		private final Map<V, Vertex<V, E>> vertices = new LinkedHashMap<>();
	}

	private DirectedGraph(final Map<V, Vertex<V, E>> vertices, final VertexFormatter<V> vertexFormatter,
			final EdgeFormatter<V, E> edgeFormatter) {
		this.vertices = new ArrayList<>(vertices.values());
		this.indexes = new LinkedHashMap<>();
		for (final Vertex<V, E> vertex : this.vertices) {
			indexes.put(vertex.value(), vertex.index());
		}
		this.vertexFormatter = vertexFormatter;
		this.edgeFormatter = edgeFormatter;
	}

	/**
	 * @return the index of the vertex holding value, or -1 if there is none
	 */
	int index(final V value) {
		final Integer index = indexes.get(value);
		return index == null ? -1 : index.intValue();
	}

	/**
	 * Visits every edge reachable from the vertex at index, depth first, each edge before the
	 * edges of its destination; the edges of a vertex are walked once only.
	 */
	void preOrderTraversal(final Visitor<V, E> visitor, final int index) {
		if (index < 0) {
			return;
		}
		traverse(visitor, vertices.get(index), new HashSet<Integer>());
	}

	/**
	 * @return the indexes of the vertices that no edge points at
	 */
	List<Integer> roots() {
		final List<Integer> roots = new ArrayList<>();
		for (final Vertex<V, E> vertex : vertices) {
			if (vertex.incoming.isEmpty()) {
				roots.add(vertex.index());
			}
		}
		return roots;
	}

	int size() {
		return vertices.size();
	}

	/**
	 * @return the indexes of the vertices without outgoing edges
	 */
	List<Integer> terminals() {
		final List<Integer> terminals = new ArrayList<>();
		for (final Vertex<V, E> vertex : vertices) {
			if (vertex.edges.isEmpty()) {
				terminals.add(vertex.index());
			}
		}
		return terminals;
	}

	@Override
	public String toString() {
		final StringBuilder b = new StringBuilder("digraph {\n");
		for (final Vertex<V, E> vertex : vertices) {
			if (vertex.edges.isEmpty()) {
				b.append("  ").append(vertexFormatter.apply(vertex.value())).append(";\n");
			}
			for (final Edge<V, E> edge : vertex.edges) {
				b.append("  ").append(vertexFormatter.apply(vertex.value())).append(" -> ")
						.append(vertexFormatter.apply(edge.destination().value()));
				final String label = edgeFormatter.apply(edge.value(), edge.destination().value());
				if (label != null && !label.isEmpty()) {
					b.append(" [label=\"").append(label.replace("\"", "\\\"")).append("\"]");
				}
				b.append(";\n");
			}
		}
		return b.append("}").toString();
	}

	Vertex<V, E> vertex(final int index) {
		return vertices.get(index);
	}

	/**
	 * Finds the cycles through the edges that the checker follows: one path for each edge that
	 * leads back to a vertex on the current walk.
	 */
	private List<Path<?, ?>> cycles(final EdgeChecker<V, E> checker) {
		final List<Path<?, ?>> cycles = new ArrayList<>();
		final Set<Integer> done = new HashSet<>();
		for (final Vertex<V, E> vertex : vertices) {
			cycles(checker, vertex, new ArrayList<Edge<V, E>>(), new ArrayList<Vertex<V, E>>(), done, cycles);
		}
		return cycles;
	}

	private void cycles(final EdgeChecker<V, E> checker, final Vertex<V, E> vertex, final List<Edge<V, E>> walk,
			final List<Vertex<V, E>> onWalk, final Set<Integer> done, final List<Path<?, ?>> cycles) {
		if (done.contains(vertex.index())) {
			return;
		}
		onWalk.add(vertex);
		for (final Edge<V, E> edge : vertex.edges) {
			final Vertex<V, E> next = edge.destination();
			if (!checker.follow(vertex.value(), edge.value(), next.value())) {
				continue;
			}
			walk.add(edge);
			final int start = onWalk.indexOf(next);
			if (start >= 0) {
				cycles.add(new Path<>(new ArrayList<>(walk.subList(start, walk.size())), vertexFormatter, edgeFormatter));
			} else {
				cycles(checker, next, walk, onWalk, done, cycles);
			}
			walk.remove(walk.size() - 1);
		}
		onWalk.remove(onWalk.size() - 1);
		done.add(vertex.index());
	}

	private void traverse(final Visitor<V, E> visitor, final Vertex<V, E> vertex, final Set<Integer> walked) {
		if (!walked.add(vertex.index())) {
			return;
		}
		for (final Edge<V, E> edge : vertex.edges) {
			if (TraversalStatus.CONTINUE == visitor.visit(edge)) {
				traverse(visitor, edge.destination(), walked);
			}
		}
	}

	private final EdgeFormatter<V, E> edgeFormatter;
	private final Map<V, Integer> indexes;
	private final VertexFormatter<V> vertexFormatter;
	private final List<Vertex<V, E>> vertices;

}
