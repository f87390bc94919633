package oracle.dbtools.raptor.liquibase.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.SimpleFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import liquibase.Scope;
import liquibase.exception.LiquibaseException;
import liquibase.logging.LogService;
import liquibase.logging.core.JavaLogService;

import lombok.Getter;
import lombok.Setter;

import oracle.dbtools.common.utils.PlatformUtils;
import oracle.dbtools.extension.apex.command.ApexOptions;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.AbstractOracleStatement;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.scriptrunner.commands.Messages;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.LBOptions;
import oracle.dbtools.util.Logger;

import org.apache.commons.io.FileUtils;

public class LbFileUtils {

	public final static int DEFAULT_BUFFER_SIZE = 8192;
	private final static String ILLEGAL_CHARACTERS = "[/\\\\?%*:|\"<>.\']";

	@Getter
	@Setter
	private static File log;
	private static FileHandler fileHandler;

	private LbFileUtils() {
	};

	/**
	 * Get the source path of the statement
	 *
	 * @param statement Liquibase statement (AbstractOracleStatement)
	 * @return Returns the file source path
	 * @throws LiquibaseException
	 */
	public static String getSourceResourceParent(AbstractOracleStatement statement) throws LiquibaseException {
		// extract the parent since the sourceRef includes the file name
		if (statement.getSourceType().equalsIgnoreCase("FILE")) {
			// For FILE sources the file name is dropped to give its directory; for other source
			// types the resolved path is used as is.
			return cleanPath(Paths.get(getSourceResource(statement)).getParent().toString());
		} else {
			return cleanPath(Paths.get(getSourceResource(statement)).toString());
		}
	}

	public static String getSourceResource(AbstractOracleStatement statement) throws LiquibaseException {
		Path ret = Paths.get(getPath(statement));
		// if the parent is something like /, the path is absolute, and we need the search path
		if(ret.getParent() == null && ret.toString().startsWith("/")) {
			return cleanPath(ret.getFileName().toString().substring(1));
		} else {
			return cleanPath(ret.toString());
		}

	}

	/**
	 * Adds a file path to the list if it doesn't already exist there
	 *
	 * @param file
	 * @param recs
	 */
	private static void addFile(String file, ArrayList<String> recs) {
		if (!recs.contains(file)) {
			recs.add(file);
		}
	}

