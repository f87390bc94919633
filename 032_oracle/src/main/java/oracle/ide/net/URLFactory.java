package oracle.ide.net;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.javatools.net.EncoderUtils;
import oracle.javatools.util.Maps;

public final class URLFactory {
  private URLFactory() {}

  /**
   * Creates a fresh instance of the input URL.  This is carried out in such
   * a way as to avoid DNS lookups.
   *
   * @param urlToCopy the URL to copy
   * @return a fresh copy
   */
  public static URL copyURL( URL urlToCopy ) {
    return newURL( urlToCopy.getProtocol(), urlToCopy.getUserInfo(),
        urlToCopy.getHost(), urlToCopy.getPort(), urlToCopy.getPath(),
        urlToCopy.getQuery(), urlToCopy.getRef() );
  }
  
  /**
   * Creates a URL for the given path relative to the input URL. There is no
   * guarantee that the input path refers to an actual resource; the path
   * parameter is assumed to be a file.
   * <p>
   * "." and ".." segments of the relative path are resolved against the
   * base URL's path.
   * @param baseURL
   * @param relativePath
   * @return url or null if it could not be created
   */
  public static URL newURL(URL baseURL, String relativePath) {
  
    // For a jar URL the archive's own path and the entry are joined with "!/" and resolved as one
    // path. This lets ".." climb out of the entry and past the archive name; the archive name is
    // the component ending in "!".
    if (JarUtil.isJarURL(baseURL)) {
      URL jarFileURL = JarUtil.getJarFileURL(baseURL);
      String entry = JarUtil.getJarEntry(baseURL);
      String basePath = URLFileSystem.getPath(jarFileURL) + "!/" + entry;
      String newPath = resolveRelative(basePath, relativePath);
      int i = newPath.indexOf("!/");
      // The "!/" is gone only when the relative path climbed above the archive. The result is then
      // a plain path on the archive's own URL, not a jar URL.
      if (i < 0)
        return replacePathPart(jarFileURL, newPath);
      String newEntry = newPath.substring(i + "!/".length());
      return URLFactory.newJarURL(jarFileURL, newEntry);
    }
    
    // Build and handle relative path
    String newPath = resolveRelative(baseURL.getPath(), relativePath);
    return replacePathPart(baseURL, newPath);
  }

  /**
   * Like newURL(), but performs the following additional operation.  If the 
   * relativePath does not contain a trailing slash, a trailing slash will be
   * appended to the resulting URL (via the path).   
   * 
   * @param baseURL
   * @param relativePath
   * @return may return null, e.g. if relativePath is null
   */
  public static URL newDirURL(URL baseURL, String relativePath) {
    if (relativePath == null) {
      return null;
    }
    return newURL(baseURL, relativePath.endsWith("/") ? 
      relativePath : relativePath + "/");
  }

  /**
   * Creates a new URL from the protocol and path.  The query will be extracted
   * from the path, if present.  The other components will be empty.
   * Note, the protocol or path will never be encoded.
   * @param protocol
   * @param path path with or without query, not encoded
   * @return url or null if it could not be created
   */
  public static URL newURL(String protocol, String path) {
    String query = null;
    if (path != null) {
      // Only the first '?' separates the query, so later '?' characters stay in the query.
      int i = path.indexOf("?");
      if (i == -1) {
        // no query
      }
      else {
        query = path.substring(i + 1);
        path = path.substring(0, i);
      }
    }
    return URLFactory.newURL(protocol, null, null, -1, path, query, null);
  }

  /**
   * Like newURL(), with the exception that if the path does not have a trailing
   * slash, then the resulting URL will be appended with one.
   * @param protocol
   * @param path
   * @return url or null if it could not be created
   */
  public static URL newDirURL(String protocol, String path) {
    // Unlike newURL(String, String), this dereferences path, so path must not be null.
    if (!path.endsWith("/")) {
      path = path + "/";
    }
    return newURL(protocol, path);
  }

