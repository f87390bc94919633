package oracle.dbtools.raptor.utils;

/**
 * The Oracle environment of this machine (ORACLE_SID, ORACLE_HOME, ...), as the process's
 * environment gives it.
 */
public final class OracleEnvHelper {
    private OracleEnvHelper() {
    }

    /** The value of the named environment variable, or null when it is not set or empty. */
    public static String getOracleEnv(String name) {
        String value = System.getenv(name);
        return value == null || value.isEmpty() ? null : value;
    }
}
