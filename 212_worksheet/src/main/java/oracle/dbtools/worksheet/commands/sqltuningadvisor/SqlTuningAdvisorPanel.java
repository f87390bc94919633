package oracle.dbtools.worksheet.commands.sqltuningadvisor;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import oracle.dbtools.worksheet.commands.autotrace.AbstractPanel;

/**
 * The result tab of the SQL tuning advisor: its tool bar (pin, status) over the advisor's
 * findings: a tree of the kinds of finding, and for the chosen one the table of findings,
 * recommendations and rationales and the report's text.
 */
@SuppressWarnings("serial")
public class SqlTuningAdvisorPanel extends AbstractPanel {
	public static final String ROOT_NODE = SqlTuningAdvisorArb.getString(SqlTuningAdvisorArb.ROOT_NODE_NAME);
	static final String[] NODES = { SqlTuningAdvisorArb.getString(SqlTuningAdvisorArb.STATISTICS_NODE_NAME),
			SqlTuningAdvisorArb.getString(SqlTuningAdvisorArb.INDEXES_NODE_NAME),
			SqlTuningAdvisorArb.getString(SqlTuningAdvisorArb.SQL_PROFILE_NODE_NAME),
			SqlTuningAdvisorArb.getString(SqlTuningAdvisorArb.RESTRUCTURE_SQL_NODE_NAME) };

	JTree m_jTree = new JTree(new DefaultMutableTreeNode(ROOT_NODE));
	private final DefaultTableModel m_findings = new DefaultTableModel(new Object[] { SqlTuningCommon.FINDINGS,
			SqlTuningCommon.RECOMMENDATIONS, SqlTuningCommon.RATIONALE }, 0);
	private final JTextArea m_detail = new JTextArea();
	private SqlTuningAdvisor m_advisor;

	public SqlTuningAdvisorPanel(String id, boolean isTuningAdvisor) {
		super(id, SqlTuningAdvisorArb.getString(SqlTuningAdvisorArb.SqlTuningAdvisorPanel_NAME));
		setLayout(new BorderLayout());
		initToolbar();
		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab(SqlTuningAdvisorArb.getString(SqlTuningAdvisorArb.TAB_NAME_OVERVIEW), new JScrollPane(new JTable(m_findings)));
		m_detail.setEditable(false);
		tabs.addTab(SqlTuningAdvisorArb.getString(SqlTuningAdvisorArb.TAB_NAME_DETAIL), new JScrollPane(m_detail));
		add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(m_jTree), tabs), BorderLayout.CENTER);
		m_jTree.addTreeSelectionListener(e -> displayResult(String.valueOf(e.getPath().getLastPathComponent())));
	}

	public void setSqlTuningAdvisor(SqlTuningAdvisor advisor) {
		m_advisor = advisor;
	}

	/** Lists the kinds of finding under the root once the advisor has run. */
	public void initializeSummaryData() {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(ROOT_NODE);
		for (String node : NODES) {
			root.add(new DefaultMutableTreeNode(node));
		}
		m_jTree.setModel(new DefaultTreeModel(root));
	}

	/** Shows the findings of the named node (the root: all of them) and its part of the report. */
	public void displayResult(String node) {
		String[][] rows;
		String text;
		if (node.equals(NODES[0])) {
			rows = m_advisor.getSqlTuningAdvisorStatisticsReportArray();
			text = m_advisor.getSqlTuningReport().getStatisticsDetailedReport();
		} else if (node.equals(NODES[1])) {
			rows = m_advisor.getSqlTuningAdvisorIndexesReportArray();
			text = m_advisor.getSqlTuningReport().getIndexDetailedReport();
		} else if (node.equals(NODES[2])) {
			rows = m_advisor.getSqlTuningAdvisorProfilesReportArray();
			text = m_advisor.getSqlTuningReport().getSqlProfileDetailedReport();
		} else if (node.equals(NODES[3])) {
			rows = m_advisor.getSqlTuningAdvisorRestructuresSQLReportArray();
			text = m_advisor.getSqlTuningReport().getRestructureSqlDetailedReport();
		} else {
			rows = m_advisor.getAllTableReport();
			text = m_advisor.getDetailedReport();
		}
		m_findings.setRowCount(0);
		for (int i = 0; rows != null && i < rows.length; i++) {
			m_findings.addRow(rows[i]);
		}
		m_detail.setText(text == null ? "" : text);
	}
}