  /**
   * Return a new URL whose path is created by the Name Generator.
   * Returns null if a URL could not be created.
   * @param base
   * @param nameGenerator
   * @return url
   */
  public static URL newUniqueURL(URL base, NameGenerator nameGenerator) {
    URL url;
    // Names are drawn until one is not bound. A generator that only yields bound names makes this
    // loop forever.
    while (true) {
      url = URLFactory.newURL(base, nameGenerator.nextName());
      if (url == null) {
        return null;
      }
      if (!URLFileSystem.isBound(url)) {
        break;
      }
    }
    return url;
  }

  /**
   * Returns a url, modified from the given one, with different protocol part.
   * @param url
   * @param newProtocolPart
   * @return url
   */
  public static URL replaceProtocolPart(URL url, String newProtocolPart) {
    return newURL(newProtocolPart, url.getUserInfo(), url.getHost(), url
      .getPort(), url.getPath(), url.getQuery(), url.getRef());
  }

  /**
   * Returns a url, modified form the given one, with different host port part.
   * @param url
   * @param newPortPart
   * @return url
   */
  public static URL replacePortPart(URL url, int newPortPart) {
    return newURL(url.getProtocol(), url.getUserInfo(), url.getHost(),
        newPortPart, url.getPath(), url.getQuery(), url.getRef());
  }

  /**
   * Returns a url, modified from the given one, with different host part.
   * @param url
   * @param newHostPart
   * @return url
   */
  public static URL replaceHostPart(URL url, String newHostPart) {
    return newURL(url.getProtocol(), url.getUserInfo(), newHostPart, url
      .getPort(), url.getPath(), url.getQuery(), url.getRef());
  }

  /**
   * Returns a url, modified from the given one, with a different path part.
   * @param url
   * @param newPathPart
   * @return url
   */
  public static URL replacePathPart(URL url, String newPathPart) {
    // For file URLs, a new path starting with "//" replaces any existing host.
    String protocol = url.getProtocol();
    String host = url.getHost();
    // For a file URL that has a host, the old host is dropped. Otherwise it would be kept together
    // with a new path that carries its own "//" prefix.
    if ("file".equals(protocol) && host != null && !host.isEmpty() &&
        newPathPart.startsWith("//")) {
      host = null;
    }
    return newURL(protocol, url.getUserInfo(), host, url.getPort(),
        newPathPart, url.getQuery(), url.getRef());
  }

  /**
   * Returns a url, modified from the given one, with a different query part.
   * @param url
   * @param newQueryPart
   * @return url
   */
  public static URL replaceQueryPart(URL url, String newQueryPart) {
    return newURL(url.getProtocol(), url.getUserInfo(), url.getHost(), url
      .getPort(), url.getPath(), newQueryPart, url.getRef());
  }

  /**
   * Returns a url, modified from the given one, with a different ref part.
   * @param url
   * @param newRefPart not encoded
   * @return url
   */
  public static URL replaceRefPart(URL url, String newRefPart) {
    return newURL(url.getProtocol(), url.getUserInfo(), url.getHost(), url
      .getPort(), url.getPath(), url.getQuery(), newRefPart);
  }

  /**
   * Encodes the input URL using the default character encoding.
   * @param url url to encode
   * @return new url or null if it could not be created
   */
  public static URL encodeURL(URL url) {
    return encodeURL(url, null);
  }

  /**
   * Encodes the input URL using the specified character encoding.
   * @param url url to encode
   * @param charEncoding character encoding to use.  If null, the default is used.
   * @return new url or null if it could not be created
   */
  public static URL encodeURL(URL url, String charEncoding) {
    return newURL(url.getProtocol(),
                  encodeString(url.getUserInfo(), charEncoding),
                  url.getHost(),
                  url.getPort(),
                  encodeString(url.getPath(), charEncoding),
                  encodeQuery(url.getQuery(), charEncoding),
                  encodeString(url.getRef(), charEncoding));
  }

  private static String encodeString(String string, String charEncoding) {
    if (nullOrEmpty(string)) {
      return string;
    }
    try {
      // An unsupported encoding leaves the part unencoded rather than failing. The protocol, host
      // and port are never encoded.
      return EncoderUtils.encodeString(string, charEncoding);
    }
    catch (UnsupportedEncodingException ex) {
      return string;
    }
  }

