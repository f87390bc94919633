package oracle.dbtools.raptor.newscriptrunner;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectCommand;
import oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand;
import oracle.dbtools.raptor.query.Bind;

/**
 * Runs the classic command-line commands that no registered {@link CommandListener} handled: WHENEVER, EXIT,
 * PROMPT, REMARK, DEFINE/UNDEFINE, VARIABLE/PRINT, EXECUTE, CONNECT/DISCONNECT, @/START and the buffer's / and RUN.
 */
public class SQLPLUS extends SQLCommandRunner {
    public static final String PRODUCT_NAME = "SQL command line";

    /** How deep scripts may call scripts (the classic command line's depth); SCRIPT_DEPTH counts the open ones. */
    private static final int MAX_NEST = 20;

    private String m_directory;

    public SQLPLUS(ISQLCommand cmd, BufferedOutputStream out) {
        super(cmd, out);
    }

    public void setDirectory(String dir) {
        m_directory = dir;
    }

    /**
     * Joins the lines of a command continued with a trailing '-' into one line.
     */
    public static String removeDashNewline(ISQLCommand cmd, String sql) {
        return removeDashNewline(sql);
    }

    public static String removeDashNewline(String sql) {
        if (sql == null) {
            return null;
        }
        return sql.replaceAll("-[ \\t]*\\r?\\n", " ");
    }

    /** The text after the command word. */
    private String argument() {
        String sql = removeDashNewline(m_cmd, m_cmd.getSql()).trim();
        if (sql.startsWith("@@")) {
            return sql.substring(2).trim();
        }
        if (sql.startsWith("@") || sql.startsWith("/")) {
            return sql.substring(1).trim();
        }
        int space = sql.indexOf(' ');
        return space < 0 ? "" : sql.substring(space + 1).trim();
    }

    @Override
    public void run() {
        ScriptRunnerContext ctx = getScriptRunnerContext();
        switch (m_cmd.getStmtSubType()) {
        case G_S_COMMENT_PLUS:
            break;
        case G_S_PROMPT:
            report(argument());
            break;
        case G_S_PAUSE:
            // PAUSE [text]: the text, then a line read through the start's pause handler (SP2-0734 before)
            ctx.getHandlePauseProvider().handlePause(ctx, m_cmd);
            break;
        case G_S_EXIT:
        case G_S_QUIT:
            exit(argument());
            break;
        case G_S_WHENEVER:
            whenever(argument());
            break;
        case G_S_DEFINE:
            define(argument());
            break;
        case G_S_VARIABLE:
            variable(argument());
            break;
        case G_S_PRINT:
            print(argument());
            break;
        case G_S_EXECUTE:
            execute(argument());
            break;
        case G_S_UNDEFINE:
            for (String name : argument().split("\\s+")) {
                ctx.getMap().remove(name.toUpperCase(Locale.ROOT));
            }
            break;
        case G_S_CONNECT:
            new ConnectCommand().handleEvent(getConn(), ctx, m_cmd);
            setConn(ctx.getCurrentConnection());
            break;
        case G_S_DISCONNECT:
            disconnect();
            break;
        case G_S_PASSWORD:
            password(argument());
            break;
        case G_S_AT:
        case G_S_ATNESTED:
        case G_S_START:
            runFile(argument());
            break;
        case G_S_SET_TIMING: {
            String[] words = argument().split("\\s+");
            ctx.putProperty(ScriptRunnerContext.SHOWTIMING, words[words.length - 1].equalsIgnoreCase("on"));
            break;
        }
        case G_S_SLASH:
        case G_S_RUN:
            runBuffer();
            break;
        case G_S_CLEAR: {
            // CL[EAR] SCR[EEN] clears the console's screen (a run without a console has none), BRE[AKS] and COMP[UTES] the context's
            String option = argument().toLowerCase(Locale.ROOT);
            Object console = ctx.getProperty(ScriptRunnerContext.JLINE_SETTING);
            if (option.startsWith("scr") && console instanceof oracle.dbtools.raptor.console.ConsoleService) {
                ((oracle.dbtools.raptor.console.ConsoleService) console).clearScreen();
            } else if (option.startsWith("bre")) {
                ctx.clearBreaks();
            } else if (option.startsWith("comp")) {
                ctx.getStoredComputeCmds().clear();
            } else if (!option.startsWith("scr")) {
                report(ScriptRunnerDbArb.format("SQLPLUS_UNKNOWN", m_cmd.getSQLOrig().trim()));
            }
            break;
        }
        case G_S_SET_HEADING:
        case G_S_SET_WRAP:
        case G_S_SET_LONG:
        case G_S_SET_TRIMOUT:
        case G_S_SET_TRIMSPOOL:
        case G_S_SET_HEADINGSEP:
        case G_S_SET_TERM:
        case G_S_SET_ESCAPE:
        case G_S_SET_SCAN:
        case G_S_SET_DEFINE:
            set(argument());
            break;
        default:
            // a command registered for its kind has answered it (COMPUTE always, SET FEEDBACK's refusal with its message),
            // as has a registered SET command whose option the SET table does not name (SET LOADFORMAT's refusal)
            String[] words = m_cmd.getSql().trim().split("\\s+");
            if (m_cmd.getStmtSubType() == SQLCommand.StmtSubType.G_S_SET_UNKNOWN
                    ? words.length < 2 || CommandRegistry.getListeners(getConn(), ctx).values().stream().flatMap(List::stream)
                            .noneMatch(l -> l instanceof IShowCommand && java.util.Arrays.asList(((IShowCommand) l).getShowAliases()).stream().anyMatch(words[1]::equalsIgnoreCase))
                            // nor a SET that a watching command keeps under its own words (ShowErrors' SET ERRORSWITHLINES)
                            && ctx.getProperty("set " + words[1].toLowerCase(Locale.ROOT)) == null
                    : !CommandRegistry.getListeners(getConn(), ctx).containsKey(m_cmd.getStmtSubType())
                            // a SET command that watches every statement is filed under them all (SET SERVEROUTPUT's refusal, its /nolog)
                            && CommandRegistry.getListeners(getConn(), ctx).getOrDefault(SQLCommand.StmtSubType.G_S_FORALLSTMTS_STMTSUBTYPE, List.of()).stream()
                                    .noneMatch(l -> l instanceof oracle.dbtools.raptor.newscriptrunner.commands.AForAllStmtsCommand
                                            && ((oracle.dbtools.raptor.newscriptrunner.commands.AForAllStmtsCommand) l).getStmtSubType() == m_cmd.getStmtSubType())) {
                report(ScriptRunnerDbArb.format("SQLPLUS_UNKNOWN", m_cmd.getSQLOrig().trim()));
            }
        }
    }

