/*
 * Supplies one shared grid-header context-menu item that, when its command fires, joins the header
 * values of the table's selected columns with ", " and puts the text on the system clipboard.
 * getInstance builds the single instance, whose constructor creates the action once, and the menu
 * item is made on first menu use and reused afterwards. update calls setMenuEnableState, which
 * calls getTableFromContext and enables the action only when _table is a RaptorGridTable with at
 * least one selected column and no vertical display; handleEvent then works on _table.
 */
package oracle.dbtools.raptor.controls.grid.contextmenu;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;

import javax.swing.JMenuItem;

import oracle.dbtools.raptor.controls.grid.RaptorGridTable;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.IdeAction;

/**
 *  Context menu item that copies the selected column headings
 *
 */
public class CopyColumnHeader extends GridHeaderContextMenuItem {
    /**
     * Created on the first getInstance call and returned by every later one; getInstance has no
     * synchronization.
     */
    private static CopyColumnHeader _instance = null;

    public final static String _cmdCopyColumnHeading = "cmdCopyColumnHeading";
    public final static int _cmdIdCopyColumnHeading = Ide.findOrCreateCmdID(_cmdCopyColumnHeading);
    /**
     * Built once in initAction and shared by every menu that shows this item.
     */
    private IdeAction _actionCopyColumnHeading;
    /**
     * Created from the first ContextMenu passed in, then reused for later menus.
     */
    private JMenuItem _mi = null;

    
    private CopyColumnHeader() {
        initAction();
    }

    public static CopyColumnHeader getInstance() {
        if (_instance == null) {
            _instance = new CopyColumnHeader();
        }

        return _instance;
    }

    // create a copy action if needed
    private void initAction() {
        if (_actionCopyColumnHeading == null) {
            _actionCopyColumnHeading =
                    createAction(_cmdIdCopyColumnHeading, Messages.getString("CopyColumnHeading.0"), null);
        }
    }

    @Override
    protected boolean canShow(ContextMenu menu) {
        return true;
    }

    @Override
    protected void createAndShowMenu(ContextMenu menu) {
        createJMenuItem(menu);
        menu.add(_mi);
    }

    private void createJMenuItem(ContextMenu menu) {
        if (_mi == null) {
            _mi = menu.createMenuItem(_actionCopyColumnHeading);
        }
    }

    public boolean handleEvent(IdeAction action, Context context) {
        // Returns false for any other command, or when no table is set, so nothing is copied.
        if (action.getCommandId() == _cmdIdCopyColumnHeading && _table != null) {
            // by columns
            int[] selectedColumns = _table.getSelectedColumns();
            boolean firstEntry = true;
            StringBuilder buffer = new StringBuilder();
            for (int columnIndex : selectedColumns) {
                Object headerValue = _table.getColumnModel().getColumn(columnIndex).getHeaderValue();
                // Null headers are skipped without a separator, so headers "A", null, "B" give "A,
                // B".
                if (headerValue != null) {
                    if (firstEntry == false) {
                        buffer.append(", ");
                    }
                    firstEntry = false;
                    buffer.append(headerValue.toString());
                }
            }

            // copy value to clipboard
            StringSelection copyBlock = new StringSelection(buffer.toString());
            java.awt.datatransfer.Clipboard nativeClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            // A null owner means no callback when another program later takes the clipboard.
            nativeClipboard.setContents(copyBlock, null);

            return true;
        }
        return false;
    }

    private boolean setMenuEnableState(IdeAction action, Context context) {
        boolean caught = false;
        boolean enabled = false;
        int selectedColumns[] = new int[] { -1 };
        // only our command is handled - caught true.
        if (action.getCommandId() == _cmdIdCopyColumnHeading) {
            // make sure there is a table in the context
            getTableFromContext(context);
            caught = true;
            // When _table is null or not a RaptorGridTable, enabled stays false and the final
            // setEnabled disables the action.
            if(_table==null) {
            } else if (_table == null || !(_table instanceof RaptorGridTable)) {
            } else if (_table.getSelectedColumnCount() >= 1 && !_table.isVerticalDisplay()) {
                enabled = true;
                action.setEnabled(true);
            } else {
                enabled = false;
                action.setEnabled(false);
            }
        }
        // For a command other than this one, caught stays false and the action is disabled here.
        action.setEnabled(enabled);
        return caught;
    }

    public boolean update(IdeAction action, Context context) {
        if (action.getCommandId() == _cmdIdCopyColumnHeading) {
            // The caught result is ignored; update reports true for this command either way.
            setMenuEnableState(action, context);
            return true;
        }
        return false;
    }

    @Override
    public JMenuItem[] getJMenuItems(ContextMenu menu) {
        createJMenuItem(menu);
        // Returns the same cached item on every call.
        return new JMenuItem[] { this._mi };
    }
}
