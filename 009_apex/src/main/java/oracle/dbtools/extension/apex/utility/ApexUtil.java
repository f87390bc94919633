package oracle.dbtools.extension.apex.utility;

import com.fasterxml.jackson.jr.ob.JSON;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.extension.apex.exceptions.AppNotInstalledException;
import oracle.dbtools.extension.apex.help.ApexMessages;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.utils.IListPrinter;
import oracle.dbtools.raptor.utils.ListPrinter;

/**
 * APEX utility class
 */
public class ApexUtil {
	/**
	 * Holds the last version read by getApexVersion, with hyphens removed; stays empty until that
	 * method succeeds once.
	 */
	public static String _version="";


	private ApexUtil() {
	}

	/**
	 * Method to convert a string to big decimal
	 * @param name String for name
	 * @return BigDecimal
	 */
	public static BigDecimal getBigDecimal(String name) {
		// Only whole numbers fit: a value such as "12.5" or a null name throws
		// NumberFormatException from Long.parseLong.
		return BigDecimal.valueOf(Long.parseLong(name));
	}

	/**
	 * Method to get a file based on a file name relative to current working directory.
	 * @param ctx Script Runner Context
	 * @param fileName  String file path
	 * @param create Boolean create request
	 * @return File
	 * @throws IOException
	 */
	public static File getFile(final ScriptRunnerContext ctx,
			final String fileName, final boolean create) throws IOException {
		return getFile(ctx, fileName, create, false);
	}

	/**
	 * Method to get a file based on a file name relative to current working directory.
	 * @param ctx Script Runner Context
	 * @param fileName String file Path
	 * @param create Boolean create request
	 * @param overWrite Boolean overwite
	 * @return File
	 * @throws IOException
	 */
	public static File getFile(final ScriptRunnerContext ctx,
			final String fileName, final boolean create, boolean overWrite) throws IOException {
		return getPath(ctx, fileName, create, overWrite).toFile();
	}

	/**
	 * Method to get a file based on a file name relative to current working directory.
	 * @param ctx Script Runner Context
	 * @param fileName String file path
	 * @param create Boolean create request
	 * @param overWrite Boolean overwrite request
	 * @return String for file name string
	 * @throws IOException
	 */
	public static String getFileString(
			final ScriptRunnerContext ctx,
			final String fileName, final boolean create, boolean overWrite) throws IOException {
		return getPath(ctx, fileName, create, overWrite).toString();
	}

	/**
	 * Method to get a file name only based on a file name relative to current working directory.
	 * @param ctx Script Runner Context
	 * @param fileName String file path
	 * @param create Boolean create request
	 * @param overWrite Boolean overwrite request
	 * @return String
	 * @throws IOException
	 */
	public static String getFileNameString(
			final ScriptRunnerContext ctx,
			final String fileName, final boolean create, boolean overWrite) throws IOException {
		return getPath(ctx, fileName, create, overWrite).getFileName().toString();
	}

	/**
	 * Method to get a path based on a file name relative to current working directory.
	 * @param ctx Script Runner Context
	 * @param fileName String file path
	 * @param create Boolean create request
	 * @param overWrite Boolean overwrite request
	 * @return Path
	 * @throws IOException
	 */
	public static Path getPath(
			final ScriptRunnerContext ctx,
			final String fileName, final boolean create, boolean overWrite) throws IOException {
		Path out = null;
		if (fileName==null) {
			// A null name yields the working directory itself, so the create and overwrite flags
			// are ignored in that case.
			return Paths.get( ctx.prependCD(""));
		} else if (fileName.contains( ctx.prependCD(""))) {
			out = Paths.get(fileName);
		 } else {
		 	out = Paths.get(ctx.prependCD("")).resolve(fileName);
		}

		// Without overwrite, an existing file is never reused; a free sibling name such as
		// "a_1.sql" is chosen instead.
		if (!overWrite){
			out = getNextPath(fileName, out);
		}

		if ( create ){
			// the if is for avoid a NPE if the
			// path is only the file name.
			if ( out.toFile().getParentFile() != null ){
				out.toFile().getParentFile().mkdirs();
			}
			// createNewFile leaves an existing file alone, so with overWrite set the current
			// content survives until something writes to the file.
			out.toFile().createNewFile();
		}
		return out;
	}

