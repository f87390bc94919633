/*
 * Runs a TimesTen built-in procedure typed as a script command and prints the rows it returns.
 * handleEvent declines by returning false unless the connection is TimesTen and the whole command
 * matches the pattern. When it matches, it builds a JDBC call escape from the procedure name and
 * any argument list, executes it, and writes each row to the script runner's output. An execution
 * error is written to the same output with the command text, and the command still counts as
 * handled. The hex helpers render binary columns.
 */
package oracle.dbtools.raptor.timesten.commands;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.TTSQLExceptionScrubber;
import oracle.dbtools.raptor.utils.Connections;

/**
 * Runs a TimesTen built-in procedure typed as a command on a TimesTen connection ({@code ttXxx} or
 * {@code call ttXxx(args)}) and prints each row it returns as {@code < value, value >}, binary
 * values in hex.
 */
public class BuiltInProcedure extends CommandListener {
    /**
     * Group 1 is the procedure name, which must begin with "tt" in any case, and group 2 is the
     * optional argument list with its parentheses. A leading "call" and a trailing semicolon are
     * allowed, and DOTALL lets the arguments span lines: "call ttConfiguration('x');" gives
     * ttConfiguration and ('x').
     */
    private static final Pattern BUILTIN = Pattern.compile("^\\s*(?:call\\s+)?(tt\\w+)\\s*(\\(.*\\))?\\s*;?\\s*$", //$NON-NLS-1$
        Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final char[] HEX = "0123456789ABCDEF".toCharArray(); //$NON-NLS-1$

    @Override
    public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    }

    @Override
    public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    }

    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        if (!Connections.getInstance().isTimesTen(conn)) {
            return false;
        }
        String sql = cmd.getSql();
        Matcher m = BUILTIN.matcher(sql == null ? "" : sql); //$NON-NLS-1$
        if (!m.matches()) {
            return false;
        }
        StringBuilder out = new StringBuilder();
        // The arguments are passed to the call exactly as typed, so "ttXxx" becomes {call ttXxx}
        // and "ttXxx(1)" becomes {call ttXxx(1)}.
        try (CallableStatement st = conn.prepareCall("{call " + m.group(1) + (m.group(2) == null ? "" : m.group(2)) + "}")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            if (st.execute()) {
                try (ResultSet rs = st.getResultSet()) {
                    ResultSetMetaData md = rs.getMetaData();
                    while (rs.next()) {
                        out.append("< "); //$NON-NLS-1$
                        for (int i = 1; i <= md.getColumnCount(); i++) {
                            int type = md.getColumnType(i);
                            // Binary columns are read as bytes and shown in hex, other columns
                            // through getString, and a SQL null prints as <NULL>.
                            String v = type == Types.BINARY || type == Types.VARBINARY || type == Types.LONGVARBINARY
                                ? (rs.getBytes(i) == null ? null : toHexString(rs.getBytes(i))) : rs.getString(i);
                            out.append(i > 1 ? ", " : "").append(v == null ? "<NULL>" : v); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        }
                        out.append(" >\n"); //$NON-NLS-1$
                    }
                }
            }
        } catch (Exception e) {
            out.append("\n").append(sql.trim()).append(" ").append(Messages.getString("TimesTenCommand.failed")).append("\n") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
               .append(TTSQLExceptionScrubber.getMessage(e.getLocalizedMessage(), sql)).append("\n"); //$NON-NLS-1$
        }
        try {
            ctx.getOutputStream().write(ctx.stringToByteArrayForScriptRunnerNonStatic(out.toString()));
        } catch (Exception e) {
        }
        // Returning true marks the command as handled even when the call failed, so it is not
        // passed on elsewhere.
        return true;
    }

    /** The bytes as hex digits, two a byte. */
    public static String toHexString(byte[] b) {
        return toHexString(b, b.length);
    }

    /** The first len bytes as hex digits, two a byte. */
    public static String toHexString(byte[] b, int len) {
        // len must be at most b.length, or the loop reads past the array.
        StringBuilder s = new StringBuilder(len * 2);
        for (int i = 0; i < len; i++) {
            // The high nibble comes first; masking with 0xF drops the sign extension, so byte -1
            // gives "FF" and 0x3A gives "3A".
            s.append(HEX[(b[i] >> 4) & 0xF]).append(HEX[b[i] & 0xF]);
        }
        return s.toString();
    }
}
