package oracle.dbtools.extension.project.commands.init;

import com.google.common.base.Throwables;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import oracle.dbtools.extension.project.commands.Interfaces.CommandInterface;
import oracle.dbtools.extension.project.commands.ProjectMessages;
import oracle.dbtools.extension.project.commands.handler.ProjectOptions;
import oracle.dbtools.extension.project.commands.init.utils.InitUtils;
import oracle.dbtools.extension.project.core.config.ProjectConfig;
import oracle.dbtools.extension.project.core.messages.GeneralMessages;
import oracle.dbtools.extension.project.core.settings.ProjectSettings;
import oracle.dbtools.extension.project.core.utils.NamedConnections;
import oracle.dbtools.extension.project.core.utils.ProjectFileUtils;
import oracle.dbtools.extension.project.core.verify.VerifyEngine;
import oracle.dbtools.extension.project.core.verify.interfaces.VerifyServiceInterface;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

/**
 * This class initializes, `init` command. Creates a data model project with a pre-defined project structure.
 */
public class InitCommand implements CommandInterface {

    /**
     * Holds no state, so one instance can run the command repeatedly.
     */
    public InitCommand() {
    }

    /**
     * Takes the input command parses it and then runs it.
     * @param conn Database connection.
     * @param ctx Script runner context.
     * @param cmd The command being run.
     * @param parsedCmd The parsed command.
     */
    @Override
    public void run( Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand parsedCmd ) {

        // Any failure is reported as an error message with the stack trace at debug level. Nothing
        // is rethrown, so the caller never sees an exception from init.
        try {
            // This runs first so that the verbose and debug messages below respect the flags given
            // on this command.
            ProjectConfig.setupDebugVerbose( parsedCmd );
            ProjectSettings.loadSystemSettings();
            final String projectName = (String) parsedCmd.getOptionValue( ProjectOptions.Options.NAME );
            LinkedList<String> schemas = (LinkedList) parsedCmd.getOptionValue( ProjectOptions.Options.SCHEMAS );
            String dirStr = (String) parsedCmd.getOptionValue( ProjectOptions.Options.DIRECTORY );
            String connectionName = (String) parsedCmd.getOptionValue( ProjectOptions.Options.CONNECTION_NAME );
            boolean makeRoot = parsedCmd.isFlagSet( ProjectOptions.Options.MAKEROOT );

            StringBuilder msg = new StringBuilder();
            // If no connection name is given, the current named connection is used. If there is
            // none, an empty string is stored rather than null, so the settings value is always a
            // string.
            if( connectionName == null || connectionName.isEmpty() || connectionName.isBlank() ) {
                String connName = NamedConnections.getCurrentConnectionName();
                if( connName == null ) {
                    connectionName = "";
                } else {
                    connectionName = connName;
                }
            }

            //Verify project name
            GeneralMessages.verboseMessage( InitMessages.get( "PROJECT_VERIFY" ) );
            // The verify service writes its result into the "Init" message group. The lookup below
            // assumes the group has at least one "verifyprojectname" entry, otherwise get(0)
            // throws and the catch reports the failure.
            VerifyEngine eng = VerifyEngine.getInstance();
            HashMap<String, Object> params = new HashMap<>();
            params.put( "projectName", projectName );
            params.put( "singleSpaces", true );
            params.put( "replaceWhitespace", true );
            eng.runService( "VerifyProjectName", params );
            //Pick up the parsed project name
            final String finalProjectNameMessage = ( (VerifyServiceInterface.ServiceMessage) ( (List) eng.getGroupMessages( "Init" )
                    .get( "verifyprojectname" ) ).get( 0 ) ).getMessage();
            GeneralMessages.verboseMessage( finalProjectNameMessage );

            //Create the project in the working directory
            final InitUtils initUtils = new InitUtils();
            // With the make-root flag the project name becomes a subdirectory of the chosen
            // directory. Without it, the directory itself is the root.
            final Path root = initUtils.buildProjectRoot( projectName, dirStr, makeRoot );

            //check init project is not already an existing project or we are trying to nest projects
            if( Files.exists( getConfigPath( root.toString() ) ) ) {
                GeneralMessages.errorMessage( ProjectMessages.format( "PROJECT_ALREADY_EXIST_EXCEPTION", projectName, root ) );
                return;
            }

            //Check project roots
            final String existingProject = ProjectFileUtils.findProjectRoot( root.toString() );
            if( existingProject != null ) {
                // buildProjectRoot may have created directories under the enclosing project before
                // this check. Only empty ones are removed, because File.delete fails silently on a
                // non-empty directory.
                deleteEmptyDirs( existingProject, root );

                GeneralMessages.errorMessage( ProjectMessages.format( "NESTED_PROJECT_EXCEPTION" ) );
                return;
            }

            // Normalises a missing schema list to an empty one. The directory creation and the
            // settings written below then never see null.
            if( schemas == null || schemas.isEmpty() ) {
                schemas = new LinkedList<>();
            }

            // When we initiate a project, the config will be kept in a hidden .dbtools folder, and hidden file project.config.json
            initUtils.checkDirectoriesAndFiles( root , schemas);
            // Settings are written once before the updates and again after them, so the config
            // file exists when updateValue targets this root and then holds the final values.
            ProjectSettings.writeUserSettings( root.toString() );
            // The schemas are stored in list toString form, for example "[HR, SALES]", typed as an
            // ARRAY.
            ProjectSettings.updateValue( "schemas", schemas.toString() , "ARRAY", root.toString() );
            ProjectSettings.updateValue( "project", projectName, "STRING", root.toString() );
            ProjectSettings.updateValue( "sqlcl.connectionName", connectionName, "STRING", root.toString() );
            ProjectSettings.updateValue( "sqlcl.version", ProjectConfig.getSqlclVersion(), "STRING", root.toString() );
            ProjectSettings.writeUserSettings( root.toString() );

            // Print common messages
            String output = ProjectMessages.format( "PROJECT_INIT", projectName,
                                schemas.toString().replace( "[", "" ).replace( "]", "" ), root, connectionName, root.getFileName() );
            ctx.writeln( output );
            GeneralMessages.successMessage( ProjectMessages.format( "PROJECT_CREATED" ) );

        } catch( Exception e ) {
            GeneralMessages.errorMessage( ProjectMessages.format( "PROJECT_INIT_FAILED", e.getLocalizedMessage() ) );
            GeneralMessages.debugMessage( Throwables.getStackTraceAsString( e ) );
        }
    }

    /**
     * Works from the end of the path and "backs" out until it reaches the existing project root, deleting the
     * directories on the way if they are empty.
     * @param existingProjectPath The root of the existing project.
     * @param providedProjectPath The project path that was provided.
     */
    private void deleteEmptyDirs( String existingProjectPath, Path providedProjectPath ) {
        Path nPath = providedProjectPath;
        // The comparison ignores case and relies on existingProjectPath being an ancestor in the
        // same string form. If it is not, getParent eventually returns null and the loop throws a
        // NullPointerException.
        while( !nPath.toString().equalsIgnoreCase( existingProjectPath ) ) {
            File f = new File( nPath.toString() );
            f.delete();
            nPath = nPath.getParent();
        }
    }

    private Path getConfigPath( String root ) {
        return Paths.get( root, ".dbtools", "project.config.json" );
    }

}
