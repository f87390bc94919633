package oracle.bali.xml.grammar;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A GrammarProvider that combines a layer GrammarProvider on top of a
 * base GrammarProvider.  Either of them may be null.  Where both
 * provide a grammar with the same targetNamespace, the layer's grammar
 * takes precedence.
 */

public class AggregateGrammarProvider 
extends GrammarProvider 
{

  /**
   * Constructs an AggregateGrammarProvider on top of the specified base.
   * @param base The base grammar provider
   * @param layer The layer grammar provider
   */
  public AggregateGrammarProvider(GrammarProvider base, 
                                  GrammarProvider layer)
  {
    // Either argument may be null; every method checks both before using them.
    _base = base;
    _layer = layer;
  }   

    
  /**
   * Returns an unmodifiable copied map containing all grammars known
   * by this grammar provider, mapped by target namespace.
   * This map will take into account the priority of the base and 
   * layer grammar providers.
   */
  public final Map getGrammarMap()
  {

    // take a snapshot of the base and layer maps
    // and combine the snapshots, with the layer's grammars
    // taking priority
    Map combinedGrammars = new LinkedHashMap();
    // The base goes in first so that putAll from the layer overwrites any entry with the same
    // namespace, giving the layer priority.
    if (_base != null)
    {
      combinedGrammars.putAll(_base.getGrammarMap());
    }    
    if (_layer != null)
    {
      combinedGrammars.putAll(_layer.getGrammarMap());
    }
    // A fresh map is built on every call, so later changes in either provider are not reflected in
    // a map already returned.
    return Collections.unmodifiableMap(combinedGrammars);
  }
  
  /**
   * Asks the layer first and falls back to the base only when the layer returns null, matching the
   * priority used in getGrammarMap.
   */
  public Grammar getGrammarForNamespace(String targetNamespace)
  {
    Grammar result = null;
    if (_layer != null)
    {
      result = _layer.getGrammarForNamespace(targetNamespace);
    }
    if ((result == null) && (_base != null))
    {
      result = _base.getGrammarForNamespace(targetNamespace);
    }
    
    return result;
  }


    
  /**
   * Adds the percolation listeners to the layer and base 
   * grammar providers.  Note that the base percolator is 
   * filtered, so we don't get updates for grammars that are 
   * hidden by the layer.
   */
  protected void firstListenerAttached()
  {
    // Listeners are attached to the child providers only while this provider has listeners of its
    // own, which keeps idle aggregates from being notified.
    if (_base != null)
    {
      _base.addGrammarProviderListener(_basePercolator);
    }
    if (_layer != null)
    {
      _layer.addGrammarProviderListener(_layerPercolator);
    }
  }  


  /**
   * Removes the percolation listeners to the base and layer 
   * grammar providers.
   */
  protected void lastListenerDetached()
  {
    // Removes exactly the listeners added in firstListenerAttached; the percolator fields are
    // created once, so the same instances are removed.
    if (_base != null)
    {
      _base.removeGrammarProviderListener(_basePercolator);
    }
    if (_layer != null)
    {
      _layer.removeGrammarProviderListener(_layerPercolator);
    }
  }  

  
  // *********************************************
  // inner classes for implementing event percolation
  // 
  // we supply both filtered and unfiltered versions

  /**
   * Percolates events when no filtering is needed.
   * This is used for the layer percolation.
   */
  private class IdenticalGrammarEventPercolator
  implements GrammarProviderListener
  {
    /**
     * Layer events pass through unchanged, because layer grammars are never shadowed by anything.
     */
    public void grammarProviderChanged(GrammarProviderEvent e)
    {
      // just percolate the original event
      // we rely on the lower layers to get this right,
      // so we don't check internal consistency (such as
      // a remove event for a grammar that wasn't added
      fireEvent(e.getGrammarsAdded(),
                e.getGrammarsRemoved(),
                e.getGrammarsChanged());
    }
  }
 
  /**
   * Percolates events when filtering must be applied to remove 
   * any grammar hidden by the layer grammar provider.
   * <p>
   * As in the identical case, we rely on the lower layers to get this
   * right, so we don't check internal consistency (such as a remove
   * event for a grammar that wasn't added.
   */
  private class FilteredGrammarEventPercolator 
  implements GrammarProviderListener
  {
    /**
     * Base events are filtered, since a base grammar whose namespace the layer also provides is
     * hidden and its changes are not visible here.
     */
    public void grammarProviderChanged(GrammarProviderEvent e)
    {
      Set grammarsAdded = _filterSet(e.getGrammarsAdded());
      Set grammarsRemoved = _filterSet(e.getGrammarsRemoved());
      Set grammarsChanged = _filterSet(e.getGrammarsChanged());
    
      // percolate the filtered event
      fireEvent(grammarsAdded, grammarsRemoved, grammarsChanged);
            
    }


    /**
     * Returns a new Set containing the Grammars in the passed Set,
     * less those whose target namespace is provided by the layer
     * grammar provider.
     * We use this for adds, removes and changes.
     */ 
    private Set _filterSet(Set grammars)
    {
      Set filteredGrammars = grammars;
      // An empty input set is returned as is, without a copy.
      if (!(grammars.isEmpty()))
      {
        filteredGrammars = new HashSet();
        Iterator iter = grammars.iterator();
        Grammar g;
        String targetNamespace;
        // The layer map is read again on every event, so shadowing follows the layer's current
        // grammars.
        Map layerMap = (_layer != null) ? _layer.getGrammarMap() : Collections.EMPTY_MAP;
        while (iter.hasNext())
        {
          g = (Grammar) iter.next();
          targetNamespace = g.getTargetNamespace();
          if ((layerMap != null) && !(layerMap.containsKey(targetNamespace)))
          {
            filteredGrammars.add(g);
          }
        }
        // When every grammar is filtered out, the shared immutable empty set is returned instead
        // of an empty HashSet.
        if (filteredGrammars.isEmpty())
        {
          filteredGrammars = Collections.EMPTY_SET;
        }
      }
      return filteredGrammars;
    }
  } // end class FilteredGrammarEventPercolator


  // *********************************************

  private GrammarProviderListener _layerPercolator = 
    new IdenticalGrammarEventPercolator();
  private GrammarProviderListener _basePercolator = 
    new FilteredGrammarEventPercolator();
  private GrammarProvider _base;
  private GrammarProvider _layer;

}
