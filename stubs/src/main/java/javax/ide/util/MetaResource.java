/* Stand-in for the IDE extension API's MetaResource: a resource named by a class loader and a
   path. */
package javax.ide.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public final class MetaResource {
  private final ClassLoader loader;
  private final String resourcePath;

  public MetaResource(ClassLoader loader, String resourcePath) {
    this.loader = loader == null ? MetaResource.class.getClassLoader() : loader;
    this.resourcePath = resourcePath.startsWith("/") ? resourcePath.substring(1) : resourcePath;
  }

  public ClassLoader getClassLoader() { return loader; }
  public String getResourcePath() { return resourcePath; }

  public URL toURL() {
    return loader.getResource(resourcePath);
  }

  public InputStream getInputStream() throws IOException {
    InputStream in = loader.getResourceAsStream(resourcePath);
    if (in == null) {
      throw new FileNotFoundException(resourcePath);
    }
    return in;
  }
}
