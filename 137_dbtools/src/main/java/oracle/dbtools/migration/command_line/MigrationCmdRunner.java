/*
 * Runs migration commands from the IDE's command-line arguments without a user interface.
 * runCommand sets up class loading per database type, parses the arguments into MigrationDetails,
 * then either prints help or runs each named action in order through MigrationCmdRegistry, and
 * ends the process with exit code 0 on success or 1 on any error or invalid arguments.
 */
package oracle.dbtools.migration.command_line;

import oracle.dbtools.connections.db.DatabaseProvider;
import oracle.dbtools.connections.db.DatabaseProviderClassLoaderFactory;
import oracle.dbtools.raptor.conntypes.RaptorClassLoader;
import oracle.ide.Ide;
import oracle.ide.IdeRunner;
import oracle.ide.IdeStarter;

public class MigrationCmdRunner extends IdeRunner {

    private MigrationDetails m_migrationDetails = null;
    private CMDOut m_out = null;

    public void runCommand(IdeStarter ideStarter) {

        // Must run before any command opens a database connection, so providers can find per-type
        // driver classes.
        setupSQLDeveloper();

        String[] args = Ide.getIdeArgs().getArgs();

        m_migrationDetails = new MigrationDetails(args);
        m_out = m_migrationDetails.getOut();

        if (m_migrationDetails.isValid()) {

            try {

                execute(m_migrationDetails);

            } catch (CMDLineError err) {
                // Command errors print only the error; any other exception also prints the general
                // help.
                this.getOut().printError(err);
                System.exit(1);
            } catch (Exception err) {
                this.getOut().printError(err);

                MigrationCmdHelp.help(m_migrationDetails, this.getOut());
                System.exit(1);
            } finally {
                // On the success path the output is closed here before System.exit(0).
                m_out.close();
            }
            System.exit(0);
        } else {
            MigrationCmdHelp.help(m_migrationDetails, this.getOut());
            System.exit(1);
        }
    }

    private CMDOut getOut() {
        return m_out;
    }

    public static void setupSQLDeveloper() {
        // setup to run SQL Developer headless
        DatabaseProvider.setClassLoaderFactory(new DatabaseProviderClassLoaderFactory() {
            public ClassLoader getClassLoader(final String dbtype) {
                return RaptorClassLoader.findClassLoader(dbtype);
            }
        });
    }

    /**
     * With "help" or "h" given, no command runs: named actions get their usage text, otherwise the
     * general help is printed.
     */
    private void execute(MigrationDetails migDetails) throws Exception {
        MigrationCmd cmd = null;
        MigrationCmd cmdLast = null;
        String[] actions = null;

        if (migDetails != null) {
            actions = migDetails.getAllActionNames();

            if (migDetails.contains(MigrationCmdHelp.HELP) || migDetails.contains("h")) {

                if(actions != null && actions.length > 0) {
                    MigrationCmdHelp.usages(actions, this.getOut());
                } else {
                    MigrationCmdHelp.help(migDetails, this.getOut());
                }
            } else {

                // Actions run in the order given; the first unknown name stops the loop with
                // "Invalid Command", after earlier actions have already run.
                for (int i = 0; actions != null && i < actions.length; i++) {
                    String command = actions[i];
                    cmd = MigrationCmdRegistry.getMigrationCmd(
                                                                                      command
                                                                                    , migDetails
                                                                                    , this.getOut()
                                                                                    , this.isSilent() );


                    if (cmd != null) {
                        cmd.execute();
                    } else {
                        throw new CMDLineError(actions[i], "Invalid Command", null);
                    }
                }
            }
        }
    }



    /**
     * Returns false, so each command prints its success line.
     */
    private boolean isSilent() {
        return false;
    }

}
