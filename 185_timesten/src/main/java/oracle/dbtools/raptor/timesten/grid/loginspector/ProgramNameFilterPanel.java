package oracle.dbtools.raptor.timesten.grid.loginspector;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JTextField;

import oracle.dbtools.raptor.timesten.Messages;

/**
 * This class extends the @class TTLogEntryFilterPanel. It is designed as the
 * panel to filter log entries based on the program names contained in it.
 */
public class ProgramNameFilterPanel extends TTLogEntryFilterPanel {

	private JTextField ProgNameFilter;
	private JLabel filterRegexLbl;

	/**
	 * Constructs the panel for working with methods to allow users to add
	 * filters based on program names contained in log entries.
	 */
	public ProgramNameFilterPanel() {
		super();
		this.setLayout(new GridBagLayout());
		filterRegexLbl = new JLabel(Messages.getString("TimesTenGrid.LogProgName")); //$NON-NLS-1$
		filterRegexLbl.setName(Messages.getString("TimesTenGrid.LogProgName")); //$NON-NLS-1$
		ProgNameFilter = new JTextField(25);
		ProgNameFilter.setName("ProgNameFilter"); //$NON-NLS-1$
		ProgNameFilter.setMinimumSize(ProgNameFilter.getPreferredSize());
		ProgNameFilter.setText(""); //$NON-NLS-1$

		this.add(filterRegexLbl, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		this.add(filterConditionCmb, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		this.add(ProgNameFilter, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		this.add(removeThisFilter, new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
	}

	/**
	 * Implementation of the abstract inherited method to add the filter panel
	 * to the list of filters.
	 */
	@Override
	protected boolean addFilterToLatest() {
		// An empty name is treated as invalid, leaving the filter unchanged and letting the caller
		// flag this panel.
		if (ProgNameFilter.getText().isEmpty())
			return false;
		filter.addProgNameFilter(ProgNameFilter.getText(), getSelectedMode());
		return true;
	}
}
