package oracle.dbtools.scheduler.editors.graphical.model;

import java.awt.Dimension;

/**
 * Extended API for a node type, where the node has a size and an edge can be created.
 *
 */
public interface GraphEngineNodeType extends GraphEngineType {

    /**
     * Get size of the node in pixels
     *
     * @return
     */
    public Dimension getSize();

    /**
     * Determine if the node can create the target type.
     *
     * @param targetType target type to possibly have the node create.
     * @return result of the check, which may be a reason for not being able
     * to create the type.
     */
    public String canCreateEdge(GraphEngineNodeType targetType);

    /**
     * Check if allowed to be be dropped on to the node (or can be inserted into it)
     * 
     * @return boolean if allowed
     */
    public boolean isAllowDrop();

}
