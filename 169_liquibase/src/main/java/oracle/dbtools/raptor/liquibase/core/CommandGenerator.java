package oracle.dbtools.raptor.liquibase.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import liquibase.Liquibase;
import liquibase.changelog.RanChangeSet;
import liquibase.database.Database;
import liquibase.database.DatabaseFactory;
import liquibase.database.jvm.JdbcConnection;
import liquibase.diff.output.ObjectChangeFilter;
import liquibase.diff.output.StandardObjectChangeFilter;
import liquibase.exception.DatabaseException;
import liquibase.exception.LiquibaseException;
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
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.LBOptions;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.Messages;

/**
 * Utility class that runs the Liquibase commands and the generation commands.
 *
 */

public class CommandGenerator {
	
	private CommandGenerator(){
		
	}
	
	/** Calculate checksums */
	public static void calculateCheckSumCommand() throws Exception {
		
		LbUtils.getCommand().runCommand();
		LbUtils.getContext().getOutputStream().flush();
	}
	
	/** Marks change sets as run */
	public static void changeLogSyncCommand() throws Exception {
		
		LbUtils.getCommand().runCommand();		
	}
	
	/** Generate SQL to mark change sets as ran */
	public static void changeLogSyncSqlCommand() throws Exception {
		setupOutFileRun();
	}
	
	/** Sets up run with output to a file if -output-file is not provided then tell the runner to print to console
	 * @throws Exception 
	 *  */
	private static void setupOutFileRun() throws Exception
	{
		String outFile = (String) LbUtils.getCommand().getOptionValue(LBOptions.Options.OUTPUT_FILE);
		if (null == outFile || outFile.isEmpty()) {
			LbUtils.getCommand().runCommand();
		} else {
			// The output file option is resolved through the context, so a relative name resolves
			// against it rather than the process directory.
			outFile = LbFileUtils.getFileString(LbUtils.getContext(), outFile);
			// The output stream must be set on the command scope before runCommand, so Liquibase
			// output goes to the file instead of the console.
			FileOutputStream writer = new FileOutputStream(outFile);			
			//write Liquibase output to this stream
			try {
				LbUtils.getCommand().getCommandScope().setOutput(writer);
				LbUtils.getCommand().runCommand();
			} finally {
				//now flush this
				try {
					writer.flush();
					writer.close();
				} catch (Exception ioe)  {
					//an attempt to ensure flush
				}
			}
			LbUtils.getContext().write(Messages.format("FILE_GENERATED",outFile));			
		}
	}
	
	/** Marks change sets up to a specified tag as ran */
	public static void changeLogSyncToTagCommand() throws Exception {
		
		LbUtils.getCommand().runCommand();
		
		
	}
	
	/** Generate SQL to mark change sets up to a specified tag as ran */
	public static void changeLogSyncToTagSqlCommand() throws Exception {
		
		setupOutFileRun();
	}
	
	/** Clear all checksums and forces md5sum recalculation */
	public static void clearCheckSumsCommand() throws Exception {
		
		LbUtils.getCommand().runCommand();
		
	}
	
	/** Export data in CSV format into output-directory */
	public static void dataCommand() throws Exception {
		
		//need to convert relative to absolute
    	String outputDir = (String) LbUtils.getCommand().getOptionValue(LBOptions.Options.DATA_OUTPUT_DIRECTORY);
    	// When no directory is given, the option is left untouched and the run goes straight to
    	// the output-file handling.
    	if (null != outputDir && !"".equals(outputDir)) {
        	File directory = new File(outputDir);
        	// A relative directory is resolved against LbUtils.getCWD(), not the JVM working
        	// directory.
        	if (!directory.isAbsolute()) {
                directory = new File(LbUtils.getCWD(), outputDir);
            }
        	// The canonical path is computed before the directory exists, so the error messages
        	// and the stored option both show the resolved location.
        	String absolutePath = directory.getCanonicalFile().getPath();
        	if (!directory.exists()) {
                 if (!directory.mkdirs()) {
                     throw new Exception(Messages.format("LB_DATA_OUTPUT_DIRECTORY_CREATION_FAILED",
                    		 absolutePath));
                 }
            } else if (!directory.isDirectory()) {
                throw new Exception(Messages.format("LB_DATA_OUTPUT_DIRECTORY_NOT_A_DIRECTORY",
                		absolutePath));
            }
            // The absolute path is written both to the option and to the command scope argument,
            // so both places see the same directory.
            LbUtils.getCommand().setOptionValue(LBOptions.Options.DATA_OUTPUT_DIRECTORY,absolutePath);
          	LbUtils.getCommand().getCommandScope().addArgumentValue("dataOutputDirectory", absolutePath);
        }
		setupOutFileRun();
	}

