package oracle.dbtools.metadata.createRepository;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The repository's MIGRATION routines that the workbench calls ({call ? := MIGRATION.NAME(...)}),
 * run inside the program's own database as its Java procedures (CREATE_REPOSITORY.sql declares
 * them), the function's result being their first (OUT) parameter. They work on the repository
 * through the database's own connection.
 */
public final class MigrationRoutines {
    private static final String[][] COUNTS = { { "NUM_SCHEMAS", "MD_SCHEMAS" }, { "NUM_TABLES", "MD_TABLES" },
            { "NUM_COLUMNS", "MD_COLUMNS" }, { "NUM_INDEXES", "MD_INDEXES" }, { "NUM_CONSTRAINTS", "MD_CONSTRAINTS" },
            { "NUM_VIEWS", "MD_VIEWS" }, { "NUM_TRIGGERS", "MD_TRIGGERS" }, { "NUM_STORED_PROGRAMS", "MD_STORED_PROGRAMS" } };

    private MigrationRoutines() {
    }

    /**
     * MIGRATION.GATHERCONNECTIONSTATS: counts the catalogs, schemas, tables, columns, indexes,
     * constraints, views, triggers and stored programs of a model into its NUM_ columns; its
     * result is the number of objects counted.
     */
    public static void gatherConnectionStats(int[] result, int connectionId, String params) throws SQLException {
        Connection c = DriverManager.getConnection("jdbc:default:connection");
        int total = 0;
        StringBuilder update = new StringBuilder("UPDATE MD_CONNECTIONS SET NUM_CATALOGS = ?");
        int[] values = new int[COUNTS.length + 1];
        values[0] = count(c, "SELECT COUNT(*) FROM MD_CATALOGS WHERE CONNECTION_ID_FK = ?", connectionId);
        for (int i = 0; i < COUNTS.length; i++) {
            update.append(", ").append(COUNTS[i][0]).append(" = ?");
            values[i + 1] = count(c, "SELECT COUNT(*) FROM MGV_ALL_DETAILS WHERE CONNID = ? AND OBJTYPE = '" + COUNTS[i][1] + "'", connectionId);
        }
        update.append(" WHERE ID = ?");
        try (PreparedStatement ps = c.prepareStatement(update.toString())) {
            for (int i = 0; i < values.length; i++) {
                ps.setInt(i + 1, values[i]);
                total += values[i];
            }
            ps.setInt(values.length + 1, connectionId);
            ps.executeUpdate();
        }
        result[0] = total;
    }

    private static int count(Connection c, String sql, int id) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setInt(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                return rs.getInt(1);
            }
        }
    }
}