  private static String encodeQuery(String query, String charEncoding) {
    if (nullOrEmpty(query)) {
      return query;
    }
    StringWriter sw = new StringWriter(query.length());
    try {
      EncoderUtils.writeQueryParameters(sw, query, charEncoding, 0);
    }
    catch (UnsupportedEncodingException uee) {
      return query;
    }
    catch (IOException ioe) {
      // Writing to a StringWriter is not expected to fail, so an IOException is rethrown
      // unchecked.
      throw new IllegalStateException(ioe);
    }
    return sw.toString();
  }

  /**
   * Returns a URL equivalent to the one passed in, but uses a shared instance
   * of an equivalent URL.
   *
   * @param url to be a candidate to represent an intern URL.  This parameter must not be null.
   * @return an equivalent URL (the one passed in, or an existing one found in
   *         the pool)
   */
  public static URL intern(URL url) {
    // The return value is discarded, and the call runs outside the pool lock.
    URLFileSystem.hashCode(url);

    URLPoolKey key = new URLPoolKey(url);
    // Lookup and insertion share one lock. Two threads interning equal URLs therefore both get the
    // first one stored.
    synchronized (pool) {
      URL pooled = pool.get(key);
      if (pooled == null) {
        // Intern the URL
        pool.put(key, url);
        pooled = url;
      }
      return pooled;
    }
  }

  private static final Map<URLPoolKey, URL> pool = new Maps.WeakHashMap<URLPoolKey, URL>();

  /**
   * Keys hold the URL only weakly. Hashing and equality go through URLFileSystem, so URLs that
   * URLFileSystem treats as equal share one pool entry.
   */
  private static final class URLPoolKey extends WeakReference<URL> {
    URLPoolKey(URL url) {
      super(url);
    }
    @Override
    public int hashCode() {
      URL url = get();
      // A cleared key hashes to 0 and compares with a null referent.
      return url == null? 0: URLFileSystem.hashCode(url);
    }
    @Override
    public boolean equals(Object object) {
      if (object == this) {
        return true;
      }
      if (!(object instanceof URLPoolKey)) {
        return false;
      }
      return URLFileSystem.equals(get(), ((URLPoolKey)object).get());
    }
  }

  public static URL newURL(String url) {
    return newURL(url, false, false);
  }

  /**
   * Get a URL from the string representation of that URL. If the first
   * character of the URL specification is the platform file separator (e.g. '\')
   * or '/', or the second character is ':', the URL returned is assumed to be a
   * file URL. If there is no ':' in the URL spec, the URL conversion depends on
   * the parameter maybeFile; if true, then the URL spec is assumed to be a file
   * url; otherwise, an attempt is made to parse it as a URL. Parsing failures
   * result in a null result.
   * 
   * @param url
   *          the input url string
   * @param endWithSlash
   *          if true, the resulting URL will end with a '/'
   * @param maybeFile
   *          if true and the URL spec does not contain a ':', a file URL is
   *          made
   * @return the URL interpretation of the URL specification
   */
  public static URL newURL(String url, boolean endWithSlash, boolean maybeFile) {
    if (url == null) {
      return null;
    }
    if (endWithSlash && !url.endsWith("/")) {
      url = url + "/";
    }
    int n = url.length();
    if (n > 0) {
      int c0 = url.charAt(0);
      // A second character of ':' is read as a drive letter. So any one-letter scheme, such as
      // "c:x", becomes a file URL.
      boolean mkFile = (c0 == File.separatorChar || c0 == '/'
          || (n > 1 && url.charAt(1) == ':') 
          || (url.indexOf(':') < 0 && maybeFile));
      if (mkFile) {
        return newFileURL(url);
      }
    }
    // The "file:" prefix is matched case-insensitively and stripped, and the rest is handled as a
    // file path. For example, "FILE:/tmp/x" is treated as "/tmp/x".
    if (url.toLowerCase().startsWith("file:")) {
      return newFileURL(url.substring(5));
    }
    try {
      // An empty string reaches here and fails to parse, giving null.
      return new URL(url);
    } catch (MalformedURLException e) {
      return null;
    }
  }

