/*
 * Edits the value cell of a graph-map row, choosing the editor by the row's type in column 1. A
 * COLUMN row gets a drop-down of column names. Any other row gets a one-line text area whose
 * right-click menu inserts column references at the caret. The column names come from the triples
 * map's source: its rr:sqlQuery for query sources, otherwise ALL_TAB_COLUMNS for the source table.
 * getCellEditorValue reads tmtype, textEditor and sqlSelectCol as set by the last
 * getTableCellEditorComponent call, so it only works after editing has started.
 */
package oracle.dbtools.rdfgraph.r2rml.editor.objectmap;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.AbstractCellEditor;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellEditor;
import javax.swing.text.BadLocationException;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.ui.controls.SqlComboBoxActionControl;
import oracle.dbtools.rdfgraph.RdfgraphArb;
import oracle.dbtools.rdfgraph.r2rml.R2RMLArb;
import oracle.dbtools.rdfgraph.r2rml.editor.ColumnHelperUtils;
import oracle.dbtools.rdfgraph.r2rml.language.R2RMLStringNode;
import oracle.dbtools.rdfgraph.r2rml.language.TriplesMapNode;
import oracle.dbtools.rdfgraph.utils.RDFStringUtils;

public class GraphMapValueCellEditor extends AbstractCellEditor 
implements TableCellEditor {
	JTextArea textEditor;
	Connection connection;
	SqlComboBoxActionControl sqlSelectCol;
	CardLayout cardLayout;
	String editorValue = "";
	String tmtype;
	final int TMAP_TYPE_COL = 1;
	TriplesMapNode tmap;
	
	public GraphMapValueCellEditor(TriplesMapNode tmap,Connection connection){
		this.connection = connection;
		this.tmap = tmap;
	}
	
	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		editorValue = (String)value;
		tmtype = (String)table.getValueAt(row, TMAP_TYPE_COL);

		textEditor = new JTextArea((String)value);
		// Null makes the text area inherit its container's traversal keys, so Tab and Shift+Tab
		// follow the enclosing container rather than JTextArea's own set.
		textEditor.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
		textEditor.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);
		// The plain document replaces newlines in inserted text with spaces, keeping the value on
		// one line.
		textEditor.getDocument().putProperty("filterNewlines", Boolean.TRUE);

		JPopupMenu menu = new JPopupMenu();
		textEditor.add(menu);
		textEditor.setComponentPopupMenu(menu);

		// inserts the chosen column name as a template reference at the caret
		ActionListener listener = new ActionListener() {
	   		public void actionPerformed(ActionEvent e) {
	   			JMenuItem menuItem = (JMenuItem)e.getSource();
				int currentCaretPosition =textEditor.getCaretPosition();
				try {
					// For a menu item EMP_ID this inserts {\"EMP_ID\"}, a column reference with
					// escaped quotes.
					textEditor.getDocument().insertString(currentCaretPosition,"{\\\"" + menuItem.getText() + "\\\"}", null);
				} catch (BadLocationException e1) {
					Logger.getLogger(this.getClass().getName()).warning(e1.getMessage());		
				}
			}
		};
		
		String schemaName = null;
		String tableName = null;
		
		String unqualifiedName = tmap.getCleanSource();
		// A source HR.EMP gives schema HR and table EMP. A bare EMP leaves schemaName null, so the
		// lookup uses the current schema. Parts after the second are ignored.
		if (unqualifiedName.split("\\.").length ==1) {
			tableName = unqualifiedName.split("\\.")[0];
		}
		else {
			schemaName = unqualifiedName.split("\\.")[0];
			tableName = unqualifiedName.split("\\.")[1];
		}
			
		if (tmap.getSourceType().equalsIgnoreCase(RdfgraphArb.getString("QUERY"))) {
			// The query value is unescaped and stripped of wrapping quotes before it is passed to
			// ColumnHelperUtils for its result column names.
			String sqlQuery =((R2RMLStringNode)
					(tmap.getFirstChildByPredicate("<http://www.w3.org/ns/r2rml#logicalTable>")
							.getFirstChildByPredicate("<http://www.w3.org/ns/r2rml#sqlQuery>")))
							.getValue();
	
			sqlQuery = RDFStringUtils.removeWrappingQuotes(RDFStringUtils.unescapeJavaString(sqlQuery));
			
			// The base query returns no rows, so the drop-down's items are only the column names
			// added in the loop below.
			sqlSelectCol = new SqlComboBoxActionControl("sel_col", "Col", connection, "select * from dual where 1=0");
			sqlSelectCol.enableEditBox();
			List<String> columns = ColumnHelperUtils.getColumnsFromQuery(connection, sqlQuery);
			
			for (String columnName : columns) {
				menu.add(columnName).addActionListener(listener);
				sqlSelectCol.getUI().addItem(columnName);
			}
		}
		else {
			// Matches the table in the source's schema, else in the current schema; doubling quotes
			// keeps a quote in the name inside the literal.
			String sql = "SELECT COLUMN_NAME from ALL_TAB_COLUMNS where TABLE_NAME = '" + tableName.replace("'", "''") + "' "
					+ (schemaName == null ? "and OWNER = SYS_CONTEXT('USERENV', 'CURRENT_SCHEMA') " : "and OWNER = :OWNER ");
			Map<String, Object> binds = new HashMap<String, Object>();
			if (schemaName != null) {
				binds.put("OWNER", schemaName);
			}
			List<Map> l = (List<Map>)(List)DBUtil.getInstance(this.connection).executeReturnList(sql, binds);
			for (Map<?,?> i : l) {
				menu.add((String)i.get("COLUMN_NAME")).addActionListener(listener);
			}
			// Unlike the query branch, this drop-down fills itself by running the same column
			// lookup with the same binds.
			sqlSelectCol = new SqlComboBoxActionControl("sel_col", "Col", this.connection, sql, binds, null);
		}
		
		sqlSelectCol.enableEditBox();
		
		// Preselects the current column with its SQL quoting stripped, so it can match a drop-down
		// item.
		if (tmtype.equals(R2RMLArb.getString("COLUMN"))) {
			//select the column
			sqlSelectCol.getUI().setSelectedItem(RDFStringUtils.stripSQLName(editorValue));
			return sqlSelectCol.getUI();
		}
		else {
			return textEditor;
		}
	}

	@Override
	public Object getCellEditorValue() {
		if (tmtype.equals(R2RMLArb.getString("COLUMN"))) {
			// Selecting EMP_ID yields "\"EMP_ID\"", a quoted literal whose inner quotes are
			// escaped.
			return "\"\\\"" + (String)sqlSelectCol.getUI().getSelectedItem()+ "\\\"\"";
		}
		else if (tmtype.equals(R2RMLArb.getString("TEMPLATE"))) {
			String val = textEditor.getText().trim();
			// Template text gets a double quote added at each end that lacks one, so {\"ID\"}
			// becomes "{\"ID\"}". The text area is updated and its text returned.
			if (val.charAt(0) != '\"') {
				val = "\"" + val;
			}
			if (val.charAt(val.length()-1) != '\"') {
				val = val + "\"";
			}
			textEditor.setText(val);
		}
		return textEditor.getText();
	}

}
