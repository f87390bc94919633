/*
 * Supplies one shared context-menu item for the grid header and cells that offers column auto-fit
 * commands. createAndShowMenu finds the clicked table, adjusts its cell or column selection, then
 * adds a Fit All submenu and a Fit Selected submenu whose IdeActions call back into handleEvent.
 * handleEvent maps the action's command id to a ColumnAutoSizer call on the remembered table,
 * records that id in static state and saves the grid's persisted settings, so restoreLast can
 * replay the same fit later. initActions must run before the menus are built, since the submenus
 * are filled from its actions.
 */
package oracle.dbtools.raptor.controls.grid.contextmenu;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.ListSelectionModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.controls.grid.ColumnAutoSizer;
import oracle.dbtools.raptor.controls.grid.RaptorGridPersistedSettings;
import oracle.dbtools.raptor.controls.grid.RaptorGridTable;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.IdeAction;

public class ColumnAutoFit extends GridHeaderContextMenuItem {

  private static ColumnAutoFit _instance = null;
  public static String CMD_AUTO_FIT_ALL_ON_HEADER = Messages.getString("ColumnAutoFit.0");
  public static String CMD_AUTO_FIT_ALL_ON_VALUE = Messages.getString("ColumnAutoFit.1");
  public static String CMD_AUTO_FIT_ALL_BEST = Messages.getString("ColumnAutoFit.2");
  public static String CMD_AUTO_FIT_ALL_FIT_SCREEN = Messages.getString("ColumnAutoFit.3");
  public static String CMD_AUTO_FIT_SELECTED_ON_HEADER = Messages.getString("ColumnAutoFit.4");
  public static String CMD_AUTO_FIT_SELECTED_ON_VALUE = Messages.getString("ColumnAutoFit.5");
  public static String CMD_AUTO_FIT_SELECTED_BEST = Messages.getString("ColumnAutoFit.6");
  /**
   * Each label gets its own IDE command id; handleEvent and restoreLast identify the chosen fit
   * only by these ids.
   */
  private static int _cmdId1 = Ide.findOrCreateCmdID(CMD_AUTO_FIT_ALL_ON_HEADER);
  private static int _cmdId2 = Ide.findOrCreateCmdID(CMD_AUTO_FIT_ALL_ON_VALUE);
  private static int _cmdId3 = Ide.findOrCreateCmdID(CMD_AUTO_FIT_SELECTED_ON_HEADER);
  private static int _cmdId4 = Ide.findOrCreateCmdID(CMD_AUTO_FIT_SELECTED_ON_VALUE);
  private static int _cmdId5 = Ide.findOrCreateCmdID(CMD_AUTO_FIT_ALL_BEST);
  private static int _cmdId6 = Ide.findOrCreateCmdID(CMD_AUTO_FIT_SELECTED_BEST);
  private static int _cmdId7 = Ide.findOrCreateCmdID(CMD_AUTO_FIT_ALL_FIT_SCREEN);

  private IdeAction actionFitSelectedonHeader = null;
  private IdeAction actionFitSelectedonValue = null;
  private IdeAction actionFitSelectedBest = null;

  private IdeAction actionFitAllonHeader = null;
  private IdeAction actionFitAllonValue = null;
  private IdeAction actionFitAllBest = null;
  private IdeAction actionFitAllFitScreen = null; 

  /**
   * Static, so a submenu built for one popup is replaced whenever the next popup is created.
   */
  private static JMenu menuFitSelected = null;
  private static JMenu menuFitAll = null;

  private ColumnAutoFit() {
    initActions();
  }

  /**
   * Created on first call and reused afterwards, so every grid shares this item, its actions and
   * its last-used command.
   */
  public static ColumnAutoFit getInstance() {
    if (_instance == null) {
      _instance = new ColumnAutoFit();
    }
    return _instance;
  }

  @Override
  protected boolean canShow(ContextMenu oMenu) {
    // Always offered; whether any submenu is added is decided in createAndShowMenu.
    return true;
  }

