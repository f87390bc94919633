package oracle.pg.rdbms.pgql.pgview.translation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.pg.rdbms.pgql.pgview.util.Pair;
import oracle.pgql.lang.ir.Direction;
import oracle.pgql.lang.ir.ExpAsVar;
import oracle.pgql.lang.ir.GraphPattern;
import oracle.pgql.lang.ir.QueryEdge;
import oracle.pgql.lang.ir.QueryExpression;
import oracle.pgql.lang.ir.QueryPath;
import oracle.pgql.lang.ir.QueryVariable;
import oracle.pgql.lang.ir.VertexPairConnection;
import oracle.pgql.lang.util.AbstractQueryExpressionVisitor;

/**
 * Responsible for extending ANY directed edges, replacing their use with the extended alternatives and compressing the extended edges before SQL translation.
 *
 */
class AnyDirectedEdgeExtender {

    /**
     * One entry per combination of ANY edge directions: with n undirected edges there are 2^n
     * alternatives, each with its connections and a map from edge name to its directed
     * replacement.
     */
    private final List<Pair<List<VertexPairConnection>, Map<String, QueryEdge>>> extendedConnections;
    private final Set<QueryExpression> constraints;
    private final GraphPattern graphPattern;
    private final QueryPath queryPath;
    private final List<ExpAsVar> selectElements;
    private final boolean isGraphPattern;


    /**
     * Extends the ANY directed edges found in the connections of the given graph pattern.
     * @param graphPattern given graph pattern
     * @param selectElements select elements of a SELECT QUERY
     */
    public AnyDirectedEdgeExtender(GraphPattern graphPattern, List<ExpAsVar> selectElements) {
        // Graph patterns and query paths share the logic; the flag chooses which one receives the
        // rewritten connections.
        this(graphPattern.getConnections(), graphPattern.getConstraints(), graphPattern, null, selectElements, true);
    }

    /**
     * Extends the ANY directed edges found in the connections of the given query path.
     * @param queryPath given query path
     * @param selectElements select elements of a SELECT QUERY
     */
    public AnyDirectedEdgeExtender(QueryPath queryPath, List<ExpAsVar> selectElements) {
        this(queryPath.getConnections(), queryPath.getConstraints(), null, queryPath, selectElements, false);
    }

    /**
     * Extends the ANY directed edges found in the given connections.
     * @param connections given connections
     * @param constraints constraints accompanying the given connections
     * @param graphPattern the current graph pattern if any. Used to replace extended edges in a graph pattern.
     * @param queryPath the current query path if any. Used to replace extended edges in a query path.
     * @param selectItems select elements if in a SELECT QUERY.
     * @param isGraphPattern true if processing connections from a graph pattern
     */
    private AnyDirectedEdgeExtender(Collection<VertexPairConnection> connections, Set<QueryExpression> constraints, GraphPattern graphPattern, QueryPath queryPath, List<ExpAsVar> selectItems, boolean isGraphPattern) {
        // The connections are copied because the extension removes undirected edges from the list
        // it walks.
        this.extendedConnections = extendAnyDirectedEdges(new Pair<>(new ArrayList<>(connections), new HashMap<>()));
        this.constraints = constraints;
        this.graphPattern = graphPattern;
        this.queryPath = queryPath;
        this.selectElements = selectItems;
        this.isGraphPattern = isGraphPattern;
    }

    /**
     * @return the number of extensions from the ANY directed edges processed
     */
    public int getExtendedConnectionsSize() {
        // Returns 1 when the query has no ANY edges, since the unchanged connections are kept as
        // the single alternative.
        return  extendedConnections.size();
    }

    /**
     * Visitor for replacing the original edge variables with extended edge variables. Also used to add inequality constraints for incoming extended edges.
     */
    static class EdgeReplacer extends AbstractQueryExpressionVisitor {

        final Map<String, QueryEdge> extendedEdges;

        public EdgeReplacer(Map<String, QueryEdge> extendedEdges) {
            this.extendedEdges = extendedEdges;
        }

