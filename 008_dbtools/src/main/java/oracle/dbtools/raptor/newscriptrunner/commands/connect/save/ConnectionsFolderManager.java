/*
 * Keeps the folder tree of the connection store in a JSON file. Each public change reads the whole
 * tree afresh through getRootFolder, edits the in-memory Folder objects and ends with save, so
 * nothing is cached between calls. Paths are slash-separated folder names, normalized by
 * PathsUtils and looked up through FolderUtils. find and parentOf raise
 * NoSuchConnectionFolderException for a missing folder; other refusals raise
 * FolderOperationException. Connections are matched by display name to their identifier through
 * the storage's references, and only identifiers go into the folders.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connect.save;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import oracle.dbtools.core.connections.ConnectionIdentifiers;
import oracle.dbtools.core.connections.ConnectionsResources;
import oracle.dbtools.core.connections.api.Connections;
import oracle.dbtools.core.connections.folder.Folder;
import oracle.dbtools.core.connections.folder.FolderOperationException;
import oracle.dbtools.core.connections.folder.utils.FolderUtils;
import oracle.dbtools.core.connections.folder.utils.PathsUtils;
import oracle.dbtools.core.connections.storage.ConnectionDefinition;
import oracle.dbtools.core.connections.storage.ConnectionReference;
import oracle.dbtools.core.connections.storage.ConnectionStorage;
import oracle.dbtools.core.connections.storage.PropertyNames;
import oracle.dbtools.core.connections.storage.StoreException;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.NoSuchConnectionFolderException;

/**
 * The folders of the connection store (CONNMGR ADD/MOVE/RENAME/DELETE, LIST's tree): a tree of
 * named folders holding connections by identifier, kept in {@code folders.json} in the store's
 * directory. A connection in no folder stands at the top level.
 */
public class ConnectionsFolderManager {
    static final String FOLDERS_FILE = "folders.json";

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final ConnectionStorage storage;

    public ConnectionsFolderManager() {
        this(ConnectionStorage.instance());
    }

    public ConnectionsFolderManager(ConnectionStorage storage) {
        this.storage = storage;
    }

    /** The tree as stored (an empty root when nothing is stored). */
    public Folder getRootFolder() {
        Folder root = new Folder(null);
        // With no store directory, or no regular file there, the tree is an empty root. A file
        // that cannot be parsed surfaces as FolderOperationException with the parser's message.
        Path file = storage.store == null ? null : storage.store.resolve(FOLDERS_FILE);
        if (file != null && Files.isRegularFile(file)) {
            try {
                read(MAPPER.readTree(file.toFile()), root);
            } catch (IOException e) {
                throw new FolderOperationException(e.getMessage());
            }
        }
        return root;
    }

    /** The folder at the path, or null. */
    public Folder getFolder(String path) {
        return FolderUtils.findFolder(getRootFolder(), path).orElse(null);
    }

    public void addFolder(String path) {
        String normalized = requirePath(path);
        Folder root = getRootFolder();
        // Only the full path must be new. The loop below makes each missing folder along it, so
        // "a/b/c" with just "a" present creates b and c.
        if (FolderUtils.findFolder(root, normalized).isPresent()) {
            throw new FolderOperationException(ConnectionsResources.format("FOLDER_EXISTS", normalized));
        }
        Folder folder = root;
        for (String name : normalized.split("/")) {
            folder = folder.getSubFolders().computeIfAbsent(name, Folder::new);
        }
        save(root);
    }

    /** Deletes the folder; one holding folders or connections only when forced (its connections then stand at the top level). */
    public void deleteFolder(String path, boolean force) {
        Folder root = getRootFolder();
        Folder folder = find(root, path);
        // Without force, a folder holding subfolders or connections is refused. With force, its
        // whole subtree goes with it.
        if (!force && !(folder.getSubFolders().isEmpty() && folder.getConnections().isEmpty())) {
            throw new FolderOperationException(ConnectionsResources.format("FOLDER_NOT_EMPTY", path));
        }
        // parentOf runs requirePath, so an empty path, meaning the root, is refused rather than
        // removed.
        parentOf(root, path).getSubFolders().remove(folder.getName());
        save(root);
    }

