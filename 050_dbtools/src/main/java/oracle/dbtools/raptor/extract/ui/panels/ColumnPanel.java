/*
 * Builds a checkable tree of one object's columns, read from the JDBC metadata of the object's
 * connection, and turns the checked columns back into a comma-separated select list. The
 * constructor reads the columns once and checks those named in the list it is given.
 * getSelectedColumns reads only the root's direct children, so the root's own check state never
 * counts. A list this panel writes, given back to a new panel, checks the same columns, because
 * both sides compare quoted names.
 */
package oracle.dbtools.raptor.extract.ui.panels;

import java.awt.BorderLayout;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultTreeModel;

import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.extract.models.ExtractObject;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.ide.controls.tree.CustomJTree;
import oracle.ide.controls.tree.JMutableTreeNode;
import oracle.ide.controls.tree.JTreeCellData;
import oracle.ide.controls.tree.TreeCellCheckedListener;
import oracle.ide.util.TriStateBoolean;

/**
 * The columns of an export's object as a checked tree under an "All" root; the columns checked
 * are the select list its rows are read with ("*" when all are).
 */
public class ColumnPanel extends JPanel {
    private static final long serialVersionUID = 1L;
    /**
     * Field initializers run in order, so the root exists before the tree model below is built on
     * it; it starts checked.
     */
    private final JMutableTreeNode _root = createCheck("All", true);
    private final CustomJTree _tree = new CustomJTree(new DefaultTreeModel(_root));

    /** The object's columns, those of the select list checked ("*" or none: all). */
    public ColumnPanel(ExtractObject eo, String columns) {
        super(new BorderLayout());
        // A null, blank or "*" list gives null, meaning every column is checked; otherwise the
        // list is split on commas without trimming, so "\"A\",\"B\"" gives the two entries "\"A\""
        // and "\"B\"".
        List<String> chosen = columns == null || columns.trim().isEmpty() || columns.trim().equals("*") ? null
                : Arrays.asList(columns.split(","));
        BasicDBObject dbo = eo.getDBObject();
        try {
            Connection conn = Connections.getInstance().getConnection(dbo.getConnectionName());
            try (ResultSet rs = conn.getMetaData().getColumns(null, dbo.getSchemaName(), dbo.getObjectName(), "%")) {
                while (rs.next()) {
                    if (!dbo.getObjectName().equals(rs.getString("TABLE_NAME")) || (dbo.getSchemaName() != null && !dbo.getSchemaName().equals(rs.getString("TABLE_SCHEM")))) { // the names are patterns: A_B's finds AXB's
                        continue;
                    }
                    String name = rs.getString("COLUMN_NAME");
                    // A column is checked when every column was chosen, or when its quoted name is
                    // one of the entries, the same form getSelectedColumns writes.
                    _root.add(createCheck(name, chosen == null || chosen.contains(oracle.dbtools.db.DBUtil.addDoubleQuote(name))));
                }
            }
        } catch (Exception e) {
            // On any failure the error is reported and the panel is still built, keeping the
            // columns added before the failure.
            ExceptionHandler.handleException(e);
        }
        // The root was created checked; with an explicit list it is shown as tri-state, even if
        // the list names every column.
        if (chosen != null) {
            ((JTreeCellData) _root.getUserObject()).setCheckBoxState(TriStateBoolean.TRI_STATE);
        }
        ((DefaultTreeModel) _tree.getModel()).reload();
        _tree.expandAllRows();
        add(new JScrollPane(_tree), BorderLayout.CENTER);
    }

    /** The columns checked, joined by commas; "*" when all are, empty when none is. */
    public String getSelectedColumns() {
        List<String> columns = new ArrayList<String>();
        for (int i = 0; i < _root.getChildCount(); i++) {
            JTreeCellData cell = (JTreeCellData) ((JMutableTreeNode) _root.getChildAt(i)).getUserObject();
            if (cell.getCheckBoxState() == TriStateBoolean.TRUE) {
                columns.add(oracle.dbtools.db.DBUtil.addDoubleQuote(cell.getText())); // a select list: quoted where needed
            }
        }
        // With three columns, all checked gives "*" and two checked gives "\"A\",\"B\"". None
        // checked gives "", as does a table with no columns, since the size test alone would match
        // there.
        return columns.size() == _root.getChildCount() && !columns.isEmpty() ? "*" : String.join(",", columns);
    }

    public void addTreeCellCheckedListener(TreeCellCheckedListener listener) {
        _tree.addTreeCellCheckedListener(listener);
    }

    private static JMutableTreeNode createCheck(String text, boolean state) {
        JTreeCellData cell = new JTreeCellData(text);
        cell.setCheckBoxEnabled(true);
        cell.setTextEnabled(true);
        cell.setHasCheckBox(true);
        cell.setCheckBoxState(state ? TriStateBoolean.TRUE : TriStateBoolean.FALSE);
        return new JMutableTreeNode(cell);
    }
}
