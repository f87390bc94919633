/*
 * Runs the nl2sql command. The parser Type comes from Nl2SqlOptions and has a required question
 * and an optional session id. handleEvent passes the parsed values, the connection and the context
 * to Nl2SqlService, then prints the generated SQL or reports the failure as an error message.
 * adjustCmdSql rewrites a double-dash session flag in the raw command text.
 */
package oracle.dbtools.extension.nl2sql;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Objects;

import oracle.dbtools.common.utils.GeneralMessages;
import oracle.dbtools.rag.exceptions.ModelConfigPersistenceException;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.command.ParsedCommandListener;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;

/**
 * SQLcl command handler for {@code nl2sql}.
 */
public class Nl2SqlCommand extends ParsedCommandListener {
	private final Nl2SqlService nl2SqlService;

	public Nl2SqlCommand() {
		this(new Nl2SqlService());
	}

	/**
	 * Takes the service as an argument so a different one can be supplied; requireNonNull rejects
	 * null when the command is built.
	 */
	Nl2SqlCommand(Nl2SqlService nl2SqlService) {
		this.nl2SqlService = Objects.requireNonNull(nl2SqlService);
	}

	@Override
	protected boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand parsedCommand) {
		try {
			// Either the passed connection or the context's current connection is enough. When
			// both are missing, the exception is caught below and its localized text is shown.
			if (conn == null && ctx.getCurrentConnection() == null) {
				throw new IllegalStateException(Nl2SqlExtensionMessages.getString("NL2SQL_CONNECTION_REQUIRED"));
			}
			String sql = nl2SqlService.generateSql(
					conn,
					ctx,
					parsedCommand.getParameterValue(Nl2SqlOptionIds.QUESTION),
					parsedCommand.getOptionValue(Nl2SqlOptionIds.SESSION_ID));
			ctx.writeln(sql);
		} catch (IllegalStateException | IllegalArgumentException e) {
			GeneralMessages.errorMessage(ctx, e.getMessage());
		} catch (SQLException | ModelConfigPersistenceException e) {
			String message = e.getMessage();
			// A SQL or model-config exception may have no message, so its toString is used instead
			// and the user still sees the exception class.
			if (message == null || message.isBlank()) {
				message = e.toString();
			}
			GeneralMessages.errorMessage(ctx, message);
		}
		// Returns true both on success and after a caught error is reported.
		return true;
	}

	@Override
	protected Type createType() {
		return Nl2SqlOptions.commandType();
	}

	@Override
	protected String adjustCmdSql(String cmdSql) {
		// Turns "--session-id" into "-session-id" in the command text; any other double-dash text
		// is left alone.
		return cmdSql.replace("--session-id", "-session-id");
	}

	@Override
	public String getDescription() {
		return Nl2SqlExtensionMessages.getString("NL2SQL_DESCRIPTION");
	}
}