    public void moveFolder(String path, String destPath) {
        Folder root = getRootFolder();
        Folder folder = find(root, path);
        Folder dest = find(root, destPath);
        // The name clash at the destination is checked before the into-itself check. Both checks
        // run before anything is changed, so a refused move leaves the file untouched.
        if (dest.getSubFolders().containsKey(folder.getName())) {
            throw new FolderOperationException(ConnectionsResources.format("FOLDER_EXISTS", destPath + "/" + folder.getName()));
        }
        // The trailing slashes make this a whole-name prefix test. Moving "a" into "a/b" or into
        // "a" itself is refused, while moving it into a sibling "ab" is allowed.
        if ((PathsUtils.normalizeFolderPath(destPath) + "/").startsWith(PathsUtils.normalizeFolderPath(path) + "/")) {
            throw new FolderOperationException(ConnectionsResources.format("FOLDER_INTO_ITSELF", path, destPath));
        }
        parentOf(root, path).getSubFolders().remove(folder.getName());
        dest.getSubFolders().put(folder.getName(), folder);
        save(root);
    }

    public void renameFolder(String path, String newName) {
        Folder root = getRootFolder();
        Folder folder = find(root, path);
        Folder parent = parentOf(root, path);
        // Only siblings under the same parent are checked. Renaming to the folder's current name
        // also hits this and is refused.
        if (parent.getSubFolders().containsKey(newName)) {
            throw new FolderOperationException(ConnectionsResources.format("FOLDER_EXISTS", newName));
        }
        // A new Folder carries the new name. It takes over the old folder's subfolders and
        // connections, then replaces the old entry in the parent's map.
        Folder renamed = new Folder(newName);
        renamed.getSubFolders().putAll(folder.getSubFolders());
        renamed.addConnections(folder.getConnections());
        parent.getSubFolders().remove(folder.getName());
        parent.getSubFolders().put(newName, renamed);
        save(root);
    }

    /** Puts the stored connection into the folder (out of any other), making the folder where there is none. */
    public void addConnection(String folderPath, String connectionName) {
        Connections.Identifier id = identifierOf(connectionName);
        Folder root = getRootFolder();
        Folder folder = root;
        String normalized = PathsUtils.normalizeFolderPath(folderPath);
        // An empty or null path leaves folder at the root, so the connection is held by the root
        // and stands at the top level.
        for (String name : normalized == null || normalized.isEmpty() ? new String[0] : normalized.split("/")) {
            folder = folder.getSubFolders().computeIfAbsent(name, Folder::new);
        }
        // The identifier is removed everywhere before it is added here, so the connection ends up
        // in exactly one folder, even when it is re-added to the folder it was in.
        removeEverywhere(root, id);
        folder.getConnections().add(id);
        save(root);
    }

    public void moveConnection(String connectionName, String destPath) {
        // Unlike addConnection, a move requires the destination to exist already: find throws
        // instead of creating it. The tree is then read again inside addConnection.
        find(getRootFolder(), destPath);
        addConnection(destPath, connectionName);
    }

    /** Gives the stored connection another name (the folders keep it: they hold its identifier). */
    public void renameConnection(String connectionName, String newName) {
        Connections.Identifier id = identifierOf(connectionName);
        // The new name must not already be the name of another stored connection. The old name
        // must exist, or identifierOf has already thrown.
        if (reference(newName) != null) {
            throw new FolderOperationException(ConnectionsResources.format("CONNECTION_EXISTS", newName));
        }
        ConnectionDefinition def = storage.loadConnection(id.toString());
        try {
            // Only the display-name property is rewritten under the same identifier, which is why
            // no folder needs saving.
            storage.storeObject(id, ConnectionDefinition.DBTOOLS_PROPERTIES,
                    def.getDbtoolsProperties().toBuilder().set(PropertyNames.DISPLAY_NAME_KEY, newName).build(),
                    (props, out) -> ConnectionDefinition.outputProperties(props, out));
        } catch (StoreException e) {
            throw new FolderOperationException(e.getMessage());
        }
    }

