/*
 * Finds the USES dependencies of a type that nothing can supply. The constructor runs a pre-order
 * traversal of the graph from the type's node, and visit continues along USES edges and aborts on
 * any other kind. A USES edge is recorded as an arc with a null provider when it ends at a node
 * with no outgoing edges, that node's class is not in the graph, and the external providers cannot
 * supply its type and constraints.
 */
package oracle.dbtools.injector.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

class UnresolvedDependencies implements Visitor<Class<?>, Dependency> {

	UnresolvedDependencies(DependencyGraph graph, Class<?> type, ExternalProviders externals) {
		Objects.requireNonNull(graph);
		Objects.requireNonNull(type);
		Objects.requireNonNull(externals);
		this.graph = graph;
		this.externals = externals;
		this.unresolved = new ArrayList<>();
		int index = graph.graph().index(type);
		graph.graph().preOrderTraversal(this, index);
	}

	@Override
	public TraversalStatus visit(Edge<Class<?>, Dependency> edge) {

		Dependency dep = edge.value();

		if (Dependency.Kind.USES == dep.kind()) {
			boolean pointsAtTerminalNode = edge.destination().edges().isEmpty();
			Class<?> provider = edge.destination().value();
			boolean external = pointsAtTerminalNode && !graph.contains(provider);
			if (external && !externals.canProvide(dep.type(), dep.constraints())) {
				unresolved.add(new DependencyArc(dep, null));
			}
			return TraversalStatus.CONTINUE;
		} else {
			return TraversalStatus.ABORT; // only want uses
		}

	}

	List<DependencyArc> unresolved() {
		return unresolved;
	}

	private final ExternalProviders externals;

	private final DependencyGraph graph;

	private final List<DependencyArc> unresolved;
}
