/*
 * Describes one kind of graph node: a style, a size that defaults to 32 by 32, and a drop flag
 * that defaults to true, added to the actions and metadata kept by XMLGraphEngineType.
 */
package oracle.dbtools.scheduler.editors.graphical.xmlmodel;

import java.awt.Dimension;

import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineDefinitions;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineNodeType;

public class XMLGraphEngineNodeType extends XMLGraphEngineType implements GraphEngineNodeType {

	private String style;
	private Dimension size = new Dimension(32,32);
	private boolean allowDrop = true;

	public XMLGraphEngineNodeType(GraphEngineDefinitions defs) {
		super(defs);
	}

	public void setStyle(String style) {
		String oldStyle = this.style;
		this.style = style;
		this.propertyChangeSupport.firePropertyChange("style", oldStyle, style);
	}

	public String getStyle() {
		return this.style;
	}

	public void setSize(Dimension size) {
		Dimension oldSize = this.size;
		this.size = size;
		this.propertyChangeSupport.firePropertyChange("size", oldSize, size);
	}

	public Dimension getSize() {
		return this.size;
	}

	/**
	 * Returns the empty string for every target type.
	 */
	public String canCreateEdge(GraphEngineNodeType to) {
		return "";
	}

	public boolean isAllowDrop() {
		return allowDrop;
	}

	/**
	 * Unlike style and size, a change here fires no property change event.
	 */
	public void setAllowDrop(boolean allowDrop) {
		this.allowDrop = allowDrop;
	}

}
