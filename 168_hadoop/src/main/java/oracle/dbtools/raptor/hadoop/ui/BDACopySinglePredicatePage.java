/*
 * Shows the wizard step where the user narrows what is copied from one source object: a column tab
 * for a new table, a partition tab when the table is partitioned and the load method is 3, and a
 * WHERE predicate editor. onEntry pulls the shared HadoopProperties and ExtractObject from the
 * wizard context and rebuilds the layout only when something it depends on has changed. Check
 * listeners push tab selections into the ExtractObject and refresh the predicate panel from it. On
 * forward exit the selections and predicate are checked, and the predicate is stored in both the
 * ExtractObject and the properties. getExitTransition then picks the next step from the load
 * method.
 */
package oracle.dbtools.raptor.hadoop.ui;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;

import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.extract.models.ExtractObject;
import oracle.dbtools.importer.core.ImportKeys;
import oracle.dbtools.raptor.extract.ui.panels.ColumnPanel;
import oracle.dbtools.raptor.extract.ui.panels.PredicatePanel;
import oracle.dbtools.raptor.hadoop.core.HadoopKeys;
import oracle.dbtools.raptor.hadoop.core.HadoopProperties;
import oracle.dbtools.raptor.hadoop.core.HadoopUtils;
import oracle.ide.controls.tree.TreeCellCheckedEvent;
import oracle.ide.controls.tree.TreeCellCheckedListener;
import oracle.ide.help.HelpSystem;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

public class BDACopySinglePredicatePage extends DefaultTraversablePanel {

	private static final long serialVersionUID = 1L;
	/**
	 * Property bag shared by all pages of the wizard; it is fetched again on every entry, so later
	 * pages see the values this page writes.
	 */
	private HadoopProperties _hProps;

	private JTextPane _instructions;
	private PredicatePanel _predicatePanel;
	private ColumnPanel _columnPanel;
	private TreeCellCheckedListener _columnCheckedListener;
	private HadoopPartitionPanel _partitionPanel;
	private TreeCellCheckedListener _partitionCheckedListener;
	private JTabbedPane _tabbedPane;
	TraversableContext _ctx;

