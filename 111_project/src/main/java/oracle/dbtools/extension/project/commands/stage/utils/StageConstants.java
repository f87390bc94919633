/*
 * Gathers the static constants and helpers used by staging. These cover change-type labels,
 * changelog markers and settings keys, the object file path layout, the stage settings, the
 * current Git branch, content comparison, hashing of DDL, and template-based file creation.
 * Several helpers resolve paths against ProjectConfig.getCurrentWorkingProjectRoot(), so a current
 * project must be set before they are called. The excluded* collections are shared, mutable static
 * state that starts empty and is not filled here.
 */
package oracle.dbtools.extension.project.commands.stage.utils;

import com.google.common.base.Throwables;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.extension.project.commands.UtilMessages;
import oracle.dbtools.extension.project.commands.export.DbmsMetadata;
import oracle.dbtools.extension.project.commands.export.Export;
import oracle.dbtools.extension.project.commands.stage.StageMessages;
import oracle.dbtools.extension.project.commands.stage.objectclasses.DbDiffObject;
import oracle.dbtools.extension.project.commands.stage.transforms.ObjectTypes;
import oracle.dbtools.extension.project.core.config.ProjectConfig;
import oracle.dbtools.extension.project.core.exceptions.ChangelogGenerationException;
import oracle.dbtools.extension.project.core.exceptions.CreateFileException;
import oracle.dbtools.extension.project.core.exceptions.StageProcessException;
import oracle.dbtools.extension.project.core.messages.GeneralMessages;
import oracle.dbtools.extension.project.core.settings.ProjectSettings;
import oracle.dbtools.extension.opm.utils.ConsoleColors;
import oracle.dbtools.extension.project.core.utils.GitUtils;
import oracle.dbtools.extension.project.core.utils.ProjectFileUtils;
import oracle.dbtools.extension.project.core.utils.ProjectUtils;
import oracle.dbtools.extension.project.core.utils.XMLFormatter;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.eclipse.jgit.api.Git;

public class StageConstants {
	/**
	 * The private constructor leaves the class usable only through its static members.
	 */
	private StageConstants() {
	}

	public static final String ADD = "ADD";

	public static final String MODIFY = "MODIFY";

	public static final String DELETE = "DELETE";

	/**
	 * The block executes whatever statement takes the place of #REPLACE_ME#. WHEN OTHERS THEN NULL
	 * swallows any error from it, so a failing drop does not stop the script. The trailing "/"
	 * line ends the PL/SQL block for a script runner.
	 */
	public static final String ANONYMOUS_DROP_BLOCK = "DECLARE\n" + "    l_drop_stmt VARCHAR2(32767) := '#REPLACE_ME#';\n" + "BEGIN\n" + "    BEGIN\n"
			+ "        EXECUTE IMMEDIATE l_drop_stmt;\n" + "    EXCEPTION\n" + "        WHEN OTHERS THEN\n"
			+ "            NULL;\n" + "    END;\n" + "END;\n" + "/\n";

	/**
	 * The pattern is greedy and "." does not cross newlines. It removes text from "-- changeset"
	 * through the last "stripComments:false" on the same line, and anything after that on the line
	 * is kept.
	 */
	public static final String CHANGESET_STRIP_COMMENTS_FALSE = "-- changeset.*stripComments:false";

	protected static final String SNAPSHOT = "-- sqlcl_snapshot";

	protected static final String LIQUIBASE_FORMATTED_SQL = "-- liquibase formatted sql";

	protected static final String CHANGESET = "-- changeset ";

	protected static final String STRIP_COMMENTS = " stripComments:false logicalFilePath:";

	protected static final String SQLCL_SNAPSHOT = "-- sqlcl_snapshot ";

	/**
	 * getChangeEnd picks between this marker and ENDSQL according to stage.generatedFormat.
	 */
	protected static final String ENDXML = "<!--CHANGES-->";

	protected static final String ENDSQL = "--CHANGES";

	protected static final String RUNALWAYS = " runAlways:";

	protected static final String RUNONCHANGE = " runOnChange:";

	protected static final String REPLACEIFEXISTS = " replaceIfExists:";

	protected static final String FAILONERROR = " failOnError:";

	protected static final String SCHEMAS = "%SCHEMAS%";

	protected static final String APEX = "APEX";

	protected static final String ORDS = "ORDS";

	/**
	 * These keys and the ones below are names of export transform settings.
	 */
	protected static final String EMIT_SCHEMA = "export.setTransform.emitSchema";

	protected static final String TABLESPACE = "export.setTransform.tablespace";

	protected static final String SEGMENT_ATTRIBUTES = "export.setTransform.segmentAttributes";

	protected static final String STORAGE = "export.setTransform.storage";

	protected static final String REF_CONSTRAINTS = "export.setTransform.refConstraints";

	protected static final String CONSTRAINTS_AS_ALTERS = "export.setTransform.constraintsAsAlters";

	protected static final String CONSTRAINTS = "export.setTransform.constraints";

	protected static final String DATABASE_CHANGE_LOG = "</databaseChangeLog>";
	
