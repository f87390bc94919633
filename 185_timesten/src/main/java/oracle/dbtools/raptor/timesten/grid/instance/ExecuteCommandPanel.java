/*
 * Provides a Swing panel that runs a typed command on a chosen set of grid instances or hosts and
 * shows each target's output in its own tab. A tree on the left splits the targets into an
 * execute-on folder and an available folder, optionally grouped by DSG and narrowed by a name
 * filter. Moving nodes between the folders edits the shared selectedObjects list, which decides
 * both which tabs are visible and which targets a command runs on. Submitting a command echoes it
 * into each selected pane, then hands it to the grid's executor in a background RaptorTask, whose
 * results are written back into the matching panes on the event thread. setDialog must be called
 * before Close is used, because Close disposes the dialog it stores.
 */
package oracle.dbtools.raptor.timesten.grid.instance;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.GridCommand;
import oracle.dbtools.raptor.timesten.grid.GridCommandExecutor;
import oracle.dbtools.raptor.timesten.grid.loginspector.LogFilter;
import oracle.dbtools.raptor.timesten.grid.navigator.NodeFilterPanel;
import oracle.dbtools.raptor.timesten.grid.navigator.TTGridRootNode;
import oracle.dbtools.raptor.timesten.grid.object.Executable;
import oracle.dbtools.raptor.timesten.grid.object.GridCommandException;
import oracle.dbtools.raptor.timesten.grid.object.GridObject;
import oracle.dbtools.raptor.timesten.grid.object.HostObject;
import oracle.dbtools.raptor.timesten.grid.object.InstanceObject;
import oracle.dbtools.raptor.timesten.utils.TimesTenHelpID;
import oracle.ide.Ide;
import oracle.ide.help.HelpSystem;
import oracle.ide.util.IdeUtil;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.icons.OracleIcons;

/**
 * Window for executing OS commands
 *
 */
public class ExecuteCommandPanel extends JPanel implements ActionListener, KeyListener{
  private static final long serialVersionUID = 1L;

  private JTextField                       inputField;
  private JButton                          executeButton;
  private JButton                          stopButton;
  private JButton                          closeButton;
  private JButton                          clearAllButton;
  /**
   * Supplies the hosts, instances, DSG count and the executor that actually runs commands.
   */
  private GridObject                       currentGrid;
  /**
   * Set only by setDialog; Close disposes it and the window listener added there cancels the
   * running task.
   */
  private JEWTDialog                       parentDialog;
  private JScrollPane                      _scrollSelect;
  private SelectObjectsPanel               _selectObjectsPanel;
  /**
   * Holds the shared GridCommand.CUSTOM_COMMAND constant, which is re-prepared with the typed text
   * before every run.
   */
  private GridCommand                      cmd;
  /**
   * Point size applied to all three text styles of every output pane.
   */
  private static int                       fontSize = 12;
  private static final int                 maxCommandsInHist = 2;  
  private static final Logger       logger          = Logger.getLogger(ExecuteCommandPanel.class.getName());
  /**
   * Each non-empty submitted line is appended in order, duplicates and "clear" included; the arrow
   * keys walk it through pos.
   */
  private ArrayList<String>                 commandHistory;
  /**
   * Cursor into commandHistory for the arrow keys; every submission resets it to the newest entry.
   */
  private int                               pos;
  /**
   * The most recently started background run; Stop, Close and the window listener cancel it.
   */
  private RaptorTask<Void>                  task;
  private JTabbedPane                       outputPanesTab;
  /**
   * One pane per target that was available for exec when the panel was built; panes are reused as
   * targets move in and out of the selection, so their text survives a move.
   */
  private List<CommandOutputPane>            objectsOutputPane;  
  /**
   * Targets the next command runs on; the tree panel adds and removes entries as nodes are moved,
   * and the tabs and Save All follow it.
   */
  private List<Executable>             selectedObjects;
  /**
   * Every instance or every host of the grid, depending on the kind of the first object passed in;
   * entries not available for exec get no pane and no tree node.
   */
  private List<Executable>             allObjects;
  /**
   * Caps the initial selection, e.g. a grid with ten available instances opens with only the first
   * four in the execute-on folder.
   */
  private static final int                  MAX_TABS_SHOWING = 4;
  private JLabel                            runCmd;
  /**
   * Placeholder tab shown whenever the selection is empty.
   */
  private JPanel                            instructionsPanel;
  private ExecuteCommandPanel               thisPanel;
  private JButton                           saveAllButton;
  /**
   * True from submission until the background task ends; makes Close ask for confirmation before
   * cancelling.
   */
  private boolean                           commandRunning;
  /**
   * Appended after each echoed command and each error message so the next text starts on a new
   * line.
   */
  private static final String LINE_SEPARATOR = System.getProperty("line.separator");
  
  
  /**
   * Create panel for InstanceObject
   * @param object
   * @param currentGrid
   */
  public ExecuteCommandPanel(InstanceObject object, GridObject currentGrid) {
    this.currentGrid= currentGrid;
    commandHistory = new ArrayList<String>(2); 
    // The single instance becomes the initial selection, while initGUI still fills allObjects with
    // every instance of the grid so others can be added later.
    initGUI(Arrays.asList(object));
    HelpSystem.getHelpSystem().registerTopic(this, TimesTenHelpID.INST_EXECUTE_CMD.toString()); 
  }
  
  
  /**
   * Create panel for HostObject
   * @param object
   * @param currentGrid
   */
  public ExecuteCommandPanel(HostObject object, GridObject currentGrid) {
    this.currentGrid= currentGrid;
    commandHistory = new ArrayList<String>(2); 
    // The single host becomes the initial selection; initGUI fills allObjects with every host of
    // the grid.
    initGUI(Arrays.asList(object));
    HelpSystem.getHelpSystem().registerTopic(this, TimesTenHelpID.HOST_EXECUTE_CMD.toString()); 
  }
  
  
  /**
   * Create panel for GridObject
   * @param currentGrid
   */
  public ExecuteCommandPanel(GridObject currentGrid) {
    this.currentGrid= currentGrid;
    commandHistory = new ArrayList<String>(2); 
    // Every instance of every host is offered as the initial selection; initGUI keeps only the
    // first four available ones.
    List<InstanceObject> insts = new ArrayList<InstanceObject>();
    currentGrid.getHosts().forEach(host -> insts.addAll(host.getInstances()));
    initGUI(insts);
    HelpSystem.getHelpSystem().registerTopic(this, TimesTenHelpID.GRID_EXECUTE_CMD.toString()); 
  }
  
