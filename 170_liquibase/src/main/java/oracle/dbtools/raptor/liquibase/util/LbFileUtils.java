/*
 * Finds, creates and writes the files that Liquibase commands use, and routes java.util.logging
 * output for Liquibase. getPath looks for a statement's source file by building candidate paths
 * from the working directory, the caller's source reference, the search path and the changelog's
 * directory, tried in a fixed order. getFile turns a requested name into a newly created file
 * under the working directory, adding _1, _2 suffixes unless the overwrite flag is set; the write
 * methods build on it. configureLogging and cleanup share one static FileHandler. Most methods
 * read the current command and working directory from LbUtils, so those must be set first.
 */
package oracle.dbtools.raptor.liquibase.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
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
import liquibase.resource.ResourceAccessor;

import lombok.Getter;
import lombok.Setter;

import oracle.dbtools.extension.apex.command.ApexOptions;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.AbstractOracleStatement;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.scriptrunner.commands.Messages;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.LBOptions;
import oracle.dbtools.util.Logger;

import org.apache.commons.io.FileUtils;

public class LbFileUtils {

    /**
     * 8192 bytes, the chunk size writeInputStreamToFile copies with.
     */
    public static final int DEFAULT_BUFFER_SIZE = 1024 * 8;
    /**
     * Matches slash, backslash, ?, %, *, :, |, double quote, <, > and the dot, so a whole name
     * loses its extension dots; getFile passes only the stem.
     */
    private static final String ILLEGAL_CHARACTERS = "[/\\\\?%*:|\"<>.]";
    /**
     * Set by configureLogging and by getLogFile(false); Lombok generates static accessors.
     */
    @Getter
    @Setter
    private static File log;

    private LbFileUtils() {
    }

    /**
     * Created once by configureLogging and attached to the root logger; cleanup closes it and sets
     * it to null so the next configureLogging builds a new one.
     */
    static private FileHandler fileHandler;

    /**
     * Directory part of the path getSourceResource resolves, e.g. "/w/sql/a.sql" gives "/w/sql".
     */
    public static String getSourceResourceParent(AbstractOracleStatement statement) throws LiquibaseException {
        return Paths.get(getSourceResource(statement)).getParent().toString();
    }

    /**
     * When the resolved path has no parent but its text starts with a slash, the first character
     * of the file name is dropped; otherwise the path string is returned unchanged.
     */
    public static String getSourceResource(AbstractOracleStatement statement) throws LiquibaseException {
        Path ret = Paths.get(getPath(statement));
        if (ret.getParent() == null && ret.toString().startsWith("/")) {
            return ret.getFileName().toString().substring(1);
        }
        return ret.toString();
    }

    /**
     * Keeps the candidate list free of repeats, e.g. when the source reference and search path are
     * empty, the first two candidates are the same path.
     */
    private static void addFile(String file, ArrayList<String> recs) {
        if (!recs.contains(file)) {
            recs.add(file);
        }
    }

    /**
     * Returns the first candidate that exists. If none does, it throws a LiquibaseException
     * listing every path it tried.
     */
    public static String getPath(AbstractOracleStatement statement) throws LiquibaseException {
        ArrayList<String> tested = new ArrayList<>();
        ArrayList<String> resp = new ArrayList<>();
        ResourceAccessor ra = Scope.getCurrentScope().getResourceAccessor();
        ra.describeLocations();

        String cwd = getCwdString();

        String file = getFileString(statement);

        String changeLog = getChangeLogString(statement);

        String sourceRef = getSourceRefString();

        List<String> sps = getSearchPathList();
        // Only the first search-path entry goes into the combined first candidate; every entry is
        // tried on its own further down.
        String singleSearchPath = (sps != null && !sps.isEmpty()) ? sps.get(0) : "";


        // Paths.get skips empty parts. With cwd "/w", source ref "proj", search path "sp",
        // changelog dir "cl" and file "a.sql", a relative statement gives "/w/proj/sp/cl/a.sql"
        // and a non-relative one gives "/w/sp/a.sql".
        Path filePath = Paths.get(cwd, statement.isRelative() ? sourceRef : "", singleSearchPath, statement.isRelative() ? changeLog : "", file);
        addFile(filePath.toString(), tested);
        if (filePath.toFile().exists()) {
            return filePath.toString();
        }

        // Second try: relative to the caller's location only, without the search path or the
        // changelog directory.
        filePath = Paths.get(cwd, sourceRef, file);
        addFile(filePath.toString(), tested);

        if (filePath.toFile().exists()) {
            return filePath.toString();
        }

        filePath = Paths.get(cwd, file);
        addFile(filePath.toString(), tested);

        if (filePath.toFile().exists()) {
            return filePath.toString();
        }

        // Each entry is joined with the file alone, not with cwd, so a relative entry resolves
        // against the process directory.
        if (sps != null) {
            for (String path : sps) {
                filePath = Paths.get(path, file);
                addFile(filePath.toString(), tested);
                if (filePath.toFile().exists()) {
                    return filePath.toString();
                }
            }
        }

        StringBuilder sb = new StringBuilder();
        sb.append("Unable to locate file ").append(file).append("\n\tSearched Paths:");

        for (String loc : tested) {
            sb.append("\n\t").append(loc);
        }


        throw new LiquibaseException(sb.toString());
    }

