/*
 * Splits a script into single SQL statements and runs them as one JDBC batch. statements() walks
 * the LiteralTextFilter tokens, copying quoted and comment tokens whole and cutting only in plain
 * text, so a ';' or '/' inside a literal never ends a statement.
 */
package oracle.dbtools.common.stmt.jdbc;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.common.stmt.LiteralTextFilter;
import oracle.dbtools.common.stmt.LiteralTextFilter.TextToken;

/**
 * Statements run as one JDBC batch: the text split where a statement ends, at a {@code ;} that
 * ends a line (not inside quotes or comments) or at a line holding only {@code /}.
 */
final class JDBCBatchStatementsImpl implements JDBCBatchStatements {
	private final String text;

	private JDBCBatchStatementsImpl(final String text) {
		this.text = text;
	}

	@Override
	public Builder modify() {
		return new Builder().append(text);
	}

	@Override
	public void execute(final Connection conn) throws SQLException {
		// Try-with-resources closes the statement even when executeBatch fails; the update counts
		// are not kept.
		try (java.sql.Statement stmt = conn.createStatement()) {
			for (final String sql : statements()) {
				stmt.addBatch(sql);
			}
			stmt.executeBatch();
		}
	}

	List<String> statements() {
		final List<String> all = new ArrayList<>();
		final StringBuilder current = new StringBuilder();
		final LiteralTextFilter tokens = new LiteralTextFilter(text, true);
		while (tokens.hasNext()) {
			final TextToken token = tokens.next();
			if (LiteralTextFilter.TokenType.TEXT != token.type()) {
				current.append(token.text());
				continue;
			}
			// The lookbehind split keeps each newline at the end of its piece, so a piece ending
			// in a newline is a complete line.
			for (final String line : token.text().split("(?<=\n)")) {
				final String trimmed = line.trim();
				if ("/".equals(trimmed)) {
					add(all, current);
				} else if (trimmed.endsWith(";") && line.endsWith("\n")) {
					// Only a ';' that closes a complete line cuts: "a;\n" gives "a", while "a; b"
					// stays whole, and the whitespace after the ';' is dropped with it.
					current.append(line, 0, line.lastIndexOf(';'));
					add(all, current);
				} else {
					current.append(line);
				}
			}
		}
		// The remainder, closed by no newline, still loses one trailing ';', so "a;\nb;" gives "a"
		// and "b".
		String last = current.toString().trim();
		if (last.endsWith(";")) {
			last = last.substring(0, last.length() - 1);
		}
		if (!last.isEmpty()) {
			all.add(last);
		}
		return all;
	}

	private static void add(final List<String> all, final StringBuilder current) {
		final String sql = current.toString().trim();
		if (!sql.isEmpty()) {
			all.add(sql);
		}
		// Emptied even when nothing was added, so a blank statement between two ends is skipped.
		current.setLength(0);
	}

	static final class Builder implements JDBCBatchStatements.Builder {
		private final StringBuilder text = new StringBuilder();

		@Override
		public Builder append(final CharSequence csq) {
			text.append(csq);
			return this;
		}

		@Override
		public Builder append(final CharSequence csq, final int start, final int end) {
			text.append(csq, start, end);
			return this;
		}

		@Override
		public Builder append(final char c) {
			text.append(c);
			return this;
		}

		@Override
		public JDBCBatchStatements build() {
			return new JDBCBatchStatementsImpl(text.toString());
		}

		@Override
		public Builder clear() {
			text.setLength(0);
			return this;
		}
	}
}
