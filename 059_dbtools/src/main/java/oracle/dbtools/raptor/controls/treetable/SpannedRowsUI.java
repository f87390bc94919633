package oracle.dbtools.raptor.controls.treetable;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.tree.TreePath;

import oracle.javatools.ui.treetable.JTreeTable;

/**
 * Draws a tree table whose spanned rows ({@link Expansible} nodes that say so: predicates, notes)
 * take the whole width: the tree column's cell is painted across all the columns of such a row.
 */
public class SpannedRowsUI extends BasicTableUI {
    private final JTreeTable m_table;

    public SpannedRowsUI(JTreeTable table) {
        m_table = table;
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        super.paint(g, c);
        Rectangle clip = g.getClipBounds();
        int first = m_table.rowAtPoint(clip.getLocation());
        int last = m_table.rowAtPoint(new java.awt.Point(clip.x, clip.y + clip.height - 1));
        if (first < 0) {
            return;
        }
        if (last < 0) {
            last = m_table.getRowCount() - 1;
        }
        for (int row = first; row <= last; row++) {
            TreePath path = m_table.getTree().getPathForRow(row);
            Object node = path == null ? null : path.getLastPathComponent();
            if (node instanceof Expansible && ((Expansible) node).isSpanned()) {
                Rectangle r = m_table.getCellRect(row, 0, true);
                r.width = m_table.getWidth() - r.x;
                g.setColor(m_table.getBackground());
                g.fillRect(r.x, r.y, r.width, r.height);
                java.awt.Component cell = m_table.prepareRenderer(m_table.getCellRenderer(row, 0), row, 0);
                rendererPane.paintComponent(g, cell, m_table, r.x, r.y, r.width, r.height, true);
            }
        }
    }
}
