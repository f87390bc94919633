/*
 * Tracks grid elements in two ways: their saved state and the local edits still pending on them.
 * save sorts each element into applied or not applied, and also into per-group sets keyed
 * 1..kSafety. markToAdd and markToRemove record pending edits, and each one cancels an opposite
 * mark if one exists. The query methods merge saved state, pending edits and the element's own
 * marked flags into views per group. clearChanges drops pending edits that the element itself does
 * not flag.
 */
package oracle.dbtools.raptor.timesten.grid.topology;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.raptor.timesten.Messages;

public class Topology
{
  /**
   * Every applied element, whatever its group; topology holds the same elements split by group.
   */
  protected Set<TopologyElement> inTopology = new HashSet<TopologyElement>();
  protected Set<TopologyElement> notInTopology = new HashSet<TopologyElement>();
  protected Map<Integer, Set<TopologyElement>> topology;
  protected Map<Integer, Set<TopologyElement>> notTopology;
  /**
   * Pending adds. toAddDSG maps each pending add to its target group, and the one-argument
   * markToAdd stores 0 there.
   */
  protected Set<TopologyElement> toAdd;
  protected Map<TopologyElement, Integer> toAddDSG;
  protected Set<TopologyElement> toRemove = new HashSet<TopologyElement>();
  protected int kSafety;
  static final String DSG_STR = Messages.getString("TimesTenGrid.dsg");
  
  /**
   * Group keys run from 1 to kSafety, so a kSafety of 2 creates keys 1 and 2. A value of zero or
   * less creates no groups.
   */
  public Topology(int kSafety)
  {
    topology = new HashMap<Integer, Set<TopologyElement>>();
    notTopology = new HashMap<Integer, Set<TopologyElement>>();
    toAdd = new HashSet<TopologyElement>();
    toAddDSG = new HashMap<TopologyElement, Integer>();
    for (int i=0; i<kSafety; i++)
    {
      topology.put(i+1, new HashSet<TopologyElement>());
      notTopology.put(i+1, new HashSet<TopologyElement>());
    }
    this.kSafety = kSafety;
  }

  public int getKSafety()
  {
    return kSafety;
  }
  
  /**
   * An applied element's group must be 1..kSafety, because for any other key get returns null. An
   * unapplied element without a group goes only into notInTopology.
   */
  public void save(TopologyElement e)
  {
    if (e.isAppliedInTopology())
    {
      inTopology.add(e);
      topology.get(e.getDataSpaceGroup()).add(e);
    }
    else
    {
      notInTopology.add(e);
      if (e.hasDSG())
      {
        notTopology.get(e.getDataSpaceGroup()).add(e);
      }        
    }
  }
  
  /**
   * A pending add is undone rather than turned into a removal, so toggling an element twice
   * returns it to its saved state.
   */
  public void markToRemove(TopologyElement e)
  {
    if (toAdd.contains(e) || toAddDSG.containsKey(e))
    {
      toAdd.remove(e);
      toAddDSG.remove(e);
    }
    else
    {
      if (!toRemove.contains(e))
      {
        toRemove.add(e);
      }
    }
  }
  
  /**
   * Undoes a pending removal if there is one; otherwise records an add with group 0, which matches
   * none of the keys 1..kSafety.
   */
  public void markToAdd(TopologyElement e)
  {
    if (toRemove.contains(e))
    {
      toRemove.remove(e);
    }
    else
    {
      toAdd.add(e);
      toAddDSG.put(e, 0);
    }    
  }
  
  public void markToAdd(TopologyElement e, int DSG)
  {
    if (toRemove.contains(e))
    {
      toRemove.remove(e);
    }
    else
    {
      toAddDSG.put(e, DSG);
      toAdd.add(e);
    }    
  }
  
  public boolean isMarkedToAdd(TopologyElement e)
  {
    // Also asks the element itself, so a mark held on the element counts even with no local entry;
    // isLocallyMarkedToAdd skips that check.
    return (toAdd.contains(e) || toAddDSG.containsKey(e) || e.isMarkedToBeAdded());
  }
  
  public boolean isLocallyMarkedToAdd(TopologyElement e)
  {
    return (toAdd.contains(e) || toAddDSG.containsKey(e));    
  }
  
  public boolean isMarkedToRemove(TopologyElement e)
  {
    return (toRemove.contains(e) || e.isMarkedToBeRemoved());
  }
  
  public Set<TopologyElement> getNotInTopology()
  {
    return notInTopology;
  }
  
