/*
 * Wizard page that shows the tables picked on earlier pages and loads them from Oracle into
 * TimesTen when the wizard's custom button is pressed. onEntry builds the components once, wires
 * the custom button to this page and copies the rows from the context's "TABLES" entry into the
 * table; onExit unwires the button, returns the rows to the context on backward moves and empties
 * the table. While loading, OracleTableLoader calls back through the LoaderPanel, ComponentEnabler
 * and TableRefresher methods to refresh rows, read the index options and enable Finish.
 */
package oracle.dbtools.raptor.timesten.dialogs.table.load;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.TimesTenPassthrough;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

public class LoadTraversablePanel extends DefaultTraversablePanel implements ActionListener, ComponentEnabler, TableRefresher, LoaderPanel {
	private static Logger _logger = Logger.getLogger(LoadTraversablePanel.class.getPackage().getName());
	private LoadPanel _panel;
	/**
	 * Keeps the components from being rebuilt when the page is entered again.
	 */
	private boolean initialized;
	private LoadTablesTable _loadTable;
	private TraversableContext dataContext;
	private TimesTenPassthrough _passthrough;
	private DBObject _dbObject;

	@Override
	public void onEntry(TraversableContext data) {
		// Must be set before init, which reads the passthrough from this context.
		dataContext = data;

		if (!initialized) {
			init((DBObject) data.get("DBOBJECT"));
		}
		TMCWizMain main = TMCWizMain.getInstance();

		main.setCustomButtonText(Messages.getString("LoadTablesFromOracle.loadTables"));
		main.setCustomButtonVisible(true);
		main.setCustomButtonEnabled(true);
		// The listener added here is removed in onExit, so the custom button starts a load only
		// while this page is shown.
		main.addActionListenerCustomButton(this);

		displayInfo();
		data.getWizardCallbacks().wizardEnableButtons(true, false, false);
	}

	@Override
	public void onExit(TraversableContext data) throws TraversalException {
		TMCWizMain main = TMCWizMain.getInstance();

		main.setCustomButtonVisible(false);
		main.setCustomButtonEnabled(false);
		main.removeActionListenerCustomButton(this);
		// Only a backward move hands the rows back, as a new list copied before the table is
		// emptied below.
		if (data.getDirection() == TraversableContext.BACKWARD_TRAVERSAL) {
			data.put("TABLES", new ArrayList<LoadTableRow>(_loadTable.getData()));
		}
		// Emptying the table keeps the next onEntry from showing each row twice, since displayInfo
		// appends without checking.
		_loadTable.deleteAllRows();
	}

	@Override
	public Object getExitTransition() {
		return getTransition();
	}

	private Object getTransition() {
		// Always null.
		return null;
	}

	/**
	 * Renderer showing the load status icon next to the text
	 *
	 */
	private class IconTextCellRenderer extends DefaultTableCellRenderer {
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int rowIndex, int colIndex) {
			LoadTablesTable loadTable = (LoadTablesTable) table;

			// The superclass call applies selection colours and focus border before the text and
			// icon are set.
			JLabel c = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, rowIndex, colIndex);
			c.setText(value.toString());

			// The status is read from this page's table data at rowIndex, not from the table
			// passed in.
			List<LoadTableRow> data = _loadTable.getData();

			// The error icon is scaled to 12 by 12 pixels on every call.
			Image iconImage = Common.iconToImage(Common.ERROR_ICON).getScaledInstance(12, 12, Image.SCALE_SMOOTH);
			ImageIcon advanceIcon = new ImageIcon(iconImage);
			// LOADED shows the OK icon, the four error statuses show the small error icon, and
			// every other status shows none.
			if ((data.get(rowIndex)).getStatus().getValue() == Common.LoadStatus.LOADED.getValue()) {
				c.setIcon(Common.OK_ICON);
			} else if ((data.get(rowIndex)).getStatus().getValue() == Common.LoadStatus.FATAL_ERROR.getValue()
			        || (data.get(rowIndex)).getStatus().getValue() == Common.LoadStatus.ERROR.getValue()
			        || (data.get(rowIndex)).getStatus().getValue() == Common.LoadStatus.LOADED_ERROR.getValue()
			        || (data.get(rowIndex)).getStatus().getValue() == Common.LoadStatus.SQL_EXCEPTION.getValue()) {// Error conditions
				c.setIcon(advanceIcon);
			} else {
				c.setIcon(null);
			}

