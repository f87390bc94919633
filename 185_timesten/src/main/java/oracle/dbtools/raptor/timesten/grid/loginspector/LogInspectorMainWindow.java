/*
 * Implements the log inspector panel for a grid, which shows the message or error logs of up to
 * two selected instances side by side, each with an entry viewer beneath it. The instance tree
 * calls back through updateInstances, which starts an UpdateLogsSwingWorker; that worker is handed
 * the updates callback, which rebuilds the split panes on the event thread. One
 * InstanceLogTablePanel is built per instance at start-up and looked up by instance identity, and
 * all panels share the columnsShowing set that the column menu items change. The Logs menu opens
 * the filter dialog, refreshes logs, loads a local log file or saves messages, and Ctrl+F opens a
 * find dialog over the selected instances. setDialog must be called to attach the menu bar to the
 * hosting dialog.
 */
package oracle.dbtools.raptor.timesten.grid.loginspector;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BoundedRangeModel;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.Common;
import oracle.dbtools.raptor.timesten.grid.loginspector.InstanceLogTablePanel.TABLE_COLUMN;
import oracle.dbtools.raptor.timesten.grid.navigator.TTGridRootNode;
import oracle.dbtools.raptor.timesten.grid.object.GridObject;
import oracle.dbtools.raptor.timesten.grid.object.HostObject;
import oracle.dbtools.raptor.timesten.grid.object.InstanceObject;
import oracle.dbtools.raptor.timesten.utils.TimesTenHelpID;
import oracle.ide.Ide;
import oracle.ide.help.HelpSystem;
import oracle.ide.util.IdeUtil;

@SuppressWarnings("serial")
public class LogInspectorMainWindow extends JPanel implements ActionListener
{
  private static final long serialVersionUID = 1L;

  /**
   * Holds one panel per instance from the tree plus one per locally loaded log file;
   * getInstancePanel searches this list.
   */
  private List<InstanceLogTablePanel> instancesPanes;                 //Log Viewer
  
  private List<BoundedRangeModel> instancesPanesScrollModel;          //The scroll models of the viewers for the instances.
  private SelectInstancesTreePanel selectInstancesTree;               //The tree to switch viewers. CheckBox the instances to view them alone or in
                                                                      //combination.
  
  private JScrollPane selectInstancesScroll;                         //Main scroll panel for the instances tree
  
  /**
   * Grid whose hosts supply the instances and which is passed to every UpdateLogsSwingWorker.
   */
  private GridObject currentGrid; 
  
  private JEWTDialog dialog;
 
  /**
   * Replaced by a new worker on every refresh or filter change, since a SwingWorker instance can
   * run only once.
   */
  private UpdateLogsSwingWorker logUpdater;
  
  /**
   * Rebuilt on each Ctrl+F press and disposed on close.
   */
  private JEWTDialog findDialog;
  /**
   * Built once in initGUI and only hidden on close, so the same filterPanel state is reused each
   * time it opens.
   */
  private JEWTDialog filterDialog;
  
  private final static Logger logger = Logger.getLogger(LogInspectorMainWindow.class.getName());
  
  private JPanel instructionsPanel;                                    //Instructions when no instances are selected
  private JSplitPane upPane;                                           //The top splitpane in mainRightHandSplitPane - for viewers
  private JSplitPane bottomPane;                                       //The bottom splitpane in mainRightHandSplitPane - for message entries
  private JSplitPane mainRightHandSplitPane;
  private JSplitPane mainPanelSplitPane;
  private LogMainFilterPanel filterPanel;
  
  //Menu stuff...
  private JMenuBar menuBar;
  private JMenu logMenu;
  private JMenu columnsMenu;
  private JCheckBoxMenuItem severityColumnControl;
  private JCheckBoxMenuItem progColumnControl;
  private JCheckBoxMenuItem pidColumnControl;
  
  private JMenuItem updateLogsMenu;                                    //Updates the logs         
  private JMenuItem filtersMenu;                                       //Open the filters panel
  private JMenuItem loadLogMenu;                                       //Load a local log file
  private JMenuItem saveFilteredMenu;                                  //Save the filtered messages to file
  private JCheckBoxMenuItem scrollSimult;                              //Scroll simultaneously between similar logs
  
