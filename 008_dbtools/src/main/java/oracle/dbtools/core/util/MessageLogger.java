/*
 * Bundles three pluggable sinks behind one MessageLogger that callers use instead of reaching each
 * sink directly: a user-facing line writer, an error reporter and a leveled tracer. Instances are
 * made only through Builder. Builder insists on the interactive sink and fills in the other two
 * from DEFAULT_LOGGER. defaultLoggerFor wires the interactive sink to a script context's writeln
 * and both other sinks to a wrapper tagged with one class.
 */
package oracle.dbtools.core.util;

import java.util.logging.Level;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.scriptrunner.cmdline.SqlCli;
import oracle.dbtools.util.Logger;

public class MessageLogger {
    
/**
     * A String logger that logs user-facing messages.
     */
public interface InteractiveLogger {
        void log(String msg);
    }

public interface ErrorLogger {
        void error(String msg, Throwable t);
    }


/**
     * A logger for trace messages at a given java.util.logging Level.
     */
public interface TraceLogger {
        void trace(Level level, String msg);
    }

/**
 * Adapts the shared oracle.dbtools.util.Logger to both the error and trace interfaces, tagging
 * each call with the class given at creation. Errors go out through Logger.warn rather than an
 * error-level call, and traces pass no throwable.
 */
public static final class DefaultLoggerWrapper implements ErrorLogger, TraceLogger {
        private final Class<?> referenceClass;

        private DefaultLoggerWrapper(Class<?> cls) {
            referenceClass = cls;
        }

        @Override
        public void error(String msg, Throwable t) {
            Logger.warn(referenceClass, msg, t);
        }

        @Override
        public void trace(Level level, String msg) {
            Logger.log(referenceClass, level, msg, null);
        }
    }

/**
 * Returns a fresh wrapper on every call with nothing cached, so two calls with the same class give
 * distinct but equivalent objects.
 */
public static DefaultLoggerWrapper logger(Class<?> cls) {
        return new DefaultLoggerWrapper(cls);
    }

/**
 * Fallback that Builder.build uses for any error or trace sink left unset, so such messages are
 * tagged with SqlCli.
 */
public static DefaultLoggerWrapper DEFAULT_LOGGER = logger(SqlCli.class);

private final InteractiveLogger interactiveLogger;
    private final ErrorLogger errorLogger;
    private final TraceLogger traceLogger;

public static class Builder {

        private InteractiveLogger interactiveLogger;
        private ErrorLogger errorLogger;
        private TraceLogger traceLogger;

        private Builder() {
        }

        /**
         * Copies the three sinks of an existing logger so a caller can replace just one:
         * builder(log).errorLogger(e).build() keeps log's interactive and trace sinks and swaps
         * only the error sink.
         */
        private Builder(MessageLogger source) {
            this.interactiveLogger = source.interactiveLogger;
            this.errorLogger = source.errorLogger;
            this.traceLogger = source.traceLogger;
        }

        public Builder interactiveLogger(InteractiveLogger interactiveLogger) {
            this.interactiveLogger = interactiveLogger;
            return this;
        }

        public Builder errorLogger(ErrorLogger errorLogger) {
            this.errorLogger = errorLogger;
            return this;
        }

        public Builder traceLogger(TraceLogger traceLogger) {
            this.traceLogger = traceLogger;
            return this;
        }

        /**
         * Fails fast when no interactive sink was set, because user messages have no default
         * destination. The error and trace defaults are written back into this builder's fields,
         * so a second build() reuses them.
         */
        public MessageLogger build() {
            if (interactiveLogger == null) {
                throw new IllegalStateException("MessageLogger requires InteractiveLogger");
            }
            if (errorLogger == null) {
                errorLogger = DEFAULT_LOGGER::error;
            }
            if (traceLogger == null) {
                traceLogger = DEFAULT_LOGGER::trace;
            }
            return new MessageLogger(interactiveLogger, errorLogger, traceLogger);
        }
    }

/**
 * One wrapper serves as both the error and the trace sink, so both are tagged with cls, while user
 * messages go to ctx.writeln.
 */
public static MessageLogger defaultLoggerFor(ScriptRunnerContext ctx, Class<?> cls) {
        var wrapper = logger(cls);
        return MessageLogger.builder()
                .interactiveLogger(ctx::writeln)
                .errorLogger(wrapper)
                .traceLogger(wrapper)
                .build();
    }

    public static Builder builder() {
        return new Builder();
    }

public static Builder builder(MessageLogger source) {
        return new Builder(source);
    }

private MessageLogger(InteractiveLogger interactiveLogger, ErrorLogger errorLogger, TraceLogger traceLogger) {
        this.interactiveLogger = interactiveLogger;
        this.errorLogger = errorLogger;
        this.traceLogger = traceLogger;
    }

public void logUserMessage(String msg) {
        interactiveLogger.log(msg);
    }

    public void logError(String msg, Throwable t) {
        errorLogger.error(msg, t);
    }

    public void traceMessage(Level level, String msg) {
        traceLogger.trace(level, msg);
    }

    /**
     * Shorthand that traces at Level.FINE.
     */
    public void traceMessage(String msg) {
        traceMessage(Level.FINE, msg);
    }
}