    /**
     * SET HEADING, WRAP, TRIMOUT, TRIMSPOOL, TERMOUT, SCAN ON|OFF; SET LONG n; SET HEADSEP and
     * SET ESCAPE and SET DEFINE ON|OFF|c: the settings the SHOW options, the stored settings and
     * the row formatter read.
     */
    private void set(String arg) {
        ScriptRunnerContext ctx = getScriptRunnerContext();
        String[] w = arg.split("\\s+", 2);
        String value = w.length < 2 ? "" : w[1].trim();
        if (value.length() > 1 && (value.startsWith("'") && value.endsWith("'") || value.startsWith("\"") && value.endsWith("\""))) {
            value = value.substring(1, value.length() - 1);
        }
        boolean on = value.equalsIgnoreCase("on");
        boolean onOff = on || value.equalsIgnoreCase("off");
        boolean oneChar = value.length() == 1;
        switch (m_cmd.getStmtSubType()) {
        case G_S_SET_LONG:
            if (value.matches("\\d+")) {
                ctx.putProperty(ScriptRunnerContext.SETLONG, Integer.valueOf(value));
                return;
            }
            break;
        case G_S_SET_HEADINGSEP:
        case G_S_SET_ESCAPE:
        case G_S_SET_DEFINE:
            if (!onOff && !oneChar) {
                break;
            }
            if (m_cmd.getStmtSubType() == SQLCommand.StmtSubType.G_S_SET_HEADINGSEP) {
                ctx.putProperty(ScriptRunnerContext.SETHEADSEP, onOff ? value.toUpperCase(Locale.ROOT) : "ON");
                if (oneChar) {
                    ctx.putProperty(ScriptRunnerContext.SETHEADSEPCHAR, value);
                }
            } else if (m_cmd.getStmtSubType() == SQLCommand.StmtSubType.G_S_SET_ESCAPE) {
                ctx.setEscape(!onOff || on);
                if (oneChar) {
                    ctx.setEscapeChar(value.charAt(0));
                }
            } else {
                ctx.setSubstitutionOn(!onOff || on);
                if (oneChar) {
                    ctx.setSubstitutionChar(value.charAt(0));
                }
            }
            return;
        default:
            if (!onOff) {
                break;
            }
            switch (m_cmd.getStmtSubType()) {
            case G_S_SET_HEADING:
                ctx.putProperty(ScriptRunnerContext.SETHEADING, on ? "ON" : "OFF");
                break;
            case G_S_SET_WRAP:
                ctx.putProperty(ScriptRunnerContext.SETWRAP, on ? "ON" : "OFF");
                break;
            case G_S_SET_TRIMOUT:
                ctx.putProperty(ScriptRunnerContext.SETTRIMOUT, on);
                break;
            case G_S_SET_TRIMSPOOL:
                ctx.putProperty(ScriptRunnerContext.SETTRIMSPOOL, on);
                break;
            case G_S_SET_TERM:
                ctx.setSupressOutput(!on);
                break;
            default:
                ctx.setScanOn(on);
            }
            return;
        }
        report(ScriptRunnerDbArb.format("SQLPLUS_UNKNOWN", m_cmd.getSQLOrig().trim()));
    }