	/**
	 * Resolves a statement's source file by trying candidates in a fixed order and returning the
	 * first that exists: relative search paths, then the changelog or sourceRef location, then the
	 * working directory, then absolute search paths. If none exists, every tried location is
	 * listed in the exception.
	 */
	public static String getPath(AbstractOracleStatement statement) throws LiquibaseException {
		// create the list of remembering where we have already looked
		ArrayList<String> tested = new ArrayList<String>();

		String cwd = LbUtils.getCWD();
		String changeLog = "";
		String sourceRef = "";
		String file = "";

		// extract the sourceRef details
		sourceRef = getSourceRefString();

		// extract the parentRef details
		changeLog = getChangeLogString(statement);

		// extract the searchpathlist
		List<String> sps = getSearchPathList();

		// Get the file name
		file = getFileString(statement);

		for (String sp : sps) {
			// Absolute search paths for this is pointless as will be included later
			if (!Paths.get(sp).isAbsolute()) {
				if (statement.isRelative()) {
					// Relative statements also include the changelog's directory, so a search path
					// "sp" with changelog "db/main" and file "t.sql" gives
					// cwd/src/sp/db/main/t.sql.
					Path filePath = Paths.get(cwd, sourceRef, sp, changeLog, file);
					if (filePath.toFile().exists()) {
						return cleanPath(filePath.toString());
					} else {
						addFile(filePath.toString(), tested);
					}
				} else {
					Path filePath = Paths.get(cwd, sourceRef, sp, file);
					if (filePath.toFile().exists()) {
						return cleanPath(filePath.toString());
					} else {
						addFile(filePath.toString(), tested);
					}

				}
			}
		}

		// existing behavior
		Path filePath;
		if (statement.isRelative()) {
			// format here is cwd, sourceRef, Relative parent, file
			Path changeLogFilePath = Paths.get(cwd, sourceRef, changeLog, file);
			if (changeLogFilePath.toFile().exists()) {
				return cleanPath(changeLogFilePath.toString());
			} else {
				addFile(changeLogFilePath.toString(), tested);
			}
		} else {
			// if it isn't relative, the search path is sourceRef
			// format here is cwd, sourceRef, file
			filePath = Paths.get(cwd, sourceRef, file);
			if (filePath.toFile().exists()) {
				return cleanPath(filePath.toString());
			} else {
				addFile(filePath.toString(), tested);
			}
		}
		// check the cwd
		filePath = Paths.get(cwd, file);
		if (filePath.toFile().exists()) {
			return cleanPath(filePath.toString());
		} else {
			addFile(filePath.toString(), tested);
		}

		// check all the absolute search paths
		for (String path : sps) {
			if (Paths.get(path).isAbsolute()) {
				filePath = Paths.get(path, file);
				if (filePath.toFile().exists()) {
					return cleanPath(filePath.toString());
				} else {
					addFile(filePath.toString(), tested);
				}
			}
		}
		// not found at all
		// construct a reasonable error message listing every location searched
		StringBuilder sb = new StringBuilder();
		sb.append("Unable to locate file ").append(file).append("\n\tSearched Locations:");
		for (String loc : tested) {
			sb.append("\n\t").append(loc);
		}
		// The message lists every candidate once, in search order, because addFile skips
		// duplicates.
		throw new LiquibaseException(sb.toString());
	}

	/**
	 * Cleans the file path string on Windows by replacing \ with / and ensuring
	 * the drive letter is lowercase.
	 *
	 * @param path The path string to clean.
	 * @return A cleaned string for Windows.
	 */
	public static String cleanPath(String path) {
		// Only on Windows is the path changed: backslashes become forward slashes and the
		// character before the first colon is lowercased, e.g. "C:\\a\\b" becomes "c:/a/b". Null
		// or empty input is returned unchanged.
		if (PlatformUtils.isWindows() && path != null && !path.isEmpty()) {
			// Replace backslashes with forward slashes
			path = path.replace("\\", "/");

			// Ensure the drive letter is lowercase
			int loc = path.indexOf(":");
			if (loc > 0) {
				StringBuilder sb = new StringBuilder(path);
				char c = Character.toLowerCase(path.charAt(loc - 1));
				sb.setCharAt(loc - 1, c);
				return sb.toString();
			}
		}
		return path;
	}

	/**
	 * Create the file for the given name and return its cleaned path
	 *
	 * @param ctx
	 * @param fileName
	 * @return
	 * @throws IOException
	 */
	public static String getFileString(ScriptRunnerContext ctx, String fileName) throws IOException {
		return cleanPath(getFile(ctx, fileName).toString());
	}