  @Override
  protected void createAndShowMenu(ContextMenu menu) {
    // Actions are created only where still missing, so repeated popups reuse the same IdeActions.
    initActions();

    MouseEvent evt = null;
    if ((menu.getContext().getEvent() instanceof MouseEvent))
      evt = (MouseEvent) menu.getContext().getEvent();

    // Only clicks on a grid table or its header build menu items; for other sources the method
    // adds nothing.
    if (evt != null && ((evt.getSource() instanceof JTableHeader) || (evt.getSource() instanceof RaptorGridTable))) {
      Component comp = (Component) menu.getContext().getEvent().getSource();
      if (comp instanceof JTableHeader) {
        _table = (RaptorGridTable) ((JTableHeader) comp).getTable();
      } else {
        _table = (RaptorGridTable) comp;
      }
      int selColumn = _table.columnAtPoint(evt.getPoint());
      int selRow = _table.rowAtPoint(evt.getPoint());

      // A click outside every column adds no submenus.
      if (selColumn == -1)
        return;

      // With exactly one selected column, switches the table to cell selection so the clicked cell
      // can be selected alone below.
      if (_table.getSelectedColumnCount() == 1) {
        _table.setCellSelectionEnabled(true);
        _table.setColumnSelectionAllowed(true);
        _table.setRowSelectionAllowed(true);
      }
      TableColumnModel colModel = _table.getColumnModel();
      // With a row under the click and at most one column selected, the clicked cell becomes the
      // selection; a larger multi-column selection is kept as it is.
      if (_table.getRowCount() != 0 && selRow != -1 && _table.getSelectedColumnCount() <= 1) {
        _table.setRowSelectionInterval(selRow, selRow);
        _table.setColumnSelectionInterval(selColumn, selColumn);
      }

      // Still nothing selected, for example after a click below the last row or on an empty table,
      // so the clicked column is selected through select, which honours Shift and Ctrl.
      if (_table.getSelectedColumnCount() == 0) {
        select(colModel.getSelectionModel(), evt, selColumn);
      }

      // Fit All is offered only when the table has more than one column.
      if (_table.getColumnCount() > 1) {
        final String MENU_AUTO_FIT_ALL = ColumnAutoSizer.AUTO_FIT_ALL;
        menuFitAll =
            menu.createMenu(MENU_AUTO_FIT_ALL, StringUtils.getMnemonicKeyCode(MENU_AUTO_FIT_ALL));
        menuFitAll.add(menu.createMenuItem(actionFitAllonHeader));
        menuFitAll.add(menu.createMenuItem(actionFitAllonValue));
        menuFitAll.add(menu.createMenuItem(actionFitAllBest));
        menuFitAll.add(menu.createMenuItem(actionFitAllFitScreen));
        menuFitAll.setSelected(false);

        // Registers this item as the controller so choosing an entry reaches handleEvent.
        actionFitAllonHeader.addController(this);
        actionFitAllonHeader.setEnabled(true);

        actionFitAllonValue.addController(this);
        actionFitAllonValue.setEnabled(true);

        actionFitAllBest.addController(this);
        actionFitAllBest.setEnabled(true);
        
        actionFitAllFitScreen.addController(this);
        actionFitAllFitScreen.setEnabled(true);

        menu.add(menuFitAll);
      }

      if (_table.getSelectedColumnCount() > 0) {
        String menuStr = ColumnAutoSizer.AUTO_FIT_SELECTED;
        // The label is pluralised by appending "s" when more than one column is selected.
        if (_table.getSelectedColumnCount() > 1)
          menuStr = menuStr + "s";
        menuFitSelected =
            menu.createMenu(menuStr, StringUtils.getMnemonicKeyCode(menuStr));
        menuFitSelected.add(menu.createMenuItem(actionFitSelectedonHeader));
        menuFitSelected.add(menu.createMenuItem(actionFitSelectedonValue));
        menuFitSelected.add(menu.createMenuItem(actionFitSelectedBest));
        menuFitSelected.setSelected(false);

        actionFitSelectedonHeader.addController(this);
        actionFitSelectedonHeader.setEnabled(true);

        actionFitSelectedonValue.addController(this);
        actionFitSelectedonValue.setEnabled(true);

        actionFitSelectedBest.addController(this);
        actionFitSelectedBest.setEnabled(true);

        menu.add(menuFitSelected);
      }
    }
  }

  @Override
  public boolean handleEvent(IdeAction action, Context context) {
    // Nothing can be resized until a popup has recorded a table.
    if (_table == null)
      return false;
    boolean done = true;

    int cmdId = action.getCommandId();

    // Header, data and optimum variants exist for both the whole table and the selected columns;
    // fit-to-screen exists only for the whole table.
    if (_cmdId1 == cmdId) {
      ColumnAutoSizer.autoResizeTable(_table, ColumnAutoSizer.AUTO_FIT_ON_HEADER);
    } else if (_cmdId2 == cmdId) {
      ColumnAutoSizer.autoResizeTable(_table, ColumnAutoSizer.AUTO_FIT_ON_DATA);
    } else if (_cmdId3 == cmdId) {
      ColumnAutoSizer.autoResizeSelectedColumns(_table, ColumnAutoSizer.AUTO_FIT_ON_HEADER);
    } else if (_cmdId4 == cmdId) {
      ColumnAutoSizer.autoResizeSelectedColumns(_table, ColumnAutoSizer.AUTO_FIT_ON_DATA);
    } else if (_cmdId5 == cmdId) {
      ColumnAutoSizer.autoResizeTable(_table, ColumnAutoSizer.AUTO_FIT_OPTIMUM);
    } else if (_cmdId6 == cmdId) {
      ColumnAutoSizer.autoResizeSelectedColumns(_table, ColumnAutoSizer.AUTO_FIT_OPTIMUM);
    } else if (_cmdId7 == cmdId) {
      ColumnAutoSizer.autoResizeTable(_table, ColumnAutoSizer.AUTO_FIT_SCREEN);
    }
    else
      done = false;
    
    if (done) {
      // Remembers the command in static state shared by all tables and persists the table's
      // settings only when a fit actually ran.
      _lastResizeCmd = cmdId;
      RaptorGridPersistedSettings.savePersistentSettings(_table);
    }

    return done;

  }

