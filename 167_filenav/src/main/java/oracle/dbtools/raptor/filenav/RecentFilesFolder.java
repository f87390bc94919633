/*
 * Shows a tree folder holding one Node for each recent file known to RecentFilesTracker.
 * initChildren fills the list lazily, the first time getChildren, hasChildren or a tracker message
 * needs it, and that same step attaches an inner observer to the tracker. From then on, URL_ADDED
 * and URL_REMOVED messages edit the list and fire child added or removed events on this folder.
 * attach, detach and notifyObservers just pass through to a private IdeSubject.
 */
package oracle.dbtools.raptor.filenav;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;

import oracle.dbtools.raptor.images.RaptorImagesArb;
import oracle.ide.model.DefaultElement;
import oracle.ide.model.Element;
import oracle.ide.model.IdeSubject;
import oracle.ide.model.Node;
import oracle.ide.model.NodeFactory;
import oracle.ide.model.Observer;
import oracle.ide.model.Subject;
import oracle.ide.model.UpdateMessage;
import oracle.ide.net.URLFileSystem;

class RecentFilesFolder extends DefaultElement implements Subject {
  
  /**
   * Reacts only to the tracker's add and remove message IDs; any other message is ignored.
   */
  private class O implements Observer {
    public O(){}
    public void update(Object subject, UpdateMessage message) {
      int msgId = message.getMessageID();
      if(msgId==RecentFilesTracker.URL_ADDED){
        List<URL> addedURLs = (List<URL>) message.getAddObjects();
        addChildren(addedURLs);
      }else if(msgId == RecentFilesTracker.URL_REMOVED){
        List<URL> removedURLs = (List<URL>) message.getRemoveObjects();
        removeChildren(removedURLs);
      }
    }
  }
  
  /**
   * Example: with children [A, B] and added [A], A is taken out with a removed event and appended
   * again, giving [B, A] and one added event.
   */
  private void addChildren(List<URL> addedURLs) {
    initChildren();
    List<Node>newNodes = new ArrayList<Node>();
    for(URL nextURL : addedURLs){
      Node nextNode = getNode(nextURL, true);
      if(nextNode!=null){
        // a URL opened again is told as added alone (moved to the list's end): it moves, not doubles
        if(m_children.remove(nextNode)){
          UpdateMessage.fireChildRemoved(this, nextNode);
        }
        newNodes.add(nextNode);
      }
    }
    if(!newNodes.isEmpty()){
      m_children.addAll(newNodes);
      UpdateMessage.fireChildrenAdded(this, newNodes);
    }
  }

  public void attach(Observer observer) {
    m_subject.attach(observer);
  }

  public void detach(Observer observer) {
    m_subject.detach(observer);
  }

  public Iterator<Element> getChildren() {
    initChildren();
    return m_children.iterator();
  }

  public Icon getIcon() {
    return RaptorImagesArb.getIcon("FILES");
  }
  
  /**
   * With create false only an existing node is looked up, so removals never create nodes; a
   * reflection failure is logged and yields null, which callers skip.
   */
  private Node getNode(URL nextURL, boolean create) {
    Node nextNode = null;
    try{
      nextNode = 
        create?NodeFactory.findOrCreate(nextURL):NodeFactory.find(nextURL);
    } catch (IllegalAccessException iae) {
      LOGGER.log(Level.SEVERE, iae.getLocalizedMessage());
    } catch (InstantiationException ie) {
      LOGGER.log(Level.SEVERE, ie.getLocalizedMessage());
    }
    return nextNode;
  }

  public String getShortLabel() {
    return FileNavigatorResources.getString("RECENT_FILES_LABEL");
  }

  private void initChildren() {
    // The null check makes this run once, so the tracker gets only one observer per folder.
    if(m_children==null){
      m_children = new ArrayList<Element>();
      RecentFilesTracker tracker= RecentFilesTracker.getInstance();
      for(URL nextURL : tracker.getRecentFiles()){
        // Don't make this include a broken link
        boolean exists = URLFileSystem.exists(nextURL);
        if(!exists)continue;
        Node nextNode = getNode(nextURL, true);
        if(nextNode!=null){
          m_children.add(nextNode);
        }
      }
      tracker.attach(new O());
    }
  }

  public boolean mayHaveChildren() {
    return true;
  }

  public void notifyObservers(Object subject, UpdateMessage message) {
    m_subject.notifyObservers(subject, message);
  }
  
  private void removeChildren(List<URL> removedURLs ) {
    initChildren();
    List<Node> removedNodes = new ArrayList<Node>();
    for(URL nextURL : removedURLs){
      Node nextNode = getNode(nextURL, false);
      if(nextNode!=null){
        // Only nodes that were actually in the list are reported, and no event fires when none
        // were.
        if(m_children.remove(nextNode)){
         removedNodes.add(nextNode);
        }
      }
    }
    if(!removedNodes.isEmpty()){
      UpdateMessage.fireChildrenRemoved(this, removedNodes);
    }
  }


  private List<Element> m_children;
  private IdeSubject m_subject = new IdeSubject();
  private static final Logger LOGGER = Logger.getLogger(RecentFilesFolder.class.getName());
  
  /**
   * Loads the list if needed, so asking this may attach the tracker observer.
   */
  boolean hasChildren() {
    initChildren();
    return !m_children.isEmpty();
  }
  
}