	/**
	 * This list and the excluded* collections below are static and mutable, and they start empty.
	 */
	protected static final ArrayList<String> excludedSchemas = new ArrayList<>();
	
	protected static final HashMap<String, List<String>> excludedObjects = new HashMap<>();
	
	protected static final HashMap<String, List<String>> excludedApexs = new HashMap<>();
	
	protected static final  ArrayList<String> excludedOrds = new ArrayList<>();

	/**
	 * Each part is lower-cased and the type is pluralised first. For example, ("src", "HR",
	 * "PACKAGE_BODY", "Emp_Pkg.sql") gives src/hr/package_bodies/emp_pkg.sql.
	 */
	public static Path getDiffPath(String objPath, String schema, String type, String fileName) {
		return Paths.get(objPath, schema.toLowerCase(), ObjectTypes.plural(type).toLowerCase(), fileName.toLowerCase());
	}

	/**
	 * Any failure while pretty-printing either SXML document is sent to debug output instead of
	 * being thrown. The arguments fill the message in the order branch, master, alter DDL.
	 */
	public static void debugMessageWithPrettySxmlFormat(String branchSxml, String masterSxml, String alterDdl) {
		try {
			boolean ignoreDeclaration = true;
			GeneralMessages.debugMessage(StageMessages.format("CAN_NOT_GET_ALTER_DDL_DBEUG",
					XMLFormatter.prettyFormat(branchSxml, "UTF-8", ignoreDeclaration),
					XMLFormatter.prettyFormat(masterSxml, "UTF-8", ignoreDeclaration), alterDdl));
		} catch (Exception e) {
			GeneralMessages.debugException(e);
		}
	}

	/**
	 * A null connection from the current context is turned into an exception, so callers never get
	 * null.
	 */
	public static Connection getConnection() throws ChangelogGenerationException {
		Connection conn = ProjectUtils.getConnection(ProjectConfig.getCurrentContext(), false);
		if (conn == null) {
			throw new ChangelogGenerationException(StageMessages.getString("BAD_CONNECTION"));
		}
		return conn;
	}

	/**
	 * The statement is passed to Export.format with no condition checked here.
	 */
	public static String applyFormattingIf(String statement) {
		return Export.format(statement);
	}

	public static String getChangeEnd() {
		if (isSqlStage()) {
			return ENDSQL;
		}
		return ENDXML;
	}

	/**
	 * A trim happens only when at least three trailing newlines exist, and then exactly three are
	 * cut. "X\n\n\n" gives "X", "X\n\n\n\n" gives "X\n", and "X\n\n" comes back unchanged. Null
	 * and empty input are returned as they are.
	 */
	public static String cleanInput(String input) {
		if (input == null || input.isEmpty()) {
			return input;
		}

		String cleaned = input;
		int removed = 0;
		for (int i = 0; i < 3; i++) {
			if (cleaned.endsWith("\n")) {
				cleaned = cleaned.substring(0, cleaned.length() - 1);
				removed++;
			}
		}
		if (removed == 3) {
			return cleaned;
		}
		// fewer than three trailing newlines removed: return the original input
		return input;
	}

	/**
	 * For example, "DDL;\n\n\n-- sqlcl_snapshot …" hashes only "DDL;". Data without the marker, or
	 * null data, is passed unchanged to generateHash. Any hashing failure is rethrown with the
	 * full stack trace as its message.
	 */
	public static String getSha1fromString(String data) throws StageProcessException {
		// hash only the DDL before the snapshot marker
		String ddl = null;
		if (data != null && data.contains(SNAPSHOT)) {
			ddl = data.substring(0, data.indexOf(SNAPSHOT));
			ddl = cleanInput(ddl);
		} else {
			ddl = data;
		}
		try {
			return DbmsMetadata.generateHash(ddl);
		} catch (Exception e) {
			throw new StageProcessException(Throwables.getStackTraceAsString(e));
		}
	}

	/**
	 * The value is the current epoch time in milliseconds as a decimal string, so two calls in the
	 * same millisecond return the same value.
	 */
	public static String getGuid() {
		long epochMilli = System.currentTimeMillis();
		return String.valueOf(epochMilli);
	}

	/**
	 * This form never prints a warning for an unrecognised format.
	 */
	public static boolean isSqlStage() {
		return isSqlStage(false);
	}
	
	/**
	 * The match is case-sensitive and a missing setting gives false. A value other than "release"
	 * or "change" makes both isolation checks false.
	 */
	public static boolean isReleaseIsolation( ) {
		String isolation = ProjectSettings.getSettingAsString("stage.softObjectIsolation");		
		return isolation !=null && isolation.equals("release");
	}
	
	public static boolean isChangeIsolation( ) {
		String isolation = ProjectSettings.getSettingAsString("stage.softObjectIsolation");		
		return isolation !=null && isolation.equals("change");
	}

