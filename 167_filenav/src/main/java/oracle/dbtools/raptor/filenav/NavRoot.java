/*
 * Acts as the single root element of the file navigator tree. Its children are DirectoryRoot
 * elements, one per URL on the path of the "RaptorFiles" content set of a workspace file,
 * Files.jws, kept in the IDE system directory. getWorkspace and getProject find or create that
 * workspace and its sibling project Files.jpr on first use, save them, and attach the shared
 * listener NL so any later dirty state is saved. getFilesContent puts the file system roots on the
 * content set's path, while getChildList reads that path once and caches the result. Every add or
 * remove request is refused, so the children come only from the content set.
 */
package oracle.dbtools.raptor.filenav;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.images.RaptorImagesArb;
import oracle.ide.ExtensionRegistry;
import oracle.ide.Ide;
import oracle.ide.model.ApplicationContent;
import oracle.ide.model.ContentSet;
import oracle.ide.model.DefaultElement;
import oracle.ide.model.Element;
import oracle.ide.model.Folder;
import oracle.ide.model.Node;
import oracle.ide.model.NodeEvent;
import oracle.ide.model.NodeFactory;
import oracle.ide.model.NodeListener;
import oracle.ide.model.Observer;
import oracle.ide.model.Project;
import oracle.ide.model.UpdateMessage;
import oracle.ide.model.Workspace;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.ide.net.URLPath;
import oracle.ideri.util.Product;

