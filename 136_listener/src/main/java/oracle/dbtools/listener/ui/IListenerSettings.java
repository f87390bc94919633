/*
 * Declares what a listener settings panel provides: loading a model with its parent model,
 * returning the edited model, resetting, updating, validating and global-value checks.
 */
package oracle.dbtools.listener.ui;

import oracle.dbtools.listener.model.ListenerModel;

public interface IListenerSettings {
	
    public void assignSettings(ListenerModel node, ListenerModel parentModel);
    
    public ListenerModel getSettings();
    
    public boolean resetSettings();
    
    public boolean updateSettings();
    
    public void highlightGlobalValues();
    
    public boolean isGlobalSettingsChange();
    
    public String getType();

	public boolean validateInfo();
}
