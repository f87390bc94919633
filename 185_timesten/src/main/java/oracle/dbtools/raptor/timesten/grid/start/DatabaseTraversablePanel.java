/*
 * Lists the grid's created databases with whether each is loaded, and loads then opens every
 * database that is not loaded. Unlike the data instance page, entry does not fetch the list.
 * updateStatus first refreshes the statuses through the grid, then replaces the list with the
 * grid's created databases, sets allRight and updates the buttons and table on the Swing event
 * thread. Until that first round the table is empty and the action has nothing to go over.
 */
package oracle.dbtools.raptor.timesten.grid.start;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.json.JsonException;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.BaseTraversablePanel;
import oracle.dbtools.raptor.timesten.grid.Common;
import oracle.dbtools.raptor.timesten.grid.GridCommand;
import oracle.dbtools.raptor.timesten.grid.object.DatabaseObject;
import oracle.dbtools.raptor.timesten.grid.object.GridCommandException;
import oracle.ide.panels.TraversableContext;

/**
 * The start grid wizard's last page: each created database with its load state; the action loads
 * and opens the databases that are not loaded.
 */
public class DatabaseTraversablePanel extends BaseTraversablePanel {
    private static final long serialVersionUID = 1L;
    private static final String[] HEADER = { Messages.getString("TimesTenGrid.databaseColumn"), Messages.getString("TimesTen.common.status") }; //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * Filled only by updateStatus; the model reads this field, so each new list shows after
     * fireTableDataChanged.
     */
    private List<DatabaseObject> databases = new ArrayList<>();

    public DatabaseTraversablePanel() {
        super(true);
        initGUI();
    }

    @Override
    protected void initGUI() {
        super.initGUI();
        model = new AbstractTableModel() {
            public int getRowCount() {
                return databases.size();
            }

            public int getColumnCount() {
                return HEADER.length;
            }

            @Override
            public String getColumnName(int column) {
                return HEADER[column];
            }

            public Object getValueAt(int row, int column) {
                DatabaseObject db = databases.get(row);
                // Column 0 is the name; any other column shows the loaded flag as "true" or
                // "false".
                return column == 0 ? db.getName() : Boolean.toString(db.getDBStatus().isLoaded());
            }
        };
        add(new JScrollPane(new JTable(model)), new GridBagConstraints(0, 1, 4, 1, 1, 1, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    }

    @Override
    public void onEntry(TraversableContext dataContext) {
        this.dataContext = dataContext;
        dataContext.getWizardCallbacks().wizardEnableButtons(true, false, false);
        launchUpdater();
    }

    @Override
    public void onExit(TraversableContext dataContext) {
        shutdownAutoRefresh();
    }

    @Override
    protected void executeCommand() {
        // Loaded databases are skipped, so running the action again touches only those still
        // unloaded.
        for (DatabaseObject db : databases) {
            if (db.getDBStatus().isLoaded()) {
                continue;
            }
            try {
                worker.firePropertyChange("message", null, MessageFormat.format(Messages.getString("TimesTenGrid.loadingDBCommand"), db.getName())); //$NON-NLS-1$ //$NON-NLS-2$
                // Each command is prepared with this database's name right before it is executed,
                // and load runs before open.
                GridCommand load = GridCommand.LOAD_DATABASE;
                load.prepareCommand(db.getName());
                printMessageInPanel(currentGrid.getExecutor().executeCommandGetString(load, true));
                GridCommand open = GridCommand.OPEN_DATABASE;
                open.prepareCommand(db.getName());
                printMessageInPanel(currentGrid.getExecutor().executeCommandGetString(open, true));
            } catch (GridCommandException e) {
                logger.severe(e.getMessage());
                printMessageInPanel(e.getMessage());
            }
        }
    }

    @Override
    protected void updateStatus(boolean showInfoMsg) throws GridCommandException, JsonException {
        worker.firePropertyChange("message", null, Messages.getString("TimesTenGrid.updateDBsStatus")); //$NON-NLS-1$ //$NON-NLS-2$
        currentGrid.updateDatabasesStatus();
        // The list is taken after updateDatabasesStatus so that its load states are the refreshed
        // ones.
        databases = currentGrid.getCreatedDatabases();
        updateLastRefresh();
        // allRight holds when the loaded count given by Common equals the list size.
        allRight = Common.loadedDBsCount(databases, false) == databases.size();
        SwingUtilities.invokeLater(() -> {
            enableWizardButtons();
            actionBtn.setEnabled(!allRight);
            model.fireTableDataChanged();
        });
    }

    @Override
    protected void enableWizardButtons() {
        // Here allRight or a pressed action button goes in the third place of wizardEnableButtons,
        // where the data instance page puts it in the second.
        dataContext.getWizardCallbacks().wizardEnableButtons(true, false, allRight || actionBtnClicked);
    }
}
