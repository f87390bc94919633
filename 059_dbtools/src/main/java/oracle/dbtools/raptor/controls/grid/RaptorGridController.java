package oracle.dbtools.raptor.controls.grid;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.controls.CompletionTextFieldWithDrop;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.controls.grid.contextmenu.GridContextMenuItem;
import oracle.dbtools.raptor.controls.grid.contextmenu.GridSorter;
import oracle.dbtools.util.Logger;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.Toolbar;
import oracle.ide.view.View;
import oracle.javatools.clipboard.ClipboardStack;

/**
 * RaptorGridController. This is the controller for the grid implementations. It
 * handles the clipboard and selection commands on the grid and adds the refresh,
 * sort and filter components to a toolbar and context menu.
 */
public class RaptorGridController<T extends RaptorGridTable> implements Controller {
	public static final String NO_REFRESH_CMD = "EditableGridControl.NO_REFRESH_CMD"; //$NON-NLS-1$
	
	private static final String FILTER_DATA_CMD = "raptor.dataeditor.filter.data"; //$NON-NLS-1$
	private static final String REFRESH_CMD = "raptor.dataeditor.refresh"; //$NON-NLS-1$
	private static final String SORT_CMD = "raptor.dataeditor.sort"; //$NON-NLS-1$
	private static final int SORT_CMD_ID = Ide.findOrCreateCmdID(SORT_CMD);
	private static final int REFRESH_CMD_ID = Ide.findOrCreateCmdID(REFRESH_CMD);
	private static final int FILTER_DATA_CMD_ID = Ide.findOrCreateCmdID(FILTER_DATA_CMD);
	
	private IdeAction		m_REFRESH_ACTION;
	private IdeAction		m_SORT_ACTION;
	private IdeAction		m_FILTER_ACTION;
	
    // The grid we're controlling 
    protected T _grid = null;
    protected View _view = null;
    private Controller _superController = null;
    private JButton _sortButton = null;
    private GridSorter sorter = (GridSorter) GridSorter.getInstance();
    /**
     * Filter components.
     */
    private JLabel filterLabel = null;
    private GridFilterField filterField = null;
    private CompletionTextFieldWithDrop filterPanel = null;
    private GridContextMenu _cm = new GridContextMenu();

  
    /*
     * ======================
     * Action setup and init
     * ======================
     */
    
    public IdeAction getRefreshAction() {
        if( null == m_REFRESH_ACTION ) {
        	m_REFRESH_ACTION = IdeAction.find( REFRESH_CMD_ID ).newLocalAction( _view );
            setupAccelaratorToolTip( m_REFRESH_ACTION );
            
            // Set up the Controller that will handle this action...
           	m_REFRESH_ACTION.addController( new Controller() {
           		
           		// Exceptions from refresh are logged, and the event is always reported as
           		// handled.
           		public boolean handleEvent(IdeAction action, Context context) {
                    try {
                        _grid.refresh();
                    } catch( Exception e ) {
                        // Refresh failures are logged.
                        Logger.warn( getClass(), e );
                    }
                    return true;
                }
                
           		public boolean update(IdeAction action, Context context) {
           			action.setEnabled( isGridReady() );
                    return true;
           		}
                
            } );
        }

        return m_REFRESH_ACTION;
    }
    

    /**
     * Get the sort action.
     * @return Sort action.
     */
    private IdeAction getSortAction() {
        if( null == m_SORT_ACTION ) {
        	m_SORT_ACTION = IdeAction.find( SORT_CMD_ID ).newLocalAction( _view );
            setupAccelaratorToolTip( m_SORT_ACTION );
            m_SORT_ACTION.addController( new Controller() {
                
            	public boolean handleEvent(IdeAction action, Context context) {
            		sorter.setGrid( _grid );
                    sorter.sort();
                    return true;
                }
                
                public boolean update(IdeAction action, Context context) {
                    action.setEnabled( isGridReady() );
                    return true;
                }
                
            } );
        }
        return m_SORT_ACTION;
    }

    /**
     * Get the filter action.
     * @return Filter action.
     */
    private IdeAction getFilterAction() {
        if( null == m_FILTER_ACTION ) {
        	m_FILTER_ACTION = IdeAction.find( FILTER_DATA_CMD_ID ).newLocalAction( _view );
            setupAccelaratorToolTip( m_FILTER_ACTION );
            m_FILTER_ACTION.addController( new Controller() {
                
            	public boolean handleEvent(IdeAction action, Context context) {
                    filterField.requestFocusInWindow();
                    return true;
                }
                
                public boolean update(IdeAction action, Context context) {
                    // The filter shortcut is enabled only when the grid allows a filter field,
                    // matching when maybeAddFilter shows the field.
                    action.setEnabled( isGridReady() && _grid.isFilterFieldAllowed() );
                    return true;
                }
                
            } );
        }
        return m_FILTER_ACTION;
    }

