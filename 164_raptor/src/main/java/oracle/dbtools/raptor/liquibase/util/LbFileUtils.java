/*
 * Static helpers that the Liquibase commands use to create output and log files, follow the script
 * runner's current directory, configure java.util.logging and compare or scan files. getFile
 * builds every output path, and writeFile, writeApexInstallFile, getPath and getFileString all go
 * through it, so existing files get a numbered name unless OVERWRITE_FILES is set. Two static
 * fields are shared: log, set by setLog, getLogFile(false) or configureLogging, and fileHandler,
 * which configureLogging opens once and cleanup closes. A new log file only takes effect after
 * cleanup has run. Most methods read LbUtils.getCommand() or LbUtils.getContext(), so those must
 * be in place before any call.
 */
package oracle.dbtools.raptor.liquibase.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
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
import liquibase.resource.Resource;
import liquibase.util.ObjectUtil;

import oracle.dbtools.extension.apex.command.ApexOptions;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.AbstractOracleStatement;
import oracle.dbtools.raptor.liquibase.generator.SchemaGenerator;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.Messages;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.LBOptions;
import oracle.dbtools.util.Logger;

import org.apache.commons.io.FileUtils;

/**
 * File utilties .
 */
public class LbFileUtils {

    /**
     * Chunk size, 8192 bytes, for the copy loop in writeInputStreamToFile.
     */
    public static final int DEFAULT_BUFFER_SIZE = 1024 * 8;
    /**
     * Current log file. When non-null, configureLogging sends log output to it instead of the
     * console.
     */
    private static File log;
    /**
     * Opened at most once, by configureLogging; cleanup closes it and sets it back to null so a
     * later configureLogging can open a new one.
     */
    private static FileHandler fileHandler;

    /**
     * Get a LiquiBase file resource from a {@link AbstractOracleStatement}.
     *
     * @param statement the LiquiBase sql statement
     * @return the LiquiBase file resource
     * @throws IOException when the file is not found
     */
    public static Resource getResource(AbstractOracleStatement statement) throws IOException {
        // The relativeToChangelogFile flag is a string, and only a case-insensitive "true" counts.
        // In that case the source is resolved as a sibling of the changelog's physical file;
        // otherwise the source path is looked up directly through the resource accessor.
        if (ObjectUtil.defaultIfNull("true".equalsIgnoreCase(statement.getRelativeToChangelogFile()), false)) {
            return Scope.getCurrentScope().getResourceAccessor().get(statement.getChange().getChangeSet().getChangeLog().getPhysicalFilePath()).resolveSibling(statement.getSource());
        } else {
            return Scope.getCurrentScope().getResourceAccessor().getExisting(statement.getSource());
        }

    }

    public static File getLog() {
        return log;
    }

    public static void setLog(File log) {
                LbFileUtils.log = log;
    }

    /**
     * Creates the file as a side effect, because getFile always creates the file it returns.
     */
    public static String getFileString(ScriptRunnerContext ctx, String fileName) throws IOException, LiquibaseException {
        return getFile(ctx, fileName).toString();
    }

