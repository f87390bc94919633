package oracle.dbtools.scheduler.editors.graphical.controller;

import oracle.dbtools.raptor.navigator.IViewerNode;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.scheduler.editors.graphical.AbstractGraphicalEditor;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineEdge;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineGraph;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineNode;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineObject;
import oracle.ide.Context;
import oracle.ide.controller.Controller;
import oracle.ide.model.Element;
import oracle.ide.model.Node;

/**
 * Base for the graphical editor's IDE controllers. It resolves the editor, the selection and the
 * database object from a command Context.
 */
public abstract class GraphicalEditorAbstractIdeController  implements Controller{

	
    /**
     * get the GraphicalEditorController from the view passed in
     * @param context the context wrapping the view
     * @return GraphicalEditorController
     */
    protected GraphicalEditorController getGraphicalEditorController(Context context) {
    	// Null unless the context's view is an AbstractGraphicalEditor.
    	GraphicalEditorController graph=null;
    	
    	if (context!=null && context.getView() instanceof AbstractGraphicalEditor) {
    		 graph = ((AbstractGraphicalEditor) context.getView()).getGraphicalEditorController_2();

    	} 
        return graph;
    }
    
    /** Get GraphEngineObject
     * 
     * @return the selected object (node/edge/parent) or the graph if none selected. Null if more than one is selected
     */
    protected GraphEngineObject getGraphEngineObject(Context context1) {
    	GraphEngineObject GraphEngineObject=null;
    	
        if (getGraphicalEditorController(context1) != null) {
        	// Expects the context's view to be an AbstractGraphicalEditor.
        	GraphicalEditorController graph = getGraphicalEditorController(context1);       	
        	Object[] cells = graph.getSelectedCells();
        	Object cell = null;
        	
        	// No selection yields the whole graph and one cell yields its model object. Two or
        	// more cells yield null.
        	if (cells == null || cells.length == 0) {
                GraphEngineObject = graph.getModel().getGraph();
        	}
        	else if (cells != null && cells.length == 1) {
        		GraphEngineObject = graph.getModelObject(cells[0]);
        	}
        } 
        return GraphEngineObject;
    }
    
    /**
     * Returns null unless exactly one edge is selected.
     */
    protected GraphEngineNode getGraphEngineSrcObject(Context context) {
    	GraphEngineObject object = getGraphEngineObject(context);
    	
    	if ( object instanceof GraphEngineEdge) {
    		GraphEngineEdge edge =  (GraphEngineEdge) object;
    		return edge.getSource();
    	}
    	return null;
    }
    
    protected GraphEngineNode getGraphEngineTgtObject(Context context) {
    	GraphEngineObject object = getGraphEngineObject(context);
    	
    	if ( object instanceof GraphEngineEdge) {
    		GraphEngineEdge edge =  (GraphEngineEdge) object;
    		return edge.getTarget();
    	}
    	return null;
    }
    
    /**
     * Returns null when the context's view is not a graphical editor.
     */
    protected GraphEngineGraph getGraphEngineGraph(Context context) {
    	GraphEngineGraph GraphEngineGraph = null;    	
        
    	GraphicalEditorController graph = getGraphicalEditorController(context);
    	if (graph != null) {
    		GraphEngineGraph = graph.getModel().getGraph();
    	} 
        return GraphEngineGraph;
    }    
    /**
     * Get the DBObject from the command context.
     * 
     * Uses the element of the selected graph object if there is one,
     * otherwise the node of the context.
     * 
     *  @param context the context
     *  @return object the DBObject 
     */
    protected DBObject getDBObject(Context context) {

    	DBObject object = null;

    	 GraphEngineObject GraphEngineObject = getGraphEngineObject(context);

    	
    	if (GraphEngineObject != null) {
    		Element element = GraphEngineObject.getElement();
    		// Graph objects without their own element are resolved to their database node.
    		if (element == null) {
    			//look up the database node for the graph object
    			GraphicalEditorController graph =getGraphicalEditorController(context); 
    			graph.getModel().getConnectionName();
    	    	element = graph.getDatabaseNode(GraphEngineObject);
    		}
    		// A viewer node supplies its own DBObject. Any other element is wrapped.
    		if (element instanceof IViewerNode) {
    			IViewerNode node = (IViewerNode) element;
    			object = node.getDBObject();
    		}
    		else {
    			object = new DBObject(element);
    		}
    	}
    	else if (context != null && context.getNode() != null) {
    		//Here its needed to make sure it is a viewernode as this
    		//could be called when a node is selected in the left
    		//navigator
    		Node node = context.getNode();
    		// Reached when the view is not a graphical editor or several cells are selected. In that case the
    		// context's navigator node is used instead.
    		if (node instanceof IViewerNode) {
    			IViewerNode viewerNode = (IViewerNode) node;
    			object = viewerNode.getDBObject();
    		}
    		else {
    			object = new DBObject(context.getNode());
    		}
    	}
    	
    	return object;
    }
    
    public boolean isGraphicalEditor (Context context) {
    	return context == null? false: context.getView()  instanceof AbstractGraphicalEditor; 
    }

}
