/*
 * Detects and imports connection archives made by the export command. canHandle accepts a path
 * only if it is a regular file, starts with the ZIP signature and opens as a ZipFile.
 * ArchiveImporter needs a key to extract the archive. Its load step reads the manifest's folder
 * mappings into a field, then collects every extracted directory holding dbtools.properties. The
 * inherited import loop stores each definition under a fresh identifier. After that loop,
 * importConnections places each successful import into a folder, using the mappings read during
 * loading.
 */
package oracle.dbtools.plusplus.connections.db.imp;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import oracle.dbtools.core.connections.ConnectionIdentifiers;
import oracle.dbtools.core.connections.api.Connections;
import oracle.dbtools.core.connections.folder.utils.PathsUtils;
import oracle.dbtools.core.connections.storage.ConnectionDefinition;
import oracle.dbtools.core.connections.storage.ConnectionStorage;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.plusplus.connections.db.ConnectionStoreOptions;
import oracle.dbtools.plusplus.connections.db.ConnectionStoreResources;
import oracle.dbtools.plusplus.util.CommandContext;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectionArchiveManager;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ExportManifest;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.save.ConnectionsFolderManager;

/**
 * Factory that recognizes and imports connection archives (.zip files)
 * created by the export command.
 */
public class ArchivePathImporterFactory implements PathImporterFactory {
  
