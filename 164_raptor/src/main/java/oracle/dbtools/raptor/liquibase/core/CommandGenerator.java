/*
 * Static entry points for Liquibase-style commands, all reading the active command and its context
 * through LbUtils, which must be set up before any method here is called. Most methods either run
 * the prepared command as is or go through setupOutFileRun, which sends the command scope's output
 * to a file when an output-file option is given. DiffChangelogCommand and HistoryCommand build
 * their own Liquibase instance with getLiquibase, produce text in memory and hand it to
 * LbUtils.report. The generate methods delegate to SchemaGenerator or APEXExport and write their
 * files through LbFileUtils relative to the context.
 */
package oracle.dbtools.raptor.liquibase.core;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import liquibase.Liquibase;
import liquibase.Scope;
import liquibase.changelog.ChangeLogHistoryService;
import liquibase.changelog.ChangeLogHistoryServiceFactory;
import liquibase.changelog.RanChangeSet;
import liquibase.database.Database;
import liquibase.database.DatabaseFactory;
import liquibase.database.jvm.JdbcConnection;
import liquibase.diff.DiffResult;
import liquibase.diff.compare.CompareControl;
import liquibase.diff.output.DiffOutputControl;
import liquibase.diff.output.ObjectChangeFilter;
import liquibase.diff.output.StandardObjectChangeFilter;
import liquibase.diff.output.changelog.DiffToChangeLog;
import liquibase.exception.DatabaseException;
import liquibase.exception.LiquibaseException;
import liquibase.resource.ResourceAccessor;
import liquibase.structure.DatabaseObject;
import liquibase.structure.core.DatabaseObjectFactory;
import liquibase.util.StringUtil;

import oracle.dbtools.extension.apex.command.MutableCommand;
import oracle.dbtools.extension.apex.core.APEXExport;
import oracle.dbtools.raptor.liquibase.actionlogging.ActionLogTableManager;
import oracle.dbtools.raptor.liquibase.changelog.visitor.OracleChangeExecListener;
import oracle.dbtools.raptor.liquibase.generator.SchemaGenerator;
import oracle.dbtools.raptor.liquibase.util.ApexUtils;
import oracle.dbtools.raptor.liquibase.util.LbFileUtils;
import oracle.dbtools.raptor.liquibase.util.LbUtils;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.LBOptions;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.Messages;

public class CommandGenerator {
	/**
	 * Flushes the context's output stream after the run, so whatever the command wrote there is
	 * pushed out before returning.
	 */
	public static void CalculateCheckSumCommand() throws Exception {
		LbUtils.getCommand().runCommand();
		LbUtils.getContext().getOutputStream().flush();
	}


	public static void ChangeLogSyncCommand() throws Exception {
		LbUtils.getCommand().runCommand();
	}


	/**
	 * @sql
	 */
	public static void ChangeLogSyncSqlCommand() throws Exception {
		setupOutFileRun();
	}


	/**
	 * With a null or empty OUTPUT_FILE the command runs with its default output. Otherwise the
	 * path is resolved against the context's current directory by prependCD, and FileOutputStream
	 * creates or truncates that file before the run.
	 */
	private static void setupOutFileRun() throws Exception {
		String outFile = (String) LbUtils.getCommand().getOptionValue(LBOptions.Options.OUTPUT_FILE);
		if (null == outFile || outFile.isEmpty()) {
			LbUtils.getCommand().runCommand();
		} else {
			FileOutputStream writer = new FileOutputStream(LbUtils.getContext().prependCD(((String) LbUtils.getCommand().getOptionValue(LBOptions.Options.OUTPUT_FILE))));
			try {
			// The output has to be placed on the command scope before runCommand, or the run would
			// write to its default destination instead of the file.
			LbUtils.getCommand().getCommandScope().setOutput(writer);
			LbUtils.getCommand().runCommand();
			} finally {
			// Close failures are swallowed so the command result stands; the stream is closed
			// even if runCommand throws.
			try {
				writer.flush();
				writer.close();
			} catch (Exception e) {
				//ignore
			}
			}
		}
	}