    private void exit(String arg) {
        ScriptRunnerContext ctx = getScriptRunnerContext();
        String word = arg.split("\\s+")[0].toUpperCase(Locale.ROOT);
        int code = 0;
        if (word.equals("FAILURE")) {
            code = 1;
        } else if (word.equals("WARNING")) {
            code = 2;
        } else if (word.matches("-?\\d+")) {
            code = Integer.parseInt(word);
        } else if (word.equals("SQL.SQLCODE") && ctx.getProperty("sqldev.last.err.sqlcode") instanceof Integer) {
            code = (Integer) ctx.getProperty("sqldev.last.err.sqlcode");
        } else if (word.startsWith(":") && ctx.getVarMap().get(word.substring(1)) != null
                && String.valueOf(ctx.getVarMap().get(word.substring(1)).getValue()).matches("-?\\d+(\\.\\d*)?")) {
            code = new java.math.BigDecimal(ctx.getVarMap().get(word.substring(1)).getValue()).intValue();
        }
        ctx.putProperty(ScriptRunnerContext.EXIT_INT, code);
        // EXIT ... ROLLBACK undoes what is pending; otherwise the program commits it as it ends (EXIT's default COMMIT)
        if (arg.toUpperCase(Locale.ROOT).matches("(?s).*\\bROLLBACK\\W*") && ctx.getCurrentConnection() != null) {
            try {
                ctx.getCurrentConnection().rollback();
            } catch (SQLException e) {
                report(e.getMessage());
            }
        }
        ctx.setExited(true);
    }

    /**
     * WHENEVER SQLERROR|OSERROR EXIT [code] [COMMIT|ROLLBACK] or CONTINUE [COMMIT|ROLLBACK|NONE].
     */
    private void whenever(String arg) {
        String[] w = arg.toUpperCase(Locale.ROOT).split("\\s+");
        if (w.length < 2 || !(w[0].equals("SQLERROR") || w[0].equals("OSERROR"))
                || !(w[1].equals("EXIT") || w[1].equals("CONTINUE"))) {
            report(ScriptRunnerDbArb.format("SQLPLUS_UNKNOWN", m_cmd.getSQLOrig().trim()));
            return;
        }
        int value = w[1].equals("EXIT") ? ScriptUtils.EXITMASK : 0;
        String last = w[w.length - 1];
        if (last.equals("COMMIT")) {
            value |= ScriptUtils.ACTIONCOMMIT;
        } else if (last.equals("ROLLBACK")) {
            value |= ScriptUtils.ACTIONROLLBACK;
        }
        // EXIT's code, which the failing statement's report sets (doWhenever exits with 1); SQL.SQLCODE is the error's own
        String code = value >= ScriptUtils.EXITMASK && w.length > 2 ? w[2] : "";
        Integer exit = code.matches("\\d+") ? Integer.valueOf(code)
                : code.equals("SUCCESS") ? Integer.valueOf(0) : code.equals("WARNING") ? Integer.valueOf(2) : null;
        if (w[0].equals("SQLERROR")) {
            getScriptRunnerContext().putProperty("script.runner.exit_int_whenever", exit);
            getScriptRunnerContext().putProperty("script.runner.exit_int_whenever.wassqlcode", code.equals("SQL.SQLCODE"));
            getScriptRunnerContext().setSqlError(value);
        } else {
            getScriptRunnerContext().putProperty("script.runner.exit_int_whenever.oserror", exit);
            getScriptRunnerContext().setOsError(value);
        }
    }

