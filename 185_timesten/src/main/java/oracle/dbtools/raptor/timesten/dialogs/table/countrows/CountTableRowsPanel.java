package oracle.dbtools.raptor.timesten.dialogs.table.countrows;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.utils.DBObject;

/**
 * The prompts of the row count of a table: its owner and name. It writes the count's SQL into the
 * SQL tab: the table's row count, or on a grid database the count of each element (elementId#),
 * as the report reads them.
 */
public class CountTableRowsPanel extends JPanel
{
    private static final long serialVersionUID = 1L;

    public CountTableRowsPanel(DBObject dbObject, CountTableRowsSQLPanel sqlPanel, boolean isGrid)
    {
        super(new GridBagLayout());
        Map<String, Object> dict = dbObject.getDictionary();
        String table = "\"" + dict.get("OBJECT_OWNER") + "\".\"" + dict.get("OBJECT_NAME") + "\"";
        addRow(0, Messages.getString("TimesTen.common.owner"), String.valueOf(dict.get("OBJECT_OWNER")));
        addRow(1, Messages.getString("TimesTen.common.name"), String.valueOf(dict.get("OBJECT_NAME")));
        sqlPanel.setSQLText(isGrid ? "select elementId#, count(*) from " + table + "\n  group by elementId#\n  order by elementId#"
                                   : "select count(*) from " + table);
    }

    private void addRow(int row, String label, String value)
    {
        Insets insets = new Insets(3, 5, 3, 5);
        add(new JLabel(label), new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
        add(new JLabel(value), new GridBagConstraints(1, row, 1, 1, 1, 0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, insets, 0, 0));
    }
}
