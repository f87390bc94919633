package oracle.dbtools.net.commands;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.nio.file.CopyOption;
import java.nio.file.Path;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.http.CloudStorageUrl;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.transfer.location.Location;
import oracle.dbtools.transfer.location.OracleDbDirectoryLocation;
import oracle.dbtools.transfer.location.OracleOciStorageLocation;
import oracle.dbtools.transfer.task.TransferTaskProgressMonitor;
import oracle.dbtools.transfer.utility.InputStreamProgressWrapper;

/**
 * What the cloud storage commands (CS, SET CLOUDSTORAGE, OCI, LOAD, data pump) share: the session's
 * cloud storage settings (the map "cloud.storage" of the context: the URL, the OCI profile, the
 * database credential, the transfer method) and the location they make: over OCI with the profile
 * (the object storage's REST interface, signed with the profile's key), or through the database's
 * DBMS_CLOUD package with the credential.
 */
public final class CSCommon {
    public static final String CLOUD_STORAGE = "cloud.storage";
    public static final String TRANSFER = "transfer";
    public static final String TRANSFER_OCI = "transfer.oci";
    public static final String TRANSFER_DBMS_CLOUD = "transfer.dbms_cloud";
    public static final String PROFILE = "oci.profile.name";
    public static final String CREDENTIAL = "dbms.cloud.credential";
    private static final String NL = "\n";

    private CSCommon() {
    }

    /** The session's cloud storage settings, made when there are none. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> getProperties(ScriptRunnerContext ctx) {
        Map<String, Object> props = (Map<String, Object>) ctx.getProperty(CLOUD_STORAGE);
        if (props == null) {
            props = new HashMap<>();
            ctx.putProperty(CLOUD_STORAGE, props);
        }
        return props;
    }

    /**
     * Sets the OCI profile the cloud storage commands use (and the OCI transfer, when no transfer
     * is chosen yet); with warn, says so.
     */
    public static void setProfileAndWarn(ScriptRunnerContext ctx, String profile, boolean warn) {
        Map<String, Object> props = getProperties(ctx);
        props.put(PROFILE, profile);
        props.putIfAbsent(TRANSFER, TRANSFER_OCI);
        if (warn) {
            ctx.write(CommandMessages.format("CSPROFSET", profile) + NL);
            warnBoth(ctx, props);
        }
    }

    /**
     * Sets the database credential the cloud storage commands use (and the DBMS_CLOUD transfer,
     * when no transfer is chosen yet); with warn, says so.
     */
    public static void setCredentialAndWarn(ScriptRunnerContext ctx, String credential, boolean warn) {
        Map<String, Object> props = getProperties(ctx);
        props.put(CREDENTIAL, credential);
        props.putIfAbsent(TRANSFER, TRANSFER_DBMS_CLOUD);
        if (warn) {
            ctx.write(CommandMessages.format("CSCREDSET", credential) + NL);
            warnBoth(ctx, props);
        }
    }

    /** Chooses the transfer (transfer.oci or transfer.dbms_cloud); with warn, says so. */
    public static void setTransferAndWarn(ScriptRunnerContext ctx, String transfer, boolean warn) {
        getProperties(ctx).put(TRANSFER, transfer);
        if (warn) {
            ctx.write(CommandMessages.format("CSTRANSFERSET", transfer.substring(transfer.indexOf('.') + 1)) + NL);
        }
    }

    private static void warnBoth(ScriptRunnerContext ctx, Map<String, Object> props) {
        String transfer = (String) props.get(TRANSFER);
        if (props.get(PROFILE) != null && props.get(CREDENTIAL) != null && transfer != null) {
            ctx.write(CommandMessages.format("CS_PROFILE_AND_CRED", transfer.substring(transfer.indexOf('.') + 1)) + NL);
        }
    }

