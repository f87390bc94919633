/*
 * Builds a new stored connection definition from command parameters, with subclasses supplying the
 * connection-type-specific part. processParameters first takes the "name" parameter and rejects it
 * if a connection with that name already exists. It then lets the subclass parse its own
 * parameters, records the optional user, and unless nopwd is true prompts for a password and
 * creates a wallet.
 */
package oracle.dbtools.plusplus.connections.db;

import oracle.dbtools.core.util.MessageLogger;

import java.io.IOException;
import java.util.Set;

import oracle.dbtools.common.utils.ModelUtil;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ExtraParameterException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.MissingRequiredParameterException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ParameterFailedValidationException;

abstract class NewConnectionDefinitionCreator extends ConnectionDefinitionCreator {
    protected NewConnectionDefinitionCreator(ScriptRunnerContext ctx, MessageLogger logger) {
        super(ctx, logger);
    }

    final void processParameters(ScriptRunnerContext.Parameters params) throws MissingRequiredParameterException, ExtraParameterException, ParameterFailedValidationException, IOException {
        connectionName = ConnectionStoreCommand.getParameterValue(params, "name");
        Set<String> existingConns = Set.copyOf(NamedConnections.instance().listConnections());
        // The duplicate check runs before any type-specific parsing or password prompt, so an
        // existing name fails before the user is asked for anything.
        if (existingConns.contains(connectionName)) {
            throw new ParameterFailedValidationException(ConnectionStoreResources.format("ERROR_EXISTING_CONNECTION", connectionName));
        }
        // The returned spec is what the password prompt and the wallet are keyed on. When no user
        // is given, no userName, prompt or wallet is produced and only the spec and name are set.
        String spec = processTypeSpecificParameters(params);
        String user = ConnectionStoreCommand.getParameterValue(params, "user");
        if (ModelUtil.hasLength(user)) {
            dbtoolProperties.setProperty("userName", user);
            Boolean skipPwd = ConnectionStoreCommand.getBooleanParameterValue(params, "nopwd");
            // A password is prompted for unless nopwd was given and is true; an absent nopwd
            // returns null and still prompts.
            if (!Boolean.TRUE.equals(skipPwd)) {
                char[] pwd = promptForPassword(spec, user);
                wallet = createWallet(spec, user, pwd);
            }
        }
    }

    protected abstract String processTypeSpecificParameters(ScriptRunnerContext.Parameters params) throws MissingRequiredParameterException, ParameterFailedValidationException, ExtraParameterException;

}
