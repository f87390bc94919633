package oracle.dbtools.plusplus.connections.db.imp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.plusplus.connections.db.ConnectionStoreOptions;
import oracle.dbtools.plusplus.connections.db.ConnectionStoreResources;
import oracle.dbtools.plusplus.util.CommandContext;

/**
 * Imports a batch of connections of type T, resolving name clashes with the configured duplicates
 * policy.
 */
public abstract class Importer<T> {
    private final ConnectionStoreOptions.DuplicatesPolicy duplicatesPolicy;
    protected final Set<String> existingConnections = new HashSet<>();
    protected final CommandContext cmdCtx;
    
    protected Importer(ConnectionStoreOptions.DuplicatesPolicy duplicatesPolicy, Collection<String> existingConnections, CommandContext ctx) {
        this.duplicatesPolicy = duplicatesPolicy;
        this.cmdCtx = ctx;
        // The names are copied so adding imported names does not change the caller's collection.
        this.existingConnections.addAll(existingConnections);
    }
    
    protected abstract Map<String,T> loadConnections();

    public Collection<ImportedConnectionResult> importConnections() {
        Collection<ImportedConnectionResult> results = new ArrayList<>();
        
        // load the connections to import
        for (Map.Entry<String, T> entry: loadConnections().entrySet()) {
            String cName = entry.getKey();
            T conn = entry.getValue();
            ImportedConnectionResult result = null;

            // ensure that the connection name does not already exist in the store
            if (existingConnections.contains(cName)) {                
                // IGNORE records a failure and skips the import; RENAME picks a free suffixed
                // name; any other policy imports under the same name.
                switch (duplicatesPolicy) {
                case IGNORE:
                    result = ImportedConnectionResult.failure(cName, ConnectionStoreResources.getString("FAILURE_DUPLICATION_CONNECTION"));
                    break;
                case RENAME:
                    cName = findNewName(existingConnections, cName);
                    break;
                default:
                    break;
                }
            }

            // import it if there's no error condition
            if (result == null) {
                result = importConnection(conn, cName);
            }
            
            results.add(result);
            // The name is recorded whether or not the import worked, so later entries in this
            // batch are checked against it too, and a skipped name is added again harmlessly.
            existingConnections.add(cName);
        }
        
        return results;
    }
    
    /**
     * Appends _1, _2 and so on until a free name is found. For example "dev" with "dev" and
     * "dev_1" taken gives "dev_2". The loop ends because the set is finite.
     */
    private static String findNewName(Set<String> names, String duplicate) {
        String newName = duplicate;
        if (names.contains(duplicate)) {
            int i = 1;
            do {
                String candidate = duplicate + "_" + (i++);
                if (!names.contains(candidate)) {
                    newName = candidate;
                    break;
                }
             } while(true);
        }
        return newName;
    }
        
    /**
     * Called by importConnections to do the actual work of
     * importing a single connection.  It defaults to returning
     * a failure indicating that it tried to import an unsupported
     * connection type.
     * 
     * @param connectionDefinition an object defining a connection to import
     * @param name the name to import the connection under
     * @return the result of the import attempt
     */
    protected ImportedConnectionResult importConnection(T connectionDefinition, String name) {
        // The failure uses the definition's own name, not the possibly renamed name argument.
        return ImportedConnectionResult.failure(getConnectionName(connectionDefinition), ConnectionStoreResources.getString("FAILURE_UNSUPPORTED_CONNECTION"));
    }
    
    /**
     * Called to extract the name of the connection that is being imported.
     */
    protected abstract String getConnectionName(T connectionDefinition);
}
