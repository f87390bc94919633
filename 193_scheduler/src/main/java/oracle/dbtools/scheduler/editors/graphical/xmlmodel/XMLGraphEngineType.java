/*
 * Keeps the configuration shared by graph types: actions, popup actions, drop handlers, external
 * drop settings, tooltip, type id and a version range. Actions and popup actions are keyed by
 * action id, and drop handlers by drop source type id. In each map the first entry for a key is
 * kept and later adds with the same key are ignored. Types compare and hash by type id alone, so
 * two type objects with the same id act as the same map key.
 */
package oracle.dbtools.scheduler.editors.graphical.xmlmodel;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineAction;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineDefinitions;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineDrop;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineType;

public abstract class XMLGraphEngineType implements GraphEngineType {

	/**
	 * TreeMap orders entries by id, so iterating over getActions is alphabetical.
	 */
	protected Map<String, GraphEngineAction> actions = new TreeMap<String, GraphEngineAction>();
	protected Map<String, GraphEngineAction> popupActions = new TreeMap<String, GraphEngineAction>();
	/**
	 * Records popup ids in the order they were added, because popupActions itself is sorted by id;
	 * the list and the map are always updated together.
	 */
	protected List<String> popupOrder = new Vector<String>();
	protected Map<String, GraphEngineDrop> dropActions = new TreeMap<String, GraphEngineDrop>();
	protected GraphEngineDefinitions definitions;
	protected transient PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
	protected GraphEngineAction externalDropAction = null;
	protected boolean externalDropAllowed = false;
	protected String toolTip;
	protected String typeId;
	protected Version minVersion;
	protected Version maxVersion;

	public XMLGraphEngineType(GraphEngineDefinitions definitions) {
		this.definitions = definitions;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.removePropertyChangeListener(listener);
	}

	public void addAction(GraphEngineAction action) {
		if (action!=null && !actions.containsKey(action.getId())) {
			actions.put(action.getId(), action);
		}
	}

	public void removeAction(GraphEngineAction action) {
		if (action!=null && actions.containsKey(action.getId())) {
			actions.remove(action.getId());
		}
	}

	public void addPopupAction(GraphEngineAction action) {
		if (action!=null && !popupActions.containsKey(action.getId())) {
			popupActions.put(action.getId(), action);
			popupOrder.add(action.getId());
		}
	}

	public void removePopupAction(GraphEngineAction action) {
		if (action!=null && popupActions.containsKey(action.getId())) {
			popupActions.remove(action.getId());
			// List.remove with a String argument removes the first element equal to that id, not
			// an element at an index.
			popupOrder.remove(action.getId());
		}
	}

	public void addDropAction(GraphEngineDrop action) {
		// Keyed by the type id of the dragged source, so each source type has at most one drop
		// handler.
		if (action!=null && !dropActions.containsKey(action.getDropSourceTypeId())) {
			dropActions.put(action.getDropSourceTypeId(), action);
		}
	}

	public void removeDropAction(GraphEngineDrop action) {
		if (action!=null && dropActions.containsKey(action.getDropSourceTypeId())) {
			dropActions.remove(action.getDropSourceTypeId());
		}
	}

	public Map<String, GraphEngineAction> getActions() {
		// Callers get a read-only view of the live map, so later adds show through it.
		return Collections.unmodifiableMap(actions);
	}

	public GraphEngineAction getAction(String id) {
		return actions.get(id);
	}

	public GraphEngineAction getPopupActions(String id) {
		return popupActions.get(id);
	}

	/**
	 * Builds a fresh list in popupOrder order on each call; for example, adding B and then A
	 * returns [B, A], although the map holds A first.
	 */
	public List<GraphEngineAction> getPopupActions() {
		List<GraphEngineAction> ret = new Vector<GraphEngineAction>();
		for(String id : popupOrder) {
			ret.add(popupActions.get(id));
		}
		return Collections.unmodifiableList(ret);
	}

	public Map<String, GraphEngineDrop> getDrops() {
		return Collections.unmodifiableMap(dropActions);
	}

	public GraphEngineDrop getDrop(String id) {
		return dropActions.get(id);
	}

	public GraphEngineDefinitions getDefinitions() {
		return definitions;
	}

	/**
	 * Returns true as soon as any registered drop handler accepts the given types, and false when
	 * none does or none is registered.
	 */
	public boolean canAcceptDrop(GraphEngineType... types) {
		if (dropActions!=null && dropActions.size()>0) {
			for(GraphEngineDrop d : dropActions.values()) {
				if (d.canAccept(types)) return true;
			}
		}
		return false;
	}

	public void setExternalDropAction(GraphEngineAction externalDropAction) {
		this.externalDropAction = externalDropAction;
	}

	public GraphEngineAction getExternalDropAction() {
		return externalDropAction;
	}

	public void setExternalDropAllowed(boolean externalDropAllowed) {
		this.externalDropAllowed = externalDropAllowed;
	}

	public boolean isExternalDropAllowed() {
		return externalDropAllowed;
	}

	public void setToolTip(String toolTip) {
		this.toolTip = toolTip;
	}

	public String getToolTip() {
		return this.toolTip;
	}

	/**
	 * The change is fired under the property name type.
	 */
	public void setTypeId(String typeId) {
		String oldTypeId = this.typeId;
		this.typeId = typeId;
		propertyChangeSupport.firePropertyChange("type", oldTypeId, typeId);
	}

	public String getTypeId() {
		return typeId;
	}

    public boolean equals(Object obj) {
        if (obj instanceof GraphEngineType) {
			GraphEngineType o2 = (GraphEngineType) obj;
			return this.getTypeId().equals(o2.getTypeId());
        } else {
        	return false;
        }
    }

	public int hashCode() {
		return this.getTypeId()==null?super.hashCode():this.getTypeId().hashCode();
	}
	
	public void setMinVersion(Version minVersion) {
		this.minVersion = minVersion;
	}

	public Version getMinVersion() {
		return this.minVersion;
	}

	public void setMaxVersion(Version maxVersion) {
		this.maxVersion = maxVersion;
	}

	public Version getMaxVersion() {
		return this.maxVersion;
	}

}
