package oracle.dbtools.extension.langdata.core.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import oracle.dbtools.common.utils.PlatformUtils;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.extension.langdata.commands.InitMessages;
import oracle.dbtools.extension.langdata.commands.UtilsMessages;
import oracle.dbtools.extension.langdata.core.LangDataConfig;
import oracle.dbtools.extension.langdata.core.exceptions.LangDataException;
import oracle.dbtools.extension.langdata.core.exceptions.OracleHomeNotFound;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.utils.WindowsUtility;

/**
 * 
 *         Script with Utility functions related to init command
 * 
 */
public class InitUtils {

	public static final String ENV_OH = "ORACLE_HOME";

	/**
	 * 
	 * @return Oracle Home absolute path
	 * @throws OracleHomeNotFound
	 */
	public static String getOH() throws OracleHomeNotFound {
		boolean isWindows = PlatformUtils.isWindows();
		// 1. Read ORACLE_HOME from the environment
		String oh = System.getenv().get(ENV_OH);
		// 2. Check in the Windows registry (HKEY_LOCAL_MACHINE) if ORACLE_HOME is not present
		// in user environment
		if (oh == null && isWindows) {
			try {
				String key = "SOFTWARE\\ORACLE";
				// -2147483646 is the HKEY_LOCAL_MACHINE handle constant used by WindowsUtility;
				// every registry read here uses that hive.
				List<String> oracle_keys = WindowsUtility.readStringSubKeys(-2147483646, key);
				String homeKey = null;
				if (oracle_keys != null) {
					// Every ORACLE subkey is visited without breaking, so when several carry
					// ORACLE_HOME_KEY the last one with an ORACLE_HOME value wins; a later key
					// whose ORACLE_HOME value is missing keeps the home already found.
					for (final String oracle_key : oracle_keys) {
						final String temp = key + "\\" + oracle_key;
						homeKey = WindowsUtility.readString(-2147483646, temp, "ORACLE_HOME_KEY");
						if (homeKey != null) {
							final String home = WindowsUtility.readString(-2147483646, homeKey, "ORACLE_HOME");
							if (home != null) {
								oh = home;
							}
						}
					}
				}
			} catch (Exception e) {
				throw new OracleHomeNotFound(UtilsMessages.getString("ORACLE_HOME_NOT_FOUND_EXCEPTION"), e);
			}

		}
		// Reached with null when the variable is unset off Windows, or when no registry key yields
		// a home; an empty ORACLE_HOME value still passes.
		if (oh == null) {
			throw new OracleHomeNotFound(UtilsMessages.getString("ORACLE_HOME_NOT_FOUND_EXCEPTION"));
		}
		return oh;
	}

	/**
	 * This function will give if it is real ORACLE_HOME or not
	 * 
	 * @param ctx
	 * @return true if it is ORACLE_HOME else false
	 * @throws OracleHomeNotFound
	 */
	public static boolean isOHReal(ScriptRunnerContext ctx) throws OracleHomeNotFound {
		// Only the three file checks below can make the result false; isOH itself is never
		// changed.
		boolean isOH = true;
		String oh = getOH();

		// getOH may throw OracleHomeNotFound instead of this method returning false, so callers
		// must handle both outcomes.
		File oracleHomedir = new File(oh);
		// 1. Check if the directory exists
		if (!oracleHomedir.exists()) {
			return false;
		}

		// 2. Check if Libraries exists
		File omlDir = new File(oh + File.separator + "oml4py" + File.separator + "server");
		if (!omlDir.exists()) {
			if (LangDataConfig.isDebug()) {
				ctx.writeln(UtilsMessages.getString("ORACLE_HOME_OML_NOT_FOUND"));
			}
			return false;
		}

		// 3. Check if python is present
		File oracleHomePythonDir = new File(
				oh + File.separator + "python" + File.separator + "bin" + File.separator + "pip");
		if (!oracleHomePythonDir.exists()) {
			if (LangDataConfig.isDebug()) {
				ctx.writeln(UtilsMessages.getString("ORACLE_HOME_PYTHON_NOT_FOUND"));
			}
			return false;
		}

		return isOH;
	}

	/**
	 * 
	 * @param conn
	 * @return true if database is Autonomous Database else false
	 */
	public static Boolean isADB(Connection conn) {

		DBUtil dbUtil = DBUtil.getInstance(conn);
		String result = dbUtil.executeReturnOneCol(
				LangDataQueryUtils.getXMLQueries().getQuery("langdata.adbsetup", conn).getSql());

		// Only these three cloud workload types count as Autonomous; a null or any other result
		// gives false.
		if ("OLTP".equalsIgnoreCase(result) || "DWCS".equalsIgnoreCase(result) || "JDCS".equalsIgnoreCase(result)) {

			return true;

		} else {

			return false;

		}
	}

