/*
 * Runs Liquibase commands for the command-line client, with one static entry point per command,
 * all reading their options from the shared LbUtils parameters. Most commands follow one path:
 * getParameters turns the options (plus an optional defaults file) into a map of Liquibase keys,
 * Scope.child runs the work with that map as scope values, and getLiquibase builds a Liquibase on
 * a cloned session, which is then closed before clearSystemProps removes the system properties
 * GetLiquibase set. Text output is collected in a writer or UTF-8 stream and, when output-file is
 * given, written through LbFileUtils so that only a confirmation message is returned. The diff
 * commands also open a source database from the session and a reference database from
 * reference-url outside the scope, and close both in finally blocks. The generator commands
 * instead go through SchemaGenerator or the application export in APEXExport.
 */
package oracle.dbtools.raptor.liquibase.core;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;

import liquibase.CatalogAndSchema;
import liquibase.Contexts;
import liquibase.LabelExpression;
import liquibase.Liquibase;
import liquibase.Scope;
import liquibase.change.CheckSum;
import liquibase.changelog.ChangeLogHistoryService;
import liquibase.changelog.ChangeLogHistoryServiceFactory;
import liquibase.changelog.RanChangeSet;
import liquibase.changelog.visitor.OracleActionChangeListener;
import liquibase.command.CommandResults;
import liquibase.command.CommandScope;
import liquibase.command.core.InternalSnapshotCommandStep;
import liquibase.database.Database;
import liquibase.database.DatabaseFactory;
import liquibase.database.jvm.JdbcConnection;
import liquibase.diff.DiffResult;
import liquibase.diff.compare.CompareControl;
import liquibase.diff.output.DiffOutputControl;
import liquibase.diff.output.ObjectChangeFilter;
import liquibase.diff.output.StandardObjectChangeFilter;
import liquibase.diff.output.changelog.DiffToChangeLog;
import liquibase.diff.output.report.DiffToReport;
import liquibase.exception.ChangeLogParseException;
import liquibase.exception.DatabaseException;
import liquibase.exception.LiquibaseException;
import liquibase.lockservice.LockService;
import liquibase.lockservice.LockServiceFactory;
import liquibase.resource.ResourceAccessor;
import liquibase.resource.SearchPathResourceAccessor;
import liquibase.structure.DatabaseObject;
import liquibase.structure.core.DatabaseObjectFactory;
import liquibase.util.StringUtil;

import oracle.dbtools.extension.apex.command.ApexOptions;
import oracle.dbtools.extension.apex.command.MutableCommand;
import oracle.dbtools.extension.apex.core.APEXExport;
import oracle.dbtools.extension.apex.exceptions.AppNotInstalledException;
import oracle.dbtools.extension.apex.exceptions.InvalidApexExportException;
import oracle.dbtools.extension.apex.exceptions.OutputBufferNotInitialized;
import oracle.dbtools.raptor.liquibase.actionlogging.ActionLogTableManager;
import oracle.dbtools.raptor.liquibase.exception.CreateDirectoryException;
import oracle.dbtools.raptor.liquibase.exception.NoRollbackException;
import oracle.dbtools.raptor.liquibase.exception.ObjectNotFoundException;
import oracle.dbtools.raptor.liquibase.generator.SchemaGenerator;
import oracle.dbtools.raptor.liquibase.util.ApexUtils;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Option;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Parser;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;
import oracle.dbtools.raptor.liquibase.util.LbFileUtils;
import oracle.dbtools.raptor.liquibase.util.LbUtils;
import oracle.dbtools.raptor.liquibase.util.LiquibaseStringUtils;
import oracle.dbtools.raptor.liquibase.util.QueryUtils;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.InvalidParameterException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.parameter.StandardParameter;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.AbstractValidatorService;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.validators.DateTimeValidator;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.LBOptions;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.Messages;

/**
 * Has no instance state. What commands share lives in the LbUtils parameters and context, in
 * system properties while a command runs, and in the Liquibase that GetLiquibase registers with
 * LbUtils.setLiquibase.
 */
public class CommandGenerator {

	/**
	 * Name of the parameter group that cloneParmsToApex fills with export options and that
	 * apexExportCommand reads back to build the export command line.
	 */
	public static final String APEX_PARMS = "apex.parms";

	/**
	 * Returns the checksum of the single changeset named by changeset-identifier, in the text form
	 * of CheckSum.toString, computed by the Liquibase built on the configured changelog.
	 */
	public static String CalculateCheckSumCommand() throws Exception {
		// Liquibase 4.33 hands the identifier on as its path, id and author (refusing it in the scope or
		// the system properties besides them) and reads the changelog through the scope's resource accessor
		HashMap<String, Object> parms = getParameters();
		// getParameters would otherwise put the identifier into the scope map under the command
		// key.
		parms.remove("liquibase.command.changesetIdentifier");
		return Scope.child(parms, new Scope.ScopedRunnerWithReturn<String>() {
			@Override
			public String run() throws Exception {
				Liquibase lb = null;
				try {
					lb = getLiquibase(false, false);
					// GetLiquibase copies every parameter from its own getParameters call into
					// system properties, which includes the identifier, so it is removed right
					// after the Liquibase is built and before calculateCheckSum runs.
					System.clearProperty("liquibase.command.changesetIdentifier");

					CheckSum checkSum = null;
					if (LbUtils.getParameter("changeset-identifier") != null
							&& LbUtils.getParameter("changeset-identifier") != "") {
						final Liquibase base = lb;
						// The inner scope exposes the Liquibase's SearchPathResourceAccessor, so
						// the changeset is looked up through the same search locations that
						// GetLiquibase assembled.
						checkSum = Scope.child(Map.of(Scope.Attr.resourceAccessor.name(), (Object) lb.getResourceAccessor()),
								() -> base.calculateCheckSum(LbUtils.getParameter("changeset-identifier")));
					}
					// Closed and cleared on the success path before the result is formatted,
					// because the catch below only handles the failure path.
					lb.close();

					clearSystemProps();
					return checkSum.toString();
				} catch (Exception e) {
					if (lb != null)
						lb.close();
					clearSystemProps();
					throw e;
				}
			}
		});
	}

	/**
	 * Marks the changelog's pending changesets as applied without running them, then commits so
	 * that the history rows remain after the cloned connection is closed.
	 */
	public static void ChangeLogSyncCommand() throws Exception {
		Scope.child(getParameters(), new Scope.ScopedRunner() {
			@Override
			public void run() throws Exception {
				Liquibase lb = null;
				try {
					// The true flags make GetLiquibase create the action log table under the lock
					// service and report how many changesets it loaded.
					lb = getLiquibase(true, true);
					// Only an empty tag selects the overload without a tag. A null tag is passed
					// to the tagged overload as it is.
					if ("".equals(LbUtils.getParameter("tag"))) {
						lb.changeLogSync(new Contexts(LbUtils.getParameter("contexts")),
								new LabelExpression(LbUtils.getParameter("labels")));
					} else {
						lb.changeLogSync(LbUtils.getParameter("tag"), new Contexts(LbUtils.getParameter("contexts")),
								new LabelExpression(LbUtils.getParameter("labels")));
					}
					((JdbcConnection) lb.getDatabase().getConnection()).getUnderlyingConnection().commit();
					lb.getDatabase().commit();
					lb.close();
					clearSystemProps();

				} catch (Exception e) {
					if (lb != null)
						lb.close();
					clearSystemProps();
					throw e;
				}
				return;
			}
		});
	}

	/**
	 * Writes the SQL that a changelog sync would run into a StringWriter instead of executing it,
	 * and returns that text or, when output-file is set, a CHANGELOG_GENERATED message with the
	 * written path.
	 */
	public static String ChangeLogSyncSqlCommand() throws Exception {

		StringWriter out = new StringWriter();

		return Scope.child(getParameters(), new Scope.ScopedRunnerWithReturn<String>() {
			@Override
			public String run() throws Exception {
				Liquibase lb = null;
				try {
					// No action log table is prepared here, unlike ChangeLogSyncCommand, but the
					// loaded changeset count is still reported.
					lb = getLiquibase(false, true);
					if ("".equals(LbUtils.getParameter("tag"))) {
						lb.changeLogSync(new Contexts(LbUtils.getParameter("contexts")),
								new LabelExpression(LbUtils.getParameter("labels")), out);

					} else {
						lb.changeLogSync(LbUtils.getParameter("tag"), new Contexts(LbUtils.getParameter("contexts")),
								new LabelExpression(LbUtils.getParameter("labels")), out);
					}
					lb.close();

					clearSystemProps();
					// An output-file that is null or empty sends the SQL back as the return value.
					// Any other value is resolved and written by LbFileUtils.writeFile, which
					// returns the path named in the message.
					if (LbUtils.getParameter("output-file") != null && !"".equals(LbUtils.getParameter("output-file"))) {
						String file = LbFileUtils.writeFile(LbUtils.getContext(),
								LbUtils.getParameter("output-file"), out.toString());
						return Messages.format("CHANGELOG_GENERATED", file);
					} else {
						return out.toString();
					}
				} catch (Exception e) {
					if (lb != null)
						lb.close();
					clearSystemProps();
					throw e;
				}

			}
		});
	}

	/**
	 * Sets the checksums recorded in the history table to null through Liquibase, so they are
	 * recalculated when the changelog is next used.
	 */
	public static void ClearCheckSumsCommand() throws Exception {
		Scope.child(getParameters(), new Scope.ScopedRunner() {
			@Override
			public void run() throws Exception {
				Liquibase lb = null;
				try {
					lb = getLiquibase(false, false);
					lb.clearCheckSums();
					lb.close();
					clearSystemProps();
					return;
				} catch (Exception e) {
					if (lb != null)
						lb.close();
					clearSystemProps();
					throw e;
				}
			}
		});
	}

	/**
	 * Generates a changelog of the rows in the default schema, with no catalog, schema or
	 * tablespace names, by fixing the snapshot types to "data" and printing into an in-memory
	 * UTF-8 stream.
	 */
	public static String DataCommand() throws Exception {
		Charset charset = StandardCharsets.UTF_8;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Autoflush is on and the same charset is used again when decoding at the end, so
		// multibyte characters survive the round trip through baos.
		PrintStream ps = new PrintStream(baos, true, charset.name());
		Scope.child(getParameters(), new Scope.ScopedRunner() {
			@Override
			public void run() throws Exception {
				Liquibase lb = null;
				try {
					lb = getLiquibase(false, false);
					DiffOutputControl diffOutputControl = new DiffOutputControl();
					// The include-objects or exclude-objects filter is applied.
					// getObjectChangeFilter throws before any output if both options are given.
					diffOutputControl.setObjectChangeFilter(getObjectChangeFilter());
					diffOutputControl.setIncludeCatalog(false);
					diffOutputControl.setIncludeTablespace(false);
					diffOutputControl.setIncludeSchema(false);

					DiffToChangeLog diffToChangeLog = new DiffToChangeLog(diffOutputControl);

					lb.generateChangeLog(
							new CatalogAndSchema(LbUtils.getParameter("default-catalog-name"),
									LbUtils.getParameter("default-schema-name")),
							diffToChangeLog, ps, getSnapshotTypes("data"));
					ps.flush();
					lb.close();

					clearSystemProps();

				} catch (Exception e) {
					if (lb != null)
						lb.close();
					clearSystemProps();
					throw e;
				} finally {
					// The stream is closed even on failure. The bytes are read only after
					// Scope.child returns, so a thrown error never reaches the decoding below.
					ps.close();
				}
			}
		});

		String ret = null;
		ret = new String(baos.toByteArray(), charset);
		if (LbUtils.getParameter("output-file") != null && !"".equals(LbUtils.getParameter("output-file"))) {
			String file = LbFileUtils.writeFile(LbUtils.getContext(), LbUtils.getParameter("output-file"), ret);
			return Messages.format("FILE_GENERATED", file);
		} else {
			return ret;
		}
	}

