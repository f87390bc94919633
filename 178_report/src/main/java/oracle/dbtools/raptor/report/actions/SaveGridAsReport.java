/*
 * Adds a result-grid context-menu item that saves the grid's underlying query as a new
 * user-defined report. A lazily created single instance builds its IdeAction once. update enables
 * the item only for result-set grids whose named connection can be obtained and is Oracle, and
 * only when the grid is not in vertical display. handleEvent opens the report dialog with the
 * grid's current SQL and saves the user-defined reports only when the dialog returns true.
 */
package oracle.dbtools.raptor.report.actions;

import java.sql.Connection;

import oracle.dbtools.raptor.controls.grid.AbstractRaptorGridModel;
import oracle.dbtools.raptor.controls.grid.ResultSetTable;
import oracle.dbtools.raptor.controls.grid.ResultSetTableModel;
import oracle.dbtools.raptor.controls.grid.contextmenu.GridContextMenuItem;
import oracle.dbtools.raptor.report.Messages;
import oracle.dbtools.raptor.report.navigatorV2.ReportNavigatorContextMenu;
import oracle.dbtools.raptor.report.navigatorV2.RootNode;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.IdeAction;
import oracle.javatools.db.DBException;

/**
 * "Save grid as report" grid context menu item. The command opens the
 * report dialog for the underlying resultset query as a user-defined report.
 */
public class SaveGridAsReport extends GridContextMenuItem {
  private static SaveGridAsReport _instance = null;
  
  public static final String _cmdSaveGridAsReport = "cmdSaveGridAsReport";

  public static final int _cmdIdSaveGridAsReport = Ide.findOrCreateCmdID(_cmdSaveGridAsReport);

  private IdeAction _actionSaveGridAsReport;

  private SaveGridAsReport() {
    super();
    initAction();
  }

  /**
   * Get the one and only instance of this class
   */
  public static SaveGridAsReport getInstance() {
    // The first call creates the instance, and later calls return that same object.
    if (_instance == null) {
      _instance = new SaveGridAsReport();
    }

    return _instance;
  }

  private void initAction() {
    // The null check means the action is created at most once per instance.
    if (_actionSaveGridAsReport == null) {
      String title = Messages.getString("SaveGridAsReport.0");
      _actionSaveGridAsReport = createAction(_cmdIdSaveGridAsReport, title, null);
    }
  }
  
  protected boolean canShow(ContextMenu contextmenu) {
    return true;
  }
  
  protected void createAndShowMenu(ContextMenu contextmenu) {
    contextmenu.add(contextmenu.createMenuItem(_actionSaveGridAsReport));
  }

  public boolean handleEvent(IdeAction ideaction, Context context) {
    int cmdu = ideaction.getCommandId();

    if (cmdu == _cmdIdSaveGridAsReport) {
      // For any other table type the command is still consumed by returning true, but nothing
      // happens.
      if (_table instanceof ResultSetTable) {
        ReportNavigatorContextMenu instance = ReportNavigatorContextMenu.getInstance();
        boolean saveUserDefined = instance.reportDialog(RootNode.getInstance().getUserDefined(), null, ((ResultSetTable)_table).getCurrentSql());
        // Saving depends on the dialog's result, unlike the worksheet action, which saves every
        // time.
        if (saveUserDefined) {
          instance.saveUserDefined();
        }
      }
      return true;
    } else {
      return false;
    }
  }

  public boolean update(IdeAction ideaction, Context context) {
    boolean enable = false;

    if (_table != null) {
      AbstractRaptorGridModel tableModel = _table.getGridModel();
      if (tableModel != null && tableModel instanceof ResultSetTableModel) {
        String connName = ((ResultSetTableModel)tableModel).getConnectionName();
        if (connName != null) {
          Connection c = null;
          try {
            // A DBException leaves c null, so the item stays disabled.
            c = Connections.getInstance().getConnection(connName, false);
          } catch (DBException ze) {
            // no connection; the action stays disabled
          }

          if (c != null) {
            boolean isOracle = Connections.getInstance().isOracle(connName);
            enable = isOracle;
          }
        }
      }

      // Vertical display disables the item even when the connection is Oracle.
      if (enable && !_table.isVerticalDisplay()) {
        ideaction.setEnabled(true);
      } else {
        ideaction.setEnabled(false);
      }
    }

    // Returns true whatever the enabled state is; when _table is null, the action's enabled flag
    // is left untouched.
    return true;
  }
}
