/*
 * A Swing data grid built on RaptorJTable that reads cells, sorting, filtering, hidden columns and
 * lazy row fetching through an AbstractRaptorGridModel when one is set, and otherwise behaves much
 * like a plain JTable. The constructor wires mouse, key and selection listeners, and setModel
 * attaches a Controller to the IDE copy, paste, cut, select-all and find actions; that controller
 * acts only while this grid or its header holds permanent focus, and closeModel detaches it and
 * releases menu items. Cell and header popup menus are static and shared by every grid, so
 * per-grid behaviour goes through the local item list, and the grid travels to the items inside
 * the popup Context. Header clicks, row header presses and editing switch the selection mode, and
 * iterator() turns the current mode and selection into nested row and column iterators. Column
 * moves, resizes, sorts and persisted highlights are saved through RaptorGridPersistedSettings and
 * reapplied when the model reports a structure change.
 */
package oracle.dbtools.raptor.controls.grid;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.border.Border;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.controls.grid.contextmenu.ColumnAutoFit;
import oracle.dbtools.raptor.controls.grid.contextmenu.ColumnSelector;
import oracle.dbtools.raptor.controls.grid.contextmenu.CopyColumnHeader;
import oracle.dbtools.raptor.controls.grid.contextmenu.CountRows;
import oracle.dbtools.raptor.controls.grid.contextmenu.DeleteSettings;
import oracle.dbtools.raptor.controls.grid.contextmenu.FindHighlight;
import oracle.dbtools.raptor.controls.grid.contextmenu.GridContextMenuItem;
import oracle.dbtools.raptor.controls.grid.contextmenu.GridHeaderContextMenuItem;
import oracle.dbtools.raptor.controls.grid.contextmenu.GridSorter;
import oracle.dbtools.raptor.controls.grid.contextmenu.HeaderMenu;
import oracle.dbtools.raptor.controls.grid.contextmenu.Messages;
import oracle.dbtools.raptor.controls.grid.contextmenu.SingleRecordView;
import oracle.dbtools.util.Debug;
import oracle.dbtools.util.Logger;
import oracle.ide.Context;
import oracle.ide.IdeMainWindow;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controller.IdeActions;
import oracle.ide.controls.Toolbar;
import oracle.ide.editor.EditorManager;
import oracle.ide.keyboard.KeyUtil;
import oracle.ide.util.MnemonicSolver;
import oracle.ide.view.View;
import oracle.javatools.clipboard.ClipboardStack;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.util.Pair;

public class RaptorGridTable extends RaptorJTable {

	protected static final long serialVersionUID = 1L;
	
	/**
	 * Context property key under which a popup stores the grid that opened it, so context menu
	 * items receiving that Context can find the grid again through getRaptorGridTable.
	 */
	private static final String RAPTOR_GRID_TABLE_CTX_PROPERTY = "RaptorGridTableCtxProperty"; //$NON-NLS-1$
	
// Accessor to get RaptorGridTable from Context if it was passed in...	
	public static final RaptorGridTable getRaptorGridTable(Context latestContext) {
	 	// Returns null when nothing was stored under the key; the cast throws ClassCastException
	 	// if some other object was put there.
	 	return (RaptorGridTable)(latestContext.getProperty(RAPTOR_GRID_TABLE_CTX_PROPERTY));
	 }
	
// Set RaptorGridTable into context so can use getRaptorGridTable() subsequently...
	public static final void setRaptorGridTable(Context latestContext, RaptorGridTable raptorGridTable) {
		latestContext.setProperty(RAPTOR_GRID_TABLE_CTX_PROPERTY, raptorGridTable);
	}

	/**
	 * Caps the row header's single column width and, through the row header's maximum size, the
	 * preferred width of its viewport.
	 */
	protected static final int ROW_NUMBER_WIDTH = 45;
	
	/**
	 * Shared by the grid and its row header so that their rows line up while they scroll together.
	 */
	protected static final int ROW_HEIGHT = 20;

	/**
	 * Tooltips longer than this are cut to 1021 characters plus "...", giving exactly 1024.
	 */
	protected static final int MAX_TIP_LEN = 1024;	//max tip length
	
	/**
	 * A distinct String object rather than the interned literal, because prepareEditor and
	 * prepareRenderer compare by identity: only cells holding this very object are treated as
	 * ghosts, while a data value that merely reads "..." is rendered and edited normally.
	 */
	public static final String _GHOST_VALUE = new String("...");//$NON-NLS-1$
	
	/**
	 * Plain renderer used in place of the column's own renderer for ghost cells.
	 */
	private static final DefaultTableCellRenderer _GHOST_RENDERER = new DefaultTableCellRenderer();
	
	/**
	 * Built lazily and cached by getRowHeader.
	 */
	protected JTable _rowHeader; 

	/**
	 * Created in initializeLocalVars and used by the IDE action controller, the copy keystrokes
	 * and update.
	 */
	protected RaptorGridCopyAdapter _copyAdapter;
	
	protected enum Axis {ROW,COLUMN};
	
	/**
	 * Keystrokes created in initializeLocalVars: Ctrl+Shift+C copies with the header, Ctrl+H
	 * copies the header, Alt+End fetches all rows and Ctrl+End fetches all rows and then jumps to
	 * the bottom.
	 */
	protected KeyStroke copyWithHeader;
	protected KeyStroke copyHeader;
	private KeyStroke fetchAll;
	private KeyStroke fetchEndAll;
	   
	protected boolean _editable = false;
	
	//Allows or disables Filter Field
	private boolean _isFilterFieldAllowed=false;
	
	//Allows or disables Refresh Button in the Filter Bar
	private boolean _isRefreshAllowed=true;
	
	/**
	 * When true, isMultiColSort reports false.
	 */
	protected boolean _verticalDisplay = false;
	
	/**
	 * Lazily computed answer of isHostedInDialog; null until the first call.
	 */
	protected Boolean _isHostedInDialog = null;
	
	/** Instances that interact with this object (such as the context menu item "Sort By")  
	 *  can directly set this to disable column sorting. */
	protected boolean isColumnSortingEnabled = true; 
	
	/** Instances (such as the context menu item "Columns...") can directly set this to disable 
	 * this function. */
	protected boolean isColumnSelectorAvailable = true;
	
	/** Instances that interact with this object (such as the context menu item "Sort By")  
	 *  can directly set this to disable multi-column sorting. */
	protected boolean isMultiColSort = true;

	/**
	 * Static menus shared by every grid instance, one for cells and one for column headers. Items
	 * registered here appear for all grids, so per-grid state reaches them through the popup
	 * Context and each grid's cmListener.
	 */
	private static ContextMenu _gridCM = new ContextMenu(
    		new MnemonicSolver());
	private static	ContextMenu	_columnHeaderCM = new ContextMenu();
	/**
	 * Per-grid items, created on the first addLocalContextMenuListener call and notified through
	 * cmListener; closeModel clears them.
	 */
	private ArrayList<GridContextMenuItem> _localCTXMenuItems;
	
	/**
	 * Registered in the constructor as both a header mouse listener and a column model listener.
	 */
	private RaptorGridSettingsPersistor _settingsPersistor = new RaptorGridSettingsPersistor();
	
	/**
	 * Dispatches on the action command string given at registration, so one listener serves both
	 * the grid and its header.
	 */
	private ActionListener _copyPasteListener;
	
	/**
	 * Static, so each new grid overwrites it with its own popup listener; the grid and its header
	 * keep their own references through addMouseListener.
	 */
	private static MouseListener _contextMenuMouseListener = null;
	
	/**
	 * Search highlights painted by overlayValueColor; tableChanged clears them when the model
	 * reports a new structure.
	 */
	protected List<RaptorGridSearchParameter>		_highlights = new ArrayList<RaptorGridSearchParameter>();
	
	/**
	 * Guards initStatics so the shared menu items are registered once per class, not once per
	 * grid.
	 */
	private static boolean _initedStatics = false;

	/**
	 * When false, cmListener forwards nothing to the local items and getContextMenu returns null.
	 */
	private boolean _allowContextMenu = true;
    
    /**
     * When set, popups build their Context from this view instead of from a bare Context.
     */
    protected View _view = null;

    /**
     * JTable's constructor calls this before this class's field initializers run; the fields
     * assigned here carry no initializers, and adding one would overwrite the value set here
     * afterwards. Each assignment is guarded by a null check so a repeated call keeps the existing
     * objects.
     */
    protected void initializeLocalVars() {
    	if (copyWithHeader==null)
    		copyWithHeader = KeyStroke.getKeyStroke (KeyEvent.VK_C, (InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK), false);

    	if (copyHeader==null)
    		copyHeader = KeyStroke.getKeyStroke (KeyEvent.VK_H, (InputEvent.CTRL_MASK), false);

    	if (fetchAll==null)
    		fetchAll = KeyStroke.getKeyStroke (KeyEvent.VK_END, (InputEvent.ALT_MASK), false);

    	if (fetchEndAll==null)
    		fetchEndAll = KeyStroke.getKeyStroke (KeyEvent.VK_END, (InputEvent.CTRL_MASK), false);
    	
    	// The adapter receives this grid while it is still being constructed, before the subclass
    	// constructor body has run.
    	if (_copyAdapter==null)
    		_copyAdapter = new RaptorGridCopyAdapter(this);

    	if (_copyPasteListener==null)
    		_copyPasteListener =  new ActionListener(){
    			public void actionPerformed(ActionEvent e) {
    				if (e.getActionCommand().compareTo("Copy.With.Header") == 0) //$NON-NLS-1$
    					_copyAdapter.copyToClipboard(false, true);
    				else if (e.getActionCommand().compareTo("Copy.Header") == 0) //$NON-NLS-1$
    					_copyAdapter.copyHeadertoClipboard();
    			}
    		};
        // Called last: JTable's initializeLocalVars creates the header through
        // createDefaultTableHeader, and GridColumnHeader registers _copyPasteListener with the
        // keystrokes above, so those must already exist.
        super.initializeLocalVars();

    }
	
