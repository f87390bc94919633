/*
 * Routes three kinds of output (user-facing messages, errors and trace text) to separately
 * pluggable sinks that are chosen once through a Builder. build() requires an interactive sink and
 * falls back to DEFAULT_LOGGER for errors and trace; DEFAULT_LOGGER forwards to the shared Logger,
 * tagged with NamedConnections. A built instance holds its sinks in final fields, and
 * builder(source) starts a new Builder from an existing instance's sinks, so variants can be made
 * without altering the original.
 */
package oracle.dbtools.plusplus.connections.db;

import java.util.logging.Level;

import oracle.dbtools.util.Logger;

public class MessageLogger {

	public interface InteractiveLogger {
		void log(String msg);
	}

	public interface ErrorLogger {
		void error(String msg, Throwable ex);
	}

	public interface TraceLogger {
		void trace(Level level, String msg);
	}

	/**
	 * Sends errors at severe level with their throwable, and traces at the given level with no
	 * throwable, each tagged with the class passed to logger().
	 */
	public static final class DefaultLoggerWrapper implements ErrorLogger, TraceLogger {
		private final Class<?> referenceClass;
		
		private DefaultLoggerWrapper(Class<?> cls) {
			referenceClass = cls;
		}

		@Override
		public void error(String msg, Throwable ex) {
			Logger.severe(referenceClass, msg, ex);
		}

		@Override
		public void trace(Level level, String msg) {
			Logger.log(referenceClass, level, msg, null);
		}
	}
	
	public static DefaultLoggerWrapper logger(Class<?> cls) {
		return new DefaultLoggerWrapper(cls);
	}
	
	/**
	 * Not final: build() binds its method references to whichever instance this holds at that
	 * moment, so reassigning it later leaves loggers already built unchanged.
	 */
	public static DefaultLoggerWrapper DEFAULT_LOGGER = logger(NamedConnections.class);
	
	public static class Builder {
		private InteractiveLogger interactiveLogger;
		private ErrorLogger errorLogger;
		private TraceLogger traceLogger;
		
		private Builder() {}
		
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
		
		public MessageLogger build() {
			// The defaults are written into the builder's own fields, so a builder that is reused
			// keeps them.
			if( interactiveLogger == null ) throw new IllegalStateException("MessageLogger requires InteractiveLogger");
			if( errorLogger == null ) errorLogger = DEFAULT_LOGGER::error;
			if( traceLogger == null ) traceLogger = DEFAULT_LOGGER::trace;
			// build it
			return new MessageLogger(interactiveLogger, errorLogger, traceLogger);
		}
	}
	
	/**
	 * MessageLogger.builder() with empty inputs.
	 *
	 * @return an empty Builder
	 */
	public static Builder builder() {
		return new Builder();
	}
	
	/**
	 * {@code MessageLogger.builder(param)} seeded with the attributes of {@code source}.
	 *
	 * @param source input to pull values from.
	 * @return a buildable copy of {@code source}
	 */
	public static Builder builder(MessageLogger source) {
		return new Builder(source);
	}

	private final InteractiveLogger interactiveLogger;
	private final ErrorLogger errorLogger;
	private final TraceLogger traceLogger;
	
	private MessageLogger(InteractiveLogger interactiveLogger, ErrorLogger errorLogger, TraceLogger traceLogger) {
		this.interactiveLogger = interactiveLogger;
		this.errorLogger = errorLogger;
		this.traceLogger = traceLogger;
	}
	
	public void logUserMessage(String msg) {
		interactiveLogger.log(msg);
	}

	public void logError(String msg, Throwable ex) {
		errorLogger.error(msg, ex);
	}

	public void traceMessage(Level level, String msg) {
		traceLogger.trace(level, msg);
	}
	
	/**
	 * Trace text sent without a level goes out at FINE.
	 */
	public void  traceMessage(String msg) {
		traceMessage(Level.FINE, msg);
	}

}
