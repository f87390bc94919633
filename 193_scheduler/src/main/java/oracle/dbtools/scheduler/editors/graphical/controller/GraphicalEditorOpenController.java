/*
 * Handles the IDE open command for the graph editor. handleEvent resolves the graph engine object
 * from the context and, when it is a node, asks the graph's model to edit it. Other objects are
 * ignored, but the event still counts as handled. update keeps the action enabled in every case.
 */
package oracle.dbtools.scheduler.editors.graphical.controller;

import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineAction;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineModel;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineNode;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineObject;
import oracle.ide.Context;
import oracle.ide.controller.IdeAction;

public class GraphicalEditorOpenController extends GraphicalEditorAbstractIdeController {
	
	GraphEngineAction geAction ;
	
	
	public GraphicalEditorOpenController(GraphEngineAction geAction){
		this.geAction = geAction;
	}

	@Override
	public boolean handleEvent(IdeAction action, Context context) {
		GraphEngineObject ge = getGraphEngineObject(context);
		if (ge != null) {
			// The model is obtained from the graph that is resolved from the same context.
			GraphEngineModel model = getGraphEngineGraph(context).getModel();
			if (ge instanceof GraphEngineNode){
				model.edit(ge);
			}
		}
			
		return true;

	}

	@Override
	public boolean update(IdeAction action, Context context) {
		action.setEnabled(true);
		return true;
	}

}
