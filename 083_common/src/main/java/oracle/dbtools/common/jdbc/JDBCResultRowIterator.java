package oracle.dbtools.common.jdbc;

import java.io.IOException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.dbtools.common.query.ResultRow;
import oracle.dbtools.common.query.ResultRowIterator;
import oracle.dbtools.common.util.AbstractIterator;
import oracle.dbtools.common.util.Closeables;

/**
 * The rows of a {@link JDBCQueryImpl}'s results: the query runs when the first row is asked for;
 * each row is read as it is reached, a LOB's content read at once when LOBs are cached. The
 * results are closed after the last row, or by {@link #close()}.
 */
class JDBCResultRowIterator extends AbstractIterator<ResultRow> implements ResultRowIterator {

	JDBCResultRowIterator(JDBCQueryImpl query, boolean cacheLobs) {
		this.query = query;
		this.cacheLobs = cacheLobs;
	}

	@Override
	public boolean beforeNext() {
		return rs == null;
	}

	@Override
	public void close() throws IOException {
		Closeables.close(rs);
		done = true;
	}

	@Override
	protected ResultRow advance() {
		if (done) {
			return null;
		}
		try {
			if (rs == null) {
				rs = query.resultSet();
			}
			if (rs.next()) {
				return row(rs);
			}
			close();
			return null;
		} catch (SQLException | IOException e) {
			throw JDBCException.wrap(e);
		}
	}

	private ResultRow row(ResultSet rs) throws SQLException {
		final Object[] values = new Object[rs.getMetaData().getColumnCount()];
		for (int i = 0; i < values.length; ++i) {
			Object value = rs.getObject(i + 1);
			if (cacheLobs && value instanceof Clob) {
				final Clob clob = (Clob) value;
				value = clob.getSubString(1, (int) clob.length());
			} else if (cacheLobs && value instanceof Blob) {
				final Blob blob = (Blob) value;
				value = blob.getBytes(1, (int) blob.length());
			}
			values[i] = value;
		}
		return new Row(values);
	}

	/**
	 * A row's values; a column is numbered from 1, its value converted to the type asked for.
	 */
	private static final class Row implements ResultRow {
		Row(Object[] values) {
			this.values = values;
		}

		@Override
		public <T> T get(int column, Class<T> type) {
			final Object value = values[column - 1];
			if (value == null || type.isInstance(value)) {
				return type.cast(value);
			}
			if (value instanceof Number) {
				final Number n = (Number) value;
				if (type == Long.class) {
					return type.cast(n.longValue());
				} else if (type == Integer.class) {
					return type.cast(n.intValue());
				} else if (type == Double.class) {
					return type.cast(n.doubleValue());
				}
			}
			if (type == String.class) {
				return type.cast(value.toString());
			}
			throw new ClassCastException(value.getClass().getName() + " is not a " + type.getName());
		}

		@Override
		public String toString() {
			return java.util.Arrays.toString(values);
		}

		private final Object[] values;
	}

	private final boolean cacheLobs;
	private boolean done;
	private final JDBCQueryImpl query;
	private ResultSet rs;
}
