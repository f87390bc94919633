/*
 * Shows the last page of the Hadoop import wizard: a tree that summarizes the destination
 * connection, the source and the SSH host, plus read-only DDL and message tabs. onEntry reads the
 * HadoopProperties and list model from the traversal context and rebuilds the tree, so every tree
 * builder needs _hProps to have been set there first. The Test button runs OSCHExec's test against
 * those properties, fills the message and DDL tabs from its log and DDL, and reports the exit code
 * in a dialog. Moving forward off the page starts the exec again and runs the real load; going
 * back runs nothing.
 */
package oracle.dbtools.raptor.hadoop.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.data.model.Column;
import oracle.dbtools.data.model.GenericTable;
import oracle.dbtools.extract.ExtractResources;
import oracle.dbtools.extract.models.ExtractListModel;
import oracle.dbtools.importer.ImportResources;
import oracle.dbtools.importer.core.ImportKeys;
import oracle.dbtools.raptor.data.ui.ImportSummaryTreeModel;
import oracle.dbtools.raptor.hadoop.core.HadoopImportDataFormat;
import oracle.dbtools.raptor.hadoop.core.HadoopKeys;
import oracle.dbtools.raptor.hadoop.core.HadoopProperties;
import oracle.dbtools.raptor.hadoop.execute.OSCHExec;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Ide;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.icons.OracleIcons;