  /**
   * Shared by reference with every InstanceLogTablePanel; controlColumn edits it and then pushes
   * it to the panels again.
   */
  private Set<InstanceLogTablePanel.TABLE_COLUMN> columnsShowing;
  
  /**
   * Chooses which log the inspector reads; the log name feeds the default save file name and is
   * passed to the worker.
   */
  public enum LogViewerType
  {
    MSG("ttmesg"),
    ERROR("tterrors");
    
    String logName;
    
    LogViewerType(String name)
    {
      logName = name;
    }
    
    public String getName()
    {
      return logName;
    }
  }
  
  /**
   * Fixed at construction; selects the help topic, the worker's log and the saved file name
   * suffix.
   */
  private LogViewerType type;
  
  /**
   * The menu bar is built in initGUI but only shown once this attaches it to the hosting dialog;
   * the dialog is made application modal.
   */
  public void setDialog(JEWTDialog d)
  {
    dialog = d;
    dialog.setJMenuBar(menuBar);
    dialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
  }

  /**
   * Clears the shared LogFilter singleton before the GUI is built, so a filter from a previous
   * inspector does not carry over.
   */
  public LogInspectorMainWindow(GridObject grid, LogViewerType type)
  {
    this.type = type;
    
    currentGrid = grid;
    
    // Gathers every instance of every host of the grid into one list before initGUI runs.
    List<InstanceObject> instances = new ArrayList<InstanceObject>();
    currentGrid.getHosts().forEach((host)->{
      instances.addAll(host.getInstances());
    });
    LogFilter.getFilterObjectInstance().clearFilter();
    initGUI(instances);
    
    // Registers the support log help topic for MSG and the user log topic for ERROR.
    HelpSystem.getHelpSystem().registerTopic(this, (type==LogViewerType.MSG?TimesTenHelpID.GRID_INSPECT_SUPPORT_LOG.toString():TimesTenHelpID.GRID_INSPECT_USER_LOG.toString()));
  }
  
  /**
   * Builds the tree on the left and, on the right, a vertical split of viewers (upPane) over entry
   * viewers (bottomPane), then wires all menu actions, the filter dialog and the Ctrl+F binding.
   */
  private void initGUI(List<InstanceObject> instances)
  {
    setLayout(new GridBagLayout());
    
    instructionsPanel = new JPanel(new GridBagLayout());
    
    instructionsPanel.add(new JLabel(Messages.getString("TimestenGrid.SelectInstancesInstructions1")), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.PAGE_END, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    instructionsPanel.add(new JLabel(Messages.getString("TimestenGrid.SelectInstancesInstructions3")), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.PAGE_START, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    
    instancesPanes = new ArrayList<InstanceLogTablePanel>();
    instancesPanesScrollModel = new ArrayList<BoundedRangeModel>();
    upPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    bottomPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    
    // The right-hand side starts unattached; mainPanelSplitPane shows instructionsPanel until some
    // instance is selected.
    mainRightHandSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, upPane, bottomPane);
    mainRightHandSplitPane.setResizeWeight(.7);
    
    // Keeps the entry-viewer divider under the log-viewer divider; the inequality check stops the
    // two listeners from setting each other back and forth.
    upPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, (PropertyChangeEvent e)->{
      if(upPane.getDividerLocation() != bottomPane.getDividerLocation())
        bottomPane.setDividerLocation(upPane.getDividerLocation());
    });
    
    bottomPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, (PropertyChangeEvent e)->{
      if(upPane.getDividerLocation() != bottomPane.getDividerLocation())
        upPane.setDividerLocation(bottomPane.getDividerLocation());
    });
    
