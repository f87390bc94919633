/*
 * Imports one DatabaseProvider connection under a chosen name and always reports the outcome as an
 * ImportedConnectionResult instead of throwing. It asks ConnectionsConverterFactory.getConverter
 * for a converter, runs that converter's convert(), and turns a missing converter or an I/O or
 * store error into a failure result. The CommandContext is kept only to supply the message logger
 * handed to the converter.
 */
package oracle.dbtools.plusplus.connections.db.imp;

import java.io.IOException;

import oracle.dbtools.common.utils.ModelUtil;
import oracle.dbtools.connections.db.DatabaseProvider;
import oracle.dbtools.core.connections.api.Connections;
import oracle.dbtools.core.connections.storage.StoreException;
import oracle.dbtools.plusplus.connections.db.ConnectionStoreResources;
import oracle.dbtools.plusplus.util.CommandContext;

/**
 * A class used to transmogrify connections stored in the SQL Developer connection store to
 * the project specific connection store.
 */
public final class DatabaseProviderImporter {
    private final CommandContext cmdCtx;
    
    public static DatabaseProviderImporter createImporter(CommandContext cmdCtx) {
        return new DatabaseProviderImporter(cmdCtx);
    }
    
    private DatabaseProviderImporter(CommandContext cmdCtx) {
        this.cmdCtx = cmdCtx;
    }
    
    public ImportedConnectionResult importConnection(DatabaseProvider connectionDefinition, String name) {
        return importConnection(connectionDefinition, name, null);
    }

    public ImportedConnectionResult importConnection(DatabaseProvider connectionDefinition, String name
                                                   , Connections.Identifier identifier) {
        ConnectionsConverter transmogrifier;
        ImportedConnectionResult result;
        
        String oldName = getConnectionName(connectionDefinition);
        // When the requested name differs, the provider is copied under the new name first, so the
        // converter and any failure message use that name.
        if (ModelUtil.areDifferent(oldName, name)) {
            connectionDefinition = DatabaseProvider.builder(name, connectionDefinition).build();
        }
        
        transmogrifier = ConnectionsConverterFactory.getConverter(connectionDefinition, cmdCtx.getMessageLogger(), identifier);
        
        // getConverter returns null when no loaded factory accepts the provider. For "oraJDBC" the
        // failure names the OracleConnectionType, because that selects the Oracle converter; any
        // other subtype is itself named as unsupported.
        if (transmogrifier == null) {
            String subtype = connectionDefinition.getProperty("subtype");
            if ("oraJDBC".equals(subtype)) {
                String oracleType = connectionDefinition.getProperty("OracleConnectionType");
                result = ImportedConnectionResult.failure(connectionDefinition.getName(), 
                            ConnectionStoreResources.format("FAILURE_UNSUPPORTED_ORACLE_TYPE", oracleType));
            } else {
                result = ImportedConnectionResult.failure(connectionDefinition.getName(), 
                        ConnectionStoreResources.format("FAILURE_UNSUPPORTED_TYPE", subtype));
            }
        } else {
            try {
                result = transmogrifier.convert();
            } catch (IOException | StoreException e) {
                // The exception's localized message becomes the failure reason, so one bad
                // connection does not stop the caller's loop.
                result = ImportedConnectionResult.failure(connectionDefinition.getName(), e.getLocalizedMessage());
            }
        }
        
        return result;
    }
    
    public static String getConnectionName(DatabaseProvider prov) {
        return prov.getName();
    }
}
