package oracle.dbtools.logging;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;

/**
 * The level column of the log table: the level with its tooltip, and the icon of the level (the
 * images are not in the tree: blank).
 */
public class TableCellWithTooltipAndLevelIcon extends TableCellWithTooltip {
    private static final javax.swing.Icon BLANK = new javax.swing.ImageIcon(
            new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_ARGB));

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (comp instanceof JLabel) {
            ((JLabel) comp).setIcon(BLANK);
        }
        return comp;
    }
}
