package oracle.dbtools.common.utils;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/** Messages the commands write to a context's output. */
public final class GeneralMessages {
    private GeneralMessages() {
    }

    /** An error: the message with an {@code ERROR: } prefix on its own line. */
    public static void errorMessage(ScriptRunnerContext ctx, String message) {
        ctx.writeln("ERROR: " + message);
    }
}
