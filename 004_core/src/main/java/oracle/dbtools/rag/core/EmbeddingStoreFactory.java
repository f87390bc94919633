package oracle.dbtools.rag.core;

import dev.langchain4j.data.segment.TextSegment;
import dev.langchain4j.model.embedding.EmbeddingModel;
import dev.langchain4j.rag.content.retriever.EmbeddingStoreContentRetriever;
import dev.langchain4j.store.embedding.EmbeddingStore;
import dev.langchain4j.store.embedding.oracle.CreateOption;
import dev.langchain4j.store.embedding.oracle.OracleEmbeddingStore;

import javax.sql.DataSource;

import oracle.dbtools.rag.exceptions.EmbeddingStoreException;
import oracle.dbtools.rag.utils.UtilMessages;

public class EmbeddingStoreFactory {

	public static EmbeddingStoreContentRetriever getEmbeddingStoreContentRetriever(
			String tableName,
			DataSource dataSource, EmbeddingModel embeddingModel
			)
			throws EmbeddingStoreException {
		// Each table returns at most 7 segments with a relevance score of at least 0.7.
		return EmbeddingStoreContentRetriever.builder()
				.embeddingStore(getEmbeddingStore(tableName, dataSource))
				.embeddingModel(embeddingModel)
				.maxResults(7)
				.minScore(0.7)
				.build();
	}

	/**
	 * The table is created if it does not exist, so a misspelled name silently gets a new empty
	 * store.
	 */
	public static EmbeddingStore<TextSegment> getEmbeddingStore(String tableName, DataSource dataSource)
			throws EmbeddingStoreException {
		try {
			EmbeddingStore<TextSegment> embeddingStore = OracleEmbeddingStore.builder()
					.dataSource(dataSource)
					.embeddingTable(tableName, CreateOption.CREATE_IF_NOT_EXISTS)
					.build();
			return embeddingStore;
		} catch (Exception e) {
			throw new EmbeddingStoreException(UtilMessages.format("EMBEDDING_STORE_CREATION_FAILED", tableName), e);
		}
	}
}