  public Set<TopologyElement> getElementsInTopology()
  {
    return inTopology;
  }
  
  public Set<TopologyElement> getElementsInTopology(int DSG)
  {
    return topology.get(DSG);
  }
  
  /**
   * Starts from the applied group DSG, then moves each pending add: it is dropped if its target
   * group is another one and added if the target is DSG. For example, an element applied in group
   * 1 but marked to add in group 2 leaves group 1 and shows in group 2. DSG must be a key of
   * topology.
   */
  public Set<TopologyElement> getElementsInTopologyHideRemoved(int DSG)
  {
    Set<TopologyElement> els = new HashSet<TopologyElement>();
    els.addAll(topology.get(DSG));
    for (TopologyElement e : toAddDSG.keySet())
    {
      if (toAddDSG.containsKey(e) && toAddDSG.get(e) != DSG)
        els.remove(e);
      if (toAddDSG.get(e) == DSG)
        els.add(e);
    }
    els.removeAll(toRemove);
    return els;
  }
  
  /**
   * A pending add's target group comes first, and may be 0. Next, a pending removal gives -1.
   * Otherwise the applied group is returned, or -1 if the element is in none.
   */
  public int getElementLocalDataspaceGroup(TopologyElement e)
  {
    if (toAddDSG.containsKey(e))
    {
      return toAddDSG.get(e);
    }
    else
    {
      if (toRemove.contains(e))
      {
        return -1;
      }
    }
    for (Integer i : topology.keySet())
    {
      if (topology.get(i).contains(e))
      {
        return i;
      }
    }
    return -1;
  }
  
  public Set<TopologyElement> getToAdd()
  {
    return toAdd;
  }
  
  public Map<TopologyElement, Integer> getToAddDSG()
  {
    return toAddDSG;
  }
  
  /**
   * Filters on the element's own group, not on the target stored in toAddDSG, and keeps marks held
   * either locally or on the element.
   */
  public Set<TopologyElement> getElementsMarkedToAdd(int DSG)
  {
    Set<TopologyElement> elements = new HashSet<TopologyElement>();
    elements.addAll(toAdd);
    elements.addAll(notTopology.get(DSG));
    elements.removeIf(e -> (e.getDataSpaceGroup() != DSG));
    elements.removeIf(e -> (!isMarkedToAdd(e)));
    return elements;
  }
  
  /**
   * Uses the target group in toAddDSG, unlike getElementsMarkedToAdd.
   */
  public Set<TopologyElement> getElementsMarkedToAddInDSG(int DSG)
  {
    Set<TopologyElement> elements = new HashSet<TopologyElement>();    
    for (TopologyElement e : toAddDSG.keySet())
    {
      if (toAddDSG.get(e) == DSG)
      {
        elements.add(e);
      }
    }
    return elements;
  }
  
  public Set<TopologyElement> getToRemove()
  {
    return toRemove;
  }
  
  public Set<TopologyElement> getElementsNotAddMarked()
  {
    Set<TopologyElement> elements = new HashSet<TopologyElement>();
    elements.addAll(notInTopology);
    elements.removeIf(e -> (isMarkedToAdd(e)));
    return elements;
  }

  /**
   * Pending removals are added back, so an applied element marked for removal appears among the
   * excluded elements.
   */
  public Set<TopologyElement> getElementsNotIncludedShowRemoved()
  {
    Set<TopologyElement> elements = new HashSet<TopologyElement>();
    elements.addAll(notInTopology);
    elements.removeIf(e -> (isMarkedToAdd(e)));
    elements.addAll(toRemove);
    return elements;    
  }
  
  public Set<TopologyElement> getAddableElements(int DSG)
  {
    // A group outside 1..kSafety yields an empty set instead of a null lookup.
    if (DSG > 0 && DSG <= kSafety)
    {
      Set<TopologyElement> elements = new HashSet<TopologyElement>();
      elements.addAll(notTopology.get(DSG));
      elements.removeIf(e -> (isMarkedToAdd(e)));
      elements.removeIf(e -> (!e.isAddableToTopology()));
      return elements;
    }
    else
    {
      return new HashSet<TopologyElement>();
    }
  }
  
  public Set<TopologyElement> getRemovableElements(int DSG)
  {
    if (DSG > 0 && DSG <= kSafety)
    {
      Set<TopologyElement> elements = new HashSet<TopologyElement>();
      elements.addAll(topology.get(DSG));
      elements.removeIf(e -> (isMarkedToRemove(e)));
      return elements;
    }
    else
    {
      return new HashSet<TopologyElement>();
    }
  }
  
