/*
 * Static helpers for the APEX command. Parameter getters read the "apex.parms" group of the shared
 * ApexCommand.ctx and parse the text. getPath resolves file names against the context's current
 * directory, and getFile, getFileString and writeFile all go through it. newApexVersion and
 * printList run SQL taken from QueryUtils' XML query set. The list printer is held in a static
 * field that setListPrinter can swap out, and newApexVersion records the version it read in
 * _version.
 */
package oracle.dbtools.extension.apex.utility;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.HashMap;
import java.util.List;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.extension.apex.command.ApexCommand;
import oracle.dbtools.extension.apex.exceptions.AppNotInstalledException;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.query.QueryXMLSupport;
import oracle.dbtools.raptor.utils.IListPrinter;
import oracle.dbtools.raptor.utils.ListPrinter;

public class ApexUtil {

    static QueryXMLSupport _queries = null;
    public static String _version = "";
    private static IListPrinter _listPrinter = new ListPrinter();

    // convert string to BigDecimal
    public static BigDecimal getBigDecimal(String name) {
        // Long.parseLong throws NumberFormatException for null or non-integer text such as "12.5";
        // "100" gives a BigDecimal of 100 with scale 0.
        return BigDecimal.valueOf(Long.parseLong(name));
    }

    public static Boolean getBoolParm(String name) {
        // Boolean.parseBoolean is false for null or any text but a case-insensitive "true", so a
        // missing parameter reads as false.
        return Boolean.parseBoolean(getParm(name));
    }
    
    public static File getFile(ScriptRunnerContext ctx, String fileName, boolean create) throws IOException {
        return getPath(ctx, fileName, create).toFile();
    }

    public static String getFileString(ScriptRunnerContext ctx, String fileName, boolean create) throws IOException {
        return getPath(ctx, fileName, create).toString();

    }

    // get parameter as int
    public static int getInt(String name) {
        // Integer.parseInt throws NumberFormatException when the parameter is missing (null) or
        // not an integer.
        return Integer.parseInt(getParm(name));
    }

    // get parameter
    public static String getParm(String name) {
        // Reads the static ApexCommand.ctx rather than a passed context, so that field must be set
        // before any of these getters run.
        return ApexCommand.ctx.getParameterInstance().getParameterAsString("apex.parms", name);
    }


    public static Path getPath(ScriptRunnerContext ctx, String fileName, boolean create) throws IOException {
        Path out = null;
        // A null name resolves to the current directory itself, and nothing is created even when
        // create is true.
        if (fileName == null) {
            return Paths.get(ctx.prependCD(""));
        }
        // This is a substring test, not a prefix test. If prependCD("") gives "/work", then
        // "exp/a.sql" becomes "/work/exp/a.sql", while "/work/exp/a.sql" is kept as given.
        if (fileName.contains(ctx.prependCD(""))) {
            out = Paths.get(fileName);
        } else {
            out = Paths.get(ctx.prependCD(""), fileName);
        }
        if (create) {
            // mkdirs and createNewFile results are ignored. An existing file is left as it is, and
            // a failure to create it surfaces as an IOException.
            if (out.toFile().getParentFile() != null) {

                out.toFile().getParentFile().mkdirs();
            }
            out.toFile().createNewFile();
        }

        return out;
    }

    // get the user for the connection
    public static String getUser(Connection conn) {
        DBUtil dbUtil = DBUtil.getInstance(conn);
        HashMap<String, String> binds = new HashMap<String, String>();
        return dbUtil.executeReturnOneCol("select user from dual", binds);
    }

    // is it a new version of Apex?
    public static boolean newApexVersion(Connection conn) throws AppNotInstalledException {
        DBUtil dbUtil = DBUtil.getInstance(conn);
        // A null or empty result from the version query is taken to mean APEX is not installed.
        String version = dbUtil.executeReturnOneCol(QueryUtils.getXMLQueries().getQuery("apex.version", conn).getSql());
        if (version == null || version.isEmpty()) {
            throw new AppNotInstalledException();
        } else {
            // Hyphens are stripped before parsing. Because the comparison is strictly greater
            // than, a version of exactly "19.2" returns false.
            String cleanversion = version.replaceAll("-", "");
            ApexUtil._version = cleanversion;
            Version source = new Version(cleanversion);
            return source.compareTo(new Version("19.2")) > 0;
        }

    }
    // print the request results
    public static void printList(Connection conn, ScriptRunnerContext ctx, String report) {
        Query colSQL = QueryUtils.getXMLQueries().getQuery(report, conn);
        DBUtil dbUtil = DBUtil.getInstance(conn);
        HashMap<String, String> binds = new HashMap<String, String>();
        // The report query runs with an empty bind map, so any query named here must take no
        // binds.
        List<List<?>> rows = dbUtil.executeReturnListofList(colSQL.getSql(), binds);
        _listPrinter.printListofList(ctx, rows);
    }
    
    public static void setListPrinter(IListPrinter listprinter) {
        // Replaces the printer for every later printList call made anywhere in the process.
        _listPrinter = listprinter;
    }
    
    public static String writeFile(ScriptRunnerContext ctx, String fileName, String data) throws IOException {
        File file = getFile(ctx, fileName, true);
        // FileWriter without the append flag truncates an existing file, and data is written as
        // UTF-8.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(file, StandardCharsets.UTF_8))) {
            writer.write(data);
        }
        URI path = Paths.get(ctx.prependCD("")).toUri();
        // Returns the path relative to the current directory, e.g. "exp/a.sql". If the file lies
        // outside that directory, relativize returns the file's full URI unchanged.
        URI relative = path.relativize(file.toURI());
        return relative.toString();
    }

}

// end ApexUtil
