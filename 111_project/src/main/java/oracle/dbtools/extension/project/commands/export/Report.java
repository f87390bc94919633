/*
 * Collects progress output and end-of-export statistics for the export command. The static helpers
 * all write through cleanSpinningWheel, which stops the console spinner before printing. They wrap
 * messages in ConsoleColors codes and show verbose and debug output only when the matching
 * ProjectConfig flag is on. An instance, built around one Export, gathers per-type object counts
 * and per-object failure messages, possibly from several threads. After the export, summary prints
 * them with timings and a retry command for objects whose failure message contains ORA-31600.
 */
package oracle.dbtools.extension.project.commands.export;

import java.io.PrintWriter;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import oracle.arbori.util.Service;
import oracle.dbtools.extension.project.core.config.ProjectConfig;
import oracle.dbtools.extension.opm.utils.ConsoleColors;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.WrapListenBufferOutputStream;
import oracle.dbtools.util.SpinningWheel;
import oracle.jdbc.OracleDatabaseException;

public class Report {

    /**
     * Concurrent maps, so counts and failures can be recorded from several threads; incrTypeCnt
     * and decrTypeCnt, a get-then-put each, are synchronized.
     */
    Map<String, Integer> typeCounts = new ConcurrentHashMap<String, Integer>();
    Map<DbObj, String> errors = new ConcurrentHashMap<DbObj, String>();
    /**
     * Accumulated formatting time in milliseconds; summary shows it divided by 1000 as seconds, in
     * debug mode only.
     */
    long formatTiming = 0;
    /**
     * Elapsed time in summary is measured from construction of this Report.
     */
    long startTime = System.currentTimeMillis();
    Export export;
    TransitiveClosure order;
    HashSet<String> files = new HashSet<>();

    // invalid objects
    Set<DbObj> invalid = new TreeSet<>();

    public Report(Export export) {
        this.export = export;
    }

    /**
     * Without verbose mode, the carriage return moves back to the start of the line so each
     * message overwrites the previous one, and the trailing spaces blank out what is left of a
     * longer earlier message; verbose mode prints each message on its own line instead.
     */
    static void rewriteln(ScriptRunnerContext ctx, String msg) {
        if (ProjectConfig.isVerbose()) {
            writeln(ctx, msg);
        } else {
            PrintWriter p = cleanSpinningWheel(ctx);
            p.print("\r" + msg + "                 ");
            p.flush();
        }
    }

    static void writeln(ScriptRunnerContext ctx, String msg) {
        PrintWriter p = cleanSpinningWheel(ctx);
        p.println(msg);
        p.flush();
    }

    static void write(ScriptRunnerContext ctx, String msg) {
        PrintWriter p = cleanSpinningWheel(ctx);
        p.print(msg);
        p.flush();
    }

    /**
     * Shows only the exception message in yellow; the stack trace follows only when debug is on.
     */
    static void warning(ScriptRunnerContext ctx, Throwable e) {
        writeln(ctx, ConsoleColors.YELLOW.code + e.getMessage() + ConsoleColors.RESET.code);
        debug(ctx, e);
    }

    static void error(ScriptRunnerContext ctx, String msg) {
        writeln(ctx, ConsoleColors.RED.code + msg + ConsoleColors.RESET.code);
        // In debug mode the current call stack is printed so the caller of the error can be found;
        // Thread.dumpStack writes to standard error, so only the surrounding blue colour codes go
        // to the context stream.
        if (ProjectConfig.isDebug()) {
            writeln(ctx, ConsoleColors.BLUE.code);
            Thread.dumpStack();
            writeln(ctx, ConsoleColors.RESET.code);
        }
    }

    static void error(ScriptRunnerContext ctx, Throwable t, String addendum) {
        writeln(ctx, ConsoleColors.RED.code + t.getMessage() + " " + addendum + ConsoleColors.RESET.code);
        debug(ctx, t);
    }

    /**
     * Same as the other two-argument error, but with the caller's text before the exception
     * message rather than after it.
     */
    static void error(ScriptRunnerContext ctx, String addendum, Throwable t) {
        writeln(ctx, ConsoleColors.RED.code + addendum + " " + t.getMessage() + ConsoleColors.RESET.code);
        debug(ctx, t);
    }

