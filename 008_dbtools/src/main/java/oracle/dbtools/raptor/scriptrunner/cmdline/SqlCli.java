package oracle.dbtools.raptor.scriptrunner.cmdline;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.jline.terminal.spi.SystemStream;
import org.jline.terminal.spi.TerminalProvider;

import oracle.dbtools.core.connections.storage.ConnectionStorage;
import oracle.dbtools.db.ConnectionStoreBridge;
import oracle.dbtools.db.ResultSetFormatter;
import oracle.dbtools.mcp.api.Mcp;
import oracle.dbtools.plusplus.connections.db.NamedConnections;
import oracle.dbtools.plusplus.connections.db.storage.StorageMigrator;
import oracle.dbtools.raptor.console.ConsoleService;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectorTypeCache;
import oracle.dbtools.raptor.scheduler.SchedulerFileWatcher;
import oracle.dbtools.raptor.scheduler.SqlclScheduler;
import oracle.dbtools.raptor.scriptrunner.cmdline.editor.Buffer;
import oracle.dbtools.raptor.scriptrunner.cmdline.handlers.SQLCliGetSpoolFilterProvider;
import oracle.dbtools.raptor.scriptrunner.cmdline.handlers.SQLCliHandlePauseProvider;
import oracle.dbtools.raptor.scriptrunner.cmdline.handlers.SQLCliHandleSetPauseProvider;
import oracle.dbtools.raptor.scriptrunner.cmdline.handlers.SQLCliPromptedAcceptProvider;
import oracle.dbtools.raptor.scriptrunner.cmdline.handlers.SQLCliPromptedConnectFieldsProvider;
import oracle.dbtools.raptor.scriptrunner.cmdline.handlers.SQLCliPromptedPasswordFieldsProvider;
import oracle.dbtools.raptor.scriptrunner.cmdline.handlers.SQLCliPromptedSubstitutionProvider;
import oracle.dbtools.raptor.utils.TNSHelper;
import oracle.dbtools.versions.SQLclVersion;

/**
 * The start of the SQL command line:
 * <pre>
 * SqlCli [options] [ /nolog | user/password@database ] [ @script [arguments] ]
 * </pre>
 * It reads the options ({@link SQLCliOptions}), makes the script runner context with the command
 * buffer and the console (JLine: the terminal, or a dumb terminal over the given streams), connects,
 * then runs the -e commands and the script, then reads commands from the console until EXIT or the
 * end of the input. The console's history keeps the commands, and the prompts of ACCEPT, PAUSE and
 * of an undefined substitution variable read from it. The exit code is the one EXIT or WHENEVER
 * set.
 * <p>
 * With -daemon (no connection) it runs the command scheduler ({@link SqlclScheduler}): the jobs of
 * the scheduler file run at their times, and the file is read again when it changes. Commands are
 * still read from the input; EXIT stops the scheduler, while at the end of the input it runs on
 * until the program is stopped.
 */
public class SqlCli {

    private final ScriptRunnerContext m_ctx = new ScriptRunnerContext();
    private final BufferedOutputStream m_out;

    public SqlCli(OutputStream out) {
        m_out = new BufferedOutputStream(out);
        m_ctx.consumerRuning(true);
        m_ctx.setOutputStreamWrapper(m_out);
        // the runner's markers that force a flush are not printed
        m_ctx.getOutputStream().setRemoveForcePrint(true);
        // the output is the program's own: a command that fails does not close it (as SqlclCommandJob)
        m_ctx.putProperty(ScriptRunnerContext.SYSTEM_OUT, Boolean.TRUE);
        ResultSetFormatter.setMaxRows(Integer.MAX_VALUE);
        ResultSetFormatter.setMaxLines(Integer.MAX_VALUE);
        m_ctx.setSQLPlusBuffer(new Buffer());
        // the engine's statements (DBUtil) find a connection's kind through the resolver, also for a
        // connection a command opens itself (VAULT's connect)
        if (oracle.dbtools.db.DBUtil.getConnectionResolver() == null) {
            oracle.dbtools.db.DBUtil.setConnectionResolver(new oracle.dbtools.db.DefaultConnectionResolver());
        }
        // the FORMAT command's formatter
        m_ctx.setSQLPlusFormatter(new oracle.dbtools.raptor.proformatter.CoreFormatter());
        m_ctx.setTopLevel(true);
        m_ctx.putProperty("script.runner.appinfo.arraylist", new ArrayList<>());
        // file names without a folder (SPOOL, SAVE, GET, @) are taken from the folder the program starts in
        m_ctx.putProperty(ScriptRunnerContext.CDPATH, System.getProperty("user.dir"));
        m_ctx.getMap().put(ScriptRunnerContext.SqlplusVariable._PWD.toString(), System.getProperty("user.dir"));
    }

