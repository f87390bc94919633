/*
 * Wraps the privilege editor panel in a base dialog. Construction merges a class-wide list of
 * internal roles with the caller's roles and builds the panel. The OK action keeps the dialog open
 * and shows the panel's errors until validation passes, and getObject then reads the privilege
 * back from the panel. The internal roles are static, so setInternalRoles affects every dialog
 * built afterwards but not one already open.
 */
package oracle.dbtools.rest.ui;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.model.RestPrivilege;

public class RestSecurityDialog extends RestBaseDialog {

	private RestSecurityPanel _securityPanel;
	private RestPrivilege _origSecurity;
	/**
	 * Shared by all instances; it is assigned only through setInternalRoles and read only while a
	 * dialog is being constructed.
	 */
	private static List<String> _internalRoles = null;
	
	/**
	 * Create mode: no existing privilege, not an edit, so the name field stays editable.
	 */
	public RestSecurityDialog(List<String> existingNames, List<String> roles, List<String> selModules, boolean isCDB) {
		this(null, existingNames, roles, selModules, false, isCDB);
	}
	
	public RestSecurityDialog(RestPrivilege sec, List<String> existingNames, List<String> roles, List<String> selModules) {
		this(sec, existingNames, roles, selModules, false, false);
	}
	
	public RestSecurityDialog(RestPrivilege sec, List<String> existingNames, List<String> roles, List<String> selModules, boolean isEdit, boolean isCDB) {
		super(RestArb.getString("LABEL_PRIVILEGE"), "f1_rest_privilege_html");
		_origSecurity = sec;
		initPanel(sec, existingNames, roles, selModules, isEdit, isCDB);
	}
	
	private void initPanel(RestPrivilege sec, List<String> existingNames, List<String> roles, List<String> selModules, boolean isEdit, boolean isCDB) {
		
		// Internal roles come first in the offered list, then the caller's roles; duplicates
		// between the two are not removed.
		List<String> comboRoles = new ArrayList<String>();
		if(_internalRoles != null) {
			comboRoles.addAll(_internalRoles);
		}
		if(roles != null) {
			comboRoles.addAll(roles);
		}
		_securityPanel = new RestSecurityPanel(sec, comboRoles, selModules, isEdit, isCDB);
		_securityPanel.setExistingNames(existingNames);
		
		setPanel(_securityPanel);
		setDialogDimension(650, 600);
	}
	
	@Override
	protected JPanel getPanel() {
		return _securityPanel;
	}

	@Override
	public RestPrivilege getObject() {
		// When editing, this returns the same object passed to the constructor, updated in place
		// with the control values.
		return _securityPanel.getValues();
	}
		
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Only a valid form closes the dialog; otherwise every collected message is shown and the
		// user stays on the form.
		if(_securityPanel.validInfo()) {
			getDialog().dispose();
		} else {
			showError(_securityPanel.getErrorMessage());
		}
	}
	
	/**
	 * Checks to see if any relevant fields have changed.  If so, return true
	 * so that the user is prompted that changes will be lost.
	 * @return
	 */
	@Override
	public boolean valuesChanged() {
		// With no original privilege, as in create mode, the panel comparison answers false, so
		// closing never prompts about lost changes.
		return _securityPanel != null ? _securityPanel.valuesChanged(_origSecurity) : false;
	}

	public static boolean internalRolesExists() {
		return _internalRoles != null && !_internalRoles.isEmpty() ? true:false;
	}
	
	public static void setInternalRoles(List<String> roles) {
		_internalRoles = roles;
	}

}
