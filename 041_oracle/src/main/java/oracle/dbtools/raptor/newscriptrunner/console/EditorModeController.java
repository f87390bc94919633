package oracle.dbtools.raptor.newscriptrunner.console;

/**
 * Reads and sets the console's line editing mode ("emacs" or "vi").
 */
public interface EditorModeController {
	String getEditorMode();

	void setEditorMode(String editorMode);
}
