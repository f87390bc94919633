package oracle.dbtools.rag.ingest;

import java.nio.file.Path;
import java.util.Locale;

import dev.langchain4j.data.document.Document;
import dev.langchain4j.data.document.DocumentParser;
import dev.langchain4j.data.document.loader.FileSystemDocumentLoader;
import dev.langchain4j.data.document.parser.TextDocumentParser;
import dev.langchain4j.data.document.parser.apache.pdfbox.ApachePdfBoxDocumentParser;
import dev.langchain4j.data.document.splitter.DocumentSplitters;
import dev.langchain4j.data.segment.TextSegment;
import dev.langchain4j.model.embedding.EmbeddingModel;
import dev.langchain4j.store.embedding.EmbeddingStore;
import dev.langchain4j.store.embedding.EmbeddingStoreIngestor;

import oracle.dbtools.rag.utils.UtilMessages;

/**
 * Embeds a document into an embedding store: the file is read (text and Markdown as they are,
 * PDF through its parser), split into pieces of at most 1000 characters overlapping by 100, and
 * each piece stored with its vector and the file's name in its metadata.
 */
public class DocumentIngestor {
    private final EmbeddingStoreIngestor ingestor;

    public DocumentIngestor(EmbeddingModel embeddingModel, EmbeddingStore<TextSegment> embeddingStore) {
        this.ingestor = EmbeddingStoreIngestor.builder()
                .documentSplitter(DocumentSplitters.recursive(1000, 100))
                .embeddingModel(embeddingModel)
                .embeddingStore(embeddingStore)
                .build();
    }

    public void embedDocument(Path file) {
        Document document = FileSystemDocumentLoader.loadDocument(file, parserFor(file));
        ingestor.ingest(document);
    }

    private static DocumentParser parserFor(Path file) {
        String name = file.getFileName().toString().toLowerCase(Locale.ROOT);
        if (name.endsWith(".txt") || name.endsWith(".md")) {
            return new TextDocumentParser();
        }
        if (name.endsWith(".pdf")) {
            return new ApachePdfBoxDocumentParser();
        }
        throw new IllegalArgumentException(UtilMessages.format("UNSUPPORTED_DOCUMENT_TYPE", file.getFileName()));
    }
}
