package oracle.dbtools.scheduler.editors.graphical.model;

import java.util.List;

/**
 * API for a edge generator, which retrieves edge information via JDBC queries.
 * 
 */
public interface GraphEngineEdgeGenerator extends GraphEngineGenerator {

    /**
     * Check if the generator generates an edge to the target type
     *
     * @param targetType the target node type id to check
     * @return true if the generator generates an edge to the target type
     */
    public boolean isGeneratorForTarget(String targetType);

    /**
     * Check if the generator generates an edge from the source type
     *
     * @param sourceType the source node type id to check
     * @return true if the generator generates an edge from the source type
     */
    public boolean isGeneratorForSource(String sourceType);

    /**
     * Get the edge type to generate
     * 
     * @return the type id of edge generated
     */
    public GraphEngineEdgeType getEdgeType();
    
    /**
     * Get the source type id for the edge generated
     * 
     * @return 
     */
    public String getSourceType();
    
    /**
     * Get the target type id for the edge generated
     * 
     * @return 
     */
    public String getTargetType();

    /**
     * 
     * Generate edges for the given node.
     * The source of the edges will be returned, where the target is the given node.
     * 
     * @param node node to target with the edges generated
     * @return edges for the given node.  Maybe be an empty list, but not null.
     */
    public List<GraphEngineObject> generateInboundTo(GraphEngineNode node);
    
    /**
     * Generate edges from the given node.
     * The target of the edges will be returned, where the source is the given node.
     * 
     * @param node node to as the source of the edges generated
     * @return edges from the given node.  Maybe be an empty list, but not null.
     */
    public List<GraphEngineObject> generateOutboundFrom(GraphEngineNode node);

 

}
