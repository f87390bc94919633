package oracle.dbtools.raptor.liquibase.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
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
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import liquibase.Scope;
import liquibase.logging.LogService;
import liquibase.logging.core.JavaLogService;
import liquibase.util.StringUtil;

import oracle.dbtools.raptor.liquibase.generator.SchemaGenerator;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.Messages;

/**
 * File and path helpers for the Liquibase commands; logging state is held in static fields, so it
 * is shared by every caller in the process.
 */
public class LbFileUtils {

    
    /**
     * Returns the first of dirName, dirName_1, dirName_2, ... that does not exist under the
     * current directory, e.g. "out" and "out_1" present gives "out_2". Only the name is returned,
     * not the resolved path, and nothing is created.
     */
    public static String getRoot(ScriptRunnerContext ctx, String dirName) {
        Path fpath = Paths.get(ctx.prependCD(dirName));
        int i = 1;
        String newDir = dirName;       
        while (Files.exists(fpath)) {
            newDir = dirName + "_" + (i++);
            fpath = Paths.get(ctx.prependCD(newDir));
        }
        return newDir;
    }

    public static File getLog() {
        return log;
    }

    public static void setLog(File log) {
        LbFileUtils.log = log;
    }

    private static FileHandler fileHandler;
    private static Level logLevel;
    private static String configuredChannels = "all";
    private static File log;
    public static final int DEFAULT_BUFFER_SIZE = 1024 * 8;

    /**
     * @param ctx
     * @param fileName
     * @param create
     * @return
     * @throws IOException
     */
    public static File getFile(ScriptRunnerContext ctx, String fileName, boolean create) throws IOException {
        // A single name is made unique in the current directory; a path with several parts is made
        // unique by numbering its first directory.
        Path fpath = Paths.get(fileName);
        Path filePath = fpath;
        String newFront;
        int parts = fpath.getNameCount();
        if (parts == 1) {
            // just a file name with a possible extension
            String[] pcs = fileName.split("\\.");
            pcs[0] = LbFileUtils.removeIllegalCharacters(pcs[0], true);
            // front is the raw part before the first dot, or the raw fileName when there is no dot.
            String front = pcs.length > 1 ? fileName.substring(0, fileName.indexOf('.')) : fileName;
            Path out;
            // A name already holding the current-directory prefix is left as is, so the prefix is
            // not added twice.
            if (fileName.contains(LbUtils.getContext().prependCD(""))) {
                out = Paths.get(fileName);
            } else {
                out = Paths.get(LbUtils.getContext().prependCD(""), fileName);
            }
            int i = 1;
            String oldfront = front;
            newFront = oldfront + "_" + i;
            while (Files.exists(out)) {                
                // Each round swaps the previous suffix for the next one, e.g. "a.xml" becomes
                // "a_1.xml" and then "a_2.xml". Only the file name's first oldfront is replaced
                // ("x.xml" became "x_1.x_1ml").
                out = out.resolveSibling(out.getFileName().toString().replaceFirst(java.util.regex.Pattern.quote(oldfront), java.util.regex.Matcher.quoteReplacement(newFront)));
                oldfront = newFront;
                newFront = front + "_" + (++i);
            }
            if (create) {
                if (out.toFile().getParentFile() != null)
                    out.toFile().getParentFile().mkdirs();
                out.toFile().createNewFile();
            }
            return out.toFile();
        }
        // will have to deal with the scenario where multiple
        // dirs are given
        String front = fpath.getName(0).toString();        
        int i = 1;
        while (Files.exists(Paths.get(LbUtils.getContext().prependCD(filePath.toString())))) {
            // replace first occurence with front dir name plus _#
            newFront = front + "_" + (i++);
            // only replace first occurence
            filePath = Paths.get(fpath.toString().replaceFirst(java.util.regex.Pattern.quote(front), java.util.regex.Matcher.quoteReplacement(newFront)));
        }
        // The current-directory prefix is added only when it is not already there. Existence was
        // checked against the prefixed form above.
        if (!filePath.toString().contains(LbUtils.getContext().prependCD(""))) {
            filePath = Paths.get(ctx.prependCD(filePath.toString()));
        }
        if (create) {
            if (filePath.toFile().getParentFile() != null)
                filePath.toFile().getParentFile().mkdirs();
            filePath.toFile().createNewFile();
        }
        return filePath.toFile();
    }