/*package*/ 
final class NavRoot 
  extends DefaultElement 
  implements Folder, Observer
{

  /**
   * Saves a node as soon as it becomes dirty.
   */
  private static final NodeListener NL = new NodeListener() {
    
    public void nodeDirtyStateChanged(NodeEvent e, boolean isDirty) {
      // Only the change to dirty matters; a node that becomes clean needs no save.
      if(!isDirty)return;
      // The save is queued on the Swing event thread rather than run inside the listener callback,
      // and a failure is only logged.
      SwingUtilities.invokeLater(
          new Runnable(){
            public void run(){
              Node node = e.getNode();
              try{
                node.save();
              }catch(IOException ioe){
                FileNavigatorAddin.LOGGER.severe(ioe.getLocalizedMessage());
              }
            }
          });
    }
  };
  
  /**
   * Synchronized so that two threads making the first call still share one instance; the
   * constructor is private, so this is the only way to get one.
   */
  static synchronized NavRoot getInstance() {
    if (s_instance == null) {
      s_instance = new NavRoot();
    }
    return s_instance;
  }

  private NavRoot() {}
  
  /**
   * All structural changes are turned down by returning false, so callers cannot place elements
   * under this root.
   */
  public boolean add(Element element) {
    return false;
  }

  public boolean canAdd(Element element) {
    return false;
  }

  public boolean canRemove(Element element) {
    return false;
  }

  public boolean containsChild(Element element) {
    return false;
  }

  public boolean remove(Element element) {
    return false;
  }

  public void removeAll() {
  }

  /**
   * Goes through getChildList, so the first call also builds and caches the child list.
   */
  public int size() {
    return getChildList().size();
  }

  public Iterator getChildren() {
    return getChildList().iterator();
  }

  public boolean mayHaveChildren() {
    return true;
  }

  public Icon getIcon() {
    Icon icon = RaptorImagesArb.getIcon("FILES");
    return icon;
  }
  
  public String getLongLabel() {
    return super.getLongLabel();
  }

  public String getShortLabel() {
    return FileNavigatorResources.getString("ROOT_NAME");
  }

  public String getToolTipText() {
    return super.getToolTipText();
  }
  
  /**
   * Left empty: NavRoot is attached to the Files.jpr project in getProject, but the project's
   * notifications change nothing here.
   */
  public void update(Object subject, UpdateMessage message) {
  }
  
  // Get the "Files.jws" workspace
  // currently we don't allow anything to be added 
  // to this primary workspace

  public Workspace getWorkspace(){
    // Set up only once; after a reflection failure the field stays unset and the next call tries
    // again.
    if(m_wks==null){
      URL url = 
        URLFactory.newURL(ExtensionRegistry.getExtensionRegistry().getSystemDirectory(Product.getProductID()), "Files.jws");
      try{
        m_wks = 
          (Workspace) NodeFactory.findOrCreate(Workspace.class,url);
        // Whatever the workspace held when it was found or loaded is cleared and saved, so it
        // starts empty each time it is set up.
        m_wks.removeAll();
        m_wks.save();
        m_wks.addNodeListener(NL);
        Ide.getWorkspaces().add(m_wks);
      }catch(IllegalAccessException iae){
        FileNavigatorAddin.LOGGER.log(Level.WARNING, iae.getStackTrace()[0].toString(), iae);
      }catch(InstantiationException ie){
        FileNavigatorAddin.LOGGER.log(Level.WARNING, ie.getStackTrace()[0].toString(), ie);
      }catch(IOException ioe){
        // This call still gets the workspace; the next one tries the setup again.
        Workspace wks = m_wks;
        m_wks = null;
        FileNavigatorAddin.LOGGER.log(Level.WARNING, ioe.getStackTrace()[0].toString(), ioe);
        return wks;
      }
    }
    return m_wks;
  }
  
  // Get the "Files.jpr" project 
  
  public Project getProject(){
    if (m_proj==null){
      // The project sits in the same directory as Files.jws, so getWorkspace runs first and may
      // itself create the workspace.
      URL url = URLFactory.newURL(URLFileSystem.getParent(getWorkspace().getURL()), 
                                  "Files.jpr");
      try{
        m_proj = (Project) NodeFactory.findOrCreate(Project.class, url);
        if(URLFileSystem.exists(url)){
          // nothing special to do
        }
        m_proj.open();
        // Marking the project dirty before saving forces the file to be written even when nothing
        // changed, so Files.jpr exists on disk.
        m_proj.markDirty(true);
        m_proj.save();
        m_proj.addNodeListener(NL);
        // NavRoot observes the project, but its update method ignores every message.
        m_proj.attach(this);
      }catch(IOException ioe){
        // As with the workspace, this caller still gets the project, but the field is cleared so
        // the next call repeats the setup.
        Project proj = m_proj;
        m_proj = null;
        FileNavigatorAddin.LOGGER.log(Level.WARNING, ioe.getStackTrace()[0].toString(), ioe);
        return proj;
      }catch(IllegalAccessException iae){
        FileNavigatorAddin.LOGGER.log(Level.WARNING, iae.getStackTrace()[0].toString(), iae);
      }catch(InstantiationException ie){
        FileNavigatorAddin.LOGGER.log(Level.WARNING, ie.getStackTrace()[0].toString(), ie);
      }
    }
    return m_proj;
  }
  
  // SIDE EFFECT: adds the file system roots to the ContentSet's URLPath
  ContentSet getFilesContent(){
    // Runs initFilesContentSet on every call, not just the first, so the roots are added to the
    // path each time.
    ApplicationContent appContent = 
      ApplicationContent.getInstance(getWorkspace());
    ContentSet cs = appContent.getContentSet("RaptorFiles");
    initFilesContentSet(cs);
    return cs;
  }
  
  private static void initFilesContentSet(ContentSet cs){
    // A missing content set is skipped with no error.
    if(cs!=null){
      URLPath path = cs.getURLPath();
      URL[] urls = URLFileSystem.listRoots();
      for(int i=0; i < urls.length; i++){
        path.add(urls[i]);
      }
      // The "**" include pattern matches every path under the roots, so no file is filtered out.
      cs.getPatternFilters().addInclude("**");
    }
  }
  
  private List<Element> getChildList(){
    // Built once: if the content set is missing, the empty list is cached, and later changes to
    // the path are not picked up.
    if(m_children==null){
      m_children = 
         new ArrayList<Element>();
      ApplicationContent appContent = 
        ApplicationContent.getInstance(getWorkspace());
      final ContentSet cs = appContent.getContentSet("RaptorFiles");
      if(cs!=null){
        FileElementFactory fef = FileElementFactory.getInstance();
        URLPath path = cs.getURLPath();
        for(Iterator iter = path.iterator(); iter.hasNext();){
          URL nextURL = (URL) iter.next();
          // Each root is labelled with the system display name of its URL.
          String dispName = 
            URLFileSystem.getSystemDisplayName(nextURL);
          // Get a DirectoryRoot instance associated with this URL
          DirectoryRoot top = fef.findOrCreateRoot(nextURL, dispName);
          m_children.add(top);
        }
      }
    }
    return m_children;
  }
  
  private static NavRoot s_instance;
  private Workspace m_wks;
  private Project m_proj;
  private List<Element> m_children;
}
