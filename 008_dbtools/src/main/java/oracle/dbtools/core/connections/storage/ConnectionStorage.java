package oracle.dbtools.core.connections.storage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import oracle.dbtools.common.utils.FileUtils;
import oracle.dbtools.common.utils.PlatformUtils;
import oracle.dbtools.core.collections.ConfigurationProperties;
import oracle.dbtools.core.connections.ConnectionIdentifiers;
import oracle.dbtools.core.connections.api.Connections;
import oracle.dbtools.core.connections.util.ConnectionManagementUtil;
import oracle.dbtools.core.io.file.HomeFolder;
import oracle.dbtools.plusplus.connections.db.ConnectionStoreResources;
import oracle.dbtools.util.InputOutputStreams;
import oracle.dbtools.util.Logger;

/**
 * Single access point to the directory of named connections; each connection lives in its own
 * subdirectory.
 */
public final class ConnectionStorage {
    /* directory under DBTools home for named connections */
    private static final String STORE_DIRECTORY_NAME = "connections";

    private static final String CONFIG_DIRECTORY_WINDOWS = "DBTools";

    /**
     * When null, every writing operation throws UnsupportedStorageOperation carrying errorState,
     * and listing returns an empty list.
     */
    public final Path store; /* standard storage, or null if not usable */

    private final String errorState; /* error message for exceptions if
                                        store is not usable */

    interface CopyErrorHandler {
        void handleCopyError(IOException ex);
    }

    private static class UnsupportedStorageOperation extends StoreException {

        private UnsupportedStorageOperation(String msg) {
            super(msg);
        }

        static UnsupportedStorageOperation create(String msg) {
            return new UnsupportedStorageOperation(msg);
        }
    }

    /*
     * Connection store action used for the storeObject method
     */
    public interface StoreAction<T> {
        void store(T data, OutputStream out) throws IOException;
    }

    private ConnectionStorage(Path store) {
        this.store = store;
        this.errorState = null;
    }

    /**
     * Stores only the error text, which is reused as the message for later unsupported operations.
     */
    private ConnectionStorage(Throwable errorState) {
        this.store = null;
        this.errorState = errorState.toString();
    }

    /**
     * Initialize holder for standard connection storage.
     */
    public static final class Holder {

        /**
         * Holder idiom: the directory is located and created on the first call to instance(), once
         * per class loader.
         */
        private static final ConnectionStorage INSTANCE;

        static {
            Path store = getConnectionStorageDirectory();
            INSTANCE = createConnectionStorage(store);
        }
    }

    public static ConnectionStorage instance() {
        return Holder.INSTANCE;
    }

    /**
     * Establish the path for connection storage.
     *
     * @return
     */
    private static Path getConnectionStorageDirectory() {
        return HomeFolder.ofSystem().connectionsPath();
    }

    /**
     * Retrieve optional prior ConnectionStorage, if one exists.
     * This is used so we can detect and potentially import entries
     * from the former path.
     *
     * @return ConnectionStorage, or null if one isn't found
     */
    public static ConnectionStorage getPriorStorage() {
        ConnectionStorage storage = null;
        Path store = null;
        // Only Windows has a former location, under the user home; on other platforms this always
        // returns null.
        if (PlatformUtils.isWindows()) {
                String userHomeProperty = System.getProperty("user.home");
                if (userHomeProperty != null) {
                Path userHome = Path.of(userHomeProperty);
                Path config = userHome.resolve(CONFIG_DIRECTORY_WINDOWS);
                store = config.resolve(STORE_DIRECTORY_NAME);
            }
        }
        // Skipped when the former path equals the current store, so the store is never offered as
        // an import source of itself.
        if (store != null && store.compareTo(getConnectionStorageDirectory()) != 0) {
            if (Files.isDirectory(store)) {
                storage = createConnectionStorage(store);
            }
        }
        return storage;
    }

    private static void verifyAndCreateDirectory(Path path) throws StoreException {
        // A missing path is created with secure permissions; an existing non-directory is an error
        // instead of being replaced.
        if (!Files.exists(path)) {
            try {
                FileUtils.createSecureDirectories(path, true);
            } catch (IOException ioe) {
                throw new StoreException(ConnectionStoreResources.getString("ERROR_CREATING_DIRECTORY"), ioe);
            }
        } else if (!Files.isDirectory(path)) {
            throw new StoreException(ConnectionStoreResources.format("ERROR_BAD_PATH", path));
        }
    }

