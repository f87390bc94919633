package oracle.dbtools.raptor.timesten.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.timesten.DataSheet;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.TimesTenUtil;
import oracle.dbtools.raptor.timesten.commands.TTInstanceInformation;
import oracle.dbtools.raptor.timesten.editors.TTSchemaSQLTab;

@SuppressWarnings("nls")
public class TTSchema {
	private static Logger theLogger = Logger.getLogger(TTSchema.class.getPackage().getName());
	// TimesTen system accounts.
	private static final String[] SYSTEM_SCHEMA = { "SYS", "TTREP" };
	private static final Pattern PASSWORD_PROMPT_REGEX = Pattern.compile("(^Enter\\s+password\\s+for\\s+[^:]*:\\s*)(.*)");
	private static final DataSheet theDataSheet = DataSheet.getInstance();

	/**
	 * Get SQL Create Statement by running ttSchema (ttSchemaCS) in a background task.
	 * 
	 * @param resultCallBack
	 *            receives the result; when null, the result is waited for and returned
	 * @param dsn
	 * @param objectOwner
	 * @param objectName
	 * @param clientServer
	 *            (TTC or C/S)
	 * @param promptFlag
	 * @param password
	 * @return the SQL when resultCallBack is null, otherwise an empty string
	 */
	public static String getDDL(TTSchemaSQLTab.ResultCallBack resultCallBack, String dsn, String objectOwner,
			String objectName, boolean clientServer, boolean promptFlag, String password) {

		String cmdName;
		if (System.getProperty("os.name").toLowerCase().startsWith("windows")) {
			cmdName = "ttSchema";
		} else {
			// On Windows ttSchema is always used. Elsewhere a client/server connection switches to
			// ttSchemaCS.
			cmdName = clientServer ? "ttSchemaCS" : "ttSchema";
		}

		// A TTC dsn is passed together with the client driver in the connection string
		String dsnString = null;
		if (dsn.toUpperCase().indexOf("TTC_SERVER_DSN") != -1) {
			String driver = TTInstanceInformation.getInstance().getClientDriver();

			dsnString = "\"" + quotedContent(dsn) + ";" + quotedContent(driver) + "\"";
		} else {
			dsnString = "\"DSN=" + quotedContent(dsn) + "\"";
		}

		String objectTarget;
		// With no owner, only the quoted name is passed. Otherwise the target is "owner"."name",
		// with each part quoted separately.
		if (objectOwner == null) {
			objectTarget = "\"" + quotedContent(objectName) + "\"";
		} else {
			objectTarget = "\"" + quotedContent(objectOwner) + "\"." + "\"" + quotedContent(objectName) + "\"";
		}

		String[] argsToDDLUtil = getArgs(cmdName, dsnString, objectOwner, objectTarget);

		RaptorTask<String> raptorTask = new TTSchemaTask(resultCallBack, cmdName, argsToDDLUtil, promptFlag, password);

		RaptorTaskManager.getInstance().addTask(raptorTask);
		// With no callback, this call blocks until the task result is ready. On failure it returns
		// "", just as the callback path does.
		if (resultCallBack == null) {
			try {
				return raptorTask.getResult();
			} catch (Exception e) {
				theLogger.log(Level.SEVERE, "Background execution failed", e);
				return "";
			}
		}

		return "";
	}

	/**
	 * Prepares a value to be placed between double quotes on the generated command line.
	 */
	private static String quotedContent(String value) {
		if (value == null) {
			return null;
		}
		if (System.getProperty("os.name").toLowerCase().startsWith("windows")) {
			return value.replace("\"", "\"\"");
		}
		return value.replace("\"", "\"'\"'\"");
	}

	/**
	 * Run ttSchema/ttSchemaCS
	 * 
	 * @param args
	 *            ttSchema (ttSchemaCS) command parameter
	 * @return in index 0 - SQL string; if error is not null, in index 1, it is the error message associated
	 */
	public static String[] run(String[] args) {
		return run(args, false, null);
	}

