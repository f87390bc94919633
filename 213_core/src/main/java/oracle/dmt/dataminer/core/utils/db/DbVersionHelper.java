package oracle.dmt.dataminer.core.utils.db;

import oracle.javatools.util.Version;

/**
 * Database version checks: the queries pick their SQL shape from them.
 */
public final class DbVersionHelper {
    private static final Version DB_12_2 = new Version("12.2");

    private DbVersionHelper() {
    }

    /** True for a 12.2 or later database (model views DM$V*, partitioned models). */
    public static boolean isDB122Up(Version dbVersion) {
        return dbVersion != null && dbVersion.compareTo(DB_12_2) >= 0;
    }
}
