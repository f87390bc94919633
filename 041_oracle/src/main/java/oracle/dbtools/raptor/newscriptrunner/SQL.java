package oracle.dbtools.raptor.newscriptrunner;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import oracle.dbtools.db.ResultSetFormatter;
import oracle.dbtools.db.SQLPLUSCmdFormatter;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Token;
import oracle.dbtools.raptor.query.Bind;
import oracle.jdbc.OracleResultSet;

/**
 * Runs a SQL statement: a query prints its rows through the program's result set formatter
 * (SET SQLFORMAT picks the format), other statements their feedback ("1 row inserted.",
 * "Table created.").
 */
public class SQL extends SQLCommandRunner {

    public SQL(ISQLCommand cmd, BufferedOutputStream out) {
        super(cmd, out);
    }

    @Override
    public void run() {
        ScriptRunnerContext ctx = getScriptRunnerContext();
        // ended by a line holding only '.' it goes into the buffer unrun (a later / runs it), as at the prompt
        if ("\n.".equals(m_cmd.getStatementTerminator())) {
            return;
        }
        long start = System.currentTimeMillis();
        String verb = m_cmd.getSql().trim().split("\\s+")[0].toLowerCase();
        try {
            if (verb.equals("commit") || verb.equals("rollback")) {
                // the transaction ends through the connection, which every driver accepts
                if (verb.equals("commit")) {
                    getConn().commit();
                } else {
                    getConn().rollback();
                }
                feedback(done(m_cmd.getSql(), 0), 0, false);
                reportTiming(start);
                return;
            }
            try (PreparedStatement stmt = getConn().prepareStatement(m_cmd.getSql())) {
                m_stmt = stmt;
                if (!bind(stmt)) {
                    return;
                }
                if (stmt.execute()) {
                    try (ResultSet rs = stmt.getResultSet()) {
                        m_out.write(ScriptRunnerContext.stringToByteArrayForScriptRunner("\n"));
                        // the maker's driver's rows (the emulator's too) in the command line's layout, which follows SET PAGESIZE,
                        // LINESIZE, COLSEP, HEADING, ...; another driver's rows, which can't tell they are before the first, in the plain one
                        ResultSetFormatter formatter = rs instanceof OracleResultSet ? new SQLPLUSCmdFormatter(ctx) : new ResultSetFormatter(ctx);
                        int rows = formatter.formatResults(m_out, rs, m_cmd);
                        // the formatter itself reports "no rows selected", the plain one without its line's end
                        if (rows > 0) {
                            feedback(rows == 1 ? ScriptRunnerDbArb.format("ROW_SELECTED", rows)
                                    : ScriptRunnerDbArb.format("ROWS_SELECTED", rows), rows, true);
                        } else if (ctx.getProperty("sql.format") == null && !(formatter instanceof SQLPLUSCmdFormatter)) {
                            m_out.write(ScriptRunnerContext.stringToByteArrayForScriptRunner("\n"));
                        }
                    }
                } else {
                    int count = stmt.getUpdateCount();
                    feedback(done(m_cmd.getSql(), count), Math.max(count, 0), false);
                }
            }
            reportTiming(start);
        } catch (SQLException e) {
            reportError(e);
            reportTiming(start); // a failed statement's time is shown too
        } catch (RuntimeException e) { // a driver's own failure (MongoDB's: nothing listening) was dropped unseen
            reportError(new SQLException(e.getMessage(), e));
            reportTiming(start);
        } catch (IOException e) {
            report(e.getLocalizedMessage());
        } finally {
            m_stmt = null;
            ctx.putProperty("script.runner.results", null);
        }
    }

    /**
     * Sets the statement's bind variables (:name, in their order) to the values VARIABLE gave them;
     * false (reported) when one is not declared. A statement a command made with its own values
     * (addBind, as DESCRIBE's query) takes those, in their order.
     */
    private boolean bind(PreparedStatement stmt) throws SQLException {
        if (m_cmd.getBinds() != null && !m_cmd.getBinds().isEmpty()) {
            for (int i = 0; i < m_cmd.getBinds().size(); i++) {
                stmt.setObject(i + 1, m_cmd.getBinds().get(i));
            }
            return true;
        }
        return bind(this, m_cmd.getSql(), stmt) != null;
    }

