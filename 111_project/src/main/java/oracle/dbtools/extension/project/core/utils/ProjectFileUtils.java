package oracle.dbtools.extension.project.core.utils;

import java.nio.file.Files;
import java.nio.file.Path;

import oracle.dbtools.common.utils.FileUtils;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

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
}
