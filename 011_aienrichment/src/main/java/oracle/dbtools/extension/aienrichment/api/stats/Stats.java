/*
 * Prints a report on enrichment progress: two counts, then three lists of tables and one list of
 * groups, each from a query fetched by id from the XML query set. Each section runs in its own
 * try, so a failed query prints its error and the later sections still run. rows reads the first
 * column of any query, binding one integer when one is given. list prints a header and then its
 * values, or a none line when there are no values.
 */
package oracle.dbtools.extension.aienrichment.api.stats;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.extension.aienrichment.AIEnrichmentExtensionMessages;
import oracle.dbtools.extension.aienrichment.core.messages.EnrichmentMessages;
import oracle.dbtools.extension.aienrichment.util.QueryUtils;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * annotation stats: how far the schema's enrichment has come (objects marked
 * ENRICHMENT_COMPLETED of the enrichable ones), the tables with and without a description, the
 * tables not fully enriched and the groups with few members.
 */
public final class Stats {
	/** Groups with fewer members than this are listed. */
	static final int MIN_GROUP_MEMBERS = 2;
	private static final EnrichmentMessages MESSAGES = new EnrichmentMessages();

	private Stats() {
	}

	public static void getAllStats(Connection conn, ScriptRunnerContext ctx) {
		ctx.writeln(AIEnrichmentExtensionMessages.getString(AIEnrichmentExtensionMessages.STATS_ENRICHMENT_PROGRESS_HEADER));
		try {
			// The count is the first column of the query's first row, read as text and placed into
			// the formatted message.
			ctx.writeln(AIEnrichmentExtensionMessages.format(AIEnrichmentExtensionMessages.STATS_ENRICHED_OBJECTS, rows(conn, "getEnrichedObjectsCount", null).get(0)));
		} catch (SQLException e) {
			MESSAGES.errorGettingEnrichedObjectsCount(ctx, e.getMessage());
		}
		try {
			ctx.writeln(AIEnrichmentExtensionMessages.format(AIEnrichmentExtensionMessages.STATS_ENRICHABLE_OBJECTS, rows(conn, "getEnrichableObjectsCount", null).get(0)));
		} catch (SQLException e) {
			MESSAGES.errorGettingEnrichableObjectsCount(ctx, e.getMessage());
		}
		// Both description lists share one try, so a failure in either stops both and is reported
		// through the no-description error message.
		try {
			list(ctx, AIEnrichmentExtensionMessages.getString(AIEnrichmentExtensionMessages.STATS_TABLES_WITH_DESCRIPTION_HEADER),
					rows(conn, "getTablesWithDescriptionQuery", null));
			list(ctx, AIEnrichmentExtensionMessages.getString(AIEnrichmentExtensionMessages.STATS_TABLES_WITH_NO_DESCRIPTION_HEADER),
					rows(conn, "getTablesWithNoDescriptionQuery", null));
		} catch (SQLException e) {
			MESSAGES.errorGettingTablesWithNoDescription(ctx, e.getMessage());
		}
		try {
			list(ctx, AIEnrichmentExtensionMessages.getString(AIEnrichmentExtensionMessages.STATS_TABLES_NOT_FULLY_ENRICHED_HEADER),
					rows(conn, "getNotFullyEnrichedTablesQuery", null));
		} catch (SQLException e) {
			MESSAGES.errorGettingNotFullyEnrichedTables(ctx, e.getMessage());
		}
		try {
			// MIN_GROUP_MEMBERS both fills the header and binds the query's parameter, so the
			// header and the query always use the same number, 2.
			list(ctx, AIEnrichmentExtensionMessages.format(AIEnrichmentExtensionMessages.STATS_GROUPS_FEWER_THAN_HEADER, MIN_GROUP_MEMBERS),
					rows(conn, "getGroupsWithFewMembersQuery", MIN_GROUP_MEMBERS));
		} catch (SQLException e) {
			MESSAGES.errorGettingGroupsWithFewMembers(ctx, e.getMessage());
		}
	}

	private static void list(ScriptRunnerContext ctx, String header, List<String> values) {
		ctx.writeln(header);
		// An empty list still prints its header, followed by the none message.
		if (values.isEmpty()) {
			ctx.writeln(AIEnrichmentExtensionMessages.getString(AIEnrichmentExtensionMessages.API_NONE));
		}
		values.forEach(ctx::writeln);
	}

	/** The first column of the query's rows. */
	private static List<String> rows(Connection conn, String queryId, Integer bind) throws SQLException {
		List<String> values = new ArrayList<>();
		try (PreparedStatement ps = conn.prepareStatement(QueryUtils.getXMLQueries().getQuery(queryId, conn).getSql())) {
			// Only a query with one integer placeholder gets a bind; with a null bind the
			// statement is run as it stands.
			if (bind != null) {
				ps.setInt(1, bind);
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// Values are read as strings whatever the column type; a SQL NULL adds null to
					// the list.
					values.add(rs.getString(1));
				}
			}
		}
		return values;
	}
}
