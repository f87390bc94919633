/*
 * Writes two files into an "rman_env" folder under the database's metadata directory. The first is
 * a shell script that exports ORACLE_HOME, PATH, ORACLE_SID and TNS_ADMIN. The second is an RMAN
 * template that turns on encryption and opens a run block with an SBT channel wired to the
 * recovery wallet and library. The fleet agent context and protected database cache are looked up
 * once in the constructor and reused for paths, the credential alias and the channel parameters.
 * run is overridden directly, writes both files and then logs how to source the script and start
 * RMAN.
 */
package oracle.dbtools.extension.rcv.workflows;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.util.Map;
import java.util.logging.Level;

import oracle.dbtools.extension.rcv.commands.RCVCommand;
import oracle.dbtools.extension.rcv.models.database.Database;
import oracle.dbtools.extension.rcv.models.database.DatabaseConfig;
import oracle.dbtools.extension.rcv.models.database.FleetAgentContext;
import oracle.dbtools.extension.rcv.models.database.ProtectedDatabaseCache;
import oracle.dbtools.extension.rcv.utils.Utils;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

public class ConfigureRMANEnvWorkflow extends ProtectedDatabaseWorkflow {

	private FleetAgentContext fleetAgentContext;
	/**
	 * This cache supplies the credential alias, wallet location and library location used in both
	 * generated files.
	 */
	ProtectedDatabaseCache metadata;

	/**
	 * Constructor
	 * 
	 * @param command
	 * @param conn
	 * @param ctx
	 */
	public ConfigureRMANEnvWorkflow(ParsedCommand command, Connection conn, ScriptRunnerContext ctx) {
		super(RCVCommand.SubCommand.CONFIGURE_RMAN_ENV, conn, ctx);
		fleetAgentContext = FleetAgentContext.get(getDbUniqueName());
		metadata = fleetAgentContext.getProtectedDatabaseCache();
	}

	@Override
	public String getLockFileName() {
		// The lock file sits in the locks directory, named after the subcommand's string form plus
		// ".lock".
		return String.join(File.separator, FleetAgentContext.get(getDbUniqueName()).getLocksDirectory(),
				RCVCommand.SubCommand.CONFIGURE_RMAN_ENV + ".lock");
	}

	/**
	 * Runs the Configure RMAN Env workflow Writes a shell script for environent and
	 * a RMAN script template to configure an RMAN environment to communicate with
	 * the cloud database recovery catalog.
	 * 
	 * @param verbose
	 * @return Result instance
	 */
	@Override
	public Result run(boolean verbose) {
		WorkflowLogger logger = getWorkflowLogger();

		String shellScript = String.join(File.separator, fleetAgentContext.getMetadataDirectory(), "rman_env",
				"rman_env.sh");
		String rmanScript = String.join(File.separator, fleetAgentContext.getMetadataDirectory(), "rman_env",
				"rcv_restore_template.rman");
		// The shell script is written first because its path is embedded in the template's
		// instructions.
		generateEnvironmentShellScript(shellScript);
		generateRMANScript(rmanScript, shellScript);

		// This matches the command embedded in the template, so the log and the file give the same
		// instructions.
		String runRMAN = "rman target / catalog /@" + metadata.getCredentialAlias() + " cmdfile " + rmanScript;
		logger.log(Level.INFO, "Generated a template backup script " + rmanScript);
		logger.log(Level.INFO, "Edit the script with RMAN commands to execute.");
		logger.log(Level.INFO, "To run the script, execute the following:");
		logger.log(Level.INFO, "\tsource " + shellScript);
		logger.log(Level.INFO, "\t" + runRMAN);
		return new Result(Status.SUCCESS);
	}
	
	/**
	 * Returns a string to be set in RMAN allocate channel
	 * 
	 * @return String
	 */
	private String getEnvString() {
		// The resulting value is placed inside the channel's parms string, next to SBT_LIBRARY.
		return String.format("ENV=(RA_WALLET='location=file:%s credential_alias=%s', RA_FORMAT=TRUE)",
				metadata.getWalletLocation(), metadata.getCredentialAlias());
	}

	/**
	 * Generate shell script with environment variables
	 * 
	 * @param outputFile
	 */
	private void generateEnvironmentShellScript(String outputFile) {

		Database database = getDatabase();
		String oracleSid = database.getDatabaseMetadataCache().getOracleSid();
		String tnsAdmin = database.getFleetAgentContext().getTnsAdmin();
		String oracleHome = DatabaseConfig.getOracleHome(database.getDbUniqueName());

		String[] lines = new String[] { 
				"export ORACLE_HOME=" + oracleHome,
				"export PATH=$ORACLE_HOME/bin:$PATH", 
				"export ORACLE_SID=" + oracleSid,
				"export TNS_ADMIN=" + tnsAdmin };
		// Both generators create the rman_env folder if needed, so either can run on a fresh
		// metadata directory.
		Utils.createParentDirectoryForFile(outputFile);
		// FileWriter replaces any existing file, so each run regenerates the script.
		try (FileWriter writer = new FileWriter(outputFile)) {
			// A trailing separator is added after the last export, so the file ends with a
			// newline.
			writer.write(String.join(System.lineSeparator(), lines));
			writer.write(System.lineSeparator());
		} catch (IOException e) {
			// The IOException is rethrown unchecked, so run does not return a result when writing
			// fails.
			throw new RuntimeException(
					"Failed to generate shell script to configure environment to connect to the recovery catalog", e);
		}
	}

	/**
	 * Generate the RMAN script template using the RMAN configuration.
	 * 
	 * @param outputFile
	 * @param envSourceFile
	 */
	private void generateRMANScript(String outputFile, String envSourceFile) {
		Utils.createParentDirectoryForFile(outputFile);

		Map<String, String> config = ShowRMANConfigWorkflow.getRMANConfig(getDbUniqueName());
		// When no encryption algorithm is configured, the empty string is still written, as a
		// blank line.
		String setEncryptionAlgorithm = config.containsKey("encryption_algorithm")
				? String.format("set encryption algorithm '%s';", config.get("encryption_algorithm"))
				: "";
		String setCompressionAlgorithm = config.containsKey("compression_algorithm")
				? String.format("set compression algorithm '%s';", config.get("compression_algorithm"))
				: "";
		String channelName = "rcv_" + getDbUniqueName() + "_channel";
		// These are RMAN substitution variables: %d is the database name and %U a system-generated
		// unique file name.
		String format = "rcv_%d_%U";
		String envString = getEnvString();
		String runRman = "rman target / catalog /@" + metadata.getCredentialAlias() + " cmdfile " + outputFile;

		// The template sets encryption on and control file autobackup before run. The block holds
		// only the channel allocation and comments, leaving the commands for the user to fill in.
		String[] lines = new String[] {
			"set encryption on;", setEncryptionAlgorithm, setCompressionAlgorithm, "configure controlfile autobackup on;",
			"run {", 
			String.format(
				"allocate channel %s type SBT_TAPE format '%s' parms \"SBT_LIBRARY=%s, %s\";",
				channelName, format, metadata.getLibraLocation(), envString),
			"# Provide RMAN Commands Here", 
			"# To run this script:", 
			"# source " + envSourceFile, 
			"# " + runRman, 
			"}" 
		};

		// Rerunning overwrites the template, so any edits made to it are lost.
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile))) {
			for (String line : lines) {
				writer.write(line);
				writer.newLine();
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
