package oracle.dbtools.extension.diff.utils;

import java.io.IOException;
import java.util.Objects;

import oracle.dbtools.extension.diff.Messages;
import oracle.dbtools.extension.opm.utils.ConsoleColors;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * Centralized, project-aware messaging with ANSI colors.
 * - Always uses Messages.getString/format for texts.
 * - Adds consistent prefixes based on level and colors the line.
 * - Debug-only raw channel for stack traces or diagnostics.
 */
public final class MessagesUtils {

    /** Log level used to select the appropriate prefix/color. */
    public enum Level {
        INFO,
        WARN,
        ERROR,
        DEBUG
    }

    private MessagesUtils() {
        // no instances
    }

    /**
     * Prints a message based on the given severity level.
     * Always uses Messages.getString/format and prepends a level-specific prefix.
     *
     * @param ctx    script context
     * @param level  message level
     * @param key    message key
     * @param args   optional format arguments
     */
    public static void printMessage(final ScriptRunnerContext ctx,
            final Level level,
            final String key,
            final Object... args) throws IOException {
        Objects.requireNonNull(ctx, "ctx");
        // Caller arguments are shifted by three, so a message key's own placeholders must start at
        // {3}, not {0}.
        final Object[] fmtArgs = buildArgs(level, args);
        // Formatting never throws; an unknown key or bad pattern degrades to the unformatted text
        // or the key itself rather than aborting the command.
        final String msg = format(key, fmtArgs);
        ctx.writeln(msg);
        // Flushing after each line keeps colored messages in order with other output written to
        // the same stream.
        ctx.getOutputStream().flush();
    }

    /**
     * Verbose message (colored INFO). Emits only when verbose is true.
     */
    public static void printVerboseMessage(final ScriptRunnerContext ctx,
            final boolean isVerbose,
            final String key,
            final Object... args) throws java.io.IOException {
        // Skipped messages never touch the context, so ctx may be null when verbosity is off.
        if (!isVerbose) {
            return;
        }
        printMessage(ctx, Level.INFO, key, args);
    }

    /**
     * Debug message (colored DEBUG). Emits only when debug is true.
     */
    public static void printDebugMessage(final ScriptRunnerContext ctx,
            final boolean isDebug,
            final String key,
            final Object... args) throws java.io.IOException {
        if (!isDebug) {
            return;
        }
        printMessage(ctx, Level.DEBUG, key, args);
    }

    /**
     * Controlled exception reporting:
     * - Prints an ERROR message for userMessageKey, using the exception message (or "") as its argument.
     * - In debug mode, also prints the full stack trace.
     */
    public static void printException(final ScriptRunnerContext ctx,
            final boolean isDebug,
            final String userMessageKey,
            final Throwable t) throws IOException {
        // A null throwable or null message becomes an empty string, which then goes through the
        // varargs overload as one non-empty argument, so the ERROR text is always formatted.
        final String detail = (t != null && t.getMessage() != null) ? t.getMessage() : "";
        printException(ctx, isDebug, userMessageKey, t, detail);
    }

    /**
     * Exception reporting with explicit format arguments; falls back to the
     * exception message when no arguments are given.
     */
    public static void printException(final ScriptRunnerContext ctx,
            final boolean isDebug,
            final String userMessageKey,
            final Throwable t,
            final Object... args) throws IOException {
        // User-facing: print formatted message if args are provided; otherwise use the exception message
        if (args != null && args.length != 0) {
            // Explicit arguments take priority; the throwable's message is not used as an argument
            // in this branch.
            printMessage(ctx, Level.ERROR, userMessageKey, args);
        } else {
            final String displayMessage = (t != null && t.getMessage() != null) ? t.getMessage() : "";
            printMessage(ctx, Level.ERROR, userMessageKey, displayMessage);
        }

        // Technical: full stack trace in debug mode only
        if (isDebug && t != null) {
            // The trace is passed as preformatted text so stack frames containing braces or quotes
            // are not interpreted by the message formatter.
            printDebugRaw(ctx, true, safeStackTrace(t));
        }
    }

