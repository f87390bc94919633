/*
 * Computes the same before-and-after name diff as AbstractActionDialogBase, but over ActionDialog
 * and with a launch that subclasses can override. The list task runs before and after the
 * inherited launch, and names found in both results are dropped. The remainder travels through the
 * object's dictionary to reloadParent, which adds a node for each added name and reloads the
 * element's parent when the view is a graphical editor.
 */
package oracle.dbtools.scheduler.panels.common;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.ui.actions.ActionDialog;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.scheduler.editors.graphical.AbstractGraphicalEditor;
import oracle.dbtools.scheduler.editors.graphical.controller.GraphicalEditorController;

public abstract class ActionDialogBase extends ActionDialog {

	abstract protected DatabaseQueryTask<List<String>> getListTask();
	
	protected abstract String getObjectType();

	@Override
	public void launch() {
		try {
			RaptorTask<List<String>> task;
			List<String> before;
			try {
				task = getListTask();
				RaptorTaskManager.getInstance().addTask(task);
				before = task.getResult();
			} catch (Throwable e) {
				e.printStackTrace();
				super.launch();
				reloadParent(new HashMap<String, Object>(), getDBObject());
				return;
			}
			super.launch();
			// A fresh task is fetched for the second query rather than resubmitting the first one.
			task = getListTask();
			RaptorTaskManager.getInstance().addTask(task);
			List<String> after = task.getResult();
			// Names present both before and after the action are neither added nor removed
			List<String>equal = new Vector<String>();
			for(String s: after){
				if(before.contains(s)){
					equal.add(s);
				}
			}
			// Example: before [J1, J2] and after [J2, J3] give added [J3] and deleted [J1].
			for(String s: equal){
	    		after.remove(s);
	    		before.remove(s);
	    	}
			Map<String, Object> m = getDBObject().getDictionary();
			m.put("GraphicalEditorController.type", getObjectType());
			m.put("GraphicalEditorController.added", after);
			m.put("GraphicalEditorController.deleted", before);
			reloadParent(m, getDBObject());
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

    protected void reloadParent(Map<String, Object> m, DBObject object){
    	Object view = getContext().getView();
    	if(view instanceof AbstractGraphicalEditor){
    		AbstractGraphicalEditor editor = (AbstractGraphicalEditor)view;
    		editor.getController();
    		if(object != null){
	    		var element = object.getElement();
	    		if(element != null){
    	    		GraphicalEditorController c = editor.getGraphicalEditorController_2();
    	        	String type = (String)m.get("GraphicalEditorController.type");
    	        	List<String>removals = (List<String>)m.get("GraphicalEditorController.deleted");
	    			List<String>additions = (List<String>)m.get("GraphicalEditorController.added");
	    			if(type != null && removals != null && additions != null){
    	    			for(String s: additions){
    	    				c.addNode(type, s);
    	    			}
	    			}
    	        	// Runs whenever the view is a graphical editor and the object has an element,
    	        	// whatever the map holds.
    	        	c.ideObjectReloadParent(element);
	    		}
    		}
    	}
    }

}