    public ScriptRunnerContext getScriptRunnerContext() {
        return m_ctx;
    }

    public static void main(String[] args) {
        // the program's log (standard error) is written with -verbose only
        if (!java.util.Arrays.stream(args).anyMatch(SQLCliOptions.LOGGING::equalsIgnoreCase)) {
            java.util.logging.Logger.getLogger("").setLevel(java.util.logging.Level.OFF);
            // the libraries' logging facade (HttpClient's) reports its missing binding there too
            System.setProperty("slf4j.internal.verbosity", "ERROR");
        }
        // output sent to a file or a pipe holds the text alone: the ANSI styling (help pages, lists)
        // is taken out as the spool file's filter takes it out
        OutputStream out = isTerminal(SystemStream.Output) ? System.out
                : new SQLCliGetSpoolFilterProvider().getFilterOutputStream(null, System.out);
        System.exit(new SqlCli(out).run(args, System.in));
    }

    /**
     * The console over standard input and output when that is the input given and a terminal
     * (JLine finds it), else a dumb terminal reading the given or redirected input whose display
     * (prompts, the lines read) is not part of the output, so that a piped run prints the results
     * alone.
     */
    private ConsoleService openConsole(InputStream in) {
        ConsoleService.Builder builder = ConsoleService.builder().name("SQL command line").scriptRunnerContext(m_ctx);
        if (in != System.in || !isTerminal(SystemStream.Input)) {
            builder.streams(in, OutputStream.nullOutputStream());
        }
        ConsoleService console = builder.build();
        if (in != System.in || !isTerminal(SystemStream.Input)) {
            m_ctx.setOutputStreamWrapper(m_out);
            m_ctx.putProperty("script.runner.stdin", Boolean.TRUE);
        }
        m_ctx.getOutputStream().setRemoveForcePrint(true);
        m_ctx.putProperty(ScriptRunnerContext.JLINE_SETTING, console);
        m_ctx.setSQLPlusConsoleReader(console);
        m_ctx.setPromptedFieldProvider(new SQLCliPromptedAcceptProvider());
        m_ctx.setSubstitutionFieldProvider(new SQLCliPromptedSubstitutionProvider());
        m_ctx.setPasswordFieldsProvider(new SQLCliPromptedPasswordFieldsProvider());
        m_ctx.setConnectFieldsProvider(new SQLCliPromptedConnectFieldsProvider());
        m_ctx.setHandlePauseProvider(new SQLCliHandlePauseProvider());
        m_ctx.setHandleSetPauseProvider(new SQLCliHandleSetPauseProvider());
        m_ctx.setSpoolFilterProvider(new SQLCliGetSpoolFilterProvider());
        return console;
    }

    /** Whether the standard stream is a terminal (JLine asks the system); else not when there is no console. */
    private static boolean isTerminal(SystemStream stream) {
        try {
            return TerminalProvider.load("exec").isSystemStream(stream);
        } catch (IOException | RuntimeException e) {
            return System.console() != null;
        }
    }