    public static String getFileString(ScriptRunnerContext ctx, String fileName, boolean create) throws IOException {
        return LbFileUtils.getFile(ctx, fileName, create).toString();
    }

    public static Path getPath(ScriptRunnerContext ctx, String fileName, boolean create) throws IOException {
        return Paths.get(LbFileUtils.getFile(ctx, fileName, create).toString());
    }

    public static void setCWD(String path, ScriptRunnerContext ctx) {
        // Surrounding quotes are stripped only when something is left between them, so a bare ''
        // or "" is kept.
        String cdPath = path.trim();

        if ((cdPath.startsWith("'") && cdPath.endsWith("'")) || (cdPath.startsWith("\"") && cdPath.endsWith("\"")))
            if (cdPath.length() > 2) {
                cdPath = cdPath.substring(1, cdPath.length() - 1);
            }

        // do not include leading "/" if we are on Windows
        if (System.getProperty("os.name").startsWith("Windows") && cdPath.startsWith("/") && (cdPath.length() > 3)) {
            if (":".equals(cdPath.substring(2, 3))) {
                cdPath = cdPath.substring(1);
            }
        }

        // do not do this on other than Windows platforms
        if (System.getProperty("os.name").startsWith("Windows")) {
            cdPath = cdPath.replace("/", "\\");
        }

        if (!System.getProperty("os.name").startsWith("Windows")) {
            // replace ~ dir with user.home
            if (cdPath.startsWith("~")) {
                cdPath = cdPath.replaceFirst("~", System.getProperty("user.home"));
            }
        }

        Path currentDir = Paths.get(
                ctx.getMap().get(ScriptRunnerContext.SqlplusVariable._PWD.toString()));

        Path newPath = null;

        try {
            // An unparsable path is reported as not found, and the working directory is left
            // unchanged.
            newPath = currentDir.resolve(cdPath);
        }
        catch (Exception e) {
            ctx.write(MessageFormat.format(Messages.getString("CDNOTFOUND"), cdPath) + "\n");
            return;
        }
        try {
            // If the real path cannot be resolved, the unresolved path is kept and tested with
            // isDirectory below.
            newPath = newPath.toRealPath();
        }
        catch (IOException e) {
        }

        File f = newPath.toFile();
        if ((cdPath != null) && f.isDirectory()) {
            String cPath = null;
            try {
                cPath = new File(newPath.toString()).getCanonicalPath();
            }
            catch (IOException e) {
                // ignore the exception
            }

            // Store the cd_path in a non-persistent way
            ctx.putProperty("script.runner.cd_command", cPath != null ? cPath : cdPath);
            // Store in the *_PWD variable
            ctx.getMap().put(ScriptRunnerContext.SqlplusVariable._PWD.toString(), cPath != null ? cPath : cdPath);
        }
        else {
            ctx.write(MessageFormat.format(Messages.getString("CDNOTFOUND"), cdPath) + "\n");
        }
    }

