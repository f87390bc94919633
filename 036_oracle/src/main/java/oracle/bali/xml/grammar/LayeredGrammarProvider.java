package oracle.bali.xml.grammar;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * An abstract GrammarProvider that allows for "layering" of 
 * another GrammarProvider.  All grammars provided and returned by the 
 * base provider are visible by this provider, unless shadowed by this 
 * provider.  If any grammars are provided and returned by this provider that 
 * have the same target namespace as grammars provided and returned by
 * the base provider, they take precedence and those grammars are not visible.
 */
public abstract class LayeredGrammarProvider 
extends GrammarProvider
{

    /**
     * Create a LayeredGrammarProvider with no base GrammarProvider.
     */
    public LayeredGrammarProvider()
    {
        // With a null base, only the layer's own grammars are visible.
        this(null);
    }   
    
    /**
     * Construct a LayeredGrammarProvider with a specified 
     * base grammar provider.
     */
    public LayeredGrammarProvider(GrammarProvider base)
    {
    _base = base;
    } 
    
        
    /**
     * Return an unmodifiable copied map containing all grammars known
     * by this grammar provider, mapped by target namespace.  The
     * base's grammars are supplemented with the layer's grammars,
     * which take priority.
     */
    public final Map getGrammarMap()
    {
    
        // take a snapshot of our map and base's,
        // combining the snapshots, with our grammars taking
        // priority
        Map combinedGrammars = new LinkedHashMap();
        // Base entries are added first so that putAll from the layer overwrites entries with
        // shared namespaces.
        if (_base != null)
        {
            combinedGrammars.putAll(_base.getGrammarMap());
        }      
        combinedGrammars.putAll(getLayerGrammarMap());
        return Collections.unmodifiableMap(combinedGrammars);
    }
    
    
    /**
     * Return the grammar for the specified target namespace.
     * We ask our grammars first; if any are returned, we return that
     * result; if null is returned, we look in base.
     *
     */
    public final Grammar getGrammarForNamespace(String targetNamespace)
    {
        Grammar result = getLayerGrammarForNamespace(targetNamespace);
        if ((result == null) && (_base != null))
        {
            result = _base.getGrammarForNamespace(targetNamespace);
        }
        return result;
    }

    /**
     * Return an unmodifiable collection of all grammars known by this
     * grammar provider.
     */
    public final Collection getGrammars()
    {
        // Built on a snapshot map, so the collection does not track later changes.
        Collection grammars = getGrammarMap().values();
        return Collections.unmodifiableCollection(grammars);
    }
   
    
    /**
     * We need a private implementation to handle percolation from the base 
     * loader.
     */
    private class GrammarEventPercolator
    implements GrammarProviderListener
    {

        /**
         * Only base events pass through here; events for this provider's own grammars must be
         * fired by the subclass.
         */
        public void grammarProviderChanged(GrammarProviderEvent e)
        {
            Set grammarsAdded = _filterSet(e.getGrammarsAdded());
            Set grammarsRemoved = _filterSet(e.getGrammarsRemoved());
            Set grammarsChanged = _filterSet(e.getGrammarsChanged());
            
            // fire our event with the filtered sets
            fireEvent(grammarsAdded, 
                      grammarsRemoved, 
                      grammarsChanged);
        }

        // drops grammars whose target namespace is shadowed by our layer
        private Set _filterSet(Set grammars)
        {
            Set filteredGrammars = grammars;
            // An empty set is passed through without allocating a copy.
            if (!(grammars.isEmpty()))
            {
                filteredGrammars = new HashSet();
				Iterator iter = grammars.iterator();
				Grammar g;
				String targetNamespace;
				// our layer map
				Map layerMap = getLayerGrammarMap();
				while (iter.hasNext())
				{
					g = (Grammar) iter.next();
					targetNamespace = g.getTargetNamespace();
					// getLayerGrammarMap must not return null, since unlike the aggregate filter
					// it is not checked here.
					if (!(layerMap.containsKey(targetNamespace)))
					{
						filteredGrammars.add(g);
					}
				}
				// Returns the shared empty set when every grammar is shadowed.
				if (filteredGrammars.isEmpty())
				{
					filteredGrammars = Collections.EMPTY_SET;
				}
            }
			return filteredGrammars;  
        }
    }
 
    
    /**
     * Add the event percolator to the base loader.
     */
    protected void firstListenerAttached()
    {
        // Listens to the base only while this provider has listeners of its own.
        if (_base != null)
        {
            _base.addGrammarProviderListener(_eventPercolator);
        }
    }  

    /**
     * Remove our event percolator from the base loader.
     */
    protected void lastListenerDetached()
    {
        if (_base != null)
        {
            _base.removeGrammarProviderListener(_eventPercolator);
        }
    }  

    /**
     * Fetches the grammar under the specified targetNamespace from 
     * a map (or equivalent) of our/layer grammars.
     * Note that if this method returns null, we will then look at
     * our base loader.
     *
     */
    protected Grammar getLayerGrammarForNamespace(String targetNamespace)
    {
        // Subclasses may override this for a cheaper lookup, but a null result must mean the base
        // should be consulted.
        return (Grammar) getLayerGrammarMap().get(targetNamespace);
    }

    /**
     * Fetches a map (or equivalent) of our/layer grammars.  
     * This may be a copy of the map or may be the actual map.
     *
     */
    protected abstract Map getLayerGrammarMap();
    
    /**
     * Fetches this grammar provider's base grammar provider.
     */
    protected final GrammarProvider getBaseGrammarProvider()
    {
        return _base;
    }
    
   

        
    private final GrammarProviderListener _eventPercolator = 
        new GrammarEventPercolator();

    
    private final GrammarProvider _base;
    
    
}