    /**
     * Runs the command line with the given arguments; commands are read from the input when no
     * script is given.
     *
     * @return the exit code
     */
    public int run(String[] args, InputStream in) {
        PrintStream out = new PrintStream(m_out, true, StandardCharsets.UTF_8);
        SQLCliOptions.setArgs(args);
        SQLCliOptions.processOptions(m_ctx, args);
        if (SQLCliOptions.isBadOption()) {
            out.println(SQLCliOptions.getBadOption());
            out.println(Messages.getString(Messages.SqlCli_19));
            out.flush();
            return 1;
        }
        if (SQLCliOptions.isOptionUsed(SQLCliOptions.VERSION)) {
            out.println(Messages.format(Messages.SqlCli_Version, SQLclVersion.getSQLclVersion(),
                    SQLclVersion.getSQLclBuildVersion()));
            out.flush();
            return 0;
        }
        if (SQLCliOptions.isOptionUsed(SQLCliOptions.HELP)) {
            out.println(Messages.getString(Messages.SqlCli_18));
            out.flush();
            return 0;
        }
        SQLCliOptions.populateContextWithOptions(m_ctx);
        // -tnsadmin's folder (oracle.net.tns_admin) is where the tnsnames file is read first
        TNSHelper.setProvideTnsnamesDir(() -> System.getProperty("oracle.net.tns_admin") == null ? null
                : new java.io.File(System.getProperty("oracle.net.tns_admin")));
        Mcp.Stdio.Builder mcp = Mcp.stdio();
        if (mcp.enabled(args)) {
            ConnectionStoreBridge.setBridge(NamedConnections.connectionStoreBridge());
            return runMcp(mcp, in, out);
        }
        boolean silent = SQLCliOptions.isOptionUsed(SQLCliOptions.SILENT);
        m_ctx.putProperty("script.runner.silent", silent);
        if (!silent) {
            out.println(Messages.format(Messages.SqlCli_42, SQLclVersion.getSQLclVersion()));
        }
        out.flush();
        ConsoleService console = openConsole(in);
        // the connection store saves CONNECT -SAVE and lists the connections opened here (the
        // part of SqlclConnectionSupport)
        ConnectionStoreBridge.setBridge(NamedConnections.connectionStoreBridge());
        // connections of the store's former folder (Windows only) are copied into the store; the
        // store itself is opened on first use
        if (ConnectionStorage.getPriorStorage() != null) {
            StorageMigrator.migrateConnections(m_ctx);
        }
        Daemon daemon = SQLCliOptions.isOptionUsed(SQLCliOptions.DAEMON) ? Daemon.start(m_ctx, out) : null;
        if (SQLCliOptions.isOptionUsed(SQLCliOptions.NOLOG) || SQLCliOptions.getConnectString() == null) {
            m_ctx.putProperty("script.runner.sqlplus.nolog", Boolean.TRUE);
            // login.sql runs at the start (a CONNECT runs it after connecting)
            oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectCommand.runLoginFile(m_ctx);
        } else {
            execute(new StringReader("connect " + connectorOptions() + SQLCliOptions.getConnectString() + "\n"));
            // a start whose connection failed is not logged in (SP2-0640), as /nolog's
            if (m_ctx.getCurrentConnection() == null) {
                m_ctx.putProperty("script.runner.sqlplus.nolog", Boolean.TRUE);
            }
        }
        for (String command : SQLCliOptions.getStartupCommands()) {
            if (!m_ctx.getExited()) {
                execute(new StringReader(command + "\n"));
            }
        }
        String file = SQLCliOptions.getFileName();
        if (!m_ctx.getExited() && file != null) {
            StringBuilder at = new StringBuilder("@\"").append(file).append('"');
            List<String> fileArgs = SQLCliOptions.getFileArguments();
            for (int i = 0; fileArgs != null && i < fileArgs.size(); i++) {
                // an argument with a blank (or an empty one) is quoted, so @ takes it as one
                at.append(' ').append(fileArgs.get(i).matches("\\S+") ? fileArgs.get(i) : '"' + fileArgs.get(i) + '"');
                m_ctx.getMap().put(String.valueOf(i + 1), fileArgs.get(i));
            }
            execute(new StringReader(at + "\n"));
        }
        readCommands(console, silent);
        if (daemon != null) {
            daemon.awaitExit(m_ctx);
        }
        // the end of the input or EXIT ends the session as EXIT's default COMMIT does: what is pending is committed
        java.sql.Connection conn = m_ctx.getCurrentConnection();
        try {
            if (conn != null && !conn.isClosed() && !conn.getAutoCommit()) {
                conn.commit();
            }
        } catch (java.sql.SQLException e) {
            out.println(e.getMessage());
        }
        try {
            m_ctx.getOutputStream().flush();
            console.close();
        } catch (IOException e) {
            // the output is gone; the exit code still counts
        }
        Object code = m_ctx.getProperty(ScriptRunnerContext.EXIT_INT);
        return code instanceof Integer ? (Integer) code : 0;
    }