    /** DEFINE lists the variables, DEFINE name shows one, DEFINE name = value sets one. */
    private void define(String arg) {
        Map<String, String> map = getScriptRunnerContext().getMap();
        int eq = arg.indexOf('=');
        if (arg.isEmpty()) {
            for (Map.Entry<String, String> e : map.entrySet()) {
                report(show(e.getKey(), predefined(e.getKey(), e.getValue())));
            }
        } else if (eq < 0) {
            String name = arg.trim().toUpperCase(Locale.ROOT);
            report(map.containsKey(name) ? show(name, predefined(name, map.get(name))) : ScriptRunnerDbArb.format("DEFINE_UNDEFINED", name));
        } else {
            String value = arg.substring(eq + 1).trim();
            if (value.length() > 1 && (value.startsWith("'") && value.endsWith("'") || value.startsWith("\"") && value.endsWith("\""))) {
                value = value.substring(1, value.length() - 1);
            }
            map.put(arg.substring(0, eq).trim().toUpperCase(Locale.ROOT), value);
        }
    }

    /**
     * VARIABLE lists the bind variables, VARIABLE name shows one, VARIABLE name type [= value]
     * declares one: statements read it as :name, PRINT shows it.
     */
    private void variable(String arg) {
        Map<String, Bind> binds = getScriptRunnerContext().getVarMap();
        String[] parts = arg.split("=", 2);
        String[] decl = parts[0].trim().split("\\s+", 2);
        String name = decl[0].toUpperCase(Locale.ROOT);
        if (name.isEmpty()) {
            for (Bind bind : binds.values()) {
                report(describe(bind));
            }
        } else if (!name.matches("[A-Z][A-Z0-9_$#]*")) {
            report(ScriptRunnerDbArb.format("ILLEGAL_VARIABLE", decl[0]));
        } else if (decl.length < 2) {
            report(binds.containsKey(name) ? describe(binds.get(name)) : ScriptRunnerDbArb.format("UNDECLARED_VARIABLE", name));
        } else {
            String value = parts.length < 2 ? null : parts[1].trim();
            if (value != null && value.length() > 1 && value.startsWith("'") && value.endsWith("'")) {
                value = value.substring(1, value.length() - 1).replace("''", "'"); // a literal's doubled quote is one
            }
            if (value != null && value.isEmpty()) {
                value = null; // '' is NULL, as in the maker's database (it was bound as an empty text)
            }
            binds.put(name, new Bind(name, decl[1].trim().toUpperCase(Locale.ROOT), null, value, null));
        }
    }

    /**
     * EXECUTE statement runs the statement (a procedure's call, an assignment) as the PL/SQL block
     * BEGIN statement; END;, its bind variables handed in and read back, as the block may set them.
     */
    private void execute(String statement) {
        String block = "BEGIN " + statement.replaceAll(";\\s*$", "") + "; END;";
        long start = System.currentTimeMillis();
        try {
            if (!call(this, block)) {
                return;
            }
            if (getScriptRunnerContext().getFeedback() != ScriptRunnerContext.FEEDBACK_OFF) {
                report("\n" + ScriptRunnerDbArb.getString("PLSQL_COMPLETED") + "\n");
            }
            reportTiming(start);
        } catch (SQLException e) {
            reportError(e);
            reportTiming(start); // a failed EXECUTE's time is shown too
        } finally {
            m_stmt = null;
        }
    }

    /**
     * Runs the block through a callable statement, its bind variables handed in and read back (a
     * variable named twice read at its first place); false (reported) when one is not declared.
     */
    static boolean call(SQLCommandRunner runner, String block) throws SQLException {
        try (CallableStatement call = runner.getConn().prepareCall(block)) {
            runner.m_stmt = call;
            List<Bind> binds = SQL.bind(runner, block, call);
            if (binds == null) {
                return false;
            }
            for (int i = 0; i < binds.size(); i++) {
                String type = binds.get(i).getType();
                call.registerOutParameter(i + 1, type != null && type.startsWith("NUMBER") ? Types.NUMERIC : Types.VARCHAR);
            }
            call.execute();
            for (int i = 0; i < binds.size(); i++) {
                if (binds.indexOf(binds.get(i)) < i) {
                    continue;
                }
                Object value = call.getObject(i + 1);
                binds.get(i).setValue(value == null ? null : value.toString());
            }
            return true;
        }
    }

    private static String describe(Bind bind) {
        return "variable " + bind.getName() + "\ndatatype " + bind.getType();
    }

