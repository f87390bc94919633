package oracle.ide.net;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.Icon;
import javax.swing.UIManager;

import oracle.javatools.util.LineIterator;

/**
 * Implements all functionality that is required for providing a fully functional file system
 * implementation on top of a TIP document.
 * <p>
 * Implementation Notes: The TIP document structure is maintained within the {@link #indexes}
 * field, which allows fast access to the contained {@link TipEntry TipEntries}.
 */
public class TipURLFileSystemHelper extends URLFileSystemHelper {
  public static final String PROTOCOL_NAME = "tip";
  public static final String ROOT_SEPARATOR = "!/";

  /**
   * File within a TIP file which contains the keys/values declared by property directives.
   */
  public static final String TIP_PROPERTIES_PATH = "tip.properties";

  /**
   * File within TIP which maps entry names to line numbers in the TIP file.
   */
  public static final String OFFSET_PROPERTIES_PATH = "offsets.properties";

  /**
   * Canonicalizes the specified URL, while considering the TIP URL's inner URL and the TIP entry.
   * <p>
   * The method {@link URLFileSystem#canonicalize(URL)} is used to canonicalize the inner URL.
   * 
   * @param url the URL a canonical version of shall be provided
   * @return the canonical URL
   */
  @Override
  public URL canonicalize(URL url) {
    // Only tip URLs are rewritten. Any other URL, and a tip URL whose path has no "!/", is
    // returned unchanged at the end.
    if (isTipUrl(url)) {
      String oldPath = url.getPath();
      // The last "!/" splits the path. A path ending "b.tip!/x/y.txt" has a document part ending
      // "b.tip" and the entry "x/y.txt"; the + 2 below skips the two separator characters.
      int separator = oldPath.lastIndexOf(ROOT_SEPARATOR);
      if (separator >= 0) {
        String urlPath = oldPath.substring(0, separator);
        String entryName = oldPath.substring(separator + 2);
        URL fileURL = newTipUrl(urlPath);
        // A document part that isn't a valid URL yields null, not the input URL.
        if (fileURL == null) {
          return null;
        }
        URL newFileURL = URLFileSystem.canonicalize(fileURL);
        String oldFilePath = fileURL.getPath();
        String newFilePath = newFileURL.getPath();
        // The input URL object is kept when canonicalizing the document URL leaves its path
        // unchanged. Otherwise only the document part is replaced and the entry name is appended
        // as is.
        if (!oldFilePath.equals(newFilePath)) {
          // Both paths are different, i.e. the root directory has been canonicalized.
          // Thus a modified TIP URL needs to be provided.
          String basePath = urlPath.substring(0, urlPath.indexOf(oldFilePath)) + newFilePath;
          String newPath = basePath + ROOT_SEPARATOR + entryName;
          return URLFactory.replacePathPart(url, newPath);
        }
      }
    }

    return url;
  }

  @Override
  public boolean canRead(URL url) {
    // Readable exactly when the entry exists, whether it is a file or a directory.
    return exists(url);
  }

  /**
   * Resources within TIP files are always read-only.
   */
  @Override
  public boolean canWrite(URL url) {
    return false;
  }

  @Override
  public boolean canCreate(URL url) {
    // True only for entries that already exist; nothing is ever added to a document.
    return exists(url);
  }

  @Override
  public boolean exists(URL url) {
    // The first call for a document parses it completely. Later calls for any URL in the same
    // document reuse that index.
    return index(url).exists(getTipEntryName(url));
  }

  @Override
  public Icon getDefaultIcon(URL url) {
    String entryName = getTipEntryName(url);
    // An empty entry name means the URL ends in "!/" and names the document root, which gets the
    // archive icon. A null name falls through to the default.
    if (entryName != null && entryName.length() == 0) {
      return UIManager.getIcon("FileView.archiveIcon");
    }

    return super.getDefaultIcon(url);
  }

  @Override
  public String getFileName(URL url) {
    String path = url.getPath();
    int separator = path.lastIndexOf(ROOT_SEPARATOR);
    // Consider the root of a TIP file, i.e. the TIP file path followed by '!/'.
    if (separator == (path.length() - 2)) {
      // Searching backwards from the separator skips the trailing "!/". With no '/' at all, -1 + 1
      // takes the whole document part.
      int lastSlash = path.lastIndexOf('/', separator);
      return path.substring(lastSlash + 1, separator);
    }

    return super.getFileName(url);
  }

