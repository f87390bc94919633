/*
 * Stand-in for the maker's SQL value type CLOB (not served by any registry): a character large
 * object. It hands every java.sql.Clob call to the Clob it wraps: one the connection creates
 * (createTemporary) or an in-memory SerialClob.
 */
package oracle.sql;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.rowset.serial.SerialClob;

public class CLOB extends Datum implements oracle.jdbc.OracleClob {

    public static final int MODE_READONLY = 0;
    public static final int MODE_READWRITE = 1;
    public static final int DURATION_SESSION = 10;
    public static final int DURATION_CALL = 12;

    private final Clob target;
    private final boolean temporary;
    private boolean open;

    protected CLOB(Clob target, boolean temporary) {
        this.target = target;
        this.temporary = temporary;
    }

    public CLOB(Clob target) {
        this(target, false);
    }

    /** A temporary CLOB made by the connection, kept for the given duration (ignored here). */
    public static CLOB createTemporary(Connection conn, boolean cache, int duration) throws SQLException {
        return new CLOB(conn.createClob(), true);
    }

    public static CLOB createTemporary(Connection conn, boolean cache, int duration, short form)
            throws SQLException {
        // The form is dropped, so asking for national character form still gives a plain Clob from
        // conn.createClob, while the driver then makes an NCLOB.
        return createTemporary(conn, cache, duration);
    }

    /** The size of the pieces best read or written at once. */
    public int getChunkSize() {
        // A fixed size here; the driver asks the database, where the chunk size depends on how the
        // LOB is stored.
        return 8132;
    }

    public static CLOB getEmptyCLOB() throws SQLException {
        return new CLOB(new SerialClob(new char[0]), false);
    }

    /**
     * The mode is not kept; it only guards against a second open. Writes after open(MODE_READONLY)
     * still reach the wrapped Clob, while the driver refuses them.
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

    @Override
    public String stringValue() throws SQLException {
        return target.getSubString(1, (int) target.length());
    }

    public Reader getCharacterStream() throws SQLException {
        return target.getCharacterStream();
    }

    public Reader getCharacterStream(long pos, long length) throws SQLException {
        return target.getCharacterStream(pos, length);
    }

    public InputStream getAsciiStream() throws SQLException {
        return target.getAsciiStream();
    }

    public long length() throws SQLException {
        return target.length();
    }

    public String getSubString(long pos, int length) throws SQLException {
        return target.getSubString(pos, length);
    }

    public long position(String searchstr, long start) throws SQLException {
        return target.position(searchstr, start);
    }

    public long position(Clob searchstr, long start) throws SQLException {
        return target.position(searchstr, start);
    }

    public int setString(long pos, String str) throws SQLException {
        return target.setString(pos, str);
    }

    public int setString(long pos, String str, int offset, int len) throws SQLException {
        return target.setString(pos, str, offset, len);
    }

    public OutputStream setAsciiStream(long pos) throws SQLException {
        return target.setAsciiStream(pos);
    }

    public Writer setCharacterStream(long pos) throws SQLException {
        return target.setCharacterStream(pos);
    }

    public Writer getCharacterOutputStream() throws SQLException {
        return target.setCharacterStream(1L);
    }

    public void truncate(long len) throws SQLException {
        target.truncate(len);
    }

    public void free() throws SQLException {
        target.free();
    }
}