    /**
     * Creates the file as a side effect, through getFile.
     */
    public static String getFileString(ScriptRunnerContext ctx, String fileName) throws IOException {
        return getFile(ctx, fileName).toString();
    }

    public static File getFile(ScriptRunnerContext ctx, String fileName) throws IOException {
        Path fpath = Paths.get(fileName);
        Path filePath = fpath;
        int parts = fpath.getNameCount();
        if (1 == parts) {
            // Splitting on dots shows whether the name has an extension: "emp.table.xml" gives
            // three pieces, so front stops at the first dot and is "emp".
            String[] pcs = fileName.split("\\.");
            pcs[0] = LbFileUtils.removeIllegalCharacters(pcs[0], true);
            // front is the raw stem, so the rename below finds it inside fileName.
            String front = 1 < pcs.length ? fileName.substring(0, fileName.indexOf('.')) : fileName;
            Path out;
            // A name that already contains the cwd text is used as given; any other name is placed
            // under cwd.
            if (fileName.contains(LbUtils.getCWD())) {
                out = fpath;
            } else {
                out = Paths.get(LbUtils.getCWD(), fileName);

            }
            // Without overwrite, the stem gets a growing suffix while the file exists. With
            // "emp.xml" and "emp_1.xml" both present, the first pass turns "emp" into "emp_1", and
            // the second turns "emp_1" into "emp_2", giving "emp_2.xml".
            if (!LbUtils.getCommand().isFlagSet(LBOptions.Options.OVERWRITE_FILES)) {
                int i = 1;
                String oldfront = front;
                String newfront = oldfront + "_" + i;
                String newFileName = fileName;
                while (Files.exists(out)) {
                    newFileName = newFileName.replace(oldfront, newfront);
                    out = Paths.get(LbUtils.getCWD(), newFileName);
                    oldfront = newfront;
                    newfront = front + "_" + ++i;
                }
            }
            if (null != out.toFile().getParentFile()) {
                if (out.toFile().getParentFile().isDirectory() && !out.toFile().getParentFile().exists()) {
                    Files.createDirectories(out.toFile().toPath().getParent());
                }
            }
            // createNewFile returns false when the file already exists. Control then falls through
            // to the general path below, which deletes and recreates the file when overwrite is
            // set.
            boolean result = out.toFile().createNewFile();
            if (result) {
                return out.toFile();
            }
        }
        if (!LbUtils.getCommand().isFlagSet(LBOptions.Options.OVERWRITE_FILES)) {
            // For multi-element paths the suffix goes on the first element, e.g. "out/a.xml"
            // becomes "out_1/a.xml", so the whole directory is renamed.
            String front = fpath.getName(0).toString();
            String newFront;
            int i = 1;
            // Each rename starts again from the original fpath, so suffixes do not stack: the
            // second try is "out_2", not "out_1_2". Pattern.quote makes dots in the element match
            // literally.
            while (Files.exists(Paths.get(LbUtils.getCWD(), filePath.toString()))) {
                newFront = front + "_" + i++;
                filePath = Paths.get(fpath.toString().replaceFirst(Pattern.quote(front), Matcher.quoteReplacement(newFront)));

            }
        }
        // Puts the path under cwd unless its text already contains cwd.
        if(!filePath.toString().contains(LbUtils.getCWD())){
            filePath = Paths.get(LbUtils.getCWD(), filePath.toString());
        }
        // Creates any missing parent directories; this does nothing if they already exist.
        if (null != filePath.toFile().getParentFile()) {
            Files.createDirectories(filePath.toFile().toPath().getParent());
        }
        // false means the file already exists. With overwrite it is deleted and recreated;
        // otherwise, or if either step fails, an IOException names the path.
        if (!filePath.toFile().createNewFile()) {
            if (LbUtils.getCommand().isFlagSet(LBOptions.Options.OVERWRITE_FILES)) {
                if (filePath.toFile().delete()) {
                    if (filePath.toFile().createNewFile()) {
                        return filePath.toFile();
                    }
                }
            }
            throw new IOException("Unable to create file " + filePath);
        } else {
            return filePath.toFile();
        }


    }