    /**
     * Get a File (and create it).
     *
     * @param fileName - or "simple" file name
     * @return File
     * @throws IOException        File exception
     * @throws LiquibaseException Configuration of shared file system
     */
    public static File getFile(ScriptRunnerContext ctx, String fileName) throws IOException, LiquibaseException {

        // Resolves a name or path against the context's current directory and creates the file and
        // any missing parents. When OVERWRITE_FILES is not set, an existing file gets a numbered
        // name instead, so it is never overwritten.
        Path fpath = Paths.get(fileName);
        Path filePath = fpath;
        int parts = fpath.getNameCount();

        // find file, could be just a name, like scott.xml or a path like, /tmp/scott.xml
        if (1 == parts) { // simple name

            // data to represent file name when sharing source schema
            String[] pcs = fileName.split("\\.");
            // front is the raw part before the first dot, or the raw fileName when there is no dot.
            pcs[0] = removeIllegalCharacters(pcs[0], true);
            // For "scott.xml" front is "scott"; for "a.b.xml" it is "a", with ".b.xml" left as the
            // suffix.
            String front = ((1 < pcs.length) ? fileName.substring(0, fileName.indexOf('.')) : fileName);

            // file not yet created and not absolute path

            Path out;
            // prependCD("") gives the current-directory prefix. A name that already contains it is
            // used as is; otherwise it is placed under that directory.
            if (fileName.contains(LbUtils.getContext().prependCD(""))) {
                out = fpath;
            } else {
                out = Paths.get(LbUtils.getContext().prependCD(""), fileName);
            }

            // check to see if file already exists and if we can overwrite it
            if (!LbUtils.getCommand().isFlagSet(LBOptions.Options.OVERWRITE_FILES)) {
                // start with no number
                int i = 1;
                // Worked example: if scott.xml exists, out becomes scott_1.xml; if that exists
                // too, scott_2.xml, and so on until a free name is found.
                String newfront = front + "_" + i;
                // the part of the name after the front, such as ".xml"
                String suffix = (1 < pcs.length) ? fileName.substring(fileName.indexOf('.')) : "";

                // incrementing number until file name that does not exist
                while (Files.exists(out)) {
                    // only the file name changes, never its directory
                    out = out.resolveSibling(newfront + suffix);
                    newfront = front + "_" + (++i);
                }
            }

            if (null != out.toFile().getParentFile()) {
                out.toFile().getParentFile().mkdirs();
            }

            // createNewFile returns false when the file already exists, which is only possible
            // here when overwriting is allowed. Control then falls through to the general path
            // handling, which returns the existing file.
            boolean result = out.toFile().createNewFile();
            if (result) {
                return out.toFile();
            }
        }

        // number the first path element until the path does not exist yet
        if (!LbUtils.getCommand().isFlagSet(LBOptions.Options.OVERWRITE_FILES)) {
            // Multi-element paths get their first element numbered instead. For example,
            // out/scott.xml becomes out_1/scott.xml, then out_2/scott.xml, until the path does not
            // exist under the current directory.
            int i = 1;
            String front = fpath.getName(0).toString();
            String newFront;
            // does it exists
            while (Files.exists(Paths.get(LbUtils.getContext().prependCD(filePath.toString())))) {

                // i is incremented after building the name, so the first attempt is suffixed _1.
                newFront = front + "_" + i;
                i += 1;
                // replace string
                filePath = Paths.get(fpath.toString().replaceFirst(Pattern.quote(front), Matcher.quoteReplacement(newFront)));
            }
        }

        // Relative results are anchored to ctx's directory unless the path already contains the
        // current-directory prefix.
        if (!filePath.toString().contains(LbUtils.getContext().prependCD(""))) {
            filePath = Paths.get(ctx.prependCD(filePath.toString()));
        }

        if (null != filePath.toFile().getParentFile()) {
            filePath.toFile().getParentFile().mkdirs();
        }

        // The return value is ignored, so an existing file (the overwrite case) is returned
        // unchanged; writers then truncate it.
        filePath.toFile().createNewFile();

        return filePath.toFile();
    }
    /**
     * Makes a name usable as a file name. Example: " my  table?_ " is trimmed, loses the "?",
     * loses the trailing "_", and its whitespace run becomes "_", giving "my_table". With
     * singleSpaces, "a _ b" becomes "a___b" and then "a_b".
     */
    public static String removeIllegalCharacters(String name, boolean singleSpaces) {

        // The character class also matches the literal "|" separators written inside it, so "|" is
        // removed as well.
        String safe = name.trim();

        // remove illegal characters
        // / \ | * : < > { } ? % " ' ,

        safe = safe.replaceAll("[\\/|\\\\|\\*|\\:|\\||\"|'|\\<|\\>|\\{|\\}|\\?|\\%|,]", "");

        // Only one trailing underscore is dropped, and only before whitespace is converted, so
        // underscores created from whitespace are kept.
        if (safe.endsWith("_")) {
            safe = safe.substring(0, safe.length() - 1);
        }

        // replace runs of whitespace with '_'
        safe = safe.replaceAll("\\s+", "_");
        if (singleSpaces) {
            // collapse repeated underscores into a single '_'
            safe = safe.replaceAll("_{2,}", "_");
        }

        return safe;

    }