    /** PRINT shows the bind variables named (all of them without a name), each over its value. */
    private void print(String arg) {
        Map<String, Bind> binds = getScriptRunnerContext().getVarMap();
        for (String word : arg.isEmpty() ? binds.keySet().toArray(new String[0]) : arg.split("\\s+")) {
            String name = (word.startsWith(":") ? word.substring(1) : word).toUpperCase(Locale.ROOT);
            Bind bind = binds.get(name);
            if (bind == null) {
                report(ScriptRunnerDbArb.format("UNDECLARED_VARIABLE", name));
                continue;
            }
            Object nullText = getScriptRunnerContext().getProperty("script.runner.setnull"); // SET NULL's text
            String value = bind.getValue() != null ? bind.getValue() : nullText == null ? "" : nullText.toString();
            int width = Math.max(name.length(), value.length());
            report("\n" + String.format("%-" + width + "s", name) + "\n" + "-".repeat(width) + "\n" + value);
        }
    }

    /** A predefined variable not yet read (null) is asked of the context, as &name is (Substitution). */
    private String predefined(String name, String value) {
        for (ScriptRunnerContext.SqlplusVariable v : value == null ? ScriptRunnerContext.SqlplusVariable.values() : new ScriptRunnerContext.SqlplusVariable[0]) {
            if (v.name().equals(name)) {
                return getScriptRunnerContext().doPromptReplaceSqlplusVar(name, v);
            }
        }
        return value;
    }

    private static String show(String name, String value) {
        return "DEFINE " + name + " = \"" + value + "\" (CHAR)";
    }

    private void disconnect() {
        ScriptRunnerContext ctx = getScriptRunnerContext();
        Connection conn = ctx.getCurrentConnection();
        // a connection of the IDE's store (the worksheet's, a migration's target) stays the IDE's, as CONNECT leaves it
        oracle.dbtools.db.ConnectionResolver store = oracle.dbtools.db.DBUtil.getConnectionResolver();
        if (conn != null && (store == null || !java.util.Arrays.asList(store.getConnNames()).contains(store.getConnectionName(conn)))) {
            try {
                conn.close();
            } catch (SQLException e) {
                report(e.getMessage());
            }
        }
        ctx.setCurrentConnection(null);
        ctx.setBaseConnection(null);
        ctx.putProperty("script.runner.sqlplus.nolog", Boolean.TRUE);
        // no connection of CONNECT's (a stored connection's name, say) is in use any more
        oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectionContext connection =
                ctx.getService(oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectionContext.class);
        connection.setCurrentConnectorType(null);
        connection.setCurrentPropertyValues(null);
        setConn(null);
        report(ScriptRunnerDbArb.getString("DISCONNECTED"));
    }

    /**
     * PASSWORD [user]: the start's password provider asks for the passwords (the current one when the user is the
     * connection's own), then the user's password is changed, its names and passwords handed in as bind values.
     */
    private void password(String user) {
        ScriptRunnerContext ctx = getScriptRunnerContext();
        if (getConn() == null) {
            report(ScriptRunnerDbArb.getString("NOT_CONNECTED"));
            return;
        }
        try {
            String current = getConn().getMetaData().getUserName();
            String alter = user.isEmpty() ? current : user.startsWith("\"") ? user.replaceAll("^\"|\"$", "") : user.toUpperCase(Locale.ROOT);
            oracle.dbtools.util.Pair<String, String> passwords = ctx.getPasswordFieldsProvider().passwordGetPassword(ctx, current,
                    user.isEmpty() ? null : alter);
            if (passwords == null) {
                return;
            }
            try (CallableStatement call = getConn().prepareCall("BEGIN EXECUTE IMMEDIATE 'ALTER USER ' || SYS.DBMS_ASSERT.ENQUOTE_NAME(?, FALSE)"
                    + " || ' IDENTIFIED BY ' || SYS.DBMS_ASSERT.ENQUOTE_NAME(?, FALSE)"
                    + " || CASE WHEN ? IS NOT NULL THEN ' REPLACE ' || SYS.DBMS_ASSERT.ENQUOTE_NAME(?, FALSE) END; END;")) {
                call.setString(1, alter);
                call.setString(2, passwords.first());
                call.setString(3, passwords.second());
                call.setString(4, passwords.second());
                call.execute();
            }
            report(ScriptRunnerDbArb.getString("PASSWORD_CHANGED"));
        } catch (SQLException e) {
            reportError(e);
        }
    }

