/*
 * Deletes one RAG document, named by the DOCUMENT_ID option. It first applies the debug and
 * verbose settings from the parsed command, then counts the matching rows. If none match, it stops
 * with an error; otherwise it deletes the document and reports success. Failures are reported as
 * messages rather than thrown to the caller.
 */
package oracle.dbtools.extension.model.commands.delete;

import com.google.common.base.Throwables;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.dbtools.extension.model.core.config.ModelConfig;
import oracle.dbtools.extension.model.handler.ModelOptions;
import oracle.dbtools.extension.model.interfaces.ModelCommandInterface;
import oracle.dbtools.extension.model.messages.ModelMessages;
import oracle.dbtools.rag.utils.QueryUtils;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

public class DeleteCommand implements ModelCommandInterface {

    @Override
    public void run(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand parsedCommand) {
        String documentId = (String) parsedCommand.getOptionValue(ModelOptions.Options.DOCUMENT_ID);
        
        // Called before any message is emitted, so the verbose and debug output below follows this
        // command's options.
        ModelConfig.setDebugVerboseProperties(parsedCommand);

        try {
            // Check if document to delete exists in rag document table and get row count
            ModelMessages.verboseMsg(DeleteMessages.format("DELETION_ELIGIBILITY_CHECK", documentId));
            int eligibleRows = QueryUtils.getDeleteRagDocumentEligibilityCount(conn, documentId);
            // A count of zero or less means there is nothing to delete, so the method returns
            // before issuing the delete.
            if(eligibleRows <= 0) {
                ModelMessages.errorMsg(DeleteMessages.format("NO_DOCUMENT_FOUND_FOR_TABLE", documentId));
                return;
            }

            // Delete document from embedding rag document table
            ModelMessages.verboseMsg(DeleteMessages.format("DELETING_DOCUMENT", documentId));

            QueryUtils.deleteRagDocument(conn, documentId);
            
            ModelMessages.successMsg(DeleteMessages.format("DOCUMENT_DELETED", documentId));
            
        } catch(SQLException e) { 
            // SQL errors show only their message; any other exception also logs its stack trace at
            // debug level.
            ModelMessages.errorMsg(e.getMessage());
        } catch(Exception e) {
            ModelMessages.errorMsg(e.getMessage());
            ModelMessages.debugMsg(Throwables.getStackTraceAsString(e));
        }
    }
}
