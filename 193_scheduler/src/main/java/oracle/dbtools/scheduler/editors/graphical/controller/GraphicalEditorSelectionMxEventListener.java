/*
 * Listens to mxGraph events and forwards selection changes to the controller. The listener passes
 * on the lists of removed and added cells from each CHANGE event. Any other event is only printed
 * to standard output.
 */
package oracle.dbtools.scheduler.editors.graphical.controller;

import com.mxgraph.util.mxEvent;
import com.mxgraph.util.mxEventObject;
import com.mxgraph.util.mxEventSource;

import java.util.List;

public class GraphicalEditorSelectionMxEventListener implements mxEventSource.mxIEventListener {

	GraphicalEditorController controller;
	
	public GraphicalEditorSelectionMxEventListener(GraphicalEditorController controller){
		this.controller = controller;
	}
	public void invoke(Object sender, mxEventObject evt) {

		if (evt.getName().equals(mxEvent.CHANGE)){
			List removed = (List)evt.getProperty("removed");
			// These are the lists that the CHANGE event carries under the keys "removed" and
			// "added".
			List added = (List)evt.getProperty("added");
			controller.selectionChanged(removed, added);
		} else{
			System.out.println(sender.getClass().getSimpleName() + " sent GraphicalEditorSelectionMxEventListener(mxIEventListener)[" + evt.getName()+"]");
		}
	}
	
	private void moved(Object... o){
		
	}
}