    /**
     * Rejects null. Each illegal character becomes one underscore, so "a/b.c" becomes "a_b_c".
     */
    private static String sanitizeFileName(String fileName) {
        if (fileName == null) {
            throw new IllegalArgumentException("File name cannot be null");
        }

        // Replace illegal characters with an underscore
        return fileName.replaceAll(ILLEGAL_CHARACTERS, "_");
    }


    /**
     * Example: "a_ b?" with singleSpaces true becomes "a_ b_", then "a_ b", then "a__b", then
     * "a_b". Only one trailing underscore is removed, so "a??" ends as "a_".
     */
    public static String removeIllegalCharacters(String name, boolean singleSpaces) {
        // Trim spaces
        String safe = name.trim();

        // Replace illegal characters
        safe = sanitizeFileName(safe);

        // Remove a trailing underscore
        if (safe.endsWith("_")) {
            safe = safe.substring(0, safe.length() - 1);
        }

        // Replace spaces with underscores
        safe = safe.replaceAll("\\s+", "_");

        // Collapse multiple underscores into a single one
        if (singleSpaces) {
            safe = safe.replaceAll("_{2,}", "_");
        }


        return safe;
    }

    /**
     * Like getFile, this creates the file before returning its path.
     */
    public static Path getPath(ScriptRunnerContext ctx, String fileName) throws IOException {
        File file = getFile(ctx, fileName);
        return Paths.get(file.toString());
    }

    /**
     * Changes the script runner's working directory (_PWD). If the target cannot be resolved or is
     * not a directory, it writes the CDNOTFOUND message and leaves _PWD unchanged.
     */
    public static void setCwd(String path, ScriptRunnerContext ctx) {
        String osName = "os.name";
        String windoz = "Windows";
        String cdPath = path.trim();
        if (cdPath.startsWith("'") && cdPath.endsWith("'") ||
                cdPath.startsWith("\"") && cdPath.endsWith("\"")) {
            // Matching quotes are stripped only when something lies between them, so "''" is kept
            // as it is.
            if (2 < cdPath.length()) {
                cdPath = cdPath.substring(1, cdPath.length() - 1);
            }
        }
        if (System.getProperty(osName).startsWith(windoz)) {
            // On Windows a leading slash before a drive letter is dropped, so "/C:/dir" becomes
            // "C:/dir" and then, on the next step, "C:\dir".
            if (cdPath.startsWith("/") && 3 < cdPath.length()
                    && ":".equals(cdPath.substring(2, 3))) {
                cdPath = cdPath.substring(1);
            }
        }
        if (System.getProperty(osName).startsWith(windoz)) {
            cdPath = cdPath.replace("/", "\\");

        }
        if (!System.getProperty(osName).startsWith(windoz) && cdPath.startsWith("~")) {
            // The leading "~" is expanded to the user's home directory on systems other than
            // Windows only.
            cdPath = cdPath.replaceFirst("~", System.getProperty("user.home"));
        }
        Path currentDir = Paths.get((String) ctx.getMap().get(ScriptRunnerContext.SqlplusVariable._PWD.toString()));
        // The previous directory is recorded before the change is checked, so it is stored even
        // when the cd fails.
        ctx.putProperty("script.runner.previous_dir", currentDir);
        Path newPath;
        try {
            // resolve returns cdPath itself when it is absolute. An invalid path string throws
            // here and is reported as not found.
            newPath = currentDir.resolve(cdPath);
        } catch (Exception e) {
            ctx.write(MessageFormat.format(Messages.getString("CDNOTFOUND"), cdPath) + "\n");
            return;
        }

        try {
            // toRealPath fails for a missing path; that case reports the same message as the
            // non-directory case below.
            newPath = newPath.toRealPath();
        } catch (IOException ignored) {
            ctx.write(MessageFormat.format(Messages.getString("CDNOTFOUND"), cdPath) + "\n");
            return;

        }
        File f = newPath.toFile();
        if (f.isDirectory()) {
            String cPath;
            try {
                // If the canonical path cannot be read, the method returns without writing any
                // message.
                cPath = f.getCanonicalPath();
            } catch (IOException ignored) {
                return;

            }
            // The new directory is stored both as a context property and as _PWD, which later
            // calls read as the current directory.
            ctx.putProperty("script.runner.cd_command", cPath);
            ctx.getMap().put(ScriptRunnerContext.SqlplusVariable._PWD.toString(), cPath);
        } else {
            ctx.write(MessageFormat.format(Messages.getString("CDNOTFOUND"), cdPath) + "\n");
        }
    }


