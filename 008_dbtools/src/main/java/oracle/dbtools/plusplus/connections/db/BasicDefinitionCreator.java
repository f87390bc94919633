/*
 * Turns the host, port and either a service name or a SID into stored connection properties and a
 * short connect string. Each value is checked in turn, written with the inherited property setter,
 * and appended to a builder. A missing or invalid value throws at once. Properties set before the
 * throw, starting with the type "ORACLE_BASIC", stay set.
 */
package oracle.dbtools.plusplus.connections.db;

import oracle.dbtools.core.util.MessageLogger;

import oracle.dbtools.common.utils.ModelUtil;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.ParmResources;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ExtraParameterException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.MissingRequiredParameterException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ParameterFailedValidationException;

/**
 * Save an Oracle Database Basic connection.
 *
 * Describes the thing to save and knows how to build it.
 * This is 'basic': host, port and either a service name or a SID.
 */
class BasicDefinitionCreator extends NewConnectionDefinitionCreator {
    BasicDefinitionCreator(ScriptRunnerContext ctx, MessageLogger logger) {
        super(ctx, logger);
    }

    @Override
    protected String processTypeSpecificParameters(ScriptRunnerContext.Parameters params) throws MissingRequiredParameterException, ParameterFailedValidationException, ExtraParameterException {
        // Builds the returned connect string as "host:port" followed by "/service" or ":sid".
        StringBuilder sb = new StringBuilder();

        // remember the protocol is 'basic'
        setDbToolsPropertyValue("type", "ORACLE_BASIC");

        final String host = ConnectionStoreCommand.getParameterValue(params, "host");
        if (!ModelUtil.hasLength(host)) {
            throw new MissingRequiredParameterException(ParmResources.format("REQUIRED_PARM_MISSING", new Object[]{"host"}));
        }
        setDbToolsPropertyValue("host", host);
        sb.append(host).append(":");

        // The port is read as an Integer, so an absent value comes back null and is reported as
        // missing rather than as invalid.
        Integer port = ConnectionStoreCommand.getIntegerParameterValue(params, "port");
        if (port == null) {
            throw new MissingRequiredParameterException(ParmResources.format("REQUIRED_PARM_MISSING", new Object[]{"port"}));
        }
        // Zero and negative ports fail validation, e.g. port -1 or 0 throws with "port" named.
        if (port.compareTo(0) <= 0) {
            throw new ParameterFailedValidationException(ParmResources.format("BAD_PARM_VALUE", new Object[]{"port"}));
        }
        setDbToolsPropertyValue("port", port.toString());
        sb.append(port);

        // The service name and the SID are mutually exclusive. If both are given, an
        // ExtraParameterException is thrown. If neither is given, it is reported as a missing
        // parameter.
        final String svcName = ConnectionStoreCommand.getParameterValue(params, "servicename");
        final String sid = ConnectionStoreCommand.getParameterValue(params, "sid");
        if (ModelUtil.hasLength(svcName)) {
            if (ModelUtil.hasLength(sid)) {
                throw new ExtraParameterException(ConnectionStoreResources.getString("ERROR_CONFLICTING_SERVICE_AND_SID"));
            }
            setDbToolsPropertyValue("serviceName", svcName);
            sb.append("/").append(svcName);
        } else if (ModelUtil.hasLength(sid)) {
            setDbToolsPropertyValue("sid", sid);
            sb.append(":").append(sid);
        } else {
            throw new MissingRequiredParameterException(ConnectionStoreResources.getString("ERROR_MISSING_SERVICE_OR_SID"));
        }

        // With servicename orcl instead, the result is "db1:1521/orcl".
        return sb.toString();
    }
}
