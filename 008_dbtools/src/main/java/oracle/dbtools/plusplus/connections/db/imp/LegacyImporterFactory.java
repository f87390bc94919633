/*
 * Accepts regular files whose extension is "json", ignoring case, and builds an importer that
 * reads the connection definitions stored in them through the connections storage layer. Loading
 * decides how saved passwords are decoded. A supplied key is used for decoding. A key object with
 * no value strips the passwords. With no key at all, the user is prompted when some entry was
 * exported with a key. A checksum property on each entry shows whether the key was right, and each
 * loaded provider is handed to a shared DatabaseProviderImporter for the actual import.
 */
package oracle.dbtools.plusplus.connections.db.imp;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.connections.ConnectionFactory;
import oracle.dbtools.connections.Location;
import oracle.dbtools.connections.Storage;
import oracle.dbtools.connections.StorageException;
import oracle.dbtools.connections.StorageManager;
import oracle.dbtools.connections.db.DatabaseProvider;
import oracle.dbtools.connections.db.DatabaseProviderStorageFactory;
import oracle.dbtools.connections.security.ReferenceWorker;
import oracle.dbtools.core.secrets.Secrets;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.plusplus.connections.db.ConnectionStoreOptions;
import oracle.dbtools.plusplus.connections.db.ConnectionStoreResources;
import oracle.dbtools.plusplus.util.CommandContext;
import oracle.dbtools.raptor.console.ConsoleService;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.utils.ExceptionHandler;

/**
 * Importer for JSON files saved in the legacy Export connections dialog.
 *
 *
 */
public class LegacyImporterFactory implements ImporterFactory {

    @Override
    public boolean canHandle(Path path) {
        // Directories and paths that do not exist are rejected before the name is examined.
        if (Files.isRegularFile(path)) {
            Path file = path.getFileName();
            String fileName = file.toString();
            int dot = fileName.lastIndexOf('.');
            // Requiring dot > 0 means a name such as ".json", with its dot first, counts as having
            // no extension, while "conns.JSON" passes because the comparison ignores case.
            if (dot > 0) {
                String ext = fileName.substring(dot + 1);
                return "json".equalsIgnoreCase(ext);
            }
        }
        return false;
    }

    
    @Override
    public Importer<DatabaseProvider> create(Path path, ConnectionStoreOptions.DuplicatesPolicy duplicatesPolicy, Collection<String> existingConnections, CommandContext ctx, TextSecret key) {
        return new LegacyImporter(path, duplicatesPolicy, existingConnections, ctx, key);
    }

    /**
     * The key from create, which may be null, is held by the base class and steers which reference
     * worker decodes the stored passwords.
     */
    static final class LegacyImporter extends Importer<DatabaseProvider> {

        public static final String KEY = "Key";
        public static final String EXPORT_PASSWORD_MODE = "ExportPasswordMode";
        private static final String EXPORT_CHECKSUM = "ExportKeyChecksum";
        

        /**
         * Created once per importer from the command context and used for every connection this
         * importer imports.
         */
        private final DatabaseProviderImporter importer;

        private LegacyImporter(Path path, ConnectionStoreOptions.DuplicatesPolicy duplicatesPolicy, Collection<String> existingConnections, CommandContext ctx, TextSecret key) {
            super(path, duplicatesPolicy, existingConnections, ctx, key);
            this.importer = DatabaseProviderImporter.createImporter(ctx);
        }

        @Override
        protected Map<String, DatabaseProvider> loadConnections() {
            Map<String,DatabaseProvider> namesAndConnections = new HashMap<>();
            try {
                Collection<DatabaseProvider> conns = loadDatabaseProviders();
                // Map keys come from getConnectionName, so when two providers share a name the
                // later one in list order replaces the earlier.
                namesAndConnections = conns.stream()
                        .collect(HashMap::new, (m, p) -> m.put(getConnectionName(p), p), HashMap::putAll);
            } catch (StorageException e) {
                // A storage failure is shown to the user and logged, and the empty map is returned
                // so the caller sees no connections rather than an exception.
                cmdCtx.getMessageLogger().logUserMessage(ConnectionStoreResources.format("FAILURE_LOADING_FILE", importPath.toString(), e.getLocalizedMessage()));
                cmdCtx.getMessageLogger().logError("LegacyImporter.loadConnections", e);
            }
            return namesAndConnections;
        }
        
        
        private Collection<DatabaseProvider> loadDatabaseProviders() throws StorageException {
            Collection<DatabaseProvider> conns;
             // A null key means none was supplied, so the file is first read without decoding; a
             // non-null key without a value means passwords are to be dropped.
             if (key != null) {
                if (key.isPresent()) {
                    conns = connections( createDefaultWorker(key));
                    // The key counts as wrong if any key-exported entry lacks the "ValidKey"
                    // checksum; the whole file is then read again with a null worker so no decoded
                    // password is kept.
                    if (checksumFailedValidation(conns)) {
                        cmdCtx.getMessageLogger().logUserMessage(ConnectionStoreResources.get("FAILURE_INVALID_KEY"));
                        conns = connections(ReferenceWorker.createNullWorker());
                    }
                } else {
                    conns = connections(ReferenceWorker.createNullWorker());
                    cmdCtx.getMessageLogger().logUserMessage(ConnectionStoreResources.get("PASSWORDS_STRIPPED"));
                }
            } else {
                conns = connections( createDefaultWorker(TextSecret.none()));
                // Only entries whose ExportPasswordMode is "Key" trigger the prompt; a file with
                // no such entry is returned as first read.
                if (checkForPasswords(conns)) {
                    // The file is read a second time, now with a worker built from whatever the
                    // user typed, or a null worker if nothing was read.
                    conns = connections(promptForKey());
                    if (checksumFailedValidation(conns)) {
                        cmdCtx.getMessageLogger().logUserMessage(ConnectionStoreResources.get("FAILURE_INVALID_KEY"));
                        conns = connections(ReferenceWorker.createNullWorker());
                    }
                }
            }
            return conns;
        }


