package oracle.dbtools.raptor.controls.grid.contextmenu;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JMenuItem;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.bali.ewt.shuttle.ShuttleEvent;
import oracle.bali.ewt.shuttle.ShuttleListener;
import oracle.dbtools.raptor.controls.ShuttlePanel;
import oracle.dbtools.raptor.controls.grid.GridColumn;
import oracle.dbtools.raptor.controls.grid.RaptorGridPersistedSettings;
import oracle.dbtools.raptor.controls.grid.RaptorGridTable;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.IdeAction;
import oracle.ide.dialogs.DialogSizeKeeper;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.help.HelpSystem;

/**
 * Column selector.  This presents the user with a shuttle list of all the
 * columns.  Moving them to the list on the right shows them on the
 * spreadsheet grid in that order.
 */
public class ColumnSelector extends GridHeaderContextMenuItem{
	
	/** ID name of this gridCommand */
    public static final String _cmdGridColumnSelector = "cmdGridColumnSelector"; //$NON-NLS-1$
    /**
     * The command id is looked up by name, so every class registering the same string shares one
     * id.
     */
    public static final int _cmdIdGridColumnSelector = Ide.findOrCreateCmdID(_cmdGridColumnSelector); 
    
    private IdeAction _actionGridColumnSelector;
    
    // Column Selector dialog that pops up
    private JEWTDialog dlg = null;

    /** Singleton instance of this class */
    private static ColumnSelector _instance = null;
    
    private JMenuItem _mi = null;
            
    /**
     * Private so that getInstance is the only way in; the action is created once per instance.
     */
    private ColumnSelector() {
        initAction();
    }

    /**
     * Get the singleton instance of the grid column selector class.
     * @return the singleton instance
     */
    public static GridHeaderContextMenuItem getInstance() {
        // Lazy creation with no locking; callers are expected to be on one thread, such as the
        // Swing event thread.
        if( _instance == null ) _instance= new ColumnSelector();
        return _instance;
    }

    
    //Initialize the IdeActions for Grid Column Selector command.
    @SuppressWarnings("unchecked")
	private void initAction() {
        // createAction registers this object as a controller, so the guard keeps it from being
        // registered twice.
        if (_actionGridColumnSelector == null) {
            _actionGridColumnSelector =
                createAction(_cmdIdGridColumnSelector, Messages.getString("ColumnSelector.1"), null); //$NON-NLS-1$
        }
    }

