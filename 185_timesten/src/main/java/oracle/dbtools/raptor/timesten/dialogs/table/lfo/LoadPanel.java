/*
 * Shows a LoadTablesTable in a scroll pane. On the summary page it stacks the table above a titled
 * StatusPanel and keeps the status panel showing whichever row is selected. Otherwise the table
 * alone fills the panel.
 */
package oracle.dbtools.raptor.timesten.dialogs.table.lfo;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import oracle.dbtools.raptor.timesten.Messages;

public class LoadPanel extends JPanel implements ListSelectionListener {

	private static final long serialVersionUID = 1L;
	private JPanel _tablePanel;
	private StatusPanel _statusPanel;
	private LoadTablesTable _loadsTable;
	/**
	 * -1 means no row is shown in the status panel; valueChanged compares against it to ignore
	 * repeated events for the same row.
	 */
	private int currentSelectedRowIndex = -1;
	/**
	 * Three localized index-creation choices shared by all instances.
	 */
	static String[] indexOpt = { Messages.getString(
			"LoadTablesFromOracle.indexCreationOption1"), Messages.getString(
			"LoadTablesFromOracle.indexCreationOption2"), Messages.getString(
					"LoadTablesFromOracle.indexCreationOption3") };

	public LoadPanel(LoadTablesTable tt, boolean isSummaryPage) {
		_tablePanel = new JPanel(new BorderLayout());
		_tablePanel.add(new JScrollPane(tt), BorderLayout.CENTER);
		_loadsTable = tt;
		if (isSummaryPage) {
			addSummaryComponents();
		} else {
			setLayout(new BorderLayout(0, 5));
			this.add(_tablePanel, BorderLayout.CENTER);
		}
	}

	/**
	 * Null unless the panel was built as a summary page.
	 */
	public StatusPanel getStatusPanel() {
		return _statusPanel;
	}

	private void addSummaryComponents() {
		this.setLayout(new GridBagLayout());

		_tablePanel.setBorder(BorderFactory.createTitledBorder(Messages
				.getString("TimesTen.common.tables")));
		// Starts on an empty row until a table row is selected.
		_statusPanel = new StatusPanel(new LoadTableRow("", "", "", ""),
				_loadsTable);
		_statusPanel.setBorder(BorderFactory.createTitledBorder(Messages
				.getString("TimesTen.common.status")));
		int row = 0;
		this.add(_tablePanel, new GridBagConstraints(0, row++, 1, 1, 1.0, 1.0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets(5,
						5, 5, 5), 0, 0));
		this.add(_statusPanel, new GridBagConstraints(0, row, 1, 1, 1.0, 1.0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets(5,
						5, 5, 5), 0, 0));

		// Only one row is ever shown in the status panel, so the listener is attached only in
		// summary mode.
		_loadsTable.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		_loadsTable.getSelectionModel().addListSelectionListener(this);
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {

		// Ignores cleared selections (-1) and reselection of the shown row; the selected view
		// index is used directly to index getData().
		if (_loadsTable.getSelectedRow() != currentSelectedRowIndex
				&& _loadsTable.getSelectedRow() != -1) {
			LoadTableRow row = _loadsTable.getData().get(
					_loadsTable.getSelectedRow());
			_statusPanel.changeLoadTableRow(row);
			currentSelectedRowIndex = _loadsTable.getSelectedRow();
		}

	}

	/**
	 * After a reset the next selection refreshes the status panel, even if it is the same row.
	 */
	public void clearCurrentSelectedRowIndex() {
		currentSelectedRowIndex = -1;
	}

}
