/*
 * Runs a one-page dialog that asks for a name and description and, once the name passes
 * validation, keeps the trimmed values for a later assignValues(model) call. runDialog builds a
 * fresh dialog with init, runs it through the wizard launcher and disposes it afterwards.
 * actionPerformed, registered on the dialog, validates the input and either stores the values and
 * closes the dialog or shows an error. assignValues(model) must follow a run in which the values
 * were stored; otherwise it writes a null name and description.
 */
package oracle.dbtools.listener.ui;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.listener.ListenerArb;
import oracle.dbtools.listener.model.ListenerModel;
import oracle.ide.Ide;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.help.HelpSystem;
import oracle.ide.util.IdeUtil;
import oracle.javatools.dialogs.MessageDialog;

public class ListenerNewAdminDialog implements ActionListener {

	private JEWTDialog _adminDialog;
	private ListenerNamePanel _panel;

	private String _name;
	private String _descrip;

	private String _title;
	private String _errMsg;

	/**
	 * Creates the dialog with the given title
	 */
	public ListenerNewAdminDialog(String title) {
		_title = title;
	}

	/**
	 * Builds the dialog
	 */
	private void init() {
		int height = 0;
		int width = 0;

		_panel = new ListenerNamePanel();

		// Adding Help Support goes here
		HelpSystem.getHelpSystem().registerTopic(_panel, "f1_listenernewadmin_html"); // NOI18N

		// 14 is the dialog's button mask
		_adminDialog = OnePageWizardDialogFactory.createJEWTDialog(_panel, null, _title, 14);
		_adminDialog.addActionListener(this);

		// calculation dimension dialog goes here
		height = (int) _adminDialog.getPreferredSize().getHeight();
		// The width gets 100 extra pixels over the preferred size, and that size with the
		// preferred height becomes the minimum.
		width = (int) _adminDialog.getPreferredSize().getWidth() + 100;

		_adminDialog.setMinimumSize(new Dimension(width, height));

		IdeUtil.centerWindow(Ide.getMainWindow(), _adminDialog);
	}

	private boolean validInfo() {

		// Name must be filled.
		if (_panel.getName() == null || _panel.getName().isEmpty() || _panel.getName().trim().length() == 0) {
			_errMsg = ListenerArb.getString("ADMIN_ERR_NAME_REQUIRED");
			return false;
		}

		return true;
	}

	private void assignValues() {
		_name = _panel.getName().trim();
		_descrip = _panel.getDescription().trim();
	}

	public void assignValues(ListenerModel model) {
		model.setName(_name);
		model.setDescription(_descrip);

		// Use default SID
		model.getConnectionSettings().setSid(ListenerArb.getString("DEFAULT_SID_VALUE"));
	}

	public boolean runDialog() {
		boolean result = false;

		try {
			init();
			result = WizardLauncher.runDialog(_adminDialog);
			return result;
		} catch (Exception ex) {
		} finally {
			if (_adminDialog != null) {
				_adminDialog.removeActionListener(this);
				_adminDialog.dispose();
				_adminDialog = null;
			}
		}

		return result;
	}

	private void showError() {
		MessageDialog.error(_adminDialog, _errMsg, ListenerArb.getString("ADMIN_ERROR_TITLE"), null);
	}

	/**
	 * Handle action performed event on the OK button in this case
	 */
	@Override
	public void actionPerformed(ActionEvent actionevent) {

		if (validInfo()) {
			assignValues();
			_adminDialog.dispose();
		} else {
			showError();
		}

	}

}
