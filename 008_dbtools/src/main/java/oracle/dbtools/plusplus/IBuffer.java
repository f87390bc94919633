package oracle.dbtools.plusplus;

import java.util.List;
import java.util.function.Function;

/**
 * The SQL buffer of the command line: the last statement typed or run, line by line, with a
 * current line that the editing commands work on.
 */
public interface IBuffer {
    /** The buffer the editing commands work on (this one, or the one it stands for). */
    IBuffer getBufferSafe();

    /** Replaces the buffer with the lines of the given text. */
    void resetBuffer(String text);

    /** Replaces the buffer with the given lines. */
    void resetBuffer(List<String> lines);

    /** Adds a line at the end. */
    void add(String line);

    void clear();

    int size();

    /** The buffer's lines joined by new lines. */
    String getBuffer();

    String getBufferString();

    /** The lines numbered as LIST prints them, the current line marked with '*'. */
    String list();

    String list(boolean trim);

    /** Adds a line after the current line; it becomes the current line. */
    String input(String text);

    /** Adds text to the end of the current line. */
    String append(String text);

    /** Lists only the current line. */
    String listStar();

    int getCurrentLine();

    String getLine(int line);

    int linesInBuffer();

    /** The last line, which becomes the current one. */
    String listLast();

    /** Line n, which becomes the current one. */
    String list(int n);

    /** The lines from the current one to n. */
    String listStarN(int n);

    /** The lines from n to the current one. */
    String listNStar(int n);

    /** The lines from n1 to n2; the last of them becomes the current one. */
    String list(int n1, int n2);

    /** The lines as LIST prints them, each line's text passed through the highlighter. */
    String list(Function<String, String> highlighter);

    /** The lines as LIST prints them (their text trimmed when asked), highlighted. */
    String list(boolean trim, Function<String, String> highlighter);

    /** The current line, its text trimmed when asked. */
    String listStar(boolean trim);

    String listStar(boolean trim, Function<String, String> highlighter);

    String listLast(boolean trim, Function<String, String> highlighter);

    String list(int n, boolean trim, Function<String, String> highlighter);

    String listStarN(int n, boolean trim, Function<String, String> highlighter);

    String listNStar(int n, boolean trim, Function<String, String> highlighter);

    String list(int n1, int n2, boolean trim, Function<String, String> highlighter);

    /** Replaces the text of line n. */
    void replace(int line, String text);

    /**
     * INPUT without text: the next command is read starting from the buffer's text, to be edited
     * and run.
     */
    void startEditingAfterHistory();

    /** The buffer's text when the next command is to start from it (once), else null. */
    String pollEditingText();

    /** Replaces the first occurrence of the text in the current line; a message, or "" when done. */
    String change(String from, String to);

    /** Removes the first occurrence of the text from the current line. */
    String change(String from);

    /** Deletes the current line; a message, or "" when done. */
    String delete();

    /** Deletes the current line (DEL *). */
    String deleteStar();

    /** Deletes line n. */
    String delete(int n);

    /** Deletes the lines from the current one to n. */
    String deleteStarN(int n);

    /** Deletes the lines from n to the current one. */
    String deleteNStar(int n);

    /** Deletes the lines from n1 to n2; the line after them becomes the current one. */
    String delete(int n1, int n2);

    /** Writes the buffer to the file as the mode says; the message to show. */
    String save(String file, FileSystem.State state, String suffix);

    /** Replaces the buffer with the statement in the file. */
    FileSystem.Results get(String file, boolean list, String suffix);
}
