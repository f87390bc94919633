package oracle.dbtools.scheduler.editors.graphical.model;

/**
 * What a node type accepts being dropped on it, keyed by the type of the dropped object.
 */
public interface GraphEngineDrop {
    public String getDropSourceTypeId();

    public boolean canAccept(GraphEngineType... sourceTypes);

    /** The action that runs when an object of the source type is dropped. */
    public GraphEngineAction getAction();
}
