/*
 * Keeps a persisted list of recently opened local SQL and PL/SQL files and tells IDE observers
 * when entries are added or removed. initialize registers the single instance as an editor
 * listener and as a structure listener on the preference-backed cache, and getInstance asserts
 * that this has already happened. Editor open and activate events pass the node to trackNode,
 * which appends its file URL to the cache. The cache's structure change events are then turned
 * into URL_ADDED and URL_REMOVED update messages for attached observers.
 */
package oracle.dbtools.raptor.filenav;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.ide.Addin;
import oracle.ide.Context;
import oracle.ide.config.Preferences;
import oracle.ide.db.model.SqlNode;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorListener;
import oracle.ide.editor.EditorManager;
import oracle.ide.model.IdeSubject;
import oracle.ide.model.Node;
import oracle.ide.model.Observer;
import oracle.ide.model.Subject;
import oracle.ide.model.UpdateMessage;
import oracle.ide.net.URLFileSystem;
import oracle.javatools.data.ChangeInfo;
import oracle.javatools.data.HashStructure;
import oracle.javatools.data.HashStructureAdapter;
import oracle.javatools.data.ListStructure;
import oracle.javatools.data.StructureChangeEvent;
import oracle.javatools.data.StructureChangeListener;

class RecentFilesTracker extends StructureChangeListener implements EditorListener, Subject, Addin
{
  /**
   * Message IDs carried by the UpdateMessage objects sent to observers; removal notices carry URLs
   * in getRemoveObjects and additions carry them in getAddObjects.
   */
  public static final int URL_ADDED = UpdateMessage.newMessageID("RecentFilesTracker.ADDED");
  public static final int URL_REMOVED = UpdateMessage.newMessageID("RecentFilesTracker.REMOVED");
  /**
   * Set once by initialize and read by getInstance, both under the class lock.
   */
  private static RecentFilesTracker s_instance = null;

  static synchronized RecentFilesTracker getInstance()
  {
    assert s_instance != null;
    return s_instance;
  }

  private IdeSubject m_subject;

  public void initialize()
  {
    assert s_instance == null;

    synchronized (RecentFilesTracker.class)
    {
      s_instance = this;
      EditorManager.getEditorManager().addEditorListener(this);
      RecentFilesCache.getCache().addStructureChangeListener(this);
    }
  }

  public List<URL> getRecentFiles()
  {
    return RecentFilesCache.getCache().getRecentFiles();
  }

  /**
   * Creates the observer list lazily under the instance lock, then attaches outside the lock so
   * observer calls never run while holding it.
   */
  public void attach(Observer observer)
  {
    Subject delegate;

    synchronized (this)
    {
      if (m_subject == null)
      {
        m_subject = new IdeSubject();
      }

      delegate = m_subject;
    }

    delegate.attach(observer);
  }

  /**
   * Does not create the delegate, so detaching before any attach or notification does nothing.
   */
  public void detach(Observer observer)
  {
    Subject delegate;

    synchronized (this)
    {
      delegate = m_subject;
    }

    if (delegate != null)
    {
      delegate.detach(observer);
    }
  }

  public void editorActivated(Editor editor)
  {
    Context ctx = editor.getContext();
    trackNode(ctx.getNode());
  }

  public void editorClosed(Editor editor)
  {

  }

  public void editorDeactivated(Editor editor)
  {

  }

  public void editorOpened(Editor editor)
  {
    Context ctx = editor.getContext();
    trackNode(ctx.getNode());
  }

  /**
   * Also creates the delegate if needed, so a notification sent before any attach simply reaches
   * no one.
   */
  public void notifyObservers(Object subject, UpdateMessage change)
  {
    Subject delegate;

    synchronized (this)
    {
      if (m_subject == null)
      {
        m_subject = new IdeSubject();
      }

      delegate = m_subject;
    }

    delegate.notifyObservers(subject, change);
  }

  /**
   * Splits the batch of list changes into added and removed URLs; changes of any other type are
   * ignored.
   */
  public void structureValuesChanged(StructureChangeEvent event)
  {
    ChangeInfo[] changes = event.getChangeDetails();

    List<URL> removes = new ArrayList<URL>();
    List<URL> adds = new ArrayList<URL>();

    for (ChangeInfo change : changes)
    {
      if (change.getChangeType() == ChangeInfo.ADDED)
      {
        adds.add(change.getNewValueAsURL());
      }
      else if (change.getChangeType() == ChangeInfo.REMOVED)
      {
        removes.add(change.getOldValueAsURL());
      }
    }

    // filter the two lists so that URLs do not belong to both the add and the remove lists
    Iterator<URL> iter = removes.iterator();
    while (iter.hasNext())
    {
      URL url = iter.next();

      // Moving an existing entry to the end shows up as both a remove and an add, so after this
      // filter it is reported only as URL_ADDED.
      if (adds.contains(url))
      {
        iter.remove();
      }
    }

    // Removals are sent before additions, so observers see a pruned list before new entries
    // arrive.
    if (removes.size() > 0)
    {
      UpdateMessage msg = new UpdateMessage(URL_REMOVED, this);
      msg.getRemoveObjects().addAll(removes);
      notifyObservers(this, msg);
    }

    if (adds.size() > 0)
    {
      UpdateMessage msg = new UpdateMessage(URL_ADDED, this);
      msg.getAddObjects().addAll(adds);
      notifyObservers(this, msg);
    }
  }

