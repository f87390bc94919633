/*
 * Removes the vector rows of a table whose file_hash metadata matches the hash of a given local
 * file. It hashes the file the same way IngestCommand does, counts matching rows through
 * QueryUtils, and opens the existing embedding store for a metadata-filtered removal only when
 * that count is positive. Every failure, including a missing file, is reported through
 * ModelMessages and is not thrown to the caller; failures other than SQLException also get a debug
 * stack trace.
 */
package oracle.dbtools.extension.model.commands.delete;

import com.google.common.base.Throwables;

import dev.langchain4j.data.segment.TextSegment;
import dev.langchain4j.store.embedding.filter.Filter;
import dev.langchain4j.store.embedding.filter.MetadataFilterBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.dbtools.extension.model.core.config.ModelConfig;
import oracle.dbtools.extension.model.handler.ModelOptions;
import oracle.dbtools.extension.model.interfaces.ModelCommandInterface;
import oracle.dbtools.extension.model.messages.ModelMessages;
import oracle.dbtools.rag.core.EmbeddingStoreFactory;
import oracle.dbtools.rag.utils.ConnectionContextDataSource;
import oracle.dbtools.rag.utils.DocumentHashUtils;
import oracle.dbtools.rag.utils.QueryUtils;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

public class DeleteCommand implements ModelCommandInterface {
  public DeleteCommand() {
  }

  @Override
  public void run(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand parsedCommand) {
    String path = (String)parsedCommand.getOptionValue(ModelOptions.Options.FILE_PATH);
    String targetTable = (String)parsedCommand.getOptionValue(ModelOptions.Options.TABLE);
    ModelConfig.setDebugVerboseProperties(parsedCommand);

    try {
      Path filePath = Paths.get(path);
      // A missing path and a directory both fall to the else branch.
      if (Files.exists(filePath) && Files.isRegularFile(filePath)) {
        // The 4,194,304 argument matches the one in IngestCommand.processSingleFile; any other
        // value would produce hashes that match no stored rows.
        String fileHash = DocumentHashUtils.computeHeadTailSha256(filePath, 4194304);
        ModelMessages.verboseMsg(DeleteMessages.format("DELETION_ELIGIBILITY_CHECK",
            new Object[]{filePath, targetTable}));
        int eligibleRows = QueryUtils.getVectorCountByFileHash(conn, targetTable, fileHash);
        // A zero count ends the command before the store is opened, so nothing is removed.
        if (eligibleRows <= 0) {
          ModelMessages.errorMsg(DeleteMessages.format("NO_DOCUMENT_FOUND_FOR_TABLE",
            new Object[]{filePath, targetTable}));
          return;
        }

        ModelMessages.verboseMsg(DeleteMessages.format("DELETING_DOCUMENT",
            new Object[]{filePath, targetTable}));

        dev.langchain4j.store.embedding.EmbeddingStore<TextSegment> embeddingStore =
            EmbeddingStoreFactory.getExistingVecDbEmbeddingStore(targetTable, ConnectionContextDataSource.of(ctx));

        // "file_hash" is the metadata key that IngestCommand.vectorMetadata writes for each
        // ingested file.
        Filter filter = MetadataFilterBuilder.metadataKey("file_hash").isEqualTo(fileHash);
        embeddingStore.removeAll(filter);

        // The reported number is the count taken before removal, not one returned by removeAll.
        ModelMessages.successMsg(DeleteMessages.format("DOCUMENT_DELETED",
            new Object[]{filePath, targetTable, eligibleRows}));
      }
      else {
        // Thrown inside the try, so it lands in the generic catch, which prints the message and a
        // debug stack trace.
        throw new IllegalArgumentException(DeleteMessages.format("FILE_NOT_FOUND", new Object[]{path}));
      }
    } catch (SQLException e) {
      ModelMessages.errorMsg(e.getMessage());
    }
    catch (Exception e) {
      ModelMessages.errorMsg(e.getMessage());
      ModelMessages.debugMsg(Throwables.getStackTraceAsString(e));
    }
  }
}
