package oracle.dbtools.jdbc;

import java.nio.charset.StandardCharsets;

/**
 * A row's address as the REST-enabled SQL service gives it (its text).
 */
public class RowId implements java.sql.RowId {
	private final String rowId;

	public RowId(final String rowId) {
		this.rowId = rowId;
	}

	@Override
	public byte[] getBytes() {
		return rowId.getBytes(StandardCharsets.US_ASCII);
	}

	@Override
	public String toString() {
		return rowId;
	}

	@Override
	public boolean equals(final Object other) {
		return other instanceof RowId && rowId.equals(((RowId) other).rowId);
	}

	@Override
	public int hashCode() {
		return rowId.hashCode();
	}
}
