/*
 * Onboarding check that passes only when the backup_tape_io_slaves parameter reads FALSE and
 * otherwise fails with advice to set it.
 */
package oracle.dbtools.extension.rcv.check.onboarding;

import java.sql.Connection;

import oracle.dbtools.extension.rcv.check.Check;
import oracle.dbtools.extension.rcv.check.CheckResult;
import oracle.dbtools.extension.rcv.utils.DatabaseUtils;

public class BackupTapeIOSlaves extends Check {
  public static final String ID = "backup_tape_io_slaves";

  /**
   * Stored for the parameter lookup in run().
   */
  private Connection conn;

  public BackupTapeIOSlaves(Connection conn) {
    super(conn, "Backup Tape IO Slaves Check", ID);
    this.conn = conn;
  }

  @Override
  public CheckResult run() {
    String mode = DatabaseUtils.getParameter(conn, "backup_tape_io_slaves");

    // The comparison ignores case, so "false" passes, while any other value, such as TRUE, takes
    // the FAIL branch.
    if (mode.equalsIgnoreCase("FALSE")) {
      return new CheckResult(
              CheckResult.Status.PASS,
              "Backup Tape IO Slaves is set to FALSE."
      );
    } else {
      return new CheckResult(
              CheckResult.Status.FAIL,
              "Backup Tape IO Slaves is not set to FALSE.",
              "Please set backup_tape_io_slaves to FALSE."
      );
    }
  }
}
