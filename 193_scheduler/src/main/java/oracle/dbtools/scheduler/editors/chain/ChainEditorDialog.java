/*
 * Builds a dialog with two editable grids, one above the other, that load the steps and the rules
 * of the scheduler chain selected in the IDE. The constructor takes the chain from the context's
 * node and builds each grid's SQL from the chain's object name through createSqlForStep and
 * createSqlForRule. It then opens each grid at once, and each grid's controller handles its own
 * commit and rollback.
 */
package oracle.dbtools.scheduler.editors.chain;

import java.awt.Toolkit;
import java.net.URL;
import java.util.concurrent.ExecutionException;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.controls.IActionUpdater;
import oracle.dbtools.raptor.controls.grid.EditableResultSetTable;
import oracle.dbtools.raptor.controls.grid.RaptorEditableGridTaskWrapper;
import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.ide.Context;
import oracle.ide.IdeMainWindow;
import oracle.ide.controls.Toolbar;

/**
 * Dialog showing editable grids for the steps and the rules of a scheduler chain.
 */
public class ChainEditorDialog extends JEWTDialog {
    private JSplitPane splitPane;
        
    private EditableResultSetTable stepTable;
    private JScrollPane stepTableScroll;
    private EditableResultSetTable ruleTable;
    private JScrollPane ruleTableScroll;
  
    /**
     * Ends with an equals sign so that createSqlForStep can append the chain name as a quoted
     * literal, which means rows are filtered by chain name alone.
     */
    private String STEP_QUERY = 
                "select \"STEP_NAME\", \"PROGRAM_NAME\", \"EVENT_SCHEDULE_NAME\", \"STEP_TYPE\", \"OWNER\", \"CHAIN_NAME\", " +
                        " \"PROGRAM_OWNER\", \"SKIP\", \"PAUSE\" ,\"RESTART_ON_FAILURE\" " +
                        "from \"SYS\".\"ALL_SCHEDULER_CHAIN_STEPS\" " +
                        "where \"CHAIN_NAME\" = ";
    /**
     * Selects the columns in the order owner, chain name, rule owner, rule name, condition,
     * action, comments, and ends ready for the quoted chain name in the same way.
     */
    private String RULE_QUERY = 
        "select OWNER,CHAIN_NAME,RULE_OWNER,RULE_NAME,CONDITION,ACTION,COMMENTS " + 
        " from sys.all_scheduler_chain_rules where CHAIN_NAME = ";
    
    /**
     * Read once in the constructor, before either SQL builder runs; both builders read its object
     * name.
     */
    private DBObject dbObj;
    
    /**
     * The context's node must be a ViewerNode, or the cast throws a ClassCastException before
     * anything is built.
     */
    public ChainEditorDialog(IdeMainWindow parent,Context context) {
        super(parent, "Edit Chain");
        dbObj = ((ViewerNode)context.getNode()).getDBObject();
        // This connection name decides which database both grids query.
        final String dbName = ((ViewerNode)context.getNode()).getDBObject().getConnectionName();
        
        stepTable = 
                new EditableResultSetTable(new IActionUpdater() {
                    // The grid calls this when its state may have changed, and commit and rollback
                    // stay enabled only while the step grid holds unsaved changes.
                    public void updateActions() {
                        stepTable.getController().getCommitAction().setEnabled(
                            stepTable.isChanged());
                        stepTable.getController().getRollbackAction().setEnabled(
                            stepTable.isChanged());
                    }
                });
        // These four settings let the user add, remove, edit and re-query rows, and the rule grid
        // below gets the same four.
        stepTable.setInsertAllowed(true);
        stepTable.setDeleteAllowed(true);
        stepTable.setEditable(true);
        stepTable.setRefreshAllowed(true);
        stepTable.getController().addToolBarActions(new Toolbar());        
        // setQuery comes before open so that the grid has its SQL when it is opened.
        stepTable.setQuery(dbName, createSqlForStep(), null, null);
        // A failed load is reported to the user; the dialog still opens, with an empty step grid.
        try {
            // The task reports in the IDE status bar, and only ExecutionException is caught here,
            // so other exceptions still leave the constructor.
            stepTable.open(new RaptorEditableGridTaskWrapper(
                "Chain Step Table", IRaptorTaskRunMode.IDE_STATUSBAR, false,
                null, null, null, null));
        } catch (ExecutionException e) {
            JOptionPane.showMessageDialog(null, String.valueOf(e.getMessage()), "Edit Chain", JOptionPane.ERROR_MESSAGE);
        }
        
        stepTableScroll = new JScrollPane(stepTable);
        
        // Set up the same way as the step grid, but its updater watches ruleTable.
        ruleTable = 
                new EditableResultSetTable(new IActionUpdater() {
                    public void updateActions() {
                        ruleTable.getController().getCommitAction().setEnabled(
                            ruleTable.isChanged());
                        ruleTable.getController().getRollbackAction().setEnabled(
                            ruleTable.isChanged());
                    }
                });
        ruleTable.setInsertAllowed(true);
        ruleTable.setDeleteAllowed(true);
        ruleTable.setEditable(true);
        ruleTable.setRefreshAllowed(true);
        ruleTable.getController().addToolBarActions(new Toolbar());        
        ruleTable.setQuery(dbName, createSqlForRule(), null, null);
        // As with the step grid, a load failure is reported and the rule grid stays empty.
        try {
            ruleTable.open(new RaptorEditableGridTaskWrapper(
                "Chain Step Table", IRaptorTaskRunMode.IDE_STATUSBAR, false,
                null, null, null, null));
        } catch (ExecutionException e) {
            JOptionPane.showMessageDialog(null, String.valueOf(e.getMessage()), "Edit Chain", JOptionPane.ERROR_MESSAGE);
        }
        
        ruleTableScroll = new JScrollPane(ruleTable);
        
        // Steps sit on top and rules below, and the divider starts at 320 pixels, half of the
        // 640-pixel preferred height.
        splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
            stepTableScroll,ruleTableScroll);
        splitPane.setDividerLocation(320);
        setContent(splitPane);
        
        // The icon's resource path comes from the SchedulerArb string table and is resolved
        // relative to this class, and getResource gives null if nothing is found.
        URL url = 
            ChainEditorDialog.class.getResource(SchedulerArb.getString("PROGRAMUPDATEDIALOG_PRODUCT_ICON"));
        setIconImage(Toolkit.getDefaultToolkit().getImage(url));
        
        setButtonMask(7);
        setPreferredSize(800,640);
    }
    
    
    private String createSqlForRule() {
        // The name keeps its case and each single quote is doubled so it sits inside a SQL string
        // literal; for example O'X becomes 'O''X'.
        String sql = RULE_QUERY + "'"+dbObj.getObjectName().replace("'", "''")+"'";
        return sql;
    }
    
    private String createSqlForStep() {
        // Same quoting as createSqlForRule: keep case, double each quote, wrap in single quotes.
        String sql = STEP_QUERY + "'"+dbObj.getObjectName().replace("'", "''")+"'";
        return sql;
    }

    
    
}