	/**
	 * 
	 * @param conn
	 * @return If the current Oracle connectin is done as SYSDBA
	 */
	public static Boolean isSYSDBA(Connection conn) {

		DBUtil dbUtil = DBUtil.getInstance(conn);
		String result = dbUtil.executeReturnOneCol(
				LangDataQueryUtils.getXMLQueries().getQuery("langdata.checksysdba", conn).getSql());

		// Case-insensitive match, so "true" or "True" also count; a null result gives false.
		return "TRUE".equalsIgnoreCase(result);

	}

	/**
	 * 
	 * @param conn
	 * @return if the current Oracle Connection user is "ADMIN" user
	 */
	public static Boolean isADMIN(Connection conn) {

		DBUtil dbUtil = DBUtil.getInstance(conn);
		String result = dbUtil.executeReturnOneCol(
				LangDataQueryUtils.getXMLQueries().getQuery("langdata.checkADMIN", conn).getSql());

		return "ADMIN".equalsIgnoreCase(result);

	}

	/**
	 * 
	 * @param conn
	 * @return if the OMF check query returns a non-empty value
	 */
	public static Boolean checkOMF(Connection conn) {
		DBUtil dbUtil = DBUtil.getInstance(conn);
		String result = dbUtil.executeReturnOneCol(
				LangDataQueryUtils.getXMLQueries().getQuery("langdata.checkOMF", conn).getSql());
		if (result == null || result.isEmpty()) {
			return false;
		}
		return true;
	}

