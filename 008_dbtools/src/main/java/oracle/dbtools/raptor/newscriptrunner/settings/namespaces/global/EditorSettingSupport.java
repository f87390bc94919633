package oracle.dbtools.raptor.newscriptrunner.settings.namespaces.global;

import oracle.dbtools.raptor.console.ConsoleService;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * The console's editor mode ("emacs" or "vi") as the KEYMAP command, SHOW KEYMAP and the status
 * bar read it.
 */
public final class EditorSettingSupport {

    private EditorSettingSupport() {
    }

    /** "emacs" when the console edits as emacs, else "vi" (also without a console). */
    public static String getEditorMode(ScriptRunnerContext ctx, ConsoleService console) {
        return console == null ? "vi" : console.getEditorMode();
    }
}
