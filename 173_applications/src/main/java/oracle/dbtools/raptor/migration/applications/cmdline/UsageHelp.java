package oracle.dbtools.raptor.migration.applications.cmdline;

import oracle.dbtools.migration.command_line.CMDOut;
import oracle.dbtools.migration.command_line.MigrationCmdHelp;

/** The scan command's usage: the error, then the command's help text of the migration commands' help. */
public class UsageHelp {
    private UsageHelp() {
    }

    public static void usage(String errorMessage, CMDOut out) {
        if (errorMessage != null) {
            out.printError(errorMessage);
        }
        MigrationCmdHelp.usage("scan", out); //$NON-NLS-1$
    }

    public static void help() {
        MigrationCmdHelp.usage("scan", ScannerDetails.getInstance().getMigrationDetails().getOut()); //$NON-NLS-1$
    }
}
