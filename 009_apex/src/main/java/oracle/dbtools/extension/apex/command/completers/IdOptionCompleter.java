/*
 * Asks the database for one candidate application id and offers it as a keyword completion when it
 * starts with the trimmed prefix. The stored generate-application-id statement runs as a callable
 * with one numeric out parameter, so at most one suggestion results. A missing connection, a null
 * result or any error gives an empty list, and errors are logged.
 */
package oracle.dbtools.extension.apex.command.completers;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.dbtools.app.CompletionItem;
import oracle.dbtools.extension.apex.utility.QueryUtils;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.completer.SemanticCompleter;
import oracle.dbtools.util.Logger;

/**
 * Completer for the application id option.
 * <p>
 * Generates a candidate application id from {@code apex.command.generate_application_id}.
 * </p>
 */
public final class IdOptionCompleter implements SemanticCompleter {
    /** Query id: candidate generated application id. */
    private static final String GENERATED_APPLICATION_ID_QUERY = "apex.command.generate_application_id";

    @Override
    public List<CompletionItem> complete(String prefix, ScriptRunnerContext ctx, Map<String, Object> transformedOptionsMap) {
        List<CompletionItem> completions = new ArrayList<>();
        Connection connection = ctx.getCurrentConnection();
        if (connection == null) {
            return completions;
        }

        String normalizedPrefix = prefix == null ? "" : prefix.trim();

        try (CallableStatement stmt = connection.prepareCall(QueryUtils.getXMLQueries().getQuery(GENERATED_APPLICATION_ID_QUERY, connection).getSql())) {
            // The id is returned through out parameter 1, registered as NUMERIC before execution
            // so that it can be read back as a BigDecimal.
            stmt.registerOutParameter(1, Types.NUMERIC);
            stmt.execute();

            BigDecimal generatedId = stmt.getBigDecimal(1);
            if (generatedId == null) {
                return completions;
            }

            // toPlainString keeps the id as plain digits without exponent notation for the prefix
            // test.
            String applicationId = generatedId.toPlainString();

            // A generated 100 is offered for the prefixes "", "1" and "10", but not for "2".
            if (applicationId.startsWith(normalizedPrefix)) {
                completions.add(new CompletionItem(applicationId, CompletionItem.Type.KEYWORD));
            }
        } catch (Exception e) {
            Logger.warn(getClass(), "Unable to generate application id for completion", e);
        }

        return completions;
    }
}
