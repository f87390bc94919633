/*
 * Picks a connection saver for a connector type from the ConnectionSaverFactory implementations
 * found by ServiceLoader. finderSaver scans the registered factories for the first whose type
 * equals the requested one and asks it for a saver. If none matches or creation fails, it returns
 * a fallback that reports the type as unsupported. Callers therefore always receive a usable
 * saver.
 */
package oracle.dbtools.plusplus.connections.db;

import oracle.dbtools.core.util.MessageLogger;

import java.io.IOException;
import java.util.Objects;
import java.util.ServiceLoader;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.PropertyValues;

interface ConnectionSaverFactory {
    /**
     * One loader is shared by every lookup, since it is a static interface field.
     */
    static final ServiceLoader<ConnectionSaverFactory> LOADER = ServiceLoader.load(ConnectionSaverFactory.class);

    String getConnectorType();

    ConnectionSaverFactory.ConnectionSaver createConnectionSaver(ScriptRunnerContext ctx, MessageLogger logger);

    /**
     * The type is compared with Objects.equals, so a null type matches only a factory that reports
     * null.
     */
    static ConnectionSaver finderSaver(final String specType,
            final ScriptRunnerContext ctx,
            final MessageLogger logger) {

        ConnectionSaverFactory.ConnectionSaver saver = null;
        for (ConnectionSaverFactory factory : ConnectionSaverFactory.LOADER) {
            if (!Objects.equals(specType, factory.getConnectorType()))  {
                continue;
            }

            try {
                saver = factory.createConnectionSaver(ctx, logger);
            }
            catch (Exception ex) {
                logger.logError("error creating saver factory", ex);
            }
            // The loop stops at the first matching factory even when its creation threw. In that
            // case the error is logged and no later factory of the same type is tried.
            break;
        }
        // The fallback saves nothing. It logs the unsupported-connector message with the requested
        // type and returns false.
        if (saver == null) {
            saver = (String connName, PropertyValues properties, String user, boolean skipPwd) -> {
                logger.logUserMessage(ConnectionStoreResources.format("ERROR_UNSUPPORTED_CONNECTOR", specType));
                return false;
            };
        }
        return saver;

    }

    /**
     * A single-method interface, so savers can be lambdas. The boolean reports whether the save
     * happened, and I/O failures propagate as IOException.
     */
    interface ConnectionSaver {
        boolean saveConnection(String connName,
                PropertyValues props,
                String existingPwd,
                boolean asked) throws IOException;
    }

}
