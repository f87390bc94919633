/*
 * Edits the value cell of the object map table, and picks the editor component by the row's
 * mapping type. For each edit it reads the type from the table and collects the column names of
 * the triples map's source. For a query source they come from the SQL query; otherwise they come
 * from the database catalogue. A column mapping gets a SQL-backed combo box, and a reference gets
 * a flat button that opens ReferencingObjectMapPopupDialog. Any other type gets a text area whose
 * popup menu inserts column placeholders. getCellEditorValue reads tmtype and the components set
 * by the latest getTableCellEditorComponent call, so it must follow that call.
 */
package oracle.dbtools.rdfgraph.r2rml.editor.objectmap;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.text.BadLocationException;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.ui.controls.SqlComboBoxActionControl;
import oracle.dbtools.rdfgraph.RdfgraphArb;
import oracle.dbtools.rdfgraph.r2rml.R2RMLArb;
import oracle.dbtools.rdfgraph.r2rml.editor.ColumnHelperUtils;
import oracle.dbtools.rdfgraph.r2rml.language.ObjectMapNode;
import oracle.dbtools.rdfgraph.r2rml.language.PredicateObjectMap;
import oracle.dbtools.rdfgraph.r2rml.language.R2RMLStringNode;
import oracle.dbtools.rdfgraph.r2rml.language.R2RMLTree;
import oracle.dbtools.rdfgraph.r2rml.language.TriplesMapNode;
import oracle.dbtools.rdfgraph.utils.RDFStringUtils;

@SuppressWarnings("serial")
public class ObjectMapValueCellEditor extends AbstractCellEditor implements TableCellEditor {

    /**
     * Index of the type column in the table this editor serves; it is read to choose the editor.
     */
    final int TMAP_TYPE_COL = 1;
    JTextArea textEditor;
    Connection connection;
    SqlComboBoxActionControl sqlSelectCol;
    CardLayout cardLayout;
    String editorValue = "";
    String tmtype;
    R2RMLTree tree;
    TriplesMapNode tmap;
    PredicateObjectMap pmap;
    private JButton editorComponent;
    ReferencingObjectMapPopupDialog popup;
    /**
     * Text shown on the reference button, returned unchanged as the value for reference rows.
     */
    private String currentText = "";

