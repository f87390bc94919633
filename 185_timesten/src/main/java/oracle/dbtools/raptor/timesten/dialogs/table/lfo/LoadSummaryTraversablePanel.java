/*
 * Summary page of a table-loading wizard that shows the rows gathered earlier and reports their
 * load results. On first entry it builds a LoadTablesTable inside a LoadPanel and fills it from
 * the wizard context's "TABLES" list, then selects the first row and sets the wizard buttons. On
 * exit, when Common.isAcadia() holds and a row's load result has errors, it offers to save the
 * profile and saves an error log. Load options and the passthrough are read from the same context
 * under fixed keys.
 */
package oracle.dbtools.raptor.timesten.dialogs.table.lfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.TimesTenPassthrough;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Ide;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.javatools.dialogs.MessageDialog;

public class LoadSummaryTraversablePanel extends DefaultTraversablePanel implements TableRefresher, LoaderPanel {
    private static final long serialVersionUID = 1L;

    private LoadPanel _panel;
    private LoadTablesTable _loadTable;
    /**
     * Guards init so returning to this page does not rebuild the components or add the rows twice.
     */
    private boolean initialized;
    /**
     * Replaced on every entry; the getters below read it, so they need onEntry to have run first.
     */
    private TraversableContext dataContext;

    public LoadSummaryTraversablePanel() {
        super();
    }

    @Override
    public void onEntry(TraversableContext dataContext) {
        this.dataContext = dataContext;

        // Only the first entry builds and fills the table; later entries keep the existing rows.
        if(!initialized) {
            init((DBObject) dataContext.get("DBOBJECT"));
            displayInfo();
        }

        //select 1st row if any
        if(_loadTable.getRowCount() > 0) {
            // Guarded because the table may hold no rows.
            _loadTable.setRowSelectionInterval(0,0);
        }
        dataContext.getWizardCallbacks().wizardEnableButtons(false, false, true);
    }

    @Override
    public void onExit (TraversableContext context) throws TraversalException {
        // Runs each time the page is left.
        saveProfileIfRequired();
    }

    public void saveProfileIfRequired() {

        if(Common.isAcadia()) {
            for(LoadTableRow row : _loadTable.getData()) {
                if(row.getLoadDataResult() != null) {
                    // The first row with any error triggers the prompt; the break below means
                    // three failed rows still give one prompt and one log.
                    if(row.getLoadDataResult().getErrors().size() > 0) {
                        //offer to save the profile
                        if(MessageDialog.confirm(Ide.getMainWindow(),
                                                 Messages.getString("LoadTablesFromOracle.errorSaveProfileConfirm"),
                                                 Messages.getString("LoadTablesFromOracle.saveProfile"),
                                                 null,
                                                 true)) {
                            // The profile is saved only if the user confirms, while the error log
                            // below is saved either way.
                            _panel.getStatusPanel().saveProfile();
                        }
                        //save the error log
                        Common.saveErrorLog(_loadTable.getData());
                        break;
                    }
                }
            }
        }
    }

    private void init(DBObject object) {
        setLayout(new BorderLayout());

        _loadTable = new LoadTablesTable(this, object, false);
        _panel = new LoadPanel(_loadTable, true);

        add(_panel, BorderLayout.CENTER);

        // Set only after the components exist, so a failure above leaves the page to be built
        // again on next entry.
        initialized = true;
    }

    private void displayInfo() {
        // Rows are added in list order and the whole table is refreshed once afterwards rather
        // than per row.
        for(LoadTableRow row : (List<LoadTableRow>)dataContext.get("TABLES")) {
            _loadTable.addRow(row);
        }

        _loadTable.refreshTheCompleteTable();
    }

    @Override
    public void updateOnFinish() {
        //nothing
    }

    public void refreshTheCompleteTable() {
        // Forwards to the table so callers holding this panel as a TableRefresher reach the
        // table's own refresh.
        _loadTable.refreshTheCompleteTable();
    }

    public void refreshRow(int rowIndex) {
        _loadTable.refreshRow(rowIndex);
    }

    public TraversableContext getDataContext() {
        return dataContext;
    }

    @Override
    public LoadOptions getLoadOptions() {
        // Looked up on each call, so it reflects whatever the context holds at that moment.
        return (LoadOptions)dataContext.get("LOAD_OPTIONS");
    }

    @Override
    public TimesTenPassthrough getPassthrough() {
        return (TimesTenPassthrough)dataContext.get("TIMESTENPASSTHROUGH");
    }

    @Override
    public Component getLoadComponent() {
        return this;
    }
}
