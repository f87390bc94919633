// Stand-in for the maker's document store (SODA) driver library, not served: the client over the JDBC
// connection it is given. A collection is a table of the connection's schema named as the collection
// (the name quoted, case kept) with the columns ID (the key), CREATED_ON, LAST_MODIFIED, VERSION (a hash
// of the content) and JSON_DOCUMENT (the content); the schema's collections are its tables with a
// JSON_DOCUMENT column. A filter (query by example) is a JSON object whose fields, each a path (a.b),
// a document must hold with equal values; it is applied as the rows are read.
package oracle.soda.rdbms;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import oracle.soda.OracleCollection;
import oracle.soda.OracleCollectionAdmin;
import oracle.soda.OracleCursor;
import oracle.soda.OracleDatabase;
import oracle.soda.OracleDatabaseAdmin;
import oracle.soda.OracleDocument;
import oracle.soda.OracleException;
import oracle.soda.OracleOperationBuilder;

public class OracleRDBMSClient {
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final String COLUMNS = "ID, CREATED_ON, LAST_MODIFIED, VERSION, JSON_DOCUMENT"; //$NON-NLS-1$

    public OracleDatabase getDatabase(Connection conn) throws OracleException {
        return new Database(conn);
    }

    private static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }

    private static JsonNode parse(String content, String what) throws OracleException {
        JsonNode node;
        try {
            node = JSON.readTree(content);
        } catch (IOException e) {
            node = null;
        }
        if (node == null || !node.isObject()) {
            throw new OracleException("The " + what + " is not a JSON object: " + content); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return node;
    }

    private static final class Database implements OracleDatabase, OracleDatabaseAdmin {
        private final Connection conn;

        Database(Connection conn) {
            this.conn = conn;
        }

        @Override
        public OracleDatabaseAdmin admin() {
            return this;
        }

        @Override
        public OracleDocument createDocumentFromString(String content) {
            return new Document(null, null, content);
        }

        @Override
        public OracleCollection openCollection(String name) throws OracleException {
            return getCollectionNames().contains(name) ? new Collection(conn, name) : null;
        }

        @Override
        public OracleCollection createCollection(String name) throws OracleException {
            OracleCollection collection = openCollection(name);
            if (collection != null) {
                return collection;
            }
            try (Statement s = conn.createStatement()) {
                // The content column is a plain CLOB with no JSON check, so only the parse in
                // insertAndGet keeps non-objects out. The library's default collection puts a JSON
                // check on that column.
                s.executeUpdate("CREATE TABLE " + quote(name) + " (ID VARCHAR(255) NOT NULL PRIMARY KEY, " //$NON-NLS-1$ //$NON-NLS-2$
                        + "CREATED_ON TIMESTAMP NOT NULL, LAST_MODIFIED TIMESTAMP NOT NULL, " //$NON-NLS-1$
                        + "VERSION VARCHAR(255) NOT NULL, JSON_DOCUMENT CLOB)"); //$NON-NLS-1$
            } catch (SQLException e) {
                throw new OracleException(e);
            }
            return new Collection(conn, name);
        }

        @Override
        public List<String> getCollectionNames() throws OracleException {
            List<String> names = new ArrayList<String>();
            // Any table of the schema with a JSON_DOCUMENT column counts as a collection, where
            // the library lists collections from its own collection metadata.
            try (ResultSet rs = conn.getMetaData().getColumns(null, conn.getSchema(), "%", "JSON_DOCUMENT")) { //$NON-NLS-1$ //$NON-NLS-2$
                while (rs.next()) {
                    if ("JSON_DOCUMENT".equals(rs.getString("COLUMN_NAME"))) { //$NON-NLS-1$ //$NON-NLS-2$
                        names.add(rs.getString("TABLE_NAME")); //$NON-NLS-1$
                    }
                }
            } catch (SQLException e) {
                throw new OracleException(e);
            }
            Collections.sort(names);
            return names;
        }
    }

    private static final class Collection implements OracleCollection, OracleCollectionAdmin {
        private final Connection conn;
        private final String name;

        Collection(Connection conn, String name) {
            this.conn = conn;
            this.name = name;
        }

        @Override
        public OracleDocument insertAndGet(OracleDocument document) throws OracleException {
            String content = document.getContentAsString();
            parse(content, "document"); //$NON-NLS-1$
            String key = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT); //$NON-NLS-1$ //$NON-NLS-2$
            String version;
            try {
                byte[] hash = MessageDigest.getInstance("SHA-256").digest(content.getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
                version = String.format("%064X", new BigInteger(1, hash)); //$NON-NLS-1$
            } catch (NoSuchAlgorithmException e) {
                throw new OracleException(e);
            }
            Timestamp now = new Timestamp(System.currentTimeMillis());
            try (PreparedStatement ps = conn.prepareStatement("INSERT INTO " + quote(name) + " (" + COLUMNS + ") VALUES (?, ?, ?, ?, ?)")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                ps.setString(1, key);
                ps.setTimestamp(2, now);
                ps.setTimestamp(3, now);
                ps.setString(4, version);
                ps.setString(5, content);
                ps.executeUpdate();
            } catch (SQLException e) {
                throw new OracleException(e);
            }
            // The returned document carries the content, unlike the library's insertAndGet, whose
            // result holds the key and metadata but no content.
            return new Document(key, now.toInstant().toString(), content);
        }

        @Override
        public OracleOperationBuilder find() {
            return new Operation(this);
        }

        @Override
        public OracleCollectionAdmin admin() {
            return this;
        }

        @Override
        public void drop() throws OracleException {
            try (Statement s = conn.createStatement()) {
                s.executeUpdate("DROP TABLE " + quote(name)); //$NON-NLS-1$
            } catch (SQLException e) {
                throw new OracleException(e);
            }
        }
    }

    private static final class Operation implements OracleOperationBuilder {
        private final Collection collection;
        private String key;
        private JsonNode filter;

        Operation(Collection collection) {
            this.collection = collection;
        }

        @Override
        public OracleOperationBuilder key(String key) {
            this.key = key;
            return this;
        }

        @Override
        public OracleOperationBuilder filter(OracleDocument filter) throws OracleException {
            this.filter = parse(filter.getContentAsString(), "filter"); //$NON-NLS-1$
            return this;
        }

        @Override
        public OracleCursor getCursor() throws OracleException {
            List<OracleDocument> found = new ArrayList<OracleDocument>();
            String sql = "SELECT " + COLUMNS + " FROM " + quote(collection.name) //$NON-NLS-1$ //$NON-NLS-2$
                    + (key != null ? " WHERE ID = ?" : "") + " ORDER BY CREATED_ON, ID"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            try (PreparedStatement ps = collection.conn.prepareStatement(sql)) {
                if (key != null) {
                    ps.setString(1, key);
                }
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        String content = rs.getString(5);
                        if (filter == null || matches(parse(content, "document"), filter)) { //$NON-NLS-1$
                            found.add(new Document(rs.getString(1), rs.getTimestamp(2).toInstant().toString(), content));
                        }
                    }
                }
            } catch (SQLException e) {
                throw new OracleException(e);
            }
            Iterator<OracleDocument> it = found.iterator();
            // Every matching row is read before this cursor exists, so close does nothing; the
            // library's cursor reads from the database as it is iterated and holds resources until
            // closed.
            return new OracleCursor() {
                @Override
                public boolean hasNext() {
                    return it.hasNext();
                }

                @Override
                public OracleDocument next() {
                    return it.next();
                }

                @Override
                public void close() {
                }
            };
        }

        @Override
        public OracleDocument getOne() throws OracleException {
            OracleCursor cursor = getCursor();
            return cursor.hasNext() ? cursor.next() : null;
        }

        /**
         * Only equality of path values is tested, so a field such as $gt or $or is taken as a
         * field name, where the library's query by example reads these as operators.
         */
        private static boolean matches(JsonNode document, JsonNode filter) {
            for (Iterator<Map.Entry<String, JsonNode>> it = filter.fields(); it.hasNext();) {
                Map.Entry<String, JsonNode> field = it.next();
                JsonNode value = document;
                for (String step : field.getKey().split("\\.")) { //$NON-NLS-1$
                    value = value == null ? null : value.get(step);
                }
                JsonNode wanted = field.getValue();
                if (value == null || !(value.isNumber() && wanted.isNumber()
                        ? value.decimalValue().compareTo(wanted.decimalValue()) == 0 : value.equals(wanted))) {
                    return false;
                }
            }
            return true;
        }
    }

    private static final class Document implements OracleDocument {
        private final String key;
        private final String createdOn;
        private final String content;

        Document(String key, String createdOn, String content) {
            this.key = key;
            this.createdOn = createdOn;
            this.content = content;
        }

        @Override
        public String getKey() {
            return key;
        }

        @Override
        public String getCreatedOn() {
            return createdOn;
        }

        @Override
        public String getContentAsString() {
            return content;
        }
    }
}
