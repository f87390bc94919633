/*
 * Suggests database user names from all_users for a schema option. The query runs on the context's
 * current connection. Matching upper-cases both the row and the trimmed prefix, so it ignores
 * case, and names are returned as stored, in username order.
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
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.completer.SemanticCompleter;
import oracle.dbtools.util.Logger;

public final class SchemaOptionCompleter implements SemanticCompleter {

    private static final String SCHEMA_NAMES_SQL =
            "select username from all_users order by username";

    @Override
    public List<CompletionItem> complete(String prefix,
                                         ScriptRunnerContext ctx,
                                         Map<String, Object> transformedOptionsMap) {
        List<CompletionItem> completions = new ArrayList<CompletionItem>();
        Connection connection = ctx.getCurrentConnection();
        // Without a current connection no query is attempted and the empty list is returned.
        if (connection == null) {
            return completions;
        }

        String normalizedPrefix = (prefix == null ? "" : prefix).trim().toUpperCase(Locale.ROOT);
        try (PreparedStatement stmt = connection.prepareStatement(SCHEMA_NAMES_SQL);
             ResultSet result = stmt.executeQuery()) {
            // A null username is skipped rather than compared.
            while (result.next()) {
                String schemaName = result.getString(1);
                if (schemaName != null && schemaName.toUpperCase(Locale.ROOT).startsWith(normalizedPrefix)) {
                    completions.add(new CompletionItem(schemaName, CompletionItem.Type.USER));
                }
            }
        } catch (Exception e) {
            Logger.warn(getClass(), "Unable to get schema list for completion", e);
        }

        return completions;
    }
}
