package oracle.dbtools.migration.command_line;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;

/**
 * The output of the migration command line: messages, results and help go to the output streams
 * that are not silent, errors to every error stream (the console and the run's log files).
 */
public class CMDOut {
    private final boolean[] m_silent;
    private final PrintStream[] m_outs;
    private final PrintStream[] m_errs;

    public CMDOut(boolean silent, PrintStream out, PrintStream err) {
        this(new boolean[] {silent}, new PrintStream[] {out}, new PrintStream[] {err});
    }

    public CMDOut(boolean[] silent, PrintStream[] outs, PrintStream[] errs) {
        m_silent = silent;
        m_outs = outs;
        m_errs = errs;
    }

    private void out(String msg) {
        for (int i = 0; i < m_outs.length; i++) {
            if (i >= m_silent.length || !m_silent[i]) {
                m_outs[i].println(msg);
                m_outs[i].flush();
            }
        }
    }

    public void printMessage(String msg) {
        out(msg);
    }

    public void printResult(String msg) {
        out(msg);
    }

    public void printHelp(String msg) {
        out(msg);
    }

    public void printError(String msg) {
        for (PrintStream err : m_errs) {
            err.println(msg);
            err.flush();
        }
    }

    public void printError(Exception e) {
        printError(getExceptionSummary(e));
    }

    /** The exception's message, followed by those of its causes. */
    protected String getExceptionSummary(Exception e) {
        StringBuilder sb = new StringBuilder();
        for (Throwable t = e; t != null; t = t.getCause()) {
            String msg = t instanceof CMDLineError ? ((CMDLineError) t).getCommand() + ": " + t.getMessage() : t.getLocalizedMessage();
            if (sb.length() > 0) {
                sb.append(": ");
            }
            sb.append(msg == null ? t.getClass().getName() : msg);
            if (t.getCause() == t) {
                break;
            }
        }
        return sb.toString();
    }

    /** Asks on the console for the number of a model of the list printed before; -1 if none is given. */
    public int promptForModelSelection() {
        out("Enter the number of the model:");
        try {
            String line = new BufferedReader(new InputStreamReader(System.in)).readLine();
            return line == null ? -1 : Integer.parseInt(line.trim());
        } catch (IOException | NumberFormatException e) {
            printError(e);
            return -1;
        }
    }

    /** Closes the streams other than the console's. */
    public void close() {
        for (PrintStream s : m_outs) {
            if (s != System.out) {
                s.close();
            }
        }
        for (PrintStream s : m_errs) {
            if (s != System.err) {
                s.close();
            }
        }
    }
}
