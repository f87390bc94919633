/*
 * Collects per-type object counts and per-object format errors during an export, and writes
 * progress, warnings, errors and a closing summary to the script runner's output stream. Each
 * write goes through cleanSpinningWheel first, which stops the spinning wheel so its animation and
 * the text don't interleave; noVerboseDebugSpinningWheel restarts it after a type header. The
 * ProjectConfig verbose and debug switches decide what appears: verbose prints every object name
 * and makes rewriteln emit plain lines, while debug adds stack traces and timing lines. Export
 * code calls incrTypeCnt once per object, which prints a header on the first object of each type,
 * and summary reads the counts and errors at the end.
 */
package oracle.dbtools.extension.project.commands.export;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import oracle.arbori.util.Service;
import oracle.dbtools.extension.project.commands.stage.transforms.ObjectTypes;
import oracle.dbtools.extension.project.core.config.ProjectConfig;
import oracle.dbtools.extension.opm.utils.ConsoleColors;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.WrapListenBufferOutputStream;
import oracle.dbtools.util.SpinningWheel;
import oracle.jdbc.OracleDatabaseException;

/**
 *
 * Progress and error reporting, and the summary of an export.
 *
 */
public class Report {

    /**
     * Objects counted per type name, filled by incrTypeCnt(String) and printed in sorted order by
     * summary.
     */
    private Map<String, Integer> typeCounts = new ConcurrentHashMap<>();
    /**
     * Failure message per object, stored by addFailedFormat; summary lists these and collects
     * objects whose message holds ORA-31600 into a retry command.
     */
    Map<DbObj, String> errors = new ConcurrentHashMap<>();
    /**
     * Milliseconds spent formatting, printed in whole seconds under debug by summary, so 1999
     * shows as 1.
     */
    long formatTiming = 0;
    /**
     * Export start in milliseconds; summary subtracts it from the current time to report elapsed
     * whole seconds.
     */
    long startTime = System.currentTimeMillis();
    Export export;
    TransitiveClosure order;
    HashSet<String> files = new HashSet<>();
    Set<DbObj> invalid = new TreeSet<>();

    public Report(Export export) {
        this.export = export;
    }

    /**
     *
     * Replace the line the cursor is currently at. Used for progress reporting.
     *
     * Disabled if -verbose is on.
     * @param ctx
     * @param msg
     */
    static void rewriteln(ScriptRunnerContext ctx, String msg) {
        if (ProjectConfig.isVerbose()) {
            writeln(ctx, msg);
        } else {
            PrintWriter p = cleanSpinningWheel(ctx);
            // The carriage return moves back to the start of the line, and the trailing spaces
            // blank out the tail of a longer earlier message.
            p.print("\r" + msg + "                 ");
            p.flush();
        }
    }

    static void writeln(ScriptRunnerContext ctx, String msg) {
        write(ctx, msg + "\n");
    }

    static void write(ScriptRunnerContext ctx, String msg) {
        PrintWriter p = cleanSpinningWheel(ctx);
        try {
            // The bytes go straight to the context stream rather than through p; flushing p
            // afterwards flushes the stream it wraps.
            ctx.getOutputStream().write(ctx.stringToByteArrayForScriptRunnerNonStatic(msg));
        } catch (IOException e) {
            // output failures are ignored
        }
        p.flush();
    }

    public static void warning(ScriptRunnerContext ctx, Throwable e) {
        writeln(ctx, ConsoleColors.YELLOW.code + e.getMessage() + ConsoleColors.RESET.code);
        debug(ctx,  e);
    }

    /**
     *
     * Error shown in regardless of any mode.
     * If debug is on, the java call stack is dumped as well
     *
     * @param ctx
     * @param msg
     */
    public static void error(ScriptRunnerContext ctx, String msg) {
        writeln(ctx, ConsoleColors.RED.code + msg + ConsoleColors.RESET.code);
        if (ProjectConfig.isDebug()) {
            writeln(ctx, ConsoleColors.BLUE.code + "^^^");
            // Thread.dumpStack prints to standard error, so only the blue marker and the reset
            // code reach the context output.
            Thread.dumpStack();
            writeln(ctx, ConsoleColors.RESET.code);
        }
    }

    static void error(ScriptRunnerContext ctx, Throwable t, String addendum) {
        writeln(ctx, ConsoleColors.RED.code + t.getMessage() + " " + addendum + ConsoleColors.RESET.code);
        debug(ctx, t);
    }

    static void error(ScriptRunnerContext ctx, String addendum, Throwable t) {
        writeln(ctx, ConsoleColors.RED.code + addendum + " " + t.getMessage() + ConsoleColors.RESET.code);
        debug(ctx, t);
    }

