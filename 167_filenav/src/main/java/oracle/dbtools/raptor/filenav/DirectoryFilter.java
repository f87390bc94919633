/*
 * Supplies the child list of a directory node in the navigator tree without blocking the tree
 * while the directory is read. When a folder is not yet open, the first request returns one shared
 * placeholder element and starts a background task that opens the folder against the workspace of
 * the nearest NavRoot ancestor. When the task finishes, update messages remove the placeholder and
 * add the real children. Those messages arrive in childrenRemoved and childrenAdded, which update
 * both the tree nodes and the cached list. closeChildren drops the cache so the next getChildren
 * rebuilds it from the folder's state.
 */
package oracle.dbtools.raptor.filenav;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;

import oracle.dbtools.raptor.BaseRaptorFilter;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.ide.explorer.TNode;
import oracle.ide.explorer.TreeExplorer;
import oracle.ide.model.DefaultElement;
import oracle.ide.model.Element;
import oracle.ide.model.Locatable;
import oracle.ide.model.UpdateMessage;
import oracle.ide.model.Workspace;
import oracle.javatools.icons.OracleIcons;

public class DirectoryFilter extends BaseRaptorFilter
{
  /**
   * One placeholder instance is shared by every folder. getKey and the removal message in
   * taskFinished match it by identity, so it must stay a single object.
   */
  private static final Element LOADING_ELEMENT =
                                 new DefaultElement( )
                                 {
                                   @Override
                                  public String getShortLabel()
                                   {
                                     return FileNavigatorResources.getString("LOADING_LABEL");
                                   }

                                   @Override
                                  public Icon getIcon()
                                   {
                                     return OracleIcons.getIcon("folder.png");
                                   }
                                 };

  /**
   * Null means the list has not been built. After the first getChildren it is edited in place by
   * childrenAdded and childrenRemoved.
   */
  private List<Element>   m_children; // lazily construct

  public void closeChildren ()
  {
    m_children = null;
  }

  public Iterator getChildren()
  {
    if ( m_children == null )
    {
      m_children = loadChildren();
    }
    return m_children.iterator();
  }

  @Override
protected Object getKey (Object child)
  {
    if (child instanceof Locatable)
    {
        return ((Locatable)child).getURL();
    }
    
    if (child == LOADING_ELEMENT)
    {
      return LOADING_ELEMENT.getShortLabel();
    }
    
    return null;
  }
  
  /**
   * Branches on the folder's state. OPEN copies the current children. CLOSED returns only the
   * placeholder and starts a load task. LOADING also returns only the placeholder but starts
   * nothing, because a load is already under way.
   */
  private List<Element> loadChildren()
  {
    List<Element> children = new ArrayList<Element>();
    TNode owner = getOwner();
    final DirectoryFolder df = (DirectoryFolder) owner.getData();
    // This is null when the node has no NavRoot ancestor. The task then returns null and the
    // placeholder stays in the tree.
    final Workspace w = getOwningProject(owner);
    DirectoryFolder.NodeState state = df.getState();

    if (state == DirectoryFolder.NodeState.OPEN)
    {
      for (Iterator it = df.getChildren(); it.hasNext();)
      {
        children.add( (Element)it.next() );
      }
    }
    else
    {
      // set LOADING element
      children.add (LOADING_ELEMENT);
      if (state == DirectoryFolder.NodeState.CLOSED)
      {
        RaptorTask<List<Element>> task = new RaptorTask<List<Element>>(Messages.getString("DirectoryFilter.0"),true,IRaptorTaskRunMode.IDE_STATUSBAR) { //$NON-NLS-1$
          @Override
          protected List<Element> doWork()
          {
            List<Element> children = null;

            // open the URL
            if (w != null && df.open(w))
            {
              children = new ArrayList<Element>();
              for (Iterator it = df.getChildren(); it.hasNext();)
              {
                children.add ((Element) it.next());
              }
            }

            return children;
          }
        };
        
        task.getDescriptor().addListener( new RaptorTaskAdapter()
        {
          @Override
         public void taskCancelled(RaptorTaskEvent event)
          {
            super.taskCancelled(event);
          }

          @Override
         public void taskFailed(RaptorTaskEvent event)
          {
            super.taskFailed(event);
          }

          @Override
         public void taskFinished(RaptorTaskEvent event)
          {
            List<Element> children = null;
            try
            {
              children = task.getResult();
              if (children != null)
              {
                UpdateMessage.fireChildRemoved (df, LOADING_ELEMENT);
                UpdateMessage.fireChildrenAdded (df, children);
              }
            }
            catch (InterruptedException e)
            {
              Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            }
            catch (ExecutionException e)
            {
              Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            }
          }
        } );
        
        // The task is queued only after the listener is attached.
        RaptorTaskManager.getInstance().addTask (task);
      } // else it is loading -- don't delay computation of children any longer
    }

    return children;
  }
  
  
  /**
   * Walks up the tree to the NavRoot ancestor and returns its workspace, or null if there is none.
   */
  private static Workspace getOwningProject (TNode node)
  {
    NavRoot root = (NavRoot) node.getAncestor (NavRoot.class);
    return (root != null) ? root.getWorkspace() : null;
  }

  /**
   * Adds a tree node for each added element and caches it so that lookup can find it on later
   * removals. The element is appended to m_children only if the list has been built. The same
   * parent node is returned.
   */
  public TNode childrenAdded (UpdateMessage msg, TNode node, TreeExplorer explorer)
  {
    List<Element> children = (List<Element>) msg.getAddObjects();
    for (Element e : children)
    {
      TNode newNode = explorer.addChild( e, node, explorer.getTreeModel() );
      cache( newNode );
      if ( m_children != null )
      {
        m_children.add( e );
      }
    }
    return node;
  }
  

  /**
   * A tree node is removed only if lookup finds one for the element. The element is dropped from
   * the built list either way.
   */
  public TNode childrenRemoved (UpdateMessage msg, TNode node, TreeExplorer explorer)
  {
    for (Element e : (List<Element>) msg.getRemoveObjects())
    {
      TNode child = lookup( e );
      if (child != null)
      {
        explorer.removeChild(child, explorer.getTreeModel());
        uncache(child);
      }
      if ( m_children != null )
      {
        m_children.remove( e );
      }
    }
    return node;
  }

}
