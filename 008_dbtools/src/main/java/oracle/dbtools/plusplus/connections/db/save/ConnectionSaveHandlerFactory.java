/*
 * Creates the handler that checks and saves a connection under a chosen name. createPersistor
 * picks an OCI handler when the connector type is named OCI, an Oracle handler for any other type,
 * and the default handler when no name is given. Both named handlers share validateProperties,
 * which records problems in the connection property map. They also share saveConnectionDetails,
 * which looks up a saved connection of the same name, delegates the import to the subclass, and
 * then either refreshes and shows the details or logs the failure. The caller-supplied
 * ExistingConnections and Refresher give the current names and reload them.
 */
package oracle.dbtools.plusplus.connections.db.save;

import java.sql.Connection;
import java.util.Collection;
import java.util.Map;
import java.util.Optional;

import oracle.dbtools.connections.db.DatabaseProvider;
import oracle.dbtools.core.connections.storage.ConnectionReference;
import oracle.dbtools.core.connections.storage.ConnectionStorage;
import oracle.dbtools.core.connections.util.ConnectionManagementUtil;
import oracle.dbtools.core.oci.connections.OCIStoredConnectionSupport;
import oracle.dbtools.core.oci.search.ResourceQuery;
import oracle.dbtools.core.oci.search.SearchResult;
import oracle.dbtools.core.util.DbtoolsException;
import oracle.dbtools.db.ConnectionSaveHandler;
import oracle.dbtools.plusplus.connections.db.ConnectionDetailDisplay;
import oracle.dbtools.plusplus.connections.db.ConnectionStoreCommand;
import oracle.dbtools.plusplus.connections.db.ConnectionStoreResources;
import oracle.dbtools.plusplus.connections.db.imp.DatabaseProviderImporter;
import oracle.dbtools.plusplus.connections.db.imp.ImportedConnectionResult;
import oracle.dbtools.plusplus.util.CommandContext;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectionProperty;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectorType;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.PropertyValues;
import oracle.dbtools.raptor.newscriptrunner.commands.connector.URLProperty;

public final class ConnectionSaveHandlerFactory {
    /**
     * Source of the names already in use, consulted only when replacing is not requested.
     */
    public interface ExistingConnections {
        Collection<String> existingConnections();
    }

    /**
     * Callback run before validation and after each successful save.
     */
    public interface Refresher {
        void refresh();
    }

    public static ConnectionSaveHandler createPersistor(ScriptRunnerContext ctx,
            ExistingConnections existingConnections,
            PropertyValues props, ConnectorType connectorType, Refresher refreshAction) {
        ConnectionSaveHandler persistor = null;
        // A null or empty name means the connection is not saved under a name, so the default
        // handler is used.
        String name = ConnectionSaveHandler.getName(props);
        if (name != null && !name.isEmpty()) {
            // by name: the OCI connector type (069's OCIConnectorType) is not built yet, see the README
            if ("OCI".equals(connectorType.getName())) {
                // The replace and savePwd flags are read from props once here and kept in the
                // handler's final fields.
                persistor = new OCISaveHandler(ctx, name, ConnectionSaveHandler.replace(props), ConnectionSaveHandler.savePwd(props), existingConnections, refreshAction);
            } else {
                persistor = new OracleConnectionSaveHandler(ctx, name, ConnectionSaveHandler.replace(props), ConnectionSaveHandler.savePwd(props), existingConnections, connectorType, refreshAction);
            }
        }
        if (null == persistor)
            persistor = ConnectionSaveHandler.createDefaultHandler(props);
        return persistor;
    }

    /**
     * Common base holding the save settings. Subclasses supply importConnection and may add a type
     * check through validateConnectionType, which does nothing by default.
     */
    private static abstract class StoredConnectionSaveHandler implements ConnectionSaveHandler {

        protected final ScriptRunnerContext ctx;
        protected final String name;
        protected final boolean replace;
        protected final boolean savePwd;
        protected final ExistingConnections existingConnections;
        protected final Refresher refresher;

