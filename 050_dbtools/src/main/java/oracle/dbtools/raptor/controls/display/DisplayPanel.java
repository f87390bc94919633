/*
 * Shows a DisplayModel in a Swing panel through an IDisplay that DisplayRegistry picks for the
 * model's style. When the model has children, the main display goes on top of a vertical split and
 * each child model gets its own DisplayPanel in a tab below. Bind values reach each display before
 * it refreshes, from the caller's map, the model's query bind map, the query itself or the parent
 * panel's main display, and selection changes in the main display push its binds to the children.
 * The toolbar holds model actions, a run button and an auto-refresh interval backed by a
 * java.util.Timer. A background-task listener enables and disables these controls as tasks start
 * and end. close() is called before each build so old components and timers are gone before new
 * ones are added.
 */
package oracle.dbtools.raptor.controls.display;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.Messages;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskUtils;
import oracle.dbtools.raptor.controls.BindInfo;
import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.dbtools.raptor.query.Bind;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.ToggleAction;
import oracle.ide.controls.ToolButton;
import oracle.ide.controls.Toolbar;
import oracle.ide.controls.tabbedpane.CustomTabbedPaneUI;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.help.HelpSystem;
import oracle.ide.util.IdeUtil;
import oracle.javatools.db.DBException;
import oracle.javatools.icons.OracleIcons;

/**
 * A panel built with a parent is a child tab: its run button and bind lookups go through the
 * parent's main display instead of its own prompt.
 */
public class DisplayPanel extends JPanel {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Keys looked up in the model's ext values; only a value that Boolean.parseBoolean reads as
	 * true hides the run button or the interval combo, so a missing key keeps the control.
	 */
	public static final String NO_REFRESH = "no.refresh.in.toolbar";
    public static final String NO_RUN = "no.run.in.toolbar";
    private Logger logger = Logger.getLogger(DisplayPanel.class.getName());
    private Toolbar _toolbar;
    private DisplayPanel _parent = null;
    private DisplayModel _model;
    private JSplitPane _sp;
    private JTabbedPane _tabbed;
    /**
     * Set by buildUI; stays null when the constructor gets a null model.
     */
    private IDisplay _main = null;
    /**
     * Main displays of the child panels, in the same order as _childPanels; close() empties this
     * list.
     */
    private  List<IDisplay> _children = new ArrayList<IDisplay>();
    private List<DisplayPanel> _childPanels = new ArrayList<DisplayPanel>();
    /**
     * Dialog shared by displayNoQuery and promptForBind; each one's action listener disposes
     * whatever dialog is stored here.
     */
    JEWTDialog dlg;
    /**
     * Set false while a bind dialog is open and back to true by the dialog's action listener;
     * refresh(boolean, boolean) returns early while it is false.
     */
    boolean renderDisplay = true;
    /**
     * True while buildUI runs, so the tab-change listener does not refresh child panels while
     * their tabs are being added.
     */
    boolean _building = false;
    private JComboBox _timerInterval;
    private Timer _timer;
    private TimerTask _tt;
    /**
     * Raised when the interval changes while a timer is running; each timer tick clears it before
     * refreshing. While it is set, a manual refresh of a top-level panel with no caller binds
     * prompts for bind values.
     */
    private boolean prompt;
    protected RaptorTaskAdapter _taskListener;
    boolean _isEnableRefresh = true;
    
    //Refreshes the child displays when the selection of the main display changes
    protected ISelectionChangeListener selectionChangeListener = new SelectChanged();
    private class SelectChanged implements ISelectionChangeListener {
        /**
         * For every child, hands over the current connection and the main display's binds and
         * marks it dirty; only children whose UI is showing refresh now, hidden ones are just left
         * dirty.
         */
        public void parentSelectionChanged() {
            for (IDisplay display : _children)  {
                display.setConn(getConnection());
                display.appendBindMap(_main.getBinds(null));
                display.setDirty(true);
                if(display.getUI().isShowing()){
                	 display.refresh(true);
                }
               
            }
        }
    }
    /**
     * Caller-supplied bind values. When non-null they override other sources in refresh and
     * suppress the first-run prompt.
     */
    private Map<String, Object> _binds;
    /**
     * One-shot flag from promptForBindsOnNextRun; refresh clears it after prompting.
     */
    private boolean _forceBindPrompt = false;
    /**
     * Name resolved from the connection in buildUI; the timer task uses it to get a connection
     * without going through the model.
     */
    private String _connName;
    /**
     * Arguments of the latest refresh(detail, force), kept so the rest of that refresh can read
     * them.
     */
    boolean _force;
    boolean _detail;

