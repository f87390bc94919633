/*
 * Runs enrichment commands against a JDBC connection and writes results and errors to a script
 * runner context. The commands list tables, manage groups and set, edit, read or delete
 * annotations. Each public command gets a statement from a private helper, which looks up SQL by
 * id through QueryUtils and binds positional parameters. The command then executes it in
 * try-with-resources and reports the outcome through the one shared EnrichmentMessages instance.
 * SQL failures are caught and printed rather than thrown, except in setAnnotationValueNoMessage.
 * setAnnotation chains an insert, an edit fallback when the annotation already exists, and an
 * ENRICHMENT_COMPLETED marker once the object counts as fully enriched.
 */
package oracle.dbtools.extension.aienrichment.api;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.dbtools.extension.aienrichment.AIEnrichmentExtensionMessages;
import oracle.dbtools.extension.aienrichment.core.messages.EnrichmentMessages;
import oracle.dbtools.extension.aienrichment.util.QueryUtils;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class API {
	/**
	 * One static instance serves every call, because every method in the class is static.
	 */
	private static final EnrichmentMessages enrichmentMessages = new EnrichmentMessages();

	/**
	 * A null hasGroupName counts as false, and then groupName is ignored and never bound; only the
	 * by-name query has a placeholder.
	 */
	private static PreparedStatement prepareGetGroupsQuery(Connection conn, Boolean hasGroupName, String groupName) throws SQLException {
		String queryId = (hasGroupName != null && hasGroupName) ? "getGroupByNameQuery" : "getAllGroupsQuery";
		// The caller owns the returned statement and must close it; every caller here does so with
		// try-with-resources.
		PreparedStatement ps = conn.prepareStatement(QueryUtils.getXMLQueries().getQuery(queryId, conn).getSql());
		if (hasGroupName != null && hasGroupName) {
			ps.setString(1, groupName);
		}
		return ps;
	}

	private static PreparedStatement prepareGetSchemaTablesQuery(Connection conn) throws SQLException {
		return conn.prepareStatement(QueryUtils.getXMLQueries().getQuery("getSchemaTablesQuery", conn).getSql());
	}

	private static PreparedStatement prepareGetInboundFkCountsByTableQuery(Connection conn) throws SQLException {
		return conn.prepareStatement(QueryUtils.getXMLQueries().getQuery("getInboundFkCountsByTable", conn).getSql());
	}

	private static PreparedStatement prepareCreateGroupScript(Connection conn, String groupName) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(QueryUtils.getXMLQueries().getQuery("createGroupScript", conn).getSql());
		ps.setString(1, groupName);
		return ps;
	}

	private static PreparedStatement prepareDropGroupScript(Connection conn, String groupName) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(QueryUtils.getXMLQueries().getQuery("dropGroupScript", conn).getSql());
		ps.setString(1, groupName);
		return ps;
	}

	/**
	 * The bind order of group, identifier name and identifier type must match the placeholder
	 * order of the named query, so reordering these calls silently swaps the values.
	 */
	private static PreparedStatement prepareAddToGroupScript(Connection conn, String groupName, String identifierName, String identifierType) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(QueryUtils.getXMLQueries().getQuery("addToGroupScript", conn).getSql());
		ps.setString(1, groupName);
		ps.setString(2, identifierName);
		ps.setString(3, identifierType);
		return ps;
	}

	private static PreparedStatement prepareDeleteFromGroupScript(Connection conn, String groupName, String identifierName, String identifierType) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(QueryUtils.getXMLQueries().getQuery("deleteFromGroupScript", conn).getSql());
		ps.setString(1, groupName);
		ps.setString(2, identifierName);
		ps.setString(3, identifierType);
		return ps;
	}

	/**
	 * Set and edit bind label, value, type and name in that order; get and delete, below, drop the
	 * value and bind label, type and name.
	 */
	private static PreparedStatement prepareSetAnnotationScript(Connection conn, String label, String value, String identifierType, String identifierName) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(QueryUtils.getXMLQueries().getQuery("setAnnotationScript", conn).getSql());
		ps.setString(1, label);
		ps.setString(2, value);
		ps.setString(3, identifierType);
		ps.setString(4, identifierName);
		return ps;
	}

	private static PreparedStatement prepareEditAnnotationScript(Connection conn, String label, String value, String identifierType, String identifierName) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(QueryUtils.getXMLQueries().getQuery("editAnnotationScript", conn).getSql());
		ps.setString(1, label);
		ps.setString(2, value);
		ps.setString(3, identifierType);
		ps.setString(4, identifierName);
		return ps;
	}

	/**
	 * This is the one helper that is public; whoever calls it must close both the statement and
	 * any result set taken from it.
	 */
	public static PreparedStatement prepareGetAnnotationValue(Connection conn, String label, String identifierType, String identifierName) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(QueryUtils.getXMLQueries().getQuery("getAnnotationValue", conn).getSql());
		ps.setString(1, label);
		ps.setString(2, identifierType);
		ps.setString(3, identifierName);
		return ps;
	}

	private static PreparedStatement prepareDeleteAnnotationScript(Connection conn, String label, String identifierType, String identifierName) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(QueryUtils.getXMLQueries().getQuery("deleteAnnotationScript", conn).getSql());
		ps.setString(1, label);
		ps.setString(2, identifierType);
		ps.setString(3, identifierName);
		return ps;
	}

	public static void listTables(Connection conn, ScriptRunnerContext ctx) {
		// The header message is written only after the query has run, so a failing query prints
		// just the error line.
		try (PreparedStatement ps = prepareGetSchemaTablesQuery(conn); ResultSet rs = ps.executeQuery()) {
			enrichmentMessages.listTablesMessage(ctx);
			while (rs.next())
				ctx.writeln(rs.getString(1));
		} catch (SQLException e) {
			ctx.writeln(AIEnrichmentExtensionMessages.format("API_ERROR_LISTING_TABLES", e.getMessage()));
		}
	}

	/**
	 * Lists only the top tables in the current schema by number of inbound foreign keys.
	 * Size of list: ceil(15% of user table count), at least 5 and at most 30 (or all if fewer).
	 */
	public static void listTopTablesByInboundFKs(Connection conn, ScriptRunnerContext ctx) {
		// The first pass only counts the rows of the schema tables query; that count sets how many
		// rows the second query may print.
		int totalTables = 0;
		try (PreparedStatement ps = prepareGetSchemaTablesQuery(conn); ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				totalTables++;
			}
		} catch (SQLException e) {
			enrichmentMessages.listTablesErrorMessage(ctx, e.getMessage());
			return;
		}
		// Worked sizes: with 10 tables, ceil(1.5)=2, which is raised to min(5,10)=5. With 3
		// tables, ceil(0.45)=1, which becomes min(5,3)=3. With 100 tables the result is 15, and
		// with 250 tables ceil(37.5)=38, which is capped to 30.
		int k = (int) Math.ceil(totalTables * 0.15);
		if (k < 5) {
			k = Math.min(5, totalTables);
		}
		if (k > 30) {
			k = 30;
		}
		// k can only be 0 here when the count was 0, because every nonzero count yields at least
		// 1.
		if (k == 0) {
			ctx.writeln(AIEnrichmentExtensionMessages.getString("API_NO_USER_TABLES_FOUND"));
			return;
		}
		// Rows are printed in the order the query returns them, and printing stops after k rows.
		try (PreparedStatement ps = prepareGetInboundFkCountsByTableQuery(conn); ResultSet rs = ps.executeQuery()) {
			ctx.writeln(AIEnrichmentExtensionMessages.getString("API_TOP_TABLES_HEADER"));
			ctx.writeln("----------------------------------");
			int printed = 0;
			while (rs.next() && printed < k) {
				// The columns are read by the labels tableName and inboundCount, so the query must
				// expose exactly these aliases.
				String tableName = rs.getString("tableName");
				int inbound = rs.getInt("inboundCount");
				ctx.writeln(AIEnrichmentExtensionMessages.format("API_TABLE_INBOUND_FKS", tableName, inbound));
				printed++;
			}
			// This covers a nonzero table count where the inbound foreign-key query still returned
			// no rows.
			if (printed == 0) {
				ctx.writeln(AIEnrichmentExtensionMessages.getString("API_NONE"));
			}
			ctx.writeln("");
		} catch (SQLException e) {
			ctx.writeln(AIEnrichmentExtensionMessages.format("API_ERROR_LISTING_TOP_TABLES", e.getMessage()));
		}
	}

	public static void createGroup(Connection conn, ScriptRunnerContext ctx, String groupName) {
		// The success message follows execute, so it is written only when the statement raised no
		// SQLException.
		try (PreparedStatement ps = prepareCreateGroupScript(conn, groupName)) {
			ps.execute();
			enrichmentMessages.createGroupMessage(ctx, groupName);
		} catch (SQLException e) {
			enrichmentMessages.createGroupErrorMessage(ctx, groupName, e.getMessage());
		}
	}

	public static void dropGroup(Connection conn, ScriptRunnerContext ctx, String groupName) {
		try (PreparedStatement ps = prepareDropGroupScript(conn, groupName)) {
			ps.execute();
			enrichmentMessages.dropGroupMessage(ctx, groupName);
		} catch (SQLException e) {
			enrichmentMessages.errorDroppingGroup(ctx, e.getMessage(), groupName);
		}
	}

	public static void addToGroup(Connection conn, ScriptRunnerContext ctx, String groupName, String identifierName, String identifierType) {
		try (PreparedStatement ps = prepareAddToGroupScript(conn, groupName, identifierName, identifierType)) {
			ps.execute();
			enrichmentMessages.addToGroupMessage(ctx, groupName, identifierName);
		} catch (SQLException e) {
			enrichmentMessages.errorAddingObjectToGroup(ctx, e.getMessage(), groupName);
		}
	}

	public static void deleteFromGroup(Connection conn, ScriptRunnerContext ctx, String groupName, String identifierName, String identifierType) {
		try (PreparedStatement ps = prepareDeleteFromGroupScript(conn, groupName, identifierName, identifierType)) {
			ps.execute();
			enrichmentMessages.deleteFromGroupMessage(ctx, groupName, identifierName);
		} catch (SQLException e) {
			enrichmentMessages.errorDeletingObjectFromGroup(ctx, e.getMessage(), groupName);
		}
	}

	public static void setAnnotation(Connection conn, ScriptRunnerContext ctx, String label, String value, String identifierType, String identifierName) {
		// The label is upper-cased for both the insert and the edit fallback, so "desc" and "DESC"
		// reach the same annotation; a null label throws NullPointerException here.
		String normalizedLabel = label.toUpperCase();
		boolean updated = false;
		try (PreparedStatement ps = prepareSetAnnotationScript(conn, normalizedLabel, value, identifierType, identifierName)) {
			ps.execute();
			enrichmentMessages.setAnnotationMessage(ctx, identifierName, identifierType);
			updated = true;
		} catch (SQLException e) {
			// The edit fallback runs only for the specific "already exists" failure; every other
			// error is reported and ends the method.
			if (isAnnotationAlreadyExistsError(e)) {
				try (PreparedStatement ps = prepareEditAnnotationScript(conn, normalizedLabel, value, identifierType, identifierName)) {
					ps.execute();
					enrichmentMessages.editAnnotationMessage(ctx, identifierName, identifierType);
					updated = true;
				} catch (SQLException e2) {
					enrichmentMessages.errorEditingAnnotation(ctx, e2.getMessage());
					return;
				}
			} else {
				enrichmentMessages.errorSettingAnnotation(ctx, e.getMessage());
				return;
			}
		}
		// The completion check runs only after a successful insert or edit. The annotationExists
		// guard keeps a second marker insert from failing with the "already exists" error. A
		// failure here is reported as a setting error even though the annotation itself was
		// already stored.
		try {
			if (updated && isObjectFullyEnriched(conn, identifierType, identifierName)
					&& !annotationExists(conn, "ENRICHMENT_COMPLETED", identifierType, identifierName)) {
				// The marker is inserted with the value "true" through the same set script,
				// bypassing the edit fallback.
				try (PreparedStatement psEnrichmentCompleted = prepareSetAnnotationScript(conn, "ENRICHMENT_COMPLETED", "true", identifierType, identifierName)) {
					psEnrichmentCompleted.execute();
					enrichmentMessages.enrichmentCompletedMessage(ctx, identifierName, identifierType);
				}
			}
		} catch (SQLException e) {
			enrichmentMessages.errorSettingAnnotation(ctx, e.getMessage());
		}
	}

	/**
	 * Set annotation without outputting messages. Throws SQLException on failure.
	 */
	public static void setAnnotationValueNoMessage(Connection conn, String label, String value, String identifierType, String identifierName) throws SQLException {
		// Unlike setAnnotation, the label is passed as given, without upper-casing, and failures
		// reach the caller.
		try (PreparedStatement ps = prepareSetAnnotationScript(conn, label, value, identifierType, identifierName)) {
			ps.execute();
		}
	}

	public static void editAnnotation(Connection conn, ScriptRunnerContext ctx, String label, String value, String identifierType, String identifierName) {
		try (PreparedStatement ps = prepareEditAnnotationScript(conn, label, value, identifierType, identifierName)) {
			ps.execute();
			enrichmentMessages.editAnnotationMessage(ctx, identifierName, identifierType);
		} catch (SQLException e) {
			enrichmentMessages.errorEditingAnnotation(ctx, e.getMessage());
		}
	}

	public static void getAnnotation(Connection conn, ScriptRunnerContext ctx, String label, String identifierType, String identifierName) {
		// Every row's first column is printed, so a missing annotation prints nothing at all.
		try (PreparedStatement ps = prepareGetAnnotationValue(conn, label, identifierType, identifierName); ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				ctx.writeln(rs.getString(1));
			}
		} catch (SQLException e) {
			enrichmentMessages.errorGettingAnnotation(ctx, e.getMessage());
		}
	}

	private static boolean annotationExists(Connection conn, String label, String identifierType, String identifierName) {
		// Only the first row is checked. A row whose value is null counts as absent, and a query
		// error is swallowed as false, which lets setAnnotation go on to try the marker insert.
		try (PreparedStatement ps = prepareGetAnnotationValue(conn, label, identifierType, identifierName); ResultSet rs = ps.executeQuery()) {
			if (rs.next()) {
				return rs.getString(1) != null;
			}
		} catch (SQLException e) {
			return false;
		}
		return false;
	}

	private static boolean isAnnotationAlreadyExistsError(SQLException e) {
		if (e == null) {
			return false;
		}
		// Both tests must pass: the vendor error code 20000 and the message text, matched
		// case-insensitively. Any other code returns false even if the text matches.
		if (e.getErrorCode() == 20000) {
			String msg = e.getMessage();
			return msg != null && msg.toLowerCase().contains("annotation already exists");
		}
		return false;
	}

	public static void deleteAnnotation(Connection conn, ScriptRunnerContext ctx, String label, String identifierType, String identifierName) {
		try (PreparedStatement ps = prepareDeleteAnnotationScript(conn, label, identifierType, identifierName)) {
			ps.execute();
			enrichmentMessages.deleteAnnotationMessage(ctx, identifierName, identifierType);
		} catch (SQLException e) {
			enrichmentMessages.errorDeletingAnnotation(ctx, e.getMessage());
		}
	}

	public static void getGroups(Connection conn, ScriptRunnerContext ctx, Boolean hasGroupName, String groupName) {
		// With hasGroupName true, only the named group's rows come back; otherwise all groups do,
		// one first-column value per line.
		try (PreparedStatement ps = prepareGetGroupsQuery(conn, hasGroupName, groupName); ResultSet rs = ps.executeQuery()) {
			enrichmentMessages.getGroupsMessage(ctx);
			while (rs.next()) {
				ctx.writeln(rs.getString(1));
			}
		} catch (SQLException e) {
			enrichmentMessages.errorGettingGroups(ctx, e.getMessage());
		}
	}

	private static boolean isObjectFullyEnriched(Connection conn, String identifierType, String identifierName) throws SQLException {
		// For any type other than the exact, case-sensitive "TABLE", the text before the first dot
		// becomes the table name. For example, "EMP.SALARY" gives "EMP", and a name without a dot
		// is used whole.
		String tableName = identifierType.equals("TABLE") ? identifierName : identifierName.split("\\.")[0];
		try (PreparedStatement ps = conn.prepareStatement(QueryUtils.getXMLQueries().getQuery("isTableFullyEnrichedQuery", conn).getSql())) {
			ps.setString(1, tableName);
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					// The object counts as fully enriched when the query's first column is 0; no
					// row at all yields false.
					return rs.getInt(1) == 0;
				}
			}
		}
		return false;
	}
}
