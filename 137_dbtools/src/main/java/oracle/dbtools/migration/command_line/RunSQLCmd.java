package oracle.dbtools.migration.command_line;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptParser;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.WrapListenBufferOutputStream;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Ide;

/**
 * Runs SQL statements (separated by semicolons) on a connection of the IDE's store: from the
 * command line its {@code conn} and {@code sql} options, or the connection and text a command
 * gives. Where {@code sql} names a file (the script {@code generate} writes), the file is run
 * through the script runner, as the migration task runs its generated script.
 */
public class RunSQLCmd extends MigrationCmd {
    public static final String CMDNAME = "runsql";

    private final String m_connName;
    private final String m_sql;

    public RunSQLCmd(MigrationDetails details, CMDOut out, boolean isSilent) {
        super(CMDNAME, details, out, isSilent);
        m_connName = details.get("conn"); //$NON-NLS-1$
        m_sql = details.get("sql"); //$NON-NLS-1$
        m_isPersistenceManagerRequired = false;
    }

    public RunSQLCmd(String connName, String sql, CMDOut out, boolean isSilent) {
        super(CMDNAME, null, out, isSilent);
        m_connName = connName;
        m_sql = sql;
        m_isPersistenceManagerRequired = false;
    }

    @Override
    protected void executeImpl() throws CMDLineError {
        if (m_connName == null || m_sql == null) {
            throw new CMDLineError(CMDNAME, "A connection and SQL are required", null);
        }
        Connection conn = CMDUtil.getConnectionFromSimpleName(m_connName);
        if (new File(m_sql).isFile()) {
            runScript(conn, new File(m_sql));
            return;
        }
        try (Statement stmt = conn.createStatement()) {
            ScriptParser parser = new ScriptParser(m_sql); // a ";" in a quoted string or name ends no statement
            parser.parse();
            for (ISQLCommand command : parser.getSqlStatements()) {
                String sql = command.getSql();
                if (sql.trim().length() > 0) {
                    stmt.execute(sql.trim());
                    if (!isSilent()) {
                        getCmdout().printMessage(oracle.dbtools.app.SqlRecognizer.reductPwd(sql.trim())); // its password hidden, as the MCP tools log SQL
                    }
                }
            }
        } catch (SQLException e) {
            throw new CMDLineError(CMDNAME, e.getLocalizedMessage(), e);
        }
    }

    /** The script run on the connection as FullMigrateTask.runGenerateScript runs it; its errors fail the command. */
    private void runScript(Connection conn, File script) throws CMDLineError {
        StringWriter errors = new StringWriter();
        try {
            URL baseURL = script.toURI().toURL();
            ScriptRunnerContext ctx = new ScriptRunnerContext();
            ctx.setTopLevel(true);
            ctx.putProperty("script.runner.base.url", baseURL); //$NON-NLS-1$
            ctx.putProperty(ScriptRunnerContext.CLI_CONN_URL, oracle.jdeveloper.db.DatabaseConnections.getURL(Connections.getInstance().getConnectionInfo(m_connName)));
            ctx.setLastUrl(baseURL);
            // run in its folder, as a user runs it there: its @ files are beside it
            ctx.putProperty(ScriptRunnerContext.CDPATH, script.getAbsoluteFile().getParent());
            ctx.setErrWriter(new PrintWriter(errors, true));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            java.io.BufferedOutputStream buffer = new java.io.BufferedOutputStream(out);
            WrapListenBufferOutputStream os = new WrapListenBufferOutputStream(buffer, null);
            os.setRemoveForcePrint(true);
            ctx.setOutputStreamWrapper(os);
            // the IDE's encoding, else the platform's (an InputStreamReader takes no null charset name)
            java.nio.charset.Charset charset = Ide.getEnvironOptions().getEncoding() == null ? java.nio.charset.Charset.defaultCharset() : java.nio.charset.Charset.forName(Ide.getEnvironOptions().getEncoding());
            try (BufferedReader in = new BufferedReader(new InputStreamReader(baseURL.openStream(), charset))) {
                ScriptExecutor exec = new ScriptExecutor(in, conn);
                exec.setScriptRunnerContext(ctx);
                exec.setOut(os);
                exec.setBaseURL(baseURL);
                exec.run();
            }
            os.flush();
            buffer.flush();
            if (!isSilent()) {
                getCmdout().printMessage(out.toString(charset.name()));
            }
        } catch (Exception e) {
            throw new CMDLineError(CMDNAME, e.getLocalizedMessage(), e);
        }
        if (errors.getBuffer().length() > 0) {
            throw new CMDLineError(CMDNAME, errors.toString(), null);
        }
    }
}