    /**
     * Convenience file path function that also ensures the file is also created.
     *
     * @param ctx      ScriptRunnerContext
     * @param fileName File Name
     * @return Path
     * @throws IOException        IO
     * @throws LiquibaseException LB
     */
    public static Path getPath(ScriptRunnerContext ctx, String fileName) throws IOException, LiquibaseException {
        // Creates the file through getFile, including its numbering rules, before returning its
        // path.
        return Paths.get(getFile(ctx, fileName).toString());
    }

    /**
     * Returns to the directory recorded by the last setCWD. Because setCWD records the current
     * directory again, two calls in a row switch back and forth between two directories.
     */
    public static void unsetCWD(ScriptRunnerContext ctx) {
        Path dir = (Path) ctx.getProperty("script.runner.previous_dir");
        if (null != dir) {
            setCWD(dir.toString(), ctx);
        }
       
    }
    /**
     * Changes the script runner's working directory, kept in the _PWD variable, after checking
     * that the target is an existing directory. Failures write the CDNOTFOUND message and leave
     * _PWD unchanged.
     */
    public static void setCWD(String path, ScriptRunnerContext ctx) {
        String cdPath = path.trim();

        // Quotes are stripped only when something lies between them, so a bare '' or "" is kept as
        // is.
        if (( cdPath.startsWith("'") && cdPath.endsWith("'") )
            || ( cdPath.startsWith("\"") && cdPath.endsWith("\"") )) {
            // Strip quotes if they exist
            if (2 < cdPath.length()) {
                cdPath = cdPath.substring(1, cdPath.length()-1);
            }
        }

        if (System.getProperty("os.name").startsWith("Windows")) {
            // Turns a leading-slash drive path into a drive path. For example, "/C:/tmp" has ':'
            // at index 2, so it becomes "C:/tmp" and then "C:\tmp" below.
            if (cdPath.startsWith("/") && 3 < cdPath.length() && ":".equals(cdPath.substring(2,3))) {
                cdPath = cdPath.substring(1);
            }
        }
        if (System.getProperty("os.name").startsWith("Windows")) {
            cdPath = cdPath.replace("/", "\\");
        }
        if (!System.getProperty("os.name").startsWith("Windows")) {
            // A leading "~" expands to the user's home directory, but only on non-Windows systems.
            if (cdPath.startsWith("~")) {
                cdPath = cdPath.replaceFirst("~", System.getProperty("user.home"));
            }
        }
        // Relative targets resolve against the current _PWD; an absolute target replaces it
        // entirely.
        Path currentDir = Paths.get((String) ctx.getMap().get(ScriptRunnerContext.SqlplusVariable._PWD.toString()));
        ctx.putProperty("script.runner.previous_dir", currentDir);
    	Path newPath ;
        try {
            // resolve throws for strings the file system cannot parse as a path.
            newPath = currentDir.resolve(cdPath);
        } catch (Exception e) {
            ctx.write(java.text.MessageFormat.format(Messages.getString("CDNOTFOUND"), cdPath) + "\n");
            return;
        }
        try {
        	// toRealPath fails for paths that do not exist; that case reports the CDNOTFOUND
        	// message.
        	newPath = newPath.toRealPath();
        } catch (IOException ioe) {
        	ctx.write(java.text.MessageFormat.format(Messages.getString("CDNOTFOUND"), cdPath) + "\n");
        	return;
        }
        // toRealPath has already resolved links, so this checks the real target; an existing
        // regular file still reports CDNOTFOUND.
        File f = newPath.toFile();
        if (f.isDirectory()) {
           String cPath;
        	try {
            	cPath = f.getCanonicalPath();
        	} catch (IOException ioe) {
        		return;
        	}
            // The canonical path is stored both as the cd property and as _PWD, so later relative
            // cds build on it.
            ctx.putProperty("script.runner.cd_command", cPath);
            ctx.getMap().put(ScriptRunnerContext.SqlplusVariable._PWD.toString(), cPath);

        } else {
            ctx.write(java.text.MessageFormat.format(Messages.getString("CDNOTFOUND"), cdPath) + "\n");
        }
    }

