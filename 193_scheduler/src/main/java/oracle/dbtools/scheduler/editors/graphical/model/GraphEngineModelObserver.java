package oracle.dbtools.scheduler.editors.graphical.model;

/**
 * Told when nodes and edges are added to or removed from a model.
 */
public interface GraphEngineModelObserver {
    public void nodeAdded(GraphEngineNode node);

    public void nodeUpdated(GraphEngineNode node);

    public void nodeRemoved(GraphEngineNode node);

    public void edgeAdded(GraphEngineEdge edge);

    public void edgeUpdated(GraphEngineEdge edge);

    public void edgeRemoved(GraphEngineEdge edge);
}
