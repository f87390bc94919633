package oracle.dbtools.scheduler.editors.graphical.controller;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineGraph;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineNode;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineObject;
import oracle.ide.model.Element;
import oracle.ide.model.Node;

/**
 * This model will keep track of all Elements and GraphEngine Objects. 
 * An Element can reference many GraphEngineObjects, and a GraphEngineObject can be referenced by many Elements;
 * a reference count is kept per GraphEngineObject.
 * It also keeps the association between GraphEngineObjects and JGraphX cells.
 */
public class GraphEngineReferenceModel {

	/** A map of JGraphX objects to local objects */
	private Map<Object, GraphEngineObject> jGraphXToLocalMap = new HashMap<>();

	/** A map of local objects to JGraphX objects */
	private Map<GraphEngineObject, Object> localToJGraphXMap = new HashMap<>();
	
	/** A map of elements to a list of GraphEngine Objects object that contain a reference to that object.*/  
	private Map<Element, List<GraphEngineObject>> elementToLocalMap = new HashMap<Element, List<GraphEngineObject>>();
	
	/**
	 * For each object, counts how many element lists contain it. A missing entry means zero, and
	 * an object listed twice by one element is counted twice.
	 */
	private Map<GraphEngineObject, Integer> localReferenceCount = new HashMap<>();

	/**
	 * The root pair is recorded by associate so that clear() can restore it.
	 */
	private Object rootCell;

	private GraphEngineGraph rootGraph;

	private Element editorElement = null;

	/**
	 * An element can be added multiple times. Each time it is added, its previous list of objects is replaced.
	 * 
	 * @param element the element
	 * @param list the objects referenced by the element
	 * @return a list of previously referenced objects that are no longer referenced
	 */
	public List<GraphEngineObject>  add(Element element, List<GraphEngineObject> list) {
        // Stays null when the element or the list is null. Otherwise a list is always returned.
        List<GraphEngineObject> result = null;
    	
    	// The old list is released first, so its counts drop before the new list is counted.
    	// Example: old [A,B] and new [A] → remove returns [A,B]; A is counted again and dropped
    	// from the result → [B].
    	if (element != null && list != null) {
			//if there is an existing element, it will be removed. 
    		result = remove(element); 

    		elementToLocalMap.put(element, list);
    		for(GraphEngineObject currMatch: list) {
    			
    			Integer integer = localReferenceCount.get(currMatch);
    			if (integer == null) {
    				localReferenceCount.put(currMatch, 1);
    			}
    			else {
    				localReferenceCount.put(currMatch, ++integer);
    			}
    			// Removes one occurrence only. An object that was still referenced elsewhere was
    			// never in the result.
    			result.remove(currMatch);
    		}

    	}
        return result; 
	}

	/**
	 * Remove element  
	 * @param element to remove
	 * @return a list of objects that need to be removed from the GraphEngine model. 
	 */
	public List<GraphEngineObject> remove(Element element) {
		// Never null, and empty when the element is null or unknown.
		List<GraphEngineObject> result = new Vector<GraphEngineObject>();
		if (element != null) {
			List<GraphEngineObject> list = elementToLocalMap.remove(element);	
			if (list != null) {
				for (Iterator iterator = list.iterator(); iterator.hasNext();) {
					GraphEngineObject currMatch = (GraphEngineObject) iterator.next();
	    			Integer integer = localReferenceCount.get(currMatch);
	    			// Objects without a count are skipped, with no change.
	    			if (integer != null) {
	    				// The last reference is gone, so the count entry is dropped and the object
	    				// is reported for removal.
	    				if (integer == 1) {
		    				localReferenceCount.remove(currMatch); 
		    				result.add(currMatch); //return list of objects to be removed
	    				}
	    				else {
		    				localReferenceCount.put(currMatch, --integer);	    					
	    				}
	    			}
				}
			}
		}
		return result;
	}
	
    public int getElementCount () {
    	return elementToLocalMap.keySet().size();
    }
	/**
	 * Get List of GraphEngineObject for given element 
	 * @param element
	 * @return a list of match elements. Null will be returned if nothing found
	 */
	public List<GraphEngineObject> getReferencedLocals(Element element) {
        // Returns the stored list itself, not a copy. Null means the element is not registered.
        return elementToLocalMap.get(element); 
    }

	/**
	 * Get count of current local reference 
	 */
	public int getLocalReferenceCount(GraphEngineObject local) {
		// A null or unknown object counts as 0.
		Integer count = null;
		if (local != null) {
			count = localReferenceCount.get(local); 
		}
		if (count == null) {
			return 0;
		}
		return count;
	}
	