			setHorizontalAlignment(CENTER);
			return c;
		}
	}

	/**
	 * Inserts all the components in the panel
	 *
	 * @param dbObject The database object.
	 */
	private void init(DBObject dbObject) {
		setLayout(new BorderLayout());

		_loadTable = new LoadTablesTable(this, dbObject);
		// Use the icon renderer for the status column
		TableColumnModel columnModel = _loadTable.getColumnModel();
		// The status column moves with the mode: CTMC index by default, the Acadia index in Acadia
		// mode, and the grid index when Acadia and grid both hold.
		int statusIndex = Common.ColIdx.CTMC.getValue();
		if (Common.isAcadia()) {
			statusIndex = Common.AcadiaColIdx.STATUS.getValue();
			if (Common.isGrid()) {
				statusIndex = Common.GridColIdx.STATUS.getValue();
			}
		}
		columnModel.getColumn(statusIndex).setCellRenderer(new IconTextCellRenderer());

		// Passing true adds the index creation options above the titled table panel.
		_panel = new LoadPanel(_loadTable, true);

		add(_panel, BorderLayout.CENTER);

		_dbObject = dbObject;
		// The passthrough comes from the context entry put there by an earlier step.
		_passthrough = (TimesTenPassthrough) dataContext.get("TIMESTENPASSTHROUGH");
		initialized = true;
	}

	/**
	 * Displays the load information
	 */
	private void displayInfo() {
		@SuppressWarnings("unchecked")
		List<LoadTableRow> ttTablesList = (List<LoadTableRow>) dataContext.get("TABLES");

		for (LoadTableRow row : ttTablesList) {
			_loadTable.addRow(row);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// All wizard buttons and the custom button are disabled so a second load can't start while
		// one runs.
		dataContext.getWizardCallbacks().wizardEnableButtons(false, false, false);

		TMCWizMain.getInstance().setCustomButtonEnabled(false);
		load();
	}

	/**
	 * Load the selected tables to the corresponding TimesTen tables
	 */
	private void load() {
		OracleTableLoader loader = new OracleTableLoader(_dbObject);
		try {
			// Loads the rows from the data context, not those shown in the table. Failures are
			// logged and the buttons are enabled again as on entry.
			loader.loadData((List<LoadTableRow>) dataContext.get("TABLES"), this);
		} catch (Exception e) {
			_logger.log(Level.SEVERE, "Error while loading tables into TimesTen", e);
			// On failure the buttons return to the state set in onEntry so the user can retry.
			dataContext.getWizardCallbacks().wizardEnableButtons(true, false, false);
			TMCWizMain.getInstance().setCustomButtonEnabled(true);

		}
	}

	@Override
	public void setEnabledComponents(boolean isEnabled) {
		// Only the index combo box and check box are affected; the table keeps its state.
		_panel.setEnabledIndexComponents(isEnabled);
	}

	@Override
	public void refreshTheCompleteTable() {
		_loadTable.refreshTheCompleteTable();
	}

	@Override
	public void refreshRow(int row) {
		_loadTable.refreshRow(row);
	}

	@Override
	public String getIndexCreationPolicy() {
		return _panel.getIndexCreationPolicy();
	}

	@Override
	public TimesTenPassthrough getPassthrough() {
		return _passthrough;
	}

	@Override
	public void refreshStatusCell(int row) {
		_loadTable.refreshStatusCell(row);
	}

	/**
	 * @return the data context
	 */
	public TraversableContext getDataContext() {
		return dataContext;
	}

	@Override
	public boolean createIndexesOnlyWhenNoErrors() {
		return _panel.createIndexesOnlyWhenNoErrors();
	}

	@Override
	public void enableFinish() {
		// After loading only Finish stays enabled and the rows can no longer be edited.
		getDataContext().getWizardCallbacks().wizardEnableButtons(false, false, true);
		_loadTable.setEditable(false);
	}

	@Override
	public Component getLoadComponent() {
		// The page itself holds the table of loads.
		return this;
	}
}
