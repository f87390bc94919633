package oracle.ide.net;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.Manifest;
import java.util.logging.Logger;

import oracle.javatools.buffer.ReadWriteLock;
import oracle.javatools.util.NullArgumentException;
import oracle.javatools.util.PlatformUtils;
import oracle.javatools.util.WeakCache;

/**
 * This class is a source of general purpose utilities for operations that involve
 * JAR files. It also contains common functions to manipulate JAR URLs, which are
 * all supported by the extensions URL protocol handlers.
 */
public final class JarUtil
{
  // Non-instantiable.
  private JarUtil() { }

  /**
   * Two characters long; getJarEntry skips exactly this many characters past the match.
   */
  static final String JAR_URL_SEPARATOR = "!/";
  
  static final String FILE_PROTOCOL_PREFIX = "file:";

  private static final String MANIFEST_FILE = "META-INF/MANIFEST.MF";
   
  /**
   * Returns a JAR entry path from the specified JAR URL, or {@code null} if 
   * no JAR entry path can be extracted. 
   * If the specified URL is not a JAR URL, this method always returns {@code null}.
   * <p>
   * For example, for the following URLs:
   * <ul>
   * <li>{@code getJarEntry(new URL("jar:file:///dir/jarFile.jar!/"))} returns {@code ""}
   * <li>{@code getJarEntry(new URL("jar:file:///dir/jarFile.jar!/entry/path"))} returns {@code "entry/path"}
   * <li>{@code getJarEntry(new URL("jar:http://localhost:7101/dir/jarFile.jar!/"))} returns {@code ""}
   * <li>{@code getJarEntry(new URL("jar:http://localhost:7101/dir/jarFile.jar!/entry/path"))} returns {@code "entry/path"}
   * <li>{@code getJarEntry(new URL("wsjar:http://localhost:8888/dir/jarFile.jar!/"))} returns {@code ""}
   * <li>{@code getJarEntry(new URL("wsjar:http://localhost:8888/dir/jarFile.jar!/entry/path"))} returns {@code "entry/path"}
   * </ul>
   * @param jarURL a URL of a JAR or JAR entry
   * @return JAR entry path, or {@code null} if no JAR entry path can be extracted
   */
  public static String getJarEntry( final URL jarURL )
  {
    if ( isJarURL(jarURL) )
    {
      String urlPathStr = jarURL.getPath();
      // Only the first separator counts, so everything after it, including any later "!/", is part
      // of the entry.
      int pos = urlPathStr.indexOf( JAR_URL_SEPARATOR );

      if ( pos >= 0 )
      {
        // For a path "file:/dir/a.jar!/entry/path" the separator is at "!/" and the result is
        // "entry/path". A path ending in "!/" gives "".
        return urlPathStr.substring( pos + 2 );
      }
    }

    return null;
  }

  /**
   * For a URL such as {@code jar:<url>!/entry}, this method returns
   * the {@code <url>} part, which is the URL of the JAR file. If the
   * specified URL is not a JAR URL, this method return the specified URL.
   * @param url a JAR file or nested JAR entry URL
   * @return the URL of the enclosing JAR file, or {@code null}.
   */
  public static URL getJarFileURL( final URL url )
  {
    if ( isJarURL(url) )
    {
      try
      {
        // TODO: The following code is identical to the code in getJarURL().
        // Should we factor out that code?
        String urlPathStr = url.getPath();
        int pos = urlPathStr.indexOf( JAR_URL_SEPARATOR );

        if ( pos >= 0 )
        {
          String resultStr = urlPathStr.substring( 0, pos );

          return checkAndCreateNewJarFileURL(resultStr);
        }
        else
        {
          // A path such as "file:/dir/a.jar!" has no "/" after the "!", so only the trailing "!"
          // is dropped. With no "!" at all, the whole path is taken as the JAR file URL.
          if ( urlPathStr.endsWith( "!" ) )
          {
            String resultStr = urlPathStr.substring( 0, urlPathStr.length() - 1 );

            return checkAndCreateNewJarFileURL(resultStr);
          }
          else 
          {
            return checkAndCreateNewJarFileURL(urlPathStr);
          }
        }
      }
      catch ( MalformedURLException e )
      {
        // The checked exception is rethrown unchecked, with the original URL in the message.
        throw new IllegalArgumentException( "Invalid JAR URL: " + url, e );
      }
    }
    else 
    {
      // URL is not a JAR URL
      return url;
    }
  }
  
