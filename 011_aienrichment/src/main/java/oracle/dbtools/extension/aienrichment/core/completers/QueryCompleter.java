/*
 * Each subclass names one query. complete looks that query up in the shared query set for the
 * current connection, runs it, and keeps the first-column values that start with the prefix,
 * compared in upper case. Matching ignores case, but each item keeps the value as the database
 * returned it.
 */
package oracle.dbtools.extension.aienrichment.core.completers;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import oracle.dbtools.app.CompletionItem;
import oracle.dbtools.extension.aienrichment.util.QueryUtils;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.completer.SemanticCompleter;

/**
 * Completes from the first column of one of the extension's named queries, run on the current
 * connection; nothing without one or when the query fails.
 */
abstract class QueryCompleter implements SemanticCompleter {
	private final String queryId;

	QueryCompleter(String queryId) {
		this.queryId = queryId;
	}

	@Override
	public List<CompletionItem> complete(String prefix, ScriptRunnerContext ctx, Map<String, Object> options) {
		List<CompletionItem> items = new ArrayList<>();
		Connection conn = ctx == null ? null : ctx.getCurrentConnection();
		if (conn == null) {
			return items;
		}
		// A null prefix becomes empty, which every string starts with, so all values are offered.
		// Locale.ROOT keeps the upper-casing the same whatever the default locale is.
		String typed = prefix == null ? "" : prefix.toUpperCase(Locale.ROOT);
		try (PreparedStatement ps = conn.prepareStatement(QueryUtils.getXMLQueries().getQuery(queryId, conn).getSql());
				ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				String value = rs.getString(1);
				// Null values are skipped rather than offered as the text "null".
				if (value != null && value.toUpperCase(Locale.ROOT).startsWith(typed)) {
					items.add(new CompletionItem(value));
				}
			}
		} catch (SQLException e) {
			// nothing to offer
		}
		return items;
	}
}