	public void printElementToLocalMap () {
		System.out.println("ElementToLocalMap has " + elementToLocalMap.size() + " entries");
		int i = 0;
		for (Element element : elementToLocalMap.keySet()) {
			List<GraphEngineObject> list = elementToLocalMap.get(element);
			System.out.println(i++ + "\t" + element.getShortLabel()  + "(" + element.getClass().getSimpleName() + ") - " + list.size() + " entries");
            int j = 0;
			for (GraphEngineObject obj : list) {
				Element objElement = obj.getElement(); 
				System.out.println("\t" + j++ + "\t " + (obj instanceof GraphEngineNode? "Node " : "Edge ") + obj.getId() 
				                 + "(" + (objElement == null? "null" : (objElement.getClass().getSimpleName() + "-" + 
				                    (objElement instanceof Node? ((Node)objElement).getURL().toExternalForm() : objElement.getLongLabel())))  
				                 + ", " + getLocalReferenceCount(obj)  +  ")");
			}
		}
		System.out.println("\tAssociations " + localToJGraphXMap.size() + " entries");
        int k = 0;
		try {
			for (GraphEngineObject obj : localToJGraphXMap.keySet()) {
				try {
					System.out.println("\t" + k++ + "\t " + (obj instanceof GraphEngineNode? (obj instanceof GraphEngineGraph? "Graph " : "Node ")  : "Edge ") + obj.getId() + "("+ getLocalReferenceCount(obj)+ ")");
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	* Will clear out all mappings, keeping only the root association
	*/
	public void clear() {

	    jGraphXToLocalMap.clear();
	    localToJGraphXMap.clear();
	    elementToLocalMap.clear();
	    localReferenceCount.clear(); 
	    // associate ignores nulls, so if no graph was ever associated, all maps stay empty.
	    associate(rootCell, rootGraph);
	 
	}

	/**
	 * Records the objects that are associated and keeps track of the root graph used for that association
	 * @param cell
	 * @param local
	 */
	public void associate(Object cell, GraphEngineObject local) {
		if (cell != null && local != null) {
			// Records the mapping between local and JGraphX model objects
			jGraphXToLocalMap.put(cell, local);
			localToJGraphXMap.put(local, cell);
		      // Keep the rootGraph and rootCell reference here so clear() can restore the root association
	          if (local instanceof GraphEngineGraph ){
	            if (cell != null) {
	            	rootCell = cell;
	            	rootGraph = (GraphEngineGraph) local;
	            }
	          }
		}
	}
	
	/**
	 * Returns the local object for the given jGraphXId
	 */
	public GraphEngineObject getJGraphXToLocalMap(Object jGraphXId) {
		return jGraphXToLocalMap.get(jGraphXId);
	}

	/**
	 * Returns the jGraphXId for the given local object 
	 */
	public Object getLocalToJGraphXMap(GraphEngineObject element) {
		return localToJGraphXMap.get(element);
	}
	
	/**
	 * The overload is chosen by static type. A GraphEngineObject passed as Object is looked up as
	 * a cell.
	 */
	public void removeAssociation(GraphEngineObject key) {
		if (key != null) {
			removeAssociation(localToJGraphXMap.get(key), key);
		}
	}
	
	public void removeAssociation(Object jGraphXId) {
		if (jGraphXId != null) {
			removeAssociation(jGraphXId, jGraphXToLocalMap.get(jGraphXId));
		}
	}

	/**
	 * 
	 * @param jGraphXId
	 * @param key
	 */
	public void removeAssociation(Object jGraphXId, GraphEngineObject key) {
		// Each side is removed on its own, so a missing partner is tolerated.
		if (key != null) {
			localToJGraphXMap.remove(key);
		}
		if (jGraphXId != null) {
			jGraphXToLocalMap.remove(jGraphXId);
		}
	}

	/**
	 * @return the localKeys
	 */
	public Set<GraphEngineObject> getLocals() {
		// This is the map's live key set, so later associations show through and removals through
		// it change the map.
		return localToJGraphXMap.keySet();
	}
	
	public Element getEditorElement() {
		return this.editorElement;
	}
	public void setEditorElement(Element e) {
		editorElement = e;
	}

	public List<Element> getElements() {
		// A snapshot copy, so callers may modify it without affecting the model.
		List<Element> elems = new Vector<Element>(elementToLocalMap.keySet());
		return elems;
	}
	
	
}
