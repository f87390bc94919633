package oracle.dbtools.rag.utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Whether the schema holds the annotation package of the AI enrichment tools
 * ({@code METADATA_ANNOTATIONS}, put in by {@code annotation install}), valid.
 */
public final class AIEnrichmentStatusChecker {
    public static final String PACKAGE_NAME = "METADATA_ANNOTATIONS";

    private static final String PACKAGE_QUERY = "select count(*) from user_objects where object_name = ?"
            + " and object_type = 'PACKAGE' and status = 'VALID'";

    private AIEnrichmentStatusChecker() {
    }

    public static boolean isInstalled(Connection conn) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(PACKAGE_QUERY)) {
            ps.setString(1, PACKAGE_NAME);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() && rs.getInt(1) > 0;
            }
        }
    }
}
