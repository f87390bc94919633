package oracle.dbtools.raptor.newscriptrunner.console;

/**
 * The console that reads typed commands, as the script runner sees it.
 */
public interface IConsoleReader {
    /** Width of the terminal in characters. */
    int getWidth();

    /** Stops (true) or resumes (false) reading while another program owns the terminal. */
    void pauseReader(boolean pause);
}
