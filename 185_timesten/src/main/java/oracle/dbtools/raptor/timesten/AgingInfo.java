package oracle.dbtools.raptor.timesten;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Hashtable;

import oracle.dbtools.raptor.utils.DBObject;

/**
 * Reads the aging policy of a table (of a cache group: of its root table) from the database's
 * dictionary, as the describe command reads it (sys.tables: the LRU and time based flags, the
 * enabled flag, lifetime and cycle with their units): "TYPE" ("LRU" or "TIME", absent without a
 * policy), "STATEv" ("on"/"off"), "LIFETIME", "LIFETIME UNIT", "CYCLE", "CYCLE UNIT", "ROOT_TABLE",
 * and the table's timestamp and date columns, the candidates of time based aging, as
 * "ALL TIMESTAMP COLS0", "ALL TIMESTAMP COLS1", ...
 */
public class AgingInfo {
    private static final int AGING_LRU = 2048;
    private static final int AGING_TIMEBASED = AGING_LRU << 1;
    private static final int AGING_ENABLED = AGING_TIMEBASED << 2;
    private static final String[] UNITS = { "TimesTen.common.days", "TimesTen.common.hours", "TimesTen.common.minutes" };
    private static final String AGING_SQL = "select t.sys25, t.sys47, t.sys49, t.sys48, t.sys50 from sys.tables t where rtrim(t.tblowner) = ? and rtrim(t.tblname) = ?";

    public static Hashtable<String, String> getAgingInfo(DBObject dbo) throws SQLException {
        Hashtable<String, String> info = new Hashtable<String, String>();
        String owner = dbo.getSchemaName();
        String table = dbo.getObjectName();
        if (!"TABLE".equalsIgnoreCase(dbo.getObjectType())) {
            Hashtable<String, String> cg = CacheInfo.getCacheInfo(dbo);
            if (cg.get("ROOT TABLE NAME") != null) {
                owner = cg.get("ROOT SCHEMA NAME");
                table = cg.get("ROOT TABLE NAME");
            }
        }
        info.put("ROOT_TABLE", table);
        Connection conn = dbo.getConnection();
        try (PreparedStatement ps = conn.prepareStatement(AGING_SQL)) {
            ps.setString(1, owner);
            ps.setString(2, table);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    int flags = rs.getInt(1);
                    if ((flags & (AGING_LRU | AGING_TIMEBASED)) != 0) {
                        info.put("TYPE", (flags & AGING_LRU) != 0 ? "LRU" : "TIME");
                        info.put("STATEv", (flags & AGING_ENABLED) != 0 ? "on" : "off");
                    }
                    if ((flags & AGING_TIMEBASED) != 0) {
                        info.put("LIFETIME", rs.getString(2));
                        info.put("LIFETIME UNIT", unit(rs.getInt(3)));
                        info.put("CYCLE", rs.getString(4));
                        info.put("CYCLE UNIT", unit(rs.getInt(5)));
                    }
                }
            }
        }
        DatabaseMetaData md = conn.getMetaData();
        int i = 0;
        try (ResultSet rs = md.getColumns(null, owner, table, "%")) {
            while (rs.next()) {
                int type = rs.getInt("DATA_TYPE");
                if ((type == Types.TIMESTAMP || type == Types.DATE) && table.equals(rs.getString("TABLE_NAME"))
                        && owner.equals(rs.getString("TABLE_SCHEM"))) { // the names are patterns
                    info.put("ALL TIMESTAMP COLS" + i++, rs.getString("COLUMN_NAME"));
                }
            }
        }
        return info;
    }

    /**
     * The database's thresholds of usage based aging, from its built-in procedure
     * ttAgingLRUConfig: the low and the high usage threshold (percent) and the aging cycle.
     */
    public static String[] getLRUThreshold(DBObject dbo) {
        String[] values = { "", "", "" };
        try (CallableStatement cs = dbo.getConnection().prepareCall("call ttAgingLRUConfig()")) {
            if (cs.execute()) {
                try (ResultSet rs = cs.getResultSet()) {
                    if (rs.next()) {
                        for (int i = 0; i < values.length; i++) {
                            values[i] = rs.getString(i + 1);
                        }
                    }
                }
            }
        } catch (SQLException e) {
            java.util.logging.Logger.getLogger(AgingInfo.class.getName()).log(java.util.logging.Level.WARNING, e.getMessage(), e);
        }
        return values;
    }

    private static String unit(int code) {
        return code >= 0 && code < UNITS.length ? Messages.getString(UNITS[code]) : null;
    }
}