    /**
     * A credential's name as the database keeps it: upper case, unless given in double quotes.
     */
    public static String getCredential(String name) {
        if (name == null) {
            return null;
        }
        if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\"")) {
            return name.substring(1, name.length() - 1);
        }
        return name.toUpperCase();
    }

    /** Whether the connected user has the credential (USER_CREDENTIALS). */
    public static boolean existsCredential(ScriptRunnerContext ctx, Connection conn, String credential) {
        if (conn == null || credential == null) {
            return false;
        }
        try (PreparedStatement stmt = conn.prepareStatement("select count(*) from user_credentials where credential_name = ?")) {
            stmt.setString(1, credential);
            try (ResultSet rs = stmt.executeQuery()) {
                return rs.next() && rs.getInt(1) > 0;
            }
        } catch (SQLException e) {
            ctx.write(CommandMessages.format("DBC_CRED_LIST_ERR", e.getLocalizedMessage()) + NL);
            return false;
        }
    }

    /**
     * The URL of the settings qualified by the qualifier (an object name, a path or a whole URL);
     * with no URL set, the qualifier alone.
     */
    public static CloudStorageUrl getCloudStorageUrl(ScriptRunnerContext ctx, String qualifier) throws MalformedURLException {
        CloudStorageUrl base = (CloudStorageUrl) getProperties(ctx).get(CloudStorageCommand.CLOUD_URL);
        if (base == null) {
            if (qualifier == null || qualifier.isEmpty()) {
                throw new MalformedURLException(CommandMessages.getString("CSMISSING_URL"));
            }
            return new CloudStorageUrl(qualifier);
        }
        CloudStorageUrl url = new CloudStorageUrl(base.getFinalUrl());
        if (qualifier != null && !qualifier.isEmpty()) {
            url.qualifiedUrl(qualifier);
        }
        return url;
    }

    /** The location of the settings' URL, unqualified (for listings). */
    public static Location getLocation(ScriptRunnerContext ctx, Connection conn) throws IOException {
        return getLocation(ctx, conn, null);
    }

    /**
     * The location of the settings' URL qualified by the qualifier, through the transfer chosen
     * (else the one the settings allow: the profile's OCI, or the credential's DBMS_CLOUD).
     */
    public static Location getLocation(ScriptRunnerContext ctx, Connection conn, String qualifier) throws IOException {
        Map<String, Object> props = getProperties(ctx);
        CloudStorageUrl url = getCloudStorageUrl(ctx, qualifier);
        String profile = (String) props.get(PROFILE);
        if (profile == null) {
            profile = (String) ctx.getProperty(PROFILE);
        }
        String credential = (String) props.get(CREDENTIAL);
        String transfer = (String) props.get(TRANSFER);
        if (transfer == null) {
            transfer = profile != null ? TRANSFER_OCI : credential != null ? TRANSFER_DBMS_CLOUD : null;
        }
        if (TRANSFER_OCI.equals(transfer) && profile != null) {
            return new OracleOciStorageLocation(url, profile);
        }
        if (TRANSFER_DBMS_CLOUD.equals(transfer) && credential != null) {
            if (conn == null) {
                throw new IOException(CommandMessages.getString("DBC_MISSING_CRED"));
            }
            return new DbmsCloudLocation(conn, credential, url);
        }
        throw new IOException(CommandMessages.getString("CS_PROFILE_OR_CRED_REQ"));
    }

    /** The location of the database directories of the connection (DIRECTORY/file). */
    public static Location getDbDirectoryLocation(Connection conn) {
        return new OracleDbDirectoryLocation(conn);
    }

    /** The OCI location of the arguments' cloud_url, with their OCI profile. */
    public static Location getOciLocation(Map<String, Object> args) {
        return new OracleOciStorageLocation((CloudStorageUrl) args.get(CloudStorageCommand.CLOUD_URL), (String) args.get(PROFILE));
    }

    public static void writeFormatMissing(ScriptRunnerContext ctx, String option) {
        ctx.write(CommandMessages.format("CSMISSINGVALUE", option) + NL);
    }

    /**
     * A cloud storage URL reached through the database: DBMS_CLOUD reads, writes, deletes and lists
     * its objects with the credential.
     */
    static final class DbmsCloudLocation extends Location {
        private final Connection conn;
        private final String credential;
        private final CloudStorageUrl url;

        DbmsCloudLocation(Connection conn, String credential, CloudStorageUrl url) {
            this.conn = conn;
            this.credential = credential;
            this.url = url;
        }

        @Override
        protected void connectImpl() throws IOException {
            try {
                if (conn.isClosed()) {
                    throw new IOException(CommandMessages.getString("DBC_MISSING_CRED"));
                }
            } catch (SQLException e) {
                throw asIOException(e);
            }
        }

        private String uri() throws IOException {
            return url.getFinalUrl().toString();
        }

        @Override
        public InputStream asInputStream(Path path, long position, long size) throws IOException {
            try (CallableStatement stmt = conn.prepareCall("begin ? := dbms_cloud.get_object(credential_name => ?, object_uri => ?); end;")) {
                stmt.registerOutParameter(1, Types.BLOB);
                stmt.setString(2, credential);
                stmt.setString(3, uri());
                stmt.execute();
                Blob blob = stmt.getBlob(1);
                byte[] bytes;
                try {
                    bytes = blob.getBytes(1, (int) blob.length());
                } finally {
                    blob.free();
                }
                int from = (int) Math.min(Math.max(position, 0), bytes.length);
                int to = size > 0 ? (int) Math.min(bytes.length, from + size) : bytes.length;
                return new ByteArrayInputStream(bytes, from, to - from);
            } catch (SQLException e) {
                throw asIOException(e);
            }
        }

        @Override
        public long copy(InputStream in, String target, TransferTaskProgressMonitor progressMonitor, CopyOption... options) throws IOException {
            byte[] bytes = new InputStreamProgressWrapper(in, progressMonitor, -1).readAllBytes();
            try (CallableStatement stmt = conn.prepareCall("begin dbms_cloud.put_object(credential_name => ?, object_uri => ?, contents => ?); end;")) {
                stmt.setString(1, credential);
                stmt.setString(2, uri());
                Blob blob = conn.createBlob();
                try {
                    blob.setBytes(1, bytes);
                    stmt.setBlob(3, blob);
                    stmt.execute();
                } finally {
                    blob.free();
                }
                return bytes.length;
            } catch (SQLException e) {
                throw asIOException(e);
            }
        }

        @Override
        public void delete(String target) throws IOException {
            try (CallableStatement stmt = conn.prepareCall("begin dbms_cloud.delete_object(credential_name => ?, object_uri => ?); end;")) {
                stmt.setString(1, credential);
                stmt.setString(2, uri());
                stmt.execute();
            } catch (SQLException e) {
                throw asIOException(e);
            }
        }

        /** The objects under the URL (names and sizes); DBMS_CLOUD lists objects only. */
        @Override
        public List<Map<?, ?>> list(String type, String target) throws IOException {
            List<Map<?, ?>> list = new ArrayList<>();
            try (PreparedStatement stmt = conn.prepareStatement("select object_name, bytes from dbms_cloud.list_objects(?, ?)")) {
                stmt.setString(1, credential);
                stmt.setString(2, uri());
                try (ResultSet rs = stmt.executeQuery()) {
                    while (rs.next()) {
                        Map<String, Object> entry = new HashMap<>();
                        entry.put("name", rs.getString(1));
                        entry.put("bytes", rs.getString(2));
                        list.add(entry);
                    }
                }
            } catch (SQLException e) {
                throw asIOException(e);
            }
            return list;
        }

        @Override
        public String toString() {
            return credential + '@' + url + ' ' + super.toString();
        }
    }
}