  /**
   * Init GUI
   * @param objects - the objects initially selected for execution
   */
  private void initGUI(List<? extends Executable> objects) {
    // Requires a non-empty list, since its first element decides whether the panel works on
    // instances or hosts.
    setLayout(new GridBagLayout());
    commandRunning = false;
    thisPanel = this;
    outputPanesTab = new JTabbedPane();
    instructionsPanel = new JPanel(new GridBagLayout());
    instructionsPanel.add(new JLabel(Messages.getString("TimestenGrid.SelectInstancesInstructions1")), 
        new GridBagConstraints(0, 0, 1 , 1, 1.0, 1.0, GridBagConstraints.PAGE_END, GridBagConstraints.NONE, 
        new Insets(0,0, 0, 0), 0, 0));
    instructionsPanel.add(new JLabel(Messages.getString("TimestenGrid.SelectInstancesInstructions2")), 
        new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.PAGE_START, GridBagConstraints.NONE, 
        new Insets(0, 0, 0, 0), 0, 0));

    objectsOutputPane = new ArrayList<CommandOutputPane>();
    allObjects = new ArrayList<Executable>();
    // Instance mode lists every instance across all hosts, host mode lists every host; any other
    // type leaves allObjects empty.
    if (objects.get(0) instanceof InstanceObject) {
      currentGrid.getHosts().forEach(host -> allObjects.addAll(host.getInstances()));
    } else if (objects.get(0) instanceof HostObject) {
      allObjects.addAll(currentGrid.getHosts());
    }
    // Panes are created up front for every available target, not only the selected ones, so moving
    // a target into the selection just shows its existing pane.
    allObjects.forEach(name -> {
      if (name.isAvailableForExec()) {
        // Each pane gets its own popup whose copy action acts on the text selected in that pane.
        JPopupMenu rMenu = new JPopupMenu();
        JMenuItem copyMenu = new JMenuItem(new DefaultEditorKit.CopyAction());
        copyMenu.setText(Messages.getString("TimesTenGrid.copy")); 
        rMenu.add(copyMenu);
        JTextPane pane = createEditorPane();
        pane.setComponentPopupMenu(rMenu);
        CommandOutputPane outputPane = new CommandOutputPane(pane, name);
        objectsOutputPane.add(outputPane);
      }
    });
    inputField = new JTextField();
    executeButton = new JButton(Messages.getString("TimesTenGrid.executeCommand"));
    executeButton.addActionListener(this);
    stopButton= new JButton(Messages.getString("TimesTenGrid.stopCMD"));
    stopButton.addActionListener(this);
    closeButton = new JButton(Messages.getString("TimesTenGrid.Close"));
    closeButton.addActionListener(this);
    clearAllButton = new JButton(Messages.getString("TimesTenGrid.clearAll"));
    clearAllButton.addActionListener(this);
    saveAllButton = new JButton(Messages.getString("TimesTenGrid.saveAll"));
    saveAllButton.addActionListener(this);
    // Stop is enabled only while a command runs; actionPerformed and the task's finally block
    // toggle it together with Execute and the input field.
    stopButton.setEnabled(false);
    // Keeps the passed objects that are available for exec, in order, up to MAX_TABS_SHOWING; e.g.
    // six passed with the second unavailable leaves the first, third, fourth and fifth.
    selectedObjects = objects.stream().
        filter(name -> name.isAvailableForExec()).
        limit(MAX_TABS_SHOWING).collect(Collectors.toList());
    // Must come after allObjects and selectedObjects are filled, because the tree is built from
    // both of them.
    _selectObjectsPanel = new SelectObjectsPanel();
    JPanel selectPanel = new JPanel(new GridBagLayout());
    JCheckBox showDSGButton = new JCheckBox(Messages.getString("TimesTenGrid.ShowDSG"));
    showDSGButton.setSelected(false);
    // Toggling regroups the nodes under per-DSG folders by rebuilding the tree through
    // reloadNodes.
    showDSGButton.addActionListener(e -> _selectObjectsPanel.showDSGsFolders(showDSGButton.isSelected()));
    selectPanel.add(_selectObjectsPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, 
        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0));
    selectPanel.add(showDSGButton, new GridBagConstraints(0, 1, 1, 1, 1.0, 0, 
        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10,10,10,10), 0, 0));
    _scrollSelect = new JScrollPane(selectPanel);
    runCmd = new JLabel(Messages.getString("TimesTenGrid.runCmd"));
    // Fills the tab pane with one tab per initially selected target, or the instructions panel
    // when nothing is selected.
    _selectObjectsPanel.setSelectedObjectsOutputPanes();
    // Enter in the field fires actionPerformed with the action command set two lines below, which
    // matches the Execute branch, so Enter runs the command just as Execute does.
    inputField.addActionListener(this);
    // Key events drive history navigation in keyReleased.
    inputField.addKeyListener(this);
    inputField.setActionCommand(Messages.getString("TimesTenGrid.executeCommand"));
    outputPanesTab.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
    // Fixes the preferred size to the value computed while the tab pane is still empty, so it no
    // longer follows the size of its tabs' contents.
    outputPanesTab.setPreferredSize(outputPanesTab.getPreferredSize());
    JPanel outputPanel = new JPanel(new GridBagLayout());
    outputPanel.add(runCmd, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, 
        GridBagConstraints.PAGE_END, GridBagConstraints.HORIZONTAL, new Insets(15,10,4,0), 0, 0));
    outputPanel.add(inputField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, 
        GridBagConstraints.PAGE_END, GridBagConstraints.HORIZONTAL, new Insets(17,10,0,10), 0, 0));
    outputPanel.add(stopButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, 
        GridBagConstraints.PAGE_END, GridBagConstraints.HORIZONTAL, new Insets(17,5,0,10), 0, 0));
    // The output tabs span all three columns below the row holding the label, the input field and
    // Stop.
    outputPanel.add(outputPanesTab, new GridBagConstraints(0, 1, 3, 1, 1.0, 1.0, 
        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10,10,10,10), 0, 0));
    // set up a horizontal split pane with select on the left and output on the right
    JSplitPane  mainView = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    mainView.setLeftComponent(_scrollSelect);
    mainView.setRightComponent(outputPanel);
    mainView.setOneTouchExpandable(true);

    add(mainView, new GridBagConstraints(0,0,1,1,1.0,1.0,
        GridBagConstraints.PAGE_END,GridBagConstraints.BOTH,new Insets(15,10,4,0),0,0));
    setNames();
  }
  
  
  /**
   * Create editor pane for the output
   * @return
   */
  private static JTextPane createEditorPane() {
    // Adds three named styles: Bold for echoed commands, Regular for successful output and Red for
    // errors and failed output. setOutput, setErrMsg and setCommand look them up by these names,
    // so a renamed style would leave that text without styling.
    JTextPane pane = new JTextPane();
    pane.setAutoscrolls(true);
    pane.setEditable(false);
    pane.setText(""); //$NON-NLS-1$

    // Bold
    final String boldStyleName = "Bold"; //$NON-NLS-1$
    Style labelStyle = pane.addStyle(boldStyleName, null);
    StyleConstants.setBold(labelStyle, true);
    StyleConstants.setFontSize(labelStyle, fontSize);
    StyleConstants.setFontFamily(labelStyle, "monospaced"); //$NON-NLS-1$  
    // Regular
    final String normalStyleName = "Regular"; //$NON-NLS-1$
    Style normalStyle = pane.addStyle(normalStyleName, null);
    StyleConstants.setFontSize(normalStyle, fontSize);
    StyleConstants.setFontFamily(normalStyle, "monospaced"); //$NON-NLS-1$
    // Red
    final String redStyleName = "Red"; //$NON-NLS-1$
    Style inputStyle = pane.addStyle(redStyleName, null);
    StyleConstants.setForeground(inputStyle, Color.RED);
    StyleConstants.setFontSize(inputStyle, fontSize);
    StyleConstants.setFontFamily(inputStyle, "monospaced"); //$NON-NLS-1$
    return pane;
  }
  
  /**
   * Handle execute, stop, clear, save and close actions
   */
  public void actionPerformed(ActionEvent evt) {
    // Handles both the Execute button and Enter in the input field, whose action command equals
    // the Execute label.
    if (evt.getSource() == executeButton ||
        evt.getActionCommand().equalsIgnoreCase(Messages.getString("TimesTenGrid.executeCommand"))) { 
      // An empty field is ignored, so nothing is recorded or run.
      if (!inputField.getText().isEmpty()) {
        commandRunning = true;
        // The newest entry becomes the history cursor, so the next Up shows the command just
        // submitted.
        commandHistory.add(inputField.getText());
        pos = commandHistory.size() - 1;
        // "clear" in any letter case is handled locally: it wipes every pane, selected or not,
        // never reaches the executor, yet stays in the history.
        if (inputField.getText().equalsIgnoreCase("clear")) { 
          inputField.setText("");
          objectsOutputPane.forEach(hostOutputPane -> hostOutputPane.clearOutput() );
          commandRunning = false;
          return;
        }
        // Controls stay locked until the task's finally block or Stop re-enables them.
        executeButton.setEnabled(false);
        inputField.setEditable(false);
        stopButton.setEnabled(true);
        cmd= GridCommand.CUSTOM_COMMAND;
        cmd.prepareCommand(inputField.getText());
        // Echoes the command into the selected panes only; this must run before the field is
        // cleared below, since it reads the field's text.
        objectsOutputPane.forEach(hostOutputPane -> {
          if (selectedObjects.contains(hostOutputPane.getObject()))
            hostOutputPane.setCommand(inputField.getText());
        });
        inputField.setText(""); 
        execute(cmd);
      }
    } else if (evt.getSource() == stopButton) {
      // Cancelling goes through the task's overridden cancel, which stops the executor's current
      // execution; the controls are re-enabled here at once instead of waiting for doWork's
      // finally block, and each selected pane gets the stop message.
      RaptorTaskManager.getInstance().cancelTask(task);
      executeButton.setEnabled(true);
      inputField.setEditable(true);
      stopButton.setEnabled(false);
      objectsOutputPane.forEach(hostOutputPane -> {
        if (selectedObjects.contains(hostOutputPane.getObject())) {
          hostOutputPane.setErrMsg(Messages.getString("TimesTenGrid.stopCMDMsg"));
        }
      });
    } else if (evt.getSource() == clearAllButton) {
      // Clears every pane, including those of targets not currently selected, plus the input
      // field.
      inputField.setText("");
      objectsOutputPane.forEach(hostOutputPane -> hostOutputPane.clearOutput());
    } else if (evt.getSource() == saveAllButton) {
      saveOutputToSingleFileAction();
    } else if (evt.getSource() == closeButton) {
      // While a command runs, Close asks first; declining leaves the dialog open and the task
      // running.
      if (commandRunning) {
        if (MessageDialog.confirm(this, Messages.getString("TimesTenGrid.ExecExitWarning"), 
            Messages.getString("TimesTenGrid.ExecExitTitle"), null)) {
          RaptorTaskManager.getInstance().cancelTask(task);
          parentDialog.dispose();
        }
      } else {
        parentDialog.dispose();
      }
    } 
  }
  
  
  /**
   * execute command
   * @param command
   */
  private void execute(final GridCommand command) {
    // The task is cancellable and reports in the IDE status bar; its cancel stops the executor
    // before the base cancellation runs.
    task= new RaptorTask<Void>(Messages.getString("TimesTenGrid.timesTenGrid"), true,  IRaptorTaskRunMode.IDE_STATUSBAR) { //$NON-NLS-1$
      @Override
      public boolean cancel() {
        currentGrid.getExecutor().stopCurrentExecution();
        return super.cancel();
      }

      @Override
      protected Void doWork() throws TaskException {
        try {
          // Runs the prepared command on the targets in selectedObjects at the moment doWork
          // starts, in DATA mode.
          List<GridCommandExecutor.ExecOutput> res= 
              currentGrid.getExecutor().execCommand(selectedObjects, command, false, GridCommand.ExecMode.DATA);
          // Results are matched to panes with isSameObject rather than equals, so each result
          // lands in the pane of the same target.
          for (GridCommandExecutor.ExecOutput resEx : res) {
            for (CommandOutputPane outputPane : objectsOutputPane) {
              if (resEx.getObject().isSameObject(outputPane.getObject())) {
                outputPane.setOutput(resEx);
              }
            }
          }
        } catch (GridCommandException e) {
          // On failure the message is logged and appended in red to every selected pane, on the
          // event thread.
          logger.log(Level.SEVERE,e.getMessage());
          SwingUtilities.invokeLater(() -> objectsOutputPane.forEach(hostOutputPane -> {
            if (selectedObjects.contains(hostOutputPane.getObject()))
              hostOutputPane.setErrMsg(e.getMessage());
          }));
        } finally {
          // Runs whether the command succeeded, failed or was cancelled, clearing the running flag
          // so Close no longer asks, and unlocking the controls on the event thread.
          commandRunning = false;
          SwingUtilities.invokeLater(() -> {
            executeButton.setEnabled(true);
            inputField.setEditable(true);
            stopButton.setEnabled(false);
          });
        } 
        return null;
      }
    };
    // Handing the task to the manager is what starts it; execute returns immediately.
    RaptorTaskManager.getInstance().addTask(task);
  }
  
  /**
   * Set parent dialog
   * @param dlg
   */
  public void setDialog(JEWTDialog dlg)
  {
    // Once any command has been started, closing the window through its frame cancels the last
    // task through the manager.
    parentDialog = dlg;
    parentDialog.addWindowListener( new WindowAdapter() {
      public void windowClosing( WindowEvent evt ) {
        if (task!=null)
          RaptorTaskManager.getInstance().cancelTask(task);
        super.windowClosing(evt);
      }
    });
    // Keeps the dialog at least 600 by 400 pixels.
    dlg.setMinimumSize(600,400);
  }

  /**
   * Navigate the command history with the up and down keys
   */
  public void keyReleased(KeyEvent evt) {
    // Up shows the entry at pos and then steps pos back, stopping at 0; Down shows the entry at
    // pos and then steps forward, stopping at the last entry. With history a, b, c and pos 2: Up
    // shows c, Up shows b, Up shows a, Up shows a again, Down shows a, Down shows b, Down shows c.
    if (evt.getKeyCode() == KeyEvent.VK_UP) {
      if (!commandHistory.isEmpty())
        inputField.setText(commandHistory.get(pos> 0?pos--:0));
    } else if (evt.getKeyCode() == KeyEvent.VK_DOWN) {
      if (!commandHistory.isEmpty())
        inputField.setText(commandHistory.get(pos< commandHistory.size()-1?pos++:commandHistory.size()-1));
    }
  }
  

  /**
   * @return the clearAllButton
   */
  public JButton getClearAllButton() {
      // This panel creates and listens to Clear All, Close, Save All and Execute but never adds
      // them to its own layout, so they appear only where a caller places them.
      return clearAllButton;
  }

  /**
   * @return the closeButton
   */
  public JButton getCloseButton() {
      return closeButton;
  }

  /**
   * @return the saveAllButton
   */
  public JButton getSaveAllButton() {
      return saveAllButton;
  }

  /**
   * @return the executeButton
   */
  public JButton getExecuteButton() {
      return executeButton;
  }


  /**
   * Shows the targets as a tree with an execute-on folder and an available folder; moving nodes
   * edits selectedObjects and rebuilds the tabs, the right-click menus offer Move and the filter,
   * and a left click brings the matching tab to the front.
   */
  private final class SelectObjectsPanel extends JPanel implements MouseListener {
  
    private static final long serialVersionUID = 1L;
    private JTree                _objectsTree;
    private JScrollPane          _treeScrollPane;
    /**
     * Root and the two top folders; the same folder node objects are kept for the panel's life,
     * and only their children are rebuilt.
     */
    private IconNode              root =null;
    private IconNode              includedFolderNode = null;
    private IconNode              excludedFolderNode = null;
    private DefaultTreeModel     _model;
    private JPopupMenu           popup;
    private JMenuItem            moveMenu;
    private JMenuItem            filterMenu;
    private JPopupMenu           filterPopup;
    /**
     * One folder per DSG numbered 1 to getK(), plus a final folder for targets whose DSG is 0; a
     * DSG d sits at index d - 1. With getK() of 2, indexes 0 and 1 hold DSG 1 and 2, and index 2
     * holds DSG 0.
     */
    private ArrayList<IconNode>   dsgSelectedFolder;
    private ArrayList<IconNode>   dsgAvailableFolder;
    /**
     * When true, target nodes sit inside the DSG folders, which are themselves children of the two
     * top folders.
     */
    private boolean              showDSGsFolders;
    /**
     * Filter applied only to the available side; the execute-on side is never filtered.
     */
    private String               filterTxt;
    private LogFilter.FilterMode filterMode;
    private int                  unassignedIndex;
    
    public SelectObjectsPanel() {
      initGUI();
    }
    
    private void initGUI()
    {
      setLayout(new GridBagLayout());
      // the folder for objects without a DSG comes after the K DSG folders
      unassignedIndex = currentGrid.getProperties().getK();
      // The default "%" with LIKE becomes the regex ".*", so every name passes until a filter is
      // set.
      filterTxt = "%"; //$NON-NLS-1$
      filterMode = LogFilter.FilterMode.LIKE;
      popup = new JPopupMenu();
      moveMenu = new JMenuItem(Messages.getString("TimesTenGrid.Move")); 
      popup.add(moveMenu);
      filterPopup = new JPopupMenu();
      filterMenu = new JMenuItem(Messages.getString("TimesTenGrid.LogFilter")); 
      filterPopup.add(filterMenu);
      JMenuItem clearMenu = new JMenuItem(Messages.getString("TimesTenGrid.clear")); 
      filterPopup.add(clearMenu);
      showDSGsFolders = false;
      dsgAvailableFolder = new ArrayList<IconNode>();
      dsgSelectedFolder = new ArrayList<IconNode>();
      filterMenu.addActionListener(e -> launchNodeFilter());
      // Restores the folder label and the match-all filter, then rebuilds the tree so previously
      // hidden targets reappear.
      clearMenu.addActionListener(e -> 
      {
        excludedFolderNode.setName(Messages.getString("TimesTenGrid.Available"));
        filterTxt = "%"; //$NON-NLS-1$
        filterMode = LogFilter.FilterMode.LIKE;
        reloadNodes();
      }
      );
      moveMenu.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // Acts on every selected row, not only the right-clicked one, moving each node to the
          // opposite folder.
          int[] rows = _objectsTree.getSelectionRows();
          for(int row :rows){
            boolean insertExec = false;
            IconNode selectedNode = (IconNode)_objectsTree.getPathForRow(row).getLastPathComponent();
            // The folder a node belongs to is found by depth, because DSG folders add one level
            // between the node and its top folder.
            if (showDSGsFolders)
            {
              // the parent of the parent of the selected node
              // DSG son: Grid.Hosts.DSG.target (root + 3 levels)
              insertExec = (IconNode)_objectsTree.getPathForRow(row).getParentPath().getParentPath().getLastPathComponent() == includedFolderNode;
            }
            else
            {
              // the current parent of the selected node
              // Grid.Hosts.target (root + 2 levels)
              insertExec = (IconNode)_objectsTree.getPathForRow(row).getParentPath().getLastPathComponent() == includedFolderNode;
            }
            // Leaving execute-on: the target is dropped from the selection, and its node returns
            // to the available side only if its name passes the current filter; otherwise the node
            // just disappears until the filter changes.
            if(insertExec) {
              for(Executable object: allObjects){
                // The target is found by a case-insensitive comparison of its name with the node
                // text; only the first match is used.
                if(object.getTargetName().equalsIgnoreCase(selectedNode.getName())){
                  selectedObjects.remove(object);
                  if (showDSGsFolders)
                  {
                    // DSG 0 maps to the unassigned folder at index getK(); any other DSG d maps to
                    // index d - 1, e.g. DSG 3 goes to index 2.
                    dsgSelectedFolder.get(object.getDSG()==0?unassignedIndex:object.getDSG() - 1).remove(selectedNode);
                    if (matches(object.getTargetName()))
                      dsgAvailableFolder.get(object.getDSG() == 0?unassignedIndex:object.getDSG() - 1).add(selectedNode);
                  }
                  else
                  {
                    includedFolderNode.remove(selectedNode);
                    if (matches(object.getTargetName()))
                      excludedFolderNode.add(selectedNode);
                  }
                  break;
                }
              }
            }
            else {
              for(Executable object: allObjects){
                if(object.getTargetName().equalsIgnoreCase(selectedNode.getName())){
                  // Moving into execute-on needs no filter check, since that side is never
                  // filtered.
                  selectedObjects.add(object);
                  if (showDSGsFolders)
                  {
                    dsgAvailableFolder.get(object.getDSG()==0?unassignedIndex:object.getDSG() - 1).remove(selectedNode);
                    dsgSelectedFolder.get(object.getDSG()==0?unassignedIndex:object.getDSG() - 1).add(selectedNode);
                  }
                  else
                  {
                    excludedFolderNode.remove(selectedNode);
                    includedFolderNode.add(selectedNode);
                  }
                  break;
                }
              }
            }
          }
          // After all rows are moved, the model is reloaded, the tabs are rebuilt from the new
          // selection, and the tree is re-expanded because reloading collapses it.
          _model.reload();
          setSelectedObjectsOutputPanes();
          expandTree();
        }
      });
      
      String name = null;
      // The root label follows the kind of target: instances or hosts.
      if (allObjects.get(0) instanceof InstanceObject) {
        name = Messages.getString("TimesTenGrid.instances");
      } else if (allObjects.get(0) instanceof HostObject) {
        name = Messages.getString("TimesTenGrid.hosts");
      }
      root = new IconNode(name, true, OracleIcons.getIcon("folder.png")); 
      includedFolderNode = new IconNode(Messages.getString("TimesTenGrid.executeOn"), true, OracleIcons.getIcon("folder.png")); 
      excludedFolderNode = new IconNode(Messages.getString("TimesTenGrid.Available"), true, OracleIcons.getIcon("folder.png")); 
      _model = new DefaultTreeModel(root);
      root.add(includedFolderNode);
      root.add(excludedFolderNode);
      // start with use 1 based DSG index
      for (int i = 0; i < currentGrid.getProperties().getK(); ++i)
      {
        // The label uses i + 1, so index 0 is labelled as DSG 1; these folders only enter the tree
        // when reloadNodes runs with DSG folders shown.
        String folder = MessageFormat.format(Messages.getString("TimesTenGrid.dsg"), i+1);
        dsgAvailableFolder.add(new IconNode(
          folder, true, OracleIcons.getIcon("folder.png"))); 
        dsgSelectedFolder.add(new IconNode(
          folder, true, OracleIcons.getIcon("folder.png")));         
      }
      // put on a folder at the end of the DSG folders to list unassigned DSGs
      dsgAvailableFolder.add(new IconNode(
        Messages.getString("TimesTenGrid.unassignedHosts"), true, OracleIcons.getIcon("folder.png"))); 
      dsgSelectedFolder.add(new IconNode(
        Messages.getString("TimesTenGrid.unassignedHosts"), true, OracleIcons.getIcon("folder.png")));
      
      // The tooltip shows the node's user object, so the available folder keeps its original label
      // there even after setName changes the rendered text; off any row no tooltip appears.
      _objectsTree = new JTree(_model){
        private static final long serialVersionUID = 1L;

        @Override
        public String getToolTipText(MouseEvent evt) {
          if (getRowForLocation(evt.getX(), evt.getY()) == -1)
            return null;
          TreePath curPath = getPathForLocation(evt.getX(), evt.getY());
          return ((DefaultMutableTreeNode)curPath.getLastPathComponent()).toString(); 
        }
      };
      // A non-null tooltip registers the tree with the tooltip manager, which makes it call the
      // overridden getToolTipText.
      _objectsTree.setToolTipText("");  
      // Discontiguous selection lets Move act on several nodes at once.
      _objectsTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
      // The initial tree applies no filter, which matches the default match-all filter.
      for (Executable object : allObjects) {
        if (object.isAvailableForExec()) {
          IconNode node = new IconNode(object.getTargetName(), false, OracleIcons.getIcon("laptop.png")); 
          if (selectedObjects.contains(object))
            includedFolderNode.add(node);
          else
            excludedFolderNode.add(node);
        }
      }
      expandTree();
      _objectsTree.setCellRenderer(new IconNodeRenderer());
      _objectsTree.addMouseListener(this);
      _treeScrollPane = new JScrollPane(_objectsTree);
      add(_treeScrollPane, 
          new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, 
              GridBagConstraints.PAGE_START, GridBagConstraints.BOTH, new Insets(5,5,5,5), 20, 20));
    }
    
    public void showDSGsFolders(boolean show)
    {
      showDSGsFolders = show;
      reloadNodes();
    }
  

    /**
     * Rebuilds all tabs from scratch in selectedObjects order, each showing the content pane of
     * the matching output pane.
     */
    private void setSelectedObjectsOutputPanes() {
      outputPanesTab.removeAll();
      for (Executable selected : selectedObjects) {
        for (CommandOutputPane pane : objectsOutputPane)
          if (pane.getObject().isSameObject(selected))
            outputPanesTab.add(selected.getTargetName(), pane.getContentPane());
      }
      if (selectedObjects.isEmpty())
        outputPanesTab.add(instructionsPanel);
    }
    
    /**
     * Expand the _objectsTree
     */
    private void  expandTree() {
      // getRowCount is re-read on every pass, so rows revealed by expanding a folder are expanded
      // too, down to the deepest level.
      for (int i = 0; i < _objectsTree.getRowCount(); i++) 
        _objectsTree.expandRow(i);
    }

    
    /**
     * Class for nodes with icons
     *
     */
    private class IconNode extends DefaultMutableTreeNode{
     
      /**
       * The rendered text, which the move logic also compares with target names; setName can
       * change it while the user object keeps the original label.
       */
      private Icon icon;
      private String name;

      public IconNode(Object userObject, boolean allowsChildren,Icon newIcon){
        super(userObject, allowsChildren);
        this.icon = newIcon;
        name = userObject.toString();
      }

      public Icon getIcon(){
        return icon;
      }
      public String getName()
      {
        return name;
      }
      public void setName(String name)
      {
        this.name = name;
      }
    }

    
    /**
     * Render for IconNode
     *
     */
    private class IconNodeRenderer extends DefaultTreeCellRenderer {
     
      public Component getTreeCellRendererComponent(JTree tree, Object value,
          boolean sel,
          boolean expanded,
          boolean leaf, int row,
          boolean hasFocus) {

          super.getTreeCellRendererComponent(tree,
          value,
          sel,expanded,leaf,row,hasFocus);

          // Every node in this tree is an IconNode, so the cast holds; the text comes from getName
          // rather than toString.
          IconNode tmp = (IconNode)value;
          setIcon(tmp.getIcon());
          setText(tmp.getName());
          return this;
      }
    }
    
    /**
     * Turns the current filter into a regex and tests the whole name, case-sensitively. For LIKE,
     * % becomes .* and _ becomes .{1}: "host_%" becomes "host.{1}.*", which matches "host1a" but
     * not "host". Other regex characters keep their regex meaning, EQUAL uses the text as a regex
     * unchanged, and the NOT variants invert the result.
     */
    private boolean matches(String greenIshBlackString)
    {
      boolean ret = true;
      String rex = null;
      boolean invert = false;
      
      switch (filterMode)
      {
        case REGEX:
          rex = filterTxt;
          break;
        case NOT_LIKE:
          rex = filterTxt.replace("%", ".*").replace("_", ".{1}"); //$NON-NLS-1$
          invert = true;
          break;
        case LIKE:
          rex = filterTxt.replace("%", ".*").replace("_", ".{1}"); //$NON-NLS-1$
          break;
        case NOT_EQUAL:
          rex = filterTxt;
          invert = true;
          break;
        case EQUAL:
          rex = filterTxt;
      }
      Pattern pattern = null;
      try
      {
        pattern = Pattern.compile(rex);
      }
      catch (PatternSyntaxException pse)
      {
        // an invalid pattern filters nothing out
        return ret;
      }
      if (!invert)
        return pattern.matcher(greenIshBlackString).matches();
      else
        return !pattern.matcher(greenIshBlackString).matches();
    }      
    
    private void launchNodeFilter()
    {
      // The filter panel starts from the current text and mode, so reopening it shows the active
      // filter.
      NodeFilterPanel panel = new NodeFilterPanel(currentGrid);
      panel.setFilterInfo(filterTxt, filterMode);
      Dimension dim = new Dimension(350,100);
      JEWTDialog dlg = UIUtils.createPanelDialog(panel, Messages.getString("TimesTenGrid.LogFilter"), null);
      panel.setDialog(dlg);
      dlg.setButtonMask(7);
      dlg.setSize(dim);
      dlg.setMinimumSize(dim);
      dlg.setPreferredSize(dim);
      dlg.setMaximumSize(dim);
      dlg.setDefaultCloseOperation(JEWTDialog.DISPOSE_ON_CLOSE);
      IdeUtil.centerWindow(Ide.getMainWindow(), dlg);
      dlg.setVisible(true);

      // An empty filter restores the match-all default and the plain folder label; any other text
      // switches the label to the filtered version. Cancelling changes nothing.
      if (dlg.isOked())
      {
        if (panel.getFilterTxt().isEmpty()){
          excludedFolderNode.setName(Messages.getString("TimesTenGrid.Available"));
          filterTxt = "%";         //$NON-NLS-1$
          filterMode = LogFilter.FilterMode.LIKE;
        }
        else{
          excludedFolderNode.setName(Messages.getString("TimesTenGrid.AvailableFiltered"));
          filterTxt = panel.getFilterTxt();
          filterMode = panel.getFilterType();
        }
        reloadNodes();
      }
    }
    
    /**
     * Rebuilds every folder from allObjects and selectedObjects with fresh nodes: selected targets
     * are always shown, unselected ones only if their name passes the filter.
     */
    private void reloadNodes(){
      includedFolderNode.removeAllChildren();
      excludedFolderNode.removeAllChildren();
      // getK() + 1 covers the DSG folders plus the unassigned folder at the end.
      for (int i = 0; i < currentGrid.getProperties().getK() +1; ++i){
        dsgAvailableFolder.get(i).removeAllChildren();
        dsgSelectedFolder.get(i).removeAllChildren();
      }
      for(Executable object: allObjects){
        if (object.isAvailableForExec()){
          IconNode node = new IconNode(object.getTargetName(), false, OracleIcons.getIcon("laptop.png")); 
          if(selectedObjects.contains(object)){
            if(showDSGsFolders)
              dsgSelectedFolder.get(
                  object.getDSG()==0?unassignedIndex:object.getDSG() - 1).add(node);
            else
              includedFolderNode.add(node);
          }
          else{
            if(matches(object.getTargetName())){
              if(showDSGsFolders)
                dsgAvailableFolder.get(object.getDSG() ==0?unassignedIndex:object.getDSG() - 1).add(node);
              else
                excludedFolderNode.add(node);
            }
          }
        }
      }
      // The DSG folders are attached under both top folders even when empty, in DSG order followed
      // by the unassigned folder.
      if(showDSGsFolders)
        for (int i = 0; i < currentGrid.getProperties().getK() +1; ++i){
          includedFolderNode.add(dsgSelectedFolder.get(i));
          excludedFolderNode.add(dsgAvailableFolder.get(i));
        }
      _model.reload();
      expandTree();
    }
    
    
    @Override
    public void mouseClicked(MouseEvent e) {
      // A right click on a target node offers Move and a right click on the available folder
      // offers the filter menu; the root, the execute-on folder and the DSG folders get no menu.
      if (SwingUtilities.isRightMouseButton(e)){
        int x = e.getX();
        int y = e.getY();
        if (_objectsTree.getPathForLocation(x, y) == null)
          return;
        IconNode selectedNode= (IconNode)_objectsTree.getPathForLocation(x, y).getLastPathComponent();
        if(selectedNode != root && selectedNode != includedFolderNode && 
            !dsgAvailableFolder.contains(selectedNode) && !dsgSelectedFolder.contains(selectedNode))
        {
          if(selectedNode == excludedFolderNode)
            filterPopup.show(_objectsTree, x, y);
          else
            popup.show(_objectsTree, x, y);
        }
      }
      else if (SwingUtilities.isLeftMouseButton(e))
      {
        int x = e.getX();
        int y = e.getY();
        if (_objectsTree.getPathForLocation(x, y) == null)
          return;
        // Brings the tab whose title equals the clicked node's name, ignoring case, to the front;
        // nodes without a tab, such as folders, change nothing.
        IconNode selectedNode= (IconNode)_objectsTree.getPathForLocation(x, y).getLastPathComponent();
        for (int i = 0; i < outputPanesTab.getTabCount(); i++) { 
          if (outputPanesTab.getTitleAt(i).equalsIgnoreCase(selectedNode.getName()))
          {
            outputPanesTab.setSelectedIndex(i);
            return;
          }
        }
      }
    }
    @Override
    public void mousePressed(MouseEvent e) {
    }
    @Override
    public void mouseReleased(MouseEvent e) {
    }
    @Override
    public void mouseEntered(MouseEvent e) {
    }
    @Override
    public void mouseExited(MouseEvent e) {
    }
  }  
  
  
  /**
   * Panel for command output
   *
   */
  private static class CommandOutputPane extends JFrame{
    /**
     * Holds one target's text pane with its own Save and Clear buttons; only its content pane is
     * placed in a tab, and the frame itself is not made visible here.
     */
    private Executable       object;
    private JTextPane          outputPane;
    private JScrollPane        scrollPane;
    private JButton            clearButton;
    private JButton            saveButton;

    /**
     * Create panel with JTextPane for command output
     * @param outputPane
     * @param object
     */
    public CommandOutputPane(JTextPane outputPane, Executable object) {
      this.outputPane = outputPane;
      this.object = object;
      initGUI();
    }
    
    /**
     * Initialize GUI
     */
    private void initGUI() {
      // JFrame forwards setLayout and add to its content pane, which is the component shown in the
      // tab.
      setLayout(new GridBagLayout());
      scrollPane = new JScrollPane(this.outputPane);
      clearButton = new JButton(Messages.getString("TimesTenGrid.clear"));
      saveButton= new JButton(Messages.getString("IndexAdvisor.saveStatistics"));
      clearButton.addActionListener(e -> clearOutput()); 
      saveButton.addActionListener(e -> saveOutputToFileAction()); 
      
      add(scrollPane, new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 
          new Insets(0,0,0,0), 0, 0));
      add(saveButton, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, 
          new Insets(5,5,5,5), 0, 0));
      add(clearButton, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, 
          new Insets(5,5,5,5), 0, 0));
    }
    
    
    /**
     * Called after the command is executed
     * @param res
     */
    public void setOutput(GridCommandExecutor.ExecOutput res) {
      // Called from the background task, so the document edits are deferred to the event thread.
      // Exit code 0 writes the output in Regular and then any error text in red; a non-zero exit
      // code writes the output in red and does not show the error text.
      SwingUtilities.invokeLater(() -> {
          try {
            StyledDocument doc = outputPane.getStyledDocument();
            if (res.getExitCode() == 0) {
              doc.insertString(doc.getLength(),res.getOutput(), doc.getStyle("Regular")); 
              if (res.hasError()) 
                setErrMsg(res.getError());
            } else {
              doc.insertString(doc.getLength(), res.getOutput(), doc.getStyle("Red")); 
            }
          } catch (BadLocationException e) {
              logger.log(Level.SEVERE, e.getMessage());
          } 
      });
    }

    
    /**
     * Get object
     * @return
     */
    public Executable getObject() {
        return object;
    }
    
    
    /**
     * Set error message
     */
    public void setErrMsg(String msg) {
      try {
        StyledDocument doc = outputPane.getStyledDocument();
        // The message is red and followed by an unstyled line separator, so successive messages
        // stay on separate lines.
        doc.insertString(doc.getLength(), msg, doc.getStyle("Red")); 
        doc.insertString(doc.getLength(), LINE_SEPARATOR, null);
      } catch (BadLocationException e) {
          logger.log(Level.SEVERE, e.getMessage());
      } 
    }
    
    
    /**
     * Set command
     * @param command
     */
    public void setCommand(String command) {
      try {
        StyledDocument doc = outputPane.getStyledDocument();
        // The command is echoed bold with a "$" prefix, e.g. "ls -l" shows as "$ls -l", followed
        // by a line break.
        doc.insertString(doc.getLength(), "$" + command, doc.getStyle("Bold")); 
        doc.insertString(doc.getLength(), LINE_SEPARATOR, null);
      } catch (BadLocationException e) {
          logger.log(Level.SEVERE, e.getMessage());
      } 
    }
    
    
    /**
     * Clear output pane
     */
    public void clearOutput() {
      try {
         StyledDocument doc = outputPane.getStyledDocument();
         // Removes the whole document, from offset 0 to its current length.
         outputPane.getDocument().remove(0, doc.getLength());
      } catch (BadLocationException e) {
        logger.log(Level.SEVERE, e.getMessage());
      }
    }
    
    
    /**
     * Get pane text
     * @return
     */
    public String getOutputPaneText() {
      return outputPane.getText();
    }
    
    
    /**
     * Save action
     */
    private void saveOutputToFileAction() {
      // The suggested name is the target name plus "_output.txt", placed in the last directory
      // remembered by the root node; approving updates that directory.
      File dfile = new File(getObject().getTargetName() + "_output.txt"); //$NON-NLS-1$ 
      JFileChooser fileChooser= new JFileChooser(TTGridRootNode.getInstance().getCurrentDirectory());
      fileChooser.setSelectedFile(dfile);
      fileChooser.setDialogTitle(Messages.getString("IndexAdvisor.saveStatistics"));  //$NON-NLS-1$
      int returnVal = fileChooser.showSaveDialog(Ide.getMainWindow());
      if (returnVal == JFileChooser.APPROVE_OPTION) {
        TTGridRootNode.getInstance().setCurrentDirectory(fileChooser.getCurrentDirectory().getAbsolutePath());
        PrintWriter out = null;
        try {
          File file = new File(fileChooser.getSelectedFile().getAbsolutePath());
          // Creates or truncates the chosen file and writes the pane text plus a final line break;
          // any failure is logged as a warning and the file is closed if it was opened.
          out = new PrintWriter(file);
          out.println(getOutputPaneText());
        } catch (Exception e) {
          logger.warning("Could not write output file for:" + getObject().getTargetName()); //$NON-NLS-1$
        } finally {
          if (out != null)
            out.close();
        } 
      }
    }
  }


  /**
   * Only keyReleased acts on keys.
   */
  @Override
  public void keyTyped(KeyEvent e) {
  }


  @Override
  public void keyPressed(KeyEvent e) {
  }


  /**
   * Writes a header with the grid name, then a banner and the text of each selected target in pane
   * creation order; panes of unselected targets are skipped even if they hold text. Failures are
   * logged and the file is closed if it was opened.
   */
  private void saveOutputToSingleFileAction() {
    String fileName = "output.txt";
    JFileChooser fileChooser= new JFileChooser(TTGridRootNode.getInstance().getCurrentDirectory());
    fileChooser.setSelectedFile(new File(fileName));
    fileChooser.setDialogTitle(Messages.getString("IndexAdvisor.saveStatistics"));  //$NON-NLS-1$
    int returnVal = fileChooser.showSaveDialog(Ide.getMainWindow());
    if (returnVal == JFileChooser.APPROVE_OPTION) {
      TTGridRootNode.getInstance().setCurrentDirectory(fileChooser.getCurrentDirectory().getAbsolutePath());
      File file = fileChooser.getSelectedFile();
      PrintWriter out = null;
      try {
        out = new PrintWriter(file);
        out.println("*****Commands execute on GRID " + currentGrid.getName() + "*****");
        for (CommandOutputPane outputPane : objectsOutputPane) {
          if(selectedObjects.contains(outputPane.getObject())){
            out.println("*****" + outputPane.getObject().getTargetName() + "*****");
            out.println(outputPane.getOutputPaneText());
          }
        }
      } catch (Exception e) {
        logger.log(Level.SEVERE, e.getMessage());
      } finally {
        if (out != null)
          out.close();
      }
    }
  }
  
  
  /**
   * Gives components their Component names; the input field gets a fixed literal while the others
   * take theirs from message strings.
   */
  private void setNames() {
    inputField.setName("inputField");
    executeButton.setName(Messages.getString("TimesTenGrid.executeCommand"));
    stopButton.setName(Messages.getString("TimesTenGrid.stopCMD"));
    closeButton.setName(Messages.getString("TimesTenGrid.Close"));
    clearAllButton.setName(Messages.getString("TimesTenGrid.clearAll"));
    runCmd.setName(Messages.getString("TimesTenGrid.clearAll"));
    saveAllButton.setName(Messages.getString("TimesTenGrid.runCmd"));
  }
}