  /**
   * Get a URL from a file path
   * 
   * @param path
   *          the file path
   * @return the file URL for this path
   */
  public static URL newFileURL(String path) {
    if (path == null) {
      return null;
    }
    path = sanitizePath(path);

    return newURL("file", path);
  }

  /**
   * Get a URL from a File object
   * 
   * @param file
   *          the file object
   * @return the file URL for this File object
   */
  public static URL newFileURL(File file) {
    if (file == null) {
      return null;
    } else {
      String p = file.getAbsolutePath();
      // Checking isDirectory touches the file system, and only an existing directory gets the
      // trailing slash.
      return file.isDirectory() ? newDirURL(p) : newFileURL(p);
    }
  }

  /**
   * Get a URL from a directory path
   * 
   * @param dir
   *          the directory path
   * @return the directory URL for this path
   */
  public static URL newDirURL(String dir) {
    if (dir == null) {
      return null;
    }
    dir = sanitizePath(dir);

    if (!dir.endsWith("/")) {
      dir += "/";
    }
    return newURL("file", dir);
  }

  /**
   * Get a URL from a directory object
   * 
   * @param dir
   *          the directory object
   * @return the file URL for this directory object
   */
  public static URL newDirURL(File dir) {
    return (dir != null) ? newDirURL(dir.getAbsolutePath()) : null;
  }

  /**
   * Builds a URL of an "IDE" protocol from a given URL of a standard protocol.
   * <p>
   * The created URL will be obtained by prepending the given IDE protocol,
   * followed by a '.', to the URL's protocol.
   * <p>
   * Returns null if either input is null or the protocol is not an IDE
   * protocol.
   * 
   * @param protocol -
   *          must be an IDE protocol
   * @param url -
   *          the URL of a standard protocol
   * @return the specified URL, prepended with an IDE protocol or null
   */
  public static URL newIdeURL(String protocol, URL url) {
    if (protocol == null || url == null) {
      return null;
    } else if (!ProtocolConstants.isIdeProtocol(protocol)) {
      return null;
    } else {
      // The IDE protocol is prefixed to the URL's own protocol with a '.'. For example, an IDE
      // protocol P on a "file" URL yields "P.file".
      String p = protocol + "." + url.getProtocol();
      return replaceProtocolPart(url, p);
    }
  }

  /**
   * Builds a "jar" URL for an entry in the given archive file.
   * 
   * @param archiveFile
   *          the archive file
   * @param entryName
   *          the name of the entry, without a leading slash
   * @return the URL to the jar entry
   */
  public static URL newJarURL(File archiveFile, String entryName) {
    return newJarURL(newFileURL(archiveFile), entryName);
  }
  
  /**
   * Builds a URL for an entry in a jar file.
   * <p>
   * If <code>archiveFile</code> is already a jar URL, the entry name is
   * appended to its path (after a '/' if needed).  Otherwise a "jar" URL is
   * built from <code>archiveFile</code>, followed by "!/", and then
   * <code>entryName</code>.
   * 
   * @param archiveFile
   *          the URL of the jar archive. Must not be null.
   * @param entryName
   *          the name of the entry, without a leading slash
   * @return the URL to the jar entry
   */
  public static URL newJarURL(URL archiveFile, String entryName) {
    if (JarUtil.isJarURL(archiveFile)) {
      String path = archiveFile.getPath();
      int i = path.indexOf("!/");
      // A jar URL without "!/" has no entry part to append to.
      if (i < 0) {
        throw new IllegalArgumentException("Bad jar url: " + archiveFile);
      }
      StringBuilder newPath = new StringBuilder(path);
      // For example, path "file:/a.jar!/dir" with entry "x" becomes "file:/a.jar!/dir/x".
      if (! path.endsWith("/")) {
        newPath.append('/');
      }
      if (entryName != null) {
        newPath.append(entryName);
      }
      return replacePathPart(archiveFile, newPath.toString());
    }

    // For example, archive "file:/a.jar" with entry "x/y" gives "jar:file:/a.jar!/x/y".
    StringBuilder path = new StringBuilder(archiveFile.toString());
    path.append("!/");
    if (entryName != null) {
      path.append(entryName);
    }
    return newURL("jar", path.toString());
  }

