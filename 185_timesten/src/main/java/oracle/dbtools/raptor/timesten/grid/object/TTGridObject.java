/*
 * Base for grid objects, holding the name, a GUID and two flags used while comparing grid models.
 * Subclasses must supply a localized object type.
 */
package oracle.dbtools.raptor.timesten.grid.object;

/**
 * An abstract class that represents an object in the grid e.g. A Site, Host, Instance ect...
 */
public abstract class TTGridObject 
{
	protected String name;
	protected String GUID;
	/**
	 * The diff methods set this to true on both objects they compare.
	 */
	protected boolean appliedToCurrent;
	protected boolean editedInLatest = false;
    
	public boolean isAppliedToCurrent() {
		return appliedToCurrent;
	}

	public void setAppliedToCurrent(boolean appliedToCurrent) {
		this.appliedToCurrent = appliedToCurrent;
	}
	
	
	public boolean isEditedInLatest() {
		return editedInLatest;
	}

	public void setEditedInLatest(boolean editedInLatest) {
		this.editedInLatest = editedInLatest;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() 
	{
		return this.name;
	}

	public String getGUID() {
		return GUID;
	}

	public void setGUID(String guid) {
		GUID = guid;
	}
	
	public abstract String getObjectType();
	
	/**
	 * Returns null unless a subclass overrides it, as InstanceObject does.
	 */
	public String getFullName() {
		return null;
	}

}
