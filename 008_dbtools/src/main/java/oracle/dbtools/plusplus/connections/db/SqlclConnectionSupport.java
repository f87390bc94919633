/*
 * Supplies the SQLcl-specific services that the ConnectionSupport base asks for: the
 * named-connection store bridge, a no-op lock manager, the default feature registry and a resolver
 * over NamedConnections. Each shared service is held in its own holder class, so it is built only
 * when its accessor first runs. Installing also registers the Oracle JDBC connection creator under
 * the "oraJDBC" key.
 */
package oracle.dbtools.plusplus.connections.db;

import oracle.dbtools.connections.db.DatabaseProvider;
import oracle.dbtools.connections.db.ora.OracleConnectionCreator;
import oracle.dbtools.db.ConnectionResolverImplementation;
import oracle.dbtools.db.ConnectionStoreBridge;
import oracle.dbtools.db.ConnectionSupport;
import oracle.dbtools.db.LockManager;
import oracle.dbtools.raptor.utils.DatabaseFeatureRegistry;

public final class SqlclConnectionSupport extends ConnectionSupport {

    private static final class LockManagerHolder {
        private static final LockManager LOCKER = LockManager.NOOP_LOCK_MANAGER;
    }

    private static final class FeatureRegistryHolder {
        private static final DatabaseFeatureRegistry FEATURE_REGISTRY = DatabaseFeatureRegistry.DEFAULT_REGISTRY;
    }

    private static final class ResolverHolder {
        /**
         * Holder idiom: the resolver and the NamedConnections instance it wraps are created only
         * when connectionResolver first loads this class. JVM class initialization makes this
         * happen once, even across threads.
         */
        private static final ConnectionResolverImplementation RESOLVER = new NamedConnectionResolver(NamedConnections.instance());
    }

    public ConnectionStoreBridge getConnectionStoreBridge() {
        return NamedConnections.connectionStoreBridge();
    }
    
    protected LockManager lockManager() {
        return LockManagerHolder.LOCKER;
    }

    protected ConnectionResolverImplementation connectionResolver() {
        return ResolverHolder.RESOLVER;
    }

    protected DatabaseFeatureRegistry featureRegistry() {
        return FeatureRegistryHolder.FEATURE_REGISTRY;
    }

    @Override
    protected void installImpl() throws IllegalStateException {
        super.installImpl();
        // The base install runs first, and the creator is registered only if it returns without
        // throwing. The key is the same "oraJDBC" subtype that the converter factories match.
        DatabaseProvider.registerConnectionCreator("oraJDBC", OracleConnectionCreator.newInstance());
    }

}