	/**
	 * Method to get the next path
	 * @param fileName String file name
	 * @param out Path to file
	 * @return Path to next file
	 */
	private static Path getNextPath(final String fileName, Path out) {

		// Backslashes become slashes so that Windows-style names still split into a last segment
		// on any platform.
		final String normalizedFileName = fileName.replace("\\", "/");
		final String fileNameOnly = Paths.get(normalizedFileName).getFileName().toString();

		// The first dot marks the extension, so "app.tar.gz" splits into "app" and ".tar.gz";
		// while that name exists the loop tries "app_1.tar.gz", then "app_2.tar.gz", and so on.
		final int extensionIndex = fileNameOnly.indexOf('.');
		final String front = extensionIndex > -1 ? fileNameOnly.substring(0,extensionIndex) : fileNameOnly;
		final String suffix = extensionIndex > -1 ? fileNameOnly.substring(extensionIndex) : "";

		int i = 1;
		// The numbered names are built from fileName, not from out, so the original name is the
		// base even when out already holds a resolved path.
		while(Files.exists(out)){
			out = out.resolveSibling(front+"_"+i+suffix);
			i++;
		}
		return out;
	}

	/**
	 * Method to get username
	 * @param conn Connection
	 * @return String user name
	 */
	public static String getUser(final Connection conn) {
		final DBUtil dbUtil = DBUtil.getInstance(conn);
		HashMap<String, String> binds = new HashMap<String, String>();
		return dbUtil.executeReturnOneCol("select user from dual",binds);
	}

	/**
	 * Method to check for new versions of APEX
	 * @param conn Connection
	 * @return Boolean for new version is found
	 * @throws AppNotInstalledException
	 */
	public static boolean newApexVersion(Connection conn) throws AppNotInstalledException {
		Version source = new Version(getApexVersion(conn));
		// Any release after 19.2 counts as new; 19.2 itself returns false.
		return source.compareTo(new Version("19.2")) > 0;
	}

	/**
	 * Method to get APEX Version
	 * @param conn Connection
	 * @return String
	 * @throws AppNotInstalledException if APEX version could not be found
	 */
	public static String getApexVersion(Connection conn) throws AppNotInstalledException {
		DBUtil dbUtil = DBUtil.getInstance(conn);
		String version = dbUtil.executeReturnOneCol(QueryUtils.getXMLQueries().getQuery("apex.version", conn).getSql());
		if (version == null || version.isEmpty()) {
			throw new AppNotInstalledException();
		}
		// Hyphens are removed so that Version can parse the string.
		String cleanversion = version.replaceAll("-","");
		_version = cleanversion;
		return _version;
	}

	/**
	 * Method to get APEX Schema
	 * @param conn Connection
	 * @return String
	 * @throws SQLException
	 */
	public static String getApexSchema(Connection conn) throws SQLException {
		DBUtil dbUtil = DBUtil.getInstance(conn);
		HashMap<String, String> binds = new HashMap<String, String>();
		try (ResultSet rs = dbUtil.executeQuery(QueryUtils.getXMLQueries().getQuery("apex.version", conn).getSql(), binds)) {
			// The call to next() is not checked: with no rows, getString throws SQLException.
			// Column 2 of the "apex.version" query holds the schema.
			rs.next();
			return rs.getString(2);
		}
	}

	/**
	 * Method to get APEX Lang Version
	 * @param conn Connection
	 * @return String
	 * @throws SQLException
	 */
	public static String getApexLangVersion(Connection conn) throws SQLException {
		DBUtil dbUtil = DBUtil.getInstance(conn);
		HashMap<String, String> binds = new HashMap<String, String>();
		try (ResultSet rs = dbUtil.executeQuery(QueryUtils.getXMLQueries().getQuery("apexlang.version", conn).getSql(), binds)) {
			// As above, an empty result surfaces as SQLException from getString.
			rs.next();
			return rs.getString(1);

		}
	}

	/**
	 * Generic method to print query results
	 * @param conn Connection
	 * @param ctx Scriptrunner context
	 * @param report String report name
	 */
	public static void printList(final Connection conn, final ScriptRunnerContext ctx, String report) {
		printList(conn, ctx, report, new HashMap<String, Object>());
	}

