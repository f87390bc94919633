package oracle.dbtools.rt.web.content;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import oracle.dbtools.common.service.ServiceProperties;
import oracle.dbtools.common.service.model.Service;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.Pair;
import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.common.util.URIs;
import oracle.dbtools.rt.locale.LocalePreference;
import oracle.dbtools.rt.uri.URITemplate;
import oracle.dbtools.rt.web.ContentType;
import oracle.dbtools.rt.web.ContentTypes;
import oracle.dbtools.rt.web.RedirectException;
import oracle.dbtools.rt.web.RequestHandler;
import oracle.dbtools.rt.web.WebException;

/**
 * A collection of rules to determine resource visibility.
 * <p>
 * Rules are read from a .rules file: one pattern per line, followed by comma separated
 * parameters ({@code ignore}, {@code session}, {@code secure}). Lines starting with '#' are comments.
 * Without a .rules file a built-in set of rules is used.
 * </p>
 */
@Service
public class ContentRules {

	/**
	 * Without a .rules file the built-in rules apply. The ignore entries are added before the
	 * session pattern, so they win for any path that both would match.
	 */
	protected void activate(ServiceProperties properties) throws IOException {
		URI rulesFile = StaticContent.uri(LocalePreference.DEFAULT, RULES_FILE);
		InputStream in = null;
		try {
			if (rulesFile == null) {
				ignore("index.html", "error.html", "reason.html", "not-yet-configured.html", "sign-on.html", "ui/oauth2/clients/client.html", ".htaccess");
				session("ui/oauth2/*");
			} else {
				in = URIs.inputStream(rulesFile);
				rules.addAll(parse(in));
			}
		} finally {
			Closeables.close(in);
		}
	}
	
	private void session(String... toProtect) {
		for (String session : toProtect) {
			rule(new ContentRule(session, false, RequestHandler.SECURE_SESSION));
		}
	}
	
	private void ignore(String... toIgnore) {
		for (String ignore : toIgnore) {
			rule(new ContentRule(ignore, true, RequestHandler.NO_SECURITY));
		}
	}
	
	protected void rule(ContentRule rule) {
		if (rule != null) {
			rules.add(rule);
		}
	}
	
	/**
	 * Returns null when no resource exists or when the first matching rule is an ignore rule. A
	 * path that matches no rule is served with NO_SECURITY. May throw redirects or 403 through
	 * checkResourceExists.
	 */
	ContentInfo match(LocalePreference localePreference, String path) {
		Pair<URI, String> uriAndTranslatedPath = checkResourceExists(localePreference, path);
		if (uriAndTranslatedPath == null) {
			return null;
		}
		final URI uri = uriAndTranslatedPath.first();
		final String translatedPath = uriAndTranslatedPath.second();
		RequestHandler.SecurityConfig security = RequestHandler.NO_SECURITY; // assume not ignored
		for (ContentRule rule : rules) {
			// Rules are tested against the translated path, so "docs" served from "docs.html" is
			// matched as "docs.html".
			if (!rule.matches(translatedPath)) {
				continue;
			}
			if (rule.ignore()) {
				security = null;
			} else {
				security = rule.security();
			}
			break; // first match wins
		}
		if (security == null) {
			return null;
		}
		// Uses the translated path so an extensionless request such as "about" resolved to
		// "about.html" gets the HTML type.
		ContentType contentType = MimeTypes.get(translatedPath);
		if (contentType == null) {
			contentType = ContentTypes.HTML; // default
		}
		return new ContentInfo(uri, security, contentType);
	}

