/*
 * Removes this database's protected database from the Recovery Service and then deletes its local
 * metadata. The three steps share the remove flag. ConfirmDeletion sets that flag from a yes/no
 * prompt unless the FORCE option is present. DisableRealtimeRedo and RemoveProtectedDatabase both
 * return SKIPPED when the flag is false. Otherwise DisableRealtimeRedo runs a nested
 * DisableRealtimeRedoWorkflow. RemoveProtectedDatabase sends the removal through a ZRCV client,
 * maps the resulting lifecycle state to a Result and, on success, drops the metadata entry and its
 * directory.
 */
package oracle.dbtools.extension.rcv.workflows;

import com.oracle.bmc.recovery.model.LifecycleState;
import com.oracle.bmc.recovery.model.ProtectedDatabase;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.extension.rcv.commands.RCVCommand;
import oracle.dbtools.extension.rcv.commands.RCVObjects;
import oracle.dbtools.extension.rcv.commands.RCVOptions;
import oracle.dbtools.extension.rcv.commands.RCVVerbs;
import oracle.dbtools.extension.rcv.common.Utils;
import oracle.dbtools.extension.rcv.models.ProtectedDatabaseMetadata;
import oracle.dbtools.extension.rcv.rest.ZRCVClientManager;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

public class RemoveProtectedDatabaseWorkflow extends ProtectedDatabaseWorkflow {

    /**
     * Created only in the last step, right before the removal request.
     */
    private ZRCVClientManager zrcvClientManager;
    /**
     * Read from the FORCE flag in initState; when true, no prompt is shown and remove stays true.
     */
    private boolean force;
    /**
     * Starts as true so that the forced path goes on to remove the database; only the confirmation
     * prompt can turn it false.
     */
    private boolean remove = true;

    public RemoveProtectedDatabaseWorkflow(ParsedCommand command, Connection conn, ScriptRunnerContext ctx) {
        super("remove protected database", command, conn, ctx);

        List<UnitOfWork> steps = new ArrayList<>();
        steps.add(new ConfirmDeletion());
        steps.add(new DisableRealtimeRedo());
        steps.add(new RemoveProtectedDatabase());
        super.setSteps(steps);
    }

    /**
     * Only records the FORCE flag; the steps read all other state through the base-class getters.
     */
    @Override
    public void initState() {
        ParsedCommand command = super.getCommand();

        // Get clause values
        this.force = command.isFlagSet(RCVOptions.Options.FORCE);
    }

    private class ConfirmDeletion implements UnitOfWork {

        @Override
        public Result run() {
            Connection conn = getConnection();
            Logger logger = getLogger();
            String dbUniqueName = getDbUniqueName();
            ProtectedDatabaseMetadata metadata = getProtectedDatabaseMetadata();
            // Read straight from local metadata, without the Recovery Service lookup that
            // getProtectedDatabaseOcid performs.
            String id = metadata.getOcid();

            logger.log(Level.INFO, "Protected database to remove:");
            logger.log(Level.INFO, "\tDB Unique Name: " + dbUniqueName);
            logger.log(Level.INFO, "\tOCID:           " + id);

            if (!force) {
                logger.log(Level.INFO, "WARNING: Removing the protected database can result in data loss.");
                remove = Utils.confirm("Are you sure you want to remove this protected database (yes/no)? ");
            }

            // Declining still returns SUCCESS, with a message; the later steps see remove as false
            // and skip.
            if (!remove) {
                return new Result(Status.SUCCESS, "User chose to not remove the protected database. Exiting...");
            }

            return new Result(Status.SUCCESS);
        }
        
    }

    private class DisableRealtimeRedo implements UnitOfWork {

        @Override
        public Result run() {

            // Skip if the protected database is not to be removed
            if (!remove) {
                return new Result(Status.SKIPPED);
            }

            Logger logger = getLogger();
            logger.log(Level.INFO, "Check Realtime Redo Configuration");

            ScriptRunnerContext ctx = getContext();
            Connection conn = getConnection();
            
            // Builds a disable command for realtime redo with no further arguments; get() throws
            // NoSuchElementException if no command was produced.
            Optional<ParsedCommand> disableRealtimeRedoCommand = Workflow.generateParsedCommand(RCVVerbs.DISABLE, RCVObjects.REALTIME_REDO, null, null, ctx);
            
            DisableRealtimeRedoWorkflow workflow = new DisableRealtimeRedoWorkflow(disableRealtimeRedoCommand.get(), conn, ctx);
            // The nested workflow's Result is returned unchanged as this step's Result.
            return workflow.run();
        }
        
    }

    private class RemoveProtectedDatabase implements UnitOfWork {

        @Override
        public Result run() {
            // Skip if the protected database is not to be removed
            if (!remove) {
                return new Result(Status.SKIPPED);
            }

            Logger logger = getLogger();
            String dbUniqueName = getDbUniqueName();
            ProtectedDatabaseMetadata metadata = getProtectedDatabaseMetadata();
            String id = metadata.getOcid();
            String metadataDirectory = metadata.getMetadataDirectory();

            logger.log(Level.INFO, "Remove Protected Database");

            // Any failure while creating the client is logged and reported as an initialization
            // error, and no removal request is sent.
            try {
                zrcvClientManager = RCVCommand.createZrcvClientManager(logger);
            } catch (Exception e) {
                logException(e);
                return Result.rpdInitRemoveProtectedDbError("Initialization failed.");
            }

            // Send remove protected database request
            ProtectedDatabase protectedDatabase;
            try {
                // Returns the protected database whose lifecycle state decides the outcome below.
                protectedDatabase = zrcvClientManager.waitForRemoveProtectedDatabase(id);
            } catch (Exception e) {
                logException(e);
                return Result.rpdRemoveProtectedDbError("Failed to remove protected database.");
            }

        	// Verify that the protected database has been deleted or scheduled for deletion
            LifecycleState state = protectedDatabase.getLifecycleState();
            // Deleted or DeleteScheduled counts as success; Deleting is reported as a timeout; any
            // other state is reported with its value upper-cased using Locale.ROOT.
            if (!state.equals(LifecycleState.Deleted) && !state.equals(LifecycleState.DeleteScheduled)) {
                if (state.equals(LifecycleState.Deleting)) {
                    String msg = "The lifecycle state is still 'Deleting'. Timed out waiting for the lifecycle state to become 'Deleted'.";
                    return Result.rpdRemoveProtectedDbTmt(msg);
                }
                return Result.rpdRemoveLifecycleError(String.format("The protected database's current lifecycle state is '%s', expected it to be 'ACTIVE'.", state.getValue().toUpperCase(Locale.ROOT)));
            } else {
                String msg = String.format("Protected database %s state is %s.", id, state.getValue());
                logger.log(Level.FINE, msg);
    
                // The metadata entry is removed before the directory, so if deleting the directory
                // fails, the entry is already gone.
                RCVCommand.removeProtectedDatabaseMetadata(dbUniqueName);
    
                // Remove metadata directory
                if (Files.exists(Paths.get(metadataDirectory))) {
                    try {
                        Utils.deleteDirectory(metadataDirectory);
                    } catch (IOException e) {
                        logException(e);
                        return Result.rpdRemoveMetadataError("Failed to delete metadata directory " + metadataDirectory);
                    }
                }
    
                logger.log(Level.FINE, "Successfully deleted protected database " + metadata.getDbUniqueName());
                return new Result(Status.SUCCESS);
            }
        }
        
    }
}