        void replaceEdges(Set<QueryExpression> constraints) {
            for (QueryExpression exp : constraints)
                exp.accept(this);
        }

        void replaceEdges(List<ExpAsVar> selectElements) {
            for (ExpAsVar exp : selectElements)
                exp.getExp().accept(this);
        }

        /**
         * Adds a source-not-equal-destination constraint for each incoming edge within {@link EdgeReplacer#extendedEdges extendedEdges},
         * so that self-edges are not matched by both the outgoing and the incoming alternative.
         * @param constraints given constraints
         * @return a copy of the given constraints with the added inequalities
         */
        Set<QueryExpression> eliminateSelfEdgesDuplicates(Collection<QueryExpression> constraints) {
            Set<QueryExpression> newConstraints = new HashSet<>(constraints);

            for (QueryEdge edge : extendedEdges.values()) {
                // Only incoming alternatives get src <> dst; a self-edge matches both directions,
                // and this keeps it from being returned twice.
                if (edge.getDirection() == Direction.INCOMING)
                    newConstraints.add(new QueryExpression.RelationalExpression.NotEqual(new QueryExpression.VarRef(edge.getSrc()), new QueryExpression.VarRef(edge.getDst())));
            }
            return newConstraints;
        }

        @Override
        public void visit(QueryExpression.VarRef varRef) {
            // Original edge variables are changed in place so that every expression referring to
            // the edge sees the chosen direction and endpoints.
            if (varRef.getVariable().getVariableType() == QueryVariable.VariableType.EDGE) {
                QueryEdge edge = (QueryEdge) varRef.getVariable();
                if (extendedEdges.containsKey(edge.getName())) {
                    QueryEdge extendedEdge = extendedEdges.get(edge.getName());
                    edge.setSrc(extendedEdge.getSrc());
                    edge.setDst(extendedEdge.getDst());
                    edge.setDirection(extendedEdge.getDirection());
                }
            }
        }
    }

    /**
     * Extends a pair of previous extension to a list containing two alternatives: The same query with the given ANY edge converted to an outgoing edge OR to an incoming edge.
     * @param previousExtension a pair of previous extension
     * @return list containing two alternatives to the given previous extension
     */
    private List<Pair<List<VertexPairConnection>, Map<String, QueryEdge>>> extendAnyDirectedEdges(Pair<List<VertexPairConnection>, Map<String, QueryEdge>> previousExtension) {
        List<Pair<List<VertexPairConnection>, Map<String, QueryEdge>>> extension = new ArrayList<>();

        List<VertexPairConnection> connections = previousExtension.first;
        Map<String, QueryEdge> extendedEdges = previousExtension.second;

        for (VertexPairConnection connection : connections) {
            if (connection.getVariableType() == QueryVariable.VariableType.EDGE
                    && !((QueryEdge)connection).isDirected()) {
                // Removing during the for-each loop is followed straight away by a return, so the
                // iterator is never advanced after the change.
                connections.remove(connection);
                QueryEdge edge = (QueryEdge)connection;

                QueryEdge outgoingEdge = new QueryEdge(edge.getSrc(), edge.getDst(), edge.getName(), edge.isAnonymous(), Direction.OUTGOING);
                List<VertexPairConnection> connectionsOutgoing = new ArrayList<>(connections);
                connectionsOutgoing.add(outgoingEdge);
                Map<String, QueryEdge> extendedOutgoing = new HashMap<>(extendedEdges);
                extendedOutgoing.put(edge.getName(), outgoingEdge);
                extension.add(new Pair<>(connectionsOutgoing, extendedOutgoing));

                // The incoming alternative swaps source and destination, so the edge can be kept
                // as a directed edge from the new source.
                QueryEdge incomingEdge = new QueryEdge(edge.getDst(), edge.getSrc(), edge.getName(), edge.isAnonymous(), Direction.INCOMING);
                List<VertexPairConnection> connectionsIncoming = new ArrayList<>(connections);
                connectionsIncoming.add(incomingEdge);
                Map<String, QueryEdge> extendedIncoming = new HashMap<>(extendedEdges);
                extendedIncoming.put(edge.getName(), incomingEdge);
                extension.add(new Pair<>(connectionsIncoming, extendedIncoming));

                // Each alternative is extended again until no undirected edge is left; for example
                // two ANY edges give 2 and then 4 alternatives.
                return extendAnyDirectedEdges(extension);
            }
        }

        // Reached only when no undirected edge remains, so this alternative is final.
        extension.add(previousExtension);
        return extension;
    }