    /**
     * Only the reference button is built here; it paints no border or background and cannot take
     * focus, so it reads as plain cell text.
     */
    public ObjectMapValueCellEditor(R2RMLTree tree, TriplesMapNode tmap, PredicateObjectMap pmap, Connection connection) {
        this.connection = connection;
        this.tree = tree;
        this.tmap = tmap;
        this.pmap = pmap;
        this.editorComponent = new JButton();
        this.editorComponent.setBackground(Color.white);
        editorComponent.setBorderPainted(false);
        editorComponent.setContentAreaFilled(false);
        editorComponent.setFocusable(false);

    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {

        tmtype = (String) table.getValueAt(row, TMAP_TYPE_COL);
        editorValue = (String) value;

        // A new text area is made for every edit, so textEditor always belongs to the latest edit.
        textEditor = new JTextArea((String) value);
        ActionListener menuListener = new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                JMenuItem mi = (JMenuItem) event.getSource();
                int pos = textEditor.getCaretPosition();
                try {
                    String ch = mi.getText();
                    // The chosen column name is inserted at the caret wrapped in braces and
                    // escaped quotes: picking EMPNO inserts {\"EMPNO\"}.
                    textEditor.getDocument().insertString(pos, "{\\\"" + ch + "\\\"}", null);
                } catch (BadLocationException e) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, e.getMessage());
                }
            }
        };
        JPopupMenu popup = new JPopupMenu();
        textEditor.add(popup);
        textEditor.setComponentPopupMenu(popup);
        textEditor.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
        textEditor.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);

        // TODO fix cn (just table name part)
        String sourceName = tmap.getCleanSource();
        String sn = "";
        String cn = "";
        // A dotted source splits into schema and table: "HR.EMP" gives sn "HR" and cn "EMP", while
        // "EMP" leaves sn empty. Any parts after the second are ignored.
        String[] tabSpec = sourceName.split("\\.");
        if (tabSpec.length > 1) {
            sn = tabSpec[0];
            cn = tabSpec[1];
        }
        if (tabSpec.length == 1) {
            sn = "";
            cn = tabSpec[0];
        }

        if (tmap.getSourceType().equalsIgnoreCase(RdfgraphArb.getString("QUERY"))) {
            // For query sources the SQL text is taken from the logical table's sqlQuery literal,
            // then unescaped and stripped of wrapping quotes before its columns are looked up.
            String sql = ((R2RMLStringNode) tmap.getFirstChildByPredicate("<http://www.w3.org/ns/r2rml#logicalTable>").getFirstChildByPredicate("<http://www.w3.org/ns/r2rml#sqlQuery>")).getValue();
            sql = RDFStringUtils.removeWrappingQuotes(RDFStringUtils.unescapeJavaString(sql));
            // The combo is built over a query that returns no rows, so its items come only from
            // the loop below.
            sqlSelectCol = new SqlComboBoxActionControl("sel_col", "Col", connection, "select * from dual where 1=0");
            sqlSelectCol.enableEditBox();
            List<String> cols = ColumnHelperUtils.getColumnsFromQuery(connection, sql);

            for (String col : cols) {
                popup.add(col).addActionListener(menuListener);
                sqlSelectCol.getUI().addItem(col);
            }

        } else {
            // Single quotes in the table name are doubled so the name stays inside the SQL string
            // literal.
            // The owner is the schema named in the source, else the current schema.
            String sql = "SELECT COLUMN_NAME from ALL_TAB_COLUMNS where TABLE_NAME = '" + cn.replace("'", "''") + "' "
                + (sn.isEmpty() ? "and OWNER = SYS_CONTEXT('USERENV', 'CURRENT_SCHEMA') " : "and OWNER = :OWNER ");
            Map<String, Object> binds = new HashMap<String, Object>();
            // The owner bind is added only when a schema was named, matching the :OWNER
            // placeholder that appears in the SQL only in that case.
            if (!sn.isEmpty()) {
                binds.put("OWNER", sn);
            }
            List<Map<String, Object>> res = (List) DBUtil.getInstance(connection).executeReturnList(sql, binds);
            for (Map<String, Object> map : res) {
                popup.add((String) map.get("COLUMN_NAME")).addActionListener(menuListener);
            }
            // The combo gets the same SQL and binds, so it lists the same columns as the popup
            // menu.
            sqlSelectCol = new SqlComboBoxActionControl("sel_col", "Col", connection, sql, binds, null);
            sqlSelectCol.enableEditBox();
        }

        if (tmtype.equals(R2RMLArb.getString("COLUMN"))) {
            // The stored value has its SQL name quoting stripped by stripSQLName so it can match a
            // plain column name in the combo.
            sqlSelectCol.getUI().setSelectedItem(RDFStringUtils.stripSQLName(editorValue));
            return sqlSelectCol.getUI();
        }

        // TODO aclarar el objecto al que va a linkear en esta tabla
        if (tmtype.equals(R2RMLArb.getString("REFERENCE"))) {
            // The dialog is opened later on the event thread, after this method has returned the
            // button to the table. A modal dialog's show() blocks until it closes, so
            // fireEditingStopped ends the edit only once the dialog is dismissed.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    ObjectMapValueCellEditor.this.popup = new ReferencingObjectMapPopupDialog(connection, tree, tmap, (ObjectMapNode) pmap.getObjectMaps().get(row));
                    ObjectMapValueCellEditor.this.popup.setLocationRelativeTo(SwingUtilities.getWindowAncestor(editorComponent));
                    ObjectMapValueCellEditor.this.popup.show();
                    ObjectMapValueCellEditor.this.fireEditingStopped();
                }
            });

            currentText = value.toString();
            editorComponent.setText(currentText);

            return editorComponent;
        }

        return textEditor;

    }

    public Object getCellEditorValue() {
        if (tmtype.equals(R2RMLArb.getString("COLUMN"))) {
            // The selected column is wrapped in escaped quotes inside quotes: EMPNO becomes
            // "\"EMPNO\"".
            return "\"\\\"" + (String) sqlSelectCol.getUI().getSelectedItem() + "\\\"\"";
        } else if (tmtype.equals(R2RMLArb.getString("REFERENCE"))) {
            return currentText;
        } else
            return textEditor.getText();
    }

   
}
