/*
 * Suggests workspace names read from the current connection. The SQL text is looked up by key
 * through QueryUtils.getXMLQueries(), passing the connection to the lookup. Names match the
 * trimmed prefix without regard to case and are returned as stored, in the query's row order.
 */
package oracle.dbtools.extension.apex.command.completers;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import oracle.dbtools.app.CompletionItem;
import oracle.dbtools.extension.apex.utility.QueryUtils;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.completer.SemanticCompleter;
import oracle.dbtools.util.Logger;

@SuppressWarnings("SqlNoDataSourceInspection")
public final class WorkspaceCompleter implements SemanticCompleter {

    private static final String WORKSPACE_NAMES_QUERY = "apex.command.get_workspace_name";

    @Override
    public List<CompletionItem> complete(String prefix,
                                         ScriptRunnerContext ctx,
                                         Map<String, Object> transformedOptionsMap) {
        List<CompletionItem> completions = new ArrayList<CompletionItem>();
        Connection connection = ctx.getCurrentConnection();
        // With no current connection, neither the query lookup nor execution happens; an empty
        // list is returned.
        if (connection == null) {
            return completions;
        }

        String normalizedPrefix = (prefix == null ? "" : prefix).trim().toUpperCase(Locale.ROOT);
        // The query lookup sits inside the try-with-resources header, so a failing lookup is
        // caught and logged below like a failing execution.
        try (PreparedStatement stmt = connection.prepareStatement(QueryUtils.getXMLQueries().getQuery(WORKSPACE_NAMES_QUERY, connection).getSql());
             ResultSet result = stmt.executeQuery()) {
            while (result.next()) {
                String workspaceName = result.getString(1);
                // Null names are skipped; for example, a prefix " ws " becomes "WS" and matches a
                // stored "Ws_Dev".
                if (workspaceName != null && workspaceName.toUpperCase(Locale.ROOT).startsWith(normalizedPrefix)) {
                    completions.add(new CompletionItem(workspaceName, CompletionItem.Type.KEYWORD));
                }
            }
        } catch (Exception e) {
            // On failure, names collected before the exception are still returned.
            Logger.warn(getClass(), "Unable to get workspace name list for completion", e);
        }

        return completions;
    }
}
