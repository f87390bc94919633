package oracle.adf.share.common.rc.util.impl;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.adf.share.common.util.ADFJarUtil;

/**
 * Utility for working with URLs.
 */
public class URLUtil {
  private final static Logger logger = Logger.getLogger(LoaderUtilImpl.class.getName());

  private static final String FILE = "file";
  private static final String JAR = "jar";
  private static final String ZIP = "zip";
  private static final String CS = "code-source";

  private static final char BANG = '!';
  private static final char COLON = ':';
  private static final String SLASH = "/";
  private static final String JAR_COLON = "jar:";
  private static final String JAR_FILE = "jar:file";

  private static final String DOT_JAR = ".jar";
  private static final String DOT_ZIP = ".zip";

  private URLUtil() {
  }

  /**
   * Gets the file extension for an archive, ignoring the path after a '!', if present.
   * For example, if the filename of the URL for
   * "/home/user/folder12345/test.jar" was requested, then this method would return "jar".
   * <p>
   * This method also supports returning the archive from a code-source URL, 
   * such as "code-source:/file/home/user/job.zip!/oracle/Foo.class".  Note
   * that in the previous example, the resulting file extension is "zip" instead of "class".
   * @param urlStr the URL String value
   * @return non-null if URL refers to a zip or jar file
   */
  public static String getArchiveExtension(String urlStr) {
    if (urlStr.endsWith(DOT_JAR))
      return JAR;
    if (urlStr.endsWith(DOT_ZIP))
      return ZIP;

    // Everything from the last '!' on is an entry path inside the archive, so only the part before
    // it names the archive.
    int x = urlStr.lastIndexOf(BANG);
    if (x != -1)
      urlStr = urlStr.substring(0, x);

    x = urlStr.lastIndexOf('/');
    // A missing slash or a trailing slash means there is no file name to take an extension from.
    if (x == -1 || x + 1 == urlStr.length())
      return null;
    String fn = urlStr.substring(x + 1);
    x = fn.lastIndexOf('.');
    if (x == -1 || x + 1 == fn.length())
      return null;
    // Lower-cased so that "A.JAR" matches; the endsWith checks above only match lower-case
    // suffixes.
    String ext = fn.substring(x + 1).toLowerCase();
    if (!ext.equals(JAR) && !ext.equals(ZIP))
      return null;
    return ext;
  }

  /**
   * Creates an array of URLs that always point to a directory or
   * archive-file.  That is, if the provided URLs do not point
   * to a directory or archive-file, the path component of the URL is
   * appended with a "/".  If a URL points to an archive and its protocol is not jar,
   * then the returned URL will have its protocol converted to jar and have
   * "!/" appended to the path.
   * <p>
   * This method can be used to provide a consistency
   * assumption when doing comparisons or other operations on URLs.
   * @param urls An array of URLs which may point to a directory or an archive-file; otherwise fail
   * @return An array of URLs altered as described above; jar urls are returned as-is
   */
  public static URL[] getURLForPath(URL[] urls) throws MalformedURLException {
    URL[] utmp = new URL[urls.length];
    for (int i = 0; i < urls.length; i++) {
      utmp[i] = getURLForPath(urls[i]);
      if (logger.isLoggable(Level.FINE)) {
        URL url = utmp[i];
        String proto = url.getProtocol();
        // jar and file URLs are routine and logged only at FINEST; any other protocol is logged at
        // FINE.
        if (ADFJarUtil.isJarProtocol(url) || FILE.equals(proto)) {
          if (logger.isLoggable(Level.FINEST))
            logger.finest(url.toString());
        } else
          logger.fine(url.toString());
      }
    }
    return utmp;
  }

  /**
   * The argument is the text between the first and second colon, such as "file" in
   * "code-source:file:/x.jar".
   */
  private static boolean needsFileProto(String proto) {
    //An absolute path needs the file protocol
    if (proto.startsWith("/"))
      return true;
    //Any second protocol other than file also gets the file protocol
    else if (!proto.equalsIgnoreCase("file")) {
      return true;
    }
    return false;
  }


  /**
   * Creates a URL that always points to a directory or
   * archive-file.  That is, if the provided URL does not point
   * to a directory or archive-file, the path component of the URL is
   * appended with a "/".  If the URL points to an archive and its protocol is not jar,
   * then the returned URL will have its protocol converted to jar and have
   * "!/" appended to the path.
   * <p>
   * This method can be used to provide a consistency
   * assumption when doing comparisons or other operations on URLs.
   * @param url A URL which may point to a directory or an archive-file; otherwise fail
   * @return a URL altered as described above; jar urls are returned as-is
   */
  public static URL getURLForPath(URL url) throws MalformedURLException {
    return getURLForPath(url, true);
  }