	/**
	 * Creates a new empty file for the name, resolved against the working directory, and returns
	 * it; unless OVERWRITE_FILES is set it never reuses an existing file and renames with a
	 * numeric suffix instead.
	 */
	public static File getFile(ScriptRunnerContext ctx, String fileName) throws IOException {
		// take the current filename, convert to a path
		Path fpath = Paths.get(fileName);
		Path filePath = fpath;
		int parts = fpath.getNameCount();

		// Handle the case of a Liquibase Entity
		// Having a "." will screw the path resolution
		if (1 == parts) {
			// The name is split on dots so that only the part before the first dot is cleaned and
			// gets the numeric suffix; the extension is kept.
			String[] pcs = fileName.split("\\.");
			pcs[0] = removeIllegalCharacters(pcs[0], true);
			// front is the raw part before the first dot, or the whole name when there is no dot.
			String front = (1 < pcs.length) ? fileName.substring(0, fileName.indexOf('.')) : fileName;
			Path out;
			if (fileName.contains(LbUtils.getCWD())) {
				out = fpath;
			} else {
				out = Paths.get(LbUtils.getCWD(), fileName);
			}
			if (!LbUtils.getCommand().isFlagSet(LBOptions.Options.OVERWRITE_FILES)) {
				// check if this file exists and increment the filename if it exists
				int i = 1;
				String oldfront = front;
				String newfront = oldfront + "_" + i;
				String newFileName = fileName;
				// For a single-element name the suffix goes before the first dot, e.g. "emp.xml"
				// becomes "emp_1.xml", then "emp_2.xml", with each pass replacing the previous
				// suffix.
				while (Files.exists(out)) {
					newFileName = newFileName.replace(oldfront, newfront);
					// From here on the candidate is always rebuilt under the working directory,
					// even when the name already contained it.
					out = Paths.get(LbUtils.getCWD(), newFileName);
					i++;
					oldfront = newfront;
					newfront = front + "_" + i;
				}

			}
			// out.toFile().toPath().getParent() can be null but if null is error caught
			// when out.toFile().createNewFile() returns false.
			if (null != out.toFile().getParentFile()) {
				if (out.toFile().getParentFile().isDirectory()) {
					File f = out.toFile().getParentFile();
					if (!f.exists()) {
						Files.createDirectories(out.toFile().toPath().getParent());
					}
				}
			}
			// If creation fails here (for example the file appeared meanwhile or the parent is
			// missing), control falls through to the general multi-element handling below instead
			// of throwing.
			boolean result = out.toFile().createNewFile();
			if (result) {
				return out.toFile();
			}
		}

		if (!LbUtils.getCommand().isFlagSet(LBOptions.Options.OVERWRITE_FILES)) {
			// check if this file exists and increment the filename if it exists
			int i = 1;

			// get the first element of the path as it will contain the extension that we
			// need to increment
			String front = fpath.getName(0).toString();

			// Probing happens against the working directory, so a relative name that exists there
			// gets a suffix on its first path element until it is free, e.g. "a.xml" becomes
			// "a.xml_1", then "a.xml_2".
			while (Files.exists(Paths.get(LbUtils.getCWD()).resolve(filePath))) {
				// iterate through the files incrementing the value until we get to one that
				// doesn't exist
				String newFront = front + "_" + i;
				// The suffix is always applied to the untouched original path, so it replaces the
				// first match of front with front_i instead of stacking suffixes.
				filePath = Paths.get(fpath.toString().replaceFirst(Pattern.quote(front), Matcher.quoteReplacement(newFront)));
				i++;
			}
		}

		// construct the absolute path if needed
		if (!filePath.toString().contains(LbUtils.getCWD())) {
			filePath = Paths.get(LbUtils.getCWD()).resolve(filePath);
		}

		// create the parent directories if they aren't already there
		if (null != filePath.toFile().getParentFile()) {
			Files.createDirectories(filePath.toFile().toPath().getParent());
		}

		// at the point this the only copy of this file, so create it we will worry
		// about updates out side of this method
		if (!filePath.toFile().createNewFile()) {

			// With OVERWRITE_FILES set, an existing file is deleted and created again so the
			// caller always gets an empty file; otherwise an existing file is an error.
			if (LbUtils.getCommand().isFlagSet(LBOptions.Options.OVERWRITE_FILES) && filePath.toFile().delete()
					&& filePath.toFile().createNewFile()) {
				return filePath.toFile();
			} else {
				throw new IOException("Unable to create file " + filePath);
			}
		}
		return filePath.toFile();
	}

	/**
	 * Replaces each character listed in ILLEGAL_CHARACTERS, including dots and quotes, with an
	 * underscore; throws on null.
	 */
	public static String sanitizeFileName(String fileName) {

		if (fileName == null) {
			throw new IllegalArgumentException("File name cannot be null");
		}
		// remove any invalid characters
		return fileName.replaceAll(ILLEGAL_CHARACTERS, "_");
	}