    /** The binds of the text set on the statement, in their order; null (reported) when one is not declared. */
    static List<Bind> bind(SQLCommandRunner runner, String sql, PreparedStatement stmt) throws SQLException {
        List<LexerToken> tokens = LexerToken.parse(sql);
        List<Bind> set = new ArrayList<Bind>();
        int index = 0;
        for (int i = 0; i + 1 < tokens.size(); i++) {
            LexerToken colon = tokens.get(i);
            LexerToken word = tokens.get(i + 1);
            if (!":".equals(colon.content) || colon.end != word.begin || word.type != Token.IDENTIFIER) {
                continue;
            }
            Bind bind = runner.getScriptRunnerContext().getVarMap().get(word.content.toUpperCase(Locale.ROOT));
            if (bind == null) {
                runner.report(ScriptRunnerDbArb.format("UNDECLARED_VARIABLE", word.content.toUpperCase(Locale.ROOT)));
                return null;
            }
            set.add(bind);
            boolean number = bind.getType() != null && bind.getType().startsWith("NUMBER");
            if (bind.getValue() == null) {
                stmt.setNull(++index, number ? Types.NUMERIC : Types.VARCHAR);
            } else if (number) {
                stmt.setBigDecimal(++index, new BigDecimal(bind.getValue()));
            } else {
                stmt.setString(++index, bind.getValue());
            }
        }
        return set;
    }

    private static final Set<String> MODIFIERS = new HashSet<>(Arrays.asList("OR", "REPLACE", "UNIQUE", "BITMAP", "MULTIVALUE",
            "GLOBAL", "PRIVATE", "TEMPORARY", "PUBLIC", "EDITIONABLE", "NONEDITIONABLE", "EDITIONING", "FORCE", "NOFORCE", "NO",
            "SHARDED", "DUPLICATED", "IMMUTABLE", "BLOCKCHAIN"));

    private static final Set<String> TYPES_OF_TWO_WORDS = new HashSet<>(Arrays.asList("MATERIALIZED VIEW", "PACKAGE BODY",
            "TYPE BODY", "DATABASE LINK"));

    /** The feedback after a statement that returns no rows, by its kind (read from its words, comments left out). */
    static String done(String sql, int count) {
        String[] words = sql.replaceAll("(?s)/\\*.*?\\*/|--[^\n]*", " ").trim().split("\\s+");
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
        case "rename":
            return ScriptRunnerDbArb.getString("RENAME_DONE");
        case "grant":
        case "revoke": // the key SUCCEEDED: "Grant succeeded."
            return ScriptRunnerDbArb.format(ScriptRunnerDbArb.SUCCEEDED, words[0].substring(0, 1).toUpperCase() + verb.substring(1));
        case "comment":
            return ScriptRunnerDbArb.format("CREATE_DONE", "Comment");
        case "create":
        case "drop":
        case "alter":
        case "truncate": {
            int i = 1; // the object's type follows the words that say how it is made (or replace, unique, global temporary, ...)
            while (i + 1 < words.length && MODIFIERS.contains(words[i].toUpperCase())) {
                i++;
            }
            String object = i < words.length ? words[i] : "";
            if (i + 1 < words.length && TYPES_OF_TWO_WORDS.contains((object + " " + words[i + 1]).toUpperCase())) {
                object += " " + words[i + 1]; // materialized view, package body, database link, ...
            }
            object = object.isEmpty() ? "" : object.substring(0, 1).toUpperCase() + object.substring(1).toLowerCase();
            return ScriptRunnerDbArb.format(verb.toUpperCase() + "_DONE", object);
        }
        default:
            return null;
        }
    }

    /** Feedback is shown unless it is off; after a query only from the FEEDBACK row count on. */
    private void feedback(String text, int rows, boolean query) {
        int feedback = getScriptRunnerContext().getFeedback();
        if (text != null && feedback != ScriptRunnerContext.FEEDBACK_OFF
                && (feedback == ScriptRunnerContext.FEEDBACK_ON || !query || rows >= feedback)) {
            report("\n" + text + "\n");
        }
    }
}
