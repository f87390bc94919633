/*
 * Lists the files directly inside a class path package whose names end with a given extension, as
 * URL references that carry the package's class loader. The package name, '.' or '/' separated, is
 * turned into a resource path. Every place the loader finds for that path is then scanned: a
 * folder on disk through its file listing, a jar through its entries. Subfolders and the files
 * inside them are left out in both cases.
 */
package oracle.dbtools.raptor.support;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.ide.util.MetaResource;

/**
 * A reference to a package of resources (a folder on an extension's class path), whose files are
 * listed only when asked for.
 */
public final class MetaPackageReference {
  private final String packageName;
  private final ClassLoader loader;

  private MetaPackageReference(String packageName, ClassLoader loader) {
    this.packageName = packageName;
    // A null loader falls back to the loader of this class, so later lookups never run on null.
    this.loader = loader == null ? MetaPackageReference.class.getClassLoader() : loader;
  }

  public static MetaPackageReference createPackageReference(String packageName, ClassLoader loader) {
    return new MetaPackageReference(packageName, loader);
  }

  /** The package a resource names (its path, '/' or '.' separated). */
  public static MetaPackageReference createPackageReference(MetaResource resource) {
    return new MetaPackageReference(resource.getResourcePath(), resource.getClassLoader());
  }

  public String getPackage() {
    return packageName;
  }

  public ClassLoader getReferenceClassLoader() {
    return loader;
  }

  /** References to the package's files whose names end with extension, in every place of the class path that holds it. */
  public List<MetaURLReference> getURLReferences(String extension) throws IOException {
    // Both separators give the same path, and a trailing slash is dropped so that path + "/" below
    // doesn't double it, e.g. "a.b." becomes "a/b".
    String path = packageName.replace('.', '/');
    if (path.endsWith("/")) {
      path = path.substring(0, path.length() - 1);
    }
    List<MetaURLReference> refs = new ArrayList<MetaURLReference>();
    Enumeration<URL> places = loader.getResources(path);
    while (places.hasMoreElements()) {
      URL place = places.nextElement();
      if ("file".equals(place.getProtocol())) {
        File[] files;
        try {
          files = new File(place.toURI()).listFiles();
        } catch (URISyntaxException e) {
          // A folder URL that can't be turned into a URI surfaces as an IOException, the method's
          // only checked exception.
          throw new IOException(e);
        }
        // listFiles gives null when the place is not a readable folder, and such a place adds
        // nothing.
        if (files != null) {
          for (File f : files) {
            if (f.isFile() && f.getName().endsWith(extension)) {
              refs.add(MetaURLReference.createURLReference(f.toURI().toURL(), loader));
            }
          }
        }
      } else {
        URLConnection c = place.openConnection();
        // Places reached by other protocols, or through connections that are not jar ones, are
        // passed over.
        if (c instanceof JarURLConnection) {
          JarFile jar = ((JarURLConnection) c).getJarFile();
          for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
            String name = e.nextElement().getName();
            // Keeps only direct children: with path "a/b", "a/b/q.xml" has no slash from index 4
            // on and is kept, while "a/b/c/q.xml" has one at index 5 and is skipped.
            if (name.startsWith(path + "/") && name.indexOf('/', path.length() + 1) < 0 && name.endsWith(extension)) {
              refs.add(MetaURLReference.createURLReference(loader.getResource(name), loader));
            }
          }
        }
      }
    }
    return refs;
  }
}
