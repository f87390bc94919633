/*
 * Base class for cart toolbar tools. It holds each tool's type and group, which DbCartToolRegistry
 * uses for lookup and grouping, and tracks an enabled flag that is mirrored onto the subclass's
 * IdeAction. Subclasses create _action in getAction and then call the enableIf helpers, which read
 * the current cart or all cart table models and pass the outcome to setEnabled. validateObjects
 * checks that included cart objects still exist before a tool acts on them.
 */
package oracle.dbtools.dbcart.tools;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Logger;

import javax.swing.JComboBox;

import oracle.dbtools.dbcart.DBCartReorderableTableModel;
import oracle.dbtools.dbcart.DbCartAddinArb;
import oracle.dbtools.dbcart.DbCartUtil;
import oracle.ide.Context;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.javatools.dialogs.MessageDialog;

public abstract class DbCartTool implements IDbCartTool, Controller {
  private static final Logger LOGGER = Logger.getLogger(DbCartTool.class.getName());

  protected String _type;
  protected int _group;
  protected IdeAction _action;
  /**
   * Group codes returned by getGroup and matched by DbCartToolRegistry.getTypes(int).
   */
  public static final int FILE = 0;
  public static final int CART = 1;
  public static final int NAV = 2;
  public static final int UTILITY = 3;

  protected boolean _isEnabled = true;
  /**
   * False until the first setEnabled call, which always pushes its value to the action.
   */
  protected boolean _isEnabledInit = false;

  public DbCartTool(String type, int group) {
    _type = type;
    this._group = group;
  }

  public void toolWillEnable() {
    enableIfCurrentCart();
  }

  public String getType() {
    return _type;
  }

  public int getGroup() {
    return _group;
  }

  public boolean isVisible() {
    return true;
  }

  @Override
  public boolean update(IdeAction action, Context context) {
    return false;
  }

  /**
   * True if this tool is always enabled. False if state is based on focus and/or currently active
   * window.
   */
  public boolean isAlwaysEnabled() {
    return false;
  }

  /**
   * True if always enabled if any cart is present.
   */
  public boolean isAnyCartEnabled() {
    return false;
  }

  /**
   * True if this tool is currently enabled.
   */
  public boolean isEnabled() {
    return _isEnabled;
  }

  /**
   * Enable/disable tool. Derived classes use enableIfCurrentCart() or enableIfAnyCart() when
   * applicable.
   */
  public void setEnabled(boolean enable) {
    // After the first call, the action is touched only when the state changes; _action must
    // already exist, so getAction has to run before any enable call.
    if (_isEnabledInit) {
      if (_isEnabled != enable) {
        _isEnabled = enable;
        this._action.setEnabled(enable);
      }
    } else {
      _isEnabledInit = true;
      _isEnabled = enable;
      this._action.setEnabled(enable);
    }
  }

  public boolean validateObjects() {
    return validateObjects(false);
  }

  /**
   * With all set, every included object row is checked; otherwise only included database-object
   * rows are checked.
   */
  public boolean validateObjects(boolean all) {
    List reconcileList =
        all ? DbCartUtil.getTableModel().getIncludedObjectRows(true)
            : DbCartUtil.getTableModel().getIncludedDBORows(true);
    if (!reconcileList.isEmpty()) {
      try {
        // A reconcile exception of any kind counts as valid, so the tool still runs; only a
        // definite missing object shows the error and returns false.
        if (DbCartUtil.getReconciler().reconcileExistence(reconcileList)) {
          return true;
        }
        MessageDialog.error(DbCartUtil.getPanel(), DbCartAddinArb.getString("NOT_EXISTS_ERROR"),
                DbCartAddinArb.getString("CART_ERROR"), "f1_dbcartnotexists_html");

        return false;
      } catch (ExecutionException ex) {
        return true;
      } catch (Exception ex) {
        LOGGER.severe(ex.getMessage());
        return true;
      }
    }
    // An empty list returns false without a dialog, so a tool with nothing included does not go
    // ahead.
    return false;
  }

  /**
   * Selects the first item equal to value and returns true; a null, empty or unmatched value
   * returns false and leaves the selection unchanged. The index is set only if it differs from the
   * current one.
   */
  public boolean setCombo(String value, JComboBox combo) {
    if (value != null && value.length() != 0) {
      Object o;
      int count = combo.getItemCount();
      int i;
      for (i = 0; i < count; i++) {
        o = combo.getItemAt(i);
        if (value.equals(o)) {
          if (combo.getSelectedIndex() != i) {
            combo.setSelectedIndex(i);
          }
          return true;
        }
      }
      return false;
    } else {
      return false;
    }
  }

  protected void enableIfAnyCart() {
    enableIfAnyCart(false);
  }

  protected void enableIfAnyCart(boolean included) {
    boolean active = false;
    boolean empty = true;
    ArrayList<DBCartReorderableTableModel> tableModels =
        DbCartUtil.getPanel().getTableModels();
    if (included) {
      for (DBCartReorderableTableModel model : tableModels) {
        if (!model.isIncludedEmpty()) {
          active = true;
          empty = false;
        }
      }

    } else {
      for (DBCartReorderableTableModel model : tableModels) {
        if (!model.isEmpty()) {
          active = true;
          empty = false;
        }
      }
    }
    // active and empty are always set together, so the tool is enabled as soon as any one cart has
    // rows, or included rows when included is true.
    if (empty) {
      active = false;
    }
    setEnabled(active);
  }

  protected void enableIfCurrentCart() {
    enableIfCurrentCart(false);
  }

  protected void enableIfCurrentCart(boolean hasDDLOrData) {
    if (!hasDDLOrData) {
      setEnabled(DbCartUtil.getTableModel() != null && !DbCartUtil.getTableModel().isEmpty());
    } else {
      // With hasDDLOrData, the current cart must hold no file rows and at least one DDL or data
      // row.
      setEnabled(DbCartUtil.getTableModel() != null && !DbCartUtil.getTableModel().isAnyFileRows()
          && DbCartUtil.getTableModel().isAnyDDLOrDataRows());
    }
  }
}