	/**
	 * Remove illegal characters from a name for a controller.xml file
	 *
	 *
	 * @param name
	 * @param singleSpaces
	 * @return
	 */
	public static String removeIllegalCharacters(String name, boolean singleSpaces) {
		// Remove any leading space and trailing space
		String safe = name.trim();

		// clean the illegal characters from the filename
		safe = sanitizeFileName(safe);

		// strip the trailing _ created above if one still exists
		if (safe.endsWith("_")) {
			safe = safe.substring(0, safe.length() - 1);
		}

		// convert one or more spaces into _ for easier grepping in the file system
		safe = safe.replaceAll("\\s+", "_");

		// Collapse multiple _'s into only one _
		if (singleSpaces) {
			safe = safe.replaceAll("_{2,}", "_");
		}

		return safe;
	}

	/**
	 * Get a path object pointing at a newly created file for the given name
	 *
	 * @param ctx
	 * @param fileName
	 * @return
	 * @throws IOException
	 */
	public static Path getPath(ScriptRunnerContext ctx, String fileName) throws IOException {
		return Paths.get(getFile(ctx, fileName).toString());
	}

	/**
	 * Changes the current directory to {@code path}
	 *
	 * @param path
	 *            Path to change to, resolved against the current directory
	 */
	public static void setCwd(String path, ScriptRunnerContext ctx) {
		String osName = "os.name";
		String windoz = "Windows";
		String cdPath = path.trim();

		// Matching quotes are stripped only if something lies between them; a bare '' or "" is
		// left as typed.
		if ((cdPath.startsWith("'") && cdPath.endsWith("'") || cdPath.startsWith("\"") && cdPath.endsWith("\""))
				&& 2 < cdPath.length()) {
			cdPath = cdPath.substring(1, cdPath.length() - 1);
		}

		// A path like "/C:/dir" on Windows loses its leading slash so that it parses as a drive
		// path.
		if (System.getProperty(osName).startsWith(windoz) && cdPath.startsWith("/") && 3 < cdPath.length()
				&& ":".equals(cdPath.substring(2, 3))) {
			cdPath = cdPath.substring(1);
		}

		if (System.getProperty(osName).startsWith(windoz)) {
			cdPath = cdPath.replace("/", "\\");
		}
		// Presumably windows uses C:\User\<username>
		if (!System.getProperty(osName).startsWith(windoz)) {
			if (cdPath.startsWith("~")) {
				cdPath = cdPath.replaceFirst("~", System.getProperty("user.home"));
			}
		}
		// The previous directory is recorded before the new one is checked, so it changes even
		// when the cd fails.
		Path currentDir = Paths.get((String) ctx.getMap().get(ScriptRunnerContext.SqlplusVariable._PWD.toString()));
		ctx.putProperty("script.runner.previous_dir", currentDir);
		Path newPath;
		try {
			// Create Path pointing at the path provided by user
			newPath = currentDir.resolve(cdPath);
		} catch (Exception e) {
			// invalid path
			ctx.write(MessageFormat.format(Messages.getString("CDNOTFOUND"), cdPath) + "\n"); //$NON-NLS-1$
			return;
		}
		try {
			// toRealPath fails for paths that do not exist, and that case reports the directory as
			// not found.
			newPath = newPath.toRealPath();
		} catch (IOException e) {
			ctx.write(MessageFormat.format(Messages.getString("CDNOTFOUND"), cdPath) + "\n"); //$NON-NLS-1$
			return;
		}
		File f = newPath.toFile();
		if (f.isDirectory()) {
			String cPath;
			try {
				cPath = f.getCanonicalPath();
			} catch (IOException e) {
				return;
			}
			// Have to literally pass new CWD back
			ctx.putProperty("script.runner.cd_command", cPath);
			// editor needs this
			ctx.getMap().put(ScriptRunnerContext.SqlplusVariable._PWD.toString(), cPath);
		} else {
			// Message Not a directory
			ctx.write(MessageFormat.format(Messages.getString("CDNOTFOUND"), cdPath) + "\n"); //$NON-NLS-1$
		}
	}

