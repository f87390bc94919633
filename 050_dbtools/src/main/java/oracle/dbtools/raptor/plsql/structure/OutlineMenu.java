package oracle.dbtools.raptor.plsql.structure;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The context menu of the PL/SQL outline: Go To moves the editor to the chosen member.
 */
public final class OutlineMenu {
    private OutlineMenu() {
    }

    public static void init() {
        OutlineWindow outline = OutlineWindow.getInstance();
        JPopupMenu menu = new JPopupMenu();
        JMenuItem goTo = new JMenuItem("Go To"); //$NON-NLS-1$
        goTo.addActionListener(e -> outline.goToSelected());
        menu.add(goTo);
        outline.getList().setComponentPopupMenu(menu);
    }
}
