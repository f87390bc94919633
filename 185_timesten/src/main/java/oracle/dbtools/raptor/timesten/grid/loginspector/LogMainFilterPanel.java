package oracle.dbtools.raptor.timesten.grid.loginspector;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.javatools.icons.OracleIcons;

/**
 * This class displays the panel responsible for handling "filter" options. It
 * allows the users to add filters to the LogInspector filter list. It has an
 * "Add Filter" button to trigger the addition of Filters. This is preceded by a
 * combo-box through which the type of filter can be selected. There is a
 * container panel which holds the currently added filters.
 */
public class LogMainFilterPanel extends JPanel implements ActionListener {
	private static final long serialVersionUID = 1L;
	protected List<InstanceLogWrapper> instanceLogs;
	private JButton addFilter;
	private ArrayList<TTLogEntryFilterPanel> filters;
	private ArrayList<TTLogEntryFilterPanel> filtersApplied;
	private JComboBox<String> filterChoice;
	private JPanel filtersPanel;
	private JLabel filterOnLbl;
	private TTLogEntryFilterPanel severityFilter;
	private LogFilter latestFilter = LogFilter.getFilterObjectInstance();
	private JButton okBtn;

	private static final String[] FILTER_TYPES = { Messages.getString("TimesTenGrid.LogDate"), //$NON-NLS-1$
			Messages.getString("TimesTenGrid.LogPID"), Messages.getString("TimesTenGrid.LogProgName"), //$NON-NLS-1$
			Messages.getString("TimesTenGrid.LogMsg") }; //$NON-NLS-1$

	public JButton getOkBtn() {
		return okBtn;
	}