  /**
   * For a valid JAR URL, this method returns the URL of the enclosing JAR file,
   * that is, a URL that contains a JAR URL separator (!/) and ends with an empty 
   * entry. If the specified URL is not a JAR URL, the method returns the 
   * specified URL without any modification.
   * @param url JAR file or nested JAR entry URL
   * @return the URL of the enclosing JAR file if the specified URL is a JAR url,
   *         the specified URL if the specified URL is not a JAR url 
   *         or {@code null} if there's no enclosing JAR URL.
   */
  public static URL getJarURL( final URL url )
  {
    if ( isJarURL(url) )
    {
      try
      {
        // TODO: The following code is identical to that in getJarFileURL()
        // and getJarEntry().  Should we factor out it?
        String urlPathStr = url.getPath();
        int pos = urlPathStr.indexOf( JAR_URL_SEPARATOR );

        if ( pos >= 0 )
        {
          String resultStr = urlPathStr.substring( 0, pos );

          // The JAR URL is rebuilt with an empty entry, so any entry path in the input is
          // discarded.
          return URLFactory.newJarURL(checkAndCreateNewJarFileURL(resultStr), "");
        }
        else
        {
          if ( urlPathStr.endsWith( "!" ) )
          {
            String resultStr = urlPathStr.substring( 0, urlPathStr.length() - 1 );

            return URLFactory.newJarURL(checkAndCreateNewJarFileURL(resultStr), "");
          }
          else 
          {
            return URLFactory.newJarURL(checkAndCreateNewJarFileURL(urlPathStr), "");
          }
        }
      }
      catch ( MalformedURLException e )
      {
        throw new IllegalArgumentException( "Invalid JAR URL: " + url, e );
      }
    }
    else 
    {
      // URL is not a JAR URL
      return url;
    }
  }

  /**
   * Returns the contents of the JAR's manifest.
   * @param jarURL a URL of a JAR file of JAR entry
   * @return the Manifest object
   * @throws IOException if an I/O error occurs
   */
  public static Manifest getManifest( final URL jarURL ) throws IOException
  {
    return getManifestImpl(getManifestFileURL(jarURL));
  }

  /**
   * Returns the contents of the JAR's manifest.
   * @param jarFile JAR file
   * @return the Manifest object
   * @throws IOException if an I/O error occurs
   */
  public static Manifest getManifest( File jarFile ) throws IOException
  {
    return getManifestImpl(getManifestFileURL(jarFile));
  }

  /**
   * Returns the value of the <b> Main-Class</b> attribute in the
   * manifest file of the specified JAR file.
   * @param jarFile JAR file
   * @return the <b> Main-Class</b> attribute value in the specified JAR's
   * manifest file or {@code null} if the attribute is not specified.
   * @throws IOException if an I/O error occurs
   */  
  public static String getMainClass( File jarFile ) throws IOException
  {
    return getMainClassImpl(getManifestFileURL(jarFile));
  }

  /**
   * Returns the value of the <b> Main-Class</b> attribute in the
   * manifest file of the specified JAR file.
   * @param jarURL JAR file URL or JAR entry URL
   * @return the <b> Main-Class</b> attribute value in the specified JAR's
   * manifest file or {@code null} if the attribute is not specified.
   * @throws IOException if an I/O error occurs
   */  
  public static String getMainClass( URL jarURL ) throws IOException
  {
    return getMainClassImpl(getManifestFileURL(jarURL));
  }

  /**
   * Returns the value of the <b> Class-Path</b> attribute in the
   * manifest file of the specified JAR file.
   * @param jarFile JAR file
   * @return the <b> Class-Path</b> attribute value in the specified JAR's
   * manifest file or {@code null} if the attribute is not specified.
   * @throws IOException if an I/O error occurs
   */  
  public static String getClassPath( File jarFile ) throws IOException
  {
    return getClassPathImpl(getManifestFileURL(jarFile));
  }

  /**
   * Returns the value of the <b> Class-Path</b> attribute in the
   * manifest file of the specified JAR file.
   * @param jarURL JAR file URL or JAR entry URL
   * @return the <b> Class-Path</b> attribute value in the specified JAR's
   * manifest file or {@code null} if the attribute is not specified.
   * @throws IOException if an I/O error occurs
   */  
  public static String getClassPath( URL jarURL ) throws IOException
  {
    return getClassPathImpl(getManifestFileURL(jarURL));
  }

