package oracle.dbtools.extension.model.commands.ingest;

import com.google.common.base.Throwables;

import dev.langchain4j.data.segment.TextSegment;
import dev.langchain4j.model.embedding.EmbeddingModel;
import dev.langchain4j.store.embedding.EmbeddingStore;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Stream;

import oracle.dbtools.extension.model.commands.config.ConfigMessages;
import oracle.dbtools.extension.model.core.config.ModelConfig;
import oracle.dbtools.extension.model.handler.ModelOptions;
import oracle.dbtools.extension.model.interfaces.ModelCommandInterface;
import oracle.dbtools.extension.model.messages.ModelMessages;
import oracle.dbtools.rag.core.EmbeddingStoreFactory;
import oracle.dbtools.rag.core.ModelFactory;
import oracle.dbtools.rag.core.config.EmbeddingModelConfig;
import oracle.dbtools.rag.core.config.ModelConfigFile;
import oracle.dbtools.rag.core.config.ModelsConfigManager;
import oracle.dbtools.rag.enums.EmbeddingProvider;
import oracle.dbtools.rag.exceptions.ConfigurationMissingException;
import oracle.dbtools.rag.exceptions.EmbeddingStoreException;
import oracle.dbtools.rag.exceptions.MetadataTableException;
import oracle.dbtools.rag.ingest.DocumentIngestor;
import oracle.dbtools.rag.utils.ConnectionContextDataSource;
import oracle.dbtools.rag.utils.DocumentHashUtils;
import oracle.dbtools.rag.utils.ModelFingerprintUtils;
import oracle.dbtools.rag.utils.QueryUtils;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

/**
 * Executes the {@code INGEST} command.
 *
 * <p>Ingests a file or directory into the target embedding table. Validates the model
 * configuration and embedding model fingerprint, registers source documents, embeds
 * files using {@link oracle.dbtools.rag.ingest.DocumentIngestor}, and commits only when embedding
 * succeeds.
 *
 * <h3>Supported file types</h3>
 * <ul>
 *   <li>PDF (.pdf)</li>
 *   <li>Plain text (.txt)</li>
 *   <li>Markdown (.md)</li>
 *   <li>Word (.doc, .docx)</li>
 *   <li>Excel (.xls, .xlsx)</li>
 *   <li>PowerPoint (.ppt, .pptx)</li>
 * </ul>
 *
 */
public class IngestCommand implements ModelCommandInterface {

  /**
   * Matched case-insensitively against the file name suffix, so "Report.PDF" qualifies.
   */
  private static final Set<String> SUPPORTED_EXTENSIONS =
      Set.of("pdf", "txt", "md", "doc", "docx", "xls", "xlsx", "ppt", "pptx");

