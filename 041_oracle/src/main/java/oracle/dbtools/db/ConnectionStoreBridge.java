package oracle.dbtools.db;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectorType;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.PropertyValues;

/**
 * What the engine asks of the connection store: a handler that saves a connection, and the
 * connections opened without a name. The store installs it ({@link #setBridge}); without one,
 * nothing is saved.
 */
public interface ConnectionStoreBridge {

    ConnectionSaveHandler createSaveHandler(ScriptRunnerContext ctx, PropertyValues props, ConnectorType connectorType);

    void addConnection(ConnectionDetails cd);

    boolean removeConnection(String name);

    /** The store's bridge, or one that saves nothing. */
    static ConnectionStoreBridge getBridge(ScriptRunnerContext ctx) {
        ConnectionStoreBridge bridge = Holder.bridge;
        return bridge != null ? bridge : Holder.NONE;
    }

    static void setBridge(ConnectionStoreBridge bridge) {
        Holder.bridge = bridge;
    }

    final class Holder {
        private static volatile ConnectionStoreBridge bridge;

        private static final ConnectionStoreBridge NONE = new ConnectionStoreBridge() {
            @Override
            public ConnectionSaveHandler createSaveHandler(ScriptRunnerContext ctx, PropertyValues props, ConnectorType connectorType) {
                return ConnectionSaveHandler.createDefaultHandler(props);
            }

            @Override
            public void addConnection(ConnectionDetails cd) {
            }

            @Override
            public boolean removeConnection(String name) {
                return false;
            }
        };

        private Holder() {
        }
    }
}