    /**
     * A null type or name is printed as the word null, giving lines such as TABLE:EMP followed by
     * the exception message.
     */
    static void error(ScriptRunnerContext ctx, String otype, String oname, Throwable e) {
        if (otype == null) {
            otype = "null";
        }
        if (oname == null) {
            oname = "null";
        }
        writeln(ctx, ConsoleColors.RED.code + otype + ":" + oname + " " + e.getMessage() + ConsoleColors.RESET.code);
        debug(ctx, e);
    }

    static void verbose(ScriptRunnerContext ctx, String msg) {
        if (ProjectConfig.isVerbose()) {
            writeln(ctx, ConsoleColors.WHITE.code + msg + ConsoleColors.RESET.code);
        }
    }

    static void debug(ScriptRunnerContext ctx, String msg) {
        if (ProjectConfig.isDebug()) {
            writeln(ctx, ConsoleColors.BLUE.code + msg + ConsoleColors.RESET.code);
        }
    }

    /**
     * printStackTrace writes to standard error, not to the context stream, so only the colour
     * codes pass through ctx.
     */
    static void debug(ScriptRunnerContext ctx, Throwable e) {
        if (ProjectConfig.isDebug()) {
            writeln(ctx, ConsoleColors.BLUE.code);
            e.printStackTrace();
            writeln(ctx, ConsoleColors.RESET.code);
        }
    }

    /**
     * Starts the spinner only when neither debug nor verbose is on; any later write through these
     * helpers stops it again.
     */
    static void noVerboseDebugSpinningWheel(ScriptRunnerContext ctx) {
        if (ProjectConfig.isDebug()) {
            return;
        }
        if (ProjectConfig.isVerbose()) {
            return;
        }
        SpinningWheel.start(ctx);
    }

    /**
     * Every write goes through here, so a running spinner is always stopped before output; a new
     * PrintWriter wraps the context stream on each call and is flushed by the caller, never
     * closed, so the stream stays open.
     */
    private static PrintWriter cleanSpinningWheel(ScriptRunnerContext ctx) {
        WrapListenBufferOutputStream wrapBos = ctx.getOutputStream();
        // stop any running SpinningWheel so it does not mix into the output
        SpinningWheel.stop();
        PrintWriter p = new PrintWriter(wrapBos);
        return p;
    }

    static void warning(ScriptRunnerContext ctx, String msg) {
        writeln(ctx, ConsoleColors.YELLOW.code + msg + ConsoleColors.RESET.code);
    }

    /**
     * For an SQLException caused by an OracleDatabaseException, prints the failed SQL and only the
     * first line of the database message; any other throwable goes to the four-argument error with
     * the object type and name.
     */
    static void processException(ScriptRunnerContext ctx, Throwable t, String otype, String oname) {
        if (t instanceof SQLException) {
            Throwable cause = t.getCause();
            if (cause instanceof OracleDatabaseException) {
                OracleDatabaseException ode = (OracleDatabaseException) cause;
                error(ctx, "*** Failed to run " + ode.getSql());
                String msg = ode.getMessage();
                int nlPos = msg.indexOf("\n");
                // A newline at position 0 leaves the message whole, since cutting there would
                // leave an empty string.
                if (0 < nlPos) {
                    msg = msg.substring(0, nlPos);
                }
                error(ctx, "*** " + msg);
                return;
            }
        }
        error(ctx, otype, oname, t);
    }

    synchronized void incrTypeCnt(String type) {
        Integer tmp = typeCounts.get(type);
        if (tmp == null) {
            tmp = 0;
        }
        typeCounts.put(type, tmp + 1);
    }

    /**
     * An unknown type is treated as count 1, so its first decrement stores 0 rather than -1.
     */
    synchronized void decrTypeCnt(String type) {
        Integer tmp = typeCounts.get(type);
        if (tmp == null) {
            tmp = 1;
        }
        typeCounts.put(type, tmp - 1);
    }