    /**
     * Helper for initialization to set up action accelerators.
     * @param action Action whose accelerator should be set up.
     */
    protected void setupAccelaratorToolTip( IdeAction action ) {
        
    	UIUtils.setupAccelerator( action );
        // The action is also registered in the grid's action map under its command id, so grid key
        // bindings can reach it. This requires setGrid to have run first; otherwise only the
        // accelerator is set and the error is logged.
        if( null == _grid )
        {
            Logger.severe( getClass(), "Internal Error: Attempt to set up accelerators before _grid initialized." ); //$NON-NLS-1$
        }
        else
        {
            _grid.getActionMap().put( action.getCommandId(), action );
        }
    }

    
    /**
     * Uses model to avoid attempting to read models before it is defined
     */
	public boolean isGridReady() {
		if (_grid == null) return false;
		if (_grid.getGridModel()==null) return false;
		if (_grid.getGridModel().getGridColumns()==null) return false;
		return true;
	}

    
    /** 
     * Ctor, not really intended for public API usage. 
     */
    public RaptorGridController() {
        super();
    }
    
    
	
    
	/*
	 * ======================
	 * Command Handling
	 * ======================
	 */

    private static final List<Integer> _handledCommandIds = new ArrayList<Integer>();
	// Hard code the values for the commands we handle.
    static {
    	// These command ids are matched literally in handleEvent and update. Any id added here
    	// needs a branch in both methods, or it hits the "No handler/update implementation" log.
    	addHandledCommandId(Integer.valueOf(17)); // Cut
    	addHandledCommandId(Integer.valueOf(18)); // Copy
    	addHandledCommandId(Integer.valueOf(19)); // Paste
    	addHandledCommandId(Integer.valueOf(78)); // Paste Stack
    	addHandledCommandId(Integer.valueOf(22)); // Select All
    }


    protected static void addHandledCommandId( Integer commandId ) {
    	_handledCommandIds.add(commandId);
    }
    
    protected static boolean isHandledCommandId(Integer commandId) {
    	return _handledCommandIds.contains(commandId);
    }
    
    public boolean handleEvent( IdeAction action, Context context )
    {
        final Integer commandId = action.getCommandId();
        // Commands not in the handled list are delegated to the super controller when one is set.
        // Otherwise false means this controller did not handle the command.
        if( !isHandledCommandId(commandId) )
        {
            if( null != _superController )
            {
                return _superController.handleEvent( action, context );
            }
            return false ;
        }
        
        // A null grid is only logged here. The branches below then throw, and the catch block logs
        // that too. Handled commands still return true.
        if( null == _grid )
        {
            Logger.warn( getClass(), "Internal Error: Null grid when trying to handle "+action ); //$NON-NLS-1$
        }
        
        try {
        	if (commandId.equals(17 /*IdeConstants.CUT_CMD_ID*/)) {
                if( _grid.getGridCopyAdapter().canCut() ) {
                    // Copy selection to clipboard 
                    _grid.getGridCopyAdapter().copyToClipboard(true);
                }
        	}
        	else if (commandId.equals(18 /*IdeConstants.COPY_CMD_ID*/)) {
                if( _grid.getGridCopyAdapter().canCopy() ) {
                    // Copy selection to clipboard 
                    _grid.getGridCopyAdapter().copyToClipboard();
                }
        	}
        	else if (commandId.equals(19 /*IdeConstants.PASTE_CMD_ID*/)) {
                // Paste goes to the filter field when it has focus, so pasted text is not written
                // into the grid cells.
                if( filterField.hasFocus() ) {
                    filterField.paste();
                }
                else {
                    // Paste clipboard contents to table 
                	_grid.getGridCopyAdapter().pasteToJTable();
                }
        	}
        	else if (commandId.equals(78 /*IdeConstants.PASTE_STACK_CMD_ID*/) ) {
                // Paste Stack first adjusts the current clipboard. The paste happens only when
                // that adjustment reports success.
                if (ClipboardStack.adjustCurrentClipboard()) {
                   if( filterField.hasFocus() ) {
                       filterField.paste();
                   }
                   else {
                       // Paste clipboard contents to table 
                     _grid.getGridCopyAdapter().pasteToJTable();
                   }
                }
        	}
        	else if( commandId.equals(22 /*IdeConstants.SELECT_ALL_CMD_ID*/     ) ) {
                _grid.selectAll();
        	}
        	else {
        		Logger.severe( this.getClass(), "Internal Error: No handler implementation for "+action ); //$NON-NLS-1$
        	}
        } catch( Exception e ) {
            Logger.warn( getClass(), e );
        }
        // True is returned for every handled command, even when nothing was copied or the handler
        // threw, so the command is not passed to other controllers.
        return true ;
    }

