/*
 * Offers a save action that writes the editor's current text back into a scratch worksheet's SQL
 * object. doAction reads the text from the worksheet context and hands it to updateSQLObj.
 * checkActionEnabled turns the action off while the worksheet reports its SQL as saved. The action
 * itself is static and shared, while each provider keeps its own list.
 */
package oracle.dbtools.migration.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.Action;

import oracle.dbtools.worksheet.ActionProvider;
import oracle.dbtools.worksheet.WorksheetAction;
import oracle.dbtools.worksheet.WorksheetContext;
import oracle.dbtools.worksheet.WorksheetResultPanel;
import oracle.dbtools.worksheet.WorksheetTaskWrapper;

public class SQLObjSaveProvider implements ActionProvider<Void> {

    private static final Logger LOGGER =
            Logger.getLogger(AScratchWorksheet.class.getName());
    /**
     * Held per instance; each constructor adds SAVE_ACTION once to its own list.
     */
    private final List<WorksheetAction> m_actions = new ArrayList<>();
    private AScratchWorksheet m_ws = null;

    public static final String SAVE_CMD
            = "ScratchEditor.SaveSQLObj";
    private static final WorksheetAction SAVE_ACTION =
            WorksheetAction.createWorksheetAction(
                    SAVE_CMD,
                    WorksheetAction.ActionType.BOTH,
                    3,
                    -1.1d
            );

    public SQLObjSaveProvider(AScratchWorksheet ws) {
        // Each new provider sets the icon on the shared IDE action again, using the save icon from
        // Messages.
        SAVE_ACTION.getIdeAction(SAVE_CMD).putValue(
                Action.SMALL_ICON, Messages.getIcon(Messages.SAVE_ICON));
        m_actions.add(SAVE_ACTION);
        m_ws = ws;
    }

    /* ActionProvider */
    @Override
    public int getActionsCount() {
        return m_actions.size();
    }

    @Override
    public WorksheetAction getActionAt(int index) {
        return m_actions.get(index);
    }

    public int getPanelCount() {
        return 0;
    }

    public WorksheetResultPanel getPanelAt(int index) {
        return null;
    }

    public WorksheetTaskWrapper<Void> doAction(String actionId,
                                               WorksheetContext context) {
        String textReplace = context.getEditor().getText();
        m_ws.updateSQLObj(textReplace);
        // Returning null means no task is run; the update above has already happened on the
        // calling thread.
        return null;
    }

    public boolean checkActionEnabled(String actionId,
                                      WorksheetContext context) {
        // Enabled only while isSavedSQL is false; once it reports true, the action stays disabled
        // until the worksheet reports unsaved SQL again.
        if (m_ws.isSavedSQL() == true) {
            return false;
        } else {
            return true;
        }
    }
}
