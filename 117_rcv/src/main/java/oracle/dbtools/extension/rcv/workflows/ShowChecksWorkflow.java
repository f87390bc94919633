package oracle.dbtools.extension.rcv.workflows;

import java.sql.Connection;
import java.util.List;
import java.util.logging.Level;

import oracle.dbtools.extension.rcv.check.Checks;
import oracle.dbtools.extension.rcv.check.Group;
import oracle.dbtools.extension.rcv.commands.RCVCommand;
import oracle.dbtools.extension.rcv.commands.RCVOptions;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

public class ShowChecksWorkflow extends Workflow {

    private boolean listGroups;

    private WorkflowLogger logger;

    public ShowChecksWorkflow(ParsedCommand command, Connection conn, ScriptRunnerContext ctx) {
        super(RCVCommand.SubCommand.SHOW_CHECKS, conn, ctx);

        // The group flag switches the output from individual check names to the list of group
        // names.
        this.listGroups = command.isFlagSet(RCVOptions.Options.GROUP);
        this.logger = getWorkflowLogger();

    }

    /**
     * Lists what can be run. Group names are printed in lower case because that form is accepted
     * by the group option, which upper-cases it for the enum lookup.
     */
    @Override
    public Result run(boolean verbose) {

        // Output the list of groups of checks, if the group flag is set.
        if(listGroups) {

            logger.log(Level.INFO, "Below is a list of groups of checks you can run:");
            
            // Print each group of checks in the enumeration, converting group name to lowercase.
            for(Group group : Group.values()) {
                logger.log(Level.INFO, "	" + group.toString().toLowerCase());
            }

            // Add hint about how to run one of the groups.
            String msg = String.format("You can run any of the checks from the list above by executing: %s", 
                new RCVCommand(RCVCommand.SubCommand.RUN_CHECKS).addOption(RCVOptions.Options.GROUP, "<group_name>").toString());
            logger.log(Level.INFO, msg);

        } else {

            // Get a list of all defined checks.
            List<String> checkIds = Checks.getCheckIds(Group.ALL);
            
            // If getCheckIds returns null, nothing is printed, not even the heading, and the
            // result is still SUCCESS.
            if(checkIds != null) {
            	logger.log(Level.INFO, "Below is a list of checks you can run:");

                for(String id : checkIds) {
                    logger.log(Level.INFO, "	" + id);
                }
            
                // Add hint about how to run one of the checks.
                String msg = String.format("You can run any of the checks from the list above by executing: %s", 
                    new RCVCommand(RCVCommand.SubCommand.RUN_CHECKS).addOption(RCVOptions.Options.NAME, "<check_name>").toString());
                logger.log(Level.INFO, msg);
            }
        }

        return new Result(Status.SUCCESS);
    }
}