	/**
	 * Generic method to print query results
	 * @param conn Connection
	 * @param ctx Scriptrunner context
	 * @param report String report name
	 * @param binds Map with binds
	 */
	public static void printList(final Connection conn, final ScriptRunnerContext ctx, String report, Map<String, ?> binds) {
		Query colSQL = QueryUtils.getXMLQueries().getQuery(report, conn);
		DBUtil dbUtil = DBUtil.getInstance(conn);
		List<List<?>> rows = dbUtil.executeReturnListofList(colSQL.getSql(), binds);
		// A single row counts as "no entries" just like an empty list; the first row appears to be
		// the header.
		if (rows != null && !rows.isEmpty() && rows.size() != 1) {
			_listPrinter.printListofList(ctx, rows);
		} else {
			ctx.writeln(ApexMessages.get("NO_ENTRIES"));
		}
	}
	/**
	 * This printer can be replaced through setListPrinter. It is shared by every caller, and no
	 * synchronization guards it.
	 */
	private static IListPrinter _listPrinter = new ListPrinter();
	
	public static void setListPrinter(IListPrinter listprinter){
		_listPrinter = listprinter;
	}

	/**
	 * Method to write a string to a file
	 * @param ctx Script Runner Context
	 * @param fileName String filename
	 * @param data String data
	 * @throws IOException
	 */
	public static void writeFile(final ScriptRunnerContext ctx, final String fileName, String data) throws IOException {
		File file = getFile(ctx, fileName, true);
        writeToFile(ctx, file, data);
    }

	/**
	 * Method to write data from a reader to a file
	 * @param file File object
	 * @param reader Reader with data
	 * @throws IOException
	 */
	public static void writeToFile(File file, Reader reader) throws IOException {
		Charset charset = StandardCharsets.UTF_8;
		// The reader is closed here together with the writer. Output is always UTF-8, and any
		// existing content is truncated.
		try (BufferedReader bufferedReader = new BufferedReader(reader);
				BufferedWriter writer = Files.newBufferedWriter(file.toPath(), charset)) {
			char[] buffer = new char[8192];
			int numRead;
			while ((numRead = bufferedReader.read(buffer)) != -1) {
				writer.write(buffer, 0, numRead);
			    }
		    }
	    }

	/**
	 * Method to unzip to outDir
	 * @param outDir Output directory path
	 * @param inputStream Input from zip
	 * @return Path of appz or empty if not set
	 * @throws IOException
	 */
	public static Optional<Path> unzip(Path outDir, InputStream inputStream) throws IOException{
		return unzip(outDir, inputStream, true);
	}

	public static Optional<Path> unzip(Path outDir, InputStream inputStream, final boolean overWrite) throws IOException{
		return unzip(outDir, null, null, inputStream, overWrite);
	}

	public static Optional<Path> unzip(final Path outDir, final InputStream inputStream, final boolean overWrite, final Map<Path, Path> nonOverwritePaths) throws IOException{
		return unzip(outDir, null, null, inputStream, overWrite, nonOverwritePaths);
	}

	public static Optional<Path> unzip(Path outDir, String removeParentDirs, String addParentDirs, InputStream inputStream) throws IOException{
		return unzip(outDir, removeParentDirs, addParentDirs, inputStream, true);
	}

	public static Optional<Path> unzip(Path outDir, String removeParentDirs, String addParentDirs, InputStream inputStream, final boolean overWrite) throws IOException{
		return unzip(outDir, removeParentDirs, addParentDirs, inputStream, overWrite, new HashMap<>());
	}