    /**
     * A later failure for the same object replaces its earlier message.
     */
    void addFailedFormat(DbObj dbObj, String msg) {
        errors.put(dbObj, msg);
    }

    /**
     * Prints, in order: the error block, the per-type count table in green, the total and elapsed
     * time, debug timings, and a retry command if any failure message contained ORA-31600.
     */
    void summary() {
        int total = 0;
        ScriptRunnerContext ctx = export.ctx;
        int width = 60;
        if (0 < errors.size()) {
            String errorsHdr = "Errors:";
            if (!ProjectConfig.isDebug()) {
                errorsHdr = "Errors by the object type:\n(run with -debug to get the full list)";
            }
            warning(ctx, errorsHdr);
            warning(ctx, "=".repeat(width));
        }

        Set<DbObj> retry = new HashSet<>();
        Set<String> types = new HashSet<>();
        // Without debug, only the first object met for each type is printed; iteration follows the
        // hash map, so which object of a type is shown is not fixed.
        for (DbObj o : errors.keySet()) {
            String msg = errors.get(o);
            if (msg.contains("ORA-31600")) {
                retry.add(o);
            }
            String type = o.type;
            String space = ": ";
            // one line per type unless we're running with the debug flag on
            if (!types.contains(type) || ProjectConfig.isDebug()) {
                String name = o.toString() + space;
                // The object prefix is dropped when the message already names the object or its
                // type, so it is not stated twice.
                if (msg.contains(o.name) || msg.contains(o.type)) {
                    name = "";
                }
                // The padding argument shrinks as the message grows, so longer messages get less
                // leading space.
                warning(ctx, Service.padln(name, width - msg.length()) + msg);
            }
            types.add(type);
        }
        if (0 < errors.size()) {
            warning(ctx, "=".repeat(width));
        }

        int pad = 30;

        // Check len of longest count
        int max = 1;
        for (String type : typeCounts.keySet()) {
            int len = typeCounts.get(type).toString().length();
            if (max < len) {
                max = len;
            }
        }
        String dashPad = "-".repeat(pad + max);

        writeln(ctx, ConsoleColors.GREEN.code + dashPad);
        for (String type : typeCounts.keySet()) {
            Integer cnt = typeCounts.get(type);
            int len = cnt.toString().length();
            if ("OBJECT_GRANT".equals(type)) {
                // object grants are neither listed nor counted in the total
                continue;
            }
            total += cnt;
            writeln(ctx, Service.padln(type, pad + max - len) + cnt);
        }
        writeln(ctx, dashPad + ConsoleColors.RESET.code);

        String exportedMsg = ExportMessages.getString("EXPORTED_N_OBJECTS");
        if (export.listOnly) {
            exportedMsg = ExportMessages.getString("LISTED_N_OBJECTS");
        }
        writeln(ctx, MessageFormat.format(exportedMsg, total));
        // Integer division truncates to whole seconds, so 2999 ms shows as 2.
        writeln(ctx, MessageFormat.format(ExportMessages.getString("EXPORT_ELAPSED"),
                (System.currentTimeMillis() - startTime) / 1000));
        debug(ctx, "DBMS_METADATA = " + DbmsMetadata.dbmsMetadataTiming / 1000 + "s");
        debug(ctx, "PL/SQL        = " + DbmsMetadata.plsTiming / 1000 + "s");
        debug(ctx, "Format        = " + formatTiming / 1000 + "s");

        if (0 < retry.size()) {
            writeln(ctx, ConsoleColors.GREEN_UNDERLINED.code + "Retry export of the failed objects:" + ConsoleColors.RESET.code);
            String objects = "";
            // Builds an owner.name list such as HR.EMP,HR.DEPT once the trailing comma is cut; the
            // substring never sees an empty string because this block runs only when retry holds
            // at least one object.
            for (DbObj o : retry) {
                objects += o.owner + "." + o.name + ",";
            }
            writeln(ctx, ConsoleColors.GREEN_BOLD.code + "project export -o " + objects.substring(0, objects.length() - 1)
                    + ConsoleColors.RESET.code);
        }
    }
}
