package oracle.dbtools.rag.core;

import dev.langchain4j.model.embedding.EmbeddingModel;
import dev.langchain4j.rag.content.Content;
import dev.langchain4j.rag.content.retriever.ContentRetriever;
import dev.langchain4j.rag.content.retriever.EmbeddingStoreContentRetriever;
import dev.langchain4j.rag.query.Query;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import oracle.dbtools.rag.core.config.EmbeddingModelConfig;
import oracle.dbtools.rag.exceptions.EmbeddingStoreException;
import oracle.dbtools.rag.utils.ModelFingerprintUtils;
import oracle.dbtools.rag.utils.QueryUtils;

/**
 * Service for retrieving relevant context using model fingerprint filtering.
 *
 * <p>Filters embedding tables by model fingerprint, builds retrievers from the filtered list,
 * and returns a formatted result.
 *
 */
public final class ContextRetrievalService {

  private ContextRetrievalService() {}

  /**
   * Only tables whose stored fingerprint matches the configured model are searched, because
   * vectors from a different model cannot be compared with this query's vector.
   */
  public static ContextRetrievalResult retrieve(
      DataSource dataSource,
      String conciseUserPrompt,
      EmbeddingModelConfig embeddingModelConfig,
      List<String> embeddingTables)
      throws SQLException, EmbeddingStoreException {
    EmbeddingModel embeddingModel = ModelFactory.createEmbeddingModelInstance(embeddingModelConfig);
    String modelFingerprint =
        ModelFingerprintUtils.generateModelFingerprint(embeddingModelConfig);

    List<String> filteredEmbeddingTables = new ArrayList<>();
    for (String embeddingTable : embeddingTables) {
      // A new connection is requested for each table and closed after the lookup.
      String tableModelFingerPrint;
      try (Connection connection = dataSource.getConnection()) {
        tableModelFingerPrint = QueryUtils.getModelFingerprint(connection, embeddingTable);
      }
      // A table with no stored fingerprint is skipped rather than treated as a match.
      if (tableModelFingerPrint != null
          && tableModelFingerPrint.equalsIgnoreCase(modelFingerprint)) {
        filteredEmbeddingTables.add(embeddingTable);
      }
    }

    // When nothing matches, the result has zero hits and empty text, and no retriever or store is
    // built.
    if (filteredEmbeddingTables.isEmpty()) {
      return new ContextRetrievalResult(modelFingerprint, filteredEmbeddingTables, 0, "");
    }

    List<EmbeddingStoreContentRetriever> retrievers = new ArrayList<>();
    for (String table : filteredEmbeddingTables) {
      retrievers.add(
          EmbeddingStoreFactory.getEmbeddingStoreContentRetriever(
              table, dataSource, embeddingModel));
    }

    // Combined retriever: merge results from all filtered retrievers
    ContentRetriever combinedRetriever =
        query -> {
          List<Content> all = new ArrayList<>();
          for (ContentRetriever r : retrievers) {
            all.addAll(r.retrieve(query));
          }
          return all;
        };

    List<Content> results =
        combinedRetriever.retrieve(Query.from(conciseUserPrompt));
    // Segment texts are joined by single newlines; the count returned is the number of segments,
    // not tables.
    String aggregatedResult =
        results.stream()
            .map(c -> c.textSegment().text())
            .collect(Collectors.joining("\n"));

    return new ContextRetrievalResult(
        modelFingerprint, filteredEmbeddingTables, results.size(), aggregatedResult);
  }
}
