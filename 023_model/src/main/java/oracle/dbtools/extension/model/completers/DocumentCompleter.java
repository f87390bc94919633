/*
 * Offers RAG document ids from the current connection as completion items for the document-id
 * option, matching case-insensitively on the typed prefix. A blank prefix returns every id, and a
 * SQLException is only logged, so the caller gets an empty list rather than an error.
 */
package oracle.dbtools.extension.model.completers;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.dbtools.app.CompletionItem;
import oracle.dbtools.rag.utils.QueryUtils;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.completer.SemanticCompleter;
import oracle.dbtools.util.Logger;

public class DocumentCompleter implements SemanticCompleter {
  @Override
  public List<CompletionItem> complete(String prefix, ScriptRunnerContext ctx, Map<String, Object> transformedOptionsMap) {

    List<CompletionItem> vals = new ArrayList<>();

    try {
      List<String> documentIds = QueryUtils.getRagDocuments(ctx.getCurrentConnection());
      // The prefix must not be null; when it isn't blank, "doc" keeps both "DOC_1" and "Doc2"
      // because both sides are lower-cased before startsWith.
      if (!prefix.isBlank()) {
        documentIds.stream()
            .filter(t -> t.toLowerCase().startsWith(prefix.toLowerCase()))
            .map(CompletionItem::new)
            .forEach(vals::add);
      } else {
        documentIds.stream()
            .map(CompletionItem::new)
            .forEach(vals::add);
      }
    } catch (SQLException e) {
      Logger.warn(this.getClass(), e.getMessage(), e);
    }
    return vals;
  }
}