	/** Generates HTML formatted documentation for database objects */
	public static void dbDocCommand() throws Exception {
		//see dataCommand for comments
		String outputDir = (String) LbUtils.getCommand().getOptionValue(LBOptions.Options.OUTPUT_DIRECTORY);
    	// Unlike dataCommand, a null option is not checked here, and the path is absolute but not
    	// canonical.
    	File directory = new File(outputDir);
    	if (!directory.isAbsolute()) {
            directory = new File(LbUtils.getCWD(), outputDir);
        }
    	String absolutePath = directory.getAbsolutePath();
    	if (!directory.exists()) {
             if (!directory.mkdirs()) {
                 throw new Exception(Messages.format("LB_DBDOC_DIRECTORY_CREATION_FAILED",
                		 absolutePath));
             }
         } else if (!directory.isDirectory()) {
             throw new Exception(Messages.format("LB_DBDOC_NOT_A_DIRECTORY",
            		 absolutePath));
         }
        LbUtils.getCommand().setOptionValue(LBOptions.Options.OUTPUT_DIRECTORY,absolutePath);
      	LbUtils.getCommand().getCommandScope().addArgumentValue("outputDirectory", absolutePath);
        LbUtils.getCommand().runCommand();
		
	}
	
	/** Generates Liquibase changelog define the differences between URL/Username and the the reference database */
	public static void diffChangelogCommand() throws Exception {
		setupOutFileRun();
	}
	
	/**
     * Creates a new Liquibase object for working with methods that require a database and changelog file.
     */
    private static Liquibase getLiquibase() throws LiquibaseException {
        // Liquibase
        Liquibase liquibase;
        liquibase = new Liquibase(
                (String) LbUtils.getCommand().getOptionValue(LBOptions.Options.CHANGELOG_FILE),
                LbUtils.getCommand().getSpa(),
                LbUtils.getLbConnection()
        );
        
        liquibase.setChangeExecListener(new OracleChangeExecListener());
        
        // Update Liquibase settings

        // setDefaultSchemaName
        if (LbUtils.getCommand().getOptionValue(LBOptions.Options.LIQUIBASE_SCHEMA_NAME) != null &&
                !"".equals(LbUtils.getCommand().getOptionValue(LBOptions.Options.LIQUIBASE_SCHEMA_NAME))) {
            // The same option is used for both the default schema and the default catalog name.
            liquibase.getDatabase().setDefaultSchemaName(
                    (String) LbUtils.getCommand().getOptionValue(LBOptions.Options.LIQUIBASE_SCHEMA_NAME));
            liquibase.getDatabase().setDefaultCatalogName(
                    (String) LbUtils.getCommand().getOptionValue(LBOptions.Options.LIQUIBASE_SCHEMA_NAME));
        }

        // setDatabaseChangeLogTableName
        if (LbUtils.getCommand().getOptionValue(LBOptions.Options.DATABASE_CHANGELOG_TABLE_NAME) != null &&
                !"".equals(LbUtils.getCommand().getOptionValue(LBOptions.Options.DATABASE_CHANGELOG_TABLE_NAME))) {
            liquibase.getDatabase().setDatabaseChangeLogTableName(
                    (String) LbUtils.getCommand().getOptionValue(LBOptions.Options.DATABASE_CHANGELOG_TABLE_NAME));
            // The lock table name is the changelog table name with "LOCK" appended directly, no
            // separator. Example: MY_LOG gives MY_LOGLOCK.
            liquibase.getDatabase().setDatabaseChangeLogLockTableName(
                    LbUtils.getCommand().getOptionValue(LBOptions.Options.DATABASE_CHANGELOG_TABLE_NAME) + "LOCK");
        }

        // setOutputDefaultSchema
        if (LbUtils.getCommand().getOptionValue(LBOptions.Options.OUTPUT_DEFAULT_SCHEMA) != null &&
                !"".equals(LbUtils.getCommand().getOptionValue(LBOptions.Options.OUTPUT_DEFAULT_SCHEMA))) {
            // This cast assumes the option holds a Boolean. Any other non-empty type throws
            // ClassCastException.
            liquibase.getDatabase().setOutputDefaultSchema(
                    (Boolean) LbUtils.getCommand().getOptionValue(LBOptions.Options.OUTPUT_DEFAULT_SCHEMA));
        }

        return liquibase;
    }
    