public class OSCHIWizSummaryPage extends DefaultTraversablePanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Tab order matters: build adds Summary (index 0), DDL (index 1) and Messages (index 2), and
	 * the Test listener selects tabs by these indices.
	 */
	private JTabbedPane _summaryTabbedPane = new JTabbedPane();
	private JTree _summaryTree = new JTree();
	private JButton _testCmp = new JButton();
	private JTextComponent _xTabPane;
	private JTextComponent _msgsPane;
	private OSCHExec _exec = new OSCHExec();
	/**
	 * Cleared on every onEntry and set when Test is pressed, so it covers only tests run since the
	 * page was last entered.
	 */
	private boolean _isTested = false;
	/**
	 * Properties for the current run, replaced on each onEntry; the tree builders and the Test
	 * button read it, so they depend on onEntry having run.
	 */
	private HadoopProperties _hProps;
	ExtractListModel _listModel;

	public OSCHIWizSummaryPage() {
		build();
	}

	// Public Methods
	public void build() {
		setLayout(new BorderLayout());
		_summaryTree.setCellRenderer(new NodeRenderer());

		// setup the tabbed display
		_summaryTabbedPane.add(HadoopWizArb
				.getString("SUMMARY_SUMMARY_TITLE"), new JScrollPane(
				_summaryTree, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED));

		_xTabPane = createTextPane(false);
		_summaryTabbedPane.add(HadoopWizArb.getString("SUMMARY_DDL_TITLE"),
				new JScrollPane(_xTabPane,
						ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
						ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED));

		_msgsPane = createTextPane(false);
		_summaryTabbedPane.add(HadoopWizArb.getString("SUMMARY_MSGS_TITLE"),
				new JScrollPane(_msgsPane,
						ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
						ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED));

		_testCmp.setText(StringUtils.stripMnemonic(HadoopWizArb
				.getString("SUMMARY_TEST")));
		_testCmp.setMnemonic(StringUtils.getMnemonicKeyCode(HadoopWizArb
				.getString("SUMMARY_TEST")));

		_testCmp.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				_isTested = true;
				// The exec is started with the page's current properties before each test, so
				// edits made on earlier pages and brought back through onEntry are picked up.
				_exec.start(_hProps);
				ExitCode err = _exec.doTest();
				// The tabs are refreshed only when the test produced a log; with a null log the
				// earlier tab contents stay and only the result dialog appears.
				if (_exec.getLogFromTest() != null) {
					_msgsPane.setText(_exec.getLogFromTest());
					_msgsPane.setCaretPosition(0);
					String ddl = _exec.getDDL();
					// use the ddl window if there is something to display there
					if (ddl != null && !ddl.isEmpty()) {
						_xTabPane.setText(ddl);
						// Index 1 is the DDL tab, given the order in which build adds the tabs.
						_summaryTabbedPane.setSelectedIndex(1);
					} else {
						_xTabPane.setText(HadoopWizArb
							.getString("SUMMARY_NO_DDL"));
						// With no DDL the Messages tab (index 2) is shown instead, so the user
						// sees the log.
						_summaryTabbedPane.setSelectedIndex(2);
					}
					_xTabPane.setCaretPosition(0);
				}
				String title = "";
				String result = "";
				// Any exit code other than success or warning is reported as failure; the result
				// text appears both in the title, after the SUMMARY_RESULT prefix, and as the
				// body.
				if (err == ExitCode.EXIT_SUCCESS)
					result = HadoopWizArb.getString("OSCH_EXEC_SUCCESS");
				else if (err == ExitCode.EXIT_WARNING)
					result = HadoopWizArb.getString("OSCH_EXEC_WARN");
				else
					result = HadoopWizArb.getString("OSCH_EXEC_FAIL");
				title = HadoopWizArb.getString("SUMMARY_RESULT") + " "
						+ result;

				MessageDialog.information(Ide.getMainWindow(), title, result,
						null);
			}

		});

		// add the Test button aligned to the right
		JPanel southPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		southPanel.add(_testCmp, BorderLayout.SOUTH);

		this.add(_summaryTabbedPane, BorderLayout.CENTER);
		this.add(southPanel, BorderLayout.SOUTH);
	}

	/**
	 * Builds a read-only JTextArea; wrap sets both line wrapping and word-boundary wrapping, and
	 * both callers pass false.
	 */
	private JTextComponent createTextPane(boolean wrap) {
		JTextComponent comp = new JTextArea();
		((JTextArea) comp).setLineWrap(wrap);
		((JTextArea) comp).setWrapStyleWord(wrap);
		comp.setEditable(false);

		return comp;
	}

	@Override
	public void onEntry(TraversableContext tc) {
		// reset in case we go back to any preceding panel, change something and
		// come back
		_isTested = false;

		// Both context entries are read fresh on every entry, so the tree reflects changes made on
		// earlier pages. HADOOP_PROPERTIES must be present before getSummaryTreeModel runs,
		// because every tree builder dereferences _hProps.
		_listModel = (ExtractListModel) tc.get("EXTRACT_LIST_MODEL");
		_hProps = (HadoopProperties) tc.get("HADOOP_PROPERTIES");
		_summaryTree.removeAll();
		_summaryTree.setModel(getSummaryTreeModel(HadoopWizArb.getString("STEP_SUMMARY")));
		// Both text tabs show the same prompt until Test replaces them.
		_msgsPane.setText(HadoopWizArb.getString("SUMMARY_DDL_TEST"));
		_xTabPane.setText(HadoopWizArb.getString("SUMMARY_DDL_TEST"));
	}

	/**
	 * Reads HADOOP_PROPERTIES from the context rather than from _hProps, then starts the exec and
	 * runs the real load with doExec; backward traversal leaves without running anything. Nothing
	 * here checks whether Test was pressed.
	 */
	public void onExit(TraversableContext tc) throws TraversalException {
		// run the load only when moving forward
		if (tc.getDirection() == TraversableContext.FORWARD_TRAVERSAL) {
			HadoopProperties hProps = (HadoopProperties) tc.get("HADOOP_PROPERTIES");
			_exec.start(hProps);
			_exec.doExec();
		}
	}// onExit

	/**
	 * Builds a tree with three children under the title node: destination connection, source type
	 * and SSH host. The source type is compared with the localized HIVE_TABLE string, so
	 * SOURCE_TYPE must be set and must hold exactly that label for a Hive source; any other value,
	 * such as the TEXT label, is treated as a file source and gets the file node from
	 * ImportSummaryTreeModel instead of the source connection node.
	 */
	public DefaultTreeModel getSummaryTreeModel(String title) {
		DefaultMutableTreeNode top = new DefaultMutableTreeNode(title);

		boolean hiveSource = ((String)_hProps.get(HadoopKeys.SOURCE_TYPE)).equals(HadoopWizArb.getString("HIVE_TABLE"));
		String typeLabel = hiveSource ? HadoopWizArb.getString("HIVE_TABLE") : HadoopWizArb.getString("TEXT");
		DefaultMutableTreeNode sourceNode = new DefaultMutableTreeNode(StringUtils.stripMnemonic(HadoopWizArb.getString("SOURCE_TYPE")) + " " + typeLabel);
		
		// configuration summary
		top.add(getDestConnectionNode());
		top.add(sourceNode);
		if(hiveSource){
			// configuration summary
			sourceNode.add(getSourceConnectionNode());
		}
		if(!hiveSource)
			sourceNode.add(ImportSummaryTreeModel.getFileNode(_hProps));


		// Non-String user objects such as this JLabel are returned directly by NodeRenderer, so
		// the label's own icon and text are what appear in the tree.
		JLabel hostCmp = new JLabel();
		hostCmp.setText(HadoopWizArb.getString("HOST_SUMM") + " " + (String)_hProps.get(HadoopKeys.SSH_HOST));
		hostCmp.setIcon(OracleIcons.getIcon("hostconnection.png"));
		top.add(new DefaultMutableTreeNode(hostCmp));
		
		return new DefaultTreeModel(top);
	}

	/**
	 * Without a destination CONNECTION_NAME the result is a bare text node with no children.
	 * Otherwise the children come in this order: load method, then (for any method other than the
	 * external-table name) staging table and drop-staging flag, and last the destination table
	 * with one child per column. When a connection is present, LOAD_METHOD_NAME and TABLE must be
	 * set, since meth.equals and gTable.getColumns dereference them.
	 */
	private DefaultMutableTreeNode getDestConnectionNode() {
		String kConnName = (String) _hProps.get(ImportKeys.CONNECTION_NAME);
		DefaultMutableTreeNode connNode = new DefaultMutableTreeNode(
				ImportResources.getString("CONN"));
		if (kConnName != null) {
			JLabel connCmp = new JLabel();
			final String connName = Connections.getDisplayName(kConnName);
			connCmp.setText(ImportResources.getString("DEST_CONN") + ": "
					+ connName);
			connCmp.setIcon(ExtractResources.getIcon("CONNECTION_ICON"));
			// The plain node built above is replaced by one that wraps the label, so the renderer
			// shows the connection icon and display name.
			connNode = new DefaultMutableTreeNode(connCmp);

			// method type
			String meth = (String) _hProps.get(HadoopKeys.LOAD_METHOD_NAME);
			DefaultMutableTreeNode methodNode = new DefaultMutableTreeNode(
					HadoopWizArb.getString("METHOD_LABEL") + " " + meth);
			connNode.add(methodNode);
			
			// destination table
			JLabel desTableCmp = new JLabel();
			desTableCmp.setIcon(OracleIcons.getIcon("table.png"));
			DefaultMutableTreeNode destTableNode = new DefaultMutableTreeNode(
					desTableCmp);
			
			// For an external table only the destination is listed, with schema and table joined
			// as SCHEMA.TABLE.
			if(meth.equals(HadoopImportDataFormat.METHOD_EXTERNAL_TABLE_NAME)){
				desTableCmp.setText(StringUtils.stripMnemonic(HadoopWizArb.getString("DEST_XTAB_LABEL")) + " " + 
						_hProps.get(HadoopKeys.DEST_SCHEMA) + "." + (String) _hProps.get(ImportKeys.TABLE_NAME));
			}
			else{
				desTableCmp.setText(StringUtils.stripMnemonic(HadoopWizArb.getString("TABLE_NAME_LABEL"))
						+  _hProps.get(HadoopKeys.DEST_SCHEMA) + ". " + (String) _hProps.get(ImportKeys.TABLE_NAME));

				// staging table
				JLabel stagingTableCmp = new JLabel();
				stagingTableCmp.setIcon(OracleIcons.getIcon("table.png"));
				stagingTableCmp.setText(HadoopWizArb
						.getString("STAGING_TABLE_NAME_LABEL")
						+ " "
						+  _hProps.get(HadoopKeys.DEST_SCHEMA) + "." + (String) _hProps.get(ImportKeys.STAGING_TABLE_NAME));

				String dropString = StringUtils.stripMnemonic(HadoopWizArb
						.getString("METHOD_DROP_STAGING"));

				connNode.add(new DefaultMutableTreeNode(stagingTableCmp));
				connNode.add(HadoopUIUtils.getSummaryBooleanItem(
						dropString,
						_hProps
								.getValueBoolean(ImportKeys.DROP_STAGING_TABLE)));
			}
			// Added after the staging entries, so the destination table appears last even though
			// it was created first; the column children added below still show because this node
			// is held by reference.
			connNode.add(destTableNode);
								
			// columns
			GenericTable gTable = (GenericTable)_hProps.get(ImportKeys.TABLE);
			for (Column column : gTable.getColumns()) {
				JLabel columnCmp = new JLabel();
				columnCmp.setText(ImportResources.getString("COLUMN") + ": "
						+ column.getName());
				columnCmp.setIcon(OracleIcons.getIcon("field.png"));
				destTableNode.add(new DefaultMutableTreeNode(columnCmp));
			}
		}
		return connNode;
	}

	/**
	 * Mirrors getDestConnectionNode for the Hive source: with no SOURCE_CONN_NAME a bare text node
	 * is returned; otherwise the connection label gets the source table as SCHEMA.TABLE and, when
	 * present, the filter.
	 */
	private DefaultMutableTreeNode getSourceConnectionNode() {
		String kConnName = (String) _hProps.get(HadoopKeys.SOURCE_CONN_NAME);
		DefaultMutableTreeNode connNode = new DefaultMutableTreeNode(
				HadoopWizArb.getString("SUMMARY_NODE_SOURCE_CONN"));
		if (kConnName != null) {
			JLabel connCmp = new JLabel();
			final String connName = Connections.getDisplayName(kConnName);
			connCmp.setText(HadoopWizArb.getString("SUMMARY_NODE_SOURCE_CONN") + ": " + connName);
			connCmp.setIcon(ExtractResources.getIcon("CONNECTION_ICON"));
			connNode = new DefaultMutableTreeNode(connCmp);
			
			JLabel table = new JLabel();
			table.setText(HadoopWizArb.getString("HIVE_TABLE") + ": " + _hProps.get(HadoopKeys.SOURCE_SCHEMA_NAME) + "." + _hProps.get(HadoopKeys.SOURCE_TABLE_NAME));
			table.setIcon(OracleIcons.getIcon("table.png"));
			connNode.add(new DefaultMutableTreeNode(table));
			
			// The WHERE text is trimmed and shown only when something remains, so a null, empty or
			// whitespace-only filter adds no node.
			String where = (String) _hProps.get(HadoopKeys.WHERE);
			if (where != null) {
				where = where.trim();
				if (!where.isEmpty()) {
					JLabel columnCmp = new JLabel();
					columnCmp.setText(HadoopWizArb.getString("WHERE") + ": "
							+ where);
					columnCmp.setIcon(OracleIcons.getIcon("filter.png"));
					connNode.add(new DefaultMutableTreeNode(columnCmp));
				}
			}
		}
		return connNode;
	}

	private DefaultMutableTreeNode getImportMethodNode() {
		String meth = HadoopWizArb.getString("METHOD_LABEL") + " " + (String) _hProps.get(HadoopKeys.LOAD_METHOD_NAME);
		DefaultMutableTreeNode methNode = new DefaultMutableTreeNode(
				meth);
		if(meth.equals(HadoopImportDataFormat.METHOD_EXTERNAL_TABLE_NAME)){
			String table = HadoopWizArb.getString("DEST_XTAB_LABEL") + " " + (String) _hProps.get(ImportKeys.TABLE_NAME);
			DefaultMutableTreeNode tableNode = new DefaultMutableTreeNode(
					table);
			methNode.add(tableNode);
		}
		else{
			String table = HadoopWizArb.getString("TABLE_NAME_LABEL") + " "
				+ (String) _hProps.get(ImportKeys.TABLE_NAME);
			DefaultMutableTreeNode tableNode = new DefaultMutableTreeNode(
					table);
			methNode.add(tableNode);
	
			String table2 = HadoopWizArb
				.getString("STAGING_TABLE_NAME_LABEL")
				+ " "
				+ (String) _hProps
					.get(ImportKeys.STAGING_TABLE_NAME);
			DefaultMutableTreeNode tableNode2 = new DefaultMutableTreeNode(
					table2);
			methNode.add(tableNode2);
	
		}
		return methNode;
	}

	/**
	 * Tree nodes here hold either a String or a ready-made Component as user object. Strings are
	 * drawn by the default renderer, and leaf strings get the attribute icon. Components are
	 * returned as they are, so any other user object type would fail the cast.
	 */
	public class NodeRenderer extends DefaultTreeCellRenderer {
		private static final long serialVersionUID = 1L;

		public NodeRenderer() {
		}

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value,
				boolean sel, boolean expanded, boolean leaf, int row,
				boolean hasFocus) {
			JLabel renderer = (JLabel) super
					.getTreeCellRendererComponent(tree, value, sel, expanded,
							leaf, row, hasFocus);

			// Assumes every node is a DefaultMutableTreeNode, which holds for the models built by
			// getSummaryTreeModel.
			Object wrappedObj = ((DefaultMutableTreeNode) value).getUserObject();
			if (wrappedObj instanceof String) {
				renderer.setText((String) wrappedObj);
				if (leaf) {
					renderer.setIcon(OracleIcons.getIcon("attribute.png"));
				}
			} else
				return (Component) wrappedObj;

			return renderer;
		}
	}

}
