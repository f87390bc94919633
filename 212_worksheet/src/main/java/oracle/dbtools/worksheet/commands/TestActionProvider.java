/*
 * Offers one worksheet action that, when it is enabled by a named connection, runs "SELECT USER
 * FROM DUAL" on that connection as a TestAction inside a WorksheetTaskWrapper. getActionAt
 * registers an IDE command labelled "Test" before it builds the worksheet action.
 */
package oracle.dbtools.worksheet.commands;

import java.sql.Connection;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.images.RaptorImagesArb;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.worksheet.ActionProvider;
import oracle.dbtools.worksheet.WorksheetAction;
import oracle.dbtools.worksheet.WorksheetContext;
import oracle.dbtools.worksheet.WorksheetResultPanel;
import oracle.dbtools.worksheet.WorksheetTaskWrapper;
import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;
import oracle.javatools.db.DBException;

public class TestActionProvider implements ActionProvider<Void> {

    public static final String TEST_CMD = "Worksheet.Sample";

    public WorksheetTaskWrapper<Void> doAction(String command, WorksheetContext context) {
        if (TEST_CMD.equals(command)) {
            String explain = context.getConnectionName();
            context.getCallback();
            try {
                // The connection is found by name, and a null connection yields no task.
                Connection conn = Connections.getInstance().getConnection(explain);
                if (conn == null) {
                    return null;
                }
                String sql = "SELECT USER FROM DUAL";
                return new WorksheetTaskWrapper<Void>(new TestAction(conn, sql),null,null,context);
            } catch (DBException dbe) {
                // The first stack frame becomes the log message, with the full exception attached,
                // and no task is returned.
                Logger.getLogger(getClass().getName()).log(Level.WARNING, dbe.getStackTrace()[0].toString(), dbe);
                return null;
            }
        }
        return null;
    }
    
    
    
    // Disabled if no connection
    public boolean checkActionEnabled(String code, WorksheetContext context){
        return context.getConnectionName() != null;
    }

    /**
     * Returns an action.
     * 
     * @return the action.
     */
    public WorksheetAction getActionAt(int index) {
        // Only index 0 is valid, matching the single action reported by getActionsCount.
        if (index != 0) {
            throw new ArrayIndexOutOfBoundsException();
        }
        // Registers the command id with the label "Test", mnemonic 'T' and the RUN icon, so the
        // worksheet action built next has an IDE action behind it.
        IdeAction.get(Ide.findOrCreateCmdID(TEST_CMD),null,"Test",null,
                Integer.valueOf((int) 'T'),RaptorImagesArb.getIcon("RUN"),null,true);
        return WorksheetAction.createWorksheetAction(TEST_CMD, WorksheetAction.ActionType.BOTH, 0, 0);
    }

    public int getActionsCount() {
        return 1;
    }

    public WorksheetResultPanel getPanelAt(int index) {
        return null;
    }

    public int getPanelCount() {
        return 1;
    }
}
