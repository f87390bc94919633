/*
 * Imports connections from a JSON connections file by opening it as storage with autosave off and
 * reading each "jdbc" entry into a DatabaseProvider. canHandle accepts only regular files whose
 * name has a .json extension, in any case, after a dot that is not the first character. Password
 * decoding depends on the key argument. A present key is tried directly. A key that is given but
 * empty means no passwords. A null key first loads without a key, then prompts on the console if
 * any entry records key-based password export. If any password-bearing entry lacks the valid-key
 * checksum, the file is read again without passwords, and entries are then written through
 * DatabaseProviderImporter.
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
import oracle.dbtools.core.connections.storage.ConnectionReference;
import oracle.dbtools.core.connections.util.ConnectionsSupport;
import oracle.dbtools.core.secrets.Secrets;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.plusplus.connections.db.ConnectionStoreOptions;
import oracle.dbtools.plusplus.connections.db.ConnectionStoreResources;
import oracle.dbtools.plusplus.util.CommandContext;
import oracle.dbtools.raptor.console.ConsoleService;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.utils.ExceptionHandler;

/**
 * Creates a {@link LegacyImporter}. There is no way to specify
 * the input file format, so it strictly depends on the filename extension
 * being {@code .json} to determine it is in JSON format.
 */
public class LegacyPathImporterFactory implements PathImporterFactory {

    @Override
    public boolean canHandle(Path path) {
        // Directories and missing paths are rejected before the name is looked at.
        if (Files.isRegularFile(path)) {
            final Path file = path.getFileName();
            final String fileName = file.toString();
            final int dot = fileName.lastIndexOf('.');
            
            // dot > 0 rejects names with no dot and names such as ".json" whose only dot is at
            // index 0; "conns.JSON" gives dot 5 and ext "JSON", which matches.
            if (dot > 0) {
                final String ext = fileName.substring(dot + 1);
                return "json".equalsIgnoreCase(ext);
            }
        }
        
        return false;
    }

    @Override
    public PathImporter<DatabaseProvider> create(Path path, ConnectionStoreOptions.DuplicatesPolicy duplicatesPolicy,
            Collection<String> existingConnections, CommandContext ctx, TextSecret key, boolean stripPasswords,
            String targetFolder) {
        // targetFolder is not among the arguments handed to the importer.
        return new LegacyImporter(path, duplicatesPolicy, existingConnections, ctx, key, stripPasswords);
    }
    
    /**
     * The two public constants name the property and the value that mark an entry whose password
     * was exported under a key.
     */
    static final class LegacyImporter extends PathImporter<DatabaseProvider> {
        public static final String KEY = "Key";
    
        public static final String EXPORT_PASSWORD_MODE = "ExportPasswordMode";
    
        /**
         * Property holding the checksum marker; for an entry in KEY mode only the value "ValidKey"
         * counts as a correct key.
         */
        private static final String EXPORT_CHECKSUM = "ExportKeyChecksum";
        
        private final DatabaseProviderImporter importer;
        
        private LegacyImporter(Path path, ConnectionStoreOptions.DuplicatesPolicy duplicatesPolicy, Collection<String> existingConnections, CommandContext ctx,
                TextSecret key, boolean stripPasswords) {
            super(path, duplicatesPolicy, existingConnections, ctx, key, stripPasswords);
            // The writer for each connection is built once per importer from the same command
            // context.
            this.importer = DatabaseProviderImporter.createImporter(ctx);
        }
                
        @Override
        protected Map<String, DatabaseProvider> loadConnections() {
            Map<String, DatabaseProvider> namesAndConnections = new HashMap<>();

            try {
                Collection<DatabaseProvider> conns = loadDatabaseProviders();

                // Keys come from getConnectionName; when two providers yield the same name, the
                // later one in list order replaces the earlier one in the map.
                namesAndConnections =
                        conns.stream().collect(HashMap::new, (m, p) -> m.put(getConnectionName(p),  p), HashMap::putAll );
            } catch (StorageException e) {
                // A storage failure is shown to the user and logged, and the empty map is
                // returned, so the import goes on with nothing to import instead of throwing.
                cmdCtx.getMessageLogger().logUserMessage(ConnectionStoreResources.format("FAILURE_LOADING_FILE", importPath.toString(), e.getLocalizedMessage()));
                cmdCtx.getMessageLogger().logError("LegacyImporter.loadConnections", e);
            }

            return namesAndConnections;
        }

