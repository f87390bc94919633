/*
 * Keeps a binary value in one byte array that each operation reads or replaces. Reads copy slices
 * of it; writes overwrite it in place or swap in a longer copy; truncate and free swap in shorter
 * ones. checkPosition rejects a position outside the range an operation allows with an
 * SQLException carrying code 17068. The stream from setBinaryStream writes through setBytes as
 * bytes arrive.
 */
package oracle.dbtools.jdbc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.Arrays;

import oracle.dbtools.jdbc.util.RestjdbcResources;
import oracle.dbtools.jdbc.util.SQLStateMapping;

/**
 * In-memory Blob, the binary counterpart of {@link CLOB}: positions are 1-based as in
 * java.sql.Blob.
 */
public class BLOB implements Blob {
	private byte[] blob = new byte[0];

	public BLOB() {
		super();
	}

	@Override
	public long length() throws SQLException {
		return blob.length;
	}

	@Override
	public byte[] getBytes(final long pos, final int length) throws SQLException {
		// An empty value returns no bytes for any pos, before the position is checked.
		if (blob.length == 0) {
			return new byte[0];
		}
		checkPosition(pos, blob.length);
		final int start = (int) pos - 1;
		// The copy stops at the end of the value. With 5 bytes, getBytes(4, 10) starts at index 3
		// and copies min(10, 2) = 2 bytes.
		return Arrays.copyOfRange(blob, start, start + Math.min(length, blob.length - start));
	}

	@Override
	public InputStream getBinaryStream() throws SQLException {
		return new ByteArrayInputStream(blob);
	}

	@Override
	public InputStream getBinaryStream(final long pos, final long length) throws SQLException {
		return new ByteArrayInputStream(getBytes(pos, (int) length));
	}

	@Override
	public long position(final byte[] pattern, final long start) throws SQLException {
		if (start < 1 || start > blob.length) {
			return -1;
		}
		for (int i = (int) start - 1; i + pattern.length <= blob.length; i++) {
			if (Arrays.equals(blob, i, i + pattern.length, pattern, 0, pattern.length)) {
				// The 0-based match index is turned back into a 1-based position.
				return i + 1;
			}
		}
		return -1;
	}

	@Override
	public long position(final Blob pattern, final long start) throws SQLException {
		return position(pattern.getBytes(1, (int) pattern.length()), start);
	}

	@Override
	public int setBytes(final long pos, final byte[] bytes) throws SQLException {
		return setBytes(pos, bytes, 0, bytes.length);
	}

	/**
	 * Writes over the bytes from pos on, growing the value past its end (pos may be one past it).
	 */
	@Override
	public int setBytes(final long pos, final byte[] bytes, final int offset, final int len) throws SQLException {
		// pos may be length + 1 so that bytes can be appended. With 5 bytes, setBytes(6, three
		// bytes) grows the array to 8.
		checkPosition(pos, blob.length + 1);
		final int start = (int) pos - 1;
		if (start + len > blob.length) {
			blob = Arrays.copyOf(blob, start + len);
		}
		System.arraycopy(bytes, offset, blob, start, len);
		return len;
	}

	@Override
	public OutputStream setBinaryStream(final long pos) throws SQLException {
		checkPosition(pos, blob.length + 1);
		return new ByteArrayOutputStream() {
			private long at = pos;

			@Override
			public void write(final byte[] b, final int off, final int len) {
				try {
					at += setBytes(at, b, off, len);
				} catch (final SQLException e) {
					// OutputStream.write cannot throw SQLException, so a bad position surfaces as
					// IllegalStateException.
					throw new IllegalStateException(e);
				}
			}

			@Override
			public void write(final int b) {
				write(new byte[] { (byte) b }, 0, 1);
			}
		};
	}

	@Override
	public void truncate(final long len) throws SQLException {
		// Checking len + 1 against length + 1 allows len from 0 up to the current length, so
		// truncate never grows the value.
		checkPosition(len + 1, blob.length + 1);
		blob = Arrays.copyOf(blob, (int) len);
	}

	@Override
	public void free() throws SQLException {
		blob = new byte[0];
	}

	private static void checkPosition(final long pos, final long last) throws SQLException {
		if (pos < 1 || pos > last) {
			final int errorCode = 17068;
			throw new SQLException(RestjdbcResources.getString("ORA_17068"), SQLStateMapping.getSQLState(errorCode), errorCode);
		}
	}
}
