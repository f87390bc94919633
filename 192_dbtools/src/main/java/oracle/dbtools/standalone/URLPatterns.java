package oracle.dbtools.standalone;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * URL pattern handling utilities.
 */
abstract class URLPatterns {
    /**
     * Prevent public instantiation of utility class.
     */
    private URLPatterns() {
    }

    /**
     * Verify that the target URL satisfies the given URL pattern. The pattern
     * may be a complete literal path, a general wildcard match, a filename
     * extension, or a specific path prefix.
     *
     * @param pattern URL pattern to test against.
     * @param target Target URL.
     *
     * @return true if URL match complete, false otherwise.
     */
    static boolean matches(String pattern, final String target) {
        // Everything matches
        Matcher m = EVERYTHING_PATTERN.matcher(pattern);

        if (m.matches()) {
            return true;
        }

        // Path prefix match
        m = PATH_PATTERN.matcher(pattern);

        if (m.matches()) {
            pattern = m.group(1);

            if (target.equals(pattern) || target.startsWith(pattern.endsWith("/") ? pattern : pattern + "/")) {
                return true;
            } else {
                return false;
            }
        }

        // File extension match
        m = EXTENSION_PATTERN.matcher(pattern);

        if (m.matches()) {
            // For example, "*.js" becomes ".js", which matches "/a/b.js" but not "/a/b.json".
            pattern = m.group(1);

            if (target.endsWith(pattern)) {
                return true;
            } else {
                return false;
            }
        }

        // All other cases, trivial equality
        return pattern.equals(target);
    }

    /**
     * Pattern indicates that all content matches.
     */
    private static final Pattern EVERYTHING_PATTERN = Pattern.compile("^/\\*$");

    /**
     * Pattern used to determine if URL pattern is a file extension. If so,
     * capture the extension following the leading '*'.
     */
    private static final Pattern EXTENSION_PATTERN = Pattern.compile("^\\*(\\..*)$");

    /**
     * Pattern used to determine if URL pattern is a wildcard path. If so,
     * capture the leading portion before the trailing '/*'.
     */
    private static final Pattern PATH_PATTERN = Pattern.compile("^(/.*)/\\*$");
}
