/*
 * Builds an ALTER TABLE statement that adds a primary key or changes the index of an existing one.
 * init lays out the owner and name, the column list (only when creating), the hash/range radio
 * group and the page count. The radio actions record the choice in the _indexType field and enable
 * the page count only for hash. validateValues checks the same fields that getSql later reads, so
 * it must pass before the SQL is built.
 */
package oracle.dbtools.raptor.timesten.dialogs.table;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.UIManager;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.dialogs.DialogBase;
import oracle.dbtools.raptor.timesten.dialogs.TTDialog;
import oracle.dbtools.raptor.utils.DBObject;

/**
 * Adds a primary key to a table (CreatePK: the chosen columns) or changes the index of its primary
 * key (ChangePK): a hash index of a number of pages, or a range index.
 */
public final class AddPKPanel extends DialogBase
{
    private final boolean _create;
    private JList<String> _columns;
    private JTextField _indexType;
    private JTextField _pages;

    public AddPKPanel(DBObject dbo, String action)
    {
        super(dbo, null, "AddPKPanel");
        // Any action other than ChangePK, including null, means create.
        _create = !AddPK.ChangePK.equals(action);
        init();
    }

    private void init()
    {
        setLayout(gridbag);
        addOwnerAndName(_dict);
        if (_create)
        {
            // _columns is set only when _create is true, so each later use of it is guarded by
            // _create.
            _columns = new JList<String>(columns().toArray(new String[0]));
            _columns.setVisibleRowCount(6);
            addRow(Messages.getString("AddPKPanel.columns"), new JScrollPane(_columns));
        }
        // _indexType is never added to the layout. It only records the radio choice, and starts as
        // hash to match the default index 0.
        _indexType = new JTextField("hash");
        // "current" is a literal option that getSql writes into the SQL unchanged.
        _pages = new JTextField("current", 10);
        addRow(Messages.getString("AddPKPanel.indexType"),
               TTDialog.createRadioButtonGroup(new String[] { Messages.getString("AddPKPanel.hash"), Messages.getString("AddPKPanel.range") }, 0,
                                               new ActionListener[] { new ActionListener() {
                                                   public void actionPerformed(ActionEvent e) { _indexType.setText("hash"); _pages.setEnabled(true); } },
                                                   new ActionListener() {
                                                   public void actionPerformed(ActionEvent e) { _indexType.setText("range"); _pages.setEnabled(false); } } }));
        addRow(Messages.getString("AddPKPanel.pages"), _pages);
        setBackground(UIManager.getColor("EWTDialog.background"));
    }

    /** The table's columns, in their order, from the connection's metadata. */
    private List<String> columns()
    {
        List<String> names = new ArrayList<String>();
        // Catalog null matches any catalog. The owner and name act as name patterns here, hence
        // the exact check below.
        try (ResultSet rs = _dbObject.getConnection().getMetaData().getColumns(null, (String) _dict.get("OBJECT_OWNER"), (String) _dict.get("OBJECT_NAME"), null))
        {
            while (rs.next())
            {
                if (rs.getString("TABLE_NAME").equals(_dict.get("OBJECT_NAME"))
                    && rs.getString("TABLE_SCHEM").equals(_dict.get("OBJECT_OWNER"))) // the names are patterns: A_B's finds AXB's
                {
                    names.add(rs.getString("COLUMN_NAME"));
                }
            }
        }
        catch (SQLException e)
        {
            // A failure leaves whatever columns were read so far, possibly none, so the dialog
            // still opens.
            _logger.warning(e.getMessage());
        }
        return names;
    }

    @Override
    public boolean validateValues()
    {
        if (_create && _columns.getSelectedValuesList().isEmpty())
        {
            TTDialog.showError(Messages.getString("AddPKPanel.noColumns"));
            return false;
        }
        // Pages are checked only for a hash index: "current" in any case, surrounded by spaces or
        // not, passes, as does a value isInt accepts.
        if (_indexType.getText().equals("hash") && !_pages.getText().trim().equalsIgnoreCase("current") && !isInt(_pages))
        {
            TTDialog.showError(Messages.getString("AddPKPanel.invalidPages"));
            return false;
        }
        return true;
    }

    @Override
    public String getSql()
    {
        // Wraps owner and name in double quotes, so the SQL uses them with their stored case.
        StringBuilder sql = new StringBuilder("alter table \"").append(_dict.get("OBJECT_OWNER")).append("\".\"").append(_dict.get("OBJECT_NAME")).append('"');
        if (_create)
        {
            sql.append("\n  add primary key (");
            String sep = "";
            for (String column : _columns.getSelectedValuesList())
            {
                // The separator starts empty, so the selected columns A and B give ("A", "B").
                sql.append(sep).append('"').append(column).append('"');
                sep = ", ";
            }
            sql.append(')');
        }
        if (_indexType.getText().equals("hash"))
        {
            // The trimmed text is appended as typed: " 40 " gives "pages = 40", and "current"
            // gives "pages = current".
            sql.append("\n  use hash index pages = ").append(_pages.getText().trim());
        }
        else
        {
            sql.append("\n  use range index");
        }
        return sql.toString();
    }
}
