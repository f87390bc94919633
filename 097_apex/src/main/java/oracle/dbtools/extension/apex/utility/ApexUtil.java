/*
 * Static helpers for the APEX command. They read options from the "apex.parms" parameter set, turn
 * file names into paths under the context's current directory, and avoid overwriting existing
 * files by numbering the name. They also write UTF-8 text files, query the database for the user
 * and the APEX version, and print report rows through a replaceable list printer. getFile,
 * getFileString and getFileNameString all delegate to getPath, which calls getNextPath whenever
 * overwriting is off. newApexVersion also stores the cleaned version string in the shared _version
 * field.
 */
package oracle.dbtools.extension.apex.utility;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.extension.apex.command.ApexCommand;
import oracle.dbtools.extension.apex.command.ApexOptions;
import oracle.dbtools.extension.apex.exceptions.AppNotInstalledException;
import oracle.dbtools.extension.apex.help.ApexMessages;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.utils.IListPrinter;
import oracle.dbtools.raptor.utils.ListPrinter;

public class ApexUtil {

    /**
     * Holds the version last read by newApexVersion, with hyphens removed; it stays empty until
     * that method runs.
     */
    public static String _version = "";

    /**
     * Static, so a printer set through setListPrinter is used by every later printList call.
     */
    private static IListPrinter _listPrinter = new ListPrinter();

    /**
     * The argument is the numeric text itself, so "42" gives 42; non-numeric or out-of-range text
     * throws NumberFormatException.
     */
    public static BigDecimal getBigDecimal(String name) {
        return BigDecimal.valueOf(Long.parseLong(name));
    }

    /**
     * Any value other than "true" (ignoring case), including null for an unset option, yields
     * false.
     */
    public static Boolean getBoolParm(final String name) {
        return Boolean.parseBoolean(getParm(name));
    }
    public static File getFile(ScriptRunnerContext ctx, String fileName, boolean create) throws IOException {
        return getFile(ctx,fileName,create,false);
    }

    public static File getFile(ScriptRunnerContext ctx, String fileName, boolean create, boolean overWrite) throws IOException {
        return getPath(ctx,fileName,create,overWrite).toFile();
    }

    public static String getFileString(ScriptRunnerContext ctx, String fileName, boolean create, boolean overWrite) throws IOException {
        return getPath(ctx,fileName,create,overWrite).toString();
        }

    public static String getFileNameString(ScriptRunnerContext ctx, String fileName, boolean create, boolean overWrite) throws IOException {
        return getPath(ctx,fileName,create,overWrite).getFileName().toString();
    }

    /**
     * Throws NumberFormatException when the option is unset or not an integer.
     */
    public static int getInt(final String name) {
        return Integer.parseInt(getParm(name));
    }

    /**
     * Reads from the static ApexCommand.ctx rather than a passed context, so that field must be
     * set before any option lookup.
     */
    public static String getParm(final String name) {
        return ApexCommand.ctx.getParameterInstance().getParameterAsString("apex.parms", name); //$NON-NLS-1$
    }

    /**
     * A null name returns the current directory without numbering or creating anything. A name
     * that already contains the current directory text is used as given; otherwise it is resolved
     * against that directory, so "out/a.sql" under "/work" becomes "/work/out/a.sql".
     */
    public static Path getPath(ScriptRunnerContext ctx, String fileName, boolean create, boolean overWrite) throws IOException {
        Path out = null;
        if (fileName==null){
            return Paths.get(ctx.prependCD(""));
        }
        if (fileName.contains(ctx.prependCD(""))){
            out = Paths.get(fileName);
        }else{
            out = Paths.get(ctx.prependCD(""),fileName);
        }
        if (!overWrite){
            // Without overwrite, an existing path is swapped for the first numbered name that is
            // still free.
            out = getNextPath(fileName, out);
        }
        if (create){
            if (out.toFile().getParentFile()!=null) {
                out.toFile().getParentFile().mkdirs();
            }
            // If the file already exists, as can happen with overwrite on, createNewFile leaves it
            // in place and raises no error.
            out.toFile().createNewFile();
        }
        return out;
    }
    private static Path getNextPath(String fileName, Path out) {
        String name = out.getFileName().toString();
        String[] parts = name.split("\\.");
        // The stem is the text before the first dot, so "a.b.sql" gives "a"; a name without a dot
        // uses the whole name.
        String front = parts.length>1?parts[0]: name;
        int i=1;
        String oldfront=front;
        String newfront =oldfront + "_" + i;
        // Each pass swaps the previous numbered stem for the next one, so "report.sql" becomes
        // "report_1.sql", then "report_2.sql", until no file exists at that path. Only the file
        // name is rewritten, so the directory part is kept.
        while (Files.exists(out)){
            // replace the name part in the path with a numbered one and retest
            out = out.resolveSibling(out.getFileName().toString().replace(oldfront,newfront));
            oldfront=newfront;
            newfront= front + "_" + (++i);
        }
        return out;
    }

