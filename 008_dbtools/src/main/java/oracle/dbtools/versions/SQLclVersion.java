package oracle.dbtools.versions;

import java.time.LocalDateTime;

/**
 * The version of the command line. No build metadata ships with the sources, so the version is
 * taken from the time the program started ({@link FallbackVersion}).
 */
public final class SQLclVersion {
    private static final FallbackVersion FALLBACK = FallbackVersion.of(LocalDateTime.now());

    /** The short version, e.g. "24.2". */
    public static final String VERSION = FALLBACK.shortVersion();

    private SQLclVersion() {
    }

    public static String getSQLclVersion() {
        return FALLBACK.version();
    }

    public static String getSQLclBuildVersion() {
        return FALLBACK.buildVersion();
    }
}
