/*
 * Records the connection settings for an Oracle connection given as one full descriptor. It reads
 * the "descriptor" parameter, rejects it if it is empty or begins with "@", then stores the type
 * "ORACLE_DATABASE" and the descriptor as the connection string through the inherited property
 * setter. It returns the descriptor unchanged.
 */
package oracle.dbtools.plusplus.connections.db;

import oracle.dbtools.core.util.MessageLogger;

import oracle.dbtools.common.utils.ModelUtil;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.ParmResources;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ExtraParameterException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.MissingRequiredParameterException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ParameterFailedValidationException;

public class AdvancedDefinitionCreator extends NewConnectionDefinitionCreator {
    protected AdvancedDefinitionCreator(ScriptRunnerContext ctx, MessageLogger logger) {
        super(ctx, logger);
    }

    @Override
    protected String processTypeSpecificParameters(ScriptRunnerContext.Parameters params) throws MissingRequiredParameterException, ParameterFailedValidationException, ExtraParameterException {
        // A missing or zero-length descriptor raises the required-parameter error naming
        // "descriptor", so nothing below runs.
        final String desc = ConnectionStoreCommand.getParameterValue(params, "descriptor");
        if (!ModelUtil.hasLength(desc)) {
            throw new MissingRequiredParameterException(ParmResources.format("REQUIRED_PARM_MISSING", new Object[]{"descriptor"}));
        }
        // A value starting with "@" fails validation before any property is set, so a rejected
        // call records nothing.
        if (desc.startsWith("@")) {
            throw new ParameterFailedValidationException("bad desc");
        }
        setDbToolsPropertyValue("type", "ORACLE_DATABASE");
        setDbToolsPropertyValue("connectionString", desc);
        // The stored connection string and the returned text are the same value, e.g.
        // "(DESCRIPTION=...)" in gives "(DESCRIPTION=...)" back.
        return desc;
    }
}
