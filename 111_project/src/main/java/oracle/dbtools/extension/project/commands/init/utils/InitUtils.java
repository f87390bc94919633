package oracle.dbtools.extension.project.commands.init.utils;

import java.io.IOException;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.Map;

import lombok.Getter;

import oracle.dbtools.extension.project.commands.UtilMessages;
import oracle.dbtools.extension.project.commands.init.InitMessages;
import oracle.dbtools.extension.project.core.config.ProjectConfig;
import oracle.dbtools.extension.project.core.exceptions.CreateFileException;
import oracle.dbtools.extension.project.core.exceptions.ProjectSettingsException;
import oracle.dbtools.extension.project.core.messages.GeneralMessages;
import oracle.dbtools.extension.opm.utils.ConsoleColors;
import oracle.dbtools.extension.project.core.utils.ProjectFileUtils;

import org.apache.commons.io.FileUtils;

/**
 * Utility class to create project files and directories required for `project init` command.
 */
public class InitUtils {
    /**
     * Each path getter is only meaningful after checkDirectoriesAndFiles has run. Before that they
     * return null.
     */
    @Getter
    Path projectRoot;
    @Getter
    Path cfgRoot;
    @Getter 
    Path filterRoot; 
    @Getter
    Path distRoot;
    @Getter
    Path srcRoot;
    @Getter
    Path dbRoot;
    @Getter
    Path rootReadme;
    Path projectConfig;
    Path sqlFormat;
    Path projectFilters;
    Path sysFilters;
    Path installSql; 
    Path gitIgnore;

    /**
     * Create all the directories and files required for project initialization.
     * @param root The root of the project.
     * @param schemas The schemas provided when initializing the project.
     * @throws CreateFileException
     * @throws IOException
     */
    public void checkDirectoriesAndFiles( Path root , LinkedList<String> schemas) throws CreateFileException, IOException {
        // Collects only the directories that are missing, in parent-before-child order. This keeps
        // the creation messages in tree order. Existing files are kept.
        LinkedList<Path> dirs = new LinkedList<>();

        //Project Root, if it does not already exist
        projectRoot = Paths.get( root.toString() );
        if( !projectRoot.toFile().exists() ) {
            dirs.add( projectRoot );
        }

        //Create a hidden directory in the project root
        cfgRoot = Paths.get( projectRoot.toString(), ".dbtools" );
        if( !cfgRoot.toFile().exists() ) {
            dirs.add( cfgRoot );
        }

        //Create a filters directory in cfg root
        filterRoot = Paths.get(cfgRoot.toString(), "filters");
        if(!filterRoot.toFile().exists()) {dirs.add(filterRoot);}

        //Create a dist directory for artifacts, jars, install scripts, etc.
        distRoot = Paths.get( projectRoot.toString(), "dist" );
        if( !distRoot.toFile().exists() ) {
            dirs.add( distRoot );
        }

        // Create the default source root
        srcRoot = Paths.get( projectRoot.toString(), "src" );
        if( !srcRoot.toFile().exists() ) {
            dirs.add( srcRoot );
        }

        // Create the database directory in the source root
        dbRoot = Paths.get( srcRoot.toString(), "database" );
        if( !dbRoot.toFile().exists() ) {
            dirs.add( dbRoot );
        }

        // Create a directory for each schema
        if( schemas != null ) {
            for( String schema : schemas ) {
                // Schema directories are lowercased, so "HR" and "hr" map to the same directory
                // and are created only once.
                Path schemaDir = Paths.get( dbRoot.toString(), schema.toLowerCase() );
                if( !schemaDir.toFile().exists() ) {
                    dirs.add( schemaDir );
                }
            }
        }
        // Directories are created before files. createFiles writes only into directories that
        // exist by then.
        createDirs( dirs );
        createFiles();
    }