  /**
   * Returns a list of URLs found in the value of the <b> Class-Path</b>
   * attribute of a JAR file. Since classpath entries can also
   * include other JAR files, the specified URL can
   * point to a JAR URL.
   * @param jarURL URL of a JAR file or JAR entry
   * @return a list of URLs found in the value of the <b> Class-Path</b>
   * attribute or an empty list if the attribute is not specified.
   * @throws IOException if an I/O error occurs
   * @throws NullArgumentException if the specified URL is {@code null}
   */
  public static List<URL> getClassPathURLs( URL jarURL ) throws IOException
  {
    if ( jarURL == null )
    {
      throw new NullArgumentException( "null URL" );
    }

    String jarEntry = getJarEntry(jarURL);

    // Only a JAR root URL (entry "") is read. Entry URLs give a non-empty string, and non-JAR URLs
    // give null, so both fall through to the empty list.
    if ( "".equals(jarEntry) )
    {
      String classpath = getClassPath(jarURL);

      if ( classpath != null && classpath.length() > 0 )
      {
        // Class-Path entries are resolved relative to the directory that holds the JAR file, not
        // the JAR itself.
        URL dirURL = URLFileSystem.getParent(getJarFileURL(jarURL));

        // TODO: Do we need to add extra validation on the class path value?
        // Do we need to get rid of invalid disk characters?
        String[] entries = classpath.split( "\\s+" );
        List<URL> urls = new ArrayList<URL>( entries.length );

        for ( String pathEntry : entries )
        {
          // split yields an empty first element when the value starts with whitespace, so empty
          // tokens are skipped.
          if ( pathEntry.length() == 0 )
          {
            continue;
          }

          // Archive entries become JAR URLs with a null entry. Any other entry, such as a
          // directory, stays a plain URL.
          if ( isArchive(pathEntry) )
          {
            URL entryJarFileURL = URLFactory.newURL( dirURL, pathEntry );
            URL entryURL = URLFactory.newJarURL( entryJarFileURL, null);
            urls.add(entryURL);
          }
          else 
          {
            urls.add(URLFactory.newURL(dirURL, pathEntry));
          }
        }

        return urls;
      }
    }

    return Collections.emptyList();
  }

  /**
   * This method returns {@code true} if the specified URL
   * is a JAR file URL or a JAR entry URL.
   */
  public static boolean isJarURL( URL jarURL )
  {
    // Both "jar" and "wsjar" count as JAR protocols. A null URL is not a JAR URL.
    return jarURL != null ? ( jarURL.getProtocol().equals("jar") || jarURL.getProtocol().equals("wsjar") ) : false;
  }

  /**
   * Returns a JAR index for the JAR file of the specified JAR URL.
   */
  public static JarIndex getJarIndex( URL jarURL ) throws IOException
  {
    return JarIndex.getInstance(getJarFileURL(jarURL));
  }

  /**
   * @deprecated the {@code full} flag is ignored; use {@link #getJarIndex(URL)}.
   */
  @Deprecated
  public static JarIndex getJarIndex( URL jarURL, boolean full ) throws IOException
  {
    return getJarIndex(jarURL);
  }

  /**
   * Removes a JAR index of the specified JAR URL from the internal cache.
   * @param jarURL a JAR URL.
   */
  public static void releaseJarIndex( URL jarURL )
  {
    JarIndex.uncache(getJarFileURL(jarURL));
  }

  /**
   * Returns {@code true} if the path name ends with {@code .jar},
   * {@code .zip} or {@code .jmod}, ignoring case.
   */
  public static boolean isArchive( String pathname )
  {
    // For names shorter than the suffix the offset is negative, and regionMatches then returns
    // false. For "a.jar" the offset is 1.
    int offset = pathname.length() - 4;

    return ( pathname.regionMatches( true, offset, ".jar", 0, 4 ) ||
             pathname.regionMatches( true, offset, ".zip", 0, 4 ) ||
             (pathname.regionMatches( true, pathname.length() - 5, ".jmod", 0, 5 ) ) );
  }

  private static URL getManifestFileURL( File jarFile )
  {
    return URLFactory.newJarURL( jarFile, MANIFEST_FILE );
  }

  private static URL getManifestFileURL( URL jarURL )
  {
    return URLFactory.newJarURL( jarURL, MANIFEST_FILE );
  }

  private static String getMainClassImpl( URL manifestFileURL ) throws IOException
  {
    return getManifestMainAttribute( manifestFileURL, true );
  }

