/*
 * Suggests numeric workspace ids from the current connection. The SQL comes from the
 * gStmtWorkspaces entry of QueryUtils.getXMLQueries(). Ids are read from the first column as
 * BigDecimal and turned into plain digit strings. They are matched with a case-sensitive
 * startsWith against the trimmed prefix, which is not upper-cased.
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
import oracle.dbtools.extension.apex.utility.QueryUtils;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.completer.SemanticCompleter;
import oracle.dbtools.util.Logger;

@SuppressWarnings("SqlNoDataSourceInspection")
public final class WorkspaceIdCompleter implements SemanticCompleter {
    private static final String WORKSPACE_IDS_QUERY = "gStmtWorkspaces";

    @Override
    public List<CompletionItem> complete(String prefix,
                                         ScriptRunnerContext ctx,
                                         Map<String, Object> transformedOptionsMap) {
        List<CompletionItem> completions = new ArrayList<CompletionItem>();
        Connection connection = ctx.getCurrentConnection();
        if (connection == null) {
            // No connection means no lookup or query, and an empty list comes back.
            return completions;
        }

        String normalizedPrefix = prefix == null ? "" : prefix.trim();
        // Because the query lookup is a resource initializer, its exceptions reach the catch below
        // as well.
        try (PreparedStatement stmt = connection.prepareStatement(QueryUtils.getXMLQueries().getQuery(WORKSPACE_IDS_QUERY, connection).getSql());
             ResultSet result = stmt.executeQuery()) {
            while (result.next()) {
                BigDecimal workspaceIdValue = result.getBigDecimal(1);
                // A null id is skipped instead of producing a "null" suggestion.
                if (workspaceIdValue == null) {
                    continue;
                }
                // toPlainString avoids exponent notation, so a value that would print as 1E+3
                // becomes "1000", and the prefix is matched against the digits as typed.
                String workspaceId = workspaceIdValue.toPlainString();
                if (workspaceId.startsWith(normalizedPrefix)) {
                    completions.add(new CompletionItem(workspaceId, CompletionItem.Type.KEYWORD));
                }
            }
        } catch (Exception e) {
            // After a failure, ids gathered before it are still returned.
            Logger.warn(getClass(), "Unable to get workspace id list for completion", e);
        }

        return completions;
    }
}
