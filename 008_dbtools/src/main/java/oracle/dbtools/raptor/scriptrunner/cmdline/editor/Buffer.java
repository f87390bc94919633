/*
 * Keeps the statement being edited as a list of lines with a 1-based current-line pointer, and
 * serves the line-editor commands over it: listing, inserting, appending, changing, deleting,
 * saving to a file and loading from one. The pointer m_current is 0 when the buffer is empty and
 * otherwise names a line from 1 to size. Adding, inserting, deleting, listing a range and
 * reloading all move the pointer, while listing the whole buffer, listStar, append, change and
 * replace leave it where it is. Every listing goes through line(), so numbering, the '*' mark,
 * trimming and highlighting are the same everywhere. save() writes the text followed by a slash
 * line, and get() strips that line again when reading.
 */
package oracle.dbtools.raptor.scriptrunner.cmdline.editor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import oracle.dbtools.plusplus.FileSystem;
import oracle.dbtools.plusplus.IBuffer;

/**
 * The command line's SQL buffer: lines numbered from 1, the current line is the last one listed,
 * added or changed.
 */
public class Buffer implements IBuffer {
    /**
     * Lines without their line ends; index i holds line i+1.
     */
    private final List<String> m_lines = new ArrayList<String>();
    /**
     * 1-based number of the current line, 0 exactly when m_lines is empty; append and change index
     * m_current - 1 and rely on this.
     */
    private int m_current = 0;

    @Override
    public IBuffer getBufferSafe() {
        return this;
    }

    @Override
    public void resetBuffer(String text) {
        // Split with limit -1 keeps the empty string after a final new line, e.g. "a\nb\n" gives
        // [a, b, ""], and the list overload then drops that blank tail; null text empties the
        // buffer.
        resetBuffer(text == null ? new ArrayList<String>() : Arrays.asList(text.split("\n", -1)));
    }

    @Override
    public void resetBuffer(List<String> lines) {
        // The lines are copied, so later changes to the caller's list do not reach the buffer.
        m_lines.clear();
        for (String line : lines) {
            m_lines.add(line);
        }
        // a trailing empty line left by a final new line is not part of the statement
        while (!m_lines.isEmpty() && m_lines.get(m_lines.size() - 1).trim().isEmpty()) {
            m_lines.remove(m_lines.size() - 1);
        }
        // The last line becomes current, or 0 when nothing is left.
        m_current = m_lines.size();
    }

    @Override
    public void add(String line) {
        m_lines.add(line);
        m_current = m_lines.size();
    }

    @Override
    public void clear() {
        m_lines.clear();
        m_current = 0;
    }

    @Override
    public int size() {
        return m_lines.size();
    }

    @Override
    public String getBuffer() {
        // Lines joined with no new line after the last, e.g. [a, b] gives "a\nb".
        return String.join("\n", m_lines);
    }

    @Override
    public String getBufferString() {
        return getBuffer();
    }

    @Override
    public String list() {
        return list(false);
    }

    @Override
    public String list(boolean trim) {
        return list(trim, PLAIN);
    }

    @Override
    public String list(Function<String, String> highlighter) {
        return list(false, highlighter);
    }

    @Override
    public String list(boolean trim, Function<String, String> highlighter) {
        // Listing the whole buffer leaves the current line unchanged, unlike the range listings
        // below.
        if (m_lines.isEmpty()) {
            return Messages.getString("Buffer.EMPTY") + "\n";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= m_lines.size(); i++) {
            sb.append(line(i, trim, highlighter));
        }
        return sb.toString();
    }

    /** The text as it is: the listings without a highlighter. */
    private static final Function<String, String> PLAIN = Function.identity();

    /**
     * Untrimmed, unhighlighted form, used by append to echo the changed line.
     */
    private String line(int i, boolean trim) {
        return line(i, trim, PLAIN);
    }

    /** Line i numbered, the current one marked with '*', its text (trimmed if asked) highlighted. */
    private String line(int i, boolean trim, Function<String, String> highlighter) {
        String text = m_lines.get(i - 1);
        return String.format("%3d%s %s\n", i, i == m_current ? "*" : " ",
                highlighter.apply(trim ? text.trim() : text));
    }

