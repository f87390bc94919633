/*
 * Pairs a script runner context with the MessageLogger that a command should use, so both travel
 * together as one immutable value.
 */
package oracle.dbtools.plusplus.util;

import oracle.dbtools.core.util.MessageLogger;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public final class CommandContext {

    private final ScriptRunnerContext ctx;

    private final MessageLogger logger;

    public static CommandContext of(ScriptRunnerContext ctx, MessageLogger logger) {
        return new CommandContext(ctx, logger);
    }

    /**
     * Builds the same logger as MessageLogger.defaultLoggerFor: user messages go to ctx.writeln,
     * and errors and traces go through one wrapper tagged with cls.
     */
    public static CommandContext of(ScriptRunnerContext ctx, Class<?> cls) {
        var wrapper = MessageLogger.logger(cls);
        var logger = MessageLogger.builder()
                .interactiveLogger(ctx::writeln)
                .errorLogger(wrapper)
                .traceLogger(wrapper)
                .build();
        return of(ctx, logger);
    }

    private CommandContext(ScriptRunnerContext ctx, MessageLogger logger) {
        this.ctx = ctx;
        this.logger = logger;
    }

    public ScriptRunnerContext getScriptRunnerContext() {
        return ctx;
    }

    public MessageLogger getMessageLogger() {
        return logger;
    }

}
