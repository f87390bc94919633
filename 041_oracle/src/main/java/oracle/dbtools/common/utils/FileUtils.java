package oracle.dbtools.common.utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.channels.Channels;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.HashSet;
import java.util.Set;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * Resolves file names given to commands against the script runner's working folder.
 */
public class FileUtils {

	/**
	 * The working folder: the first entry of the folders CD set on the context, else the
	 * process's current folder.
	 */
	public static String getCWD(ScriptRunnerContext ctx) {
		String cd = ctx == null ? null : (String) ctx.getProperty(ScriptRunnerContext.CDPATH);
		if (cd != null && cd.length() > 0) {
			String first = cd.split(File.pathSeparator)[0];
			if (new File(first).isDirectory()) {
				return first;
			}
		}
		return System.getProperty("user.dir");
	}

	/**
	 * The path of an existing file named by a command, taken from the working folder as
	 * {@link #getNewOrExistingPath} takes it. Null for no name, or when there is no such file.
	 */
	public static Path getFilePath(ScriptRunnerContext ctx, String name) {
		Path p = getNewOrExistingPath(ctx, name);
		return p != null && Files.exists(p) ? p : null;
	}

	/**
	 * The path a command writes a file to (a new one, or one it replaces): absolute names stand,
	 * relative ones are taken from the working folder. Null for no name.
	 */
	public static Path getNewOrExistingPath(ScriptRunnerContext ctx, String name) {
		if (name == null || name.trim().isEmpty()) {
			return null;
		}
		Path p = Paths.get(name.trim());
		return p.isAbsolute() ? p : Paths.get(getCWD(ctx)).resolve(p);
	}

	/**
	 * The file named by a command, taken from the working folder as {@link #getNewOrExistingPath} takes it.
	 */
	public static File getContextFile(ScriptRunnerContext ctx, String name) {
		Path p = getNewOrExistingPath(ctx, name);
		return p == null ? null : p.toFile();
	}

	/**
	 * A connection to the file a command names: a URL as given (http, https, ftp), else the file
	 * taken from the working folder. Null when no connection can be made.
	 */
	public static java.net.URLConnection getFile(ScriptRunnerContext ctx, String name) {
		try {
			java.net.URL url = startsWithHttpOrFtp(name) ? new java.net.URL(name) : getNewOrExistingPath(ctx, name).toUri().toURL();
			return url.openConnection();
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	/**
	 * Whether the location is a URL the script runner reads over the network: http, https or ftp
	 * (either slash style after the scheme).
	 */
	public static boolean startsWithHttpOrFtp(String location) {
		if (location == null) {
			return false;
		}
		String lower = location.toLowerCase(java.util.Locale.ROOT);
		for (String scheme : new String[] {"http:", "https:", "ftp:"}) {
			if (lower.startsWith(scheme + "//") || lower.startsWith(scheme + "\\\\")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The first file of the name found on the search path: the working folders (those CD set),
	 * then the working folder and the folders of the SQLPATH environment variable. An absolute name is taken as it is.
	 * Only a readable file counts when asked; null when there is none.
	 */
	public static Path getFileOnSQLPATH(ScriptRunnerContext ctx, String name, boolean readable) {
		if (name == null || name.trim().isEmpty()) {
			return null;
		}
		Path given = Paths.get(name.trim());
		java.util.List<Path> candidates = new java.util.ArrayList<Path>();
		if (given.isAbsolute()) {
			candidates.add(given);
		} else {
			String cd = ctx == null ? null : (String) ctx.getProperty(ScriptRunnerContext.CDPATH);
			if (cd != null) {
				for (String folder : cd.split(File.pathSeparator)) {
					if (!folder.isEmpty()) {
						candidates.add(Paths.get(folder).resolve(given));
					}
				}
			}
			String sqlpath = System.getenv("SQLPATH");
			for (String folder : ("." + (sqlpath == null ? "" : File.pathSeparator + sqlpath)).split(File.pathSeparator)) {
				if (!folder.isEmpty()) {
					candidates.add((folder.equals(".") ? Paths.get(getCWD(ctx)) : Paths.get(folder)).resolve(given));
				}
			}
		}
		for (Path p : candidates) {
			if (Files.isRegularFile(p) && (!readable || Files.isReadable(p))) {
				return p;
			}
		}
		return null;
	}

	/**
	 * Opens the file for writing with the given options; a file it creates can be read and written
	 * by its owner only (where the file system has POSIX permissions).
	 */
	public static BufferedWriter openSecureFile(Path path, Set<? extends OpenOption> options)
			throws IOException {
		boolean existed = Files.exists(path);
		BufferedWriter writer;
		Path dir = path.toAbsolutePath().getParent();
		if (!existed && dir != null && Files.getFileStore(dir).supportsFileAttributeView("posix")) {
			Set<OpenOption> opts = new HashSet<OpenOption>(options);
			if (opts.isEmpty()) {
				opts.add(StandardOpenOption.CREATE);
				opts.add(StandardOpenOption.TRUNCATE_EXISTING);
			}
			opts.add(StandardOpenOption.WRITE);
			writer = new BufferedWriter(Channels.newWriter(Files.newByteChannel(path, opts,
					PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rw-------"))),
					StandardCharsets.UTF_8.newEncoder(), -1));
		} else {
			writer = Files.newBufferedWriter(path,
					options.toArray(new OpenOption[0]));
		}
		if (!existed && Files.getFileStore(path).supportsFileAttributeView("posix")) {
			Files.setPosixFilePermissions(path, PosixFilePermissions.fromString("rw-------"));
		}
		return writer;
	}

	/**
	 * Creates the folder (and, with parents, the folders above it); a folder it creates can be
	 * used by its owner only (where the file system has POSIX permissions).
	 */
	public static void createSecureDirectories(Path path, boolean parents) throws IOException {
		Path parent = path.toAbsolutePath().getParent();
		if (parents && parent != null && !Files.exists(parent)) {
			Files.createDirectories(parent);
		}
		Files.createDirectory(path);
		if (Files.getFileStore(path).supportsFileAttributeView("posix")) {
			Files.setPosixFilePermissions(path, PosixFilePermissions.fromString("rwx------"));
		}
	}

	/** True when no one but the owner may read or write the file (always where there are no POSIX permissions). */
	public static boolean isSecure(Path path) throws IOException {
		if (!Files.getFileStore(path).supportsFileAttributeView("posix")) {
			return true;
		}
		String perms = PosixFilePermissions.toString(Files.getPosixFilePermissions(path));
		return perms.substring(3).replace("-", "").isEmpty();
	}

	/** Deletes the folder with all it holds. */
	public static void deleteDirectory(Path path) throws IOException {
		if (!Files.exists(path)) {
			return;
		}
		try (java.util.stream.Stream<Path> paths = Files.walk(path)) {
			for (Path p : (Iterable<Path>) paths.sorted(java.util.Comparator.reverseOrder())::iterator) {
				Files.delete(p);
			}
		}
	}
}
