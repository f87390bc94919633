package oracle.dbtools.rag.utils;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import oracle.dbtools.rag.exceptions.MetadataTableException;

/**
 * The statements of the model commands on the metadata they keep in the user's schema:
 * {@code DBTOOLS$RAG_MODELS} records each embedding table with the fingerprint, dimension and
 * provider of the model that fills it, {@code DBTOOLS$RAG_DOCUMENTS} each document ingested into
 * a table (its file name and content hash). The vectors themselves are in the embedding tables.
 */
public final class QueryUtils {
    private static final String MODELS = "\"DBTOOLS$RAG_MODELS\"";
    private static final String DOCUMENTS = "\"DBTOOLS$RAG_DOCUMENTS\"";
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /** The ids a registered document gets: its own and its embedding table's. */
    public record DocIds(long documentId, long tableId) {
    }

    private QueryUtils() {
    }

    /** Makes the metadata tables when they are missing. */
    public static void createEmbeddingMetaDataTable(Connection conn) throws MetadataTableException {
        try {
            if (!exists(conn, "DBTOOLS$RAG_MODELS")) {
                execute(conn, "create table " + MODELS + " (table_id integer not null primary key,"
                        + " table_name varchar2(128) not null, model_fingerprint varchar2(64),"
                        + " dimension integer, provider varchar2(30))");
            }
            if (!exists(conn, "DBTOOLS$RAG_DOCUMENTS")) {
                execute(conn, "create table " + DOCUMENTS + " (document_id integer not null primary key,"
                        + " table_id integer not null, file_name varchar2(1000) not null,"
                        + " doc_hash varchar2(64) not null)");
            }
        } catch (SQLException e) {
            throw new MetadataTableException(UtilMessages.format("METADATA_TABLE_FAILED", e.getMessage()), e);
        }
    }

    /** The rows of the embedding table (0 when it does not exist). */
    public static int getEmbeddingTableRowCount(Connection conn, String table) throws SQLException {
        if (!exists(conn, canonical(table))) {
            return 0;
        }
        try (Statement s = conn.createStatement(); ResultSet rs = s.executeQuery("select count(*) from " + quote(table))) {
            return rs.next() ? rs.getInt(1) : 0;
        }
    }

    /** The fingerprint of the model that filled the table, or null. */
    public static String getModelFingerprint(Connection conn, String table) throws SQLException {
        if (!exists(conn, "DBTOOLS$RAG_MODELS")) {
            return null;
        }
        return one(conn, "select model_fingerprint from " + MODELS + " where table_name = ?", canonical(table));
    }

    /** Records (or updates) the model of the table. */
    public static void upsertModelMetadata(Connection conn, String table, String fingerprint, int dimension, String provider)
            throws SQLException {
        String name = canonical(table);
        try (PreparedStatement ps = conn.prepareStatement("update " + MODELS
                + " set model_fingerprint = ?, dimension = ?, provider = ? where table_name = ?")) {
            ps.setString(1, fingerprint);
            ps.setInt(2, dimension);
            ps.setString(3, provider);
            ps.setString(4, name);
            if (ps.executeUpdate() > 0) {
                return;
            }
        }
        try (PreparedStatement ps = conn.prepareStatement("insert into " + MODELS
                + " (table_id, table_name, model_fingerprint, dimension, provider) values (?, ?, ?, ?, ?)")) {
            ps.setLong(1, nextId(conn, MODELS, "table_id"));
            ps.setString(2, name);
            ps.setString(3, fingerprint);
            ps.setInt(4, dimension);
            ps.setString(5, provider);
            ps.executeUpdate();
        }
    }

    /** The embedding table a document of that hash was ingested into, or null. */
    public static String getDocumentOwnerTableByHash(Connection conn, String hash) throws SQLException {
        return one(conn, "select m.table_name from " + DOCUMENTS + " d join " + MODELS
                + " m on m.table_id = d.table_id where d.doc_hash = ?", hash);
    }

    /** Registers a document of the table. */
    public static DocIds insertRagDocument(Connection conn, String table, String fileName, String hash) throws SQLException {
        String tableId = one(conn, "select table_id from " + MODELS + " where table_name = ?", canonical(table));
        if (tableId == null) {
            throw new SQLException(UtilMessages.format("EMBEDDING_TABLE_NOT_REGISTERED", table));
        }
        long documentId = nextId(conn, DOCUMENTS, "document_id");
        try (PreparedStatement ps = conn.prepareStatement("insert into " + DOCUMENTS
                + " (document_id, table_id, file_name, doc_hash) values (?, ?, ?, ?)")) {
            ps.setLong(1, documentId);
            ps.setLong(2, Long.parseLong(tableId));
            ps.setString(3, fileName);
            ps.setString(4, hash);
            ps.executeUpdate();
        }
        return new DocIds(documentId, Long.parseLong(tableId));
    }

