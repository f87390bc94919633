/*
 * Holds listeners as a binary tree of nodes, so any number of them fit in one reference. add and
 * remove rebuild the tree through addInternal and removeInternal. Each node passes
 * processEventStart and processEventEnd to _a, then to _b, so listeners are called in the order
 * they were added.
 */
package oracle.ewt.event;

import java.util.EventObject;

public class AnyEventMulticaster implements AnyEventListener
{
    /**
     * Adds AnyEventListener-b to AnyEventListener-a.
     */

    public static AnyEventListener add(AnyEventListener a, AnyEventListener b)
    {
      return addInternal(a, b);
    }

    /**
     * Removes the old AnyEventListener from the AnyEventListener.
     */

    public static AnyEventListener remove(AnyEventListener l, AnyEventListener oldl)
    {
      return removeInternal(l, oldl);
    }

    // AnyEventListener implementation

    public void processEventStart (EventObject eo)
    {
      _a.processEventStart (eo);
      _b.processEventStart (eo);
    }

    public void processEventEnd (EventObject eo)
    {
      _a.processEventEnd (eo);
      _b.processEventEnd (eo);
    }

    // Internals

    protected AnyEventMulticaster (AnyEventListener a, AnyEventListener b)
    {
      _a = a; _b = b;
    }

    protected AnyEventListener remove (AnyEventListener oldl)
    {
      // Removing a direct child drops this node and returns its other half in its place.
      if (oldl == _a)  return  _b;
      if (oldl == _b)  return  _a;
      AnyEventListener a2 = removeInternal (_a, oldl);
      AnyEventListener b2 = removeInternal (_b, oldl);
      // If neither subtree changed, the same node is returned, so the caller's reference stays as
      // it was.
      if (a2 == _a && b2 == _b)
      {
        // the AnyEventListener is not in here
        return this;
      }
      // Null halves are dropped here: if a2 is null, b2 itself is returned with no new node.
      return addInternal (a2, b2);
    }

    protected static AnyEventListener addInternal (AnyEventListener a, AnyEventListener b)
    {
      if (a == null)  return  b;
      if (b == null)  return  a;
      return new AnyEventMulticaster (a, b);
    }
    
    protected static AnyEventListener removeInternal (AnyEventListener l, AnyEventListener oldl)
    {
      // A null tree or an exact match both give null, which means no listener is left.
      if (l == oldl || l == null)
      {
        return null;
      }
      else if (l instanceof AnyEventMulticaster)
      {
        return ((AnyEventMulticaster) l).remove (oldl);
      }
      else
      {
        return l;
      }
    }

    private AnyEventListener _a;
    private AnyEventListener _b;
}
