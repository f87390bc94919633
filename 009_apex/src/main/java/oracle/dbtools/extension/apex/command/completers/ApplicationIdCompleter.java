/*
 * Offers application ids from the connected database as keyword completions. complete picks one of
 * two stored queries, depending on whether getWorkspaceId finds a numeric workspace-id among the
 * already transformed options. For the workspace query, complete binds that id as its parameter.
 * It keeps each non-null id whose plain text starts with the trimmed prefix. A failure while
 * loading or running the query is logged, and complete still returns the ids gathered so far.
 */
package oracle.dbtools.extension.apex.command.completers;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.dbtools.app.CompletionItem;
import oracle.dbtools.extension.apex.command.ApexOptions;
import oracle.dbtools.extension.apex.utility.QueryUtils;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.completer.SemanticCompleter;
import oracle.dbtools.util.Logger;

/**
 * Completer for {@code application-id}.
 * <p>
 * Suggests existing APEX application ids, optionally filtered by {@code workspace-id}.
 * </p>
 */
public final class ApplicationIdCompleter implements SemanticCompleter {
    /** Query id: application ids. */
    private static final String APPLICATION_IDS_QUERY = "apex.command.application_ids";
    /** Query id: application ids filtered by workspace id. */
    private static final String APPLICATION_IDS_BY_WORKSPACE_QUERY =
            "apex.command.application_ids_by_workspace";

    @Override
    public List<CompletionItem> complete(String prefix, ScriptRunnerContext ctx, Map<String, Object> transformedOptionsMap) {
        List<CompletionItem> completions = new ArrayList<>();
        Connection connection = ctx.getCurrentConnection();
        // Without a connection there is nothing to query, so an empty list is returned.
        if (connection == null) {
            return completions;
        }

        // A null prefix becomes "", which matches every id; " 10" becomes "10", which matches 100
        // and 1000 but not 210.
        String normalizedPrefix = prefix == null ? "" : prefix.trim();
        BigDecimal workspaceId = getWorkspaceId(transformedOptionsMap);
        String queryId = workspaceId == null ? APPLICATION_IDS_QUERY : APPLICATION_IDS_BY_WORKSPACE_QUERY;

        // The SQL text is looked up by query id for this connection, and try-with-resources closes
        // the statement.
        try (PreparedStatement stmt = connection.prepareStatement(QueryUtils.getXMLQueries().getQuery(queryId, connection).getSql())) {
            if (workspaceId != null) {
                // Only the workspace-filtered query is given a bind value, at position 1.
                stmt.setBigDecimal(1, workspaceId);
            }
            try (ResultSet result = stmt.executeQuery()) {
                while (result.next()) {
                    BigDecimal applicationIdValue = result.getBigDecimal(1);
                    if (applicationIdValue == null) {
                        continue;
                    }
                    // toPlainString avoids exponent notation, so the prefix test compares ordinary
                    // digits.
                    String applicationId = applicationIdValue.toPlainString();
                    if (applicationId.startsWith(normalizedPrefix)) {
                        completions.add(new CompletionItem(applicationId, CompletionItem.Type.KEYWORD));
                    }
                }
            }
        } catch (Exception e) {
            // The returned list keeps any ids matched before the failure.
            Logger.warn(getClass(), "Unable to get application id list for completion", e);
        }

        return completions;
    }

    /**
     * Reads the current {@code workspace-id} value from transformed options.
     *
     * @param transformedOptionsMap transformed options map
     * @return workspace id as {@link BigDecimal}, or {@code null} if absent/invalid
     */
    private BigDecimal getWorkspaceId(Map<String, Object> transformedOptionsMap) {
        if (transformedOptionsMap == null) {
            return null;
        }

        Object workspaceId = transformedOptionsMap.get(ApexOptions.Symbol.WORKSPACEID.toString());
        if (workspaceId instanceof BigDecimal) {
            return (BigDecimal) workspaceId;
        }
        if (workspaceId instanceof Number) {
            // Other Number types are narrowed through longValue, so a Double 12.7 becomes 12.
            return BigDecimal.valueOf(((Number) workspaceId).longValue());
        }
        // Non-numeric values make complete run the unfiltered query.
        return null;
    }
}
