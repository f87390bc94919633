/*
 * Embeds local documents into a vector table with autocommit switched off on conn. The input is a
 * single file or every supported file under a directory tree. run loads the model configuration,
 * builds the embedding model and its fingerprint, and opens the store. It stops if the table's
 * stored fingerprint differs, then hands the path to processPath, which dispatches to
 * processDirectory or processSingleFile. Each file is hashed and skipped when rows with that hash
 * already exist, and new files are embedded with their name, absolute path and hash as metadata.
 * Any exception rolls conn back, and the previous autocommit setting is restored in finally.
 */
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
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
import oracle.dbtools.rag.ingest.DocumentIngestor;
import oracle.dbtools.rag.utils.ConnectionContextDataSource;
import oracle.dbtools.rag.utils.DocumentHashUtils;
import oracle.dbtools.rag.utils.ModelFingerprintUtils;
import oracle.dbtools.rag.utils.QueryUtils;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

public class IngestCommand implements ModelCommandInterface {

  /**
   * isSupportedFile matches these as suffixes of the lowercased file name, so "Report.PDF"
   * qualifies.
   */
  private static final Set<String> SUPPORTED_EXTENSIONS = Set.of(
    "pdf", "txt", "md", "doc", "docx", "xls", "xlsx", "ppt", "pptx");

  public IngestCommand() {
  }

  @Override
  public void run(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand parsedCommand) {
    String path = (String)parsedCommand.getOptionValue(ModelOptions.Options.PATH);
    String targetTable =  (String)parsedCommand.getOptionValue(ModelOptions.Options.TABLE);
    ModelConfig.setDebugVerboseProperties(parsedCommand);
    // Defaults to true so that the finally block still has a value to restore if getAutoCommit
    // itself throws.
    boolean previousAutoCommit = true;

    try {
      previousAutoCommit = conn.getAutoCommit();
      // With autocommit off, the work on conn is committed only once, after every file has been
      // processed.
      conn.setAutoCommit(false);
      Path filePath = Paths.get(path);

      ModelConfigFile config = ModelsConfigManager.loadConfig();
      // A missing config or embedding section raises ConfigurationMissingException, which the
      // first catch reports by message only, after a rollback.
      if (config == null) {
        throw new ConfigurationMissingException(ConfigMessages.get("MODEL_CONFIG_MISSING"));
      }
      EmbeddingModelConfig embeddingModelConfig = config.getEmbeddingModel();
      if (embeddingModelConfig == null) {
        throw new ConfigurationMissingException(IngestMessages.get("EMBEDDING_MODEL_CONFIG_MISSING"));
      }
      ModelMessages.verboseMsg(IngestMessages.get("INITIALIZING_EMBEDDING_MODEL"));
      EmbeddingModel embeddingModel =
          ModelFactory.createEmbeddingModelInstance(embeddingModelConfig, ModelMessages::verboseMsg, ModelMessages::errorMsg);
      // The same fingerprint is given to the store factory and compared with the table's stored
      // one below.
      String currentFingerprint =
          ModelFingerprintUtils.generateModelFingerprint(embeddingModelConfig);
      EmbeddingProvider embeddingProvider = resolveEmbeddingProvider(embeddingModelConfig);

      ModelMessages.verboseMsg(IngestMessages.format("CREATING_EMBEDDING_TABLE", new Object[]{targetTable}));
      EmbeddingStore<TextSegment> embeddingStore = EmbeddingStoreFactory.getEmbeddingStore(targetTable,
          ConnectionContextDataSource.of(ctx),
          embeddingModel, currentFingerprint, embeddingProvider.name());

      // check for model mismatch
      String existingFingerprint = QueryUtils.getModelFingerprint(conn, targetTable);
      // A null or different stored fingerprint fails here; the generic catch rolls back, so no
      // file is processed.
      if (!currentFingerprint.equals(existingFingerprint)) {
        throw new IllegalStateException(IngestMessages.get("TARGET_TABLE_EMBEDDING_MODEL_ERROR"));
      }

      DocumentIngestor ingestor = new DocumentIngestor(embeddingModel, embeddingStore);
      int ingestedCount = processPath(filePath, ingestor, conn, targetTable);
      // Commit happens before the outcome message, so a "no new documents" result is still
      // committed.
      conn.commit();
      reportIngestOutcome(targetTable, ingestedCount);
    } catch (SQLException | ConfigurationMissingException | EmbeddingStoreException e) {
      rollbackQuietly(conn);
      ModelMessages.errorMsg(e.getMessage());
    } catch (Exception e) {
      rollbackQuietly(conn);
      ModelMessages.errorMsg(e.getMessage());
      ModelMessages.debugMsg(Throwables.getStackTraceAsString(e));
    } finally {
      try {
        // Restores the caller's autocommit mode on success and failure alike; a failure here only
        // goes to debug output.
        conn.setAutoCommit(previousAutoCommit);
      } catch (SQLException e) {
        ModelMessages.debugMsg(Throwables.getStackTraceAsString(e));
      }
    }
  }

