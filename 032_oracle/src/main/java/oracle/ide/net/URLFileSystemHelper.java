package oracle.ide.net;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * The file operations behind URLFileSystem for one URL protocol. This helper serves "file" URLs
 * through java.nio; other protocols are read through the URL itself.
 */
public class URLFileSystemHelper {

  /** The local path of a file URL, or null for any other URL. */
  protected Path toPath(URL url) {
    if (url == null || !"file".equals(url.getProtocol())) {
      return null;
    }
    try {
      Path p = Paths.get(url.toURI());
      if (!Files.exists(p) && url.getFile().indexOf('%') >= 0 && Files.exists(Paths.get(url.getFile()))) {
        return Paths.get(url.getFile()); // an unescaped path whose name holds a %xx (50%25.sql): the file of that very name
      }
      return p;
    } catch (URISyntaxException | IllegalArgumentException e) {
      // a URL of an unescaped path (URLFactory's): a # or ? in it is the path's, not a fragment or query
      return Paths.get(url.getFile() + (url.getRef() == null ? "" : "#" + url.getRef()));
    }
  }

  public String getPath(URL url) {
    return url.getPath();
  }

  public String getPlatformPathName(URL url) {
    Path p = toPath(url);
    return p != null ? p.toString() : url.toExternalForm();
  }

  public boolean exists(URL url) {
    Path p = toPath(url);
    return p != null && Files.exists(p);
  }

  public boolean isDirectory(URL url) {
    Path p = toPath(url);
    return p != null && Files.isDirectory(p);
  }

  public boolean isRegularFile(URL url) {
    Path p = toPath(url);
    return p != null && Files.isRegularFile(p);
  }

  public boolean isReadOnly(URL url) {
    Path p = toPath(url);
    return p == null || (Files.exists(p) && !Files.isWritable(p));
  }

  public long lastModified(URL url) {
    Path p = toPath(url);
    try {
      return p == null ? 0 : Files.getLastModifiedTime(p).toMillis();
    } catch (IOException e) {
      return 0;
    }
  }

  public URL[] list(URL url) {
    Path p = toPath(url);
    List<URL> out = new ArrayList<>();
    if (p != null && Files.isDirectory(p)) {
      try (Stream<Path> s = Files.list(p)) {
        s.sorted().forEach(c -> out.add(Files.isDirectory(c) ? URLFactory.newDirURL(c.toFile()) : URLFactory.newFileURL(c.toFile())));
      } catch (IOException e) {
        return new URL[0];
      }
    }
    return out.toArray(new URL[0]);
  }

  public InputStream openInputStream(URL url) throws IOException {
    Path p = toPath(url);
    return p != null ? Files.newInputStream(p) : url.openStream();
  }

  public OutputStream openOutputStream(URL url) throws IOException {
    Path p = toPath(url);
    if (p == null) {
      throw new IOException("not writable: " + url);
    }
    if (p.getParent() != null) {
      Files.createDirectories(p.getParent());
    }
    return Files.newOutputStream(p);
  }

  public boolean mkdirs(URL url) {
    Path p = toPath(url);
    try {
      return p != null && Files.isDirectory(Files.createDirectories(p));
    } catch (IOException e) {
      return false;
    }
  }

  /** Deletes the file, or the directory with everything under it. */
  public void delete(URL url) throws IOException {
    Path p = toPath(url);
    if (p == null) {
      throw new IOException("cannot delete " + url);
    }
    if (Files.isDirectory(p)) {
      try (Stream<Path> s = Files.walk(p)) {
        List<Path> all = new ArrayList<>();
        s.forEach(all::add);
        for (int i = all.size() - 1; i >= 0; i--) {
          Files.delete(all.get(i));
        }
      }
    } else {
      Files.delete(p);
    }
  }

  public URL getParent(URL url) {
    String s = url.toExternalForm();
    int end = s.endsWith("/") ? s.length() - 1 : s.length();
    int slash = s.lastIndexOf('/', end - 1);
    if (slash < 0 || s.substring(0, slash + 1).endsWith("//") || s.substring(0, slash + 1).endsWith(":/")
        && !"file".equals(url.getProtocol())) {
      return null;
    }
    if (slash < s.indexOf(':') + 2) {
      return null;
    }
    return URLFactory.newURL(s.substring(0, slash + 1));
  }

  public String getFileName(URL url) {
    Path file = toPath(url); // a file URL's name is that of the path read and written (a # or ? in it is the name's)
    if (file != null && file.getFileName() != null) {
      return file.getFileName().toString();
    }
    String path = url.getPath();
    if (path.endsWith("/")) {
      path = path.substring(0, path.length() - 1);
    }
    String name = path.substring(path.lastIndexOf('/') + 1);
    try {
      return java.net.URLDecoder.decode(name.replace("+", "%2B"), "UTF-8");
    } catch (java.io.UnsupportedEncodingException | IllegalArgumentException e) {
      return name;
    }
  }

  public boolean equals(URL a, URL b) {
    if (a == null || b == null) {
      return a == b;
    }
    return strip(a).equals(strip(b));
  }

  public int hashCode(URL url) {
    return url == null ? 0 : strip(url).hashCode();
  }

  /** True when base is a directory URL that url lies under (or is). */
  public boolean isBaseURLFor(URL base, URL url) {
    if (base == null || url == null) {
      return false;
    }
    String b = base.toExternalForm();
    if (!b.endsWith("/")) {
      b += "/";
    }
    String u = url.toExternalForm();
    return u.startsWith(b) || (u + "/").equals(b);
  }

  private static String strip(URL url) {
    String s = url.toExternalForm();
    return s.endsWith("/") ? s.substring(0, s.length() - 1) : s;
  }

  File toFile(URL url) {
    Path p = toPath(url);
    return p == null ? null : p.toFile();
  }
}
