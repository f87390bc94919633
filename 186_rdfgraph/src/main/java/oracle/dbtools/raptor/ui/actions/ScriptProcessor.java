package oracle.dbtools.raptor.ui.actions;

import oracle.javatools.editor.BasicEditorPane;

/** Runs the script an action dialog built, and shows it in the dialog's script tab. */
public interface ScriptProcessor {
    void processScript(ScriptProcessorContext context) throws Exception;

    boolean isCancellable();

    void cancel();

    String getSuccessMessage();

    String getFailureMessage(Exception e);

    /** The editor the script is shown (and, where allowed, edited) in. */
    BasicEditorPane getEditorPane();

    String getScriptEditorTabName();

    void setScriptEditorTabName(String name);
}
