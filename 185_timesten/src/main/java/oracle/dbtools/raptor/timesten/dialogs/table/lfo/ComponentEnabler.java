package oracle.dbtools.raptor.timesten.dialogs.table.lfo;

/**
 * Describes an interface implemented by all components that needs enable and disable multiple components inside it. 
 *
 */
public interface ComponentEnabler {

	/**
	 * Enable or disable components
	 * @param enabled true if enabled, false otherwise
	 */
	public void setEnabledComponents(boolean enabled);
}
