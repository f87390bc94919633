package oracle.dbtools.scheduler.editors.graphical.model;

/**
 * The type of an edge: the node types it joins, whether its ends are loaded with it, and how an
 * edge of the type is created and moved.
 */
public interface GraphEngineEdgeType extends GraphEngineType {
    public String getSourceType();

    public String getTargetType();

    public boolean isLoadSource();

    public boolean isLoadTarget();

    public boolean isCreateReversed();

    /** @return null when the move is allowed, else the reason it is not */
    public String canMoveEdgeSource(GraphEngineNodeType newSourceType, GraphEngineNodeType targetType);

    /** @return null when the move is allowed, else the reason it is not */
    public String canMoveEdgeTarget(GraphEngineNodeType sourceType, GraphEngineNodeType newTargetType);

    public GraphEngineEdge moveEdgeSource(GraphEngineEdge edge, GraphEngineNode newSource);

    public GraphEngineEdge moveEdgeTarget(GraphEngineEdge edge, GraphEngineNode newTarget);

    public GraphEngineEdge create(GraphEngineNode newSource, GraphEngineNode newTarget);
}
