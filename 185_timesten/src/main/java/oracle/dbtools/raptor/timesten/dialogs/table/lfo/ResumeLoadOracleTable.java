/*
 * Menu action that opens a dialog around a ResumeLoadOracleTablePanel, but only when
 * Common.isOkPassthrough accepts the selected database object. The dialog shows the panel's Resume
 * button as a custom button next to a cancel button relabelled Close. It is sized 920 by 580 and
 * centred over the IDE main window before it is shown.
 */
package oracle.dbtools.raptor.timesten.dialogs.table.lfo;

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
	
	@Override
	public void launch() {
		if (Common.isOkPassthrough(getDBObject())) {
			ResumeLoadOracleTablePanel panel = new ResumeLoadOracleTablePanel(getDBObject());
			
			_dialog = UIUtils.createPanelDialog(panel, Messages.getString("LoadTablesFromOracle.resumeLoadsTitle"), panel);
			_dialog.setButtonMask(6);
			_dialog.setCancelButtonText(StringUtils.stripMnemonic(Messages.getString("LoadTablesFromOracle.closeButton")));
			_dialog.setCancelButtonMnemonic(StringUtils.getMnemonicKeyCode(Messages.getString("LoadTablesFromOracle.closeButton")));
			// The panel creates this button but never adds it to its own layout, so this call is
			// where it appears; its clicks are still handled by the panel.
			_dialog.addCustomButton(panel.getResumeButton());
			
			Dimension dimension = new Dimension(920, 580);
			_dialog.setSize(dimension);
			IdeUtil.centerWindow(Ide.getMainWindow(), _dialog);
	        _dialog.setVisible(true);
	        
		}
	}
}
