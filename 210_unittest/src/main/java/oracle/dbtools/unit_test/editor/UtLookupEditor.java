/*
 * Edits the lookup values of one data type in one lookup category. A table of name, input value
 * and default flag is filled from the repository by updateUI. Edits made under the edit lock mark
 * the editor dirty and keep one empty row at the end. commit replaces all stored values of the
 * type in one transaction and then reloads the table, and rollback reloads it without writing.
 */
package oracle.dbtools.unit_test.editor;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import oracle.dbtools.raptor.controls.celleditor.PairElement;
import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.raptor.datatypes.DataTypeConnectionProvider;
import oracle.dbtools.raptor.datatypes.DataTypeFactory;
import oracle.dbtools.raptor.datatypes.xml.XMLUtil;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.unit_test.UtAddin;
import oracle.dbtools.unit_test.UtAddinArb;
import oracle.dbtools.unit_test.navigator.nodes.UtLookupNode;
import oracle.dbtools.unit_test.testObjects.ObjectUpdateException;
import oracle.dbtools.unit_test.testObjects.UtLookupItem;
import oracle.dbtools.unit_test.utils.UtUtils;
import oracle.ide.controls.Toolbar;
import oracle.ide.view.View;

/**
 * The editor of a data type of a lookup category: the lookup values the category offers for the
 * type (name, value, whether it is the default). Under its edit lock a value is typed in the last,
 * empty row and one is removed by clearing its name; Commit Changes writes the type's values.
 */
public class UtLookupEditor extends UtEditor {
    private Details _details;

    /**
     * Builds the Details panel and fills the editor panel with it, so _details exists from here
     * on.
     */
    @Override
    protected void init() {
        _details = new Details(this);
        JPanel editorPanel = getEditorPanel();
        editorPanel.setLayout(new BorderLayout());
        editorPanel.add(_details, BorderLayout.CENTER);
    }

    public Details getDetails() {
        return _details;
    }

