/*
 * Stand-in for the maker's SQL value type BLOB (not served by any registry): a binary large
 * object. It hands every java.sql.Blob call to the Blob it wraps: one the connection creates
 * (createTemporary) or an in-memory SerialBlob.
 */
package oracle.sql;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.rowset.serial.SerialBlob;

public class BLOB extends Datum implements oracle.jdbc.OracleBlob {

    public static final int MODE_READONLY = 0;
    public static final int MODE_READWRITE = 1;
    public static final int DURATION_SESSION = 10;
    public static final int DURATION_CALL = 12;

    private final Blob target;
    private final boolean temporary;
    private boolean open;

    protected BLOB(Blob target, boolean temporary) {
        this.target = target;
        this.temporary = temporary;
    }

    public BLOB(Blob target) {
        this(target, false);
    }

    /** A temporary BLOB made by the connection, kept for the given duration (ignored here). */
    public static BLOB createTemporary(Connection conn, boolean cache, int duration) throws SQLException {
        // The cache flag is unused too, so caching is whatever conn.createBlob gives.
        return new BLOB(conn.createBlob(), true);
    }

    public static BLOB createTemporary(Connection conn, boolean cache, int duration, short form)
            throws SQLException {
        return createTemporary(conn, cache, duration);
    }

    /** The size of the pieces best read or written at once. */
    public int getChunkSize() {
        // A fixed size here; the driver asks the database, where the chunk size depends on how the
        // LOB is stored.
        return 8132;
    }

    public static BLOB getEmptyBLOB() throws SQLException {
        return new BLOB(new SerialBlob(new byte[0]), false);
    }

    /**
     * The mode is not kept; it only guards against a second open. Writes after open(MODE_READONLY)
     * still reach the wrapped Blob, while the driver refuses them.
     */
    public void open(int mode) throws SQLException {
        if (open) {
            throw new SQLException("LOB is already open");
        }
        open = true;
    }

    public void close() throws SQLException {
        if (!open) {
            throw new SQLException("LOB is not open");
        }
        open = false;
    }

    public boolean isOpen() {
        return open;
    }

    public boolean isTemporary() {
        return temporary;
    }

    public void freeTemporary() throws SQLException {
        target.free();
    }

    public boolean isEmptyLob() throws SQLException {
        return target.length() == 0;
    }

    @Override
    public Object toJdbc() {
        return this;
    }

    /** A BLOB's text is its bytes in hexadecimal, as a RAW's. */
    @Override
    public String stringValue() throws SQLException {
        return RAW.bytesToHex(target.getBytes(1, (int) target.length()));
    }

    public long length() throws SQLException {
        return target.length();
    }

    public byte[] getBytes(long pos, int length) throws SQLException {
        return target.getBytes(pos, length);
    }

    public InputStream getBinaryStream() throws SQLException {
        return target.getBinaryStream();
    }

    public InputStream getBinaryStream(long pos, long length) throws SQLException {
        return target.getBinaryStream(pos, length);
    }

    public long position(byte[] pattern, long start) throws SQLException {
        return target.position(pattern, start);
    }

    public long position(Blob pattern, long start) throws SQLException {
        return target.position(pattern, start);
    }

    public int setBytes(long pos, byte[] bytes) throws SQLException {
        return target.setBytes(pos, bytes);
    }

    public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException {
        return target.setBytes(pos, bytes, offset, len);
    }

    public OutputStream setBinaryStream(long pos) throws SQLException {
        return target.setBinaryStream(pos);
    }

    public OutputStream getBinaryOutputStream() throws SQLException {
        return target.setBinaryStream(1L);
    }

    public void truncate(long len) throws SQLException {
        target.truncate(len);
    }

    public void free() throws SQLException {
        target.free();
    }
}
