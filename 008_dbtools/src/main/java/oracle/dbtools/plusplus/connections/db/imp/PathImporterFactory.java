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
 * Use this interface to create specialized {@code PathImporter} instances for different kinds of files.
 */
public interface PathImporterFactory {
    /**
     * Factories come from the ServiceLoader in its discovery order, and this shared loader is
     * iterated on every lookup.
     */
    public static final ServiceLoader<PathImporterFactory> LOADER =
            ServiceLoader.load(PathImporterFactory.class);
    
    /**
     * Returns {@code true} if this factory can create a {@code PathImporter}
     * that can handle the specified path.
     * 
     * @param path the path
     * @return {@code true} if this factory can create a {@code PathImporter}
     * that can handle the specified path
     */
    public boolean canHandle(Path path);

    /**
     * Creates a new {@code PathImporter} instance configured with the
     * specified arguments. If the import succeeds without any conflicts,
     * each new connection is stored in the specified folder. If there 
     * are naming conflicts, then a duplicate policy can be used to control
     * handling of duplicate names.
     * 
     * @param path            The path whose content the importer will import.
     * @param duplicatesPolicy  The way duplicate connections should be handled.
     * @param existingConnections  A collection of existing connection names.
     * @param ctx The command context.
     * @param key The text secret used to decrypt content.
     * @param stripPasswords If {@code true}, the importer should omit
     *                       passwords for connections and generate the
     *                       appropriate message to that end; otherwise,
     *                       the importer should attempt to import all content.
     * @param targetFolder The folder under which to import connections.
     * @return a new {@code PathImporter} instance configured with the
     *         specified arguments
     */
    public PathImporter<?> create(Path path,
                                  ConnectionStoreOptions.DuplicatesPolicy duplicatesPolicy,
                                  Collection<String> existingConnections,
                                  CommandContext ctx,
                                  TextSecret key,
                                  boolean stripPasswords,
                                  String targetFolder);
    
    public static PathImporter<?> getImporter(Path path,
                                              ConnectionStoreOptions.DuplicatesPolicy duplicatesPolicy,
                                              Collection<String> existingConnections,
                                              CommandContext ctx,
                                              TextSecret key,
                                              boolean stripPasswords,
                                              String targetFolder) {
        PathImporter<?> importer = null;
        
        // The first factory whose canHandle returns true wins, so when two factories both accept a
        // path, discovery order decides which one is used.
        for(PathImporterFactory factory : LOADER) {
            if (factory.canHandle(path)) {
                importer = factory.create(path, duplicatesPolicy, existingConnections, ctx, key, stripPasswords, targetFolder);
                
                break;
            }
        }
        
        // A non-null importer is always returned: paths no factory accepts get one that only
        // reports an unsupported location.
        if (importer == null) {
            importer = PathImporterFactory.createFallbackImporter(path, duplicatesPolicy, existingConnections, ctx, stripPasswords);
        }
        
        return importer;
    }
    
    public static PathImporter<?> createFallbackImporter(Path path,
                                                         ConnectionStoreOptions.DuplicatesPolicy duplicatesPolicy,
                                                         Collection<String> existingConnections,
                                                         CommandContext ctx,
                                                         boolean stripPasswords) {
        // Reports the path as unsupported and yields no connections, so the import completes with
        // nothing imported instead of failing.
        return new PathImporter<Object>(path, duplicatesPolicy, existingConnections, ctx, null, stripPasswords) {
            @Override
            protected Map<String, Object> loadConnections() {
                ctx.getMessageLogger().logUserMessage(ConnectionStoreResources.format("UNSUPPORTED_IMPORT_LOCATION", importPath));
                
                return Collections.<String, Object>emptyMap();
            }

            @Override
            protected String getConnectionName(Object connectionDefinition) {
                // Never called for a real entry, since loadConnections returns an empty map.
                return null;
            }
        };
    }
}
