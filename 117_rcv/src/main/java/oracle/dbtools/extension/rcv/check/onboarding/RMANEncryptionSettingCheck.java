/*
 * Decides whether RMAN backup encryption is turned on for the connected database by running an
 * RMAN script and reading what it prints. run first writes the show-encryption script into a
 * scripts folder under the agent base directory, then looks up the Oracle home and SID for this
 * database and runs RMAN connected with the sysbackup privilege. The raw output is logged at FINE.
 * A zero return code leads to PASS or FAIL depending on the output lines, and any other return
 * code gives a generic FAIL.
 */
package oracle.dbtools.extension.rcv.check.onboarding;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.util.Objects;
import java.util.logging.Level;

import oracle.dbtools.extension.rcv.check.Check;
import oracle.dbtools.extension.rcv.check.CheckResult;
import oracle.dbtools.extension.rcv.commands.RCVCommandBase;
import oracle.dbtools.extension.rcv.models.ConnectString;
import oracle.dbtools.extension.rcv.models.RMANScript;
import oracle.dbtools.extension.rcv.models.database.Database;
import oracle.dbtools.extension.rcv.models.database.DatabaseConfig;
import oracle.dbtools.extension.rcv.models.systemcommands.RMANCommand;
import oracle.dbtools.extension.rcv.models.systemcommands.SystemCommand;
import oracle.dbtools.extension.rcv.utils.ScriptFactory;

public class RMANEncryptionSettingCheck extends Check {
    public static final String ID = "rman_encryption_check";

    private Connection conn;

    public RMANEncryptionSettingCheck(Connection conn) {
        super( conn, "RMAN Encryption check", ID);
        this.conn = conn;
    }

    @Override
    public CheckResult run() {

        // requireNonNull makes a missing agent base directory throw NullPointerException before
        // any script is generated. For example, a base of /opt/agent gives /opt/agent/scripts on a
        // system whose separator is a slash.
        String scriptsDirectory = String.join(File.separator, Objects.requireNonNull(RCVCommandBase.getAgentBaseDirectory()), "scripts");
        RMANScript rmanScript; //get show encryption script, run it and check its output for encryption being turned off
        try {
            rmanScript = ScriptFactory.generateShowEncryptionRMANScript(scriptsDirectory);
        } catch (IOException e) {
            // A failure to write the script is rethrown unchecked, so run throws instead of
            // returning a CheckResult in that case.
            throw new RuntimeException(e);
        }

        Database db = RCVCommandBase.getDatabase(conn);
        String dbUniqueName = RCVCommandBase.getDbUniqueName(conn);
        String oracleHome = DatabaseConfig.getOracleHome(dbUniqueName);
        String oracleSid = db.getDatabaseMetadataCache().getOracleSid();
        ConnectString target = new ConnectString.Builder().privilege("sysbackup").build();
        RMANCommand rmanCommand = new RMANCommand.Builder(target, null, rmanScript).oracleHome(oracleHome).oracleSid(oracleSid).build();
        SystemCommand.ExecutionResult rmanResult = rmanCommand.execute();
        String output = rmanResult.getOutput();
        if(output != null) {
            getLogger().log(Level.FINE, output);
        }

        if (rmanResult.getReturnCode() == 0) {
            // Lines are split on \n only, so a line ending in \r keeps that character here, and
            // the trim below removes it before matching.
            String[] rmanOutput = rmanResult.getOutput().split("\n");
            for (String line : rmanOutput) {
                // Each line is trimmed and uppercased, and must start with the whole statement
                // including the semicolon. For example, "  configure encryption for database off;
                // # default" matches and fails the check. A line that ends in ON does not match.
                if (line.trim().toUpperCase().startsWith("CONFIGURE ENCRYPTION FOR DATABASE OFF;")) {
                    return new CheckResult(CheckResult.Status.FAIL,
                            "RMAN encryption is disabled.",
                            "Please login to the target database using RMAN and run " +
                                    "'configure encryption on' to enable encryption.");
                }
            }
            //no line turns encryption off, so the check passes
            return new CheckResult(CheckResult.Status.PASS, "RMAN encryption is enabled.");
        }
        // Reached only when RMAN returned a non-zero code, so the output is never examined for
        // settings in that case.
        return new CheckResult(CheckResult.Status.FAIL, "Failed to check RMAN settings. Please see log for more details.");
    }
}
