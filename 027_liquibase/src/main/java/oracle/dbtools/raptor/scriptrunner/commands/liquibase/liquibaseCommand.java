/*
 * Implements the LB/LIQUIBASE command of a script runner. handleEvent passes the command text to
 * processArgs, which fills shared instance state: _command, the _parms map and the _apexparms
 * list. It then checks the JDBC connection and dispatches to one private method per subcommand.
 * Those methods either build a Liquibase object over the connection and the changelog file and
 * call update, rollback, diff, status and similar operations, or hand _parms to a Generator that
 * writes changelog XML for database objects, ORDS or APEX. Every worker wraps failures in
 * ProcessFailedException tagged with its own method name; handleEvent reports the failure and then
 * force-releases the Liquibase locks. The parsed state lives in fields that processArgs resets, so
 * parsing must come before dispatch on each call, and one instance holds only one command's
 * options at a time.
 */
package oracle.dbtools.raptor.scriptrunner.commands.liquibase;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import liquibase.Contexts;
import liquibase.LabelExpression;
import liquibase.Liquibase;
import liquibase.RuntimeEnvironment;
import liquibase.changelog.ChangeLogHistoryServiceFactory;
import liquibase.changelog.ChangeLogIterator;
import liquibase.changelog.ChangeSet;
import liquibase.changelog.DatabaseChangeLog;
import liquibase.changelog.filter.ChangeSetFilter;
import liquibase.changelog.filter.ContextChangeSetFilter;
import liquibase.changelog.filter.DbmsChangeSetFilter;
import liquibase.changelog.filter.IgnoreChangeSetFilter;
import liquibase.changelog.filter.LabelChangeSetFilter;
import liquibase.changelog.filter.ShouldRunChangeSetFilter;
import liquibase.changelog.visitor.OracleSkippedChangeVisitor;
import liquibase.database.Database;
import liquibase.database.DatabaseConnection;
import liquibase.database.DatabaseFactory;
import liquibase.database.ext.OracleDatabaseV2;
import liquibase.database.jvm.JdbcConnection;
import liquibase.diff.DiffResult;
import liquibase.diff.compare.CompareControl;
import liquibase.diff.output.DiffOutputControl;
import liquibase.diff.output.changelog.DiffToChangeLog;
import liquibase.diff.output.report.DiffToReport;
import liquibase.exception.DatabaseException;
import liquibase.executor.Executor;
import liquibase.executor.ExecutorService;
import liquibase.executor.LoggingExecutor;
import liquibase.ext.ora.generator.Generator;
import liquibase.ext.ora.utils.StringUtils;
import liquibase.lockservice.DatabaseChangeLogLock;
import liquibase.resource.FileSystemResourceAccessor;
import liquibase.util.LiquibaseUtil;

import oracle.dbtools.common.utils.FileUtils;
import oracle.dbtools.extension.SQLCLService;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.apex.APEXExport;
import oracle.dbtools.raptor.newscriptrunner.apex.APEXExportV1;
import oracle.dbtools.raptor.newscriptrunner.apex.AppNotInstalledException;
import oracle.dbtools.raptor.newscriptrunner.apex.DoNothingException;
import oracle.dbtools.raptor.newscriptrunner.apex.InvalidParameterException;
import oracle.dbtools.util.Service;

/**
 * Registered both as a command listener and, through SQLCLService, as an extension; the
 * getExtension methods return literals equal to the NAME, DESC and VERSION fields.
 */
public class liquibaseCommand extends CommandListener implements IHelp, SQLCLService {
	/**
	 * Base name of the master changelog written by gencontrolfile; it is lower-cased with ".xml"
	 * appended, giving "controller.xml".
	 */
	public static final String CONTROLLER_STRING = "controller";
	/**
	 * Printed by the version subcommand; getExtensionVersion returns the same literal rather than
	 * reading this field, so the two must be changed together.
	 */
	private final String VERSION = "2.0.0.0.0";
	private final String NAME = "Liquibase Command";
	private final String DESC = "Liquibase change management commands";
	/**
	 * Accepted subcommand words, also used as help topics. Lookups use List.contains, so they are
	 * case-sensitive: "update" matches and "UPDATE" does not. The list is filled by an anonymous
	 * subclass's instance initializer.
	 */
	private static List<String> commands = new ArrayList<String>() {
		{
			add("genobject");
			add("genschema");
			add("gencontrolfile");
			add("update");
			add("updatesql");
			add("rollback");
			add("rollbacksql");
			add("diff");
			add("dbdoc");
			add("status");
			add("validate");
			add("changelogsync");
			add("listlocks");
			add("releaselocks");
			add("clearchecksums");
			add("help");
			add("version");
		}
	};

