package oracle.ide.net;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * File operations on URLs, each handed to the helper of the URL's protocol; "file" URLs go to the
 * file system through java.nio. Listeners registered under a directory URL hear of the changes
 * made here below it.
 */
public final class URLFileSystem {
  private static final URLFileSystemHelper HELPER = new URLFileSystemHelper();
  private static final Map<URL, List<URLFileSystemListener>> LISTENERS = new ConcurrentHashMap<>();

  private URLFileSystem() {
  }

  private static final Map<String, URLFileSystemHelper> HELPERS = new ConcurrentHashMap<>();

  /**
   * The helper of the url's protocol: the one registered for it (for an IDE protocol such as
   * "ide.worksheet.file", the one registered for "ide.worksheet"), else the file system's.
   */
  public static URLFileSystemHelper findHelper(URL url) {
    if (url == null) {
      return HELPER;
    }
    String p = url.getProtocol();
    URLFileSystemHelper h = HELPERS.get(p);
    if (h == null && ProtocolConstants.isIdeProtocol(p) && p.lastIndexOf('.') > 0) {
      h = HELPERS.get(p.substring(0, p.lastIndexOf('.')));
    }
    return h != null ? h : HELPER;
  }

  /** The helper registered for the protocol, or null. */
  public static URLFileSystemHelper findHelper(String protocol) {
    return HELPERS.get(protocol);
  }

  /** Registers the protocol's helper; a null helper leaves the protocol to the file system's. */
  public static void registerHelper(String protocol, URLFileSystemHelper helper) {
    if (helper == null) {
      HELPERS.remove(protocol);
    } else {
      HELPERS.put(protocol, helper);
    }
  }

  public static boolean exists(URL url) { return url != null && findHelper(url).exists(url); }
  public static boolean isBound(URL url) { return exists(url); }
  public static boolean isDirectory(URL url) { return url != null && findHelper(url).isDirectory(url); }
  public static boolean isRegularFile(URL url) { return url != null && findHelper(url).isRegularFile(url); }
  public static boolean isReadOnly(URL url) { return findHelper(url).isReadOnly(url); }
  public static long lastModified(URL url) { return findHelper(url).lastModified(url); }
  public static URL[] list(URL url) { return findHelper(url).list(url); }

  /** The entries of the directory url that filter accepts; null when url is no directory. */
  public static URL[] list(URL url, URLFilenameFilter filter) {
    URL[] all = list(url);
    if (all == null || filter == null) {
      return all;
    }
    List<URL> kept = new ArrayList<>();
    for (URL u : all) {
      if (filter.accept(url, getFileName(u))) {
        kept.add(u);
      }
    }
    return kept.toArray(new URL[0]);
  }

  /** Copies the content of from to to (made or replaced); a file onto itself stays as it is. */
  public static void copy(URL from, URL to) throws IOException {
    if (equals(from, to)) {
      return;
    }
    try (InputStream in = openInputStream(from); OutputStream out = openOutputStream(to)) {
      in.transferTo(out);
    }
  }

  /** Whether the local file system tells names apart by case. */
  public static boolean isLocalFileSystemCaseSensitive() {
    return !new File("a").equals(new File("A")); //$NON-NLS-1$ //$NON-NLS-2$
  }

  /** Whether url names a file that can be read. */
  public static boolean canRead(URL url) {
    return isRegularFile(url) && "file".equals(url.getProtocol()) && new File(getPath(url)).canRead();
  }
  /** Whether the URL is written as a folder's (ends with a slash). */
  public static boolean isDirectoryPath(URL url) { return url != null && url.getPath().endsWith("/"); }
  /** Whether the URL's path ends with the suffix (e.g. ".class"). */
  /** Whether the URL names a file of this machine. */
  public static boolean isLocal(URL url) { return url != null && "file".equals(url.getProtocol()); }
  /** The suffix of the URL's file name, from its last dot (".csv"), or "" when it has none. */
  public static String getSuffix(URL url) {
    String name = url == null ? "" : url.getPath().substring(url.getPath().lastIndexOf('/') + 1);
    int dot = name.lastIndexOf('.');
    return dot < 0 ? "" : name.substring(dot);
  }
  public static boolean hasSuffix(URL url, String suffix) { return url != null && url.getPath().endsWith(suffix); }
  public static URL getParent(URL url) { return url == null ? null : findHelper(url).getParent(url); }
  public static String getFileName(URL url) { return findHelper(url).getFileName(url); }
  public static String getPath(URL url) { return findHelper(url).getPath(url); }
  public static String getPlatformPathName(URL url) { return findHelper(url).getPlatformPathName(url); }
  public static boolean equals(URL a, URL b) { return findHelper(a).equals(a, b); }
  public static int hashCode(URL url) { return findHelper(url).hashCode(url); }
  public static boolean isBaseURLFor(URL base, URL url) { return findHelper(url).isBaseURLFor(base, url); }
  public static InputStream openInputStream(URL url) throws IOException { return findHelper(url).openInputStream(url); }

