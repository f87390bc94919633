/*
 * Edits where a triples map's logical table gets its rows. A combo box of Table, View and Query
 * flips a CardLayout between a table/view picker and a SQL editor with a preview grid. Picking a
 * table or saving a query removes the node's rr:tableName and rr:sqlQuery edges and adds the one
 * new edge. It then shows a confirmation and fires a DATA_SOURCE_CHANGED ActionEvent to each
 * registered listener. The node must be non-null, and the combo's listener relies on sourceCard
 * and sourcePanel, which createSourcePanel builds after the combo.
 */
package oracle.dbtools.rdfgraph.r2rml.editor.datasource;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.event.EventListenerList;

import oracle.dbtools.raptor.controls.grid.ResultSetTable;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.ui.actions.SQLScriptProcessor;
import oracle.dbtools.raptor.ui.controls.SqlComboBoxActionControl;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.rdfgraph.RdfgraphArb;
import oracle.dbtools.rdfgraph.r2rml.R2RMLArb;
import oracle.dbtools.rdfgraph.r2rml.language.LogicalTableNode;
import oracle.dbtools.rdfgraph.r2rml.language.R2RMLNode;
import oracle.dbtools.rdfgraph.r2rml.language.R2RMLStringNode;
import oracle.dbtools.rdfgraph.r2rml.language.TableNameNode;
import oracle.dbtools.rdfgraph.ui.TableSearchAndSelectActionControl;
import oracle.dbtools.rdfgraph.utils.RDFStringUtils;
import oracle.ide.Ide;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.icons.OracleIcons;

/**
 * Internal GUI Component LogicalTable that makes up part of a TriplesMap This
 * GUI Component manages 3 different types of data source 1. Table selector (to
 * choose from list of user tables, update TableName on node) 2. Query editor
 * (to enter query, updates SQLQuery on node) 3. View Selector (to choose from
 * list of user views, update TableName on node). Currently reuses Table
 * selector
 * 
 *
 */
public class LogicalTableNodeEditor extends JPanel implements LayoutControl {
	/**
	 * Localized titles are read once when the class loads; TITLE_TABLE_OR_VIEW doubles as the
	 * CardLayout key of the table/view card.
	 */
	static String TITLE_LOGICAL_TABLE = R2RMLArb.getString("LOGICAL_TABLE");
	static String TITLE_TABLE_OR_VIEW = R2RMLArb.getString("LogicalTableNodeEditor.TABLE_OR_VIEW_NAME");
	static String TITLE_DATASOURCE_TYPE = R2RMLArb.getString("LogicalTableNodeEditor.DATA_SOURCE_TYPE");

	/**
	 * Column positions in a row picked in the table selector: owner at 0, object name at 1.
	 */
	static final int OBJ_NAME_IDX = 1;
	static final int OBJ_OWNER_IDX = 0;

	/**
	 * Holds the ActionListeners registered and removed through the two methods below, and is
	 * walked by fireDataSourceChangeEvent.
	 */
	protected EventListenerList listenerList = new EventListenerList();

	LogicalTableNode node;
	Connection connection;
	JComboBox selSourceType;
	JTextField txtTableName;
	SqlComboBoxActionControl sqlSelectTableView;
	JButton btnSelect;
	CardLayout sourceCard;
	JPanel sourcePanel;
	BasicEditorPane sqlEditor;
	ResultSetTable rsTable;
	TableSearchAndSelectActionControl srcSelector;

	// Allows listeners to be added/removed by dependent objects
	public void addDataSourceChangeEventListener(ActionListener listener) {
		listenerList.add(ActionListener.class, listener);
	}

	public void removeDataSourceChangeEventListener(ActionListener listener) {
		listenerList.remove(ActionListener.class, listener);
	}

	public LogicalTableNodeEditor(LogicalTableNode node, Connection connection) {
		this.node = node;
		this.connection = connection;
		initUI();
	}

	private void initUI() {
		// Row 0 holds the source type selector and row 1 the source panel, which fills and
		// stretches in both directions.
		this.setLayout(new GridBagLayout());
		addSourceTypeSelectionControls();
		add(createSourcePanel(), GBC.gbc(0, 1, 0, 1, GBC.Inset.TITLED_SUB_PANEL, GBC.Fill.XY, GBC.Spring.XY));
	}

