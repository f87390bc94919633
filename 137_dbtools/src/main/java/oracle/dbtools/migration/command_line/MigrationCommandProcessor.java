/*
 * Exposes the migration commands to the headless task framework: parseCommandArguments parses the
 * arguments into MigrationDetails and wraps them in a migrationTask named after the first
 * argument. When the task runs, doWork applies the same help-or-run-actions logic as
 * MigrationCmdRunner, but reports failure by throwing TaskException instead of exiting the
 * process, and closes the output in a finally block.
 */
package oracle.dbtools.migration.command_line;

import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.headless.HeadlessCommandProcessor;
import oracle.dbtools.raptor.headless.HeadlessCore;
import oracle.dbtools.raptor.headless.HeadlessTask;
import oracle.dbtools.raptor.headless.InvalidCommandArgumentException;

/**
 * Processor for migration commands.
 */
public class MigrationCommandProcessor implements HeadlessCommandProcessor {
    
    /**
     * One task per invocation; the output stream comes from the MigrationDetails passed in, so
     * both share one CMDOut.
     */
    public static class migrationTask extends HeadlessTask<Void> {
        private MigrationDetails m_migrationDetails = null;
        private CMDOut m_out = null;
        
        protected migrationTask(String jobName, MigrationDetails details) {
            super(jobName);
            m_migrationDetails = details;
            m_out = m_migrationDetails.getOut();
        }

        @Override
        protected Void doWork() throws TaskException {

            // Invalid arguments only print the general help, and the task then returns normally
            // instead of failing.
            if (m_migrationDetails.isValid()) {
                try {
                    // The task's descriptor is handed to MigrationDetails before any command runs,
                    // so commands can reach it.
                    m_migrationDetails.setDescriptor(this.getDescriptor());
                    execute(m_migrationDetails);
                } catch (CMDLineError err) {
                    m_out.printError(err);
                    // The cause is passed on, or the error itself for errors created without
                    // one.
                    throw new TaskException(err.getCause() != null ? err.getCause() : err);
                } catch (Exception err) {
                    m_out.printError(err);
                    MigrationCmdHelp.help(m_migrationDetails, m_out);
                    // As for CMDLineError, the cause is passed on when present and the exception
                    // itself otherwise; this path also prints the general help.
                    throw new TaskException(err.getCause() != null ? err.getCause() : err);
                } finally {
                    // Runs whether the commands succeed or fail, so the output is closed once per
                    // valid run.
                    m_out.close();
                }
                
            }  else {
                MigrationCmdHelp.help(m_migrationDetails, m_out);
            }
            
            return null;
        }
                
        /**
         * Same order of steps as MigrationCmdRunner.execute: help flags short-circuit, otherwise
         * actions run in order until the first unknown name, with silent fixed to false.
         */
        private void execute(MigrationDetails migDetails) throws Exception {
            MigrationCmd cmd = null;
            MigrationCmd cmdLast = null;
            String[] actions = null;

            if (migDetails != null) {
                actions = migDetails.getAllActionNames();

                if (migDetails.contains(MigrationCmdHelp.HELP) || migDetails.contains("h")) {

                    if(actions != null && actions.length > 0) {
                        MigrationCmdHelp.usages(actions, m_out);
                    } else {
                        MigrationCmdHelp.help(migDetails, m_out);
                    }
                } else {

                    for (int i = 0; actions != null && i < actions.length; i++) {
                        String command = actions[i];
                        cmd = MigrationCmdRegistry.getMigrationCmd(
                                                                                          command
                                                                                        , migDetails
                                                                                        , m_out
                                                                                        , false );


                        if (cmd != null) {
                            cmd.execute();
                        } else {
                            throw new CMDLineError(actions[i], "Invalid Command", null);
                        }
                    }
                }
            }
        }

    }
    
    
    @Override
    public String getUsageString() {
        // Returns null; usage text here comes from MigrationCmdHelp.
        return null;
    }

    @Override
    public HeadlessTask<Void> parseCommandArguments(HeadlessCore core, String... args)
        throws InvalidCommandArgumentException {
        // Details are built before the length check so that, with no arguments, their output
        // stream can still print the general help.
        MigrationDetails details = new MigrationDetails(args);
        if (args.length > 0) {
            // The first argument names the job, e.g. "delconn".
            return new migrationTask(args[0], details);
        } else {
            MigrationCmdHelp.help(details, details.getOut());
            return null;
        }
    }
}
