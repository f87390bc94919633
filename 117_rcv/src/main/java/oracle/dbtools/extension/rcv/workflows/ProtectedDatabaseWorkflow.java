/*
 * Base workflow tied to one database connection. The constructor resolves the Database model once
 * from the connection, and subclasses get it, its OCID and its fleet agent context from here.
 * isApplicable refuses to run, and logs a not-onboarded result, when the database has no
 * protected-database OCID. saveMetadata persists the protected database cache.
 */
package oracle.dbtools.extension.rcv.workflows;

import java.sql.Connection;

import oracle.dbtools.extension.rcv.commands.RCVCommand;
import oracle.dbtools.extension.rcv.commands.RCVCommandBase;
import oracle.dbtools.extension.rcv.models.database.Database;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class ProtectedDatabaseWorkflow extends Workflow {

    public static boolean REQUIRES_CONNECTION = true;

    private String dbUniqueName;
    private Database database;
    private Connection conn;

    public ProtectedDatabaseWorkflow(RCVCommand.SubCommand rcvCommand, Connection conn, ScriptRunnerContext ctx) {
        super(rcvCommand, conn, ctx);
        this.conn = conn;
        database = RCVCommandBase.getDatabase(conn);
        dbUniqueName = database.getDbUniqueName();
    }

    public String getDbUniqueName() {
        // Resolved again from the connection on each call; the cached dbUniqueName field is used
        // only for the not-onboarded message.
        return RCVCommandBase.getDbUniqueName(conn);
    }

    public Database getDatabase() {
        return database;
    }

    public String getProtectedDatabaseOcid() {
        return database.getOcid();
    }

    public boolean isProtectedDatabaseOnboarded() {
        // Onboarded means only that the Database model has a non-null OCID.
        return getProtectedDatabaseOcid() != null;
    }

    public boolean isApplicable() {
        if (!isProtectedDatabaseOnboarded()) {
            Result result = Result.pdDatabaseNotOnboarded(dbUniqueName);
            super.logResult(result);
            return false;
        }
        return true;
    }

    public void saveMetadata() {
        database.getFleetAgentContext().getProtectedDatabaseCache().save();
    }

}
