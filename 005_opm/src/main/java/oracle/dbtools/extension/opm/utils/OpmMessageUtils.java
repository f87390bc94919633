/*
 * Writes level-tagged, colored console messages. Each public method adds its prefix and color and
 * hands off to write, which wraps the text between the color code and RESET. verbose, debug and
 * debugException first check OPMConfig for the context and print nothing when that switch is off,
 * while success, error and warn always print.
 */
package oracle.dbtools.extension.opm.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

import oracle.dbtools.extension.opm.command.config.OPMConfig;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public final class OpmMessageUtils {

    private OpmMessageUtils() {
    }

    public static void success(ScriptRunnerContext ctx, String message) {
        write(ctx, ConsoleColors.GREEN, "SUCCESS: " + message);
    }

    public static void error(ScriptRunnerContext ctx, String message) {
        write(ctx, ConsoleColors.RED, "ERROR: " + message);
    }

    public static void verbose(ScriptRunnerContext ctx, String message) {
        if (OPMConfig.isVerbose(ctx))
            write(ctx, ConsoleColors.WHITE, "INFO: " + message);
    }

    public static void debug(ScriptRunnerContext ctx, String message) {
        if (OPMConfig.isDebug(ctx))
            write(ctx, ConsoleColors.BLUE, "DEBUG: " + message);
    }

    public static void debugException(ScriptRunnerContext ctx, Throwable e) {
        if (!OPMConfig.isDebug(ctx)) return;

        // The trace is captured as text so it goes through write in the same color, with no level
        // prefix.
        var sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        write(ctx, ConsoleColors.BLUE, sw.toString());
    }

    public static void warn(ScriptRunnerContext ctx, String message) {
        write(ctx, ConsoleColors.YELLOW, "WARN: " + message);
    }

    private static void write(ScriptRunnerContext ctx, ConsoleColors color, String message) {
        // For example success(ctx, "done") yields GREEN's code, then "SUCCESS: done", then RESET's
        // code.
        var coloredMessage = color.code + message + ConsoleColors.RESET.code;
        // A null context is accepted and sends the line to standard out instead.
        if (ctx != null) {
            ctx.writeln(coloredMessage);
        } else {
            System.out.println(coloredMessage);
        }
    }
}
