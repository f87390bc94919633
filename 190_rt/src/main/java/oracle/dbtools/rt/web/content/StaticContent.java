/*
 * Resolves a relative resource path against an ordered set of "www/" roots, first filled from the
 * class path and optionally extended with a project source folder. Each root is first adapted to
 * the request's locale, and the path is confined to that root. The first root where the resource
 * exists, as a file or a folder, supplies the URI.
 */
package oracle.dbtools.rt.web.content;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;

import oracle.dbtools.common.UnrecoverableException;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.util.Projects;
import oracle.dbtools.common.util.URIs;
import oracle.dbtools.rt.locale.LocalePreference;
import oracle.dbtools.rt.uri.URISandbox;

public abstract class StaticContent {

	private StaticContent() {}

	public static void setSearchStatic(boolean searchStatic) {
		URI staticResources = staticResources();
		if (staticResources != null) {
			if (searchStatic) {
				addLocation(staticResources);
			} else {
				removeLocation(staticResources);
			}
		}
	}
	
	public static URI uri(LocalePreference localePreference, String resourcePath) {
		URI uri = null;
		// Roots are tried in insertion order, so class path roots found at start-up win over a
		// location added later.
		for (URI root : SEARCH_LOCATIONS) {
			URI l8nRoot = localePreference.choose(root);
			URISandbox sandbox = URISandbox.sandbox(l8nRoot);
			URI resource = sandbox.uri(resourcePath);
			if (resource == null) {
				// resource outside of root
				continue;
			}
			URIs.Status status = URIs.status(resource);
			// A folder counts as found, so callers must check the status themselves.
			if (URIs.Status.DOES_NOT_EXIST != status) {
				uri = resource;
				break;
			}
		}
		return uri;
	}
	
	static void addLocation(URI location) {
		URI staticLocation = staticLocation(location);
		// Locations whose "www/" folder is missing are skipped, and the set keeps out duplicates.
		if (URIs.exists(staticLocation)) {
			SEARCH_LOCATIONS.add(staticLocation);
		}
	}

	static void removeLocation(URI location) {
		SEARCH_LOCATIONS.remove(staticLocation(location));
	}
	
	private static URI staticLocation(URI location) {
		return URIs.resolve(location, STATIC_PREFIX);
	}

	private static URI staticResources() {
		File project = Projects.project(StaticContent.class);
		return Files.file(project, STATIC_PATH).toURI();
	}
	
	private static final Set<URI> SEARCH_LOCATIONS = new LinkedHashSet<>();
	private static final String STATIC_PATH = "../static/src/main/resources/";
	private static final String STATIC_PREFIX = "www/";

	static {
		try {
			// Any failure here is rethrown as unrecoverable, so the class cannot initialize.
			Enumeration<URL> cpRoots = Thread.currentThread().getContextClassLoader().getResources(STATIC_PREFIX);
			while (cpRoots.hasMoreElements()) {
				URL cpRoot = cpRoots.nextElement();
				if (cpRoot != null && URIs.exists(cpRoot.toURI())) {
					SEARCH_LOCATIONS.add(cpRoot.toURI());
				}
			}
		} catch (Exception e) {
			throw UnrecoverableException.unrecoverable(e);
		}
	}
}