	private static Database getTargetDb() throws DatabaseException, SQLException {
        JdbcConnection targetConn = new JdbcConnection(
                DriverManager.getConnection((String) LbUtils.getCommand().getOptionValue(LBOptions.Options.REFERENCE_URL),
                (String) LbUtils.getCommand().getOptionValue(LBOptions.Options.REFERENCE_USERNAME),
                (String) LbUtils.getCommand().getOptionValue(LBOptions.Options.REFERENCE_PASSWORD)
                ));
        return DatabaseFactory.getInstance().findCorrectDatabaseImplementation(targetConn);
    }
    
    private static Set<Class<? extends DatabaseObject>> getSnapshotTypesSet(String rawtypes){
    	String[] snapshotTypes = splitAndTrim(rawtypes);
    	// Guards against a list with no usable entry. splitAndTrim returns an empty array for null
    	// or empty input.
    	if (snapshotTypes.length == 0 || snapshotTypes[0] == null) {
    		return Collections.emptySet();
    	}
    	// The trimmed names are joined back with commas so the factory gets one list without the
    	// spaces around each entry. Example: " table , view" becomes "table,view".
    	return DatabaseObjectFactory.getInstance().parseTypes(StringUtil.join(snapshotTypes,","));
    }
    private static ObjectChangeFilter getObjectChangeFilter() throws LiquibaseException{
    	String excludeObjects = (String) LbUtils.getCommand().getOptionValue(LBOptions.Options.EXCLUDE_OBJECTS);
    	String includeObjects = (String) LbUtils.getCommand().getOptionValue(LBOptions.Options.INCLUDE_OBJECTS);
    	// Include and exclude filters cannot be combined, so giving both is rejected before any
    	// filter is built.
    	if (excludeObjects != null && includeObjects != null) {
    		throw new LiquibaseException(Messages.getString("LB_BAD_FILTER"));
    	} else if (excludeObjects != null) {
    		// The filter text is upper-cased before it is applied.
    		return new StandardObjectChangeFilter(StandardObjectChangeFilter.FilterType.EXCLUDE, excludeObjects.toUpperCase());
    	} else if (includeObjects != null) {
    		return new StandardObjectChangeFilter(StandardObjectChangeFilter.FilterType.INCLUDE, includeObjects.toUpperCase());
    	}else {
    		// With neither option set, a filter is returned anyway, built with no type and an
    		// empty pattern, so callers never get null.
    		return new StandardObjectChangeFilter(null, "");
    	}
    }
    private static String[] splitAndTrim(String string) {
        if (string == null || string.isEmpty()) {
            return new String[0];
        }

        // Empty entries between commas are kept as empty strings after trimming. Trailing empty
        // entries are dropped by String.split.
        String[] result = string.split(",");
        for (int i = 0; i < result.length; i++) {
            result[i] = result[i].trim();
        }
        return result;
    }
	/** Generates Liquibase changelog to define the differences between two databases */
	public static void diffCommand() throws Exception {
		setupOutFileRun();
	}
		
	/** For each object, perform drop all on its schema if the connection has sufficient privileges */
	public static void dropAllCommand() throws Exception {
		
		LbUtils.getCommand().runCommand();
		
	}
	
	/** Generates SQL to roll back the given number of change sets after the changelog has been applied */
	public static void futureRollbackCountSqlCommand() throws Exception {
		setupOutFileRun();
	}
	
	/** Generates SQL to roll back the database to the current state after the changelog has been applied */
	public static void futureRollbackSqlCommand() throws Exception {
		setupOutFileRun();
	}
	
	/** Generates SQL to roll back the database to the current state after the changelog has been applied up to a tag */
	public static void futureRollbackTagSqlCommand() throws Exception {
		setupOutFileRun();
	}
	
	/** Writes Changelog XML to copy the current state of the database */
	public static void generateChangelogCommand() throws Exception {
		setupOutFileRun();
	}
	
	/** Lists locks on the database */
	public static void listLocksCommand() throws Exception {
		LbUtils.getCommand().runCommand();
	}
	
	/** Mark the next change set as executed in the database */
	public static void markNextChangesetRanCommand() throws Exception {
		
		LbUtils.getCommand().runCommand();		
	}
	
	/** Generate SQL to mark the next change set as executed in the database */
	public static void markNextChangesetRanSqlCommand() throws Exception {
		setupOutFileRun();
	}
	