	public static String[] run(String[] args, boolean writePI, String password) {

		StringBuilder sb = new StringBuilder();
		String errorText = null;
		String[] rc = new String[2];
		rc[0] = null;
		rc[1] = null;

		try {
			File tmpScript = null;
			StringBuffer cmdBuffer = new StringBuffer(128);

			// Arguments are joined with spaces and no quoting is added, so callers must quote any
			// argument that contains spaces themselves. Escaping $, ` and \ keeps them literal
			// inside the double quotes that sh sees.
			for (String arg : args) {
				// - Escape '\', '$' and '`' for the shell; on Windows escape '%' for the bat file
				if (!System.getProperty("os.name").toLowerCase().startsWith("windows")) {
					arg = arg.replace("\\", "\\\\").replace("$", "\\$").replace("`", "\\`");
				} else {
					// % is doubled because a bat file would otherwise expand %name% as a variable.
					arg = arg.replace("%", "%%");
				}
				cmdBuffer.append(arg);
				cmdBuffer.append(" ");
			}

			Process p = null;
			theLogger.log(Level.INFO, "Executing " + cmdBuffer.toString());
			if (System.getProperty("os.name").toLowerCase().startsWith("windows")) {
				try {
					tmpScript = generateWindowsBatFile(cmdBuffer.toString());
					theLogger.log(Level.INFO, "Executing bat file" + tmpScript.getCanonicalPath());
					String[] cmd = new String[1];
					cmd[0] = tmpScript.getCanonicalPath();
					p = Runtime.getRuntime().exec(cmd);
				} catch (IOException e) {
					// - error generating bat file => no-op can do here
					rc[0] = Messages.getString("TTSchema.GeneratingBatchFileFailed") + e.toString();
					rc[1] = rc[0];
					return rc;
				}
			} else {
				try {
					tmpScript = generateUnixShellScript(cmdBuffer.toString());
					theLogger.log(Level.INFO, "Executing shell script" + tmpScript.getCanonicalPath());
					p = Runtime.getRuntime().exec("/bin/sh " + tmpScript.getCanonicalPath());
				} catch (IOException e) {
					// - error generating shell script => no-op can do here
					rc[0] = Messages.getString("TTSchema.GeneratingShellScriptFailed") + e.toString();
					rc[1] = rc[0];
					return rc;
				}
			}

			BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));

			BufferedWriter pipe;
			// The password, or an empty line when there is none, is sent to the child's stdin for
			// its prompt. The stream is then closed.
			if (writePI) {
				pipe = new BufferedWriter(new OutputStreamWriter(p.getOutputStream()));
				String pi = password;

				if (pi != null) {
					pipe.write(pi);
				}

				pipe.newLine();
				pipe.flush();
				pipe.close();
			} else {
				p.getOutputStream().close();
			}

