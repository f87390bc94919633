/*
 * Lays out the OSCH load-method page on a GridBagLayout and supplies OSCH-specific load method
 * lists and defaults to the shared HadoopImportMethodPage, which owns the fields placed here. Each
 * method query delegates to OSCHImportDataFormat, and the page reports a fixed exit transition.
 */
package oracle.dbtools.raptor.hadoop.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

import oracle.dbtools.raptor.hadoop.core.OSCHImportDataFormat;

public class OSCHImportMethodPage extends HadoopImportMethodPage {
	private static final long serialVersionUID = 1L;

	@Override
	protected void build() {
		// The row counter puts each label in column 0 and its field in column 1: instructions (row
		// 0, spanning two columns), load method, table name, staging table name, then the
		// drop-staging checkbox alone in column 1 of row 4. Field columns carry weight 1.0 so they
		// take up the spare space.
		this.setLayout(new GridBagLayout());

		int row = 0;
		_mainPanel = new JPanel(new GridBagLayout());
		_mainPanel.add(_instructions, new GridBagConstraints(0, row, 2, 1, 0.0,
				0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(6, 6, 0, 6), 0, 0));

		_mainPanel.add(_loadMethodLabel, new GridBagConstraints(0, ++row, 1, 1,
				0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(16, 6, 0, 8), 0, 0));
		_mainPanel.add(_loadMethod, new GridBagConstraints(1, row, 1, 1, 1.0,
				1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(16, 6, 0, 0), 0, 0));

		_mainPanel.add(_tableNameLabel, new GridBagConstraints(0, ++row, 1, 1,
				0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(18, 6, 0, 8), 0, 0));
		_mainPanel.add(_tableNameField, new GridBagConstraints(1, row, 1, 1,
				1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(16, 6, 0, 0), 0, 0));

		_mainPanel.add(_stagingTableNameLabel, new GridBagConstraints(0, ++row,
				1, 1, 0.0,
				0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(18, 6, 0, 8), 0, 0));
		_mainPanel.add(_stagingTableNameField, new GridBagConstraints(1, row, 1, 1,
				1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(16, 6, 0, 0), 0, 0));

		_mainPanel.add(_dropStagingTable, new GridBagConstraints(1, ++row, 2, 1,
				1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(6, 6, 0, 0), 0, 0));
	}

	/**
	 * Each of these overrides passes true to OSCHImportDataFormat whatever forWizard is, so the
	 * page always gets the wizard variant of the lists and defaults.
	 */
	@Override
	protected String getDefaultExistingMethodName(boolean forWizard) {
		return OSCHImportDataFormat
				.getDefaultExistingLoadMethodName(true);
	}

	@Override
	protected String getDefaultNewMethodName(boolean forWizard) {
		return OSCHImportDataFormat.getDefaultNewLoadMethodName(true);
	}
	@Override
	protected String[] getExistingLoadMethods(boolean forWizard) {
		return OSCHImportDataFormat.getExistingLoadMethods(true);
}

	@Override
	protected String[] getNewLoadMethods(boolean forWizard) {
		return OSCHImportDataFormat.getNewLoadMethods(true);
	}

	@Override
	protected String getMethodToolTip() {
		return HadoopWizArb.getString("OSCH_METHOD_TOOLTIP");
	}
	
	/**
	 * Returns the same constant from getTransition on every call, independent of the selected
	 * method or fields.
	 */
	public Object getExitTransition() {
		return getTransition();
	}
	
	private Object getTransition(){
		return "D";	
	}
}
