/*
 * Copies connection directories from the prior connection storage into the current one.
 * migrateConnections builds a migrator only when a prior storage exists. migrate first collects
 * the connection names found in the destination's dbtools.properties files. It then copies each
 * old directory that has a name, renaming the connection with a "-migrated" suffix when the name
 * is already taken, and skipping it when that suffixed name is taken as well. A failed copy
 * deletes its partial destination. AbortException carries an IOException out of the stream lambda
 * used for copying.
 */
package oracle.dbtools.plusplus.connections.db.storage;

import oracle.dbtools.core.connections.storage.ConnectionStorage;
import oracle.dbtools.core.connections.storage.ConnectionDefinition;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Stream;

import oracle.dbtools.common.utils.FileUtils;
import oracle.dbtools.core.collections.ConfigurationProperties;
import oracle.dbtools.core.connections.api.Connections;
import oracle.dbtools.core.connections.ConnectionIdentifiers;
import oracle.dbtools.plusplus.connections.db.ConnectionStoreResources;
import oracle.dbtools.plusplus.util.CommandContext;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * Migrate original connection storage to layout supported by {@link ConnectionStorage}.
 * 
 */
public class StorageMigrator {

    private final ConnectionStorage origin;
    private final ConnectionStorage destination;
    private final CommandContext ctx;

    /**
     * migrate dereferences origin, destination and ctx, so all three must be set before build is
     * used.
     */
    static class Builder {

        private ConnectionStorage origin;
        private ConnectionStorage destination;
        private CommandContext ctx;

        Builder origin(ConnectionStorage origin) {
            this.origin = origin;
            return this;
        }

        Builder destination(ConnectionStorage destination) {
            this.destination = destination;
            return this;
        }

        Builder context(ScriptRunnerContext scriptRunnerContext) {
            this.ctx = CommandContext.of(scriptRunnerContext, StorageMigrator.class);
            return this;
        }

        public StorageMigrator build() {
            return new StorageMigrator(this);
        }
    }

    static Builder builder() {
        return new Builder();
    }

    /**
     * Migrate connections from previous (deprecated) connection storage system.
     * @param ctx script runner context
     */
    public static void migrateConnections(ScriptRunnerContext ctx) {
        // A null prior storage means there is nothing to migrate, so the migrator is never built.
        ConnectionStorage old = ConnectionStorage.getPriorStorage();
        ConnectionStorage destination = ConnectionStorage.instance();
        if (old != null) {
            StorageMigrator migrator = StorageMigrator.builder().context(ctx).origin(old).destination(destination)
                .build();
            migrator.migrate();
        }
    }

    private StorageMigrator(Builder builder) {
        this.origin = builder.origin;
        this.destination = builder.destination;
        this.ctx = builder.ctx;
    }

    void migrate() {
        List<String> oldConnections = origin.listConnectionDirectories();
        if (oldConnections.size() > 0) {
            // get all the 'current' names
            Set<String> destConnections = new HashSet<>(destination.listConnectionDirectories());
            Set<String> connNames = new HashSet<>();
            destConnections.forEach(id -> {
                String connName = getConnectionName(destination, id);
                connNames.add(connName);
            });
            oldConnections.forEach(id -> {
                String oldName = getConnectionName(origin, id);
                // Old directories with no "name" property are skipped.
                if (oldName != null) {
                    migrateConnection(id, oldName, connNames);
                }
            });
        }
    }

    private String getConnectionName(ConnectionStorage store, String id) {
        String connName = null;
        // Resolves the id against the storage's root directory and reads its "name" property,
        // returning null when that property is missing.
        Path dir = store.store.resolve(id);
        if (dir != null) {
            Path dbTools = dir.resolve("dbtools.properties");
            Properties dbToolsProps = ConnectionStorage.loadProperties(dbTools).toProperties();
            connName = dbToolsProps.getProperty("name");
        }
        return connName;
    }