	/**
	 * Constructor for the panel. Initializes all the UI components and the
	 * action listeners for each of them.
	 */
	public LogMainFilterPanel() {
		this.setLayout(new GridBagLayout());
		filters = new ArrayList<TTLogEntryFilterPanel>();
		filtersApplied = new ArrayList<TTLogEntryFilterPanel>();
		addFilter = new JButton(OracleIcons.getIcon("add.png")); //$NON-NLS-1$
		filtersPanel = new JPanel(new GridBagLayout());
		filtersPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		filterChoice = new JComboBox<String>();
		filterOnLbl = new JLabel(Messages.getString("TimesTenGrid.LogFilterOn")); //$NON-NLS-1$
		okBtn = new JButton(Messages.getString("TimesTenGrid.validAttribute")); //$NON-NLS-1$

		for (String filterType : FILTER_TYPES)
			filterChoice.addItem(filterType);

		// construct the panel
		this.add(filterOnLbl, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
		this.add(filterChoice, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		this.add(addFilter, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		this.add(new JScrollPane(filtersPanel), new GridBagConstraints(0, 1, 3, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		// The selected item picks the panel type by position in FILTER_TYPES, so the array order
		// must match the four branches below; an item matching none leaves filterPanel null and
		// the next call throws.
		addFilter.addActionListener((ActionEvent event) -> {
			TTLogEntryFilterPanel filterPanel = null;
			String filterType = filterChoice.getSelectedItem().toString();

			if (filterType.equalsIgnoreCase(FILTER_TYPES[0])) {
				filterPanel = new DateFilterPanel();
			} else if (filterType.equalsIgnoreCase(FILTER_TYPES[1])) {
				filterPanel = new PIDFilterPanel();
			} else if (filterType.equalsIgnoreCase(FILTER_TYPES[2])) {
				filterPanel = new ProgramNameFilterPanel();
			} else if (filterType.equalsIgnoreCase(FILTER_TYPES[3])) {
				filterPanel = new MsgFilterPanel();
			}

			// The remove button's parent is assumed to be the filter panel itself, which holds as
			// long as each subclass adds removeThisFilter directly to this.
			filterPanel.getRemoveThisFilterButton().addActionListener((ActionEvent evt) -> {
				removeFocusedFilterPanel((TTLogEntryFilterPanel) ((JButton) evt.getSource()).getParent());
			});

			filters.add(filterPanel);
			updateFilterPanel();
		});

		// The severity filter is always first in both lists and its remove button is disabled, so
		// the list is never empty and the last-row weighting in updateFilterPanel always has a row
		// to act on.
		severityFilter = new SeverityFilterPanel();
		severityFilter.getRemoveThisFilterButton().setEnabled(false);
		filters.add(severityFilter);
		filtersApplied.add(severityFilter);
		updateFilterPanel();
		setNames();
	}

	/**
	 * A helper method to remove a clicked filter from the filters list and to
	 * redraw this filters panel.
	 *
	 * @param filterPanel
	 *            the panel to be removed
	 */
	private void removeFocusedFilterPanel(TTLogEntryFilterPanel filterPanel) {
		filters.remove(filterPanel);
		filtersPanel.remove(filterPanel);
		updateFilterPanel();
	}

	/**
	 * A helper method to redraw the "filters" panel based on the filters added
	 * to the panel.
	 */
	private void updateFilterPanel() {
		// Every listed panel is detached before re-adding so each gets a fresh row index; adding
		// without removing would keep stale constraints.
		for (TTLogEntryFilterPanel filterPanel : filters) {
			filtersPanel.remove(filterPanel);
		}
		for (int panelIndex = 0; panelIndex < filters.size(); panelIndex++) {
			// Only the last row gets vertical weight 1, which pushes all filters to the top of the
			// scroll area; with three filters, rows 0 and 1 get 0 and row 2 gets 1.
			filtersPanel.add(filters.get(panelIndex), new GridBagConstraints(0, panelIndex, 1, 1, 1, (panelIndex == filters.size() - 1 ? 1 : 0), GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		}
		filtersPanel.revalidate();
		filtersPanel.repaint();
	}

	/**
	 * This method calls the addFilterToLatest() for each of the filter panels
	 * in the filters list. On the basis of the return value of this method the
	 * validity of the entry made by a user for the filter panel is determined
	 * and next course of action is determined whether to add the filter to the
	 * filter list or not.
	 *
	 * @return <code>true</code> if the filter is added to the list
	 *         successfully, <code>false</code> otherwise.
	 */
	protected boolean isValidFilter() {

		// The first pass only validates and marks bad panels with a red border; because
		// addFilterToLatest also writes into the shared filter, that pass can leave partial
		// entries behind.
		boolean passValidation = true;
		for (TTLogEntryFilterPanel filter : filters) {
			if (!filter.addFilterToLatest()) {
				filter.setBorder(BorderFactory.createLineBorder(Color.red));
				passValidation = false;
			} else
				filter.setBorder(BorderFactory.createEmptyBorder());
		}

		if (passValidation) {

			// The shared filter is cleared and filled again in a second pass so the saved state
			// holds exactly one entry per current panel, with none duplicated from the validation
			// pass.
			latestFilter.clearFilter();

			for (TTLogEntryFilterPanel filter : filters) {
				if (!filter.addFilterToLatest()) {
					filter.setBorder(BorderFactory.createLineBorder(Color.red));
					passValidation = false;
				} else
					filter.setBorder(BorderFactory.createEmptyBorder());
			}

			// filtersApplied becomes a snapshot of the panels that passed, which
			// restoreFilterPanels later falls back to.
			filtersApplied.clear();
			filtersApplied.addAll(filters);
			latestFilter.saveFilter();
		}

		return passValidation;
	}

	/**
	 * Restores the filter list and the filters panel to the last applied
	 * filters, discarding unsaved changes made by the user.
	 */
	public void restoreFilterPanels() {
		// Panels currently shown are removed before the applied set is laid out, so panels added
		// since the last apply disappear from view.
		for (TTLogEntryFilterPanel filterPanel : filters) {
			filtersPanel.remove(filterPanel);
		}
		for (int panelIndex = 0; panelIndex < filtersApplied.size(); panelIndex++) {
			filtersPanel.add(filtersApplied.get(panelIndex), new GridBagConstraints(0, panelIndex, 1, 1, 1, (panelIndex == filtersApplied.size() - 1 ? 1 : 0), GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		}
		filtersPanel.revalidate();
		filtersPanel.repaint();
		// filters is replaced only after the layout is rebuilt, because the removal loop above
		// must walk the current list.
		filters.clear();
		filters.addAll(filtersApplied);
	}

	/**
	 * A clean up method which gives a list of only filter panels having valid
	 * inputs from the user.
	 */
	protected void clearInvalidFilters() {
		// Walking backwards keeps the remaining indices valid while removing; each call also
		// writes valid panels into the shared filter as a side effect.
		for (int index = filters.size() - 1; index >= 0; index--) {
			if (!filters.get(index).addFilterToLatest()) {
				filters.remove(index);
			}
		}
	}

	/**
	 * Does nothing.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
	}

	/**
	 * A method to set names for the objects in this dialog.
	 */
	private void setNames() {
		addFilter.setName("addFilter"); //$NON-NLS-1$
		filterChoice.setName("filterChoice"); //$NON-NLS-1$
		filterOnLbl.setName(Messages.getString("TimesTenGrid.LogFilterOn")); //$NON-NLS-1$
		okBtn.setName(Messages.getString("TimesTenGrid.validAttribute")); //$NON-NLS-1$
	}
}