	/**
	 * True once build has run for the current load method and object; cleared when the load method
	 * differs from the one seen on the previous entry.
	 */
	private boolean _init = false;
	private boolean _isPartitioned;
	private boolean _isExistingTable;
	private boolean _isStagingMethod;
	private BasicDBObject _dbo;
	private ExtractObject _eo;
	/**
	 * LOAD_METHOD value seen on the previous entry, compared on the next entry to decide whether
	 * to rebuild.
	 */
	private int _loadMethod = -1;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * oracle.ide.panels.DefaultTraversablePanel#onEntry(oracle.ide.panels.TraversableContext
	 * )
	 */
	@Override
	public void onEntry(TraversableContext context) {
		_hProps = (HadoopProperties) context.get("HADOOP_PROPERTIES");
		_ctx = context;
		_ctx.getWizardCallbacks().wizardEnableButtons(true, true, false);

		// The old object is kept before _dbo is replaced so that isSame below can compare the
		// previous and current source objects.
		BasicDBObject previousDbo = _dbo;
		_eo = (ExtractObject) _hProps.get( HadoopKeys.EXTRACT_OBJECT );
		_dbo = _eo.getDBObject();

		// The comparison must happen before _loadMethod is overwritten on the next line, or a
		// change would never be seen.
		if (_loadMethod != _hProps.getValueInteger(ImportKeys.LOAD_METHOD)) {
			_init = false;
		}
		_loadMethod = _hProps.getValueInteger(ImportKeys.LOAD_METHOD);
		// equals(3) boxes 3 to Integer, so this is true only when the stored value is an Integer
		// equal to 3.
		_isStagingMethod = _hProps.get(ImportKeys.LOAD_METHOD).equals(3);
		// The partition tab depends on both conditions, so a partitioned table gets no partition
		// tab under any other load method.
		_isPartitioned = _isStagingMethod && HadoopUtils.isTablePartitioned( _dbo );
		// launchWizard stores this flag as a Boolean before the wizard is shown.
		_isExistingTable = (Boolean) _hProps.get(ImportKeys.IS_EXISTING_TABLE);

		// A rebuild happens on first entry, after a load method change, or when the source object
		// differs; otherwise the existing panels and their selections are kept as they are.
		if (!_init || !HadoopUtils.isSame( _dbo, previousDbo )) {
			// clear old children

			build();
			_init = true;
		}

	}

	/**
	 * Rebuilds the whole page from the current flags, _eo and _hProps; removeAll first drops
	 * components added by an earlier build.
	 */
	private void build() {
		removeAll();

		// For example, schema HR and object EMP give "HR.EMP", which is shown in the instructions
		// and the source label.
		String prntObjNameFull = _dbo.getSchemaName() + "." + _dbo.getObjectName();

		_instructions = new JTextPane();
		_instructions.setEditable(false);
		_instructions.setOpaque(false);
		_instructions.setRequestFocusEnabled(false);
		_instructions.setFocusable(false);
		// One of four instruction texts is chosen: existing or new table, crossed with partitioned
		// or not.
		if (_isExistingTable) {
			if (_isPartitioned) {
				_instructions.setText(HadoopWizArb.format("COPY_BDA_WHEREX_PART_INSTRUCTIONS", prntObjNameFull));
			} else {
				_instructions.setText(HadoopWizArb.format("COPY_BDA_WHEREX_NOTPART_INSTRUCTIONS", prntObjNameFull));
			}

		} else {
			if (_isPartitioned) {
				_instructions.setText(HadoopWizArb.format("COPY_BDA_WHERE_PART_INSTRUCTIONS", prntObjNameFull));
			} else {
				_instructions.setText(HadoopWizArb.format("COPY_BDA_WHERE_NOTPART_INSTRUCTIONS", prntObjNameFull));
			}
		}

		JPanel intro = new JPanel(new BorderLayout(0, 0));
		intro.add(_instructions, BorderLayout.NORTH);
		JLabel sourceObject = new JLabel(HadoopWizArb.format("SOURCE_OBJECT", prntObjNameFull));

		// tabbed pane
		_tabbedPane = new JTabbedPane();

		if (!_isExistingTable) {
			_columnPanel = new ColumnPanel(_eo, _eo.getColumns());
			// Check and uncheck do the same work: the selected columns are copied into _eo and the
			// predicate SQL is regenerated from the visible columns. _predicatePanel is assigned
			// later in build, but these handlers read the field only when the user clicks, after
			// build has finished.
			_columnCheckedListener = new TreeCellCheckedListener() {
				@Override
				public void cellChecked(final TreeCellCheckedEvent tcce) {
					_eo.setColumns(_columnPanel.getSelectedColumns());
					_predicatePanel.setSQL(_eo.getSqlForVisibleCols());

				}

				@Override
				public void cellUnchecked(final TreeCellCheckedEvent tcce) {
					_eo.setColumns(_columnPanel.getSelectedColumns());
					_predicatePanel.setSQL(_eo.getSqlForVisibleCols());

				}
			};
			_columnPanel.addTreeCellCheckedListener(_columnCheckedListener);
			_columnPanel.setBorder(BorderFactory.createEmptyBorder(0, 6, 6, 6));
			_tabbedPane.add(HadoopWizArb.getString("COLUMN_TAB"), _columnPanel);
		}
		if (_isPartitioned) {
			_partitionPanel = new HadoopPartitionPanel(_eo, _eo.getPartitions());
			// Each change copies the selected partitions into _eo and then passes that list on to
			// the predicate panel, so both hold the same selection.
			_partitionCheckedListener = new TreeCellCheckedListener() {
				@Override
				public void cellChecked(final TreeCellCheckedEvent tcce) {
					_eo.setPartitions(_partitionPanel.getSelectedPartitions());
					_predicatePanel.setPartitions(_eo.getPartitions());
				}

				@Override
				public void cellUnchecked(final TreeCellCheckedEvent tcce) {
					_eo.setPartitions(_partitionPanel.getSelectedPartitions());
					_predicatePanel.setPartitions(_eo.getPartitions());
				}
			};
			_partitionPanel.addTreeCellCheckedListener(_partitionCheckedListener);
			_partitionPanel.setBorder(BorderFactory.createEmptyBorder(0, 6, 6, 6));
			_tabbedPane.add(HadoopWizArb.getString("PARTITION_TAB"), _partitionPanel);
		}

		// Keep the dataPrepared state across the creation of the predicate panel
		final ExtractObject eo = (ExtractObject) _hProps.get( HadoopKeys.EXTRACT_OBJECT );		
		// The flag is read before the PredicatePanel is constructed and written back right after,
		// so any change the constructor makes to it is undone.
		final boolean dataPrepared = eo.isDataPrepared();
		_predicatePanel = new PredicatePanel( (ExtractObject) _hProps.get( HadoopKeys.EXTRACT_OBJECT ), "", false );
		eo.isDataPrepared( dataPrepared ); 
		
		_predicatePanel.setBorder(BorderFactory.createEmptyBorder(0, 6, 6, 6));
		HelpSystem.getHelpSystem().registerTopic(_predicatePanel, "f1_idedexporttabledata_html");
		_predicatePanel.setVerticalDisplay(false);
		final JPanel where = new JPanel(new BorderLayout());
		where.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));

		final JPanel where2 = new JPanel(new BorderLayout());
		where2.setBorder(BorderFactory.createTitledBorder(HadoopWizArb.getString("WHERE")));
		where2.add(_predicatePanel, BorderLayout.CENTER);
		where.add(where2, BorderLayout.CENTER);

		// One column of rows: row starts at 0 and row += 1 is evaluated before use, giving intro
		// row 1, source label row 2 and tablePanel row 3. Only tablePanel has non-zero weights
		// (1.0, 0.8), so it takes the extra space.
		setLayout(new GridBagLayout());

		int row = 0;
		final JPanel tablePanel = new JPanel(new BorderLayout());

		// Tested by the current flags, so a panel left from an earlier build does not count. The
		// split only appears when at least one tab exists; otherwise the WHERE panel fills the
		// area alone.
		if (_isPartitioned || !_isExistingTable) {
			final JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
			split.setTopComponent(_tabbedPane);
			split.setBottomComponent(where);
			split.setOneTouchExpandable(false);
			split.setDividerSize(3);

			// The tab area starts 200 pixels tall, with the WHERE panel below it.
			split.setDividerLocation(200);
			tablePanel.add(split, BorderLayout.CENTER);
		} else {
			tablePanel.add(where, BorderLayout.CENTER);
		}

		add(intro, new GridBagConstraints(0, row += 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 0, 0, 0), 0, 0));
		add(sourceObject, new GridBagConstraints(0, row += 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(16, 0, 0, 0), 0, 0));
		add(tablePanel, new GridBagConstraints(0, row += 1, 1, 1, 1.0, 0.8, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(8, 0, 0, 0), 0, 0));

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * oracle.ide.panels.DefaultTraversablePanel#onExit(oracle.ide.panels.TraversableContext
	 * )
	 */
	@Override
	public void onExit(TraversableContext context) throws TraversalException {

		// 1 is the forward direction
		if (context.getDirection() == TraversableContext.FORWARD_TRAVERSAL) {
			// Same LOAD_METHOD test as in onEntry; it selects which form of the predicate is
			// stored under HadoopKeys.WHERE.
			boolean forImporter = (_hProps.get(ImportKeys.LOAD_METHOD)).equals(3);
			// do some last minute verification
			// at least one column has to be selected
			if (_eo.getColumns() == null || _eo.getColumns().isEmpty()) {
				throw new TraversalException(HadoopWizArb.getString("COLUMN_REQ"));
			}
			// if the table is partitioned we need to have a partition selected
			if (_isPartitioned && _partitionPanel != null) {
				if (_partitionPanel.getSelectedPartitions().isEmpty()) {
					throw new TraversalException(HadoopWizArb.getString("PART_REQ"));
				}
			}

			// validate predicate
			if (_predicatePanel.isDirty()) {
				throw new TraversalException(HadoopWizArb.getString("DIRTY"));
			}

			// Zero rows (or a negative count) stops the wizard with NO_DATA, so an empty result
			// cannot be copied.
			if (_predicatePanel.getRowCount() < 1) {
				throw new TraversalException(HadoopWizArb.getString("NO_DATA"));
			}
			// _eo always gets getPredicate(); the properties get the same form only when the load
			// method is 3, and getPredicate(false) otherwise.
			_eo.setWhere(_predicatePanel.getPredicate());
			_hProps.put(HadoopKeys.WHERE, forImporter ? _predicatePanel.getPredicate() : _predicatePanel.getPredicate(false));
		}
	}

	@Override
	public Object getExitTransition() {
		Object ret = getTransition();
		return ret;
	}

	/**
	 * Load method 3 goes straight to the summary (Fin); any other goes to the optional parameters
	 * step (F). Both labels are registered for the predicate state in getFSMforDBTool.
	 */
	private Object getTransition() {
		return _hProps.get(ImportKeys.LOAD_METHOD).equals(Integer.valueOf(3)) ? BDACopySingleWizMain.TRANSITION_FIN : BDACopySingleWizMain.TRANSITION_F;
	}

}