    @Override
    public String listStar() {
        return listStar(false);
    }

    @Override
    public String listStar(boolean trim) {
        return listStar(trim, PLAIN);
    }

    @Override
    public String listStar(boolean trim, Function<String, String> highlighter) {
        if (m_lines.isEmpty()) {
            return Messages.getString("Buffer.EMPTY") + "\n";
        }
        return line(m_current, trim, highlighter);
    }

    @Override
    public String input(String text) {
        m_lines.add(m_current, text);
        m_current++;
        return "";
    }

    @Override
    public String append(String text) {
        if (m_lines.isEmpty()) {
            return Messages.getString("Buffer.EMPTY") + "\n";
        }
        // Adds the text to the end of the current line, e.g. "select *" with " from t" gives
        // "select * from t", and echoes that line.
        m_lines.set(m_current - 1, m_lines.get(m_current - 1) + text);
        return line(m_current, false);
    }

    @Override
    public int getCurrentLine() {
        return m_current;
    }

    @Override
    public String getLine(int line) {
        // Line numbers are 1-based; a number outside 1..size makes the list throw
        // IndexOutOfBoundsException.
        return m_lines.get(line - 1);
    }

    @Override
    public int linesInBuffer() {
        return m_lines.size();
    }

    @Override
    public String listLast() {
        return listLast(false, PLAIN);
    }

    @Override
    public String list(int n) {
        return list(n, false, PLAIN);
    }

    @Override
    public String listStarN(int n) {
        return listStarN(n, false, PLAIN);
    }

    @Override
    public String listNStar(int n) {
        return listNStar(n, false, PLAIN);
    }

    @Override
    public String list(int n1, int n2) {
        return list(n1, n2, false, PLAIN);
    }

    @Override
    public String listLast(boolean trim, Function<String, String> highlighter) {
        // On an empty buffer this is list(0, 0), which returns the empty message before the range
        // check is reached.
        return list(m_lines.size(), m_lines.size(), trim, highlighter);
    }

    @Override
    public String list(int n, boolean trim, Function<String, String> highlighter) {
        return list(n, n, trim, highlighter);
    }

    @Override
    public String listStarN(int n, boolean trim, Function<String, String> highlighter) {
        // Lists from the current line to n; an n before the current line fails the n1 > n2 check
        // and gives the invalid-range message.
        return list(m_current, n, trim, highlighter);
    }

    @Override
    public String listNStar(int n, boolean trim, Function<String, String> highlighter) {
        return list(n, m_current, trim, highlighter);
    }

    @Override
    public String list(int n1, int n2, boolean trim, Function<String, String> highlighter) {
        if (m_lines.isEmpty()) {
            return Messages.getString("Buffer.EMPTY") + "\n";
        }
        // Both ends are 1-based and inclusive; e.g. with 3 lines, list(2, 4) is rejected.
        if (n1 < 1 || n2 > m_lines.size() || n1 > n2) {
            return Messages.getString("Buffer.INVALID") + "\n";
        }
        // The last listed line becomes current, so a following append or change works on it.
        m_current = n2;
        StringBuilder sb = new StringBuilder();
        for (int i = n1; i <= n2; i++) {
            sb.append(line(i, trim, highlighter));
        }
        return sb.toString();
    }

    @Override
    public void replace(int line, String text) {
        m_lines.set(line - 1, text);
    }

    /** Set by INPUT without text: the next command read starts from the buffer's text. */
    private boolean m_editNext;

    @Override
    public void startEditingAfterHistory() {
        // Only a non-empty buffer arms the flag.
        m_editNext = !m_lines.isEmpty();
    }

    @Override
    public String pollEditingText() {
        if (!m_editNext) {
            return null;
        }
        // Cleared before returning, so the text is handed out once for each arming.
        m_editNext = false;
        return getBuffer();
    }

    @Override
    public String change(String from, String to) {
        if (m_lines.isEmpty()) {
            return Messages.getString("Buffer.EMPTY") + "\n";
        }
        String text = m_lines.get(m_current - 1);
        // Only the first occurrence in the current line is replaced: "selct * from selct" with
        // from "selct" and to "select" changes only the first word.
        int at = text.indexOf(from);
        if (at < 0) {
            return Messages.getString("Buffer.NOT_FOUND") + "\n";
        }
        m_lines.set(m_current - 1, text.substring(0, at) + to + text.substring(at + from.length()));
        return "";
    }