	/**
	 * Writes Liquibase's HTML database documentation for the changelog into output-directory and
	 * returns a LB_DBDOC_DONE message that names the directory.
	 */
	public static String DbDocCommand() throws Exception {
		StringBuilder out = new StringBuilder();
		Scope.child(getParameters(), new Scope.ScopedRunner() {
			@Override
			public void run() throws Exception {

				Liquibase lb = null;
				try {
					lb = getLiquibase(true, true);
					// A leading "~" becomes user.home, so "~/docs" with a home of /home/u becomes
					// /home/u/docs. A relative result is then prefixed with the session's current
					// directory from prependCD("").
					String dir = LbUtils.getParameter("output-directory").replaceFirst("^~",
							System.getProperty("user.home"));
					if (!Paths.get(dir).isAbsolute())
						dir = LbUtils.getContext().prependCD("") + dir;
					Path out_dir = Paths.get(dir);
					lb.generateDocumentation(out_dir.toString(),
							new Contexts(LbUtils.getParameter("contexts")),
							new LabelExpression(LbUtils.getParameter("labels")));

					// The message shows the option as the user typed it, not the resolved path,
					// and falls back to the words "current directory" when the option is "." or
					// empty.
					out.append(MessageFormat.format(Messages.getString("LB_DBDOC_DONE"),
							!".".equals(LbUtils.getParameter("output-directory"))
									&& !"".equals(LbUtils.getParameter("output-directory"))
											? LbUtils.getParameter("output-directory")
											: "current directory"));

					lb.close();

					clearSystemProps();
				} catch (Exception e) {
					if (lb != null)
						lb.close();
					clearSystemProps();
					throw e;
				}
			}
		});

		return out.toString();
	}

	/**
	 * Compares the session's database (source) with the reference database (target) and returns
	 * the differences as a changelog, or a FILE_GENERATED message when output-file is set.
	 */
	public static String DiffChangelogCommand() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream printStream = new PrintStream(out, true, "UTF-8");
		// The ddl.parms group holds session-level DDL settings, which are copied into both
		// connections before the diff reads any object definitions.
		HashMap<String, Object> setDDLs = LbUtils.getContext().getParameterInstance().getParameters("ddl.parms");