    /**
     * No binds and deferred rendering, so nothing prompts and the query does not run until the
     * first refresh.
     */
    public DisplayPanel(DisplayModel model) {
        this(model, (HashMap)null, true, null);
    }
    
    /**
     * With deferRender false the query runs during construction, after a bind prompt when the
     * query has binds and no bind map is available.
     */
    public DisplayPanel(DisplayModel model, boolean deferRender) {
        this(model, (HashMap)null, deferRender, null);
    }

    /**
     * The task listener and _binds must be set before buildUI, which registers the listener on the
     * main display and reads _binds. A null model only gets an empty DisplayModel, with no display
     * built and _main left null. After building, the binds also go to every child and again to the
     * main display.
     */
    public DisplayPanel(DisplayModel model, Map<String, Object> binds, boolean deferRender, Toolbar toolbar) {
        super();
        setLayout(new BorderLayout());
        if (toolbar == null)
            _toolbar = new Toolbar();
        else
            _toolbar = toolbar;
        add(_toolbar, BorderLayout.PAGE_START);
        _taskListener = new TaskListener();
        _binds = binds;
        if (model == null) {
            _model = new DisplayModel();
        } else {
            _model = model;
            close();
            buildToolbar();
            buildUI(deferRender);
            setChildBinds(binds);
        }
        if( _main != null) {
        _main.appendBindMap(_binds);
    }
    }
    
    
	/**
	 * Returns the panel's own list, not a copy, so changes made by the caller change the children
	 * that refresh and close act on.
	 */
	public ArrayList<IDisplay> getChildren() {
		return (ArrayList<IDisplay>) _children;
	}

    /**
     * Used by buildUI for each child model. Rendering is always deferred, so the child runs only
     * when its parent or its tab refreshes it.
     */
    public DisplayPanel(DisplayModel model, DisplayPanel parent, Toolbar toolbar) {
        super();
        _parent = parent;
        
        setLayout(new BorderLayout());
        if (toolbar == null)
            _toolbar = new Toolbar();
        else
            _toolbar = toolbar;
        add(_toolbar, BorderLayout.PAGE_START);
        if (model == null) {
            _model = new DisplayModel();
        } else {
            _model = model;
            close();
            buildToolbar();
            buildUI(true);
        }
    }