    /**
     * Verify storage directory and return connection storage.
     *
     * @param store
     * @return
     */
    private static ConnectionStorage createConnectionStorage(Path store) {
        ConnectionStorage storage;
        try {
            verifyAndCreateDirectory(store);
            storage = new ConnectionStorage(store);
        } catch (StoreException e) {
            Throwable cause = e.getCause();
            // The underlying IOException is preferred for the message, since it says why creation
            // failed.
            storage = new ConnectionStorage(cause != null ? cause : e);
        }
        return storage;
    }

    private static boolean hasPropertiesFile(Path dir) {
        return Files.exists(dir.resolve(ConnectionDefinition.DBTOOLS_PROPERTIES));
    }

    /*
     * Validate correctness of file permissions.
     *
     * @param dir directory path for permission checks
     *
     * @returns boolean indicator flag
     */
    private static boolean validatePermissions(Path dir) {
        try {
            // Insecure permissions are only logged and the directory is still accepted; only a
            // failed check returns false.
            if (!FileUtils.isSecure(dir)) {
                Logger.severe(ConnectionStorage.class,
                        ConnectionStoreResources.format("ERROR_INCORRECT_FILE_PERMISSIONS", dir));
            }
            return true;
        } catch (IOException ex) {
            Logger.severe(ConnectionStorage.class, ConnectionStoreResources.format("ERROR_FILE_PERMISSIONS_CHECK", dir));
        }
        return false;
    }

    /**
     * Load properties file.
     *
     * @param file Properties file
     * @return Loaded connection properties
     */
    public static ConfigurationProperties loadProperties(Path file) {
        java.util.Properties props = new java.util.Properties();
        Logger.finer(ConnectionDefinition.class,
                ConnectionStoreResources.format("STORAGE_LOADFILE_MESSAGE", file));
        // A missing or unreadable file yields empty properties rather than an error, so callers
        // test isEmpty().
        if (Files.isRegularFile(file)) {
            try (InputStream is = Files.newInputStream(file)) {
                props.load(InputOutputStreams.instance().reader(is));
            } catch (IOException ex) {
                Logger.warn(ConnectionDefinition.class,
                        ConnectionStoreResources.format("ERROR_STORAGE_FILEREAD", file), ex);
            }
        }
        return ConfigurationProperties.builder().putAll(props).build();
    }

    /**
     * List stored connection configurations.
     *
     * @return
     */
    public List<String> listConnectionDirectories() {
        if (store == null) {
            return Collections.emptyList();
        }
        List<String> conns = new ArrayList<>();
        // Depth 1 limits the search to immediate children of the store; the store itself matches
        // too but is dropped because it has no properties file.
        try (Stream<Path> dirs = Files.find(store, 1, (path, attrs) -> {
            return attrs.isDirectory();
        })) {
            dirs.filter(ConnectionStorage::hasPropertiesFile)
                .filter(ConnectionStorage::validatePermissions)
                .forEach((dir) -> {
                   conns.add(dir.getFileName().toString());
                });

        } catch (IOException ex) {
            Logger.severe(ConnectionStorage.class,
                          ConnectionStoreResources.format("ERROR_STORAGE_DIRECTORY_PROCESSING", store),
                          ex);
        }
        return conns;
    }

    /**
     * Load named connection definition.
     *
     * @param identifier
     * @return loaded definition or {@code null} if not found or malformed
     */
    public ConnectionDefinition loadConnection(String identifier) {
        ConnectionDefinition def = null;
        if (store != null) {
            Path dir = store.resolve(identifier);
            // The directory name given is used as is, without the identifier mapping that
            // resolvePath applies.
            if (validatePermissions(dir)) {
                def = ConnectionDefinition.createConnectionDefinition(dir);
            }
        }
        return def;
    }