    /**
     * Handle the Grid Column Selector action that was fired
     *
     * @param action
     * @param context
     *
     * @return  true if it handled the event false otherwise
     */
    public boolean handleEvent(IdeAction action, Context context) {
        boolean handled = false;

        // The table is set from the context each time a menu shows, so a command fired with no
        // grid is left to other handlers.
        if (action.getCommandId() == _cmdIdGridColumnSelector && _table != null) {
            handled = true;
            @SuppressWarnings("unchecked")
            ShuttlePanel shuttle = new ShuttlePanel(
                    Messages.getString("ColumnSelector.0"), Messages.getString("ColumnSelector.3"), Messages.getString("ColumnSelector.4")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            
            // The reversed layout puts the shown-columns list on the side the dialog text
            // describes as the target.
            shuttle.getShuttle().setLayoutReversed(true);
            
            // The to-list order becomes the display order of the grid's columns once the dialog is
            // confirmed.
            shuttle.setToList(_table.getShownColumns());
            shuttle.setFromList(_table.getHiddenColumns());
            // One renderer serves both lists; it expects every item to be a GridColumn.
            TableColumnRenderer slcr = new TableColumnRenderer(_table);
            shuttle.setFromListRenderer(slcr); 
            shuttle.setToListRenderer(slcr);
            Dimension prefSize = shuttle.getPreferredSize();
            // Example: a preferred size of 400x300 opens the dialog at 550x400, leaving room for
            // the buttons.
            prefSize.setSize(prefSize.getWidth()+150,prefSize.getHeight()+100);
            HelpSystem.getHelpSystem().registerTopic(shuttle, "f1_managecolumns_html");
            
            dlg = OnePageWizardDialogFactory.createJEWTDialog( shuttle, null, Messages.getString("ColumnSelector.2"), 7); //$NON-NLS-1$
            // Any action from the dialog closes it without cancelling; isCancelled below tells OK
            // from Cancel.
            dlg.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e)
                {
                    JEWTDialog dlg  = (JEWTDialog) e.getSource();
                    dlg.closeDialog(false);
                }
            });
            dlg.setSize(prefSize);
            dlg.setModal(true);
            DialogSizeKeeper.attachToComponent(dlg, "Locales selector.dialogSize"); //$NON-NLS-1$
            dlg.setLocationRelativeTo(null);
            // OK is enabled only while at least one column is shown, so a confirmed dialog never
            // hides every column.
            shuttle.getShuttle().addShuttleListener(new ShuttleListener(){
                public void shuttleItemsMoved(ShuttleEvent e)
                {
                    dlg.setOKButtonEnabled(shuttle.getToList().size()>0);
                }
                public void shuttleItemsRemoved(ShuttleEvent e)
                {
                    dlg.setOKButtonEnabled(shuttle.getToList().size()>0);
                }
                public void shuttleItemsReordered(ShuttleEvent e)
                {
                    dlg.setOKButtonEnabled(shuttle.getToList().size()>0);
                }
            });

            // The dialog is modal, so this call blocks until it closes and the lists below hold
            // the user's final choice.
            dlg.setVisible(true);
            if (!dlg.isCancelled()) {
                _table.hideColumns(shuttle.getFromList(), shuttle.getToList());
                // Settings are saved only after an OK, so a cancelled dialog leaves the stored
                // layout unchanged.
                RaptorGridPersistedSettings.savePersistentSettings(_table);
            }
            // Focus goes back to the grid whether or not the dialog was cancelled.
            _table.requestFocusInWindow();
        }
        return handled;
    }
    
    
    /**
     * update the ColumnSelector action
     * 
     * @param action
     * @param context
     * @return boolean value: true means update was hanlded; false to continue processing update chain
     */
    public boolean update(IdeAction action, Context context) {
        // Returning true ends the update chain for every action sent here, not just the column
        // selector.
        action.setEnabled(_table != null && _table.canColumnSelectNow());
        return true;
    }

    /**
     * This cell render displays the names of the original columns in the table
     */
    private static class TableColumnRenderer extends DefaultListCellRenderer {
        /**
         * The table argument is not kept; the renderer needs only the value it is given.
         */
        TableColumnRenderer(RaptorGridTable table){
        }
        public Component getListCellRendererComponent(
               JList list, Object value,
               int index, boolean isSelected,
               boolean cellHasFocus) {
           super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
           // Fails with a ClassCastException if the list ever holds anything other than a
           // GridColumn.
           setText(((GridColumn)value).getOriginal());
           return this;
        }
    }

	@Override
	protected boolean canShow(ContextMenu menu) {
		// menuWillShow checks _table for null before calling this.
		return _table.isColumnSelectorAvailable();
	}

	@Override
	protected void createAndShowMenu(ContextMenu menu) {
        createJMenuItem(menu);
        menu.add(_mi); 
	}

	private void createJMenuItem(ContextMenu menu) {
        // The menu item is made once from the first menu and reused for every later menu.
        if( _mi == null ) {
            _mi = menu.createMenuItem(_actionGridColumnSelector);                            
        }		
	}

    /**
     * Method to return the ContextMenu's JMenuItems.
     * @param menu
     * @return JMenuItem[]
     */
    @Override
    public JMenuItem[] getJMenuItems(ContextMenu menu)
    {
        createJMenuItem(menu);
        return new JMenuItem[]{_mi};
    }

     
}
