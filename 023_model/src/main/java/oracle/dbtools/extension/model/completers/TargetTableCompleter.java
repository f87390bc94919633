/*
 * Supplies the embedding table names found on the current connection as completion candidates for
 * the target-table option. A non-blank prefix keeps only names that start with it, ignoring case,
 * and a blank prefix keeps them all. A SQLException from the lookup is logged as a warning and
 * leaves the returned list empty.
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

public class TargetTableCompleter implements SemanticCompleter {

  public TargetTableCompleter() {
  }

  @Override
  public List<CompletionItem> complete(String prefix, ScriptRunnerContext ctx, Map<String, Object> transformedOptionsMap) {

    List<CompletionItem> vals = new ArrayList<>();

    try {
      List<String> embeddingTables = QueryUtils.getEmbeddingTables(ctx.getCurrentConnection());
      // The prefix "emb" matches "EMB_DOCS" and "Embeddings", since both strings are compared in
      // lower case.
      if (!prefix.isBlank()) {
        embeddingTables.stream()
            .filter(t -> t.toLowerCase().startsWith(prefix.toLowerCase()))
            .map(CompletionItem::new)
            .forEach(vals::add);
      } else {
        embeddingTables.stream()
            .map(CompletionItem::new)
            .forEach(vals::add);
      }
    } catch (SQLException e) {
      Logger.warn(this.getClass(), e.getMessage(), e);
    }
    return vals;
  }
}
