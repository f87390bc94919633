/*
 * A wizard page that shows, as a tree, the war file and the database connection the uninstall will
 * use. Each time the user moves forward onto the page, onEntry calls buildSummaryTree, which reads
 * the "ORDS_PARAMS" map and its nested "INSTALL_KEY_PARAMS" map from the wizard context. It builds
 * a root with a war file branch and a database branch, installs the result as a new tree model and
 * expands both branches. Each leaf text is a resource label joined to a value by format, which
 * drops blank values. NodeRenderer draws string nodes as text and any other node object as the
 * component itself.
 */
package oracle.dbtools.rest.install.wizard;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import oracle.dbtools.rest.RestArb;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.javatools.icons.OracleIcons;

public class UninstallWizSummaryPanel extends DefaultTraversablePanel {

	/**
	 * The tree shown in the scroll pane; buildSummaryTree replaces its model on every forward
	 * entry, so it never holds stale nodes from an earlier visit.
	 */
	private JTree _summary = new JTree();

	public UninstallWizSummaryPanel() {
		// Tree summarising the war file and database connection used for the uninstall
		this.setLayout(new GridBagLayout());
		JScrollPane scrollPane = new JScrollPane();
		_summary.setCellRenderer(new NodeRenderer());
		scrollPane.setViewportView(_summary);
		// The scroll pane stretches in both directions to fill the panel, with a small top and
		// left margin.
		add(scrollPane, new GridBagConstraints(0, 0, 5, 5, 1.0, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(10, 8, 0, 0), 0, 0));

	}

	/**
	 * Both maps must be in the context: if "ORDS_PARAMS" were null, the lookup of
	 * "INSTALL_KEY_PARAMS" on the next statement would throw a NullPointerException. The casts are
	 * unchecked, so wrong value types only fail later, when an entry is read.
	 */
	private void buildSummaryTree(TraversableContext context) {
		this._summary.removeAll();
		DefaultMutableTreeNode summaryRoot = new DefaultMutableTreeNode(
				RestArb.getString("WIZ_UNINSTALL_SUMMARY_ROOT"));
		Map<String, Object> oridsParams = (Map<String, Object>) context
				.get("ORDS_PARAMS");
		Map<String, String> installKeys = (Map<String, String>) oridsParams
				.get("INSTALL_KEY_PARAMS");

		// Add war file information
		DefaultMutableTreeNode warFile = getWarFileNode(oridsParams);
		summaryRoot.add(warFile);
		// Add database connection information
		DefaultMutableTreeNode installer = null;
		DefaultMutableTreeNode dbInfo = getDBInfoNode(installKeys);
		summaryRoot.add(dbInfo);

		// A fresh model replaces the whole tree, so going back and forward again rebuilds it from
		// the context's current values.
		this._summary.setModel(new DefaultTreeModel(summaryRoot));

		// Expand the war file and database nodes
		this._summary
				.expandPath(new TreePath(warFile.getPath()));

		if (dbInfo != null) {
			this._summary.expandPath(new TreePath(dbInfo.getPath()));
		}
	}

	/**
	 * The branch has two leaves: the path of the File under "ords.warfile" (an empty path when
	 * absent, so only the label shows) and the "product.version" value, which must be a String or
	 * the cast throws.
	 */
	private DefaultMutableTreeNode getWarFileNode(Map<String, Object> params) {
		DefaultMutableTreeNode warNode = new DefaultMutableTreeNode(
				RestArb.getString("WIZ_SUMMARY_WAR_FILE"));

		File wf = (File) params.get("ords.warfile");
		String warpath = (wf!=null) ? wf.getPath() : "";
		warNode.add(new DefaultMutableTreeNode(format(
				RestArb.getString("WIZ_SUMMARY_WAR_FILE_NAME"), warpath)));

		warNode.add(new DefaultMutableTreeNode(format(
				RestArb.getString("WIZ_SUMMARY_WAR_VERSION"),
				(String) params.get("product.version"))));
		return warNode;
	}

	/**
	 * Host, port and user are always added; the SID line wins over the service name line, and when
	 * neither key exists the branch has no line for either. Example: {db.sid=orcl,
	 * db.servicename=x} gives only the SID line, and a SID key mapped to null still wins and shows
	 * the bare label.
	 */
	private DefaultMutableTreeNode getDBInfoNode(Map<String, String> params) {
		DefaultMutableTreeNode dbConnNode = new DefaultMutableTreeNode(
				RestArb.getString("WIZ_SUMMARY_DB_CONN"));

		dbConnNode.add(new DefaultMutableTreeNode(format(
				RestArb.getString("HOST"), params.get("db.hostname"))));

		dbConnNode.add(new DefaultMutableTreeNode(format(
				RestArb.getString("PORT"), params.get("db.port"))));

		if (params.containsKey("db.sid")) {
			dbConnNode.add(new DefaultMutableTreeNode(format(
					RestArb.getString("SID"), params.get("db.sid"))));
		} else if (params.containsKey("db.servicename")) {
			dbConnNode.add(new DefaultMutableTreeNode(format(
					RestArb.getString("SERVICE_NAME"),
					params.get("db.servicename"))));
		}

		dbConnNode.add(new DefaultMutableTreeNode(format(
				RestArb.getString("USERNAME"), params.get("sys.user"))));

		return dbConnNode;
	}

	/**
	 * A label with a check icon when pass is true and a delete icon otherwise.
	 */
	public JLabel getLabel(String text, boolean pass) {
		JLabel jl = new JLabel();
		jl.setText(text);
		if (pass) {
			jl.setIcon(OracleIcons.getIcon("check.png"));
		} else {
			jl.setIcon(OracleIcons.getIcon("delete.png"));
		}
		return jl;
	}

	public JLabel getLabel(String text) {
		JLabel jl = new JLabel();
		// A null text becomes an empty label instead of being passed to setText.
		jl.setText(text != null ? text : "");
		return jl;
	}

	/**
	 * Joins the label and value with one space, but leaves the label alone when the value is null
	 * or only whitespace. Example: ("Port", "1521") gives "Port 1521"; ("Port", "  ") gives
	 * "Port".
	 */
	private String format(String label, String value) {
		StringBuffer buf = new StringBuffer(label);
		if (value != null && !value.trim().isEmpty()) {
			buf.append(" ").append(value);
		}
		return buf.toString();
	}

	@Override
	public void onEntry(TraversableContext tc) {
		// 1 = moving forward through the wizard
		if (tc.getDirection() == TraversableContext.FORWARD_TRAVERSAL) {
			buildSummaryTree(tc);
		}
	}

	/**
	 * Nothing is written back to the context when the page is left.
	 */
	@Override
	public void onExit(TraversableContext tc) throws TraversalException {
	}

	/**
	 * String nodes get their text; string leaves also get the attribute icon, while branches keep
	 * the default icons from the superclass. Any other node object is returned as the renderer
	 * component itself, so it must be a Component or the cast throws.
	 */
	public class NodeRenderer extends DefaultTreeCellRenderer {

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value,
				boolean sel, boolean expanded, boolean leaf, int row,
				boolean hasFocus) {

			JLabel c = (JLabel) super.getTreeCellRendererComponent(tree, value,
					sel, expanded, leaf, row, hasFocus);
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
			Object o = node.getUserObject();

			if (o instanceof String) {
				c.setText((String) o);
				if (leaf) {
					c.setIcon(OracleIcons.getIcon("attribute.png"));
				}
				return c;
			} else {
				return (Component) o;
			}
		}
	}

}
