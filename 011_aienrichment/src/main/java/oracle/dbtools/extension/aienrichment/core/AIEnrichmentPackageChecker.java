package oracle.dbtools.extension.aienrichment.core;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.dbtools.extension.aienrichment.AIEnrichmentExtensionMessages;
import oracle.dbtools.rag.utils.AIEnrichmentStatusChecker;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * The gate of the subcommands that work through the annotation package: without it they point
 * the user at {@code annotation install}.
 */
public final class AIEnrichmentPackageChecker {
	private AIEnrichmentPackageChecker() {
	}

	public static boolean requireInstalled(Connection conn, ScriptRunnerContext ctx) throws SQLException {
		if (AIEnrichmentStatusChecker.isInstalled(conn)) {
			return true;
		}
		ctx.writeln(AIEnrichmentExtensionMessages.getString(AIEnrichmentExtensionMessages.SCRIPT_NOT_INSTALLED_INSTALL_COMMAND));
		return false;
	}
}