    public static String getUser( Connection conn){
        DBUtil dbUtil = DBUtil.getInstance(conn);
        HashMap<String, String> binds = new HashMap<>();
        return dbUtil.executeReturnOneCol("select user from dual",binds);
    }

    public static boolean newApexVersion(final Connection conn) throws oracle.dbtools.extension.apex.exceptions.AppNotInstalledException {
        DBUtil dbUtil = DBUtil.getInstance(conn);
        final String version = dbUtil.executeReturnOneCol(QueryUtils.getXMLQueries().getQuery("apex.version", conn).getSql());
        if (version == null || version.isEmpty()) {
            throw new AppNotInstalledException();
        }
        // Hyphens are stripped before parsing; the check is strictly greater, so "23.1" returns
        // true and "19.2" returns false.
        String cleanversion = version.replaceAll("-", "");
        _version = cleanversion;
        final Version source = new Version(cleanversion);
        return source.compareTo(new Version("19.2")) > 0;
    }
    public static void printList(Connection conn, ScriptRunnerContext ctx, String report) {
        printList(conn, ctx, report,new HashMap<>());
    }
    public static void printList(Connection conn, ScriptRunnerContext ctx, String report, Map<String, ?> binds) {
        final Query colSQL = QueryUtils.getXMLQueries().getQuery(report, conn);
        DBUtil dbUtil = DBUtil.getInstance(conn);
        List<List<?>> rows = dbUtil.executeReturnListofList(colSQL.getSql(),binds);
        // A result with fewer than two rows prints the NO_ENTRIES message instead of a list.
        if (rows==null || rows.isEmpty() || rows.size()==1){
            ctx.writeln(ApexMessages.get("NO_ENTRIES"));
            return;
        }
        _listPrinter.printListofList(ctx,rows);
    }
    public static void setListPrinter(IListPrinter listprinter) {
        _listPrinter = listprinter;
    }
    public static void writeFile(ScriptRunnerContext ctx, String fileName, String data) throws IOException {
        // Creates the file with overwrite off, so an existing file leads to a numbered new file
        // rather than being replaced.
        File file = getFile(ctx, fileName, true);
        writeToFile(ctx, file, data);
    }

    public static void writeToFile(ScriptRunnerContext ctx, File file, String data) throws IOException {
        // FileWriter truncates any existing content before the data is written as UTF-8.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(file, StandardCharsets.UTF_8))) {
            writer.write(data);
        }
        URI path= Paths.get(ctx.prependCD("")).toUri();
        path.relativize(file.toURI());
    }

    public static Throwable getRoot(Throwable throwable) {
        Throwable rootCause = Objects.requireNonNull(throwable);
// Capture root exception
        while (rootCause.getCause() != null && rootCause.getCause() != rootCause) {
            rootCause = rootCause.getCause();
        }
        return rootCause;
    }

    public static boolean isDebug(ScriptRunnerContext ctx) {
        // Unlike getParm, this reads the debug flag from the context passed in.
        return ctx.getParameterInstance().getParameterAsBoolean("apex.parms", ApexOptions.Symbol.DEBUG.toString());
    }
}