	// Add option in top panel to select type of data source (Table, View or
	// Query)
	private void addSourceTypeSelectionControls() {
		GBC.createPanel();

		String[] availableSourceTypes = { RdfgraphArb.getString("TABLE"), RdfgraphArb.getString("VIEW"),
				RdfgraphArb.getString("QUERY") };

		// The items are localized strings, so the node's source type must equal one of them to be
		// selected; otherwise the combo keeps its first item, Table.
		selSourceType = new JComboBox(availableSourceTypes);
		selSourceType.setSelectedItem(node.getSourceType());
		// Registered after the initial selection, so setting that selection does not fire before
		// sourceCard and sourcePanel exist.
		selSourceType.addActionListener((e) -> {
			JComboBox cb = (JComboBox) e.getSource();
			String sourceType = (String) cb.getSelectedItem();
			// Table and View share one card and are matched without regard to case; any other
			// choice shows the Query card.
			if (sourceType.equalsIgnoreCase(RdfgraphArb.getString("TABLE"))
					|| sourceType.equalsIgnoreCase(RdfgraphArb.getString("VIEW"))) {
				sourceCard.show(sourcePanel, TITLE_TABLE_OR_VIEW);
			} else {
				sourceCard.show(sourcePanel, RdfgraphArb.getString("QUERY"));
			}
		});
		add(new JLabel(TITLE_DATASOURCE_TYPE + ": "), GBC.gbc(0, 0, 1, 1, GBC.Inset.FIRST_LINE_START_COMP));
		add(selSourceType, GBC.gbc(1, 0, 1, 1, GBC.Inset.FIRST_LINE_LABEL2CONTROL_COMP));
	}

