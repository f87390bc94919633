/*
 * Shows the rows of an ONSD table in a grid inside a display view. initTable builds the
 * OnsdIteratorTable on demand and wires a selection listener, which is debounced through
 * RefreshChecker, and a context-menu listener. refresh either reloads the current model in place
 * or builds a new iterator through the overridable getIterator, hands it to the grid in
 * updateQuery and opens the grid as a task. When that task finishes, EditorHeadersChange installs
 * the row and column headers on the event thread. close takes these pieces down, and initTable can
 * build a fresh grid afterwards.
 */
package oracle.dbtools.raptor.onsd.controls.display;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskListener;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.controls.display.DisplayAdapter;
import oracle.dbtools.raptor.controls.display.DisplayModel;
import oracle.dbtools.raptor.controls.display.ISelectionChangeListener;
import oracle.dbtools.raptor.controls.grid.GridFilterField;
import oracle.dbtools.raptor.controls.grid.IRowIterator;
import oracle.dbtools.raptor.controls.grid.RaptorGridTable;
import oracle.dbtools.raptor.controls.grid.RaptorGridTaskWrapper;
import oracle.dbtools.raptor.controls.grid.contextmenu.GridContextMenuItem;
import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.dbtools.raptor.onsd.Messages;
import oracle.dbtools.raptor.onsd.controls.grid.OnsdIteratorTable;
import oracle.dbtools.raptor.onsd.controls.grid.OnsdIteratorTableModel;
import oracle.dbtools.raptor.onsd.iterator.OnsdQueryFactory;
import oracle.dbtools.raptor.onsd.navigator.OnsdObject;
import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.ide.Context;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.Toolbar;
import oracle.ide.view.View;
import oracle.javatools.controls.JMenuSorter;

public class DisplayOnsdIterator extends DisplayAdapter implements ISelectionChangeListener {
    private static Logger logger = Logger.getLogger(DisplayOnsdIterator.class.getName());
    /**
     * Built only by initTable and set back to null by close.
     */
    protected OnsdIteratorTable _grid;
    protected Map<String, Object> _binds;
    protected DisplayRTContextMenuListener _menu;
    /**
     * Set by close before the model is closed, so selection events fired during teardown are
     * ignored; initTable resets it when it builds a new grid.
     */
    protected boolean _closing = false;
    /**
     * Kept as the caller's list and read each time the context menu is built.
     */
    protected List<ObjectAction> _actions;
    /**
     * Passed to OnsdQueryFactory in getIterator; stays null until setUriString is called.
     */
    protected String uri = null;
    
    public void setUriString(String uri) {
    	this.uri = uri;
    }

    public DisplayOnsdIterator() {
        // Starts with an empty extension-value map, so updateQuery finds no TYPE entry and does
        // not switch the grid to vertical display.
        setExtVales(new HashMap());
    }

    /**
     * Builds the grid and its listeners only when no grid exists, so repeated calls are cheap; the
     * minimum size is applied on every call.
     */
    public void initTable() {
        if (_grid == null) {
            _grid = new OnsdIteratorTable();
            _closing = false;
            _grid.setView(getView());
            _refreshChecker = new RefreshChecker(_delay);

            _grid.getSelectionModel().addListSelectionListener(new ListSelectionListener() {                
                @Override
                public void valueChanged(ListSelectionEvent event) {
                    if( !_closing ) {
                        // Skips intermediate events, so a mouse drag across rows is handled once,
                        // when the selection settles.
                        if (event.getValueIsAdjusting()) {
                            return;
                        }
                        int selectedRow = _grid.getSelectedRow();
                        // Each change records the row and starts or restarts the one-shot timer,
                        // so fireSelectionChanged runs only after the selection has been still for
                        // _delay ms. For example, moving through rows 3, 4 and 5 within a second
                        // fires once, for row 5.
                        if( !_refreshChecker.isRunning() ) {
                            _refreshChecker.setLastSelectedRow(selectedRow);
                            _refreshChecker.start();
                        }
                        else {
                            _refreshChecker.setLastSelectedRow(selectedRow);
                            _refreshChecker.restart();
                        }
                    }
                }
            });

            _menu = new DisplayRTContextMenuListener(this);
            _grid.addLocalContextMenuListener(_menu);
        }        
        _grid.setMinimumSize(new Dimension(200,200)); //to make split not fail on too small       
    }    
    
