package oracle.dbtools.plusplus.connections.db.imp;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.ServiceLoader;

import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.plusplus.connections.db.ConnectionStoreOptions;
import oracle.dbtools.plusplus.connections.db.ConnectionStoreResources;
import oracle.dbtools.plusplus.util.CommandContext;

/**
 * Factory used to get an appropriate Importer for a location.
 * <br/>
 * Use {@link #getImporter(java.nio.file.Path, oracle.dbtools.plusplus.connections.db.ConnectionStoreOptions.DuplicatesPolicy, java.util.Collection, oracle.dbtools.plusplus.util.CommandContext, oracle.dbtools.core.secrets.TextSecret)}
 * to get an {@link Importer}, which can be used to load the connections
 * from a source.
 */
public interface ImporterFactory {

    
    /**
     * Factories are discovered through ServiceLoader, and getImporter iterates them in the order
     * the loader yields them, so the first factory whose canHandle accepts a path wins.
     */
    ServiceLoader<ImporterFactory> LOADER = ServiceLoader.load(ImporterFactory.class);
    
    /**
     * Whether this factory can handle locations.
     *
     * @param path the location
     * @return true if {@link #create(java.nio.file.Path, oracle.dbtools.plusplus.connections.db.ConnectionStoreOptions.DuplicatesPolicy, java.util.Collection, oracle.dbtools.plusplus.util.CommandContext, oracle.dbtools.core.secrets.TextSecret)}
     * should be called to create an importer
     */
    boolean canHandle(Path path);

    /**
     * Creates an Importer to handle files of type canHandle
     *
     * @param path the location from which connections are to be imported
     * @param duplicatesPolicy whether or not to overwrite duplicate contents
     * @param existingConnections list of current connection names
     * @param ctx the current command context
     * @return an Importer that can load and save the file
     * @see Importer
     */
    Importer create(Path path, ConnectionStoreOptions.DuplicatesPolicy duplicatesPolicy, Collection<String> existingConnections, CommandContext ctx, TextSecret key);
    
    
    /**
     * Gets the Importer for the path passed in.<br/>
     * If none of the reigstere ImporterFactories can handle the path,
     * a default Importer is returned, whose loadConnections method logs
     * an appropriate error message.
     *
     * @param path        the location to load
     * @param duplicatesPolicy whether or not to overwrite duplidate names on import
     * @param ctx         capture for context
     * @return an Importer that can handle the path
     * @see Importer
     */
    static Importer getImporter(Path path, ConnectionStoreOptions.DuplicatesPolicy duplicatesPolicy, Collection<String> existingConnections, CommandContext ctx, TextSecret key) {
        // Stays null when no registered factory accepts the path, which is what triggers the
        // fallback below.
        Importer importer = null;
        for (ImporterFactory factory : LOADER) {
            if (factory.canHandle(path)) {
                // The first matching factory wins and later ones are never consulted, even if they
                // could also handle the path.
                importer = factory.create(path, duplicatesPolicy, existingConnections, ctx, key);
                break;
            }
        }

        // Callers always get a non-null Importer back, so they never need to check for an
        // unsupported location themselves.
        if (importer == null) {
            importer = createFallbackImporter(path, duplicatesPolicy, existingConnections, ctx);
        }
        return importer;
    }

     /**
      * The fallback is given a null key because it never reads any content that could need
      * decrypting.
      */
     static Importer createFallbackImporter(Path path, ConnectionStoreOptions.DuplicatesPolicy duplicatesPolicy, Collection<String> existingConnections, CommandContext ctx) {
        //importer used when no factory can handle the path: reports it and loads nothing
        Importer importer = new Importer(path, duplicatesPolicy, existingConnections, ctx, null) {
            @Override
            protected Map loadConnections() {
                // Reports the unsupported location to the user instead of throwing, so an import
                // run ends quietly with nothing loaded.
                ctx.getMessageLogger().logUserMessage(ConnectionStoreResources.format("UNSUPPORTED_IMPORT_LOCATION", importPath));
                return Collections.emptyMap();
            }
            
            @Override
            protected String getConnectionName(Object connectionDefinition) {
                // No connections are ever produced, so no name is ever needed.
                return null;
            }
        };
        return importer;
    }



}
