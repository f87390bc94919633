/*
 * Shows a wizard page that checks a grid's management instances, lists their daemon, server, role
 * and replication agent state in a table, and runs the command list that mgmtExamine returns to
 * bring them up. Rows come from one of two sources: currentGrid's management instances when the
 * grid was already populated on entry, or the local mgmtInsts list built from mgmtExamine JSON
 * otherwise. The gridPopulated flag picks the source for the model, renderer, status check and
 * exit logic. updateStatus refreshes instance data and the pending commands list that
 * executeCommand then consumes. onExit points the executor at the active instance, or closes the
 * wizard when none is active.
 */
package oracle.dbtools.raptor.timesten.grid.start;

import static oracle.dbtools.raptor.timesten.grid.shutdown.MgmtInstTraversablePanel.HEADER;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.json.JsonArray;
import javax.json.JsonException;
import javax.json.JsonObject;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.BaseTraversablePanel;
import oracle.dbtools.raptor.timesten.grid.Common;
import oracle.dbtools.raptor.timesten.grid.Common.RepAgentStatus;
import oracle.dbtools.raptor.timesten.grid.GridCommand;
import oracle.dbtools.raptor.timesten.grid.GridCommandExecutor;
import oracle.dbtools.raptor.timesten.grid.object.GridCommandException;
import oracle.dbtools.raptor.timesten.grid.object.InstanceObject;
import oracle.dbtools.raptor.timesten.grid.shutdown.MgmtInstTraversablePanel.MgmtColIdx;
import oracle.dbtools.raptor.timesten.utils.TableColumnSizer;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

public class MgmtInstTraversablePanel extends BaseTraversablePanel {
  
  private static final long serialVersionUID = 1L;

  /**
   * Twelve seconds in milliseconds (1000 * 12 = 12000), handed to the base panel through
   * getWaitTime.
   */
  private static final int DEFAULT_WAIT_TIME = 1000 * 12;
  /**
   * Prefix of a pause entry in the commands list; the number after it is seconds, so "sleep 5"
   * pauses 5000 ms.
   */
  private static final String SLEEP = "sleep"; // in seconds
  /**
   * Suffix that identifies a mgmtExamine entry; when such an entry ends the list, executeCommand
   * re-examines the grid instead of running it as a plain command.
   */
  private static final String MGMTEXAMINE = "ttGridAdmin mgmtExamine";
  /**
   * Rows for an unpopulated grid; retrieveMgmtInstInfo builds a new list each time and
   * setMgmtInsts swaps the whole reference rather than editing it.
   */
  private List<Instance> mgmtInsts = new ArrayList<Instance>();
  /**
   * Pending command strings taken from the last mgmtExamine "cmds" array; executeCommand removes
   * each entry once it has run or slept on it.
   */
  private List<String> commands = new ArrayList<String>();
  
  /**
   * Captured in onEntry and read by the model, renderer, executeCommand, updateStatus and onExit
   * to choose between currentGrid data and mgmtInsts.
   */
  private boolean gridPopulated;
  
  public MgmtInstTraversablePanel() {
    super(true);
    initGUI();
  }
  