			final StringBuffer errorString = new StringBuffer(256);
			final BufferedReader errorInput = new BufferedReader(new InputStreamReader(p.getErrorStream()));
			// stderr is drained on its own thread while stdout is read, so neither pipe can fill
			// and block the child.
			Thread errorReader = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String errorLine;
						while ((errorLine = errorInput.readLine()) != null) {
							// stderr lines are joined with no separator.
							errorString.append(errorLine);
						}
						errorInput.close();
					} catch (IOException e) {
						theLogger.log(Level.WARNING, "Reading stderr failed", e);
					}
				}
			});
			errorReader.start();

			String line;
			boolean skipped = false;
			while ((line = input.readLine()) != null) {
				// - Strip the password prompt, only once
				if (!skipped) {
					Matcher matcher = PASSWORD_PROMPT_REGEX.matcher(line);
					skipped = matcher.matches();
					if (skipped) {
						line = matcher.group(2);
						if (line.length() == 0) {
							continue;
						}
					}
				}

				sb.append(line);
				sb.append("\n");
			}

			input.close();
			errorReader.join();
			p.waitFor();
			tmpScript.delete();

			Logger mLogger = Logger.getLogger(TTSchema.class.getPackage().getName());
			// The last argument is the object target or the script, and it is used only to label
			// log entries.
			int lastIndex = args.length - 1;
			if (errorString.length() > 0) {
				errorText = errorString.toString();

				if (sb.length() == 0) {
					mLogger.log(Level.SEVERE, "Cannot generate SQL for" + args[lastIndex]);
					mLogger.log(Level.SEVERE, errorText);
				} else {
					mLogger.log(Level.WARNING, "Warnings generated during SQL generation for " + args[lastIndex]);
					mLogger.log(Level.WARNING, errorText);
				}
			}
		} catch (Exception e) {
			// Any other failure is logged, and whatever stdout was already collected is still
			// returned.
			theLogger.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}

		rc[0] = sb.toString();
		rc[1] = errorText;

		return rc;
	}

	/**
	 * Generates the unix shell script that will be executed to connect to timesten and give back results of query
	 * 
	 * @param scriptContent
	 * @return
	 * @throws IOException
	 */

	private static File generateUnixShellScript(String scriptContent) throws IOException {
		BufferedWriter writer = null;

		try {
			File tempDirectory = new File("/tmp");
			// The temp file goes in a fixed /tmp directory. A missing "pid" property becomes
			// "null" in the name.
			File file = File.createTempFile("SQD" + System.getProperty("pid"), ".sh", tempDirectory);
			// The file is deleted and created again, readable only by the owner, so it starts out
			// empty before writing.
			file.delete(); // - A 0-bytes file has been created by createTempFile
			Files.createFile(file.toPath(),
					PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rw-------")));

			// Open the file and construct the unix shell script
			FileWriter fstream = new FileWriter(file);
			writer = new BufferedWriter(fstream);

			// - Write the shell script
			fstream.write("#!/bin/sh\n");
			// TT_INTERACTIVE=1 is set before the command runs, so the TimesTen tool sees it in its
			// environment.
			fstream.write("export TT_INTERACTIVE=1\n");
			fstream.write(scriptContent + "\n");

			file.deleteOnExit();

			return file;
		} catch (IOException e) {
			throw e;
		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (Exception e) {
				// - nothing can do
			}
		}
	}

	/**
	 * Generates the windows bat file that executes the command
	 * 
	 * @param scriptContent
	 * @return
	 * @throws IOException
	 */
	private static File generateWindowsBatFile(String scriptContent) throws IOException {
		BufferedWriter writer = null;

		try {
			// - Use user.home as temporary directory
			String temp = System.getProperty("user.home");
			File tempDirectory = new File(temp);
			File file = File.createTempFile("SQD" + System.getProperty("pid"), ".bat", tempDirectory);
			file.delete(); // - A 0-bytes file has been created by createTempFile
			file.createNewFile();

			// Open the file and construct the windows command script
			FileWriter fstream = new FileWriter(file);
			writer = new BufferedWriter(fstream);

			fstream.write("@set TT_INTERACTIVE=1\n");
			// A leading "@" keeps cmd from echoing the command line into the output that gets
			// collected.
			fstream.write("@" + scriptContent + "\n");

			file.deleteOnExit();

			return file;
		} catch (IOException e) {
			throw e;
		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (Exception e) {
				// - nothing can do
			}
		}
	}

	private static String[] getArgs(String cmdName, String dsnValue, String objectOwner, String objectTarget) {
		String argsToDDLUtil[] = null;

		// Only instance versions containing "11.2.1" get -noplsqlAttrs, and -caller sqldev is
		// added only when the client supports it. A system schema owner also gets -st in every
		// version.
		if (TTInstanceInformation.getInstance().getInstanceVersion().indexOf("11.2.1") != -1) {
			if (TimesTenUtil.isSystemSchema(objectOwner)) {
				argsToDDLUtil = new String[6];
				argsToDDLUtil[0] = cmdName;
				argsToDDLUtil[1] = "-st";
				if (theDataSheet.isClientCapable(DataSheet.FeatureType.TTSchemaSqlDeveloperArg)) {
					// Both options sit in one array element, but run joins elements with spaces,
					// so they still reach the tool as separate words.
					argsToDDLUtil[2] = "-noplsqlAttrs -caller sqldev";
				} else {
					argsToDDLUtil[2] = "-noplsqlAttrs";
				}
				argsToDDLUtil[3] = "-connStr";
				argsToDDLUtil[4] = dsnValue;
				argsToDDLUtil[5] = objectTarget;
			} else {
				argsToDDLUtil = new String[5];
				argsToDDLUtil[0] = cmdName;
				if (theDataSheet.isClientCapable(DataSheet.FeatureType.TTSchemaSqlDeveloperArg)) {
					argsToDDLUtil[1] = "-noplsqlAttrs -caller sqldev";
				} else {
					argsToDDLUtil[1] = "-noplsqlAttrs";
				}
				argsToDDLUtil[2] = "-connStr";
				argsToDDLUtil[3] = dsnValue;
				argsToDDLUtil[4] = objectTarget;
			}
		} else {
			// - ttSchema/ttSchemaCS of other TimesTen versions
			if (TimesTenUtil.isSystemSchema(objectOwner)) {
				argsToDDLUtil = new String[5];
				argsToDDLUtil[0] = cmdName;
				argsToDDLUtil[1] = "-st";
				argsToDDLUtil[2] = "-connStr";
				argsToDDLUtil[3] = dsnValue;
				argsToDDLUtil[4] = objectTarget;
			} else {
				argsToDDLUtil = new String[4];
				argsToDDLUtil[0] = cmdName;
				argsToDDLUtil[1] = "-connStr";
				argsToDDLUtil[2] = dsnValue;
				argsToDDLUtil[3] = objectTarget;
			}
		}

		return argsToDDLUtil;
	}

	static private class TTSchemaTask extends RaptorTask<String> {

		private final String[] theArgs;
		private final boolean thePromptFlag;
		private final String thePassword;

		private final TTSchemaSQLTab.ResultCallBack theResultCallBack;

		private boolean theCancelledFlag;

		public TTSchemaTask(TTSchemaSQLTab.ResultCallBack resultCallBack, String jobName, String[] args,
				boolean promptFlag, String thePassword, IRaptorTaskRunMode raptorTaskRunMode) {
			super(jobName, true, raptorTaskRunMode);
			this.theArgs = args;
			this.thePromptFlag = promptFlag;
			this.thePassword = thePassword;
			this.theResultCallBack = resultCallBack;
			// Cancelling is turned off, so once the child process starts it runs until it
			// finishes.
			setCancellable(false);
			if (resultCallBack != null) {
				addListener();
			}

		}

		public TTSchemaTask(TTSchemaSQLTab.ResultCallBack resultCallBack, String jobName, String[] args,
				boolean promptFlag, String thePassword) {
			this(resultCallBack, jobName, args, promptFlag, thePassword, IRaptorTaskRunMode.IDE_STATUSBAR);
		}

		@Override
		protected String doWork() throws TaskException {

			// Only stdout is returned, so stderr text from run is dropped here.
			return TTSchema.run(theArgs, thePromptFlag, thePassword)[0];
		}

		private void addListener() {
			RaptorTaskAdapter adapter = new RaptorTaskAdapter() {

				@Override
				public void taskFinished(RaptorTaskEvent raptorTaskEvent) {

					// The callback runs on the Swing event thread, because the result updates the
					// UI.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							try {
								theResultCallBack.setResult(getResult());
							} catch (Exception e) {
								theLogger.log(Level.SEVERE, "Background Task failed. " + e.getMessage(), e);
							}
						}
					});

				}

			};
			getDescriptor().addListener(adapter);
		}

	};
}
