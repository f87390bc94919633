/*
 * Builds the form for a REST privilege: name, label and description fields, a comments field only
 * for CDB, a shuttle for roles, and tabs for protected modules and URI patterns. The constructor
 * fills the controls from an existing privilege or leaves them empty. validInfo collects error
 * messages that getErrorMessage joins. getValues writes the controls back into the privilege, and
 * valuesChanged compares them with a given privilege. getErrorMessage reads the message list that
 * validInfo fills, so validation has to run first.
 */
package oracle.dbtools.rest.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import oracle.dbtools.common.ddl.DDLResources;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.ui.panels.ShuttlePanel;
import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.model.RestPrivilege;
import oracle.dbtools.rest.utils.RestPrivilegeURIPattern;
import oracle.dbtools.rest.utils.RestUtils;
import oracle.ide.util.ResourceUtils;

public class RestSecurityPanel extends JPanel {

	private JTextField _name;
	private JTextField _label;
	private JTextField _descrip;
	private JTextField _comments;
	private ShuttlePanel _shuttleModules;
	private ShuttlePanel _shuttleRoles;
	private RestTablePanel _uriPatterns;
	/**
	 * The privilege being edited, or null in create mode until getValues creates one; getValues
	 * writes into this same object.
	 */
	private RestPrivilege _security;
	/**
	 * Rebuilt on each validInfo call, so it holds only the errors from the latest validation.
	 */
	private List<String> _errMsg;
	private List<String> _existingNames;
	/**
	 * Edit mode disables the name field and skips the initial focus request.
	 */
	private boolean _edit;
	/**
	 * Controls whether the comments field is shown and whether it counts in valuesChanged.
	 */
	private boolean _isCDB;

	public RestSecurityPanel(RestPrivilege sec, List<String> roles, List<String> selModules, boolean isEdit, boolean isCDB) {
		_security = sec;
		_edit = isEdit;
		_isCDB = isCDB;
		// Components must exist before createPanel lays them out, which is why
		// initializeComponents runs at its start.
		createPanel(roles, selModules);
	}
	
	
	private void initializeComponents(List<String> roles, List<String> selModules) {
		_name = new JTextField();
		_label = new JTextField();
		_descrip = new JTextField();
		_comments = new JTextField();
		_shuttleRoles = new ShuttlePanel();
		_shuttleModules = new ShuttlePanel();

		if(_security != null) {
			_name.setText(_security.getName());
			_label.setText(_security.getTitle());
			_descrip.setText(_security.getDescription());
			_comments.setText(_security.getComments());
			// Each shuttle's available side is the offered list minus what the privilege already
			// has, so an item never appears on both sides.
			_shuttleRoles.setLists(getSourceList(roles, _security.getRoles()), _security.getRoles());
			_shuttleModules.setLists(getSourceList(selModules, _security.getModules()), _security.getModules());
		} else {
			// In create mode everything offered starts on the available side and nothing is
			// selected.
			_shuttleRoles.setLists(roles, null);		
			_shuttleModules.setLists(selModules, null);
		}
		
		// Starts from the privilege's URI patterns, or an empty table when there is no privilege.
		_uriPatterns = new RestTablePanel(RestArb.getString("SEC_PROTECT_RESOURCES_DESC"), null, _security != null ? _security.getURIPatterns() : null);
		
		if(!_edit) {
			_name.requestFocusInWindow(); // give focus to the name field so the user can type without having to focus on the field
		}	
	}
	
	/**
	 * Returns the items of sourceList not in targetList, keeping their order. Example: source [A,
	 * B, C], target [B] gives [A, C]. A null source gives null, and a null target returns the
	 * source list object itself rather than a copy.
	 */
	private List<String> getSourceList(List<String> sourceList, List<String> targetList) {
		List<String> diff = new ArrayList<String>();

		if(sourceList == null) {
			return null;
		} else if(targetList == null) {
			return sourceList;
		} else {
			for (String temp : sourceList)
			{	
				// contains uses equals, so the match is case-sensitive and exact.
				if(!targetList.contains(temp)) {
					diff.add(temp);
				}
			}
		}
		
		return diff;
	}
	