  private static String getClassPathImpl( URL manifestFileURL ) throws IOException
  {
    return getManifestMainAttribute( manifestFileURL, false );
  }

  private static Manifest getManifestImpl( URL manifestFileURL )
    throws IOException
  {
    InputStream manifestIn = null;

    try
    {
      manifestIn = URLFileSystem.openInputStream( manifestFileURL );

      return new Manifest( manifestIn );
    }
    finally
    {
      // Close failures are only printed, so they never replace the Manifest result or an exception
      // from parsing.
      if ( manifestIn != null )
      {
        try
        {
          manifestIn.close();
        }
        catch ( Exception e )
        {
          e.printStackTrace();
        }
      }
    }
  }

  private static String getManifestMainAttribute( URL manifestFileURL, boolean getMainClass )
    throws IOException
  {
    // true selects Main-Class and false selects Class-Path. The value comes from the JarIndex of
    // the enclosing JAR, not from getManifestImpl.
    return getJarIndex(manifestFileURL).getManifestMainAttribute(getMainClass);
  }

  /**
   * Makes sure that the URL object being returned points to the JAR file
   * (not a JAR entry).
   */
  static URL newJarFileURLImpl( String urlStr )
  {
    try
    {
      return checkAndCreateNewJarFileURL(urlStr);
    }
    catch ( MalformedURLException e )
    {
      // Returns null instead of throwing when the string cannot form a URL.
      return null;
    }
  }

  private static final Logger logger = Logger.getLogger(JarUtil.class.getName());

  private static URL checkAndCreateNewJarFileURL(String urlStr)
    throws MalformedURLException
  {
    // A string with no ":" gets the file: prefix, so "/dir/a.jar" becomes "file:/dir/a.jar".
    if (urlStr.indexOf(":") == -1)
    {
      logger.warning(
        "Missing protocol prefix in JAR url: " 
        + urlStr 
        + ". The prefix " 
        + FILE_PROTOCOL_PREFIX 
        + " has been added to the URL."
      );
      
      urlStr = FILE_PROTOCOL_PREFIX + urlStr;
    }
    
    URL url = null;
    
    try
    {
      url = new URL(urlStr);
    }
    catch (MalformedURLException ex)
    {
      // Epic hack alert. Only on Windows can we construct a valid file URL if 
      // the prefix file: is missing.
      if (!PlatformUtils.isWindows())
      {
        // Outside Windows the original failure is rethrown unchanged.
        throw ex;
      }

      // A Windows path such as "C:/dir/a.jar" contains ":" and skips the first prefix, but "C" is
      // then read as an unknown protocol. With the prefix it becomes "file:C:/dir/a.jar".
      String newUrlStr = FILE_PROTOCOL_PREFIX + urlStr;

      try
      {
        url = new URL(newUrlStr);
      }
      catch (Exception ex2)
      {
        // If the retry also fails, the first exception is thrown, not the retry's.
        throw ex;
      }

      logger.warning(
        "Missing protocol prefix in JAR url: " 
        + urlStr 
        + ". The prefix " 
        + FILE_PROTOCOL_PREFIX 
        + " has been added to the URL."
      );
    }

    String authority = url.getAuthority();

    // Drop the authority part of file URLs.
    if ( "file".equals(url.getProtocol()) &&
         authority != null &&
         !authority.isEmpty() )
    {
      url = new URL("file", null, -1, URLFileSystem.getPath(url));
    }

    return url;
  }

  /**
   * Created lazily in getLock and only accessed under the class lock.
   */
  private static WeakCache<URLKey,ReadWriteLock> _locks;

  /**
   * Returns the shared read/write lock of the JAR file of the specified URL.
   */
  public synchronized static ReadWriteLock getLock(URL url)
  {
    // The key is the JAR file URL, so every entry of one JAR shares the same lock.
    URLKey key = URLKey.getInstance(getJarFileURL(url));
    ReadWriteLock lock = null;
    
    if ( _locks == null )
    {
      // A newly created cache is empty, so the lookup is skipped on the first call.
      _locks = new WeakCache<URLKey,ReadWriteLock>();
    }
    else 
    {
      lock = _locks.get(key);
    }
      
    if ( lock == null )
    {
      lock = new ReadWriteLock(key.toString());
      // The interned key is stored, and the lock is named after the key.
      _locks.put(key.intern(), lock);
    }

    return lock;
  }
}
