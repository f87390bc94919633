/*
 * Clears the whole graphical editor through its controller when the action fires, and enables the
 * action only while the context is a graphical editor. The geAction field is kept but not read.
 */
package oracle.dbtools.scheduler.editors.graphical.controller;

import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineAction;
import oracle.ide.Context;
import oracle.ide.controller.IdeAction;

public class GraphicalEditorClearAllController extends GraphicalEditorAbstractIdeController {

	GraphEngineAction geAction;
	public GraphicalEditorClearAllController(GraphEngineAction geAction){
		this.geAction = geAction;
	}
	@Override
	public boolean handleEvent(IdeAction action, Context context) {
		getGraphicalEditorController(context).clearAll();
		return true;
	}
	@Override
	public boolean update(IdeAction action, Context context) {
		// The enabled state is set and returned from the same check, so both stay in step.
		action.setEnabled(isGraphicalEditor(context));
		return isGraphicalEditor(context);
	}

}