    /** Tags the table's pieces of text from the file with the document's ids (in their metadata). */
    public static void updateVectorMetadataIds(Connection conn, String table, String fileName, long documentId, long tableId)
            throws SQLException {
        List<String[]> rows = new ArrayList<>();
        try (Statement s = conn.createStatement(); ResultSet rs = s.executeQuery("select id, metadata from " + quote(table))) {
            while (rs.next()) {
                rows.add(new String[] { rs.getString(1), rs.getString(2) });
            }
        }
        try (PreparedStatement ps = conn.prepareStatement("update " + quote(table) + " set metadata = ? where id = ?")) {
            for (String[] row : rows) {
                try {
                    ObjectNode metadata = row[1] == null ? MAPPER.createObjectNode() : (ObjectNode) MAPPER.readTree(row[1]);
                    if (!fileName.equals(metadata.path("file_name").asText(null)) || metadata.has("document_id")) {
                        continue;
                    }
                    metadata.put("document_id", documentId);
                    metadata.put("table_id", tableId);
                    ps.setString(1, MAPPER.writeValueAsString(metadata));
                    ps.setString(2, row[0]);
                    ps.executeUpdate();
                } catch (java.io.IOException e) {
                    throw new SQLException(e.getMessage(), e);
                }
            }
        }
    }

    /** How many documents of that id are registered (0 when none). */
    public static int getDeleteRagDocumentEligibilityCount(Connection conn, String documentId) throws SQLException {
        if (!exists(conn, "DBTOOLS$RAG_DOCUMENTS")) {
            return 0;
        }
        String count = one(conn, "select count(*) from " + DOCUMENTS + " where document_id = ?", documentId);
        return count == null ? 0 : Integer.parseInt(count);
    }

    /** Removes the document: its pieces of text from its embedding table, then its registration. */
    public static void deleteRagDocument(Connection conn, String documentId) throws SQLException {
        String table = one(conn, "select m.table_name from " + DOCUMENTS + " d join " + MODELS
                + " m on m.table_id = d.table_id where d.document_id = ?", documentId);
        if (table != null) {
            List<String> ids = new ArrayList<>();
            try (Statement s = conn.createStatement(); ResultSet rs = s.executeQuery("select id, metadata from " + quote(table))) {
                while (rs.next()) {
                    try {
                        if (rs.getString(2) != null && documentId.equals(MAPPER.readTree(rs.getString(2)).path("document_id").asText())) {
                            ids.add(rs.getString(1));
                        }
                    } catch (java.io.IOException e) {
                        throw new SQLException(e.getMessage(), e);
                    }
                }
            }
            try (PreparedStatement ps = conn.prepareStatement("delete from " + quote(table) + " where id = ?")) {
                for (String id : ids) {
                    ps.setString(1, id);
                    ps.executeUpdate();
                }
            }
        }
        try (PreparedStatement ps = conn.prepareStatement("delete from " + DOCUMENTS + " where document_id = ?")) {
            ps.setLong(1, Long.parseLong(documentId));
            ps.executeUpdate();
        }
    }

    /** The ids of the registered documents. */
    public static List<String> getRagDocuments(Connection conn) throws SQLException {
        return list(conn, "DBTOOLS$RAG_DOCUMENTS", "select document_id from " + DOCUMENTS + " order by document_id");
    }

    /** The registered embedding tables. */
    public static List<String> getEmbeddingTables(Connection conn) throws SQLException {
        return list(conn, "DBTOOLS$RAG_MODELS", "select table_name from " + MODELS + " order by table_name");
    }

    private static List<String> list(Connection conn, String table, String sql) throws SQLException {
        List<String> ret = new ArrayList<>();
        if (!exists(conn, table)) {
            return ret;
        }
        try (Statement s = conn.createStatement(); ResultSet rs = s.executeQuery(sql)) {
            while (rs.next()) {
                ret.add(rs.getString(1));
            }
        }
        return ret;
    }

    private static String one(Connection conn, String sql, String bind) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, bind);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    private static long nextId(Connection conn, String table, String column) throws SQLException {
        try (Statement s = conn.createStatement(); ResultSet rs = s.executeQuery("select max(" + column + ") from " + table)) {
            return rs.next() ? rs.getLong(1) + 1 : 1;
        }
    }

    /** Prepared, as the other statements are (the emulator translates the prepared ones: VARCHAR2). */
    private static void execute(Connection conn, String sql) throws SQLException {
        try (PreparedStatement s = conn.prepareStatement(sql)) {
            s.execute();
        }
    }

    /** Whether the user's schema holds the table (its name as the database keeps it). */
    private static boolean exists(Connection conn, String table) throws SQLException {
        DatabaseMetaData md = conn.getMetaData();
        try (ResultSet rs = md.getTables(null, conn.getSchema(), table, null)) {
            return rs.next();
        }
    }

    /** The name as the database keeps it: unquoted in upper case, quoted as written. */
    static String canonical(String table) {
        return table.startsWith("\"") && table.endsWith("\"") ? table.substring(1, table.length() - 1)
                : table.toUpperCase(Locale.ROOT);
    }

    private static String quote(String table) {
        return "\"" + canonical(table).replace("\"", "\"\"") + "\"";
    }
}