    /** Runs a script file in the same context; its name may leave out ".sql". */
    private void runFile(String arg) {
        ScriptRunnerContext ctx = getScriptRunnerContext();
        // a quoted name may hold spaces: @"my file.sql" args
        String name = arg.startsWith("\"") && arg.indexOf('"', 1) > 0 ? arg.substring(1, arg.indexOf('"', 1))
                : arg.split("\\s+")[0];
        File f = new File(name);
        if (!f.isAbsolute() && m_directory != null && m_cmd.getStmtSubType() == SQLCommand.StmtSubType.G_S_ATNESTED) {
            f = new File(m_directory, name);
        } else if (!f.isAbsolute()) {
            // the working folder CD (or PUSHD/POPD) set
            f = new File(ctx.prependCD(name));
        }
        if (!f.isFile() && f.getName().indexOf('.') < 0) {
            f = new File(f.getPath() + "." + ctx.getProperty(ScriptRunnerContext.SUFFIX)); // SET SUFFIX's, sql by default
        }
        if (!f.isFile()) {
            report(ScriptRunnerDbArb.format("FILE_NOT_FOUND", f.getPath()));
            ScriptUtils.doWhenever(ctx, m_cmd, getConn(), false);
            if (ctx.getExited() && ctx.getProperty("script.runner.exit_int_whenever.oserror") instanceof Integer) {
                ctx.putProperty(ScriptRunnerContext.EXIT_INT, ctx.getProperty("script.runner.exit_int_whenever.oserror"));
            }
            return;
        }
        // a script that calls itself stops at the limit: the @ is refused and the calling script goes on
        int depth = ctx.getProperty(ScriptRunnerContext.SCRIPT_DEPTH) instanceof Integer
                ? (Integer) ctx.getProperty(ScriptRunnerContext.SCRIPT_DEPTH) : 0;
        if (depth >= MAX_NEST) {
            report(ScriptRunnerDbArb.format(ScriptRunnerDbArb.MAX_NEST, MAX_NEST));
            return;
        }
        // the words after the name are the script's &1, &2, ... (a quoted one may hold blanks)
        java.util.regex.Matcher word = java.util.regex.Pattern.compile("\"([^\"]*)\"|'([^']*)'|(\\S+)")
                .matcher(arg.substring(arg.startsWith("\"") && arg.indexOf('"', 1) > 0 ? arg.indexOf('"', 1) + 1 : arg.split("\\s+")[0].length()));
        for (int n = 1; word.find(); n++) {
            ctx.getMap().put(String.valueOf(n), word.group(1) != null ? word.group(1) : word.group(2) != null ? word.group(2) : word.group(3));
        }
        boolean top = ctx.getTopLevel();
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
            // buffered, so the executor can skip a leading byte order mark
            ScriptExecutor nested = new ScriptExecutor(new java.io.BufferedReader(in), getConn());
            ctx.setTopLevel(false);
            ctx.putProperty(ScriptRunnerContext.SCRIPT_DEPTH, depth + 1);
            nested.setScriptRunnerContext(ctx);
            nested.setDirectory(f.getAbsoluteFile().getParent());
            nested.setOut(m_out);
            nested.run();
        } catch (IOException e) {
            report(e.getMessage());
        } finally {
            ctx.setTopLevel(top);
            ctx.putProperty(ScriptRunnerContext.SCRIPT_DEPTH, depth);
        }
        setConn(ctx.getCurrentConnection());
    }

    /** Runs the statement in the SQL buffer again. */
    private void runBuffer() {
        ScriptRunnerContext ctx = getScriptRunnerContext();
        if (ctx.getSQLPlusBuffer() == null || ctx.getSQLPlusBuffer().size() == 0) {
            report(ScriptRunnerDbArb.getString("NOTHING_IN_BUFFER"));
            return;
        }
        String text = ctx.getSQLPlusBuffer().getBuffer();
        if (m_cmd.getStmtSubType() == SQLCommand.StmtSubType.G_S_RUN) {
            report(ctx.getSQLPlusBuffer().list());
        }
        ScriptParser parser = new ScriptParser(text + "\n/\n");
        ISQLCommand cmd;
        try {
            cmd = parser.next();
        } catch (IOException e) {
            report(e.getMessage());
            return;
        }
        if (cmd != null) {
            ScriptRunner runner = new ScriptRunner(getConn(), m_out, ctx);
            try {
                runner.run(cmd);
            } catch (IOException e) {
                report(e.getMessage());
            }
            setConn(runner.getConn());
        }
    }
}