	private void createPanel(List<String> roles, List<String> selModules) {	
		initializeComponents(roles, selModules);
		
		this.setLayout(new GridBagLayout());
		
		JLabel nameLabel = new JLabel();
		JLabel labelLabel = new JLabel();
		JLabel descripLabel = new JLabel();
		JLabel allGroupslabel = new JLabel(RestArb.getString("SEC_AVAIL_GROUPS"));
		JLabel selGroupslabel = new JLabel(RestArb.getString("SEC_SELECTED_GROUPS"));
		JLabel allModuleslabel = new JLabel(RestArb.getString("SEC_AVAIL_MODULES"));
		JLabel selModuleslabel = new JLabel(RestArb.getString("SEC_SELECTED_MODULES"));

		// Binds each label to its control with its localized text.
		ResourceUtils.resLabel(nameLabel, _name, RestArb.getString("SEC_NAME"));
		ResourceUtils.resLabel(labelLabel, _label, RestArb.getString("SEC_LABEL"));
		ResourceUtils.resLabel(descripLabel, _descrip, RestArb.getString("SEC_DESCRIP"));
		ResourceUtils.resLabel(allGroupslabel, _shuttleRoles, RestArb.getString("SEC_AVAIL_GROUPS"));
		ResourceUtils.resLabel(allModuleslabel, _shuttleModules, RestArb.getString("SEC_AVAIL_MODULES"));

		// ********* Info Panel *********
		int infoIndex = 0;
		JPanel infoPanel = new JPanel(new GridBagLayout());
		infoPanel.add(nameLabel, new GridBagConstraints(0, infoIndex, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 8, 0, 6), 0, 0));
		infoPanel.add(_name, new GridBagConstraints(1, infoIndex, 1, 1, 1.0, 0.5, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 8), 0, 0));	
		infoIndex++;
		infoPanel.add(labelLabel, new GridBagConstraints(0, infoIndex, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(3, 8, 0, 6), 0, 0));
		infoPanel.add(_label, new GridBagConstraints(1, infoIndex, 1, 1, 0.5, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(3, 0, 0, 8), 0, 0));
		infoIndex++;
		infoPanel.add(descripLabel, new GridBagConstraints(0, infoIndex, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(3, 8, 0, 6), 0, 0));
		infoPanel.add(_descrip, new GridBagConstraints(1, infoIndex, 1, 1, 0.5, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(3, 0, 0, 8), 0, 0));

		// The comments row is added only for CDB; otherwise _comments still exists and getValues
		// copies its empty text.
		if(_isCDB) {
			JLabel commentsLabel = new JLabel();
			ResourceUtils.resLabel(commentsLabel, _comments, DDLResources.getString("GEN_COMMENTS"));
			infoIndex++;
			infoPanel.add(commentsLabel, new GridBagConstraints(0, infoIndex, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(3, 8, 0, 6), 0, 0));
			infoPanel.add(_comments, new GridBagConstraints(1, infoIndex, 1, 1, 0.5, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(3, 0, 0, 8), 0, 0));
		}
		
		// A privilege's name cannot be changed while editing.
		if(_edit) {
			_name.setEnabled(false);
		}
		
		// ********* Group Lists Panel *********
		int allGroupsIndex = 0;
		// Header row: available-roles caption on the left, selected-roles caption on the right,
		// with glue between to push them apart.
		JPanel allGroupsHeader = new JPanel(new GridBagLayout());
		allGroupsHeader.add(allGroupslabel, new GridBagConstraints(0, allGroupsIndex, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 8, 0, 0), 0, 0));
		allGroupsHeader.add(Box.createHorizontalGlue(), new GridBagConstraints(1, allGroupsIndex, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 0, 0, 0), 0, 0));
		allGroupsHeader.add(selGroupslabel, new GridBagConstraints(2, allGroupsIndex, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(3, 0, 0, 8), 0, 0));

		allGroupsIndex = 0;
		JPanel allGroupsPanel = new JPanel(new GridBagLayout());
		allGroupsPanel.add(allGroupsHeader, new GridBagConstraints(0, allGroupsIndex, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		JPanel shuttleRoleLists = _shuttleRoles.getPanel();
		allGroupsIndex++;
		allGroupsPanel.add(shuttleRoleLists, new GridBagConstraints(0, allGroupsIndex, 1, 1, 1.0, 0.5, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets(0, 8, 0, 8), 0, 0));		
		allGroupsIndex++;
		// The vertical spring below the shuttle takes up any extra height in this panel.
		LayoutControl.GBC.addVSpring(allGroupsPanel, allGroupsIndex);

		// ********* Modules Lists Panel *********
		int allModulesIndex = 0;
		JPanel allModulesHeader = new JPanel(new GridBagLayout());
		allModulesHeader.add(allModuleslabel, new GridBagConstraints(0, allModulesIndex, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(8, 8, 0, 0), 0, 0));
		allModulesHeader.add(Box.createHorizontalGlue(), new GridBagConstraints(1, allModulesIndex, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(8, 0, 0, 0), 0, 0));
		allModulesHeader.add(selModuleslabel, new GridBagConstraints(2, allModulesIndex, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(8, 0, 0, 8), 0, 0));

		allModulesIndex = 0;
		JPanel allModulesPanel = new JPanel(new GridBagLayout());
		allModulesPanel.add(allModulesHeader, new GridBagConstraints(0, allModulesIndex, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		JPanel shuttleModuleLists = _shuttleModules.getPanel();
		allModulesIndex++;
		// Same layout as the roles block, with a smaller vertical weight (0.25 against 0.5).
		allModulesPanel.add(shuttleModuleLists, new GridBagConstraints(0, allModulesIndex, 1, 1, 1.0, 0.25, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets(0, 8, 0, 8), 0, 0));
		allModulesIndex++;
		LayoutControl.GBC.addVSpring(allModulesPanel, allModulesIndex);

		// ********* URI Patterns Panel *********
		int uriPatternsIndex = 0;
		JPanel uriPatternsPanel = new JPanel(new GridBagLayout());
		// The row index starts at 1, so the table sits in row 1 with glue below it in row 2.
		uriPatternsIndex++;
		JPanel uriPatternsTable = _uriPatterns;
		uriPatternsPanel.add(uriPatternsTable, new GridBagConstraints(0, uriPatternsIndex, 1, 4, 1.0, 0.25, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		uriPatternsIndex++;
		uriPatternsPanel.add(Box.createGlue(), new GridBagConstraints(0, uriPatternsIndex, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		
		// Create tab panel
		JTabbedPane tabPane = new JTabbedPane();
		tabPane.addTab(RestArb.getString("SEC_PROTECT_MODULES"), allModulesPanel);
		tabPane.addTab(RestArb.getString("SEC_PROTECT_RESOURCES"), uriPatternsPanel);
		
		// ********* Add panels to main panel *********
	
		int mainIndex = 0;
		// Vertical weights 0.1, 1.0 and 0.25 give most of the extra height to the roles block and
		// least to the info fields.
		add(infoPanel, new GridBagConstraints(0, mainIndex, 1, 1, 1.0, 0.1, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		mainIndex++;
		add(allGroupsPanel, new GridBagConstraints(0, mainIndex, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets(8, 0, 0, 0), 0, 0));
		mainIndex++;
		add(tabPane, new GridBagConstraints(0, mainIndex, 1, 1, 1.0, 0.25, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets(8, 8, 0, 8), 0, 0));
	}
	
	/**
	 * Returns true if valid information was entered on the dialog.
	 * @return
	 */
	public boolean validInfo() {
		if(_errMsg == null) {
			_errMsg = new ArrayList<String>();
		} else {
			_errMsg.clear();
		}
		
		if(RestUtils.emptyValue(_name.getText())) {
			setErrorMessage(RestArb.format("VALUE_REQUIRED", RestArb.getString("LABEL_SEC_NAME")));
			_name.requestFocusInWindow();
		} else if(isExistName(_name.getText())) {
			setErrorMessage(RestArb.format("VALUE_ALREADY_EXIST", RestArb.getString("LABEL_SEC_NAME")));
			_name.requestFocusInWindow();
		}
		
		int errCount = 0;
		// getValues on the table already trims and drops blank rows, so only entered patterns are
		// checked.
		for (String uri : _uriPatterns.getValues()) {
			if(uri != null && !uri.isEmpty()) {
				try {
					RestPrivilegeURIPattern.validateURIPattern(uri);
				} catch(Exception e) {
					errCount++;
					setErrorMessage(RestArb.format("SEC_URI_SYNTAX_ERROR", uri, e.getMessage()));
				}
			}
		}
		// The help text is added once after all pattern errors, not once per pattern.
		if(errCount > 0) {
			setErrorMessage(RestArb.getString("SEC_HELP_URI"));
			_uriPatterns.requestFocusInWindow();
		}
		
		return _errMsg.size() == 0 ? true : false;
	}

	
	/**
	 * Returns the REST Privilege object constructed form this dialog
	 * @return
	 */
	public RestPrivilege getValues() {
		if(_security == null) {
			_security = new RestPrivilege();
		}
		
		_security.setName(_name.getText());
		_security.setTitle(_label.getText());
		_security.setDescription(_descrip.getText());
		_security.setComments(_comments.getText());
		_security.setRoles(_shuttleRoles.getSelected());
		_security.setModules(_shuttleModules.getSelected());
		
		// Reading the table values first commits any cell still being edited.
		_security.setURIPatterns(_uriPatterns.getValues());
		return _security;
	}
	
	/**
	 * Joins the messages from the last validation, each followed by a newline; with no errors it
	 * returns an empty string.
	 */
	public String getErrorMessage() {
		StringBuffer errMsg = new StringBuffer();
		for (String msg : _errMsg)
		{
			errMsg.append(msg).append("\n");
		}
		return errMsg.toString();
	}
	
	/**
	 * Creates the list on demand, so messages can be added even before validInfo has created it.
	 */
	private void setErrorMessage(String msg) {
		if(_errMsg == null) {
			_errMsg = new ArrayList<String>();
		}
		_errMsg.add(msg);
	}
	
	public void setExistingNames(List<String> list) {
		_existingNames = list;
	}
	
	/**
	 * Exact, case-sensitive lookup in the caller's list; with no list or an empty one, every name
	 * counts as new.
	 */
	public boolean isExistName(String name) {
		return _existingNames != null && !_existingNames.isEmpty() ? _existingNames.contains(name) : false;
	}
	
	/**
	 * Compares the controls with the given privilege, stopping at the first difference. The name
	 * is not compared. Comments count only for CDB, since that field is hidden otherwise. A null
	 * privilege always gives false.
	 */
	public boolean valuesChanged(RestPrivilege temp) {
		if(temp != null) {
			if(valuesDifferent(temp.getTitle(), _label.getText())) {
				return true;
			}
			if(valuesDifferent(temp.getDescription(), _descrip.getText())) {
				return true;
			}
			if(_isCDB && valuesDifferent(temp.getComments(), _comments.getText())) {
				return true;
			}
			if(valuesDifferent(temp.getRoles(), _shuttleRoles.getSelected())) {
				return true;
			}
			if(valuesDifferent(temp.getModules(), _shuttleModules.getSelected())) {
				return true;
			}
			if(valuesDifferent(temp.getURIPatterns(), _uriPatterns.getValues())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Null and empty count as equal, so a privilege with no title and an empty label field is
	 * unchanged.
	 */
	private boolean valuesDifferent(String string1, String string2) {
		string1 = string1 != null ? string1 : "";
		string2 = string2 != null ? string2 : "";
		
		return !string1.equals(string2)? true : false;
	}
	
	/**
	 * Compares the lists as comma-joined strings, so null equals empty and order matters: [A, B]
	 * differs from [B, A].
	 */
	private boolean valuesDifferent(List<String> list1, List<String> list2) {
		String array1 = formatCommaDelimited(list1);
		String array2 = formatCommaDelimited(list2);
		
		return !array1.equals(array2) ? true : false;
	}
	
	/**
	 * Example: [x, y, z] becomes "x,y,z"; null or empty becomes "".
	 */
	private String formatCommaDelimited(List<String> items) {
		if(items == null || items.isEmpty()) {
			return "";
		}
		
		StringBuilder builder = new StringBuilder();

        for (int i = 0; i < items.size(); i++) {
            if (i == 0) {
                builder.append(items.get(i)); // first item goes without a separator
            } else {
                builder.append(",").append(items.get(i));
            }
        }

        return builder.toString();
	}
	
}