	/**
	 * Creates a cloud schema by running the catcon.pl Perl script from the Oracle
	 * Home directory.
	 * 
	 * @param oracleHome The path to the Oracle Home directory.
	 * @throws IOException          If an I/O error occurs during the process
	 *                              execution.
	 * @throws InterruptedException If the current thread is interrupted while
	 *                              waiting for the process to complete.
	 */
	public static void createCloudServiceSchema(String oracleHome) throws IOException, InterruptedException {
		// Index 3 holds the credential argument, which the debug logging below masks by position,
		// so the argument order must stay fixed.
		List<String> command = Arrays.asList(oracleHome + "/perl/bin/perl", oracleHome + "/rdbms/admin/catcon.pl", "-u",
				"sys/<SYS_PASSWORD>", "-force_pdb_mode", "READ WRITE", "-b", "dbms_cloud_install", "-d",
				oracleHome + "/rdbms/admin/", "-l", "/tmp", "catclouduser.sql");
		if (LangDataConfig.isDebug()) {
			// Mask the credentials before printing the command
			List<String> loggedCommand = new ArrayList<>(command);
			// Masks the credential, relying on the "-u" value sitting at index 3; the copy keeps
			// the real command untouched.
			loggedCommand.set(3, "sys/********");
			LangDataConfig.getCurrentContext().writeln("Running the command: " + String.join(" ", loggedCommand));
		}
		ProcessBuilder processBuilder = new ProcessBuilder(command);
		// Merging stderr into stdout leaves a single stream to read.
		processBuilder.redirectErrorStream(true);

		try {
			// The output is drained before waitFor, so a child that fills its pipe buffer is not
			// left blocked; it is printed only in debug mode.
			Process process = processBuilder.start();

			// Capture the output of the process, printing it in debug mode
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				String line;
				while ((line = reader.readLine()) != null) {
					if (LangDataConfig.isDebug()) {
						LangDataConfig.getCurrentContext().writeln(line);
					}
				}
			}

			// Wait for the process to complete and get the exit code
			int exitCode = process.waitFor();
			if (LangDataConfig.isDebug()) {
				if (exitCode != 0) {
					LangDataConfig.getCurrentContext().writeln(InitMessages.format("PERL_SCRIPT_FAILED",
							oracleHome + "/rdbms/admin/catcon.pl", "catclouduser.sql", exitCode));
				} else {
					LangDataConfig.getCurrentContext().writeln(
							InitMessages.format("PERL_SCRIPT_SUCCESSFUL", oracleHome + "/rdbms/admin/catcon.pl"));
				}

			} else if (LangDataConfig.isVerbose()) {
				if (exitCode != 0) {
					LangDataConfig.getCurrentContext()
							.writeln(InitMessages.getString("CLOUD_SCHEMA_CREATION_FAILED"));
				} else {
					LangDataConfig.getCurrentContext()
							.writeln(InitMessages.getString("CLOUD_SCHEMA_CREATION_SUCCESSFUL"));
				}
			}
		} catch (IOException e) {
			// Start or read failures are printed and not rethrown, so callers cannot tell a
			// failure from success except through the debug or verbose messages.
			e.printStackTrace();
		}
	}

	/**
	 * Runs dbms_cloud_install.sql through the catcon.pl Perl script.
	 * 
	 * @param oracleHome
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public static void runDbmsCloudInstall(String oracleHome) throws IOException, InterruptedException {
		// Unlike createCloudServiceSchema, this uses "perl" from the PATH, not the Perl under
		// Oracle Home.
		List<String> command = Arrays.asList("perl", oracleHome + "/rdbms/admin/catcon.pl", "-u", "sys/<SYS_PASSWORD>",
				"-force_pdb_mode", "READ WRITE", "-b", "dbms_cloud_install", "-d", oracleHome + "/rdbms/admin/", "-l",
				"/tmp", "dbms_cloud_install.sql");

		// Create the ProcessBuilder with the given command
		ProcessBuilder processBuilder = new ProcessBuilder(command);
		processBuilder.redirectErrorStream(true); // Combining stdout and stderr

		// Start the process
		Process process = processBuilder.start();

		// Capture the output of the process, printing it in debug mode
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (LangDataConfig.isDebug()) {
					LangDataConfig.getCurrentContext().writeln(line);
				}
			}
		}
		// Wait for the process to complete
		int exitCode = process.waitFor();
		if (LangDataConfig.isDebug()) {
			if (exitCode != 0) {
				LangDataConfig.getCurrentContext().writeln(InitMessages.format("PERL_SCRIPT_FAILED",
						oracleHome + "/rdbms/admin/catcon.pl", "dbms_cloud_install.sql", exitCode));
			} else {
				LangDataConfig.getCurrentContext()
						.writeln(InitMessages.format("PERL_SCRIPT_SUCCESSFUL", oracleHome + "/rdbms/admin/catcon.pl"));
			}
		} else if (LangDataConfig.isVerbose()) {
			if (exitCode != 0) {
				LangDataConfig.getCurrentContext()
						.writeln(InitMessages.getString("DBMS_CLOUD_INSTALLATION_FAILED"));
			} else {
				LangDataConfig.getCurrentContext()
						.writeln(InitMessages.getString("DBMS_CLOUD_INSTALLATION_SUCCESSFUL"));
			}
		}

	}

	/**
	 * 
	 * @param conn
	 * 
	 *             Adds the OCI domain to the database
	 */
	public static void addOCIDomain(Connection conn) {
		DBUtil dbUtil = DBUtil.getInstance(conn);
		// The statement takes no bind variables, so an empty map is passed.
		HashMap<String, Object> binds = new HashMap<>();

		try {
			dbUtil.execute(LangDataQueryUtils.getXMLQueries().getQuery("langdata.addocidomain", conn).getSql(), binds);
			if (LangDataConfig.isVerbose()) {
				LangDataConfig.getCurrentContext().writeln(InitMessages.getString("OCI_DOMAIN_ADDITION_SUCCESSFUL"));
			}

		} catch (Exception e) {
			if (LangDataConfig.isDebug()) {
				LangDataConfig.getCurrentContext().writeln(Arrays.toString(e.getStackTrace()));
			} else if (LangDataConfig.isVerbose()) {
				LangDataConfig.getCurrentContext().writeln(InitMessages.getString("OCI_DOMAIN_ADDITION_FAILED"));
			}

		}
	}

	/**
	 * Installs the OML (Oracle Machine Learning) server dependencies by executing
	 * an external shell script.
	 * This method runs the specified shell script with predefined command-line
	 * arguments, captures the script's output and error streams,
	 * and, if a log directory is given, writes them to a log file there. If the shell
	 * script exits with a non-zero code or if any lines in the standard error stream
	 * contain the word "error", a {@link LangDataException} is thrown.
	 *
	 * @param mountDir              the mount directory; passed as the fifth
	 *                              argument to the script
	 * @param installOML4pyshFile   the path to the shell script (e.g.,
	 *                              {@code oml4py_install.sh}) that installs OML
	 *                              dependencies
	 * @param logDirectory           the directory where the script's output and error logs
	 *                              will be saved
	 * @throws LangDataException    if the shell script fails (non-zero exit code or
	 *                              error message in stderr)
	 */
	public static void installOMLDependencies(String mountDir, String installOML4pyshFile, String logDirectory)
		throws LangDataException {
		try {
			// The four empty strings fill the script's positional arguments one to four, so
			// mountDir arrives as the fifth.
			ProcessBuilder processBuilder = new ProcessBuilder("bash", installOML4pyshFile, "", "", "", "", mountDir);

			// stderr goes to a temporary file so it cannot fill a pipe while stdout is read
			File errFile = File.createTempFile("oml4py_install", ".err");
			errFile.deleteOnExit();
			processBuilder.redirectError(errFile);

			Process process = processBuilder.start();

			String line;
			List<String> stderrLines = new ArrayList<>();
			String out = "";

			try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
					BufferedReader errorReader = new BufferedReader(
							new InputStreamReader(Files.newInputStream(errFile.toPath())))) {

				// Read stdout
				while ((line = reader.readLine()) != null) {
					if (LangDataConfig.isDebug()) {
						LangDataConfig.getCurrentContext().writeln("[STDOUT] " + line);
					} else if (logDirectory != null && !logDirectory.isEmpty()) {
						// Output is buffered only when a log directory is set and debug is off; in
						// debug mode it is echoed and not logged.
						out += line + "\n";
					}
				}

				// Read stderr
				while ((line = errorReader.readLine()) != null) {
					if (LangDataConfig.isDebug()) {
						LangDataConfig.getCurrentContext().writeln(line);
					} else if (logDirectory != null && !logDirectory.isEmpty()) {
						out += line + "\n";
					}
					// Every stderr line is kept for the error scan below, whether or not it was
					// printed or logged.
					stderrLines.add(line);
				}
			}
			Files.deleteIfExists(errFile.toPath());

			if (logDirectory != null && !logDirectory.isEmpty()) {
				// The combined stdout and stderr text is written under a name ending in ".sql",
				// before the exit code is known.
				LangUtils.storeToLogFile("oml4py_dependency_installation.sql", out, logDirectory);
			}

			int exitCode = process.waitFor();

			if (LangDataConfig.isDebug()) {
				LangDataConfig.getCurrentContext().writeln(InitMessages.format("OML4PY_INSTALL_EXIT_CODE", exitCode));
			}

			// A zero exit still fails if any stderr line contains "error" in any case, for example
			// "ERROR:" or "no errors".
			if (exitCode != 0 || stderrLines.stream().anyMatch(l -> l.toLowerCase().contains("error"))) {
				throw new LangDataException(InitMessages.getString("OML4PY_INSTALL_ERROR"));
			}

		} catch (IOException | InterruptedException e) {

			if (LangDataConfig.isDebug()) {
				LangDataConfig.getCurrentContext().writeln(Arrays.toString(e.getStackTrace()));
			} else {
				LangDataConfig.getCurrentContext().writeln(e.getLocalizedMessage());
			}
			throw new LangDataException(InitMessages.getString("OML4PY_INSTALL_ERROR"));

		}
	}

	/**
	 * Copies ask.sql from the specified source directory to the admin folder under
	 * ORACLE_HOME.
	 *
	 * @param sourceDirPath Path to the folder containing ask.sql
	 * @throws LangDataException If ORACLE_HOME is not found or an I/O error occurs
	 */
	public static void copyAskSqlToOracleHomeAdmin(String sourceDirPath) throws LangDataException {
	    try {
	    	String oracleHome = InitUtils.getOH();
		    // getOH throws instead of returning null, so only an empty ORACLE_HOME value reaches
		    // this branch.
		    if (oracleHome == null || oracleHome.isEmpty()) {
		        LangDataConfig.getCurrentContext().writeln("ORACLE_HOME environment variable is not set.");
		        return;
		    }

		    Path sourceFile = Paths.get(sourceDirPath, "ask.sql");
		    Path targetDir = Paths.get(oracleHome, "admin");
		    Path targetFile = targetDir.resolve("ask.sql");

		    // A missing source file is reported and skipped, not treated as an error.
		    if (!Files.exists(sourceFile)) {
		        LangDataConfig.getCurrentContext().writeln("Source file not found: " + sourceFile.toString());
		        return;
		    }

		    if (!Files.exists(targetDir)) {
		        Files.createDirectories(targetDir);
		    }

		    // An existing ask.sql in the admin folder is overwritten.
		    Files.copy(sourceFile, targetFile, StandardCopyOption.REPLACE_EXISTING);
		} catch (OracleHomeNotFound | IOException e) {
			// Only the message is carried over; the original exception is not attached as the
			// cause.
			throw new LangDataException("Error in setting up DBAssist: " + e.getMessage());
		}
	    
	}

}
