package oracle.dbtools.common.reflect;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.inject.Inject;

import oracle.dbtools.common.resources.Resource;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * The resources on the program's class path, found by their path (e.g.
 * {@code META-INF/manifest.json}; a leading '/' is ignored).
 */
@Provides
public class ClassLoaderResources {
	private final ClassLoader loader;

	@Inject
	public ClassLoaderResources() {
		this(ClassLoaderResources.class.getClassLoader());
	}

	public ClassLoaderResources(final ClassLoader loader) {
		this.loader = loader;
	}

	/**
	 * @return the first resource of the path, null when there is none
	 */
	public Resource get(final String path) {
		final URL url = loader.getResource(relative(path));
		return url == null ? null : new URLResource(url);
	}

	/**
	 * @return every resource of the path, one per class path entry holding it
	 */
	public Iterable<Resource> getAll(final String path) {
		try {
			final List<Resource> all = new ArrayList<>();
			final Enumeration<URL> urls = loader.getResources(relative(path));
			while (urls.hasMoreElements()) {
				all.add(new URLResource(urls.nextElement()));
			}
			return Collections.unmodifiableList(all);
		} catch (final IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static String relative(final String path) {
		return path.startsWith("/") ? path.substring(1) : path;
	}

	private static final class URLResource implements Resource {
		private final URL url;

		URLResource(final URL url) {
			this.url = url;
		}

		@Override
		public InputStream inputStream() throws IOException {
			return url.openStream();
		}

		@Override
		public String path() {
			return url.getPath();
		}

		@Override
		public String toString() {
			return url.toString();
		}
	}
}