        @Override
        protected String getConnectionName(DatabaseProvider prov) {
            return DatabaseProviderImporter.getConnectionName(prov);
        }

        @Override
        protected ImportedConnectionResult importConnection(DatabaseProvider connectionDefinition, String name) {
            return importer.importConnection(connectionDefinition, name);
        }

        private boolean checkForPasswords(Collection<DatabaseProvider> conns) {
            return conns.stream().anyMatch(this::hasPassword);
        }

        private boolean checksumFailedValidation(Collection<DatabaseProvider> conns) {
            return conns.stream().anyMatch(this::invalidChecksum);
        }

        private boolean hasPassword(DatabaseProvider prov) {
            return KEY.equals(prov.getProperty(EXPORT_PASSWORD_MODE));
        }

        /**
         * Entries exported without a key never fail this check, whatever their checksum property
         * holds.
         */
        private boolean invalidChecksum(DatabaseProvider prov) {
            return hasPassword(prov) && !"ValidKey".equals(prov.getProperty(EXPORT_CHECKSUM));
        }

        /**
         * Each call rereads the file from scratch, with autosave off and the given worker placed
         * in the storage environment under ReferenceWorker.KEY, so the same file can be loaded
         * again with a different worker.
         */
        private Collection<DatabaseProvider> connections(ReferenceWorker<char[]> refWorker) throws StorageException {
            Location jsonFile = Location.createFileLocation(importPath);
            StorageManager storageManager = StorageManager.builder()
                    .location(jsonFile)
                    .autosave(false)
                    .addEnvValue(ReferenceWorker.KEY, refWorker)
                    .build();
            Storage<DatabaseProvider> storage = storageManager.getStorage("jdbc");
            String[] connNames = storage.listConnections();
            ConnectionFactory<DatabaseProvider> factory = (ConnectionFactory) new DatabaseProviderStorageFactory();
            return Arrays.stream(connNames)
                    .collect(ArrayList::new, (l, s) -> {
                        DatabaseProvider prov;
                        try {
                            // An entry that cannot be read is kept as a placeholder provider
                            // carrying only its name and subtype "Unknown", so one bad entry does
                            // not abort the whole load.
                            prov = storage.getConnection(s, factory);
                        } catch (StorageException ex) {
                            prov = DatabaseProvider.builder(s)
                                    .property("subtype", "Unknown")
                                    .build();
                        }
                        l.add(prov);
                    }, ArrayList::addAll);
        }


        private ReferenceWorker<char[]> promptForKey() {
            cmdCtx.getMessageLogger().traceMessage("prompting user for encryption key");
            //some prompt asking for the key from the export
            String key = null;

            ScriptRunnerContext ctx = cmdCtx.getScriptRunnerContext();
            // Without a console reader no prompt is shown and key stays null, which later yields a
            // null worker.
            ConsoleService reader = (ConsoleService) ctx.getProperty("script.runner.jline");
            if (reader != null) {
                // Add a space after the prompt
                String haveASpace = ctx.getProperty("script.runner.sqlplus.silent") == null ? ConnectionStoreResources.getString("IMPORT_PROMPT_ENCRYPTION_KEY") + " " : "";
                try {
                    if (ctx.getProperty("script.runner.sqlplus.silent") == null) {
                        // Classic SQL*Plus mode masks typed characters with a space, other modes
                        // with '*'; silent mode also uses a space.
                        if (ctx.isSQLPlusClassic()) {
                            key = reader.readInput(haveASpace, ' ');
                        } else { //new lines: echo '*'
                            key = reader.readInput(haveASpace, '*');
                        }
                    } else {
                        key = reader.readInput(haveASpace, ' ');

                    }
                } catch (Exception e) {
                    // A read failure goes to the exception handler and leaves key null, so
                    // passwords will not be decoded.
                    ExceptionHandler.handleException(e);
                }
            }
            return createDefaultWorker( key != null
                    ? Secrets.instance().of(key.toCharArray(), true)
                    : TextSecret.none());
        }

        /**
         * A null key or one with no value gives a null worker, so a default worker is only ever
         * built from an actual key.
         */
        private static ReferenceWorker<char[]> createDefaultWorker(TextSecret key) {
            ReferenceWorker<char[]> retval;
            if (key != null && key.isPresent()) {
                retval = ReferenceWorker.createDefaultWorker(key);
            } else {
                retval = ReferenceWorker.createNullWorker();
            }
            return retval;
        }

    }
}
