package oracle.dbtools.dbcart.tools;

import oracle.dbtools.dbcart.DbCartAddinArb;
import oracle.dbtools.dbcart.DbCartUtil;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;
import oracle.javatools.icons.OracleIcons;

/**
 * Toolbar tool that opens an empty cart in a new tab; it is enabled in every state, with or
 * without a current cart.
 */
public class DbCartNewTool extends DbCartTool {

  public static final String TYPE = "New";
  /**
   * Command id shared by every instance; handleEvent matches events against it to decide whether
   * this controller owns them.
   */
  public static int ACTION = Ide.findOrCreateCmdID("cart_new");

  public DbCartNewTool() {
    super(TYPE, 0);
  }

  @Override
  public void saveConfigOptions() {
  }

  @Override
  public void openConfigOptions() {
  }

  @Override
  public void toolWillEnable() {
    setEnabled(true);
  }

  @Override
  public IdeAction getAction() {
    // The action is created lazily once and reused, so the controller is registered only a single
    // time.
    if (_action == null) {
      _action =
              IdeAction.get(ACTION, null, DbCartAddinArb.getString("CART_NEW_LABEL"), null, null,
              OracleIcons.getIcon("new.png"), null, true);
      _action.addController(this);
      setEnabled(true); //always enabled
    }
    return _action;
  }

  /**
   * Handles events:
   * <ul>
   * <li>cartNew
   * </ul>
   *
   * @param event the event to handle
   * @param ctx   context
   * @return Returns true if the event was handled by this controller, false otherwise.
   */
  public boolean handleEvent(final IdeAction event,
                             final Context ctx) {

    final int id = event.getCommandId();
    final boolean retValue;
    if (id == ACTION) {
      // Adds a tab only; nothing is loaded into it and no dialog is shown.
      DbCartUtil.getPanel().addTab();
      retValue = true;
    } else {
      retValue = false;
    }

    return retValue;
  }
}