    // Rebuild step run after logs are fetched: it is queued on the event thread, removes all four
    // split-pane children, then fills them from the first two instances in the list only, so
    // further selected instances get no viewer.
    UpdateSelectedInstances updates = (List<InstanceObject> instancesToUpdate, boolean autoScroll)->{

      SwingUtilities.invokeLater(()->{
        upPane.setLeftComponent(null);
        upPane.setRightComponent(null);
        bottomPane.setLeftComponent(null);
        bottomPane.setRightComponent(null);

        // Divider positions are proportions; with one instance the 1.0 values push the divider to
        // the far right.
        double mainDividerPos = 0;
        double rightDividerPos = 0;
        double leftDividerPos = 0;

        if(instancesToUpdate.isEmpty())
        {
          mainPanelSplitPane.setRightComponent(instructionsPanel);
        }
        else
          mainPanelSplitPane.setRightComponent(mainRightHandSplitPane);

        if(instancesToUpdate.size()>=1)
        {
          upPane.setLeftComponent(getInstancePanel(instancesToUpdate.get(0)));
          bottomPane.setLeftComponent(getInstancePanel(instancesToUpdate.get(0)).getEntryViewer());
          mainDividerPos = .7;
          leftDividerPos = 1.0;
          rightDividerPos = 1.0;
        }
        if(instancesToUpdate.size()>=2)
        {
          upPane.setRightComponent(getInstancePanel(instancesToUpdate.get(1)));
          bottomPane.setRightComponent(getInstancePanel(instancesToUpdate.get(1)).getEntryViewer());
          // With two instances both rows split in half. With one, the divider goes to the far right
          // and the single viewer takes the whole width.
          mainDividerPos = .7;
          leftDividerPos = .5;
          rightDividerPos = .5;
        }        

        // Only panels whose instance is in the list are told their data changed; other panels keep
        // their old rows.
        for(InstanceLogTablePanel panel : instancesPanes)
        {
          if(instancesToUpdate.contains(panel.getInstance()))
          {
            panel.fireTableDataChanged();
          }
        }

        // Gives the tree its preferred width, then applies the proportional dividers chosen above.
        mainPanelSplitPane.setDividerLocation(selectInstancesScroll.getPreferredSize().width);
        mainRightHandSplitPane.setDividerLocation(mainDividerPos);
        upPane.setDividerLocation(leftDividerPos);
        bottomPane.setDividerLocation(rightDividerPos);
      });
    };
    
    // Callback handed to the tree: each selection change or refresh creates a fresh worker for the
    // given instances, passing autoScroll through setUpdate.
    UpdateSelectedInstances updateInstances = (List<InstanceObject> instancesToUpdate, boolean autoScroll)->{
      logUpdater = new UpdateLogsSwingWorker(currentGrid, updates, type);
      logUpdater.setInstancesToUpdate(instancesToUpdate);
      logUpdater.setUpdate(autoScroll);
      logUpdater.execute();
    };
    
    selectInstancesTree = new SelectInstancesTreePanel(currentGrid, updateInstances);
    selectInstancesScroll = new JScrollPane(selectInstancesTree);
    
    menuBar = new JMenuBar();
    
    logMenu = new JMenu(Messages.getString("TimesTenGrid.Logs"));
    filtersMenu = new JMenuItem(Messages.getString("TimesTenGrid.LogFilter"));
    updateLogsMenu = new JMenuItem(Messages.getString("TimesTenGrid.LogRefresh"));
    scrollSimult = new JCheckBoxMenuItem(Messages.getString("TimesTenGrid.LogSimultaneousScroll"));
    loadLogMenu = new JMenuItem(Messages.getString("TimesTenGrid.LogLoadFromFile"));
    columnsMenu = new JMenu(Messages.getString("TimesTenGrid.LogHideShowColumns"));
    saveFilteredMenu = new JMenuItem("Save filtered messages");
    severityColumnControl = new JCheckBoxMenuItem(Messages.getString("TimesTenGrid.LogSeverity"));
    severityColumnControl.setSelected(false);
    progColumnControl = new JCheckBoxMenuItem(Messages.getString("TimesTenGrid.LogProgName"));
    progColumnControl.setSelected(false);
    pidColumnControl = new JCheckBoxMenuItem(Messages.getString("TimesTenGrid.LogPID"));
    pidColumnControl.setSelected(false);
    
