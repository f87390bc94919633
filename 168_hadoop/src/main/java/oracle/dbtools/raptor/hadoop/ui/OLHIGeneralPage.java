/*
 * Provides the general page of the Hadoop import wizard, which offers a Hive table or text as the
 * source type. It lays out the inherited source type, connection, schema and table controls under
 * one titled border. On first entry it records whether the destination table is partitioned, which
 * the options page later reads. On a forward exit it stores a table description for the
 * destination object in the shared properties. The selected source type also picks the next page
 * the wizard moves to.
 */
package oracle.dbtools.raptor.hadoop.ui;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import oracle.dbtools.datatools.BaseDataFormat;
import oracle.dbtools.importer.core.ImportKeys;
import oracle.dbtools.raptor.hadoop.core.HadoopGenericTable;
import oracle.dbtools.raptor.hadoop.core.HadoopImportDataFormat;
import oracle.dbtools.raptor.hadoop.core.HadoopKeys;
import oracle.dbtools.raptor.hadoop.core.HadoopUtils;
import oracle.dbtools.raptor.hadoop.core.OSCHImportDataFormat;
import oracle.dbtools.raptor.ui.LayoutControl.GBC;
import oracle.dbtools.raptor.ui.LayoutControl.GBC.Fill;
import oracle.dbtools.raptor.ui.LayoutControl.GBC.Inset;
import oracle.dbtools.raptor.ui.LayoutControl.GBC.Spring;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.util.Logger;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

public class OLHIGeneralPage extends HadoopIGeneralPage {

	private static final long serialVersionUID = 1L;

	private JPanel _sourcePanel;

	private JPanel _sourceTypePanel;

	/**
	 * Makes the partition check run only on the first entry to this page instance, not on every
	 * return to it.
	 */
	private boolean _init = false;

	@Override
	public void onEntry(TraversableContext context) {
		super.onEntry(context);

		if (!_init) {

			// OLHIOptionalParmsPage reads IS_DEST_PARTITIONED to decide whether to show the
			// parallel setting and the OCI load method.
			_hProps.put(HadoopKeys.IS_DEST_PARTITIONED, HadoopUtils.isTablePartitioned((DBObject) _hProps
					.get(ImportKeys.DBOBJECT)));

			_init = true;

		}

	}

	@Override
	protected String[] getSourceTypes() {
		// Order matters: index 0 is the Hive table, and getTransition tests the selected index
		// rather than the text.
		return new String[] { HadoopWizArb.getString("HIVE_TABLE"), HadoopWizArb.getString("TEXT") };
	}

	@Override
	protected String getInstructionsText() {
		return HadoopWizArb.getString("OLH_GEN_INSTRUCTIONS");
	}

	@Override
	protected String getHostTooltip() {
		return HadoopWizArb.getString("OLH_HOST_TIP");
	}

	/**
	 * Each call creates new panels and reassigns both fields. Rows start at 1 because row is
	 * pre-incremented before each label is placed.
	 */
	protected JPanel getSourcePanel() {

		int row = 0;

		// source type panel
		_sourceTypePanel = new JPanel(new GridBagLayout());
		_sourceTypePanel.setBorder(BorderFactory.createEmptyBorder(0, 8, 8, 8));
		JPanel typeOuterPanel = new JPanel(new BorderLayout());
		typeOuterPanel.setBorder(BorderFactory.createTitledBorder(HadoopWizArb.getString("S_HIVE_BORDER")));
		typeOuterPanel.add(_sourceTypePanel, BorderLayout.NORTH);

		// Source Type

		_sourceTypePanel.add(_sourceTypeLabel, GBC.gbc(0, ++row, 1, 1, Inset.LINE_START_COMP));

		// Spring.X with Fill.NONE keeps the source type combo at its preferred width while its
		// column still takes the extra space.
		_sourceTypePanel.add(_sourceTypeCmp, GBC.gbc(1, row, 1, 1, Inset.LINE_LABEL2CONTROL_COMP, Fill.NONE, Spring.X));

		// Source Connection

		_sourceTypePanel.add(_sConnLabel, GBC.gbc(0, ++row, 1, 1, Inset.LINE_START_COMP));

		_sourceTypePanel.add(_sourceConnSelector.getJComboBox(),
				GBC.gbc(1, row, 1, 1, Inset.LINE_LABEL2CONTROL_COMP, Fill.X));

		// Source Schema

		_sourceTypePanel.add(_schemaLabel, GBC.gbc(0, ++row, 1, 1, Inset.LINE_START_COMP));

		_sourceTypePanel.add(_schemaCmp, GBC.gbc(1, row, 1, 1, Inset.LINE_LABEL2CONTROL_COMP, Fill.X));

		_sourceTypePanel.add(_tableLabel, GBC.gbc(0, ++row, 1, 1, Inset.LINE_START_COMP));

		_sourceTypePanel.add(_tableCmp, GBC.gbc(1, row, 1, 1, Inset.LINE_LABEL2CONTROL_COMP, Fill.X, Spring.X));

		// The 16-pixel vertical gap only shows if more components are added around the centre.
		_sourcePanel = new JPanel(new BorderLayout(0, 16));

		_sourcePanel.add(typeOuterPanel, BorderLayout.CENTER);

		return _sourcePanel;
	}

	@Override
	protected HadoopImportDataFormat getDataFormat() {
		return new OSCHImportDataFormat(BaseDataFormat.IMPORT_WIZARD, BaseDataFormat.DELIMITED);
	}

	@Override
	public void onExit(TraversableContext context) throws TraversalException {
		// Backward moves skip both the parent's exit handling and the table setup below.
		if (context.getDirection() == TraversableContext.FORWARD_TRAVERSAL) {
			super.onExit(context);

			HadoopGenericTable table = null;
			DBObject object = (DBObject) _hProps.get(ImportKeys.DBOBJECT);

			// With no destination object an empty table is stored. A table already in the
			// properties is kept.
			if (object == null) {
				table = new HadoopGenericTable();
			} else {
				HadoopGenericTable test = (HadoopGenericTable) _hProps.get(ImportKeys.TABLE);
				table = test;

				// A table is built from the object only when none is stored yet. If construction
				// throws, a warning is logged and TABLE is set to null.
				if (test == null) {
					// TABLE_NAME is set before the constructor runs, so it is present even when
					// building the table fails.
					_hProps.put(ImportKeys.TABLE_NAME, object.getObjectName());

					try {
						table = new HadoopGenericTable(object);
					} catch (Exception e) {
						Logger.warn(this.getClass(), e.getStackTrace()[0].toString(), e);
					}
				}
			}

			_hProps.put(ImportKeys.TABLE, table);

		}
	}

	@Override
	protected void updateExpectedTransition() {
		getContext().getWizardCallbacks().wizardUpdateExpectedTransition(getTransition());
	}

	public Object getExitTransition() {
		return getTransition();
	}

	private Object getTransition() {

		// Index 0 (Hive table) leads to "D" and any other choice leads to "B".
		// updateExpectedTransition and getExitTransition share this method, so the predicted and
		// actual next step agree.
		if (_sourceTypeCmp.getSelectedIndex() == 0) {
			return "D";
		} else {
			return "B";
		}

	}

}
