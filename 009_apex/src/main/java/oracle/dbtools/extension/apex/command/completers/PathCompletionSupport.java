/*
 * Splits a partly typed file path into the directory to list and the partial name to match,
 * resolves that directory against a working directory, and expands a leading tilde to the
 * user.home directory. getSuggestionBase, getChildPrefix and expandTilde recognise only the
 * platform separator, so input should pass through normalizeSeparators first.
 */
package oracle.dbtools.extension.apex.command.completers;

import java.io.File;
import java.nio.file.Path;

final class PathCompletionSupport {

    private static final String USER_HOME_PROPERTY = "user.home";

    private PathCompletionSupport() {
    }

    static String normalizeSeparators(String prefix) {
        return prefix.replace('/', File.separatorChar);
    }

    /**
     * Keeps everything up to and including the last separator. On a slash platform, "src/ma" gives
     * "src/", "src/" stays as it is, and a bare "foo" gives the empty base.
     */
    static String getSuggestionBase(String normalizedPrefix) {
        if (normalizedPrefix.isEmpty()) {
            return "";
        }

        int separatorIndex = normalizedPrefix.lastIndexOf(File.separatorChar);
        if (normalizedPrefix.endsWith(String.valueOf(File.separatorChar))) {
            return normalizedPrefix;
        }
        if (separatorIndex >= 0) {
            return normalizedPrefix.substring(0, separatorIndex + 1);
        }
        return "";
    }

    /**
     * Returns the part that getSuggestionBase leaves off, so the two together rebuild the input:
     * "src/ma" gives "ma", and a trailing separator gives "".
     */
    static String getChildPrefix(String normalizedPrefix) {
        if (normalizedPrefix.isEmpty()) {
            return "";
        }

        int separatorIndex = normalizedPrefix.lastIndexOf(File.separatorChar);
        if (normalizedPrefix.endsWith(String.valueOf(File.separatorChar))) {
            return "";
        }
        if (separatorIndex >= 0) {
            return normalizedPrefix.substring(separatorIndex + 1);
        }
        return normalizedPrefix;
    }

    /**
     * An empty or null base returns cwd as given, without normalize; a relative "../c/" against
     * /a/b resolves to /a/c.
     */
    static Path resolveSearchDirectory(Path cwd, String suggestionBase) {
        if (suggestionBase == null || suggestionBase.isEmpty()) {
            return cwd;
        }

        Path candidate = Path.of(suggestionBase);
        if (candidate.isAbsolute()) {
            return candidate.normalize();
        }
        return cwd.resolve(suggestionBase).normalize();
    }

    /**
     * Only "~" alone or "~" followed by the separator is expanded, so "~user" is returned
     * unchanged; "~/" yields the bare home directory.
     */
    static String expandTilde(String path) {
        if (path == null || path.isEmpty()) {
            return path;
        }

        Path userHome = Path.of(System.getProperty(USER_HOME_PROPERTY));
        if (path.equals("~")) {
            return userHome.toString();
        }

        String homePrefix = "~" + File.separator;
        if (!path.startsWith(homePrefix)) {
            return path;
        }

        String relativePath = path.substring(homePrefix.length());
        return relativePath.isEmpty() ? userHome.toString() : userHome.resolve(relativePath).toString();
    }
}