    /**
     * -mcp: the MCP server over the given input and output (the protocol's stream), its tools
     * working in this context (connected first when a connection was given); the context's own
     * output goes to standard error. Runs until the client closes the input.
     */
    private int runMcp(Mcp.Stdio.Builder mcp, InputStream in, PrintStream out) {
        m_ctx.setOutputStreamWrapper(new BufferedOutputStream(System.err));
        // without a connection the tools' commands are not logged in (SP2-0640), as at the prompt
        if (SQLCliOptions.isOptionUsed(SQLCliOptions.NOLOG) || SQLCliOptions.getConnectString() == null) {
            m_ctx.putProperty("script.runner.sqlplus.nolog", Boolean.TRUE);
        } else {
            execute(new StringReader("connect " + connectorOptions() + SQLCliOptions.getConnectString() + "\n"));
            // a start whose connection failed is not logged in (SP2-0640), as /nolog's
            if (m_ctx.getCurrentConnection() == null) {
                m_ctx.putProperty("script.runner.sqlplus.nolog", Boolean.TRUE);
            }
        }
        CountDownLatch closed = new CountDownLatch(1);
        mcp.input(in).output(out).onClose(closed::countDown);
        try (Mcp.Stdio server = mcp.set(ScriptRunnerContext.class, m_ctx).build()) {
            closed.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return 0;
    }

    /**
     * Reads commands from the console and runs them, as one script, until EXIT or the end of the
     * input.
     */
    private void readCommands(ConsoleService console, boolean silent) {
        if (!m_ctx.getExited()) {
            ConsoleCommands commands = new ConsoleCommands(console, silent);
            execute(commands);
            commands.finish();
        }
    }

    /**
     * The commands read from the console, handed to the script parser one at a time when it asks
     * for more, so that it reads no further than the command it runs and ACCEPT or a prompt for a
     * substitution variable reads the line after it. When the next command is asked for, the one
     * before has ended: its time and whether it failed go to the console's history.
     */
    private final class ConsoleCommands extends Reader {
        private final ConsoleService m_console;
        private final boolean m_silent;
        private String m_rest = "";
        private ConsoleService.Command m_running;
        private long m_started;

        ConsoleCommands(ConsoleService console, boolean silent) {
            m_console = console;
            m_silent = silent;
        }

        @Override
        public int read(char[] cbuf, int off, int len) throws IOException {
            if (m_rest.isEmpty()) {
                finish();
                if (m_ctx.getExited()) {
                    return -1;
                }
                m_ctx.getOutputStream().flush();
                // after INPUT without text the command read starts from the buffer's text
                String edit = m_ctx.getSQLPlusBuffer() == null ? null : m_ctx.getSQLPlusBuffer().getBufferSafe().pollEditingText();
                String prompt = m_silent ? "" : m_ctx.getPrompt();
                ConsoleService.Command command = edit == null ? m_console.readCommand(prompt) : m_console.readCommand(prompt, edit);
                if (command == null) {
                    return -1;
                }
                m_running = command;
                m_started = System.currentTimeMillis();
                m_ctx.putProperty(ScriptRunnerContext.ERR_ENCOUNTERED, Boolean.FALSE);
                m_rest = command.completedLine() + "\n";
            }
            int n = Math.min(len, m_rest.length());
            m_rest.getChars(0, n, cbuf, off);
            m_rest = m_rest.substring(n);
            return n;
        }

        /** Reports the end of the command read last to the console. */
        void finish() {
            if (m_running != null) {
                m_running.onComplete(m_running.completedLine(), System.currentTimeMillis() - m_started,
                        !Boolean.TRUE.equals(m_ctx.getProperty(ScriptRunnerContext.ERR_ENCOUNTERED)));
                m_running = null;
            }
        }

        @Override
        public void close() {
        }
    }

    /**
     * The command scheduler of -daemon: started with the jobs of the scheduler file, which is then
     * watched; stopped by EXIT, or when the program is stopped.
     */
    private static final class Daemon {
        private final SqlclScheduler m_scheduler;
        private final SchedulerFileWatcher m_watcher;
        private final Thread m_stop;

        private Daemon(SqlclScheduler scheduler, SchedulerFileWatcher watcher) {
            m_scheduler = scheduler;
            m_watcher = watcher;
            m_stop = new Thread(this::stop, "SchedulerShutdown");
            Runtime.getRuntime().addShutdownHook(m_stop);
        }

        static Daemon start(ScriptRunnerContext ctx, PrintStream out) {
            SqlclScheduler scheduler = null;
            try {
                scheduler = new SqlclScheduler();
                scheduler.start();
                scheduler.scheduleJobs(ctx);
                SchedulerFileWatcher watcher = new SchedulerFileWatcher(scheduler.getSchedulerFile(), scheduler);
                watcher.startWatching(ctx);
                return new Daemon(scheduler, watcher);
            } catch (RuntimeException e) {
                // the file could not be read or the scheduler not started (its log says why)
                if (scheduler != null) {
                    try {
                        scheduler.shutdown();
                    } catch (RuntimeException ignored) {
                        // reported to the scheduler's log
                    }
                }
                out.println(e.getMessage());
                out.flush();
                return null;
            }
        }

        /** Runs until the program is stopped when the input ended without EXIT, then stops. */
        void awaitExit(ScriptRunnerContext ctx) {
            if (!ctx.getExited()) {
                try {
                    Thread.currentThread().join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            stop();
            try {
                Runtime.getRuntime().removeShutdownHook(m_stop);
            } catch (IllegalStateException e) {
                // the program is stopping: the hook runs
            }
        }

        private boolean m_stopped;

        private synchronized void stop() {
            if (m_stopped) {
                return;
            }
            m_stopped = true;
            m_watcher.stopWatching();
            try {
                m_scheduler.shutdown();
            } catch (RuntimeException e) {
                // reported to the scheduler's log
            }
        }
    }

    /** Runs the commands read from the reader in this context and its connection. */
    /**
     * The connector types' options given on the command line (such as -cloudconfig wallet.zip),
     * as CONNECT takes them before the connect string.
     */
    private String connectorOptions() {
        ConnectorTypeCache cache = m_ctx.getService(ConnectorTypeCache.class);
        StringBuilder text = new StringBuilder();
        for (String option : SQLCliOptions.options) {
            String name = option.substring(1);
            if (cache.isFlagProperty(name)) {
                text.append(option).append(' ');
            } else if (cache.isValueProperty(name) && SQLCliOptions.getProperties().getProperty(option) != null) {
                String value = SQLCliOptions.getProperties().getProperty(option);
                text.append(option).append(' ').append(value.matches(".*\\s.*") ? '"' + value + '"' : value).append(' ');
            }
        }
        return text.toString();
    }

    private void execute(Reader commands) {
        ScriptExecutor executor = new ScriptExecutor(commands, m_ctx.getCurrentConnection());
        executor.setScriptRunnerContext(m_ctx);
        executor.setOut(m_ctx.getOutputStream());
        // the commands that switch the connection (a vault's, a cloud's) reach the runner by this name
        m_ctx.putProperty("runner", executor);
        executor.run();
    }
}
