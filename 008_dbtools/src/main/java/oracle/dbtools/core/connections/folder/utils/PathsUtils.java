package oracle.dbtools.core.connections.folder.utils;

/** Folder paths of the connection store: names joined by '/'. */
public final class PathsUtils {
    private PathsUtils() {
    }

    /** The path without blanks and slashes at its ends and without empty names ("/a//b/" is "a/b"); null stays null. */
    public static String normalizeFolderPath(String path) {
        if (path == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String part : path.trim().split("/+")) {
            if (!part.trim().isEmpty()) {
                sb.append(sb.length() == 0 ? "" : "/").append(part.trim());
            }
        }
        return sb.toString();
    }
}