    /**
     *
     * Error for an object given by its type and name
     */
    static void error(ScriptRunnerContext ctx, String otype, String oname, Throwable e) {
        if (otype == null) {
            otype = "null";
        }
        if (oname == null) {
            oname = "null";
        }
        writeln(ctx, ConsoleColors.RED.code + otype + ":" + oname + " " + e.getMessage() + ConsoleColors.RESET.code);
        debug(ctx,  e);
    }

    /**
     *
     * Good debug statement to help rule out hypothesis about what failed
     *
     * @param ctx
     * @param msg
     * @return
     */
    static boolean verbose(ScriptRunnerContext ctx, String msg) {
        boolean ret = ProjectConfig.isVerbose();
        if (ret) {
            writeln(ctx, ConsoleColors.WHITE.code + msg + ConsoleColors.RESET.code);
        }
        return ret;
    }

    /**
     *
     * Good debug statement to print rare condition and odd flow
     *
     * @param ctx
     * @param msg
     */
    public static void debug(ScriptRunnerContext ctx, String msg) {
        if (ProjectConfig.isDebug()) {
            writeln(ctx, ConsoleColors.BLUE.code + msg + ConsoleColors.RESET.code);
        }
    }

    static void debug(ScriptRunnerContext ctx, Throwable e) {
        if (ProjectConfig.isDebug()) {
            writeln(ctx, ConsoleColors.BLUE.code);
            // The trace goes to standard error; the context output only gets the colour codes
            // around it.
            e.printStackTrace();
            writeln(ctx, ConsoleColors.RESET.code);
        }
    }

    /**
     * Output the type of object (unless listing, verbose or debug is on)
     * @param msg - for example *** Constraints ***
     */
    void writeExportType(ScriptRunnerContext ctx, String msg) {
        // The header is printed only when verbose, list-only and debug are all off.
        if (!ProjectConfig.isVerbose() && !export.listOnly) {
            if (ProjectConfig.isDebug()) {
                return;
            }
            writeln(ctx, msg);
        }
    }

    /**
     * Starts the spinning wheel unless debug or verbose is on.
     *
     * @param ctx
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

    private static PrintWriter cleanSpinningWheel(ScriptRunnerContext ctx) {
        WrapListenBufferOutputStream os = ctx.getOutputStream();
        // Stopping here means every path through write or rewriteln halts the wheel; it only comes
        // back through noVerboseDebugSpinningWheel.
        SpinningWheel.stop();
        return new PrintWriter(os);
    }

    static void warning(ScriptRunnerContext ctx, String msg) {
        writeln(ctx, ConsoleColors.YELLOW.code + msg + ConsoleColors.RESET.code);
    }

    static void processException(ScriptRunnerContext ctx, Throwable t, DbObj obj) {
        processException(ctx, t, obj.type, obj.name);
    }

    static void processException(ScriptRunnerContext ctx, Throwable t, String otype, String oname) {
        // For a database error wrapped in a SQLException, the failing SQL and the first line of
        // the message are shown instead of the object type and name.
        if (t instanceof SQLException) {
            Throwable cause = t.getCause();
            if (cause instanceof OracleDatabaseException) {
                OracleDatabaseException ode = (OracleDatabaseException) cause;
                error(ctx, "*** Failed to run " + ode.getSql());
                String msg = ode.getMessage();
                int nlPos = msg.indexOf("\n");
                // With "ORA-00942: ...\nmore" only the part before the newline is kept; a newline
                // at position 0 leaves the message whole.
                if (nlPos > 0) {
                    msg = msg.substring(0, nlPos);
                }
                error(ctx, "*** " + msg);
                return;
            }
        }
        Report.error(ctx, otype, oname, t);
    }

    /**
     * On the first object of a type (no count yet) the header is printed and the wheel restarted,
     * unless the type is excluded; excluded types are still counted.
     */
    synchronized void incrTypeCnt(DbObj obj) {
        Integer tmp = typeCounts.get(obj.type);

        if (tmp == null) {
            if (!excludedTypes().contains(obj.type)) {
                writeExportType(export.ctx, "*** " + ObjectTypes.plural(obj.type) + " ***");
                Report.noVerboseDebugSpinningWheel(export.ctx);
            }
            tmp = 0;
        }
        if (!excludedTypes().contains(obj.type)) {
            verbose(export.ctx, obj.owner + "." + obj.name);
        }

        incrTypeCnt(obj.type);

    }

    /**
     * Synchronized because the get and put are separate steps: unlocked, two threads could both
     * read 3 and both store 4.
     */
    synchronized void incrTypeCnt(String type) {
        Integer tmp = typeCounts.get(type);

        if (tmp == null) {
            tmp = 0;
        }
        typeCounts.put(type, tmp + 1);
    }