    /**
     * Writes data to a new, timestamped error log and returns that log's path with the
     * current-directory prefix removed.
     */
    public static String writeErrorLog(String data) throws IOException {
        File errorLog = getLogFile(true);
        if (errorLog.exists()) {
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(errorLog))) {
                writer.write(data);
            }
            String name = errorLog.toString().replace(LbUtils.getContext().prependCD(""), "");
            return name;
        } else {
            throw new IOException("Unable to create log file.");
        }
    }

    /**
     * Get Log File.
     *
     * @param errorLog true or false
     * @return File
     * @throws IOException IO Exception
     */

    public static File getLogFile(boolean errorLog) throws IOException {

        // The file names use epoch milliseconds. Two calls of the same kind in one millisecond hit
        // an existing name, createNewFile returns false, and an IOException is thrown.
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());

        

        if (errorLog) {

            File log = Paths.get(LbUtils.getContext().prependCD("sqlcl-lb-error" + timestamp.getTime() + ".log")).toFile();
            boolean newFile = log.createNewFile();
            if (newFile) {
                return log;
            } else {
                throw new IOException("unable to create log file");
            }
        } else {

            // Only the regular log, not the error log, is remembered in the static log field.
            File log = Paths.get(LbUtils.getContext().prependCD("sqlcl-lb-" + timestamp.getTime() + ".log")).toFile();
            boolean newFile = log.createNewFile();
            if (newFile) {
                LbFileUtils.log = log;
                return log;
            } else {
                throw new IOException("unable to create log file");
            }
        }
    }

    /**
     * Writes data to a file created through getFile. With the SQL flag, it also writes a matching
     * .sql file, except for controller.xml. Returns the file path relative to the current
     * directory.
     */
    public static String writeFile(ScriptRunnerContext ctx, String fileName, String data) throws IOException, SQLException, LiquibaseException {

    	File file = getFile(LbUtils.getContext(), fileName);

        BufferedWriter writer = getWriter(file);
        if (null == writer) {
            throw new IOException("Unable to create and write to file " + fileName);
        }
        try {
            writer.write(data);
        } finally {
            writer.close();
        }

        if (LbUtils.getCommand().isFlagSet(LBOptions.Options.SQL) && !"controller.xml".equals(fileName)) {
        	// The .sql name replaces every ".xml" in the full path string, not just the extension.
        	BufferedWriter sqlwriter = getWriter(Paths.get(file.toString().replace(".xml",".sql")).toFile());
            assert(null != sqlwriter);
            if (null == sqlwriter) {
                throw new IOException("Unable to create and write to file " + file.toString().replace(".xml",".sql"));
            }
            try {
            // change objects set ddl to data property
            if (SchemaGenerator.ddlChangeTypes.containsKey(LbUtils.getCommand().getOptionValue(LBOptions.Options.OBJECT_TYPE).toString())) {
            	sqlwriter.write(LbUtils.replaceUserSchema(LbUtils.getCommand().getOptionValue(LBOptions.Options.DDL).toString(), ctx.getCurrentConnection().getSchema()));
            } else {
            	String sql = DbmsMetaUtils.getDdlFromSxml(LbUtils.getCommand().getConn().getUnderlyingConnection(), LbUtils.getCommand().getOptionValue(LBOptions.Options.DDL).toString(),
            			                                   LbUtils.getCommand().getOptionValue(LBOptions.Options.OBJECT_TYPE).toString());
            	assert(null != sql);
            	sqlwriter.write(LbUtils.replaceUserSchema(sql, LbUtils.getContext().getCurrentConnection().getSchema()));
            }
            } finally {
                sqlwriter.close();
            }
        }
        return (file.toString().replace(LbUtils.getContext().prependCD(""), ""));
    }

    /**
     * Returns null instead of throwing, after reporting and logging the failure, so every caller
     * must check for null. FileWriter truncates an existing file.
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

    /**
     * Overwrites file with the stream's bytes until end of stream. The input stream is left open
     * for the caller to close.
     */
    public static void writeInputStreamToFile(InputStream inputStream, File file) throws IOException {
        // append = false
        try (FileOutputStream outputStream = new FileOutputStream(file, false)) {
            int read;
            byte[] bytes = new byte[DEFAULT_BUFFER_SIZE];
            while ((read = inputStream.read(bytes)) != -1) {
                outputStream.write(bytes, 0, read);
            }
        }
    }

    /**
     * Sends Liquibase logging through java.util.logging at the given level. When a log file is
     * known, output goes to that file (in append mode) and console handlers are set to OFF;
     * otherwise the console handlers get the level.
     */
    public static void configureLogging(Level level, File logFile) throws IOException {
                log = logFile; 



        JavaLogService logService = (JavaLogService) Scope.getCurrentScope().get(Scope.Attr.logService, LogService.class);
        java.util.logging.Logger liquibaseLogger = java.util.logging.Logger.getLogger("liquibase");

        logService.setParent(liquibaseLogger);

        // Log line format
        System.setProperty("java.util.logging.SimpleFormatter.format",
                "[%1$tF %1$tT] %4$s [%2$s] %5$s%6$s%n");

        // Get the root logger
        java.util.logging.Logger rootLogger = java.util.logging.Logger.getLogger("");

        Level cliLogLevel = level;
        if (null != log) {
            // The handler is reused once it exists, so a later call with a different logFile only
            // changes the level until cleanup resets the handler.
            if (null == fileHandler) {
                fileHandler = new FileHandler(log.toString(), true);
                fileHandler.setFormatter(new SimpleFormatter());
                rootLogger.addHandler(fileHandler);
            }
            fileHandler.setLevel(level);
            cliLogLevel = Level.OFF;
        }

        // Set the desired log level for specific packages
        List<String> channels = new ArrayList<>(Arrays.asList("", "liquibase"));
        // Both the root logger and the "liquibase" logger get the level; a level finer than a
        // logger's handlers still has those handlers filter it.
        for (String channel : channels) {
            String loggerName = channel;
            if ("all".equalsIgnoreCase(loggerName)) {
                loggerName = "";
            }
            java.util.logging.Logger.getLogger(loggerName).setLevel(level);

        }

        // Apply the console level to the console handlers
        for (Handler handler : rootLogger.getHandlers()) {
            if (handler instanceof ConsoleHandler) {
                handler.setLevel(cliLogLevel);
            }
        }

    }

    /**
     * Flushes and closes the log file handler, then closes the current command and clears its
     * errors so the next run starts fresh.
     */
    public static void cleanup() {
        if (null != fileHandler) {
            fileHandler.flush();
            fileHandler.close();
            fileHandler = null;
        }
        if (LbUtils.getCommand() != null) {
            LbUtils.getCommand().close();
            LbUtils.resetErrors();
        }
    }

    /**
     * True only for strict ancestors: equal paths give false. Example: for /a and /a/b/c, the
     * counts 1 < 3 pass, /a/b is not /a, so it recurses with /a and /a/b, whose parent is /a,
     * giving true.
     */
    public static boolean isAncestorOf(Path parent, Path child) {
        Path absoluteParent = parent.toAbsolutePath().normalize();
        Path absoluteChild = child.toAbsolutePath().normalize();

        // Compare path elements to check for ancestor relationship
        if (absoluteParent.getNameCount() >= absoluteChild.getNameCount()) {
            return false;
        }

        Path immediateParent = absoluteChild.getParent();
        if (null == immediateParent) {
        	return false;
        }
        return (isSameFileAs(absoluteParent, immediateParent) ||
                isAncestorOf(absoluteParent, immediateParent));
    }

    /**
     * With OUTPUT_DEFAULT_SCHEMA set, uses DEFAULT_SCHEMA_NAME if given, otherwise objectOwner;
     * without the flag, always uses schemaOwner.
     */
    public static String getSchema(String objectOwner, String schemaOwner) {
        String schema;
        if (LbUtils.getCommand().isFlagSet(LBOptions.Options.OUTPUT_DEFAULT_SCHEMA)) {
            if (null !=LbUtils.getCommand().getOptionValue(LBOptions.Options.DEFAULT_SCHEMA_NAME)) {
                schema = (String) LbUtils.getCommand().getOptionValue(LBOptions.Options.DEFAULT_SCHEMA_NAME);
            } else {
                schema = objectOwner;
            }
        } else {
            schema = schemaOwner;
        }
        return schema;
    }
    
    /*
     * Function to Compare Path Objects
     */
    public static boolean isSameFileAs(Path path, Path path2)  {
    	try {
            // Files.isSameFile reads the file system and throws when a path cannot be checked, for
            // example when a file does not exist. The fallback then compares normalized absolute
            // paths as text.
            return Files.isSameFile(path, path2);
        } catch (IOException ioe) {
        	return path.toAbsolutePath().normalize().equals(path2.toAbsolutePath().normalize());
        }
    }

    public static int matchInFile(String regex, String fileStr) throws IOException {
    	final File file = Paths.get(fileStr).toFile();
    	return matchInFile(regex, file);
    }
    
    /**
     * Reads the whole file as UTF-8 and counts non-overlapping matches; for example, "aa" in
     * "aaaa" counts 2.
     */
    public static int matchInFile(String regex, File file) throws IOException {
       final Pattern pattern = Pattern.compile(regex);
       String content = FileUtils.readFileToString(file, "UTF-8");
       final Matcher matcher = pattern.matcher(content);
       int matches = 0;
       while (matcher.find()) matches++;
       return matches;
    }
    
    public static int matchInFile(String regex, Path file) throws IOException {
    	return matchInFile(regex, file.toFile());
    }

    /**
     * Places fileName under the APEX DIR option when that option is non-empty, otherwise uses the
     * bare name. It then creates the file through getFile, writes data to it and returns the
     * file's name.
     */
    public static String writeApexInstallFile(ScriptRunnerContext ctx, String fileName, String data, String from_schema, String to_schema)
            throws IOException, LiquibaseException {
    	String tempfile = null;
    	if ( null != LbUtils.getCommand().getOptionValue(ApexOptions.Symbol.DIR) 
    		&& !LbUtils.getCommand().getOptionValue(ApexOptions.Symbol.DIR).toString().isEmpty()) {
    		Path path = Paths.get((String) LbUtils.getCommand().getOptionValue(ApexOptions.Symbol.DIR), fileName); 
    		tempfile = path.normalize().toString();
    	} 
    	if (null == tempfile || tempfile.isEmpty()) {
    		tempfile = fileName;
    	}
    	
        File file = getFile(LbUtils.getContext(), tempfile);

        BufferedWriter writer = getWriter(file);
        if (null == writer) {
            throw new LiquibaseException("Unable to write Apex install file.");
        }
        writer.write(data);
        writer.close();
        return file.getName().replace(LbUtils.getContext().prependCD(""), "");
    }
    
    /**
     * Feeds the file into the given digest in 1 KB chunks; anything already in the digest is
     * included in the result. digest() then resets it.
     */
    public String createFileChecksum( MessageDigest digest, File file) throws IOException {
    	// The stream is closed both on success and when reading fails.
    	try (FileInputStream fis = new FileInputStream(file)) {
        byte[] byteArray = new byte[1024];
        int bytesCount = 0; 
        //read digest
        while ((bytesCount = fis.read(byteArray)) != -1) {
            digest.update(byteArray, 0, bytesCount);
        };
        }
        byte[] bytes = digest.digest();
        StringBuilder sb = new StringBuilder();
        for(byte aByte : bytes) {
            // Adding 0x100 forces three hex digits, and substring(1) keeps the last two. For
            // example, byte 0x0A gives 266, which is "10a", which becomes "0a".
            sb.append(Integer.toString((aByte & 0xff) + 0x100, 16).substring(1));
        }
        return sb.toString(); 
    }
}