    /**
     * Writes to a new timestamped error log and returns only the file name, not the full path.
     */
    public static String writeErrorLog(String data) throws IOException {
        File file = getLogFile(true);
        if (!file.exists()) {
            throw new IOException("Unable to create log file.");
        }
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
            writer.write(data);
            return Paths.get(file.toString()).getFileName().toString();
        }
    }

    /**
     * The name carries the current epoch milliseconds, e.g. "sqlcl-lb-<millis>.log". Two calls in
     * the same millisecond find the file already there and throw. Only the non-error log is stored
     * in the static log field.
     */
    public static File getLogFile(boolean errorLog) throws IOException {
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        File log;
        if (errorLog) {
            log = Paths.get(LbUtils.getCWD(), "sqlcl-lb-error" + timestamp.getTime() + ".log").toFile();
            boolean newFile = log.createNewFile();
            if (newFile) {
                return log;
            }
            throw new IOException("unable to create log file");

        } else {
            log = Paths.get(LbUtils.getCWD(), "sqlcl-lb-" + timestamp.getTime() + ".log").toFile();
            boolean newFile = log.createNewFile();
            if (newFile) {
                LbFileUtils.log = log;
                return log;
            }
            throw new IOException("unable to create log file");
        }
    }

    /**
     * Writes data to a new file from getFile. When the SQL flag is set and the file is not
     * controller.xml, it also writes a companion SQL file. For COMMENT objects the SQL is cut from
     * data; for other types the DDL is read from the database.
     */
    public static String writeFile(ScriptRunnerContext ctx, String fileName, String data) throws LiquibaseException, IOException, SQLException {
        BufferedWriter writer;
        String sql;
        File file = getFile(LbUtils.getContext(), fileName);
        writer = getWriter(file);
        if (writer == null) {
            throw new IOException("Unable to create and write to file " + fileName);
        }
        try {
            writer.write(data);
        } finally {
            writer.close();
        }
        String oType = (String) LbUtils.getCommand().getOptionValue(LBOptions.Options.OBJECT_TYPE);
        String oName = (String) LbUtils.getCommand().getOptionValue(LBOptions.Options.OBJECT_NAME);
        if (LbUtils.getCommand().isFlagSet(LBOptions.Options.SQL)) {
            if (!"controller.xml".equals(fileName)) {
                if ("COMMENT".equals(oType)) {
                    if (LbUtils.getCommand().getOptionValue(LBOptions.Options.CHANGE_TYPE).equals("SQL")) {
                        // With change type SQL the text runs from the first "COMMENT" to the end.
                        // Otherwise it is the text between the CDATA markers; the 9 skips the
                        // length of "<![CDATA[", so "<x><![CDATA[COMMENT ON t]]></x>" yields
                        // "COMMENT ON t".
                        sql = data.substring(data.indexOf("COMMENT"));
                    } else {
                        sql = data.substring(data.indexOf(("<![CDATA[")) + 9, data.indexOf(("]]>")));
                    }
                } else {
                    sql = DbmsMetaUtils.getDDLFromDb(LbUtils.getLbConnection().getUnderlyingConnection(), oType, oName);
                }
                if (sql != null) {
                    // With change type SQL, "emp.sql" becomes "emp_sql.sql", so the changeset file
                    // is not overwritten. Otherwise "emp.xml" becomes "emp.sql".
                    if (LbUtils.getCommand().isFlagSet(LBOptions.Options.SQL) && LbUtils.getCommand().getOptionValue(LBOptions.Options.CHANGE_TYPE).equals("SQL")) {
                        writer = getWriter(Paths.get(file.toString().replace(".sql", "_sql.sql")).toFile());
                    } else {
                        writer = getWriter(Paths.get(file.toString().replace(".xml", ".sql")).toFile());
                    }
                    if (writer == null) {
                        throw new LiquibaseException("Unable to generate DDL for object type: " + oType + "  named: " + oName);
                    }
                    // The connection user's schema in the DDL is passed through
                    // LbUtils.replaceUserSchema before it is written.
                    sql = LbUtils.replaceUserSchema(sql, LbUtils.getLbConnection().getConnectionUserName());
                    try {
                        writer.write(sql);
                    } finally {
                        writer.close();
                    }
                } else {
                    throw new LiquibaseException("Unable to generate DDL for object type: " + oType + "  named: " + oName);
                }
            }
        }
        return Paths.get(file.toString()).getFileName().toString();
    }

    /**
     * Returns null on any failure, after reporting and logging it, so every caller checks for
     * null. FileWriter truncates any existing content.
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
     * Copies in DEFAULT_BUFFER_SIZE chunks until read returns -1 and truncates any existing file.
     * The input stream is left open for the caller.
     */
    public static void writeInputStreamToFile(InputStream inputStream, File file)
            throws IOException {


        try (FileOutputStream outputStream = new FileOutputStream(file, false)) {
            byte[] bytes = new byte[DEFAULT_BUFFER_SIZE];
            int read;
            while (-1 != (read = inputStream.read(bytes))) {
                outputStream.write(bytes, 0, read);
            }
        }
    }

    /**
     * Expects the scope's log service to be a JavaLogService. The format prints date, time, level,
     * source, message and any throwable on one line.
     */
    public static void configureLogging(Level level, File logFile) throws IOException {
        log = logFile;

        JavaLogService logService = (JavaLogService) Scope.getCurrentScope()
                .get(Scope.Attr.logService, LogService.class);
        java.util.logging.Logger liquibaseLogger = java.util.logging.Logger.getLogger("liquibase");

        logService.setParent(liquibaseLogger);
        System.setProperty("java.util.logging.SimpleFormatter.format",
                "[%1$tF %1$tT] %4$s [%2$s] %5$s%6$s%n");

        // Set the logging level for the root logger
        java.util.logging.Logger rootLogger =
                java.util.logging.Logger.getLogger("");

        Level cliLogLevel = level;
        // With a log file, the handler opens it in append mode only on the first call; later calls
        // only change its level. Console output is then set to OFF, so records go only to the
        // file.
        if (null != log) {
            if(null == fileHandler){
                fileHandler = new FileHandler(log.toString(), true);
                fileHandler.setFormatter(new SimpleFormatter());
                rootLogger.addHandler(fileHandler);
            }
            fileHandler.setLevel(level);
            cliLogLevel = Level.OFF;
        }

        // The level is applied to both the root logger ("") and the "liquibase" logger.
        List<String> channels = new ArrayList<String>(Arrays.asList("", "liquibase"));

        for (String channel : channels) {
            String s1 = channel;
            if ("all".equalsIgnoreCase(s1)) {
                s1 = "";
            }
            java.util.logging.Logger.getLogger(s1).setLevel(level);
        }

        // Only console handlers on the root logger change: they take the given level without a log
        // file and OFF with one.
        for (Handler handler : rootLogger.getHandlers()) {
            if (handler instanceof ConsoleHandler) {
                handler.setLevel(cliLogLevel);
            }

        }
    }

    /**
     * Releases the file handler, then closes and clears the current command and resets errors.
     * Methods that read LbUtils.getCommand need a new command after this.
     */
    public static void cleanup(){
        if (null != fileHandler) {
            fileHandler.flush();
            fileHandler.close();
            fileHandler = null;
        }
        // The closed handler is dropped, so configureLogging creates a new one.
        if (LbUtils.getCommand() != null) {
            LbUtils.getCommand().close();
            LbUtils.setCommand(null);
            fileHandler = null;
            LbUtils.resetErrors();
        }

    }

    /**
     * Strict ancestry, so a path is not its own ancestor because the name counts are equal. For /a
     * and /a/b/c, /a/b does not match /a, so it recurses with /a/b, whose parent /a matches, and
     * the result is true.
     */
    public static  boolean isAncestorOf(Path parent, Path child) {
        // Normalize both paths
        Path absoluteParent = parent.toAbsolutePath().normalize();
        Path absoluteChild = child.toAbsolutePath().normalize();

        // A parent can't have more name elements than its child
        if (absoluteParent.getNameCount() >= absoluteChild.getNameCount())
            return false;

        Path immediateParent = absoluteChild.getParent();

        if (null == immediateParent)
            return false;

        // Either it is an immediate parent or we recursively nail
        // the path all the way down
        return isSameFileAs(absoluteParent, immediateParent)
                || isAncestorOf(absoluteParent, immediateParent);
    }



    /**
     * With OUTPUT_DEFAULT_SCHEMA set, an explicit DEFAULT_SCHEMA_NAME wins, and objectOwner is
     * used without one. Without the flag, schemaOwner is returned.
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

    public static boolean isSameFileAs(Path path, Path path2) {
        try {
            // Equal paths return true without touching the file system; otherwise both files are
            // checked.
            return Files.isSameFile(path, path2);
        } catch (IOException ioe) {
            // Files may not exist yet, fallback to basic comparison
            return path.toAbsolutePath()
                    .normalize()
                    .equals(path2.toAbsolutePath().normalize());
        }
    }

    /**
     * Checks the number of occurrences of a regex in a file.
     *
     * @param regex The regex string to search for.
     * @param fileStr  The path to the file as a string.
     * @return The number of occurrences of the regex in the file.     */
    public static int matchInFile(String regex, String fileStr) throws IOException {

        File file = Paths.get(fileStr).toFile();
        return matchInFile(regex, file);
    }

    /**
     * Reads the whole file as UTF-8 and counts matches that do not overlap: "aa" in "aaa" counts
     * 1, because each find resumes after the previous match.
     */
    public static int matchInFile(String regex, File file) throws IOException {
        Pattern pattern = Pattern.compile(regex);
        String str = FileUtils.readFileToString(file, StandardCharsets.UTF_8);
        Matcher matcher = pattern.matcher(str);
        int matches = 0;

        while (matcher.find()) {
            matches++;
        }

        return matches;
    }

    public static int matchInFile(String regex, Path file) throws IOException {

        return matchInFile(regex,file.toFile());
    }
    /**
     * A non-empty DIR option is joined with the name and normalized; otherwise the bare name is
     * used. getFile may add a suffix, so the returned name can differ from fileName.
     */
    public static String writeApexInstallFile(String fileName, String data) throws IOException, LiquibaseException {
        String tempfile = null;

        if (null != LbUtils.getCommand().getOptionValue(ApexOptions.Symbol.DIR) && !LbUtils.getCommand().getOptionValue(ApexOptions.Symbol.DIR).toString().isEmpty()) {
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
        return Paths.get(file.toString()).getFileName().toString();
    }

    /**
     * Gives the changelog's directory relative to cwd: with cwd "/w", "/w/cl/main.xml" yields
     * "cl". A changelog without a parent directory yields "".
     */
    private static String getChangeLogString(AbstractOracleStatement statement) {

        String clString = statement.getFile();

        if (clString != null && !clString.isEmpty()) {
            Path clPath = Paths.get(clString);
            if (clPath.getParent() != null) {
                String cwd = LbUtils.getCWD();
                String clog = clPath.getParent().toString();
                if (clog.startsWith(cwd)) {
                    clog = clog.replace(cwd, "");
                    if (clog.startsWith("\\") || clog.startsWith("/")) {
                        clog = clog.substring(1);
                    }
                }
                return clog;
            }
        }
        return "";
    }

    /**
     * Gives the caller's directory relative to cwd. With cwd "/w", "file:/w/sub/run.sql" yields
     * "/sub"; a caller directory that contains cwd yields ""; any other directory is returned
     * whole.
     */
    public static String getSourceRefString() {
        String ret = "";
        String callerStr = LbUtils.getContext().getSourceRef();

        if (callerStr != null && !callerStr.isEmpty()) {


            if (callerStr.startsWith("file:")) {
                callerStr = callerStr.replace("file:", "");
            }
            Path callerPath = Paths.get(callerStr.replace("\\", "/"));

            if (callerPath.getParent() != null) {
                String cp = callerPath.getParent().toString();
                String cwd = LbUtils.getCWD();
                if (cp.startsWith(cwd)) {
                    ret = callerPath.getParent().toString().replace(cwd, "");
                } else {
                    if (cwd.startsWith(cp)) {
                        ret = "";
                    } else {
                        ret = cp;
                    }

                }
                return ret;
            }
        }
        return "";
    }

    private static String getFileString(AbstractOracleStatement statement) {
        return statement.getSource();
    }

    /**
     * Backslashes become forward slashes so the cwd lines up with the paths getPath builds.
     */
    private static String getCwdString() {
        return LbUtils.getCWD().replace("\\", "/");
    }

    /**
     * May return null when no search path was given; getPath checks for that.
     */
    private static List<String> getSearchPathList() {
        return (List<String>) LbUtils.getCommand().getParsedCommand().getOptionValue(LBOptions.Options.SEARCH_PATH);
    }


}
