/*
 * Holds the state shared by graph objects: label, style, id, tooltip, attached data, parent node,
 * location and IDE element. Each setter fires a property change event through one
 * PropertyChangeSupport, so registered listeners see every edit with its old and new value. The id
 * is produced lazily by the subclass's createId on first read. Equality and hashing rest on the
 * type together with that id.
 */
package oracle.dbtools.scheduler.editors.graphical.xmlmodel;

import java.awt.geom.Point2D;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineGraph;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineNode;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineObject;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineType;
import oracle.ide.model.Element;

public abstract class XMLGraphEngineObject implements GraphEngineObject {

	private String label;
	private String style;
	private String id;
	private String toolTip = null;
	private Object data;
	private GraphEngineNode parent;
	private Point2D location;
	private Element element;
	
	/**
	 * Protected so subclasses can fire their own events to the same listeners; transient, so it is
	 * not carried in serialized state.
	 */
	protected transient PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
	
	public XMLGraphEngineObject(GraphEngineNode parent) {
		this.parent = parent;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.removePropertyChangeListener(listener);
	}

	public void setLabel(String label) {
		String oldLabel = this.label;
		this.label = label;
		propertyChangeSupport.firePropertyChange("label", oldLabel, label);
	}

	public String getLabel() {
		return label;
	}

	public void setId(String id) {
		String oldId = this.id;
		this.id = id;
		propertyChangeSupport.firePropertyChange("id", oldId, id);
	}

	protected abstract String createId();

	/**
	 * When no id is set, this asks createId and stores the result through setId, so listeners
	 * receive an id event. If createId returns null, it is asked again on the next call.
	 */
	public String getId() {
		if (this.id==null) {
			setId(createId());
		}
		return this.id;
	}
	
	public void setStyle(String style) {
		String oldStyle = this.style;
		this.style = style;
		propertyChangeSupport.firePropertyChange("style", oldStyle, style);
	}

	public String getStyle() {
		return style;
	}

	public void setData(Object data) {
		Object oldData = this.data;
		this.data = data;
		propertyChangeSupport.firePropertyChange("data", oldData, data);
	}

	public Object getData() {
		return this.data;
	}

	public GraphEngineNode getParent() {
		return this.parent;
	}

	/**
	 * The graph is not stored here; it is reached through the parent node.
	 */
	public GraphEngineGraph getGraph() {
		return this.getParent().getGraph();
	}

	public void setLocation(Point2D location) {
		Point2D oldLocation = this.location;
		this.location = location;
		propertyChangeSupport.firePropertyChange("location", oldLocation, location);
	}

	public Point2D getLocation() {
		return this.location;
	}

	public void setElement(Element element) {
		Element oldElement = this.element;
		this.element = element;
		propertyChangeSupport.firePropertyChange("element", oldElement, element);
	}

	public Element getElement() {
		return this.element;
	}

	public void setToolTip(String s) {
		String oldToolTip = this.toolTip;
		this.toolTip = s;
		// The event is fired under the lowercase property name tooltip.
		propertyChangeSupport.firePropertyChange("tooltip", oldToolTip, s);
	}

	/**
	 * An unset tooltip falls back to the type's tooltip, so the result is null only when neither
	 * one is set.
	 */
	public String getToolTip() {
		return toolTip==null?this.getType().getToolTip():this.toolTip;
	}

    /**
     * Two objects are equal when their types are both null or equal and their ids match. The ids
     * are read through getId, so comparing objects may create ids.
     */
    public boolean equals(Object obj) {
		if (obj instanceof GraphEngineObject) {
			GraphEngineObject o2 = (GraphEngineObject) obj;
			GraphEngineType t2 = o2.getType();
			// Check the types of the objects are the same
			if (this.getType()==null && t2!=null || this.getType()!=null && (t2==null || !this.getType().equals(t2))) return false;
			// Now check the Ids are the same
			return this.getId().equals(o2.getId());
		} else {
			return false;
		}
    }

	public int hashCode() {
		// Adds the id hash, or the identity hash when there is no id, to the type hash, or to 0
		// when there is no type.
		return (this.getId()==null?super.hashCode():this.getId().hashCode()) + (this.getType()==null?0:this.getType().hashCode());
	}
}
