/*
 * Installs the annotation package by reading the bundled install script from the class path as
 * UTF-8 and running it on the given connection, reporting each outcome through the shared message
 * set. The package is checked before and after the script runs, so an installed package is not
 * reinstalled and the final message follows the dictionary, not the script's output.
 */
package oracle.dbtools.extension.aienrichment.core;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.dbtools.extension.aienrichment.core.messages.EnrichmentMessages;
import oracle.dbtools.rag.utils.AIEnrichmentStatusChecker;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.scriptrunner.utils.SQLPlusScriptUtils;

/**
 * annotation install: runs the package's install script (a resource of the extension) in the
 * connected schema, unless the package is there already.
 */
public final class AIEnrichInstallCommand {
	/**
	 * Looked up through the class loader, so the path is relative to the class path root and has
	 * no leading slash.
	 */
	static final String INSTALL_SCRIPT = "oracle/dbtools/extension/aienrichment/scripts/install.sql";
	private static final EnrichmentMessages MESSAGES = new EnrichmentMessages();

	private AIEnrichInstallCommand() {
	}

	/** Always true: the statement was the command's, whatever became of it. */
	public static boolean installPackage(Connection conn, ScriptRunnerContext ctx) {
		if (conn == null) {
			MESSAGES.noConnectionMessage(ctx);
			return true;
		}
		try {
			if (AIEnrichmentStatusChecker.isInstalled(conn)) {
				MESSAGES.scriptAlreadyInstalledMessage(ctx);
				return true;
			}
			String script;
			// The try-with-resources closes the stream even on the early return taken when the
			// resource is missing.
			try (InputStream in = AIEnrichInstallCommand.class.getClassLoader().getResourceAsStream(INSTALL_SCRIPT)) {
				if (in == null) {
					MESSAGES.scriptNotFoundMessage(ctx);
					return true;
				}
				script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			MESSAGES.ScriptRunningMessage(ctx);
			// The script's output is only shown; success is decided by the re-check below, not by
			// this text.
			ctx.write(SQLPlusScriptUtils.runSqlReturnResult(script, conn));
			if (AIEnrichmentStatusChecker.isInstalled(conn)) {
				MESSAGES.scriptInstalledMessage(ctx);
			} else {
				MESSAGES.scriptNotInstalledMessage(ctx);
			}
		} catch (SQLException | IOException e) {
			ctx.writeln(e.getMessage());
		}
		return true;
	}
}
