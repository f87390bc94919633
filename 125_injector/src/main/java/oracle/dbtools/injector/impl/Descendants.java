package oracle.dbtools.injector.impl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The dependencies of a type and of every type of the graph it reaches, each type after the types
 * it depends on, ending with the type itself.
 */
class Descendants {
	Descendants(final DependencyGraph graph, final Class<?> type) {
		this.graph = graph;
		final int index = graph.graph().index(type);
		if (index >= 0) {
			walk(graph.graph().vertex(index), new HashSet<Class<?>>());
		}
	}

	Iterable<TypeDependencies> arcs() {
		return arcs;
	}

	private void walk(final Vertex<Class<?>, Dependency> vertex, final Set<Class<?>> walked) {
		final Class<?> type = vertex.value();
		if (!walked.add(type) || !graph.contains(type)) {
			return;
		}
		final TypeDependencies.Builder builder = TypeDependencies.builder(type);
		for (final Edge<Class<?>, Dependency> edge : vertex.edges()) {
			final Class<?> destination = edge.destination().value();
			// A destination outside the graph must come from an external provider.
			builder.add(edge.value(), graph.contains(destination) ? destination : null);
			walk(edge.destination(), walked);
		}
		arcs.add(builder.build());
	}

	private final List<TypeDependencies> arcs = new ArrayList<>();
	private final DependencyGraph graph;
}
