/*
 * Filters context-menu components one by one. accept reads the current selection from the menu's
 * context on each call, so the rules apply only while the first selected element is a
 * CapturedNode. Items are matched first by IdeAction command id, then by localized label for
 * multi-selections. isEmptySeparator checks visible siblings so that separators left without
 * neighbours are also dropped.
 */
package oracle.dbtools.migration.workbench.core;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import oracle.dbtools.migration.workbench.core.navigator.nodes.CapturedNode;
import oracle.dbtools.raptor.navigator.db.AbstractDBViewController;
import oracle.dbtools.raptor.plsql.PLSQLController;
import oracle.ide.Context;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.IdeAction;
import oracle.ide.controller.MenuFilter;
import oracle.ide.model.Element;
import oracle.jdeveloper.compiler.JCompiler;

/**
 * For captured nodes selected in the navigator, hides the compile and edit
 * menu items, the edit items on multiple selections, and empty separators.
 */
public final class CapturedNodeMenuFilter implements MenuFilter {
    private final ContextMenu menu;
    /**
     * Localized labels, compared with the trimmed text of each menu item.
     */
    final private static String MENU_EDIT_AND_RECONVERT = Messages.getString("CapturedNodeMenuFilter.0"); 
    final private static String MENU_EDIT = Messages.getString("CapturedNodeMenuFilter.1");
    
    public CapturedNodeMenuFilter(ContextMenu menu) {
        this.menu = menu;
    }

    @Override
    public boolean accept(Component c) {
        Context context = menu.getContext();
        Element[] elements = context.getSelection();
        // An empty selection, or a first element that is not a CapturedNode, keeps every
        // component.
        if (elements.length < 1 || !(elements[0] instanceof CapturedNode)) {
            return true;
        }
        if (c instanceof JMenuItem && (((JMenuItem)c).getAction() != null) && ((JMenuItem)c).getAction() instanceof IdeAction) {
            int id = ((IdeAction)((JMenuItem)c).getAction()).getCommandId();
            // These three commands are hidden whenever a CapturedNode is selected, whatever the
            // selection count.
            if (id == PLSQLController.COMPILE_DEBUG_COMMAND 
                    || id == AbstractDBViewController.EDIT_OBJECT_CMD_ID
                    || id == JCompiler.MAKE_SELECTED_CMD_ID) {
                return false;
            }
            String menuText = ((JMenuItem)c).getText().trim();
            // The edit labels are hidden only when more than one element is selected; with a
            // single captured node they stay.
            if (elements.length > 1 && (MENU_EDIT.equals(menuText) || MENU_EDIT_AND_RECONVERT.equals(menuText))) {
                return false;
            }
        } else if (c instanceof JPopupMenu.Separator && isEmptySeparator(c)) {
            return false;
        }
        return true;
    }

    private static boolean isEmptySeparator(Component c) {
        Container parent = c.getParent();
        if (parent == null) {
            return false;
        }
        Component[] items = parent.getComponents();
        int index = -1;
        for (int i = 0; i < items.length; i++) {
            if (items[i] == c) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            return false;
        }
        Component prev = null;
        // Scans outward for the nearest visible neighbour on each side, so hidden items count as
        // absent. In [Edit (hidden), Separator, Refresh] the separator has no previous neighbour
        // and is dropped. In [Refresh, Sep1, Sep2, Delete] Sep2 follows a separator and is
        // dropped, while Sep1 is kept.
        for (int i = index - 1; i >= 0 && prev == null; i--) {
            if (items[i].isVisible()) {
                prev = items[i];
            }
        }
        Component next = null;
        for (int i = index + 1; i < items.length && next == null; i++) {
            if (items[i].isVisible()) {
                next = items[i];
            }
        }
        return prev == null || next == null || prev instanceof JPopupMenu.Separator;
    }
}
