package oracle.dbtools.common.reflect;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.inject.Inject;

import oracle.dbtools.common.resources.Resource;

/**
 * The resources of a class loader, by their path (e.g. {@code META-INF/manifest.json}).
 */
public class ClassLoaderResources {

    /**
     * The resources of the class loader that loaded the program.
     */
    @Inject
    public ClassLoaderResources() {
        this(ClassLoaderResources.class.getClassLoader());
    }

    public ClassLoaderResources(final ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    /**
     * @return the first resource at the path, or null when there is none
     */
    public Resource get(final String path) {
        final URL url = classLoader.getResource(path);
        return url == null ? null : url::openStream;
    }

    /**
     * @return every resource at the path, in class path order
     */
    public Iterable<Resource> getAll(final String path) {
        final List<Resource> all = new ArrayList<>();
        try {
            final Enumeration<URL> urls = classLoader.getResources(path);
            while (urls.hasMoreElements()) {
                final URL url = urls.nextElement();
                all.add(url::openStream);
            }
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
        return all;
    }

    private final ClassLoader classLoader;
}
