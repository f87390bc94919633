/*
 * Removes the selected node from the context's graph when the action fires. The action is enabled
 * only while the context is a graphical editor. Edges and other selected objects are left alone,
 * and the geAction field is kept but not read.
 */
package oracle.dbtools.scheduler.editors.graphical.controller;

import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineAction;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineGraph;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineNode;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineObject;
import oracle.ide.Context;
import oracle.ide.controller.IdeAction;

public class GraphicalEditorClearController extends GraphicalEditorAbstractIdeController {

	GraphEngineAction geAction;
	public GraphicalEditorClearController(GraphEngineAction geAction){
		this.geAction = geAction;
	}
	@Override
	public boolean handleEvent(IdeAction action, Context context) {
		
		GraphEngineObject obj = getGraphEngineObject(context);
		GraphEngineGraph graph = getGraphEngineGraph(context);
		
		// Nothing happens when there is no graph or when the selection is not a node, such as an
		// edge or nothing at all. The event still counts as handled either way.
		if(graph != null && obj instanceof GraphEngineNode)
			graph.remove((GraphEngineNode)obj);
		return true;
	}
	@Override
	public boolean update(IdeAction action, Context context) {
		// The same editor check drives both the enabled state and the return value.
		action.setEnabled(isGraphicalEditor(context));
		return isGraphicalEditor(context);
	}

}