  @Override
  public boolean update(IdeAction ideAction, Context context) {
    // Returns true without touching the enabled state set in createAndShowMenu.
    return true;
  }

  private void initActions() {
    // Menu text is the sizer label with its mnemonic marker stripped; the All and Selected actions
    // share the same text and differ only by command id and submenu.
    String strForMenu = ColumnAutoSizer.AUTO_FIT_ON_HEADER;
    String strForMenuText = StringUtils.stripMnemonic(strForMenu);
    Integer strForMenuMnemonic = StringUtils.getMnemonicKeyCode(strForMenu);

    if (actionFitAllonHeader == null)
      actionFitAllonHeader = createAction(_cmdId1, strForMenuText, null);
    if (actionFitSelectedonHeader == null)
      actionFitSelectedonHeader = createAction(_cmdId3, strForMenuText, null);

    strForMenu = ColumnAutoSizer.AUTO_FIT_ON_DATA;
    strForMenuText = StringUtils.stripMnemonic(strForMenu);
    strForMenuMnemonic = StringUtils.getMnemonicKeyCode(strForMenu);

    if (actionFitAllonValue == null)
      actionFitAllonValue = createAction(_cmdId2, strForMenuText, null);
    if (actionFitSelectedonValue == null)
      actionFitSelectedonValue = createAction(_cmdId4, strForMenuText, null);

    strForMenu = ColumnAutoSizer.AUTO_FIT_OPTIMUM;
    strForMenuText = StringUtils.stripMnemonic(strForMenu);
    strForMenuMnemonic = StringUtils.getMnemonicKeyCode(strForMenu);

    if (actionFitAllBest == null)
      actionFitAllBest = createAction(_cmdId5, strForMenuText, null);
    if (actionFitSelectedBest == null)
      actionFitSelectedBest = createAction(_cmdId6, strForMenuText, null);

    strForMenu = ColumnAutoSizer.AUTO_FIT_SCREEN;
    strForMenuText = StringUtils.stripMnemonic(strForMenu);
    strForMenuMnemonic = StringUtils.getMnemonicKeyCode(strForMenu);

    if (actionFitAllFitScreen == null)
      actionFitAllFitScreen = createAction(_cmdId7, strForMenuText, null);  }

  private static int _lastResizeCmd;
  /**
   * Replays the last fit only when the given table is the one the last popup recorded and an
   * action is still registered for the stored id; otherwise it does nothing.
   */
  public void  restoreLast(RaptorGridTable table) {
    IdeAction action = IdeAction.find(_lastResizeCmd);
    if (table == _table && action != null)
      handleEvent(action, null);
  }
  

  /**
   * Updates a column selection model for a click on the given index, following list conventions
   * for Shift and Ctrl.
   */
  public static void select(ListSelectionModel selectionModel, MouseEvent e, int index) {
    
    if (e.isShiftDown()) {
      int anchor = selectionModel.getAnchorSelectionIndex();
      int lead = selectionModel.getLeadSelectionIndex();

      // Shift with an anchor first undoes the old anchor-to-lead range, then applies
      // anchor-to-click in the anchor's state. For example, anchor 2 selected, lead 5, shift-click
      // 3: columns 2 to 5 are removed and 2 to 3 added, leaving 2 and 3.
      if (anchor != -1) {
        boolean oldValueIsAdjusting = selectionModel.getValueIsAdjusting();
        // Marks the changes as one adjusting sequence and then restores the previous flag, so
        // listeners can treat the intermediate steps as a single change.
        selectionModel.setValueIsAdjusting(true);
        boolean anchorSelected = selectionModel.isSelectedIndex(anchor);
        if (lead != -1) {
          if (anchorSelected) {
            selectionModel.removeSelectionInterval(anchor, lead);
          } else {
            selectionModel.addSelectionInterval(anchor, lead);
          }
        }

        if (anchorSelected) {
          selectionModel.addSelectionInterval(anchor, index);
        } else {
          selectionModel.removeSelectionInterval(anchor, index);
        }
        selectionModel.setValueIsAdjusting(oldValueIsAdjusting);
      } else {
        // Without an anchor, Shift behaves like a plain click and selects only the clicked index.
        selectionModel.setSelectionInterval(index, index);
      }
    } else if (e.isControlDown()) {
      // Ctrl toggles just the clicked index and keeps the rest of the selection.
      if (selectionModel.isSelectedIndex(index)) {
        selectionModel.removeSelectionInterval(index,index);
      } else {
        selectionModel.addSelectionInterval(index, index);
      }
    } else {
      selectionModel.setSelectionInterval(index, index);
    }
  }

  @Override
  public JMenuItem[] getJMenuItems(ContextMenu menu) {
    // Supplies no prebuilt items; this class adds its submenus in createAndShowMenu instead.
    return null;
  }
}