  /**
   * Returns a URL with the specified parts.  The input parameters must already
   * be encoded as needed.  The main purpose of this method is to centralize
   * the construction of URLs.
   * <p>
   * If the user info is empty, then new URL(protocol, host, port, file) is
   * used; otherwise the parts are assembled into a string which is parsed by
   * new URL(spec).
   * <p>
   * No adjustments to the parts are performed.
   * @param protocol
   * @param userInfo
   * @param host
   * @param port
   * @param path
   * @param query
   * @param ref
   * @return new instance or null if the URL is malformed
   */
  /**
   * The stream handler of the IDE protocols: an IDE URL ("ide.worksheet.file:/...") reads and
   * writes the URL it wraps ("file:/...").
   */
  private static final java.net.URLStreamHandler IDE_HANDLER = new java.net.URLStreamHandler() {
    @Override
    protected java.net.URLConnection openConnection(URL u) throws java.io.IOException {
      String p = u.getProtocol();
      return new URL(p.substring(p.lastIndexOf('.') + 1), u.getHost(), u.getPort(), u.getFile()).openConnection();
    }
  };

  public static URL newURL(String protocol,
                           String userInfo,
                           String host,
                           int port,
                           String path,
                           String query,
                           String ref) {
    try {
      // Without user info the four-part URL constructor is enough. The spec string below is only
      // built when user info must appear before '@'.
      if (nullOrEmpty(userInfo)) {
        // Use simple form if possible
        if ("file".equals(protocol)) {
          protocol = "file";
        }
        else if ("jar".equals(protocol)) {
          protocol = "jar";
        }
        if (host == null) {
          host = "";
        }
        StringBuilder file = new StringBuilder();
        if (path != null) {
          file.append(path);
        }
        if (query != null) {
          file.append('?').append(query);
        }
        if (ref != null) {
          file.append('#').append(ref);
        }
        if (ProtocolConstants.isIdeProtocol(protocol)) {
          return new URL(protocol, host, port, file.toString(), IDE_HANDLER);
        }
        return new URL(protocol, host, port, file.toString());
      }

      // There is certainly a userInfo
      StringBuilder builder = new StringBuilder();
      if (notNullOrEmpty(protocol)) {
        builder.append(protocol)
               .append(':');
      }
      if (notNullOrEmpty(userInfo) ||
          notNullOrEmpty(host) ||
          port != -1) {
        // In this branch userInfo is non-empty, so the "//" authority is always written.
        builder.append("//");
        if (notNullOrEmpty(userInfo)) {
          builder.append(userInfo).append('@');
        }
        if (notNullOrEmpty(host)) {
          builder.append(host);
        }
        if (port != -1) {
          builder.append(':').append(port);
        }
      }
      if (notNullOrEmpty(path)) {
        builder.append(path);
      }
      // An empty query still produces a bare '?', but an empty ref is dropped. The simple form
      // above keeps both.
      if (query != null) {
        builder.append('?').append(query);
      }
      if (notNullOrEmpty(ref)) {
        builder.append('#').append(ref);
      }
      return new URL(builder.toString());
    }
    catch (MalformedURLException ex) {
    }
    // Any malformed combination of parts gives null instead of an exception.
    return null;
  }

  private static boolean nullOrEmpty(String s) {
    return s == null || s.isEmpty();
  }

  private static boolean notNullOrEmpty(String s) {
    return s != null && ! s.isEmpty();
  }
  