	/**
	 * The match is case-insensitive. Any value other than LIQUIBASE or SQL is treated as Liquibase
	 * (false), with a warning printed only when withOutput is true.
	 */
	public static boolean isSqlStage(boolean withOutput) {
		String genModel = ProjectSettings.getSettingAsString("stage.generatedFormat");
		if (genModel.equalsIgnoreCase("LIQUIBASE")) {
			return false;
		} else if (genModel.equalsIgnoreCase("SQL")) {
			return true;
		}
		if (withOutput) {
			GeneralMessages.warnMessage(ConsoleColors.YELLOW, StageMessages.format("INVALID_OUTPUT_TYPE",
					genModel, "stage.generatedFormat"));
		}
		return false;
	}

	/**
	 * try-with-resources closes the Git handle after the branch name is read. JGit's getBranch
	 * returns the short branch name, or the commit id when HEAD is detached.
	 */
	public static String getGitBranch() throws IOException, InterruptedException, StageProcessException {
		try (Git git = GitUtils.findGitRepo(ProjectConfig.getCurrentWorkingProjectRoot().toFile())) {
			if (git == null) {
				throw new StageProcessException(StageMessages.get("GIT_NOT_FOUND"));
			}
			return git.getRepository().getBranch();
		}
	}

	/**
	 * A missing destination counts as different. Otherwise both texts have the stripComments:false
	 * header text removed and are compared by String.hashCode only, not by full content.
	 */
	public static boolean filesAreDifferent(Path dest, String content) throws IOException {
		if (!dest.toFile().exists()) {
			return true;
		}

		String destin = FileUtils.readFileToString(dest.toFile(), StandardCharsets.UTF_8)
				.replaceAll(CHANGESET_STRIP_COMMENTS_FALSE, "");
		int checksum = destin.hashCode();
		int checksum2 = content.replaceAll(CHANGESET_STRIP_COMMENTS_FALSE, "").hashCode();
		return checksum != checksum2;
	}

	/**
	 * Only the destination's existence is checked. A missing source file makes readFileToString
	 * throw IOException.
	 */
	public static boolean filesAreDifferent(Path src, Path dest) throws IOException {
		if (!dest.toFile().exists()) {
			return true;
		}

		String source = FileUtils.readFileToString(src.toFile(), StandardCharsets.UTF_8)
				.replaceAll(CHANGESET_STRIP_COMMENTS_FALSE, "");
		String destin = FileUtils.readFileToString(dest.toFile(), StandardCharsets.UTF_8)
				.replaceAll(CHANGESET_STRIP_COMMENTS_FALSE, "");
		int checksum = source.hashCode();
		int checksum2 = destin.hashCode();
		return checksum != checksum2;
	}

	/**
	 * JGit reports "/dev/null" for the side of a diff that does not exist. So added and modified
	 * entries use the new path, deletions fall back to the old path, and only an entry with
	 * neither path is rejected.
	 */
	public static Path getSrcFilePath(DbDiffObject entry) throws StageProcessException {

		String oldPath = entry.getDiffEntry().getOldPath();
		String newPath = entry.getDiffEntry().getNewPath();

		if (!newPath.equals("/dev/null")) {
			return Paths.get(ProjectConfig.getCurrentWorkingProjectRoot().toString(), newPath);
		} else if (!oldPath.equals("/dev/null")) {
			return Paths.get(ProjectConfig.getCurrentWorkingProjectRoot().toString(), oldPath);
		} else {
			throw new StageProcessException("BAD SOURCE PATH");
		}

	}
	
    /**
     * This overload delegates with no placeholder replacements.
     */
    public static Path createFileUsingTemplate(Path directory, String fileName, String template)
            throws CreateFileException {

        return createFileUsingTemplate(directory, fileName, template, null);
    }
    
    /**
     * An existing file is left untouched and its path returned. Otherwise a create message is
     * printed, with the changelog form for .xml and the file form for any other extension, and the
     * file is written from the template resource with replaceStrings applied. An IOException is
     * wrapped in CreateFileException with both the relative and the full path.
     */
    public static Path createFileUsingTemplate(Path directory, String fileName, String template,
            Map<String, String> replaceStrings) throws CreateFileException {

         Path changelog = Paths.get(directory.toString(), fileName);

        if (!changelog.toFile().exists()) {
            if (FilenameUtils.getExtension(changelog.toString()).equalsIgnoreCase("xml")) {
                GeneralMessages.createChangeMsg(
                		ProjectConfig.getCurrentWorkingProjectRoot().relativize(changelog).toString());
            } else {
                GeneralMessages.createFileMsg(
                		ProjectConfig.getCurrentWorkingProjectRoot().relativize(changelog).toString());
            }
            try {
                ProjectFileUtils.createFileWithContent(changelog,
                        ProjectFileUtils.getResourcesFileContent(Paths.get(template)), replaceStrings);
            } catch (IOException e) {
                throw new CreateFileException(UtilMessages.format("FILE_CREATE_ERROR", ConsoleColors.RED.code,
                        ConsoleColors.RESET.code,
                        ProjectConfig.getCurrentWorkingProjectRoot().relativize(changelog).toString(), changelog, e));
            }
        }
        return changelog;
    }

}