    /** Deletes the stored connection and takes it out of its folder. */
    public void deleteConnection(String connectionName) {
        // The identifier is looked up before the delete, since reference finds the connection by
        // its stored name.
        Connections.Identifier id = identifierOf(connectionName);
        try {
            storage.deleteConnection(connectionName);
        } catch (IOException e) {
            throw new FolderOperationException(e.getMessage());
        }
        Folder root = getRootFolder();
        // The file is written only when some folder actually held the connection.
        if (removeEverywhere(root, id)) {
            save(root);
        }
    }

    private ConnectionReference reference(String connectionName) {
        // This is a linear scan that loads every connection directory's reference. A null name
        // never matches.
        for (String dir : storage.listConnectionDirectories()) {
            ConnectionReference ref = storage.loadConnectionReference(dir);
            if (ref != null && connectionName != null && connectionName.equals(ref.getConnectionName())) {
                return ref;
            }
        }
        return null;
    }

    private Connections.Identifier identifierOf(String connectionName) {
        ConnectionReference ref = reference(connectionName);
        if (ref == null) {
            throw new FolderOperationException(ConnectionsResources.format("NO_SUCH_CONNECTION", connectionName));
        }
        return ref.getConnectionIdentifier();
    }

    private static String requirePath(String path) {
        String normalized = PathsUtils.normalizeFolderPath(path);
        if (normalized == null || normalized.isEmpty()) {
            throw new FolderOperationException(ConnectionsResources.format("INVALID_FOLDER_PATH", path));
        }
        return normalized;
    }

    private static Folder find(Folder root, String path) {
        return FolderUtils.findFolder(root, path).orElseThrow(
                () -> new NoSuchConnectionFolderException(ConnectionsResources.format("NO_SUCH_FOLDER", path)));
    }

    private static Folder parentOf(Folder root, String path) {
        String normalized = requirePath(path);
        int slash = normalized.lastIndexOf('/');
        // A top-level path such as "a" has the root as parent, while "a/b/c" has the folder "a/b".
        return slash < 0 ? root : find(root, normalized.substring(0, slash));
    }

    private static boolean removeEverywhere(Folder folder, Connections.Identifier id) {
        boolean removed = folder.getConnections().remove(id);
        for (Folder sub : folder.getSubFolders().values()) {
            // Using |= rather than || keeps searching every subfolder, so every copy of the
            // identifier in the tree is removed.
            removed |= removeEverywhere(sub, id);
        }
        return removed;
    }

    private static void read(JsonNode node, Folder folder) {
        JsonNode conns = node.get("connections");
        if (conns != null) {
            // Each element of "connections" is read as text and turned back into an identifier.
            // Missing "connections" or "folders" keys just leave the folder empty.
            conns.forEach(c -> folder.getConnections().add(ConnectionIdentifiers.createIdentifier(c.asText())));
        }
        JsonNode subs = node.get("folders");
        if (subs != null) {
            Iterator<Map.Entry<String, JsonNode>> it = subs.fields();
            while (it.hasNext()) {
                Map.Entry<String, JsonNode> e = it.next();
                Folder sub = new Folder(e.getKey());
                read(e.getValue(), sub);
                folder.getSubFolders().put(e.getKey(), sub);
            }
        }
    }

    private static ObjectNode write(Folder folder) {
        ObjectNode node = MAPPER.createObjectNode();
        // withArray creates "connections" only when the first connection is added, so an empty
        // folder is written without it. read accepts that.
        folder.getConnections().forEach(c -> node.withArray("connections").add(c.toString()));
        // "folders" is always written, empty for a leaf, and maps each subfolder name to its own
        // node, mirroring read.
        ObjectNode subs = node.putObject("folders");
        folder.getSubFolders().forEach((name, sub) -> subs.set(name, write(sub)));
        return node;
    }

    private void save(Folder root) {
        // The file is resolved relative to the store through the storage. The tree is written
        // pretty-printed in full, replacing the stored tree.
        try (java.io.OutputStream out = storage.resolve(Path.of(FOLDERS_FILE))) {
            MAPPER.writerWithDefaultPrettyPrinter().writeValue(out, write(root));
        } catch (IOException e) {
            throw new FolderOperationException(e.getMessage());
        }
    }
}
