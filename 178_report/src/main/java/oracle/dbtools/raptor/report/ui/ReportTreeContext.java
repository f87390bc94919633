package oracle.dbtools.raptor.report.ui;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import oracle.dbtools.raptor.controls.display.DisplayModel;

/*
 * This class holds all of the highly cohesive data
 * shared across the entire report tree
 * This class fires property-change events on the following
 * properties: NAME, STYLE, MODE, SQLVARIANTSENABLED.
 * NAME is fired whenever the context name changes.
 */
public class ReportTreeContext {

	/**
	 * Property names passed to PropertyChangeSupport; listeners match on these strings.
	 */
	public static final String NAME = "NAME"; //$NON-NLS-1$
	public static final String STYLE = "STYLE"; //$NON-NLS-1$
	public static final String MODE = "MODE"; //$NON-NLS-1$
	public static final String SQLVARIANTSENABLED = "SQLVARIANTSENABLED"; //$NON-NLS-1$
	
	private ReportTreePanel treePanel;
	private SQLNode sqlNode;
	
	private String style;
	
	private String name;
	private EditMode mode;
	private boolean sqlVariantsEnabled;
	
	//the display model of this report
	private DisplayModel model;
	
	private PropertyChangeSupport propertyChangeSupport;
	
	// this is the ChildNode which, if non-null,
	// owns this report context (this is the case
	// when this context represents a sub-report)
	private ChildNode owningChildNode;
	
	
	public ReportTreeContext (ReportTreePanel treePanel, String name, EditMode mode, DisplayModel model) {
		this.treePanel = treePanel;
		this.name = name;
		this.mode = mode;
		this.model = model;
		if(model!=null){
			style = model.getStyle();
		}
		// A missing or empty style falls back to "Table".
		if(style==null || style.equals(""))
			style="Table";
		
		propertyChangeSupport = new PropertyChangeSupport(this);
	}
	
	public void addPropertyChangeListener (PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(listener);
	}
	
	public void removePropertyChangeListener (PropertyChangeListener listener) {
		propertyChangeSupport.removePropertyChangeListener(listener);
	}
	
	public ReportTreePanel treePanel () {
		return treePanel;
	}
	
	public void setSQLNode (SQLNode sqlNode) {
		this.sqlNode = sqlNode;
	}
	
	public SQLNode sqlNode () {
		return sqlNode;
	}	
	
	public void setName (String name) {
		if (!stringEquals(this.name, name)) {
			this.name = name;
			// The old value is sent as null, so PropertyChangeSupport never drops the event as a
			// no-change; it fires only when the value really differs.
			propertyChangeSupport.firePropertyChange(NAME, null, this.name);
		}
	}
	
	public String name () {
		return name;
	}
	
	public void setMode (EditMode mode) {
		if (this.mode != mode) {
			this.mode = mode;
			propertyChangeSupport.firePropertyChange(MODE, null, this.mode);
		}
	}
	
	public EditMode mode () {
		return mode;
	}
	
	/**
	 * Fires only on a real change. The event's new value is the current mode, not the boolean, so
	 * listeners must read sqlVariantsEnabled() instead.
	 */
	public void setSQLVariantsEnabled (boolean sqlVariantsEnabled) {
		if (this.sqlVariantsEnabled != sqlVariantsEnabled) {
			this.sqlVariantsEnabled = sqlVariantsEnabled;
			propertyChangeSupport.firePropertyChange(SQLVARIANTSENABLED, null, mode);
		}
	}
	
	public boolean sqlVariantsEnabled () {
		return sqlVariantsEnabled;
	}
	
	public DisplayModel model () {
		return model;
	}
	
	public void setStyle (String style) {
		if (!stringEquals(this.style, style)) {
			this.style = style;
			propertyChangeSupport.firePropertyChange(STYLE, null, this.style);
		}
	}
	
	public String style () {
		return style;
	}

	public void setOwningChildNode (ChildNode childNode) {
		owningChildNode = childNode;
	}
	
	public ChildNode owningChildNode () {
		return owningChildNode;
	}
	
	public boolean isChild () {
		return owningChildNode != null;
	}
	
	private boolean stringEquals (String first, String second) {
		// Null-safe equality; two nulls count as equal.
		return first == null ? second == null : first.equals(second);
	}
}