  @Override
  public long getLength(URL url) {
    return index(url).getLength(getTipEntryName(url));
  }

  @Override
  public URL getParent(URL url) {
    String path = url.getPath();
    int startIndex = path.indexOf(ROOT_SEPARATOR);
    // Extract the parent path.
    if (startIndex >= 0) {
      int searchStart = startIndex + 2;
      if (path.length() > searchStart) {
        // A directory URL's trailing '/' is dropped first, so its parent is the enclosing
        // directory and not the directory itself.
        if (path.endsWith("/")) {
          path = path.substring(0, path.length() - 1);
        }
        int lastSlash = path.lastIndexOf("/");
        // A slash at or after searchStart keeps the parent's trailing '/'. Otherwise the cut falls
        // just after "!/", giving the root.
        String newPath = path.substring(0, lastSlash >= searchStart ? lastSlash + 1 : searchStart);
        return URLFactory.replacePathPart(url, newPath);
      }
      // Remove the trailing '!/'.
      path = path.substring(0, path.length() - 2);

      // The root's parent is the document URL itself. It is null if that string isn't a valid URL.
      return newTipUrl(path);
    }

    // A path without "!/" has no parent here.
    return null;
  }

  @Override
  public String getPlatformPathName(URL url) {
    URL rootUrl = getTipRootUrl(url);
    // getTipRootUrl returns the same instance for non-tip URLs, so the reference comparison
    // detects them and their string form is used.
    String rootName = url != rootUrl ? URLFileSystem.getPlatformPathName(rootUrl) : url.toString();
    String entry = getTipEntryName(url);
    // With root name R and entry "x/y.txt", the result is R + "!" + sep + "x" + sep + "y.txt",
    // where sep is the platform separator. The root itself gets no "!" suffix.
    if (entry != null && entry.length() != 0) {
      return rootName + "!" + File.separatorChar + entry.replace('/', File.separatorChar);
    }
    return rootName;
  }

  @Override
  public boolean isDirectory(URL url) {
    return index(url).isDirectory(getTipEntryName(url));
  }

  @Override
  public long lastModified(URL url) {
    // The last modified date of the URL equals the date of the corresponding TIP file.
    URL jarFileURL = getTipRootUrl(url);
    return URLFileSystem.lastModified(jarFileURL);
  }

  @Override
  public URL[] list(URL url) {
    // Null for a missing entry and for file entries, which have no child list.
    return index(url).list(getTipEntryName(url));
  }

  @Override
  public InputStream openInputStream(URL url) throws IOException {
    // Missing entries and directories both raise FileNotFoundException.
    return index(url).openInputStream(getTipEntryName(url));
  }

  /**
   * Renames the file identified by the oldURL URL to the file identified by newUrl.
   * <p>
   * The rename operation is forwarded to the TIP files themselves; renaming entries inside a TIP
   * file isn't supported.
   * 
   * @param oldURL the file to rename
   * @param newURL the new file name
   * @throws IOException if renaming fails, or if it isn't supported
   */
  @Override
  public void rename(URL oldURL, URL newURL) throws IOException {
    // Only whole documents can be renamed. A non-empty entry on either side is rejected before
    // anything is touched.
    String oldJarEntry = getTipEntryName(oldURL);
    if (oldJarEntry != null && oldJarEntry.length() != 0) {
      throw new IOException("Rename not supported inside JAR/ZIP files for oldURL: " + oldURL.toString());
    }
    String newJarEntry = getTipEntryName(newURL);
    if (newJarEntry != null && newJarEntry.length() != 0) {
      throw new IOException("Rename not supported inside JAR/ZIP files for newURL: " + newURL.toString());
    }

    URL oldJarFileURL = getTipRootUrl(oldURL);
    URL newJarFileURL = getTipRootUrl(newURL);
    URLFileSystem.renameEx(oldJarFileURL, newJarFileURL);
  }