  /**
   * Rebuilds the empty group sets so that later lookups for 1..kSafety do not return null.
   */
  public void clear()
  {
    inTopology.clear();
    notInTopology.clear();
    toAdd.clear();
    toAddDSG.clear();
    toRemove.clear();
    topology.clear();
    notTopology.clear();
    for (int i=0; i<kSafety; i++)
    {
      topology.put(i+1, new HashSet<TopologyElement>());
      notTopology.put(i+1, new HashSet<TopologyElement>());
    }    
  }
  
  /**
   * Label i is the message formatted with i+1, so index 0 is group 1.
   */
  public String[] getDataSpaceGroups()
  {
    String[] dsl = new String[kSafety];
    for (int i=0; i<kSafety; i++)
    {
      dsl[i] = MessageFormat.format(DSG_STR, i+1);
    }
    return dsl;
  }

  /**
   * Searches applied elements before unapplied ones and returns the first match, or null if there
   * is none.
   */
  public TopologyElement getElementByName(String name)
  {
    for (TopologyElement el : getElementsInTopology())
    {
      if (el.isSameElement(name))
      {
        return el;
      }
    }
    for (TopologyElement el : notInTopology)
    {
      if (el.isSameElement(name))
      {
        return el;
      }
    }
    return null;
  }
  
  /**
   * Keeps only the pending marks the element itself still flags, while every toAddDSG target is
   * dropped. Matches are collected first because removing from a set while iterating it would
   * throw ConcurrentModificationException.
   */
  public void clearChanges()
  {
    Set<TopologyElement> marked = new HashSet<TopologyElement>();
    for (TopologyElement el : toAdd)
    {
      if (!el.isMarkedToBeAdded())
      {
        marked.add(el);
      }
    }
    toAdd.removeAll(marked);
    toAddDSG.clear();
    marked.clear();
    for (TopologyElement el : toRemove)
    {
      if (!el.isMarkedToBeRemoved())
      {
        marked.add(el);
      }
    }
    toRemove.removeAll(marked);
  }
  
  public boolean changesPending()
  {
    return (!toAdd.isEmpty() || !toAddDSG.isEmpty() || !toRemove.isEmpty());
  }
  
  /**
   * Per group, it counts applied elements not marked to remove plus unapplied elements marked to
   * add, and separately the addable unapplied ones. The lowest count-plus-addable total becomes a
   * cap, and addable elements are picked while their group stays below it. With 3 plus 2 addable
   * in group 1 and 1 plus 1 addable in group 2, the cap is 2: group 2's element is picked, and
   * group 1 gets none. Each element's group must lie in 1..kSafety to index the arrays.
   */
  public Set<TopologyElement> getMaxAddableElements()
  {
    Set<TopologyElement> maxAddableElements = new HashSet<TopologyElement>();
    int[] addedDSGCounts = new int[kSafety];
    int[] potentialFillCounts = new int[kSafety];      
    for (Integer key : topology.keySet())
    {
      potentialFillCounts[key-1] = 0;
      addedDSGCounts[key-1] = 0;
      for (TopologyElement el : topology.get(key))
      {
        if (!isMarkedToRemove(el))
          addedDSGCounts[key-1]++;
      }
    }
    for (TopologyElement el : notInTopology)
    {
      if (isMarkedToAdd(el))
      {
        addedDSGCounts[el.getDataSpaceGroup()-1]++;
      }
    }
    for (TopologyElement el : notInTopology)
    {
      if (!isMarkedToAdd(el) && el.isAddableToTopology())
      {
        potentialFillCounts[el.getDataSpaceGroup()-1]++;
      }
    }
    int minElementCount = Integer.MAX_VALUE;
    for (int i=0; i<kSafety; i++)
    {
      if ( (addedDSGCounts[i] + potentialFillCounts[i]) < minElementCount)
      {
        minElementCount = addedDSGCounts[i] + potentialFillCounts[i];
      }
    }
    // The order this walk picks in follows HashSet iteration, which is not fixed.
    for (TopologyElement el : notInTopology)
    {
      if (!isMarkedToAdd(el) && el.isAddableToTopology()
          && addedDSGCounts[el.getDataSpaceGroup()-1] < minElementCount)
      {
         maxAddableElements.add(el);
         addedDSGCounts[el.getDataSpaceGroup()-1]++;
      }
    }
    return maxAddableElements;
  }
  
}