  /**
   * Only SQL or PL/SQL nodes whose URL uses the file protocol are recorded; null nodes fail the
   * instanceof test and are skipped.
   */
  private void trackNode(Node node)
  {
    if (node instanceof PlSqlNode || node instanceof SqlNode)
    {
      URL url = node.getURL();

      if (url != null && "file".equals(url.getProtocol()))
      {
        RecentFilesCache.getCache().addFile(url);
      }
    }
  }

  /**
   * Wraps the hash structure stored under CACHE_KEY in the IDE preferences, where LIST_KEY holds
   * URLs ordered from oldest at index 0 to most recent at the end.
   */
  static class RecentFilesCache extends HashStructureAdapter
  {
    static final String CACHE_KEY = "RaptorRecentFilesCache";
    static final String LIST_KEY = "RecentFiles";

    static RecentFilesCache getCache()
    {
      Preferences prefs = Preferences.getPreferences();
      return new RecentFilesCache(findOrCreate(prefs, CACHE_KEY));
    }

    private RecentFilesCache(HashStructure hash)
    {
      super(hash);
    }

    /**
     * Keeps the newest URL last and at most 20 entries; the batch makes the removal and the append
     * reach listeners as one structure change event.
     */
    void addFile(final URL url)
    {
      final ListStructure ls = _hash.getOrCreateListStructure(LIST_KEY);

      // do a quick test to see if url is already the last entry in the list
      int size = ls.size();
      if ((size > 0) && URLFileSystem.equals((URL)ls.get(size - 1), url))
      {
        return;
      }

      // apply batched changes to ensure consistent changes to the list
      _hash.applyBatchChanges(new Runnable()
      {
        public void run()
        {
          // does the list contain the URL?
          boolean found = false;
          synchronized (ls.iteratorLock())
          {
            for (Iterator iter = ls.iterator(); iter.hasNext();)
            {
              URL entry = (URL)iter.next();

              if (URLFileSystem.equals(url, entry))
              {
                found = true;
                iter.remove();
                break;
              }
            }
          }

          // if the URL is not in the list then ensure that the list size does not exceed 20 before adding
          if (!found)
          {
            // Uses the size read before the batch. For example, with 20 entries and a new URL,
            // index 0 is dropped and the URL appended, leaving 20; if the URL was found, its
            // removal already made room.
            if (size >= 20)
            {
              // remove the oldest entry
              ls.remove(0);
            }
          }

          // append the URL the list
          ls.add(url);
        }
      });
    }

    void clearList()
    {
      ListStructure ls = getList();
      ls.clear();
    }

    private ListStructure getList()
    {
      ListStructure ls = _hash.getOrCreateListStructure(LIST_KEY);
      return ls;
    }

    /**
     * Copies entries under the list's iterator lock, so callers get a snapshot they can use
     * without holding that lock.
     */
    List<URL> getRecentFiles()
    {
      List<URL> files = new ArrayList<URL>();
      ListStructure ls = getList();
      synchronized (ls.iteratorLock())
      {
        for (Iterator iter = ls.iterator(); iter.hasNext();)
        {
          URL url = (URL)iter.next();
          files.add(url);
        }
      }
      return files;
    }

    void removeFile(URL url)
    {
      removeFiles(new URL[] {url});
    }

    /**
     * Removes at most the first matching entry for each given URL, all inside one batch so
     * listeners get a single change event.
     */
    void removeFiles(final URL[] urls)
    {
      _hash.applyBatchChanges(new Runnable()
      {
        public void run()
        {
          ListStructure ls = getList();
          synchronized (ls.iteratorLock())
          {
            for (URL url : urls)
            {
              for (Iterator iter = ls.iterator(); iter.hasNext();)
              {
                URL u = (URL)iter.next();
                if (URLFileSystem.equals(url, u))
                {
                  iter.remove();
                  break;
                }
              }
            }
          }
        }
      });
    }
  }
}