  /**
   * Converts a TIP file sub file's absolute URL to a URL relative to the base URL.
   * <p>
   * The result of the conversion is only a relative spec, if both files are located within the same
   * document.
   * 
   * @param url the absolute URL to convert relatively
   * @param base the base URL
   * @return the URL converted to a relative URL
   */
  @Override
  public String toRelativeSpec(URL url, URL base) {
    String entry = getTipEntryName(url);
    String baseEntry = getTipEntryName(base);
    URL rootUrl = getTipRootUrl(url);
    URL baseRootUrl = getTipRootUrl(base);
    // A relative spec is produced only when both URLs name non-empty entries in the same document,
    // and the URL's entry starts with the base's entry as a plain string prefix. Every other case
    // returns the absolute form.
    if (entry != null && entry.length() != 0 && baseEntry != null && baseEntry.length() != 0 && entry.startsWith(baseEntry) && URLFileSystem.equals(rootUrl, baseRootUrl)) {
      return super.toRelativeSpec(url, base);
    }

    return url.toString();
  }

  /**
   * Returns whether the specified URL points to a sub file of a TIP file.
   * 
   * @param url the URL
   * @return true, if the specified URL points to a sub file of a TIP file, otherwise false
   */
  public static boolean isTipUrl(URL url) {
    return url != null && PROTOCOL_NAME.equals(url.getProtocol());
  }

  /**
   * Returns a URL which identifies a sub file of a TIP file in the context of a base path.
   * 
   * @param url the base path the TIP file URL shall be created with
   * @param entryName the path of the TIP sub file
   * @return the URL
   */
  public static URL newTipUrl(URL url, String entryName) {
    // If the specified URL doesn't represent a TIP URL yet, use the tip protocol.
    if (!isTipUrl(url)) {
      // Wraps a plain URL by appending "!/" to its string form under the tip protocol. A URL that
      // is already a tip URL serves as the base unchanged.
      url = URLFactory.newURL(PROTOCOL_NAME, url.toString() + ROOT_SEPARATOR);
    }

    if (entryName == null || entryName.length() == 0) {
      // A null or empty entry name returns the document root URL.
      return url;
    }

    // Use the standard URL extension algorithm to extend the TIP URL with the entry path.
    return URLFactory.newURL(url, entryName);
  }

  /**
   * Returns the path of a TIP file's sub file within the URL.
   * <p>
   * The path of the entry is obtained from the URL's path component, following the last '!/'.
   * <p>
   * If no entry path is specified by the URL, then null is returned.
   * 
   * @param url the URL a TIP sub file path shall be provided for
   * @return the path of the sub file (always with '/' as path separator character), or null
   */
  public static String getTipEntryName(URL url) {
    if (isTipUrl(url)) {
      String urlPathStr = url.getPath();
      // Because the last "!/" is used, ".../b.tip!/x/y.txt" gives "x/y.txt". A root URL gives "",
      // and non-tip URLs or paths without "!/" give null.
      int bangPos = urlPathStr.lastIndexOf(ROOT_SEPARATOR);
      if (bangPos >= 0) {
        String resultStr = urlPathStr.substring(bangPos + 2);
        return resultStr;
      }
    }

    return null;
  }

  /**
   * Returns the TIP URL's underlying, encapsulated TIP file's URL.
   */
  public static URL getTipRootUrl(URL url) {
    if (isTipUrl(url)) {
      String path = url.getPath();
      int separator = path.lastIndexOf(ROOT_SEPARATOR);
      if (separator >= 0) {
        String resultStr = path.substring(0, separator);
        // The result no longer uses the tip protocol and is the key under which indexes are
        // stored. It is null if that part isn't a valid URL.
        return newTipUrl(resultStr);
      }
    }

    // Non-tip URLs come back as the same instance, and getPlatformPathName relies on that
    // identity.
    return url;
  }

  //
  // IMPLEMENTATION
  //

  /**
   * Maps the root URLs of TIP documents to their indexes.
   */
  private static final Map<URL, TipIndex> indexes = new HashMap<URL, TipIndex>();

  /**
   * Returned when no document URL can be derived. It has neither entries nor a root entry, so
   * every lookup finds nothing.
   */
  private static final TipIndex NULL_INDEX = new TipIndex();

