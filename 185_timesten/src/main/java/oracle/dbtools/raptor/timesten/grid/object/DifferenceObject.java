package oracle.dbtools.raptor.timesten.grid.object;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.timesten.Messages;

/**
 * Collects the differences found by the diff methods: objectsChanged and operation are parallel
 * lists, with entry i of one pairing with entry i of the other.
 */
public class DifferenceObject {

	public DifferenceObject(){
		
	}
	
	private List<TTGridObject> objectsChanged = new ArrayList<TTGridObject>();
	
	private List<OperationType> operation = new ArrayList<OperationType>();
	
	/**
	 * The number of differences up to now
	 */
	private int numDiff = 0;
	
	/**
	 * 
	 * When a grid object is edited in either latest or current state, then both states should be shown with the appropriate colors
	 * 
	 * @param object - the object in the latest state (current load)
	 * @param objectToEdit - the other version of the object
	 */
	public void gridObjectEdited(TTGridObject object, TTGridObject objectToEdit) {
		object.setEditedInLatest(true);
		objectToEdit.setEditedInLatest(true);
		objectsChanged.add(object);
		operation.add(OperationType.EDITED);
		numDiff++;
	}
	
	/**
	 * When a grid object is marked for removal, the current state of the object should be shown  with the appropriate color
	 * @param object - the object in the latest state (current load)
	 */
	public void gridObjectRemoved(TTGridObject object) {
		object.setEditedInLatest(true);
		objectsChanged.add(object);
		operation.add(OperationType.REMOVED);
		numDiff++;
	}
	
	/**
	 * When a grid object is marked for addition, the new saved version of the object should be shown with the appropriate color
	 * @param object - the object in the latest state (current load)
	 */
	public void gridObjectAdded(TTGridObject object) {
		// An added object is marked as not applied so it is shown as pending rather than current.
		object.setAppliedToCurrent(false);
		objectsChanged.add(object);
		operation.add(OperationType.ADDED);
		numDiff++;
	}
	
	public int getDiffNumber(){
		return numDiff;
	}
	
	public boolean areDifferences(){
		return numDiff > 0;
	}
	
	public List<TTGridObject> getObjectsChanged(){
		return objectsChanged;
	}
	
	public List<OperationType> getOperation() {
		return operation;
	}
    
    public static enum OperationType{
    	ADDED,
    	REMOVED,
    	EDITED;
    	
    	/**
    	 * The switch covers every constant, so the final null is never reached.
    	 */
    	public String toString(){
    		switch (this){
    		case ADDED:
    			return Messages.getString("TimesTenGrid.ObjDiffAdded");
    		case REMOVED:
    			return Messages.getString("TimesTenGrid.ObjDiffRemoved");
    		case EDITED:
    			return Messages.getString("TimesTenGrid.ObjDiffEdited");
    		}
    		return null;
    	}
    }
    
}
