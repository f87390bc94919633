package oracle.dbtools.raptor.timesten.grid.loginspector;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JTextField;

import oracle.dbtools.raptor.timesten.Messages;

/**
 * This class extends the @class TTLogEntryFilterPanel. It is designed as the
 * panel to filter log entries based on the message contained in it.
 */
public class MsgFilterPanel extends TTLogEntryFilterPanel {

	private JTextField msgFilter;
	private JLabel filterRegexLbl;

	/**
	 * Constructs the panel for working with methods to allow users to add
	 * filters based on messages contained in log entries.
	 */
	public MsgFilterPanel() {
		this.setLayout(new GridBagLayout());
		filterRegexLbl = new JLabel(Messages.getString("TimesTenGrid.LogMsg")); //$NON-NLS-1$
		filterRegexLbl.setName(Messages.getString("TimesTenGrid.LogMsg")); //$NON-NLS-1$
		// The minimum size is pinned to the 25-column preferred size so the field does not
		// collapse when the dialog is narrowed.
		msgFilter = new JTextField(25);
		msgFilter.setName("msgFilter"); //$NON-NLS-1$
		msgFilter.setMinimumSize(msgFilter.getPreferredSize());

		this.add(filterRegexLbl, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		this.add(filterConditionCmb, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		this.add(msgFilter, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		this.add(removeThisFilter, new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
	}

	/**
	 * Implementation of the abstract inherited method to add the filter panel
	 * to the list of filters.
	 */
	@Override
	protected boolean addFilterToLatest() {
		// An empty field counts as invalid, so the caller outlines the panel in red and nothing is
		// added to the filter.
		if (msgFilter.getText().isEmpty())
			return false;
		filter.addMsgFilter(msgFilter.getText(), getSelectedMode());
		return true;
	}
}
