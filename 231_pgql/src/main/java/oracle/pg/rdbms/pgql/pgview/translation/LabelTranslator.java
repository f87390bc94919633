package oracle.pg.rdbms.pgql.pgview.translation;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import oracle.pg.rdbms.pgql.pgview.metadata.MetadataConnector;
import oracle.pgql.lang.ir.GraphPattern;
import oracle.pgql.lang.ir.QueryExpression;
import oracle.pgql.lang.ir.QueryPath;
import oracle.pgql.lang.ir.QueryVariable;
import oracle.pgql.lang.ir.QueryVertex;
import oracle.pgql.lang.ir.VertexPairConnection;

/**
 * This class contains utilities which separate label assigned to query variables and label expressions based on analyzing the WHERE clause.
 */
public class LabelTranslator {

    /**
     * Assigns query variables with labels from all possible labels. Then prunes away labels not assigned to variables based on label expressions found in the query. 
     * @param graphPattern graph pattern of a query
     * @param metadataConnector Metadata
     * @return map between query variables and their assigned labels
     */
    static Map<QueryVariable, Set<String>> generateVariableLabelMap(GraphPattern graphPattern, MetadataConnector metadataConnector) {
        // The result maps each vertex and edge variable to the labels it may still have; path
        // variables map to an empty set.
        return generateVariableLabelMap(graphPattern.getVertices(), graphPattern.getConnections(), graphPattern.getConstraints(), metadataConnector);
    }

    /**
     * Assigns query variables with labels from all possible labels. Then prunes away labels not assigned to variables based on label expressions found in the query. 
     * @param queryPath query path of a query
     * @param metadataConnector Metadata
     */
    static Map<QueryVariable, Set<String>> generateVariableLabelMap(QueryPath queryPath, MetadataConnector metadataConnector) {
        return generateVariableLabelMap(new HashSet<>(queryPath.getVertices()), new HashSet<>(queryPath.getConnections()), queryPath.getConstraints(), metadataConnector);
    }

    /**
     * Implementation of label generation for {@link LabelTranslator#generateVariableLabelMap(oracle.pgql.lang.ir.GraphPattern, oracle.pg.rdbms.pgql.pgview.metadata.MetadataConnector) generateVariableLabelMap}.
     */
    private static Map<QueryVariable, Set<String>> generateVariableLabelMap(Set<QueryVertex> vertices, Set<VertexPairConnection> connections, Set<QueryExpression> constraints, MetadataConnector metadataConnector) {
        Map<QueryVariable, Set<String>> variableLabelMap = new HashMap<>();
        final Set<String> allPossibleEdgeLabels = metadataConnector.getAllEdgeLabels();
        final Set<String> allPossibleVertexLabels = metadataConnector.getAllVertexLabels();
        // Each variable gets its own copy of the label set, so pruning one variable does not
        // affect the others.
        vertices.forEach(v -> {
            variableLabelMap.put(v, new HashSet<>(allPossibleVertexLabels));
        });
        connections.forEach(v -> {
            if (v.getVariableType() == QueryVariable.VariableType.EDGE) {
                variableLabelMap.put(v, new HashSet<>(allPossibleEdgeLabels));
            } else if (v.getVariableType() == QueryVariable.VariableType.PATH) {
                // Path variables start with no labels and are never validated against metadata.
                variableLabelMap.put(v, new HashSet<>());
            }
        });
        // Only has_label calls and ORs made only of has_label calls prune labels; other
        // constraints are ignored here.
        constraints.stream().filter(LabelTranslator::isLabelExpression).forEach(queryExpression -> {
            QueryVariable var = getVarForLabelExpression(queryExpression);
            if (var == null) {
                // An OR over different variables cannot prune any single variable.
                return;
            }
            Set<String> assignedLabels = collectLabels(queryExpression);
            // Several label constraints on the same variable intersect, for example {A,B} with
            // {B,C} leaves {B}.
            variableLabelMap.get(var).retainAll(assignedLabels);
            // An empty result from a non-empty label set means none of the named labels exist for
            // this variable, so the query is rejected; the message names only the first label.
            if(variableLabelMap.get(var).size() == 0 && assignedLabels.size() > 0) {
                throw new IllegalArgumentException("Label " + assignedLabels.iterator().next() + " does not exist");
            }
        });
        // Validation runs after all pruning, so only labels that survive every constraint are
        // checked.
        for(QueryVariable var : variableLabelMap.keySet()) {
            if(var.getVariableType() == QueryVariable.VariableType.VERTEX) {
                validateLabelsForVar(variableLabelMap, var, metadataConnector::isVertexLabel);
            } else if (var.getVariableType() == QueryVariable.VariableType.EDGE) {
                validateLabelsForVar(variableLabelMap, var, metadataConnector::isEdgeLabel);
            } else if (var.getVariableType() != QueryVariable.VariableType.PATH){
                // Any type other than vertex, edge or path would mean the map holds an unexpected
                // variable.
                throw new IllegalArgumentException("Invalid variable type in label map");
            }
        }
        return variableLabelMap;
    }

