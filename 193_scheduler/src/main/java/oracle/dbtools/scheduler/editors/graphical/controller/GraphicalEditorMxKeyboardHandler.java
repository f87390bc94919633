/*
 * Binds keyboard shortcuts for the graph editor on top of the mxGraph keyboard handling.
 * getInputMap maps keystrokes to action names, and createActionMap maps those names to actions.
 * Most actions come from mxGraphActions. The edit and delete actions are inner classes that pass
 * the single selected cell to the shared GraphicalEditorController. addXMLAction adds more
 * bindings from XML and creates their action classes by reflection. It writes into the focused
 * input map that getInputMap creates, so getInputMap must have run with WHEN_FOCUSED first.
 */
package oracle.dbtools.scheduler.editors.graphical.controller;

import com.mxgraph.swing.handler.mxKeyboardHandler;
import com.mxgraph.swing.mxGraphComponent;
import com.mxgraph.swing.util.mxGraphActions;
import com.mxgraph.view.mxGraph;

import java.awt.event.ActionEvent;
import java.lang.reflect.Constructor;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;

import oracle.dbtools.raptor.utils.XMLHelper;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GraphicalEditorMxKeyboardHandler extends mxKeyboardHandler {

	/**
	 * Supplies the open and drop actions for a cell and the read-only flag used by the inner
	 * actions.
	 */
	GraphicalEditorController controller = null;
	mxGraphComponent graphComponent;
	/**
	 * Created on first request in getInputMap and reused afterwards; addXMLAction adds its
	 * bindings here.
	 */
	InputMap whenFocusedInputMap;
	InputMap whenAncestorOfFocusCompInputMap = null;
	/**
	 * Holds extra bindings that createActionMap copies into each map it builds.
	 */
	ActionMap actionMap =  null;

	public GraphicalEditorMxKeyboardHandler(GraphicalEditorController controller, mxGraphComponent graphComponent) {
		super(graphComponent);
		this.controller = controller;
		this.graphComponent = graphComponent;
	}
	protected InputMap getInputMap(int condition) {
		InputMap map = super.getInputMap(condition);
		// A key that is not bound in the custom map falls back to its parent, the base map.
		// setParent runs on every call, so the parent is always the latest base map. For example,
		// DELETE resolves to "delete" here, and F2 and ENTER both resolve to "edit".
		if (condition == JComponent.WHEN_FOCUSED) {
			if (whenFocusedInputMap == null) {
				whenFocusedInputMap = new InputMap() {
					{
						put(KeyStroke.getKeyStroke("F2"), "edit");
						put(KeyStroke.getKeyStroke("DELETE"), "delete");
						put(KeyStroke.getKeyStroke("UP"), "selectParent");
						put(KeyStroke.getKeyStroke("DOWN"), "selectChild");
						put(KeyStroke.getKeyStroke("RIGHT"), "selectNext");
						put(KeyStroke.getKeyStroke("LEFT"), "selectPrevious");
						put(KeyStroke.getKeyStroke("PAGE_DOWN"), "enterGroup");
						put(KeyStroke.getKeyStroke("PAGE_UP"), "exitGroup");
						put(KeyStroke.getKeyStroke("HOME"), "home");
						put(KeyStroke.getKeyStroke("ENTER"), "edit");
						put(KeyStroke.getKeyStroke("BACK_SPACE"), "collapse");
						put(KeyStroke.getKeyStroke("control A"), "selectAll");
						put(KeyStroke.getKeyStroke("control D"), "selectNone");
						put(KeyStroke.getKeyStroke("control X"), "cut");
						put(KeyStroke.getKeyStroke("CUT"), "cut");
						put(KeyStroke.getKeyStroke("control C"), "copy");
						put(KeyStroke.getKeyStroke("COPY"), "copy");
						put(KeyStroke.getKeyStroke("control V"), "paste");
						put(KeyStroke.getKeyStroke("PASTE"), "paste");
						put(KeyStroke.getKeyStroke("control G"), "group");
						put(KeyStroke.getKeyStroke("control U"), "ungroup");
						put(KeyStroke.getKeyStroke("control ADD"), "zoomIn");
						put(KeyStroke.getKeyStroke("control SUBTRACT"), "zoomOut");
					}
				};
			}
			whenFocusedInputMap.setParent(map);
			map = whenFocusedInputMap;
		} else if (condition == JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT) {
			if (whenAncestorOfFocusCompInputMap == null) {
				whenAncestorOfFocusCompInputMap = new InputMap();
			}
			whenAncestorOfFocusCompInputMap.setParent(map);
			map = whenAncestorOfFocusCompInputMap;
		} else {
			map = null;
		}
		return map;
	}

	protected ActionMap createActionMap() {
		if (actionMap == null) {
			actionMap = new ActionMap();
		}

		// Entries put after this call replace base entries that use the same name.
		ActionMap map = super.createActionMap();
		// ActionMap.keys() returns null when the map holds no bindings, so the loop is guarded.
		if  (actionMap.keys()!= null){
		for (Object key : actionMap.keys()) {
			map.put(key, actionMap.get(key));
		}}

		map.put("edit", new EditAction());
		map.put("delete", new DeleteAction());
		map.put("home", mxGraphActions.getHomeAction());
		map.put("enterGroup", mxGraphActions.getEnterGroupAction());
		map.put("exitGroup", mxGraphActions.getExitGroupAction());
		map.put("collapse", mxGraphActions.getCollapseAction());
		map.put("expand", mxGraphActions.getExpandAction());
		map.put("toBack", mxGraphActions.getToBackAction());
		map.put("toFront", mxGraphActions.getToFrontAction());
		map.put("selectNone", mxGraphActions.getSelectNoneAction());
		map.put("selectAll", mxGraphActions.getSelectAllAction());
		map.put("selectNext", mxGraphActions.getSelectNextAction());
		map.put("selectPrevious", mxGraphActions.getSelectPreviousAction());
		map.put("selectParent", mxGraphActions.getSelectParentAction());
		map.put("selectChild", mxGraphActions.getSelectChildAction());
		
		map.put("cut", TransferHandler.getCopyAction());
		map.put("copy", TransferHandler.getCopyAction());
		map.put("paste", new PasteAction());
	
		map.put("group", mxGraphActions.getGroupAction());
		map.put("ungroup", mxGraphActions.getUngroupAction());
		map.put("zoomIn", mxGraphActions.getZoomInAction());
		map.put("zoomOut", mxGraphActions.getZoomOutAction());
		return map;

	}

	/**
	 * Reads each child element named keyaction, in any letter case, and takes its keystroke and
	 * actionclass values. The class name is also used as the action key, so the input map and the
	 * component's action map are joined through it. For example, keystroke "control E" with class
	 * X binds Ctrl+E to key X. An entry is skipped if its keystroke text does not parse
	 * (getKeyStroke returns null) or if the created object is not an Action.
	 */
	public void addXMLAction (Node actionNode){
		NodeList children = actionNode.getChildNodes();
		for (int i = 0; i<children.getLength(); i++){
			Node child = children.item(i);
			if (child.getNodeName().equalsIgnoreCase("keyaction")){
				String keystroke = XMLHelper.getNodeValue(child, "keystroke");
				String actionClass = XMLHelper.getNodeValue(child, "actionclass");
				KeyStroke ks = KeyStroke.getKeyStroke(keystroke);
				Object action = instantiate(actionClass);
				if (ks != null && action instanceof Action){
					whenFocusedInputMap.put(ks, actionClass);
					graphComponent.getActionMap().put(actionClass, (Action) action);
				}
			}
		}
	}

	/**
	 * Prefers a public constructor that takes the graph component and otherwise uses the public
	 * no-argument one. Any failure, such as an unknown class or no suitable constructor, is logged
	 * as SEVERE and null is returned. addXMLAction then skips that entry.
	 */
	private Object instantiate(String actionClass) {
		Object action = null;
		try {
			Class c = Class.forName(actionClass);
			Constructor cons = null;
			Object[] consargs = null;;
			try {// first we try to find the constructor with a mxGraphComponent argument.
			 cons = c.getConstructor(mxGraphComponent.class);
			 consargs = new Object[1]; 
			 consargs[0] = graphComponent;
			}
			catch (NoSuchMethodException nof){
				cons = c.getConstructor(); 
				consargs = new Object[0];
			}
			action = cons.newInstance(consargs);
		} catch (Exception e) {
			Logger.getLogger(GraphicalEditorMxKeyboardHandler.class.getName()).log(Level.SEVERE, e.getLocalizedMessage(), e);
		}
		return action;
	}
	/**
	 * Gets graph from event.
	 * 
	 * @param e           Event.
	 * @return The corresponding graph.
	 */
	public mxGraph getGraph(ActionEvent e) {
		mxGraph graph = null;

		Object source = e.getSource();
		if (source instanceof mxGraphComponent) {
			graph = ((mxGraphComponent) source).getGraph();
		}
		return graph;
	}

	private class EditAction extends AbstractAction {
		EditAction() {
			super("Edit");
		}

		/**
		 * Acts only when exactly one cell is selected. It asks the controller for that cell's open
		 * action and passes the same event on to it.
		 */
		public void actionPerformed(ActionEvent e) {
			mxGraph graph = getGraph(e);
			if (graph != null) {
				Object cells[] = graph.getSelectionCells();
				if (cells != null) {
					if (cells.length == 1) {
						Action action = controller.getOpenActions(cells[0]);
						if (action != null) {
							action.actionPerformed(e);
						}
					}
				}
			}
		}
	}

	private class DeleteAction extends AbstractAction {
		DeleteAction() {
			super("Delete");
		}

		/**
		 * Like EditAction, but it uses the controller's drop action and does nothing while the
		 * editor is read-only.
		 */
		public void actionPerformed(ActionEvent e) {
			mxGraph graph = getGraph(e);
			if (graph != null) {
				Object cells[] = graph.getSelectionCells();
				if (cells != null) {
					if (cells.length == 1) {
						Action action = controller.getDropActions(cells[0]);
						if (action != null && ! controller.isReadOnly()) {
							action.actionPerformed(e);
						}
					}
				}
			}
		}
	}
	private class PasteAction extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
			
		}
	}

}
