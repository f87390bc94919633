/*
 * Lets a caller enable or disable a set of components at once.
 */
package oracle.dbtools.raptor.timesten.dialogs.table.load;

public interface ComponentEnabler
{
	public void setEnabledComponents( boolean iFlag );
}
