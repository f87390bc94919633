/*
 * Drives the toggle between read-only and writable mode for the graph editor. update shows the
 * controller's current mode as the toggle state and labels the action with the switch it would
 * perform. handleEvent flips the mode and updates the state to match.
 */
package oracle.dbtools.scheduler.editors.graphical.controller;

import oracle.ide.Context;
import oracle.ide.controller.IdeAction;

public class GraphicalEditorReadOnlyModeActionController extends GraphicalEditorAbstractIdeController {

	@Override
	public boolean update(IdeAction action, Context context) {
		GraphicalEditorController gec = getGraphicalEditorController(context);
		
		if (gec != null) {
			action.setEnabled(true);
			action.setState(gec.isReadOnly());
			if (gec.isReadOnly()){
				// While the editor is read-only, the label offers switching to write mode, and the
				// other way round.
				action.setName(GraphicalEditorArb.getString("GRAPHICALEDITOR_TOOLBAR_SWITCH_TO_WRITE"));
			}else{
				action.setName(GraphicalEditorArb.getString("GRAPHICALEDITOR_TOOLBAR_SWITCH_TO_READ_ONLY"));
			}
			
		}
		
		// The action is offered only when the context holds a graphical editor.
		return isGraphicalEditor(context);
	}

	@Override
	public boolean handleEvent(IdeAction action, Context context) {
		
		GraphicalEditorController gec = getGraphicalEditorController(context);
		if (gec != null) {
			boolean mode = gec.isReadOnly();
			gec.setReadOnly(!mode);
			action.setState(!mode);
			
		}
		
		return true;
	}

}
