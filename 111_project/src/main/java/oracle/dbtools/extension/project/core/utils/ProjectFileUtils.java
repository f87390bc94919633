package oracle.dbtools.extension.project.core.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Map;

import oracle.dbtools.common.utils.FileUtils;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.util.Service;

/**
 * File helpers of the project commands. A project root is the directory that holds the hidden
 * project configuration, .dbtools/project.config.json (see ProjectConfig).
 */
public class ProjectFileUtils {

	private static final String CONFIG_FOLDER = ".dbtools";
	private static final String CONFIG_FILE = "project.config.json";

	private ProjectFileUtils() {
	}

	/**
	 * Walks up from the given directory to the nearest project root; null when there is none.
	 */
	public static String findProjectRoot(String dir) {
		if (dir == null) {
			return null;
		}
		for (Path p = Path.of(dir).toAbsolutePath().normalize(); p != null; p = p.getParent()) {
			if (Files.isRegularFile(p.resolve(CONFIG_FOLDER).resolve(CONFIG_FILE))) {
				return p.toString();
			}
		}
		return null;
	}

	/**
	 * The project root that holds the context's current directory, or null.
	 */
	public static String findProjectRoot(ScriptRunnerContext ctx) {
		return findProjectRoot(FileUtils.getCWD(ctx));
	}

	/**
	 * The project root that holds the directory, or null.
	 */
	public static Path getCurrentWorkingProjectRoot(String dir) {
		String root = findProjectRoot(dir);
		return root == null ? null : Path.of(root);
	}

	/**
	 * The text of a class path resource (UTF-8), named by its path from the class path's root.
	 */
	public static String getResourcesFileContent(Path resource) throws IOException {
		String name = resource.toString().replace(File.separatorChar, '/');
		try (InputStream in = ProjectFileUtils.class.getClassLoader().getResourceAsStream(name)) {
			if (in == null) {
				throw new IOException("Resource not found: " + name);
			}
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Writes the content to the file, making its folders; an existing file is replaced.
	 */
	public static void createFileWithContent(Path file, String content) throws IOException {
		createFileWithContent(file, content, null);
	}

	/**
	 * Writes the content to the file, making its folders, each key of the replacements (such as
	 * {@code %SCHEMAS%}) replaced by its value. Without options an existing file is replaced.
	 */
	public static void createFileWithContent(Path file, String content, Map<String, String> replacements, OpenOption... options) throws IOException {
		String text = content;
		if (replacements != null) {
			for (Map.Entry<String, String> r : replacements.entrySet()) {
				text = text.replace(r.getKey(), r.getValue() == null ? "" : r.getValue());
			}
		}
		if (file.getParent() != null) {
			Files.createDirectories(file.getParent());
		}
		if (options == null || options.length == 0) {
			options = new OpenOption[] { StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE };
		}
		Files.write(file, text.getBytes(StandardCharsets.UTF_8), options);
	}

	/** The path with a leading {@code ~} taken as the user's home folder. */
	public static String expandTilde(String path) {
		if (path != null && (path.equals("~") || path.startsWith("~/") || path.startsWith("~" + File.separator))) {
			return System.getProperty("user.home") + path.substring(1);
		}
		return path;
	}

	/** Deletes the file, or the folder with all it holds. */
	public static void recursiveDelete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				recursiveDelete(child);
			}
		}
		file.delete();
	}

	/** The name with the characters a file name may not hold replaced. */
	public static String sanitizeFileName(String name) {
		return Service.cleanFileName(name, "_");
	}

	/** The name with the extension (such as {@code .sql}) added when it does not end with it. */
	public static String addExtensionIfDoesNotExist(String name, String extension) {
		return name.toLowerCase().endsWith(extension.toLowerCase()) ? name : name + extension;
	}
}