    // Date, severity and message start visible, so only the severity menu item is ticked to match.
    columnsShowing = new HashSet<TABLE_COLUMN>();
    columnsShowing.add(TABLE_COLUMN.DATE);
    columnsShowing.add(TABLE_COLUMN.SEVERITY);
    columnsShowing.add(TABLE_COLUMN.MESSAGE);
    severityColumnControl.setSelected(true);
    
    columnsMenu.add(severityColumnControl);
    columnsMenu.add(progColumnControl);
    columnsMenu.add(pidColumnControl);
    
    //Make text viewers for each instance 
    for(InstanceObject instance : selectInstancesTree.getAllInstances())
    {
      InstanceLogTablePanel viewer = new InstanceLogTablePanel(instance, columnsShowing);
      instancesPanes.add(viewer);
      instancesPanesScrollModel.add(viewer.getVerticalScroll().getModel());
    }
    

    
    severityColumnControl.addActionListener((ActionEvent e)->{
      controlColumn(severityColumnControl.isSelected(), TABLE_COLUMN.SEVERITY);
    });
    
    progColumnControl.addActionListener((ActionEvent e)->{
      controlColumn(progColumnControl.isSelected(), TABLE_COLUMN.PROGRAM);
    });
    
    pidColumnControl.addActionListener((ActionEvent e)->{
      controlColumn(pidColumnControl.isSelected(), TABLE_COLUMN.PID);
    });
    
    // Loads a log file from disk as a pseudo instance: its host is named after the file, the
    // instance is named "(Local)" and marked as loaded and not applied to current, then a viewer
    // and tree node are added and the selection is redrawn without auto scroll.
    loadLogMenu.addActionListener((ActionEvent e)->{
      JFileChooser openLog = new JFileChooser(TTGridRootNode.getInstance().getCurrentDirectory());
      openLog.setDialogTitle(Messages.getString("TimesTenGrid.LogSelectLog"));
      openLog.addChoosableFileFilter(new FileNameExtensionFilter("Log File (.log)", "log"));
      // Index 1 picks the ".log" filter just added, since index 0 is the chooser's default
      // accept-all filter.
      openLog.setFileFilter(openLog.getChoosableFileFilters()[1]);
      int result = openLog.showOpenDialog(Ide.getMainWindow());
      if (result == JFileChooser.APPROVE_OPTION)
      {
        // Remembers the chosen folder so the next open or save dialog starts there.
        TTGridRootNode.getInstance().setCurrentDirectory(openLog.getCurrentDirectory().getAbsolutePath());
        HostObject localhost = new HostObject(openLog.getSelectedFile().getName(), null);
        InstanceObject logObject = new InstanceObject(localhost, null);
        logObject.setName("(Local)");
        logObject.getLog().setLogFile(openLog.getSelectedFile());
        logObject.getLog().setLogLoaded(true);
        logObject.setAppliedToCurrent(false);
        InstanceLogTablePanel viewer = new InstanceLogTablePanel(logObject, columnsShowing);
        instancesPanes.add(viewer);
        instancesPanesScrollModel.add(viewer.getVerticalScroll().getModel());
        selectInstancesTree.addLocalLogAsInstanceNode(logObject);
        updateInstances.update(selectInstancesTree.getSelectedInstances(), false);
      }
    });
    
    scrollSimult.addActionListener((ActionEvent e)->{
    });
    
    if(filterPanel == null)
    {
      filterPanel = new LogMainFilterPanel();
    }
    filterDialog = UIUtils.createPanelDialog(filterPanel, Messages.getString("TimesTenGrid.LogFilters"), filterPanel);
    filterDialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
    filterDialog.setSize(new Dimension(600, 500));
    // Only Cancel comes from the mask; the panel's own OK button is added as a custom button
    // below.
    filterDialog.setButtonMask(JEWTDialog.BUTTON_CANCEL);
    filterDialog.setDefaultCloseOperation(JEWTDialog.HIDE_ON_CLOSE);
    
