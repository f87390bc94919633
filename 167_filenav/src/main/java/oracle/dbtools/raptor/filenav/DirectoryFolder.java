/*
 * Models one directory in the navigator as an element whose children are read on demand from the
 * workspace's "RaptorFiles" content set. A three-state cycle, CLOSED to LOADING to OPEN, is
 * guarded by the object's monitor. open claims the LOADING state, lists the children outside the
 * lock, and publishes them only if the state is still LOADING. close returns the folder to CLOSED
 * and empties it. add, remove and removeAll change the child list only while the folder is OPEN.
 * Observers are held in a subject that is created on the first attach.
 */
package oracle.dbtools.raptor.filenav;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Icon;

import oracle.ide.model.ApplicationContent;
import oracle.ide.model.ContentSet;
import oracle.ide.model.DefaultElement;
import oracle.ide.model.Element;
import oracle.ide.model.Folder;
import oracle.ide.model.IdeSubject;
import oracle.ide.model.Locatable;
import oracle.ide.model.Observer;
import oracle.ide.model.Subject;
import oracle.ide.model.UpdateMessage;
import oracle.ide.model.Workspace;
import oracle.ide.net.URLFileSystem;
import oracle.ide.net.URLFilter;
import oracle.javatools.icons.OracleIcons;
import oracle.javatools.util.ModelUtil;