	public static Optional<Path> unzip(Path outDir, String removeParentDirs, String addParentDirs, InputStream inputStream, final boolean overWrite, final Map<Path, Path> nonOverwritePaths) throws IOException{
		try (ZipInputStream zipInputStream = new ZipInputStream(inputStream)) {
			ZipEntry entry = zipInputStream.getNextEntry();
			// This suffix identifies the deployments/default.json file, which is merged with an
			// existing copy rather than replaced.
			Path deploymentFilePathSuffix = Path.of("deployments").resolve("default.json");
			Path applicationDotApexPath = null;
			Path outPath = null;
            while (entry != null) {
				String filename = entry.getName();
				if (removeParentDirs != null && !removeParentDirs.isEmpty()){ // if we need to remove parent dirs
					// replaceFirst treats removeParentDirs as a regular expression, so characters
					// like '.' match more than themselves.
					filename = filename.replaceFirst(removeParentDirs, "");
				}
				if (addParentDirs != null && !addParentDirs.isEmpty()){ // if we need to add parent dirs
					filename = addParentDirs + "/"+ filename;
				}
				// outDir is normalized again on every entry. The value is the same each time, and
				// it is later compared with the entry path.
				outDir = Paths.get(outDir.toString().replace("\\", "/")).normalize();
				outPath = outDir.resolve(filename).normalize();
				// Entries with ".." or absolute names that resolve outside outDir abort the whole
				// extraction. Files already written stay on disk.
				if (!outPath.startsWith(outDir.normalize())) // prevent zip path traversal
					throw new IOException(ApexMessages.format("ZIP_ENTRY_OUTSIDE_TARGET_DIR", filename));
				if (entry.isDirectory()) {
                    Files.createDirectories(outPath);
                } else {
					if (!overWrite){
						// A mapping is kept so that each target path is renamed only once per
						// extraction, and any later entry for the same target reuses that name.
						outPath = getNonOverwritePath(nonOverwritePaths, filename, outPath);
					}
					// Parent directories are created because zips often omit explicit directory
					// entries.
					Files.createDirectories(outPath.getParent());
					// The merge happens only when default.json already exists; otherwise the entry
					// is copied as it is.
					if (outPath.toString().endsWith(deploymentFilePathSuffix.toString()) && Files.exists(outPath)){
						byte[] entryBytes = zipInputStream.readAllBytes();
						String entryContent = new String(entryBytes, StandardCharsets.UTF_8);
						Map<String, Object> exportDeploymentFile = JSON.std.mapFrom(entryContent);
						Map<String, Object> existingDeploymentFile = JSON.std.mapFrom(Files.readString(outPath));
						// existingDeploymentFile is modified in place and then written back out.
						APEXLangUtils.mergeDeploymentFileData(existingDeploymentFile, exportDeploymentFile);
						// Pretty print, removing whitespace before each `:`
						Files.write(outPath, JSON.std.with(JSON.Feature.PRETTY_PRINT_OUTPUT).asString(existingDeploymentFile).replaceAll("\\s+:", ":").getBytes(StandardCharsets.UTF_8));
					} else {
						// The zip stream is not closed by the copy; closeEntry then moves to the
						// next entry.
						Files.copy(zipInputStream, outPath, StandardCopyOption.REPLACE_EXISTING);
					}
				}
                zipInputStream.closeEntry();
                entry = zipInputStream.getNextEntry();

				// An application file is only tracked when addParentDirs is non-null, so otherwise
				// the result is just the last entry path.
				if (addParentDirs != null && APEXLangUtils.isApplicationFile(outPath.getFileName().toString())){
					applicationDotApexPath = outPath;
				}
			}
			if (applicationDotApexPath != null){
				return Optional.of(applicationDotApexPath);
			} else {
				if (outPath == null){
					// An empty archive yields Optional.empty().
					return Optional.empty();
				}
				return Optional.of(outPath);
			}
		}
	}

	private static Path getNonOverwritePath(final Map<Path, Path> nonOverwritePaths, final String fileName, Path outPath) {
		// The map is keyed by the original target path, and it is shared across calls when the
		// caller passes one in.
		Path existingPath = nonOverwritePaths.get(outPath);
		if (existingPath != null){
			return existingPath;
		}
		// getNextPath is only consulted when the file exists, so a fresh target keeps its own
		// name.
		Path nonOverwritePath = Files.exists(outPath) ? getNextPath(fileName, outPath) : outPath;
		nonOverwritePaths.put(outPath, nonOverwritePath);
		return nonOverwritePath;
	}

	/**
	 * Method to write string to a file
	 * @param ctx Script Runner Context
	 * @param file File object
	 * @param data String with data for the file
	 * @throws IOException
	 */
	public static void writeToFile(ScriptRunnerContext ctx, File file, String data) throws IOException {
		 // Writes UTF-8, like the Reader overload.
		 try (BufferedWriter writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
			 writer.write(data);
		 }
		 URI path = Paths.get(ctx.prependCD("")).toUri();
		 @SuppressWarnings("UnusedVariable")
		 URI fileRelPath = path.relativize(file.toURI());
	 }

	/**
	 * Method to get the root cause of an Exception
	 * @param throwable Exception object being examined
	 * @return Throwable root object
	 */
	public static Throwable getRoot(final Throwable throwable) {
        Objects.requireNonNull(throwable);
        Throwable rootCause = throwable;

        // The self-cause check stops on a throwable that points to itself. Longer cause cycles
        // would still loop forever.
        while (rootCause.getCause() != null && rootCause.getCause() != rootCause) { 
            rootCause = rootCause.getCause();
        }
        return rootCause;
    }

}
