/*
 * Finds, through a shared ServiceLoader, a factory that turns connector-type properties into a
 * DatabaseProvider. getDefinitionFactory returns the first provider whose canHandle accepts the
 * type, or null, and hasFactory runs the same search as a yes-or-no test.
 */
package oracle.dbtools.plusplus.connections.db.save;

import java.util.ServiceLoader;

import oracle.dbtools.connections.db.DatabaseProvider;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectorType;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.PropertyValues;

public interface DatabaseProviderFactory {

    /**
     * Both lookups share this one loader. Its providers are tried in the order the loader yields
     * them, so the first accepting factory wins.
     */
    public static final ServiceLoader<DatabaseProviderFactory> LOADER = ServiceLoader.load(DatabaseProviderFactory.class);

    public boolean canHandle(ConnectorType type);

    public DatabaseProvider createDatabaseProvider(String name, boolean savePwd, PropertyValues props);

    public static DatabaseProviderFactory getDefinitionFactory(ScriptRunnerContext ctx, ConnectorType type) {
        DatabaseProviderFactory factory = null;

        for (DatabaseProviderFactory f: LOADER) {
            if (f.canHandle(type)) {
                factory = f;
                break;
            }
        }

        return factory;
    }

    public static boolean hasFactory(ConnectorType type) {
        boolean supported = false;

        for (DatabaseProviderFactory f: LOADER) {
            if (f.canHandle(type)) {
                supported = true;
                break;
            }
        }

        return supported;
    }

}
