/*
 * Adds one context-menu-only worksheet action that saves the editor's selected text as a snippet.
 * The static block builds the IDE action from a localized label, stripping its mnemonic marker and
 * reading its key code. doAction writes the selection through SnippetDialog into the user snippet
 * file. It then forces the snippet add-in to reload so the new entry shows up, and it returns no
 * task because the work is done synchronously.
 */
package oracle.dbtools.raptor.snippet;

import java.util.Collections;
import java.util.List;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.worksheet.ActionProvider;
import oracle.dbtools.worksheet.WorksheetAction;
import oracle.dbtools.worksheet.WorksheetContext;
import oracle.dbtools.worksheet.WorksheetResultPanel;
import oracle.dbtools.worksheet.WorksheetTaskWrapper;
import oracle.ide.AddinManager;
import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;

public class SaveSnippetActionProvider implements ActionProvider<Object> {
    public static final String SAVE_SNIPPET = "save_snippet_from_worksheet";

    private static final IdeAction SAVE_SNIPPET_ACTION;
    static {
        String menuLabel = Messages.getString("SaveSnippetActionProvider.1");//$NON-NLS-1$
        String actionLabel = StringUtils.stripMnemonic(menuLabel);
        int mnemKeyCode = StringUtils.getMnemonicKeyCode(menuLabel);
        SAVE_SNIPPET_ACTION = IdeAction.get(Ide.findOrCreateCmdID(SAVE_SNIPPET), null/*accelerator*/, actionLabel, "Worksheet", mnemKeyCode, Resources.getIcon("SNIPPET_ICON"), null/*selectedIcon*/, true/*big*/);
    }


    /**
     * A one-element list, so getActionAt accepts only index 0.
     */
    private List<WorksheetAction> m_actions = Collections.singletonList(
            WorksheetAction.createWorksheetAction(SAVE_SNIPPET, WorksheetAction.ActionType.CONTEXT_MENU_ONLY, 0, 0));

    @Override
    public boolean checkActionEnabled(final String actionName, WorksheetContext context) {
      // Enabled only while the editor has a selection; a null selection disables the menu entry.
      return (context.getEditor().getSelectedText()!=null);
    }

    @Override
    public WorksheetTaskWrapper<Object> doAction(final String actionName, WorksheetContext context) {
        SnippetDialog.saveSnippet(context.getEditor().getSelectedText(), SnippetController.snippetFile);
        SnippetAddin ea = (SnippetAddin) AddinManager.getAddinManager().getAddin(SnippetAddin.class);
        // Passing true discards the in-memory map and rereads every source, not just changed
        // files.
        ea.load(true);
        return null;
    }

    @Override
    public WorksheetAction getActionAt(final int index) {
        return m_actions.get(index);
    }

    @Override
    public int getActionsCount() {
        return m_actions.size();
    }

    @Override
    public WorksheetResultPanel getPanelAt(final int index) {
        return null;
    }

    /**
     * This provider contributes no result panels, so getPanelAt is never given a valid index.
     */
    @Override
    public int getPanelCount() {
        return 0;
    }

}
