package oracle.dbtools.raptor.newscriptrunner;

import java.io.BufferedOutputStream;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs a SQL statement: a query prints its rows, other statements their feedback ("1 row
 * inserted.", "Table created.").
 */
public class SQL extends SQLCommandRunner {

    public SQL(ISQLCommand cmd, BufferedOutputStream out) {
        super(cmd, out);
    }

    @Override
    public void run() {
        ScriptRunnerContext ctx = getScriptRunnerContext();
        long start = System.currentTimeMillis();
        try (Statement stmt = getConn().createStatement()) {
            m_stmt = stmt;
            boolean query = stmt.execute(m_cmd.getSql());
            if (query) {
                try (ResultSet rs = stmt.getResultSet()) {
                    int rows = print(rs);
                    feedback(rows == 1 ? ScriptRunnerDbArb.format("ROW_SELECTED", rows)
                            : rows == 0 ? ScriptRunnerDbArb.getString("NO_ROWS_SELECTED")
                            : ScriptRunnerDbArb.format("ROWS_SELECTED", rows), rows);
                }
            } else {
                int count = stmt.getUpdateCount();
                feedback(done(count), Math.max(count, 0));
            }
            reportTiming(start);
        } catch (SQLException e) {
            reportError(e);
        } finally {
            m_stmt = null;
            ctx.putProperty("script.runner.results", null);
        }
    }

    /** The feedback after a statement that returns no rows, by its kind. */
    private String done(int count) {
        String[] words = m_cmd.getSql().trim().split("\\s+");
        String verb = words[0].toLowerCase();
        switch (verb) {
        case "insert":
        case "update":
        case "delete":
        case "merge":
            return count == 1 ? ScriptRunnerDbArb.format("ROW_" + verb.toUpperCase(), count)
                    : ScriptRunnerDbArb.format("ROWS_" + verb.toUpperCase(), count);
        case "commit":
            return ScriptRunnerDbArb.getString("COMMIT_COMPLETE");
        case "rollback":
            return ScriptRunnerDbArb.getString("ROLLBACK_COMPLETE");
        case "create":
        case "drop":
        case "alter":
        case "truncate": {
            String object = words.length > 1 ? words[1] : "";
            if (object.equalsIgnoreCase("or") && words.length > 3) {
                object = words[3];
            }
            object = object.isEmpty() ? "" : object.substring(0, 1).toUpperCase() + object.substring(1).toLowerCase();
            return ScriptRunnerDbArb.format(verb.toUpperCase() + "_DONE", object);
        }
        default:
            return null;
        }
    }

    private void feedback(String text, int rows) {
        int feedback = getScriptRunnerContext().getFeedback();
        if (text != null && feedback != ScriptRunnerContext.FEEDBACK_OFF
                && (feedback == ScriptRunnerContext.FEEDBACK_ON || rows >= feedback)) {
            report("\n" + text + "\n");
        }
    }

    /**
     * Prints the rows in the SQL*Plus form: a heading, a line of dashes under each column, one
     * line per row; with SET SQLFORMAT CSV, comma separated values with quoted strings.
     */
    private int print(ResultSet rs) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        int n = md.getColumnCount();
        Object format = getScriptRunnerContext().getProperty(ScriptRunnerContext.SQL_FORMAT);
        boolean csv = format != null && format.toString().equalsIgnoreCase("csv");
        String nullText = getScriptRunnerContext().getProperty("script.runner.setnull") == null ? ""
                : getScriptRunnerContext().getProperty("script.runner.setnull").toString();
        List<String[]> rows = new ArrayList<String[]>();
        while (rs.next()) {
            String[] row = new String[n];
            for (int i = 1; i <= n; i++) {
                String v = rs.getString(i);
                row[i - 1] = v == null ? (csv ? "" : nullText) : v;
            }
            rows.add(row);
        }
        if (rows.isEmpty()) {
            return 0;
        }
        StringBuilder sb = new StringBuilder();
        if (csv) {
            for (int i = 1; i <= n; i++) {
                sb.append(i > 1 ? "," : "").append('"').append(md.getColumnLabel(i).toUpperCase()).append('"');
            }
            sb.append('\n');
            for (String[] row : rows) {
                for (int i = 0; i < n; i++) {
                    boolean text = !isNumber(md.getColumnType(i + 1));
                    sb.append(i > 0 ? "," : "").append(text && !row[i].isEmpty() ? '"' + row[i].replace("\"", "\"\"") + '"' : row[i]);
                }
                sb.append('\n');
            }
        } else {
            int[] width = new int[n];
            for (int i = 0; i < n; i++) {
                width[i] = md.getColumnLabel(i + 1).length();
                for (String[] row : rows) {
                    width[i] = Math.max(width[i], row[i].length());
                }
            }
            sb.append('\n');
            StringBuilder dashes = new StringBuilder();
            for (int i = 0; i < n; i++) {
                sb.append(i > 0 ? " " : "").append(pad(md.getColumnLabel(i + 1).toUpperCase(), width[i], isNumber(md.getColumnType(i + 1))));
                dashes.append(i > 0 ? " " : "").append("-".repeat(width[i]));
            }
            sb.append('\n').append(dashes).append('\n');
            for (String[] row : rows) {
                for (int i = 0; i < n; i++) {
                    sb.append(i > 0 ? " " : "").append(pad(row[i], width[i], isNumber(md.getColumnType(i + 1))));
                }
                sb.append('\n');
            }
        }
        report(sb.toString().replaceAll("\\s+\n", "\n").replaceAll("\n$", ""));
        return rows.size();
    }

    private static boolean isNumber(int type) {
        switch (type) {
        case java.sql.Types.NUMERIC:
        case java.sql.Types.DECIMAL:
        case java.sql.Types.INTEGER:
        case java.sql.Types.SMALLINT:
        case java.sql.Types.BIGINT:
        case java.sql.Types.DOUBLE:
        case java.sql.Types.FLOAT:
        case java.sql.Types.REAL:
            return true;
        default:
            return false;
        }
    }

    private static String pad(String s, int width, boolean right) {
        String fill = " ".repeat(Math.max(0, width - s.length()));
        return right ? fill + s : s + fill;
    }
}
