package oracle.dbtools.common.util;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Checks the syntax of file system paths given in configuration settings.
 */
public final class FilePathSyntax {
	private FilePathSyntax() {
	}

	/**
	 * Whether some text is a well formed path of this file system.
	 * @param path the text of the path
	 * @param relativeAllowed whether a relative path is accepted; when false the path must be
	 *        absolute
	 * @return false for null, blank, or text that is not a path here
	 */
	public static boolean isValid(final String path, final boolean relativeAllowed) {
		if (path == null || path.trim().isEmpty() || path.indexOf('\0') >= 0) {
			return false;
		}
		final Path p;
		try {
			p = Paths.get(path);
		} catch (InvalidPathException e) {
			return false;
		}
		return relativeAllowed || p.isAbsolute();
	}
}