    /**
     * Applies the validator function on all labels assigned to a given query variable
     * @param variableLabelMap Map between query variables and their labels
     * @param var given query variable
     * @param validator given validator function
     */
    static void validateLabelsForVar(Map<QueryVariable, Set<String>> variableLabelMap, QueryVariable var, Function<String, Boolean> validator) {
        Set<String> labels = variableLabelMap.get(var);
        // An empty label set passes, because allMatch on an empty stream is true.
        if (!labels.stream().allMatch(validator::apply)) {
            throw new IllegalArgumentException("Invalid labels are present");
        }
    }

    /**
     * Determines if a given expression is a label expression
     * @param queryExpression given expression
     * @return true if the given expression is a label expression
     */
    static boolean isLabelExpression(QueryExpression queryExpression) {
        switch (queryExpression.getExpType()) {
            case FUNCTION_CALL:
                QueryExpression.FunctionCall functionCall = (QueryExpression.FunctionCall) queryExpression;
                return functionCall.getFunctionName().equals("has_label");
            case OR:
                QueryExpression.LogicalExpression.Or orExpression = (QueryExpression.LogicalExpression.Or) queryExpression;
                // An OR counts only when both sides are label expressions, so mixing a label test
                // with another condition is left out of pruning.
                return isLabelExpression(orExpression.getExp1()) && isLabelExpression(orExpression.getExp2());
            default:
                return false;
        }
    }

    /**
     * Returns query variable corresponding to a label expression.
     * @param queryExpression given expression
     * @return query variable corresponding to the given label expression
     */
    private static QueryVariable getVarForLabelExpression(QueryExpression queryExpression) {
        switch (queryExpression.getExpType()) {
            case FUNCTION_CALL:
                QueryExpression.FunctionCall functionCall = (QueryExpression.FunctionCall) queryExpression;
                List<QueryExpression> args = functionCall.getArgs();
                assert args.size() == 2;
                // The first argument must be a variable reference; the second is the label string.
                return ((QueryExpression.VarRef) args.get(0)).getVariable();
            case OR:
                QueryExpression.LogicalExpression.Or orExpression = (QueryExpression.LogicalExpression.Or) queryExpression;
                QueryVariable leftVar = getVarForLabelExpression(orExpression.getExp1());
                QueryVariable rightVar = getVarForLabelExpression(orExpression.getExp2());
                // Gives a variable only when both sides refer to the same one; otherwise null.
                return leftVar != null && leftVar.equals(rightVar) ? leftVar : null;
            default:
                return null;
        }
    }

    /**
     * Collects labels assigned in a given label expression
     * @param queryExpression given label expression
     * @return set of labels from the given label expression
     */
    private static Set<String> collectLabels(QueryExpression queryExpression) {
        switch (queryExpression.getExpType()) {
            case FUNCTION_CALL:
                if (isLabelExpression(queryExpression)) {
                    QueryExpression.FunctionCall functionCall = (QueryExpression.FunctionCall) queryExpression;
                    List<QueryExpression> args = functionCall.getArgs();
                    assert args.size() == 2;
                    // The label must be a string constant; another argument type fails the cast.
                    String label = (String)((QueryExpression.Constant.ConstString)args.get(1)).getValue();
                    return Collections.singleton(label);
                }
                // A function call that is not has_label adds no labels.
                return new HashSet<>();

            case OR:
                QueryExpression.LogicalExpression.Or orExpression = (QueryExpression.LogicalExpression.Or) queryExpression;
                Set<String> leftChildLabels = collectLabels(orExpression.getExp1());
                Set<String> rightChildLabels = collectLabels(orExpression.getExp2());
                Set<String> allLabels = new HashSet<>();
                allLabels.addAll(leftChildLabels);
                allLabels.addAll(rightChildLabels);
                return allLabels;

            default:
                // Callers only pass expressions that isLabelExpression accepted, so other types
                // are not expected here.
                throw new UnsupportedOperationException("Unsupported label expression type: " + queryExpression.getExpType());
        }
    }
}
