/*
 * Shows a multi-line text area for a triples map's template value, with a right-click menu listing
 * the columns of the map's source table. Choosing a column inserts it as {COLUMN} at the caret, so
 * templates can be built without typing column names. The column list is queried once, during
 * construction, through the given connection. Editing the text does not write back to the node
 * here.
 */
package oracle.dbtools.rdfgraph.r2rml.editor;

import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.rdfgraph.r2rml.R2RMLArb;
import oracle.dbtools.rdfgraph.r2rml.language.R2RMLNode;
import oracle.dbtools.rdfgraph.r2rml.language.TriplesMapNode;

/**
 * Internal GUI Component used by {@link R2RMLEditor} for TemplateNode
 *
 */
public class TemplateNodeEditor extends JPanel {
	TriplesMapNode tmap;

	R2RMLNode node;
	Connection connection;

	JLabel lblTemplate;
	JTextArea txtTemplate;
	
	public TemplateNodeEditor(TriplesMapNode tmap, R2RMLNode node, Connection conn) {
		this.tmap = tmap;
		this.node = node;
		this.connection = conn;
		initUI();
	}

	private void initUI() {

		String nodeLabel = "";
		if (node != null) {
			nodeLabel = node.getValue();
		}
		lblTemplate = new JLabel(R2RMLArb.getString("R2RMLEditor.Template"));
		txtTemplate = new JTextArea(nodeLabel);
		lblTemplate.setLabelFor(txtTemplate);
		txtTemplate.setColumns(25);

		// Null keys make the area inherit the focus traversal keys of its ancestors, so Tab and
		// Shift+Tab move focus instead of inserting a tab.
		txtTemplate.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
		txtTemplate.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);
		final JPopupMenu menu = new JPopupMenu();
		txtTemplate.add(menu);
		txtTemplate.setComponentPopupMenu(menu);
		// Inserts the chosen column name as a {column} placeholder at the caret
		ActionListener menuListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				JMenuItem selectedItem = (JMenuItem) (event.getSource());
				int caret = txtTemplate.getCaretPosition();
				try {
					txtTemplate.getDocument().insertString(caret, "{" + selectedItem.getText() + "}", null);
				} catch (BadLocationException ex) {
					Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, ex.getMessage(), ex);
				}
			}
		};

		// The source must have the form OWNER.TABLE: for scott.emp the owner is scott, bound as
		// SCOTT, and the table name is EMP; a source with no dot throws
		// ArrayIndexOutOfBoundsException here.
		String source = tmap.getCleanSource();
		String owner = source.split("\\.")[0];
		String tablename = source.split("\\.")[1].toUpperCase();
		DBUtil dbutil = DBUtil.getInstance(connection);
		// The owner is part of the filter, so only the columns of the mapped table are listed.
		String allColumnsQuery = "SELECT COLUMN_NAME from ALL_TAB_COLUMNS where TABLE_NAME = '" + tablename.replace("'", "''") + "' "
				+ "and OWNER = :OWNER ";
		Map<String, Object> binds = new HashMap<String, Object>();
		binds.put("OWNER", owner.toUpperCase());
		List<Map> list = (List<Map>) (List) dbutil.executeReturnList(allColumnsQuery, binds);

		// Every column becomes one menu item sharing the single listener, which reads the chosen
		// item's text; with no rows the menu stays empty.
		for (Map row : list) {
			JMenuItem item = menu.add((String) row.get("COLUMN_NAME"));
			item.addActionListener(menuListener);
		}

		add(lblTemplate);
		add(txtTemplate);
		add(Box.createHorizontalGlue());
	}
}