  @Override
  public void run(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand parsedCommand) {
    String path = (String) parsedCommand.getOptionValue(ModelOptions.Options.PATH);
    String targetTable = (String) parsedCommand.getOptionValue(ModelOptions.Options.TARGET_TABLE);

    ModelConfig.setDebugVerboseProperties(parsedCommand);

    // Disable auto-commit so the ingest work is committed together, or
    // rolled back if an exception occurs.
    boolean previousAutoCommit = true;

    // The auto-commit state is read inside the try so the finally block can restore it even if
    // later steps fail.
    try {
      // Disable auto-commit for the entire command execution.
      previousAutoCommit = conn.getAutoCommit();
      conn.setAutoCommit(false);

      Path filePath = Paths.get(path);

      // Both the config file and its embedding model section are required; either missing aborts
      // with rollback.
      ModelConfigFile config = ModelsConfigManager.loadConfig();
      if (config == null) {
        throw new ConfigurationMissingException(ConfigMessages.get("MODEL_CONFIG_MISSING"));
      }
      EmbeddingModelConfig embeddingModelConfig = config.getEmbeddingModel();
      if (embeddingModelConfig == null) {
        throw new ConfigurationMissingException(IngestMessages.get("EMBEDDING_MODEL_CONFIG_MISSING"));
      }

      // Ensure metadata table exists (can be DDL)
      ModelMessages.verboseMsg(IngestMessages.get("CREATING_METADATA_TABLE"));
      QueryUtils.createEmbeddingMetaDataTable(conn);

      // Create embedding model instance
      ModelMessages.verboseMsg(IngestMessages.get("INITIALIZING_EMBEDDING_MODEL"));
      EmbeddingModel embeddingModel = ModelFactory.createEmbeddingModelInstance(embeddingModelConfig, ModelMessages::verboseMsg, ModelMessages::errorMsg);
      
      // Create embedding store. This may create the embedding table if missing (DDL).
      EmbeddingStore<TextSegment> embeddingStore =
          EmbeddingStoreFactory.getEmbeddingStore(targetTable, ConnectionContextDataSource.of(ctx));
     
      ModelMessages.verboseMsg(IngestMessages.format("CREATING_EMBEDDING_TABLE", targetTable));

      DocumentIngestor ingestor = new DocumentIngestor(embeddingModel, embeddingStore);

      // Row count and stored fingerprint together decide whether this model may write to the
      // table.
      int embeddingTableRowCount = QueryUtils.getEmbeddingTableRowCount(conn, targetTable);
      String modelFingerprint = QueryUtils.getModelFingerprint(conn, targetTable);
      String currentFingerprint = ModelFingerprintUtils.generateModelFingerprint(embeddingModelConfig);

      EmbeddingProvider embeddingProvider =
          resolveEmbeddingProvider(embeddingModelConfig);

      // Check if we need to validate existing records match the configured model
      if (embeddingTableRowCount > 0 && modelFingerprint != null && !modelFingerprint.isEmpty()) {
        if (!currentFingerprint.equals(modelFingerprint)) {
          throw new IllegalStateException(IngestMessages.get("TARGET_TABLE_EMBEDDING_MODEL_ERROR"));
        }
        // Fingerprint matches - proceed with metadata update and ingest
        ModelMessages.verboseMsg(IngestMessages.format("UPSERTING_MODEL_METADATA", targetTable));
        QueryUtils.upsertModelMetadata(
            conn, targetTable, currentFingerprint, embeddingModel.dimension(), embeddingProvider.name());
        int ingestedCount = processPath(filePath, ingestor, conn, targetTable);
        conn.commit();
        reportIngestOutcome(targetTable, ingestedCount);
      } else if (embeddingTableRowCount == 0) {
        // First ingestion - update metadata to link this model with the target table
        ModelMessages.verboseMsg(IngestMessages.format("UPSERTING_MODEL_METADATA", targetTable));
        QueryUtils.upsertModelMetadata(
            conn, targetTable, currentFingerprint, embeddingModel.dimension(), embeddingProvider.name());
        int ingestedCount = processPath(filePath, ingestor, conn, targetTable);
        conn.commit();
        reportIngestOutcome(targetTable, ingestedCount);
      } else {
        // Table already has rows but no recorded model fingerprint
        conn.rollback();
        ModelMessages.errorMsg(IngestMessages.get("NO_EMBEDDING_MODEL_FOR_TARGET_TABLE"));
      }
    } catch (SQLException | MetadataTableException | ConfigurationMissingException | EmbeddingStoreException e) {
      // Any failure discards the metadata upsert and all document registrations from this run.
      rollbackQuietly(conn);
      ModelMessages.errorMsg(e.getMessage());
    } catch (Exception e) {
      rollbackQuietly(conn);
      ModelMessages.errorMsg(e.getMessage());
      ModelMessages.debugMsg(Throwables.getStackTraceAsString(e));
    } finally {
      // Restores the caller's auto-commit mode whether the run committed, rolled back or failed.
      try {
        conn.setAutoCommit(previousAutoCommit);
      } catch (SQLException e) {
        ModelMessages.debugMsg(Throwables.getStackTraceAsString(e));
      }
    }
  }

  /**
   * Processes all supported files found recursively under a directory.
   *
   * @param directoryPath directory to process
   * @param ingestor document ingestor
   * @param conn DB connection
   * @param targetTable embedding table
   * @return number of successfully processed files
   */
  public int processDirectory(Path directoryPath, DocumentIngestor ingestor, Connection conn, String targetTable)
      throws IOException, SQLException {
    // Counts only files that were actually ingested; skipped duplicates and hash failures are not
    // counted.
    int processedCount = 0;

    if (!Files.isDirectory(directoryPath)) {
      throw new IllegalArgumentException(IngestMessages.format("NOT_A_DIRECTORY", directoryPath));
    }

    // Materialize files before processing so PROCESSED_FILE can show an accurate total.
    try (Stream<Path> stream = Files.walk(directoryPath)) {
      // Walks recursively, keeping regular files with a supported extension, e.g. a/b/notes.md but
      // not a/img.png.
      List<Path> files = stream
          .filter(candidate -> Files.isRegularFile(candidate))
          .filter(this::isSupportedFile)
          .toList();

      for (Path file : files) {
        if (processSingleFile(file, ingestor, conn, targetTable)) {
          processedCount++;

          // Shows progress as ingested-so-far over all candidates, e.g. "3 of 10", so the count
          // can stay below the total when files are skipped.
          ModelMessages.verboseMsg(IngestMessages.format("PROCESSED_FILE", processedCount, files.size(), directoryPath.relativize(file)));
        }
      }
    }

    return processedCount;
  }

