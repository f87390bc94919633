/*
 * Describes a command target: a name matched ignoring case, an availability flag and a data space
 * group.
 */
package oracle.dbtools.raptor.timesten.grid.object;

public interface Executable {

	String getTargetName();
	
	boolean isAvailableForExec();
	
	public default boolean isSameObject(Executable currentObj) {
		return currentObj.getTargetName().equalsIgnoreCase(this.getTargetName());
	};
	
	int getDSG();
	
}