	/** Releases all locks on the database  */
	public static void releaseLocksCommand() throws Exception {
		
		LbUtils.getCommand().runCommand();
	}
	
	/** Rolls back the database changes to a previous state */
	public static void rollbackCommand() throws Exception {
		
		LbUtils.getCommand().runCommand();
	}
	
	/** Generates SQL to roll back the database to a previous state  */
	public static void rollbackSqlCommand() throws Exception {
		setupOutFileRun();
	}
	
	/** Rolls back the database changes to a previous state by the number of change sets  */
	public static void rollbackCountCommand() throws Exception {
		
		LbUtils.getCommand().runCommand();
		
	}
	
	/** Generates SQL to roll back the database by the number of change sets  */
	public static void rollbackCountSqlCommand() throws Exception {
		
		setupOutFileRun();
	}

	/** Reverts the database to changes before the specified date */
	public static void rollbackToDateCommand() throws Exception {
		
		LbUtils.getCommand().runCommand();
		
	}
	
	/** Generates SQL to revert the database to changes before the specified date */
	public static void rollbackToDateSqlCommand() throws Exception {
		
		setupOutFileRun();
	}
	
	/** Sets a Liquibase parameter, or resets all of them */
	public static void setCommand(ParsedCommand command) throws IOException {
		String name = (String)command.getParameterValue(LBOptions.Options.PARAMETER);
		String value = (String)command.getParameterValue(LBOptions.Options.VALUE);
		final List<String> pList = Arrays.asList(new String[]{"ON", "OFF"});
		final List<String> engines = Arrays.asList(new String[]{"JDBC", "SQLCL"});
		final List<String> parms = Arrays.asList(LBOptions.parameters);
		// RESET resets all parameters only when the value is ON. Any other value falls through,
		// and since RESET is not in the engine check, it is then matched against the parameter
		// list.
		if ("RESET".equalsIgnoreCase(name) && "ON".equalsIgnoreCase(value)) {
			LbUtils.resetParameters();
		} else if ("ENGINE".equalsIgnoreCase(name) && engines.contains(value)) {
			LbUtils.setParameter(name.toUpperCase(),value);
		} else if ("ENGINE".equalsIgnoreCase(name) && !engines.contains(value)){
			LbUtils.getContext().writeln("Invalid value for ENGINE must be JDBC or SQLCL");
		} else if (parms.contains(name) && pList.contains(value)) {
			LbUtils.setParameter(name.toUpperCase(),value);
		} else if (parms.contains(name) && !pList.contains(value)) {
			LbUtils.getContext().writeln("Invalid value for " + name.toUpperCase() + " must be ON or OFF");
		} else {
			LbUtils.getContext().writeln("Invalid parameter was specified");
		}
		return;
	}
	
	/** Shows the Liquibase parameters */
	public static void showCommand() throws IOException {
		LbUtils.showParameters();
	}
	
	/** Captures the current state of the database */
	public static void snapShotCommand() throws Exception {
		setupOutFileRun();
	}
	
	/** Captures the current state of the reference database */
	public static void snapShotReferenceCommand() throws Exception {
		LbUtils.getCommand().runCommand();
	}
	
	/** Shows the status of the changelog against the database, verbosely */
	public static void statusCommand() throws Exception {
		// VERBOSE is forced on every time, so status output is always the detailed form.
		LbUtils.getCommand().addArgumentValue("VERBOSE", true);
		LbUtils.getCommand().runCommand();
	}
	
	/** Tags the current state of the database */
	public static void tagCommand() throws Exception {
		LbUtils.getCommand().runCommand();
	}
	
	/** Checks if a tag exists */
	public static void tagExistsCommand() throws Exception {
		LbUtils.getCommand().runCommand();
	}
	
	/** Checks if any changesets were run that were not in the changelog */
	public static void unexpectedChangessetsCommand() throws Exception {
		setupOutFileRun();
	}
	
	
	
	
	/** Updates the database */
	public static void updateCommand() throws Exception {
		//make sure the update log table exists before running
		final ActionLogTableManager tm = new ActionLogTableManager(LbUtils.getCommand().getDb());
		tm.createUpdateLogTable();
        LbUtils.getCommand().runCommand();
	}
	
	/** Generates SQL to update the database */
	public static void updateSqlCommand() throws Exception {
		setupOutFileRun();
	}
	