	public static void ChangeLogSyncToTagCommand() throws Exception {
		LbUtils.getCommand().runCommand();
	}

	/**
	 * @sql
	 */
	public static void ChangeLogSyncToTagSqlCommand() throws Exception{
		setupOutFileRun();
	}


	public static void ClearCheckSumsCommand() throws Exception {
		LbUtils.getCommand().runCommand();
	}

	public static void DataCommand() throws Exception{
		setupOutFileRun();
	}


	public static void DbDocCommand() throws Exception {
		LbUtils.getCommand().runCommand();
	}

	/**
	 * Compares the command's own connection (source) with a reference database opened from the
	 * REFERENCE_* options and renders the differences as changelog text in UTF-8. Catalog,
	 * tablespace and schema are left out of the generated changes. The text is written to
	 * OUTPUT_FILE when that is set, else reported directly.
	 */
	public static void DiffChangelogCommand() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Autoflush is on, and the stream writes into the in-memory buffer that is turned into the
		// result string after the databases are closed.
		PrintStream printStream=    new PrintStream(out, true, StandardCharsets.UTF_8);

		String outFile = (String) LbUtils.getCommand().getOptionValue(LBOptions.Options.OUTPUT_FILE);
		Liquibase liquibase = getLiquibase();

        Database sourceDb = DatabaseFactory.getInstance().findCorrectDatabaseImplementation(LbUtils.getCommand().getConn());
        Database targetDb= getTargetDb();
        try {

        // DIFF_TYPES limits which object types are compared; getSnapshotTypesSet returns null when
        // the option is absent or empty.
        DiffResult diffResult = liquibase.diff(
                sourceDb,
                targetDb,
                new CompareControl(getSnapshotTypesSet(  (String) LbUtils.getCommand().getOptionValue(LBOptions.Options.DIFF_TYPES))));

        DiffOutputControl diffOutputControl = new DiffOutputControl();
        diffOutputControl.setObjectChangeFilter(getObjectChangeFilter());
        diffOutputControl.setIncludeCatalog(false);
        diffOutputControl.setIncludeTablespace(false);
        diffOutputControl.setIncludeSchema(false);

		DiffToChangeLog diffToChangeLog = new DiffToChangeLog(diffResult, diffOutputControl);
		diffToChangeLog.print(printStream);
		// Closing the print stream flushes it, so the buffer is complete when it is read below.
		printStream.close();
        } finally {
        // The Liquibase instance and both databases are closed before the text is written, also
        // when the diff, filter setup or printing throws.
        liquibase.close();
        targetDb.close();
        sourceDb.close();
        }
		String ret =  out.toString(StandardCharsets.UTF_8);
		// When a file is written, the path returned by writeFile goes into the FILE_GENERATED
		// message instead of the changelog text itself.
		if(outFile!=null && !outFile.isEmpty()) {
			String file = LbFileUtils.writeFile(LbUtils.getContext(), outFile, ret);
			LbUtils.report(Messages.format("FILE_GENERATED", file));
		} else {
			LbUtils.report(ret);
		}
	}

    /**
     * Builds a Liquibase instance from CHANGELOG_FILE, the resource accessor stored in the
     * command's scope values and the command's connection, with an OracleChangeExecListener
     * attached. Each optional setting is applied only when its option is neither null nor the
     * empty string.
     */
    private static Liquibase getLiquibase() throws LiquibaseException {
        Liquibase liquibase = new Liquibase((String) LbUtils.getCommand().getOptionValue(LBOptions.Options.CHANGELOG_FILE),
                (ResourceAccessor) LbUtils.getCommand().getScopeValues().get(Scope.Attr.resourceAccessor.name()), LbUtils.getCommand().getConn());
        liquibase.setChangeExecListener(new OracleChangeExecListener());
        if(!(LbUtils.getCommand().getOptionValue(LBOptions.Options.LIQUIBASE_SCHEMA_NAME) ==null) &&
                !"".equals(LbUtils.getCommand().getOptionValue(LBOptions.Options.LIQUIBASE_SCHEMA_NAME))) {
            // The same LIQUIBASE_SCHEMA_NAME value is used as both default schema and default
            // catalog.
            liquibase.getDatabase().setDefaultSchemaName((String) LbUtils.getCommand().getOptionValue(LBOptions.Options.LIQUIBASE_SCHEMA_NAME));
            liquibase.getDatabase().setDefaultCatalogName((String) LbUtils.getCommand().getOptionValue(LBOptions.Options.LIQUIBASE_SCHEMA_NAME));
        }
        if (!(LbUtils.getCommand().getOptionValue(LBOptions.Options.DATABASE_CHANGELOG_TABLE_NAME) == null) &&
                !"".equals(LbUtils.getCommand().getOptionValue(LBOptions.Options.DATABASE_CHANGELOG_TABLE_NAME))) {
            liquibase.getDatabase().setDatabaseChangeLogTableName((String) LbUtils.getCommand().getOptionValue(LBOptions.Options.DATABASE_CHANGELOG_TABLE_NAME));
            // The lock table name is the changelog table name with "LOCK" appended and no
            // separator, so "MY_LOG" gives "MY_LOGLOCK".
            liquibase.getDatabase().setDatabaseChangeLogLockTableName(LbUtils.getCommand().getOptionValue(LBOptions.Options.DATABASE_CHANGELOG_TABLE_NAME)+"LOCK");
        }
        if(!(LbUtils.getCommand().getOptionValue(LBOptions.Options.OUTPUT_DEFAULT_SCHEMA) == null) &&
                !"".equals(LbUtils.getCommand().getOptionValue(LBOptions.Options.OUTPUT_DEFAULT_SCHEMA))) {
            // The option value is cast to Boolean here, while the check above compares it with an
            // empty String.
            liquibase.getDatabase().setOutputDefaultSchema((Boolean) LbUtils.getCommand().getOptionValue( LBOptions.Options.OUTPUT_DEFAULT_SCHEMA));
        }
        return liquibase;
    }

    /**
     * Opens a new JDBC connection through DriverManager from the reference URL, user name and
     * password; DiffChangelogCommand closes it through targetDb.close() in its finally block.
     */
    private static Database getTargetDb() throws DatabaseException, SQLException {
        JdbcConnection targetConn= new JdbcConnection(DriverManager.getConnection((String)LbUtils.getCommand().getOptionValue(LBOptions.Options.REFERENCE_URL),
                (String)LbUtils.getCommand().getOptionValue(LBOptions.Options.REFERENCE_USERNAME),
                (String)LbUtils.getCommand().getOptionValue(LBOptions.Options.REFERENCE_PASSWORD)));
        return DatabaseFactory.getInstance().findCorrectDatabaseImplementation(targetConn);
    }
    /**
     * Turns a comma-separated type list into Liquibase snapshot types: " table , view " is split
     * and trimmed to "table" and "view", rejoined as "table,view" and parsed. A null or empty
     * input gives null.
     */
    private static Set<Class<? extends DatabaseObject>> getSnapshotTypesSet(String rawtypes) {
        String[] snapshotTypes = splitAndTrim(rawtypes);
        if(snapshotTypes==null || snapshotTypes.length==0||snapshotTypes [0]==null) {
            return null;
        }
        return DatabaseObjectFactory.getInstance().parseTypes(StringUtil.join(snapshotTypes, ","));
    }

    /**
     * INCLUDE_OBJECTS and EXCLUDE_OBJECTS are mutually exclusive; setting both raises
     * LB_BAD_FILTER. Whichever one is set is upper-cased before use, so "emp" becomes "EMP". Only
     * null counts as unset, so an empty string still yields a filter of that type. With neither
     * set, the filter has a null type and an empty pattern.
     */
    private static ObjectChangeFilter getObjectChangeFilter() throws LiquibaseException {
		String excludeObjects = (String) LbUtils.getCommand().getOptionValue(LBOptions.Options.EXCLUDE_OBJECTS) ;
		String includeObjects= (String) LbUtils.getCommand().getOptionValue(LBOptions.Options.INCLUDE_OBJECTS);
		if (excludeObjects != null && includeObjects != null) {
			throw new LiquibaseException(Messages.getString("LB_BAD_FILTER"));
		} else if (excludeObjects != null) {
			return new StandardObjectChangeFilter(StandardObjectChangeFilter.FilterType.EXCLUDE, excludeObjects.toUpperCase());
		} else if (includeObjects != null) {
			return new StandardObjectChangeFilter(StandardObjectChangeFilter.FilterType.INCLUDE, includeObjects.toUpperCase());
		}
		return new StandardObjectChangeFilter(null, "");
	}
	/**
	 * Splits on commas and trims each piece, keeping empty pieces, so "a,,b" gives "a", "" and
	 * "b". A null or empty input returns null, not an empty array.
	 */
	private static String[] splitAndTrim(String string) {
		if (string == null || string.isEmpty()) {
			return null;
		}

		String[] result = string.split(",");
		for (int i = 0; i < result.length; i++) {
			result[i] = result[i].trim();
		}
		return result;
	}


	public static void DiffCommand() throws Exception {
		setupOutFileRun();
	}


	public static void DropAllCommand() throws Exception {
		LbUtils.getCommand().runCommand();
	}


	public static void FutureRollbackCountSqlCommand() throws Exception {
		setupOutFileRun();
	}


	public static void FutureRollbackSqlCommand() throws Exception {
		setupOutFileRun();
	}


	public static void FutureRollbackTagSqlCommand() throws Exception {
		setupOutFileRun();
	}


	public static void GenerateChangelogCommand() throws Exception {
		setupOutFileRun();
	}


	public static void ListLocksCommand() throws Exception {
		LbUtils.getCommand().runCommand();
	}


	public static void MarkNextChangesetRanCommand() throws Exception {
		LbUtils.getCommand().runCommand();
	}


	/**
	 * @sql
	 */
	public static void MarkNextChangesetRanSqlCommand() throws Exception {
		setupOutFileRun();
	}


	public static void ReleaseLocksCommand() throws Exception {
		LbUtils.getCommand().runCommand();
	}


	public static void RollbackCommand() throws Exception {
		LbUtils.getCommand().runCommand();
	}

	
	/**
	 * @sql
	 */
	public static void RollbackSqlCommand() throws Exception {
		setupOutFileRun();
	}


	public static void RollbackCountCommand() throws Exception {
		LbUtils.getCommand().runCommand();
	}


	/**
	 * @sql
	 */
	public static void RollbackCountSqlCommand() throws Exception {
		setupOutFileRun();
	}


	public static void RollbackToDateCommand() throws Exception {
		LbUtils.getCommand().runCommand();
	}


	/**
	 * @sql
	 */
	public static void RollbackToDateSqlCommand() throws Exception {
		setupOutFileRun();
	}

	public static void SnapShotCommand() throws Exception {
		setupOutFileRun();
	}

	public static void SnapShotReferenceCommand() throws Exception {
		LbUtils.getCommand().runCommand();
	}

	
	public static void StatusCommand() throws Exception {
		// VERBOSE is set to true on every status run before the command executes.
		LbUtils.getCommand().addArgumentValue("VERBOSE", true);
		LbUtils.getCommand().runCommand();
	}


	public static void TagCommand() throws Exception {
		LbUtils.getCommand().runCommand();
	}


	public static void TagExistsCommand() throws Exception {
		LbUtils.getCommand().runCommand();
	}


	/**
	 * @sql
	 */
	public static void UnexpectedChangessetsCommand() throws Exception {
		setupOutFileRun();
	}


	public static void UpdateCommand() throws Exception {
		// Calls createUpdateLogTable through ActionLogTableManager on the command's database
		// before the update runs; UpdateCountCommand and UpdateToTagCommand do the same step in
		// the same order.
		ActionLogTableManager tm = new ActionLogTableManager(LbUtils.getCommand().getDb());
		tm.createUpdateLogTable();

		LbUtils.getCommand().runCommand();
	}

	/**
	 * @sql
	 */
	public static void UpdateSqlCommand() throws Exception {
		setupOutFileRun();
	}
	

	public static void UpdateCountCommand() throws Exception {
		ActionLogTableManager tm = new ActionLogTableManager(LbUtils.getCommand().getDb());
		tm.createUpdateLogTable();
		
		LbUtils.getCommand().runCommand();
	}


	/**
	 * @sql
	 */
	public static void UpdateCountSqlCommand() throws Exception {
		setupOutFileRun();
	}


	public static void UpdateTestingRollbackCommand() throws Exception {
		setupOutFileRun();
	}


	public static void UpdateToTagCommand() throws Exception {
		ActionLogTableManager tm = new ActionLogTableManager(LbUtils.getCommand().getDb());
		tm.createUpdateLogTable();
		
		LbUtils.getCommand().runCommand();
	}


	/**
	 * @sql
	 */
	public static void UpdateToTagSqlCommand() throws Exception {
		setupOutFileRun();
	}


	public static void ValidateCommand() throws Exception {
		LbUtils.getCommand().runCommand();
	}


	/**
	 * Groups the ran changesets into deployments by consecutive deployment ID in the order
	 * getRanChangeSets returns them, printing each group when a different ID appears and the final
	 * group after the loop. For IDs A, A, B, the report for A with two changesets is printed when
	 * B is reached, then B's after the loop. Objects.equals lets changesets with null IDs group
	 * together.
	 */
	public static void HistoryCommand() throws Exception{
		StringWriter sw = new StringWriter();
		PrintWriter output = new PrintWriter(sw);
		Liquibase lb = getLiquibase();


		Database database = lb.getDatabase();


		ChangeLogHistoryService historyService = ChangeLogHistoryServiceFactory.getInstance().getChangeLogService(database);
		DeploymentHistory deploymentHistory = new DeploymentHistory();

		DeploymentDetails deployment = null;

		// write adds no line break, hence the separator written explicitly after the header.
		output.write("Liquibase History for " + database.getConnection().getURL());
		output.write(System.lineSeparator());
		for (RanChangeSet ranChangeSet : historyService.getRanChangeSets()) {
			final String thisDeploymentId = ranChangeSet.getDeploymentId();
			// A new group starts for the first changeset and whenever the ID differs from the
			// current group's, which is the ID of that group's first changeset.
			if ((deployment == null) || !Objects.equals(thisDeploymentId, deployment.getDeploymentId())) {
				if (deployment != null) {
					deployment.printReport(output);
				}
				deployment = new DeploymentDetails();
				deploymentHistory.deployments.add(deployment);
			}
			deployment.changeSets.add(ranChangeSet);

		}
			// last deployment
		if (deployment == null) {
			// An empty history prints this line in place of any deployment report, which also
			// keeps printReport from running on an empty group.
			output.println("No changesets deployed");
		} else {
			deployment.printReport(output);
		}
		output.flush();
		lb.close();
		LbUtils.report(sw.toString());
	}

	/**
	 * Captures APEX objects through getApexChangeLogs and writes each result to a file named by
	 * its key, except the DEFAULT_SCREEN_OUTPUT_NAME entry. It then keeps one row per run of
	 * consecutive equal work IDs, the last row of that run, and passes them to the generated
	 * controller file, whose FILE_GENERATED message is returned. When nothing is captured, NO_APEX
	 * is written and null returned.
	 */
	public static String GenerateApexObjectCommand(Connection conn) throws Exception {
		//Collects all the required details about the APEX objects for input into the XML constructor
		LinkedHashMap<String, APEXExport.RowDetails> changes = getApexChangeLogs(LbUtils.getCommand(), conn);
		if(null == changes || changes.isEmpty()){
			LbUtils.getContext().write(Messages.format("NO_APEX"));
			return null;
		}
        List<String> cKeys = new LinkedList<>(changes.keySet());
        LinkedList<APEXExport.RowDetails> install_files = new LinkedList<>();
        // lastRow starts at the first entry, whatever its key, and skipped entries never replace
        // it.
        APEXExport.RowDetails lastRow = changes.get(cKeys.get(0));

		for(Map.Entry<String,APEXExport.RowDetails> entry : changes.entrySet()){
			String key = entry.getKey();
            APEXExport.RowDetails curRow = entry.getValue();
			if(key.equals(LBOptions.DEFAULT_SCREEN_OUTPUT_NAME)){
				continue;
			}
			File file = Paths.get(key).toFile();
			LbFileUtils.writeFile(LbUtils.getContext(), file.toString(), entry.getValue().getContents());

			// For work IDs 1, 1, 2, reaching the row with ID 2 adds the second row with ID 1; the
			// row with ID 2 is added after the loop.
			if(!Objects.equals(lastRow.getWorkId(), curRow.getWorkId())){
				install_files.add(lastRow);
			}
            lastRow = curRow;
		}
		install_files.add(lastRow);

		return Messages.format("FILE_GENERATED", LbFileUtils.writeApexInstallFile(LbUtils.getContext(),
				LBOptions.APEX_CONTROLLER_NAME, ApexUtils.genApexController(install_files, conn), null, null));
	}

	/**
	 * Wraps the parsed command in a MutableCommand and configures the exporter with the context,
	 * connection and context output stream before doCapture; the setters must run first, as the
	 * capture uses them. The result map's keys are used by the caller as file paths.
	 */
	private static LinkedHashMap<String, APEXExport.RowDetails> getApexChangeLogs(ActiveCommand command, Connection conn) throws Exception {
		APEXExport apexExport = new APEXExport(new MutableCommand(command.getParsedCommand()), true);
		apexExport.setCtx(LbUtils.getContext());
		apexExport.setConnection(conn);
		apexExport.setOutStream(LbUtils.getContext().getOutputStream());
		apexExport.doCapture();
		return apexExport.getResults();
	}

	public static void GenerateControlFileCommand() throws Exception{
		// The CHANGELOG_FILE option is resolved to a path through the context before the master
		// log is written there.
		final Path path = LbFileUtils.getPath(LbUtils.getContext(), (String)LbUtils.getCommand().getOptionValue(LBOptions.Options.CHANGELOG_FILE));
		SchemaGenerator.writeMasterLog(path);
		LbUtils.getContext().write(Messages.format("CONTROLLER_CREATED", path.toString()));
	}

	/**
	 * The file name combines OBJECT_NAME and OBJECT_TYPE and is lower-cased as a whole, so EMP and
	 * TABLE give "emp_table.xml". Unlike the ORDS methods, the changelog is written without an
	 * emptiness check and the bare path from writeFile is returned.
	 */
	public static String GenerateDbObjectCommand(Connection conn) throws Exception{
		SchemaGenerator gen = new SchemaGenerator();
		String change = gen.getChangeLog();

		String fileName = (LbUtils.getCommand().getOptionValue(LBOptions.Options.OBJECT_NAME) + "_" + LbUtils.getCommand().getOptionValue(LBOptions.Options.OBJECT_TYPE) +".XML").toLowerCase();

		return LbFileUtils.writeFile(LbUtils.getContext(), fileName, change);

	}

	/**
	 * A null or empty module changelog returns null and writes nothing. The module name is not
	 * lower-cased, so module "hr" gives "ords_rest_module_hr.xml".
	 */
	public static String GenerateOrdsModuleCommand(Connection conn) throws Exception{
		SchemaGenerator gen = new SchemaGenerator();
		String change = gen.getOrdsModuleChangeLog();
		if(null == change || change.isEmpty()){
			return null;
		}

		String module = (String)LbUtils.getCommand().getOptionValue(LBOptions.Options.MODULE_NAME);

		String fileName = "ords_rest_module_" + module + ".xml";

		return Messages.format("FILE_GENERATED", LbFileUtils.writeFile(LbUtils.getContext(), fileName, change));
	}

	/**
	 * A null or empty schema changelog returns null and writes nothing; otherwise the fixed name
	 * "ords_rest_schema.xml" is written and reported in a FILE_GENERATED message.
	 */
	public static String GenerateOrdsSchemaCommand(Connection conn) throws Exception{
		SchemaGenerator gen = new SchemaGenerator();
		String change = gen.getOrdsSchemaChangeLog();
		if(null == change || change.isEmpty()){
			return null;
		}

		String fileName = "ords_rest_schema.xml";

		return Messages.format("FILE_GENERATED", LbFileUtils.writeFile(LbUtils.getContext(), "ords_rest_schema.xml", change));
	}

    public static void GenerateSchemaCommand() throws Exception {
        SchemaGenerator gen = new SchemaGenerator();
        gen.doSchemaExport(true);
    }

    /**
     * Holds the changesets of one deployment in history order; the deployment ID is taken from the
     * first one, and null is returned while the list is empty.
     */
    private static class DeploymentDetails {

        public List<RanChangeSet> changeSets = new ArrayList<>();

        public DeploymentDetails() {
        }

        public String getDeploymentId() {
            if (changeSets.isEmpty()) {
                return null;
            }
            return changeSets.get(0).getDeploymentId();
        }

        /**
         * Expects at least one changeset, since the first is read unconditionally. A duration is
         * shown only for two or more changesets: the last execution time minus the first, in
         * seconds, so 2500 ms prints as "2.5s". Each changeset is then listed, indented two
         * spaces, followed by a blank line.
         */
        public void printReport(PrintWriter output) {
            DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
            String executionTime = null;
            RanChangeSet firstChangeSet = (RanChangeSet) changeSets.get(0);
            if ((changeSets.size() > 1)) {
                RanChangeSet last  = changeSets.get(changeSets.size() - 1);
                long executionMs = last.getDateExecuted().getTime() - firstChangeSet.getDateExecuted().getTime();
                executionTime = executionMs / 1000F + "s";
            }

            StringBuilder message = new StringBuilder()
                    .append("- Database updated at ")
                    .append(dateFormat.format((firstChangeSet).getDateExecuted()));
            message.append(". Applied ").append(changeSets.size()).append(" changeset(s)");
            if (executionTime != null) {
                message.append(" in ").append(executionTime);
            }
            message
                    .append(", DeploymentId: ").append((firstChangeSet).getDeploymentId());

            output.println(message);
            for (RanChangeSet changeSet : changeSets) {
                output.println("  " + changeSet.toString());
            }
            output.println("");
        }
    }

    /**
     * Collects the deployments HistoryCommand builds; toString reports only their count, such as
     * "3 past deployments".
     */
    private static class DeploymentHistory {

        public final List<DeploymentDetails> deployments = new ArrayList<>();

        public DeploymentHistory() {
        }

        @Override
        public String toString() {
            return deployments.size() + " past deployments";
        }
    }

    private static String pad(int howMany) {
        // Negative counts are clamped to zero, so pad(-2) is "" and pad(3) is three spaces.
        return " ".repeat(Math.max(0, howMany));
    }

}
