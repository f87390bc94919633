/*
 * Installs a package from the built-in registry into the connected schema and records both the
 * install and the attempt. run goes through a fixed chain: debug and verbose setup, registry load,
 * connection check, version resolution, admin and already-installed checks, bundle lookup, deploy
 * through DeployCommand, then an insert of the installed-artifact row. Each phase calls
 * OPMInstallProgress.step, and there are seven such calls. An OpmAction is filled in along the way
 * and inserted in the finally block with its duration, whatever the outcome. Failures become error
 * messages, except an existing install, which is reported as a warning.
 */
package oracle.dbtools.extension.opm.command.handlers;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.OffsetDateTime;
import java.util.Map;

import liquibase.Scope;
import liquibase.UpdateSummaryOutputEnum;

import oracle.dbtools.extension.opm.utils.GeneralMessages;
import oracle.dbtools.extension.opm.command.config.OPMConfig;
import oracle.dbtools.extension.opm.utils.ResourceUtils;
import oracle.dbtools.common.utils.Version;
import oracle.dbtools.extension.opm.command.OPMMessages;
import oracle.dbtools.extension.opm.command.definition.OPMSymbols;
import oracle.dbtools.extension.opm.command.exceptions.BundleNotFoundException;
import oracle.dbtools.extension.opm.command.exceptions.OPMException;
import oracle.dbtools.extension.opm.command.exceptions.OPMPackageAlreadyInstalledException;
import oracle.dbtools.extension.opm.command.exceptions.OPMPackageRequiresAdminException;
import oracle.dbtools.extension.opm.command.exceptions.PackageNotFoundException;
import oracle.dbtools.extension.opm.command.exceptions.UserNotConnectedException;
import oracle.dbtools.extension.opm.command.interfaces.CommandInterface;
import oracle.dbtools.extension.opm.command.registry.ArtifactRegistry;
import oracle.dbtools.extension.opm.command.registry.RegistryEntry;
import oracle.dbtools.extension.opm.metadata.OpmAction;
import oracle.dbtools.extension.opm.metadata.OpmInstalledArtifact;
import oracle.dbtools.extension.project.commands.deploy.DeployCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

public class OPMInstallCommand implements CommandInterface {

  /**
   * Must equal the number of progress.step calls in run; adding a phase means raising it.
   */
  private static final int INSTALL_PROGRESS_STEPS = 7;

  private final ParsedCommand  parsedCommand;
  private final ScriptRunnerContext context;
  private final java.sql.Connection connection;

  public OPMInstallCommand(java.sql.Connection connection,ScriptRunnerContext context, ParsedCommand parsedCommand) {
    this.parsedCommand = parsedCommand;
    this.context = context;
    this.connection = connection;
  }

