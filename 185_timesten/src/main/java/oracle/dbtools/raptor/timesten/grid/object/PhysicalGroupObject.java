/*
 * Represents a named physical group of the grid. diff compares it with another group and reports a
 * rename to a DifferenceObject. updateSuggestions and the static getter share the "physicalGroups"
 * suggestion key. deleteObject sends a physical delete command with the group name through a
 * BasicDeletable.
 */
package oracle.dbtools.raptor.timesten.grid.object;

import java.text.MessageFormat;
import java.util.List;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.BasicDeletable;
import oracle.dbtools.raptor.timesten.grid.Deletable;
import oracle.dbtools.raptor.timesten.grid.GridCommand;
import oracle.dbtools.raptor.timesten.grid.navigator.TTGridRootNode;

/**
 * A node to represent a physical group in the grid
 */
public class PhysicalGroupObject extends TTGridObject implements Deletable{

	public PhysicalGroupObject(String name) {
		this.name=name;
	}

	@Override
	public String getObjectType() {
		return Messages.getString("TimesTenGrid.PhysicalGroupObjectName");
	}

	/**
	 * Both groups are marked as applied, and an edit is reported only when the names differ
	 * ignoring case, so "PG1" against "pg1" reports nothing.
	 */
	public void diff(DifferenceObject difference, PhysicalGroupObject other) {
		other.setAppliedToCurrent(true);
		setAppliedToCurrent(true);
		if(!(this.name.equalsIgnoreCase(other.getName()))) {
			difference.gridObjectEdited(other, this);
		}		
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * This overloads rather than overrides equals(Object), so it is picked only when the
	 * argument's static type is PhysicalGroupObject, and it compares names ignoring case.
	 */
	public boolean equals(PhysicalGroupObject object) {
		return object.getName().equalsIgnoreCase(this.getName());
	}
	
	public void updateSuggestions() {
		TTGridRootNode.getStorage().saveSuggestion("physicalGroups", getName());
	}
	
	public static List<String> getPhysicalGroupNameSuggestions() {
		return TTGridRootNode.getStorage().getSuggestion("physicalGroups");
	}

	@Override
	public void deleteObject(Runnable runnable) {
		BasicDeletable deletable = new BasicDeletable();
		deletable.setCmd(GridCommand.PHYSICAL_DELETE);
		deletable.setCmdArgs(name);
		
		deletable.setDeleteMsg(Messages.getString("TimesTenGrid.physicalGroupDelete"));
		deletable.setDeletingObjMsg(MessageFormat.format(Messages.getString("TimesTenGrid.physicalGroupDeleting"), name));
		// The progress message and the model message use the same message key.
		deletable.setDeletingFromModelMsg(MessageFormat.format(Messages.getString("TimesTenGrid.physicalGroupDeleting"), name));
		deletable.setDeleteCancelMsg(Messages.getString("TimesTenGrid.physicalGroupDeleteCancelled"));
		
		deletable.deleteObject(runnable);		
	}
}
