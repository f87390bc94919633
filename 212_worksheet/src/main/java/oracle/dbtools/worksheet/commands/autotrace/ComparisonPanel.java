/*
 * Shows two autotrace or explain plan results side by side for comparison. Each tree table shows
 * only the OPERATION column, and its model is built from one panel together with the other panel's
 * model. When neither side is an explain plan, a filterable table below lists the V$MYSTAT values
 * of both runs, and values that differ are shown in red. The cascade and ignore-predicates
 * checkboxes set the flags on both source roots, rebuild both compared trees, then reload the two
 * tables.
 */
package oracle.dbtools.worksheet.commands.autotrace;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import oracle.dbtools.worksheet.Messages;
import oracle.dbtools.worksheet.WorksheetResultPanel;
import oracle.javatools.icons.OracleIcons;
import oracle.javatools.ui.treetable.JTreeTable;

public class ComparisonPanel extends AbstractPanel {
	private AutotracePanel src1;
	private AutotracePanel src2;
	/**
	 * Maps each visible statistics table row to a key of the mystats maps. Set to null, it is
	 * rebuilt on the next getRowCount.
	 */
	private Map<Integer, Integer> nonZeroValuedRow2ActualRow = new HashMap();
	JTextField filterWidget;
	private JTreeTable tbl1;
	private JTreeTable tbl2;
	AutotraceTreeModel mdl1;
	AutotraceTreeModel mdl2;

	/**
	 * The panel ID is the two source IDs concatenated when both exist, otherwise null. The loop
	 * numbers kept statistics densely from 0; with abbrevStat on, a statistic is kept only if it
	 * is nonzero in either run. For example, keys 5, 7 and 9 where 7 is zero in both runs give
	 * {0→5, 1→9}.
	 */
	public ComparisonPanel(AutotracePanel src1, AutotracePanel src2) {
		super(
				(src1.getID() != null) && (src2.getID() != null) ? src1.getID()
						+ src2.getID() : null, "Compare " + src1.getTabLabel()
						+ " with " + src2.getTabLabel());

		this.src1 = src1;
		this.src2 = src2;

		int row = -1;
		for (int i : src1.mystatsData.values.keySet()) {
			if ((!oracle.dbtools.raptor.SerializedData.getInstance().abbrevStat)
					|| (src1.mystatsData.values.get(Integer.valueOf(i))
							.longValue() != 0L)
					|| (src2.mystatsData.values.get(Integer.valueOf(i))
							.longValue() != 0L)) {
				row++;
				this.nonZeroValuedRow2ActualRow.put(Integer.valueOf(row),
						Integer.valueOf(i));
			}
		}
		init();
	}

	private void init() {
		// Each model is paired with the opposite panel's model, so the two trees are built against
		// each other.
		this.mdl1 = newAutotraceModel(this.src1, this.src2.getATMdl());
		this.mdl2 = newAutotraceModel(this.src2, this.src1.getATMdl());
		this.tbl1 = init(this.mdl1);
		this.tbl2 = init(this.mdl2);

		setLayout(new BorderLayout());

		JPanel treesPanel = new JPanel();
		treesPanel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 0.5D,
				0.5D, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0);
		treesPanel.add(this.tbl1, gbc);
		gbc.gridx = 1;
		treesPanel.add(this.tbl2, gbc);
		treesPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

		JScrollPane treesScrollPane = new JScrollPane(treesPanel);
		treesScrollPane
				.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		treesScrollPane
				.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

		Color clrBG = this.tbl1.getBackground();
		treesPanel.setBackground(clrBG);
		treesScrollPane.getViewport().setBackground(clrBG);

		JPanel headersPanel = new JPanel();
		headersPanel.setLayout(new BoxLayout(headersPanel, BoxLayout.X_AXIS));
		headersPanel.add(this.tbl1.getTableHeader());
		headersPanel.add(this.tbl2.getTableHeader());

		add(headersPanel, "North");