class DirectoryFolder extends DefaultElement
                      implements Locatable, Subject, Folder
{
  
  enum NodeState { CLOSED, LOADING, OPEN };

  private URL         m_url;
  /**
   * m_root is the base URL under which every listed child must lie. m_relPath is this folder's
   * path relative to m_root and is used as the query into the content set.
   */
  private URL         m_root;
  private String      m_label;
  private String      m_relPath;

  private Subject     m_subject;
  
  /**
   * A copy-on-write list lets getChildren iterate without the lock while open, close, add or
   * remove modify the list.
   */
  private final List<Element> m_children = new CopyOnWriteArrayList<Element>();
  private NodeState m_state = NodeState.CLOSED;
  
  /**
   * Used for roots: the folder is its own root, so its relative path is empty.
   */
  protected DirectoryFolder (URL url)
  {
    setURL(url);
    m_root = url;
    m_relPath = "";
  }
  
  public DirectoryFolder (URL url, URL root)
  {
    setURL(url);
    // A null root falls back to the parent URL, so the relative path becomes just this folder's
    // own name.
    m_root = root != null ? root : URLFileSystem.getParent(url);
    m_relPath = URLFileSystem.toRelativeSpec (m_url, m_root);
  }
  
  NodeState getState()
  {
    synchronized (this)
    {
      return m_state;
    }
  }

  /**
   * Returns true only for the call that completes the move from CLOSED to OPEN. It returns false
   * if the folder was already LOADING or OPEN, or if close ran while the children were being
   * listed; in that case the listed children are discarded.
   */
  boolean open(Workspace w)
  {
    synchronized (this)
    {
      if (m_state == NodeState.LOADING || m_state == NodeState.OPEN)
      {
        return false;
      }
  
      m_state = NodeState.LOADING;
      m_children.clear();
    }
    
    try
    {
      // A failure to open the workspace is only logged, and the listing still proceeds.
      w.open();
    }
    catch (IOException e)
    {
      FileNavigatorAddin.LOGGER.severe(e.getLocalizedMessage());
    }

    // list the children
    List<Element> children = new ArrayList<Element>();
    ApplicationContent ac = ApplicationContent.getInstance (w);
    ContentSet cs = ac.getContentSet ("RaptorFiles");
    if (cs != null)
    {
      String relPath = getRelativePath();
      final URL rootURL = getRootURL();
      FileElementFactory factory = FileElementFactory.getInstance();
      // The filter keeps only URLs that lie under the root URL. The factory may return null for a
      // file it cannot build an element for, and such entries are skipped.
      for (URL url : (List<URL>) (List) cs.getFilesAndDirectories (relPath, null, new URLFilter() {
        public boolean accept (URL url)
        {
          return URLFileSystem.isBaseURLFor (rootURL, url);
        }
        
      }))
      {
        Element url_elem = factory.createElement(url, rootURL);
        if (url_elem != null)
        {
          children.add (url_elem);
        }
      }
    }

    // The state is checked again because close may have reset it while the lock was released for
    // the listing.
    synchronized (this)
    {
      if (m_state == NodeState.LOADING)
      {
        m_children.addAll(children);
        m_state = NodeState.OPEN;
        return true;
      }
      return false;
    }    
  }
  
  void close ()
  {
    synchronized (this)
    {
      if (m_state == NodeState.CLOSED)
      {
        return;
      }
      
      m_children.clear();
      m_state = NodeState.CLOSED;
    }
  }
  
  protected String getSystemDisplayName()
  {
    return URLFileSystem.getSystemDisplayName (m_url);
  }

  public String getLongLabel()
  {
    return getSystemDisplayName();
  }

  public String getShortLabel()
  {
    return m_label;
  }
  
  String getRelativePath()
  {
    return m_relPath;
  }
  
  @Override
public String getToolTipText()
  {
    return getLongLabel();
  }

  public URL getRootURL()
  {
    return m_root;
  }
  
  public URL getURL()
  {
    return m_url;
  }
  
  public void setURL (URL url)
  {
    m_url = url;
    setLabel( URLFileSystem.getFileName (url) );
  }

  protected void setLabel (String label)
  {
    m_label = label;
  }

  public void attach (Observer observer)
  {
    if ( m_subject == null )
    {
      m_subject = new IdeSubject();
    }
    m_subject.attach (observer);
  }

  public void detach (Observer observer)
  {
    if ( m_subject != null )
    {
      m_subject.detach (observer);
    }
  }

  public void notifyObservers (Object source, UpdateMessage msg)
  {
    if ( m_subject != null )
    {
      m_subject.notifyObservers (source, msg);
    }
  }

  public Iterator getChildren()
  {
    return m_children.iterator();
  }

  public boolean mayHaveChildren()
  {
    return true;
  }

  /**
   * Accepts only an element whose URL's parent equals this folder's URL, and only while the folder
   * is OPEN. In every other case it returns false and leaves the list unchanged.
   */
  public boolean add (Element e)
  {
    if ( canAdd(e) )
    {
      synchronized (this)
      {
        if (m_state != NodeState.OPEN)
        {
          return false;
        }
        m_children.add( e );
      }
      return true;
    }
    return false;
  }

  public boolean canAdd (Element e)
  {
    if (e instanceof Locatable)
    {
      URL url = ((Locatable)e).getURL();
      url = URLFileSystem.getParent (url);
      return ModelUtil.areEqual( m_url, url );
    }
    return false;
  }

  public boolean canRemove (Element e)
  { 
    return containsChild(e);
  }

  public boolean containsChild (Element e)
  {
    return m_children.contains(e);
  }

  /**
   * canRemove is checked outside the lock. The OPEN state is then checked inside it, so a removal
   * on a folder that is not open returns false.
   */
  public boolean remove (Element e)
  {
    if ( canRemove(e) )
    {
      synchronized (this)
      {
        if (m_state != NodeState.OPEN)
        {
          return false;
        }
      
        return m_children.remove(e);
      }
    }
    return false;
  }

  /**
   * Does nothing unless the folder is OPEN, which matches add and remove.
   */
  public void removeAll()
  {
    synchronized (this)
    {
      if (m_state == NodeState.OPEN)
      {
        m_children.clear();
      }
    }
  }

  /**
   * Reads the copy-on-write list without the lock, so the count reflects the list at that moment.
   */
  public int size ()
  {
    return m_children.size();
  }

  @Override
public Icon getIcon()
  {
    return OracleIcons.getIcon("folder.png");
  }

}
