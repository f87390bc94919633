/*
 * Adds a row-count item to the grid context menu and shows the counts in a small dialog. Firing
 * the action queues a background task that reads the total from the grid model's
 * getTotalRows(false). When the task finishes, its listener moves back to the Swing thread, copies
 * the count into totalrows and builds the dialog. If a filter is applied, the dialog also shows
 * getTotalRows(true) as a second line. A copy button puts the same numbers on the system
 * clipboard. The one shared instance reads whichever table was last set from a menu's context.
 */
package oracle.dbtools.raptor.controls.grid.contextmenu;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.HierarchyListener;
import java.text.MessageFormat;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.controls.grid.AbstractRaptorGridModel;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.IdeAction;
import oracle.ide.dialogs.DialogSizeKeeper;
import oracle.javatools.clipboard.ClipboardStack;
import oracle.javatools.icons.OracleIcons;

public class CountRows extends GridContextMenuItem {

    private static CountRows _instance = null;

    /** ID name of this gridCommand */
    public static final String _cmdGridCountRows = "cmdGridCountRows"; //$NON-NLS-1$
    public static final int _cmdIdGridCountRows = Ide.findOrCreateCmdID(_cmdGridCountRows); 
    
    private IdeAction _actionGridCountRows;
    
    /**
     * MessageFormat template: {0} is the font colour, {1} the size step, {2} the bold count and
     * {3} the text after it. For example, ("black", 1.5, 1234, label) gives size=+1.5 and, in a
     * locale with grouping, a bold "1,234" followed by the label.
     */
    private String total_Rows_Message = "<html><font color={0} size=+{1}><b>{2}</b></font>{3}</html>"; //$NON-NLS-1$
    private String total_Rows_Message_Selected = "<html><u><font color={0} size=+{1}><b>{2}</b></font>{3}</u></html>"; //$NON-NLS-1$
    
	private JEWTDialog dialog = null;
	
	/**
	 * Count for the dialog being built; set on the Swing thread from the finished task just before
	 * its dialog is shown.
	 */
	private int totalrows;

    private CountRows() {
        initAction();
    }
    
    /**
     * get the singleton
     * @return the singleton
     */
    public static CountRows getInstance() {
        // Created on the first call and returned on every later call, so _table, dialog and
        // totalrows are shared by all grids.
        if( _instance == null ) _instance= new CountRows();
        return _instance;
    }

    private void initAction() {
        if (_actionGridCountRows == null) {
        	// createAction registers this object as the action's controller, which is how
        	// handleEvent and update get called.
        	_actionGridCountRows = createAction(_cmdIdGridCountRows, Messages.getString("CountRows.1"), null);  //$NON-NLS-1$
        }
    }

	@Override
	protected boolean canShow(ContextMenu menu) {
		// menuWillShow in the base class already skips this when no table was found, so no further
		// check is needed here.
		return true;
	}

	@Override
	protected void createAndShowMenu(ContextMenu menu) {
        // A new menu item is created on each showing rather than cached as the header items do.
        menu.add(menu.createMenuItem(_actionGridCountRows));				
	}

	@Override
    public boolean handleEvent(IdeAction action, Context context) {
        boolean handled = false;
        int command = action.getCommandId();
        if (command == _cmdIdGridCountRows && _table != null && _table.getGridModel() != null) {
            handled = true;
            // The task is named after the action's display name, so the task entry reads the same
            // as the menu item.
            CountRows.CountRowsTask task = new CountRows.CountRowsTask((String) _actionGridCountRows.getValue(Action.NAME));
            // Counting runs as a managed task, so handleEvent returns without waiting for the
            // count.
            RaptorTaskManager.getInstance().addTask(task);
        }
        return handled;
    }
    
    private class CountRowsTask extends RaptorTask<Void> {
        /**
         * Volatile because doWork writes it on the task's thread and invokeLater reads it on the
         * Swing thread.
         */
        private volatile int rowCount;
        public CountRowsTask(String name) {
            super(name, true, IRaptorTaskRunMode.TASKVIEWER);
            rowCount = 0;
            // The listener is attached in the constructor, before the task is queued, so a
            // finished event cannot be missed.
            this.getDescriptor().addListener(new WaitOver() );            
        }
        @Override
        protected Void doWork() throws TaskException
        {
            try {
            	rowCount = _table.getGridModel().getTotalRows(false);
            } catch (Throwable t) {
            	// Any failure, including errors, is rethrown as a TaskException for the task
            	// framework to report.
            	throw new TaskException(t);
            }
            return null;
        }

        protected void invokeLater() {
        	// The count is copied to the outer field because showCountRowsDialog reads totalrows,
        	// not the task.
        	totalrows = rowCount;
        	showCountRowsDialog();
        }
        
