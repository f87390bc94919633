/*
 * Adds PL/SQL run, debug, compile and compare items to context menus. menuWillShow continues only
 * for a PlSqlNode, or a SqlNode shown in a DbEditor. It then attaches a filter that hides the
 * standard run-selection and debug items, which menuWillHide removes. Nodes labelled as anonymous
 * blocks get only that filter, and one or two selected PL/SQL nodes also get the compare menu. A
 * SqlNode gets just the controller's debug command, while a PlSqlNode gets its debug, compile,
 * compile-debug and run commands.
 */
package oracle.dbtools.raptor.plsql;

import java.awt.Component;
import java.lang.reflect.Field;

import javax.swing.Action;
import javax.swing.JMenuItem;

import oracle.dbtools.raptor.editors.DbEditor;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.ide.AddinManager;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.IdeAction;
import oracle.ide.controller.MenuFilter;
import oracle.ide.db.model.SqlNode;
import oracle.ide.model.Element;
import oracle.ide.model.Node;
import oracle.ide.view.View;
import oracle.jdeveloper.JDeveloperMenuConstants;
import oracle.jdevimpl.compare.CompareAddin;
import oracle.jdevimpl.compare.CompareIdeViewer;

/**
 * Hook in the context menu.
 */
public class PLSQLContextMenu implements ContextMenuListener  {
    /**
     * Rejects menu items whose IdeAction command id is RunSelectionCommand or ContextMenuDebug.
     * Every other component is accepted.
     */
    private MenuFilter m_filter = new MenuFilter() {
            public boolean accept(Component component) {
                if (component instanceof JMenuItem) {
                    Action action = ((JMenuItem)component).getAction();
                    if (action instanceof IdeAction) {
                        int cmdId = ((IdeAction)action).getCommandId();
                        if (cmdId == Ide.findCmdID("RunSelectionCommand").intValue() ||
                            cmdId == Ide.findOrCreateCmdID("ContextMenuDebug")) {
                            return false;
                        }
                    }
                }
                return true;
            }
        };

    public void  menuWillShow(ContextMenu menu) {
        Context context = menu.getContext();
        Node selectedNode = context.getNode();
        if (selectedNode == null)
            return;
        // Only a PlSqlNode or a SqlNode goes on.
        if (!(selectedNode instanceof PlSqlNode) && !(selectedNode instanceof SqlNode)) // no debug if not from plsql
            return;

        View v = context.getView();
        // A SqlNode goes on only when the view is a DbEditor.
        if (!(selectedNode instanceof PlSqlNode) && !(v instanceof DbEditor)) // no debug if not from plsql editor (worksheet)
            return;
        
        // The filter is added before the anonymous block check, so those nodes still lose the
        // standard run and debug items.
        maybeAddMenuFilter(menu, selectedNode);

        String sln = selectedNode.getShortLabel();
        // Labels starting with "anon_block", in any case, get no further items.
        if (sln!=null && sln.toLowerCase().startsWith("anon_block")) 
            return;
        

      
        Element[] selection = context.getSelection();
        // The compare menu needs exactly one or two selected elements, all of them PlSqlNode.
        if (selection!=null && (selection.length == 1 || selection.length == 2)) {
            boolean allPlSql = true;
            for (Element e : selection) {
                if (!(e instanceof PlSqlNode))
                    allPlSql = false;
            }
            if (allPlSql) {
                CompareAddin compareAddin = (CompareAddin)AddinManager.getAddinManager().getAddin(CompareAddin.class);
                if (null != compareAddin) {
                    try {
                        // The viewer comes from a private field read through reflection. Any
                        // failure is ignored, and the menu shows without the compare entry.
                        Field field = CompareAddin.class.getDeclaredField("m_compareIdeViewer");
                        field.setAccessible(true);
                        CompareIdeViewer viewer = (CompareIdeViewer)field.get(compareAddin);
                        menu.add(viewer.getContextCompareMenu());
                    } catch (Exception e) {}
                }
            }
        }
            
        if (!(selectedNode instanceof PlSqlNode) && !(selectedNode instanceof SqlNode))            
            return;
        // Nodes whose URL starts with "sqldev.migration" get no run, debug or compile items,
        // though the filter is already attached.
        if (selectedNode.getURL().toString().toLowerCase().startsWith("sqldev.migration"))
            return;
        if (selectedNode instanceof SqlNode) {
            // if not PlSql enable only the debug command
            IdeAction ia = IdeAction.find(PLSQLController.DEBUG_COMMAND);
            if (ia!=null) {
                menu.add(menu.createMenuItem(ia, JDeveloperMenuConstants.WEIGHT_RUN_RUN_FILE), JDeveloperMenuConstants.SECTION_RUN_CTXT_MENU);
                // A SqlNode is updated through the controller instance with the full context,
                // unlike the PlSqlNode path below.
                PLSQLController.getInstance().updateAction(ia, context);
            }
            return;
        }

        // enable all PlSql
        addAndUpdateMenuItem(menu, (PlSqlNode)selectedNode, PLSQLController.DEBUG_COMMAND);
        addAndUpdateMenuItem(menu, (PlSqlNode)selectedNode, PLSQLController.COMPILE_COMMAND);
        addAndUpdateMenuItem(menu, (PlSqlNode)selectedNode, PLSQLController.COMPILE_DEBUG_COMMAND);
        addAndUpdateMenuItem(menu, (PlSqlNode) selectedNode, PLSQLController.RUN_COMMAND);
    }

 
    @Override
    public void menuWillHide(ContextMenu menu) {
        // Removing the filter on hide means each showing of the menu starts without it.
        menu.removeMenuFilter(m_filter);
    }
    
    @Override
    public boolean handleDefaultAction(Context context) {
        // Always false: this listener never handles the default action.
        return false;
    }
    
    private void addAndUpdateMenuItem(ContextMenu menu, PlSqlNode selectedNode, int cmdId) {
        // A command with no registered action is skipped.
        IdeAction ia = IdeAction.find(cmdId);
        if (ia!=null) {
            menu.add(menu.createMenuItem(ia, JDeveloperMenuConstants.WEIGHT_RUN_RUN_FILE), JDeveloperMenuConstants.SECTION_RUN_CTXT_MENU);
            PLSQLController.updateAction(ia, selectedNode);
        }
    }
    
    private void maybeAddMenuFilter(ContextMenu menu, Node selectedNode) {
        if ((selectedNode instanceof PlSqlNode) || (selectedNode instanceof SqlNode))
            menu.addMenuFilter(m_filter);
            
    }
    
    
}