        private StoredConnectionSaveHandler(ScriptRunnerContext ctx,
                String name, boolean replace, boolean savePwd,
                ExistingConnections existingConnections, Refresher refresher) {
            this.ctx = ctx;
            this.name= name;
            this.replace = replace;
            this.savePwd = savePwd;
            this.existingConnections = existingConnections;
            this.refresher = refresher;
        }

        protected void validateConnectionType(Map<ConnectionProperty, String> connectionProperties) {
        }

        @Override
        public void validateProperties(PropertyValues props,  Map<ConnectionProperty, String> connectionProperties) {
            // The refresh runs before the duplicate check below, so existingConnections is read
            // after the reload.
            refresher.refresh();

            validateConnectionType(connectionProperties);

            // Each failed check puts the same ERROR_MESSAGE key, so a later failure replaces an
            // earlier one. An invalid name that also already exists ends with only the
            // existing-connection message.
            if (!ConnectionManagementUtil.instance().validateConnectionName(name)) {
                connectionProperties.put(ConnectionProperty.ERROR_MESSAGE,
                        ConnectionStoreResources.format("ERROR_INVALID_NAME", name));
            }

            // With replace set, a name already in use passes, and the save step then hands the
            // stored connection's reference to importConnection.
            if (!replace) {
                Collection<String> existingNames = existingConnections.existingConnections();
                if (existingNames.contains(name)) {
                    connectionProperties.put(ConnectionProperty.ERROR_MESSAGE,
                            ConnectionStoreResources.format("ERROR_EXISTING_CONNECTION", name));
                }
            }
        }

        /**
         * Receives the stored reference with the same name, or null when none exists. It returns a
         * result whose state decides what saveConnectionDetails reports.
         */
        protected abstract ImportedConnectionResult importConnection(CommandContext cmdCtx, PropertyValues props, ConnectionReference savedConnectionDefinition);
        @Override
        public void saveConnectionDetails(PropertyValues props, Connection conn) {
            CommandContext cmdCtx = CommandContext.of(ctx, ConnectionSaveHandlerFactory.class);

            // The store is scanned on each save, so a connection stored after the handler was
            // built is still found.
            Optional<ConnectionReference> savedConnectionDefinition = lookupSavedConnectionDefinition(name);

            ImportedConnectionResult importResult = importConnection(cmdCtx, props, savedConnectionDefinition.orElse(null));
            // Any state other than SUCCESS is treated as a failure: a generic error line is
            // logged, then the importer's own message.
            if (importResult.getResult() == ImportedConnectionResult.ResultState.SUCCESS) {
                refresher.refresh();
                // new connection added to the connection store, so display its details
                ConnectionDetailDisplay.instance().displayConnectionDetails(cmdCtx, importResult.getName());
            } else {
                cmdCtx.getMessageLogger().logUserMessage(ConnectionStoreResources.getString("ERROR_SAVING_CONNECTION"));
                cmdCtx.getMessageLogger().logUserMessage(importResult.getResultMessage());
            }
        }

        /**
         * Loads the reference from every stored connection directory and compares names with
         * equals, so the match is case-sensitive. If several share the name, findAny may return
         * any one of them.
         */
        private Optional<ConnectionReference> lookupSavedConnectionDefinition(String name) {
            return ConnectionStorage.instance().listConnectionDirectories().stream()
                    .map(ConnectionStorage.instance()::loadConnectionReference)
                    .filter(def -> def.getConnectionName().equals(name))
                    .findAny();
        }

    }

    private static class OracleConnectionSaveHandler extends StoredConnectionSaveHandler  {
    	/**
    	 * Kept to pick the DatabaseProviderFactory both when validating and when building the
    	 * definition.
    	 */
    	private final ConnectorType connectorType;
        private OracleConnectionSaveHandler(ScriptRunnerContext ctx,
                String name, boolean replace, boolean savePwd,
                ExistingConnections existingConnections, ConnectorType connectorType, Refresher refresher) {
            super(ctx, name, replace, savePwd, existingConnections, refresher);
            this.connectorType = connectorType;
        }
    	