    // A valid filter triggers a new fetch for the selected instances and hides the dialog; an
    // invalid one shows an info message and leaves the dialog open.
    filterPanel.getOkBtn().addActionListener((ActionEvent e)->{
      if(filterPanel.isValidFilter())
       {
        logUpdater = new UpdateLogsSwingWorker(currentGrid, updates, type);
        logUpdater.setInstancesToUpdate(selectInstancesTree.getSelectedInstances());
        logUpdater.execute();
        filterDialog.setVisible(false);
      }
      else
      {
        Common.displayInfoMsg(this, Messages.getString("TimesTenGrid.LogInvalidFilter"), Messages.getString("TimesTenGrid.LogInvalidFilterTitle"));
      }
    });
    filterDialog.addCustomButton(filterPanel.getOkBtn());
    
    filtersMenu.addActionListener((ActionEvent e)->{
      // Restores the filter panels before showing the dialog again.
      filterPanel.restoreFilterPanels();
      IdeUtil.centerWindow(Ide.getMainWindow(), filterDialog);
      filterDialog.setVisible(true);
    });
    
    // Manual refresh of the selected instances with auto scroll on.
    updateLogsMenu.addActionListener((ActionEvent e)->{
      updateInstances.update(selectInstancesTree.getSelectedInstances(), true);
    });
    
    saveFilteredMenu.addActionListener((ActionEvent e)->{
      showSaveDialog();
    });
    
    logMenu.add(filtersMenu);
    logMenu.add(updateLogsMenu);
    logMenu.add(columnsMenu);
    logMenu.add(loadLogMenu);
    logMenu.add(saveFilteredMenu);
    
    menuBar.add(logMenu);
    