        private Collection<DatabaseProvider> loadDatabaseProviders() throws StorageException {
            Collection<DatabaseProvider> conns;

            // A non-null present key is tried and checked. A non-null empty key skips passwords. A
            // null key probes the file first and prompts the user only if it finds stored
            // passwords.
            if (key != null) {
                if (key.isPresent()) {
                    // if key provided, make sure it is correct
                    conns = connections(createDefaultWorker(key));
                    
                    // A wrong key does not fail the import: the file is read a second time with a
                    // null worker, so the connections still come in without passwords.
                    if (checksumFailedValidation(conns)) {
                        cmdCtx.getMessageLogger().logUserMessage(ConnectionStoreResources.get("FAILURE_INVALID_KEY"));
                        // load without passwords
                        conns = connections(ReferenceWorker.<char[]>createNullWorker());
                    }

                } else {
                    // parameter has been provided, but key not passed, just attempt load without passwords
                    conns = connections(ReferenceWorker.<char[]>createNullWorker());

                    cmdCtx.getMessageLogger().logUserMessage(ConnectionStoreResources.get("PASSWORDS_STRIPPED"));
                }
            } else {
                // first attempt load in case of no stored passwords
                conns = connections(createDefaultWorker(TextSecret.none()));

                // The first pass uses TextSecret.none(), which gives a null worker, so it only
                // serves to read the export-mode markers; if no entry is in KEY mode the prompt is
                // skipped.
                if (checkForPasswords(conns)) {
                    // passwords are stored, so prompt the user for the key
                    conns = connections(promptForKey());
                    
                    if (checksumFailedValidation(conns)) {
                        cmdCtx.getMessageLogger().logUserMessage(ConnectionStoreResources.get("FAILURE_INVALID_KEY"));
                        // load without passwords
                        conns = connections(ReferenceWorker.<char[]>createNullWorker());
                    }

                }
            }

            return conns;
        }

        @Override
        protected String getConnectionName(DatabaseProvider prov) {
            // Naming is delegated so the map keys built here match the names the writer uses.
            return DatabaseProviderImporter.getConnectionName(prov);
        }

        @Override
        protected ImportedConnectionResult importConnection(DatabaseProvider connectionDefinition, String name) {
            // The store is queried only when the name is already in the existing-names collection;
            // a lookup that returns null still falls through to a plain import.
            final ConnectionReference existingConnection =
                    existingConnections.contains(name) ?
                            ConnectionsSupport.ofDefaultStore().lookupConnectionReference(name) :
                            null;
            
            // With an existing reference its identifier is passed along with the definition;
            // otherwise the definition is imported by name alone.
            return existingConnection != null ?
                    importer.importConnection(connectionDefinition, name, existingConnection.getConnectionIdentifier()) :
                    importer.importConnection(connectionDefinition, name);
        }

        private static boolean matchesConnectionName(ConnectionReference ref,
                                                     String connectionName) {
            return ref != null && connectionName.equals(ref.getConnectionName());
        }

        private boolean checkForPasswords(Collection<DatabaseProvider> conns) {
            // True as soon as one entry is in KEY password mode; an empty collection gives false.
            return conns.stream().anyMatch(this::hasPassword);
        }

        private boolean checksumFailedValidation(Collection<DatabaseProvider> conns) {
            // Entries without stored passwords never fail the check, so an empty or password-free
            // file always passes.
            return conns.stream().anyMatch(this::invalidChecksum);
        }


        private boolean hasPassword(DatabaseProvider prov) {
            return KEY.equals(prov.getProperty(EXPORT_PASSWORD_MODE));
        }

        private boolean invalidChecksum(DatabaseProvider prov) {
            return hasPassword(prov) && !"ValidKey".equals(prov.getProperty(EXPORT_CHECKSUM));
        }