  /**
   * Returns the index of the specified URL.
   * <p>
   * If the TIP document hasn't been indexed yet, it will be indexed before the result gets
   * returned.
   * <p>
   * All URLs that are contained within the same TIP document will share the same index.
   * 
   * @param url the URL whose TIP document index shall be provided
   * @return the URL's TIP document index
   */
  private static TipIndex index(URL url) {
    URL jarFileURL = getTipRootUrl(url);
    if (jarFileURL == null) {
      return NULL_INDEX;
    }
    // Try to get the TipIndex already created for the URL.
    TipIndex index;
    // Lookup, creation and the full parse of a new document all happen under one lock. Each
    // document is therefore indexed once, and concurrent callers wait for that first parse. An
    // index, once created, is kept for every later call.
    synchronized (indexes) {
      TipIndex tipIndex = indexes.get(jarFileURL);
      if (tipIndex == null) {
        // Try to create a TipIndex for the URL.
        tipIndex = new TipIndex(jarFileURL);
        indexes.put(jarFileURL, tipIndex);
      }
      index = tipIndex;
    }

    return index;
  }

  /**
   * Creates a URL from the specified string.
   * 
   * @param urlStr the URL string
   * @return the created URL, or null
   */
  static URL newTipUrl(String urlStr) {
    // Returns null for a malformed string, and callers must check for it.
    try {
      return new URL(urlStr);
    }
    catch (MalformedURLException exception) {
      exception.printStackTrace();
      return null;
    }
  }

  /**
   * Provides efficient access to the entries contained within a TIP document.
   */
  private static class TipIndex {
    /**
     * The TIP document represented by the index.
     */
    private URL url;

    /**
     * A map that maps from entry names to TipEntries.
     */
    private final Map<String, TipEntry> entries = new HashMap<String, TipEntry>();

    /**
     * The TIP entry that is representing the root directory.
     */
    private TipEntry rootEntry;

    /**
     * Creates the index of a specified TIP document and with a reference to the root URL.
     * 
     * @param url the URL a TIP index shall be created for
     */
    public TipIndex(URL url) {
      // The key is the document's own URL, never a tip URL.
      assert !isTipUrl(url);

      // This root tip URL is the base against which list() resolves child URLs.
      this.url = newTipUrl(url, "");
      this.rootEntry = new TipEntry("");
      // The root is registered under "" before loading, so top-level entries have a parent to
      // attach to.
      this.entries.put("", rootEntry);
      try {
        load(url);
      }
      catch (IOException exception) {
        // A parse failure leaves the entries read before it in place. The partial index stays
        // cached and is not reloaded.
        exception.printStackTrace();
      }
    }

    /**
     * Creates a TipIndex with no associated URL.
     */
    public TipIndex() {}