    /**
     * Each child gets the current connection along with the given binds.
     */
    public void setChildBinds(Map<String, Object> binds) {
        for (IDisplay display : _children) {
            display.setConn(getConnection());
            display.appendBindMap(binds);
        }
    }

    
    /**
     * Model toolbar actions come first, then the run button, the interval combo and finally an
     * optional extension class named in the ext values.
     */
    private void buildToolbar() {
    	
    	addToolbarActions();
        if (!Boolean.parseBoolean(_model.getExtValues().get(NO_RUN))) {
            AbstractAction runAction = new AbstractAction(Messages.getString("DisplayPanel.6"), OracleIcons.getIcon("refresh.png")) {
                private static final long serialVersionUID = 1L;
                @Override
                public void actionPerformed(ActionEvent e) {
                    // A top-level panel refreshes itself with force on; a child panel instead asks
                    // its parent to push the main display's binds to all its children.
                    if(null == _parent) {
                        refresh(false, true);
                    }else {
		                _parent.selectionChangeListener.parentSelectionChanged();
                    }
                }
            };
            runAction.putValue(Action.SHORT_DESCRIPTION, Messages.getString("DisplayPanel.33"));
            _toolbar.add(runAction);
            _toolbar.addSeparator();
        }

        if (!Boolean.parseBoolean(_model.getExtValues().get(NO_REFRESH))) {
          JLabel label = new JLabel(Messages.getString("DisplayPanel.10"));
          // Items are intervals in seconds as strings; "0" means no auto refresh.
          _timerInterval = new JComboBox();
          DefaultComboBoxModel model = (DefaultComboBoxModel) _timerInterval.getModel();
          model.addElement("0");
          model.addElement("5");
          model.addElement("10");
          model.addElement("15");
          model.addElement("20");
          model.addElement("25");
          model.addElement("30");
          model.addElement("60");
          model.addElement("120");
          // Capping the maximum at the minimum size stops the combo from growing to fill the
          // toolbar.
          Dimension d = _timerInterval.getMinimumSize();
          _timerInterval.setMaximumSize(d);
          _timerInterval.addItemListener(new ItemListener() {
              @Override
              public void itemStateChanged(ItemEvent itemEvent) {
                  // The listener fires for both the deselected and the selected item, so only
                  // SELECTED is handled and each change is processed once.
                  if (itemEvent.getStateChange() == ItemEvent.SELECTED) {                     
                    if (_timer != null) {
                      cancelTimer();
                      prompt=true;
                    }
                    // Selecting "0" leaves the old timer cancelled and creates no new one.
                    if (!_timerInterval.getSelectedItem().equals("0")) {
                      _timer = new Timer();
                      _tt = new TimerTask() {
                          
                          // Runs on the java.util.Timer thread; the refresh itself is handed to the
                          // Swing event thread. It refreshes only when a connection by the stored
                          // name can be obtained; a DBException is swallowed and simply skips this tick.
                          public void run() {
                              Connection cn = null;
                              try {
                                  cn = Connections.getInstance().getConnection(_connName,false);
                              } catch (DBException e) {
                              }
                              if(cn != null) {
                                  SwingUtilities.invokeLater(new Runnable() {
                                      public void run() {
                                          prompt=false;
                                          refresh(false, true);
                                      }
                                  });
                              }
                          }
                      };
                      // The first tick runs at once (delay 0) and then at a fixed rate; for
                      // example "15" gives 15 * 1000 = 15000 ms.
                      _timer.scheduleAtFixedRate(_tt, (long)0, (Long.parseLong((String)_timerInterval.getSelectedItem()) * 1000));
                    }
                  }
                  
              }
              
          });
          _toolbar.add(label);
          _toolbar.add(_timerInterval);
          _toolbar.addSeparator();
        }
        // The value is a class name loaded with this class's loader and created through its
        // no-argument constructor; it must implement IModifyToolbar. Any failure, including a
        // failed cast, is logged and the toolbar stays as built so far.
        String toolbarExt = _model.getExtValues().get("ToolbarExtra");
        if (toolbarExt != null) {
            try {
                //create a new instance
                Object ext = getClass().getClassLoader().loadClass(toolbarExt).newInstance();
                ((IModifyToolbar)ext).modifyToolbar(_toolbar,_binds);
            } catch (Exception e) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE,
                                                           e.getStackTrace()[0].toString(),
                                                           e);
            }
        }
    }

    
    public void openSQLEditor(){
        
    }
    
    public IDisplay getMainUI() {
        return _main;
    }

    public Toolbar getToolbar() {
        return _toolbar;
    }

    private void addListeners() {
        addMouseListener(new MouseAdapter() {
                public void mouseEntered(MouseEvent mouseEvent) {
                    refresh();
                }
            });
        addFocusListener(new FocusAdapter() {
                public void focusGained(FocusEvent focusEvent) {
                    refresh();
                }
            });
        addAncestorListener(new AncestorListener() {
                public void ancestorAdded(AncestorEvent event) {
                    refresh();
                }

                public void ancestorRemoved(AncestorEvent event) {
                    refresh();
                }

                public void ancestorMoved(AncestorEvent event) {
                    refresh();
                }
            });
        addContainerListener(new ContainerListener() {
                public void componentAdded(ContainerEvent e) {
                    refresh();
                }

                public void componentRemoved(ContainerEvent e) {
                    refresh();
                }
            });
        addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    refresh();
                }
            });
        addComponentListener(new ComponentListener() {
                public void componentHidden(ComponentEvent e) {
                    refresh();
                }

                public void componentMoved(ComponentEvent e) {
                    refresh();
                }

                public void componentResized(ComponentEvent e) {
                    refresh();
                }

                public void componentShown(ComponentEvent e) {
                    refresh();
                }
            });
    }

    /**
     * Uses the connection cached on the model; if there is none, it looks one up by the model's
     * connection name and caches it on the model, so later calls skip the lookup. A failed lookup
     * is logged and null is returned.
     */
    public Connection getConnection(){  
        Connection conn = _model.getConnection();
        if (null == conn) {
            String connName = _model.getConnName();
            if (null != connName) {
                try {
                    conn = Connections.getInstance().getConnection(connName);
                    _model.setConnection(conn);
                } catch (Exception e) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE,
                                                               e.getStackTrace()[0].toString(),
                                                               e);
                }
            }
        }
        return conn;
    }

    public DisplayModel getModel() {
        return _model;
    }

    /**
     * The same model with a built display only refreshes. Otherwise the old display is closed and
     * a new one built with deferRender false, so it runs at once.
     */
    public void setModel(DisplayModel model) {
        if (_main != null && _model == model) {
            refresh();
        } else {
            _model = model;
            close();
            buildUI();
        }
    }

    /**
     * Only stores the map; it takes effect on the next refresh.
     */
    public void setMainPanelBinds(Map<String, Object> binds) {
        _binds = binds;
    }


    /**
     * Needs _main to be set. The main display's scrollable UI goes on top and the tabs below, and
     * a resize weight of 0.5 shares extra height equally.
     */
    private void initTabbedPane() {
        _tabbed = new JTabbedPane();
        _tabbed.setUI(new CustomTabbedPaneUI());

        _sp = new JSplitPane();
        _sp.setOneTouchExpandable(true);
        _sp.setContinuousLayout(true);
        _sp.setOrientation(JSplitPane.VERTICAL_SPLIT);
        _sp.setTopComponent(_main.getScrollableUI());
        _sp.setBottomComponent(_tabbed); 
        _sp.setResizeWeight(0.5);
        _sp.setDividerLocation(0.5);
        add(_sp, BorderLayout.CENTER);
        _tabbed.addChangeListener(new ChangeListener() {
             public void stateChanged(ChangeEvent event) {
                 logger.finer("DisplayPanel.stateChanged() has fired...");
                // Only a showing tab is refreshed, and never while buildUI is adding tabs; the
                // cast holds because buildUI adds only DisplayPanel tabs.
                if(  (( JTabbedPane)event.getSource()).getSelectedComponent().isShowing() && !_building ) {
                    ((DisplayPanel)(( JTabbedPane)event.getSource()).getSelectedComponent()).refresh();
                }
            }
        });
    }

    private void buildUI() {
        buildUI(false);
    }

    /**
     * The steps run in order: pick the display for the style, pass it the model, id, connection,
     * name, query, ext values, listeners and toolbar, then lay out the UI. Any exception here is
     * logged and the bind handling below still runs.
     */
    private void buildUI(boolean deferRender) {
        logger.finer("DisplayPanel.buildUI()");
        _building = true;
        try {
            if (_model == null) {
                return;
            }
            _main = DisplayRegistry.getInstanceFor(_model.getStyle());
            _main.setDisplayModel(_model);
            _main.setId(_model.getID());
            _main.setConn(getConnection());
            _connName = Connections.getInstance().getConnectionName(getConnection());
            _main.setConnName(_connName);
            _main.setQuery(_model.getQuery(getConnection()));
            _main.setExtVales(_model.getExtValues());
            _main.addSelectionChangeListener(selectionChangeListener);
            _main.setType(_model.getType());
            _main.addActions(_model.getActions());
            _main.addTaskListener(_taskListener);
            _main.setToolbar(_toolbar);
            addToolbarActions();
            // Adding a component that is already in this panel removes it first, so the toolbar
            // stays at PAGE_START once.
            add(_toolbar, BorderLayout.PAGE_START);
            
            //the mainpane
            if (_model.hasChildren()) {
                initTabbedPane();
            //get the children
                for (DisplayModel model : _model.getChildren()) {
                    // Each child panel records its main display in _children and itself in
                    // _childPanels. A child display that is itself a selection listener is also
                    // registered directly with the main display.
                    DisplayPanel newPanel = new DisplayPanel(model,this,null);
                    _children.add(newPanel.getMainUI());
                    _childPanels.add(newPanel);
                    if (newPanel.getMainUI() instanceof ISelectionChangeListener) {
                        _main.addSelectionChangeListener((ISelectionChangeListener) newPanel.getMainUI());
                    }
                    _tabbed.addTab(model.getName(), model.getIcon(), newPanel);
                }
            } else {
                // Without children the main display fills the centre, wrapped in its scrollable UI
                // when it asks for one.
                add(_main.isUseScrollableUI() ? _main.getScrollableUI() : _main.getUI(), BorderLayout.CENTER);
            }
        } catch (Exception e) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE,
                                                       e.getStackTrace()[0].toString(),
                                                       e);
        }
        // Bind sources are checked in priority order. With no query, a message dialog is shown and
        // the display is not rendered. The model's query bind map comes next. Only a top-level
        // panel with no caller binds and no deferral prompts. Otherwise the caller's binds are
        // used.
        if(_model.getQuery(getConnection()) == null){
            displayNoQuery();
            return;
        }
        else if(_model.getQueriesBindMap() != null){
            _main.appendBindMap(_model.getQueriesBindMap());
         } 
         //first ask
        else if (_parent == null && _binds == null && !deferRender) {
            promptForBind(_model.getQuery(getConnection()));
        } else if (_binds != null) {
            _main.appendBindMap(_binds);
        }

       
        // Skipped when deferred, and also when a bind prompt has left renderDisplay false.
        if (!deferRender && renderDisplay) {
            _main.refresh();
        }
       
                
        _building = false;
    }
    
    /**
     * Never returns null, so callers can loop without a check.
     */
    private List<ObjectAction> getModelActions() {
        List<ObjectAction> a = null;
        DisplayModel model = getModel();
        if (model != null)
            a = model.getActions();
        return a != null ? a : Collections.<ObjectAction> emptyList();
    }
    
    /**
     * Toolbar-flagged actions are added once each: an existing ToolButton holding the same action
     * object (identity) blocks the add. This matters because both buildToolbar and buildUI call
     * this method.
     */
    private void addToolbarActions() {
        for (ObjectAction objAction : getModelActions()) {
            if (objAction.isToolbar()) {
                IdeAction action = objAction.getAction();
                boolean add = true;
                for (Component c : _toolbar.getComponents()) {
                    if (c instanceof ToolButton 
                            && ((ToolButton)c).getAction() == action) {
                        add = false;
                        break;
                    }
                }
                if (add) {
                    _toolbar.add((ToggleAction)action);
                }
            }
        }
    }

    public String getConnectionName() {
        return _connName;
    }
    public void setConnectionName(String connName) {
        _connName = connName;
    }

    private Component createSplitPane(Component main, Component sub) {
        _sp = new JSplitPane(JSplitPane.VERTICAL_SPLIT); 
        JScrollPane sp = new JScrollPane(main) ;
        if (main instanceof JTable) {
            sp.setRowHeaderView(((JTable)main).getTableHeader());
        }
        _sp.setTopComponent(sp); 
        _sp.setDividerLocation(200);
        sp = new JScrollPane(sub) ;  
        if (sub instanceof JTable) {
            sp.setRowHeaderView(((JTable)sub).getTableHeader());
        }
        _sp.setBottomComponent(sub);
        
        return _sp;
    }

    /**
     * Same as refresh(true, false): detail on, force off.
     */
    public void refresh() {
        refresh(false);
    }

    /**
     * The argument goes into the force slot, and detail is always true.
     */
    public void refresh(boolean detail) {
        logger.finer("DisplayPanel.Refresh()");
        refresh(true, detail);
    }

    /**
     * Empties the main and child displays but keeps the layout and the children.
     */
    public void clear() {
        if(_main != null)  _main.clear();
        for (IDisplay display : _children)  {
            display.clear();
        }
    }
   
    /**
     * Cancels this panel's timer and its child panels' timers and closes every display. It also
     * removes the split pane and the main display's components from their parents, so a following
     * buildUI can add fresh ones without leaving old ones in place.
     */
    public void close() {
        cancelTimer();
        if(_main != null) _main.close();
        for (IDisplay display : _children)  {
           if(display != null) display.close();
        }
        _children.clear();
        if(_sp != null && _sp.getParent() != null){
            _sp.getParent().remove(_sp);
        }
        if(_main != null && _main.getScrollableUI() != null && _main.getScrollableUI().getParent() != null){
            _main.getScrollableUI().getParent().remove(_main.getScrollableUI());
        }
        if(_main != null && _main.getUI() != null && _main.getUI().getParent() != null){
            _main.getUI().getParent().remove(_main.getUI());
        }
        

        for (DisplayPanel panel : _childPanels)  {
            if( panel != null) panel.cancelTimer();
         }
    }
    
    /**
     * Modal-style notice sized 500 by 150 and centred on the IDE window; any dialog action
     * disposes it.
     */
    public void displayNoQuery(){
        JLabel p = new JLabel(Messages.getString("DisplayPanel.MISSING_KEY"));
        dlg = OnePageWizardDialogFactory.createJEWTDialog(p,
                                                          null,
                                                          Messages.getString("DisplayPanel.27"),
                                                          1);
        dlg.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        dlg.dispose();
                    }
                });
                dlg.setSize(500, 150);
                dlg.setPreferredSize(500,150);
                IdeUtil.centerWindow(Ide.getMainWindow(), dlg);
                dlg.setVisible(true);
        
    }
    
    /**
     * Prompts only when the query has binds; with none, renderDisplay is set true and no dialog
     * opens. F1 in the dialog is wired to the bind help topic.
     */
    public void promptForBind(Query query)
    {
        if (query.getBinds().size() > 0) {
            renderDisplay = false;
            BindInfo p = new BindInfo(query);
            HelpSystem helps = HelpSystem.getHelpSystem();
            helps.registerTopic(p, "f1_bindnulldefault_html");
                    dlg =
                            OnePageWizardDialogFactory.createJEWTDialog(p,
                                                              null,
                                                              Messages.getString("DisplayPanel.BIND_TITLE"),
                                                              14);
                dlg.setDefaultButton(JEWTDialog.BUTTON_DEFAULT);
                dlg.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        renderDisplay = true;
                        dlg.dispose();
                    }
                });
                dlg.pack();
                IdeUtil.centerWindow(Ide.getMainWindow(), dlg);
                dlg.setVisible(true);
        } else {
                renderDisplay = true;
        }
    }
    
    /**
     * Arms a single prompt for the next refresh of a top-level model.
     */
    public void promptForBindsOnNextRun(boolean on)
    {
        _forceBindPrompt = on;
    }

    /** Whether the last refresh went on to show the rows (the bind prompt was not dismissed). */
    public boolean isRenderDisplay() {
        return renderDisplay;
    }
    
    /**
     * A missing query together with caller binds shows the no-query message. Top-level models may
     * prompt, either because of the timer-change flag or the one-shot flag, and clearing the
     * one-shot flag after the first prompt keeps the second check from prompting again. Child
     * models take their binds from the model's query bind map, which also replaces _binds.
     */
    public void refresh(boolean detail, boolean force) {
        _force = force;
        _detail = detail;
        logger.finer("DisplayPanel.Refresh(" + detail + "}" + " for " +getModel().getName() );
        Query query = getModel().getQuery(getConnection());
        if (query == null && _binds != null) {
            displayNoQuery();
            return;
        }
        if (getModel().getParent() == null) {
            if (_parent == null && _binds == null && prompt) {
                promptForBind(query);
                _forceBindPrompt = false;
            }
            if (_forceBindPrompt) {
                promptForBind(query);
                _forceBindPrompt = false;
            }
            
        }else{
            _main.appendBindMap(_model.getQueriesBindMap());
            _binds = _model.getQueriesBindMap();
        }
        if (!renderDisplay) {
                return;
            
        }
        // The walk goes up the parents until it meets a component that is not showing; for
        // example, a child in an unselected tab has a hidden UI, so it is skipped.
        for (IDisplay display : _children)  {
            //don't do if tab not showing
            boolean showing = true;
            Component cur = display.getUI();
            while (cur != null && showing && cur.getParent() != null) {
                showing = cur.isShowing();
                cur = cur.getParent();
            }
            if (showing) { 
            //only refresh the child when none of its binds is left without a value
            int park = 1;
            // A child is held back when a bind of its query has no value and is not in _binds. For
            // example, with _binds holding only A and a child query binding A and B where B has no
            // value, park becomes 0. When _binds is null, park stays 1.
            for (Bind bind : display.getQuery().getBinds()){
               if (_binds != null && !_binds.containsKey(bind.getName()) && bind.getValue() == null) {
                   park = 0;
               }
            }
            // Binds are passed on even to a child that is held back.
            if (_binds != null) {
                display.appendBindMap(_binds);
            } else {
                if(_parent != null){
                    display.appendBindMap(_parent.getMainUI().getBindMap());
                }
            }
            if (park != 0) {
            display.refresh(_detail);
            // Repaints the child immediately instead of waiting for the normal repaint.
            display.getScrollableUI().paintAll(display.getScrollableUI().getGraphics());
            }
             }
        }
        // The main display gets a fresh connection and query each time. Its binds come from
        // _binds, else from the query's own values on a top-level panel, else from the parent's
        // main display.
        _main.setConn(getConnection());
        _main.setQuery(_model.getQuery(getConnection()));
        if (_binds != null) {
            _main.appendBindMap(_binds);
        } else {
            if (_parent == null) {
                if (query != null) {
                    _main.appendBindMap(query.getBindValues());
                }
            } else {
                _main.appendBindMap(_parent.getMainUI().getBindMap());
            }
        }
        _main.refresh(_force);
    }

    public DisplayPanel getParentPanel() {
        return _parent;
    }

    public void setParentPanel(DisplayPanel parent) {
        _parent = parent;
    }

    public Component getFocusedComponent() {
        return getFocusedComponent(this);
    }

    /**
     * Searches depth first and returns the first component that has focus, or null when none does.
     */
    public Component getFocusedComponent(Component c) {
        Component ref = null;

        if (c.hasFocus()) {
            ref = c;
        } else if (c instanceof Container) {
            for (int i = 0; ref == null && i < ((Container)c).getComponentCount(); i++) {
                ref = getFocusedComponent(((Container)c).getComponent(i));
            }
        }
        return ref;
    }
    

    /**
     * Every callback moves its work to the Swing event thread. Scheduling a task disables the
     * toolbar actions. Failure re-enables them, turns auto refresh off and shows the error. Cancel
     * and finish re-enable everything.
     */
    private class TaskListener extends RaptorTaskAdapter {
        
        public void taskScheduled(final RaptorTaskEvent event) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    updateToolbarActions(false);
                    setEnableRefresh(true);
                }
            });
        }

        public void taskFailed(final RaptorTaskEvent event) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    updateToolbarActions(true);
                    setEnableRefresh(false);
                    showErrorMessage(event);
                }
            });
        }

        public void taskCancelled(final RaptorTaskEvent event) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    updateToolbarActions(true);
                    setEnableRefresh(true);
                }
            });
        }

        @Override
        public void taskFinished(final RaptorTaskEvent event) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    updateToolbarActions(true);
                    setEnableRefresh(true);
                }
            });
        }
    }
    
    /**
     * Nothing changes while the panel is hidden; otherwise every action the toolbar reports,
     * including the run button, is switched together.
     */
    private void updateToolbarActions(boolean enabled) {
        if (isVisible()) {
            Action[]  actions = _toolbar.getActions();
            
            for (Action action:actions) {
                action.setEnabled(enabled);
            }
        }
    }
    
    
    protected void showErrorMessage(RaptorTaskEvent event) {
        RaptorTaskUtils.showErrorMessage(getConnectionName(), this, event.getTaskDescriptor());
    }

    public String getModelName() {
        return _model.getName();
    }
    
    
    /**
     * Disabling resets the combo to "0". That selection fires its item listener, which cancels the
     * timer and starts none, and then the combo is disabled. Enabling only re-enables the combo
     * and does not restart any timer.
     */
    private void setEnableRefresh(boolean enable){
        _isEnableRefresh = enable;
        //if enable is true then check the case to enable Timerinterval  
        if(enable ){
            if(_timerInterval != null && !_timerInterval.isEnabled()){
                _timerInterval.setEnabled(true);
            }
        }else if(_timerInterval != null){
            if(_timerInterval.isEnabled()){
                if(!_timerInterval.getSelectedItem().equals("0")){
                    _timerInterval.setSelectedItem("0");
                }
                _timerInterval.setEnabled(false);
                cancelTimer();
            }
        }
    }
    
    public boolean isEnableRefresh() {
        return _isEnableRefresh;
    }
    
    /**
     * Timer.cancel stops future ticks, but a refresh already posted with invokeLater still runs.
     * Clearing the field lets the interval listener see that no timer is running and makes
     * repeated calls harmless.
     */
    public void cancelTimer() {
        if (_timer != null) {
            _timer.cancel();
            _timer = null;
        }

    }

    /**
     * Replaces the combo that setEnableRefresh enables, disables and resets; the interval listener
     * also reads its selection through this field.
     */
    public void setTimerInterval(JComboBox timerInterval) {
        _timerInterval = timerInterval;
    }


}