    /**
     * Create the directories.
     * @param dirs List of the directories to create.
     * @throws IOException
     */
    private void createDirs( LinkedList<Path> dirs ) throws IOException {
        for( Path dir : dirs ) {
            // This is checked again because an earlier forceMkdir may already have created the
            // directory.
            if( !dir.toFile().exists() ) {
                if( projectRoot.toString().equalsIgnoreCase( dir.toString() ) ) {
                    GeneralMessages.createDirMsg( projectRoot.toFile().getName() );
                } else {
                    // Paths are shown relative to the parent of the project root. For example,
                    // /work/app/src prints as "app/src".
                    GeneralMessages.createDirMsg( projectRoot.getParent().relativize( dir ).toString() );
                }
                FileUtils.forceMkdir( dir.toFile() );
            }
        }
    }

    /**
     * Returns the provided schemas, or the schema of the current connection if none are provided.
     */
    public LinkedList<String> checkSchemas( LinkedList<String> schemas ) throws ProjectSettingsException {
        // Falls back to the schema of the current connection only when no schemas are given. With
        // no connection, an empty list is returned. If reading the schema fails, the error becomes
        // a ProjectSettingsException.
        if( schemas == null || schemas.isEmpty() ) {
            if( ProjectConfig.getCurrentContext().getCurrentConnection() != null ) {
                try {
                    String schema = ProjectConfig.getCurrentContext().getCurrentConnection().getSchema();
                    schemas = new LinkedList<String>();
                    schemas.add( schema );
                } catch( SQLException e ) {
                    throw new ProjectSettingsException( InitMessages.getString( "NO_SCHEMA" ) );
                }
            } else {
                schemas = new LinkedList<String>();
            }
        }
        return schemas;
    }

    /**
     * Creates the files required for the initialization of a project.
     * @throws CreateFileException
     */
    private void createFiles() throws CreateFileException {
        //Create a file for the sqlformat in cfg root
        if( cfgRoot != null && cfgRoot.toFile().exists() ) {
           // This call passes no open options, so how an existing file is treated depends on
           // ProjectFileUtils.createFileWithContent.
           sqlFormat = createFileUsingTemplate( cfgRoot, "project.sqlformat.xml",
                                               "export/format/project.sqlformat.xml" );
        }

        //Create a filter file for export command
        if(filterRoot != null && filterRoot.toFile().exists()){
             projectFilters = createFileUsingTemplate(filterRoot, "project.filters",
                                               "export/filters/project.filters");
        }

        // No install.sql here: the newer stage (028's StageUtils) writes it in the project's stage
        // format and refuses one of another format, such as this older copy's Liquibase form
        // written before `project config set stage.generatedFormat sql` (or diff) changed it.
        
        //Create a gitIgnore and README in project root
        if( projectRoot != null && projectRoot.toFile().exists() ) {
            // .gitignore and README.md are opened with CREATE, APPEND and WRITE. An existing file
            // in the chosen directory keeps its content, and the template is added at the end.
            gitIgnore = createOrAppendToFileUsingTemplate( projectRoot, ".gitignore",
                                              "oracle/dbtools/extension/project/commands/init/templates/gitIgnore.tmpl" );           
             rootReadme = createOrAppendToFileUsingTemplate( projectRoot, "README.md",
                                                "oracle/dbtools/extension/project/commands/init/templates/ProjectReadme.md.tmpl" );
            } 
    }

    /**
     * Create a file using template, or append to it if it already exists.
     * @param directory The root path of the file.
     * @param fileName The name of the file.
     * @param template The relative path to template content.
     * @return The file path.
     * @throws CreateFileException
     */
    public Path createOrAppendToFileUsingTemplate( Path directory, String fileName, String template) throws CreateFileException {
        // CREATE plus APPEND creates the file if it is missing. If it exists, the template is
        // appended to it and the existing content is not truncated.
        return createFileUsingTemplate(directory, fileName, template, null, StandardOpenOption.CREATE,
                StandardOpenOption.APPEND, StandardOpenOption.WRITE);
    }

