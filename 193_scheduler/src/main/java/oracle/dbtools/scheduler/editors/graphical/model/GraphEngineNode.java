package oracle.dbtools.scheduler.editors.graphical.model;

import java.util.Collection;

/**
 * API for a node in the graph.
 * 
 *
 */
public interface GraphEngineNode extends GraphEngineObject {

    /**
     * Get collection of the child nodes that have been added to this node
     *
     * @return Collection of the child nodes that have been added to this node
     */
    public Collection<GraphEngineNode> getChildNodes();

    /**
     * Get the named child node
     *
     * @param name name of the node
     * @return named child node, null if it doesn't exist
     */
    public GraphEngineNode getChildNode(String name);

    /**
     * Get the named child node, create the child node if required
     *
     * @param name name of the node
     * @param create true to create the child node if doesn't exist
     * @return named child node, null if it doesn't exist
     */
    public GraphEngineNode getChildNode(final String name, final boolean create);

    /** 
     * Add a child to this node
     * 
     * @param node node to add
     * @return true if added, false if not (i.e it already exists)
     */
    public boolean add(GraphEngineNode node);

    /**
     * Remove the child node
     *
     * @param node child node to remove
     */
    public void remove(GraphEngineNode node);

    /**
     * Add an edge into, or out of the of this node.
     * 
     * @param edge node to add
     * @return true if added, false if not (i.e it already exists)
     */
    public boolean add(GraphEngineEdge edge);
    
    /**
     * Remove and edge in/out of the node.
     *
     * @param edge edge to remove
     */
    public void remove(GraphEngineEdge edge);

    /**
     * Get the type of the node
     *
     * @return type of the node
     */
    @Override
    public GraphEngineNodeType getType();

    /**
     * Schema of the connection the node was read through, which may differ from the node's owner.
     */
    public String getConnectionSchema();

    /**
     * Get the owner of the node
     *
     * @return owner, or null
     */
    public String getOwner();

    /**
     * Get simple, or un-qualified name of the node, For example, if schema prefixed node is "hr.schd_job1", then
     * this method would return "schd_job1".
     * 
     * @return name without the schema prefix. 
     */
    public String getName();

}