    /**
     * Loads a TIP document.
     * <p>
     * The boundaries of TIP directives are determined. All contained TIP entries are instantiated
     * with their associated data and registered.
     * 
     * @param url the outer URL the TIP document shall be loaded from
     * @throws IOException if an error occurs during reading the URL contents
     */
    private void load(URL url) throws IOException {
      Properties properties = new Properties();
      Properties lines = new Properties();
      try (InputStream input = URLFileSystem.openInputStream(url)) {
      LineIterator iterator = new LineIterator(input);
      while (iterator.hasNext()) {
        String line = (String) iterator.next();
        // Only lines beginning with "#### " are directives. Other lines outside a file body are
        // ignored.
        if (!line.startsWith("#### ")) {
          continue;
        }

        int start = "#### ".length();
        while (start < line.length() && Character.isWhitespace(line.charAt(start))) {
          ++start;
        }
        // Ignore escaped and empty directive lines.
        if (start >= line.length() || line.charAt(start) == '#') {
          continue;
        }

        // Find the end of the directive name.
        int i = start + 1;
        // The directive name runs to the next whitespace, so "#### file path=a/b.txt" gives
        // "file".
        while (i < line.length() && !Character.isWhitespace(line.charAt(i))) {
          ++i;
        }
        String directive = line.substring(start, i);
        Map<String, String> parameters = new HashMap<String, String>();
        // Skips the single character that ended the name.
        start = i + 1;
        // Parameters are name=value pairs split at ','. For example, "path=a/b.txt" yields path ->
        // "a/b.txt".
        for (i = start; i < line.length();) {
          for (; i < line.length(); ++i) {
            char c = line.charAt(i);
            if (c == '=') {
              break;
            }
            // Outside property directives, a ',' before the '=' is an error.
            if (!"property".equals(directive)) {
              if (c == ',') {
                throw new IOException("expected '=' at " + URLFileSystem.getPlatformPathName(url) + ", line " + iterator.getLineCount() + ", column " + i);
              }
            }
          }
          // Text after a ',' that has no '=' is an error. A lone trailing ',' is accepted.
          if (i == line.length()) {
            throw new IOException("expected '=' at " + URLFileSystem.getPlatformPathName(url) + ", line " + iterator.getLineCount() + ", column " + i);
          }
          String name = line.substring(start, i).trim();
          start = ++i;

          // Special handling for property directives.
          if (!"property".equals(directive)) {
            for (; i < line.length(); ++i) {
              char c = line.charAt(i);
              if (c == ',') {
                break;
              }
            }
          }
          else {
            // A property directive takes everything after its first '=' as the value, commas
            // included. "#### property k=a,b" gives k -> "a,b".
            i = line.length();
          }
          String value = line.substring(start, i).trim();

          // A repeated parameter name keeps the last value.
          parameters.put(name, value);

          // Skip the ',' separating the parameters.
          start = ++i;
        }

        if (directive.equals("file")) {
          String entryName = parameters.get("path");
          if (entryName == null || entryName.length() == 0) {
            throw new IOException("parameter path missing at " + URLFileSystem.getPlatformPathName(url) + ", line " + iterator.getLineCount());
          }
          lines.put(entryName, Integer.toString(iterator.getLineCount() - 1));
          ByteArrayOutputStream data = new ByteArrayOutputStream();
          // Content is re-encoded in the platform default charset, so getLength reports bytes in
          // that encoding.
          Writer writer = new OutputStreamWriter(data);
          while (iterator.hasNext()) {
            line = (String) iterator.next();
            // The body runs until the next file, directory or property directive. "#### " lines
            // naming any other directive stay part of the content.
            if (line.startsWith("#### ")) {
              start = "#### ".length();
              while (start < line.length() && Character.isWhitespace(line.charAt(start))) {
                ++start;
              }
              // Ignore escaped directive lines.
              if (start < line.length() && line.charAt(start) == '#') {
                // Escaped directive lines are dropped from the content, not copied.
                continue;
              }

              // Find the end of the directive name.
              i = Math.min(start + 1, line.length());
              while (i < line.length() && !Character.isWhitespace(line.charAt(i))) {
                ++i;
              }
              String name = line.substring(start, i);
              if (name.equals("file") || name.equals("directory") || name.equals("property")) {
                // The directive line is pushed back so that the outer loop parses it next.
                iterator.repeat(); // rewind iterator
                break;
              }
            }

            writer.write(line);
            // Every line is followed by '\n', so non-empty content always ends with a newline.
            writer.write('\n');
          }
          writer.close();
          // If an entry with this path already exists, the earlier one is kept and this content is
          // discarded.
          addEntry(new TipEntry(entryName, data.toByteArray()));
        }
        else if (directive.equals("directory")) {
          String entryName = parameters.get("path");
          if (entryName == null || entryName.length() == 0) {
            throw new IOException("parameter path missing at " + URLFileSystem.getPlatformPathName(url) + ", line " + iterator.getLineCount());
          }
          addEntry(new TipEntry(entryName));
        }
        else if (directive.equals("property")) {
          // A later property with the same key overwrites an earlier one.
          properties.putAll(parameters);
        }
      }
      }

      try (ByteArrayOutputStream stream = new ByteArrayOutputStream()) {
        lines.store(stream, "Line offsets for entries of " + URLFileSystem.getPlatformPathName(url));
        // Always added, even when there are no files. Because it is added last, a document's own
        // file entry with this name takes precedence.
        addEntry(new TipEntry(OFFSET_PROPERTIES_PATH, stream.toByteArray()));
      }

      // Present only when at least one property directive was read.
      if (!properties.isEmpty()) {
        try (ByteArrayOutputStream stream = new ByteArrayOutputStream()) {
          properties.store(stream, "Properties of " + URLFileSystem.getPlatformPathName(url));
          addEntry(new TipEntry(TIP_PROPERTIES_PATH, stream.toByteArray()));
        }
      }
    }

