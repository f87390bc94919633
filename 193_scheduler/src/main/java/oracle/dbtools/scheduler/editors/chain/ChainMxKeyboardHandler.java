/*
 * Binds keys to actions on the chain graph component, on top of the bindings the graph library's
 * keyboard handler supplies. getInputMap returns a map for focused keys whose parent is the
 * library's map. createActionMap returns the library's map with this class's actions laid over it,
 * so a key resolves to a name here and the name resolves to an action. The Edit and Delete actions
 * hand the single selected cell to the ChainGraphViewer, and addXMLAction adds more key bindings
 * from XML by loading action classes by name.
 */
package oracle.dbtools.scheduler.editors.chain;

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

/*
 * Handles the keyboard accelerator actions of the chain graph.
 */
public class ChainMxKeyboardHandler extends mxKeyboardHandler{
    
    /**
     * Java assigns fields that have an explicit initializer, such as this one and the two set to
     * null below, only after super(graphComponent) returns. Any value stored in them while the
     * superclass constructor runs is therefore replaced. whenFocusedInputMap has no initializer
     * and keeps such a value.
     */
    ChainGraphViewer controller = null;
    mxGraphComponent graphComponent;
    InputMap whenFocusedInputMap;
    InputMap whenAncestorOfFocusCompInputMap = null;
    ActionMap actionMap = null;
    public ChainMxKeyboardHandler(ChainGraphViewer graphViewer, mxGraphComponent graphComponent) {
        super(graphComponent);
        controller = graphViewer;
        this.graphComponent = graphComponent;
    }
    
    private class PasteAction extends AbstractAction {

        public PasteAction() {
        }

        @Override
        public void actionPerformed(ActionEvent e) {
        }
    }
    
    /**
     * Acts only when the viewer is editable and exactly one cell is selected. The deletion is done
     * by the viewer's drop action, which receives the same event, and if there is no drop action
     * the key does nothing.
     */
    private class DeleteAction extends AbstractAction {

        public DeleteAction() {
            super("Delete");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            mxGraph graph = getGraph(e);
            if (graph != null && controller.isEditable()) {
                Object cells[] = graph.getSelectionCells();
                if (cells != null && cells.length == 1) {
                    Action deleteAction = controller.getDropAction();
                    if (deleteAction != null) {
                        deleteAction.actionPerformed(e);
                    }
                }
            }
        }
    }

    private class EditAction extends AbstractAction {

        public EditAction() {
            super("Edit");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Nothing happens unless the event comes from an mxGraphComponent and exactly one cell
            // is selected.
            mxGraph graph = getGraph(e);
            if (graph != null) {
                Object cells[] = graph.getSelectionCells();
                if (cells != null && cells.length == 1) {
                    Object cell = cells[0];
                    // A vertex opens the step table for the node mapped to the cell and an edge
                    // opens the rule table for the mapped rule. Any other kind of cell is ignored.
                    if (graph.getModel().isVertex(cell)) {
                        controller.createStepTable(
                            controller.getNodefromGuiMap(cell),cell);
                    }else if(graph.getModel().isEdge(cell)) {
                        controller.createRuleTable(
                            controller.getRuleFromGuiMap(cell),cell);
                    }
                    
                }
            }
        }
    }

    /**
     * The focused map is built once and reused, but its parent is reset to the library's current
     * map on each call, so keys not bound here fall through to the library's bindings.
     */
    protected InputMap getInputMap(int condition) {
        InputMap map = super.getInputMap(condition);
        if (condition == JComponent.WHEN_FOCUSED) {
            if( whenFocusedInputMap == null)
                whenFocusedInputMap = new InputMap() {
                    {
                        // F2 and ENTER both lead to edit and DELETE leads to delete, and these
                        // names resolve through createActionMap.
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
            whenFocusedInputMap.setParent(map);
            return whenFocusedInputMap;
        } else if (condition == JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT) {
            if(whenAncestorOfFocusCompInputMap == null)
                whenAncestorOfFocusCompInputMap = new InputMap();
            whenAncestorOfFocusCompInputMap.setParent(map);
            return whenAncestorOfFocusCompInputMap;
        }
        // Any other condition, such as WHEN_IN_FOCUSED_WINDOW, gets no map from this handler.
        return null;
    }

    /**
     * Entries from the actionMap field are copied in first and the fixed names after, so a fixed
     * name overwrites a field entry that has the same key.
     */
    protected ActionMap createActionMap() {
        if(actionMap == null)
            actionMap = new ActionMap();
        ActionMap map = super.createActionMap();
        Object[] keys = actionMap.keys();
        if(keys != null)
            for(Object key : keys) {
                map.put(key, actionMap.get(key));
            }
        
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
     * Reads every child tagged keyaction, with the tag compared without regard to case, and skips
     * all other children. It relies on getInputMap(WHEN_FOCUSED) having run already, since that is
     * where whenFocusedInputMap is created.
     */
    public void addXMLAction(Node objectActionsNode) {
        NodeList elements = objectActionsNode.getChildNodes();
        for (int kk = 0; kk < elements.getLength(); kk++) {
            Node n = elements.item(kk);
            String tag = n.getNodeName();
            if (tag.equalsIgnoreCase("keyaction")) {
                String strokeStr = XMLHelper.getNodeValue(n, "keystroke");
                String actionStr = XMLHelper.getNodeValue(n, "actionclass");
                // KeyStroke.getKeyStroke returns null for text it cannot parse, and instantiate
                // returns null when it fails, and either case skips the entry.
                KeyStroke stroke = KeyStroke.getKeyStroke(strokeStr);
                Object obj = instantiate(actionStr);
                if (stroke != null && obj != null) {
                    // The action object itself is the key in both maps, so each entry gets its own
                    // key. An object that is not an Action is bound in the input map but gets no
                    // action.
                    whenFocusedInputMap.put(stroke, obj);
                    if (obj instanceof Action) {
                        graphComponent.getActionMap().put(obj, (Action) obj);
                    }
                }
            }
        }
    }
    
    /**
     * Looks for a public constructor that takes an mxGraphComponent and falls back to a public
     * no-argument one. Any failure, including a missing class or neither constructor existing, is
     * logged at SEVERE and gives null.
     */
    private Object instantiate(String name) {
        Object obj = null;
        try {
            Class clazz = Class.forName(name);
            Class[] paramTypes = {mxGraphComponent.class};
            Object[] initargs = {graphComponent};
            Constructor ctor;
            Object[] args;
            try {
                ctor = clazz.getConstructor(paramTypes);
                args = initargs;
            } catch (NoSuchMethodException nsme) {
                ctor = clazz.getConstructor();
                args = new Object[]{};
            }
            obj = ctor.newInstance(args);
        } catch (Exception ex) {
            Logger.getLogger(ChainMxKeyboardHandler.class.getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        }
        return obj;
    }

    /**
     * Returns null when the event's source is not an mxGraphComponent, and Edit and Delete then do
     * nothing.
     */
    public mxGraph getGraph(ActionEvent e) {
        mxGraph graph = null;
        Object source = e.getSource();
        if (source instanceof mxGraphComponent) {
            mxGraphComponent gc = (mxGraphComponent) source;
            graph = gc.getGraph();
        }
        return graph;
    }
}