    /**
     * Attached by setModel to every action in ideActions and detached by closeModel; the IDE asks
     * it to enable and to perform those actions for this grid.
     */
    private Controller controller = new Controller() {

        public boolean handleEvent(IdeAction action, Context context) {
            final int cmd = action.getCommandId();
            // Returning false leaves the action to other handlers whenever neither the grid nor
            // its header holds permanent focus.
            if(!shouldUpdate()) return false;
            boolean consume = true;

            switch(cmd) {
            // Cut branch: runs only when the copy adapter reports something can be cut; consume
            // stays true either way, so the action counts as handled even when nothing was cut.
            case 17:
                if ( getGridCopyAdapter().canCut() ) {
                    getGridCopyAdapter().copyToClipboard(true);
                }
                break;
            // Copy branch, guarded the same way by canCopy.
            case 18:
                if ( getGridCopyAdapter().canCopy() )
                    getGridCopyAdapter().copyToClipboard();
                break;
            // Paste runs without a canPaste check here; update disables the action instead when
            // pasting is not possible.
            case 19:
                getGridCopyAdapter().pasteToJTable();
                break;
            // Clipboard-stack paste: pastes only when ClipboardStack.adjustCurrentClipboard
            // returns true.
            case 78:
                // optional paste of previous pastable content in clipboard
                if (ClipboardStack.adjustCurrentClipboard()) {
                    getGridCopyAdapter().pasteToJTable();
                }
                break;
            // Calls this class's selectAll, which first fetches every row when the model has not
            // loaded them all.
            case 22:
                RaptorGridTable.this.selectAll();
                break;
            // Opens the find and highlight dialog for this grid.
            case 23:
                FinderHighlighter.showDialog(RaptorGridTable.this);
                break;
            // Any other command id is not consumed, so other controllers can handle it.
            default:
                consume = false;
            }

            return consume;
        }

        // Focus can be either on the grid itself or on its column header.
        // Walk up the parent hierarchy from the grid to see whether it holds the
        // permanent focus; a grid directly hosted in a window (dialog) is left
        // to the default handler.
        private boolean shouldUpdate() {
            // Starts at the grid and climbs parents until a Window or null. The grid itself, or
            // any container around it, holding focus counts; so does the header of the grid or of
            // an enclosing RaptorGridTable. Example: focus on this grid's header returns true in
            // the first pass. The showing flag makes a detached grid answer false at once.
            boolean result = false;
            if(RaptorGridTable.this.showing) {
                Component comp = RaptorGridTable.this;
                do {
                    if(comp == KeyboardFocusManager.getCurrentKeyboardFocusManager()
                            .getPermanentFocusOwner()) {
                        // Focus found on a component whose parent is a Window returns false, so
                        // the default handler acts, as for a grid placed directly in a dialog.
                        if(comp.getParent() instanceof Window)
                            //dialog, let default handler handle
                            return result;
                        else
                            return true;
                    } else if (comp instanceof RaptorGridTable) {
	                    if (((RaptorGridTable)comp).getTableHeader() == KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner()) {
	                    	return true;	// focus is on the table header
	                    	}
                    }
                    comp = comp.getParent();
                } while(!(comp instanceof Window) && comp != null);
            }
            return result;
        }

        // Returning true claims the action's enabled state for this grid: cut and copy follow the
        // copy adapter, select all and find are always enabled, and false lets other controllers
        // decide.
        public boolean update(IdeAction action, Context ctx) {
            final int cmd = action.getCommandId();
            if(shouldUpdate()) {
                Logger.finer(getClass(), "update returning true for Grid" +
                        __myGridNum + ctx);
                if(cmd == 17) {
                    action.setEnabled(getGridCopyAdapter().canCut());
                    return true;
                } else if(cmd == 18) {
                    action.setEnabled(getGridCopyAdapter().canCopy());
                    return true;
                } else if(cmd == 19 || cmd == 78) {
                    // Both paste ids follow canPaste.
                    action.setEnabled(getGridCopyAdapter().canPaste());
                    return true;
                } else if(cmd == 23) {
                    action.setEnabled(true);
                    return true;
                } else if(cmd == 22) {
                    action.setEnabled(true);
                    return true;
                }
            }
            Logger.fine(getClass(), "update returning false for Grid" +
                    __myGridNum + ctx);
            return false;
        };
    };

    /**
     * Local menu item added in the constructor; on keyboard-invoked popups over this grid it
     * appends the toolbar's actions to the menu, and for mouse popups it adds nothing.
     */
    private GridContextMenuItem tacmListener = new GridContextMenuItem() {
        @Override
        protected boolean canShow(ContextMenu contextMenu) {
            // _table is the grid the item is bound to, so other grids sharing the static menu do
            // not receive this grid's toolbar.
            return _table == RaptorGridTable.this;
        }

        @Override
        protected void createAndShowMenu(ContextMenu contextMenu) {
            if (!UIUtils.isKeyboardPopup(contextMenu.getContext())) {
                return;
            }
            UIUtils.addToolbarActionsMenu(contextMenu, RaptorGridTable.this.toolbar);
        }
    };

    /**
     * Set by setToolbar and cleared by closeModel; read only when building a keyboard popup.
     */
    private Toolbar toolbar;

    public void setToolbar(Toolbar lToolbar) {
        toolbar = lToolbar;
    }
    
    /**
     * Each grid registers one of these on the shared cell menu and forwards menu events to its own
     * local items, unless context menus are disallowed.
     */
    private ContextMenuListener cmListener = new ContextMenuListener() {
		public boolean handleDefaultAction(Context paramContext) {
			boolean handled = false;
			if(_allowContextMenu && _localCTXMenuItems!=null) {
				// Every item is visited, but once one handles the default action the rest are
				// skipped and the result stays true.
				for(GridContextMenuItem item : _localCTXMenuItems)
					if (!handled)
						handled = item.handleDefaultAction(paramContext);
			}
			return handled;
		}
		public void menuWillHide(ContextMenu paramContextMenu) {
			if(_allowContextMenu && _localCTXMenuItems!=null) {
				for(GridContextMenuItem item : _localCTXMenuItems)
					item.menuWillHide(paramContextMenu);
			}
		}
		public void menuWillShow(ContextMenu paramContextMenu) {
			if(_allowContextMenu && _localCTXMenuItems!=null) {
				for(GridContextMenuItem item : _localCTXMenuItems)
					item.menuWillShow(paramContextMenu);
			}
		}
	};


    static {
        // Add mnemonic solver to grid context menu
        UIUtils.addMnemonicSolver(_gridCM);
    }

