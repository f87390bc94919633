/*
 * Holds one slot of a distribution map: the instance placed in it, its replica set, its state and
 * last-change details, and flags that say whether it is in the current or previous map or set to
 * be added or removed in the next one. It implements TopologyElement, so topology code can query
 * it. Its data space group comes from the instance's host, and its answers about being applied, to
 * be added or to be removed come from those flags. clear resets every field, and the constructor
 * calls it.
 */
package oracle.dbtools.raptor.timesten.grid.object;

import java.util.Date;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.topology.TopologyElement;

public class Element implements TopologyElement {

    /**
     * The state of this element
     */
    private String state;
    private Date lastChangeEnd;
    private Date lastChangeStart;

    /**
     * The code of the last change of this element
     */
    private String lastChangeCode;

    /**
     * The attached Instance to this element
     */
    private InstanceObject instance;
    /**
     * The message associated with this element
     */
    private String message;
    /**
     * The replicaSet where this element resides
     */
    private int    replicaSet;
    
    private boolean inCurrentDistMap;
    private boolean inPreviousDistMap;
    private boolean addInNextDistMap;
    
    private boolean removeInNextDistMap;
    
    /**
     * Is -1 after clear until setId assigns a value.
     */
    private int id;
    
    public Element() {
        clear();
    }
    
    public void clear() {
        // Setting state to a non-null text keeps the string comparisons in isAddableToTopology
        // from failing, unless setState(null) is called later.
        state = Messages.getString("TimesTen.common.unknown");
        lastChangeEnd = null;
        lastChangeStart = null;
        lastChangeCode = null;
        message = "";
        instance = null;
        // Zero means no replica set, because hasRS is true only for positive values.
        replicaSet = 0;
        removeInNextDistMap = false;
        addInNextDistMap = false;
        inPreviousDistMap = false;
        inCurrentDistMap = false;
        id = -1;
    }
    
	public boolean isInCurrentDistMap() {
		return inCurrentDistMap;
	}

	public void setInCurrentDistMap(boolean inCurrentDistMap) {
		this.inCurrentDistMap = inCurrentDistMap;
	}

	public boolean isInPreviousDistMap() {
		return inPreviousDistMap;
	}

	public void setInPreviousDistMap(boolean inPreviousDistMap) {
		this.inPreviousDistMap = inPreviousDistMap;
	}

	public boolean isAddInNextDistMap() {
		return addInNextDistMap;
	}

	public void setAddInNextDistMap(boolean addInNextDistMap) {
		this.addInNextDistMap = addInNextDistMap;
	}

	public boolean isRemoveInNextDistMap() {
		return removeInNextDistMap;
	}

	public void setRemoveInNextDistMap(boolean removeInNextDistMap) {
		this.removeInNextDistMap = removeInNextDistMap;
	}

	public String getLastChangeCode() {
		return lastChangeCode;
	}

	public void setReplicaSet(int replicaSet){
        this.replicaSet = replicaSet;
    }
    
    @Override
    public int getReplicaSet(){
        return replicaSet;
    }

    
    public void setInstance(InstanceObject instance){
        this.instance = instance;
    }

    public InstanceObject getInstance(){
        return instance;
    }

    @Override
    public int getDataSpaceGroup(){
        // An element with no instance reports data space group 0.
        if (instance == null){
            return 0;
        }
        else {
            return instance.getHost().getDataSpaceGroup();
        }
    }

    public void setLastChangeCode(String lastChangeCode) {
        this.lastChangeCode = lastChangeCode;
    }

    public Date getLastChangeStart() {
        return lastChangeStart;
    }

    public void setLastChangeStart(Date lastChangeStart) {
        this.lastChangeStart = lastChangeStart;
    }

    public Date getLastChangeEnd() {
        return lastChangeEnd;
    }

    public void setLastChangeEnd(Date lastChangeEnd) {
        this.lastChangeEnd = lastChangeEnd;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String msg) {
        this.message = msg;
    }

    @Override
    public String toString(){
        
        // An element with no instance prints as an empty string.
        if (instance != null){
            return instance.toString();
        }
        
        return "";
    }

    @Override
    public boolean isAppliedInTopology() {
        return isInCurrentDistMap();
    }

    @Override
    public boolean hasRS() {
        return replicaSet > 0;
    }

    @Override
    public boolean hasDSG() {
        // Always true, even with no instance, when the group is reported as 0.
        return true;
    }

    @Override
    public boolean isMarkedToBeAdded() {
        return isAddInNextDistMap();
    }

    @Override
    public boolean isMarkedToBeRemoved() {
        return isRemoveInNextDistMap();
    }

    @Override
    public boolean isAddableToTopology() {
        // Only the states CreateFailed and Uncreated block adding, and they are compared without
        // regard to case, so "createfailed" also returns false.
        return !state.equalsIgnoreCase("CreateFailed") && !state.equalsIgnoreCase("Uncreated");
    }

    @Override
    public boolean isSameElement(String fullName) {
        // Needs an instance and throws if there is none; the full name is compared exactly, with
        // case counted.
        return getInstance().getFullName().equals(fullName);
    }

    @Override
    public String getFailStateMessage() {
        // The failure message is the raw state text.
        return state;
    }

    @Override
    public boolean isRemovableAfterApply() {
        return true;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

}
