package oracle.dbtools.scheduler.editors.graphical.model;

/**
 * API for an edge connecting to Nodes in the graph
 *
 */
public interface GraphEngineEdge extends GraphEngineObject {

    /**
     * Get the source node for the edge
     *
     * @return the source node for the edge
     */
    public GraphEngineNode getSource();


    /**
     * Get the target node for the edge  
     * 
     * @return the target node for the edge
     */
    public GraphEngineNode getTarget();
    
    /**
     * Check if the edge is directed (true) or undirected (false)
     * 
     * @return 
     */
    public boolean isDirected();

    /**
     * Get the type of edge
     * 
     * @return type of the edge
     */
    @Override
    public GraphEngineEdgeType getType();
    
}