		// Explain plans have no session statistics, so only the trees are shown then.
		if ((this.src1.isExplainPlan) || (this.src2.isExplainPlan)) {
			add(treesScrollPane, "Center");
		} else {
			final JTable statsTbl = new JTable(buildComparisonModel());
			JScrollPane statsScrollPane = new JScrollPane(statsTbl);

			JPanel varStatPanel = new JPanel();
			varStatPanel.setLayout(new BoxLayout(varStatPanel,
					BoxLayout.PAGE_AXIS));

			JPanel filterPanel = new JPanel();
			filterPanel.setLayout(new BoxLayout(filterPanel, BoxLayout.LINE_AXIS));

			filterPanel.add(Box.createRigidArea(new Dimension(10, 0)));
			filterPanel.add("V$STATNAME Name",
					new JLabel(OracleIcons.getIcon("filter.png")));
			filterPanel.add(Box.createRigidArea(new Dimension(10, 0)));

			this.filterWidget = new JTextField(20);
			this.filterWidget.addKeyListener(new KeyAdapter() {
				public void keyTyped(KeyEvent e) {
					// Nulling the map forces the filtered rows to be recalculated on the next row
					// count request.
					ComparisonPanel.this.nonZeroValuedRow2ActualRow = null;
					statsTbl.revalidate();
				}
			});
			filterPanel.add(this.filterWidget);
			varStatPanel.add(filterPanel);
			varStatPanel.add(statsScrollPane);

			JSplitPane horizontalSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, treesScrollPane,
					varStatPanel);
			horizontalSplitPane.setOneTouchExpandable(true);
			horizontalSplitPane
					.setDividerLocation(SerializedData.getInstance().dividerLocation);
			add(horizontalSplitPane, "Center");
		}

		initToolbar();
		final JCheckBox cascade = new JCheckBox(
				Messages.getString("ComparisonPanel.CascadeDiff"));
		cascade.setToolTipText(Messages
				.getString("ComparisonPanel.CascadeDiffTooltip"));
		// The flag is set on both source roots before cloneTreeAndMarkDiffs, because clone reads
		// the flags from the root.
		cascade.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				((AutotraceTreeNode) ComparisonPanel.this.src1.getATMdl()
						.getRoot()).cascadeDiff = cascade.isSelected();
				((AutotraceTreeNode) ComparisonPanel.this.src2.getATMdl()
						.getRoot()).cascadeDiff = cascade.isSelected();
				ComparisonPanel.this.mdl1.cloneTreeAndMarkDiffs();
				ComparisonPanel.this.mdl2.cloneTreeAndMarkDiffs();

				ComparisonPanel.this.mdl1.reload(ComparisonPanel.this.tbl1
						.getTree());
				ComparisonPanel.this.mdl2.reload(ComparisonPanel.this.tbl2
						.getTree());
			}
		});
		this._toolbar.add(cascade);

		final JCheckBox ignore = new JCheckBox(
				Messages.getString("ComparisonPanel.IgnorePred"));
		ignore.setToolTipText(Messages
				.getString("ComparisonPanel.IgnorePredTooltip"));
		ignore.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				((AutotraceTreeNode) ComparisonPanel.this.src1.getATMdl()
						.getRoot()).ignorePredicates = ignore.isSelected();
				((AutotraceTreeNode) ComparisonPanel.this.src2.getATMdl()
						.getRoot()).ignorePredicates = ignore.isSelected();
				ComparisonPanel.this.mdl1.cloneTreeAndMarkDiffs();
				ComparisonPanel.this.mdl2.cloneTreeAndMarkDiffs();

				ComparisonPanel.this.mdl1.reload(ComparisonPanel.this.tbl1
						.getTree());
				ComparisonPanel.this.mdl2.reload(ComparisonPanel.this.tbl2
						.getTree());
			}
		});
		this._toolbar.add(ignore);

		this.tbl1.addMouseListener(new PopupAction(this.tbl1, this.mdl1,
				this.tbl2, this.mdl2));
		this.tbl2.addMouseListener(new PopupAction(this.tbl1, this.mdl1,
				this.tbl2, this.mdl2));
	}

	/**
	 * The renderer from src1 is applied to every column after the first; the first column is the
	 * tree, which gets a NodeRenderer instead.
	 */
	private JTreeTable init(AutotraceTreeModel mdl) {
		JTreeTable tbl = new JTreeTable(mdl);

		tbl.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		tbl.setCellSelectionEnabled(false);
		tbl.setColumnSelectionAllowed(false);
		tbl.setRowSelectionAllowed(false);

		mdl.reload(tbl.getTree());
		for (int i = 1; i < tbl.getColumnModel().getColumnCount(); i++) {
			tbl.getColumnModel().getColumn(i)
					.setCellRenderer(this.src1.cellRenderer);
		}

		JTree tree = tbl.getTree();
		tree.setCellRenderer(new NodeRenderer(tbl));
		tree.setShowsRootHandles(true);

		SerializedData.initColumnWidths(tbl);

		return tbl;
	}

	/**
	 * The anonymous subclass limits the displayed columns to OPERATION alone.
	 */
	private static AutotraceTreeModel newAutotraceModel(
			AutotracePanel autotracePanel, AutotraceTreeModel newRoot) {
		return new AutotraceTreeModel(autotracePanel, newRoot) {
			public List<String> displayedColumns() {
				List ret = new ArrayList();
				ret.add("OPERATION");
				return ret;
			}
		};
	}

	private TableModel buildComparisonModel() {
		return new AbstractTableModel() {
			// Recalculates lazily when the key listener has cleared the map.
			public int nonFilteredNonZeroValuedRowsCount() {
				if (ComparisonPanel.this.nonZeroValuedRow2ActualRow == null) {
					calculateNonZeroValuedRow2ActualRow();
				}
				return ComparisonPanel.this.nonZeroValuedRow2ActualRow.size();
			}

			// Keeps keys whose name contains the filter text, case-sensitively. When abbrevStat is
			// set, the key's value must also be nonzero in either run.
			public void calculateNonZeroValuedRow2ActualRow() {
				ComparisonPanel.this.nonZeroValuedRow2ActualRow = new HashMap();

				int row = -1;
				for (int i : ComparisonPanel.this.src1.mystatsData.values
						.keySet())
					if (((!oracle.dbtools.raptor.SerializedData.getInstance().abbrevStat) || (ComparisonPanel.this.src1.mystatsData.values
							.get(Integer.valueOf(i)).longValue() != 0L)
							|| (ComparisonPanel.this.src2.mystatsData.values
									.get(Integer.valueOf(i)).longValue() != 0L))
							&& (ComparisonPanel.this.src1.mystatsData.names
									.get(i).contains(ComparisonPanel.this.filterWidget
									.getText()))) {
						row++;
						ComparisonPanel.this.nonZeroValuedRow2ActualRow.put(
								Integer.valueOf(row), Integer.valueOf(i));
					}
			}

			public String getColumnName(int column) {
				if (column == 0) {
					return "V$STATNAME Name";
				}

				if (column == 1) {
					return "V$MYSTAT Value "
							+ ComparisonPanel.this.src1.getTabLabel();
				}

				return "V$MYSTAT Value "
						+ ComparisonPanel.this.src2.getTabLabel();
			}

			public int getRowCount() {
				return nonFilteredNonZeroValuedRowsCount();
			}

			public int getColumnCount() {
				return 3;
			}

			// Relies on the map having been built by getRowCount. The row index is translated to
			// the statistic key before reading names or values.
			public Object getValueAt(int rowIndex, int column) {
				Object dt = null;

				Integer actualRow = ComparisonPanel.this.nonZeroValuedRow2ActualRow
						.get(Integer.valueOf(rowIndex));

				if (column == 0) {
					return AutotracePanel.colorize(
							ComparisonPanel.this.src1.mystatsData.names
									.get(actualRow), ComparisonPanel.this.filterWidget
									.getText());
				}
				if (column == 1)
					dt = ComparisonPanel.this.src1.mystatsData.values
							.get(actualRow);
				else {
					dt = ComparisonPanel.this.src2.mystatsData.values
							.get(actualRow);
				}

				return colorize(dt, actualRow);
			}

			// Compares the two runs' values for this statistic and wraps the displayed value in
			// red HTML when they differ, whichever column is being drawn.
			private Object colorize(Object dt, int actualRow) {
				if (!ComparisonPanel.this.src1.mystatsData.values.get(
						Integer.valueOf(actualRow)).equals(
						ComparisonPanel.this.src2.mystatsData.values
								.get(Integer.valueOf(actualRow))))
					return "<html><font color=red>" + dt + "</font></html>";
				return dt;
			}
		};
	}

	public JMenuItem[] getTabDynamicCtxMenu(WorksheetResultPanel[] panels) {
		return new JMenuItem[0];
	}
}