  @Override
  protected void initGUI() {
    super.initGUI();
    
    // The model reads whichever list gridPopulated selects on every call, so fireTableDataChanged
    // is enough to show fresh data.
    model = new MgmtInstancesModel();
    _objTable = new JTable(model) {
      private static final long serialVersionUID = 1L;
      @Override
      public String getToolTipText(MouseEvent event) {
        String retVal = "";
        Point p = event.getPoint();
        int row = rowAtPoint(p);
        int column = columnAtPoint(p);
        retVal = _objTable.getValueAt(row, column).toString();
        return retVal;
      }
    };
    ((DefaultTableCellRenderer) _objTable.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
    
    TableColumnModel tableColumnModel = _objTable.getColumnModel();
    // Column indices come from the shutdown panel's MgmtColIdx, the same source as the shared
    // HEADER, so the two panels keep the same column layout; daemon, server and rep agent columns
    // get the icon renderer, the rest are centered text.
    tableColumnModel.getColumn(MgmtColIdx.HOST.getValue()).setCellRenderer(centerRenderer);
    tableColumnModel.getColumn(MgmtColIdx.INSTANCE.getValue()).setCellRenderer(centerRenderer);
    IconTextCellRenderer insIconRenderer = new IconTextCellRenderer();
    tableColumnModel.getColumn(MgmtColIdx.DAEMON.getValue()).setCellRenderer(insIconRenderer);
    tableColumnModel.getColumn(MgmtColIdx.SERVER.getValue()).setCellRenderer(insIconRenderer);
    tableColumnModel.getColumn(MgmtColIdx.ROLE.getValue()).setCellRenderer(centerRenderer); 
    tableColumnModel.getColumn(MgmtColIdx.REP_AGENT.getValue()).setCellRenderer(insIconRenderer);
    _objTable.setRowHeight(30);
    TableColumnSizer.setColumnsWidthToFit(_objTable, true, true);
    
    // Table sits in grid-bag row 1, spans four columns and stretches in both directions.
    add(new JScrollPane(_objTable), new GridBagConstraints(0, 1, 4, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
  }
  
  @Override
  public void onEntry(TraversableContext cntx) {
    // Kept so enableWizardButtons can reach the wizard callbacks later.
    dataContext = cntx;
    gridPopulated = currentGrid.isPopulated();
    cntx.getWizardCallbacks().wizardEnableButtons(false, false, false); // no button can be enabled until we get the status
    launchUpdater();
  }
  
  @Override
  public void onExit(TraversableContext traversablecontext) throws TraversalException {
    // Stays false unless an instance with the ACTIVE role is seen; zero instances also leave it
    // false.
    boolean foundActive = false;
    
    if (gridPopulated) {
      // With several instances, the first ACTIVE one is located and, if the executor's working
      // host and home differ from it, the SSH session is dropped and a new executor is opened on
      // the active instance's external address.
      if (currentGrid.getAllMgmtInstances().size() > 1) {
        for (InstanceObject instanceObj : currentGrid.getAllMgmtInstances()) {
          if (instanceObj.getType() == InstanceObject.ManagementInstanceRole.ACTIVE) {
            foundActive = true;
            if (!connectedToActiveInst(instanceObj.getHost().getName(), instanceObj.getHome())) {
              // we are connected to a different instance, disconnect
              currentGrid.getExecutor().disconnectSSHSession();
              // The admin user, password and key file are read from the old executor's working
              // host; the arguments are evaluated before setExecutor replaces it.
              currentGrid.setExecutor(GridCommandExecutor.getNewInstance(instanceObj.getHost().getExternalAddress(), instanceObj.getHome(), currentGrid.getExecutor().getWorkingHost().getInstanceAdmin(),
                                                                         currentGrid.getExecutor().getWorkingHost().getPwd(), currentGrid.getExecutor().getWorkingHost().getKeyFile()));
            }
            break;
          }
        }
      } else if (currentGrid.getAllMgmtInstances().size() == 1) {
        // if only 1 mgmt inst. present in the grid - this HAS to be the active one
        foundActive = currentGrid.getAllMgmtInstances().get(0).getType() == InstanceObject.ManagementInstanceRole.ACTIVE;
      }
    } else {
      // Same search over the local list, where the role is a string compared case-insensitively
      // with "ACTIVE" and the connection target is the instance's address.
      if (mgmtInsts.size() > 1) {
        for (Instance inst : mgmtInsts) {
          if (inst.getReplicationRole().equalsIgnoreCase("ACTIVE")) {
            foundActive = true;
            if (!connectedToActiveInst(inst.getHost(), inst.getInstanceHome())) {
              // we are connected to a different instance, disconnect
              currentGrid.getExecutor().disconnectSSHSession();
              currentGrid.setExecutor(GridCommandExecutor.getNewInstance(inst.getAddress(), inst.getInstanceHome(), currentGrid.getExecutor().getWorkingHost().getInstanceAdmin(),
                                                                         currentGrid.getExecutor().getWorkingHost().getPwd(), currentGrid.getExecutor().getWorkingHost().getKeyFile()));
            }
            break;
          }
        }
      } else if (mgmtInsts.size() == 1) {
        // if only 1 mgmt inst. present in the grid - this HAS to be the active one
        foundActive = mgmtInsts.get(0).getReplicationRole().equalsIgnoreCase("ACTIVE");
      }
    }
    
    // Without an active instance the error is shown and the whole wizard dialog is disposed.
    if (!foundActive) {
      Common.displayErrorMsg(MgmtInstTraversablePanel.this, Messages.getString("TimesTenGrid.noActiveInstFound"));
      StartGridWizardMain.getInstance().getCurrentWizardDialog().dispose();
    }
    // The refresh interval is reset to its first choice and auto refresh is shut down before
    // leaving the page.
    refreshIntervalCmb.setSelectedIndex(0);
    shutdownAutoRefresh();
  }
  
  @Override
  public Object getExitTransition() {
    return "Instances";
  }
  
  // check that executor is connected to active inst.
  private boolean connectedToActiveInst(String activeHost, String activeHome) {
    GridCommandExecutor.WorkingHost workingHost = currentGrid.getExecutor().getWorkingHost();
    // True only when the host names match ignoring case and Common.sameDirectories accepts the two
    // instance homes.
    return workingHost.getHostName().equalsIgnoreCase(activeHost) && Common.sameDirectories(workingHost.getInstanceHome(), activeHome);
  }
  
  /**
   * Row count follows the list chosen by gridPopulated, so the table shows zero rows until the
   * first examine fills mgmtInsts.
   */
  private class MgmtInstancesModel extends AbstractTableModel {

    @Override
    public int getRowCount() {
      int ret = 0;
      if (gridPopulated) {
        ret = currentGrid.getAllMgmtInstances().size();
      } else {
        ret = mgmtInsts.size();
      }
      return ret;
    }

    @Override
    public int getColumnCount() {
      return HEADER.length;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
      // Populated grids map columns to InstanceObject getters; any column not matched in either
      // branch falls through to null.
      if (gridPopulated) {
        List<InstanceObject> instances = currentGrid.getAllMgmtInstances();
        if (columnIndex == MgmtColIdx.HOST.getValue()) {
          return instances.get(rowIndex).getHost().getName();
        } else if (columnIndex == MgmtColIdx.INSTANCE.getValue()) {
          return instances.get(rowIndex).getName();
        } else if (columnIndex == MgmtColIdx.DAEMON.getValue()) {
          return instances.get(rowIndex).getDaemonStatus();
        } else if (columnIndex == MgmtColIdx.SERVER.getValue()) {
          return instances.get(rowIndex).getCSState();
        } else if (columnIndex == MgmtColIdx.ROLE.getValue()) {
          return instances.get(rowIndex).getType();
        } else if (columnIndex == MgmtColIdx.REP_AGENT.getValue()) {
          return instances.get(rowIndex).getRepAgentStatus();
        }
      } else {
        // An empty local list returns null instead of indexing into it.
        if (mgmtInsts.size() > 0) {
          if (columnIndex == MgmtColIdx.HOST.getValue()) {
            return mgmtInsts.get(rowIndex).getHost();
          } else if (columnIndex == MgmtColIdx.INSTANCE.getValue()) {
            return mgmtInsts.get(rowIndex).getName();
          } else if (columnIndex == MgmtColIdx.DAEMON.getValue()) {
            return mgmtInsts.get(rowIndex).getDaemonStatus();
          } else if (columnIndex == MgmtColIdx.SERVER.getValue()) {
            return mgmtInsts.get(rowIndex).getServerStatus();
          } else if (columnIndex == MgmtColIdx.ROLE.getValue()) {
            return mgmtInsts.get(rowIndex).getReplicationRole();
          } else if (columnIndex == MgmtColIdx.REP_AGENT.getValue()) {
            return mgmtInsts.get(rowIndex).getRepAgentStatus();
          }
        }
      }
      return null;
    }

    @Override
    public String getColumnName(int columnIndex) {
      return HEADER[columnIndex];
    }
    
    @Override
    public boolean isCellEditable(int rowIndex, int colmnIndex) {
      return false;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
      // Every column is reported as String even though cells hold booleans and RepAgentStatus; the
      // icon renderer turns those into text.
      return String.class;
    }

  }
  
  /**
   * Renders boolean daemon and server cells as up or down text with an icon, and rep agent cells
   * by status; other columns show plain text.
   */
  private class IconTextCellRenderer extends DefaultTableCellRenderer {

    private static final long serialVersionUID = 1L;

    @Override 
    public Component getTableCellRendererComponent(final JTable table,
        final Object value, final boolean isSelected, final boolean hasFocus,
        final int row, final int column) {
      JLabel cell = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      
      final int index = 0;
      if (column == MgmtColIdx.DAEMON.getValue() || column == MgmtColIdx.SERVER.getValue()) {
        // Daemon and server cells hold booleans. For a populated grid, an instance whose status is
        // not available shows the unknown text with no icon whatever the boolean says.
        boolean status = (boolean) value;
        if (gridPopulated) {
          if (currentGrid.getAllMgmtInstances().get(row).isStatusAvailable()) {
            cell.setText(status ? Messages.getString("TimesTenGrid.up") : Messages.getString("TimesTenGrid.down"));
            cell.setIcon(status ? Common.UP_ICON : Common.DOWN_ICON);
          } else {
            // no info about status
            cell.setText(Messages.getString("TimesTen.common.unknown"));
            cell.setIcon(null);
          }
        } else {
          cell.setText(status ? Messages.getString("TimesTenGrid.up") : Messages.getString("TimesTenGrid.down"));
          cell.setIcon(status ? Common.UP_ICON : Common.DOWN_ICON);
        }
      } else if (column == MgmtColIdx.REP_AGENT.getValue()) {
        // UP and DOWN get their icons; NOT_APPLICABLE, and any other value, renders as an empty
        // cell.
        RepAgentStatus repStatus = (RepAgentStatus) value;
        cell.setText(repStatus.toString());
        switch (repStatus) {
        case UP:
          cell.setIcon(Common.UP_ICON);
          break;
        case DOWN:
          cell.setIcon(Common.DOWN_ICON);
          break;
        case NOT_APPLICABLE:
        default:
          cell.setText("");
          cell.setIcon(null);
          break;
        }
      } else {
        cell.setText(value.toString());
        cell.setIcon(null);
      }
      // Every cell is centered, overriding any alignment the branches above left.
      cell.setHorizontalAlignment(SwingConstants.CENTER);
      return cell;
    }
  }
  
  @Override
  protected int getWaitTime() {
    return DEFAULT_WAIT_TIME;
  }
  
  @Override
  protected void executeCommand() {
    // A GridCommandException from anywhere in this method, except the first start attempt below,
    // ends the run and only its message is printed.
    try {
      if (gridPopulated) {
        // A populated grid with a single management instance needs nothing run.
        if (currentGrid.getAllMgmtInstances().size() == 1) {
          // we only have Active - great:
          return;
        }
      } else {
        // A single unpopulated instance is started directly. If that fails and Common.forceStart
        // accepts the error text, the force variant is run; otherwise the error text is printed.
        if (mgmtInsts.size() == 1) {
          // we only have Active - great:
          GridCommand command = GridCommand.START_WORKING_INSTANCE;
          Instance instance = mgmtInsts.get(0);
          String msg = MessageFormat.format(Messages.getString("TimesTenGrid.startInstanceMessage"), instance.getHost() + "." + instance.getName());
          // Progress goes both to the worker as a "message" property change and to the panel's
          // output.
          worker.firePropertyChange("message", null , msg);
          printMessageInPanel(msg);
          try {
            printMessageInPanel(currentGrid.getExecutor().executeCommandGetString(command, false));
          } catch (GridCommandException ex) {
            if (Common.forceStart(ex.getMessage())) {
              // we can start with force!
              msg = MessageFormat.format(Messages.getString("TimesTenGrid.startInstanceForceMessage"), instance.getHost() + "." + instance.getName());
              worker.firePropertyChange("message", null , msg);
              printMessageInPanel(msg);
              command = GridCommand.START_WORKING_INSTANCE_FORCE;
              printMessageInPanel(currentGrid.getExecutor().executeCommandGetString(command, false));
            } else {
              printMessageInPanel(ex.getMessage());
            }
          }
          return;
        }
      }
      // Each processed entry is removed, so a later call only sees entries that were not reached.
      boolean executeCommandsAgain = false;
      for (Iterator<String> iterator = commands.iterator(); iterator.hasNext();) {
        String oneCommand = iterator.next();
        String msg = MessageFormat.format(Messages.getString("TimesTenGrid.executingCommand"), oneCommand);
        worker.firePropertyChange("message", null, msg);
        printMessageInPanel("* " + msg + NEW_LINE); 
        if (oneCommand.startsWith(SLEEP)) {
          // sleep in seconds
          int interval = Integer.parseInt(oneCommand.substring(oneCommand.lastIndexOf(SLEEP) + SLEEP.length()).trim());
          try {
            Thread.sleep(interval * 1000);
          } catch (InterruptedException e) {
            // ignored
          }
          // An interrupted sleep is ignored and the entry is removed either way.
          iterator.remove();
        } else if (oneCommand.endsWith(MGMTEXAMINE) && !iterator.hasNext()) {
          // the last command is mgmtExamine: examine again and run the new commands
          JsonObject json = currentGrid.getExecutor().executeCommandGetJson(GridCommand.MGMT_EXAMINE, true);
          // The local list and the commands are rebuilt from the new output. The loop must break
          // here, because updateCommands cleared the list this iterator walks and another next()
          // would throw ConcurrentModificationException.
          retrieveMgmtInstInfo(json);
          updateCommands(json);
          executeCommandsAgain = true;
          break;
        } else {
          // The shared CUSTOM_COMMAND constant is loaded with this command text through
          // prepareCommand before it is executed.
          GridCommand cmd = GridCommand.CUSTOM_COMMAND;
          cmd.prepareCommand(oneCommand);
          currentGrid.getExecutor().executeSimpleCommand(cmd);
          iterator.remove();
        }
      }
      // Runs the freshly built list; this repeats as long as each new list again ends with
      // mgmtExamine.
      if (executeCommandsAgain) {
        executeCommand();
      }
      return;
    } catch (GridCommandException ex) {
      printMessageInPanel(ex.getMessage());
    }
  }
  
  @Override
  protected void updateStatus(boolean firePassedMessage) throws GridCommandException, JsonException {
    // allRight starts true and is cleared by the first instance whose daemon or server is down, or
    // by the absence of an active instance.
    allRight = true;
    boolean foundActive = false;
    worker.firePropertyChange("message", null , Messages.getString("TimesTenGrid.getMgmtInstStatus"));
    if (gridPopulated) { 
      // Status is gathered on every management instance and written back through
      // setInstanceStatus, then mgmtExamine refreshes the grid's instance model and the pending
      // commands.
      GridCommand command = GridCommand.TT_STATUS_ALL;
      List<GridCommandExecutor.ExecOutput> ttStatusOutput = currentGrid.getExecutor().execCommand(currentGrid.getAllMgmtInstances(), command, false,
          InstanceActionPanelInstanceType.MGMT.getExecMode(), 600);
      for (GridCommandExecutor.ExecOutput oneOutput : ttStatusOutput) {
        oneOutput.setInstanceStatus();
      }
      
      JsonObject json = currentGrid.getExecutor().executeCommandGetJson(GridCommand.MGMT_EXAMINE, true);
      currentGrid.updateMgmInstancesModel(json);
      updateCommands(json);
      
      // The loop stops at the first down instance, so an active instance later in the list is not
      // counted; allRight is already false then, so the outcome is unchanged.
      for (InstanceObject instObj : currentGrid.getAllMgmtInstances()) {
        if (!instObj.getDaemonStatus() || !instObj.getCSState()) {
          allRight = false;
          break;
        } else if (instObj.getType() == InstanceObject.ManagementInstanceRole.ACTIVE) {
          foundActive = true;
        }
      }
    } else {
      // Unpopulated grids rely on mgmtExamine alone for both the rows and the commands.
      JsonObject json = currentGrid.getExecutor().executeCommandGetJson(GridCommand.MGMT_EXAMINE, true);
      retrieveMgmtInstInfo(json);
      updateCommands(json);
      
      for (Instance inst : mgmtInsts) {
        if (!inst.getDaemonStatus() || !inst.getServerStatus()) {
          allRight = false;
          break;
        } else if (inst.getReplicationRole().equalsIgnoreCase("ACTIVE")) {
          foundActive = true;
        }
      }
    }
    if (!foundActive) {
      allRight = false;
    }
    
    updateLastRefresh();
    
    // The button and table updates always run on the event dispatch thread.
    if (SwingUtilities.isEventDispatchThread()) {
      updateGUIComponents();
    } else {
      SwingUtilities.invokeLater(() -> updateGUIComponents());
    }
    
    // The running message is printed only when the caller asks for it and every check passed.
    if (allRight && firePassedMessage) {
      printMessageInPanel(Messages.getString("TimesTenGrid.mgmtInstRunning"));
    }
  }

  /**
   * Replaces commands with the "cmds" strings in their given order; an empty array leaves no
   * pending commands.
   */
  private void updateCommands(JsonObject json) {
    commands.clear();
    for (int i = 0; i < json.getJsonArray("cmds").size(); i++) {
      commands.add(json.getJsonArray("cmds").getString(i));
    }
  }

  private void updateGUIComponents() {
    enableWizardButtons();
    // The action button is offered only while something is still wrong.
    actionBtn.setEnabled(!allRight);
    model.fireTableDataChanged();
  }
  
  @Override
  protected void enableWizardButtons() {
    // allRight is the only flag that can enable a wizard button, so the page cannot be left until
    // every instance is up and one is active.
    dataContext.getWizardCallbacks().wizardEnableButtons(false, allRight, false);
  }
  
  /**
   * Reads the "instances" and "start" arrays of mgmtExamine output; instance counts other than one
   * or two produce an empty list.
   */
  private void retrieveMgmtInstInfo(JsonObject json) throws GridCommandException, JsonException {
    JsonArray instances = json.getJsonArray("instances");
    JsonArray start = json.getJsonArray("start");
    
    // build the management instance list from the mgmtExamine output
    int maxSeq = -1;
    List<Instance> insts = new ArrayList<Instance>();
    // For a lone instance, status is set only when nothing is left to start and maxSeq is present;
    // an IDLE replication state is shown as ACTIVE. Otherwise the instance keeps its down and
    // unknown defaults, and its rep agent stays NOT_APPLICABLE.
    if (instances.size() == 1) {
      JsonObject inst = instances.getJsonObject(0);
      Instance oneInst = new Instance(inst.getString("instance"), inst.getString("host"),inst.getString("instanceHome"), inst.getString("instanceGuid"), inst.getString("address"));
      if (inst.containsKey("maxSeq")) {
        maxSeq = inst.getInt("maxSeq");
      }
      
      
      if (start.size() == 0 && maxSeq != -1) {
        String ttRepStateGet = inst.getString("ttRepStateGet");
        oneInst.setDaemonStatus(true);
        oneInst.setServerStatus(true);
        if (ttRepStateGet.equals("IDLE")) {
          oneInst.setReplicationRole("ACTIVE");
        } else {
          oneInst.setReplicationRole(ttRepStateGet);
        }
      }
      insts.add(oneInst);
    } else if (instances.size() == 2) {
      for (int i = 0; i < instances.size(); i++) {
        JsonObject inst = instances.getJsonObject(i);
        Instance oneInst = new Instance(inst.getString("instance"), inst.getString("host"),inst.getString("instanceHome"), inst.getString("instanceGuid"), inst.getString("address"));
        // maxSeq is reset for each instance, so a second instance without the key does not
        // reuse the earlier value.
        maxSeq = -1;
        if (inst.containsKey("maxSeq")) {
          maxSeq = inst.getInt("maxSeq");
        }
        
        if (foundInStart(oneInst, start) || maxSeq == -1) {
          // instance still has to be started
          oneInst.setReplicationRole("Down".toUpperCase());
        } else {
          oneInst.setDaemonStatus(true);
          oneInst.setServerStatus(true);
          oneInst.setReplicationRole(inst.getString("ttRepStateGet"));
        }
        
        // A missing "repStarted" key counts as a stopped agent.
        if (inst.containsKey("repStarted")) {
          oneInst.setRepAgentStatus(inst.getBoolean("repStarted") ? RepAgentStatus.UP : RepAgentStatus.DOWN);
        } else {
          oneInst.setRepAgentStatus(RepAgentStatus.DOWN);
        }
        insts.add(oneInst);  
      }
    }
    setMgmtInsts(insts);
  }

  /**
   * The swap is made on the event dispatch thread so the table never sees the reference change in
   * the middle of a paint; invokeAndWait blocks the caller until it is done.
   */
  private void setMgmtInsts(List<Instance> insts) {
    if (SwingUtilities.isEventDispatchThread()) {
      mgmtInsts = insts;
      return;
    }
    try {
      SwingUtilities.invokeAndWait(() -> mgmtInsts = insts);
    } catch (InterruptedException | InvocationTargetException e) {
      // If waiting fails, the list is assigned on the calling thread instead and an interrupt flag
      // is restored.
      mgmtInsts = insts;
      if (e instanceof InterruptedException)
        Thread.currentThread().interrupt();
    }
  }
  
  /**
   * Matches by GUID against each start entry's "instanceGuid"; an empty start array gives false.
   */
  private boolean foundInStart(Instance inst, JsonArray start) {
    for (int i = 0; i < start.size(); i++) {
      JsonObject strtInst = start.getJsonObject(i);
      if (inst.getGUID().equals(strtInst.getString("instanceGuid"))) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Row data for one management instance; it starts with daemon and server down, the unknown role
   * text and NOT_APPLICABLE rep agent until retrieveMgmtInstInfo fills it in.
   */
  private static class Instance {
    private String name;
    private String host;
    private String instanceHome;
    private String guid;
    String address;
    boolean daemonStatus, serverStatus;
    String replicationRole;
    RepAgentStatus repAgentStatus;
    
    public Instance(String name, String host, String instHome, String guid, String address) {
      this.name = name;
      this.host = host;
      this.instanceHome = instHome;
      this.guid = guid;
      this.address = address;
      daemonStatus = false; serverStatus = false;
      replicationRole = Messages.getString("TimesTen.common.unknown");
      repAgentStatus = RepAgentStatus.NOT_APPLICABLE;
    }
    
    String getName() { return name; }
    String getHost() { return host; }
    String getInstanceHome() { return instanceHome; }
    String getGUID() { return guid; }
    String getAddress() { return address; }
    
    void setReplicationRole(String role) { replicationRole = role; }
    String getReplicationRole() { return replicationRole; }
    
    void setRepAgentStatus(RepAgentStatus status) { repAgentStatus = status; }
    RepAgentStatus getRepAgentStatus() { return repAgentStatus; }
    
    void setDaemonStatus(boolean status) { daemonStatus = status; }
    boolean getDaemonStatus() { return daemonStatus; }
    
    void setServerStatus(boolean status) { serverStatus = status; }
    boolean getServerStatus() { return serverStatus; }    
  }
}
