package oracle.dbtools.scheduler.editors.graphical.model;

import java.awt.geom.Point2D;
import java.beans.PropertyChangeListener;

import oracle.ide.model.Element;

/**
 * Base API for all GraphEngine objects which support Nodes in the graph
 *
 */
public interface GraphEngineObject {

    /**
     * Get the parent node of the object
     *
     * @return parent node of the object, null if top level
     */
    public GraphEngineNode getParent();

    /**
     * Get Graph
     *
     * @return Graph containing the object
     */
    public GraphEngineGraph getGraph();

    /**
     * Add a property change listener.
     *
     * @param listener
     */
    public void addPropertyChangeListener(PropertyChangeListener listener);

    /**
     * Remove a property change listener that has been added.
     *
     * @param listener
     */
    public void removePropertyChangeListener(PropertyChangeListener listener);

    /**
     * Get label to get the node
     *
     * @return node label
     */
    public String getLabel();

    /**
     * Get id of the object
     *
     * @return id of the object, which is either a node id, or combined id for an
     * edge
     */
    public String getId();

    /**
     * Get the (CSS) style string for renderer aspects of the object
     *
     * @return (CSS) style string for renderer aspects of object
     */
    public String getStyle();

    /**
     * Get the type of object (i.e. node or edge) for the object
     *
     * @return type of the object
     */
    public GraphEngineType getType();

  

    /**
     * Get the objects data object, which is used for storing any user data.
     *
     * @return data object
     */
    public Object getData();

    /**
     * Get the location of the object
     *
     * @return location of the object, or null if not set
     */
    public Point2D getLocation();

    /**
     * Set the location of the object in the graph.
     *
     * @param location to set
     */
    public void setLocation(Point2D location);

    /**
     * Get Element associated with node
     *
     * @return associated element or null
     */
    public Element getElement();

    /**
     * Set Element associated with node
     *
     * @param element to associate
     */
    public void setElement(Element element);

    /**
     * Get tool tip to display for the object
     *
     * @return tool tip for the object, or null
     */
    public String getToolTip();

}
