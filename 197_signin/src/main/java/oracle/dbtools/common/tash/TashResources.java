/*
 * Loads a template by path from the given resources, reading its whole content as UTF-8 into a
 * TashTemplate. A path with no resource is logged as a warning and then reported as a
 * FileNotFoundException.
 */
package oracle.dbtools.common.tash;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import oracle.dbtools.common.resources.Resource;
import oracle.dbtools.common.resources.Resources;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * The templates among some resources, found by their path.
 */
public class TashResources {
	public TashResources(final Log log, final Resources resources) {
		this.log = log;
		this.resources = resources;
	}

	public TashTemplate template(final String path) throws IOException {
		final Resource resource = resources.get(path);
		if (resource == null) {
			log.warning("no template " + path);
			throw new FileNotFoundException(path);
		}
		// The stream is closed even when reading fails, and any IOException from reading reaches
		// the caller.
		try (InputStream in = resource.inputStream()) {
			return new TashTemplate(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	private final Log log;
	private final Resources resources;
}