  @Override
  public boolean canHandle(Path path) {
    // Must be a file (not directory)
    if (!Files.isRegularFile(path)) {
      return false;
    }
    
    // Check for ZIP magic bytes and that it's a valid ZIP file
    try {
      // First check ZIP magic bytes (PK\x03\x04)
      if (!hasZipMagicBytes(path)) {
        return false;
      }
      
      // Then verify it's a valid ZIP archive
      new ZipFile(path.toFile()).close();
      return true;
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * Checks if the file starts with ZIP magic bytes (PK\x03\x04).
   */
  private boolean hasZipMagicBytes(Path path) throws IOException {
    // ZIP files start with PK\x03\x04 (0x50 0x4B 0x03 0x04)
    byte[] zipMagic = {0x50, 0x4B, 0x03, 0x04};
    byte[] header = new byte[4];
    
    try (InputStream is = Files.newInputStream(path)) {
      // A file shorter than four bytes yields a count below 4 or -1, and is rejected instead of
      // being compared against a partly filled header.
      int bytesRead = is.read(header);
      if (bytesRead != 4) {
        return false;
      }
      return Arrays.equals(header, zipMagic);
    }
  }

  @Override
  public PathImporter<ConnectionDefinition> create(Path path, ConnectionStoreOptions.DuplicatesPolicy duplicatesPolicy, 
      Collection<String> existingConnectionNames, CommandContext ctx,
      TextSecret key, boolean stripPasswords, String targetFolder) {
    return new ArchiveImporter(path, duplicatesPolicy, existingConnectionNames, ctx, key, stripPasswords, targetFolder);
  }
  
  /**
   * Inner class that handles the actual import of connections from an archive.
   * Extracts the archive, loads each connection directory, imports them, and restores folder structure.
   */
  final static class ArchiveImporter extends PathImporter<ConnectionDefinition> {
    
    private final ConnectionStorage storage;
    /**
     * Filled by extractConnectionsFromArchive and read by setFolderStructure. If loading never
     * reached the manifest, it stays empty and every connection lands in the target folder or the
     * root.
     */
    private Map<String, String> folderMappings = new HashMap<String, String>();
    private final String targetFolder;

    private ArchiveImporter(Path path, ConnectionStoreOptions.DuplicatesPolicy duplicatesPolicy, 
        Collection<String> existingConnectionNames, CommandContext ctx,
        TextSecret key, boolean stripPasswords, String targetFolder) {
      super(path, duplicatesPolicy, existingConnectionNames, ctx, key, stripPasswords);
      this.storage = ConnectionStorage.instance();
      // Normalized once here so the equality test in setFolderStructure compares it with a mapped
      // folder in the same form.
      this.targetFolder = PathsUtils.normalizeFolderPath(targetFolder);
    }

    @Override
    protected Map<String, ConnectionDefinition> loadConnections() {
      // Decrypt and extract the archive
      if (key == null || !key.isPresent()) {
        cmdCtx.getMessageLogger().logUserMessage(ConnectionStoreResources.getString("IMPORT_ARCHIVE_KEY_REQUIRED"));
        return new HashMap<String, ConnectionDefinition>();
      }
      
      try {
        // The extraction callback runs while the extracted directory exists, so all definitions
        // must be read from it inside that call.
        return ConnectionArchiveManager.withExtractedArchive(importPath, key, this::extractConnectionsFromArchive);
      } catch (IOException e) {
        logLoadError(e);
        return new HashMap<String, ConnectionDefinition>();
      }
    }

    /**
     * Extracts connections from an already-extracted archive directory.
     * This method is called by ConnectionArchiveManager.withExtractedArchive().
     */
    private Map<String, ConnectionDefinition> extractConnectionsFromArchive(Path extractedDir) throws IOException {
      // Load manifest to restore folder structure
      folderMappings = loadFolderMappings(extractedDir);
      
      // Walk the extracted directory to find connection directories
      Map<String, ConnectionDefinition> connections = new HashMap<String, ConnectionDefinition>();
      // Files.walk keeps directory handles open, so the stream is closed by try-with-resources
      // once the walk finishes.
      try (Stream<Path> stream = Files.walk(extractedDir)) {
        // Every directory at any depth is tested, including the root, so a connection directory
        // nested inside another is also loaded.
        stream.filter(path -> Files.isDirectory(path))
              .filter(this::isConnectionDirectory)
              .forEach(connDir -> loadAndAddConnection(connDir, connections));
      }
      
      return connections;
    }
    
    /**
     * Maps connection name to source folder. The result is empty when the manifest is missing,
     * when folder preservation is off, or when reading fails.
     */
    private Map<String, String> loadFolderMappings(Path extractedDir) {
      Map<String, String> mappings = new HashMap<String, String>();
      Path manifestFile = extractedDir.resolve("manifest.json");
      
      if (!Files.exists(manifestFile)) {
        return mappings;
      }
      
      try (InputStream manifestIn = Files.newInputStream(manifestFile)) {
        ExportManifest manifest = ExportManifest.readFrom(
            manifestIn);
        
        if (!manifest.isPreserveFolderStructure()) {
          return mappings;
        }
        
        for (ExportManifest.ConnectionEntry entry : manifest.getConnections()) {
          // Entries with no name, or with a null or blank folder, are skipped. Those connections
          // then get only the target folder, or the root.
          if (entry.getName() != null && entry.getFolder() != null && !entry.getFolder().isBlank()) {
            mappings.put(entry.getName(), entry.getFolder());
          }
        }
      } catch (IOException e) {
        // A manifest that cannot be read is only a warning: the connections still import, just
        // without their original folders.
        cmdCtx.getMessageLogger().logUserMessage(ConnectionStoreResources.format("IMPORT_MANIFEST_PARSE_WARNING", e.getMessage()));
      }
      
      return mappings;
    }
    
    private boolean isConnectionDirectory(Path dir) {
      // A directory counts as a connection only if it directly contains dbtools.properties. Wallet
      // or other subdirectories inside it are skipped.
      return Files.exists(dir.resolve("dbtools.properties"));
    }
    
    private void loadAndAddConnection(Path connDir, Map<String, ConnectionDefinition> connections) {
      try {
        ConnectionDefinition def = ConnectionDefinition.createConnectionDefinition(connDir);
        String name = def.getConnectionName();
        // On duplicate names, the first directory the walk reaches wins and later ones are
        // ignored. Definitions with a null name are dropped.
        if (name != null && !connections.containsKey(name)) {
          connections.put(name, def);
        }
      } catch (Exception e) {
        // Failures are caught per directory, so one unreadable connection does not abort the walk
        // for the rest.
        logConnectionLoadWarning(connDir, e);
      }
    }
    
    private void logConnectionLoadWarning(Path connDir, Exception e) {
      cmdCtx.getMessageLogger().logUserMessage(
          ConnectionStoreResources.format("IMPORT_ARCHIVE_LOAD_WARNING", connDir.getFileName(), e.getMessage()));
    }

    private void logLoadError(IOException e) {
      cmdCtx.getMessageLogger().logUserMessage(
          ConnectionStoreResources.format("FAILURE_LOADING_FILE", importPath.toString(), e.getMessage()));
    }

    @Override
    protected String getConnectionName(ConnectionDefinition def) {
      return def != null ? def.getConnectionName() : null;
    }

    @Override
    protected ImportedConnectionResult importConnection(ConnectionDefinition def, String name) {
      try {
        // A null definition or name becomes a failure result. The name falls back to "unknown" so
        // the result can still be reported.
        if (def == null || name == null) {
          return ImportedConnectionResult.failure(
              name != null ? name : "unknown", 
              ConnectionStoreResources.getString("IMPORT_ARCHIVE_INVALID_DEF"));
        }

        // Replace an existing connection with the same name
        if (existingConnections.contains(name)) {
          // The existing stored connection is removed first, so storing the archive copy under the
          // same name replaces it instead of adding a second one.
          storage.deleteConnection(name);
        }

        // A fresh identifier keeps the imported copy from reusing the identifier it had in the
        // exporting store.
        Connections.Identifier newId = ConnectionIdentifiers.createUniqueIdentifier();
        ConnectionDefinition importedDef = def.withNewIdentifier(newId, name);
        storage.storeDefinition(importedDef);

        // Strip passwords if requested
        if (stripPasswords) {
          // The stored definition is reloaded by the new identifier to find the directory it was
          // written to. The file deleted there is the imported copy, not the one inside the
          // extracted archive.
          ConnectionDefinition storedDef = storage.loadConnection(newId.toString());
          if (storedDef != null) {
            stripPasswordsFromConnection(storedDef, name);
          }
        }
        
        return ImportedConnectionResult.success(name);
      } catch (Exception e) {
        String errorMsg = ConnectionStoreResources.format("IMPORT_ARCHIVE_FAILED", name, e.getMessage());
        cmdCtx.getMessageLogger().logUserMessage(errorMsg);
        return ImportedConnectionResult.failure(name, errorMsg);
      }
    }
    
    private void stripPasswordsFromConnection(ConnectionDefinition def, String name) {
      // Password stripping removes the credentials.sso file. Its absence is not an error, and a
      // failed delete only logs a warning while the import still counts as a success.
      Path credentialsFile = def.getConnectionDirectory().resolve("credentials.sso");
      if (Files.exists(credentialsFile)) {
        try {
          Files.delete(credentialsFile);
          cmdCtx.getMessageLogger().logUserMessage(ConnectionStoreResources.getString("PASSWORDS_STRIPPED"));
        } catch (IOException e) {
          cmdCtx.getMessageLogger().logUserMessage(ConnectionStoreResources.format("IMPORT_STRIP_PASSWORD_WARNING", name, e.getMessage()));
        }
      }
    }
    
    @Override
    public Collection<ImportedConnectionResult> importConnections() {
      // Folder placement runs only after the inherited import has stored the connections, because
      // a connection must exist before it can be added to a folder.
      Collection<ImportedConnectionResult> results = super.importConnections();
      
      // Restore folder structure for successfully imported connections
      ConnectionsFolderManager folderManager = new ConnectionsFolderManager();
      for (ImportedConnectionResult result : results) {
        // Failed or skipped results are not placed, so no folder entry is made for a connection
        // that was not stored.
        if (result.getResult() != ImportedConnectionResult.ResultState.SUCCESS) {
          continue;
        }
        setFolderStructure(result.getName(), folderManager);
      }
      
      return results;
    }
    
    private void setFolderStructure(String connectionName, ConnectionsFolderManager mgr) {

      // Get folder from manifest mapping, normalized to forward slashes.
      String folderPath = PathsUtils.normalizeFolderPath(folderMappings.get(connectionName));

      // A connection without a manifest mapping starts from the root, the empty path.
      if (folderPath == null) {
        folderPath = "";
      }

      // Prepend target folder if specified and different from source folder
      if (targetFolder != null && !targetFolder.equals(folderPath)) {
        // Example: with targetFolder "team" and mapped folder "dev", the path becomes "team/dev".
        // When the mapped folder already equals "team", it is left as is and not doubled.
        folderPath = targetFolder + "/" + folderPath;
      }
      
      try {
        // A folder failure is logged as a warning. The connection stays imported, and its result
        // is not changed.
        mgr.addConnection(folderPath, connectionName);
      } catch (Exception e) {
        cmdCtx.getMessageLogger().logUserMessage(
            ConnectionStoreResources.format("IMPORT_FOLDER_RESTORE_WARNING", connectionName, folderPath, e.getMessage()));
      }
    }
  }
}
