package oracle.dbtools.raptor.newscriptrunner.console;

/**
 * A console reader that can clear its screen.
 */
public interface IConsoleClearScreen {
    /** Clears the screen; the argument names where the cursor goes (e.g. "top"). */
    void doClearScreen(String where);
}