	/**
	 * Checks whether a static resource exists for the given path in a given locale. The path can have
	 * the .html suffix or a trailing slash '/'. If appropriate, redirects request.
	 * 
	 * @param localePreference - a locale preference of the request initiator.
	 * @param path - a requested path.
	 * @return a resource URI and a translated path; the path can have a .html suffix appended to it.
	 * The translated path is always passed to the ignore rules as it most approximates a final path.
	 */
	private Pair<URI, String> checkResourceExists(LocalePreference localePreference, final String path) {
		// hasIndexSuffix holds for "a/index", "a/index.html", "index" and "index.html".
		final boolean hasTrailingSlash = path.endsWith(PATH_SEP);
		final boolean hasHtmlSuffix = path.endsWith(HTML_SUFFIX);
		final boolean hasIndexSuffix = path.endsWith(PATH_SEP + INDEX) || path.equals(INDEX) ||
			path.endsWith(PATH_SEP + INDEX_HTML) || path.equals(INDEX_HTML);
		
		String translatedPath = path;
		URI resource = StaticContent.uri(localePreference, path);
		if (resource == null) {
			if (hasTrailingSlash) {
				String indexPath = indexPath(path);
				resource = StaticContent.uri(localePreference, indexPath);
				if (resource != null) {
					translatedPath = indexPath;
				}
			} else {
				// For example, "docs" becomes "docs.html".
				String htmlPath = HTML_TEMPLATE.encode(PATH, path);
				resource = StaticContent.uri(localePreference, htmlPath);
				if (resource == null) {
					// support redirection from /path to /path/
					resource = StaticContent.uri(localePreference, path + PATH_SEP);
					if (resource != null) {
						throw RedirectException.permanentRedirect(path + '/');
					}
				} else {
					// For example, "a/index" resolved to "a/index.html" redirects to "a/" instead
					// of being served twice.
					if (hasIndexSuffix) {
						// redirecting /path/to/file/index or /path/to/file/index.html
						// to /path/to/file/
						throw RedirectException.permanentRedirect(folder(path));
					}
					translatedPath = htmlPath; // path.html
				}
			}
		} else {
			URIs.Status status = URIs.status(resource);
			if (URIs.Status.FOLDER == status) {
				// The root path "" is exempt from the trailing-slash redirect.
				if (!hasTrailingSlash && !ROOT_FOLDER.equals(path)) {
					throw RedirectException.permanentRedirect(path + '/');
				} else {
					String indexPath = indexPath(path);
					resource = StaticContent.uri(localePreference, indexPath);
					if (resource == null) {
						// folder without a default document
						throw WebException.forbidden();
					}
					translatedPath = indexPath; // path/index.html
				}
			} else if (URIs.Status.FILE == status) {
				// The index check comes before the .html check, so "a/index.html" redirects to
				// "a/" rather than "a/index".
				if (hasIndexSuffix) {
					// redirecting /path/to/file/index or /path/to/file/index.html
					// to /path/to/file/
					throw RedirectException.permanentRedirect(folder(path));
				}
				// For example, "a/page.html" redirects to "a/page", which later resolves back
				// through the .html lookup.
				if (hasHtmlSuffix) {
					// hide extension
					throw RedirectException.permanentRedirect(Text.stripSuffix(path, HTML_SUFFIX));
				}
			}
		}
		// Still null when, for instance, "docs/" has no "docs/index.html".
		if (resource == null) {
			return null;
		}
		return Pair.pair(resource, translatedPath);
	}
	
	/**
	 * For example, "a/b/index.html" gives "a/b/" and "index" gives "".
	 */
	private String folder(String path) {
		int lastSlash = path.lastIndexOf('/');
		if (lastSlash == -1) {
			return "";
		} else {
			return path.substring(0, lastSlash + 1);
		}
	}

	/**
	 * For example, "" gives "index.html", while "docs/" and "docs" both give "docs/index.html".
	 */
	private String indexPath(String path) {
		if (path.equals(ROOT_FOLDER)) {
			return INDEX_HTML;
		}
		return INDEX_TEMPLATE.encode(PATH, Text.stripSuffix(path, PATH_SEP));
	}

	private List<ContentRule> parse(InputStream in) throws IOException {
		List<ContentRule> rules = new ArrayList<>();
		String text = StreamCopy.string(in);
		String[] lines = text.split("\\n");
		for (String line : lines) {
			// trim also drops a trailing '\r' from CRLF files.
			line = line.trim();
			if (line.isEmpty() || line.startsWith(COMMENT_DELIMITER)) {
				continue;
			}
			ContentRule rule = parse(line);
			// Lines that do not parse yield null and are skipped by rule().
			rule(rule);
		}
		return rules;
	}

	static ContentRule parse(String text) {
		ContentRule rule = null;
		String[] patternAndParams = text.split("\\s+", 2);
		if (patternAndParams.length == 2) {
			String pattern = patternAndParams[0];
			List<String> params = Collections.emptyList();
			params = Arrays.asList(patternAndParams[1].split(",\\s*"));
			if (params.size() > 0) {
				boolean ignore = false;
				RequestHandler.SecurityConfig security = RequestHandler.NO_SECURITY;
				if (params.contains(IGNORE)) {
					ignore = true;
				}
				// session takes precedence over secure when both are given.
				if (params.contains(SESSION)) {
					security = RequestHandler.SECURE_SESSION;
				} else if (params.contains(SECURE)) {
					security = RequestHandler.SECURE;
				} // else NO_SECURITY is assumed constraint
				rule = new ContentRule(pattern, ignore, security);
			} // else ignore
		}
		return rule;
	}
	
	/**
	 * Insertion order is kept because match relies on the first matching rule. An equal rule added
	 * again keeps its first position.
	 */
	private final Set<ContentRule> rules = new LinkedHashSet<>();

	private static final String COMMENT_DELIMITER = "#";
	private static final String HTML_SUFFIX = ".html";
	private static final URITemplate HTML_TEMPLATE = new URITemplate("{path}" + HTML_SUFFIX);
	private static final String IGNORE = "ignore";
	private static final String INDEX = "index";
	private static final String INDEX_HTML = INDEX + HTML_SUFFIX;
	private static final URITemplate INDEX_TEMPLATE = new URITemplate("{path}/" + INDEX_HTML);
	private static final String PATH = "path";
	private static final String PATH_SEP = "/";
	private static final String ROOT_FOLDER = "";
	private static final String RULES_FILE = ".rules";
	private static final String SECURE = "secure";
	private static final String SESSION = "session";
}
