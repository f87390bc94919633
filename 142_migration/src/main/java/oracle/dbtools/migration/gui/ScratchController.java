/*
 * Singleton controller for the scratch-editor command. Each time the command is handled, it opens
 * and activates a new editor on a ScratchNode. The node's name is a localized base name followed
 * by a running counter: the first call uses 0, so the name is the base name plus "0", and the next
 * call uses 1.
 */
package oracle.dbtools.migration.gui;

import oracle.ide.Context;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.OpenEditorOptions;
import oracle.ide.net.URLFactory;

public class ScratchController implements Controller {
    
    private static ScratchController m_controller = null;
    
    private static int m_numScratchEditor = 0;
    
    Editor m_editor = null;

    public static ScratchController getInstance() {
        if (m_controller == null) {
            m_controller = new ScratchController();
        }
        return m_controller;
    }

    @Override
    public boolean handleEvent(IdeAction ideAction, Context context) {
        if (ideAction.getCommandId() == ScratchEditorAddin.SCRATCH_ID) {
            openNewDoubleWorksheet(context);
        }
        // Reports every command as handled, including ones it does not act on.
        return true;
    }
    
    public Editor openNewDoubleWorksheet(Context newContext) {
        String fileName = SEMessages.getString("TSQLController.11") + m_numScratchEditor;
        // The counter is static, so numbering continues across all uses of the controller.
        ++m_numScratchEditor;
        Context context = Context.newIdeContext(new ScratchNode(URLFactory.newFileURL(fileName), "", ""));

        OpenEditorOptions options = new OpenEditorOptions(context);
        
        options.setFlags(1);

        m_editor = EditorManager.getEditorManager().openEditor(options);
        m_editor.activate();
        return m_editor;
    }

    @Override
    public boolean update(IdeAction ideAction, Context context) {
        // Only the scratch command is enabled by this controller.
        if (ideAction.getCommandId() == ScratchEditorAddin.SCRATCH_ID) {
            return true;
        }
        return false;
    }

}
