package oracle.dbtools.scheduler.editors.graphical.model;

import java.awt.geom.Point2D;
import java.sql.Connection;
import java.util.List;
import java.util.ResourceBundle;

import oracle.ide.model.Element;
import oracle.ide.model.Node;

/**
 * The GraphEngineModel class represents the data model of the graph engine.
 *
 */
public interface GraphEngineModel {

    /**
     * Property names used as keys for model properties; observers and stored data refer to them by
     * these exact strings, so renaming a value breaks every lookup that uses the literal.
     */
    public static final String PROP_DBOBJ = "dbobj";
    public static final String PROP_OWNER = "owner";
    public static final String PROP_OBJECT_NAME = "objectName";
    public static final String PROP_ELEMENT = "element";
    public static final String PROP_OBJTYPE = "objType";
    public static final String PROP_NAME = "name";
    public static final String PROP_LOCATION = "location";
    public static final String PROP_VERSION = "version";

    /**
     * Set the underlying node of the model.
     */
    public void setNode(Node node);
    
    /**
     * Set the DB version.
     * 
     * @param version
     */
    public void setVersion(Comparable version);

    /**
     * Get the underlying node of the model.
     * 
     * @return
     */
    public Node getNode();

    /**
     * JDBC connection the model queries through, for example when generators fetch edge
     * information.
     */
    public Connection getConnection();

    /**
     * Name of the connection behind the model.
     */
    public String getConnectionName();

    /**
     * Schema the diagram is opened against.
     */
    public String getSchemaName();

    /**
     * Database version as text, alongside the comparable form returned by getConnectionVersion.
     */
    public String getConnectionVersionString();

    /**
     * Comparable database version, which can be checked against a type's minimum and maximum
     * supported versions.
     */
    public Comparable getConnectionVersion();

    /**
     * True when the model backs an editor.
     */
    public boolean isEditor();

    /**
     * True when pinning of objects is enabled for this model.
     */
    public boolean isEnablePin();

    /**
     * Check if the graph should be cleared before a reload of the diagram
     * 
     * @return 
     */
    public boolean isClearAllOnReload();

    /**
     * 
     * @return name of the model/diagram
     */
    public String getName();

    /**
     * Get the resource bundle for communication with the user
     *
     * @return the resource bundle
     */
    public ResourceBundle getResourceBundle();

    /**
     * Add to property change events to the model
     *
     * @param l observer object to add
     */
    public void addObserver(GraphEngineModelObserver l);

    /**
     * Remove to property change events to the model
     *
     * @param l observer object to remove
     */
    public void removeObserver(GraphEngineModelObserver l);

    /**
     * Get the definitions for the graph engine
     *
     * @return the definitions for the graph engine
     */
    public GraphEngineDefinitions getDefinitions();

    /**
     * Get the graph object for the graph engine
     *
     * @return the graph object for the graph engine
     */
    public GraphEngineGraph getGraph();

    /**
     * Convert an Element to one or more GraphEngineObjects.
     * <p>
     * Some elements may have more than object associated with them, for example
     * Job/Schedule.
     * </p>
     *
     * @param element to convert
     * @param location optional location if relative/reference location for the
     * edge
     * @return list of the created objects for the element
     */
    public List<GraphEngineObject> importElement(Element element, Point2D location);

    /**
     * Drop on to the drop target, but no the source parents.
     *
     * @param dropTarget target of the drop
     * @param sourceElements elements being dragged to the target
     * @return
     */
    public boolean drop(GraphEngineObject dropTarget, GraphEngineObject[] sourceElements);

    /**
     * Check if the edge can be moved/re-oriented to the source and target nodes
     * @param edge
     * @param source
     * @param target
     * @return
     */
    public String canMoveEdge(GraphEngineEdge edge, GraphEngineNode source, GraphEngineNode target);

    /**
     * Move/Re-orient edge between the source and the target nodes
     * 
     * @param edge edge to move
     * @param source source node
     * @param target target node
     */
    public void moveEdge(GraphEngineEdge edge, GraphEngineNode source, GraphEngineNode target);

    /**
     * Check if a manual edge can be created between the source and the target,
     * return a message if the edge cannot be created, a null if it is allowed.
     *
     * @param source node to connect
     * @param target node to connect
     * @return null if not disallowed, otherwise return a message
     */
    public String canCreateEdge(GraphEngineNode source, GraphEngineNode target);

    /**
     * Create any edge types that can exist between the source and target nodes.
     * This could be used resolve any dependency edges.
     *
     * @param source
     * @param target
     * @return list any edge types that can exist between the source and target
     * nodes.
     */
    public List<GraphEngineEdgeType> getEdgeTypes(GraphEngineNode source, GraphEngineNode target);

    /**
     * Create edge between the source and target node
     * 
     * @param type of edge to create
     * @param source 
     * @param target
     */
    public void createEdge(GraphEngineEdgeType type, GraphEngineNode source, GraphEngineNode target);

    /**
     * Edit the object
     *
     * @param object
     */
    public void edit(GraphEngineObject object);

}
