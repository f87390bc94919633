/*
 * Static facade over OpmMessageUtils: each method passes its context and text through unchanged,
 * so level prefixes, colors and the verbose and debug switches are all decided there.
 */
package oracle.dbtools.extension.opm.utils;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public final class GeneralMessages {

    private GeneralMessages() {
    }

    public static void successMessage(ScriptRunnerContext ctx, String message) {
        OpmMessageUtils.success(ctx, message);
    }

    public static void errorMessage(ScriptRunnerContext ctx, String message) {
        OpmMessageUtils.error(ctx, message);
    }

    public static void warnMessage(ScriptRunnerContext ctx, String message) {
        OpmMessageUtils.warn(ctx, message);
    }

    public static void verboseMessage(ScriptRunnerContext ctx, String message) {
        OpmMessageUtils.verbose(ctx, message);
    }

    public static void debugMessage(ScriptRunnerContext ctx, String message) {
        OpmMessageUtils.debug(ctx, message);
    }

    /**
     * Prints the full stack trace only when debug output is enabled for the context; otherwise the
     * throwable is dropped without output.
     */
    public static void debugException(ScriptRunnerContext ctx, Throwable e) {
        OpmMessageUtils.debugException(ctx, e);
    }
}
