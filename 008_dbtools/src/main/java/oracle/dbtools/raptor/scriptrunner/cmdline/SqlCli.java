package oracle.dbtools.raptor.scriptrunner.cmdline;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.db.ResultSetFormatter;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.handlers.StandAlonePromptedAcceptProvider;
import oracle.dbtools.raptor.scriptrunner.cmdline.editor.Buffer;
import oracle.dbtools.versions.SQLclVersion;

/**
 * The start of the SQL command line:
 * <pre>
 * SqlCli [options] [ /nolog | user/password@database ] [ @script [arguments] ]
 * </pre>
 * It reads the options ({@link SQLCliOptions}), makes the script runner context with the command
 * buffer, connects, then runs the -e commands and the script, or
 * reads commands from the console until EXIT. The exit code is the one EXIT or WHENEVER set.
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
        ResultSetFormatter.setMaxRows(Integer.MAX_VALUE);
        ResultSetFormatter.setMaxLines(Integer.MAX_VALUE);
        m_ctx.setSQLPlusBuffer(new Buffer());
        m_ctx.setTopLevel(true);
        m_ctx.putProperty("script.runner.appinfo.arraylist", new ArrayList<>());
    }

    public ScriptRunnerContext getScriptRunnerContext() {
        return m_ctx;
    }

    public static void main(String[] args) {
        System.exit(new SqlCli(System.out).run(args, System.in));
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
        LineAtATime input = new LineAtATime(new InputStreamReader(in, StandardCharsets.UTF_8));
        m_ctx.setPromptedFieldProvider(new StandAlonePromptedAcceptProvider(input));
        boolean silent = SQLCliOptions.isOptionUsed(SQLCliOptions.SILENT);
        m_ctx.putProperty("script.runner.silent", silent);
        if (!silent) {
            out.println(Messages.format(Messages.SqlCli_42, SQLclVersion.getSQLclVersion()));
            out.flush();
        }
        if (SQLCliOptions.isOptionUsed(SQLCliOptions.NOLOG) || SQLCliOptions.getConnectString() == null) {
            m_ctx.putProperty("script.runner.sqlplus.nolog", Boolean.TRUE);
        } else {
            execute(new StringReader("connect " + SQLCliOptions.getConnectString() + "\n"));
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
                at.append(' ').append(fileArgs.get(i));
                m_ctx.getMap().put(String.valueOf(i + 1), fileArgs.get(i));
            }
            execute(new StringReader(at + "\n"));
        }
        if (!m_ctx.getExited()) {
            m_ctx.putProperty(ScriptRunnerContext.JLINE_SETTING, Boolean.TRUE);
            execute(input);
        }
        try {
            m_ctx.getOutputStream().flush();
        } catch (IOException e) {
            // the output is gone; the exit code still counts
        }
        Object code = m_ctx.getProperty(ScriptRunnerContext.EXIT_INT);
        return code instanceof Integer ? (Integer) code : 0;
    }

    /** Runs the commands read from the reader in this context and its connection. */
    private void execute(Reader commands) {
        ScriptExecutor executor = new ScriptExecutor(commands, m_ctx.getCurrentConnection());
        executor.setScriptRunnerContext(m_ctx);
        executor.setOut(m_ctx.getOutputStream());
        executor.run();
    }

    /**
     * The input handed out a line at a time, so that the script parser reads no further than the
     * statement it runs and ACCEPT takes the line after it.
     */
    private static final class LineAtATime extends BufferedReader {
        private String m_rest = "";

        LineAtATime(Reader in) {
            super(in);
        }

        @Override
        public int read(char[] cbuf, int off, int len) throws IOException {
            if (m_rest.isEmpty()) {
                String line = super.readLine();
                if (line == null) {
                    return -1;
                }
                m_rest = line + "\n";
            }
            int n = Math.min(len, m_rest.length());
            m_rest.getChars(0, n, cbuf, off);
            m_rest = m_rest.substring(n);
            return n;
        }

        @Override
        public boolean markSupported() {
            return false;
        }

        @Override
        public int read() throws IOException {
            char[] c = new char[1];
            return read(c, 0, 1) < 0 ? -1 : c[0];
        }

        @Override
        public String readLine() throws IOException {
            if (m_rest.isEmpty()) {
                return super.readLine();
            }
            String line = m_rest.substring(0, m_rest.length() - 1);
            m_rest = "";
            return line;
        }
    }
}
