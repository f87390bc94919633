/*
 * Adds a Copy item to a table's popup menu that puts the selected cells on the system clipboard as
 * tab-separated text.
 */
package oracle.dbtools.raptor.timesten.editors;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

import oracle.dbtools.raptor.timesten.Messages;

/** The context menu of a viewer's table: Copy puts the selected cells on the clipboard, tab-separated, a row a line. */
final class TimesTenViewerContextMenu {
    private TimesTenViewerContextMenu() {
    }

    static void attachMenu(final JTable table) {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem copy = new JMenuItem(Messages.getString("TimesTen.viewer.copy")); //$NON-NLS-1$
        copy.addActionListener(e -> {
            StringBuilder s = new StringBuilder();
            for (int row : table.getSelectedRows()) {
                for (int col : table.getSelectedColumns()) {
                    Object v = table.getValueAt(row, col);
                    // A null cell is copied as empty text, so every row keeps the same number of
                    // tabs.
                    s.append(v == null ? "" : v).append('\t'); //$NON-NLS-1$
                }
                // The tab after a row's last cell becomes its line break: cells a and b give
                // "a\tb\n".
                s.setCharAt(s.length() - 1, '\n');
            }
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(s.toString()), null);
        });
        menu.add(copy);
        table.setComponentPopupMenu(menu);
    }
}