		Database sourceDb = getSourceDb();
		try {
			Connection sConn = ((JdbcConnection) sourceDb.getConnection()).getUnderlyingConnection();
			Database targetDb = getTargetDb();
			try {
				Connection tConn = ((JdbcConnection) targetDb.getConnection()).getUnderlyingConnection();

				// Each key and value is cast to String, so a non-String entry in ddl.parms fails
				// here with ClassCastException before the diff starts.
				for (Map.Entry<?, ?> setDDL : setDDLs.entrySet()) {
					QueryUtils.setDDLParameter(sConn, (String) setDDL.getKey(), (String) setDDL.getValue());
					QueryUtils.setDDLParameter(tConn, (String) setDDL.getKey(), (String) setDDL.getValue());
				}

				// These four calls come after the loop, so they override any INSERT or
				// CONSTRAINTS_AS_ALTER value that ddl.parms supplied, on both sides.
				QueryUtils.setDDLParameter(sConn, "INSERT", "OFF");
				QueryUtils.setDDLParameter(tConn, "INSERT", "OFF");
				QueryUtils.setDDLParameter(sConn, "CONSTRAINTS_AS_ALTER", "OFF");
				QueryUtils.setDDLParameter(tConn, "CONSTRAINTS_AS_ALTER", "OFF");

				Scope.child(getParameters(), new Scope.ScopedRunner() {
					@Override
					public void run() throws Exception {
						Liquibase lb = null;
						try {
							// This Liquibase has its own cloned session. The comparison itself
							// runs on sourceDb and targetDb, which were opened above.
							lb = getLiquibase(false, false);
							DiffResult diffResult = lb.diff(sourceDb, targetDb,
									new CompareControl(getSnapshotTypesSet(LbUtils.getParameter("diff-types"))));
							DiffOutputControl diffOutputControl = new DiffOutputControl();
							diffOutputControl.setObjectChangeFilter(getObjectChangeFilter());
							diffOutputControl.setIncludeCatalog(false);
							diffOutputControl.setIncludeTablespace(false);
							diffOutputControl.setIncludeSchema(false);

							DiffToChangeLog diffToChangeLog = new DiffToChangeLog(diffResult, diffOutputControl);
							diffToChangeLog.print(printStream);
							// Closing flushes everything into out before the UTF-8 decoding after
							// the finally blocks.
							printStream.close();
							lb.close();

							clearSystemProps();
							return;
						} catch (Exception e) {
							if (lb != null)
								lb.close();
							clearSystemProps();
							throw e;
						}
					}
				});
			} finally {
				// The source and target databases are opened outside the Liquibase scope and are
				// closed here, whether or not the steps above throw.
				targetDb.close();
			}
		} finally {
			sourceDb.close();
		}
		String ret = null;
		ret = out.toString("UTF-8");
		if (LbUtils.getParameter("output-file") != null && !"".equals(LbUtils.getParameter("output-file"))) {
			String file = LbFileUtils.writeFile(LbUtils.getContext(), LbUtils.getParameter("output-file"), ret);
			return Messages.format("FILE_GENERATED", file);
		} else {
			return ret;
		}

	}

	/**
	 * Same source and target setup as DiffChangelogCommand, but prints Liquibase's readable diff
	 * report instead of a changelog.
	 */
	public static String DiffCommand() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream printStream = new PrintStream(out, true, "UTF-8");
		HashMap<String, Object> setDDLs = LbUtils.getContext().getParameterInstance().getParameters("ddl.parms");

		Database sourceDb = getSourceDb();
		try {
			Connection sConn = ((JdbcConnection) sourceDb.getConnection()).getUnderlyingConnection();
			Database targetDb = getTargetDb();
			try {
				Connection tConn = ((JdbcConnection) targetDb.getConnection()).getUnderlyingConnection();

				for (Map.Entry<?, ?> setDDL : setDDLs.entrySet()) {
					QueryUtils.setDDLParameter(sConn, (String) setDDL.getKey(), (String) setDDL.getValue());
					QueryUtils.setDDLParameter(tConn, (String) setDDL.getKey(), (String) setDDL.getValue());
				}

				// As in DiffChangelogCommand, these forced values override whatever ddl.parms set
				// for the same keys.
				QueryUtils.setDDLParameter(sConn, "INSERT", "OFF");
				QueryUtils.setDDLParameter(tConn, "INSERT", "OFF");
				QueryUtils.setDDLParameter(sConn, "CONSTRAINTS_AS_ALTER", "OFF");
				QueryUtils.setDDLParameter(tConn, "CONSTRAINTS_AS_ALTER", "OFF");

				Scope.child(getParameters(), new Scope.ScopedRunner() {

					@Override
					public void run() throws Exception {
						Liquibase lb = null;

						try {
							lb = getLiquibase(false, false);

							DiffResult diffResult = lb.diff(sourceDb, targetDb,
									new CompareControl(getSnapshotTypesSet(LbUtils.getParameter("diff-types"))));
							// DiffToReport writes the report straight into printStream, which
							// wraps out, so closing it next completes the text decoded below.
							DiffToReport diffToReport = new DiffToReport(diffResult, printStream);
							diffToReport.print();
							printStream.close();
							lb.close();
							clearSystemProps();
						} catch (Exception e) {
							if (lb != null)
								lb.close();
							clearSystemProps();
							throw e;
						}
					}
				});
			} finally {
				targetDb.close();
			}
		} finally {
			sourceDb.close();
		}
		String ret = null;
		ret = out.toString("UTF-8");
		if (LbUtils.getParameter("output-file") != null && !"".equals(LbUtils.getParameter("output-file"))) {
			String file = LbFileUtils.writeFile(LbUtils.getContext(), LbUtils.getParameter("output-file"), ret);
			return Messages.format("FILE_GENERATED", file);
		} else {
			return ret;
		}

	}

	/**
	 * Drops every object in the default schema through Liquibase. The true flags mean the action
	 * log table is created first and the changeset count is reported.
	 */
	public static void DropAllCommand() throws Exception {
		Scope.child(getParameters(), new Scope.ScopedRunner() {
			@Override
			public void run() throws Exception {
				Liquibase lb = null;
				try {
					lb = getLiquibase(true, true);
					lb.dropAll();
					lb.close();

					clearSystemProps();
					return;
				} catch (Exception e) {
					if (lb != null)
						lb.close();
					clearSystemProps();
					throw e;
				}
			}
		});
	}

	/**
	 * Produces rollback SQL for changesets that have not been applied yet, limited by the integer
	 * count option, and returns it or writes it to output-file.
	 */
	public static String FutureRollbackCountSqlCommand() throws Exception {
		StringWriter out = new StringWriter();
		Scope.child(getParameters(), new Scope.ScopedRunner() {
			@Override
			public void run() throws Exception {
				Liquibase lb = null;
				try {
					lb = getLiquibase(false, true);
					// getIntParameter converts count. The conversion happens inside the scope, so
					// a failure goes through the catch below and still closes lb.
					lb.futureRollbackSQL(LbUtils.getIntParameter("count"),
							new Contexts(LbUtils.getParameter("contexts")),
							new LabelExpression(LbUtils.getParameter("labels")), out);
					lb.close();

					clearSystemProps();
				} catch (Exception e) {
					if (lb != null)
						lb.close();
					clearSystemProps();
					throw e;
				}
			}
		});

		String ret = out.toString();
		if (LbUtils.getParameter("output-file") != null && !"".equals(LbUtils.getParameter("output-file"))) {
			String file = LbFileUtils.writeFile(LbUtils.getContext(), LbUtils.getParameter("output-file"), ret);
			return Messages.format("FILE_GENERATED", file);
		} else {
			return ret;
		}

	}

	/**
	 * Same as FutureRollbackCountSqlCommand without a count, so the rollback SQL covers every
	 * pending changeset that matches contexts and labels.
	 */
	public static String FutureRollbackSqlCommand() throws Exception {

		StringWriter out = new StringWriter();
		Scope.child(getParameters(), new Scope.ScopedRunner() {
			@Override
			public void run() throws Exception {
				Liquibase lb = null;
				try {
					lb = getLiquibase(false, true);
					lb.futureRollbackSQL(new Contexts(LbUtils.getParameter("contexts")),
							new LabelExpression(LbUtils.getParameter("labels")), out);
					lb.close();

					clearSystemProps();
				} catch (Exception e) {
					if (lb != null)
						lb.close();
					clearSystemProps();
					throw e;
				}
			}
		});
		String ret = out.toString();
		if (LbUtils.getParameter("output-file") != null && !"".equals(LbUtils.getParameter("output-file"))) {
			String file = LbFileUtils.writeFile(LbUtils.getContext(), LbUtils.getParameter("output-file"), ret);
			return Messages.format("FILE_GENERATED", file);
		} else {
			return ret;
		}

	}

	/**
	 * Rollback SQL for pending changesets up to the given tag. Unlike the other future-rollback
	 * commands, it asks GetLiquibase to create the action log table first.
	 */
	public static String FutureRollbackTagSqlCommand() throws Exception {
		StringWriter out = new StringWriter();
		Scope.child(getParameters(), new Scope.ScopedRunner() {
			@Override
			public void run() throws Exception {
				Liquibase lb = null;
				try {
					lb = getLiquibase(true, true);
					lb.futureRollbackSQL(LbUtils.getParameter("tag"),
							new Contexts(LbUtils.getParameter("contexts")),
							new LabelExpression(LbUtils.getParameter("labels")), out);
					lb.close();

					clearSystemProps();
				} catch (Exception e) {
					if (lb != null)
						lb.close();
					clearSystemProps();
					throw e;
				}
			}
		});
		String ret = out.toString();
		if (LbUtils.getParameter("output-file") != null && !"".equals(LbUtils.getParameter("output-file"))) {
			String file = LbFileUtils.writeFile(LbUtils.getContext(), LbUtils.getParameter("output-file"), ret);
			return Messages.format("FILE_GENERATED", file);
		} else {
			return ret;
		}

	}

	/**
	 * Exports an application through APEXExport, writes each captured file into the working
	 * folder, and then writes a controller changelog that lists one install file per work id. It
	 * returns a FILE_GENERATED message for the controller.
	 */
	public static String GenerateApexObjectCommand(Connection conn)
			throws DatabaseException, NoSuchAlgorithmException, AppNotInstalledException, SQLException, IOException,
			InvalidParameterException, CreateDirectoryException, ObjectNotFoundException, InvalidApexExportException,
			OutputBufferNotInitialized {
		// The export reads its options from the APEX_PARMS group, so the copy must happen before
		// getApexChangeLogs builds the export command.
		cloneParmsToApex();
		LinkedHashMap<String, APEXExport.RowDetails> changes = getApexChangeLogs(conn);
		List<String> cKeys = new LinkedList<String>(changes.keySet());
		LinkedList<APEXExport.RowDetails> install_files = new LinkedList<APEXExport.RowDetails>();
		// The capture must return at least one entry. On an empty map, cKeys.get(0) throws
		// IndexOutOfBoundsException.
		APEXExport.RowDetails lastRow = changes.get(cKeys.get(0));
		File file = null;
		for (Iterator<String> iterator = changes.keySet().iterator(); iterator.hasNext();) {
			String key = iterator.next();
			APEXExport.RowDetails curRow = changes.get(key);
			// The screen buffer is skipped before lastRow is updated, so it can enter
			// install_files only as the initial lastRow.
			if (key.equals(LBOptions.DEFAULT_SCREEN_OUTPUT_NAME)) {
				continue;// don't write out the screen buffer
			}
			file = LbFileUtils.getFile(LbUtils.getContext(), key, false);
			// The row keeps the resolved file path, which genApexController later uses for the
			// install list.
			changes.get(key).setFileName(file.toString());
			LbFileUtils.writeFile(LbUtils.getContext(), file.toString(), changes.get(key).getContents());

			// When the work id changes, the previous row closes its group. With keys a and b on
			// work 1 and c on work 2, b is added when c is reached, and c is added after the loop,
			// giving [b, c].
			if (lastRow.getWorkId() != curRow.getWorkId()) {
				install_files.add(lastRow);
			}
			lastRow = curRow;
		}
		install_files.add(lastRow);

		return Messages.format("FILE_GENERATED", LbFileUtils.writeFile(LbUtils.getContext(),
				LBOptions.APEX_CONTROLLER_NAME, ApexUtils.genApexController(install_files, conn)));
	}

	/**
	 * Builds a changelog from the current schema. The text is returned when changelog-file is
	 * empty. Otherwise Liquibase writes it to that file, resolved in the working folder, and a
	 * CHANGELOG_GENERATED message is returned.
	 */
	public static String GenerateChangelogCommand() throws Exception {

		Charset charset = StandardCharsets.UTF_8;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(baos, true, charset.name());
		// The three include flags come from the options. The schema comparisons come from a
		// CompareControl over diff-types, so a null type list compares the default schemas.
		DiffOutputControl diffOutputControl = new DiffOutputControl(LbUtils.getBoolenParameter("include-catalog"),
				LbUtils.getBoolenParameter("include-schema"), LbUtils.getBoolenParameter("include-tablespace"),
				new CompareControl(getSnapshotTypesSet(LbUtils.getParameter("diff-types"))).getSchemaComparisons());
		DiffToChangeLog diffToChangeLog = new DiffToChangeLog(diffOutputControl);
		if (LbUtils.getParameter("data-output-directory") != null
				&& LbUtils.getParameter("data-output-directory") != "") {
			diffOutputControl.setDataDir(LbUtils.getParameter("data-output-directory"));
		}
		// Liquibase 4.33 itself writes a changelog file it is given (scope or system property), relative to the
		// process's folder, and names it; it is given the file resolved in the working folder (a new name when taken).
		HashMap<String, Object> parms = getParameters();
		String changelog = LbUtils.getParameter("changelog-file");
		// A null or empty changelog-file leaves out as null, and that null selects returning the
		// text at the end.
		File out = changelog != null && !"".equals(changelog) ? LbFileUtils.getFile(LbUtils.getContext(), changelog, false) : null;
		parms.remove("liquibase.command.changelogFile");
		if (out != null)
			parms.put("liquibase.command.changelogFile", out.getAbsolutePath());
		try {
			Scope.child(parms, new Scope.ScopedRunner() {
				@Override
				public void run() throws Exception {
					Liquibase lb = null;
					try {
						// A null changelog means GetLiquibase loads no changelog, so the file
						// about to be generated is never parsed as input.
						lb = GetLiquibase(null, LbUtils.getContext().prependCD(""), false, false);
						// GetLiquibase has just set this property to the unresolved changelog-file
						// from its own getParameters call. Clearing it leaves the absolute path in
						// the scope as the only value.
						System.clearProperty("liquibase.command.changelogFile");
						lb.generateChangeLog(
								new CatalogAndSchema(LbUtils.getParameter("default-catalog-name"),
										LbUtils.getParameter("default-schema-name")),
								diffToChangeLog, ps, getSnapshotTypes(LbUtils.getParameter("diff-types")));
						ps.flush();
						lb.close();

						clearSystemProps();
					} catch (Exception e) {
						if (lb != null)
							lb.close();
						clearSystemProps();
						throw e;
					}
				}
			});

			if (out != null) {
				// The session's current-directory prefix is stripped from the message, so a file
				// in that folder is reported by its relative name.
				return Messages.format("CHANGELOG_GENERATED", out.toString().replace(LbUtils.getContext().prependCD(""), ""));
			} else {
				return new String(baos.toByteArray(), charset);
			}
		} finally {
			ps.close();
		}
	}

	/**
	 * Writes a master changelog to the path resolved from changelog-file through
	 * SchemaGenerator.writeMasterLog, and returns a CONTROLLER_CREATED message naming that path.
	 */
	public static String GenerateControlFileCommand() throws LiquibaseException, IOException {

		StringWriter out = new StringWriter();
		Path path = LbFileUtils.getPath(LbUtils.getContext(), LbUtils.getParameter("changelog-file"), false);
		SchemaGenerator.writeMasterLog(path);
		out.append(Messages.format("CONTROLLER_CREATED", path.toString()));
		return out.toString();
	}

	/**
	 * Writes the changelog of a single database object and returns what LbFileUtils.writeFile
	 * returns for the file, not a FILE_GENERATED message.
	 */
	public static String GenerateDbObjectCommand(Connection conn)
			throws DatabaseException, NoSuchAlgorithmException, SQLException, IOException, ObjectNotFoundException {

		if ("PACKAGE".equals(LbUtils.getParameter("object-type"))) {
			// The rewrite is stored in the shared parameters before the SchemaGenerator is built,
			// and it stays there after this call.
			LbUtils.setParameter("object-type", "PACKAGE_SPEC");
		}
		SchemaGenerator gen = new SchemaGenerator(conn);
		String change = gen.getChangeLog();

		// Lower-casing covers the whole name, so object EMP of type TABLE gives "emp_table.xml".
		// The type is the possibly rewritten one, such as PACKAGE_SPEC.
		String fileName = (LbUtils.getParameter("object-name") + "_" + LbUtils.getParameter("object-type") + ".XML")
				.toLowerCase();

		return LbFileUtils.writeFile(LbUtils.getContext(), fileName, change);

	}

	/**
	 * Writes the REST module changelog to "ords_rest_module_" plus module-name plus ".xml". The
	 * module name is not lower-cased, and it is "null" when the option is absent.
	 */
	public static String GenerateOrdsModuleCommand(Connection conn)
			throws DatabaseException, NoSuchAlgorithmException, SQLException, IOException, ObjectNotFoundException {
		SchemaGenerator gen = new SchemaGenerator(conn);
		String change = gen.getOrdsModuleChangeLog();
		String module = LbUtils.getParameter("module-name");
		String fileName = "ords_rest_module_" + module + ".xml";
		return Messages
				.format("FILE_GENERATED", LbFileUtils.writeFile(LbUtils.getContext(), fileName, change));

	}

	/**
	 * Writes the REST schema changelog to the fixed file ords_rest_schema.xml in the working
	 * folder.
	 */
	public static String GenerateOrdsSchemaCommand(Connection conn)
			throws DatabaseException, NoSuchAlgorithmException, SQLException, IOException, ObjectNotFoundException {
		SchemaGenerator gen = new SchemaGenerator(conn);
		String change = gen.getOrdsSchemaChangeLog();
		String fileName = "ords_rest_schema.xml";
		return Messages
				.format("FILE_GENERATED", LbFileUtils.writeFile(LbUtils.getContext(), "ords_rest_schema.xml", change));

	}

	/**
	 * Returns the map that SchemaGenerator.doSchemaExport(true) produces, unchanged, for the
	 * caller to report.
	 */
	public static HashMap<String, Object> GenerateSchemaCommand(Connection conn) throws Exception {

		SchemaGenerator gen = new SchemaGenerator(conn);
		return gen.doSchemaExport(true);

	}

	/**
	 * Builds the Liquibase every command uses. It assembles the search locations, opens a cloned
	 * session, publishes the parameters as system properties and changelog parameters, applies the
	 * schema and table options, and optionally prepares the action log table and reports the
	 * loaded changeset count. Each caller must close the result and call clearSystemProps.
	 */
	public static Liquibase GetLiquibase(String changelog, String cwd, boolean checkActionLogTable, boolean showCount)
			throws Exception {

		ArrayList<File> list = new ArrayList<>();
		String rPath = "";
		// Every relative location below is resolved against this absolute form of the session's
		// current directory, and that directory is always the first search location.
		Path cDir = Paths.get(LbUtils.getContext().prependCD("")).toAbsolutePath();
		list.add(cDir.toFile());
		String fileName = null;
		if (changelog != null) {
			changelog = LiquibaseStringUtils.trim(changelog);
			// Path.resolve returns an absolute changelog unchanged, so the parent added next is
			// either the file's own folder or a folder below cDir. For example, "sub/main.xml"
			// adds cDir/sub.
			Path cLog = cDir.resolve(changelog.trim());
			if (!list.contains(cLog.getParent().toFile())) {
				list.add(cLog.getParent().toFile());
			}
			// Liquibase 4 finds a changelog named in full only under the file system's root
			if (Paths.get(changelog).isAbsolute() && !list.contains(cLog.getRoot().toFile())) {
				list.add(cLog.getRoot().toFile());
			}
			// Liquibase receives the trimmed name as typed, not cLog, and finds it by searching
			// the locations collected here.
			fileName = changelog.trim();
		}

		// search path
		Class<?> clazz = null;
		StandardParameter sp = LBOptions.SEARCH_PATH_P;
		clazz = sp.getValidator();
		try {
			// search-path is validated with the SEARCH_PATH_P validator and split into a list
			// after double quotes are removed. Each entry is resolved against cDir. A validation
			// failure leaves the list as it was built so far.
			if (LbUtils.getParameter("search-path") != null && !"".equals(LbUtils.getParameter("search-path"))) {
				AbstractValidatorService<?> validator = (AbstractValidatorService<?>) clazz.getConstructor()
						.newInstance();
				validator.setupValidator(sp.isNullable(), sp.getAllowed(), sp.getDateFormat(), "search-path",
						LbUtils.getContext());
				validator.validate(LbUtils.getParameter("search-path").replaceAll("\"", ""));
				List<?> paths = validator.StringToTypeList(LbUtils.getParameter("search-path").replaceAll("\"", ""));
				for (Object s : paths) {
					try {
						Path p = cDir.resolve(s.toString());
						list.add(p.toFile());
					} catch (Exception e) {
					}
				}
			}
		} catch (Exception e) {
		}
		File[] mypaths = new File[list.size()];
		ArrayList<File> deDup = removeDuplicates(list);
		deDup.toArray(mypaths);
		String dir = "";
		SearchPathResourceAccessor spa = new SearchPathResourceAccessor(new ResourceAccessor[0]);
		for (File f : mypaths) {
			try {
				dir = f.toString();
				// Backslashes become forward slashes before the accessor is added, so
				// "C:\work\sql" is added as "C:/work/sql".
				dir = dir.replaceAll("\\\\", "/");
				spa.addResourceAccessor(dir);
			} catch (Exception e) {
				// A folder that does not exist is reported on the session output and left out, and
				// the remaining locations are still added.
				if (e instanceof FileNotFoundException) {
					LbUtils.getContext().write("search-dir path not found: " + dir + System.lineSeparator());
				}
			}
		}

		Liquibase lb = null;
		JdbcConnection conn = cloneActiveConn();

		// Every scope parameter also becomes a system property. clearSystemProps removes them by
		// recomputing getParameters, so the options must not change between this call and that
		// one.
		HashMap<String, Object> parms = getParameters();
		for (String key : parms.keySet()) {
			System.setProperty(key, parms.get(key).toString());
		}

		try {
			lb = new Liquibase(fileName, spa, conn);
		} catch (Exception e) {
			// Closing the clone here matters because no Liquibase exists yet to own it.
			conn.close();
			if (lb != null)
				lb.close();
			throw e;
		}
		// Applied before any work, so closing lb later does not shut down an embedded Derby
		// session database.
		keepEmbeddedDatabase(lb.getDatabase());
		lb.setChangeExecListener(new OracleActionChangeListener());
		// Liquibase 4.33 takes no changelog-sync listener on Liquibase: a changelog-sync is not
		// written to the action log.
		for (String key : parms.keySet()) {
			// Changelog parameters make each value available for ${...} substitution inside the
			// changelog.
			lb.setChangeLogParameter(key, parms.get(key));
		}

		// The same name sets both the default schema and the default catalog of this Database, and
		// it also arrives separately as liquibase.liquibaseSchemaName through getParameters.
		if (LbUtils.getParameter("liquibase-schema-name") != null
				&& !"".equals(LbUtils.getParameter("liquibase-schema-name"))) {
			lb.getDatabase().setDefaultSchemaName(LbUtils.getParameter("liquibase-schema-name"));
			lb.getDatabase().setDefaultCatalogName(LbUtils.getParameter("liquibase-schema-name"));
		}
		if (LbUtils.getParameter("database-changelog-table-name") != null
				&& !"".equals(LbUtils.getParameter("database-changelog-table-name"))) {
			lb.getDatabase().setDatabaseChangeLogTableName(LbUtils.getParameter("database-changelog-table-name"));
			// The lock table name is the history table name with "LOCK" appended, so MYLOG gives
			// MYLOGLOCK, matching the keys built in getParameters.
			lb.getDatabase().setDatabaseChangeLogLockTableName(
					LbUtils.getParameter("database-changelog-table-name") + "LOCK");
		}
		if (LbUtils.getParameter("output-default-schema") != null
				&& !"".equals(LbUtils.getParameter("output-default-schema"))) {
			lb.getDatabase().setOutputDefaultSchema(LbUtils.getBoolenParameter("output-default-schema"));
		}

		// The lock service is initialised before ActionLogTableManager creates or updates its
		// table. On failure lb is closed here, and because the caller never receives lb, its catch
		// does not close it again.
		if (checkActionLogTable) {
			try {
				LockService lockService = LockServiceFactory.getInstance().getLockService(lb.getDatabase());
				lockService.init();
				ActionLogTableManager tm = new ActionLogTableManager(lb.getDatabase());
				tm.createUpdateLogTable();
			} catch (Exception e) {
				lb.close();
				throw e;
			}
		}

		try {
			if (showCount) {
				// getDatabaseChangeLog parses the changelog at this point, so parse errors appear
				// here only when showCount is true.
				if (lb.getDatabaseChangeLog() != null && lb.getDatabaseChangeLog().getChangeSets() != null) {
					LbUtils.report("-- Loaded " + lb.getDatabaseChangeLog().getChangeSets().size() + " change(s)");
				} else {
					LbUtils.report("-- Loaded no changes");
				}
			}
		} catch (LiquibaseException e) {
			// get resourceAccessor path
			if (lb.getResourceAccessor() != null) {
				SearchPathResourceAccessor ra = (SearchPathResourceAccessor) lb.getResourceAccessor();
				List<String> paths = ra.describeLocations();
				// The accessor's locations are joined with commas, for example "/work,/work/sub".
				rPath = String.join(",", paths);
			}
			String pathMsg = "path: " + System.lineSeparator()
					+ rPath.replaceAll(",", "," + System.lineSeparator()) + System.lineSeparator();
			String eMessage = e.getMessage().trim();
			// The "path:\n" in Liquibase's message is replaced with every search location on its
			// own line, so the example above becomes "path: " followed by "/work," and "/work/sub"
			// on separate lines.
			String message = eMessage.replace("path:\n", pathMsg);
			lb.close();
			throw new ChangeLogParseException(message);
		}

		// Set directly, so the key exists as a changelog parameter even when sqlclversion is null,
		// which putParam would have dropped.
		lb.setChangeLogParameter("sqlclversion", LbUtils.getParameter("sqlclversion"));

		// Registers this instance with LbUtils as the current Liquibase before returning it.
		LbUtils.setLiquibase(lb);
		return lb;

	}

	/**
	 * Prints the history table grouped into deployments, preceded by the database URL. The groups
	 * follow the order of getRanChangeSets.
	 */
	public static String HistoryCommand() throws Exception {
		return Scope.child(getParameters(), new Scope.ScopedRunnerWithReturn<String>() {
			@Override
			public String run() throws Exception {
				StringWriter sw = new StringWriter();
				PrintWriter output = new PrintWriter(sw);
				Liquibase lb = null;
				try {
					lb = getLiquibase(false, false);
					Database database = lb.getDatabase();

					ChangeLogHistoryService historyService = ChangeLogHistoryServiceFactory.getInstance()
							.getChangeLogService(database);

					DeploymentHistory deploymentHistory = new DeploymentHistory();

					DeploymentDetails deployment = null;

					output.write("Liquibase History for " + database.getConnection().getURL());
					output.write(System.lineSeparator());
					for (RanChangeSet ranChangeSet : historyService.getRanChangeSets()) {
						String thisDeploymentId = ranChangeSet.getDeploymentId();
						// A new group starts whenever the deployment id changes, and
						// Objects.equals keeps consecutive null ids together. With ids A, A, B,
						// the A group of two is printed when B arrives, and B is printed after the
						// loop.
						if (deployment == null || !Objects.equals(thisDeploymentId, deployment.getDeploymentId())) {
							if (deployment != null) {
								deployment.printReport(output);
							}
							deployment = new DeploymentDetails();
							deploymentHistory.deployments.add(deployment);
						}
						deployment.changeSets.add(ranChangeSet);
					}

					if (deployment == null) {
						// An empty history prints this line, and no deployment is ever reported.
						output.println("No changesets deployed");
					} else {
						deployment.printReport(output);
					}

					output.flush();
					lb.close();

					clearSystemProps();
					return sw.toString();
				} catch (Exception e) {
					if (lb != null)
						lb.close();
					clearSystemProps();
					throw e;
				}
			}
		});
	}

	/**
	 * Returns Liquibase's lock report decoded from a UTF-8 stream. Unlike most reports here, it
	 * never goes to output-file.
	 */
	public static String ListLocksCommand() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream printStream = new PrintStream(out, true, "UTF-8");
		Scope.child(getParameters(), new Scope.ScopedRunner() {
			@Override
			public void run() throws Exception {
				Liquibase lb = null;

				try {
					lb = getLiquibase(false, false);
					lb.reportLocks(printStream);
					lb.close();
					clearSystemProps();
					printStream.flush();
				} catch (Exception e) {
					if (lb != null)
						lb.close();
					clearSystemProps();
					throw e;
				}
			}
		});
		return out.toString("UTF-8");
	}

	/**
	 * Records the next pending changeset, among those matching contexts and labels, as applied
	 * without running it.
	 */
	public static void MarkNextChangesetRanCommand() throws Exception {
		Scope.child(getParameters(), new Scope.ScopedRunner() {
			@Override
			public void run() throws Exception {
				Liquibase lb = null;
				try {
					lb = getLiquibase(false, true);
					lb.markNextChangeSetRan(new Contexts(LbUtils.getParameter("contexts")),
							new LabelExpression(LbUtils.getParameter("labels")));
					lb.close();

					clearSystemProps();
					return;
				} catch (Exception e) {
					if (lb != null)
						lb.close();
					clearSystemProps();
					throw e;
				}
			}
		});
	}

	/**
	 * Writes the SQL that would mark the next pending changeset as applied into out, then returns
	 * it or writes it to output-file.
	 */
	public static String MarkNextChangesetRanSqlCommand() throws Exception {
		StringWriter out = new StringWriter();
		Scope.child(getParameters(), new Scope.ScopedRunner() {
			@Override
			public void run() throws Exception {
				Liquibase lb = null;
				try {
					lb = getLiquibase(false, true);
					lb.markNextChangeSetRan(new Contexts(LbUtils.getParameter("contexts")),
							new LabelExpression(LbUtils.getParameter("labels")), out);
					lb.close();

					clearSystemProps();
				} catch (Exception e) {
					if (lb != null)
						lb.close();
					clearSystemProps();
					throw e;
				}
			}
		});
		String ret = out.toString();
		if (LbUtils.getParameter("output-file") != null && !"".equals(LbUtils.getParameter("output-file"))) {
			String file = LbFileUtils.writeFile(LbUtils.getContext(), LbUtils.getParameter("output-file"), ret);
			return Messages.format("FILE_GENERATED", file);
		} else {
			return ret;
		}

	}

	/**
	 * Force-releases the Liquibase lock on the history lock table, whoever holds it.
	 */
	public static void ReleaseLocksCommand() throws Exception {
		Scope.child(getParameters(), new Scope.ScopedRunner() {
			@Override
			public void run() throws Exception {
				Liquibase lb = null;
				try {
					lb = getLiquibase(false, false);
					lb.forceReleaseLocks();
					lb.close();

					clearSystemProps();
					return;
				} catch (Exception e) {
					if (lb != null)
						lb.close();
					clearSystemProps();
					throw e;
				}
			}
		});
	}

	/**
	 * Rolls back the changesets applied after the given tag. rollback-script, when set, names a
	 * custom rollback script for Liquibase to use.
	 */
	public static void RollbackCommand() throws Exception {
		Scope.child(getParameters(), new Scope.ScopedRunner() {
			@Override
			public void run() throws Exception {
				Liquibase lb = null;
				try {
					lb = getLiquibase(false, true);
					lb.rollback(LbUtils.getParameter("tag"), LbUtils.getParameter("rollback-script"),
							new Contexts(LbUtils.getParameter("contexts")),
							new LabelExpression(LbUtils.getParameter("labels")));
					lb.close();

					clearSystemProps();
				} catch (Exception e) {
					if (lb != null)
						lb.close();
					clearSystemProps();
					throw e;
				}
			}
		});
	}

	/**
	 * Rolls back the last count applied changesets, or runs rollback-script when one is given.
	 */
	public static void RollbackCountCommand() throws Exception {
		Scope.child(getParameters(), new Scope.ScopedRunner() {
			@Override
			public void run() throws Exception {
				Liquibase lb = null;
				try {
					lb = getLiquibase(false, true);
					lb.rollback(LbUtils.getIntParameter("count"), LbUtils.getParameter("rollback-script"),
							new Contexts(LbUtils.getParameter("contexts")),
							new LabelExpression(LbUtils.getParameter("labels")));
					lb.close();

					clearSystemProps();
					return;
				} catch (Exception e) {
					if (lb != null)
						lb.close();
					clearSystemProps();
					// A rollback error from changes that have no inverse is rethrown as
					// NoRollbackException. The test is a substring match on the message, and a
					// null message leaves the error as it is.
					if (e.getMessage() != null && e.getMessage().contains(
							"liquibase.exception.RollbackImpossibleException: No inverse to liquibase.ext.ora.change")) {
						throw new NoRollbackException();
					} else {
						throw e;
					}
				}
			}
		});
	}

	/**
	 * Writes the SQL for rolling back the last count changesets into out instead of executing it.
	 */
	public static String RollbackCountSqlCommand() throws Exception {

		StringWriter out = new StringWriter();
		Scope.child(getParameters(), new Scope.ScopedRunner() {
			@Override
			public void run() throws Exception {
				Liquibase lb = null;
				try {
					lb = getLiquibase(false, true);
					lb.rollback(LbUtils.getIntParameter("count"), LbUtils.getParameter("rollback-script"),
							new Contexts(LbUtils.getParameter("contexts")),
							new LabelExpression(LbUtils.getParameter("labels")), out);
					lb.close();

					clearSystemProps();
					return;
				} catch (Exception e) {
					if (lb != null)
						lb.close();
					clearSystemProps();
					throw e;
				}
			}
		});
		String ret = out.toString();
		if (LbUtils.getParameter("output-file") != null && !"".equals(LbUtils.getParameter("output-file"))) {
			String file = LbFileUtils.writeFile(LbUtils.getContext(), LbUtils.getParameter("output-file"), ret);
			return Messages.format("FILE_GENERATED", file);
		} else {
			return ret;
		}

	}

	/**
	 * Writes the SQL for rolling back to the given tag into out instead of executing it.
	 */
	public static String RollbackSqlCommand() throws Exception {

		StringWriter out = new StringWriter();
		Scope.child(getParameters(), new Scope.ScopedRunner() {
			@Override
			public void run() throws Exception {
				Liquibase lb = null;
				try {
					lb = getLiquibase(false, true);
					lb.rollback(LbUtils.getParameter("tag"), LbUtils.getParameter("rollback-script"),
							new Contexts(LbUtils.getParameter("contexts")),
							new LabelExpression(LbUtils.getParameter("labels")), out);
					lb.close();
					clearSystemProps();
				} catch (Exception e) {
					if (lb != null)
						lb.close();
					clearSystemProps();
					throw e;
				}
			}
		});
		String ret = out.toString();
		if (LbUtils.getParameter("output-file") != null && !"".equals(LbUtils.getParameter("output-file"))) {
			String file = LbFileUtils.writeFile(LbUtils.getContext(), LbUtils.getParameter("output-file"), ret);
			return Messages.format("FILE_GENERATED", file);
		} else {
			return ret;
		}

	}

	/**
	 * Rolls back every changeset applied after the given date and time.
	 */
	public static void RollbackToDateCommand() throws Exception {

		// The date must follow this exact pattern once double quotes are removed. SimpleDateFormat
		// is lenient by default, so out-of-range fields roll over instead of failing.
		SimpleDateFormat dtFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Scope.child(getParameters(), new Scope.ScopedRunner() {
			@Override
			public void run() throws Exception {
				Liquibase lb = null;
				try {
					lb = getLiquibase(false, true);
					Date date = dtFmt.parse(LbUtils.getParameter("date").replaceAll("\"", ""));
					lb.rollback(date, LbUtils.getParameter("rollback-script"),
							new Contexts(LbUtils.getParameter("contexts")),
							new LabelExpression(LbUtils.getParameter("labels")));
					lb.close();

					clearSystemProps();
					return;
				} catch (Exception e) {
					if (lb != null)
						lb.close();
					clearSystemProps();
					throw e;
				}
			}
		});
	}

	/**
	 * Same rollback as RollbackToDateCommand, but as SQL. The date goes through the
	 * DateTimeValidator configured on LBOptions.DATE_P, so the two commands accept dates through
	 * different parsers.
	 */
	public static String RollbackToDateSqlCommand() throws Exception {
		StringWriter out = new StringWriter();
		Scope.child(getParameters(), new Scope.ScopedRunner() {
			@Override
			public void run() throws Exception {
				Liquibase lb = null;
				try {
					lb = getLiquibase(false, true);
					StandardParameter sp = LBOptions.DATE_P;
					Class<?> clazz = sp.getValidator();
					DateTimeValidator validator = (DateTimeValidator) clazz.getConstructor().newInstance();
					validator.setupValidator(sp.isNullable(), sp.getAllowed(), sp.getDateFormat(), "date",
							LbUtils.getContext());
					Date date = validator.getCleanParm(LbUtils.getParameter("date"));
					lb.rollback(date, LbUtils.getParameter("rollback-script"),
							new Contexts(LbUtils.getParameter("contexts")),
							new LabelExpression(LbUtils.getParameter("labels")), out);
					lb.close();

					clearSystemProps();
				} catch (Exception e) {
					if (lb != null)
						lb.close();
					clearSystemProps();
					throw e;
				}
			}
		});
		String ret = out.toString();
		if (LbUtils.getParameter("output-file") != null && !"".equals(LbUtils.getParameter("output-file"))) {
			String file = LbFileUtils.writeFile(LbUtils.getContext(), LbUtils.getParameter("output-file"), ret);
			return Messages.format("FILE_GENERATED", file);
		} else {
			return ret;
		}

	}

	/**
	 * Runs the internalSnapshot command on the session database for a single schema and returns
	 * the snapshot serialised in snapshot-format, or writes it to output-file.
	 */
	public static String SnapShotCommand() throws Exception {
		StringWriter out = new StringWriter();
		Scope.child(getParameters(), new Scope.ScopedRunner() {
			@Override
			public void run() throws Exception {
				Liquibase lb = null;
				try {
					lb = getLiquibase(false, false);

					CommandScope snapshotCommand = new CommandScope("internalSnapshot");

					// The schema list holds exactly one name: default-schema-name when it is set,
					// otherwise the Database's default schema, as chosen by getSchema.
					snapshotCommand.addArgumentValue(InternalSnapshotCommandStep.DATABASE_ARG, lb.getDatabase())
							.addArgumentValue(InternalSnapshotCommandStep.SCHEMAS_ARG,
									InternalSnapshotCommandStep.parseSchemas(lb.getDatabase(),
											new String[] { getSchema(lb.getDatabase()) }))
							.addArgumentValue(InternalSnapshotCommandStep.SERIALIZER_FORMAT_ARG,
									LbUtils.getParameter("snapshot-format"));

					CommandResults commandResults = snapshotCommand.execute();
					@SuppressWarnings("deprecation")
					String result = InternalSnapshotCommandStep.printSnapshot(snapshotCommand, commandResults);

					out.write(result);
					out.flush();

					lb.close();
					clearSystemProps();
				} catch (Exception e) {
					if (lb != null)
						lb.close();
					clearSystemProps();
					throw e;
				}
			}
		});
		String ret = out.toString();
		if (LbUtils.getParameter("output-file") != null && !"".equals(LbUtils.getParameter("output-file"))) {
			String file = LbFileUtils.writeFile(LbUtils.getContext(), LbUtils.getParameter("output-file"), ret);
			return Messages.format("FILE_GENERATED", file);
		} else {
			return ret;
		}

	}

	/**
	 * Follows the same steps as SnapShotCommand, on the database of the Liquibase built from the
	 * session.
	 */
	public static String SnapShotReferenceCommand() throws Exception {
		StringWriter out = new StringWriter();
		Scope.child(getParameters(), new Scope.ScopedRunner() {
			@Override
			public void run() throws Exception {
				Liquibase lb = null;

				try {
					lb = getLiquibase(false, false);

					CommandScope snapshotCommand = new CommandScope("internalSnapshot");

					snapshotCommand.addArgumentValue(InternalSnapshotCommandStep.DATABASE_ARG, lb.getDatabase())
							.addArgumentValue(InternalSnapshotCommandStep.SCHEMAS_ARG,
									InternalSnapshotCommandStep.parseSchemas(lb.getDatabase(),
											new String[] { getSchema(lb.getDatabase()) }))
							.addArgumentValue(InternalSnapshotCommandStep.SERIALIZER_FORMAT_ARG,
									LbUtils.getParameter("snapshot-format"));

					CommandResults commandResults = snapshotCommand.execute();
					@SuppressWarnings("deprecation")
					String result = InternalSnapshotCommandStep.printSnapshot(snapshotCommand, commandResults);

					out.write(result);
					out.flush();
					lb.close();

					clearSystemProps();
				} catch (Exception e) {
					if (lb != null)
						lb.close();
					clearSystemProps();
					throw e;
				}
			}
		});
		String ret = out.toString();
		if (LbUtils.getParameter("output-file") != null && !"".equals(LbUtils.getParameter("output-file"))) {
			String file = LbFileUtils.writeFile(LbUtils.getContext(), LbUtils.getParameter("output-file"), ret);
			return Messages.format("FILE_GENERATED", file);
		} else {
			return ret;
		}

	}

	/**
	 * Returns Liquibase's status report of pending changesets for the given contexts and labels.
	 * verbose adds the list of changesets to the counts.
	 */
	public static String StatusCommand() throws Exception {
		return Scope.child(getParameters(), new Scope.ScopedRunnerWithReturn<String>() {
			@Override
			public String run() throws Exception {
				Liquibase lb = null;
				try {
					lb = getLiquibase(false, true);

					StringWriter out = new StringWriter();
					lb.reportStatus(LbUtils.getBoolenParameter("verbose"),
							new Contexts(LbUtils.getParameter("contexts")),
							new LabelExpression(LbUtils.getParameter("labels")), out);
					lb.close();

					clearSystemProps();
					return out.toString();
				} catch (Exception e) {
					if (lb != null)
						lb.close();
					clearSystemProps();
					throw e;
				}
			}
		});
	}

	/**
	 * Tags the latest applied changeset and writes an LB_TAG_SUCCESS message with the tag and the
	 * database URL to the session output.
	 */
	public static void TagCommand() throws Exception {
		Scope.child(getParameters(), new Scope.ScopedRunner() {
			@Override
			public void run() throws Exception {
				Liquibase lb = null;
				try {
					lb = getLiquibase(true, false);
					lb.tag(LbUtils.getParameter("tag"));
					LbUtils.getContext()
							.write(Messages.format("LB_TAG_SUCCESS", LbUtils.getParameter("tag"),
									lb.getDatabase().getConnection().getURL()));
					lb.close();

					clearSystemProps();
					return;
				} catch (Exception e) {
					if (lb != null)
						lb.close();
					clearSystemProps();
					throw e;
				}
			}
		});
	}

	/**
	 * Reports whether the tag is recorded in the history table. Both branches close and clear
	 * before returning, so nothing is left open on either answer.
	 */
	public static boolean TagExistsCommand() throws Exception {
		return Scope.child(getParameters(), new Scope.ScopedRunnerWithReturn<Boolean>() {
			@Override
			public Boolean run() throws Exception {
				Liquibase lb = null;
				try {
					lb = getLiquibase(false, false);

					if (lb.tagExists(LbUtils.getParameter("tag"))) {
						lb.close();

						clearSystemProps();
						return true;
					} else {
						lb.close();
						clearSystemProps();
						return false;
					}
				} catch (Exception e) {
					if (lb != null)
						lb.close();
					clearSystemProps();
					throw e;
				}

			}
		});
	}

	/**
	 * Reports changesets recorded in the database that are missing from the changelog, and returns
	 * the report or writes it to output-file.
	 */
	public static String UnexpectedChangessetsCommand() throws Exception {
		StringWriter out = new StringWriter();
		Scope.child(getParameters(), new Scope.ScopedRunner() {
			@Override
			public void run() throws Exception {
				Liquibase lb = null;
				try {
					lb = getLiquibase(false, true);

					lb.reportUnexpectedChangeSets(LbUtils.getBoolenParameter("verbose"),
							new Contexts(LbUtils.getParameter("contexts")),
							new LabelExpression(LbUtils.getParameter("labels")), out);
					lb.close();
					clearSystemProps();
					return;
				} catch (Exception e) {
					if (lb != null)
						lb.close();
					clearSystemProps();
					throw e;
				}
			}
		});
		String ret = out.toString();
		if (LbUtils.getParameter("output-file") != null && !"".equals(LbUtils.getParameter("output-file"))) {
			String file = LbFileUtils.writeFile(LbUtils.getContext(), LbUtils.getParameter("output-file"), ret);
			return Messages.format("FILE_GENERATED", file);
		} else {
			return ret;
		}

	}

	/**
	 * Applies every pending changeset that matches contexts and labels. The action log table is
	 * prepared first and the OracleActionChangeListener set in GetLiquibase sees each change.
	 */
	public static void UpdateCommand() throws Exception {
		Scope.child(getParameters(), new Scope.ScopedRunner() {
			@Override
			public void run() throws Exception {
				Liquibase lb = null;
				try {
					lb = getLiquibase(true, true);
					lb.update(new Contexts(LbUtils.getParameter("contexts")),
							new LabelExpression(LbUtils.getParameter("labels")));
					lb.close();
					clearSystemProps();
					return;
				} catch (Exception e) {
					if (lb != null)
						lb.close();
					clearSystemProps();
					throw e;
				}
			}
		});
	}

	/**
	 * Like UpdateCommand, but applies at most count pending changesets.
	 */
	public static void UpdateCountCommand() throws Exception {
		Scope.child(getParameters(), new Scope.ScopedRunner() {
			@Override
			public void run() throws Exception {
				Liquibase lb = null;
				try {
					lb = getLiquibase(true, true);
					lb.update(LbUtils.getIntParameter("count"), new Contexts(LbUtils.getParameter("contexts")),
							new LabelExpression(LbUtils.getParameter("labels")));
					lb.close();
					clearSystemProps();
					return;
				} catch (Exception e) {
					if (lb != null)
						lb.close();
					clearSystemProps();
					throw e;
				}
			}
		});
	}

	/**
	 * Writes the SQL for the next count pending changesets into out instead of executing it.
	 */
	public static String UpdateCountSqlCommand() throws Exception {
		StringWriter out = new StringWriter();
		Scope.child(getParameters(), new Scope.ScopedRunner() {
			@Override
			public void run() throws Exception {
				Liquibase lb = null;
				try {
					lb = getLiquibase(false, true);
					lb.update(LbUtils.getIntParameter("count"), new Contexts(LbUtils.getParameter("contexts")),
							new LabelExpression(LbUtils.getParameter("labels")), out);
					lb.close();
					clearSystemProps();
					return;
				} catch (Exception e) {
					if (lb != null)
						lb.close();
					clearSystemProps();
					throw e;
				}
			}
		});
		String ret = out.toString();
		if (LbUtils.getParameter("output-file") != null && !"".equals(LbUtils.getParameter("output-file"))) {
			String file = LbFileUtils.writeFile(LbUtils.getContext(), LbUtils.getParameter("output-file"), ret);
			return Messages.format("FILE_GENERATED", file);
		} else {
			return ret;
		}

	}

	/**
	 * Writes the SQL for every pending changeset into out instead of executing it.
	 */
	public static String UpdateSqlCommand() throws Exception {
		StringWriter out = new StringWriter();
		Scope.child(getParameters(), new Scope.ScopedRunner() {
			@Override
			public void run() throws Exception {
				Liquibase lb = null;
				try {
					lb = getLiquibase(false, true);
					// Set from the boolean option on every call here, whereas GetLiquibase sets it
					// only when the option is non-empty.
					lb.getDatabase().setOutputDefaultSchema(LbUtils.getBoolenParameter("output-default-schema"));
					lb.update(new Contexts(LbUtils.getParameter("contexts")),
							new LabelExpression(LbUtils.getParameter("labels")), out);
					lb.close();

					clearSystemProps();
					return;
				} catch (Exception e) {
					if (lb != null)
						lb.close();
					clearSystemProps();
					throw e;
				}
			}
		});
		String ret = out.toString();
		if (LbUtils.getParameter("output-file") != null && !"".equals(LbUtils.getParameter("output-file"))) {
			String file = LbFileUtils.writeFile(LbUtils.getContext(), LbUtils.getParameter("output-file"), ret);
			return Messages.format("FILE_GENERATED", file);
		} else {
			return ret;
		}

	}

	/**
	 * Uses Liquibase's update-testing-rollback: it applies the pending changesets, rolls them
	 * back, and applies them again.
	 */
	public static String UpdateTestingRollbackCommand() throws Exception {
		StringWriter out = new StringWriter();
		Scope.child(getParameters(), new Scope.ScopedRunner() {
			@Override
			public void run() throws Exception {
				Liquibase lb = null;
				try {
					lb = getLiquibase(false, true);
					lb.updateTestingRollback(new Contexts(LbUtils.getParameter("contexts")),
							new LabelExpression(LbUtils.getParameter("labels")));
					lb.close();

					clearSystemProps();
					return;
				} catch (Exception e) {
					if (lb != null)
						lb.close();
					clearSystemProps();
					throw e;
				}
			}
		});
		String ret = out.toString();
		if (LbUtils.getParameter("output-file") != null && !"".equals(LbUtils.getParameter("output-file"))) {
			String file = LbFileUtils.writeFile(LbUtils.getContext(), LbUtils.getParameter("output-file"), ret);
			return Messages.format("FILE_GENERATED", file);
		} else {
			return ret;
		}
	}

	/**
	 * Applies the pending changesets up to and including the one that carries the given tag.
	 */
	public static void UpdateToTagCommand() throws Exception {
		Scope.child(getParameters(), new Scope.ScopedRunner() {

			@Override
			public void run() throws Exception {
				Liquibase lb = null;
				try {
					lb = getLiquibase(true, true);
					lb.update(LbUtils.getParameter("tag"), new Contexts(LbUtils.getParameter("contexts")),
							new LabelExpression(LbUtils.getParameter("labels")));
					lb.close();

					clearSystemProps();
					return;
				} catch (Exception e) {
					if (lb != null)
						lb.close();
					clearSystemProps();
					throw e;
				}
			}
		});
	}

	/**
	 * Writes the SQL for the changesets up to the given tag into out instead of executing it.
	 */
	public static String UpdateToTagSqlCommand() throws Exception {
		StringWriter out = new StringWriter();
		Scope.child(getParameters(), new Scope.ScopedRunner() {
			@Override
			public void run() throws Exception {
				Liquibase lb = null;
				try {
					lb = getLiquibase(false, true);
					lb.update(LbUtils.getParameter("tag"), new Contexts(LbUtils.getParameter("contexts")),
							new LabelExpression(LbUtils.getParameter("labels")), out);
					lb.close();

					clearSystemProps();
					return;
				} catch (Exception e) {
					if (lb != null)
						lb.close();
					clearSystemProps();
					throw e;
				}
			}
		});
		String ret = out.toString();
		if (LbUtils.getParameter("output-file") != null && !"".equals(LbUtils.getParameter("output-file"))) {
			String file = LbFileUtils.writeFile(LbUtils.getContext(), LbUtils.getParameter("output-file"), ret);
			return Messages.format("FILE_GENERATED", file);
		} else {
			return ret;
		}

	}

	/**
	 * Validates the changelog. VALIDATE_PASS is returned only when validate throws nothing, and
	 * any error propagates to the caller.
	 */
	public static String ValidateCommand() throws Exception {
		Scope.child(getParameters(), new Scope.ScopedRunner() {
			@Override
			public void run() throws Exception {
				Liquibase lb = null;
				try {
					lb = getLiquibase(false, true);
					lb.validate();
					lb.close();

					clearSystemProps();
					return;
				} catch (Exception e) {
					if (lb != null)
						lb.close();
					clearSystemProps();
					throw e;
				}
			}
		});
		return Messages.getString("VALIDATE_PASS");
	}

	// Clears the values that were set as system properties

	private static void clearSystemProps() {
		try {
			// Recomputes the same map that GetLiquibase used. If the defaults file cannot be read,
			// getParameters throws IOException and no property is cleared.
			HashMap<String, Object> parms = getParameters();
			for (String key : parms.keySet()) {
				System.clearProperty(key);
			}
		} catch (IOException e) {
		}
	}

	/**
	 * Each command works on a clone of the CLI connection, so Liquibase can close it without
	 * closing the user's session. If cloning fails, it falls back to the live current connection,
	 * which closing would then affect; if setting the schema fails, the clone is closed and the
	 * error is thrown.
	 */
	private static JdbcConnection cloneActiveConn() throws DatabaseException {
		try {
			JdbcConnection sourceConn = new JdbcConnection(LbUtils.getContext().cloneCLIConnection());
			if (LbUtils.getParameter("default-schema-name") != null
					&& LbUtils.getParameter("default-schema-name") != "") {
				try {
					sourceConn.getUnderlyingConnection().setSchema(LbUtils.getParameter("default-schema-name"));
					// The catalog is set to the same name as the schema.
					sourceConn.setCatalog(LbUtils.getParameter("default-schema-name"));
				} catch (Exception e) {
					sourceConn.close();
					throw new DatabaseException(e);
				}
			}
			return sourceConn;
		} catch (DatabaseException e) {
			throw e;
		} catch (Exception e) {
			return new JdbcConnection(LbUtils.getContext().getCurrentConnection());
		}
	}

	/**
	 * Copies each export option from the shared parameters into the APEX_PARMS group under the
	 * same key, so apexExportCommand can map them onto export options.
	 */
	private static void cloneParmsToApex() {

		LbUtils.getContext().getParameterInstance().putParameter(APEX_PARMS, "applicationid",
				LbUtils.getParameter("applicationid"));
		LbUtils.getContext().getParameterInstance().putParameter(APEX_PARMS, "workspaceid",
				LbUtils.getParameter("workspaceid"));
		LbUtils.getContext().getParameterInstance().putParameter(APEX_PARMS, "instance",
				LbUtils.getParameter("instance"));
		LbUtils.getContext().getParameterInstance().putParameter(APEX_PARMS, "expworkspace",
				LbUtils.getParameter("expworkspace"));
		LbUtils.getContext().getParameterInstance().putParameter(APEX_PARMS, "expminimal",
				LbUtils.getParameter("expminimal"));
		LbUtils.getContext().getParameterInstance().putParameter(APEX_PARMS, "expfiles",
				LbUtils.getParameter("expfiles"));
		LbUtils.getContext().getParameterInstance().putParameter(APEX_PARMS, "exptype",
				LbUtils.getParameter("exptype"));
		LbUtils.getContext().getParameterInstance().putParameter(APEX_PARMS, "skipexportdate",
				LbUtils.getParameter("skipexportdate"));
		LbUtils.getContext().getParameterInstance().putParameter(APEX_PARMS, "exppubreports",
				LbUtils.getParameter("exppubreports"));
		LbUtils.getContext().getParameterInstance().putParameter(APEX_PARMS, "expsavedreports",
				LbUtils.getParameter("expsavedreports"));
		LbUtils.getContext().getParameterInstance().putParameter(APEX_PARMS, "expirnotif",
				LbUtils.getParameter("expirnotif"));
		LbUtils.getContext().getParameterInstance().putParameter(APEX_PARMS, "exptranslations",
				LbUtils.getParameter("exptranslations"));
		LbUtils.getContext().getParameterInstance().putParameter(APEX_PARMS, "expfeedback",
				LbUtils.getParameter("expfeedback"));
		LbUtils.getContext().getParameterInstance().putParameter(APEX_PARMS, "expteamdevdata",
				LbUtils.getParameter("expteamdevdata"));
		LbUtils.getContext().getParameterInstance().putParameter(APEX_PARMS, "deploymentsystem",
				LbUtils.getParameter("deploymentsystem"));
		LbUtils.getContext().getParameterInstance().putParameter(APEX_PARMS, "expfeedbacksince",
				LbUtils.getParameter("expfeedbacksince"));
		LbUtils.getContext().getParameterInstance().putParameter(APEX_PARMS, "exporiginalids",
				LbUtils.getParameter("exporiginalids"));
		LbUtils.getContext().getParameterInstance().putParameter(APEX_PARMS, "expnosubscriptions",
				LbUtils.getParameter("expnosubscriptions"));
		LbUtils.getContext().getParameterInstance().putParameter(APEX_PARMS, "expsupportingobjects",
				LbUtils.getParameter("expsupportingobjects"));
		LbUtils.getContext().getParameterInstance().putParameter(APEX_PARMS, "expaclassignments",
				LbUtils.getParameter("expaclassignments"));
		LbUtils.getContext().getParameterInstance().putParameter(APEX_PARMS, "dir",
				LbUtils.getParameter("dir"));
		LbUtils.getContext().getParameterInstance().putParameter(APEX_PARMS, "changessince",
				LbUtils.getParameter("changessince"));
		LbUtils.getContext().getParameterInstance().putParameter(APEX_PARMS, "changesby",
				LbUtils.getParameter("changesby"));
		LbUtils.getContext().getParameterInstance().putParameter(APEX_PARMS, "nochecksum",
				LbUtils.getParameter("nochecksum"));
		LbUtils.getContext().getParameterInstance().putParameter(APEX_PARMS, "split",
				LbUtils.getParameter("split"));
		LbUtils.getContext().getParameterInstance().putParameter(APEX_PARMS, "expcomponents",
				LbUtils.getParameter("expcomponents"));
		LbUtils.getContext().getParameterInstance().putParameter(APEX_PARMS, "debug",
				LbUtils.getParameter("debug"));
		LbUtils.getContext().getParameterInstance().putParameter(APEX_PARMS, "override-app-alias",
				LbUtils.getParameter("override-app-alias"));
		LbUtils.getContext().getParameterInstance().putParameter(APEX_PARMS, "override-app-id",
				LbUtils.getParameter("override-app-id"));
		LbUtils.getContext().getParameterInstance().putParameter(APEX_PARMS, "override-app-workspace",
				LbUtils.getParameter("override-app-workspace"));
		LbUtils.getContext().getParameterInstance().putParameter(APEX_PARMS, "override-app-schema",
				LbUtils.getParameter("override-app-schema"));
	}

	private static LinkedHashMap<String, APEXExport.RowDetails> getApexChangeLogs(Connection conn)
			throws AppNotInstalledException, SQLException, IOException, DatabaseException, NoSuchAlgorithmException,
			InvalidParameterException, ObjectNotFoundException, InvalidApexExportException, OutputBufferNotInitialized {

		// The options reach the export only through the parsed command built from APEX_PARMS.
		APEXExport apexExport = new APEXExport(apexExportCommand(), true);
		apexExport.setCtx(LbUtils.getContext());
		apexExport.setConnection(conn);
		// The export resolves its output relative to the session's current directory.
		apexExport.setCWD(LbUtils.getContext().prependCD(""));
		apexExport.setOutStream(LbUtils.getContext().getOutputStream());
		try {
			apexExport.doCapture();
		} catch (oracle.dbtools.extension.apex.exceptions.ApexQueryException e) {
			// the export's own query failed: reported as the database error it is
			throw new SQLException(e.getMessage(), e);
		}
		// The copy keeps the iteration order of getResults, which GenerateApexObjectCommand relies
		// on to group rows by work id.
		return new LinkedHashMap<String, APEXExport.RowDetails>(apexExport.getResults());
	}

	/**
	 * The application builder's export command ("apex export", read on its own syntax) with the
	 * options cloneParmsToApex copied into the APEX parameter group: a flag where its value is
	 * true, else the option with its value. The export takes its options from the command.
	 */
	private static MutableCommand apexExportCommand() throws InvalidParameterException {
		Type export = null;
		// If several nested types carry the EXPORT id, the last one wins. If none does, export
		// stays null and the command is the bare "apex export".
		for (Type type : ApexOptions.getCommandType().getNestedTypes()) {
			if (type.getId() == ApexOptions.Symbol.EXPORT) {
				export = type;
			}
		}
		StringBuilder command = new StringBuilder("apex export");
		Map<String, Object> values = LbUtils.getContext().getParameterInstance().getParameters(APEX_PARMS);
		for (Option<?> option : export == null ? new ArrayList<Option<?>>() : export.getOptions()) {
			Object value = null;
			for (Map.Entry<String, Object> entry : values == null ? new HashMap<String, Object>().entrySet() : values.entrySet()) {
				// Any key matching one of the option's synonyms supplies the value, and a later
				// matching entry overwrites an earlier one.
				if (option.getSynonyms().matches(entry.getKey())) {
					value = entry.getValue();
				}
			}
			if (value == null || value.toString().isEmpty()) {
				continue;
			}
			if (option.isFlag()) {
				// Boolean.parseBoolean accepts only "true" in any case, so a flag set to "false"
				// or "yes" is left off the command.
				if (Boolean.parseBoolean(value.toString())) {
					command.append(" -").append(option.getName());
				}
			} else {
				// A value option is appended quoted, so an option x with value out adds -x "out".
				command.append(" -").append(option.getName()).append(" \"").append(value).append('"');
			}
		}
		List<String> errors = new ArrayList<String>();
		// Parse errors are collected through errors::add and, when no command results, joined with
		// newlines into InvalidParameterException.
		Optional<ParsedCommand> parsed = new Parser(ApexOptions.getCommandType(), LbUtils.getContext().getEnvironment())
				.parse(command.toString(), errors::add);
		if (!parsed.isPresent()) {
			throw new InvalidParameterException(String.join("\n", errors));
		}
		return new MutableCommand(parsed.get());
	}

	/**
	 * Uses changelog-file and the session's current directory. Every command except
	 * GenerateChangelogCommand goes through here.
	 */
	private static Liquibase getLiquibase(boolean checkActionTable, boolean showCount) throws Exception {
		return GetLiquibase(LbUtils.getParameter("changelog-file"), LbUtils.getContext().prependCD(""), checkActionTable,
				showCount);
	}

	private static ObjectChangeFilter getObjectChangeFilter() throws LiquibaseException {
		String excludeObjects = LbUtils.getParameter("exclude-objects");
		String includeObjects = LbUtils.getParameter("include-objects");
		// The checks are for null, so an empty string also counts as given, and passing both
		// options is refused with LB_BAD_FILTER.
		if (excludeObjects != null && includeObjects != null) {
			throw new LiquibaseException(Messages.getString("LB_BAD_FILTER"));
		}

		if (excludeObjects != null) {
			// Patterns are upper-cased before filtering, so "emp" is matched as "EMP".
			return new StandardObjectChangeFilter(StandardObjectChangeFilter.FilterType.EXCLUDE,
					excludeObjects.toUpperCase());
		} else if (includeObjects != null) {
			return new StandardObjectChangeFilter(StandardObjectChangeFilter.FilterType.INCLUDE,
					includeObjects.toUpperCase());
		} else {
			// A filter with a null type and an empty pattern, used when neither option is given.
			return new StandardObjectChangeFilter(null, "");
		}
	}

	/**
	 * Maps the command-line options onto Liquibase configuration keys. putParam drops null and
	 * empty values. Called at least three times per command (scope, GetLiquibase,
	 * clearSystemProps), it must give the same keys each time.
	 */
	private static HashMap<String, Object> getParameters() throws IOException {

		HashMap<String, Object> parms = new HashMap<String, Object>();

		if (LbUtils.getParameter("database-changelog-table-name") != null
				&& !"".equals(LbUtils.getParameter("database-changelog-table-name"))) {
			putParam("liquibase.databaseChangelogTableName",
					LbUtils.getParameter("database-changelog-table-name"), parms);
			putParam("liquibase.databaseChangelogLockTableName",
					LbUtils.getParameter("database-changelog-table-name") + "LOCK", parms);
		}
		putParam("sqlclversion", LbUtils.getParameter("sqlclversion"), parms);
		putParam("defaultsFile", LbUtils.getParameter("defaults-file"), parms);
		putParam("liquibase.liquibaseSchemaName", LbUtils.getParameter("liquibase-schema-name"), parms);
		putParam("liquibase.liquibaseCatalogName", LbUtils.getParameter("liquibase-catalog-name"), parms);
		putParam("liquibase.liquibaseTablespaceName", LbUtils.getParameter("liquibase-tablespace-name"), parms);
		if (LbUtils.getParameter("search-path") != null) {
			putParam("liquibase.searchPath", LbUtils.getParameter("search-path").replaceAll("\"", ""), parms);
		}
		putParam("liquibase.secureParsing", LbUtils.getParameter("secure-parsing"), parms);
		putParam("liquibase.command.changelogFile", LbUtils.getParameter("changelog-file"), parms);
		putParam("liquibase.command.changesetIdentifier", LbUtils.getParameter("changeset-identifier"), parms);
		putParam("liquibase.command.defaultSchemaName", LbUtils.getParameter("default-schema-name"), parms);
		putParam("liquibase.command.defaultCatalogName", LbUtils.getParameter("default-catalog-name"), parms);
		putParam("liquibase.command.contexts", LbUtils.getParameter("contexts"), parms);
		putParam("liquibase.command.labels", LbUtils.getParameter("labels"), parms);
		// output-default-schema feeds both the catalog and the schema output keys.
		putParam("liquibase.command.outputDefaultCatalog", LbUtils.getParameter("output-default-schema"), parms);
		putParam("liquibase.command.outputDefaultSchema", LbUtils.getParameter("output-default-schema"), parms);
		putParam("liquibase.command.tag", LbUtils.getParameter("tag"), parms);
		putParam("liquibase.command.outputDirectory", LbUtils.getParameter("output-directory"), parms);
		putParam("liquibase.command.diffTypes", LbUtils.getParameter("diff-types"), parms);
		putParam("liquibase.command.excludeObjects", LbUtils.getParameter("exclude-objects"), parms);
		putParam("liquibase.command.includeObjects", LbUtils.getParameter("include-objects"), parms);
		putParam("liquibase.command.includeCatalog", LbUtils.getParameter("include-catalog"), parms);
		putParam("liquibase.command.includeSchema", LbUtils.getParameter("include-schema"), parms);
		putParam("liquibase.command.includeTablespace", LbUtils.getParameter("include-tablespace"), parms);
		putParam("liquibase.command.referenceUsername", LbUtils.getParameter("reference-username"), parms);
		putParam("liquibase.command.referencePassword", LbUtils.getParameter("reference-password"), parms);
		putParam("liquibase.command.referenceUrl", LbUtils.getParameter("reference-url"), parms);
		putParam("liquibase.command.referenceDefaultCatalogName", LbUtils.getParameter("reference-default-catalog-name"), parms);
		putParam("liquibase.command.referenceDefaultSchemaName", LbUtils.getParameter("reference-default-schema-name"), parms);
		putParam("liquibase.command.schemas", LbUtils.getParameter("schemas"), parms);
		putParam("liquibase.command.count", LbUtils.getParameter("count"), parms);
		putParam("liquibase.command.overwriteOutputFile", LbUtils.getParameter("overwrite-output-file"), parms);
		putParam("liquibase.command.verbose", LbUtils.getParameter("verbose"), parms);
		putParam("liquibase.command.changeExecListenerClass", LbUtils.getParameter("change-exec-listener-class"), parms);
		putParam("liquibase.command.changeExecListenerPropertiesFile", LbUtils.getParameter("change-exec-listener-properties-file"), parms);
		putParam("liquibase.command.rollbackScript", LbUtils.getParameter("rollback-script"), parms);
		putParam("date", LbUtils.getParameter("date"), parms);
		putParam("liquibase.command.snapshotFormat", LbUtils.getParameter("snapshot-format"), parms);
		putParam("liquibase.command.snapshotFormat", LbUtils.getParameter("snapshot-format"), parms);
		// Defaults-file entries are added last, so they overwrite any key already set from the
		// options. An unreadable file fails the command with an IOException that carries its path.
		if (LbUtils.getParameter("defaults-file") != null && !"".equals(LbUtils.getParameter("defaults-file"))) {
			Map<String, Object> defParms = parseDefaultFileProperties(LbUtils.getContext().prependCD(LbUtils.getParameter("defaults-file")));
			if (defParms == null) {
				throw new IOException(LbUtils.getContext().prependCD(LbUtils.getParameter("defaults-file")));
			}
			for (java.util.Map.Entry<?, ?> entry : defParms.entrySet()) {
				putParam((String) entry.getKey(), entry.getValue(), parms);
			}
		}

		return parms;
	}

	private static String getSchema(Database database) {
		// An empty default-schema-name counts as absent, so the Database's own default schema is
		// used.
		String schemaParams = LbUtils.getParameter("default-schema-name");
		if (schemaParams != null && !schemaParams.isEmpty()) {
			return schemaParams;
		}
		return database.getDefaultSchemaName();
	}

	/**
	 * Converts the set into an array for the generateChangeLog varargs. A null set from
	 * getSnapshotTypesSet gives an empty array, which selects all types.
	 */
	private static Class<? extends DatabaseObject>[] getSnapshotTypes(String rawtypes) {

		Set<Class<? extends DatabaseObject>> types = getSnapshotTypesSet(rawtypes);
		if (types == null)
			return new Class[0];

		// The array holds the set's elements in its iteration order.
		Class<? extends DatabaseObject>[] returnTypes = new Class[types.size()];
		int i = 0;
		for (Class<? extends DatabaseObject> type : types) {
			returnTypes[i++] = type;
		}

		return returnTypes;

	}

	/**
	 * Returns null for a null or empty list, meaning all types. Otherwise the trimmed names are
	 * rejoined, so " table , view " becomes "table,view" before DatabaseObjectFactory parses them.
	 */
	private static Set<Class<? extends DatabaseObject>> getSnapshotTypesSet(String rawtypes) {

		String[] snapshotTypes = splitAndTrim(rawtypes);
		if (snapshotTypes == null || snapshotTypes.length == 0 || snapshotTypes[0] == null) {
			return null;
		} else {
			return DatabaseObjectFactory.getInstance().parseTypes(StringUtil.join(snapshotTypes, ","));
		}

	}

	/**
	 * The source side of a diff is a fresh clone of the session connection, with
	 * default-schema-name applied by cloneActiveConn and Derby shutdown disabled.
	 */
	private static Database getSourceDb() throws DatabaseException, SQLException {
		return keepEmbeddedDatabase(DatabaseFactory.getInstance().findCorrectDatabaseImplementation(cloneActiveConn()));
	}

	/**
	 * Liquibase shuts an embedded Derby database down when it closes its connection; the session's
	 * own database (the emulator's, an embedded Derby) stays up for the session's connection.
	 */
	private static Database keepEmbeddedDatabase(Database database) {
		if (database instanceof liquibase.database.core.DerbyDatabase) {
			((liquibase.database.core.DerbyDatabase) database).setShutdownEmbeddedDerby(false);
		}
		return database;
	}

	/**
	 * The reference database is opened straight from reference-url and its credentials through
	 * DriverManager, not cloned from the CLI session; its schema is reference-default-schema-name
	 * where one is given.
	 */
	private static Database getTargetDb() throws DatabaseException, SQLException {
		// DriverManager throws SQLException when reference-url is not reachable or has no matching
		// driver, and that happens before any DDL parameter is set.
		JdbcConnection targetConn = new JdbcConnection(
				DriverManager.getConnection(LbUtils.getParameter("reference-url"),
						LbUtils.getParameter("reference-username"), LbUtils.getParameter("reference-password")));
		Database database = keepEmbeddedDatabase(DatabaseFactory.getInstance().findCorrectDatabaseImplementation(targetConn));
		if (LbUtils.getParameter("reference-default-schema-name") != null
				&& !"".equals(LbUtils.getParameter("reference-default-schema-name"))) {
			database.setDefaultSchemaName(LbUtils.getParameter("reference-default-schema-name"));
		}
		return database;
	}

	/**
	 * A value is stored only when it is non-null and not the empty string, so a missing option
	 * leaves its key absent rather than blank.
	 */
	private static void putParam(String key, Object value, HashMap<String, Object> map) {
		if (value != null && !"".equals(value)) {
			map.put(key, value);
		}
	}

	/**
	 * Reorders the given list in place, keeping the first occurrence of each element, and returns
	 * that same list. [a, b, a] becomes [a, b], with equality from the elements' equals.
	 */
	private static <T> ArrayList<T> removeDuplicates(ArrayList<T> list) {
		// Create a new LinkedHashSet
		Set<T> set = new LinkedHashSet<T>();

		// Add the elements to set
		set.addAll(list);

		// Clear the list
		list.clear();

		// add the elements of set
		// with no duplicates to the list
		list.addAll(set);

		return list;
	}

	/**
	 * Splits on commas and trims each part, so "a, b ,c" gives [a, b, c] and "a,,b" keeps an empty
	 * middle part. String.split drops trailing empty parts, so "a," gives [a].
	 */
	private static String[] splitAndTrim(String string) {
		if (string == null || "".equals(string)) {
			return null;
		}

		String[] result = string.split(",");
		for (int i = 0, array_length = result.length; i < array_length; i++) {
			result[i] = result[i].trim();
		}
		return result;
	}

	/**
	 * Loads a Java properties file and strips a leading "parameter." prefix from each key, so
	 * parameter.env=dev becomes env=dev. Any failure, including a missing file, returns null.
	 */
	protected static Map<String, Object> parseDefaultFileProperties(String propertyFileName) {
		try {
			Map<String, Object> changeLogParameters = new HashMap<String, Object>();

			File propertyFile;
			propertyFile = new File(propertyFileName);

			Properties props = new Properties();
			try (FileInputStream stream = new FileInputStream(propertyFile)) {
				props.load(stream);
			}
			for (java.util.Map.Entry<?, ?> entry : props.entrySet()) {
				changeLogParameters.put(((String) entry.getKey()).replaceFirst("^parameter.", ""), entry.getValue());
			}

			return changeLogParameters;
		} catch (Exception e) {
			return null;
		}

	}

	/**
	 * One deployment: consecutive ran changesets that share a deployment id, in history order.
	 */
	private static class DeploymentDetails {
		public List<RanChangeSet> changeSets = new ArrayList<>();

		public String getDeploymentId() {
			// An empty group has no id. HistoryCommand only creates a group just before adding a
			// changeset to it.
			if (changeSets.size() == 0) {
				return null;
			}
			return changeSets.get(0).getDeploymentId();
		}

		public void printReport(PrintWriter output) {

			// SHORT date and time styles in the default locale.
			DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

			String executionTime = null;

			// Requires at least one changeset, which HistoryCommand guarantees before calling
			// printReport.
			RanChangeSet firstChangeSet = changeSets.get(0);

			if (changeSets.size() > 1) {
				RanChangeSet last = changeSets.get(changeSets.size() - 1);
				// The duration runs from the first to the last execution time, so 1500 ms prints
				// as "1.5s". A single changeset prints no duration.
				long executionMs = last.getDateExecuted().getTime() - firstChangeSet.getDateExecuted().getTime();

				executionTime = (((float) executionMs / 1000) + "s");
			}

			StringBuilder message = new StringBuilder("- Database updated at ")
					.append(dateFormat.format(firstChangeSet.getDateExecuted())).append(". Applied ")
					.append(changeSets.size()).append(" changeset(s)");
			if (executionTime != null) {
				message.append(" in ").append(executionTime);

			}
			message.append(", DeploymentId: ").append(firstChangeSet.getDeploymentId());

			output.println(message.toString());

			for (RanChangeSet changeSet : changeSets) {
				// Each changeset is listed on its own indented line through RanChangeSet.toString,
				// and a blank line separates deployments.
				output.println("  " + changeSet.toString());
			}
			output.println("");
		}
	}

	/**
	 * Collects the deployment groups built by HistoryCommand. toString gives only their count, for
	 * example "3 past deployments".
	 */
	private static class DeploymentHistory {
		public final List<DeploymentDetails> deployments = new ArrayList<>();

		@Override
		public String toString() {
			return deployments.size() + " past deployments";
		}
	}

}
