package oracle.dbtools.worksheet.commands;

import oracle.dbtools.raptor.refactor.CaseConverter;
import oracle.dbtools.worksheet.ActionProvider;
import oracle.dbtools.worksheet.WorksheetAction;
import oracle.dbtools.worksheet.WorksheetContext;
import oracle.dbtools.worksheet.WorksheetResultPanel;
import oracle.dbtools.worksheet.WorksheetTaskWrapper;

/**
 * Worksheet action provider with a single action, the case change command, and no result panels.
 */
public class CaseChangeActionProvider implements ActionProvider<Void> {

    public static final String CASECNG_CMD = "oracle.dbtools.raptor.refactor.RefactorMenu.CASE_ID";

    /**
     * One shared action instance is built when the class loads, so every call to getActionAt
     * returns the same object.
     */
    private static final WorksheetAction CASECNG_ACTION = WorksheetAction.createWorksheetAction(CASECNG_CMD, WorksheetAction.ActionType.BOTH, 3, 0);


    /**
     * Reacts to commands caused by user actions in the UI.
     * <p>
     * If the <code>command</code> parameter is a special command, for example one coming from tooltips, a status-bar
     * button or the welcome panel, handles it accordingly. Takes no action otherwise.
     * <p>
     * It is not specified when related <code>EDIT_CMD_*</code> commands are disabled or enabled again.
     * <p>
     *
     * @param command the action to perform.
     * @param context the worksheet context.
     * @return a <code>WorksheetTaskWrapper</code> for enabling and disabling the controls.
     * @see WorksheetTaskWrapperSupport
     */
    public WorksheetTaskWrapper<Void> doAction(String command, WorksheetContext context) {
        // Any other command string is ignored, so this provider may be handed commands that belong
        // to other providers.
        if (CASECNG_CMD.equals(command)) {
           // The conversion runs at once on the calling thread; no task wrapper is built, which is
           // why null is returned.
           CaseConverter.convert(context.getEditor());
        }
        return null;
    }

    /**
     * Returns an action at an index.
     * <p>
     * Returns an action at the specified index. The range is between 0 and <code>getActionsCount() - 1</code>.
     * 
     * @param index the index, where the action must be returned.
     * @return the action at the specified index.
     * @throws ArrayIndexOutOfBoundsException if index is &lt; 0 or &gt; <code>getActionsCount()</code>
     */
    public WorksheetAction getActionAt(int index) {
        // Only index 0 is valid because getActionsCount returns 1; any other index, negative ones
        // included, throws.
        if (index != 0) {
            throw new ArrayIndexOutOfBoundsException();
        }
        return CASECNG_ACTION;
    }

    /**
     * Returns a number of actions this provider has.
     * <p>
     * This value must be the same for every instance of <code>ActionProvider</code>, which class implements it.
     * 
     * @return the number of actions, which this provider has.
     */
    public int getActionsCount() {
        return 1;
    }

    /**
     * Returns a panel at an index.
     * <p>
     * Returns an additional panel at the specified index. The range is between 0 and <code>getPanelCount() - 1</code>.
     * <p>
     * The returned <code>WorksheetResultPanel</code> can be, for example, [a] installed to the results panel, or
     * [b] put to a dockable.
     * 
     * @param index the index, where the panel must be returned.
     * @return the panel at the specified index.
     * @throws ArrayIndexOutOfBoundsException if index is &lt; 0 or &gt; <code>getPanelCount()</code>
     */
    public WorksheetResultPanel getPanelAt(int index) {
        return null;
    }

    /**
     * Returns a number of panels this provider has.
     * <p>
     * This value must be the same for every instance of <code>ActionProvider</code>, which class implements it. This
     * may, but should not, call out into UI, because it is used when creating the worksheet.
     * 
     * @return the number of panels, which this provider has.
     */
    public int getPanelCount() {
        return 0;
    }
    
    /**
     * The case change action is always enabled, whatever the command code or the connection state.
     */
    public boolean checkActionEnabled(String code, WorksheetContext context){
        return true;
    }
    
}
