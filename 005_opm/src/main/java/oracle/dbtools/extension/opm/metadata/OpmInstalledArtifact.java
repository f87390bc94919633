/*
 * Tracks which artifact versions are installed in which schema, one object per row of
 * DBTOOLS$OPM_INSTALLED_ARTIFACT. A row is identified by schema name, artifact id and version
 * together. Insert, update and deactivate all require those three; update and deactivate bind them
 * after the changed columns. Static helpers report whether a given version is installed and list
 * the rows of one schema, returning nothing when the table is absent. Every statement comes from
 * OPMCommandQueries.xml by key, and each bind method's order must match the placeholders of its
 * statement.
 */
package oracle.dbtools.extension.opm.metadata;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.extension.opm.utils.QueryUtils;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.query.QueryXMLSupport;

public class OpmInstalledArtifact {

    private static final String QUERY_INSERT = "OPM_INSTALLED_INSERT";
    private static final String QUERY_UPDATE = "OPM_INSTALLED_UPDATE";
    private static final String QUERY_DEACTIVATE = "OPM_INSTALLED_DEACTIVATE";
    private static final String QUERY_EXISTS = "OPM_INSTALLED_EXISTS";
    private static final String QUERY_LIST = "OPM_INSTALLED_LIST";

    /**
     * schemaName, artifactId and artifactVer together form the key that every bind method
     * requires.
     */
    private String schemaName;
    private String artifactId;
    private String artifactName;
    private String artifactVer;
    private String bundle;
    private String checksum;
    private OffsetDateTime installedTs;
    private String installedBy;
    private OffsetDateTime uninstalledTs;
    private String uninstalledBy;
    /**
     * Flag kept as text; insert binds "Y" when it is unset, while update binds whatever is held,
     * including null.
     */
    private String active;
    private String source;

    /**
     * Copies every column as stored, with no defaults; the timestamps come back as OffsetDateTime
     * through getObject.
     */
    public static OpmInstalledArtifact fromResultSet(ResultSet rs) throws SQLException {
        OpmInstalledArtifact artifact = new OpmInstalledArtifact();
        artifact.schemaName = rs.getString("schema_name");
        artifact.artifactId = rs.getString("artifact_id");
        artifact.artifactName = rs.getString("artifact_name");
        artifact.artifactVer = rs.getString("artifact_ver");
        artifact.bundle = rs.getString("bundle");
        artifact.checksum = rs.getString("checksum");
        artifact.installedTs = rs.getObject("installed_ts", OffsetDateTime.class);
        artifact.installedBy = rs.getString("installed_by");
        artifact.uninstalledTs = rs.getObject("uninstalled_ts", OffsetDateTime.class);
        artifact.uninstalledBy = rs.getString("uninstalled_by");
        artifact.active = rs.getString("active");
        artifact.source = rs.getString("source");
        return artifact;
    }

    public PreparedStatement prepareInsert(Connection conn) throws SQLException {
        String sql = getSql(conn, QUERY_INSERT);
        return conn.prepareStatement(sql);
    }

    public PreparedStatement prepareUpdate(Connection conn) throws SQLException {
        String sql = getSql(conn, QUERY_UPDATE);
        return conn.prepareStatement(sql);
    }

    public PreparedStatement prepareDeactivate(Connection conn) throws SQLException {
        String sql = getSql(conn, QUERY_DEACTIVATE);
        return conn.prepareStatement(sql);
    }

    /**
     * Each write method opens its statement, binds it and returns the affected row count. The
     * statement is closed even when binding or execution throws.
     */
    public int insert(Connection conn) throws SQLException {
        try (PreparedStatement ps = prepareInsert(conn)) {
            bindForInsert(ps);
            return ps.executeUpdate();
        }
    }

    public int update(Connection conn) throws SQLException {
        try (PreparedStatement ps = prepareUpdate(conn)) {
            bindForUpdate(ps);
            return ps.executeUpdate();
        }
    }

    public int deactivate(Connection conn) throws SQLException {
        try (PreparedStatement ps = prepareDeactivate(conn)) {
            bindForDeactivate(ps);
            return ps.executeUpdate();
        }
    }

    public static boolean isInstalled(Connection conn,
                                      String schemaName,
                                      String artifactId,
                                      String artifactVer) throws SQLException {
        String sql = getSql(conn, QUERY_EXISTS);
        DBUtil db = DBUtil.getInstance(conn);
        // Map.of rejects null values with a NullPointerException, so all three key parts must be
        // non-null; the query receives them by name.
        String count = db.executeReturnOneCol(sql, Map.of(
                "SCHEMA_NAME", schemaName,
                "ARTIFACT_ID", artifactId,
                "ARTIFACT_VER", artifactVer
        ));
        // A null or blank count means not installed, and any number above zero means at least one
        // matching row: "1" gives true and "0" gives false.
        if (count == null || count.isBlank()) {
            return false;
        }
        return Integer.parseInt(count.trim()) > 0;
    }

    /**
     * Same count check as for the action table, aimed at DBTOOLS$OPM_INSTALLED_ARTIFACT;
     * listInstalled relies on it to avoid querying a missing table.
     */
    public static boolean installedArtifactTableExists(Connection conn) throws SQLException {
        String sql = getSql(conn, "TABLE_EXISTS");
        DBUtil db = DBUtil.getInstance(conn);
        String count = db.executeReturnOneCol(sql, Map.of("TABLE_NAME", "DBTOOLS$OPM_INSTALLED_ARTIFACT"));
        if (count == null || count.isBlank()) {
            return false;
        }
        return Integer.parseInt(count.trim()) > 0;
    }
    
