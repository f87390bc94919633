/*
 * Supplies the children of the navigator's root node. When the owner's data is the NavRoot, those
 * are a Recent Files folder followed by a Files folder over the root's content set; otherwise
 * there are none. The list is built on the first getChildren call and kept until closeChildren
 * drops it. isRoot tells whether a URL is one of the standard document location shortcuts.
 */
package oracle.dbtools.raptor.filenav;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.raptor.BaseRaptorFilter;
import oracle.dbtools.raptor.utils.URLChooserShortcuts;
import oracle.ide.dialogs.URLChooserShortcut;
import oracle.ide.model.ContentSet;
import oracle.ide.model.Element;
import oracle.ide.model.Locatable;
import oracle.ide.net.URLFileSystem;

public 
class ProjectRootFilter 
  extends BaseRaptorFilter {
  
  /**
   * Locatable objects are keyed by their URL; anything else has a null key.
   */
  protected Object getKey(Object obj){
    if(obj instanceof Locatable){
      Locatable loc = (Locatable)obj;
      return loc.getURL();
    }else{
      return null;
    }
  }
  
  public void closeChildren(){
    m_children = null;
  }
  
  public Iterator getChildren(){
    if(m_children==null){
      m_children = loadChildren();
    }
    return m_children.iterator();
  }
  
  
  private List<Element> loadChildren() {
    List<Element> newChildren = new ArrayList<Element>();
    Element owner = getOwner();
    Object obj = owner.getData();
    if(obj instanceof NavRoot){
      NavRoot root = (NavRoot) obj;
      newChildren.add(new RecentFilesFolder());
      // getFilesContent also adds the file system roots to the content set's path before the
      // folder receives it.
      ContentSet cs = root.getFilesContent();
      newChildren.add(new FilesRootFolder(cs));
    }
    return newChildren;
  }
  
  public Comparator getComparator() {
    return null;
  }
  
  /**
   * Compares with URLFileSystem.equals and stops at the first match; with no shortcuts the answer
   * is false.
   */
  static boolean isRoot(URL url) {
    boolean rtnValue = false;
    URLChooserShortcuts shortcuts = URLChooserShortcuts.getInstance();
    Collection<? extends URLChooserShortcut> c = shortcuts.getStandardDocumentLocationShortcuts();
    Iterator<? extends URLChooserShortcut> iter = c.iterator();
    while(iter.hasNext()){
      URLChooserShortcut shortCut = iter.next();
      if(URLFileSystem.equals(shortCut.url(), url)){
        rtnValue = true;
        break;
      }
    }
    return rtnValue;
  }
  
  private List<Element> m_children;
}