    /**
     * Adds the specified entry to the TIP document hierarchy.
     * <p>
     * Intermediate TIP directories are created as required.
     * 
     * @param entry the entry that shall be added to the document
     */
    private void addEntry(TipEntry entry) {
      String name = entry.getName();
      // The first entry registered under a name wins. Later ones are neither stored nor linked
      // into the tree.
      if (entries.containsKey(name)) {
        return;
      }

      this.entries.put(name, entry);
      TipEntry parentEntry;
      int slash = name.lastIndexOf('/');
      // "a/b/c.txt" hangs under "a/b". A name containing no '/' hangs under the root.
      if (slash > 0) {
        String parentName = name.substring(0, slash);
        parentEntry = this.entries.get(parentName);

        // Create the entry's missing parent directories.
        if (parentEntry == null) {
          parentEntry = new TipEntry(parentName);
          // The recursion creates and links each missing ancestor before the child is attached.
          addEntry(parentEntry);
        }
      }
      else {
        parentEntry = this.rootEntry;
      }

      // Children keep insertion order, which is the order list() returns them in.
      if (parentEntry.getChildren() != null) {
        parentEntry.addChild(entry);
      }
    }

    /**
     * Returns the TIP document entry identified by the entry name
     * <p>
     * If the specified entry name is null, then null is returned. Else if the specified entry
     * name designates the root directory, the TIP file index' root entry is returned. If the
     * name identifies a file-system object, the corresponding, registered TipEntry instance is
     * returned, or null.
     * 
     * @param name the TIP sub file the entry shall is looked up for
     * @return the corresponding TIP document entry, or null
     */
    public TipEntry getEntry(String name) {
      if (name == null) {
        return null;
      }
      if (name.length() == 0) {
        return rootEntry;
      }

      // Clear a single trailing / if available.
      int last = name.length() - 1;
      // Only one trailing '/' is removed, so "dir/" finds "dir". A leading '/' is kept, and that
      // lookup misses.
      if (name.charAt(last) == '/') {
        name = name.substring(0, last);
      }

      return this.entries.get(name);
    }

    /**
     * Returns whether a TIP document entry exists.
     * <p>
     * A name must not be prefixed with a slash ('/') character.
     * 
     * @param name the path of the entry
     * @return true, if the TIP document entry exists, otherwise false
     */
    public boolean exists(String name) {
      return getEntry(name) != null;
    }

    /**
     * Returns whether the TIP document entry is a file.
     * <p>
     * A name must not be prefixed with a slash ('/') character.
     * 
     * @param name the path of the entry
     * @return true, if the TIP document entry is a file, otherwise false
     */
    public boolean isFile(String name) {
      TipEntry entry = getEntry(name);
      return entry != null && entry.isFile();
    }

    /**
     * Returns whether the TIP document entry is a directory.
     * <p>
     * A name must not be prefixed with a slash ('/') character.
     * 
     * @param name the path of the entry
     * @return true, if the TIP document entry is a directory, otherwise false
     */
    public boolean isDirectory(String name) {
      TipEntry entry = getEntry(name);
      return entry != null && entry.isDirectory();
    }

    /**
     * Returns the length of a file entry.
     * <p>
     * A name must not be prefixed with a slash ('/') character.
     * 
     * @param name the name of the entry
     * @return the length of the entry's TIP file, or -1
     */
    public long getLength(String name) {
      TipEntry entry = getEntry(name);
      // -1 for missing entries and for directories.
      return entry != null ? entry.getLength() : -1l;
    }

    /**
     * Returns the URLs of the children of a TIP file entry.
     * 
     * @param name the path of the TIP directory entry
     * @return the URLs of the directory's children, or null
     */
    public URL[] list(String name) {
      TipEntry entry = getEntry(name);
      if (entry == null) {
        return null;
      }

      List<TipEntry> children = entry.getChildren();
      if (children == null) {
        return null;
      }

      // Convert the child entries collection to the list of URLs.
      URL[] list = new URL[children.size()];
      for (int i = 0; i < children.size(); ++i) {
        // Child names are full entry paths, so they resolve against the document root and not
        // against the listed directory.
        list[i] = URLFactory.newURL(url, children.get(i).getName());
      }

      return list;
    }

    /**
     * Opens a file represented by a TipEntry.
     * <p>
     * A name must not be prefixed with a slash ('/') character.
     * 
     * @param name the name of the entry to read
     * @return an input stream on the entry's content
     * @throws IOException if the TIP entry doesn't point to a file entry
     */
    public InputStream openInputStream(String name) throws IOException {
      TipEntry entry = getEntry(name);
      if (entry == null) {
        throw new FileNotFoundException(name);
      }

      return entry.openInputStream();
    }
  }