    /**
     * @param data
     * @return log file name
     * @throws IOException
     */
    public static String writeErrorLog(String data) throws IOException {
        // getLogFile already creates the file, so this createNewFile just returns false.
        // FileWriter truncates it, and the writer is closed even if write throws.
        File file = getLogFile(true);
        file.createNewFile();
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
            writer.write(data);
        }
        // Returns the name relative to the current directory by stripping its prefix.
        return file.toString().replace(LbUtils.getContext().prependCD(""), "");
    }
    /**
     * Names carry the epoch milliseconds, e.g. sqlcl-lb-1700000000000.log. Two calls in the same
     * millisecond return the same file.
     */
    public static File getLogFile(boolean errorLog) throws IOException {
        Timestamp timestamp = new java.sql.Timestamp(System.currentTimeMillis());
        File log = null;
        if(errorLog) {
            log = Paths.get(LbUtils.getContext().prependCD("sqlcl-lb-error" + timestamp.getTime() + ".log")).toFile();
            log.createNewFile();
            
           return log;
        }
            log = Paths.get(LbUtils.getContext().prependCD("sqlcl-lb-" + timestamp.getTime() + ".log")).toFile();            
            log.createNewFile();            
        return log;
    }

    // singleSpaces collapses runs of underscores (left from whitespace) into a
    // single underscore
    public static final String removeIllegalCharacters(String name, boolean singleSpaces) {
        String safe = name.trim();
        // Drops path separators, wildcards, quotes, braces, '%' and ',' entirely. The '|' inside
        // the class is itself one of the removed characters.
        safe = safe.replaceAll("[\\/|\\\\|\\*|\\:|\\||\"|'|\\<|\\>|\\{|\\}|\\?|\\%|,]", "");
        // Only one trailing underscore is removed, and this runs before whitespace becomes '_', so
        // a trailing space does not leave an underscore. Trim already ran.
        if (safe.endsWith("_")) {
            safe = safe.substring(0, safe.length() - 1);
        }
        safe = safe.replaceAll("\\s+", "_");
        if (singleSpaces) {
            safe = safe.replaceAll("_{2,}", "_");
        }
        return safe;
    }

    /**
     * @param file
     * @return
     * @throws IOException
     */
    public static BufferedWriter getWriter(File file) throws IOException {
        // Returns null on failure instead of throwing, so callers that write straight away get a
        // NullPointerException.
        try {
            Path path = Paths.get(file.toString());
            return new BufferedWriter(new FileWriter(path.toString()));
        }
        catch (Exception e) {
            LbUtils.log(e);
            LbUtils.report("unable to get file path for :" + file.toString());

        }
        return null;
    }

    /**
     * @param fileName
     * @param data
     * @return short file name
     * @throws IOException
     * @throws SQLException
     */
    public static String writeFile(ScriptRunnerContext ctx, String fileName, String data)
            throws IOException, SQLException {
        // getFile is given the shared context and create=true, so a name that is taken gets a
        // numbered variant; the returned name shows which one was used.
        File file = getFile(LbUtils.getContext(), fileName, true);
        try (BufferedWriter writer = getWriter(file)) {
            writer.write(data);
        }
        // check for sql
        if (LbUtils.getBoolenParameter("sql")) {
            // With the sql option on, a .sql sibling is written beside each changelog except
            // controller.xml.
            if (!"controller.xml".equals(fileName)) {
                try (BufferedWriter sqlwriter =
                    getWriter(Paths.get(file.toString().replace(".xml", ".sql")).toFile())) {
                if (null == sqlwriter) {
                    throw new IOException("Unable to create and write to file " + file.toString().replace(".xml", ".sql"));
                }
                // For DDL-based object types the stored ddl is used as it is; otherwise it is
                // first converted from SXML.
                if (SchemaGenerator.ddlChangeTypes.containsKey(LbUtils.getParameter("object-type"))) {
                    // With EMIT_SCHEMA on, or unset, the schema qualifier is kept. Otherwise it is
                    // handled by processSchema.
                    if  (LbUtils.getDDLParameter("EMIT_SCHEMA")) {
                      sqlwriter.write(LbUtils.getParameter("ddl"));
                    } else {
                    sqlwriter.write(LbUtils.processSchema(LbUtils.getParameter("ddl"), ctx.getCurrentConnection().getSchema()));
                    }
                } else {
                    String sql = DbmsMetaUtils.getDdlFromSxml(LbUtils.getContext().getCurrentConnection(),
                                                              LbUtils.getParameter("ddl"), LbUtils.getParameter("object-type"));
                    if  (LbUtils.getDDLParameter("EMIT_SCHEMA")) {
                      sqlwriter.write(sql);
                    } else {
                    sqlwriter.write(LbUtils.processSchema(sql, ctx.getCurrentConnection().getSchema()));
                    } 
                }
                }
            }
        }

        return file.toString().replace(LbUtils.getContext().prependCD(""), "");
    }

    /**
     * Writes the contents of the provided InputStream to the file
     * The original InputStream is not closed, and you must close it in your own code
     * 
     * @param inputStream
     * @param file
     * @throws IOException
     */
    public static void writeInputStreamToFile(InputStream inputStream, File file) throws IOException {
        // false means truncate. Only the output stream is closed; the input stays open for the
        // caller.
        try (FileOutputStream outputStream = new FileOutputStream(file, false);) {
            int read = 0;
            byte[] bytes = new byte[LbFileUtils.DEFAULT_BUFFER_SIZE];
            while ((read = inputStream.read(bytes)) != -1) {
                outputStream.write(bytes, 0, read);
            }
        }
    }

    public static void configureLogging(Level level, File logFile) throws IOException {
        LbFileUtils.logLevel = level;
        LbFileUtils.log = logFile;
        // This cast assumes the current scope's log service is the java.util.logging one; any
        // other kind throws ClassCastException.
        final JavaLogService logService =
            (JavaLogService) Scope.getCurrentScope().get(Scope.Attr.logService, LogService.class);
        Logger liquibaseLogger = Logger.getLogger("liquibase");
        logService.setParent(liquibaseLogger);
        // The format property is set before the first SimpleFormatter is created below, because
        // SimpleFormatter reads the format when it is built.
        System.setProperty("java.util.logging.SimpleFormatter.format",
                           "[%1$tF %1$tT] %4$s [%2$s] %5$s%6$s%n");

        Logger rootLogger = Logger.getLogger("");
        Level cliLogLevel = LbFileUtils.logLevel;
        if (LbFileUtils.log != null) {
            // Only one file handler is added per process until cleanup. Later calls only change
            // its level, and a different logFile is ignored.
            if (fileHandler == null) {
                fileHandler = new FileHandler(LbFileUtils.log.toString(), true);
                fileHandler.setFormatter(new SimpleFormatter());
                rootLogger.addHandler(fileHandler);
            }
            fileHandler.setLevel(LbFileUtils.logLevel);
            // When logging to a file, console handlers are switched off so that messages are not
            // shown twice.
            cliLogLevel = Level.OFF;
        }
        List<String> channels;
        if ("all".equalsIgnoreCase(LbFileUtils.configuredChannels)) {
            // "all" means the root logger ("") plus "liquibase".
            channels = new ArrayList<>(Arrays.asList("", "liquibase"));
        } else {
            channels = StringUtil.splitAndTrim(LbFileUtils.configuredChannels, ",");
            if (LbFileUtils.logLevel == Level.OFF) {
                // force sending events to handlers so our code can interact
                // later on
                channels.add("");
            }
        }

        for (String channel : channels) {
            if ("all".equalsIgnoreCase(channel)) {
                channel = "";
            }
            // A logger named "all" in the list stands for the root logger.
            Logger.getLogger(channel).setLevel(LbFileUtils.logLevel);
        }

        for (Handler handler : rootLogger.getHandlers()) {
            if (handler instanceof ConsoleHandler) {
                handler.setLevel(cliLogLevel);
            }
        }
        LbUtils.log("Logging enabled at LEVEL");
    }

    public static void cleanup() {

        if (fileHandler != null) {
            fileHandler.flush();
            fileHandler.close();
            Logger.getLogger("").removeHandler(fileHandler);
        }
        // Cleared so that the next configureLogging attaches a new handler. The closed handler
        // is removed from the root logger.
        fileHandler = null;
        LbUtils.resetErrors();
    }

    /**
     * Helper method to determine if the specified parent is an ancestor relative to the child. In other words, are the two related and, if so,
     * is the
     * parent an ancestor of the child?
     *
     * @param parent the parent
     * @param child  the child
     * @return true if the specified parent is actually an ancestor of the child
     */
    public static boolean isAncestorOf(Path parent, Path child) {
        Path absoluteParent = parent.toAbsolutePath().normalize();
        Path absoluteChild = child.toAbsolutePath().normalize();

        // A parent with the same depth or deeper can never be an ancestor, which also stops the
        // recursion.
        if (absoluteParent.getNameCount() >= absoluteChild.getNameCount()) {
            return false;
        }

        // This is an ancestor test, so we will simply walk up the directory
        // tree until we hit the root.
        Path immediateParent = absoluteChild.getParent();
        if (immediateParent == null) {
            // This should always be "false" on UNIX-based systems, but on
            // Windows we could have a scenario where the parent and child
            // are on separate volumes/drives (e.g. C: vs. D:)
            return false;
        }
        else {
            // Each level is compared with isSameFileAs, so symlinked or equivalent paths also
            // count as equal.
            if (isSameFileAs(absoluteParent, immediateParent)) {
                return true;
            }
            else {
                return isAncestorOf(absoluteParent, immediateParent);
            }
        }
    }

    /**
     * Tests to determine if two paths point to the same file. This test is similar to {@link java.nio.file.Files#isSameFile(Path, Path)}. If the
     * two
     * paths cannot be resolved, a simple path equality test will be performed.
     *
     * @param path  the first path
     * @param path2 the second path
     * @return true if the two paths point to the same file
     */
    public static boolean isSameFileAs(Path path, Path path2) {
        try {
            return Files.isSameFile(path, path2);
        }
        catch (IOException ioe) {
            // If the specified files cannot be resolved, compare the absolute
            // paths to check for equality.
            return path.toAbsolutePath().normalize().equals(path2.toAbsolutePath().normalize());
        }
    }

}
