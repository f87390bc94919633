package oracle.dbtools.jdbc.util;

import java.io.IOException;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;

/**
 * Writes characters into a Clob from a position on (1 the first character), as they come.
 */
public class RestJdbcWriter extends Writer {
	public RestJdbcWriter(final Clob clob, final long pos) {
		this.clob = clob;
		this.pos = pos;
	}

	@Override
	public void write(final char[] cbuf, final int off, final int len) throws IOException {
		try {
			pos += clob.setString(pos, new String(cbuf, off, len));
		} catch (final SQLException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	@Override
	public void flush() {
	}

	@Override
	public void close() {
	}

	private final Clob clob;
	private long pos;
}
