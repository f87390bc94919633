/*
 * Runs a dialog action between two queries of object names and passes the difference to a
 * graphical editor. launch submits the subclass's list task to the background task manager, runs
 * the inherited launch, then queries again. It drops the names found in both results and stores
 * the type, added names and deleted names in the object's dictionary under fixed keys.
 * reloadParent reads those keys back, adds a node for each added name and reloads the parent of
 * the object's element.
 */
package oracle.dbtools.scheduler.panels.common;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.ui.actions.AbstractActionDialog;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.scheduler.editors.graphical.AbstractGraphicalEditor;
import oracle.dbtools.scheduler.editors.graphical.controller.GraphicalEditorController;

public abstract class AbstractActionDialogBase extends AbstractActionDialog {

	/**
	 * Called twice per launch, once before and once after the action, and each returned task is
	 * submitted separately.
	 */
	abstract protected DatabaseQueryTask<List<String>> getListTask();
	
	protected abstract String getObjectType();

	@Override
	final public void launch() {
		try {
			RaptorTask<List<String>> task = getListTask();
			List<String> before = null;
			try {
				RaptorTaskManager.getInstance().addTask(task);
				before = task.getResult();
			} catch (Throwable listError) {
				listError.printStackTrace();
			}
			// With no first list, the action still runs, but no diff is built and the editor is
			// not reloaded.
			if (before == null) {
				super.launch();
				return;
			}
			super.launch();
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
			// Common names are gathered first and removed afterwards, so the loop over after is
			// not changed while it iterates. Example: before [A, B] and after [B, C] leave added
			// [C] and deleted [A].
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
	    			// Nodes are added only when all three keys are present; the parent reload
	    			// below runs either way.
	    			if(type != null && removals != null && additions != null){
    	    			for(String s: additions){
    	    				c.addNode(type, s);
    	    			}
	    			}
    	        	c.ideObjectReloadParent(element);
	    		}
    		}
    	}
    }

}
