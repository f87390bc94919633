package oracle.dbtools.worksheet.commands;

import oracle.dbtools.worksheet.ActionProvider;
import oracle.dbtools.worksheet.WorksheetAction;
import oracle.dbtools.worksheet.WorksheetContext;
import oracle.dbtools.worksheet.WorksheetResultPanel;
import oracle.dbtools.worksheet.WorksheetTaskWrapper;
import oracle.dbtools.worksheet.sqlhistory.SqlHistoryDockableFactory;
import oracle.ide.Context;
import oracle.ide.docking.DockUtil;

/**
 * Class HistoryActionProvider
 */
public class HistoryActionProvider implements ActionProvider<Void> {

    public static final String HISTORY_CMD = "Worksheet.History";

    public boolean checkActionEnabled(String code, WorksheetContext context){
        return true;
    }

    /**
     * Reacts to commands caused by user actions in the UI.
     * <p>
     * If the <code>command</code> parameter is a special command, for example
     * one coming from tooltips, a status-bar button or the welcome panel,
     * handles it accordingly. Takes no action otherwise.
     * <p>
     * It is not specified when related <code>EDIT_CMD_*</code> commands are
     * disabled or enabled again.
     * <p>
     * 
     * @param command
     *            the action to perform.
     * @param context
     *            the worksheet context.
     * @return a <code>WorksheetTaskWrapper</code> for enabling and disabling
     *         the controls.
     * @see WorksheetTaskWrapperSupport
     */
    public WorksheetTaskWrapper<Void> doAction(String command, WorksheetContext context) {
        // Commands that belong to other providers are ignored.
        if (HISTORY_CMD.equals(command)) {
            // No IDE context is needed; showSqlHistory does not read its argument.
            showSqlHistory(null);
        }
        return null;
    }

    /**
     * Returns an action at an index.
     * <p>
     * Returns an action at the specified index. The range is between 0 and
     * <code>getActionsCount() - 1</code>.
     * 
     * @param index
     *            the index, where the action must be returned.
     * @return the action at the specified index.
     * @throws ArrayIndexOutOfBoundsException
     *             if index is &lt; 0 or &gt; <code>getActionsCount()</code>
     */
    public WorksheetAction getActionAt(int index) {
        // A new action object is built on every call, and any index is accepted, even though the
        // count is 1.
        return WorksheetAction.createWorksheetAction(HISTORY_CMD, WorksheetAction.ActionType.BOTH, 3, 0);
    }

    /**
     * Returns a number of actions this provider has.
     * <p>
     * This value must be the same for every instance of
     * <code>ActionProvider</code>, which class implements it.
     * 
     * @return the number of actions, which this provider has.
     */
    public int getActionsCount() {
        return 1;
    }

    /**
     * Returns a panel at an index.
     * <p>
     * Returns an additional panel at the specified index. The range is between
     * 0 and <code>getPanelCount() - 1</code>.
     * <p>
     * The returned <code>WorksheetResultPanel</code> can be, for example, [a]
     * installed to the results panel, or [b] put to a dockable.
     * 
     * @param index
     *            the index, where the panel must be returned.
     * @return the panel at the specified index.
     * @throws ArrayIndexOutOfBoundsException
     *             if index is &lt; 0 or &gt; <code>getPanelCount()</code>
     */
    public WorksheetResultPanel getPanelAt(int index) {
        return null;
    }

    /**
     * Returns a number of panels this provider has.
     * <p>
     * This value must be the same for every instance of
     * <code>ActionProvider</code>, which class implements it. This may, but
     * should not, call out into UI, because it is used when creating the
     * worksheet.
     * 
     * @return the number of panels, which this provider has.
     */
    public int getPanelCount() {
        return 0;
    }

    /**
     * Shows the SQL history dockable window.
     */
    public static void showSqlHistory(Context context) {
        DockUtil.showDockableWindow(SqlHistoryDockableFactory.getSqlHistoryDockable());
    }
    
}
