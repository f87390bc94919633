/*
 * Keeps two registries. One is a cache of stored connection definitions, read from
 * ConnectionStorage by a lazily created nested singleton and indexed by identifier and by name.
 * The other is a map of open implicit connections, keyed by name. The BRIDGE gives the database
 * layer save, add and remove operations, and save handlers reload the stored cache through refresh
 * after they store a definition.
 */
package oracle.dbtools.plusplus.connections.db;

import java.sql.Connection;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import oracle.dbtools.core.connections.ConnectionIdentifiers;
import oracle.dbtools.core.connections.api.Connections;
import oracle.dbtools.core.connections.storage.ConnectionDefinition;
import oracle.dbtools.core.connections.storage.ConnectionReference;
import oracle.dbtools.core.connections.storage.ConnectionStorage;
import oracle.dbtools.db.ConnectionDetails;
import oracle.dbtools.db.ConnectionSaveHandler;
import oracle.dbtools.db.ConnectionStoreBridge;
import oracle.dbtools.plusplus.connections.db.save.ConnectionSaveHandlerFactory;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectorType;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.PropertyValues;

public class NamedConnections {

  /**
   * Save handlers get the name list as a method reference, so the cache is read when they call it,
   * and they get refresh as the action that reloads it.
   */
  private static final ConnectionStoreBridge BRIDGE =
      new ConnectionStoreBridge() {

        @Override
        public ConnectionSaveHandler createSaveHandler(
            ScriptRunnerContext ctx, PropertyValues props, ConnectorType connectorType) {
          ConnectionSaveHandlerFactory.ExistingConnections existingConnections =
              NamedConnections.instance()::listConnections;
          ConnectionSaveHandlerFactory.Refresher refreshAction = NamedConnections::refresh;
          return ConnectionSaveHandlerFactory.createPersistor(
              ctx, existingConnections, props, connectorType, refreshAction);
        }

        @Override
        public void addConnection(ConnectionDetails cd) {
          NamedConnections.instance().addImplicitConnection(cd);
        }

        @Override
        public boolean removeConnection(String name) {
          // Only quoted names can be removed, and only from the open-connection map; stored
          // definitions are never touched here.
          return NamedConnections.instance().removeConnectionImpl(name);
        }
      };

  public static ConnectionStoreBridge connectionStoreBridge() {
    return BRIDGE;
  }

  /**
   * The JVM creates INSTANCE during class initialization, on the first call to instance().
   */
  private static class Holder {
    private static final NamedConnections INSTANCE = new NamedConnections();
  }

  static NamedConnections instance() {
    return Holder.INSTANCE;
  }

  static void refresh() {
    ConnectionDefinitions.INSTANCE.refreshConnections();
  }

  /**
   * Built on first use, which reads every stored connection directory; later changes appear only
   * after refreshConnections.
   */
  private static class ConnectionDefinitions {
    private static final ConnectionDefinitions INSTANCE = new ConnectionDefinitions();

    /**
     * Field initializers run before the constructor body, so both maps exist when loadConnections
     * is called here.
     */
    private ConnectionDefinitions() {
      loadConnections();
    }

    private final Map<Connections.Identifier, ConnectionReference> connectionDefinitions = new HashMap<>();
    /**
     * Maps connection name to identifier; if two stored definitions share a name, the one loaded
     * last wins.
     */
    private final Map<String, Connections.Identifier> names = new HashMap<>();

    private void loadConnections() {
      ConnectionStorage fileSystem = ConnectionStorage.instance();
      // Only names is cleared here; refreshConnections clears connectionDefinitions before it
      // calls this method.
      names.clear();
      fileSystem
          .listConnectionDirectories()
          .forEach(id -> this.loadConnection(id, fileSystem));
    }

    private void loadConnection(String identifier, ConnectionStorage fileSystem) {
      Connections.Identifier ci = ConnectionIdentifiers.createIdentifier(identifier);
      ConnectionReference def = fileSystem.loadConnectionReference(identifier);
      connectionDefinitions.put(ci, def);
      String connName = def.getConnectionName();
      names.put(connName, ci);
    }

    Collection<String> listConnections() {
      // Returns a sorted copy, so callers get names in alphabetical order and cannot change the
      // cache through it.
      return new TreeSet<>(names.keySet());
    }

    Connections.Identifier lookupConnectionIdentifier(String name) {
      return names.get(name);
    }

    ConnectionDefinition getConnectionDefinition(Connections.Identifier id) {
      ConnectionReference ref = connectionDefinitions.get(id);
      // Returns null for an identifier that is not in the cache.
      return ref != null ? ref.getConnectionDefinition() : null;
    }

    void refreshConnections() {
      connectionDefinitions.clear();
      loadConnections();
    }
  }

  private NamedConnections() {}

  public Collection<String> listConnections() {
    return ConnectionDefinitions.INSTANCE.listConnections();
  }

  public Connections.Identifier lookupConnectionIdentifier(String name) {
    return ConnectionDefinitions.INSTANCE.lookupConnectionIdentifier(name);
  }

  public ConnectionDefinition getConnectionDefinition(Connections.Identifier id) {
    return ConnectionDefinitions.INSTANCE.getConnectionDefinition(id);
  }

  /** Stores the definition and reloads the stored ones. */
  void addConnection(ConnectionDefinition def) {
    ConnectionStorage.instance().storeDefinition(def);
    refresh();
  }

  private final Map<String, DatabaseConnection> openConnections = new HashMap<>();

  /**
   * Always creates a new wrapper, which replaces any entry under the same identifier; the replaced
   * one is only dropped from the map, not closed here.
   */
  DatabaseConnection addImplicitConnection(ConnectionDetails cd) {
    DatabaseConnection dbconn = new ImplicitConnection(cd);

    String name = dbconn.getName();
    openConnections.remove(name); // remove the old one if didn't disconnect for some reason
    openConnections.put(name, dbconn);
    return dbconn;
  }

  /**
   * Throws NullPointerException for a null name; returns false when the name is unquoted or not
   * open.
   */
  private boolean removeConnectionImpl(String name) {
    // only quoted (implicit) connections are removed
    return name.startsWith("\"") && openConnections.remove(name) != null;
  }

  DatabaseConnection findOpenConnection(String name) {
    return openConnections.get(name);
  }

  /**
   * Linear scan over every open connection; when several match, the one returned depends on
   * HashMap iteration order.
   */
  DatabaseConnection findOpenConnection(Connection conn) {
    Map.Entry<String, DatabaseConnection> entry =
        openConnections.entrySet().stream()
            .filter(e -> e.getValue().matchConnection(conn))
            .findFirst()
            .orElse(null);
    return entry != null ? entry.getValue() : null;
  }
}