    @Override
    public void setToolbar(Toolbar toolbar) {
        super.setToolbar(toolbar);
        // The grid may not exist yet when the toolbar arrives, so it is built before getGrid is
        // used.
        initTable();
        getGrid().setToolbar(toolbar);
    }

    public JComponent getUI() {
        logger.finer("OnsdIteratorTable.getUI()");
        initTable();
        return _grid;
    }

    @Override
    public void close() {
        logger.finer("OnsdIteratorTable.close()");
        _binds = null;
        // Set before closeModel so that the selection changes the close causes don't start the
        // refresh timer.
        _closing = true;
        if (_grid != null) {
            _grid.closeModel();
        }
        if (_menu != null) {
            RaptorGridTable.removeGridContextMenu(_menu);
        }
        if (_refreshChecker != null) {
            _refreshChecker.stop();
        }
        if( _grid!=null && _grid.getParent()!=null){
            _grid.getParent().remove(_grid);
        }
        // After this, getGrid, getContextMenu and the margin getters return null until initTable
        // runs again.
        _grid =null;
        super.close();
    }

    /*
     * refreshes the grid in place, or when forced or dirty reruns the query
     * with a new iterator
     */
    public void refresh(boolean force) {
        logger.finer("OnsdIteratorTable.refresh(" + force + ")");
        if (_grid == null) {
            initTable();
        }
        _grid.clearSelection();
        // The in-place refresh is used only when a model is already loaded, the view is not dirty
        // and the caller did not force a reload; otherwise the query is rebuilt.
        if (!force && _grid.getGridModel() != null && !isDirty()) {
            try {
                _grid.refresh();
                setDirty(false);
            } catch (ExecutionException ee) {
            	logger.severe(ee.getLocalizedMessage());
                // On failure the method returns before setDirty(false), so the dirty flag keeps
                // its old value.
                return;
            }
        } else {
            // The new iterator must be set through updateQuery before openGrid, because opening
            // runs the query the grid holds.
            updateQuery(getIterator());
            try {
                List<IRaptorTaskListener> list = new ArrayList();
                if (_taskListener != null) {
                    list.add(_taskListener);
                }
                // The header listener is added on every reopen, after any external task listener,
                // so the headers follow each new result.
                list.add(notifyEditorHeadersChanged);
                openGrid(list);

            } catch (ExecutionException ee) {
            	logger.severe(ee.getLocalizedMessage());
                return;
            }

            setDirty(false);
        }
    }
    protected IRowIterator getIterator(){
        // Assumes the view's context node is a ViewerNode whose database object node is an
        // OnsdObject; any other node type makes these casts throw ClassCastException.
        OnsdObject onsdObject = (OnsdObject) ((ViewerNode) getView().getContext().getNode()).getDBObject().getNode();
        String name = onsdObject.getName();
        String connName = onsdObject.getConnectionName();
        return OnsdQueryFactory.getInstance().getTableIterator(connName, uri, name);        
    }

    protected void addMouseMoveListener(Component comp) {
    }

    /**
     * Opens the grid through a task labelled with the OnsdIteratorLabel message, then resets the
     * grid's filter field when the controller has one.
     */
    protected void openGrid(List<IRaptorTaskListener> list) throws ExecutionException {
        _grid.open(new RaptorGridTaskWrapper(Messages.getString("OnsdIteratorLabel"), IRaptorTaskRunMode.MODAL_OPTIONAL,
                                             true, list, null, null));
        if(_grid.getController()!=null){
            GridFilterField gridFilterField = _grid.getController().getGridFilterField();
            if (gridFilterField!=null) {
                gridFilterField.reset();
            }            
        }
    }

    /*
     * once the task has finished, update the row and column headers on the EDT
     */
    private IRaptorTaskListener notifyEditorHeadersChanged = new RaptorTaskAdapter() {

        // The task may finish off the event thread, so the Swing header changes are queued with
        // invokeLater.
        public void taskFinished(RaptorTaskEvent event) {
            SwingUtilities.invokeLater(new EditorHeadersChange());                
        }
    };

