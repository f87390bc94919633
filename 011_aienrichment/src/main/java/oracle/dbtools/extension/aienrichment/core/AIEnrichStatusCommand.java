package oracle.dbtools.extension.aienrichment.core;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.dbtools.extension.aienrichment.core.messages.EnrichmentMessages;
import oracle.dbtools.rag.utils.AIEnrichmentStatusChecker;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/** annotation status: whether the annotation package is in the schema. */
public final class AIEnrichStatusCommand {
	private static final EnrichmentMessages MESSAGES = new EnrichmentMessages();

	private AIEnrichStatusCommand() {
	}

	/** The dictionary's error is told as the answer when the check cannot be made. */
	public static void checkStatus(Connection conn, ScriptRunnerContext ctx) {
		try {
			if (AIEnrichmentStatusChecker.isInstalled(conn)) {
				MESSAGES.scriptAlreadyInstalledMessage(ctx);
			} else {
				MESSAGES.scriptNotInstalledMessage(ctx);
			}
		} catch (SQLException e) {
			ctx.writeln(e.getMessage());
		}
	}
}
