package oracle.dbtools.worksheet.commands;

import java.io.IOException;

import oracle.dbtools.app.Format;
import oracle.dbtools.raptor.config.CustomFormat;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.worksheet.ActionProvider;
import oracle.dbtools.worksheet.WorksheetAction;
import oracle.dbtools.worksheet.WorksheetContext;
import oracle.dbtools.worksheet.WorksheetResultPanel;
import oracle.dbtools.worksheet.WorksheetTaskWrapper;

/**
 * Worksheet action that copies the formatted editor text to the clipboard and leaves the editor
 * unchanged.
 */
public class FormatToClipboardActionProvider implements ActionProvider<Object> {

    public static final String FORMAT_CMD = "Worksheet.FormatToClipboard";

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
        // A new action object is built on every call, and any index is accepted.
        return WorksheetAction.createWorksheetAction(FORMAT_CMD, WorksheetAction.ActionType.CONTEXT_MENU_ONLY, 3, 0);
    }

    public boolean checkActionEnabled(String code, WorksheetContext context) {
        return true;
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
    public WorksheetTaskWrapper<Object> doAction(String command, WorksheetContext context) {
        // The command string is not checked; every call formats the text.
        try {
            Format formatter = CustomFormat.getInstance();
            // No caret position is given to the formatter here because the editor text is not
            // replaced.
            UIUtils.setClipboard(formatter.format(context.getEditor().getText()));
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return null;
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
}