    /**
     * Points the row header at the row-header model of the newly loaded grid model and sizes it to
     * its preferred size. With a scroll pane, the headers are placed in it directly; without one,
     * they are published as property-change events for the container to place.
     */
    private class EditorHeadersChange implements Runnable {

        @Override
        public void run() {

            JTable rowHeader = _grid.getRowHeader();
            rowHeader.setModel(_grid.getGridModel().getRowHeaderModel());
            rowHeader.setSize(rowHeader.getPreferredSize());

            if( hasScrollableUI() ) {
                JScrollPane sp = getScrollableUI();
                sp.setRowHeaderView(rowHeader);
                sp.setColumnHeaderView(_grid.getTableHeader());
            }
            else {
                firePropertyChangeEvent("scrollable_left_margin", null, rowHeader);
                firePropertyChangeEvent("scrollable_top_margin", null, _grid.getTableHeader());
            }
        }
    }

    /**
     * A TYPE extension value of "vertical", in any case, switches the grid to vertical display;
     * nothing here switches it back.
     */
    protected void updateQuery(IRowIterator d) {
        String valueTYPE = getExtVales().get("TYPE");
        if (valueTYPE != null) {
           if( valueTYPE.equalsIgnoreCase("vertical")) {
               _grid.setVerticalDisplay(true);
           }
        }        
                  
        _grid.setQuery(getConnName(),d);

        Runnable r = new Runnable() {              
            @Override
            public void run() {
                _grid.getController().addToolBarActions(getToolbar());
            }              
        };
        // Toolbar actions must be added on the event thread: they are added at once when already
        // on it and queued otherwise, so getToolbar is read only when the runnable runs.
        if(SwingUtilities.isEventDispatchThread()){
            r.run();
        } else {
            SwingUtilities.invokeLater(r);   
        } 
          
        Runnable c = new Runnable() {              
            @Override
            public void run() {                
                _grid.getController().addContextMenuActions(getContextMenu());
            }            
        };
        // Same rule for context-menu actions; when queued, getContextMenu is read at run time.
        if(SwingUtilities.isEventDispatchThread()){
            c.run();
        } else {
            SwingUtilities.invokeLater(c);   
        } 
    }

    public void parentSelectionChanged() {
    }

    public void addActions(List<ObjectAction> actions) {

        this._actions = actions;

    }

    /**
     * Context-menu listener tied to one display; it adds that display's object actions to the
     * grid's context menu.
     */
    public class DisplayRTContextMenuListener
                extends GridContextMenuItem {
        private DisplayOnsdIterator _display;

        DisplayRTContextMenuListener(DisplayOnsdIterator display) {
            _display = display;
        }


        /**
         * Builds a new reports submenu on every call. It acts only when the menu was opened on
         * this display's own grid, and stores the event, the display and the connection name in
         * the context for the actions. Drill actions go into the submenu and all other actions go
         * straight onto the menu. It returns true only when at least one drill action was added,
         * even if other items were added directly.
         */
        public boolean canShow(ContextMenu contextMenu) {
            boolean shown = false;
            reports = contextMenu.createMenu(Messages.getString("OnsdIteratorTable.14"), StringUtils.getMnemonicKeyCode(Messages.getString("OnsdIteratorTable.15")));
            JMenuSorter.registerJMenu(reports);

            showA = false;
            if (_table != null && _table == _display.getGrid()) {
                contextMenu.getContext().setProperty("ObjectAction.EVENT", contextMenu.getContext().getEvent());
                contextMenu.getContext().setProperty("ObjectAction.TARGET.KEY", _display);
                contextMenu.getContext().setProperty("ObjectAction.CONN_NAME", _display.getConnName());
                if( _actions!=null ) {
                    Iterator<ObjectAction> i = _actions.iterator();
                    while( i.hasNext() ) {
                        ObjectAction act = i.next();
                        JMenuItem menuItem = act.getMenuItem(contextMenu);
                        act.putProperty("CONTEXT", contextMenu.getContext());
                        act.putProperty("DISPLAY", this);
                        act.putProperty("ACTION_TYPE", "REPORT");
                        // The meta-class is compared by identity with the drill action class to
                        // decide where the item goes.
                        if( act.getMetaClass()==DisplayOnsdIterator.getDrillActionClass() )
                        {
                            reports.add(menuItem);
                            showA = true;
                        }
                        else {
                            contextMenu.add(menuItem);                        
                        }
                    }
                }
                if (showA) {
                    contextMenu.add(reports);
                    shown = true;
                }
            }
            return shown;
        }              


        protected void createAndShowMenu(ContextMenu contextMenu) {
        }

        public boolean handleEvent(IdeAction ideAction, Context context) {
            return true;
        }

        public boolean update(IdeAction ideAction, Context context) {
            return true;
        }

        public String getID() {
            // Returns null when the listener has no display.
            if (_display == null) {
                return null;
            }
            return _display.getId();
        }

        public DisplayModel getDisplayModel() {
            if (_display == null) {
                return null;
            }
            return _display.getDisplayModel();
        }
        /**
         * Replaced on every canShow call.
         */
        JMenu reports;
        JMenu auto;
        boolean showA;

    } 
    
