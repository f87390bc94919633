package oracle.dbtools.jdbc.util;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.SQLException;

/**
 * Writes ASCII bytes into a Clob from a position on (1 the first character), one character a byte.
 */
public class RestJdbcOutputStream extends OutputStream {
	public RestJdbcOutputStream(final Clob clob, final long pos) {
		this.clob = clob;
		this.pos = pos;
	}

	@Override
	public void write(final int b) throws IOException {
		write(new byte[] { (byte) b }, 0, 1);
	}

	@Override
	public void write(final byte[] b, final int off, final int len) throws IOException {
		try {
			pos += clob.setString(pos, new String(b, off, len, StandardCharsets.US_ASCII));
		} catch (final SQLException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	private final Clob clob;
	private long pos;
}