    public boolean update(IdeAction action, Context context)
    {
        final Integer commandId = action.getCommandId();
        if( !isHandledCommandId(commandId) )
        {
            if( null != _superController )
            {
                return _superController.update( action, context );
            }
            return false ;
        }
        
        // Until the model and its columns exist, every handled command is disabled. This stops the
        // copy adapter from reading a model that is not yet defined.
        if( !isGridReady() ) {
        	action.setEnabled(  false );
        	return true;
        }
        
        try {
        	if (commandId.equals(17 /*IdeConstants.CUT_CMD_ID*/)) {
                action.setEnabled( _grid.getGridCopyAdapter().canCut() );
        	}
        	else if (commandId.equals(18 /*IdeConstants.COPY_CMD_ID*/)) {
                action.setEnabled( _grid.getGridCopyAdapter().canCopy() );
        	}
        	else if(   commandId.equals(19 /*IdeConstants.PASTE_CMD_ID*/)
                    || commandId.equals(78 /* IdeConstants.PASTE_STACK_CMD_ID*/ ) ) {
                action.setEnabled( _grid.getGridCopyAdapter().canPaste() );
        	}
        	else if( commandId.equals(22 /*IdeConstants.SELECT_ALL_CMD_ID*/    ) ) {
                action.setEnabled( (_grid != null) && (_grid.getColumnCount() > 0) && (_grid.getRowCount() > 0) );
        	}
        	else {
        		Logger.severe( this.getClass(), "Internal Error: No update implementation for "+action ); //$NON-NLS-1$
        	}
        } catch( Exception e ) {
            Logger.warn( getClass(), e );
        }
        
        return true ;
    }
    
    /**
     * Set the controller's grid.
     * <p>
     * @param table
     *            Table associated with controller.
     */
    protected void setGrid( T table )
    {
        // The cached local actions are bound to the previous view and grid, so they are dropped
        // and recreated lazily for the new grid.
        clearLocalActions();
        _grid = table;
        if( null == table )
        {
            // A null grid also detaches the super controller and view, which leaves the controller
            // fully unbound.
            _superController = null;
            setView( null );
        }
        else
        {
        	// Initialize controller compound components
        	RaptorGridTable.addGridContextMenu(_cm);
            // The filter field and panel are rebuilt for each non-null grid. Code that holds the
            // old field from getGridFilterField() will not see the new one.
            filterField = getGridFilterField( _grid );
            filterPanel = new CompletionTextFieldWithDrop( filterField );
        }
    }
    
	/**
	 * Create the grid filter field. This method
	 * is invoked by setGrid, as well can be invoked
	 * explicitly by a subclass.
	 * This method does not set the controller's filter field.
	 * The controller's filter field is set by setGrid.
	 * @param table the grid the filter field works on.
	 * @return the grid filter field.
	 */
	protected GridFilterField getGridFilterField(T table) {
		return new GridFilterField(table) {
			/**
			 * We just decorate the columns names. We can decorate 
			 * column names in this way when we filter the resultset, we can
			 * update the query to handle column name's case that where not
			 * the default (case sensitive).
			 */
			protected List<String> getColumnNames() {
				// Every column name offered by the filter field goes through
				// decorateFilterColumnID, so a subclass can quote names whose case matters.
				List<String> colNames = super.getColumnNames();
				List<String> newColNames = new ArrayList<String>();
				for (String h : colNames) {
					newColNames.add(decorateFilterColumnID(h));
				}
				return newColNames;
			}
		};
	}
	
	/**
	 * A subclass should override this method to decorate
	 * a column's name, for instance like a lower case name
	 * to case sensitive.
	 * @param s
	 * @return a decorated column name.
	 */
	protected String decorateFilterColumnID(String s) {
		return s;
	}
	
