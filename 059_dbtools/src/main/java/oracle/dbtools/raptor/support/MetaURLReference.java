package oracle.dbtools.raptor.support;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.ide.util.MetaResource;

/**
 * A reference to data at a URL (a file, or a resource an extension's class loader finds), opened
 * only when read.
 */
public final class MetaURLReference {
  private final URL url;
  private final MetaResource resource;
  private final ClassLoader loader;

  private MetaURLReference(URL url, MetaResource resource, ClassLoader loader) {
    this.url = url;
    this.resource = resource;
    this.loader = loader;
  }

  public static MetaURLReference createURLReference(URL url, ClassLoader loader) {
    return new MetaURLReference(url, null, loader);
  }

  public static MetaURLReference createURLReference(MetaResource resource) {
    return new MetaURLReference(null, resource, resource.getClassLoader());
  }

  /** The class loader of the extension that named the data. */
  public ClassLoader getReferenceClassLoader() {
    return loader;
  }

  public URL getURL() {
    return url != null ? url : resource.toURL();
  }

  public InputStream openInputStream() throws IOException {
    if (resource != null) {
      return resource.getInputStream();
    }
    if (url == null) {
      throw new FileNotFoundException();
    }
    return url.openStream();
  }
}