	/**
	 * No per-statement setup or teardown is done; all work happens in handleEvent.
	 */
	public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
	}

	public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
	}

	/**
	 * Command keyword; handleEvent also accepts the short "lb" prefix.
	 */
	public String getCommand() {
		return "LIQUIBASE";
	}

	/**
	 * Returns the runtime class, so a subclass is registered as itself.
	 */
	public Class<? extends CommandListener> getCommandListener() {
		return getClass();
	}

	public String getExtensionDescription() {
		return "Liquibase change management commands";
	}

	public String getExtensionName() {
		return "Liquibase Command";
	}

	public String getExtensionVersion() {
		return "2.0.0.0.0";
	}

	public String getHelp() {
		return Messages.getString("LB_HELP_OVERVIEW");
	}

	/**
	 * Parses the statement, checks the connection, runs one subcommand and turns any failure into
	 * a message. Returns true whenever the statement belongs to this command, even when it failed.
	 */
	public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		// The newline is written before the prefix check, so it is output even for statements this
		// listener then declines.
		ctx.write("\n");

		// The test runs on lowered, trimmed text with whitespace removed, so "LB update" and
		// "Liquibase update" both match; anything else returns false and is left unclaimed.
		if ((!cmd.getLoweredTrimmedNoWhitespaceSQL().startsWith("lb"))
				&& (!cmd.getLoweredTrimmedNoWhitespaceSQL().startsWith("liquibase"))) {
			return false;
		}
		try {
			// Parsing uses the raw SQL, not the lowered copy, so file names, passwords and other
			// values keep their case.
			processArgs(cmd.getSql());
		} catch (Exception e) {
			// Bare "lb" or "lb help" raises DoNothingException and reaches the else branch, which
			// prints the overview help. The debug flag read here reflects only the flags parsed
			// before the failure, since resetParms had set it to false.
			if ((e instanceof ProcessFailedException)) {
				Exception cause = ((ProcessFailedException) e).getOriginalException();
				if (getBool("debug")) {
					ctx.write(MessageFormat.format(Messages.getString("LB_GENERIC_ERROR2"),
							new Object[] { "Location \n" + e.getMessage(), "Message \n" + cause.getMessage() }));
				} else {
					ctx.write(MessageFormat.format(Messages.getString("LB_GENERIC_ERROR"),
							new Object[] { cause.getMessage() }));
				}
			} else {
				ctx.write(getHelp());
			}
			return true;
		}
		try {
			// isValid waits up to 10 seconds. A null or unresponsive connection, or one that
			// throws while being checked, stops the command. Because this check comes before
			// dispatch, help and version also need a live connection.
			if ((conn == null) || (!conn.isValid(10))) {
				ctx.write(Messages.getString("LB_NO_CONNECTION"));
				return true;
			}
		} catch (SQLException e) {
			ctx.write(Messages.getString("LB_NO_CONNECTION"));
			return true;
		}
		try {
			// Dispatch compares ignoring case, but processArgs has already required an exact
			// lower-case match against the commands list.
			if (_command.equalsIgnoreCase("help")) {
				doHelp(conn, ctx);
			} else if (_command.equalsIgnoreCase("genobject")) {
				// type defaults to "" in resetParms, so genobject without -type, or with a
				// database object type, goes to genObjectDB.
				if (_parms.get("type").equalsIgnoreCase("ords"))
					genObjectOrds(conn, ctx);
				else if (_parms.get("type").equalsIgnoreCase("apex"))
					genObjectApex(conn, ctx);
				else {
					genObjectDB(conn, ctx);
				}
			} else if (_command.equalsIgnoreCase("genschema"))
				genSchema(conn, ctx);
			else if (_command.equalsIgnoreCase("gencontrolfile"))
				genControlFile(conn, ctx);
			else if (_command.equalsIgnoreCase("update")) {
				doUpadate(conn, ctx, null);
			} else if (_command.equalsIgnoreCase("updatesql")) {
				// updatesql takes the same path as update but passes a StringWriter, so Liquibase
				// renders the SQL into it; the buffer is echoed only after doUpadate returns.
				StringWriter writer = new StringWriter();
				doUpadate(conn, ctx, writer);
				ctx.write(writer.toString());
			} else if (_command.equalsIgnoreCase("rollback")) {
				doRollback(conn, ctx, null);
			} else if (_command.equalsIgnoreCase("rollbacksql")) {
				// rollbacksql mirrors updatesql: the rollback SQL is collected in the writer and
				// printed afterwards.
				StringWriter writer = new StringWriter();
				doRollback(conn, ctx, writer);
				ctx.write(writer.toString());
			} else if (_command.equalsIgnoreCase("diff"))
				doDiff(conn, ctx);
			else if (_command.equalsIgnoreCase("dbdoc"))
				doDoc(conn, ctx);
			else if (_command.equalsIgnoreCase("status"))
				doStatus(conn, ctx);
			else if (_command.equalsIgnoreCase("validate"))
				doValidate(conn, ctx);
			else if (_command.equalsIgnoreCase("changelogsync"))
				doLogSync(conn, ctx);
			else if (_command.equalsIgnoreCase("listlocks"))
				doListLocks(conn, ctx);
			else if (_command.equalsIgnoreCase("releaselocks"))
				doReleaseLocks(conn, ctx);
			else if (_command.equalsIgnoreCase("clearchecksums"))
				doClearCheckSums(conn, ctx);
			else if (_command.equalsIgnoreCase("version")) {
				// Reports the build version of the Liquibase library followed by this extension's
				// VERSION.
				ctx.write("\nLiquibase version:   " + LiquibaseUtil.getBuildVersion());
				ctx.write("\nExtension Version:   " + VERSION);
				ctx.write("\n\n");
			} else {
				ctx.write(getHelp());
			}
		} catch (Exception e) {
			// In debug mode the cause's stack trace is printed, and the message shows both the
			// wrapper's own message, labelled Location, and the cause's message. Otherwise only
			// the cause's message is shown.
			if ((e instanceof ProcessFailedException)) {
				Exception cause = ((ProcessFailedException) e).getOriginalException();
				if (getBool("debug")) {
					cause.printStackTrace();
					ctx.write(MessageFormat.format(Messages.getString("LB_GENERIC_ERROR2"),
							new Object[] { "Location \n" + e.getMessage(), "Message \n" + cause.getMessage() }));
				} else {
					ctx.write(MessageFormat.format(Messages.getString("LB_GENERIC_ERROR"),
							new Object[] { cause.getMessage() }));
				}
			} else {
				// Exceptions that are not ProcessFailedException, for example runtime errors from
				// the dispatch branches, are reported with their own message.
				if (getBool("debug")) {
					e.printStackTrace();
				}
				ctx.write(MessageFormat.format(Messages.getString("LB_GENERIC_ERROR"),
						new Object[] { e.getMessage() }));
			}
			// After any failure the changelog lock is force-released, so that a failed update or
			// rollback does not leave it held. This reuses the current -changelog value and prints
			// LB_LOCK_SUCCESS when it succeeds; its own failure is ignored.
			try {
				doReleaseLocks(conn, ctx);
			} catch (ProcessFailedException e1) {
				// ignore it cmd failed
			}

		}

		return true;
	}

	public boolean isSqlPlus() {
		return false;
	}

	/**
	 * Writes data as one string, replacing any existing file. The name is passed through
	 * FileUtils.decodeIfFile and ctx.prependCD first. FileWriter encodes with the platform default
	 * charset.
	 */
	private void writeFile(String fileName, ScriptRunnerContext ctx, String data) throws ProcessFailedException {
		try {
			BufferedWriter writer = new BufferedWriter(new FileWriter(
					ctx.prependCD(FileUtils.decodeIfFile(fileName))));
			writer.write(data);
			writer.close();
		} catch (Exception e) {
			if ((e instanceof ProcessFailedException)) {
				throw ((ProcessFailedException) e);
			}
			// getStackTrace()[1] is the frame of the method currently running, since index 0 is
			// getStackTrace itself, so the wrapper records "writeFile". The same idiom in the
			// other methods records each method's own name.
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		}
	}

	/**
	 * Renders the human-readable diff report into memory. The same UTF-8 charset is used to encode
	 * the stream and to decode the bytes, so non-ASCII object names survive the round trip.
	 */
	private String toString(DiffResult diffResult) throws ProcessFailedException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			PrintStream printStream = new PrintStream(out, true, "UTF-8");

			DiffToReport diffToReport = new DiffToReport(diffResult, printStream);
			diffToReport.print();
			// Closing the PrintStream flushes it before the buffer is read.
			printStream.close();

			return out.toString("UTF-8");
		} catch (Exception e) {
			if ((e instanceof ProcessFailedException)) {
				throw ((ProcessFailedException) e);
			}
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		}
	}

	/**
	 * Renders the diff as changelog text for diffResult.xml. Catalog and schema are turned off, so
	 * the generated change sets use unqualified object names.
	 */
	private String toChangeLog(DiffResult diffResult) throws ProcessFailedException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			PrintStream printStream = new PrintStream(out, true, "UTF-8");

			DiffOutputControl diffOutputControl = new DiffOutputControl();
			diffOutputControl.setIncludeCatalog(false);
			diffOutputControl.setIncludeSchema(false);

			DiffToChangeLog diffToChangeLog = new DiffToChangeLog(diffResult, diffOutputControl);
			diffToChangeLog.print(printStream);
			printStream.close();

			return out.toString("UTF-8");
		} catch (Exception e) {
			if ((e instanceof ProcessFailedException)) {
				throw ((ProcessFailedException) e);
			}
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		}
	}

	/**
	 * Builds a Liquibase over the given connection. The changelog path is trimmed, or "" when
	 * null, then resolved with ctx.prependCD. The FileSystemResourceAccessor is rooted at current
	 * when that is an existing directory. For example, doDiff passes null for both, so changelog
	 * becomes "" and new File("") is not a directory, which selects the default accessor.
	 */
	private Liquibase getLiquibase(ScriptRunnerContext ctx, String changelog, String current, DatabaseConnection conn)
			throws ProcessFailedException {
		try {
			Liquibase liquibase = null;
			if (changelog != null)
				changelog = StringUtils.trim(changelog);
			else {
				changelog = "";
			}
			File lwd = null;
			if (current == null)
				lwd = new File("");
			else {
				lwd = new File(current);
			}

			if ((lwd != null) && (lwd.isDirectory())) {
				liquibase = new Liquibase(ctx.prependCD(changelog), new FileSystemResourceAccessor(
						lwd.getAbsolutePath()), conn);
			} else
				liquibase = new Liquibase(ctx.prependCD(changelog), new FileSystemResourceAccessor(), conn);

			return liquibase;
		} catch (Exception e) {
			if ((e instanceof ProcessFailedException)) {
				throw ((ProcessFailedException) e);
			}
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		}
	}

	/**
	 * Prints the complete genobject help: database object types, ORDS and APEX, followed by the
	 * APEX export usage for whichever export generation Generator.newApexVersion reports.
	 * AppNotInstalledException is swallowed, so the rest of the help still prints when APEX is
	 * absent.
	 */
	private void genObjectHelp(ScriptRunnerContext ctx, Connection conn) {
		ctx.write(Messages.getString("LB_HELP_GENOBJECT"));
		ctx.write(Messages.getString("LB_OBJECT_TYPES"));
		ctx.write("==================================================================\n\n");
		ctx.write(Messages.getString("LB_HELP_GENOBJECT_ORDS"));
		ctx.write("==================================================================\n\n");
		ctx.write(Messages.getString("LB_HELP_GENOBJECT_APEX"));
		try {
			if (Generator.newApexVersion(conn))
				APEXExport.usage(ctx.getOutputStream());
			else
				APEXExportV1.usage(ctx.getOutputStream());
		} catch (AppNotInstalledException e) {
		}
	}

	/**
	 * Tokens of the current command; index 0 is the "lb" or "liquibase" keyword.
	 */
	private String[] _args = null;
	/**
	 * Subcommand word; null until processArgs finds the first non-flag token.
	 */
	private String _command = null;
	/**
	 * String-valued options keyed by name. Booleans are stored as "true" or "false" and read with
	 * getBool. The whole map is what the Generator methods receive.
	 */
	private final HashMap<String, String> _parms = new HashMap();
	/**
	 * Flag and value pairs for APEX export, in command-line order, handed to Generator.setApexArgs
	 * by genObjectApex.
	 */
	private final ArrayList<String> _apexparms = new ArrayList();

	/**
	 * Debug dump to System.out rather than to the script output. Masking is done on a copy, so the
	 * real password in _parms is still available to doDiff; _apexparms is not printed.
	 */
	private void printArgs() {
		// the password is masked so it does not end up in the output
		HashMap<String, String> shown = new HashMap<>(this._parms);
		String password = shown.get("password");
		if (password != null && !password.isEmpty()) {
			shown.put("password", "********");
		}
		System.out.println(Arrays.asList(new HashMap[] { shown }));
	}

	/**
	 * Called at the start of each processArgs, so no option carries over between commands. Every
	 * key that the workers replace or read as a string gets a default here; "filename" must exist
	 * because HashMap.replace does nothing for an absent key. "date" and "dir" have no default and
	 * read as null when not given.
	 */
	private void resetParms() {
		this._command = null;
		this._parms.clear();
		this._apexparms.clear();

		this._parms.put("emit_schema", "false");
		this._parms.put("silent", "false");
		this._parms.put("report", "true");
		this._parms.put("debug", "false");
		this._parms.put("enable", "true");
		this._parms.put("privs", "true");
		this._parms.put("synonyms", "false");
		this._parms.put("grants", "false");
		this._parms.put("log", "false");
		this._parms.put("fail", "false");
		this._parms.put("replace", "false");
		this._parms.put("runonchange", "false");
		this._parms.put("runalways", "false");
		this._parms.put("help", "");
		this._parms.put("changelog", "");
		this._parms.put("type", "");
		this._parms.put("name", "");
		this._parms.put("label", "");
		this._parms.put("context", "");
		this._parms.put("count", "");
		this._parms.put("url", "");
		this._parms.put("user", "");
		this._parms.put("password", "");

		this._parms.put("filename", "");
	}

	/**
	 * Rejects a missing value or one that starts with "-". This means "-changelog -debug" fails
	 * instead of treating "-debug" as the file name; it also means no option value can begin with
	 * "-".
	 */
	private String checkArg(String parm) throws ProcessFailedException {
		if (parm == null || parm.startsWith("-")) {
			throw new ProcessFailedException(new InvalidParameterException("Bad Arguemnt value " + parm),
					"checkArg");
		}
		return parm;
	}

	/**
	 * Tokenizes the command and fills _command, _parms and _apexparms, throwing
	 * ProcessFailedException for unknown words or flags and for missing values.
	 */
	private void processArgs(String cmd) throws DoNothingException, ProcessFailedException {
		resetParms();
		List<String> rawArgs = ArgumentTokenizer.tokenize(cmd, false);
		_args = rawArgs.toArray(new String[rawArgs.size()]);

		// Bare "lb", or exactly "lb help", throws DoNothingException so that handleEvent shows the
		// overview help.
		if (((this._args.length == 2) && (this._args[1].equalsIgnoreCase("help"))) || (this._args.length < 2)) {
			throw new DoNothingException();
		}
		// Starts at 1 to skip the keyword. Options that take a value advance i with ++i; reading
		// past the end throws ArrayIndexOutOfBoundsException, which the catch below wraps as
		// ProcessFailedException.
		for (int i = 1; i < this._args.length; i++)
			try {
				// The first non-flag word becomes the command, and a later "help" swaps roles. "lb
				// update help" sets command update, then help=update and command=help. "lb help
				// update" sets command help, then update is a known word and becomes the topic.
				// Both end up showing update help.
				if (!this._args[i].startsWith("-")) {
					if (this._args[i].equalsIgnoreCase("help")) {
						if ((this._command == null) || (this._command.isEmpty())) {
							this._command = this._args[i];
						} else {
							this._parms.put("help", this._command);
							this._command = this._args[i];
						}
					} else if ((this._command == null) || (this._command.isEmpty())) {
						this._command = this._args[i];
					} else if (!commands.contains(this._args[i])) {
						throw new ProcessFailedException(new InvalidParameterException(
								"ERROR: Unknown parameter or bad value supplied " + this._args[i]), "process_args");
					} else {
						this._parms.put("help", this._args[i]);
					}
					// The command is mirrored into _parms because that map is what the Generator
					// methods receive.
					this._parms.put("command", this._command);
				} else if ((this._args[i].startsWith("-")) || (this._args[i].equalsIgnoreCase("help"))) {
					// Flag tokens: options for Liquibase and the generators come first, then APEX
					// export options.
					if (this._args[i].equalsIgnoreCase("-changelog")) {
						this._parms.put("changelog", checkArg(this._args[(++i)]));
					} else if (this._args[i].equalsIgnoreCase("-type")) {
						this._parms.put("type", checkArg(this._args[(++i)]));
					} else if (this._args[i].equalsIgnoreCase("-name")) {
						this._parms.put("name", checkArg(this._args[(++i)]));
					} else if (this._args[i].equalsIgnoreCase("-emit_schema")) {
						this._parms.put("emit_schema", "true");
					} else if (this._args[i].equalsIgnoreCase("-label")) {
						this._parms.put("label", checkArg(this._args[(++i)]));
					} else if (this._args[i].equalsIgnoreCase("-context"))
						this._parms.put("context", checkArg(checkArg(this._args[(++i)])));
					else if (this._args[i].equalsIgnoreCase("-count"))
						this._parms.put("count", checkArg(this._args[(++i)]));
					else if (this._args[i].equalsIgnoreCase("-date"))
						this._parms.put("date", checkArg(this._args[(++i)]));
					else if (this._args[i].equalsIgnoreCase("-url"))
						this._parms.put("url", checkArg(this._args[(++i)]));
					else if (this._args[i].equalsIgnoreCase("-user")) {
						// -user, -password and -debug go into both collections, so doDiff and the
						// APEX export both see them.
						this._parms.put("user", checkArg(this._args[(++i)]));
						this._apexparms.add("-user");
						this._apexparms.add(this._parms.get("user"));
					} else if (this._args[i].equalsIgnoreCase("-password")) {
						this._parms.put("password", checkArg(this._args[(++i)]));
						this._apexparms.add("-password");
						this._apexparms.add(this._parms.get("password"));
					} else if (this._args[i].equalsIgnoreCase("-silent"))
						this._parms.put("silent", "true");
					else if (this._args[i].equalsIgnoreCase("-noreport"))
						this._parms.put("report", "false");
					else if (this._args[i].equalsIgnoreCase("-debug")) {
						// Boolean flags take no value; their presence flips the default that
						// resetParms set.
						this._parms.put("debug", "true");
						this._apexparms.add("-debug");
					} else if (this._args[i].equalsIgnoreCase("-noenable"))
						this._parms.put("enable", "false");
					else if (this._args[i].equalsIgnoreCase("-noprivs"))
						this._parms.put("privs", "false");
					else if (this._args[i].equalsIgnoreCase("-synonyms"))
						this._parms.put("synonyms", "true");
					else if (this._args[i].equalsIgnoreCase("-grants"))
						this._parms.put("grants", "true");
					else if (this._args[i].equalsIgnoreCase("-log"))
						this._parms.put("log", "true");
					else if (this._args[i].equalsIgnoreCase("-fail"))
						this._parms.put("fail", "true");
					else if (this._args[i].equalsIgnoreCase("-replace"))
						this._parms.put("replace", "true");
					else if (this._args[i].equalsIgnoreCase("-runonchange"))
						this._parms.put("runonchange", "true");
					else if (this._args[i].equalsIgnoreCase("-runalways"))
						this._parms.put("runalways", "true");
					else if (this._args[i].equalsIgnoreCase("-h"))
						this._apexparms.add("-h");
					else if (this._args[i].equalsIgnoreCase("-db")) {
						// From here on the options are copied into _apexparms for APEX export;
						// those that take a value pass it through checkArg.
						this._apexparms.add("-db");
						this._apexparms.add(checkArg(this._args[(++i)]));
					} else if (this._args[i].equalsIgnoreCase("-user")) {
						this._apexparms.add("-user");
						this._apexparms.add(checkArg(this._args[(++i)]));
					} else if (this._args[i].equalsIgnoreCase("-password")) {
						this._apexparms.add("-password");
						this._apexparms.add(checkArg(this._args[(++i)]));
					} else if (this._args[i].equalsIgnoreCase("-workspaceid")) {
						this._apexparms.add("-workspaceid");
						this._apexparms.add(checkArg(this._args[(++i)]));
					} else if (this._args[i].equalsIgnoreCase("-applicationid")) {
						this._apexparms.add("-applicationid");
						this._apexparms.add(checkArg(this._args[(++i)]));
					} else if (this._args[i].equalsIgnoreCase("-skipExportDate"))
						this._apexparms.add("-skipExportDate");
					else if (this._args[i].equalsIgnoreCase("-expPubReports"))
						this._apexparms.add("-expPubReports");
					else if (this._args[i].equalsIgnoreCase("-expSavedReports"))
						this._apexparms.add("-expSavedReports");
					else if (this._args[i].equalsIgnoreCase("-expIRNotif"))
						this._apexparms.add("-expIRNotif");
					else if (this._args[i].equalsIgnoreCase("-expTranslations"))
						this._apexparms.add("-expTranslations");
					else if (this._args[i].equalsIgnoreCase("-instance"))
						this._apexparms.add("-instance");
					else if (this._args[i].equalsIgnoreCase("-expWorkspace"))
						this._apexparms.add("-expWorkspace");
					else if (this._args[i].equalsIgnoreCase("-expMinimal"))
						this._apexparms.add("-expMinimal");
					else if (this._args[i].equalsIgnoreCase("-expFiles"))
						this._apexparms.add("-expFiles");
					else if (this._args[i].equalsIgnoreCase("-expFeedback"))
						this._apexparms.add("-expFeedback");
					else if (this._args[i].equalsIgnoreCase("-expTeamdevdata"))
						this._apexparms.add("-expTeamdevdata");
					else if (this._args[i].equalsIgnoreCase("-deploymentSystem")) {
						this._apexparms.add("-deploymentSystem");
						this._apexparms.add(checkArg(this._args[(++i)]));
					} else if (this._args[i].equalsIgnoreCase("-expFeedbackSince")) {
						// The value must parse with the pattern yyyyMMdd. Only whether it parses
						// is checked; the original string is what gets forwarded.
						SimpleDateFormat dtFmt = new SimpleDateFormat("yyyyMMdd");
						String mydate = "";
						try {
							mydate = checkArg(this._args[(++i)]);
							dtFmt.parse(mydate);
							this._apexparms.add("-expFeedbackSince");
							this._apexparms.add(mydate);
						} catch (ParseException e) {
							throw new ProcessFailedException(new InvalidParameterException("Bad expFeedbackSince "
									+ mydate), "process_args");
						}
					} else if (this._args[i].equalsIgnoreCase("-expOriginalIds"))
						this._apexparms.add("-expOriginalIds");
					else if (this._args[i].equalsIgnoreCase("-split"))
						this._apexparms.add("-split");
					else if (this._args[i].equalsIgnoreCase("-expNoSubscriptions"))
						this._apexparms.add("-expNoSubscriptions");
					else if (this._args[i].equalsIgnoreCase("-expComments"))
						this._apexparms.add("-expComments");
					else if (this._args[i].equalsIgnoreCase("-expSupportingObjects")) {
						// The value must be exactly "Y", "I" or "N"; List.contains is
						// case-sensitive, so "y" is rejected.
						String _expSupportingObjects = checkArg(this._args[(++i)]);
						if (!Arrays.asList(new String[] { "Y", "I", "N" }).contains(_expSupportingObjects))
							throw new ProcessFailedException(new InvalidParameterException(
									"Bad expSupportingObjects " + _expSupportingObjects), "process_args");
						this._apexparms.add("-expSupportingObjects");
						this._apexparms.add(_expSupportingObjects);
					} else if (this._args[i].equalsIgnoreCase("-expACLAssignments"))
						this._apexparms.add("-expACLAssignments");
					else if (this._args[i].equalsIgnoreCase("-expLocked"))
						this._apexparms.add("-expLocked");
					else if (this._args[i].equalsIgnoreCase("-nochecksum"))
						this._apexparms.add("-nochecksum");
					else if (this._args[i].equalsIgnoreCase("-dir")) {
						// Checks that a value follows before reading it. The directory is also
						// stored in _parms, where doDoc uses it as the documentation output
						// directory.
						if (i == this._args.length - 1)
							throw new ProcessFailedException(new InvalidParameterException("Bad -dir "),
									"process_args");
						String dir = this._args[(++i)];
						this._apexparms.add("-dir");
						this._apexparms.add(checkArg(dir));
						this._parms.put("dir", dir);
					} else if (this._args[i].equalsIgnoreCase("-list")) {
						this._apexparms.add("-list");
					} else if (this._args[i].equalsIgnoreCase("-changesSince")) {
						// As with -dir, a trailing -changesSince without a value is rejected
						// before reading.
						if (i == this._args.length - 1)
							throw new ProcessFailedException(new InvalidParameterException("Bad -changesSince "),
									"process_args");
						this._apexparms.add("-changesSince");
						this._apexparms.add(checkArg(this._args[(++i)]));
					} else if (this._args[i].equalsIgnoreCase("-changesBy")) {
						if (i == this._args.length - 1)
							throw new ProcessFailedException(new InvalidParameterException("Bad -changesBy "),
									"process_args");
						this._apexparms.add("-changesBy");
						this._apexparms.add(checkArg(this._args[(++i)]));
					} else {
						// Any flag not matched above is an error, except -expComponents.
						if (!this._args[i].equalsIgnoreCase("-expComponents")) {
							throw new ProcessFailedException(new InvalidParameterException(
									"ERROR: Unknown parameter or bad value supplied " + this._args[i]), "process_args");
						}
						// all remaining arguments are joined into the component list
						String _components = null;
						// Consumes every remaining token and joins them with "#": "-expComponents
						// PAGE:1 PAGE:2" becomes "PAGE:1#PAGE:2". It must therefore come last,
						// since any option after it becomes a component.
						while (++i < this._args.length) {
							_components = (_components == null) ? this._args[i] : _components + "#" + this._args[i];
						}
						this._apexparms.add("-expComponents");
						this._apexparms.add(_components);
					}

				} else if (!this._args[i].startsWith("-") && !this._args[i].equalsIgnoreCase("help")) {
					this._parms.put("command", this._command);
					this._command = this._args[i];

					this._parms.put("help", this._args[i]);
				}
			} catch (Exception e) {
				// A ProcessFailedException is rethrown unchanged; anything else, such as an
				// out-of-range index, is wrapped with the name "process_args".
				if ((e instanceof ProcessFailedException)) {
					throw e;
				}
				throw new ProcessFailedException(e, "process_args");
			}
		// The command must be in the list exactly as typed. A command made only of flags leaves
		// _command null, which also fails here.
		if (!commands.contains(_command)) {
			throw new ProcessFailedException(new InvalidParameterException(
					"ERROR: Unknown command supplied please check your arguments. - " + _command), "processArgs");
		}

		// Exactly two tokens means a subcommand with no options; only genschema, version and
		// gencontrolfile may run that way. "lb status" is rejected, while "lb status -changelog
		// x.xml" is accepted.
		if ((this._args.length == 2) && (!_command.equalsIgnoreCase("genschema")) && (!_command.equalsIgnoreCase("version")) && (!_command.equalsIgnoreCase("gencontrolfile")))
			throw new ProcessFailedException(new InvalidParameterException(
					"ERROR: Invalid number or parameters supplied unable to do anything. "), "processArgs");
		// Printed only after the whole command has parsed.
		if (getBool("debug")) {
			printArgs();
		}
	}

	/**
	 * Shows help for the topic stored under "help"; for genobject, the -type value narrows the
	 * text.
	 */
	private void doHelp(Connection conn, ScriptRunnerContext ctx) {
		String _help = this._parms.get("help");
		String _type = this._parms.get("type");
		if (_help.equalsIgnoreCase("genobject")) {
			if (_type.equalsIgnoreCase("APEX"))
				ctx.write(Messages.getString("LB_HELP_GENOBJECT_APEX"));
			else if (_type.equalsIgnoreCase("ORDS"))
				ctx.write(Messages.getString("LB_HELP_GENOBJECT_ORDS"));
			else if (!_type.equalsIgnoreCase("")) {
				ctx.write(Messages.getString("LB_HELP_GENOBJECT"));
				ctx.write(Messages.getString("LB_OBJECT_TYPES"));
			} else
				genObjectHelp(ctx, conn);
		} else if (_help.equalsIgnoreCase("genschema")) {
			ctx.write(Messages.getString("LB_HELP_GENSCHEMA"));
		} else if (_help.equalsIgnoreCase("gencontrolfile")) {
			ctx.write(Messages.getString("LB_HELP_GENCONTROLFILE"));
		} else if (_help.equalsIgnoreCase("update")) {
			ctx.write(Messages.getString("LB_HELP_UPDATE"));
		} else if (_help.equalsIgnoreCase("updatesql")) {
			ctx.write(Messages.getString("LB_HELP_UPDATESQL"));
		} else if (_help.equalsIgnoreCase("rollback")) {
			ctx.write(Messages.getString("LB_HELP_ROLLBACK"));
		} else if (_help.equalsIgnoreCase("rollbacksql")) {
			ctx.write(Messages.getString("LB_HELP_ROLLBACKSQL"));
		} else if (_help.equalsIgnoreCase("diff")) {
			ctx.write(Messages.getString("LB_HELP_DIFF"));
		} else if (_help.equalsIgnoreCase("dbdoc")) {
			ctx.write(Messages.getString("LB_HELP_DBDOC"));
		} else if (_help.equalsIgnoreCase("status")) {
			ctx.write(Messages.getString("LB_HELP_STATUS"));
		} else if (_help.equalsIgnoreCase("version")) {
			ctx.write(Messages.getString("LB_HELP_VERSION"));
		} else if (_help.equalsIgnoreCase("validate")) {
			ctx.write(Messages.getString("LB_HELP_VALIDATE"));
		} else if (_help.equalsIgnoreCase("changelogsync")) {
			ctx.write(Messages.getString("LB_HELP_CHANGELOGSYNC"));
		} else if (_help.equalsIgnoreCase("listlocks")) {
			ctx.write(Messages.getString("LB_HELP_LISTLOCKS"));
		} else if (_help.equalsIgnoreCase("releaselocks")) {
			ctx.write(Messages.getString("LB_HELP_RELEASELOCKS"));
		} else if (_help.equalsIgnoreCase("clearchecksums")) {
			ctx.write(Messages.getString("LB_HELP_CLEARCHECKSUMS"));
		} else
			ctx.write(getHelp());
	}

	/**
	 * A missing key gives null, and Boolean.parseBoolean(null) is false; any text other than
	 * "true" in any case is false too.
	 */
	private boolean getBool(String name) {
		String parm = this._parms.get(name);
		return Boolean.parseBoolean(parm);
	}

	/**
	 * Delegates the whole schema export to Generator. Destroy runs in finally, on success and on
	 * failure.
	 */
	private void genSchema(Connection conn, ScriptRunnerContext ctx) throws ProcessFailedException {
		Generator gen = new Generator(conn, ctx);
		try {
			gen.doSchemaExport(this._parms);
		} catch (Exception e) {
			if ((e instanceof ProcessFailedException))
				throw ((ProcessFailedException) e);
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		} finally {
			gen.Destroy();
		}
	}

	private void genObjectApex(Connection conn, ScriptRunnerContext ctx) throws ProcessFailedException {
		Generator gen = new Generator(conn, ctx);
		// The APEX arguments must be set before writeApexChangeLog runs.
		gen.setApexArgs(_apexparms);
		try {
			gen.writeApexChangeLog(this._parms);
		} catch (Exception e) {
			if ((e instanceof ProcessFailedException))
				throw ((ProcessFailedException) e);
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		} finally {
			gen.Destroy();
		}
	}

	/**
	 * Writes an ORDS REST changelog under a file name that does not yet exist.
	 */
	private void genObjectOrds(Connection conn, ScriptRunnerContext ctx) throws ProcessFailedException {
		Generator gen = new Generator(conn, ctx);
		String fileName = null;
		if (this._parms.get("name") != null)
			fileName = ("ords-rest_" + this._parms.get("name")).toLowerCase();
		else
			fileName = "ords-rest_schema".toLowerCase();
		// Picks the first free name: if ords-rest_hr.xml exists it tries ords-rest_hr1.xml, then
		// ords-rest_hr2.xml, and so on. Only the bare file name is kept for "filename" and for the
		// message.
		int count = 1;
		File file = new File(ctx.prependCD(FileUtils.decodeIfFile(fileName + ".xml")));
		while (file.exists()) {
			file = new File(ctx.prependCD(FileUtils.decodeIfFile((fileName + (count++) + ".xml").toLowerCase())));
		}
		fileName = file.getName();
		try {
			this._parms.replace("filename", fileName);
			gen.writeOrdsChangeLog(this._parms);
			ctx.write(MessageFormat.format(Messages.getString("LB_FILE_CREATED"), new Object[] { fileName }));
		} catch (Exception e) {
			if ((e instanceof ProcessFailedException))
				throw ((ProcessFailedException) e);
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		} finally {
			gen.Destroy();
		}
	}

	/**
	 * Normalizes the object name before generating. A quoted name is kept in mixed case through
	 * Service.handleMixedCase; an unquoted name is upper-cased. The normalized name is written
	 * back into _parms, so Generator sees it.
	 */
	private void genObjectDB(Connection conn, ScriptRunnerContext ctx) throws ProcessFailedException {
		String name;
		if (this._parms.get("name").contains("\"")) {
			name = Service.handleMixedCase(this._parms.get("name"), true);
		} else {
			name = this._parms.get("name").toUpperCase();
		}
		this._parms.replace("name", name);
		Generator gen = new Generator(conn, ctx);
		// With -name emp -type table the file is emp_table.xml, then emp_table1.xml if that
		// exists, and so on. The file name is always lower-cased, even for a quoted mixed-case
		// object name.
		String fileName = (name + "_" + this._parms.get("type") + ".xml").toLowerCase();
		int count = 1;
		File file = new File(ctx.prependCD(FileUtils.decodeIfFile(fileName)));
		while (file.exists()) {
			fileName = (name + "_" + this._parms.get("type") + (count++) + ".xml").toLowerCase();
			file = new File(ctx.prependCD(FileUtils.decodeIfFile(fileName)));
		}
		try {
			this._parms.replace("filename", fileName);
			gen.writeChangeLog(this._parms);
			ctx.write(MessageFormat.format(Messages.getString("LB_FILE_CREATED"), new Object[] { fileName }));
		} catch (Exception e) {
			if ((e instanceof ProcessFailedException))
				throw ((ProcessFailedException) e);
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		} finally {
			gen.Destroy();
		}
	}

	/**
	 * Always targets controller.xml under ctx.prependCD, with no numbering, and reports the full
	 * path.
	 */
	private void genControlFile(Connection conn, ScriptRunnerContext ctx) throws ProcessFailedException {
		Generator gen = new Generator(conn, ctx);
		String fileName = ctx.prependCD((CONTROLLER_STRING + ".XML").toLowerCase());
		try {
			gen.writeMasterLog(fileName);
			ctx.write(MessageFormat.format(Messages.getString("LB_FILE_CREATED"), new Object[] { fileName }));
		} catch (Exception e) {
			if ((e instanceof ProcessFailedException))
				throw ((ProcessFailedException) e);
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		} finally {
			gen.Destroy();
		}
	}

	/**
	 * Generates changelog documentation into the -dir directory, filtered by context and label.
	 * emit_schema controls schema names when the database is the Oracle extension type.
	 */
	private void doDoc(Connection conn, ScriptRunnerContext ctx) throws ProcessFailedException {
		try {
			Liquibase liquibase = getLiquibase(ctx, this._parms.get("changelog"), ctx.prependCD(""),
					new JdbcConnection(conn));
			Database database = liquibase.getDatabase();
			if ((database instanceof OracleDatabaseV2)) {
				((OracleDatabaseV2) database).includeSchema(getBool("emit_schema"));
			}
			liquibase.generateDocumentation(this._parms.get("dir"), new Contexts(this._parms.get("context")),
					new LabelExpression(this._parms.get("label")));
		} catch (Exception e) {
			if ((e instanceof ProcessFailedException)) {
				throw ((ProcessFailedException) e);
			}
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		}
	}

	/**
	 * Yields only change sets that should still run, match the contexts and labels, apply to this
	 * database type and are not flagged ignore.
	 */
	protected ChangeLogIterator getStandardChangelogIterator(Contexts contexts, LabelExpression labelExpression,
															 DatabaseChangeLog changeLog, Database database) throws DatabaseException {
		return new ChangeLogIterator(changeLog, new ChangeSetFilter[] { new ShouldRunChangeSetFilter(database, true),
				new ContextChangeSetFilter(contexts), new LabelChangeSetFilter(labelExpression),
				new DbmsChangeSetFilter(database), new IgnoreChangeSetFilter() });
	}

	/**
	 * Applies the changelog, or renders its SQL into writer when one is given. A pre-pass with
	 * OracleSkippedChangeVisitor runs first over the pending change sets.
	 */
	private void doUpadate(Connection conn, ScriptRunnerContext ctx, StringWriter writer) throws ProcessFailedException {
		try {
			Liquibase liquibase = getLiquibase(ctx, this._parms.get("changelog"), ctx.prependCD(""),
					new JdbcConnection(conn));
			Database database = liquibase.getDatabase();
			if ((database instanceof OracleDatabaseV2)) {
				((OracleDatabaseV2) database).includeSchema(getBool("emit_schema"));
			}
			// With -log, a stream named "<changelog>-<epoch milliseconds>.log" in the current
			// directory is attached to the Oracle extension database.
			if (getBool("log")) {
				String fileName = this._parms.get("changelog") + "-" + new Date().getTime() + ".log";
				FileOutputStream fw = new FileOutputStream(ctx.prependCD("") + fileName);
				BufferedOutputStream out = new BufferedOutputStream(fw);
				((OracleDatabaseV2) database).setOutWriter(out);
			}
			DatabaseChangeLog changeLog = liquibase.getDatabaseChangeLog();
			ChangeLogIterator changeLogIterator = getStandardChangelogIterator(
					new Contexts(this._parms.get("context")),
					new LabelExpression(this._parms.get("label")), changeLog, database);

			// The deployment id is generated first, so the visitor below and the update that
			// follows share the same id.
			ChangeLogHistoryServiceFactory.getInstance().getChangeLogService(database)
					.generateDeploymentId();
			changeLogIterator.run(
					new OracleSkippedChangeVisitor(ChangeLogHistoryServiceFactory.getInstance()
							.getChangeLogService(database).getDeploymentId()),
					new RuntimeEnvironment(database, new Contexts(this._parms.get("context")),
							new LabelExpression(this._parms.get("label"))));
			// Without a writer the changes are applied; with one, Liquibase writes the SQL to it.
			if (writer == null)
				liquibase.update(new Contexts(this._parms.get("context")),
						new LabelExpression(this._parms.get("label")));
			else {
				liquibase.update(new Contexts(this._parms.get("context")),
						new LabelExpression(this._parms.get("label")), writer);
			}
		} catch (Exception e) {
			if ((e instanceof ProcessFailedException)) {
				throw ((ProcessFailedException) e);
			}
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		}
	}

	/**
	 * Rolls back by -count or by -date, first handling change sets that the Oracle extension
	 * logged as skipped.
	 */
	private void doRollback(Connection conn, ScriptRunnerContext ctx, StringWriter writer)
			throws ProcessFailedException {
		try {
			// The concrete Database is resolved first so that the OracleDatabaseV2 check below can
			// apply; Liquibase is built on that database's connection.
			Database database = DatabaseFactory.getInstance().findCorrectDatabaseImplementation(
					new JdbcConnection(conn));
			Liquibase liquibase = getLiquibase(ctx, this._parms.get("changelog"), ctx.prependCD(""),
					database.getConnection());
			SimpleDateFormat dtFmt = new SimpleDateFormat("MM/dd/yyyy");
			String mydate = this._parms.get("date");
			int count = 0;
			Date date = null;
			try {
				// An empty or non-numeric -count gives 0.
				count = Integer.valueOf(this._parms.get("count")).intValue();
			} catch (Exception e) {
				count = 0;
			}
			// -date uses the pattern MM/dd/yyyy; an absent value (null) or an unparseable one
			// gives null.
			try {
				date = dtFmt.parse(mydate);
			} catch (Exception e) {
				date = null;
			}
			// Exactly one of count and date must be given; neither, or both, is an error.
			if ((date == null) && (count == 0)) {
				throw new ProcessFailedException(new InvalidParameterException(
						"ERROR: count or date must be supplied"), Thread.currentThread().getStackTrace()[1]
						.getMethodName());
			}
			if ((date != null) && (count > 0)) {
				throw new ProcessFailedException(new InvalidParameterException(
						"ERROR: either count or date must be supplied" + " not both "), Thread.currentThread()
						.getStackTrace()[1].getMethodName());
			}
			// For each change set whose logged action is "--skipped", the logged rollback action
			// is run directly instead of through Liquibase's rollback.
			if ((database instanceof OracleDatabaseV2)) {
				DatabaseChangeLog changeLog = liquibase.getDatabaseChangeLog();
				for (ChangeSet set : changeLog.getChangeSets()) {
					String action = ((OracleDatabaseV2) database).getXmlFromActionsLog(set.getId(), set.getAuthor(),
							set.getFilePath());
					if ((action != null) && (action.equalsIgnoreCase("--skipped"))) {
						// Skipped change sets are rolled back here from their logged rollback action.
						Executor oldExecutor = ExecutorService.getInstance().getExecutor(database);
						// With a writer, the registered executor is swapped for a LoggingExecutor,
						// so the comments and the rollback action are written to the writer
						// instead of being run. The old executor is then put back.
						if (writer != null) {
							ExecutorService.getInstance().setExecutor(
									database,
									new LoggingExecutor(ExecutorService.getInstance().getExecutor(database), writer,
											database));

							ExecutorService.getInstance().getExecutor(database)
									.comment("Due to Custom rollback process this needs to be prepended to the rollback Script.");
							ExecutorService
									.getInstance()
									.getExecutor(database)
									.comment(
											"Rolling Back ChangeSet: " + set.getFilePath() + "::" + set.getId()
													+ "::" + set.getAuthor());
							ExecutorService
									.getInstance()
									.getExecutor(database)
									.execute(
											((OracleDatabaseV2) database).getRollbackAction(set.getId(), set.getAuthor(),
													set.getFilePath()));

							ExecutorService.getInstance().setExecutor(database, oldExecutor);
						} else {
							// Without a writer, the rollback action is executed and committed
							// immediately.
							ExecutorService
									.getInstance()
									.getExecutor(database)
									.execute(
											((OracleDatabaseV2) database).getRollbackAction(set.getId(), set.getAuthor(),
													set.getFilePath()));
							database.commit();
						}

						// Flags the change set as ignored, the flag that IgnoreChangeSetFilter
						// excludes on.
						set.setIgnore(true);
					}

				}
			}
			// A positive count rolls back that many change sets; otherwise the date branch rolls
			// back to that point in time.
			if (count > 0) {
				if (writer == null)
					liquibase.rollback(count, new Contexts(this._parms.get("context")), new LabelExpression(
							this._parms.get("label")));
				else
					liquibase.rollback(count, new Contexts(this._parms.get("context")), new LabelExpression(
							this._parms.get("label")), writer);
			} else {
				if (date == null) {
					throw new ProcessFailedException(new InvalidParameterException(
							"ERROR: Don't knwo how to apply rollback "), Thread.currentThread().getStackTrace()[1]
							.getMethodName());
				}

				if (writer == null)
					liquibase.rollback(date, new Contexts(this._parms.get("context")), new LabelExpression(
							this._parms.get("label")));
				else
					liquibase.rollback(date, new Contexts(this._parms.get("context")), new LabelExpression(
							this._parms.get("label")), writer);
			}
		} catch (Exception e) {
			if ((e instanceof ProcessFailedException)) {
				throw ((ProcessFailedException) e);
			}
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		}
	}

	/**
	 * Writes a verbose report of the change sets not yet applied, filtered by the context string,
	 * to the script output.
	 */
	private void doStatus(Connection conn, ScriptRunnerContext ctx) throws ProcessFailedException {
		try {
			Liquibase liquibase = getLiquibase(ctx, this._parms.get("changelog"), ctx.prependCD(""),
					new JdbcConnection(conn));
			liquibase.reportStatus(true, this._parms.get("context"), new OutputStreamWriter(ctx.getOutputStream()));
		} catch (Exception e) {
			if ((e instanceof ProcessFailedException)) {
				throw ((ProcessFailedException) e);
			}
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		}
	}

	/**
	 * validate throws on an invalid changelog, so the success message is printed only when it
	 * returns.
	 */
	private void doValidate(Connection conn, ScriptRunnerContext ctx) throws ProcessFailedException {
		try {
			Liquibase liquibase = getLiquibase(ctx, this._parms.get("changelog"), ctx.prependCD(""),
					new JdbcConnection(conn));
			liquibase.validate();
			ctx.write(MessageFormat.format(Messages.getString("LB_FILE_VALID"),
					new Object[] { this._parms.get("changelog") }));
		} catch (Exception e) {
			if ((e instanceof ProcessFailedException)) {
				throw ((ProcessFailedException) e);
			}
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		}
	}

	/**
	 * Clears the stored checksums, so Liquibase recomputes them on its next run.
	 */
	private void doClearCheckSums(Connection conn, ScriptRunnerContext ctx) throws ProcessFailedException {
		try {
			Liquibase liquibase = getLiquibase(ctx, this._parms.get("changelog"), ctx.prependCD(""),
					new JdbcConnection(conn));
			liquibase.clearCheckSums();
			ctx.write(MessageFormat.format(Messages.getString("LB_CHECK_SUCCESS"),
					new Object[] { this._parms.get("changelog") }));
		} catch (Exception e) {
			if ((e instanceof ProcessFailedException)) {
				throw ((ProcessFailedException) e);
			}
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		}
	}

	/**
	 * Releases the changelog lock whoever holds it. handleEvent also calls this after any failed
	 * command.
	 */
	private void doReleaseLocks(Connection conn, ScriptRunnerContext ctx) throws ProcessFailedException {
		try {
			Liquibase liquibase = getLiquibase(ctx, this._parms.get("changelog"), ctx.prependCD(""),
					new JdbcConnection(conn));
			liquibase.forceReleaseLocks();
			ctx.write(MessageFormat.format(Messages.getString("LB_LOCK_SUCCESS"),
					new Object[] { this._parms.get("changelog") }));
		} catch (Exception e) {
			if ((e instanceof ProcessFailedException)) {
				throw ((ProcessFailedException) e);
			}
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		}
	}

	/**
	 * Marks the pending change sets as executed without running them, writing progress to the
	 * script output.
	 */
	private void doLogSync(Connection conn, ScriptRunnerContext ctx) throws ProcessFailedException {
		try {
			Liquibase liquibase = getLiquibase(ctx, this._parms.get("changelog"), ctx.prependCD(""),
					new JdbcConnection(conn));
			liquibase.changeLogSync(new Contexts(this._parms.get("context")), new LabelExpression(
					this._parms.get("label")), new OutputStreamWriter(ctx.getOutputStream()));
		} catch (Exception e) {
			if ((e instanceof ProcessFailedException)) {
				throw ((ProcessFailedException) e);
			}
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		}
	}

	/**
	 * Prints the current locks as a tab-separated ID and USER table, or LB_NO_LOCKS when there are
	 * none.
	 */
	private void doListLocks(Connection conn, ScriptRunnerContext ctx) throws ProcessFailedException {
		try {
			Liquibase liquibase = getLiquibase(ctx, this._parms.get("changelog"), ctx.prependCD(""),
					new JdbcConnection(conn));
			DatabaseChangeLogLock[] locks = liquibase.listLocks();
			if (locks.length > 0) {
				ctx.write("\nID\t\tUSER\n");
				for (DatabaseChangeLogLock lock : locks)
					ctx.write(lock.getId() + "\t\t" + lock.getLockedBy() + "\n");
			} else {
				ctx.write(Messages.getString("LB_NO_LOCKS"));
			}
		} catch (Exception e) {
			if ((e instanceof ProcessFailedException)) {
				throw ((ProcessFailedException) e);
			}
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		}
	}

	/**
	 * Compares the current session's database, passed as the reference, with a second database
	 * reached through -url, -user and -password.
	 */
	private void doDiff(Connection conn, ScriptRunnerContext ctx) throws ProcessFailedException {
		Connection c = null;
		try {
			// The -url value is appended after "jdbc:oracle:thin:@", so it must be a thin-driver
			// connect descriptor.
			c = DriverManager.getConnection("jdbc:oracle:thin:@" + this._parms.get("url"),
					this._parms.get("user"), this._parms.get("password"));
			// A diff needs no changelog, so both path arguments are null.
			Liquibase liquibase = getLiquibase(ctx, null, null, new JdbcConnection(c));
			Database source = DatabaseFactory.getInstance().findCorrectDatabaseImplementation(
					new JdbcConnection(conn));
			Database dest = liquibase.getDatabase();
			DiffResult diff = liquibase.diff(source, dest, CompareControl.STANDARD);
			// report defaults to true; -noreport switches the output to changelog XML. Both file
			// names are fixed and are overwritten on each run.
			if (getBool("report")) {
				writeFile("diffResult.txt", ctx, toString(diff));
				ctx.write(MessageFormat.format(Messages.getString("LB_FILE_CREATED"),
						new Object[] { "diffResult.txt" }));
			} else {
				writeFile("diffResult.xml", ctx, toChangeLog(diff));
				ctx.write(MessageFormat.format(Messages.getString("LB_FILE_CREATED"),
						new Object[] { "diffResult.xml" }));
			}
		} catch (Exception e) {
			if ((e instanceof ProcessFailedException)) {
				throw ((ProcessFailedException) e);
			}
			throw new ProcessFailedException(e, Thread.currentThread().getStackTrace()[1].getMethodName());
		} finally {
			// Only the second connection opened here is closed, on success and on failure, and
			// errors from closing it are ignored; the caller's connection stays open.
			if (c != null) {
				try {
					c.close();
				} catch (SQLException e) {
				}
			}
		}
	}
}
