package oracle.dbtools.raptor.backgroundTask.command;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.core.io.file.HomeFolder;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.scriptrunner.cmdline.editor.Buffer;

/**
 * A command of the command line run in the background: the work runs it on the connection with a
 * copy of the context (its own settings and SQL buffer) that writes its output to the task's log
 * file. The task is shown in the
 * status bar run mode, so the task manager hands it to the tracker (the jobs list) when it starts.
 */
public abstract class CommandTask extends RaptorTask<Void> {

    private ScriptRunnerContext ctx;
    private Connection conn;
    private String cmd;
    private ParsedCommand parsedCmd;
    private File log;

    public CommandTask(String name, boolean indeterminate) {
        super(name, indeterminate, IRaptorTaskRunMode.IDE_STATUSBAR);
    }

    /** The folder of the jobs' log files: jobs in the command line's settings folder. */
    public static String getLogPath() {
        return HomeFolder.ofSystem().sqlclPath().resolve("jobs").toString();
    }

    /** The log file of the task's output, made when the context is set. */
    public File getLog() {
        return log;
    }

    public ScriptRunnerContext getCtx() {
        return ctx;
    }

    /**
     * The task runs with a copy of the context (its own settings) whose output goes to a new log
     * file in {@link #getLogPath()}.
     */
    public void setCtx(ScriptRunnerContext ctx) {
        ScriptRunnerContext copy = ctx.clone();
        Map<String, Object> props = new HashMap<>(ctx.getProperties());
        props.remove(ScriptRunnerContext.OUT_STREAM_WRAPPER);
        copy.setProperties(props);
        copy.setTopLevel(false);
        copy.consumerRuning(true);
        copy.setSQLPlusBuffer(new Buffer());
        copy.setSQLPlusConsoleReader(ctx.getSQLPlusConsoleReader());
        try {
            File folder = new File(getLogPath());
            Files.createDirectories(folder.toPath());
            String prefix = "job_" + getDescriptor().getName().replaceAll("[^A-Za-z0-9_-]", "_") + "_"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            log = File.createTempFile(prefix, ".log", folder); //$NON-NLS-1$
            copy.setOutputStreamWrapper(new BufferedOutputStream(new FileOutputStream(log)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        this.ctx = copy;
    }

    public Connection getConn() {
        return conn;
    }

    public void setConn(Connection conn) {
        this.conn = conn;
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public ParsedCommand getParsedCmd() {
        return parsedCmd;
    }

    public void setParsedCmd(ParsedCommand parsedCmd) {
        this.parsedCmd = parsedCmd;
    }

    /** The URL of the task's connection, null without one. */
    public String getConnUrl() {
        try {
            return conn == null ? null : conn.getMetaData().getURL();
        } catch (SQLException e) {
            return null;
        }
    }

    /** The user of the task's connection, null without one. */
    public String getConnUser() {
        try {
            return conn == null ? null : conn.getMetaData().getUserName();
        } catch (SQLException e) {
            return null;
        }
    }
}
