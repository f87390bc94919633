package oracle.dbtools.scheduler.editors.graphical.controller;

import oracle.ide.Context;
import oracle.ide.controller.IdeAction;

/**
 * Container menu for all actions in this editor
 * */
public class GraphicalEditorRootActionIdeController extends GraphicalEditorAbstractIdeController {


	public GraphicalEditorRootActionIdeController(){
	}

	/*
	 * Kill action events for root actions. They should not be performed.
	 */
	@Override
	public boolean handleEvent(IdeAction action, Context context) {
		// Returning false marks the event as not handled, so selecting the root menu itself does
		// nothing.
		return false;
	}

	/*
	 * Enable this menu only when the editor is writable
	 */
	@Override
	public boolean update(IdeAction action, Context context) {
		GraphicalEditorController gec = getGraphicalEditorController(context);
		if (gec != null) {
			action.setEnabled(!gec.isReadOnly());
		}
		return true;
	}

}