        private class WaitOver extends RaptorTaskAdapter {
            public void taskFinished(RaptorTaskEvent event)
            {
                // Queued onto the Swing event thread so the dialog is built there, whatever thread
                // reports the finish.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                    	CountRowsTask.this.invokeLater();
                    }
                });
            }
        }
    }

    protected void showCountRowsDialog() {
        AbstractRaptorGridModel model = _table.getGridModel();
        // Final copy for the copy button's listener, so a later count that resets totalrows does
        // not change the copied text.
        final int allrows = totalrows;
        JPanel filterIndicatorPanel = new JPanel(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx               = 0;
		gbc.gridy               = 0;
		gbc.gridwidth           = 1;
		gbc.gridheight          = 1;
		gbc.weightx             = 1;
		gbc.weighty             = 0.0;
		gbc.anchor              = GridBagConstraints.LINE_START;
		gbc.fill                = GridBagConstraints.HORIZONTAL;
		gbc.insets              = new Insets(0,0,0,0);
		
		String rows = MessageFormat.format(total_Rows_Message, "black", 1.5, allrows, Messages.getString("CountRows.2")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		filterIndicatorPanel.add(new JLabel(rows), gbc);
		
		boolean filtered = _table.isFilterApplied();
		// This second count is fetched on the Swing thread each time the dialog opens, even when
		// no filter is applied.
		int filteredrows = model.getTotalRows(true);
		JLabel jlab = new JLabel();
		// The filtered line goes on row 1, with a 6-pixel gap above it, only while a filter is
		// applied.
		if (filtered) {
			String filteredRowString = MessageFormat.format(total_Rows_Message, "black", 1.5, filteredrows, Messages.getString("CountRows.3")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			jlab.setText(filteredRowString);
			gbc.gridx               = 0;
			gbc.gridy               = 1;
			gbc.insets              = new Insets(6,0,0,0);
			filterIndicatorPanel.add(jlab, gbc);
		}
		
		Icon copyButton =  OracleIcons.getIcon("copy.png"); //$NON-NLS-1$
		JButton copyButtonCtrl = new JButton(copyButton);
		copyButtonCtrl.setToolTipText(Messages.getString("CountRows.0")); //$NON-NLS-1$
		// The button is the icon plus 6 pixels each way; a 16-by-16 icon gives 22 by 22.
		copyButtonCtrl.setPreferredSize(new Dimension(copyButton.getIconWidth()+6, copyButton.getIconHeight()+6));
		copyButtonCtrl.setMargin(new Insets(0, 0, 0, 0));
		copyButtonCtrl.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Plain concatenation, so no digit grouping: 1234 becomes "1234 " plus the label,
				// and the filtered count is added after a newline.
				String copytxt = allrows + " " + Messages.getString("CountRows.2"); //$NON-NLS-1$ //$NON-NLS-2$
				if (filtered)
					copytxt = copytxt + "\n" + filteredrows + " " + Messages.getString("CountRows.3"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				StringSelection stringSelection = new StringSelection( copytxt );
				Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();
				// The current clipboard contents are pushed onto the IDE clipboard stack before
				// they are replaced.
				ClipboardStack.pushCurrentClipboard();
				clpbrd.setContents( stringSelection, stringSelection );
			}
		});
		gbc.gridx               = 1;
		gbc.gridy               = 0;
		gbc.weightx 			= 0.0;
		if (filtered)
			gbc.gridheight          = 2;
		gbc.insets              = new Insets(0,8,0,0);
		// Column 1 with weightx 0 and an 8-pixel left gap, so any extra width goes to the count
		// labels.
		filterIndicatorPanel.add(copyButtonCtrl, gbc);
		
		// The constraints are reset to place the whole indicator panel in an outer panel, filling
		// both ways, with 16 pixels above and 10 on the other sides.
		gbc.gridx               = 0;
		gbc.gridy               = 0;
		gbc.gridwidth           = 1;
		gbc.gridheight          = 1;
		gbc.weightx             = 1;
		gbc.weighty             = 1;
		gbc.anchor              = GridBagConstraints.LINE_START;
		gbc.fill                = GridBagConstraints.BOTH;
		gbc.insets              = new Insets(16,10,10,10);
		
		JPanel ret = new JPanel(new GridBagLayout());
		ret.add(filterIndicatorPanel, gbc);
		
        dialog = UIUtils.createPanelDialog(ret, Messages.getString("CountRows.4"), null, JEWTDialog.BUTTON_OK); //$NON-NLS-1$

		// Remove DialogSizeKeeper listeners
		for (ComponentListener l : dialog.getComponentListeners()) {
			// Listeners are matched by their enclosing class, so every nested listener type of
			// DialogSizeKeeper is removed both as a component listener and as a hierarchy
			// listener.
			if (l.getClass().getEnclosingClass() == DialogSizeKeeper.class) {
				dialog.removeComponentListener (l);
				dialog.removeHierarchyListener((HierarchyListener)l);
			}
		}
		// Set to a smaller dialog, DialogSizeKeeper overrides
		dialog.setMinimumSize(200, 100);
        dialog.setInitialFocus(1);
        dialog.runDialog();
    }

	@Override
	public boolean update(IdeAction action, Context context) {
    	// Claims the update without changing the enabled state, so the action keeps the state
    	// createAction set.
    	return true;
	}

}