	/**
	 * Determines whether the case of a string matters.
	 * @return true if the string begins with a character that is not
	 * an upper case letter, or contains a character that is
	 * none of an upper case letter, a digit, _, $ or #.
	 * The default return value is false.
	 */
	protected boolean caseMatters(String s) {
		// This checks Oracle-style unquoted identifier rules. "EMP_1" returns false, "emp" returns
		// true, "1A" returns true because the first character is not upper case, and "A-B" returns
		// true because of the hyphen. An empty string returns false.
		final char[] chars = s.toCharArray();
		for (int i=0; i<chars.length; i++) {
			Character c = chars[i];
			if (!Character.isUpperCase(c) && (i == 0 || !Character.isDigit(c))) {
				// A leading character other than an upper case letter always makes case
				// matter, including digits, '_', '$' and '#'.
				if (i == 0) {
					return true;
				}
				// Only these symbols may follow without making case matter.
				if (!(c == '_' || c == '$' || c == '#')) {
					return true;
				}
			}
		}
		return false;
	}
    
    /**
     * Clear any actions that are local to this class.
     */
    protected void clearLocalActions() {
        m_REFRESH_ACTION = null;
        m_SORT_ACTION = null;
        m_FILTER_ACTION = null;
    }
    
    public void setView( View view ) { 
        clearLocalActions();
        _view = view; 
    }

    public void setSuperController( Controller controller ) { 
        _superController = controller; 
    }
    
    protected static boolean addToToolbar( IdeAction action, Toolbar toolbar ) {
        boolean addedButton = false;
        if( null != action ) {
            // Guard against adding a second instance of the same action
            // to the toolbar by marking the button on the action and
            // checking for it below.
            JComponent button = (JComponent)action.getValue("BUTTON");
            if ( button == null || toolbar.getComponentIndex(button) == -1 ) {
            	button = toolbar.add( action );
            	button.setName(action.getValue("Name").toString());
            	action.putValue("BUTTON",button);
                addedButton = true;
            }
        }
        return addedButton;
    }
    
    protected static void removeFromToolbar( IdeAction action, Toolbar toolbar ) {
        if( null != action ) { 
        	JComponent button = (JComponent)action.getValue("BUTTON");
            if ( button != null && toolbar.getComponentIndex(button) != -1 ) {
                toolbar.remove( button );
            }
        }
    }
    
    public void addToolBarActions( Toolbar toolbar ) {
        if ( _grid == null || toolbar == null ) {
            return;
        }
        
        boolean addedButton = addFirstToolbarActions( toolbar );
        if( addedButton ) {
            toolbar.addSeparator();
        }
        
        addMiddleToolbarActions( toolbar );
    }

    /**
     * Adds the refresh action unless the toolbar disables it.
     * @param toolbar
     * @return false
     */
    protected boolean addFirstToolbarActions( final Toolbar toolbar ) {
        if ( _grid != null && toolbar != null ) {
            // Set up the initial toolbar buttons....
            if ( _grid.isRefreshAllowed() && !Boolean.parseBoolean( (String)toolbar.getClientProperty(NO_REFRESH_CMD)) ) {
                addToToolbar( getRefreshAction(), toolbar );
            }
        }
        // This always returns false, so addToolBarActions adds no separator after the first
        // actions unless a subclass returns true.
        return false;
    }

    /**
     * Add actions between first and last toolbar actions that use the grid.
     * @param toolbar
     * @return false
     */
    protected boolean addMiddleToolbarActions( final Toolbar toolbar ) {
    	// This is captured before anything is added, so the sort button lands right after the
    	// first toolbar actions and before the filter components.
    	final int sortButtonIdx = toolbar.getComponentCount();
        maybeAddSort( toolbar, sortButtonIdx );
        _grid.addPropertyChangeListener( "model",
        		new PropertyChangeListener() {
	                public void propertyChange( PropertyChangeEvent evt ) {
	                	// Re-check the sort button once the model change has been processed.
	                	SwingUtilities.invokeLater(new Runnable() {

	                		public void run() {
				                maybeAddSort(toolbar, sortButtonIdx );
	                		}

	                	});
	                }
	            }
	    );
        maybeAddFilter( toolbar );
        return false;
    }
    
