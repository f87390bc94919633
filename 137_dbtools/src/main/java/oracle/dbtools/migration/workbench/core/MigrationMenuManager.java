package oracle.dbtools.migration.workbench.core;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * The migration menu that the plug-ins add their items to: the items stand in the order of their
 * weights (a lower weight first), an item may ask for a separator before it.
 */
public class MigrationMenuManager {
    private final JMenu m_menu;
    private final List<Integer> m_weights = new ArrayList<Integer>();

    public MigrationMenuManager(JMenu menu) {
        m_menu = menu;
    }

    /** m_weights holds the weight of each entry of the menu, separators included. */
    public synchronized void addMenuItem(JMenuItem item, boolean separatorBefore, int weight) {
        int at = 0;
        while (at < m_weights.size() && m_weights.get(at) <= weight) {
            at++;
        }
        if (separatorBefore) {
            m_menu.insertSeparator(at);
            m_weights.add(at++, weight);
        }
        m_menu.insert(item, at);
        m_weights.add(at, weight);
    }
}
