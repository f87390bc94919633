/*
 * Bundles a stored connection definition with a message logger and a script runner context, from
 * which a connection helper is made. Instances come from the builder, or from of(), which sets
 * only the logger. The constructor fills any gap: a missing context becomes the current one, and a
 * missing logger becomes one that writes interactive messages to that context.
 */
package oracle.dbtools.core.connections.helpers;

import oracle.dbtools.core.connections.storage.ConnectionDefinition;
import oracle.dbtools.core.util.MessageLogger;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * What a {@link ConnectionHelper} is made from: the stored definition, the logger of the command
 * that asks, and (when there is one) the script runner context.
 */
public final class ConnectionHelperContext {
    private final ConnectionDefinition definition;
    private final MessageLogger logger;
    private final ScriptRunnerContext scriptRunnerContext;

    public static final class Builder {
        private final ConnectionDefinition definition;
        private MessageLogger logger;
        private ScriptRunnerContext scriptRunnerContext;

        private Builder(ConnectionDefinition definition) {
            this.definition = definition;
        }

        public Builder messageLogger(MessageLogger logger) {
            this.logger = logger;
            return this;
        }

        public Builder scriptRunnerContext(ScriptRunnerContext ctx) {
            this.scriptRunnerContext = ctx;
            return this;
        }

        public ConnectionHelperContext build() {
            return new ConnectionHelperContext(this);
        }
    }

    public static Builder builder(ConnectionDefinition definition) {
        return new Builder(definition);
    }

    public static ConnectionHelperContext of(ConnectionDefinition definition, MessageLogger logger) {
        return builder(definition).messageLogger(logger).build();
    }

    private ConnectionHelperContext(Builder builder) {
        definition = builder.definition;
        // The context is assigned before the logger because the default logger's lambda reads this
        // field; the order is needed for that read.
        scriptRunnerContext = builder.scriptRunnerContext != null ? builder.scriptRunnerContext : ScriptRunnerContext.getCurrentContext();
        logger = builder.logger != null ? builder.logger
                : MessageLogger.builder().interactiveLogger(msg -> {
                    // With no context given and no current one, the default logger drops every
                    // interactive message instead of failing.
                    if (scriptRunnerContext != null) {
                        scriptRunnerContext.writeln(msg);
                    }
                }).build();
    }

    public ConnectionDefinition getDefinition() {
        return definition;
    }

    public MessageLogger getMessageLogger() {
        return logger;
    }

    /** The context of the command that asks, or the current one; null outside the command line. */
    public ScriptRunnerContext getScriptRunnerContext() {
        return scriptRunnerContext;
    }
}
