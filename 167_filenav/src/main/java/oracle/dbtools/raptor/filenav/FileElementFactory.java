/*
 * Maps URLs to navigator elements through one shared instance. Directories become DirectoryFolder
 * objects held per URL in a weak cache, and other files come from the IDE's NodeFactory. Because
 * folders are looked up before they are created, repeated listings of the same directory reuse the
 * cached folder and its loaded state. findClosestFolder walks up parent URLs to the nearest cached
 * folder.
 */
package oracle.dbtools.raptor.filenav;

import java.net.URL;

import oracle.ide.model.Element;
import oracle.ide.model.NodeFactory;
import oracle.ide.net.URLFileSystem;
import oracle.javatools.util.WeakCache;

public class FileElementFactory
{
  private static final FileElementFactory INSTANCE = new FileElementFactory();

  public static FileElementFactory getInstance()
  {
    return INSTANCE;
  }
  
  private WeakCache<URL,DirectoryFolder> m_folders = new WeakCache<URL,DirectoryFolder>();
  
  private FileElementFactory()
  {
    
  }
  
  public DirectoryFolder findFolder (URL url)
  {
    return m_folders.get(url);
  }
  
  /**
   * The recursion ends at a cached folder or when getParent returns null. For example, with only
   * /a/ cached, a call for /a/b/c.sql checks /a/b/c.sql, then /a/b/, and returns the folder for
   * /a/.
   */
  public DirectoryFolder findClosestFolder (URL url)
  {
    DirectoryFolder df = findFolder (url);
    if (df == null)
    {
      URL parent = URLFileSystem.getParent (url);
      if (parent != null)
      {
        df = findClosestFolder (parent);
      }
    }
    return df;
  }
  
  /**
   * Reflection requires a public or accessible (URL, URL) constructor. If class_ is null, or
   * construction throws, the error is logged and a plain DirectoryFolder is built instead.
   */
  private DirectoryFolder createFolder (URL url, URL root, Class<? extends DirectoryFolder> class_)
  {
    DirectoryFolder df = null;
    if (class_ != null)
    {
      try
      {
        df = class_.getDeclaredConstructor(URL.class,URL.class).newInstance(url,root);
      }
      catch (Exception e)
      {
        FileNavigatorAddin.LOGGER.severe(e.getLocalizedMessage());
      }
    }
    if (df == null)
    {
      df = new DirectoryFolder(url,root);
    }
    return df;
  }
  
  public DirectoryFolder findOrCreateFolder (URL url, URL root)
  {
    return findOrCreateFolder (url, root, null);
  }
  
  @SuppressWarnings("unchecked")
  public <T extends DirectoryFolder> T findOrCreateFolder (URL url, URL root, Class<T> class_)
  {
    // A cached instance of another class than the one asked for (a plain folder where a pseudo
    // root is wanted) is replaced, as in findOrCreateRoot.
    DirectoryFolder df = m_folders.get(url);
    // When class_ is null, any cached folder is reused. The unchecked cast at the return relies on
    // this replacement step having produced an instance of class_.
    if (df == null || (class_ != null && !class_.isInstance(df)))
    {
      df = createFolder (url, root, class_);
      m_folders.put(url, df);
    }
    return (T) df;
  }
  
  public DirectoryRoot findOrCreateRoot (URL url, String label)
  {
    // A plain folder already cached under this URL is replaced by a root.
    DirectoryFolder cached = m_folders.get(url);
    DirectoryRoot df = cached instanceof DirectoryRoot ? (DirectoryRoot) cached : null;
    if (df == null)
    {
      df = new DirectoryRoot (url, label);
      m_folders.put(url, df);
    }
    return df;
  }
  
  /**
   * Directories go through the folder cache. For any other file, a NodeFactory failure is logged
   * and null is returned, which callers such as DirectoryFolder.open skip.
   */
  public Element createElement (URL url, URL root)
  {
    Object elem = null;
    if (URLFileSystem.isDirectory(url))
    {
      elem = findOrCreateFolder(url, root);
    }
    else
    {
      try
      {
        elem = NodeFactory.findOrCreate(url);
      }
      catch (Exception e)
      {
        FileNavigatorAddin.LOGGER.severe(e.getLocalizedMessage());
      }
    }
    
    return (Element) elem;
  }
  
  /**
   * Only looks up existing entries and never creates one, so it may return null.
   */
  public Element findElement (URL url)
  {
    return URLFileSystem.isDirectory(url) ? findFolder(url) : (Element) NodeFactory.find(url);
  }
}
