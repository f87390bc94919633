/*
 * Settings panel with two username/password sub-panels, one for the REST public user and one for
 * the listener user, each placed in a titled section. assignSettings fills both from the model's
 * connection settings, and getSettings writes the passwords back into that same model object.
 * validateInfo checks the sub-panels in order.
 */
package oracle.dbtools.listener.ui;

import java.awt.GridBagLayout;

import javax.swing.JPanel;

import oracle.dbtools.listener.ListenerArb;
import oracle.dbtools.listener.model.ListenerConnectionSettings;
import oracle.dbtools.listener.model.ListenerModel;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.ui.LayoutControl.GBC;

public class ListenerAPEXRESTUsersPanel extends ListenerSettings {
	
	
	ListenerUserPasswdPanel _restPubUserPanel;
	ListenerUserPasswdPanel _listenerUserPanel;
	
	public ListenerAPEXRESTUsersPanel() {

		init();
		
	}

	private void init() {
		
		JPanel panel, restPubPanel, listenerPanel;
		int row;
		
		setLayout(new GridBagLayout());
		
		_restPubUserPanel = new ListenerUserPasswdPanel("APEX_REST_PUBLIC_USER_DESCRIP", false, false);
		
		
		restPubPanel = LayoutControl.GBC.createTitledSubPanel(ListenerArb.getString("APEX_REST_PUBLIC_USER_TITLE"), _restPubUserPanel);
	
		
		
		
		_listenerUserPanel = new ListenerUserPasswdPanel("APEX_LISTENER_DESCRIP", false, false);
		
		
		listenerPanel = LayoutControl.GBC.createTitledSubPanel(ListenerArb.getString("APEX_LISTENER_TITLE"), _listenerUserPanel);
		
	  
        
		row = 0;
		panel = GBC.createPanel();
		panel.add(restPubPanel,	GBC.gbc(0, row, 1, 1, GBC.Inset.SECTION_LINE_START_COMP, GBC.Fill.X, GBC.Spring.X));
		row++;
		panel.add(listenerPanel, GBC.gbc(0, row, 1, 1, GBC.Inset.SECTION_LINE_START_COMP, GBC.Fill.X, GBC.Spring.X));
	
		row++;

		GBC.addVSpring(panel, row);
	
		addSettingsPanel(panel);
	}

	
	/**
	 * Passes the "ORDSConnections" key to initSettings, then fills the panels from _model rather
	 * than directly from node.
	 */
	public void assignSettings(ListenerModel node, ListenerModel parentModel ) {
		
		
		initSettings(node, parentModel, "ORDSConnections");

		assignSettings(_model);
	}

	/**
	 * Does nothing when node or its connection settings is null. Without a parent model both
	 * sub-panels are flagged as global settings; otherwise highlightGlobalValues receives the
	 * parent.
	 */
	public void assignSettings(ListenerModel node ) {

	    if (node != null && node.getConnectionSettings() != null) {

	        ListenerConnectionSettings conSettings = node.getConnectionSettings();
			// assign REST public user and listener user credentials

			_restPubUserPanel.setUsername(conSettings.getRestUserName());
			_restPubUserPanel.setPasswords(conSettings.getRestPassword());
	        
	        _listenerUserPanel.setUsername(conSettings.getListenerUsername());
	        _listenerUserPanel.setPasswords(conSettings.getListenerPassword());
	         
			if (_parentModel != null)
				highlightGlobalValues(_parentModel);
			else {
				_restPubUserPanel.setGlobalSetting(true);
				_listenerUserPanel.setGlobalSetting(true);
			}
	    }
	}
	
	/**
	 * Copies only the two passwords; usernames in the model stay as they were. Returns the same
	 * _model instance it changed, or null when no model is assigned.
	 */
	public ListenerModel getSettings() {
	    
	    if (_model != null && _model.getConnectionSettings() != null) {
	        ListenerConnectionSettings cs = _model.getConnectionSettings();
	 
			cs.setRestPassword(_restPubUserPanel.getPassword());
			cs.setListenerPassword(_listenerUserPanel.getPassword());
			
	    }
	    return _model;
	    
	}

	/**
	 * Stops at the first invalid sub-panel, so only that panel's errors are shown. Both sub-panels
	 * report under the "APEX_REST_USERS_NODE" key.
	 */
	@Override
	public boolean validateInfo() {
		

		
		if (!_restPubUserPanel.validInfo()) {
			
			_restPubUserPanel.showErrors("APEX_REST_USERS_NODE");
			
			return false;
			
		}
		if (!_listenerUserPanel.validInfo()) {
			
			_listenerUserPanel.showErrors("APEX_REST_USERS_NODE");
			
			return false;
			
		}
		
		return true;

	}


}
