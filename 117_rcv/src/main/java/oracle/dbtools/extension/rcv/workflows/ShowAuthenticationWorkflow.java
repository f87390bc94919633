/*
 * Prints the OCI API authentication method stored in the global metadata. For the API key method
 * it also prints the OCI config file and profile name. It always returns SUCCESS.
 */
package oracle.dbtools.extension.rcv.workflows;

import java.sql.Connection;
import java.util.logging.Level;

import oracle.dbtools.extension.rcv.commands.RCVCommand;
import oracle.dbtools.extension.rcv.models.GlobalMetadata;
import oracle.dbtools.extension.rcv.models.OCIAuthentication;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

/**
 * Shows the configured OCI API authentication method
 */
public class ShowAuthenticationWorkflow extends Workflow {

    private WorkflowLogger logger;

    public ShowAuthenticationWorkflow(ParsedCommand command, Connection conn, ScriptRunnerContext ctx) {
        super(RCVCommand.SubCommand.SHOW_AUTHENTICATION, conn, ctx);
        // Captured once here and reused by run().
        logger = getWorkflowLogger();
    }


    @Override
    public Result run(boolean verbose) {
        
        // Metadata is loaded again on each run. When it holds no authentication, nothing is
        // printed and the run still returns SUCCESS.
        GlobalMetadata globalMetadata = GlobalMetadata.load();
        OCIAuthentication authentication = globalMetadata.getAuthentication();

        if(authentication != null) {
            logger.log(Level.INFO, "OCI API Authentication Method: " + authentication.getMethod());
        }

        // If API Key was set as the authentication method, provide details for OCI Config file.
        if(authentication != null && authentication.getMethod().equals(OCIAuthentication.Method.API_KEY)) {
            logger.log(Level.INFO, "	 OCI Config File: " + authentication.getConfigFile());
            logger.log(Level.INFO, "	 Profile Name: " + authentication.getProfileName());
        }

        return new Result(Status.SUCCESS);
    }
    
}