    // ---- Internals ----

    /**
     * Resolve a message with Messages, using Messages.format when available,
     * otherwise Messages.getString, otherwise the key itself. Never throws.
     */
    private static String format(final String key, final Object... args) {
        try {
            // Any Throwable is caught, including runtime errors from a missing bundle or malformed
            // pattern, so logging cannot mask the failure being reported.
            return Messages.format(key, args);
        } catch (Throwable ignored) {
            // Fallback without parameters
            try {
                // This fallback drops all arguments, so placeholders appear literally in the
                // output.
                return Messages.getString(key);
            } catch (Throwable ignored2) {
                // Last resort: the raw key is printed so something is still visible to the user.
                return key;
            }
        }
    }

    /**
     * Builds the prefixed/colored args for the target message format:
     * args[0] = color code
     * args[1] = reset code
     * args[2] = level prefix (e.g., "INFO:", "ERROR:")
     * args[3..] = original message parameters (if any)
     */
    private static Object[] buildArgs(final Level level, final Object[] tail) {
        final String colorReset = ConsoleColors.RESET.getCode();
        final String colorStart;
        final String prefix;

        // Any level not listed falls through to the INFO color and prefix.
        switch (level) {
            case WARN:
                colorStart = ConsoleColors.YELLOW_BOLD.getCode();
                prefix = Messages.getString("DIFF_PREFIX_WARN");
                break;
            case ERROR:
                colorStart = ConsoleColors.RED_BOLD.getCode();
                prefix = Messages.getString("DIFF_PREFIX_ERROR");
                break;
            case DEBUG:
                colorStart = ConsoleColors.CYAN_BOLD.getCode();
                prefix = Messages.getString("DIFF_PREFIX_DEBUG");
                break;
            case INFO:
            default:
                colorStart = ConsoleColors.GREEN_BOLD.getCode();
                prefix = Messages.getString("DIFF_PREFIX_INFO");
                break;
        }

        // The message pattern sees the color at {0}, reset at {1}, prefix at {2} and caller
        // arguments from {3}; two caller arguments give a five-element array, and null or empty
        // tail gives exactly three.
        final Object[] out = new Object[3 + (tail == null ? 0 : tail.length)];
        out[0] = colorStart;
        out[1] = colorReset;
        out[2] = prefix;
        if (tail != null && tail.length > 0) {
            System.arraycopy(tail, 0, out, 3, tail.length);
        }
        return out;
    }

    /**
     * Debug-only raw channel for stack traces or other preformatted text.
     */
    public static void printDebugRaw(final ScriptRunnerContext ctx,
            final boolean isDebug,
            final String rawMessage) {
        if (!isDebug) {
            return;
        }
        // The raw text is passed as a single argument to DIFF_DEBUG_RAW
        final Object[] fmt = buildArgs(Level.DEBUG, new Object[] { rawMessage });
        // Unlike printMessage, this does not flush, so output may lag behind flushed lines until
        // the stream is next flushed.
        ctx.writeln(format("DIFF_DEBUG_RAW", fmt));
    }

    /**
     * Safe stack trace builder that avoids formatting and recursion issues.
     */
    private static String safeStackTrace(final Throwable t) {
        final StringBuilder sb = new StringBuilder();
        sb.append(t.toString()).append('\n');
        for (final StackTraceElement ste : t.getStackTrace()) {
            sb.append("    at ").append(ste.toString()).append('\n');
        }
        final Throwable cause = t.getCause();
        // Guards against a throwable listing itself as its cause; longer cause cycles are not
        // detected and would recurse.
        if (cause != null && cause != t) {
            sb.append("Caused by: ").append(safeStackTrace(cause));
        }
        return sb.toString();
    }
}
