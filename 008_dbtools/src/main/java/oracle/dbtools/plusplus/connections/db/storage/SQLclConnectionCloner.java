/*
 * Adapts the core connection cloner to the command environment, so that copy errors and helper
 * lookups go through the command context's message logger. Callers obtain a Builder from
 * builder(cmdCtx), apply the inherited builder settings, then call build(), which hands the
 * builder to the private constructor. The context is captured once at construction and read by
 * both overridden hooks.
 */
package oracle.dbtools.plusplus.connections.db.storage;

import java.io.IOException;

import oracle.dbtools.core.connections.helpers.ConnectionHelper;
import oracle.dbtools.core.connections.helpers.ConnectionHelperContext;
import oracle.dbtools.core.connections.helpers.ConnectionHelperFactory;
import oracle.dbtools.core.connections.storage.ConnectionCloner;
import oracle.dbtools.plusplus.util.CommandContext;

/**
 * Connection cloner that reports copy errors through the command context's message logger.
 */
public class SQLclConnectionCloner extends ConnectionCloner {

	/**
	 * Kept for the object's lifetime; both handleCopyError and findHelper read its message logger
	 * on every call.
	 */
	private final CommandContext cmdCtx;

	/**
	 * Builder for SQLclConnectionCloner.
	 */
	public static final class Builder
			extends ConnectionCloner.Builder<SQLclConnectionCloner.Builder, SQLclConnectionCloner> {

		private final CommandContext cmdCtx;

		/**
		 * Private, so builder(CommandContext) is the only way in and every cloner gets a context.
		 */
		private Builder(CommandContext ctx) {
			this.cmdCtx = ctx;
		}

		@Override
		public SQLclConnectionCloner build() {
			return new SQLclConnectionCloner(this);
		}
	}

	/**
	 * Entry point; the context given here ends up in the built cloner.
	 */
	public static SQLclConnectionCloner.Builder builder(CommandContext cmdCtx) {
		return new SQLclConnectionCloner.Builder(cmdCtx);
	}

	private SQLclConnectionCloner(SQLclConnectionCloner.Builder builder) {
		super(builder);
		this.cmdCtx = builder.cmdCtx;
	}

	/**
	 * The IOException is consumed: only its message reaches the user, and nothing is rethrown to
	 * the caller.
	 */
	@Override
	public void handleCopyError(IOException ex) {
		cmdCtx.getMessageLogger().logUserMessage(ex.getMessage());
	}

	/**
	 * Passes the inherited origin together with this context's logger, so the helper the factory
	 * picks reports through the same logger as copy errors.
	 */
	@Override
	protected ConnectionHelper findHelper() {
		return ConnectionHelperFactory.findHelper(ConnectionHelperContext.of(origin, cmdCtx.getMessageLogger()));
	}
}
