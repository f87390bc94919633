package oracle.dbtools.raptor.timesten.grid.object;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.raptor.timesten.grid.topology.Topology;
import oracle.dbtools.raptor.timesten.grid.topology.TopologyElement;

/**
 * Topology that also tracks pending replacements of removed or evicted elements by spare
 * instances, plus evictions with no replacement.
 */
public class DistributionMap extends Topology {

	/**
	 * Map keeping all the elements that are going to be removed and their corresponding replacement when it is a spare instance
	 */
	private Map<TopologyElement, TopologyElement> toRemoveReplace;
	
	/**
	 * Map keeping all the elements that show evict state and their corresponding replacement when it is a spare instance
	 */
	private Map<TopologyElement, TopologyElement> toEvictReplace;
	
	/**
	 * Keep Track of elements that show evict state but no spare instance replace it
	 */
	private Set<TopologyElement> toEvict;
		
	
	public DistributionMap(int initalSize){
		super(initalSize);
		toEvict = new HashSet<TopologyElement>();
		toRemoveReplace = new HashMap<TopologyElement,TopologyElement>();
		toEvictReplace = new HashMap<TopologyElement,TopologyElement>();
	}

	public void markToReplace(TopologyElement element, TopologyElement sparedInstance){
		toRemoveReplace.put(element, sparedInstance);
	}
	
    /**
     * Mark an element to be removed from topology. If it is to be added, it will be removed from the toAdd list.
     * Otherwise it will be just marked to be removed by the distribution map
     * @param instance
     */
    @Override
    public void markToRemove(TopologyElement instance){
        // An element that is still only pending addition, including a spare used as a replacement,
        // is withdrawn instead of marked removed, so nothing gets added and removed at once.
        if(isLocallyMarkedToAdd(instance)){
            this.toAdd.remove(instance);
            this.toAddDSG.remove(instance);
            //need to make sure to remove also the corresponding key in a replace if any
            TopologyElement replaceKey = null;
            // Replacement maps are keyed by the replaced element, so a withdrawn spare is found by
            // scanning values; if none matches, the null key removes nothing.
            for(TopologyElement element:toRemoveReplace.keySet()){
            	if(toRemoveReplace.get(element) == instance){
            		replaceKey = element;
            	}
            }
            toRemoveReplace.remove(replaceKey);
            
            replaceKey = null;
            for(TopologyElement element:toEvictReplace.keySet()){
            	if(toEvictReplace.get(element) == instance){
            		replaceKey = element;
            	}
            }
            toEvictReplace.remove(replaceKey);
        }
        else if(!this.toRemove.contains(instance)){
            this.toRemove.add(instance);
        }
    }

    /**
     * {@inheritDoc}
     * Include elements marked as spared instance
     */
    @Override
    public Set<TopologyElement> getElementsMarkedToAdd(int dataSpaceGroup) {
    	// The set created here is discarded and the parent's set is used, so spares are added into
    	// the set the parent returns.
    	Set<TopologyElement> markedToAdd = new HashSet<TopologyElement>();
        markedToAdd = super.getElementsMarkedToAdd(dataSpaceGroup);
        for(TopologyElement element:toRemoveReplace.values()){
        	if(element.getDataSpaceGroup() == dataSpaceGroup){
        		markedToAdd.add(element);
        	}
        }
        
        for(TopologyElement element:toEvictReplace.values()){
        	if(element.getDataSpaceGroup() == dataSpaceGroup){
        		markedToAdd.add(element);
        	}
        }
        
        return markedToAdd;
    }
    
	/**
	 * Mark an element as evicted
	 * @param evictedElement
	 */
	public void markToEvict(TopologyElement evictedElement){
		// An element already marked for removal is not also recorded as evicted.
		if(!toRemove.contains(evictedElement)){
			toEvict.add(evictedElement);
		}
	}
	
	/**
	 * mark to replace the evicted element with the spare element
	 * @param evictedElement
	 * @param spareInstance
	 */
	public void markToEvictReplace(TopologyElement evictedElement, TopologyElement spareInstance){
		toEvictReplace.put(evictedElement, spareInstance);
	}
	
	/**
	 * Return true if the given instance is marked to be added or if it is considered to be a spare instance replacing another element
	 */
    @Override
    public boolean isMarkedToAdd(TopologyElement instance){
    	return super.isMarkedToAdd(instance) || toRemoveReplace.containsValue(instance) || toEvictReplace.containsValue(instance) ;
    }
    
    /**
     * 
     * Return true if the instance in argument is locally marked to be added or is a spare instance
     */
    @Override
    public boolean isLocallyMarkedToAdd(TopologyElement instance){
    	return super.isLocallyMarkedToAdd(instance) || toRemoveReplace.containsValue(instance) || toEvictReplace.containsValue(instance) ;
    }
    
    /**
     * Return true when the given instance is marked to be removed locally or in its corresponding distribution map or is a spared element
     */
    @Override
    public boolean isMarkedToRemove(TopologyElement instance){
    	return super.isMarkedToRemove(instance) || toRemoveReplace.containsKey(instance) || toEvictReplace.containsKey(instance) || toEvict.contains(instance);
    }
    
	public Map<TopologyElement, TopologyElement> getToRemoveReplace() {
		return toRemoveReplace;
	}

	public Set<TopologyElement> getToEvict() {
		return toEvict;
	}

	public Map<TopologyElement, TopologyElement> getToEvictReplace() {
		return toEvictReplace;
	}

	@Override
	public void clear() {
		super.clear();
		toRemoveReplace.clear();
		toEvict.clear();
		toEvictReplace.clear();
	}

	public String[] getReplicaSets(){
		//the length of the first set is the length of any replicaSet
		String[] replicaSets = new String[topology.get(1).size()];
		for(int i=0;i<topology.get(1).size();i++){
			replicaSets[i] = "Replica Set "+(i+1);
		}
		return replicaSets;
	}

	/**
	 * Returns the first element of the group with that replica set number, or null; the group
	 * itself must exist.
	 */
	public TopologyElement getElement(int dataSpaceGroup,int replicaSet){
		for(TopologyElement element: topology.get(dataSpaceGroup)){
			if(element.getReplicaSet() == replicaSet){
				return element;
			}
		}
		return null;
	}

	@Override
	public void clearChanges() {
		// Pending replacements and evictions are dropped as well as the parent's changes.
		super.clearChanges();
		clear();
	}

	@Override
	public boolean changesPending() {
		return super.changesPending() || !toEvict.isEmpty() || !toRemoveReplace.isEmpty() || !toEvictReplace.isEmpty();
	}
	
	public Set<Element> getElementsInDistMap(){
		Set<Element> elements = new HashSet<Element>();
		// Every topology member is cast to Element, so the map must contain only Element
		// instances.
		for(TopologyElement element: inTopology) {
			elements.add((Element)element);
		}
		return elements;
	}
	
}
