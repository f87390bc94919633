/*
 * Keeps the REST navigator tree in step with model updates. Added elements get a tree node that is
 * cached, removed elements are found through that cache and taken out of the tree, and a child
 * list is updated alongside. The list is built lazily by getChildren, starting empty, and dropped
 * together with the cache by closeChildren.
 */
package oracle.dbtools.rest.navigator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.raptor.BaseRaptorFilter;
import oracle.ide.explorer.TNode;
import oracle.ide.explorer.TreeExplorer;
import oracle.ide.model.Element;
import oracle.ide.model.Locatable;
import oracle.ide.model.UpdateMessage;

public class RestNavFilter extends BaseRaptorFilter
{
   private List<Element> m_children;

   @Override
   public TNode childrenAdded(UpdateMessage msg, TNode node, TreeExplorer explorer)
   {
      for( Element el: (List<Element>) msg.getAddObjects() )
      {
         TNode n = explorer.addChild(el, node, explorer.getTreeModel());
         cache( n );
         add( el );
      }
      return null;
   }

   /**
    * Updates the list only after getChildren has created it, and skips elements already present so
    * an element is never listed twice.
    */
   private void add(Element el)
   {
      if( m_children != null )
      {
         if( !m_children.contains( el ) )
         {
            m_children.add( el );
         }
      }
   }

   @Override
   public TNode childrenRemoved(UpdateMessage msg, TNode node, TreeExplorer explorer)
   {
      for( Element el: (List<Element>) msg.getRemoveObjects() )
      {
         // Elements with no cached node are still taken out of the child list below.
         TNode n = lookup(el);
         if( n != null )
         {
            explorer.removeChild(n, explorer.getTreeModel());
            uncache(n);
         }
         remove( el );
      }
      return null;
   }

   private void remove(Element el)
   {
      if( m_children != null )
      {
         if( m_children.contains( el ) )
         {
            m_children.remove( el );
         }
      }
   }

   public void closeChildren()
   {
      m_children = null;
      clearCache();
   }

   public Iterator<Element> getChildren()
   {
      if( m_children == null )
      {
         m_children = loadChildren();
      }
      return m_children.iterator();
   }

   private List<Element> loadChildren()
   {
      return new ArrayList<Element>();
   }

   /**
    * Supplies the element's URL as its key; elements that are not Locatable get null.
    */
   @Override
   protected Object getKey(Object o)
   {
      if( o instanceof Locatable )
      {
         return ((Locatable) o).getURL();
      }
      return null;
   }

}