  @Override
  public void run() {
    // Declared before the try so the catch blocks and finally can still set status and insert it.
    OpmAction action = new OpmAction();
    long start = System.nanoTime();
    OPMInstallProgress progress = new OPMInstallProgress(context, INSTALL_PROGRESS_STEPS);
    try {
      // Runs before the first progress.step, so the renderer, built lazily on that call, picks its
      // mode from these settings.
      OPMConfig.setupDebugVerbose(parsedCommand, context);
      GeneralMessages.verboseMessage(context,OPMMessages.getString("OPM_INSTALL_INIT"));
      progress.step(OPMMessages.getString("OPM_INSTALL_PROGRESS_LOAD_REGISTRY"));
      ArtifactRegistry registry = ArtifactRegistry.load();
      progress.step(OPMMessages.getString("OPM_INSTALL_PROGRESS_VALIDATE_CONNECTION"));
      // A read-only connection counts as not connected; the null test comes first so isClosed is
      // never called on null.
      if(null == connection || connection.isClosed() || connection.isReadOnly()){
        throw new UserNotConnectedException(OPMMessages.getString("OPM_INSTALL_USER_NOT_CONNECTED"));
      }
      String packageName = (String)parsedCommand.getOptionValue(OPMSymbols.NAME);
      String packageVersion = (String)parsedCommand.getOptionValue(OPMSymbols.VERSION);
      if (packageVersion != null && !packageVersion.isBlank()) {
        GeneralMessages.verboseMessage(context,OPMMessages.format("OPM_INSTALL_REQUESTED_WITH_VERSION", packageName, packageVersion));
      } else {
        GeneralMessages.verboseMessage(context,OPMMessages.format("OPM_INSTALL_REQUESTED_NO_VERSION", packageName));
      }
      action.setActionTs(OffsetDateTime.now());
      action.setActionType(OpmAction.ActionType.INSTALL);
      // The finally block inserts the action only once a user name is set, so a failure before
      // this line, such as a registry load error, writes no action row.
      action.setUserName(connection.getMetaData().getUserName());
      action.setDbName(connection.getMetaData().getDatabaseProductName());
      action.setDbVersion(connection.getMetaData().getDatabaseProductVersion());
      action.setSqlclVersion(context.getCmdlineVersion().toCanonicalString());
      action.setCommandText(parsedCommand.getCommand());
      OpmInstalledArtifact installedArtifact = new OpmInstalledArtifact();
      progress.step(OPMMessages.getString("OPM_INSTALL_PROGRESS_PREPARE_METADATA"));
      // Called before isInstalled and the two inserts below, which read or write the OPM metadata.
      OpmAction.createOrReplace(connection);
      GeneralMessages.verboseMessage(context,OPMMessages.getString("OPM_INSTALL_METADATA_READY"));
      progress.step(OPMMessages.getString("OPM_INSTALL_PROGRESS_RESOLVE_PACKAGE"));
      RegistryEntry pkg;
      // A blank version is treated the same as no version.
      if (packageVersion != null && !packageVersion.isBlank()) {
        // An explicit version must match exactly; a malformed version string that raises
        // NumberFormatException ends up in the first catch.
        pkg = registry.findByNameAndVersion(packageName, new Version(packageVersion));
      } else {
        // With no version the latest entry for the id is taken, and packageVersion is filled from
        // it; for example, installing by name alone makes the later messages and the success line
        // show the resolved version.
        pkg = registry.findLatestById(packageName);
        if (pkg != null) {
          packageVersion = pkg.getVersion().toString();
        }
      }
      // When no version was given and nothing matched, packageVersion is still null in this
      // message.
      if (null == pkg) {
        throw new PackageNotFoundException(OPMMessages.format("OPM_INSTALL_PKG_NOT_FOUND", packageName, packageVersion));
      }
      GeneralMessages.verboseMessage(context,OPMMessages.format("OPM_INSTALL_PKG_FOUND", pkg.getId(), pkg.getVersion()));

      // The DBA query runs only for packages flagged as needing admin rights.
      if (pkg.getRequiresAdmin() && !isAdminConnection(connection)) {
        throw new OPMPackageRequiresAdminException(OPMMessages.format("OPM_INSTALL_REQUIRES_ADMIN", packageName, packageVersion));
      }

      // The check is keyed on schema, id and version string, so another version of the same id
      // does not stop this install.
      if (OpmInstalledArtifact.isInstalled(connection, connection.getSchema(), pkg.getId(), pkg.getVersion().toString())) {
        throw new OPMPackageAlreadyInstalledException(OPMMessages.format("OPM_INSTALL_ALREADY_INSTALLED", packageName, packageVersion));
      }
      GeneralMessages.verboseMessage(context,  OPMMessages.getString("OPM_INSTALL_NOT_INSTALLED"));
      // The row is filled in now but inserted only after the deploy succeeds, so a failed deploy
      // leaves no installed record.
      installedArtifact.setSchemaName(connection.getSchema());
      installedArtifact.setArtifactId(pkg.getId());
      installedArtifact.setArtifactName(pkg.getName());
      installedArtifact.setArtifactVer(pkg.getVersion().toString());
      installedArtifact.setBundle(pkg.getBundle());
      installedArtifact.setChecksum(pkg.getChecksum());
      installedArtifact.setInstalledTs(OffsetDateTime.now());
      // Records the schema name, not the metadata user name stored on the action.
      installedArtifact.setInstalledBy(connection.getSchema());
      installedArtifact.setSource("SQLcl Built In Registry");
      URL pkgBundle = registry.getBundleUrl(pkg);
      if(null == pkgBundle){
        throw new BundleNotFoundException(OPMMessages.format("OPM_INSTALL_BUNDLE_NOT_FOUND", packageName, packageVersion));
      }
      GeneralMessages.verboseMessage(context,OPMMessages.format("OPM_INSTALL_BUNDLE_URL", pkgBundle.toString()));
      // URL and I/O failures from turning the bundle URL into a path end up in the first catch.
      Path artifactPath = ResourceUtils.toRealPath(pkgBundle, "opm-artifact");
      GeneralMessages.verboseMessage(context,OPMMessages.format("OPM_INSTALL_ARTIFACT_PATH", artifactPath.toString()));
      try {
        GeneralMessages.verboseMessage(context,OPMMessages.getString("OPM_INSTALL_DEPLOY_START"));
        progress.step(OPMMessages.getString("OPM_INSTALL_PROGRESS_DEPLOY_ARTIFACT"));
        // One flag decides both where the Liquibase summary goes and whether the captured deploy
        // output is echoed.
        boolean shown = OPMConfig.isVerbose(context) || OPMConfig.isDebug(context);
        // Liquibase writes its update summary to standard output, past the captured output: a
        // quiet install sends it to Liquibase's log
        String deployOutput = Scope.child(shown ? Map.of() : Map.of("liquibase.command.showSummaryOutput", UpdateSummaryOutputEnum.LOG),
            () -> DeployCommand.deployArtifactCapturingOutput(connection, context, artifactPath, null, null));
        // A quiet install prints nothing from the deploy; empty or blank output is never echoed.
        if (shown
            && deployOutput != null
            && !deployOutput.isBlank()) {
          context.writeln(deployOutput);
        }
      } catch (Exception e) {
        // Any deploy failure is wrapped so it reaches the first catch and the installed-artifact
        // insert is skipped.
        throw new OPMException(e);
      }
      progress.step(OPMMessages.getString("OPM_INSTALL_PROGRESS_RECORD_INSTALLATION"));
      installedArtifact.insert(connection);
      GeneralMessages.verboseMessage(context,OPMMessages.getString("OPM_INSTALL_INSTALLED_RECORDED"));
      // SUCCESS is set only here; the row itself is written in the finally block.
      action.setActionStatus(OpmAction.ActionStatus.SUCCESS);
      GeneralMessages.verboseMessage(context,OPMMessages.getString("OPM_INSTALL_ACTION_RECORDED"));
      progress.step(OPMMessages.getString("OPM_INSTALL_PROGRESS_COMPLETE"));
      GeneralMessages.successMessage(context,  OPMMessages.format("OPM_INSTALL_SUCCESS", packageName, packageVersion));

    } catch (SQLException | UserNotConnectedException | PackageNotFoundException |
             BundleNotFoundException | NumberFormatException |
             URISyntaxException | IOException | OPMException | OPMPackageRequiresAdminException e) {
      // Closes the bar before the error text is printed.
      progress.stop();
      action.setActionStatus(OpmAction.ActionStatus.FAILED);
      action.setErrorMessage(e.getLocalizedMessage());
      // Debug mode shows the whole exception; otherwise only its localized message is printed.
      if(OPMConfig.isDebug(context)){
        GeneralMessages.debugException(context,e);
      }else{
        GeneralMessages.errorMessage(context,e.getLocalizedMessage());
      }
    } catch (OPMPackageAlreadyInstalledException e) {
      progress.stop();
      action.setActionStatus(OpmAction.ActionStatus.FAILED);
      action.setErrorMessage(e.getLocalizedMessage());
      GeneralMessages.warnMessage(context,e.getLocalizedMessage());
    } finally {
      // Also covers the success path and any unchecked exception the catch blocks do not name.
      progress.stop();
      // Record the action with its duration whenever enough of it was filled in
      try {
        // Skipped when the connection is gone or the action never got its type and user name.
        if (connection != null && !connection.isClosed()
            && action.getActionType() != null
            && action.getUserName() != null) {
          long end = System.nanoTime();
          // Nanoseconds to milliseconds; for example 2,500,000,000 ns gives 2500.
          long duration = (end - start) / 1_000_000L;
          action.setDurationMs(duration);
          action.insert(connection);
        }
      } catch (SQLException ignore) { }
    }
  }

  /**
   * Returns true only when the USERENV ISDBA context reads TRUE, ignoring case; a null connection
   * or an empty result gives false.
   */
  private boolean isAdminConnection(java.sql.Connection conn) throws SQLException {
    if (conn == null) {
      return false;
    }
    try (PreparedStatement statement = conn.prepareStatement(
        "select sys_context('USERENV','ISDBA') from dual");
         ResultSet rs = statement.executeQuery()) {
      if (rs.next()) {
        String isDba = rs.getString(1);
        return "TRUE".equalsIgnoreCase(isDba);
      }
    }
    return false;
  }
}