    // Lazy init label, add or remove the filter components
    private void maybeAddFilter( final Toolbar invokingToolBar ) {
    	// Each toolbar gets the filter label and panel once, and the toolbar index check prevents
    	// duplicates. The insight provider is registered each time they are added to a toolbar
    	// that lacks them.
    	if( _grid.isFilterFieldAllowed()) {
	        if( filterLabel == null) {
	            // create label once per instance of controller
	            filterLabel = new JLabel(Messages.getString("RaptorGridController.3"));
	        }
	        if (invokingToolBar.getComponentIndex(filterLabel) == -1) {
	            // before adding to toolbar register insight and link the label
	            filterField.getPopupHandler().registerInsightProvider(new GridFilterInsightProvider(filterField));
	            filterLabel.setLabelFor(filterField);
	        
	            filterField.setEditable(true);
	            filterPanel.setSize(200, 0);
	            invokingToolBar.add( filterLabel );
	            invokingToolBar.add( filterPanel );

	        }
    	} else {
    		// When filtering is not allowed, the components are removed. Removing a component the
    		// toolbar does not contain is harmless.
    		invokingToolBar.remove(filterPanel);
    		if (filterLabel!=null) {
    			invokingToolBar.remove(filterLabel);
    		}
    	}
    }

    
    // Lazy init button, set text and tooltip
    private void maybeAddSort( final Toolbar invokingToolBar, int indexOfNewButton ) {
        if( _grid.isMultiColSort() ) {
            if( _sortButton == null ) {
                IdeAction sortAction = getSortAction();
                _sortButton = new JButton( sortAction );
                _sortButton.setText( Messages.getString("RaptorGridController.0") ); //$NON-NLS-1$
                // Don't display the "sort" button icon...
                _sortButton.setIcon(null);
                _sortButton.setToolTipText( Messages.getString("RaptorGridController.1") );
                sortAction.putValue("BUTTON", _sortButton);
            }
            // The sort button and its separator go at the toolbar index captured when the middle
            // actions were first added. This keeps them in place when the model listener re-adds
            // them after filter components were appended. The index check stops a second copy
            // being inserted on each model change.
            if (invokingToolBar.getComponentIndex(_sortButton) == -1) {
            	invokingToolBar.add(_sortButton,indexOfNewButton);
            	invokingToolBar.add(invokingToolBar.newSeparator(), indexOfNewButton +1);
            }
        }
        else {
            // Removal goes through the "BUTTON" value on the action. maybeAddSort stores
            // _sortButton there, so this removes the same button instance. If the sort action was
            // never created, m_SORT_ACTION is null and nothing is removed.
            removeFromToolbar( m_SORT_ACTION , invokingToolBar);
        }
    }
    
    public void addContextMenuActions( ContextMenu contextMenu ) {
        if( _grid == null || contextMenu == null )  
            return;
        
        if( _grid.isRefreshAllowed() ) {
            contextMenu.add( contextMenu.createMenuItem( getRefreshAction() ) );
        }
        
    }


	/**
	 * @return the filterField
	 */
	public GridFilterField getGridFilterField() {
		return filterField;
	}


	/**
	 * Returns the context menu item associated with the controller.
	 * @return context menu item associated with controller.
	 */
	GridContextMenuItem getGridContextMenu() {
		return _cm;
	}

	
	/**
	 * Returns the grid associated with the controller.
	 * @return the grid associated with the controller.
	 */
	public T getGrid() {
		return _grid;
	}

	
	/**
	 * Message from grid model that controller should update any UI
	 * which depends of the state of the grid.
	 * 
	 * @param enable whether the filter and sort components are enabled
	 */
	public void updateControllerActions(boolean enable) {
		// This assumes setGrid has run with a non-null grid, since filterPanel is created there.
		filterPanel.setEnabled(enable);
		if (_sortButton!=null) _sortButton.setEnabled(enable);
	}

	/**
	 * Sets whether an action is enabled.
	 * @param action
	 * @param enabled
	 */
	protected static void setEnabled(IdeAction action, boolean enabled) {
		if (null == action) {
			return;
		}
		action.setEnabled(enabled);
	}

	private class GridContextMenu extends GridContextMenuItem {
		@Override
		protected boolean canShow(ContextMenu cm) {
			// The shared context menu item shows only for the grid this controller is currently
			// bound to.
			return _grid != null && this._table == _grid;
		}
		@Override
		protected void createAndShowMenu(ContextMenu cm) {
			addContextMenuActions(cm);
		}
		@Override
		public boolean handleEvent(IdeAction action, Context context) {
			return RaptorGridController.this.handleEvent(action, context);
		}

		@Override
		public boolean update(IdeAction action, Context context) {
			return RaptorGridController.this.update(action, context);
		}
		
	
	}

}