    /**
     * Extends a list of previous extension to lists containing two alternatives: One with the ANY edge converted to an outgoing edge, and one with the edge converted to an incoming edge.
     * @param previousExtension list of previous extension
     * @return list containing two alternatives to each given previous extension
     */
    private List<Pair<List<VertexPairConnection>, Map<String, QueryEdge>>> extendAnyDirectedEdges(List<Pair<List<VertexPairConnection>, Map<String, QueryEdge>>> previousExtension) {
        List<Pair<List<VertexPairConnection>, Map<String, QueryEdge>>> extension = new ArrayList<>();
        for (Pair<List<VertexPairConnection>, Map<String, QueryEdge>> pair : previousExtension)
            extension.addAll(extendAnyDirectedEdges(pair));
        return extension;
    }

    /**
     * Replaces the original edge variables used in the query with a given extended alternative.
     * @param idx index of the desired extension to switch to
     */
    void replaceExtendedEdges(int idx) {
        // A single alternative means there were no ANY edges, so nothing is rewritten.
        if (extendedConnections.size() > 1) {
            Pair<List<VertexPairConnection>, Map<String, QueryEdge>> extension = extendedConnections.get(idx);
            replaceEdges(extension, false);
        }
    }

    /**
     * Replaces the original edge variables used in the query with the first extended alternative that is converted to an ANY edge with compressed constraints.
     */
    void compressExtendedEdges() {
        // Every alternative holds the same edges, so any of them can be set back to ANY; the first
        // is used.
        if (extendedConnections.size() > 1) {
            // To compress, use any of the extended alternatives arbitrarily, for simplicity first alternative is used.
            Pair<List<VertexPairConnection>, Map<String, QueryEdge>> extension = extendedConnections.get(0);
            compressExtendedEdges(extension);
            // Compression skips the self-edge inequalities, because an ANY edge matches a
            // self-edge only once.
            replaceEdges(extension, true);
        }
    }

    /**
     * Compresses the extended edges by setting the direction of their respective extended variable to ANY.
     */
    private void compressExtendedEdges(Pair<List<VertexPairConnection>, Map<String, QueryEdge>> extension) {
        Map<String, QueryEdge> extendedEdges = extension.second;
        for (QueryEdge edge : extendedEdges.values())
            edge.setDirection(Direction.ANY);
    }

    /**
     * Replaces the original edge variables used in the query with a given extended alternative.
     * Adds inequality constraints for incoming extended edges if not compressing extended edges.
     *
     * @param extension given extension to replace the edges with
     * @param forCompress true if this function is called from {@link AnyDirectedEdgeExtender#compressExtendedEdges() compressExtendedEdges} to address edge compression
     */
    private void replaceEdges(Pair<List<VertexPairConnection>, Map<String, QueryEdge>> extension, boolean forCompress) {
        EdgeReplacer edgeReplacer = new EdgeReplacer(extension.second);
        edgeReplacer.replaceEdges(constraints);
        // The local name hides the field; constraints are rewritten in place first, then possibly
        // copied with the extra inequalities added.
        Set<QueryExpression> constraints = forCompress ? this.constraints : edgeReplacer.eliminateSelfEdgesDuplicates(this.constraints);
        if (isGraphPattern) {
            // Graph patterns keep connections as a set, while query paths keep the ordered list.
            graphPattern.setConnections(new HashSet<>(extension.first));
            graphPattern.setConstraints(constraints);
        } else {
            queryPath.setConnections(extension.first);
            queryPath.setConstraints(constraints);
        }
        edgeReplacer.replaceEdges(selectElements);
    }
}