	public RaptorGridTable() {
		// Per-instance number used only in the controller's log messages; lastGridNum is the
		// static counter behind it.
		__myGridNum = ++lastGridNum;
        
        // Removed again by closeModel; until then the shared static menu keeps notifying this
        // grid.
        _gridCM.addContextMenuListener(cmListener);
        // Focus gain and re-attachment to a parent both trigger a deferred refresh of the IDE
        // action states.
        addAncestorListener(fireUpdateIdeActionsListener);
        addFocusListener(fireUpdateIdeActionsListener);
        // Registers the shared menu items the first time any grid is built.
        initStatics();
		this.setSurrendersFocusOnKeystroke(true);
		// Swing client properties: editing ends when focus leaves the table, and a typed key
		// starts editing the cell.
		putClientProperty("terminateEditOnFocusLost", Boolean.TRUE); //$NON-NLS-1$
		putClientProperty("JTable.autoStartsEdit", Boolean.TRUE); //$NON-NLS-1$
		// Columns keep their own widths and the table scrolls horizontally instead of squeezing
		// columns into the viewport.
		setAutoResizeMode(AUTO_RESIZE_OFF);
		getTableHeader().setAutoscrolls(true);
		
		this.setDragEnabled(true);
		this.setDefaultRenderer(TableColumn.class, new DefaultTableCellRenderer());
		this.setSurrendersFocusOnKeystroke(true);
		this.setFillsViewportHeight(true);
		// With this on, setting a model rebuilds the view columns through addColumn, which drops
		// skipped and hidden columns.
		this.setAutoCreateColumnsFromModel(true);
		this.getTableHeader().addMouseListener(new ColumnAutoSizer());
		// Default mode is free cell selection; header clicks, row header presses and editCellAt
		// switch between modes later.
		this.setCellSelectionEnabled(true);
		this.setColumnSelectionAllowed(true);
		this.setRowSelectionAllowed(true);
		this.setRowHeight(ROW_HEIGHT);
		// The same keystrokes are registered on the header in GridColumnHeader, so they work
		// wherever the focus sits.
		this.registerKeyboardAction(_copyPasteListener, "Copy.With.Header", copyWithHeader, JComponent.WHEN_FOCUSED); //$NON-NLS-1$
		this.registerKeyboardAction(_copyPasteListener, "Copy.Header", copyHeader, JComponent.WHEN_FOCUSED); //$NON-NLS-1$
		this.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Refreshes IDE action states once per finished selection gesture, since cut and
				// copy enablement depends on the selection.
				if(!e.getValueIsAdjusting()){
					IdeMainWindow.updateVisibleActions();
				}
				
			}});
		
		// Opens the cell menu for clicks on the grid and the header menu for clicks on the header;
		// both use the Context prepared by initContext.
		_contextMenuMouseListener = new UIUtils.MousePopupTriggerListener() {
			private Context _context = new Context();
			
			@Override
			protected  void doPopup(MouseEvent e) {
				if(e.getSource() == RaptorGridTable.this){
					initContext(e);
					_gridCM.show(_context);
				}
				else if(e.getSource() == RaptorGridTable.this.getTableHeader()){
					initContext(e);
					_columnHeaderCM.show(_context);
				}
				

			}
			
			// Uses the view's Context for the event when a view is set, otherwise reuses this
			// listener's own Context with the new event; either way the grid is stored into it for
			// the menu items.
			public void initContext(MouseEvent e) {
				
				if(RaptorGridTable.this.getView()!=null) {
					_context = RaptorGridTable.this.getView().getContext(e);
				}
				else {
					_context.setEvent(e);
				}
				setRaptorGridTable(_context,RaptorGridTable.this);
			}
		};
		addMouseListener(_contextMenuMouseListener);
		this.getTableHeader().addMouseListener(_contextMenuMouseListener);
		getTableHeader().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				
				// Right clicks are left to the popup listener.
				if (SwingUtilities.isRightMouseButton(e)) {
					return;
				} // custom context menu
				if (e.getSource() instanceof JTableHeader) {
					JTableHeader thisHeader = (JTableHeader) e.getSource();
					JTable tab = thisHeader.getTable();
					if (tab.isEditing()) {
						TableCellEditor tc = tab.getCellEditor();
						tc.cancelCellEditing();
					} // Kill any active editor.  It will lose its content otherwise.
					// A double-click sorts by that single column unless the model is busy with a
					// task; repeated double-clicks cycle none, ascending, descending, none.
					if ((e.getClickCount() == 2) && canSortNow() ) {
						int columnIndexViewFromModel =
							RaptorGridTable.this.columnAtPoint(e.getPoint());
						int columnIndexModel =
							RaptorGridTable.this.convertColumnIndexToModel(columnIndexViewFromModel);
						int resizingColModelIndex 
							= (thisHeader.getResizingColumn() != null ? thisHeader.getResizingColumn().getModelIndex() : -1);
						// Ignores clicks outside any column and clicks that land on a column edge
						// being resized.
						if ((columnIndexModel != -1) && 
							(thisHeader.getResizingColumn() == null) ){
							// Also want to disallow for columns not shown or type not compatible for sorting.
							IRaptorGridModel model = RaptorGridTable.this.getGridModel();
							if ( (model != null) && 
								 (model.isColumnSortable(columnIndexModel)) ){
								List<GridColumn> listCols =
									model.getGridColumns();
								if ( (listCols == null) || (listCols.size() <= 0) )
									return;
								// The grid column list is indexed by model index, which is why the
								// view index was converted first.
								GridColumn whichCol = listCols.get(columnIndexModel);
								if (whichCol != null) {
										// only one column sort: reset all other columns in the grid
										// to have a null GridColumnSortParameter
										for (GridColumn iCol : listCols) {
											if (iCol != whichCol)
												iCol.setSortParameter(null);
										}
										GridColumnSortParameter sortParam =
											whichCol.getSortParameter();
										if (sortParam != null) // click time being used as cycle
											{ // If already have sort param for this column, then either
										  // 1) Next click flips from ASCending to DESCending order,
										  //    so keep col but change sort order.
										  // or 2) Third click un-sorts the col, so remove its sort parameter.
											if (sortParam.getSortDir() == GridColumnSortParameter.SortDir.ASCENDING) {
												sortParam.setSortDir(GridColumnSortParameter.SortDir.DESCENDING);
												sortParam.setSortOrder(0);
											} else {
												if (sortParam.getSortDir() == GridColumnSortParameter.SortDir.DESCENDING) {
													whichCol.setSortParameter(null);
													}
											}
										}
										else { // set sortParam to new ascending GridColumnSortParameter
											// A new single-column ascending sort with order 0 and
											// no nulls option.
											sortParam = new GridColumnSortParameter(
													0, GridColumnSortParameter.SortDir.ASCENDING,
													GridColumnSortParameter.NullsOption.NONE);
											whichCol.setSortParameter(sortParam);
										}
										// Saves the new sort state, then refresh clears the
										// selection and asks the model to reload.
										savePersistentSettings();
										try {
											refresh();
										} catch (ExecutionException e1) {
											Logger.warn(getClass(), e1);
										}
									
								}
							}
						}
					}
					else if (e.getClickCount() == 1 )
					{
						// mask selection model settings
						setCellSelectionEnabled(false);
						// A single click switches to column-only selection, so iterator() later
						// walks all rows of the selected columns; editCellAt restores cell
						// selection.
						setColumnSelectionAllowed(true);
						setRowSelectionAllowed(false);
						
				
						ColumnAutoFit.select(getColumnModel().getSelectionModel(), e, columnAtPoint(e.getPoint()));
						RaptorGridTable.this.requestFocusInWindow();		
					}
				}
			}
		});
		
		// Drag support: a drag exports the selection as a string.
		this.setTransferHandler(new TransferHandler() {
			public int getSourceActions(JComponent c) {
				return COPY_OR_MOVE;
			}

			public Transferable createTransferable(JComponent c) {
				// A fresh adapter per drag, built on the grid the handler is attached to.
				RaptorGridCopyAdapter copyAdapter = new RaptorGridCopyAdapter((RaptorGridTable) c);
				StringBuilder b = new StringBuilder();
				boolean bolSomethingToCopy = false;
				// One selected column and several selected columns are copied with different
				// separator strings and flag arguments.
				if (copyAdapter._grid.getSelectedColumnCount() == 1) {
					bolSomethingToCopy = copyAdapter.copyToBuffer(b,
							" ", ",", RaptorGridCopyAdapter.CopyData.COPY, false, true);//$NON-NLS-1$ //$NON-NLS-2$
				} else {
					bolSomethingToCopy = copyAdapter.copyToBuffer(b,
							",", "\n", RaptorGridCopyAdapter.CopyData.COPY, false);
				}
				// Returning null means there is nothing to transfer, so no drag takes place.
				if(bolSomethingToCopy){
					return new StringSelection(b.toString());
				}
				else return null;
			}
		});

		// Alt+End fetches the remaining rows unless the model reports all are fetched; with no
		// model fetchAllRows does nothing.
		this
				.registerKeyboardAction(
						new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								if(getGridModel() == null || !getGridModel().allRowsFetched()) {
									fetchAllRows();
								}
							}
						}, "FetchAll", fetchAll,  JComponent.WHEN_FOCUSED); //$NON-NLS-1$
		
		// Ctrl+End selects and scrolls to the last row, fetching first when needed and waiting for
		// the model event that reaches the last loaded row.
		this
				.registerKeyboardAction(
						new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								
								// If not all rows are fetched yet, wait for the model
								// to report the last loaded row before scrolling to the bottom.
								final AbstractRaptorGridModel model = getGridModel();
								if( null != model ) {
									if( model.allRowsFetched() ) {
										scrollToBottomWithSelection();
									} else {
										// One-shot listener. Example with 500 loaded rows: an
										// insert or update event ending at row 499 removes it and
										// schedules the scroll, while one ending at 449 keeps it
										// waiting. A delete starting at row 500 removes it without
										// scrolling; other deletes keep it. Events from the model
										// that fail the first test, such as header-row events or
										// events while no row is loaded, remove it without
										// scrolling.
										model.addTableModelListener(new TableModelListener() {
											@Override
											public void tableChanged(TableModelEvent e) {
												if( e.getSource() == model &&
												    getLoadedRowCount() > 0 &&
												    e.getFirstRow() != TableModelEvent.HEADER_ROW &&
												    e.getColumn() == TableModelEvent.ALL_COLUMNS ) {
													int lastRow = getLoadedRowCount() -1;
													if( e.getType() != TableModelEvent.DELETE ) {
														if( e.getLastRow() != lastRow ) {
															return ;
														}
														model.removeTableModelListener(this);
														// Deferred so the table, which may be notified after
														// this listener, has updated its row count before
														// the selection moves.
														SwingUtilities.invokeLater(new Runnable() {
															@Override
															public void run() {
																// Can't select past the end
																scrollToBottomWithSelection();
															}
														});
														return ;
													}
													if( e.getFirstRow() -1 != lastRow ) {
														return ;
													}
												}
												((TableModel) e.getSource()).removeTableModelListener(this);
											}
										});
										// The fetch starts only after the listener is registered,
										// so the last-row event cannot be missed.
										fetchAllRows();
									}
								}
							}
						}, "FetchAll", fetchEndAll,  JComponent.WHEN_FOCUSED); //$NON-NLS-1$
	
		// Header mouse releases and column model events both feed the persistor.
		this.getTableHeader().addMouseListener(_settingsPersistor);
		this.getColumnModel().addColumnModelListener(_settingsPersistor);
		
		// redirect cut, copy, paste to IDE actions
		getActionMap().put("copy",IdeActions.getEditCopyAction());  //$NON-NLS-1$
		getActionMap().put("paste",IdeActions.getEditPasteAction());  //$NON-NLS-1$
		getActionMap().put("cut",IdeActions.getEditCutAction());  //$NON-NLS-1$

	    // don't change selection when spacebar while focused, allows user to enter a space in cell while in edit mode
	    getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), null);
	    // The same removal for the other two input map conditions, so no ancestor or window
	    // binding takes the space key either.
	    getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), null);
	    getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), null);

		//Add Ancestor listener so we can modify background color of viewport if necessary
		addAncestorListener(new AncestorListener() {
			@Override
			public void ancestorAdded(AncestorEvent event) {
				// The viewport takes the grid's background at the moment the grid is added, so the
				// area around the rows matches the cells.
				Container parent = event.getAncestorParent();
				if(parent instanceof JViewport) {
					parent.setBackground(getBackground());
				}
			}
			@Override
			public void ancestorMoved(AncestorEvent event) {}
			@Override
			public void ancestorRemoved(AncestorEvent event) {}
		});
		// Adds the keyboard-popup toolbar item to this grid's local menu items.
		this.addLocalContextMenuListener(tacmListener);
	}
	
    /**
     * The default implementation of this method in {@code JTable} selects all
     * of the columns and rows.  If not all rows are fetched yet, this fetches
     * all rows and completes the selection once the last rows have loaded.
     */
    public void selectAll() {
        // With no grid model nothing is selected. Otherwise the listener below follows the same
        // rules as the Ctrl+End one: it waits for the model event that reaches the last loaded
        // row, then runs JTable's selectAll later, after the table has taken in the new rows.
        final IRaptorGridModel model = getGridModel();
        if( null != model) {
            if( model.allRowsFetched() ) {
                super.selectAll();
            } else {
                model.addTableModelListener(new TableModelListener() {
                    @Override
                    public void tableChanged(TableModelEvent e) {
                        if( e.getSource() == model &&
                            getLoadedRowCount() > 0 &&
                            e.getFirstRow() != TableModelEvent.HEADER_ROW &&
                            e.getColumn() == TableModelEvent.ALL_COLUMNS ) {
                            int lastRow = getLoadedRowCount() -1;
                            if( e.getType() != TableModelEvent.DELETE ) {
                                if( e.getLastRow() != lastRow ) {
                                    return ;
                                }
                                model.removeTableModelListener(this);
                                SwingUtilities.invokeLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Can't select past the end
                                        RaptorGridTable.super.selectAll();
                                    }
                                });
                                return ;
                            }
                            if( e.getFirstRow() -1 != lastRow ) {
                                return ;
                            }
                        }
                        ((TableModel) e.getSource()).removeTableModelListener(this);
                    }
                });
                fetchAllRows();
            }
        }
    }

	public RaptorGridCopyAdapter getGridCopyAdapter()
	{
		return _copyAdapter;
	}
	
	/**
	 * Restores the full cell selection that header clicks and row header presses narrowed, before
	 * JTable starts the editor.
	 */
	public boolean editCellAt(int row, int column, EventObject e ) {
	    this.setCellSelectionEnabled(true);
	    this.setColumnSelectionAllowed(true);
	    this.setRowSelectionAllowed(true);
		return super.editCellAt( row, column, e);
	}

	/**
	 * Looks only in this grid's own input and action maps for the given condition and runs a found
	 * action; unlike JTable's processKeyBinding, it never starts cell editing for an unbound key.
	 */
	private boolean processLocalActionKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
        InputMap map = getInputMap(condition);
        ActionMap am = getActionMap();

        if(map != null && am != null && isEnabled()) {
            Object binding = map.get(ks);
            Action action = (binding == null) ? null : am.get(binding);
            if (action != null) {
                return SwingUtilities.notifyAction(action, ks, e, this, e.getModifiers());
            }
        }
        return false;
    }

    /**
     * Order: local bindings first, then filters that refuse undefined, action, modifier and
     * accelerator keys and Escape while the grid is focused, and only then JTable's handling.
     * Returning false lets the key travel on, so an accelerator not bound in this grid is not
     * handed to JTable, which could otherwise start editing the cell with it.
     */
    protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
        String msg = "local";

        // first try local processing
        boolean result = processLocalActionKeyBinding(ks, e, condition, pressed);
        if (!result) {
            // then filter out characters we wish to ignore
            if (UIUtils.isUndefined(ks)) {
                result = false;
                msg = "undefinedKeyFilter";
            } else if (KeyUtil.isActionKey(ks)) {
                result = false;
                msg = "actionKeyFilter";
            } else if (KeyUtil.isModifierKey(ks)) {
                result = false;
                msg = "modifierKeyFilter";
            } else if (UIUtils.isAccelerator(ks)) {
                result = false;
                msg = "acceleratorFilter";
            } else if (condition == JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT && isFocusOwner() && KeyEvent.VK_ESCAPE == ks.getKeyCode() ) {
                result = false;
                msg = "escapeKeyFilter";
            } else {
                // finally try the super implementation
                result = super.processKeyBinding(ks, e, condition, pressed);
                msg = "super";
            }
        }
        if( Debug.DEBUG ) {
            // Conditions 0 and 1 are WHEN_FOCUSED and WHEN_ANCESTOR_OF_FOCUSED_COMPONENT;
            // WHEN_IN_FOCUSED_WINDOW prints as unknown.
            Debug.info("RaptoGridTable.processKeyBinding("+ks.toString()+
                       ( condition==0 ? 
                                " WHEN_FOCUSED" :
                                ( condition==1 ?
                                    " WHEN_ANCESTOR_OF_FOCUSED_COMPONENT" :
                                    " CONDITION UNKNOWN" ) ) +
                       ") returning processed="+result + " from " + msg);
        }
        return result;
    }
	
	
    /**
     * Takes view indices; out-of-range indices, including -1 from a point outside the cells, give
     * null. With a model both indices are converted to model indices and maxLen is passed on.
     */
    public String getDisplayValueAt(int loadedRowIndex, int columnIndex, int maxLen) {
        String value = null;
        if (loadedRowIndex >= getLoadedRowCount() || loadedRowIndex <= -1 ||
            columnIndex >= getColumnCount() || columnIndex <= -1 ) {
            return value;
        }
        IRaptorGridModel model = getGridModel();
        if (model != null){
        	value = model.getDisplayValueAt(
                    convertRowIndexToModel(loadedRowIndex), convertColumnIndexToModel(columnIndex), maxLen);
        }
        else{
            // TODO: Need to make createStringFromCell'ish method to pick up the 'to string' effect naturally
        	value = getValueAt(loadedRowIndex, columnIndex).toString();
        }
        return value;
    }

    /**
     * The inverse of getDisplayValueAt: the model turns the display string back into a cell value;
     * with no model the string itself is stored.
     */
    public void setFromDisplayValueAt( String value, int loadedRowIndex, int columnIndex ) {
        IRaptorGridModel model = getGridModel();
        Object objValue = value;
        if( model != null ) {
            objValue = model.formatDisplayValueAt(value, 
            		convertRowIndexToModel(loadedRowIndex), convertColumnIndexToModel(columnIndex));
        }
       setValueAt(objValue, loadedRowIndex, columnIndex);
    }

    /** Is it OK to sort this grid table's columns? */ 
	public boolean isColumnSortingEnabled() {
		return isColumnSortingEnabled;
	}
	
	/** Enables or disables sorting of the columns. */
	public void canSortColumns(boolean enableColumnSort) {
		this.isColumnSortingEnabled = enableColumnSort;
	}
		
	/**
	 * True only when sorting is enabled, a sortable grid model exists, multi-column sorting is
	 * allowed and the grid is not in vertical display.
	 */
	public boolean isMultiColSort() {
		if (isColumnSortingEnabled == false)
			return false;
		else {
			AbstractRaptorGridModel gridModel = getGridModel();
			return gridModel != null ? gridModel.isSortable() && isMultiColSort && !isVerticalDisplay()
					: false;
		}
	}
	
	/**
	 * With no model sorting is allowed; with one, only while no model task is running.
	 */
	public boolean canSortNow()
	{
		AbstractRaptorGridModel gridModel = getGridModel();
		return gridModel != null ? !gridModel.isTaskRunning() : true;
	}

	public void canMultiColSort(boolean enableMultiColSort) {
		this.isMultiColSort = enableMultiColSort;
	}

	public String getSortString() {
		if (getGridModel() != null)
			return getGridModel().getSortString();
		else
			return null;
	}

	public boolean isFilterApplied() {
		if (getGridModel() != null)
			return getGridModel().isFilterApplied();
		else
			return false;
	}

	/**
	 * Without a model nothing happens; otherwise the clause is set and the grid reloaded, and a
	 * failed reload is only logged.
	 */
	public void setFilterClause(String filterClause) {
		if (getGridModel() != null) {
			getGridModel().setFilterClause(filterClause);
			try {
				refresh();
			} catch (ExecutionException e) {
				Logger.severe(getClass(), e);
			}
		}
		
	}

	/**
	 * The model index is not consulted; auto filter needs a model, no running task, and a grid
	 * outside any Dialog.
	 */
	public boolean canAutoFilter(int modelIndex)
	{
		AbstractRaptorGridModel gridModel = getGridModel();
		return gridModel != null ? !gridModel.isTaskRunning() && !isHostedInDialog() : false;
	}

	public String getGridUniqueName() {
		if (getGridModel() != null)
			return getGridModel().getModelUniqueName();
		else
			return null;
	}
	
	public String getDefaultExportName() {
		return null;
	}

	public boolean isEditable() {
		return _editable;
	}

	public void setEditable(boolean editable) {
		_editable = editable;
	}

	public boolean isVerticalDisplay() {
		return _verticalDisplay;
	}

	public void setVerticalDisplay(boolean vD) {
		_verticalDisplay = vD;
	}

	public void savePersistentSettings() {
		RaptorGridPersistedSettings.savePersistentSettings(this);
	}

	public void deletePersistentSettings() {
		// The message is built from resource strings, a prefix followed by a success or failure
		// part depending on whether deletion worked; only success reloads the grid.
		StringBuilder sb = new StringBuilder(Messages.getString("DeleteSettings.4")); //$NON-NLS-1$
		if (RaptorGridPersistedSettings.deletePersistentSettings(this)) {
			sb.append(Messages.getString("DeleteSettings.2")); //$NON-NLS-1$
			try {
				refresh();
			} catch (ExecutionException e) {
				Logger.warn(getClass(), e);
			}
		} else {
			sb.append(Messages.getString("DeleteSettings.3")); //$NON-NLS-1$
		}
		MessageDialog.information(this, sb, Messages.getString("DeleteSettings.1"), null); //$NON-NLS-1$
	}

    /**
     * A column drag or resize fires many column model events; these flags record that something
     * changed, and mouseReleased saves once when the header gesture ends.
     */
    private class RaptorGridSettingsPersistor extends MouseAdapter implements TableColumnModelListener {
		private boolean colMoved = false;
		private boolean marginChanged = false;
		private int movedFrom = -1;
		private int movedTo = -1;

		@Override
		public void columnAdded(TableColumnModelEvent e) {}

		@Override
		public void columnRemoved(TableColumnModelEvent e) {}
		
		@Override
		public void columnMoved(TableColumnModelEvent e) {
			// If the move position has changed set dirty to true
			if (e.getFromIndex() != e.getToIndex()) {
				// Events whose from and to indices are equal leave the flag alone.
				colMoved = true;
				movedFrom = e.getFromIndex();
				movedTo = e.getToIndex();
				if (movedFrom != movedTo && movedFrom != -1 && movedTo != -1) {
					// ...then all columns between movedFrom and movedTo have moved
				}
				movedFrom = -1;
				movedTo = -1;
			}
		}

		@Override
		public void columnMarginChanged(ChangeEvent e) {
			marginChanged = true;
		}

		@Override
		public void columnSelectionChanged(ListSelectionEvent e) {}
		
		@Override
		public void mouseReleased(MouseEvent e) {
			// Flags are reset before saving, so the next gesture starts clean.
			if (colMoved || marginChanged) {
				colMoved = false;
				marginChanged = false;
				savePersistentSettings();
			}
		}
	}

	/**
	 * Scrolls only when p lies outside the visible area, by asking to show a zero-size rectangle
	 * at p.
	 */
	public void autoScrollColumn(Point p) {
		Rectangle visible = getVisibleRect();
		Rectangle vp = new Rectangle(visible.x, visible.y, visible.width, visible.height);
		if (!vp.contains(p)) {
			Rectangle cr = new Rectangle(p.x, p.y, 0, 0);
			scrollRectToVisible(cr);
		}
	}
	
    public void scrollToRow( int rowIndex, int columnIndex ) {
        // includeSpacing is true, so the rectangle covers the cell together with its intercell
        // spacing.
        Rectangle cellRect = getCellRect( rowIndex, columnIndex, true);

        if (getParent() instanceof JViewport) {
            JViewport viewport = (JViewport)getParent();

            // This rectangle is relative to the table where the
            // northwest corner of cell (0,0) is always (0,0).
            Rectangle viewRect = viewport.getViewRect();

            // The location of the northwest corner of the
            // viewport is used as the origin of the coordinate
            // system. All calculations and pt coordinates
            // are relative to the viewport top corner.
            cellRect.setLocation(cellRect.x - viewRect.x, cellRect.y -viewRect.y );
            viewport.scrollRectToVisible(cellRect);

        }
        else{
            scrollRectToVisible(cellRect);
        }
    }

    public void scrollToBottom() {
        scrollToBottom( false );
    }

    public void scrollToBottomWithSelection() {
        scrollToBottom( true );        
    }

    /**
     * Example: lead row 3 with 200 loaded and 200 table rows gives clipToRange(203, 0, 200) = 199,
     * the last row; with no lead (-1) it also gives 199. The column keeps its lead, or becomes 0
     * when there is none.
     */
    public void scrollToBottom(boolean changeSelection) {
        int leadRow = getAdjustedLead(Axis.ROW);
        int leadCol = getAdjustedLead(Axis.COLUMN);
        int targetRow = moveWithinTableRange(Axis.ROW, leadRow, getLoadedRowCount());
        int targetCol = moveWithinTableRange(Axis.COLUMN, leadCol, 0);
        if( changeSelection ) {
            changeSelection(targetRow, targetCol, false, false);
        }
        scrollToRow(targetRow,targetCol);
    }

	/**
	 * Override this JTable implementation such that columns that are in the list of skipped
	 * or hidden columns are not considered
	 */
	public void addColumn(TableColumn aColumn) {
		// Model columns the model marks as skipped or hidden never get a view column; every added
		// column gets the shared header renderer.
		int modelIndex = aColumn.getModelIndex();
		IRaptorGridModel model = getGridModel();
		if (model != null) {
			if (model.isSkipColumn(modelIndex) || model.isHiddenColumn(modelIndex)) return;
		}

		super.addColumn(aColumn);
		
		aColumn.setHeaderRenderer(ColumnHeaderCellRenderer.INSTANCE);
	}

	/**
	 * Right-aligns row numbers and adds two pixels of right padding inside the existing border; a
	 * null border stays null.
	 */
	protected static class RowHeaderCellRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;

        static final RowHeaderCellRenderer INSTANCE = new RowHeaderCellRenderer();
		
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			JLabel c = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			c.setHorizontalAlignment(SwingConstants.RIGHT);
			Border b = c.getBorder();
		
			if (b != null)
			{
				b = BorderFactory.createCompoundBorder(b, BorderFactory.createEmptyBorder(0, 0, 0, 2));
			}
			c.setBorder(b);
			return c;
		}
	}

	/**
	 * Keeps only the column for model index 0, so the row header shows one column at most
	 * ROW_NUMBER_WIDTH wide; any other column passed in is dropped.
	 */
	protected class RowHeaderTableColumnModel extends DefaultTableColumnModel {
		private static final long serialVersionUID = 1L;
	
		public TableColumn getColumn(int columnIndex) {
			// Out-of-range indices return null instead of throwing.
			if(columnIndex < getColumnCount())
				return tableColumns.elementAt(columnIndex);
			return null;
		}

		public void addColumn(TableColumn column) {
			if (column.getModelIndex() == 0)
			{
				column.setCellRenderer(RowHeaderCellRenderer.INSTANCE);
				column.setMaxWidth(ROW_NUMBER_WIDTH);
				super.addColumn(column);
			}
		}
	}

	/**
	 * After JTable handles the event, a structure change with loaded rows drops old highlights,
	 * applies persisted settings and re-allows the column reordering that refresh turned off.
	 */
	public void tableChanged(TableModelEvent e) {
		super.tableChanged(e);
		if (e.getFirstRow() == TableModelEvent.HEADER_ROW && getGridModel() != null && getGridModel().getLoadedRowCount() > 0) {
			_highlights.clear(); // In case anything was left around
			
			//process persisted settings -  TODO we need a way to ensure that this fires after model load
			RaptorGridPersistedSettings.applyPersistentSettings(this);
			//Also need to allow column reordering
			getTableHeader().setReorderingAllowed(true);
		}
	}

	/**
	 * @return {@link AbstractRaptorGridModel}
	 */
	public AbstractRaptorGridModel getGridModel() {
		// Null whenever another kind of model is set.
		if (getModel() instanceof AbstractRaptorGridModel)
			return (AbstractRaptorGridModel)getModel();
		return null;
	}
	
	/**
	 * Cached only while a grid model exists; with no grid model every call builds a new table, and
	 * the row header model is attached only when a grid model is present.
	 */
	public JTable getRowHeader() {
		if (_rowHeader == null || getGridModel() == null) {
			_rowHeader = new JTable() {
				public Dimension getPreferredScrollableViewportSize() {
					// Uses its own preferred size when that is narrower than the parent, else the
					// parent's size.
					if (getPreferredSize().width < getParent().getSize().width)
						return getPreferredSize();
					else
						return getParent().getSize();
				}
			};
	
			_rowHeader.setFillsViewportHeight(true);
			_rowHeader.setRowHeight(ROW_HEIGHT);

			_rowHeader.setColumnModel(new RowHeaderTableColumnModel());
			if (getGridModel() != null) { // in case this is attempted before the model has been set
				_rowHeader.setModel(getGridModel().getRowHeaderModel());
			}

			_rowHeader.setColumnSelectionAllowed(false);
			_rowHeader.setCellSelectionEnabled(false);
			_rowHeader.setAutoResizeMode(AUTO_RESIZE_OFF);
			// Selected rows look the same as unselected ones in the row header.
			_rowHeader.setSelectionBackground(_rowHeader.getBackground());
			
			
			// This maximum size becomes the viewport's preferred size in the hierarchy listener
			// below.
			_rowHeader.setMaximumSize(new Dimension( ROW_NUMBER_WIDTH, Integer.MAX_VALUE));
			
			// We cannot just set the row header viewport preferred size directly,
			// because that would not take into account scrollbars etc., so we need
			// the viewport of the scroller. We may not have a viewport until the
			// rowHeader actually gets added to a JScrollPane, so a HierarchyListener
			// on the rowHeader defers setting the viewport preferred size until then.
			_rowHeader.addHierarchyListener(new HierarchyListener() {
				private JViewport view;
				// When the row header's viewport scrolls, copies its y position onto the grid's
				// viewport; the equality check skips setViewPosition when they already match.
				private ChangeListener cl = new ChangeListener() {
					@Override
					public void stateChanged(ChangeEvent e) {
						Container c = RaptorGridTable.this.getParent();
						while (c != null) {
							if (c instanceof JViewport) {
								Point rowHeaderPoint = ((JViewport)e.getSource()).getViewPosition();
								JViewport vp = (JViewport)c;
								Point gridPoint = vp.getViewPosition();
								if (rowHeaderPoint.y != gridPoint.y) {
									gridPoint.y = rowHeaderPoint.y;
									vp.setViewPosition(gridPoint);
								}
								break;
							}
							c = c.getParent();
						}
					}	
				};
				// On each hierarchy change finds the nearest enclosing viewport; when it differs
				// from the last one, the scroll listener moves over to it and its preferred size
				// is set.
				public void hierarchyChanged(HierarchyEvent e) {
					Container c = _rowHeader.getParent();
					while (c != null) {
						if (c instanceof JViewport) {
							if (view != c) {
								if (view != null) {
									view.removeChangeListener(cl);
								}
								view = (JViewport) c;
								view.setPreferredSize(_rowHeader.getMaximumSize());
								view.addChangeListener(cl);
							}
							break;
						}
						c = c.getParent();
					}
				}
			});

			// Pressing in the row header switches the grid to row-only selection, so iterator()
			// walks the selected rows across all columns.
			_rowHeader.addMouseListener(new MouseAdapter(){
				public void mousePressed(MouseEvent e)
				{
					// mask selection model settings
					setColumnSelectionAllowed(false);
					setRowSelectionAllowed(true);
					
					ColumnAutoFit.select(getSelectionModel(), e, rowAtPoint(e.getPoint()));
					RaptorGridTable.this.requestFocusInWindow();	
				}
			});

		}
		return _rowHeader;
	}
	
	/**
	 * Rebuilds the view: removes every view column, updates the hidden flags, then adds one column
	 * per shown column in the order of currentShownCols. Flags are set before re-adding because
	 * addColumn drops columns the model reports hidden. Example: shown [C, A] against model list
	 * [A, B, C] adds model columns 2 then 0.
	 */
	public void hideColumns(List<GridColumn> currentHiddenCols, List<GridColumn> currentShownCols) {
		TableColumnModel tcm = getColumnModel();
		while (tcm.getColumnCount() > 0) { // Should leave RaptorGridTable columns empty
			tcm.removeColumn(tcm.getColumn(0));
		}
		for (GridColumn oCol : currentHiddenCols) {
			oCol.setHidden(true);
		}
		for (int i = 0; i < currentShownCols.size(); i++) {
			currentShownCols.get(i).setHidden(false);
		}
		// Requires a grid model to be set.
		List<GridColumn> gridCols = getGridModel().getGridColumns();
		// Add a table column for each shown column found in the full gridCols list.
		for (int i = 0; i < currentShownCols.size(); i++) {
			// Shown columns absent from the model's list are skipped.
			int target = gridCols.indexOf(currentShownCols.get(i));
			if(target != -1) {
				addColumn(new TableColumn(target));
			}
		}
		
		// Re-apply the last applied column autosize so the column widths are not lost.
		ColumnAutoFit.getInstance().restoreLast(this);	
	}
	/**
	 * An empty list when there is no grid model.
	 */
	public List<GridColumn> getHiddenColumns() {

		List<GridColumn> temp = new ArrayList<GridColumn>();
		AbstractRaptorGridModel gridModel = getGridModel();
		if (gridModel != null) {
			temp = gridModel.getHiddenCols();
		}
		return temp;
	}
		
	/**
	 * Follows view order, each column mapped through its model index into the model's list.
	 */
	public List<GridColumn> getShownColumns() {
		List<GridColumn> temp = new ArrayList<GridColumn>();
		AbstractRaptorGridModel gridModel = getGridModel();
		Enumeration<TableColumn> tcCols = getColumnModel().getColumns();

		while (tcCols.hasMoreElements()) {
			TableColumn oTC = tcCols.nextElement();
			
			temp.add(gridModel.getGridColumns().get(oTC.getModelIndex()));
		}
		return temp;
	}
		
	public void setColumnSelectorAvailable(boolean state) {
		this.isColumnSelectorAvailable  = state;
	}

	public boolean isColumnSelectorAvailable() {
		return isColumnSelectorAvailable;
	}

	/**
	 * Currently gives the same answer as isColumnSelectorAvailable.
	 */
	public boolean canColumnSelectNow() {
		if (!isColumnSelectorAvailable())
		return false;
		return true;
	}
	
    /**
     * Tip sources in order: the renderer's own tip, then this grid's tip, then the full display
     * value of the cell.
     */
    public String getToolTipText(MouseEvent e) {
        String tip = null;
        Point p = e.getPoint();
        int colIndex = columnAtPoint(p);
        int rowIndex = rowAtPoint(p);

        // Points outside the cells skip straight to the fallback tips.
        if ((colIndex != -1) && (rowIndex != -1)) {
            TableCellRenderer c = getCellRenderer(rowIndex, colIndex);
            Component component = prepareRenderer(c, rowIndex, colIndex);

            if (component instanceof JComponent) {
                // Convert the event to the renderer's coordinate system
                Rectangle cr = getCellRect(rowIndex, colIndex, false);
                // A cell at least as wide as its renderer's preferred width shows its full text,
                // so no tip at all is returned, not even a fallback.
                if (cr.width >= component.getPreferredSize().width) {
                    return null;
                }
                // Moves the point into the renderer's coordinates before asking it for a tip.
                p.translate(-cr.x, -cr.y);
                MouseEvent newE = new MouseEvent(component, e.getID(), e.getWhen(), e.getModifiers(), p.x, p.y,
                        e.getClickCount(), e.isPopupTrigger());
                tip = ((JComponent) component).getToolTipText(newE);
            }
        }

        // No tip from the renderer get our own tip
        if (tip == null)
            tip = getToolTipText();

        if (tip == null) {
        	tip = getDisplayValueAt(rowIndex, colIndex, Integer.MAX_VALUE);
        }

        // Empty tips become null; a 2000-character value becomes its first 1021 characters plus
        // "...".
        if (tip != null) {
            if (tip.length() == 0) {
                tip = null;
            } else if (tip.length() > MAX_TIP_LEN) {
                //truncate to 1024 Characters with a "..."
                tip = tip.substring(0, MAX_TIP_LEN - 3) + "..."; //$NON-NLS-1$
            }
        }

        return tip;
    }
	
    /**
     * Places the tip over the cell's top-left corner so it covers the clipped text; null outside
     * the cells or when no tip exists.
     */
    public Point getToolTipLocation(MouseEvent e) {
        int row = rowAtPoint(e.getPoint());
        if (row == -1) {
            return null;
        }

        int col = columnAtPoint(e.getPoint());
        if (col == -1) {
            return null;
        }

        // If there is no tip, return null
        boolean hasToolTip = (getToolTipText() != null) || (getToolTipText(e) != null);

        // else return the top left corner of the cell
        return hasToolTip ? getCellRect(row, col, false).getLocation() : null;
    }
	
	@Override
	protected JTableHeader createDefaultTableHeader() {				
		// Header carrying the copy keystrokes and column-name tooltips.
		return new GridColumnHeader(columnModel);
	}
	
	protected class GridColumnHeader extends JTableHeader 
	{
		public GridColumnHeader(TableColumnModel cm) {
			super(cm);
			// Same listener and keystrokes as on the grid, so header copies work while the header
			// has focus.
			this.registerKeyboardAction(_copyPasteListener, "Copy.With.Header", copyWithHeader, JComponent.WHEN_FOCUSED); //$NON-NLS-1$
			this.registerKeyboardAction(_copyPasteListener, "Copy.Header", copyHeader, JComponent.WHEN_FOCUSED); //$NON-NLS-1$
			}
		
		@Override
		public String getToolTipText(MouseEvent e) {
			Point p = e.getPoint();
			int column = columnAtPoint(p);		
			int row 	  = rowAtPoint(p);
			Rectangle cr = getCellRect(row,column,false);

			int noneModCol =  columnModel.getColumnIndexAtX(p.x);
			IRaptorGridModel model = getGridModel();
			if (noneModCol != -1 && model != null) {
				String text = model.getColumnName(convertColumnIndexToModel(noneModCol));			
				
				// If the column name width is longer then its current position, return the name as a tip
				//
				JLabel labelLength = new JLabel(text);
				// A JLabel's preferred width estimates how wide the name renders.
				int btnLength = new Double(labelLength.getPreferredSize().getWidth()).intValue();
				
				return cr.width > btnLength ? null : text;
				
				
			}
			else{
				return null;
			}	

		}	
	}
	
    /**
     * Passes true to the model; a failed fetch is logged, not rethrown, and with no model nothing
     * happens.
     */
    protected void fetchAllRows() {
        IRaptorGridModel model = getGridModel();
        if (model != null) {
            try {
                model.fetchAllRows(true);
            } catch (ExecutionException e) {
                Logger.warn(getClass(), e);
            }
         }
    }

	/**
	 * Clears the selection and blocks column reordering until tableChanged sees the reloaded
	 * structure; without a model it only logs.
	 */
	public void refresh() throws ExecutionException {
		// If we getting a refresh let us clear the current selection
		clearSelection();
		IRaptorGridModel model = getGridModel();
		if (model != null) {
			getTableHeader().setReorderingAllowed(false);
			model.refresh();

        } else {
                Logger.severe(
                    this.getClass(), Messages.getString("RaptorGridTable.4"));  //$NON-NLS-1$
		}
	}

	/**
	 * Adds the item to the shared cell menu and to the editor manager's context menu, so every
	 * grid shows it.
	 */
	public static void addGridContextMenu(GridContextMenuItem menuItem) {
		_gridCM.addContextMenuListener(menuItem);
		// Add this menu listener to the global editor context menu as well
		EditorManager.getEditorManager().getContextMenu().addContextMenuListener(menuItem);
	}
	
	/**
	 * Header items go only on the shared header menu.
	 */
	public static void addColumnHeaderContextMenu(GridHeaderContextMenuItem hCItem) {
		_columnHeaderCM.addContextMenuListener(hCItem);
	}
	
	/**
	 * Removes the item from both menus that addGridContextMenu added it to.
	 */
	public static void removeGridContextMenu(GridContextMenuItem menuItem) {
		_gridCM.removeContextMenuListener(menuItem);
		EditorManager.getEditorManager().getContextMenu().removeContextMenuListener(menuItem);
	}
	
	public static void removeColumnHeaderContextMenu(GridHeaderContextMenuItem hCItem) {
		_columnHeaderCM.removeContextMenuListener(hCItem);
	}

    /**
     * Cells that are not selected take the model's highlight color for their model row; selected
     * cells keep the selection colors.
     */
    @Override
    protected Component overlayHightlightColor(Component comp, int row, int column){
        comp = super.overlayHightlightColor(comp,row,column);

        AbstractRaptorGridModel model = getGridModel();

        if(!isCellSelected(row, column) && model != null && comp != null) {
            Color color = model.getRowHighlightColor(convertRowIndexToModel(row));
            if (color != null) {
                comp.setBackground(color);
            } else {
                Color bg = comp.getBackground();
                if (bg != color) {
                    comp.setBackground(bg);
				}
			}
		}
        return comp;
	}
	
	@Override
	protected Component overlayValueColor(Component comp, int row, int column){
		comp = super.overlayValueColor(comp,row,column);

		AbstractRaptorGridModel model = getGridModel();

		if(!isCellSelected(row, column) && model != null && comp != null){
			for (RaptorGridSearchParameter par : getSearchParams(false)) {
				if (par != null && par.matches(this, row, column)) {
					Color color = par.getColor();
					if (color != null) {
						comp.setBackground(color);
					}
				}
			}
			
		}
		return comp;
	}

	/**
	 * @param justThePersisted only return the highlights that are persisted
	 * @return the search highlights of this grid
	 */
	public List<RaptorGridSearchParameter>	getSearchParams(boolean justThePersisted) {
		List<RaptorGridSearchParameter>		searchParms;
		if (justThePersisted) {
			searchParms = new ArrayList<RaptorGridSearchParameter>();
			for (RaptorGridSearchParameter parm : _highlights) {
				if (parm.isPersist()) {
					searchParms.add(parm);
				}
			}
		} else {
			searchParms = _highlights;
		}
		return searchParms;
	}

	/**
	 * Settings are saved only for persisted highlights.
	 */
	public void	addHighLightParam(RaptorGridSearchParameter parameter) {
		_highlights.add(parameter);
		if (parameter.isPersist()) {
			RaptorGridPersistedSettings.savePersistentSettings(this);
		}
	}

	public void	removeHighLightParam(RaptorGridSearchParameter parameter) {
		_highlights.remove(parameter);
		if (parameter.isPersist()) {
			RaptorGridPersistedSettings.savePersistentSettings(this);
		}
	}
	
	/**
	 * Returns the number of rows currently loaded and available in the grid
	 */
	public int	getLoadedRowCount() {
		AbstractRaptorGridModel gridModel = getGridModel();
		return gridModel != null ? gridModel.getLoadedRowCount() : getRowCount();
	}
	
	public boolean allRowsFetched() {
		AbstractRaptorGridModel gridModel = getGridModel();
		// True when there is no grid model.
		return gridModel != null ? gridModel.allRowsFetched() : true;
	}
	
	/**
	 * Releases the resources held by this grid: closes the model, releases the grid
	 * from the context menu items and removes the IDE action controller.
	 */
	public void closeModel() {
		AbstractRaptorGridModel gridModel = getGridModel();
		if (gridModel != null)
			gridModel.closeModel();
		
		//Disconnect any resources held by the RaptorGridTable itself
		List<Pair> clist = (List) _gridCM.getContextMenuListeners();
		for(Pair listener : clist){

			ContextMenuListener cml = (ContextMenuListener) listener.second;
			if(cml !=null && cml instanceof GridContextMenuItem)
				((GridContextMenuItem)cml).releaseGrid();
		}
		
		clist = (List) _columnHeaderCM.getContextMenuListeners();
		for(Pair listener : clist){

			ContextMenuListener cml = (ContextMenuListener) listener.second;
			if(cml !=null && cml instanceof GridContextMenuItem)
				((GridContextMenuItem)cml).releaseGrid();
		}
		
		if(_localCTXMenuItems!=null){
			for(GridContextMenuItem listener : _localCTXMenuItems)
					listener.releaseGrid();
			_localCTXMenuItems.clear();
		}
        // Order: model closed first, then items released, then the controller and this grid's menu
        // listener detached and the toolbar dropped.
        removeIdeActionController();
        _gridCM.removeContextMenuListener(cmListener);
        toolbar = null;
	}
	
	/**
	 * Registers the shared grid and column header context menu items, once, on the first grid created.
	 */
	private static synchronized void initStatics() {
		// synchronized together with the flag, so two grids built at once still register the items
		// a single time.
		if(!_initedStatics) {
			_initedStatics = true;
			addGridContextMenu(SingleRecordView.getInstance());
			addGridContextMenu(CountRows.getInstance());
			addGridContextMenu(FindHighlight.getInstance());
			addGridContextMenu(HeaderMenu.getInstance());
			
			
			addColumnHeaderContextMenu(ColumnAutoFit.getInstance());
			addColumnHeaderContextMenu(ColumnSelector.getInstance());
			addColumnHeaderContextMenu(GridSorter.getInstance());
			addColumnHeaderContextMenu(DeleteSettings.getInstance());
			addColumnHeaderContextMenu(CopyColumnHeader.getInstance());
						
			_initedStatics = true;
		}
	}
	
	/**
	 * Returns the live list, or null before any item was added.
	 */
	public ArrayList<GridContextMenuItem> getLocalContextMenuListeners(){
		return _localCTXMenuItems;
	}
	
	public void addLocalContextMenuListener(GridContextMenuItem cmItem){
		if(_localCTXMenuItems==null)
			_localCTXMenuItems = new ArrayList<GridContextMenuItem>();
		_localCTXMenuItems.add(cmItem);
	}
	
	public ContextMenu getHeaderContextMenu()
	{
		return _columnHeaderCM;
	}

	public void allowContextMenu(boolean ok){
		_allowContextMenu = ok;
	}
	
	/**
	 * Null when context menus are disallowed for this grid.
	 */
	public ContextMenu getContextMenu(){
		if(_allowContextMenu)
			return _gridCM;
		else 
			return null;
	}
	
    //typically only set inside a view
    public View getView(){
    	return _view;
    }
    
	public void setView(View view){
		_view = view;
	}
    
	/**
	 * Walks parents up to the first Dialog; the answer is computed once, from the hierarchy at the
	 * first call, and kept.
	 */
	public boolean isHostedInDialog() {
		if( null == _isHostedInDialog) {
			Component component = this;
			while( null != component ) {
				if( component instanceof Dialog ) {
					_isHostedInDialog = Boolean.TRUE;
					break;
				}
				component = component.getParent();
			}
			if( null == _isHostedInDialog ) {
				_isHostedInDialog = Boolean.FALSE;
			}
		}
		return _isHostedInDialog;
	}
	
	/**
	 * Attaches the controller before JTable installs the model.
	 */
	@Override
	public void setModel(TableModel model) {
	    addIdeActionController();
        super.setModel(model);
    }

	/**
	 * The five IDE actions the controller is attached to and refreshed on; built once by
	 * initIdeActions.
	 */
	private IdeAction[] ideActions;
	
	private void initIdeActions() {
	    if( null == ideActions) {
	        ideActions = new IdeAction[]{IdeActions.getEditCopyAction(),
	                                     IdeActions.getEditPasteAction(),
	                                     IdeActions.getEditCutAction(),
	                                     IdeActions.getEditSelectAllAction(),
	                                     IdeActions.getSearchFindAction()};
	    }
	}
	
	private void addIdeActionController() {
	    initIdeActions();
	    for(IdeAction action : ideActions ) {
	        action.addController(controller);
	    }
	}
    /**
     * Called from closeModel.
     */
    private void removeIdeActionController() {
        initIdeActions();
        for(IdeAction action : ideActions ) {
            action.removeController(controller);
        }
    }

    public Controller getController() {
        return controller;
    }
    
    /**
     * Re-evaluates each of the five actions.
     */
    private void updateIdeActions() {
        initIdeActions();
        for(IdeAction action : ideActions ) {
            action.updateAction();
        }
    }
    
    /**
     * Cleared when an ancestor is removed, so shouldUpdate ignores a detached grid; set again when
     * one is added.
     */
    private boolean showing = true;

    /**
     * Triggers deferred action updates when the grid gains focus or is re-attached after removal.
     */
    class FireUpdateIdeActionsListener implements  AncestorListener, FocusListener {

        @Override
        public void focusGained(FocusEvent e) {
            fireUpdateIdeActions();
        }

        @Override
        public void focusLost(FocusEvent e) {
        }
        @Override
        public void ancestorAdded(AncestorEvent event) {
            if(!showing) {
                showing = true;
                fireUpdateIdeActions();
            }
        }
        @Override
        public void ancestorRemoved(AncestorEvent event) {
            showing = false;
        }
        @Override
        public void ancestorMoved(AncestorEvent event) {}
        
        private void fireUpdateIdeActions() {
            // Deferred so focus and hierarchy changes have settled before action states are
            // recomputed.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                   updateIdeActions(); 
                }
            });
        }
    }
    
    private FireUpdateIdeActionsListener fireUpdateIdeActionsListener = new FireUpdateIdeActionsListener(); 
    
	private int __myGridNum = 0;
	private static int	lastGridNum = 0;

	/**
	 * Chooses iterators from the selection mode. Column-only mode walks all rows over the selected
	 * columns; row-only mode walks the selected rows over all columns; cell mode with single
	 * selection on both axes gives one cell; other cell selections span the selected row and
	 * column bounds. Null when neither rows nor columns may be selected. Example: rows {2,4} and
	 * columns {1,3} in cell mode give a MultiRowIterator over rows 2 to 4 yielding rows 2 and 4
	 * with columns 1 and 3, skipping row 3.
	 */
	public RowSelectionIterator iterator() {
		RowSelectionIterator iterator = null;
		if( getColumnSelectionAllowed() && !getRowSelectionAllowed() ) {
			iterator = new AllRowsIterator(new ColumnAllowedSelectionIterator());
		} else if( !getColumnSelectionAllowed() && getRowSelectionAllowed() ) {
			iterator = new RowAllowedSelectionIterator(new AllColumnsIterator());
		} else if( getCellSelectionEnabled() ) {
			if( ListSelectionModel.SINGLE_SELECTION == getSelectionModel().getSelectionMode() &&
			    ListSelectionModel.SINGLE_SELECTION == getColumnModel().getSelectionModel().getSelectionMode() ) {
				// deal with this degenerate case separately
				iterator = new SingleRowIterator(new SingleColumnIterator());
			} else {
				int firstColumn = getSelectedColumn();
				int  secondColumn = getColumnModel().getSelectionModel().getMaxSelectionIndex();
				MultiColumnIterator columnIterator = new MultiColumnIterator(firstColumn, secondColumn);
				int firstRow  = getSelectedRow();
				int secondRow = getSelectionModel().getMaxSelectionIndex();
				if( firstRow == secondRow ) {
					iterator = new SingleRowIterator(columnIterator, secondRow);
				} else {
					iterator = new MultiRowIterator(columnIterator,firstRow,secondRow);
				}
			}
		}
		return iterator;
	}

	/**
	 * Walks the view column indices of one row; rowIndex is the current row and pos the last
	 * returned position, -1 before the first next.
	 */
	public abstract class ColumnSelectionIterator implements Iterator, Cloneable {
		
		protected int rowIndex;
		protected int pos = -1;
		
		protected ColumnSelectionIterator(int rowIndex) {
			this.rowIndex = rowIndex;
		}
		
		protected ColumnSelectionIterator() {
			this(-1);
		}

		
		/**
		 * The copy carries the row and position, so it continues independently from the same
		 * point.
		 */
		public ColumnSelectionIterator clone() {
			try {
				ColumnSelectionIterator copy = (ColumnSelectionIterator) super.clone();
				copy.rowIndex = rowIndex;
				copy.pos	  = pos;
				return copy;
			} catch (CloneNotSupportedException e) {
				return null;
			}
		}

		public int getRowIndex() {
			return rowIndex;
		}
		
		public abstract int getColumnCount();
		public abstract int[] getSelectedColumns();

		/**
		 * Moves to another row and rewinds to before the first column.
		 */
		public void setNext(int rowIndex) {
			this.pos =  -1;
			this.rowIndex = rowIndex;
		}
		
		public abstract boolean hasNext();
		public abstract Integer next();
		/**
		 * Removal does nothing by default.
		 */
		public void remove() {}
	}
	
	/**
	 * Iterates an explicit list of view column indices copied from the given array; next returns
	 * -1 when done instead of throwing.
	 */
	protected class ColumnAllowedSelectionIterator extends ColumnSelectionIterator {
	
		protected ArrayList<Integer> selectedColumns;
		
		protected ColumnAllowedSelectionIterator(int rowIndex, int[] selectedColumns) {
			super(rowIndex);
			setNext(rowIndex, selectedColumns);
		}
		
		protected ColumnAllowedSelectionIterator(int[] selectedColumns) {
			this(-1, selectedColumns);
		}
		
		/**
		 * Takes the grid's selected columns at construction time.
		 */
		protected ColumnAllowedSelectionIterator() {
			this (RaptorGridTable.this.getSelectedColumns());
		}
		
		public ColumnAllowedSelectionIterator clone() {
			ColumnAllowedSelectionIterator copy = (ColumnAllowedSelectionIterator)super.clone();
			copy.selectedColumns = (ArrayList)selectedColumns.clone();
			return copy;
		}


		public int getColumnCount() {
			return selectedColumns != null ? selectedColumns.size() : 0;
		}
		
		public int[] getSelectedColumns() {
			if (selectedColumns == null) {
				return new int[0];
			}
			int[] selectedColumns = new int[this.selectedColumns.size()];
			for (int i = 0; i < selectedColumns.length; i++) {
				selectedColumns[i] = this.selectedColumns.get(i);
			}
			return selectedColumns;
		}

		public void setNext( int rowIndex, int[] selectedColumns ) {
			setNext(rowIndex);
			if (selectedColumns == null) {
				this.selectedColumns = null;
			} else {
				this.selectedColumns = new ArrayList<Integer>(selectedColumns.length);
				for (int i = 0; i < selectedColumns.length; i++) {
					this.selectedColumns.add(selectedColumns[i]);
				}
			}
		}
		
		public boolean hasNext() {
			// Example: list [1, 3] yields 1 at pos 0 and 3 at pos 1, then stops.
			return selectedColumns.size() > 0 && pos < selectedColumns.size()-1;
		}
				
		public Integer next() {
			if( hasNext() ) {
				return selectedColumns.get(++pos);
			} else {
				return -1;
			}
		}
	}

	/**
	 * Inclusive range; -1 at both ends means empty, and any other invalid range throws
	 * IllegalArgumentException.
	 */
	protected class ColumnRangeIterator extends ColumnSelectionIterator {

		protected int firstIndex, lastIndex;
		
		protected ColumnRangeIterator(int rowIndex, int firstIndex, int lastIndex) {
			super(rowIndex);
			if( ( (firstIndex < 0) || (lastIndex < firstIndex) || (lastIndex > RaptorGridTable.this.getColumnCount() -1) ) && ( (firstIndex != -1) || (lastIndex != -1) ) ) {
				throw new IllegalArgumentException();
			} else {
				this.firstIndex = firstIndex;
				this.lastIndex  = lastIndex;
			}
		}
		
		protected ColumnRangeIterator(int firstIndex, int lastIndex) {
			this(-1, firstIndex, lastIndex);
		}

		public ColumnRangeIterator clone() {
			ColumnRangeIterator copy = (ColumnRangeIterator)super.clone();
			copy.firstIndex = firstIndex;
			copy.lastIndex  = lastIndex;
			return copy;
		}

		public int getColumnCount() {
			return firstIndex != -1 ? lastIndex - firstIndex + 1 : 0;
		}

		public int[] getSelectedColumns() {
			int[] selectedColumns = new int[getColumnCount()];
			int index = firstIndex;
			for (int i = 0; i < selectedColumns.length; i++) {
				selectedColumns[i] = index++;
			}
			return selectedColumns;
		}
		
		public boolean hasNext() {
			return pos < lastIndex;
		}
		
		public Integer next() {
			if( hasNext() ) {
				// The first call jumps from -1 to firstIndex; example range 2 to 4 yields 2, 3, 4,
				// and hasNext is false at pos 4.
				pos =  pos < firstIndex ? firstIndex : pos + 1;
				return pos;
			} else {
				return -1;
			}
		}
	}
	
	protected class SingleColumnIterator extends ColumnRangeIterator {
		
		protected SingleColumnIterator(int rowIndex, int columnIndex) {
			super(rowIndex, columnIndex, columnIndex);
		}

		protected SingleColumnIterator(int columnIndex) {
			this(-1, columnIndex);
		}

		/**
		 * getSelectedColumn gives -1 when nothing is selected, which makes an empty range.
		 */
		protected SingleColumnIterator() {
			this(RaptorGridTable.this.getSelectedColumn());
		}
	}
	
	protected class AllColumnsIterator extends ColumnRangeIterator {

		/**
		 * Covers columns 0 to count-1, or is empty when the grid has no columns.
		 */
		protected AllColumnsIterator() {
			super( -1, RaptorGridTable.this.getColumnCount() > 0 ? 0 : -1,
					RaptorGridTable.this.getColumnCount() > 0 ? RaptorGridTable.this.getColumnCount()-1 : -1);
		}
	}
	
	/**
	 * Scans each row for selected cells between firstIndex and lastIndex. The column list is
	 * collected on the first scanned row and reused for later rows, which only check that they
	 * have at least one selected cell.
	 */
	protected class MultiColumnIterator extends ColumnAllowedSelectionIterator {
		
		protected int firstIndex, lastIndex;
		protected boolean hasColumns;
		
		protected MultiColumnIterator(int rowIndex, int firstIndex, int lastIndex) {
			super(rowIndex, null);
			if( ( (firstIndex < 0) || (lastIndex < firstIndex) || (lastIndex > RaptorGridTable.this.getColumnCount() -1) ) && ( (firstIndex != -1) || (lastIndex != -1) ) ) {
				throw new IllegalArgumentException();
			} else {
				this.firstIndex = firstIndex;
				this.lastIndex  = lastIndex;
				this.hasColumns = false;
			}
		}
		
		protected MultiColumnIterator(int firstIndex, int lastIndex) {
			this(-1, firstIndex, lastIndex);
		}
		
		public MultiColumnIterator clone() {
			MultiColumnIterator copy = (MultiColumnIterator)super.clone();
			copy.firstIndex  = firstIndex;
			copy.lastIndex   = lastIndex;
			copy.hasColumns  = hasColumns;
			return copy;
		}
		

		protected void scanRow() {
			boolean hasColumnSelection = selectedColumns != null;
			if (!hasColumnSelection) {
				selectedColumns = new ArrayList<Integer>();
			}
			// The index > -1 test ends the loop at once for the empty range.
			for( int index = firstIndex; index > -1 && index <= lastIndex; index++ ) {
				if( isCellSelected(rowIndex, index) ) {
					if (!hasColumnSelection)
						selectedColumns.add(index);
					this.hasColumns = true;
				}
			}
		}
		
		public void setNext(int rowIndex) {
			super.setNext(rowIndex);
			hasColumns = false;
			if (rowIndex != -1) {
				scanRow();
			}
		}

		/**
		 * A row with no selected cell in the range yields no columns.
		 */
		public boolean hasNext() {
			return hasColumns ? super.hasNext() : false;
		}
	}
	
	/**
	 * Walks rows; next returns a column iterator positioned on the next row. The same iterator
	 * objects are reset by later calls, so finish one row's columns before advancing.
	 */
	public abstract class RowSelectionIterator implements Iterator, Cloneable {
		
		protected ColumnSelectionIterator currentIterator;
		protected int pos;
		
		protected RowSelectionIterator(ColumnSelectionIterator columnIterator) {
			this.currentIterator = columnIterator;
			this.pos = -1;
		}

		public RowSelectionIterator clone() {
			try {
				RowSelectionIterator copy = (RowSelectionIterator)super.clone();
				copy.currentIterator = currentIterator != null ? currentIterator.clone() : null;
				copy.pos			 = pos;
				return copy;
			} catch (CloneNotSupportedException e) {
				return null;
			}
		}

		public abstract int getRowCount();
		
		public abstract boolean hasNext();
		public abstract ColumnSelectionIterator next();
		/**
		 * Removal does nothing by default.
		 */
		public void remove() {}
	}
	
	protected class RowAllowedSelectionIterator extends RowSelectionIterator {
		
		int[] selectedRows;
		
		protected RowAllowedSelectionIterator(	ColumnSelectionIterator selectedColumns, int[] selectedRows) {
			super(selectedColumns);
			// A copy of the given array, so later selection changes do not affect the iteration.
			this.selectedRows = selectedRows.clone();
		}

		protected RowAllowedSelectionIterator(	ColumnSelectionIterator selectedColumns) {
			this(selectedColumns, RaptorGridTable.this.getSelectedRows());
		}

		public RowAllowedSelectionIterator clone() {
			RowAllowedSelectionIterator copy = (RowAllowedSelectionIterator)super.clone();
			copy.selectedRows = selectedRows.clone();
			return copy;
		}

		public int getRowCount() {
			return selectedRows != null ? selectedRows.length : 0;
		}

		public boolean hasNext() {
			return selectedRows.length > 0 && pos < selectedRows.length-1;
		}

		public ColumnSelectionIterator next() {
			if( hasNext() ) {
				// Re-aims the single shared column iterator at the next selected row.
				currentIterator.setNext(selectedRows[++pos]);
				return currentIterator;
			} else {
				return null;
			}
		}
	}

	protected class RowRangeIterator extends RowSelectionIterator {
		
		protected int firstIndex, lastIndex;
		
		/**
		 * Validated against the table's row count; -1 at both ends means no rows.
		 */
		protected RowRangeIterator(	ColumnSelectionIterator columnIterator, int firstIndex, int lastIndex) {
			super( columnIterator );
			if( ( (firstIndex < 0) || (lastIndex < firstIndex) || (lastIndex > RaptorGridTable.this.getRowCount() -1) ) && ( (firstIndex != -1) || (lastIndex != -1) ) ) {
				throw new IllegalArgumentException();
			} else {
				this.firstIndex = firstIndex;
				this.lastIndex  = lastIndex;
			}
		}

		public RowRangeIterator clone() {
			RowRangeIterator copy = (RowRangeIterator)super.clone();
			copy.firstIndex = firstIndex;
			copy.lastIndex  = lastIndex;
			return copy;
		}

		public int getRowCount() {
			return firstIndex != -1 ? lastIndex - firstIndex + 1 : 0;
		}
		
		public boolean hasNext() {
			return pos < lastIndex;
		}

		public ColumnSelectionIterator next() {
			if( hasNext() ) {
				// The same first-step jump as ColumnRangeIterator; example rows 5 to 6 give 5 then
				// 6.
				pos = (pos < firstIndex) ? firstIndex : pos + 1;
				currentIterator.setNext(pos);
				return currentIterator;
			} else {
				return null;
			}
		}

	}
	
	protected class SingleRowIterator extends RowRangeIterator {

		protected SingleRowIterator(ColumnSelectionIterator columnIterator, int rowIndex) {
			super(columnIterator, rowIndex, rowIndex);
		}

		protected SingleRowIterator(ColumnSelectionIterator columnIterator) {
			// getSelectedRow gives -1 when no row is selected, which makes an empty iterator.
			this(columnIterator, RaptorGridTable.this.getSelectedRow());
		}
	}
	
	protected class AllRowsIterator extends RowRangeIterator {

		protected AllRowsIterator( ColumnSelectionIterator columnIterator ) {
			super( columnIterator, RaptorGridTable.this.getRowCount() > 0 ? 0 : -1,
					RaptorGridTable.this.getRowCount() > 0 ? RaptorGridTable.this.getRowCount()-1 : -1);
		}
	}

	/**
	 * Walks firstIndex to lastIndex but yields only rows where the column iterator finds selected
	 * cells. Two column iterators alternate: hasNext prepares nextIterator on the next qualifying
	 * row, and next swaps it in.
	 */
	protected class MultiRowIterator extends RowRangeIterator {
		
		protected ColumnSelectionIterator nextIterator;
		
		protected MultiRowIterator(ColumnSelectionIterator columnIterator, int firstIndex, int lastIndex) {
			// currentIterator starts null; the given iterator serves as the first nextIterator.
			super(null, firstIndex, lastIndex);
			this.nextIterator	 = columnIterator;
		}

		public MultiRowIterator clone() {
			MultiRowIterator copy = (MultiRowIterator)super.clone();
			copy.nextIterator = nextIterator != null ? nextIterator.clone() : null;
			return copy;
		}


		/**
		 * 0 when empty, the table's row count when it has fewer than two rows, otherwise -1
		 * instead of a count.
		 */
		public int getRowCount() {
			if( firstIndex == -1 ) {
				return 0;
			} else if( RaptorGridTable.this.getRowCount() < 2 ) {
				return RaptorGridTable.this.getRowCount();
			} else {
				return -1;
			}
		}
		
		public boolean hasNext() {
			// Searches from the row after the last returned one; repeated hasNext calls rescan but
			// stop on the same row.
			int index = pos < firstIndex ? firstIndex : pos + 1;
			while( index <= lastIndex ) {
				if( null == nextIterator ) {
					// After the first next, the spare iterator is a clone of the current one and
					// carries its column list.
					nextIterator = currentIterator.clone();
				}
				nextIterator.setNext(index++);
				if( nextIterator.hasNext() ) {
					return true;
				}
			}
			return false;
		}
		
		public ColumnSelectionIterator next() {
			if( hasNext() ) {
				ColumnSelectionIterator tempIterator = currentIterator;
				currentIterator = nextIterator;
				nextIterator = tempIterator;
				// pos follows the row actually returned, which may lie past skipped rows.
				pos = currentIterator.getRowIndex();
				return currentIterator;
			} else {
				return null;
			}
		}
	}

	public boolean isFilterFieldAllowed() {
		return _isFilterFieldAllowed;
	}

	public void setFilterFieldAllowed(boolean fA) {
		_isFilterFieldAllowed = fA;
	}

	/**
	 * @return the _isRefreshAllowed
	 */
	public boolean isRefreshAllowed() {
		return _isRefreshAllowed;
	}

	/**
	 * @param isRefreshAllowed the _isRefreshAllowed to set
	 */
	public void setRefreshAllowed(boolean isRefreshAllowed) {
		this._isRefreshAllowed = isRefreshAllowed;
	}
	
    /**
     * Adds dir to the lead and clips into 0 to count-1, using the table's row or column count.
     */
    private int moveWithinTableRange(Axis axis, int lead, int dir) {
        boolean isRowAxis = axis == Axis.ROW;
        int maxCount = isRowAxis ? getRowCount() : getColumnCount();

        return clipToRange(lead + dir, 0, maxCount);
    }

    /**
     * The result lies in a to b-1; with b equal to 0 it is -1. Example: clipToRange(203, 0, 200)
     * is 199.
     */
    private static int clipToRange(int i, int a, int b) {
        return Math.min(Math.max(i, a), b - 1);
    }

    /**
     * No lead, or a lead at or past the loaded row count or the column count, becomes -1.
     */
    private int getAdjustedLead(Axis axis, ListSelectionModel model) {
        int lead = model.getLeadSelectionIndex();
        return (lead < (axis == Axis.ROW ? getLoadedRowCount() : getColumnCount()))?lead:-1;
    }

    private int getAdjustedLead(Axis axis) {
        return axis == Axis.ROW ?
                                 getAdjustedLead(axis, getSelectionModel()) :
                                 getAdjustedLead(axis, getColumnModel().getSelectionModel());
    }

    /**
     * Ghost cells get no editor component.
     */
    public Component prepareEditor(TableCellEditor editor, int row, int column) {
        Object value = getValueAt(row, column);
        return value != _GHOST_VALUE ? super.prepareEditor(editor, row, column) : null;
    }
    
    /**
     * Ghost cells use the plain renderer; all other cells keep their own.
     */
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        Object value = getValueAt(row, column);
        return super.prepareRenderer(_GHOST_VALUE == value ? _GHOST_RENDERER : renderer, row, column);
    }

    /**
     * Example with ten rows (lastRow 9), lead 8, inserting three rows at 5 after the index: lead >
     * index and 9 < 11, so the lead is parked at 5 during the shift and then set back to 8, which
     * is below lastRow.
     */
    protected ListSelectionModel createDefaultSelectionModel() { 
        return new DefaultListSelectionModel() {
            public void insertIndexInterval(int index, int length, boolean before) {
                // Rows can be appended before the table row count has caught up,
                // so setLeadSelectionIndex could throw an exception; only move
                // the lead selection index within the current row range.
                int lead = getLeadSelectionIndex();
                int lastRow = RaptorGridTable.this.getRowCount() - 1;
                int restore = -1;
                if( ((lead > index) || (before && (lead == index))) && 
                    (lastRow < (lead + length)) ) {
                    restore = lead;
                    setLeadSelectionIndex(before ? index-1 : index);
                }
                super.insertIndexInterval(index, length, before);
                if( restore > -1 ) {
                    setLeadSelectionIndex(restore < lastRow ? restore : lastRow);
                }
            }
        };
    }

}