	private JPanel createSourcePanel() {
		sourcePanel = new JPanel();
		sourceCard = new CardLayout();
		sourcePanel.setLayout(sourceCard);

		// Panel for Table or View selector
		JPanel tableSelectPanel = GBC.createPanel();
		tableSelectPanel.setBorder(BorderFactory.createTitledBorder(TITLE_TABLE_OR_VIEW));
		tableSelectPanel.add(new JLabel(R2RMLArb.getString("LogicalTableNodeEditor.SELECTED_SOURCE_")),
				GBC.gbc(0, 0, 1, 1, GBC.Inset.LINE_START_COMP));
		// Read-only, so the shown name changes only through the Select button.
		txtTableName = new JTextField(R2RMLNode.stripQuotes(node.getTableName()));
		txtTableName.setEditable(false);
		tableSelectPanel.add(txtTableName, GBC.gbc(1, 0, 1, 1, GBC.Inset.LINE_LABEL2CONTROL_COMP));
		srcSelector = new TableSearchAndSelectActionControl(
				R2RMLArb.getString("LogicalTableNodeEditor.DATA_SOURCE_SELECTOR"), connection);
		tableSelectPanel.add(srcSelector.getUI(), GBC.gbc(0, 1, 2, 1, GBC.Inset.LINE_START_COMP, GBC.Fill.XY, GBC.Spring.XY));
		btnSelect = new JButton(R2RMLArb.getString("LogicalTableNodeEditor.SELECT"),
				OracleIcons.getIcon("filesave.png"));
		btnSelect.setAlignmentX(RIGHT_ALIGNMENT);
		tableSelectPanel.add(btnSelect, GBC.gbc(0, 2, 2, 1, GBC.Inset.LINE_CONTROL2BUTTON_COMP, GBC.Fill.NONE,
				GBC.Spring.NONE, GBC.Anchor.LINE_END));
		btnSelect.addActionListener((e) -> {
			// Nothing changes if no row is selected in the search control.
			if (srcSelector.getSelectedRow() == null) {
				return;
			}
			String owner = srcSelector.getSelectedRow().getValue(OBJ_OWNER_IDX);
			String objName = srcSelector.getSelectedRow().getValue(OBJ_NAME_IDX);
			// For owner SCOTT and object EMP, the field shows SCOTT.EMP, while the stored text is
			// "\"SCOTT\".\"EMP\"": outer quotes around owner and name, each in backslash-escaped
			// double quotes.
			String tableRef = owner + "." + objName;
			String qualifiedTableRef = "\\\"" + owner + "\\\".\\\"" + objName + "\\\"";
			String pcTableRef = "\"" + qualifiedTableRef + "\"";
			txtTableName.setText(tableRef);
			// Remove existing rr:tableName node and replace with new selection
			node.removeChildEdge("<http://www.w3.org/ns/r2rml#tableName>");
			// The sqlQuery edge is dropped too, so the logical table ends with a table name and no
			// query.
			node.removeChildEdge("<http://www.w3.org/ns/r2rml#sqlQuery>");
			node.addChildEdge("<http://www.w3.org/ns/r2rml#tableName>", new TableNameNode(pcTableRef));
			MessageDialog.information(this.getTopLevelAncestor(),
					R2RMLArb.getString("LogicalTableNodeEditor.CHANGED_DATA_SOURCE_TO_") + objName,
					R2RMLArb.getString("LogicalTableNodeEditor.TRIPLESMAP_DATA_SOURCE"), null);

			// Fired only after the node is updated, so listeners see the new source.
			fireDataSourceChangeEvent(new ActionEvent(this, 1, "DATA_SOURCE_CHANGED"));
		});
		// Added first, so CardLayout shows this card unless the Query card is chosen below.
		sourcePanel.add(tableSelectPanel, TITLE_TABLE_OR_VIEW);

		// Panel for Query Editor
		sqlEditor = new SQLScriptProcessor().getEditorPane();
		// With no rr:tableName child the editor starts as SELECT * from table_name; otherwise the
		// stored name passes through stripSQLName.
		String defaultQuery = "table_name";
		if (node.getFirstChildByPredicate("<http://www.w3.org/ns/r2rml#tableName>") != null) {
			defaultQuery = RDFStringUtils.stripSQLName(node.getFirstChildByPredicate("<http://www.w3.org/ns/r2rml#tableName>").getValue());
		}
		sqlEditor.setText("SELECT * from " + defaultQuery);

		JPanel queryEditorPanel = new JPanel(new BorderLayout());
		queryEditorPanel.setBorder(BorderFactory.createTitledBorder(R2RMLArb.getString("LogicalTableNodeEditor.QUERY_DEFINITION")));
		rsTable = new ResultSetTable();
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		splitPane.setTopComponent(new JScrollPane(sqlEditor));
		splitPane.setOneTouchExpandable(true);
		// Extra height is split equally between the editor and the result grid.
		splitPane.setResizeWeight(0.5);
		splitPane.setBottomComponent(new JScrollPane(rsTable));
		queryEditorPanel.add(splitPane, BorderLayout.CENTER);

		JToolBar controlBar = new JToolBar();
		JButton saveButton = new JButton(RdfgraphArb.getString("SAVE"), OracleIcons.getIcon("filesave.png"));
		// Save clears both source edges before adding the escaped, quote-wrapped editor text as
		// rr:sqlQuery, so the query is the only one of the two left on the node.
		saveButton.addActionListener((e) -> {
			// Remove existing nodes
			node.removeChildEdge("<http://www.w3.org/ns/r2rml#tableName>");
			node.removeChildEdge("<http://www.w3.org/ns/r2rml#sqlQuery>");
			/*
			 * Properly escape Query string before adding to rr:sqlQuery node
			 * value
			 */
			String queryEditorSql = RDFStringUtils.addWrappingQuotes(
					RDFStringUtils.escapeJavaString(sqlEditor.getText(), false, false));
			node.addChildEdge("<http://www.w3.org/ns/r2rml#sqlQuery>", new R2RMLStringNode(queryEditorSql));
			MessageDialog.information(this.getTopLevelAncestor(),
					R2RMLArb.getString("LogicalTableNodeEditor.CHANGED_SOURCE_QUERY"),
					R2RMLArb.getString("LogicalTableNodeEditor.TRIPLESMAP_DATA_SOURCE"), null);

			fireDataSourceChangeEvent(new ActionEvent(this, 1, "DATA_SOURCE_CHANGED"));
		});
		controlBar.add(saveButton);

		JButton testQueryButton = new JButton(R2RMLArb.getString("LogicalTableNodeEditor.PREVIEW"),
				OracleIcons.getIcon("run.png"));
		controlBar.add(testQueryButton);
		testQueryButton.addActionListener((e) -> {
			// The preview runs the editor text as typed, not the escaped form saved on the node,
			// against the database registered for this connection; an ExecutionException is shown
			// as an error dialog.
			String dbName = Connections.getInstance().getDatabase(connection).getQualifiedName();
			String testQuery = sqlEditor.getText();
			rsTable.setQuery(dbName, testQuery, null, null);
			try {
				rsTable.refresh();
			} catch (ExecutionException exc) {
				MessageDialog.error(Ide.getMainWindow(), exc.getMessage(),
						R2RMLArb.getString("LogicalTableNodeEditor.QUERY_ERROR"), null);
			}
		});
		queryEditorPanel.add(controlBar, BorderLayout.NORTH);
		sourcePanel.add(queryEditorPanel, RdfgraphArb.getString("QUERY"));
		// For a Query node, the Query card is shown and the default text is replaced by the node's
		// stored query, with its escapes undone and its wrapping quotes removed.
		if (node.getSourceType().equalsIgnoreCase(RdfgraphArb.getString("QUERY"))) {
			sourceCard.show(sourcePanel, RdfgraphArb.getString("QUERY"));
			String sourceQuery = RDFStringUtils
					.removeWrappingQuotes(RDFStringUtils.unescapeJavaString(node.getSQLQuery()));
			sqlEditor.setText(sourceQuery);
		}
		return sourcePanel;
	}

	// Notify listeners when schema change (TableName or SQL Query) is commited to
	// R2RML Nodes
	void fireDataSourceChangeEvent(ActionEvent event) {
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners first to last, notifying
		// those that are interested in this event
		for (int i = 0; i < listeners.length; i += 2) {
			// The array alternates listener class and listener, so index i is the class and i + 1
			// the listener; each matching listener runs synchronously with the same event.
			if (listeners[i] == ActionListener.class) {
				((ActionListener) listeners[i + 1]).actionPerformed(event);
			}
		}
	}

}
