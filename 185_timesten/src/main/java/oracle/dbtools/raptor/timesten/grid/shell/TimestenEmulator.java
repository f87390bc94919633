package oracle.dbtools.raptor.timesten.grid.shell;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.timesten.grid.shell.buffer.CurrentScreenBuffer;
import oracle.dbtools.raptor.timesten.grid.shell.buffer.PreviousLinesBuffer;
import oracle.dbtools.raptor.timesten.grid.shell.swing.TimesTenShellComponent;

/**
 * The terminal of the Scaleout shell: a thread reads what the remote shell writes and puts it on
 * the screen (the screen buffer and the component's image). Printable characters go at the
 * cursor; carriage return, line feed, backspace and tab move it; a line scrolled off the top goes
 * to the scroll-back buffer. Escape sequences (colours, cursor keys) are read and dropped, except
 * "erase to end of line" and "clear screen". When the shell's output ends, the run-on-close actions
 * run.
 */
public class TimestenEmulator implements Runnable {
    private static final Logger LOGGER = Logger.getLogger(TimestenEmulator.class.getName());
    private final TimesTenShellComponent term;
    private final Reader in;
    private final OutputStream out;
    private final CurrentScreenBuffer buffer;
    private final PreviousLinesBuffer previous;
    private final List<Runnable> onClose = new CopyOnWriteArrayList<Runnable>();
    private int row;
    private int col;

    public TimestenEmulator(TimesTenShellComponent term, InputStream in, OutputStream out, CurrentScreenBuffer buffer,
                            PreviousLinesBuffer previous) {
        this.term = term;
        this.in = new InputStreamReader(in, StandardCharsets.UTF_8);
        this.out = out;
        this.buffer = buffer;
        this.previous = previous;
        Thread t = new Thread(this, "TimesTen shell"); //$NON-NLS-1$
        t.setDaemon(true);
        t.start();
    }

    /** Puts the cursor back at the top left of the (resized) screen. */
    public synchronized void reset() {
        row = 0;
        col = 0;
        moveCursor();
    }

    /** Sends a statement (with its newline) to the shell. */
    public void executeStatement(String statement) {
        try {
            out.write(statement.getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException e) {
            LOGGER.log(Level.WARNING, e.getMessage(), e);
        }
    }

    public void addRunOnClose(Runnable runnable) {
        onClose.add(runnable);
    }

    public void run() {
        try {
            for (int c; (c = in.read()) != -1;) {
                if (c == 27) {
                    escape();
                } else {
                    put((char) c);
                }
            }
        } catch (IOException e) {
            LOGGER.log(Level.FINE, e.getMessage(), e);
        }
        for (Runnable r : onClose) {
            r.run();
        }
    }

    /** Reads an escape sequence: CSI (ESC [ params letter) or a two-character one. */
    private void escape() throws IOException {
        int c = in.read();
        if (c != '[') {
            return;
        }
        StringBuilder params = new StringBuilder();
        while ((c = in.read()) != -1 && !Character.isLetter(c) && c != '@') {
            params.append((char) c);
        }
        synchronized (this) {
            if (c == 'K') {
                buffer.cleanRestOfLine(row, col);
                term.cleanArea(col * term.getCharWidth(), row * term.getCharHeight(), term.getTerminalWidth(), term.getCharHeight());
            } else if (c == 'J' && params.toString().equals("2")) { //$NON-NLS-1$
                buffer.clearBuffer();
                term.cleanArea(0, 0, term.getTerminalWidth(), term.getTerminalHeight());
                row = 0;
                col = 0;
            }
            moveCursor();
            term.redraw(0, 0, term.getTerminalWidth(), term.getTerminalHeight());
        }
    }

    private synchronized void put(char c) {
        int cw = term.getCharWidth();
        int ch = term.getCharHeight();
        switch (c) {
        case '\r':
            col = 0;
            break;
        case '\n':
            buffer.newLine(row);
            lineFeed();
            break;
        case '\b':
            col = Math.max(0, col - 1);
            break;
        case '\t':
            col = Math.min(term.getColumns() - 1, (col / 8 + 1) * 8);
            break;
        default:
            if (c < ' ') {
                return;
            }
            if (col >= term.getColumns()) {
                col = 0;
                lineFeed();
            }
            buffer.insertChar(row, col, c);
            term.cleanArea(col * cw, row * ch, cw, ch);
            term.drawText(String.valueOf(c), col * cw, (row + 1) * ch);
            term.redraw(col * cw, row * ch, cw, ch);
            col++;
        }
        moveCursor();
    }

    private void lineFeed() {
        if (row < term.getRows() - 1) {
            row++;
            return;
        }
        int ch = term.getCharHeight();
        previous.appendLine(buffer.getFirstLine());
        buffer.scrollUp(1);
        term.scrollArea(0, ch, term.getTerminalWidth(), (term.getRows() - 1) * ch, 0, -ch);
        term.cleanArea(0, row * ch, term.getTerminalWidth(), ch);
        term.redraw(0, 0, term.getTerminalWidth(), term.getTerminalHeight());
    }

    private void moveCursor() {
        term.setCursor(col * term.getCharWidth(), (row + 1) * term.getCharHeight());
    }
}