    /**
     * Create a file using template and replace template strings, or append to it if it already exists.
     * @param directory The root path of the file.
     * @param fileName The name of the file.
     * @param template The relative path to template content.
     * @param replaceStrings Strings to be replaced in the template.
     * @return The file path.
     * @throws CreateFileException
     */
    public Path createOrAppendToFileUsingTemplate( Path directory, String fileName, String template, Map<String, String> replaceStrings) throws CreateFileException {
        return createFileUsingTemplate(directory, fileName, template, replaceStrings, StandardOpenOption.CREATE,
                StandardOpenOption.APPEND, StandardOpenOption.WRITE);
    }

    /**
     * Create a file using template.
     * @param directory The root path of the file.
     * @param fileName The name of the file.
     * @param template The relative path to template content
     * @return The file path.
     * @throws CreateFileException
     */
    public Path createFileUsingTemplate( Path directory, String fileName, String template ) throws CreateFileException {
        return createFileUsingTemplate( directory, fileName, template, null );
    }

    /**
     * Create a file using template.
     * @param directory The root path of the file.
     * @param fileName The name of the file.
     * @param template The relative path to template content.
     * @param replaceStrings Strings to be replaced in the template.
     * @param options Options for opening the file.
     * @return The file path.
     * @throws CreateFileException
     */
    public Path createFileUsingTemplate( Path directory, String fileName, String template, Map<String, String> replaceStrings, OpenOption... options )
        throws CreateFileException {
        Path file = Paths.get( directory.toString(), fileName );
        if( !file.toFile().exists() ) {
            // The creation message is printed only for new files; appends print nothing. This call
            // needs projectRoot to be set already, so call checkDirectoriesAndFiles first.
            GeneralMessages.createFileMsg( projectRoot.getParent().relativize( file ).toString() );
        }
        try {
            // The template is read as a resource path and is not resolved against the project
            // directory.
            ProjectFileUtils.createFileWithContent( file, ProjectFileUtils.getResourcesFileContent( Paths.get( template ) ), replaceStrings, options );
        } catch( IOException e ) {
            GeneralMessages.debugException( e );
            // The I/O error is wrapped in CreateFileException, with the path shown relative to the
            // project root and highlighted in red.
            throw new CreateFileException( UtilMessages.format( "FILE_CREATE_ERROR", ConsoleColors.RED.code, ConsoleColors.RESET.code,
                                                               projectRoot.relativize( file ).toString(), file, e ) );
        }

        return file;
    }

    /**
     * Builds the project root path depending on working folder we are in, whether a relative or absolute path is provided and if -mr flag is used.
     * @param projectName
     * @param dirStr
     * @param makeRoot
     * @return
     * @throws IOException
     */
    public Path buildProjectRoot( String projectName, String dirStr, boolean makeRoot ) throws IOException {
        final Path root;
        //We are setting up based on given directory or based on the root directory
        if( ( dirStr != null ) && !dirStr.isEmpty() ) {
            //We are setting up based on given directory
            Path dirPath = Paths.get( dirStr );
            // A relative directory is resolved against the working directory
            if( !dirPath.isAbsolute() ) {
                // A relative directory is resolved against the working directory the tool tracks,
                // not the process's own directory. For example, "proj" with working directory
                // /home/u gives /home/u/proj.
                root = Paths.get( ProjectConfig.getCWD(), dirPath.toString() );
            } else {
                root = Paths.get( dirPath.toString() );
            }
        } else {
            // We are setting up based off our current working directory
            root = Paths.get( ProjectConfig.getCWD() );
        }
        // If the make root is provided
        if( makeRoot ) {
            // For example, root /home/u and name "app" give /home/u/app. This method only computes
            // the path and creates nothing.
            return Paths.get( root.toString(), projectName );
        } else {
            return root;
        }
    }
}