  /**
   * Files.walk descends the whole tree, and the supported files are collected first so progress
   * can show a total. The counter rises only for files actually ingested. For example, with five
   * files of which two were ingested earlier, the messages read 1/5, 2/5 and 3/5, and 3 is
   * returned. An SQLException or embedding failure from processSingleFile propagates and ends the
   * walk, while the try-with-resources closes the stream.
   */
  public int processDirectory(Path directoryPath, DocumentIngestor ingestor, Connection conn, String targetTable)
      throws IOException, SQLException {

    int processedCount = 0;

    if (!Files.isDirectory(directoryPath)) {
      throw new IllegalArgumentException(IngestMessages.format("NOT_A_DIRECTORY", new Object[]{directoryPath}));
    }

    try (Stream<Path> stream = Files.walk(directoryPath)) {
      List<Path> files = stream
          .filter(Files::isRegularFile)
          .filter(this::isSupportedFile)
          .toList();

      for (Path file : files) {

        if (processSingleFile(file, ingestor, conn, targetTable)) {
          processedCount++;
          ModelMessages.verboseMsg(IngestMessages.format("PROCESSED_FILE", new Object[]{processedCount, files.size(), directoryPath.relativize(file)}));
        }
      }
    }

    return processedCount;
  }

  public boolean isSupportedFile(Path path) {
    String fileName = path.getFileName().toString().toLowerCase(Locale.ROOT);
    return SUPPORTED_EXTENSIONS.stream().anyMatch(fileName::endsWith);
  }

  /**
   * A missing path throws IllegalArgumentException. Any existing non-directory goes straight to
   * processSingleFile without the extension check, returning 1 or 0.
   */
  public int processPath(Path path, DocumentIngestor ingestor, Connection conn, String targetTable) throws IOException, SQLException {
    if (!Files.exists(path)) {
      throw new IllegalArgumentException(IngestMessages.format("PATH_DOES_NOT_EXIST", new Object[]{path}));
    } else if (Files.isDirectory(path)) {
      ModelMessages.verboseMsg(IngestMessages.format("START_DIRECTORY_SCAN", new Object[]{path}));
      return processDirectory(path, ingestor, conn, targetTable);
    }
    else {
      ModelMessages.verboseMsg(IngestMessages.format("START_SINGLE_FILE", new Object[]{path}));
      return processSingleFile(path, ingestor, conn, targetTable) ? 1 : 0;
    }
  }

  /**
   * Returns true only when the file was handed to the ingestor. A hashing failure, a blank hash or
   * an existing match is reported and returns false, so one bad file does not stop a directory
   * run. SQLException from the count query and exceptions from embedDocument propagate.
   */
  private boolean processSingleFile(Path file, DocumentIngestor ingestor, Connection conn, String targetTable)
      throws SQLException {
    String fileName = file.getFileName().toString();
    String docHash;

    try {
      // The size argument must equal the one in DeleteCommand, or deletion by hash would find no
      // rows.
      docHash = DocumentHashUtils.computeHeadTailSha256(file, 4_194_304);
    } catch (Exception e) {
      ModelMessages.errorMsg(IngestMessages.format("HASH_COMPUTE_FAILED", new Object[]{fileName}));
      ModelMessages.debugMsg(Throwables.getStackTraceAsString(e));
      return false;
    }

    if (docHash == null || docHash.isBlank()) {
      ModelMessages.errorMsg(IngestMessages.format("HASH_EMPTY", new Object[]{fileName}));
      return false;
    }

    // The check goes by hash alone, so a file whose hash matches stored rows is skipped even under
    // another name or location.
    if (QueryUtils.getVectorCountByFileHash(conn, targetTable, docHash) > 0) {
      ModelMessages.errorMsg(IngestMessages.format("PATH_ALREADY_INGESTED", new Object[]{fileName, targetTable}));
      return false;
    }

    ModelMessages.verboseMsg(IngestMessages.format("START_SINGLE_FILE", new Object[]{file}));
    Map<String, Object> vectorMetadata = vectorMetadata(file, docHash);
    ingestor.embedDocument(file, vectorMetadata);
    return true;
  }

  /**
   * LinkedHashMap keeps the insertion order of the keys. The path is made absolute and normalized,
   * so "./docs/../a.pdf" is stored as the working directory plus "/a.pdf".
   */
  private static Map<String, Object> vectorMetadata(Path file, String docHash) {
    Map<String, Object> metadata = new LinkedHashMap<>();
    metadata.put("file_name", file.getFileName().toString());
    metadata.put("file_path", file.toAbsolutePath().normalize().toString());
    metadata.put("file_hash", docHash);
    return metadata;
  }

  /**
   * Rollback errors go only to debug output, so the caller's original error message is still the
   * one shown.
   */
  private static void rollbackQuietly(Connection conn) {
    try {
      conn.rollback();
    } catch (SQLException rollbackError) {
      ModelMessages.debugMsg(Throwables.getStackTraceAsString(rollbackError));
    }
  }

  private static void reportIngestOutcome(String targetTable, int ingestedCount) {
    // Zero covers an empty directory and a run where every file was skipped or failed to hash.
    if (ingestedCount > 0) {
      ModelMessages.successMsg(IngestMessages.format("EMBEDDINGS_GENERATED", new Object[]{targetTable}));
    }
    else {
      ModelMessages.errorMsg(IngestMessages.format("NO_NEW_DOCUMENTS_INGESTED", new Object[]{targetTable}));
    }
  }

  private static EmbeddingProvider resolveEmbeddingProvider(EmbeddingModelConfig embeddingModelConfig) {
    // An empty result from fromModelConfig becomes an IllegalArgumentException. The provider's
    // enum name is what run passes to the store factory.
    return (EmbeddingProvider) EmbeddingProvider.fromModelConfig(embeddingModelConfig)
        .orElseThrow(() -> new IllegalArgumentException(
            IngestMessages.get("UNSUPPORTED_EMBEDDING_MODEL_PROVIDER")));
  }

}
