/*
 * Runs one configured graph-engine action from the IDE. handleEvent puts the context's selected
 * object, source and target into a map under "OBJECT", "SOURCE" and "TARGET". It may first ask for
 * confirmation, then passes the map to the action's execute. When execute returns null and the
 * action is flagged as a delete, the selected node or edge is also removed from its own graph.
 * getString resolves message keys from the action model's bundle first, then from
 * GraphicalEditorArb, and finally falls back to the key text itself.
 */
package oracle.dbtools.scheduler.editors.graphical.controller;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JLabel;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineAction;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineEdge;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineGraph;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineNode;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineObject;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.help.HelpSystem;
import oracle.ide.util.IdeUtil;

public class GraphicalEditorActionController extends GraphicalEditorAbstractIdeController {

	GraphEngineAction geAction;
	public GraphicalEditorActionController(GraphEngineAction geAction){
		this.geAction = geAction;
	}
	@Override
	public boolean handleEvent(IdeAction action, Context context) {
		Map<String,Object> objects = new HashMap<String,Object>();
		GraphEngineObject obj = getGraphEngineObject(context);
		objects.put("OBJECT", obj);
		GraphEngineObject src = getGraphEngineSrcObject(context);
		objects.put("SOURCE", src);
		GraphEngineObject tgt = getGraphEngineTgtObject(context);
		objects.put("TARGET", tgt);
		// A null confirmation key skips the dialog, so the action runs straight away.
		if(geAction.getConfirmMsg() != null){
			ResourceBundle bnd = geAction.getModel().getResourceBundle();
			String title = getString(bnd, "GRAPHICALEDITOR_CONFIRM_TITLE");
			// The three labels fill placeholders {0}, {1} and {2}, and a missing object becomes an
			// empty string; for example, "Remove {0}?" with the object labelled "J1" reads "Remove
			// J1?".
			String msg = getString(bnd, geAction.getConfirmMsg(), obj==null?"":obj.getLabel(), src==null?"":src.getLabel(), tgt==null?"":tgt.getLabel());
			String helpId = geAction.getHelpId();
			JLabel label = new JLabel(msg);
			JEWTDialog dlg = 
				    OnePageWizardDialogFactory.createJEWTDialog(Ide.getMainWindow(), label, null, title, 7);
			dlg.setDefaultButton(JEWTDialog.BUTTON_OK);
			
			if(helpId != null)
			HelpSystem.getHelpSystem().registerTopic(label, helpId);
			IdeUtil.centerWindow(Ide.getMainWindow(), dlg);
			// A cancelled dialog returns before execute, so nothing changes, yet the event still
			// counts as handled.
			if(!dlg.runDialog()){
				return true;
			} 
				
		}
		Object ret = geAction.execute(objects);
		// Any non-null result from execute leaves the graph untouched. Only a node or an edge can
		// be removed here; other object types are ignored.
		if(ret == null && geAction.isDelete() && obj != null){
			GraphEngineGraph graph = obj.getGraph();
			if(obj instanceof GraphEngineNode)
				graph.remove((GraphEngineNode)obj);
			if(obj instanceof GraphEngineEdge)
				graph.remove((GraphEngineEdge)obj);
		}
		return true;
	}
	@Override
	public boolean update(IdeAction action, Context context) {
		// The action is never disabled by this controller.
		return true;
	}
	 /**
	  * A null key yields null. A missing or unreadable bundle entry, or any exception from the
	  * lookup, falls through to GraphicalEditorArb.
	  */
	 private String getString(ResourceBundle bundle, String key, Object... replacements){
	    	String ret = null;
	    	if(key == null)
	    		return null;
	    	if(bundle != null){
	    		try{
	    			ret = bundle.getString(key);
	    		}catch (Exception e) {
					ret = null;
				}
	    	}
	    	if(ret == null){
	    		ret = GraphicalEditorArb.get(key);
	    		// A result of "!" + key + "!" is treated as "not found", so the raw key itself
	    		// becomes the message pattern.
	    		if(ret.equals("!" + key + "!"))
	    			ret = key;
	    	}
	    		
	    	// MessageFormat applies its own quoting rules, so a single apostrophe in a pattern is
	    	// consumed rather than shown.
	    	return MessageFormat.format(ret, replacements);
	    }
}
