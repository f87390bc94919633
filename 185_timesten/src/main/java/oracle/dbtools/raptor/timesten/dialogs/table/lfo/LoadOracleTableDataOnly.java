/*
 * Menu action that, once Common.isOkPassthrough accepts the selected object, builds an
 * OracleTableLoader and a LoadOracleTableDataOnlyPanel for it and shows them in a centered dialog
 * whose only button closes it.
 */
package oracle.dbtools.raptor.timesten.dialogs.table.lfo;

import java.awt.Dimension;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.TimesTenUtil;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Ide;
import oracle.ide.util.IdeUtil;

public class LoadOracleTableDataOnly extends AbstractMenuAction
{
  /**
   * Dialog from the latest launch; each launch replaces it.
   */
  private JEWTDialog  _dialog;

  @Override
  public void launch()
  {
      if (Common.isOkPassthrough(getDBObject()))
      {
        DBObject dbObject = getDBObject();

        OracleTableLoader oracleTableLoader = new OracleTableLoader(dbObject);

        LoadOracleTableDataOnlyPanel panel = new LoadOracleTableDataOnlyPanel(dbObject, oracleTableLoader);

        _dialog = UIUtils.createPanelDialog(panel, Messages.getString("LoadTablesFromOracle.loadTableTitle"), panel);

        // The panel is given its dialog only after the dialog exists, because the dialog is built
        // around the panel.
        panel.setDialog(_dialog);

        // only the cancel (close) button is shown
        _dialog.setButtonMask(JEWTDialog.BUTTON_CANCEL);

        _dialog.setCancelButtonText(StringUtils.stripMnemonic(Messages.getString("LoadTablesFromOracle.closeButton")));
        _dialog.setCancelButtonMnemonic(StringUtils.getMnemonicKeyCode(Messages.getString("LoadTablesFromOracle.closeButton")));

        // The dialog is 400 by 400 pixels, enlarged to 530 by 530 when the object's isAcadia
        // property is true.
        Dimension dimension = new Dimension(400, 400);
        if (TimesTenUtil.isPropertyTrue("isAcadia", dbObject))
        {
            dimension.setSize(530, 530);
        }

        _dialog.setSize(dimension);

        IdeUtil.centerWindow(Ide.getMainWindow(), _dialog);

        _dialog.setVisible(true);
      }
  }
}
