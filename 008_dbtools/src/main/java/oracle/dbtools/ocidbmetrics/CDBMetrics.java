package oracle.dbtools.ocidbmetrics;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The core metrics OCIDBMETRICS collects from the database's dictionary: one query a file (each
 * row a metric: NAME, VALUE, DIMENSIONS as a JSON object), the tables they read, and the script
 * that lets a user read them.
 */
public class CDBMetrics {
    private static final List<String> FILES = Arrays.asList("sysmetric.sql", "sessions.sql", "tablespace_usage.sql");

    /** The tables the metric files read (one collection user needs to read each). */
    private static final List<String> TABLES = Arrays.asList("DBA_TABLESPACE_USAGE_METRICS", "V$DATABASE", "V$SESSION",
            "V$SYSMETRIC");

    public List<String> getFiles() {
        return FILES;
    }

    /**
     * The query of a metric file. The files name the dictionary's views through their public
     * synonyms, so they run the same in any schema.
     */
    public String getSQL(String schema, String name) throws IOException {
        try (InputStream in = CDBMetrics.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new IOException(name);
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The grants a DBA runs so that the user can collect the metrics. */
    public String getSetupScript(String username) {
        StringBuilder script = new StringBuilder("grant create session to " + username + ";\n");
        for (String table : TABLES) {
            // a V$ view is granted through the view it stands for
            script.append("grant select on ").append(table.replace("V$", "V_$").toLowerCase(Locale.ROOT)).append(" to ")
                    .append(username).append(";\n");
        }
        return script.toString();
    }
}
