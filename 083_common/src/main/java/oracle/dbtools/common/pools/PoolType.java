package oracle.dbtools.common.pools;

import java.util.Arrays;
import java.util.List;

public enum PoolType {
    /**
     * A connection for use only by ORDS to pick up the APEX listener application files from the database
     */
    APEX_LISTENER("_al"),

    /**
     * A connection to any schema the ORDS_PUBLIC_USER can proxy into.
     */
    APEX_REST_PUBLIC_USER("_rt"),

    /**
     * Connection retrieved from a local call
     */
    LOCAL(""),

    /**
     * A connection for use by ORDS to determine all installed schemas with the specified id.
     */
    ORDS_PUBLIC_USER("_pu"),

    /**
     * A connection for to compile and execute procedures in the context of the specified schema.
     */
    PLSQL(""),

    /**
     * Connection retrieved from a remote call
     */
    REMOTE("")
    ;

    public boolean isLegacy() {
        // Every type except LOCAL and REMOTE counts as legacy, including PLSQL.
        return this != LOCAL && this != REMOTE;
    }

    public String poolName(String name) {
        final String basePool = basePoolName(name);
        // For example, "Apex_pu.xml" with APEX_LISTENER gives "apex_al". Only the base part is
        // lower-cased.
        final StringBuilder b = new StringBuilder(name.length());

        b.append(basePool.toLowerCase());
        b.append(suffix);

        return b.toString();
    }

    public static String basePoolName(String name) {
        String basePool = stripFileExtension(name);
        final String suffix = suffix(basePool);

        // Only a known suffix is removed. "my_pool" keeps "_pool", because it is not a pool
        // suffix.
        if (SUFFIXES.contains(suffix)) {
            basePool = basePool.substring(0, basePool.length() - suffix.length());
        }

        return basePool;
    }

    public static final PoolType poolType(CharSequence fileName) {
        final String name = stripFileExtension(fileName);
        final String suffix = suffix(name);

        // Names with no underscore, or with an unknown suffix, default to PLSQL.
        if (suffix == null) {
            return PLSQL;
        }
        for (final PoolType poolType : PoolType.values()) {
            // Empty suffixes are skipped, so LOCAL, PLSQL and REMOTE are never matched from a file
            // name.
            if (!poolType.suffix.isEmpty() && poolType.suffix.equals(suffix)) {
                return poolType;
            }
        }

        return PLSQL;
    }

    private static String suffix(String name) {
        // The suffix is everything from the last underscore on, including the underscore.
        final int index = name.lastIndexOf('_');
        if (index != -1) {
            String text = name.substring(index);
            return text;
        }
        return null;
    }

    private static String stripFileExtension(CharSequence fileName) {
        String text = fileName.toString();

        if (text.endsWith(FILE_EXTENSION)) {
            text = text.substring(0, text.length() - FILE_EXTENSION.length());
        }
        return text;
    }

    PoolType(String suffix) {
        this.suffix = suffix;
    }

    private final String suffix;

    private static final String FILE_EXTENSION = ".xml";

    private static final List<String> SUFFIXES = Arrays.asList(
            PoolType.APEX_LISTENER.suffix,
            PoolType.APEX_REST_PUBLIC_USER.suffix,
            PoolType.ORDS_PUBLIC_USER.suffix);
}
