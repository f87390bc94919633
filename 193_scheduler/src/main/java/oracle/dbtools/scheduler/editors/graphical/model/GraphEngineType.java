package oracle.dbtools.scheduler.editors.graphical.model;

import java.util.List;
import java.util.Map;

/**
 * API for the GraphEngine types, which supports defining of actions and active drop targets.
 *
 */
public interface GraphEngineType {

    /**
     * The definition for the type
     *
     * @return type definition
     */
    public GraphEngineDefinitions getDefinitions();

    /**
     * Get the unique id for the type.
     *
     * @return unique id for the type.
     */
    public String getTypeId();

    /**
     * Get (CSS) style string for renderer aspects of the object
     *
     * @return the (CSS) style string for renderer aspects for the type
     */
    public String getStyle();

    /**
     * Get the map of actions available for the type
     *
     * @return map of actions available for the type (Key = action id, Value =
     * GraphEngineAction instance)
     */
    public Map<String, GraphEngineAction> getActions();

    /**
     * Get the defined action for the type based on the id
     *
     * @param actionId id of the "toolbar" action required.
     * @return defined action for the type based on the id
     * @see #getPopupActions(String)
     */
    public GraphEngineAction getAction(String actionId);

    /**
     * Get popup menu action for the type
     *
     * @param actionId id of the "popup" action required.
     * @return action for the type based on the id
     * @see #getAction(java.lang.String)
     */
    public GraphEngineAction getPopupActions(String actionId);

    /**
     * Get list of popup menu actions for the type
     *
     * @return list of actions available for the type
     */
    public List<GraphEngineAction> getPopupActions();

    /**
     * Get drops available for the type
     *
     * @return drops available for the type (Key = drop id, Value = GraphEngineDrop instance)
     */
    public Map<String, GraphEngineDrop> getDrops();

    /**
     * Get the defined drop for the type based on the id
     *
     * @param dropId id of the "drop" required.
     * @return defined drop for the type based on the id
     * @see #getAction(java.lang.String)
     */
    public GraphEngineDrop getDrop(String dropId);

    /**
     * Check if the type could accept the objects
     *
     * @param sourceTypes types of the objects to drop
     * @return true if allowed to drop it, false otherwise
     */
    public boolean canAcceptDrop(GraphEngineType ... sourceTypes);

    /**
     * Get the external drop (i.e. drop from outside of graph) definition for the type. The may or may not be an
     * action associated with it.
     *
     * @return external drop definition for the type
     */
    public GraphEngineAction getExternalDropAction();

    /**
     * Check if external drops (i.e. elements not already in the graph) are allowed
     *
     * @return true if allowed, false otherwise
     */
    public boolean isExternalDropAllowed();

    /**
     * Tool tip  for the type
     * 
     * @return tooltip test to display, or null
     */
    public String getToolTip();
    
    /**
     * Minimum version supported for the type
     * 
     * @return Minimum version supported for the type. 
     */
    public Comparable getMinVersion();
    
    /**
     * Maximum version supported for the type
     * 
     * @return Maximum  version supported for the type. 
     */
    public Comparable getMaxVersion();
    
}