    String ctrlFAction = "ctrlFAction";
    // Bound in the focused window, so Ctrl+F works wherever focus is inside the window holding
    // this panel.
    getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("control F"), ctrlFAction);
    
    getActionMap().put(ctrlFAction, new AbstractAction()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        FindPanel panel = new FindPanel();
        
        findDialog = UIUtils.createPanelDialog(panel, Messages.getString("TimesTenGrid.LogFind"), panel);
        findDialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        
        Dimension d = new Dimension(300, 100);
        findDialog.setSize(d);
        findDialog.setMinimumSize(d);
        findDialog.setMaximumSize(d);
        findDialog.setPreferredSize(d);
        
        // A zero mask removes the stock buttons, leaving only the panel's Find button.
        findDialog.setButtonMask(0);
        findDialog.addCustomButton(panel.getFindBtn());
        findDialog.setDefaultCloseOperation(JEWTDialog.DISPOSE_ON_CLOSE);
        
        // Each press moves to the next match in every selected instance's viewer using the same
        // text.
        panel.getFindBtn().addActionListener((ActionEvent e1)->{
          
          for(InstanceObject instance: selectInstancesTree.getSelectedInstances())
          {
            InstanceLogTablePanel instancePanel = getInstancePanel(instance);
            instancePanel.findTextSelectNext(panel.getTxtToFind());
          }         
        });
        
        IdeUtil.centerWindow(Ide.getMainWindow(), findDialog);
        // The dialog is modal, so this call blocks until it closes; the loop below then clears the
        // result labels left by the search.
        findDialog.setVisible(true);
        
        for(InstanceObject instance: selectInstancesTree.getSelectedInstances())
        {
          InstanceLogTablePanel instancePanel = getInstancePanel(instance);
          instancePanel.setResultsLabelMsg("");
        }   
      }
    });
    
    mainPanelSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, selectInstancesScroll, instructionsPanel);
    mainPanelSplitPane.setOneTouchExpandable(true);
    
    add(mainPanelSplitPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.LINE_START, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
  }
  
  /**
   * Adds or removes the column in the shared set and reapplies it to the panel of each instance in
   * the tree.
   */
  private void controlColumn(boolean show, TABLE_COLUMN col)
  {
    if(show)
    {
      columnsShowing.add(col);
    }
    else
    {
      columnsShowing.remove(col);
    }
    for(InstanceObject instance : selectInstancesTree.getAllInstances())
    {
      getInstancePanel(instance).setColumnsToShow(columnsShowing);
    }
  }
  
  @Override
  public void actionPerformed(ActionEvent e)
  {
  
  }
  
  /**
   * Asks for one file per selected instance in turn; cancelling one dialog skips that instance and
   * moves on to the next.
   */
  private void showSaveDialog()
  {
    for(InstanceObject instance: selectInstancesTree.getSelectedInstances())
    {
      JFileChooser saveLog = new JFileChooser(TTGridRootNode.getInstance().getCurrentDirectory());
      saveLog.setDialogTitle("Save log to file");
      // Default name is the instance full name, an underscore, the log name and ".log", for
      // example "inst1_ttmesg.log" for a MSG inspector.
      saveLog.setSelectedFile(new File(instance.getFullName()+"_"+type.getName()+".log"));
      int result = saveLog.showSaveDialog(this);
      if (result == JFileChooser.APPROVE_OPTION)
      {
        TTGridRootNode.getInstance().setCurrentDirectory(saveLog.getCurrentDirectory().getAbsolutePath());
        saveLogToFile(instance, saveLog.getSelectedFile());
      }
    }
  }
  
  /**
   * Writing happens in the callback passed to readAllPreviousMessages, after the log has read its
   * earlier messages.
   */
  private void saveLogToFile(InstanceObject instance, File f)
  {
    instance.getLog().readAllPreviousMessages(new Runnable(){
      @Override
      public void run()
      {
        //We get the messages starting from the end of the log and working
        //up to the first message. 
        ListIterator<TTLogEntry> messages = instance.getLog().getLogMessages().listIterator(instance.getLog().getLogMessages().size());
        // The first line written is the current filter's text form, then each entry's toString,
        // one per line; the try-with-resources closes the writer even when writing ends early.
        try (PrintWriter out = new PrintWriter(f)) {
          out.println(LogFilter.getFilterObjectInstance().toString());
          while(messages.hasPrevious())
          {
            TTLogEntry nextLogMessage = messages.previous();
            out.println(nextLogMessage);
          }
        } catch (FileNotFoundException e) {
          logger.warning("Could not write to:"+f.getAbsolutePath());
        }
      }
    });
  }
  
  /**
   * Text field and Find button for the search dialog; the owner attaches the button's search
   * listener.
   */
  private static class FindPanel extends JPanel implements ActionListener
  {
    private JLabel findLbl;
    private JTextField findTxt;
    private JButton findBtn;
    
    public FindPanel()
    {
      init();
    }
    
    private void init()
    {
      setLayout(new GridBagLayout());
      findLbl = new JLabel(Messages.getString("TimesTenGrid.LogTextToFind"));
      findTxt = new JTextField(20);
      findTxt.setMinimumSize(findTxt.getPreferredSize());
      findBtn = new JButton(Messages.getString("TimesTenGrid.LogFind"));
      
      // Pressing Enter in the field forwards the same event to every listener on the Find button,
      // so Enter acts like clicking Find.
      findTxt.addActionListener((ActionEvent e)->{
        ActionListener[] l = findBtn.getActionListeners(); 
        for(ActionListener list : l)
          list.actionPerformed(e);
      });
      
      add(findLbl, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
      add(findTxt, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    }
    
    public JButton getFindBtn()
    {
      return findBtn;
    }
    
    public String getTxtToFind()
    {
      return findTxt.getText();
    }
    
    @Override
    public void actionPerformed(ActionEvent e){}
  }
  
  /**
   * Matches by reference, not equals, and returns null when no panel holds that exact instance
   * object.
   */
  private InstanceLogTablePanel getInstancePanel(InstanceObject instance)
  {
    for(InstanceLogTablePanel panel : instancesPanes)
    {
      if(panel.getInstance()==instance)
        return panel;
    }
    return null;
  }
  
  /**
   * Callback type used both for the tree's selection changes and for the worker's completion step.
   */
  interface UpdateSelectedInstances
  {
    public void update(List<InstanceObject> selectedInstances, boolean autoScroll);
  }
}