	/** Applies the next count changelog change sets to the database */
	public static void updateCountCommand() throws Exception {
		updateCommand();
	}
	/** Generates SQL to apply the next count changelog change sets to the database */
	public static void updateCountSqlCommand() throws Exception {
		setupOutFileRun();
	}

	/** Updates the database, rolls the changes back and applies them again */
	public static void updateTestingRollbackCommand() throws Exception {
		setupOutFileRun();
	}

	/** Applies change sets up to the specified tag to the database */
	public static void updateToTagCommand() throws Exception {
		updateCommand();
	}
	
	/** Generates SQL to apply change sets up to the specified tag in the database */
	public static void updateToTagSqlCommand() throws Exception {
		setupOutFileRun();
	}
	
	/** Validates the changelog */
	public static void validateCommand() throws Exception {
		LbUtils.getCommand().runCommand();
	}
	
	
	/** Shows the database history table */
	public static void historyCommand() throws Exception {
		LbUtils.getCommand().runCommand();
	}
	
	/**
	 * Gets the apex information and writes them, returns the generated apex file
	 * @param conn
	 * @return the generated file message, or null when there is no apex content
	 * @throws Exception
	 */
	public  static String generateApexObjectCommand(Connection conn)
																throws Exception {
		LinkedHashMap<String,APEXExport.RowDetails> changes = getApexChangeLogs(LbUtils.getCommand(), conn);
		if (null == changes || changes.isEmpty()) {
			//log no files
			LbUtils.getContext().write(Messages.format("NO_APEX"));
			return null;
		}
		//iterate changes
		List<String> cKeys = new LinkedList<String>(changes.keySet());
		LinkedList<APEXExport.RowDetails> installFiles = new LinkedList<APEXExport.RowDetails>();
		// Seeded with the first entry so the first loop pass never sees a different work id and
		// never adds anything; the loop never indexes past that first key. The list is only
		// non-empty here because the empty case returned above.
		APEXExport.RowDetails lastRow = changes.get(cKeys.get(0));
		for (Map.Entry<String, APEXExport.RowDetails> entry : changes.entrySet())
		{
			String key = entry.getKey();
			APEXExport.RowDetails curRow = entry.getValue();
			// The captured screen log is skipped, so it is neither written to disk nor used as the
			// previous row when work ids are compared.
			if (key.equals("screenoutput.log")) {
				continue; //screen log, not used here
			}
			//write
			File file = Paths.get(key).toFile();
			LbFileUtils.writeFile(LbUtils.getContext(), file.toString(), entry.getValue().getContents());
			// A row is queued for the install controller only when the work id changes, so each
			// run of consecutive rows with the same work id yields one entry, the last row of that
			// run. Example: work ids A, A, B, B, C give the rows at positions 2, 4 and 5. This
			// depends on the LinkedHashMap keeping capture order.
			if (!Objects.equals(lastRow.getWorkId(), curRow.getWorkId())) {
				installFiles.add(lastRow);
			}
			lastRow = curRow;
		}
		// The final run never meets a changed work id inside the loop, so its last row is added
		// here. When every row shares one work id, this is the only entry.
		installFiles.add(lastRow);
	    String controleFile = LbFileUtils.writeApexInstallFile("apex_install.xml", ApexUtils.genApexController(installFiles, conn));
		return Messages.format("FILE_GENERATED",controleFile);
	}
	/**
	 * Utility routine to pull apex information.
	 * @param command
	 * @param conn
	 * @return the captured apex results
	 * @throws Exception
	 */
	private static LinkedHashMap<String, APEXExport.RowDetails> getApexChangeLogs(
			ActiveCommand command, Connection conn) throws Exception {
		// The export uses a copy of the active parsed command, and its output goes to the context
		// output stream.
		APEXExport apexExport = new APEXExport(new MutableCommand(command.getParsedCommand()), true);
		apexExport.setCtx(LbUtils.getContext());
		apexExport.setConnection(conn);
		apexExport.setOutStream(LbUtils.getContext().getOutputStream()); 
		
		apexExport.doCapture();
		return apexExport.getResults();
	}
	
	/** generates a changelog file you can execute Liquibase against */
	public static void generateControlFileCommand() throws Exception {
		// The controller file is written at the output-file path, resolved through the context.
		Path path = LbFileUtils.getPath(LbUtils.getContext(), (String)LbUtils.getCommand().getOptionValue(LBOptions.Options.OUTPUT_FILE));
		SchemaGenerator.writeMasterLog(path);	
		LbUtils.getContext().write(Messages.format("CONTROLLER_CREATED",path.toString()));
	}
	
