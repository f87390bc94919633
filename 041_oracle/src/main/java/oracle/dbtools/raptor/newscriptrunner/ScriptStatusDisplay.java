package oracle.dbtools.raptor.newscriptrunner;

/**
 * A status line that shows what the script runner is doing.
 */
public interface ScriptStatusDisplay {
    String getText();

    void setText(String text);
}
