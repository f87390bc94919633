package oracle.dbtools.db;

import oracle.dbtools.common.utils.Version;

/**
 * The database version of an identified connection (read once per connection by {@link DBUtil}).
 */
public final class VersionTracker {
    private VersionTracker() {
    }

    public static Version getDbVersion(ConnectionIdentifier id) {
        return DBUtil.getDbVersion(id.getConnection());
    }

    /** True when the version lies between the bounds (either may be null: no bound). */
    public static boolean checkVersion(ConnectionIdentifier id, Version maxVersion, Version minVersion) {
        return DBUtil.checkVersion(id.getConnection(), maxVersion, minVersion);
    }

    /** True when the version (a driver's, say) lies between the bounds (either may be null: no bound). */
    public static boolean checkVersion(Version version, Version maxVersion, Version minVersion) {
        return DBUtil.checkVersion(version, maxVersion, minVersion);
    }
}
