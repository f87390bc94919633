package oracle.dbtools.http.errors;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import oracle.dbtools.common.locale.LocalePreference;
import oracle.dbtools.common.util.Template;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Error pages of one's own, in the folder named by the setting {@code error.externalPath}: the page
 * for a status is the file {@code <status>.html} (e.g. {@code 404.html}), a template taking the same
 * parameters as the built-in {@code error.html}.
 */
class ExternalErrorPages {
	ExternalErrorPages(final Log log, final File folder) {
		this.log = log;
		this.folder = folder;
	}

	/**
	 * @return the page for the status, or null when there is no folder or no page for it (or it
	 *         can't be read)
	 */
	Template template(final int status, final LocalePreference localePreference) {
		if (folder == null) {
			return null;
		}
		final File page = new File(folder, status + ".html");
		if (!page.isFile()) {
			return null;
		}
		try {
			return new Template(new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8));
		} catch (final IOException e) {
			log.severe("Could not read error page: " + page);
			log.severe(e);
			return null;
		}
	}

	private final File folder;
	private final Log log;
}