  /**
   * Helper representation of a TIP document sub file.
   */
  private static class TipEntry {
    /**
     * The entry's path within the associated TIP file.
     */
    private final String name;

    /**
     * The data of the entry, or null, if the entry represents a directory.
     */
    private byte[] data;

    /**
     * The list of child entries, which will be non-null, if the entry represents a TIP directory.
     */
    private ArrayList<TipEntry> children;

    /**
     * Creates a TipEntry representing the entry identified by the specified path.
     * <p>
     * IMPLEMENTATION NOTES: The entry's data is set to null, which indicates that entry represents
     * a TIP directory. However the entry may still not contain any children.
     * 
     * @param name the entry's name
     */
    public TipEntry(String name) {
      this.name = sanitize(name);
      this.children = new ArrayList<TipEntry>();
    }

    /**
     * Creates a TipEntry instance representing the entry identified by the specified path.
     * 
     * @param name the entry's name
     * @param data the entry's data, or null, if the entry represents a directory
     */
    public TipEntry(String name, byte[] data) {
      this.name = sanitize(name);
      // children stays null, which marks a file entry for getChildren and toString.
      this.data = data;
    }

    /**
     * Sanitizes the specified entry name.
     * <p>
     * Sanitizing the entry name includes the removal of a leading and trailing slash ('/')
     * character.
     * 
     * @param name the entry's name
     */
    private static String sanitize(String name) {
      // null, "" and "/" all map to the root name "".
      if (name == null || name.length() == 0 || "/".equals(name)) {
        return "";
      }

      // Clear a single leading / if available.
      if (name.charAt(0) == '/') {
        // At most one slash is stripped from each end: "/a/b/" becomes "a/b", and "//a" becomes
        // "/a".
        name = name.substring(1);
      }
      // Clear a single trailing / if available.
      int last = name.length() - 1;
      if (name.charAt(last) == '/') {
        name = name.substring(0, last);
      }

      return name;
    }

    /**
     * Adds the specified child to the entry.
     * 
     * @param child the child entry to add
     */
    public void addChild(TipEntry child) {
      this.children.add(child);
    }

    /**
     * Returns the TIP file entry's name.
     * 
     * @return the the TIP file entry's name
     */
    private String getName() {
      return name;
    }

    /**
     * Returns whether the entry represents a TIP file.
     * 
     * @return true, if the entry represents a TIP file, otherwise false
     */
    public boolean isFile() {
      // Holding data is what makes an entry a file; isDirectory is its exact complement.
      return this.data != null;
    }

    /**
     * Returns whether the entry represents a directory.
     * 
     * @return true, if the entry represents a directory, otherwise false
     */
    public boolean isDirectory() {
      return this.data == null;
    }

    /**
     * Returns the children of the TIP directory entry.
     * <p>
     * If the entry represents a TIP file, then null is returned.
     * 
     * @return the children of the TIP directory entry
     */
    public List<TipEntry> getChildren() {
      return this.children;
    }

    /**
     * Returns the length of the TIP file entry.
     * <p>
     * If the entry doesn't represent a TIP file but a TIP directory, then -1 is returned.
     * 
     * @return the length of the TIP file entry
     */
    public long getLength() {
      return this.data != null ? this.data.length : -1l;
    }

    /**
     * Creates an input stream to read the contents of the associated TIP file.
     * <p>
     * If the entry refers to a TIP directory, a FileNotFoundException is thrown.
     * 
     * @return the input stream to read the contents of the TIP file entry
     * @throws IOException if the entry doesn't represent a TIP file
     */
    public InputStream openInputStream() throws IOException {
      if (this.data == null) {
        throw new FileNotFoundException(name);
      }

      // Each call returns a fresh stream positioned at the first byte.
      return new ByteArrayInputStream(this.data);
    }

    /**
     * Returns a textual representation of the TipEntry instance.
     * 
     * @return a textual representation of the TipEntry instance
     */
    @Override
    public String toString() {
      // Files print as their name, directories as name plus child count, for example "a(2)".
      if (this.children == null) {
        return this.name;
      }

      return this.name + "(" + this.children.size() + ")";
    }
  }
}