    /**
     * Unlike close, this keeps the grid and only clears the selection and closes the model, and
     * only when the model is an OnsdIteratorTableModel.
     */
    public void clear() {
        if (_grid != null) {
            if (_grid.getModel() != null 
                  && _grid.getModel() instanceof OnsdIteratorTableModel) { // Just being sure that we don't hit something that we
                                              // shouldn't
                _grid.clearSelection();
                ((OnsdIteratorTableModel)_grid.getModel()).closeModel();
            }
        }
    }
    
    public OnsdIteratorTable getGrid(){
        return _grid;
    }
    public boolean isUpdatable() {
        return true;
    }
    /**
     * Timer delay in milliseconds, used by the selection debounce.
     */
    public static final int _delay = 1000;
    protected RefreshChecker _refreshChecker;
    
    /**
     * One-shot Swing timer for the selection debounce. When it fires, it reports a selection
     * change only if the selected row still equals the last recorded row and lies below the loaded
     * row count. For example, with row 7 selected and 50 rows loaded, it fires; with no selection
     * the row is -1, which is also below the count.
     */
    private class RefreshChecker extends Timer {
        int lastSelectedRow = -1;
        ActionListener listener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if( _grid!=null ) {
                    int selectedRow = _grid.getSelectedRow();
                    if( selectedRow==lastSelectedRow ) {
                        if( selectedRow<_grid.getLoadedRowCount()) {
                            lastSelectedRow = selectedRow;
                            fireSelectionChanged();
                        }
                    }
                }
            }
        };

        public RefreshChecker(int delay) {
            // Created without a listener, then given its own listener and set not to repeat, so
            // each start or restart gives at most one check.
            super(delay, null);
            this.addActionListener(listener);
            this.setRepeats(false);
        }

        void setLastSelectedRow(int lastSelectedRow) {
            this.lastSelectedRow = lastSelectedRow;
        }
    }

  public Component getScrollableLeftMargin() {
        // Returns null until the grid exists.
        return null==_grid ? null : _grid.getRowHeader();
    }

    public Component getScrollableTopMargin() {
        return null==_grid ? null : _grid.getTableHeader();
    }

    /**
     * Attaches the current row and column headers to the scroll pane on every call.
     */
    @Override
    public JScrollPane getScrollableUI() {
        JScrollPane res = super.getScrollableUI();
        res.setRowHeaderView(getScrollableLeftMargin());
        res.setColumnHeaderView(getScrollableTopMargin());
        return res;
    }
    
    public ContextMenu getContextMenu() {
      // Returns null until the grid exists.
      return null==_grid ? null : _grid.getContextMenu();
  }

  @Override
  public void setView(View view) {
    super.setView(view);
    // The new view is passed to the grid and to its controller so they stay on the same view as
    // this display.
    if( _grid!=null ) {
        _grid.setView(getView());
            if( _grid.getController()!=null)
                _grid.getController().setView(getView());
    }
  }   
 
}