    @Override
    public String change(String from) {
        // With an empty replacement, the first occurrence is removed.
        return change(from, "");
    }

    @Override
    public String delete() {
        return delete(m_current, m_current);
    }

    @Override
    public String deleteStar() {
        return delete();
    }

    @Override
    public String delete(int n) {
        return delete(n, n);
    }

    @Override
    public String deleteStarN(int n) {
        return delete(m_current, n);
    }

    @Override
    public String deleteNStar(int n) {
        return delete(n, m_current);
    }

    @Override
    public String delete(int n1, int n2) {
        if (m_lines.isEmpty()) {
            return Messages.getString("Buffer.EMPTY") + "\n";
        }
        if (n1 < 1 || n2 > m_lines.size() || n1 > n2) {
            return Messages.getString("Buffer.INVALID") + "\n";
        }
        // subList takes 0-based, end-exclusive bounds, so lines n1..n2 are the indices n1-1 up to
        // n2.
        m_lines.subList(n1 - 1, n2).clear();
        m_current = Math.min(n1, m_lines.size());
        return "";
    }

    /** The name with the suffix added when it has no extension. */
    private static File file(String file, String suffix) {
        // Only the last path element is checked for a dot: "emp" with "sql" becomes "emp.sql",
        // "emp.txt" stays, "dir.x/emp" becomes "dir.x/emp.sql"; a null or empty suffix changes
        // nothing.
        return new File(new File(file).getName().indexOf('.') < 0 && suffix != null && suffix.length() > 0 ? file + "." + suffix : file);
    }

    @Override
    public String save(String file, FileSystem.State state, String suffix) {
        if (m_lines.isEmpty()) {
            return Messages.getString("Buffer.NOTHING_TO_SAVE") + "\n";
        }
        File f = file(file, suffix);
        boolean existed = f.exists();
        // An existing file is written only with APPEND or REPLACE; any other state, null included,
        // gives the exists message.
        if (existed && state != FileSystem.State.APPEND && state != FileSystem.State.REPLACE) {
            return MessageFormat.format(Messages.getString("Buffer.EXISTS"), f.getPath()) + "\n";
        }
        // the statement is written with the line that runs it, as a script holds it
        try (Writer out = new OutputStreamWriter(new FileOutputStream(f, state == FileSystem.State.APPEND),
                StandardCharsets.UTF_8)) {
            // FileOutputStream appends only for APPEND, and otherwise creates or truncates the
            // file; the text is written in UTF-8, e.g. [a, b] as "a\nb\n/\n".
            out.write(getBuffer() + "\n/\n");
        } catch (IOException e) {
            return MessageFormat.format(Messages.getString("Buffer.CANNOT_WRITE"), f.getPath()) + "\n";
        }
        // APPEND gives the appended message even when the file was new, and REPLACE on a missing
        // file gives the created message.
        String key = state == FileSystem.State.APPEND ? "Buffer.APPENDED"
                : existed ? "Buffer.WROTE" : "Buffer.CREATED";
        return MessageFormat.format(Messages.getString(key), f.getPath()) + "\n";
    }

    @Override
    public FileSystem.Results get(String file, boolean list, String suffix) {
        File f = file(file, suffix);
        // A directory or a missing path counts as not found.
        if (!f.isFile()) {
            return FileSystem.Results.FILE_NOT_FOUND;
        }
        List<String> lines;
        try {
            // Copied into an ArrayList so that lines can be removed from its end.
            lines = new ArrayList<String>(Files.readAllLines(f.toPath(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            return FileSystem.Results.FILE_NOT_ACCESSIBLE;
        }
        // the line that runs the statement is not part of it
        while (!lines.isEmpty() && (lines.get(lines.size() - 1).trim().isEmpty() || lines.get(lines.size() - 1).trim().equals("/"))) {
            lines.remove(lines.size() - 1);
        }
        // Every trailing blank line and every trailing "/" line was removed first, so "a\nb\n/\n"
        // loads as [a, b], with b current.
        resetBuffer(lines);
        return FileSystem.Results.OK;
    }
}
