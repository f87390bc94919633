/*
 * Base for importers that read connections from a file path. It keeps the path, the decryption key
 * and the strip-passwords flag as protected fields for subclasses to use while loading, and hands
 * the duplicate policy, the existing names and the context to Importer.
 */
package oracle.dbtools.plusplus.connections.db.imp;

import java.nio.file.Path;
import java.util.Collection;

import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.plusplus.connections.db.ConnectionStoreOptions;
import oracle.dbtools.plusplus.util.CommandContext;

public abstract class PathImporter<T> extends Importer<T> {
    protected final Path importPath;

    protected final TextSecret key;

    protected final boolean stripPasswords;

    protected PathImporter(Path path,
                           ConnectionStoreOptions.DuplicatesPolicy duplicatesPolicy,
                           Collection<String> existingConnections,
                           CommandContext ctx,
                           TextSecret key,
                           boolean stripPasswords) {
        super(duplicatesPolicy, existingConnections, ctx);
        this.importPath = path;
        this.key = key;
        this.stripPasswords = stripPasswords;
    }
}
