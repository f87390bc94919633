package oracle.dbtools.raptor.timesten.grid.loginspector;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.JCheckBox;

/**
 * This class extends the <code>TTLogEntryFilterPanel</code>. It is designed
 * as a panel containing checkboxes corresponding to the different severity
 * levels by which TimesTen log entries are categorized.
 */
public class SeverityFilterPanel extends TTLogEntryFilterPanel {

	private JCheckBox[] severityChcks;

	/**
	 * Constructs this filter panel allowing users to filter the log entry set
	 * by selecting different severity levels.
	 */
	public SeverityFilterPanel() {
		super();
		this.setLayout(new GridBagLayout());
		// One checkbox per severity level, in enum order; INFO starts unchecked and all other
		// levels checked.
		severityChcks = new JCheckBox[TTLogEntry.TTDiagLogEntryLevel.values().length];
		int checkBoxNumber = 0;

		for (TTLogEntry.TTDiagLogEntryLevel severityLevel : TTLogEntry.TTDiagLogEntryLevel.values()) {
			severityChcks[checkBoxNumber] = new JCheckBox(severityLevel.toString());
			if (severityLevel == TTLogEntry.TTDiagLogEntryLevel.INFO)
				severityChcks[checkBoxNumber].setSelected(false);
			else
				severityChcks[checkBoxNumber].setSelected(true);

			// The last checkbox takes vertical weight 1 so the row sits at the top of the panel.
			this.add(severityChcks[checkBoxNumber], new GridBagConstraints(checkBoxNumber, 0, 1, 1, 1, (checkBoxNumber == severityChcks.length - 1) ? 1 : 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
			++checkBoxNumber;
		}
		this.add(removeThisFilter, new GridBagConstraints(checkBoxNumber, 0, 1, 1, 1, 0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
	}

	/**
	 * Implementation of the abstract inherited method to add the filter panel
	 * to the list of filters.
	 */
	@Override
	protected boolean addFilterToLatest() {
		ArrayList<TTLogEntry.TTDiagLogEntryLevel> selectedSeverityLevels = new ArrayList<TTLogEntry.TTDiagLogEntryLevel>();
		for (JCheckBox severityLevel : severityChcks) {
			if (severityLevel.isSelected()) {
				for (TTLogEntry.TTDiagLogEntryLevel level : TTLogEntry.TTDiagLogEntryLevel.values()) {
					// Checkbox text is matched back to a level by its toString, so renaming a
					// level's text must keep the two equal.
					if (level.toString().equalsIgnoreCase(severityLevel.getText())) {
						selectedSeverityLevels.add(level);
					}
				}
			}
		}
		// The severity set is replaced, not merged, and this panel always reports valid, even with
		// no box ticked.
		filter.getMsgTypes().clear();
		filter.getMsgTypes().addAll(selectedSeverityLevels);
		return true;
	}
}
