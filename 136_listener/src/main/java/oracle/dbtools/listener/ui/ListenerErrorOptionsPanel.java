/*
 * Settings panel with two check boxes that mirror the display-errors and keep-errors flags of a
 * ListenerModel's report settings. assignSettings(model, parentModel) binds the models under
 * ENVIRONMENT and then fills the boxes; getSettings copies the boxes back; isGlobalSettingsChange
 * compares them with _model only when there is no parent model. The boxes sit in a titled box,
 * inside a settings panel, inside an outer panel handed to addSettingsPanel.
 */
package oracle.dbtools.listener.ui;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import oracle.dbtools.listener.ListenerArb;
import oracle.dbtools.listener.model.ListenerModel;
import oracle.dbtools.listener.model.ListenerReportSettings;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.ide.util.ResourceUtils;

public class ListenerErrorOptionsPanel extends ListenerSettings {
	// Error reporting
	private JCheckBox _displayErrMessages, _keepErrMessages;
	
	public ListenerErrorOptionsPanel(){
		init();
	}
	
	/**
	 * Each nesting level ends with glue of weight 1, so spare space collects below the check boxes
	 * instead of stretching them.
	 */
	private void init(){
		this.setLayout(new GridBagLayout());
		
		_displayErrMessages = new JCheckBox();
		_keepErrMessages = new JCheckBox();
		
		ResourceUtils.resButton(_displayErrMessages, ListenerArb.getString("ERROR_MSG_BROWSER"));
		ResourceUtils.resButton(_keepErrMessages, ListenerArb.getString("KEEP_RECENT_ERR_MSGS"));
		
		
		int row = 0;
		JPanel errorReportingPanel = new JPanel(new GridBagLayout());
		errorReportingPanel.add(_displayErrMessages, new GridBagConstraints(0, row, 2, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(8,8,8,8), 0, 0));
		row++;
		errorReportingPanel.add(_keepErrMessages, new GridBagConstraints(0, row, 2, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(6,8,8,8), 0, 0));
		
		Component glue = Box.createGlue();
		row++;
		// Glue in row 2 absorbs spare space inside the titled box.
		errorReportingPanel.add(glue, new GridBagConstraints(1, row, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0));

		UIUtils.makeTitledBorder(errorReportingPanel, ListenerArb.getString("ERROR_REPORTING"));
		
		JPanel settingsPanel = new JPanel(new GridBagLayout());
		
		int gridx2 = 0;
		int gridy2 = 0;
		
		// gridy2 becomes 1 before use; as the only row here, it still sits at the top.
		gridy2++;
		settingsPanel.add(errorReportingPanel, new GridBagConstraints(gridx2, gridy2, 1, 1, 1, 0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(8,8,0,8), 0, 0));
		
		
		
		JPanel panel = new JPanel(new GridBagLayout());
		
		int destinationRow = 0;
		panel.add(settingsPanel, new GridBagConstraints(0, destinationRow, 2, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(8,8,8,8), 0, 0));
		
		Component glue2 = Box.createGlue();
		// ++destinationRow puts the glue at row 1, directly under the settings panel.
		panel.add(glue2, new GridBagConstraints(0, ++destinationRow, 2, 2, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0));
		
		addSettingsPanel(panel);
	}

	@Override
	public void assignSettings(ListenerModel model, ListenerModel parentModel) {
		initSettings(model, parentModel, ListenerConstants.ENVIRONMENT);
		assignSettings(_model);
	}

	@Override
	public void assignSettings(ListenerModel model) {
		// With a null model or null report settings, the check boxes keep their current state.
		if (model != null && model.getReportSettings() != null){
			ListenerReportSettings reportSettings = model.getReportSettings();
			
			_displayErrMessages.setSelected(reportSettings.isDisplayErrorMessages());
			_keepErrMessages.setSelected(reportSettings.isKeepErrorMessages());
			
			if (_parentModel != null){
				highlightGlobalValues(_parentModel);
			}
		}
	}

	@Override
	public ListenerModel getSettings() {
		if (_model != null && _model.getReportSettings() != null){
			ListenerReportSettings reportSettings = _model.getReportSettings();
		
			reportSettings.setDisplayErrorMessages(_displayErrMessages.isSelected());
			reportSettings.setKeepErrorMessages(_keepErrMessages.isSelected());
		}
		return _model;
	}

	@Override
	public void highlightGlobalValues(ListenerModel parentModel) {
		// The parent's report settings are used without a null check, so they must exist.
		ListenerReportSettings reportSettings = parentModel.getReportSettings();
		
		updateCheckBoxHandler(_displayErrMessages, reportSettings.isDisplayErrorMessages());
		updateCheckBoxHandler(_keepErrMessages, reportSettings.isKeepErrorMessages());
	}
	
	@Override
	public boolean isGlobalSettingsChange() {
		boolean isGlobalSettingChange = false;
		
		if (_parentModel == null){
			ListenerReportSettings reportSettings = _model.getReportSettings();
			
			if (_displayErrMessages.isSelected() != reportSettings.isDisplayErrorMessages()){
				return true;
			}
			if (_keepErrMessages.isSelected() != reportSettings.isKeepErrorMessages()){
				return true;
			}
		}
		
		return isGlobalSettingChange;
	}
}