	public static String writeErrorLog(String data) throws IOException {
		// write the log file
		File file = getLogFile(true);
		if (file.exists()) {
			try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
				writer.write(data);
			}
		} else {
			throw new IOException("Unable to create log file.");
		}

		return Paths.get(file.toString()).getFileName().toString();
	}

	/**
	 * Only the non-error log is stored as the current log through setLog.
	 */
	public static File getLogFile(boolean errorLog) throws IOException {

		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		if (errorLog) {
			// get the log file
			File log = Paths.get(LbUtils.getCWD(), "sqlcl-lb-error" + timestamp.getTime() + ".log").toFile();
			boolean newFile = log.createNewFile();
			if (newFile) {
				return log;
			}
			throw new IOException("unable to create log file");
		} else {
			File log = Paths.get(LbUtils.getCWD(), "sqlcl-lb-" + timestamp.getTime() + ".log").toFile();
			boolean newFile = log.createNewFile();
			if (newFile) {
				setLog(log);
				return log;
			}
			throw new IOException("unable to create log file");
		}
	}

	/**
	 * Write the string {@code data} to the file represented by {@code fileName}
	 *
	 * @param ctx
	 *            Context used to get user location
	 * @param fileName
	 * @param data
	 * @return
	 * @throws LiquibaseException
	 * @throws IOException
	 * @throws SQLException
	 */
	public static String writeFile(ScriptRunnerContext ctx, String fileName, String data)
			throws LiquibaseException, IOException, SQLException {
		File file = LbFileUtils.getFile(LbUtils.getContext(), fileName);
		BufferedWriter writer = getWriter(file);
		if (null == writer) {
			throw new IOException("Unable to create and write to file " + fileName);
		}

		writer.write(data);
		writer.close();

		String oType = (String) LbUtils.getCommand().getOptionValue(LBOptions.Options.OBJECT_TYPE);
		String oName = (String) LbUtils.getCommand().getOptionValue(LBOptions.Options.OBJECT_NAME);

		if (LbUtils.getCommand().isFlagSet(LBOptions.Options.SQL)
				&& !"controller.xml".equals(fileName)) {
			String sql = null;
			if ("COMMENT".equals(oType)) {
				// form is COMMENT ON <OBJ_TYPE> <OBJ_NAME>
				if (LbUtils.getCommand().getOptionValue(LBOptions.Options.CHANGE_TYPE).equals("SQL")) {
					// In SQL change type everything before the first "COMMENT" is dropped; if the
					// text is absent indexOf gives -1 and substring throws.
					int end = data.indexOf("COMMENT");
					// trim off any errant data to get to the start of the comment
					sql = data.substring(end);
				} else {
					// The 9 skips the length of the "<![CDATA[" marker so only the enclosed
					// statement is kept.
					int start = data.indexOf("<![CDATA[") + 9;
					int end = data.indexOf("]]>");
					// strip off xml and anything else
					sql = data.substring(start, end);
				}
			} else if ("SYNONYM".equals(oType)) {
				// public synonyms take the DDL passed in, others are read from the database
				String ddl = (String) LbUtils.getCommand().getOptionValue(LBOptions.Options.DDL);
				if (ddl != null && ddl.contains("PUBLIC SYNONYM")) {
					sql = ddl;
				} else {
					sql = DbmsMetaUtils.getDDLFromDb(LbUtils.getLbConnection().getUnderlyingConnection(), oType,
							oName);
				}
			} else {
				sql = DbmsMetaUtils.getDDLFromDb(LbUtils.getLbConnection().getUnderlyingConnection(), oType, oName);
			}
			if (null == sql) {
				throw new LiquibaseException(
						"Unable to generate DDL for object type: " + oType + "  named: " + oName);
			}
			BufferedWriter sqlwriter;
			if (LbUtils.getCommand().isFlagSet(LBOptions.Options.SQL)
					&& LbUtils.getCommand().getOptionValue(LBOptions.Options.CHANGE_TYPE).equals("SQL")) {
				// For SQL change type the DDL goes to a sibling "_sql.sql" file so it does not
				// overwrite the changelog just written; otherwise ".xml" becomes ".sql".
				sqlwriter = getWriter(Paths.get(file.toString().replace(".sql", "_sql.sql")).toFile());
			} else {
				sqlwriter = getWriter(Paths.get(file.toString().replace(".xml", ".sql")).toFile());
			}

			if (null == sqlwriter) {
				throw new LiquibaseException(
						"Unable to generate DDL for object type: " + oType + "  named: " + oName);
			}
			// The user's schema name in the DDL is rewritten before writing.
			sql = LbUtils.replaceUserSchema(sql, LbUtils.getLbConnection().getConnectionUserName());
			sqlwriter.write(sql);
			sqlwriter.close();
		}

		return Paths.get(file.toString()).getFileName().toString();
	}

	/**
	 * Returns null instead of throwing when the writer cannot be opened; callers must check for
	 * null.
	 */
	public static BufferedWriter getWriter(File file) {
		try {
			Path path = Paths.get(file.toString());
			return new BufferedWriter(new FileWriter(path.toString()));
		} catch (Exception e) {
			LbUtils.report("unable to get file path for :" + file.toString());
			Logger.warn(LbFileUtils.class, e);
		}
		return null;
	}

	public static void writeInputStreamToFile(InputStream inputStream, File file) throws IOException {
		// The file is truncated, not appended to.
		try (FileOutputStream outputStream = new FileOutputStream(file, false)) {
			int read;
			byte[] bytes = new byte[DEFAULT_BUFFER_SIZE];
			while (-1 != (read = inputStream.read(bytes)))
				outputStream.write(bytes, 0, read);
		}
	}

	public static void configureLogging(Level level, File logFile) throws IOException {
		log = logFile;
		// make sure Liquibase engine logs get sent down to our java.util.loggers (and
		// so to console and file loggers)
		JavaLogService logService = (JavaLogService) Scope.getCurrentScope().get(Scope.Attr.logService, LogService.class);
		java.util.logging.Logger liquibaseLogger = java.util.logging.Logger.getLogger("liquibase");
		logService.setParent(liquibaseLogger);

		// The format must be set before the SimpleFormatter is created below, because the
		// formatter reads this property when it is built.
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%1$tF %1$tT] %4$s [%2$s] %5$s%6$s%n");

		java.util.logging.Logger rootLogger = java.util.logging.Logger.getLogger("");
		Level cliLogLevel = level;

		if (null != LbFileUtils.getLog()) {
			// The file handler is made only once per run so repeated calls don't attach duplicate
			// handlers; cleanup resets it.
			if (null == fileHandler) {
				fileHandler = new FileHandler(LbFileUtils.getLog().toString(), true);
				fileHandler.setFormatter(new SimpleFormatter());
				rootLogger.addHandler(fileHandler);
			}

			fileHandler.setLevel(level);
			// When a log file is in use, console output is switched off so messages go only to the
			// file.
			cliLogLevel = Level.OFF;
		}

		// Set the level on the root and liquibase loggers
		List<String> channels = new ArrayList<String>(Arrays.asList("", "liquibase"));
		for (String channel : channels) {
			String loggerName = channel;
			// Neither channel in the list is "all", so this branch is never taken with the fixed
			// list.
			if ("all".equalsIgnoreCase(loggerName)) {
				loggerName = "";
			}
			java.util.logging.Logger.getLogger(loggerName).setLevel(level);
		}

		for (Handler handler : rootLogger.getHandlers()) {
			if (handler instanceof ConsoleHandler) {
				handler.setLevel(cliLogLevel);
			}
		}
	}

	/**
	 * The file handler is closed and cleared whether or not a command exists.
	 */
	public static void cleanup() {
		// Check if the fileHandler is not null before attempting to flush and close
		if (null != fileHandler) {
			fileHandler.flush(); // Use this to flush the logs to the file
			fileHandler.close(); // Close the fileHandler to release the file lock
			fileHandler = null;
		}

		if (LbUtils.getCommand() != null) {
			LbUtils.getCommand().close();
			LbUtils.setCommand(null);

			// Nullify the fileHandler after closing it
			// this is necessary to reset the fileHandler otherwise it will
			// remain closed and be reused by the next configureLogging call.
			fileHandler = null;

			LbUtils.resetErrors();
		}
	}

	/**
	 * Detects if a specified path is an ancestor of another specified path
	 *
	 * @param parent
	 * @param child
	 * @return
	 */
	public static boolean isAncestorOf(Path parent, Path child) {
		Path absoluteParent = parent.toAbsolutePath().normalize();
		Path absoluteChild = child.toAbsolutePath().normalize();
		// A parent with the same or more name elements cannot be an ancestor; this check also ends
		// the recursion, which walks up the child one level at a time.
		if (absoluteParent.getNameCount() >= absoluteChild.getNameCount()) {
			return false;
		}
		Path immediateParent = absoluteChild.getParent();
		if (null == immediateParent) {
			return false;
		}
		return LbFileUtils.isSameFileAs(absoluteParent, immediateParent) || LbFileUtils.isAncestorOf(absoluteParent, immediateParent);
	}

	/**
	 * Checks to see if the default schema check is required and if so checks to see if a default
	 * schema value was provided by the user and if so uses it rather than objectOwner or schemaOwner
	 *
	 * @param objectOwner
	 * @param schemaOwner
	 * @return
	 */
	public static String getSchema(String objectOwner, String schemaOwner) {
		String schema;
		if (LbUtils.getCommand().isFlagSet(LBOptions.Options.OUTPUT_DEFAULT_SCHEMA)) {
			if (null != LbUtils.getCommand().getOptionValue(LBOptions.Options.DEFAULT_SCHEMA_NAME)) {
				schema = (String) LbUtils.getCommand().getOptionValue(LBOptions.Options.DEFAULT_SCHEMA_NAME);

			} else {
				schema = objectOwner;
			}
		} else {
			schema = schemaOwner;
		}

		return schema;
	}

	/**
	 * safe compare which will handle edge cases more correctly than path.equals()
	 *
	 * @param path
	 * @param path2
	 * @return
	 */
	public static boolean isSameFileAs(Path path, Path path2) {
		boolean match;
		try {
			// isSameFile needs the files to exist when the paths differ; on IOException this falls
			// back to comparing normalized absolute paths.
			match = Files.isSameFile(path, path2);
		} catch (IOException ioe) {
			// try guaranteed normalized objects to use .equals()
			match = path.toAbsolutePath().normalize().equals(path2.toAbsolutePath().normalize());
		}
		return match;
	}

	public static int matchInFile(String regex, String fileStr) throws IOException {
		File file = Paths.get(fileStr).toFile();
		return matchInFile(regex, file);
	}

	public static int matchInFile(String regex, File file) throws IOException {
		// Compile the regular expression
		Pattern pattern = Pattern.compile(regex);

		// The whole file is read into memory as UTF-8, and matches are counted without overlap.
		String str = FileUtils.readFileToString(file, StandardCharsets.UTF_8);
		// Create a matcher with the input string
		Matcher matcher = pattern.matcher(str);

		// Count the matches
		int matches = 0;
		while (matcher.find()) {
			matches++;
		}
		return matches;
	}

	public static int matchInFile(String regex, Path file) throws IOException {
		return matchInFile(regex, file.toFile());
	}

	public static String writeApexInstallFile(String fileName, String data) throws IOException, LiquibaseException {
		String tempfile = null;
		if (null != LbUtils.getCommand().getOptionValue(ApexOptions.Symbol.DIR)
				&& !LbUtils.getCommand().getOptionValue(ApexOptions.Symbol.DIR).toString().isEmpty()) {
			Path path = Paths.get((String) LbUtils.getCommand().getOptionValue(ApexOptions.Symbol.DIR), fileName);
			tempfile = path.normalize().toString();
		}
		// If DIR is unset or empty the bare name is used, resolved against the working directory
		// by getFile.
		if (null == tempfile || tempfile.isEmpty()) {
			tempfile = fileName;

		}
		File file = LbFileUtils.getFile(LbUtils.getContext(), tempfile);
		BufferedWriter writer = getWriter(file);
		if (null == writer) {
			throw new LiquibaseException("Unable to write Apex install file.");
		}

		writer.write(data);
		writer.close();
		return Paths.get(file.toString()).getFileName().toString();
	}

	private static String getChangeLogString(AbstractOracleStatement statement) {
		// Get the changelog parent
		String cwd = LbUtils.getCWD();
		String clogString = statement.getFile();
		if (null != clogString && !clogString.isEmpty()) {
			Path clogPath = Paths.get(clogString);
			if (null != clogPath.getParent()) {
				clogString = cleanPath(clogPath.getParent().toString());
				// A changelog under the working directory becomes relative to it; one above it
				// yields "".
				if (null != clogString && Paths.get(clogString).startsWith(Paths.get(cwd))) {
					clogString = clogString.replace(cwd, "");
					if (clogString.startsWith("\\") || clogString.startsWith("/")) {
						return clogString.substring(1);
					}
				} else if (null != clogString && cwd.startsWith(clogString)) {
					return "";
				}
				return cleanPath(clogString);
			} else {
				return "";
			}
		} else {
			return "";
		}
	}

	public static String getSourceRefString() throws LiquibaseException {
		// Get the source parent
		String cwd = LbUtils.getCWD();
		String ret = "";
		String sourceString = LbUtils.getContext().getSourceRef();
		if (null != sourceString && !sourceString.isEmpty()) {
			if (sourceString.startsWith("file:")) {
				URI uri = null;
				try {
					uri = new URI(sourceString);
				} catch (URISyntaxException e) {
					throw new LiquibaseException(e);
				}
				sourceString = Paths.get(uri).toString();
			}
			sourceString = cleanPath(sourceString);
			// Like the changelog case: the working directory prefix is removed, and only the
			// parent directory of the source is returned.
			if (null != sourceString && sourceString.startsWith(cwd)) {
				sourceString = sourceString.replace(cwd, "");

				if (sourceString.startsWith("\\") || sourceString.startsWith("/")) {
					sourceString = sourceString.substring(1);
				}
			} else if (null != sourceString && cwd.startsWith(sourceString)) {
				return "";
			}
			if (null != sourceString && !sourceString.isEmpty()) {
				Path sourcePath = Paths.get(sourceString);
				if (null == sourcePath.getParent()) {
					return "";
				}
				sourcePath = sourcePath.getParent();
				return cleanPath(sourcePath.toString());
			} else {
				return "";
			}
		} else {
			return "";
		}
	}

	private static String getFileString(AbstractOracleStatement statement) {
		// Get the source file
		if (statement.getSourceType().equalsIgnoreCase("FILE")) {
			return statement.getSource();
		} else {
			return "";
		}
	}

	@SuppressWarnings("unchecked")
	private static List<String> getSearchPathList() {
		// Get the searchPathList at the control command and internal command level
		List<String> sps = (List<String>) LbUtils.getCommand().getParsedCommand().getOptionValue(LBOptions.Options.SEARCH_PATH);
		// A missing SEARCH_PATH option gives an empty list, so the search path loops run zero
		// times.
		if (null != sps) {
			return sps;
		} else {
			return new ArrayList<String>();
		}
	}
}
