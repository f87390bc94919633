/*
 * Wraps a JDBC connection and holds an optional schema and graph name, plus factories that return
 * PgqlExecution objects bound to this wrapper. The setters pass a name through
 * DbmsUtils.sanitizeIdentifier and then strip one pair of surrounding double quotes. A null schema
 * is not final: getSchema then falls back to the JDBC connection's current schema on every call.
 * The cache controls only forward this wrapper to static methods, PgqlExecution for translations
 * and PgqlTranslator for graph metadata. The translator parser is initialized in the constructor,
 * so it runs before any statement can be created.
 */
package oracle.pg.rdbms.pgql;

import java.sql.Connection;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PgqlConnection {

    private static Logger ms_log = LoggerFactory.getLogger(PgqlConnection.class);
    private final java.sql.Connection conn;
    /**
     * Null means no explicit schema, and getSchema then asks the JDBC connection instead.
     */
    private String schema;
    private String graph;

    private PgqlConnection(java.sql.Connection conn) {
        this.conn = conn;
        schema = null;
        graph = null;
        // Runs each time a wrapper is built, because getConnection is the only way to obtain one.
        PgqlTranslator.initParser();
    }

    public static PgqlConnection getConnection(Connection conn) {
        return new PgqlConnection(conn);
    }

    public void setSchema(String schema) {
        try {
            // A null argument clears the override. Otherwise, for example, an input that sanitizes
            // to "\"Sales\"" is stored as Sales. A SQLException is rethrown unchecked as
            // PgqlToSqlException.
            this.schema = (schema == null) ? null : stripQuotes(DbmsUtils.sanitizeIdentifier(conn, schema));
        } catch (SQLException ex) {
            throw new PgqlToSqlException(ex);
        }
    }

    public void setGraph(String graph) {
        try {
            this.graph = (graph == null) ? null : stripQuotes(DbmsUtils.sanitizeIdentifier(conn, graph));
        } catch (SQLException ex) {
            throw new PgqlToSqlException(ex);
        }
    }

    private static String stripQuotes(String s) {
        // The pattern needs at least one character between the quotes. An input of just two quote
        // characters is therefore returned unchanged, while "\"A\"" becomes A.
        if (s.matches("^\".+\"$")) {
            return s.substring(1, s.length() - 1);
        } else {
            return s;
        }
    }

    public PgqlStatement createStatement() {
        if (ms_log.isDebugEnabled()) {
            ms_log.debug("returning new PgqlExecution object");
        }
        return new PgqlExecution(this);
    }

    public PgqlPreparedStatement prepareStatement(String pgql) {
        // Uses fixed arguments: timeout 0, parallel 0, dynamic sampling 2, maxResults -1, and null
        // match options and options. The three-argument overload keeps the same numbers and passes
        // its own option strings through.
        return prepareStatement(pgql, 0, 0, 2, -1, null, null);
    }

    public PgqlPreparedStatement prepareStatement(String pgql, String matchOptions, String options) {
        return prepareStatement(pgql, 0, 0, 2, -1, matchOptions, options);
    }

    public PgqlPreparedStatement prepareStatement(String pgql, int timeout, int parallel,
        int dynamicSampling, int maxResults, String matchOptions, String options) {
        if (ms_log.isDebugEnabled()) {
            ms_log.debug("returning new PgqlExecution object");
        }
        return new PgqlExecution(this, pgql, timeout, parallel, dynamicSampling, maxResults,
            matchOptions, options);
    }

    public String getSchema() throws PgqlToSqlException {
        try {
            // An explicitly set schema wins. Without one, conn.getSchema() is queried anew, so a
            // change to the session's current schema is seen by later calls.
            return (schema == null) ? conn.getSchema() : schema;
        } catch (SQLException ex) {
            throw new PgqlToSqlException(ex);
        }
    }

    public String getGraph() {
        return graph;
    }

    public java.sql.Connection getJdbcConnection() {
        return conn;
    }

    public void clearTranslationCache() {
        ms_log.debug("Clearing translation cache");
        PgqlExecution.clearTranslationCache(this);
    }

    public void disableTranslationCache() {
        ms_log.debug("Disabling translation cache");
        PgqlExecution.disableTranslationCache(this);
    }

    public void enableTranslationCache() {
        ms_log.debug("Enabling translation cache");
        PgqlExecution.enableTranslationCache(this);
    }

    public void setTranslationCacheMaxCapacity(int maxCapacity) {
        ms_log.debug("Setting translation cache max capacity to " + maxCapacity);
        PgqlExecution.setTranslationCacheMaxCapacity(this, maxCapacity);
    }

    public void clearGraphMetadataCache() {
        ms_log.debug("Clearing graph metadata cache");
        PgqlTranslator.clearGraphMetadataCache(this);
    }

    public void disableGraphMetadataCache() {
        ms_log.debug("Disabling graph metadata cache");
        PgqlTranslator.disableGraphMetadataCache(this);
    }

    public void enableGraphMetadataCache() {
        ms_log.debug("Enabling graph metadata cache");
        PgqlTranslator.enableGraphMetadataCache(this);
    }

    public void setGraphMetadataCacheMaxCapacity(int maxCapacity) {
        ms_log.debug("Setting graph metadata cache max capacity to " +  maxCapacity);
        PgqlTranslator.setGraphMetadataCacheMaxCapacity(this, maxCapacity);
    }
}