    /**
     * Takes the repository connection's lock first; when it is not granted, nothing is written and
     * the table keeps its edits.
     */
    @Override
    protected void commit() throws ObjectUpdateException {
        java.sql.Connection conn = UtAddin.getRepositoryManager().getConnection();
        if (!Connections.getInstance().lock(conn)) {
            return;
        }
        try {
            DataTypeConnectionProvider dtcp = UtAddin.getDataTypeConnectionProvider();
            DataTypeFactory dtf = dtcp.getDataTypeFactory();
            // Resolves the data type by its name, so that each typed-in value can be turned into a
            // data value of that type and marshalled to XML.
            DataType type = dtf.getDataType(dtcp, dtf.getTypeMetadata(dtcp, _details.getDatatype().getName()));
            java.util.Map<String, Object> binds = new java.util.HashMap<String, Object>();
            binds.put("DT_ID", _details.getDatatype().getID());
            DBUtil dbUtil = DBUtil.getInstance(conn);
            // The old values are deleted and every named row is inserted again, all in one
            // transaction. A row whose name was cleared is simply not inserted again, and any
            // failure undoes the delete as well.
            dbUtil.executeUpdate("delete from ut_lookup_values where dt_id = :DT_ID", binds); //$NON-NLS-1$
            // The binds map is reused for every row: DT_ID stays set, and NAME, VALUE and
            // IS_DEFAULT are overwritten for each row.
            for (int row = 0; row < _details._values.getRowCount(); row++) {
                Object name = _details._values.getValueAt(row, 0);
                // Rows with a null or blank name are skipped, the trailing empty row among them; a
                // name such as " x " is stored as "x".
                if (name != null && name.toString().trim().length() > 0) {
                    java.io.ByteArrayOutputStream xml = new java.io.ByteArrayOutputStream();
                    Object input = _details._values.getValueAt(row, 1);
                    // An empty input cell becomes a null data value rather than an empty one.
                    XMLUtil.marshallDataValue(xml, type.getDataValue(input == null || "".equals(input) ? null : input)); //$NON-NLS-1$
                    binds.put("NAME", name.toString().trim()); //$NON-NLS-1$
                    binds.put("VALUE", xml.toString("UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$
                    // Only a cell holding Boolean.TRUE stores "Y"; null or FALSE stores "N".
                    binds.put("IS_DEFAULT", Boolean.TRUE.equals(_details._values.getValueAt(row, 2)) ? "Y" : "N"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    dbUtil.executeUpdate("insert into ut_lookup_values (lv_id, dt_id, name, value, is_default)" //$NON-NLS-1$
                        + " values (sys_guid(), :DT_ID, :NAME, :VALUE, :IS_DEFAULT)", binds); //$NON-NLS-1$
                }
            }
            conn.commit();
        } catch (Exception e) {
            // Undoes the delete and any inserts, so the type keeps the values it had before.
            try {
                conn.rollback();
            } catch (java.sql.SQLException ignored) {
                // the original failure is the one reported
            }
            throw new ObjectUpdateException(e);
        } finally {
            // Runs whether the commit succeeded or failed, so the connection's lock is always
            // given back.
            Connections.getInstance().unlock(conn);
        }
        // Reached only after a successful commit; on a failure the exception leaves earlier, and
        // the user's edits stay in the table.
        updateContent(true); // the values as written, a cleared one gone
    }

    /**
     * Discards the edits by reloading the stored values.
     */
    @Override
    protected void rollback() {
        updateContent(true);
    }

    @Override
    protected void setHaveEditLock(boolean haveLock) {
        super.setHaveEditLock(haveLock);
        if (_details != null) {
            View.updateToolbarActions(_details._toolbar);
        }
    }

    /**
     * The reload flag is not used: the table is always refilled from the node's category and data
     * type.
     */
    @Override
    protected void updateContent(boolean reload) {
        _details.updateUI((UtLookupNode) getElementNode());
    }

    /** The category and data type shown, and the values. */
    public static class Details extends JPanel {
        private static final long serialVersionUID = 1L;

        private PairElement _category;
        private PairElement _datatype;
        private final JLabel _title = new JLabel();
        private final Toolbar _toolbar = new Toolbar();
        private final UtLookupEditor _editor;
        /**
         * Column 0 holds the name, column 1 the input value and column 2 the default flag; commit
         * reads the cells by these indexes.
         */
        private final DefaultTableModel _values = new DefaultTableModel(new Object[] {
            UiArb.get("PARAMETER_NAME"), UiArb.get("PARAMETER_INPUT"), UtAddinArb.getString("DEFAULT") }, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                // Every cell can be edited only while the editor holds the edit lock.
                return _editor.haveEditLock();
            }

            @Override
            public void setValueAt(Object value, int row, int column) {
                Object old = getValueAt(row, column);
                // Compares the string forms, with null taken as "". For example, a null cell left
                // with "" is not set again, so no UPDATE event fires: the editor is not marked
                // dirty and no row is added.
                if (!String.valueOf(value == null ? "" : value).equals(String.valueOf(old == null ? "" : old))) {
                    super.setValueAt(value, row, column); // a cell clicked into and left, its value as it was, is no edit
                }
            }

            @Override
            public Class<?> getColumnClass(int column) {
                // Declaring Boolean for column 2 makes JTable show and edit the default flag as a
                // check box.
                return column == 2 ? Boolean.class : Object.class;
            }
        };

        Details(UtLookupEditor editor) {
            super(new BorderLayout());
            _editor = editor;
            _toolbar.addToggleButton(editor.getPinToggleAction());
            _toolbar.add(editor.getRefreshAction());
            _toolbar.addSeparator();
            _toolbar.add(editor.getEditAction());
            _toolbar.add(editor.getCommitAction());
            _toolbar.add(editor.getRollbackAction());
            JPanel top = new JPanel(new BorderLayout());
            top.add(_toolbar, BorderLayout.NORTH);
            top.add(_title, BorderLayout.CENTER);
            add(top, BorderLayout.NORTH);
            add(new JScrollPane(new JTable(_values)), BorderLayout.CENTER);
            // Only UPDATE events for real rows count as edits. Loading fires DELETE (setRowCount)
            // and INSERT (addRow) events, so filling the table never marks it dirty.
            _values.addTableModelListener(e -> {
                if (e.getType() == javax.swing.event.TableModelEvent.UPDATE && e.getFirstRow() >= 0) {
                    // Once a name is typed into the last row, a new blank row is added. For
                    // example, with 3 rows, an edit of row 2 adds row 3. That addRow fires an
                    // INSERT event, so it does not trigger this handler again.
                    if (e.getLastRow() == _values.getRowCount() - 1 && _values.getValueAt(e.getLastRow(), 0) != null) {
                        _values.addRow(new Object[] { null, null, Boolean.FALSE }); // the row of the next value
                    }
                    _editor.markDirty(true);
                    View.updateToolbarActions(_toolbar);
                }
            });
        }

        /**
         * Keeps the ids and names of the category and data type; commit later reads the data
         * type's ID and name from here.
         */
        void updateUI(UtLookupNode node) {
            _category = new PairElement(node.getCatId(), node.getCategory());
            _datatype = new PairElement(node.getId(), node.getDatatype());
            _title.setText(node.getCategory() + " - " + node.getDatatype()); //$NON-NLS-1$
            _values.setRowCount(0);
            for (UtLookupItem item : UtUtils.getLookupValues(node.getCategory(), node.getDatatype())) {
                // Shows each stored value as its string value, and a missing value as "".
                _values.addRow(new Object[] { item.getName(),
                                              item.getValue() == null ? "" : String.valueOf(item.getValue().getStringValue()), //$NON-NLS-1$
                                              item.isDefault() });
            }
            // The trailing empty row in which the next value is typed.
            _values.addRow(new Object[] { null, null, Boolean.FALSE });
            View.updateToolbarActions(_toolbar);
        }

        public PairElement getCategory() {
            return _category;
        }

        public PairElement getDatatype() {
            return _datatype;
        }
    }
}