    private void migrateConnection(String dir, String connName, Set<String> names) {
        ctx.getMessageLogger().logUserMessage(ConnectionStoreResources.format("MIGRATION_PROGRESS", connName));

        String migratedDir = dir;
        String migratedName = connName;
        boolean rename = false;
        // For example, with connName "prod" and a destination holding "prod" but not
        // "prod-migrated", the connection becomes "prod-migrated". If the directory was also named
        // "prod", it becomes "prod-migrated" too. If both names exist, the connection is reported
        // as already migrated and skipped.
        if (names.contains(connName)) {
            rename = true;
            migratedName = connName + "-migrated";
            if (names.contains(migratedName)) {
                ctx.getMessageLogger()
                    .logUserMessage(ConnectionStoreResources.format("MIGRATION_ALREADY_MIGRATED", connName));
                return;
            } else {
                ctx.getMessageLogger()
                    .logUserMessage(ConnectionStoreResources.format("MIGRATION_RENAMING", connName, migratedName));
                if (Objects.equals(dir, connName)) {
                    migratedDir = migratedName;
                }
            }
        }

        Connections.Identifier id = ConnectionIdentifiers.createIdentifier(migratedDir);
        Path destDir = destination.resolvePath(id);
        // A destination directory that already exists is never reused; a new unique identifier is
        // chosen instead.
        if (Files.exists(destDir)) {
            destDir = destination.resolvePath(ConnectionIdentifiers.createUniqueIdentifier());
        }

        try {
            copyDirectory(origin.store.resolve(dir), destDir);
        } catch (IOException ex) {
            ctx.getMessageLogger()
                .logUserMessage(ConnectionStoreResources.format("ERROR_MIGRATION_FAILED", migratedName));
            // delete partial copy of connection
            try {
                // Removes the partial copy bottom-up: files first, then each directory once it is
                // empty. Errors during cleanup are only logged.
                Files.walkFileTree(destDir, new SimpleFileVisitor<Path>() {
                    @Override
                    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                        Files.delete(file);
                        return FileVisitResult.CONTINUE;
                    }

                    @Override
                    public FileVisitResult postVisitDirectory(Path dir, IOException e) throws IOException {
                        // A non-null e means listing the directory failed, so the exception is
                        // rethrown to stop the walk.
                        if (e == null) {
                            Files.delete(dir);
                            return FileVisitResult.CONTINUE;
                        } else {
                            // directory iteration failed
                            throw e;
                        }
                    }
                });
            } catch (IOException e) {
                ctx.getMessageLogger().logError(e.getLocalizedMessage(), e);
            }
            return;
        }

        // Only the copy's dbtools.properties gets the new name; the origin directory is left
        // untouched.
        if (rename) {
            Path dbTools = destDir.resolve("dbtools.properties");
            Properties dbToolsProps = ConnectionStorage.loadProperties(dbTools).toProperties();
            dbToolsProps.setProperty("name", migratedName);
            try (OutputStream os = Files.newOutputStream(dbTools)) {
                ConnectionDefinition.outputProperties(ConfigurationProperties.builder().putAll(dbToolsProps).build(), os);
            } catch (IOException ex) {
                ctx.getMessageLogger().logError(ex.getLocalizedMessage(), ex);
            }
        }
    }

    private void copyDirectory(Path sourceDir, Path destDir) throws IOException {
        // Creates the target directory before copying. Subdirectories are handled by recursion,
        // because a lambda cannot throw a checked IOException.
        FileUtils.createSecureDirectories(destDir, true);
        try (Stream<Path> stream = Files.list(sourceDir)) {
            stream.forEach(p -> {
                try {
                    Path relative = sourceDir.relativize(p);
                    Path child = destDir.resolve(relative);
                    if (Files.isDirectory(p)) {
                        copyDirectory(p, child);
                    } else {
                        copyFile(p, child);
                    }
                } catch (IOException ex) {
                    throw AbortException.of(ex);
                }
            });
        } catch (AbortException ex) {
            // The cast holds because AbortException is only ever created from an IOException, so
            // callers see the original exception.
            throw (IOException) ex.getCause();
        }
    }

    private void copyFile(Path sourceFile, Path dest) throws IOException {
        // Without copy options, Files.copy fails if dest already exists.
        Files.copy(sourceFile, dest);
    }

    private static class AbortException extends RuntimeException {

        static AbortException of(IOException t) {
            return new AbortException(t);
        }

        private AbortException(Throwable t) {
            super(t);
        }
    }
}
