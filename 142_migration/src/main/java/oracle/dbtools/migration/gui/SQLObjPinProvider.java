/*
 * Supplies a single pin action to the worksheet action framework. The action and its list are
 * static, so every provider reports the same list, and the constructor only refreshes the icon and
 * adds the action when it is absent. doAction returns no task, the action is always enabled, and
 * no result panels are offered.
 */
package oracle.dbtools.migration.gui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;

import oracle.dbtools.worksheet.ActionProvider;
import oracle.dbtools.worksheet.WorksheetAction;
import oracle.dbtools.worksheet.WorksheetContext;
import oracle.dbtools.worksheet.WorksheetResultPanel;
import oracle.dbtools.worksheet.WorksheetTaskWrapper;
import oracle.javatools.icons.OracleIcons;

public class SQLObjPinProvider implements ActionProvider<Void> {
    public static final String PIN_CMD
            = "ScratchEditor.PinSQLObj";
    private static final WorksheetAction PIN_ACTION =
            WorksheetAction.createWorksheetAction(
                    PIN_CMD,
                    WorksheetAction.ActionType.BOTH,
                    0,
                    1.0d
            );
    private SQLObjTargetWorksheet m_ws = null;

    /**
     * Each construction sets the icon again; the shared action is added to the static list only
     * once, however many providers exist.
     */
    public SQLObjPinProvider(SQLObjTargetWorksheet ws) {
        // Each new provider sets the small icon again on the IDE action behind PIN_CMD; since that
        // action is shared, the last write wins.
        PIN_ACTION.getIdeAction(
                PIN_CMD).putValue(
                Action.SMALL_ICON, OracleIcons.getIcon("pin.png"));
        // The contains check keeps the shared list at one entry, so getActionsCount stays 1
        // however many providers are made.
        if (!m_actions.contains(PIN_ACTION)) {
            m_actions.add(PIN_ACTION);
        }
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
        return null;
    }

    public boolean checkActionEnabled(String actionId,
                                      WorksheetContext context) {
            return true;
    }

    /**
     * Static and initialized after PIN_ACTION, but filled only from the constructor, so it is
     * ready before any provider uses it.
     */
    private static final List<WorksheetAction> m_actions = new ArrayList<>();
}