  private static String sanitizePath(String path) {
    // Under Windows, the path may contain back slashes and must be converted 
    // to front slash first to conform with what URL expects
    int i = path.indexOf( '\\' );
    if( i < 0 ) {
      // NO backslashes.  Ensure a leading slash.
      if( path.length() > 0 ) {
        char c0 = path.charAt(0);
        if( c0 != '/' ) path = "/" + path;
      }
    } else if( i == 0 ) {
      // Leading backslash.
      // Simply switch backward slashes to forward slashes.
      path = path.replace('\\', '/');
    } else {
      // A path with a backslash after the first character gets exactly one leading slash. For
      // example, "C:\dir\f" becomes "/C:/dir/f" and "/a\b" becomes "/a/b". An empty path stays
      // empty.
      StringBuilder buffer = new StringBuilder();
      int start = 0;
      // A leading slash is always provided; skip an existing one
      if( path.charAt( start ) == '/' ) {
        start = 1;
      }
      buffer.append('/');
      // Swap each backslash with a slash
      while( i > 0 ) {
        buffer.append( path, start, i);
        buffer.append('/');
        start = i + 1;
        i = path.indexOf('\\', start);
      }
      // Append the remainder
      buffer.append( path, start, path.length());
      path = buffer.toString();
    }

    return path;
  }

  /**
   * Append the path components relative to the input path.  The path is written
   * to the StringBuffer.  The pathComponents list is append to.
   * @param pathComponents
   * @param relativePath
   * @param newPath
   * @return  Appended newPath
   */
  static String resolveRelative(List<String> pathComponents,
                               String relativePath,
                               StringBuffer newPath ) {
    int index, newIndex;
    boolean relativeRoot = false;
    // Both pathComponents and newPath are changed in place. Empty segments are skipped, so "a//b"
    // collapses and a leading '/' in relativePath does not make it absolute. For example, base
    // "/a" with "/b" gives "/a/b".
    for (index = 0;;) {
      newIndex = relativePath.indexOf('/', index);
      String fileName = relativePath.substring
          (index, (newIndex < 0) ? relativePath.length() : newIndex);
      if (!fileName.isEmpty()) {
        if (fileName.equals("..")) {
          int n = pathComponents.size();
          // Extra ".." segments at the root are ignored, so the result never climbs above the
          // first component.
          if (n > 0) {
            pathComponents.remove(n - 1);
          }
          relativeRoot = true;
        }
        else if (fileName.equals(".")) {
          relativeRoot = true;
        }
        else {
          pathComponents.add(fileName);
          relativeRoot = false;
        }
      }
      if (newIndex < 0) {
        break;
      }
      index = newIndex + 1;
    }
    for (String pathComponent : pathComponents) {
      newPath.append(pathComponent).append('/');
    }
    // The trailing slash is kept when the last segment was "." or "..", when relativePath ends in
    // '/', or when it is empty. For example, "/a/b" with "" gives "/a/b/".
    if (relativeRoot || relativePath.endsWith("/") || relativePath.length() == 0) {
      return newPath.toString();
    }
    // Remove the trailing '/'
    int length = newPath.length();
    if (length > 0) {
      newPath.setLength(length - 1);
    }
    return newPath.toString();
  }

  /**
   * Returns the path relative to the base path.
   * 
   * @param basePath
   *          the base path
   * @param relativePath
   *          the relative path, relative to the base path
   * @return the resulting path
   */
  private static String resolveRelative(String basePath, String relativePath) {
    // Every base component, including the last one, is kept. So the base is treated as a
    // directory: "/a/b/c" with "d" gives "/a/b/c/d", and with "../d" gives "/a/b/d".
    List<String> pathComponents = new ArrayList<String>();
    for (int index = 0;;) {
      int newIndex = basePath.indexOf('/', index);
      String fileName = basePath.substring(index, (newIndex >= 0) ? newIndex : basePath.length());
      if (fileName.length() > 0 || newIndex == (index + 1)) {
        pathComponents.add(fileName);
      }
      if (newIndex < 0) {
        break;
      }
      index = newIndex + 1;
    }

    StringBuffer newPath = new StringBuffer();
    // A leading "//" is kept so that UNC-style paths stay rooted at their server. Splitting on '/'
    // would otherwise lose it.
    if (basePath.startsWith("//")) {
      newPath.append("//");
    }
    else
    if (basePath.startsWith("/")) {
        newPath.append('/');
    }
    return resolveRelative(pathComponents, relativePath, newPath);
  }
}
