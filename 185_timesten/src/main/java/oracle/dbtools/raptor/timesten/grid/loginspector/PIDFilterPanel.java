package oracle.dbtools.raptor.timesten.grid.loginspector;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.NumberFormat;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.text.NumberFormatter;

import oracle.dbtools.raptor.timesten.Messages;

/**
 * This class extends the @class TTLogEntryFilterPanel. It contains the UI and
 * methods corresponding to the PID Filter Panel.
 */
public class PIDFilterPanel extends TTLogEntryFilterPanel {

	private JFormattedTextField PIDFilter;
	private JLabel filterRegexLbl;
	private NumberFormat format = NumberFormat.getInstance();
	private NumberFormatter formatter = new NumberFormatter(format);

	/**
	 * constructs the panel for monitoring and processing input entered for
	 * methods allowing filtering based on PID contained in log entries.
	 */
	public PIDFilterPanel() {
		super();
		// Value class, range 0 to Integer.MAX_VALUE and disallowing invalid edits together let
		// only non-negative ints into the field, so the parse in addFilterToLatest is not fed text
		// it cannot read.
		formatter.setValueClass(Integer.class);
		formatter.setMinimum(0);
		formatter.setMaximum(Integer.MAX_VALUE);
		formatter.setCommitsOnValidEdit(true);
		formatter.setAllowsInvalid(false);

		this.setLayout(new GridBagLayout());
		filterRegexLbl = new JLabel(Messages.getString("TimesTenGrid.LogPID")); //$NON-NLS-1$
		filterRegexLbl.setName(Messages.getString("TimesTenGrid.LogPID")); //$NON-NLS-1$
		PIDFilter = new JFormattedTextField(formatter);
		PIDFilter.setName("PIDFilter"); //$NON-NLS-1$
		PIDFilter.setColumns(25);
		// Pattern modes make no sense for a numeric PID, so only the remaining comparison modes
		// stay selectable.
		filterConditionCmb.removeItem(LogFilter.FilterMode.LIKE);
		filterConditionCmb.removeItem(LogFilter.FilterMode.NOT_LIKE);
		filterConditionCmb.removeItem(LogFilter.FilterMode.REGEX);

		PIDFilter.setMinimumSize(PIDFilter.getPreferredSize());

		this.add(filterRegexLbl, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		this.add(filterConditionCmb, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		this.add(PIDFilter, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		this.add(removeThisFilter, new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
	}

	/**
	 * Implementation of the abstract inherited method to add the filter panel
	 * to the list of filters.
	 */
	@Override
	protected boolean addFilterToLatest() {
		// Empty text means no PID was entered; the filter is then reported invalid instead of
		// adding a condition.
		if (PIDFilter.getText().isEmpty())
			return false;
		// The committed value, not the raw text, is parsed, so grouping separators shown by the
		// locale format do not reach the filter; 12,345 becomes "12345".
		filter.addPIDFilter(String.valueOf(Integer.parseInt(PIDFilter.getValue().toString())), getSelectedMode());
		return true;
	}
}
