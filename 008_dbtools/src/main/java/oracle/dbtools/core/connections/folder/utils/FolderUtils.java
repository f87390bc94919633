package oracle.dbtools.core.connections.folder.utils;

import java.util.Optional;

import oracle.dbtools.core.connections.folder.Folder;

/** Finding folders of the connection store's tree by path. */
public final class FolderUtils {
    private FolderUtils() {
    }

    /** The folder at the path below the root (the root itself for a null or empty path). */
    public static Optional<Folder> findFolder(Folder root, String path) {
        String normalized = PathsUtils.normalizeFolderPath(path);
        Folder folder = root;
        if (normalized != null && !normalized.isEmpty()) {
            for (String name : normalized.split("/")) {
                folder = folder.getSubFolders().get(name);
                if (folder == null) {
                    return Optional.empty();
                }
            }
        }
        return Optional.of(folder);
    }
}
