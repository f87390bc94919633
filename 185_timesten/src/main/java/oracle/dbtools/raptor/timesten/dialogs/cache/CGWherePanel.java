/*
 * Builds one cache group statement from the dictionary's owner and name, an optional condition
 * and, for load and refresh only, a commit interval. The trimmed action is fixed at construction,
 * and init, validateValues and getSql all test it through commits(), so the commit clause appears
 * only when its field was laid out and checked.
 */
package oracle.dbtools.raptor.timesten.dialogs.cache;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.dialogs.DialogBase;
import oracle.dbtools.raptor.timesten.dialogs.TTDialog;
import oracle.dbtools.raptor.utils.DBObject;

/**
 * Loads, refreshes, unloads or flushes a cache group (the action: Load, Refresh, Unload, Flush),
 * optionally only the rows a WHERE condition on its tables selects. Loading and refreshing commit
 * every given number of rows.
 */
public final class CGWherePanel extends DialogBase
{
    private final String _action;
    private JTextArea _where;
    private JTextField _commitEvery;

    public CGWherePanel(DBObject dbo, String action)
    {
        super(dbo, CACHE, "CGWherePanel");
        // Null becomes the empty string, so later code needs no null checks; an empty action gets
        // no commit row and a statement starting with " cache group".
        _action = action == null ? "" : action.trim();
        init();
    }

    private boolean commits()
    {
        // Case is ignored, so "Load", "LOAD" and "load" all add the commit field.
        return _action.equalsIgnoreCase("load") || _action.equalsIgnoreCase("refresh");
    }

    private void init()
    {
        setLayout(gridbag);
        addOwnerAndName(_dict);
        _where = new JTextArea(4, 40);
        // The field is always created with 256, but it is laid out, checked and used only when
        // commits() holds.
        _commitEvery = new JTextField("256", 10);
        addRow(Messages.getString("CGWherePanel.where"), new JScrollPane(_where));
        if (commits())
        {
            addRow(Messages.getString("CGWherePanel.commitEvery"), _commitEvery);
        }
        setBackground(UIManager.getColor("EWTDialog.background"));
    }

    @Override
    public boolean validateValues()
    {
        // The && order lets parseInt run only after isInt has accepted the text; "0" passes and
        // "-5" is refused.
        if (commits() && (!isInt(_commitEvery) || Integer.parseInt(_commitEvery.getText().trim()) < 0))
        {
            TTDialog.showError(Messages.getString("CGWherePanel.invalidCommitEvery"));
            return false;
        }
        return true;
    }

    @Override
    public String getSql()
    {
        // For example, action "Load", owner SCOTT and name CG1 give: load cache group
        // "SCOTT"."CG1".
        StringBuilder sql = new StringBuilder(_action.toLowerCase()).append(" cache group \"")
            .append(_dict.get("OBJECT_OWNER")).append("\".\"").append(_dict.get("OBJECT_NAME")).append('"');
        String where = _where.getText().trim();
        // A blank condition adds no where clause.
        if (!where.isEmpty())
        {
            sql.append("\n  where ").append(where);
        }
        if (commits())
        {
            // With the default this adds "commit every 256 rows".
            sql.append("\n  commit every ").append(_commitEvery.getText().trim()).append(" rows");
        }
        return sql.toString();
    }
}