    	@Override
        protected void validateConnectionType(Map<ConnectionProperty, String> connectionProperties) {
            // Uses the same ServiceLoader search as createConnectionDefinition, so a type that
            // fails here also yields a null definition at save time.
            if (!DatabaseProviderFactory.hasFactory(connectorType)) {
                connectionProperties.put(ConnectionProperty.ERROR_MESSAGE,
                        ConnectionStoreResources.format("ERROR_UNSUPPORTED_TYPE", connectorType.getName()));
            }
        }

        @Override
        protected ImportedConnectionResult importConnection(CommandContext cmdCtx, PropertyValues props, ConnectionReference savedConnectionReference) {
            DatabaseProvider definition = createConnectionDefinition(props);
            if (definition != null) {
                DatabaseProviderImporter importer = DatabaseProviderImporter.createImporter(cmdCtx);
                // When a stored connection has the same name, its identifier is passed to the
                // importer; otherwise the importer gets only the name.
                return savedConnectionReference != null ? importer.importConnection(definition, name, savedConnectionReference.getConnectionIdentifier()) :
                        importer.importConnection(definition, name);
            } else
                return ImportedConnectionResult.failure(name, ConnectionStoreResources.getString("ERROR_SAVING_CONNECTION"));
        }
        private DatabaseProvider createConnectionDefinition(PropertyValues props) {
            DatabaseProvider definition = null;
            DatabaseProviderFactory factory = DatabaseProviderFactory.getDefinitionFactory(ctx, connectorType);
            if (factory != null) {
                // Factories derived from StandardConnectionDefinitionFactory copy user, optional
                // password, URL and role from props into a provider named after the saved
                // connection.
                definition = factory.createDatabaseProvider(name, savePwd, props);
            }
            return definition;
        }
    }

    private static class OCISaveHandler extends StoredConnectionSaveHandler  {

        private OCISaveHandler(ScriptRunnerContext ctx,
                String name, boolean replace, boolean savePwd,
                ExistingConnections existingConnections, Refresher refresher) {
            super(ctx, name, replace, savePwd, existingConnections, refresher);
        }

        @Override
        protected ImportedConnectionResult importConnection(CommandContext cmdCtx, PropertyValues props, ConnectionReference savedConnectionDefinition) {
            // The URL property is used as a search key for connections listed through OCI support,
            // not parsed as a URL.
            String spec = (String) props.getValueOf(URLProperty.URL);
            if (spec == null) {
                return ImportedConnectionResult.failure(name, ConnectionStoreResources.format("ERROR_INVALID_CONNSPEC"));
            }

            OCIStoredConnectionSupport ociSupport = ConnectionStoreCommand.createOciSupport(cmdCtx.getScriptRunnerContext());

            // look up by identifier first, then fall back to the display name
            ResourceQuery.ResourceQueryConstraint constraint = ResourceQuery.matchConstraint("identifier", spec );
            Collection<SearchResult> connections = ociSupport.listConnections(constraint);

            // The display-name search runs only when nothing matched by identifier, so an
            // identifier match always wins.
            if (connections.isEmpty()) {
                constraint = ResourceQuery.matchConstraint("displayName", spec );
                connections = ociSupport.listConnections(constraint);
            }

            // Exactly one match is required. None gives a not-found error and two or more give a
            // duplicate-name error, and both messages name the spec.
            if (connections.isEmpty()) {
                return ImportedConnectionResult.failure(name, ConnectionStoreResources.format("ERROR_CANNOT_FIND_CONNECTION", spec));
            } else if (connections.size() > 1) {
                return ImportedConnectionResult.failure(name, ConnectionStoreResources.format("ERROR_DUPLICATE_DBTOOLS_NAME", spec));
            }

            try {
                // The single match is stored under the chosen name; a DbtoolsException becomes a
                // failure result carrying its localized message.
                ociSupport.storeConnection(connections.stream().findFirst().get(), name);
            } catch (DbtoolsException ex) {
                return ImportedConnectionResult.failure(name, ex.getLocalizedMessage());
            }

            return ImportedConnectionResult.success(name);
        }
    }
}
