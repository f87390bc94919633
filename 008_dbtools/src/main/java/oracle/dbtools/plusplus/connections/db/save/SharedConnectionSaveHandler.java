/*
 * Saves a named connection, given as connect-command properties, into shared connection storage.
 * createPersistor falls back to the default handler when no name is given; otherwise it builds
 * this handler from the name, replace and save-password flags. validateProperties reports problems
 * by putting an error message into the caller's property map rather than throwing.
 * saveConnectionDetails then builds a DatabaseProvider through the factory for the connector type
 * and imports it, reusing the identifier of any stored connection with the same name. The
 * Refresher callback runs at the start of validation and again after a successful import.
 */
package oracle.dbtools.plusplus.connections.db.save;

import java.sql.Connection;
import java.util.Collection;
import java.util.Map;
import java.util.Optional;

import oracle.dbtools.connections.db.DatabaseProvider;
import oracle.dbtools.core.connections.storage.ConnectionDefinition;
import oracle.dbtools.core.connections.storage.ConnectionStorage;
import oracle.dbtools.core.connections.util.ConnectionManagementUtil;
import oracle.dbtools.db.ConnectionSaveHandler;
import oracle.dbtools.plusplus.connections.db.ConnectionDetailDisplay;
import oracle.dbtools.plusplus.connections.db.ConnectionStoreResources;
import oracle.dbtools.plusplus.connections.db.imp.DatabaseProviderImporter;
import oracle.dbtools.plusplus.connections.db.imp.ImportedConnectionResult;
import oracle.dbtools.plusplus.util.CommandContext;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectionProperty;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectorType;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.PropertyValues;

/**
 * Handles details of saving a connection. Details are passed on to a
 * database provider importer.
 */
public final class SharedConnectionSaveHandler implements ConnectionSaveHandler {
    private final ScriptRunnerContext ctx;
    private final String name;
    /**
     * When true, a name already in ExistingConnections is accepted; the save then imports against
     * the stored entry's identifier.
     */
    private final boolean replace;
    /**
     * Passed to the provider factory, which builds the definition with or without the password.
     */
    private final boolean savePwd;
    private final ExistingConnections existingConnections;
    private final Refresher refresher;
    private final ConnectorType connectorType;

    /**
     * A null name selects the default handler, so the validation and import logic below runs only
     * for named saves.
     */
    public static ConnectionSaveHandler createPersistor(ScriptRunnerContext ctx, ExistingConnections existingConnections,PropertyValues props, ConnectorType connectorType, Refresher refreshAction) {
        String name = ConnectionSaveHandler.getName(props);
        ConnectionSaveHandler persistor;
        if (name == null) //If user doesn't provide a connection name, use the default handler
           persistor = ConnectionSaveHandler.createDefaultHandler(props);
        else {
           persistor =
           new SharedConnectionSaveHandler(ctx, name, ConnectionSaveHandler.replace(props), ConnectionSaveHandler.savePwd(props), existingConnections, connectorType, refreshAction);
        }
        return persistor;
    }

    private SharedConnectionSaveHandler(ScriptRunnerContext ctx, String name, boolean replace, boolean savePwd, ExistingConnections existingConnections, ConnectorType connectorType, Refresher refresher) {
        this.ctx = ctx;
        this.name = name;
        this.replace = replace;
        this.savePwd = savePwd;
        this.connectorType = connectorType;
        this.existingConnections = existingConnections;
        this.refresher = refresher;
    }

    /**
     * Returns null when no factory exists for the connector type; the save path reports this as a
     * save error.
     */
    private DatabaseProvider createConnectionDefinition(PropertyValues props) {
        DatabaseProvider definition = null;
        DatabaseProviderFactory factory = DatabaseProviderFactory.getDefinitionFactory(ctx, connectorType);
        if (factory != null) {
            definition = factory.createDatabaseProvider(this.name, this.savePwd, props);
        }
        return definition;
    }

    @Override
    public void validateProperties(PropertyValues props, Map<ConnectionProperty, String> connectionProperties) {
        refresher.refresh();
        // check factory
        if (!DatabaseProviderFactory.hasFactory(connectorType)) {
           connectionProperties.put(ConnectionProperty.ERROR_MESSAGE, ConnectionStoreResources.format("ERROR_UNSUPPORTED_TYPE", connectorType.getName()));
           return;
        }
         // check connection name
        if (!ConnectionManagementUtil.instance().validateConnectionName(this.name)) {
          // Every error uses the same ERROR_MESSAGE key, so a later put replaces this one. An
          // invalid name that also exists leaves only the existing-connection message.
          connectionProperties.put(ConnectionProperty.ERROR_MESSAGE, ConnectionStoreResources.format("ERROR_INVALID_NAME", this.name));
        }
        // With replace set, duplicates are allowed and no existing-name check is made.
        if (!this.replace) {
          Collection<String> existingNames = existingConnections.existingConnections();
          if (existingNames.contains(this.name)) {
            connectionProperties.put(ConnectionProperty.ERROR_MESSAGE, ConnectionStoreResources.format("ERROR_EXISTING_CONNECTION", this.name));
          }
        }
    }

    @Override
    public void saveConnectionDetails(PropertyValues props, Connection conn) {
        DatabaseProvider definition = createConnectionDefinition(props);
        if (definition == null) {
            ctx.writeln(ConnectionStoreResources.getString("ERROR_SAVING_CONNECTION"));
            return;
        } else {
            CommandContext cmdCtx = CommandContext.of(ctx, SharedConnectionSaveHandler.class);
            DatabaseProviderImporter importer = DatabaseProviderImporter.createImporter(cmdCtx);
            ImportedConnectionResult importResult;
            // A stored definition with the same name supplies its identifier to the importer;
            // without one, the import gets only the name.
            Optional<ConnectionDefinition> savedConnectionDefinition = lookupSavedConnectionDefinition(name);
            if ( savedConnectionDefinition.isPresent()){
                importResult = importer.importConnection(definition, name, savedConnectionDefinition.get().getIdentifier());
            } else{
                importResult = importer.importConnection(definition, name);
            }    
            // Any state other than SUCCESS logs the generic save error followed by the importer's
            // own message, and no refresh happens.
            if ( importResult.getResult() == ImportedConnectionResult.ResultState.SUCCESS) {
                // If the connection was saved, refresh connections.
                refresher.refresh();
                // Details are shown under the provider's own name, which the factory received as
                // this.name.
                ConnectionDetailDisplay.instance().displayConnectionDetails(cmdCtx, definition.getName());
            } else {
                cmdCtx.getMessageLogger().logUserMessage(ConnectionStoreResources.getString("ERROR_SAVING_CONNECTION"));
                cmdCtx.getMessageLogger().logUserMessage(importResult.getResultMessage());
            }
        }
    }
    
    private Optional<ConnectionDefinition> lookupSavedConnectionDefinition(String name){
        // Loads every stored connection directory and compares names with case-sensitive equals.
        // If several share the name, findAny may return any of them.
        return ConnectionStorage.instance().listConnectionDirectories().stream()
           .map(ConnectionStorage.instance()::loadConnection)
           .filter(def -> def.getConnectionName().equals(name))
           .findAny();
    }


    /**
     * Supplied by the caller; invoked before validation and after a successful save.
     */
    public interface Refresher {
        void refresh();
    }

    /**
     * Supplies the names checked for duplicates when replace is false.
     */
    public interface ExistingConnections {
       Collection<String> existingConnections();
    }
}
