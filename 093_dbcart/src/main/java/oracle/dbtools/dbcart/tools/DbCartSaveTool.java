/*
 * Provides the plain "save cart" command, reusing the Save As dialog and writer: a cart already
 * saved under the selected tab name is rewritten in place with its recorded path and encoding, and
 * any other cart goes through the Save As dialog.
 */
package oracle.dbtools.dbcart.tools;

import java.io.File;

import oracle.dbtools.dbcart.DbCartAddinArb;
import oracle.dbtools.dbcart.DbCartUtil;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;
import oracle.javatools.icons.OracleIcons;

public class DbCartSaveTool extends DbCartSaveAsTool {
  public static final String TYPE = "Save";
  /**
   * Hides the parent's ACTION, so this class needs its own getAction and handleEvent to use the
   * save command id rather than the save-as one.
   */
  public static int ACTION = Ide.findOrCreateCmdID("cart_save");

  public DbCartSaveTool() {
    super(TYPE, FILE);
  }

  public DbCartSaveTool(String type, int group) {
    super(type, group);
  }

  @Override
  public IdeAction getAction() {
    if (_action == null) {
      // load action - same as menu
      _action =
          IdeAction.get(ACTION, null, DbCartAddinArb.getString("CART_SAVE_LABEL"),
              null, null, OracleIcons.getIcon("filesave.png"), null, true);
      _action.addController(this);
    }
    return _action;
  }

  @Override
  public boolean handleEvent(IdeAction action, Context context) {
    if (action.getCommandId() == ACTION) {
      showDialog();
      return true;
    }
    return false;
  }

  @Override
  public void showDialog() {
    // The saved tab name must match the selected tab; if the tab was renamed since the last save,
    // the user is asked for a file again.
    if (DbCartUtil.getTableModel().isSaved()) {
      if (DbCartUtil.getTableModel().getSaveAsTabName()
          .equals(DbCartUtil.getPanel().getSelectedTabPageName())) {
        File file = new File(DbCartUtil.getTableModel().getSaveAs());
        saveCart(file, DbCartUtil.getTableModel().getSaveAsEncoding());
      } else {
        // Saved under a different tab name
        super.showDialog();
      }
    } else {
      // New Cart
      super.showDialog();
    }
  }
}
