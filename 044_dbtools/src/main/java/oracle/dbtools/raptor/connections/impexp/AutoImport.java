/*
 * Reads a connections file exported as a connection store and adds each connection in it to the
 * IDE's connections. createImporter turns a file URL into a path and setKey gives the optional
 * key. doImport then opens the file with a reference worker built from that key, checks the key
 * against every keyed connection before adding any, and adds each connection without its export
 * markers.
 */
package oracle.dbtools.raptor.connections.impexp;

import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import oracle.dbtools.connections.Location;
import oracle.dbtools.connections.Storage;
import oracle.dbtools.connections.StorageException;
import oracle.dbtools.connections.StorageManager;
import oracle.dbtools.connections.db.DatabaseProvider;
import oracle.dbtools.connections.db.DatabaseProviderStorageFactory;
import oracle.dbtools.connections.security.ReferenceWorker;
import oracle.dbtools.core.secrets.Secrets;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.raptor.utils.Connections;

/**
 * Imports the connections of an exported connections file (the JSON connection store an export
 * writes) into the IDE's connections. Passwords exported with a key are read with the key given;
 * without one the connections come without them.
 */
public class AutoImport {
    private static final String EXPORT_PASSWORD_MODE = "ExportPasswordMode";
    private static final String EXPORT_CHECKSUM = "ExportKeyChecksum";

    /** An import that could not be done. */
    public static class ImportException extends Exception {
        public ImportException(String message) {
            super(message);
        }

        public ImportException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    private final Path m_file;
    private String m_key;

    private AutoImport(Path file) {
        m_file = file;
    }

    /** An importer of the connections file at the (file) URL. */
    public static AutoImport createImporter(URL source) throws ImportException {
        try {
            // Paths.get throws unchecked exceptions for URIs it cannot map to a path, such as
            // non-file schemes. These, like a malformed URI, become an ImportException.
            return new AutoImport(Paths.get(source.toURI()));
        } catch (URISyntaxException | RuntimeException e) {
            throw new ImportException("Not a connections file: " + source, e);
        }
    }

    /** The key the file's passwords were exported with. */
    public void setKey(String key) {
        m_key = key;
    }

    /** Adds (or replaces) each connection of the file in the IDE's connections. */
    public void doImport() throws ImportException {
        if (!Files.isRegularFile(m_file)) {
            throw new ImportException("No connections file " + m_file);
        }
        // With a key, the storage resolves password references through a default worker over that
        // key. Without one, the null worker is used.
        ReferenceWorker<char[]> worker = m_key != null
                ? ReferenceWorker.createDefaultWorker(Secrets.instance().of(m_key.toCharArray(), false))
                : ReferenceWorker.<char[]>createNullWorker();
        List<DatabaseProvider> conns = read(worker);
        // Every connection is checked before any is added, so a wrong key stops the import with
        // nothing changed. A keyed connection passes this check when no key was given.
        for (DatabaseProvider prov : conns) {
            boolean keyed = "Key".equals(prov.getProperty(EXPORT_PASSWORD_MODE));
            if (keyed && m_key != null && !"ValidKey".equals(prov.getProperty(EXPORT_CHECKSUM))) {
                throw new ImportException("The key does not open the passwords of " + m_file);
            }
        }
        for (DatabaseProvider prov : conns) {
            Properties props = prov.getProperties();
            // The export markers are removed so they are not stored with the imported connection.
            props.remove(EXPORT_PASSWORD_MODE);
            props.remove(EXPORT_CHECKSUM);
            Connections.getInstance().addConnection(prov.getName(), props);
        }
    }

    private List<DatabaseProvider> read(ReferenceWorker<char[]> worker) throws ImportException {
        try {
            // Autosave is off so reading never writes back to the exported file. The worker is
            // passed as an environment value so the storage can resolve password references with
            // it.
            StorageManager manager = StorageManager.builder()
                    .location(Location.createFileLocation(m_file))
                    .autosave(false)
                    .addEnvValue(ReferenceWorker.KEY, worker)
                    .build();
            Storage<DatabaseProvider> storage = manager.getStorage("jdbc");
            DatabaseProviderStorageFactory factory = new DatabaseProviderStorageFactory();
            List<DatabaseProvider> conns = new ArrayList<DatabaseProvider>();
            // Every connection in the "jdbc" storage is read up front. A StorageException on any
            // one entry fails the whole read.
            for (String name : storage.listConnections()) {
                conns.add(storage.getConnection(name, factory));
            }
            return conns;
        } catch (StorageException e) {
            throw new ImportException("The connections file " + m_file + " could not be read", e);
        }
    }
}
