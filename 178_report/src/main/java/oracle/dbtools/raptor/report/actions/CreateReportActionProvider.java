/*
 * Supplies one worksheet context-menu action that turns the editor's selected SQL into a new
 * user-defined report. The action is enabled only while text is selected. Running it opens the
 * report tree root if needed, shows the report dialog seeded with the selection, and then saves
 * the user-defined reports. It contributes no result panels.
 */
package oracle.dbtools.raptor.report.actions;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.report.navigatorV2.ReportNavigatorContextMenu;
import oracle.dbtools.raptor.report.navigatorV2.RootNode;
import oracle.dbtools.raptor.report.ui.ReportArb;
import oracle.dbtools.worksheet.ActionProvider;
import oracle.dbtools.worksheet.WorksheetAction;
import oracle.dbtools.worksheet.WorksheetContext;
import oracle.dbtools.worksheet.WorksheetResultPanel;
import oracle.dbtools.worksheet.WorksheetTaskWrapper;
import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;

public class CreateReportActionProvider implements ActionProvider<Object> {
    public static final String CREATE_REPORT = "create_report";
    
    /**
     * Built once when the class loads and keyed on the CREATE_REPORT command id, the same name
     * m_actions uses.
     */
    private static final IdeAction CREATE_REPORT_ACTION = createAction();
    
    /**
     * Create an Action for "Create Report"
     */
    private static IdeAction createAction() {
      String text = ReportArb.getString("CREATE_REPORT_MENU_ITEM");

      // The menu text carries a mnemonic marker: it is stripped for the label, and its key code is
      // passed separately.
      return IdeAction.findOrCreate(Ide.findOrCreateCmdID(CREATE_REPORT), null, StringUtils.stripMnemonic(text), "Worksheet",
              StringUtils.getMnemonicKeyCode(text), ReportArb.getIcon("REPORT_ICON"), null, true);
    }
    
    @Override
    public boolean checkActionEnabled(String actionName, WorksheetContext context) {
      // A null selection disables the action, so doAction and getSql can rely on selected text
      // being present.
      return context.getEditor().getSelectedText() != null;
    }

    @Override
    public WorksheetTaskWrapper<Object> doAction(String actionName, WorksheetContext context) {
        // Ensure opened
        if (!RootNode.getInstance().isOpen()) {
            // A failed open is only logged, and the dialog below still runs against the root
            // node's user-defined folder.
            try {
                RootNode.getInstance().open();
            } catch (IOException e) {
              // The log message is the first stack frame of the failure.
              Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            }
        }
        // Create report
        ReportNavigatorContextMenu.getInstance().reportDialog(RootNode.getInstance().getUserDefined(), null, getSql(context));
        // Save changes
        ReportNavigatorContextMenu.getInstance().saveUserDefined();
        // No task wrapper is returned: all of the work above runs on the calling thread.
        return null;
    }

    private String getSql(WorksheetContext context) {
        return context.getEditor().getSelectedText();
    }
    
    /**
     * m_actions holds exactly one entry, so only pos 0 is valid.
     */
    @Override public WorksheetAction getActionAt(int pos) {
        return m_actions.get(pos);
        }
    @Override public int getActionsCount() {
        return m_actions.size();
        }
    @Override public WorksheetResultPanel getPanelAt(int pos) {
        return null;
        }
    @Override public int getPanelCount() {
        return 0;
        }

    /**
     * The action is shown in the context menu only, and its name ties the menu entry to the
     * IdeAction and to doAction.
     */
    private List<WorksheetAction> m_actions = Collections.singletonList(
        WorksheetAction.createWorksheetAction(CREATE_REPORT, WorksheetAction.ActionType.CONTEXT_MENU_ONLY, 0, 0));
    }
