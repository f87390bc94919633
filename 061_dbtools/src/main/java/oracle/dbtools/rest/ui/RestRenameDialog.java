/*
 * Dialog that wraps a RestRenamePanel, titled from a resource key and given the original name plus
 * the names already in use. On its action the panel validates: valid input is kept and the dialog
 * disposed, otherwise the panel's joined error text is shown.
 */
package oracle.dbtools.rest.ui;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JPanel;

import oracle.dbtools.rest.RestArb;

public class RestRenameDialog extends RestBaseDialog {

	private RestRenamePanel _renamePanel;

	private String _newName;

	public RestRenameDialog(final String key,
			final String owner,
			final String originalName,
			final List<String> existingNames) {
		super(RestArb.format("RENAME_TITLE", RestArb.getString(key)), owner, true);
		initPanel(key, originalName, existingNames);
	}

	private void initPanel(String key, String origName, List<String> names) {
		_renamePanel = new RestRenamePanel(key, origName, names);
		// The existing names are passed to the constructor and again through setExistingNames.
		_renamePanel.setExistingNames(names);
		setPanel(_renamePanel);
		setDialogDimension(450, 250);
	}

	@Override
	protected JPanel getPanel() {
		return _renamePanel;
	}

	@Override
	public String getObject() {
		return _renamePanel.getValues();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (_renamePanel.validInfo()) {
			_newName = _renamePanel.getValues();
			getDialog().dispose();
		} else {
			String errStr = _renamePanel.getErrorMessage();
			showError(errStr);
		}
	}

	@Override
	public void removeListeners() {
		_renamePanel.removeListeners();
	}
}
