package oracle.dbtools.extension.rcv.workflows;

import java.sql.Connection;

import oracle.dbtools.extension.rcv.commands.RCVCommand;
import oracle.dbtools.extension.rcv.models.ProtectedDatabaseMetadata;
import oracle.dbtools.extension.rcv.rest.ZRCVClientManager;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

/**
 * Base for workflows bound to one protected database; the unique name and its local metadata are
 * resolved once, at construction, from the given connection.
 */
public class ProtectedDatabaseWorkflow extends Workflow {

    private String dbUniqueName;
    private ProtectedDatabaseMetadata metadata;

    public ProtectedDatabaseWorkflow(String name, ParsedCommand command, Connection conn, ScriptRunnerContext ctx) {
        super(name, command, conn, ctx);

        // Load metadata for the given database
        this.dbUniqueName = RCVCommand.getDbUniqueName(conn);
        this.metadata = RCVCommand.getProtectedDatabaseMetadata(this.dbUniqueName);
    }

    public String getDbUniqueName() {
        return this.dbUniqueName;
    }

    public ProtectedDatabaseMetadata getProtectedDatabaseMetadata() {
        return this.metadata;
    }


    // This function checks if the OCID currently exists in local JSON metadata.
    // If not, then it checks in the Recovery Service.
    // It returns null if the OCID could not be found in either location.
    public String getProtectedDatabaseOcid() {
        String ocid = metadata.getOcid();
        // Check if OCID already exists in local metadata
        
        if (ocid == null || ocid.length() == 0) {
            // If not found, check if OCID can be retrieved from Recovery Service.
            ZRCVClientManager zrcvClientManager = RCVCommand.createZrcvClientManager();
            ocid = zrcvClientManager.getProtectedDatabaseOcid(this.getConnection());
            
            // OCID has been obtained, so store in local metadata
            if (ocid != null) {
                metadata.setOcid(ocid);
            }
        }

        return ocid;
    }

    public boolean isProtectedDatabaseOnboarded() {
        return getProtectedDatabaseOcid() != null;
    }

    @Override
    public boolean isApplicable() {
        // Because this may call the Recovery Service, an applicability check can cost a remote
        // lookup when the OCID is not cached locally.
        if (!isProtectedDatabaseOnboarded()) {
            Result result = Result.databaseNotOnboarded(String.format("Database %s is not onboarded to ZRCV.", this.dbUniqueName));
            super.logResult(result);
            return false;
        }
        
        return true;
    }

    public void saveMetadata() {
        this.metadata.save();       
    }
}