    /**
     * List of types not to output in summary
     *
     * @return
     */
    static List<String> excludedTypes() {
        // A new list is built on each call, so callers get their own copy.
        LinkedList<String> ret = new LinkedList<>();
        ret.add("COMMENT");
        ret.add("GRANT");
        ret.add("OBJECT_GRANT");
        return ret;
    }

    void addFailedFormat(DbObj dbObj, String msg) {
        errors.put(dbObj, msg);
    }

    /**
     * Print summary of export at the end
     */
    void summary() {
        // Callers using the API get no summary at all.
        if (export.isAPI()) {return;}
        int total = 0;
        ScriptRunnerContext ctx = export.ctx;
        int width = 60;
        if (errors.size() > 0) {
            String errorsHdr = "Errors:";
            if (!ProjectConfig.isDebug()) {
                errorsHdr = "Errors by the object type:\n(run with -debug to get the full list)";
            }
            warning(ctx, errorsHdr);
            warning(ctx, "=".repeat(width));
        }
        Set<DbObj> retry = new HashSet<>();
        Set<String> types = new HashSet<>();
        for(DbObj o:errors.keySet()) {
            String msg = errors.get(o);
            if(msg.contains("ORA-31600")) {
                retry.add(o);
            }
            String type = o.type;
            String space = ": ";
            // Without debug only the first error seen for each type is printed; which object that
            // is follows the map's unspecified key order.
            if (types.contains(type) && !ProjectConfig.isDebug()) {

            }else {
                String name = o + space;
                // The object prefix is dropped when the message already contains its name or type,
                // avoiding a repeat.
                if (msg.contains(o.name) || msg.contains(o.type)) {
                    name = "";
                }
                // The padding width is the 60-column width minus the message length.
                warning(ctx, Service.padln(name, width - msg.length()) + msg);
            }
            types.add(type);
        }
        if(errors.size() > 0) {
            warning(ctx, "=".repeat(width));
        }
        int pad = 30;
        // max holds the digit count of the largest count, at least 1; counts 7 and 1234 give max 4
        // and a dash line of 34.
        int max = 1;
        for (String type: typeCounts.keySet()) {
            int len = typeCounts.get(type).toString().length();
            if (max < len) {
                max = len;
            }
        }
        String dashPad = "-".repeat(pad + max);

        writeln(ctx, ConsoleColors.GREEN.code + dashPad);
        Map<String, Integer> orderedCounts = new TreeMap<>(typeCounts);

        for (String type: orderedCounts.keySet()) {
            Integer cnt = orderedCounts.get(type);
            int len = cnt.toString().length();
            // OBJECT_GRANT is left out of both the table and the total, while COMMENT and GRANT
            // rows still appear.
            if ("OBJECT_GRANT".equals(type)) {
                continue;
            }
            total += cnt;
            // The width passed drops by one per digit of the count: with max 4, count 7 gets 33
            // and count 1234 gets 30.
            writeln(ctx, Service.padln(type, pad + max - len) + cnt);

        }
        writeln(ctx, dashPad + ConsoleColors.RESET.code);
        String exportedMsg = ExportMessages.getString("EXPORTED_N_OBJECTS");
        // List-only runs report the same total with the listing message instead of the export one.
        if (export.listOnly) {
            exportedMsg = ExportMessages.getString("LISTED_N_OBJECTS");
        }
        writeln(ctx, MessageFormat.format(exportedMsg, total));
        writeln(ctx, MessageFormat.format(ExportMessages.getString("EXPORT_ELAPSED"), (System.currentTimeMillis() - startTime) / 1000));
        debug(ctx, "DBMS_METADATA = " + DbmsMetadata.dbmsMetadataTiming / 1000 + "s");
        debug(ctx, "PL/SQL        = " + DbmsMetadata.plsTiming / 1000 + "s");
        debug(ctx, "Format        = " + formatTiming / 1000 + "s");
        // The block runs only when retry holds objects, so objects is non-empty and cutting its
        // last character removes the trailing comma, e.g. "HR.EMP,HR.DEPT," becomes
        // "HR.EMP,HR.DEPT".
        if(0 < retry.size()) {
            writeln(ctx, ConsoleColors.GREEN_UNDERLINED.code+"Retry export of the failed objects:"+ConsoleColors.RESET.code);
            String objects = "";
            for (DbObj o:retry) {
                objects+=o.owner+"."+o.name+",";
            }
            writeln(ctx, ConsoleColors.GREEN_BOLD.code+"project export -o "+objects.substring(0,objects.length() -1)+ConsoleColors.RESET.code);
        }
    }
}