    /**
     * Duplicate connection directory to new location.
     *
     * @param identifier Source connection identifier
     * @param newIdentifier Destination connection identifier (must not exist)
     * @param errorHandler Use to handle individual file copy errors.
     * @return {@code Path} of new directory location
     * @throw IOException To indicate I/O exception during duplication.
     */
    Path duplicateConnection(Connections.Identifier identifier, Connections.Identifier newIdentifier,
        CopyErrorHandler errorHandler) throws IOException
    {
        if (store == null) {
            throw UnsupportedStorageOperation.create(errorState);
        }

        final Path origin = resolvePath(identifier);
        final Path dest = resolvePath(newIdentifier);
        // The destination must not exist beforehand, which keeps a clone from merging into an
        // existing connection.
        if (Files.exists(dest)) {
            throw new StoreException(ConnectionStoreResources.format("ERROR_STORAGE_DIRECTORY_EXISTS", dest));
        }

        /* Begin copy operation */

        verifyAndCreateDirectory(dest);

        // Files.walk lists a directory before its contents, so each destination subdirectory
        // exists before its files are copied.
        try (Stream<Path>s = Files.walk(origin)) {
            s.forEach((p) -> {
                Path rel = origin.relativize(p);
                Path destFile = dest.resolve(rel);
                try {
                    if (Files.isDirectory(p)) {
                        verifyAndCreateDirectory(destFile);
                    } else {
                        // Without REPLACE_EXISTING this fails on an existing file; the error goes
                        // to the handler and the copy continues.
                        Files.copy(p, destFile, StandardCopyOption.COPY_ATTRIBUTES);
                    }
                } catch (IOException ex) {
                   errorHandler.handleCopyError(ex);
                }
            });
        }
        return dest;
    }


    /** The store in the connections folder of the given home folder. */
    public static ConnectionStorage of(HomeFolder home) {
        return createConnectionStorage(home.connectionsPath());
    }

    /** The stored connection (identifier and name; its definition read when asked for), or null. */
    public ConnectionReference loadConnectionReference(String identifier) {
        if (store == null) {
            return null;
        }
        Path dir = store.resolve(identifier);
        String name = loadProperties(dir.resolve(ConnectionDefinition.DBTOOLS_PROPERTIES)).getProperty(PropertyNames.DISPLAY_NAME_KEY);
        return ConnectionReference.builder()
                .identifier(ConnectionIdentifiers.createIdentifier(identifier))
                .connectionName(name)
                .loader(() -> loadConnection(identifier))
                .build();
    }

    /** Removes the stored connection of that name (the name given when it was stored), its folder and files. */
    public void deleteConnection(String name) throws IOException {
        if (store == null) {
            throw UnsupportedStorageOperation.create(errorState);
        }
        for (String id : listConnectionDirectories()) {
            ConnectionReference ref = loadConnectionReference(id);
            if (ref != null && name.equals(ref.getConnectionName())) {
                FileUtils.deleteDirectory(store.resolve(id));
            }
        }
    }

    /**
     * Resolve a path from the connection root to an output stream.
     * 
     * @param relativePath
     * @return
     * @throws IOException
     */
    public OutputStream resolve(Path relativePath) throws IOException {
        if (store == null) {
            throw UnsupportedStorageOperation.create(errorState);
        }
        Path resolvedPath = store.resolve(relativePath);
        // The parent directory is created first so a file in a new connection directory can be
        // opened.
        Path connDir = resolvedPath.getParent();
        verifyAndCreateDirectory(connDir);
        return Files.newOutputStream(resolvedPath);
    }

    /**
     * Store/write a connection properties file.
     *
     * @param identifier
     * @param filename
     * @param data
     * @param action
     * @throws StoreException
     */
    public <T> void storeObject(Connections.Identifier identifier, String filename, T data, StoreAction<T>action)
            throws StoreException {
        if (store == null) {
            throw UnsupportedStorageOperation.create(errorState);
        }

        final Path conndir = resolvePath(identifier);
        verifyAndCreateDirectory(conndir);

        // newOutputStream truncates any existing file, so the action replaces its whole content.
        try (OutputStream out = Files.newOutputStream(conndir.resolve(filename))) {
            action.store(data, out);
        } catch (IOException ex) {
            throw new StoreException(
                    ConnectionStoreResources.format("ERROR_STORAGE_STORING_PROPERTIES", filename), ex);
        }
    }

    /*
     * Resolve the connection directory to a physical storage directory name.
     */
    public Path resolvePath(Connections.Identifier identifier) {
        // Identifiers are mapped to a directory name rather than used directly, so the same
        // mapping must apply on write and on lookup.
        String dirName = ConnectionManagementUtil.instance().mapDirectoryName(identifier);
        return store.resolve(dirName);
    }

    public void storeDefinition(ConnectionDefinition def) throws StoreException {
        if (store == null) {
            throw UnsupportedStorageOperation.create(errorState);
        }
        def.write(this);
    }

    public void createSubdirectory(Connections.Identifier identifier, Path dirname) throws IOException {
        if (store == null) {
            throw UnsupportedStorageOperation.create(errorState);
        }
        final Path conndir = resolvePath(identifier);
        verifyAndCreateDirectory(conndir);
        final Path newDir = conndir.resolve(dirname);
        verifyAndCreateDirectory(newDir);
    }
}
