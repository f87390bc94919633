/*
 * Static helpers for the APEX commands. They read command parameters stored under "apex.parms",
 * resolve output files against the context's current directory, and query the database for the
 * user, the APEX version and the APEX schema. They also print report rows and write text to files
 * in UTF-8. getFile, getFileString, getFileNameString and writeFile all resolve their paths
 * through getPath. newApexVersion also stores the cleaned version in the shared static _version,
 * so that field stays empty until it succeeds.
 */
package oracle.dbtools.extension.apex.utility;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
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
	 * Set by newApexVersion to the queried version with hyphens removed; empty until that call
	 * succeeds.
	 */
	static public String _version = ""; //$NON-NLS-1$
    
	/**
	 * Shared by every printList call; setListPrinter replaces it for all callers at once.
	 */
	private static IListPrinter _listPrinter = new ListPrinter();

	/**
	 * Parses the given string as a whole number and returns it as a BigDecimal
	 */
	public static BigDecimal getBigDecimal(String name) {
		// Long.parseLong rejects decimals, so "12.5" throws NumberFormatException rather than
		// being rounded.
		return BigDecimal.valueOf(Long.parseLong(name));
	}

	public static Boolean getBoolParm(String name) {
		// parseBoolean gives true only for "true" in any case, so a missing or misspelled
		// parameter reads as false.
		return Boolean.parseBoolean(getParm(name));
	}
	
	public static File getFile(ScriptRunnerContext ctx, String fileName, boolean create) throws IOException {
		// Passes overWrite as false, so an existing file leads to a numbered name instead of being
		// reused.
		return getFile(ctx, fileName, create, false);
	}

	public static File getFile(ScriptRunnerContext ctx, String fileName, boolean create, boolean overWrite)
			throws IOException {
		return getPath(ctx, fileName, create, overWrite).toFile();
	}

	public static String getFileString(ScriptRunnerContext ctx, String fileName, boolean create, boolean overWrite)
			throws IOException {
		return getPath(ctx, fileName, create, overWrite).toString();
	}

	public static String getFileNameString(ScriptRunnerContext ctx, String fileName, boolean create, boolean overWrite)
			throws IOException {
		return getPath(ctx, fileName, create, overWrite).getFileName().toString();
	}

	public static int getInt(String name) {
		// Throws NumberFormatException when the parameter text is not a whole number.
		return Integer.parseInt(getParm(name));
	}

	/**
	 * Convenience method to get the command line arguments that came into the
	 * caller
	 */
	public static String getParm(String name) {
		// Reads from the static ApexCommand.ctx rather than a passed context, so that field must
		// be set before any parameter helper is called.
		return ApexCommand.ctx.getParameterInstance().getParameterAsString("apex.parms", name);
	}

	/**
	 * get a path with the file name created in the proper directory
	 * 
	 * @param overWrite - if false, bump the name (i.e. app.sql app_1.sql)
	 */
	public static Path getPath(ScriptRunnerContext ctx, String fileName, boolean create, boolean overWrite)
			throws IOException {
		if (fileName == null) {
			// A null name returns the current directory itself, with no numbering and no file
			// creation.
			return Paths.get(ctx.prependCD(""));
		}
		
		Path out;
		// The check is contains, not startsWith. A name holding the current-directory text
		// anywhere is used as given; any other name is joined under that directory.
		if (fileName.contains(ctx.prependCD(""))) {
			out = Paths.get(fileName);
		} else {
			out = Paths.get(ctx.prependCD(""), fileName);
		}

		if (!overWrite) {
			out = getNextPath(fileName, out);
		}

		if (create) {
			// getParentFile is null when the path has no directory part. createNewFile leaves an
			// existing file untouched.
			if (out.toFile().getParentFile() != null) {
				out.toFile().getParentFile().mkdirs();
			}
			out.toFile().createNewFile();
		}
		return out;
	}


	private static Path getNextPath(String fileName, Path out) {
		String name = out.getFileName().toString();
		String[] parts = name.split("\\.");
		// only works if there is an ext
		String front = parts.length > 1 ? parts[0] :  name;
		int i = 1;
		String oldfront = front;
		String newfront = oldfront + "_" + i;
		// If out does not exist, it is returned unchanged. Otherwise, when app.sql and app_1.sql
		// exist, the first pass turns "app" into "app_1", and the second turns "app_1" into
		// "app_2", giving app_2.sql.
		while (Files.exists(out)) {
			// Replaces the previous stem in the file name only, so the directory part is kept.
			out = out.resolveSibling(out.getFileName().toString().replace(oldfront, newfront));
			oldfront = newfront;
			i++;
			newfront= front + "_" + i;
		}
		return out;
	}

	public static String getUser(Connection conn) {
		DBUtil dbUtil = DBUtil.getInstance(conn);
		HashMap<String, String> binds = new HashMap<String, String>();
		// The query takes no binds, so the map is empty.
		return dbUtil.executeReturnOneCol("select user from dual", binds);
	}
	/**
	 * Returns true if the installed apex version is newer than 19.2
	 * 
	 * @throws AppNotInstalledException if no apex version is found
	 */
	public static boolean newApexVersion(Connection conn) throws AppNotInstalledException {
		String version;
		String cleanversion;
		DBUtil dbUtil = DBUtil.getInstance(conn);
		version = dbUtil.executeReturnOneCol(QueryUtils.getXMLQueries().getQuery("apex.version", conn).getSql()); //$NON-NLS-1$
		if (version == null || version.isEmpty()) {
			throw new AppNotInstalledException();
		}
		cleanversion = version.replaceAll("-", ""); 
		_version = cleanversion;
		final Version source = new Version(cleanversion);
		final Version target = new Version("19.2"); //$NON-NLS-1$
		// The comparison is strict, so exactly 19.2 returns false.
		return source.compareTo(target) > 0;
	}

	/**
	 * returns the schema/user for apex/flows
	 */
	public static String getApexSchema(Connection conn) throws SQLException {
		final DBUtil dbUtil = DBUtil.getInstance(conn);
		final HashMap<String, String> binds = new HashMap<String, String>();

		// Reuses the "apex.version" query and takes the schema from the second column of its first
		// row.
		try (ResultSet rs = dbUtil.executeQuery(QueryUtils.getXMLQueries().getQuery("apex.version", conn).getSql(), binds)) { //$NON-NLS-1$
			rs.next();
			return rs.getString(2);
		}
	}

	/**
	 * Prints the rows of the given report query, or a no entries message
	 */
	public static void printList(Connection conn, ScriptRunnerContext ctx, String report) {
		printList(conn, ctx, report, new HashMap<String, Object>());
	}

	public static void printList(Connection conn, ScriptRunnerContext ctx, String report,
			Map<String, ?> binds) {
		Query colSQL = QueryUtils.getXMLQueries().getQuery(report, conn);
		DBUtil dbUtil = DBUtil.getInstance(conn);

		List<List<?>> rows = dbUtil.executeReturnListofList(colSQL.getSql(), binds);
		// One row counts as empty too, so the message is shown for null, zero or one row.
		if (rows == null || rows.isEmpty() || rows.size() == 1) {
			ctx.writeln(ApexMessages.get("NO_ENTRIES")); //$NON-NLS-1$
			return;
		}
		_listPrinter.printListofList(ctx, rows);
	}

	public static void setListPrinter(IListPrinter listprinter) {
		_listPrinter = listprinter;
	}
	
	public static void writeFile(ScriptRunnerContext ctx, String fileName, String data) throws IOException {
		// getFile creates the file without overwriting, so an existing name gets a numbered
		// sibling instead.
		File file = getFile(ctx, fileName, true);
		writeToFile(ctx, file, data);
	}

	
	public static void writeToFile(File file, Reader reader) throws IOException {
		try (BufferedReader bufferedReader = new BufferedReader(reader);
				BufferedWriter writer = java.nio.file.Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
			// Copies until read returns -1; only the numRead chars actually filled are written.
			char[] buffer = new char[8192]; // read in chunks of 8k
			int numRead;
			while ((numRead = bufferedReader.read(buffer)) != -1)
				writer.write(buffer, 0, numRead);
		}
	}

	public static void writeToFile(ScriptRunnerContext ctx, File file, String data) throws IOException {
		// Writes UTF-8, like the Reader overload.
		try (BufferedWriter writer = java.nio.file.Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
			writer.write(data);
		}
		URI path = Paths.get(ctx.prependCD("")).toUri(); //$NON-NLS-1$
		path.relativize(file.toURI());
	}
	
    public static Throwable getRoot(Throwable throwable){
        Objects.requireNonNull(throwable);
        Throwable rootCause = throwable;
        // Follows getCause down to the deepest cause; a throwable that is its own cause ends the
        // walk.
        while(rootCause.getCause() != null && rootCause.getCause() != rootCause) {
        	rootCause = rootCause.getCause();
        }
        return rootCause;
    }

	public static boolean isDebug(ScriptRunnerContext ctx) {
		// Reads the DEBUG flag from the given context, unlike getParm, which reads from
		// ApexCommand.ctx.
		return ctx.getParameterInstance().getParameterAsBoolean("apex.parms",
				ApexOptions.Symbol.DEBUG.toString());
	}

}
