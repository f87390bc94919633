/*
 * Records the tables chosen for a readiness session by batch-inserting one row per table name,
 * using a named query loaded for the given connection.
 */
package oracle.dbtools.extension.nl2sql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Objects;

class ReadinessSessionObjectRepository {
    private static final String TABLE_OBJECT_TYPE = "TABLE";

    /**
     * Does nothing when sessionId is null. Each row binds the same four values twice, at positions
     * 1–4 and 5–8. A null table name throws before executeBatch runs, and an empty list still
     * executes an empty batch.
     */
    void appendSelectedSessionObjects(
            Connection conn,
            Long sessionId,
            String currentSchema,
            List<String> tableNames) throws SQLException {
        if (sessionId == null) {
            return;
        }

        try (PreparedStatement insertPs = conn.prepareStatement(
                Nl2SqlQueryUtils.getXmlQueries().getQuery("insertReadinessSessionObjectQuery", conn).getSql())) {
            for (String tableName : tableNames) {
                insertPs.setLong(1, sessionId);
                insertPs.setString(2, currentSchema);
                insertPs.setString(3, Objects.requireNonNull(tableName, "tableName"));
                insertPs.setString(4, TABLE_OBJECT_TYPE);
                insertPs.setLong(5, sessionId);
                insertPs.setString(6, currentSchema);
                insertPs.setString(7, tableName);
                insertPs.setString(8, TABLE_OBJECT_TYPE);
                insertPs.addBatch();
            }
            insertPs.executeBatch();
        }
    }
}