	/** generates individual XML for an object that is not defined by a table */
	public static String generateDbObjectCommand() throws Exception {
		SchemaGenerator gen = new SchemaGenerator();
		// The file name is lower-cased as a whole. Example: object EMP, type TABLE and change type
		// XML give emp_table.xml.
		String change = gen.getChangeLog();
		//file name is built from object name, object type and change type
    	String fileName = (LbUtils.getCommand().getOptionValue(LBOptions.Options.OBJECT_NAME) + "_" +
				   LbUtils.getCommand().getOptionValue(LBOptions.Options.OBJECT_TYPE)+"." +
				   LbUtils.getCommand().getOptionValue(LBOptions.Options.CHANGE_TYPE)).toLowerCase();
		return LbFileUtils.writeFile(LbUtils.getContext(), fileName, change);

	}
	
	/**  generates individual XML for a rest module and schema artifact */
	public static String generateOrdsModuleCommand() throws Exception {
		SchemaGenerator gen = new SchemaGenerator();
		String change = gen.getOrdsModuleChangeLog();
		if (null != change && !change.isEmpty()) {
			String module = (String) LbUtils.getCommand().getOptionValue(LBOptions.Options.MODULE_NAME);
			// The module option must be non-null once a changelog exists, or toLowerCase throws.
			String fileName = "ords_rest_module_" + module.toLowerCase() + ".xml";
			return Messages.format("FILE_GENERATED",
					LbFileUtils.writeFile(LbUtils.getContext(), fileName, change));
		}
		return null;
	}
	/** generates individual XML for an ords Schema that is not defined by a module. */
	public static String generateOrdsSchemaCommand() throws Exception {
		SchemaGenerator gen = new SchemaGenerator();
		String change = gen.getOrdsSchemaChangeLog();
		if (null != change && !change.isEmpty()) {
			String fileName = "ords_rest_schema.xml";
			return Messages.format("FILE_GENERATED",
					LbFileUtils.writeFile(LbUtils.getContext(), "ords_rest_schema.xml", change));
		}
		return null;
	}
	/**  generate_schema scope*/
	public static void generateSchemaCommand() throws Exception {
		SchemaGenerator gen = new SchemaGenerator();
		gen.doSchemaExport(true);
	}
	
	private static class DeploymentDetails {
        /**
         * The list is static, so every instance shares it. printReport clears it at the end, so
         * each report prints the change sets gathered since the previous report.
         */
        protected static final List<RanChangeSet> changeSets = new ArrayList<>();

        public String getDeploymentId() {
            if ( changeSets.isEmpty() ) {
                return null;
            }

            return changeSets.get( 0 ).getDeploymentId();
        }

        public void printReport( PrintWriter output) {
            final DateFormat dateFormat = DateFormat.getDateTimeInstance( DateFormat.SHORT, DateFormat.SHORT );

            String executionTime = null;
            // The list must not be empty here, or get(0) throws IndexOutOfBoundsException.
            final RanChangeSet firstChangeSet = changeSets.get(0);
            // With one change set there is no span to measure, so the time is left out of the
            // message. With two or more it is the gap between the first and last execution
            // timestamps. Example: 2500 ms gives "2.5s".
            if ( changeSets.size() > 1 ) {
                final RanChangeSet last = changeSets.get( changeSets.size() - 1 );
                final long executionMs = last.getDateExecuted().getTime() - firstChangeSet.getDateExecuted().getTime();
                executionTime = (executionMs / 1000F) + "s";
            }

            final StringBuilder message = new StringBuilder()
                    .append( "- Database updated at " ).append( dateFormat.format( firstChangeSet.getDateExecuted() ) )
                    .append( ". Applied " ).append( changeSets.size() ).append( " changeset(s)" );
            if ( executionTime != null ) {
                message.append( " in " ).append( executionTime );
            }
            message.append( ", DeploymentId: " ).append( firstChangeSet.getDeploymentId() );
            output.println( message );
            for (RanChangeSet changeSet : changeSets) {
                output.println("  " + changeSet.toString());
            }
            output.println( "" );
            // Clearing after printing lets the shared list start empty for the next deployment's
            // change sets.
            changeSets.clear();
        }
    }
    private static class DeploymentHistory {
        public final List<DeploymentDetails> deployments = new ArrayList<>();

        @Override
        public String toString() {
            return deployments.size() + " past deployments";
        }
    }
}