    public static List<OpmInstalledArtifact> listInstalled(Connection conn, String schemaName) throws SQLException {
        // When the table is absent the result is an immutable empty list, otherwise a mutable
        // ArrayList, so callers cannot count on being able to modify it.
        if (!installedArtifactTableExists(conn)) {
            return List.of();
        }
    	String sql = getSql(conn, QUERY_LIST);

        List<OpmInstalledArtifact> artifacts = new ArrayList<>();

        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            // The list query takes only the schema name, as its single positional parameter.
            ps.setString(1, schemaName);

            try (ResultSet rs = ps.executeQuery()) {
                // Rows are kept in the order the query returns them.
                while (rs.next()) {
                    artifacts.add(fromResultSet(rs));
                }
            }
        }

        return artifacts;
    }

    public void bindForInsert(PreparedStatement ps) throws SQLException {
        if (schemaName == null || artifactId == null || artifactVer == null) {
            throw new IllegalStateException("schemaName, artifactId, and artifactVer are required");
        }
        // Twelve placeholders with the key parts among them: schema, id, name, version, bundle,
        // checksum, installed time, installed by, uninstalled time, uninstalled by, active flag,
        // source.
        int i = 1;
        ps.setString(i++, schemaName);
        ps.setString(i++, artifactId);
        ps.setString(i++, artifactName);
        ps.setString(i++, artifactVer);
        ps.setString(i++, bundle);
        ps.setString(i++, checksum);
        // An unset install time becomes the current time when bound.
        ps.setObject(i++, installedTs != null ? installedTs : OffsetDateTime.now());
        ps.setString(i++, installedBy);
        ps.setObject(i++, uninstalledTs);
        ps.setString(i++, uninstalledBy);
        // New rows default to active "Y" when the field is unset.
        ps.setString(i++, active != null ? active : "Y");
        ps.setString(i++, source);
    }

    public void bindForUpdate(PreparedStatement ps) throws SQLException {
        if (schemaName == null || artifactId == null || artifactVer == null) {
            throw new IllegalStateException("schemaName, artifactId, and artifactVer are required");
        }
        // Nine changed columns fill positions 1 to 9, then the key fills 10 to 12. Nothing
        // defaults here, so unset fields are bound as null.
        int i = 1;
        ps.setString(i++, artifactName);
        ps.setString(i++, bundle);
        ps.setString(i++, checksum);
        ps.setObject(i++, installedTs);
        ps.setString(i++, installedBy);
        ps.setObject(i++, uninstalledTs);
        ps.setString(i++, uninstalledBy);
        ps.setString(i++, active);
        ps.setString(i++, source);
        ps.setString(i++, schemaName);
        ps.setString(i++, artifactId);
        ps.setString(i++, artifactVer);
    }

    public void bindForDeactivate(PreparedStatement ps) throws SQLException {
        if (schemaName == null || artifactId == null || artifactVer == null) {
            throw new IllegalStateException("schemaName, artifactId, and artifactVer are required");
        }
        // Five placeholders: uninstall time, uninstalled by, then the three key parts; no other
        // field of the object is bound.
        int i = 1;
        // An unset uninstall time becomes the current time when bound.
        ps.setObject(i++, uninstalledTs != null ? uninstalledTs : OffsetDateTime.now());
        ps.setString(i++, uninstalledBy);
        ps.setString(i++, schemaName);
        ps.setString(i++, artifactId);
        ps.setString(i++, artifactVer);
    }

    /**
     * Same lookup as in the action class: the query file is read through QueryUtils on every call,
     * and a missing or blank statement for the key raises SQLException.
     */
    private static String getSql(Connection conn, String queryType) throws SQLException {
        QueryXMLSupport xml = QueryUtils.getXMLQueries(OpmInstalledArtifact.class.getClassLoader(),
                "oracle/dbtools/extension/opm/xml/OPMCommandQueries.xml");
        Query q = xml.getQuery(queryType, conn);
        if (q == null || q.getSql() == null || q.getSql().isBlank()) {
            throw new SQLException("Missing SQL for queryType: " + queryType);
        }
        return q.getSql();
    }

    public String getSchemaName() {
        return schemaName;
    }

    public void setSchemaName(String schemaName) {
        this.schemaName = schemaName;
    }

    public String getArtifactId() {
        return artifactId;
    }

    public void setArtifactId(String artifactId) {
        this.artifactId = artifactId;
    }

    public String getArtifactName() {
        return artifactName;
    }

    public void setArtifactName(String artifactName) {
        this.artifactName = artifactName;
    }

    public String getArtifactVer() {
        return artifactVer;
    }

    public void setArtifactVer(String artifactVer) {
        this.artifactVer = artifactVer;
    }

    public String getBundle() {
        return bundle;
    }

    public void setBundle(String bundle) {
        this.bundle = bundle;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public OffsetDateTime getInstalledTs() {
        return installedTs;
    }

    public void setInstalledTs(OffsetDateTime installedTs) {
        this.installedTs = installedTs;
    }

    public String getInstalledBy() {
        return installedBy;
    }

    public void setInstalledBy(String installedBy) {
        this.installedBy = installedBy;
    }

    public OffsetDateTime getUninstalledTs() {
        return uninstalledTs;
    }

    public void setUninstalledTs(OffsetDateTime uninstalledTs) {
        this.uninstalledTs = uninstalledTs;
    }

    public String getUninstalledBy() {
        return uninstalledBy;
    }

    public void setUninstalledBy(String uninstalledBy) {
        this.uninstalledBy = uninstalledBy;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
