/*
 * Prints the artifacts recorded as installed in the connection's current schema as a fixed-width
 * table of id, name and version. run checks the connection, fetches the list through
 * OpmInstalledArtifact.listInstalled, and warns instead of printing a table when the list is
 * empty. Otherwise it writes a header, a dash rule and one row per artifact. Unlike install, a
 * read-only connection is accepted here. A SQL failure is reported as an error together with the
 * debug detail.
 */
package oracle.dbtools.extension.opm.command.handlers;

import java.sql.SQLException;

import oracle.dbtools.extension.opm.utils.GeneralMessages;
import oracle.dbtools.extension.opm.command.config.OPMConfig;
import oracle.dbtools.extension.opm.command.OPMMessages;
import oracle.dbtools.extension.opm.command.definition.OPMSymbols;
import oracle.dbtools.extension.opm.command.interfaces.CommandInterface;
import oracle.dbtools.extension.opm.metadata.OpmInstalledArtifact;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

public class OPMListCommand implements CommandInterface {

  private final ParsedCommand  parsedCommand;
  private final ScriptRunnerContext context;
  private final java.sql.Connection connection;

  public OPMListCommand(java.sql.Connection connection,ScriptRunnerContext context, ParsedCommand parsedCommand) {
    this.parsedCommand = parsedCommand;
    this.context = context;
    this.connection = connection;
  }

  @Override
  public void run() {
    try {
      OPMConfig.setupDebugVerbose(parsedCommand, context);
      GeneralMessages.verboseMessage(context,OPMMessages.getString("OPM_INSTALL_INIT"));
      // Only null and closed are refused; a read-only connection can still list.
      if (connection == null || connection.isClosed()) {
        GeneralMessages.errorMessage(context, OPMMessages.getString("OPM_INSTALL_USER_NOT_CONNECTED"));
        return;
      }
      // The schema name fills this message's placeholder.
      GeneralMessages.verboseMessage(context,OPMMessages.format("OPM_INSTALL_REQUESTED_NO_VERSION", connection.getSchema()));
      java.util.List<OpmInstalledArtifact> installedArtifacts =
          OpmInstalledArtifact.listInstalled(connection, connection.getSchema());
      GeneralMessages.verboseMessage(context,OPMMessages.format("OPM_LIST_COUNT", String.valueOf(installedArtifacts.size())));

      // An empty list gives a warning and no header at all.
      if (installedArtifacts.isEmpty()) {
        GeneralMessages.warnMessage(context, OPMMessages.getString("OPM_LIST_NO_PACKAGES_INSTALLED"));
        return;
      }

      // The widths 20, 24 and 10 are shared by the header, the rule and the rows; %-Ns pads but
      // never cuts, so a 25-character id pushes the later columns right.
      context.write(String.format("%-20s %-24s %-10s%n",
          OPMMessages.getString("OPM_SEARCH_TABLE_ID"),
          OPMMessages.getString("OPM_SEARCH_TABLE_NAME"),
          OPMMessages.getString("OPM_SEARCH_TABLE_VERSION")));

      context.write(String.format("%-20s %-24s %-10s%n",
          printCharNTimes('-', 20),
          printCharNTimes('-', 24),
          printCharNTimes('-', 10)));

      for (OpmInstalledArtifact artifact : installedArtifacts) {
        // Null fields print as blanks rather than as "null".
        context.write(String.format(
            "%-20s %-24s %-10s%n",
            nullToEmpty(artifact.getArtifactId()),
            nullToEmpty(artifact.getArtifactName()),
            nullToEmpty(artifact.getArtifactVer())));
      }
      // Ends the table with a blank line.
      context.write("\n");
    }  catch (SQLException ex) {
      // Both the exception detail and an error line with the localized message are sent.
      GeneralMessages.debugException(context,ex);
      GeneralMessages.errorMessage(
          context,
          OPMMessages.getString("OPM_SEARCH_FAILED_EXCEPTION")+ ": " + ex.getLocalizedMessage());
    }
  }

  private static String nullToEmpty(String value) {
    return value == null ? "" : value;
  }

  /**
   * Math.max turns a negative count into zero, because String.repeat throws on a negative count; n
   * = 20 gives twenty dashes.
   */
  private static String printCharNTimes(char c, int n) {
    return String.valueOf(c).repeat(Math.max(0, n));
  }
}
