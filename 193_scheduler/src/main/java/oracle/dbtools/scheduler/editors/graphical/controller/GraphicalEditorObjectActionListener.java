/*
 * Turns the IDE's object-action callbacks into calls on the graphical editor's controller. Each
 * callback takes the IDE Element from the affected DBObject. It then asks the controller to reload
 * that object's node, reload its parent, or remove it. When the object or its element is null, the
 * callback does nothing, so an action with no element never reaches the controller.
 */
package oracle.dbtools.scheduler.editors.graphical.controller;

import java.util.List;
import java.util.Map;

import oracle.dbtools.raptor.controls.sqldialog.IObjectActionListener;
import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.model.Element;

/**
 * Hears the object actions that have run and brings the graphical editor up to date: the object's
 * node is reloaded, its parent reloaded, or the node removed.
 */
public class GraphicalEditorObjectActionListener implements IObjectActionListener {
	private final GraphicalEditorController controller;

	public GraphicalEditorObjectActionListener(GraphicalEditorController controller) {
		this.controller = controller;
	}

	/**
	 * Gives null for a null object as well as for an object without an element, so each callback
	 * needs only one null check.
	 */
	private static Element element(DBObject dbObject) {
		return dbObject == null ? null : dbObject.getElement();
	}

	public void reload(String fqcn, ObjectAction action, Map<String, Object> actionArgs, List<String> options,
			DBObject dbObject) {
		if (element(dbObject) != null) {
			controller.ideObjectReload(element(dbObject));
		}
	}

	public void reloadParent(String fqcn, ObjectAction action, Map<String, Object> actionArgs, List<String> options,
			DBObject dbObject) {
		if (element(dbObject) != null) {
			controller.ideObjectReloadParent(element(dbObject));
		}
	}

	/**
	 * A plain notification is handled as a reload: the same arguments are passed on to reload, so
	 * the object's node is refreshed.
	 */
	public void notify(String fqcn, ObjectAction action, Map<String, Object> actionArgs, List<String> options,
			DBObject dbObject) {
		reload(fqcn, action, actionArgs, options, dbObject);
	}

	public void removedFromParent(String fqcn, ObjectAction action, Map<String, Object> actionArgs,
			List<String> options, DBObject dbObject) {
		if (element(dbObject) != null) {
			controller.ideObjectRemoved(element(dbObject));
		}
	}
}