  /** The name shown for a URL: a root's path, else the file name. */
  public static String getSystemDisplayName(URL url) {
    String name = getFileName(url);
    return name.isEmpty() ? getPlatformPathName(url) : name;
  }

  /** The path of url relative to the directory base ("" for base itself), or null if not under it. */
  public static String toRelativeSpec(URL url, URL base) {
    if (!isBaseURLFor(base, url)) {
      return null;
    }
    String b = base.toExternalForm();
    if (!b.endsWith("/")) {
      b += "/";
    }
    String u = url.toExternalForm();
    return u.length() <= b.length() ? "" : u.substring(b.length());
  }

  /** The roots of the local file systems. */
  public static URL[] listRoots() {
    List<URL> roots = new ArrayList<>();
    for (File f : File.listRoots()) {
      roots.add(URLFactory.newDirURL(f));
    }
    return roots.toArray(new URL[0]);
  }

  public static OutputStream openOutputStream(URL url) throws IOException {
    boolean existed = exists(url);
    OutputStream out = findHelper(url).openOutputStream(url);
    fire(existed ? URLFileSystemEvent.MODIFIED : URLFileSystemEvent.CREATED, url);
    return out;
  }

  public static boolean mkdirs(URL url) {
    boolean existed = exists(url);
    boolean ok = findHelper(url).mkdirs(url);
    if (ok && !existed) {
      fire(URLFileSystemEvent.CREATED, url);
    }
    return ok;
  }

  /** A new empty file of the prefix and suffix in the directory ("file" URLs only). */
  public static URL createTempFile(String prefix, String suffix, URL dir) throws IOException {
    java.nio.file.Path p = HELPER.toPath(dir); // an escaped or a plain (URLFactory's) path
    File d = p != null ? p.toFile() : new File(dir.getPath());
    d.mkdirs();
    return URLFactory.newFileURL(File.createTempFile(prefix, suffix, d));
  }

  public static void deleteEx(URL url) throws IOException {
    findHelper(url).delete(url);
    fire(URLFileSystemEvent.DELETED, url);
  }

  public static boolean delete(URL url) {
    try {
      deleteEx(url);
      return true;
    } catch (IOException e) {
      return false;
    }
  }

  /** Moves the file or directory; false when it could not be moved. */
  public static boolean renameTo(URL from, URL to) {
    try {
      java.nio.file.Files.move(java.nio.file.Paths.get(from.toURI()), java.nio.file.Paths.get(to.toURI()));
    } catch (IOException | java.net.URISyntaxException | RuntimeException e) {
      return false;
    }
    fire(URLFileSystemEvent.DELETED, from);
    fire(URLFileSystemEvent.CREATED, to);
    return true;
  }

  public static void addURLFileSystemListener(URL url, URLFileSystemListener l) {
    LISTENERS.computeIfAbsent(url, u -> new CopyOnWriteArrayList<>()).add(l);
  }

  public static void removeURLFileSystemListener(URL url, URLFileSystemListener l) {
    List<URLFileSystemListener> ls = LISTENERS.get(url);
    if (ls != null) {
      ls.remove(l);
    }
  }

  private static void fire(int type, URL url) {
    for (Map.Entry<URL, List<URLFileSystemListener>> e : LISTENERS.entrySet()) {
      if (isBaseURLFor(e.getKey(), url)) {
        for (URLFileSystemListener l : e.getValue()) {
          l.notifyEvent(new URLFileSystemEvent(URLFileSystem.class, type, url));
        }
      }
    }
  }
}
