/*
 * Renders table cells as labels whose tooltip shows the full value as escaped HTML, with newlines
 * turned into line breaks and the text cut to 200 characters. Integers get only a tooltip. Other
 * non-null values also lose any icon, and those in model column 3 or starting with "<" have their
 * shown text shortened by scrubClass.
 */
package oracle.dbtools.logging;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

// A TableCellRenderer that shows the cell value as an HTML tooltip
public class TableCellWithTooltip extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        Component comp =
                super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
                        column);
        if (comp instanceof JLabel) {
            JLabel label = (JLabel) comp;
            if (value instanceof Integer) {
                setToolTip(label, ((Integer) value).toString());
            } else {
                if (value != null) {
                    label.setIcon(null);
                    String toolTip = value.toString();
                    if (toolTip != null) {
                        // Uses the model index, so the class column is still recognised after the
                        // user drags columns into a new order.
                        if (table.convertColumnIndexToModel(column) == 3
                                || toolTip.startsWith("<", 0)) {
                            label.setText(scrubClass(toolTip));
                        }
                        setToolTip(label, toolTip);
                    }
                }
            }
        }
        return comp;
    }


    public static String scrubClass(String loggerClass) {
        if (loggerClass != null) {
            // Replacements run in order. For example, "oracle.dbtools.raptor.Foo" becomes
            // "o.dbtools.raptor.Foo", then "o.dbtools.r.Foo", then "o.d.r.Foo". "javatools." is
            // shortened before "java." is checked.
            return loggerClass.replaceAll("oracle[.]", "o.").replaceAll("raptor[.]", "r.")
                    .replaceAll("javatools[.]", "jt.").replaceAll("java[.]", "j.")
                    .replaceAll("dbtools[.]", "d.");
        }
        return loggerClass;
    }

    private void setToolTip(JLabel label, String tooltipString) {
        String toolTip = tooltipString.toString();
        // Truncation happens before escaping, so the 200-character limit counts raw text. Escaping
        // < and > keeps log text from being read as HTML, and the added "\n..." then shows as a
        // line break before the ellipsis.
        if (toolTip.length() > 200) {
            toolTip = toolTip.substring(0, 200) + "\n...";
        }
        label.setToolTipText("<html>"
                + toolTip.replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\n", "<br>")
                + "</html>");
    }
}