        private Collection<DatabaseProvider> connections(ReferenceWorker<char[]> refWorker) throws StorageException {
            // Each call builds a fresh StorageManager over the import file with the given worker
            // in its environment, so every decoding attempt reads the file anew.
            final Location jsonFile = Location.createFileLocation(importPath);
            final StorageManager storageManager =
                    StorageManager.builder()
                                  .location(jsonFile)
                                  .autosave(false)
                                  .addEnvValue(ReferenceWorker.KEY, refWorker)
                                  .build();

            final Storage<DatabaseProvider> storage = storageManager.getStorage("jdbc");

            // Every listed name yields exactly one provider in the result, in listing order.
            String[] connNames = storage.listConnections();

            final ConnectionFactory<DatabaseProvider> factory = new DatabaseProviderStorageFactory();


            return Arrays.stream(connNames).collect(ArrayList::new, (l,s) -> {
                DatabaseProvider prov;

                try {
                    // An unreadable entry is not dropped; it becomes a bare provider with the same
                    // name and subtype Unknown, so it still takes part in the import.
                    prov = storage.getConnection(s, factory);
                } catch (StorageException ex) {
                    // deliberately leave out password property
                    prov = DatabaseProvider.builder(s)
                            .property("subtype", "Unknown")
                            .build();
                }
                l.add(prov);
            }, ArrayList::addAll );
        }

        private ReferenceWorker<char[]> promptForKey() {
            cmdCtx.getMessageLogger().traceMessage("prompting user for encryption key");
            String key = null;
            ScriptRunnerContext ctx = cmdCtx.getScriptRunnerContext();
            // The console reader comes from a context property; without it, or during script
            // execution, no prompt is shown and key stays null.
            ConsoleService reader = (ConsoleService) ctx.getProperty("script.runner.jline");

            if(reader != null && !isScriptExecution(ctx)) {
                // In silent mode the prompt text is empty; otherwise it is the resource text plus
                // a trailing space.
                String haveASpace= ctx.getProperty("script.runner.sqlplus.silent") == null ? ConnectionStoreResources.getString("IMPORT_PROMPT_ENCRYPTION_KEY") + " " : "";

                try {
                    if (ctx.getProperty("script.runner.sqlplus.silent") == null) {
                        // The echo character is ' ' in classic SQL*Plus mode and in silent mode,
                        // and '*' otherwise.
                        if (ctx.isSQLPlusClassic())
                            key = reader.readInput(haveASpace, Character.valueOf(' '));
                        else
                            key = reader.readInput(haveASpace, Character.valueOf('*'));
                    } else {
                        key = reader.readInput(haveASpace, Character.valueOf(' '));
                    }
                } catch (Exception e) {
                    // A read error goes to the exception handler and leaves key null.
                    ExceptionHandler.handleException(e);
                }
            }

            // A null key, from no console, script execution or a read error, becomes
            // TextSecret.none() and therefore a null worker.
            return createDefaultWorker(key != null ? Secrets.instance().of(key.toCharArray(), true) : TextSecret.none());
        }
        
        /**
         * A null context is never script execution; otherwise a non-empty source reference, stdin
         * input, or the execute-file property reading "true" in any case makes it one.
         */
        static boolean isScriptExecution(ScriptRunnerContext ctx) {
            return ctx != null && (
                      (ctx.getSourceRef() != null && !ctx.getSourceRef().isEmpty()) ||
                      ctx.isStdin() ||
                      Boolean.parseBoolean(String.valueOf(ctx.getProperty("script.runner.sqlcl.execute.file")))
                   );
        }

        private static ReferenceWorker<char[]> createDefaultWorker(TextSecret key) {
            ReferenceWorker<char[]> retval;

            // A null key and an absent key both map to the null worker, so callers may pass
            // whatever key they hold.
            if (key != null && key.isPresent()) {
                retval = ReferenceWorker.createDefaultWorker(key);
            } else {
                retval = ReferenceWorker.createNullWorker();
            }

            return retval;
        }
    }
}