  /**
   * Checks whether a file extension is supported.
   *
   * @param path file path
   * @return true if extension is supported, false otherwise
   */
  public boolean isSupportedFile(Path path) {
    // A root path has no file name; callers pass only entries produced by Files.walk or a real
    // file.
    String fileName = path.getFileName().toString().toLowerCase(Locale.ROOT);
    return SUPPORTED_EXTENSIONS.stream().anyMatch(extension -> fileName.endsWith("." + extension));
  }

  /**
   * Processes a file or directory and returns the number of ingested files.
   *
   * @return number of successfully processed documents
   */
  public int processPath(Path path, DocumentIngestor ingestor, Connection conn, String targetTable)
      throws IOException, SQLException {

    // A missing path raises IllegalArgumentException, which the caller turns into a rollback.
    if (!Files.exists(path)) {
      throw new IllegalArgumentException(IngestMessages.format("PATH_DOES_NOT_EXIST", path));
    }

    if (Files.isDirectory(path)) {
      ModelMessages.verboseMsg(IngestMessages.format("START_DIRECTORY_SCAN", path));
      return processDirectory(path, ingestor, conn, targetTable);
    } else {
      ModelMessages.verboseMsg(IngestMessages.format("START_SINGLE_FILE", path));

      // A single file is taken whatever its extension; the extension filter applies only during
      // directory scans.
      return processSingleFile(path, ingestor, conn, targetTable) ? 1 : 0;
    }
  }

  /**
   * Returns false, without throwing, for per-file problems so one bad file does not stop a
   * directory run; SQL errors still propagate.
   */
  private boolean processSingleFile(Path file, DocumentIngestor ingestor, Connection conn, String targetTable)
      throws SQLException {
    String fileName = file.getFileName().toString();
    final String docHash;

    try {
      // Hash computed over the head and tail of the file (4 MiB)
      docHash = DocumentHashUtils.computeHeadTailSha256(
          file,
          4194304);
    } catch (Exception e) {
      ModelMessages.errorMsg(IngestMessages.format("HASH_COMPUTE_FAILED", fileName));
      ModelMessages.debugMsg(Throwables.getStackTraceAsString(e));
      return false;
    }

    // Document content validation. Hash must be non-null and non-blank.
    if (docHash == null || docHash.isBlank()) {
      ModelMessages.errorMsg(IngestMessages.format("HASH_EMPTY", fileName));
      return false;
    }

    // Document identity validation.
    String owner = QueryUtils.getDocumentOwnerTableByHash(conn, docHash);
    if (owner != null) {
      ModelMessages.errorMsg(IngestMessages.format("PATH_ALREADY_INGESTED", fileName, owner));
      return false;
    }

    ModelMessages.verboseMsg(IngestMessages.format("START_SINGLE_FILE", file));
    ModelMessages.verboseMsg(IngestMessages.format("REGISTERING_DOCUMENT", fileName));
    // The document is registered first so its ids exist; embeddings are written next, then tagged
    // with those ids by file name.
    QueryUtils.DocIds ids = QueryUtils.insertRagDocument(conn, targetTable, fileName, docHash);
    ingestor.embedDocument(file);
    QueryUtils.updateVectorMetadataIds(conn, targetTable, fileName, ids.documentId(), ids.tableId());
    return true;
  }

  /**
   * A rollback failure is logged at debug level and swallowed so the original error stays the one
   * reported.
   */
  private static void rollbackQuietly(Connection conn) {
    try {
      conn.rollback();
    } catch (SQLException rollbackError) {
      ModelMessages.debugMsg(Throwables.getStackTraceAsString(rollbackError));
    }
  }

  private static void reportIngestOutcome(String targetTable, int ingestedCount) {
    // Zero ingested files is reported as an error even though the transaction has already
    // committed.
    if (ingestedCount > 0) {
      ModelMessages.successMsg(IngestMessages.format("EMBEDDINGS_GENERATED", targetTable));
    } else {
      ModelMessages.errorMsg(IngestMessages.format("NO_NEW_DOCUMENTS_INGESTED", targetTable));
    }
  }

  private static EmbeddingProvider resolveEmbeddingProvider(
      EmbeddingModelConfig embeddingModelConfig) {
    // Rejects configs whose provider is not a known EmbeddingProvider before anything is ingested.
    return EmbeddingProvider.fromModelConfig(embeddingModelConfig)
        .orElseThrow(() -> new IllegalArgumentException(
            IngestMessages.get("UNSUPPORTED_EMBEDDING_MODEL_PROVIDER")));
  }
}
