package oracle.dbtools.jdbc.pools.local;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;

import oracle.dbtools.plugin.api.logging.Log;

/**
 * Reads the files of a pool folder that end in a suffix, in name order; a file that cannot be read
 * is logged and left out.
 */
final class LocalPoolFiles {
	private LocalPoolFiles() {
	}

	interface Reader {
		void read(InputStream in) throws IOException;
	}

	static void read(final Log log, final Path poolFolder, final String suffix, final Reader reader) {
		final java.util.List<Path> files = new java.util.ArrayList<>();
		try (DirectoryStream<Path> children = Files.newDirectoryStream(poolFolder, "*" + suffix)) {
			for (final Path child : children) {
				if (Files.isRegularFile(child) && !POOL_FILE.equals(child.getFileName().toString())) {
					files.add(child);
				}
			}
		} catch (final IOException e) {
			log.warning(e);
		}
		java.util.Collections.sort(files);
		for (final Path file : files) {
			try (InputStream in = Files.newInputStream(file)) {
				reader.read(in);
			} catch (final IOException | RuntimeException e) {
				log.warning("Cannot read: " + file + ": " + e);
			}
		}
	}

	private static final String POOL_FILE = "pool.xml";
}