  /**
   * Creates a URL that always points to a directory or
   * archive-file.  That is, if the provided URL does not point
   * to a directory or archive-file, the path component of the URL is
   * appended with a "/".  If the URL points to an archive and its protocol is not jar,
   * then the returned URL will have its protocol converted to jar and have
   * "!/" appended to the path.
   * <p>
   * This method can be used to provide a consistency
   * assumption when doing comparisons or other operations on URLs.
   * @param url A URL which may point to a directory or an archive-file; otherwise fail
   * @param fixDirSlash If true, then append a "/" to non-archive URLs.
   * @return A URL altered as described above; jar urls are returned as-is
   */
  public static URL getURLForPath(URL url, boolean fixDirSlash) throws MalformedURLException {
    // Returned unchanged, so callers may get back the same instance they passed in.
    if (ADFJarUtil.isJarProtocol(url))
      return url;
    String proto = url.getProtocol();
    URL ret = url;
    String urlStr = url.toString();
    int protoLen = proto.length();
    boolean needsFileProto = false;
    int colon2 = -1;

    if (!proto.equals(FILE)) {
      // Searches past "proto:" for a second colon; for "zip:file:/a.jar" the text between them is
      // "file".
      colon2 = urlStr.indexOf(COLON, protoLen + 1);
      if (colon2 != -1) {
        String proto2 = urlStr.substring(protoLen + 1, colon2);
        needsFileProto = needsFileProto(proto2);
      }
    }

    int bang = urlStr.lastIndexOf(BANG);
    if (bang != -1) {
      // A URL ending in "!" gets "/" added so it names the archive root.
      if (bang == urlStr.length() - 1)
        urlStr = urlStr + SLASH;
      if (proto.equals(CS) || proto.equals(ZIP)) {
        // With no second protocol, or one other than file, "jar:file" replaces the original
        // protocol, so "zip:/a.jar!/x" becomes "jar:file:/a.jar!/x".
        if (colon2 == -1 || needsFileProto)
          ret = new URL(JAR_FILE + urlStr.substring(protoLen));
        else
          ret = new URL(JAR + urlStr.substring(protoLen));
      } else
        ret = new URL(JAR_COLON + urlStr);
      return ret;
    } else {
      String archiveExt = getArchiveExtension(urlStr);
      if (archiveExt != null) {
        if (proto.equals(CS) || proto.equals(ZIP)) {
          if (colon2 == -1 || needsFileProto)
            ret =
                new URL(JAR_FILE + urlStr.substring(protoLen) + BANG + SLASH);
          else
            ret = new URL(JAR + urlStr.substring(protoLen) + BANG + SLASH);
        }
        else
          ret = new URL(JAR_COLON + urlStr + BANG + SLASH);
        return ret;
      }
    }
    //A code-source URL without a usable second protocol becomes a file URL
    if (proto.equals(CS) &&
        (colon2 == -1 || needsFileProto)) {
      // Replaces only the protocol name, keeping ":" and the path, so "code-source:/d" becomes
      // "file:/d".
      urlStr = FILE + urlStr.substring(protoLen);
      ret = new URL(urlStr);
    }
    // Uses urlStr and not ret, so the rewritten file URL from the step above is the one that gets
    // the slash.
    if (fixDirSlash && !urlStr.endsWith(SLASH))
      ret = new URL(urlStr + SLASH);
    return ret;
  }

  /**
   * Strips out the trailing jar-protocol and nested jar information
   * from the specified cleaned URL, if present.
   * @param urls the URLs to strip
   * @return The cleaned URLS
   */
  public static URL[] stripCleanedURLs(URL[] urls) {
    URL[] retUrls = new URL[urls.length];
    int i = 0;
    for (URL url : urls) {
      if (ADFJarUtil.isJarProtocol(url)) {
        // For "jar:file:/a.jar!/x" the path is "file:/a.jar!/x", so cutting at the first '!' leaves
        // the inner URL "file:/a.jar".
        String path = url.getPath();
        int x = path.indexOf(BANG);
        if (x != -1)
          path = path.substring(0, x);
        try {
          retUrls[i++] = new URL(path);
        } catch (MalformedURLException e) {
          // Unchecked, so the first jar URL whose inner part cannot be parsed aborts the whole
          // array.
          throw new RuntimeException(e);
        }
      } else {
          retUrls[i++] = url;
      }
    }
    return retUrls;
  }
}
