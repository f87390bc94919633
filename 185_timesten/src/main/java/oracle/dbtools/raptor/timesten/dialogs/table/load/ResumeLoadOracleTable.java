/*
 * Menu action that opens a dialog holding a ResumeLoadOracleTablePanel for the selected database
 * object. The dialog keeps only its Cancel button, relabelled as Close, and adds the panel's
 * resume button as a custom button. It is sized to 920 by 580 pixels and centred over the IDE main
 * window before being shown.
 */
package oracle.dbtools.raptor.timesten.dialogs.table.load;

import java.awt.Dimension;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.ide.Ide;
import oracle.ide.util.IdeUtil;

public class ResumeLoadOracleTable extends AbstractMenuAction {
	JEWTDialog _dialog;

	public ResumeLoadOracleTable() {}

	public void launch() {
		ResumeLoadOracleTablePanel panel = new ResumeLoadOracleTablePanel(getDBObject());
		_dialog = UIUtils.createPanelDialog(panel, Messages.getString("LoadTablesFromOracle.resumeLoadsTitle"), panel);
		// Only the Cancel button is kept, so the panel's resume button is the single action
		// besides closing.
		_dialog.setButtonMask(JEWTDialog.BUTTON_CANCEL);
		_dialog.setCancelButtonText(StringUtils.stripMnemonic(Messages.getString("LoadTablesFromOracle.closeButton")));
		// Text and mnemonic both come from the same message, the text with its mnemonic marker
		// stripped.
		_dialog.setCancelButtonMnemonic(StringUtils.getMnemonicKeyCode(Messages.getString("LoadTablesFromOracle.closeButton")));
		_dialog.addCustomButton(panel.getResumeButton());
		Dimension dim = new Dimension(920, 580);
		_dialog.setSize(dim);
		IdeUtil.centerWindow(Ide.getMainWindow(), _dialog);
		_dialog.setVisible(true);
	}

}
