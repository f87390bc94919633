package oracle.dbtools.raptor.newscriptrunner.util.completer;

import java.util.List;
import java.util.Map;

import oracle.dbtools.app.CompletionItem;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * Offers the values a command's argument or a setting can take that start with the typed text,
 * from what the context knows (its connection, console, files).
 */
public interface SemanticCompleter
{
   List<CompletionItem> complete(String prefix, ScriptRunnerContext ctx, Map<String, Object> options);
}
