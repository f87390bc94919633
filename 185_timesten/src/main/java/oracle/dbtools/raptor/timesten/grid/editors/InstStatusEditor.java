/*
 * Shows a read-only table of a grid's management and data instances (host, ports, daemon and
 * server status, role, replication agent status) and lets the user start or stop selected data
 * instances. All table reads go through the shared volatile list `instances`, which a background
 * task rebuilds stage by stage, asking for a redraw on the event thread after each stage. The
 * first call to updateContent, a refresh command and every completed start/stop all go through
 * refreshInstStatus. The custom selection model refuses management rows, so the popup menu and
 * toolbar start/stop act only on data instances. A start or stop is confirmed in a dialog and then
 * runs as a background task, which repeats the command in its force variant for any instance whose
 * output asks for it.
 */
package oracle.dbtools.raptor.timesten.grid.editors;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.json.JsonException;
import javax.json.JsonObject;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.dialogs.table.lfo.ClosableEscMenuItem;
import oracle.dbtools.raptor.timesten.grid.BaseTraversablePanel;
import oracle.dbtools.raptor.timesten.grid.Common;
import oracle.dbtools.raptor.timesten.grid.GridCommand;
import oracle.dbtools.raptor.timesten.grid.GridCommandExecutor;
import oracle.dbtools.raptor.timesten.grid.navigator.GridMouseListener;
import oracle.dbtools.raptor.timesten.grid.object.GridCommandException;
import oracle.dbtools.raptor.timesten.grid.object.InstanceObject;
import oracle.dbtools.raptor.timesten.utils.TableColumnSizer;
import oracle.dbtools.raptor.timesten.utils.TimesTenHelpID;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.ToggleToolButton;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.help.HelpInfo;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.icons.OracleIcons;

/**
 * Editor tab holding the instance table; it also acts as the popup-menu listener and, through
 * addController, as the controller for the start and stop IDE actions.
 */
public class InstStatusEditor extends TTBaseEditor implements
		ActionListener {

	
	  /// Instance Summary Editor Starts here....  
	  private JPanel _panel;
	  /**
	   * Holds no rows of its own; every read goes straight to the instances field, so a change to
	   * that list shows only after fireTableDataChanged.
	   */
	  private ISStatusModel _model;
	  private JTable _table;
	  private JScrollPane _scrollPane;
	  private JPopupMenu _popupMenu;
	  private JMenuItem _start;
	  private JMenuItem _stop;
	  private ToggleToolButton _startToggle;
	  private ToggleToolButton _stopToggle;
	  protected IdeAction _startAction;
	  protected IdeAction _stopAction;
	  /**
	   * Command IDs shared by the toolbar toggles and matched in handleEvent; REFRESH_ID, which is
	   * also handled there, is inherited.
	   */
	  protected static final int START_ID = Ide.findOrCreateCmdID("Grid_Editor.Start");
	  protected static final int STOP_ID = Ide.findOrCreateCmdID("Grid_Editor.Stop");
	  
	  /**
	   * Order must match ColIdx, because getColumnName indexes this array by column and getValueAt
	   * and the renderer compare column indexes with ColIdx ordinals.
	   */
	  private final String[] HEADER = {Messages.getString("TimesTenGrid.hostColumn"),Messages.getString("TimesTenGrid.instanceColumn"),Messages.getString("TimesTen.common.type"),Messages.getString("TimesTenGrid.daemonPortColumn"),Messages.
	              getString("TimesTenGrid.csPortColumn"),Messages.getString("TimesTenGrid.mgmtPortColumn"),Messages.getString("TimesTenGrid.daemonstatus"),Messages.getString("TimesTenGrid.serverstatus"),Messages.getString("TimesTenGrid.role"),Messages.getString("TimesTenGrid.repAgentStatus")};

	  private Logger logger = Logger.getLogger(this.getClass().getName());
	  /**
	   * Written from background task threads and read on the event thread. It is always replaced
	   * by a freshly built list rather than changed in place. It stays null until the first load,
	   * when the table shows no rows and every row counts as a management row.
	   */
	  private volatile List<InstanceObject> instances;
	  
	  /**
	   * Each constant's ordinal is its column index in the table model.
	   */
	  enum ColIdx {
	    HOST,
	    INSTANCE,
	    TYPE,
	    DAEMON_PORT,
	    SERVER_PORT,
	    MGMT_PORT,
	    DAEMON_STATUS,
	    SERVER_STATUS,
	    REP_ROLE,
	    REP_AGENT_STATUS,
	  }
	  
	  public InstStatusEditor() {
	    init();
	    }

	  /**
	   * The inherited initialized flag is set only at the end, so a second call to init repeats
	   * super.init but builds no second panel, table or toolbar buttons.
	   */
	  protected void init()
	  {
	    super.init();

	    if(!initialized){
               _panel = new JPanel(new GridBagLayout());
	       
	       _model = new ISStatusModel();

	       _popupMenu = new JPopupMenu();
	       _start  = new ClosableEscMenuItem(Messages.getString("IndexAdvisor.start"), _popupMenu);
	       _stop  = new ClosableEscMenuItem(Messages.getString("IndexAdvisor.stop"), _popupMenu);
	       _start.addActionListener(this);
	       _stop.addActionListener(this);
	       _popupMenu.add(_start);
	       _popupMenu.add(_stop);
	       _startAction = IdeAction.get(START_ID);
	       // Registering as controller routes the start and stop actions to handleEvent; close
	       // removes both registrations.
	       _startAction.addController(this);
	       _stopAction = IdeAction.get(STOP_ID);
	       _stopAction.addController(this);

	       _table = new JTable(_model);
	       // Installed before any row is shown, so management rows can never enter the selection,
	       // whether by mouse, keyboard or the right-click path.
	       _table.setSelectionModel(new CustomSelectionModel());
	       _table.addMouseListener(new MouseAdapter() {
	           public void mousePressed(final MouseEvent event)
	             {
	               // The popup trigger is checked on both press and release because platforms
	               // differ on which of the two events reports it.
	               if((SwingUtilities.isRightMouseButton(event)) && event.isPopupTrigger())
	                 {
	                   doRightClick(event);
	                 }
	             }

	           public void mouseReleased(final MouseEvent event)
	             {
	               if((SwingUtilities.isRightMouseButton(event)) && event.isPopupTrigger())
	                 {
	                   doRightClick(event);
	                 }
	             }
	         });

	       // Create key strokes
	       KeyStroke popupKeyStroke =
	         KeyStroke.getKeyStroke(KeyEvent.VK_F10, InputEvent.SHIFT_MASK, true);

	       // Shift+F10 (bound on key release) and the context-menu key both open the popup at the
	       // selected cell through displayPopup.
	       KeyStroke contextMenuKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_CONTEXT_MENU, 0);

		  KeyStroke escapeKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
	       ActionListener keyAction = new ActionListener()
	       {
	         public void actionPerformed(final ActionEvent event)
	         {
	           displayPopup();
	         }
	       };

	       // Register key
	       _table.registerKeyboardAction(keyAction, popupKeyStroke, JComponent.WHEN_FOCUSED);
	       _table.registerKeyboardAction(keyAction, contextMenuKeyStroke, JComponent.WHEN_FOCUSED);
           // Lets Escape hide the popup while it has focus.
           _popupMenu.registerKeyboardAction( new ActionListener()
           {
               public void actionPerformed(final ActionEvent event)
               {
                   _popupMenu.setVisible(false);
               }
           }, escapeKeyStroke, JComponent.WHEN_FOCUSED);
		  

		  
	       // Auto-resize is off so the widths set by TableColumnSizer in loadContent hold and the
	       // scroll pane can scroll sideways.
	       _table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	       final TableColumnModel columnModel = _table.getColumnModel();

	       // Add cell renderer for up and down texts with images
	       columnModel.getColumn(ColIdx.SERVER_STATUS.ordinal()).
	         setCellRenderer(new IconTextCellRenderer());

	       columnModel.getColumn(ColIdx.DAEMON_STATUS.ordinal()).
	        setCellRenderer(new IconTextCellRenderer());
	         
	       columnModel.getColumn(ColIdx.REP_AGENT_STATUS.ordinal()).
	        setCellRenderer(new IconTextCellRenderer());
	       _scrollPane = new JScrollPane(_table);

	       _panel.add(_scrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
	                                                      GridBagConstraints.CENTER,
	                                                      GridBagConstraints.BOTH,
	                                                      new Insets(10, 10, 10, 10),
	                                                      0, 0));
	       _tabbedPane.addTab(Messages.getString("TimesTenGrid.summary"), _panel);

	       helpInfo = new HelpInfo(TimesTenHelpID.INST_STATUS_EDITOR.toString());
	       _startToggle = _toolbar.addToggleButton(_startAction);
	        _startToggle.setToolTipText(Messages.getString("TimesTenGrid.startInstances"));
	        _startToggle.setIcon(OracleIcons.getIcon("startserver.png"));
	        _stopToggle = _toolbar.addToggleButton(_stopAction);
	        _stopToggle.setToolTipText(Messages.getString("TimesTenGrid.stopInstances"));
	        _stopToggle.setIcon(OracleIcons.getIcon("stopserver.png"));
	       initialized = true;
	    }
	      
	  }

	  /**
	   * Shows the popup only for a data row. The clicked row is added through setSelecInt, which
	   * keeps rows already selected instead of replacing them. With no data loaded,
	   * isMgmtInstIndex returns true and nothing happens.
	   */
	  private void doRightClick(final MouseEvent event)
	  {
	    Point point = event.getPoint();
	    int rowAtPoint = _table.rowAtPoint(point);

	    if (!isMgmtInstIndex(rowAtPoint)) {
	       CustomSelectionModel selectionModel = (CustomSelectionModel)_table.getSelectionModel();
	       selectionModel.setSelecInt(rowAtPoint, rowAtPoint);
	       _popupMenu.show(event.getComponent(), event.getX(), event.getY());
	    }
	      }

	
	    /**
	     * Display the popup menu 
	     */
	    private void displayPopup() {

	        // The rectangle is computed before the check, but it is only used when a row is
	        // selected, so a -1 row never positions the menu.
	        Rectangle cellRect = _table.getCellRect(_table.getSelectedRow(),
	                                                  _table.getSelectedColumn(), false);
	        if (_table.getSelectedRow()!= -1) {
	            _popupMenu.show(_table, cellRect.x, cellRect.y);
	        } 
	    }
	  
	  @Override
	  public void close() {
	    super.close();
	    // Unregisters the controllers added in init so the IDE actions stop calling into this
	    // closed editor.
	    _startAction.removeController(this);
	    _stopAction.removeController(this);
	  }

	  /**
	   * The first call has no data, so it starts a background refresh that redraws when done.
	   * Later calls only redraw from the cached list without running grid commands.
	   */
	  public void updateContent() {

	    if (instances == null) {
	      refreshInstStatus(this::loadContent);
	    } else {
	      loadContent();
	    }
	  }

	  /**
	   * Column sizing and the model event must run on the event thread. From a task thread,
	   * invokeAndWait blocks the caller until the redraw finishes. An interruption or a failure
	   * there is only logged at INFO level.
	   */
	  private void loadContent() {
	    if (SwingUtilities.isEventDispatchThread()) {
	      TableColumnSizer.setColumnsWidthToFit(_table, true, true);
	      showData();
	    } else {
	      try {
	        SwingUtilities.invokeAndWait(new Runnable() {
	          public void run() {
	            TableColumnSizer.setColumnsWidthToFit(_table, true, true);
	            showData();
	          }
	        });
	      } catch (InvocationTargetException | InterruptedException e) {
	        logger.log(Level.INFO, e.getMessage());
	      }
	    }
	  }


	  private void showData() {
	      // Rows may have been added, removed or reordered since the last refresh.
	      _model.fireTableDataChanged();
	  }


	  /**
	   * Returns true for refresh, start and stop so the IDE treats them as handled, and false for
	   * anything else. Start and stop need at least one selected row. Because of the selection
	   * model, every selected row is a data instance.
	   */
	  public boolean handleEvent(IdeAction ideAction, Context context) {
	    int commandId = ideAction.getCommandId();
	    if (commandId == REFRESH_ID) {
	      refreshInstStatus(this::loadContent);
	      return true;
	    } else if (commandId == START_ID || commandId == STOP_ID) {
	      if (_table.getSelectedRowCount() > 0) {
	        tryExecuteCommand(commandId == START_ID);
	      } else {
	        MessageDialog.error(_table, Messages.getString("TimesTenGrid.noSelectedInstances"), Messages.getString("TimesTen.common.error"), null);
	        return true;
	      }
	      return true;
	    }
	    return false;
	  }

	  /**
	   * Runs on a background task. It reloads the grid model, fills instances with management
	   * instances first and then data instances, fetches their statuses, and finally sorts the
	   * list. On success it runs onSuccessUpdate. On a grid or JSON error it shows the message and
	   * closes this editor instead.
	   */
	  private void refreshInstStatus(Runnable onSuccessUpdate) {
	    RaptorTask task = new RaptorTask<Void>(Messages.getString("TimesTenGrid.timesTenGrid"), true, IRaptorTaskRunMode.IDE_STATUSBAR) {
	      // Non-empty only after a caught failure; it decides between the error dialog and the
	      // success callback.
	      StringBuilder errorMessage = new StringBuilder("");
	      protected Void doWork() throws TaskException {
	        GridCommandExecutor exec = currentGrid.getExecutor();
	        try {
	          // The navigator tree's expansion state is saved before the model is reloaded and
	          // restored after the diff, so expanded nodes come back.
	          GridMouseListener.expander.setTree(currentGrid.getGridNode().getCustomTree());
	          GridMouseListener.expander.saveExpansionState();
	          // The full model and the current model are loaded from two export commands, and the
	          // current model is then compared with the grid through diff.
	          JsonObject result = exec.executeCommandGetJson(GridCommand.EXPORT_MODEL, true);

	          currentGrid.setGridComponents(result, false);
	          currentGrid.getGridCurrentModel().setGridComponents(exec.executeCommandGetJson(GridCommand.EXPORT_CURRENTMODEL, true), false);

	          currentGrid.getGridCurrentModel().diff(currentGrid);

	          GridMouseListener.expander.restoreExpansionState();
	          // A new list is built and then assigned in one step, so readers on the event thread
	          // never see it half filled.
	          List<InstanceObject> loaded = new ArrayList<>(currentGrid.getAllMgmtInstances());
	          loaded.addAll(currentGrid.getAllDataInstances());
	          instances = loaded;

	          // Redrawing after each stage shows names and ports at once, with statuses filling in
	          // as each status command completes.
	          asyncUpdate();

	          GridCommand timestenStatus = GridCommand.TT_STATUS_ALL;
	          // TT_STATUS_ALL runs on all management instances with a limit of 600, and each
	          // output then applies its status. The next redraw reads these status values through
	          // the same instance objects already held in instances.
	          ArrayList<GridCommandExecutor.ExecOutput> mgmInstsOuts = currentGrid.getExecutor().execCommand(currentGrid.getAllMgmtInstances(), timestenStatus, false, BaseTraversablePanel.InstanceActionPanelInstanceType.MGMT.getExecMode(), 600);
	          for(GridCommandExecutor.ExecOutput exOut : mgmInstsOuts) {
	            exOut.setInstanceStatus();
	          }

	          asyncUpdate();

	          // MGMT_EXAMINE output updates the management instance model, which feeds the role
	          // and replication agent columns.
	          result = currentGrid.getExecutor().executeCommandGetJson(GridCommand.MGMT_EXAMINE, true);
	          currentGrid.updateMgmInstancesModel(result);

	          asyncUpdate();

	          if (currentGrid.getAllDataInstances().size() > 0) {
	            asyncUpdate();
	            mgmInstsOuts = currentGrid.getExecutor().execCommand(currentGrid.getAllDataInstances(), timestenStatus, false, BaseTraversablePanel.InstanceActionPanelInstanceType.DATA.getExecMode(), 600);

	            for(GridCommandExecutor.ExecOutput exOut : mgmInstsOuts) {
	              exOut.setInstanceStatus();
	            }
	          }
	          // A sorted copy is made while readers keep the old list. Management rows come before
	          // data rows, and a STANDBY management instance comes after the other management
	          // instance. Collections.sort is stable, so data rows keep their loaded order.
	          // Example: [S standby, M, A data] becomes [M, S, A].
	          List<InstanceObject> sorted = new ArrayList<>(instances);
	          Collections.sort(sorted, new Comparator<InstanceObject>() {
	            @Override
	            public int compare(InstanceObject o1, InstanceObject o2) {
	              if (o1.isMgmtInstance() && o2.isMgmtInstance()) {
	                if (o1.getType() == InstanceObject.ManagementInstanceRole.STANDBY) {
	                  return 1;
	                } else if (o2.getType() == InstanceObject.ManagementInstanceRole.STANDBY) {
	                  return -1;
	                }
	                return 0;
	              } else if (o1.isMgmtInstance() || o2.isMgmtInstance()) {
	                if (o1.isMgmtInstance()) {
	                  return -1;
	                } else {
	                  return 1;
	                }
	              } else {
	                return 0;
	              }
	            }
	          });
	          // Rows are reordered only at this last step, which is why showData signals a full
	          // data change rather than updated cells.
	          instances = sorted;
	        } catch (GridCommandException | JsonException e) {
	          logger.severe(e.getMessage());
	          // Recording the message makes the check below show the error dialog and skip
	          // onSuccessUpdate.
	          errorMessage.append(e.getMessage());
	          // On failure, this editor is closed on the event thread if it is still open.
	          // invokeAndWait is used because doWork runs off the event thread.
	          // Interruption or a failure while closing is ignored.
	          for(Editor editor : EditorManager.getEditorManager().getAllEditors()) {
	            if (editor == InstStatusEditor.this) {
	              final List<Editor> ttEditors = Arrays.asList(editor);
	              try {
	                SwingUtilities.invokeAndWait(new Runnable() {
	                  @Override
	                  public void run() {
	                    EditorManager.getEditorManager().closeEditors(ttEditors);
	                  }
	                });
	              } catch (InvocationTargetException | InterruptedException e1) {
	              }
	              break;
	            }
	          }
	        }

	        // The success callback (loadContent in every caller here) gives the final redraw with
	        // the sorted list.
	        if(!errorMessage.toString().isEmpty()) {
	          Common.displayErrorMsg(Ide.getMainWindow(), errorMessage.toString());
	        } else {
	          onSuccessUpdate.run();
	        }

	        return null;
	      }
	    };
	    // The refresh cannot be cancelled or paused once it is queued.
	    task.setCancellable(false);
	    task.setPausable(false);
	    task.setMessage(Messages.getString("TimesTenGrid.updateInstancesInfoTask"));
	    RaptorTaskManager.getInstance().addTask(task);
	  }


	  /**
	   * From a task thread this queues the redraw and returns at once, so the status commands
	   * continue without waiting for the table to repaint.
	   */
	  private void asyncUpdate() {
	    if (SwingUtilities.isEventDispatchThread()) {
	      loadContent();
	    } else {
	      SwingUtilities.invokeLater(() -> loadContent());
	    }
	  }

	  /**
	   * Model for the instances status table
	   */
	  private class ISStatusModel
	                extends AbstractTableModel
	  {
	    private static final long serialVersionUID = 1L;
	    
	    /** Number of rows */
	    @Override
	    public int getRowCount()
	    {
	      // Zero rows before the first load, so the table can be built while instances is still
	      // null.
	      return instances != null ? instances.size() : 0;
	            }

	    /** Number of columns */
	    @Override
	    public int getColumnCount()
	    {
	      return HEADER.length;
	    }

	    /** Value for cell */
	    @Override
	    public Object getValueAt(final int row,
	                              final int col)
	    {
	      // Each column returns a different type: strings, port values, or UP/DOWN icons for
	      // daemon and server status. Data instances get an empty management port and role.
	      if (instances != null) {
	        if (col == ColIdx.HOST.ordinal()) {
	          return instances.get(row).getHost().getName();
	        } else if (col == ColIdx.INSTANCE.ordinal()) {
	          return instances.get(row).getName();
	        } else if (col == ColIdx.TYPE.ordinal()) {
	          return instances.get(row).isMgmtInstance() ? Messages.getString("TimesTenGrid.management") : Messages.getString("TimesTenGrid.data");
	        } else if (col == ColIdx.DAEMON_PORT.ordinal()) {
	          return instances.get(row).getDaemonPort();
	        } else if (col == ColIdx.SERVER_PORT.ordinal()) {
	          return instances.get(row).getCSPort();
	        } else if (col == ColIdx.MGMT_PORT.ordinal()) {
	          return instances.get(row).isMgmtInstance() ? instances.get(row).getMgmtPort() : "";
	        } else if (col == ColIdx.DAEMON_STATUS.ordinal()) {
	          return instances.get(row).getDaemonStatus() ? Common.UP_ICON : Common.DOWN_ICON;
	        } else if (col == ColIdx.SERVER_STATUS.ordinal()) {
	          return instances.get(row).getCSState() ? Common.UP_ICON : Common.DOWN_ICON;
	        } else if (col == ColIdx.REP_ROLE.ordinal()) {
	          return instances.get(row).isMgmtInstance() ? instances.get(row).getType() : "";
	        } else if (col == ColIdx.REP_AGENT_STATUS.ordinal()) {
	          // With more than one management instance, for example an active and a standby, the
	          // replication column shows an icon. With a single management instance, or for a data
	          // instance, it shows the status text.
	          if (instances.get(row).isMgmtInstance() && currentGrid.getAllMgmtInstances().size() > 1) {
	            return instances.get(row).getRepAgentStatus() == Common.RepAgentStatus.UP ? Common.UP_ICON : Common.DOWN_ICON;
	          } else {
	            return instances.get(row).getRepAgentStatus().toString();
	          }
	        }
	      }

	      // Also reached for a column index that matches no ColIdx.
	      return null;
	    }

	    @Override
	    public String getColumnName(final int col)
	    {
	        return HEADER[col];
	    }

	    public boolean isCellEditable(final int row,
	                                  final int col)
	    {
	      // The table is read-only, so a double-click never starts cell editing.
	      return false;
	    }
	  }

	  /**
	   * Renders up/down text with an icon, reading state from instances by row. That is valid
	   * because no row sorter is set, so view rows equal model rows.
	   */
	  private class IconTextCellRenderer
	                extends DefaultTableCellRenderer
	  {
	    private static final long serialVersionUID = 1L;
	    
	    public Component getTableCellRendererComponent(final JTable table,
	                                                   final Object value, final boolean isSelected,
	                                                   final boolean hasFocus, final int row,
	                                                   final int column)
	    {
	      JLabel label =
	        (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus,
	                                                    row, column);
	  
	      // For daemon and server columns, an instance whose status is not available shows
	      // "unknown" with no icon. The replication column is exempt and handled below.
	      if (!instances.get(row).isStatusAvailable() && column != ColIdx.REP_AGENT_STATUS.ordinal()) {
	        label.setText(Messages.getString("TimesTen.common.unknown"));
	        label.setIcon(null);
	        label.setHorizontalAlignment(SwingConstants.CENTER);
	        return label;
	                }

	            // Stays false for any replication status other than UP, apart from NOT_APPLICABLE,
	            // so those statuses render as down.
	            boolean status = false;

	      if(column == ColIdx.SERVER_STATUS.ordinal()) {
	        status = instances.get(row).getCSState();
	      } else if (column == ColIdx.DAEMON_STATUS.ordinal()) {
	        status = instances.get(row).getDaemonStatus();
	      } else if (column == ColIdx.REP_AGENT_STATUS.ordinal()) {
	        // A data instance's replication cell shows the status text from getValueAt, with no
	        // icon.
	        if (!instances.get(row).isMgmtInstance()) {
	          label.setText(value.toString());
	          label.setIcon(null);
	          label.setHorizontalAlignment(SwingConstants.CENTER);
	          return label;
	        } else {
	          Common.RepAgentStatus repStatus = instances.get(row).getRepAgentStatus();
	          switch (repStatus) {
	            case UP: status = true; break;
	            case NOT_APPLICABLE:
	              label.setText(repStatus.toString());
	              label.setIcon(null);
	              label.setHorizontalAlignment(SwingConstants.CENTER);
	              return label;
	            default: break;
	          }
	        }
	      }

	      label.setText(status ? Messages.getString("TimesTenGrid.up") : Messages.getString("TimesTenGrid.down"));
	      label.setIcon(status ? Common.UP_ICON : Common.DOWN_ICON);
	      label.setHorizontalAlignment(SwingConstants.CENTER);
	      
	      return label;
	      }
	    }

	   /**
	    * setSelectionInterval (a plain click) clears the old selection before adding, so clicking
	    * a management row leaves nothing selected. addSelectionInterval rejects any interval whose
	    * first or last index is a management row. Only the two ends are checked; after the final
	    * sort, management rows come first, so a range between two data rows holds only data rows.
	    */
	   private class CustomSelectionModel extends DefaultListSelectionModel {
	      private static final long serialVersionUID = 1L;

	      @Override
	      public void setSelectionInterval(int index0, int index1) {
	        if (!super.isSelectionEmpty()) {
	          super.clearSelection();
	        }
	        this.addSelectionInterval(index0, index1);
	      }

	      /**
	       * Adds an interval without clearing the current selection, used by the right-click path.
	       */
	      private void setSelecInt(int index0, int index1) {
	        this.addSelectionInterval(index0, index1);
	      }

	      @Override
	      public void addSelectionInterval(int index0, int index1) {

	        if (isMgmtInstIndex(index0)) {
	          return;
	        }

	        if (isMgmtInstIndex(index1)) {
	          return;
	        }

	        super.addSelectionInterval(index0, index1);
	      }
	    } 

	  /**
	   * Treats every row as a management row while no data is loaded, which blocks selection and
	   * the popup.
	   */
	  private boolean isMgmtInstIndex(int ind){
	    return instances != null ? instances.get(ind).isMgmtInstance() : true;
	  }
	  /**
	   * Handles only the two popup menu items; the toolbar toggles arrive through handleEvent
	   * instead.
	   */
	  @Override
	  public void actionPerformed(ActionEvent actionEvent) {
	    if (_start == actionEvent.getSource() || _stop == actionEvent.getSource()) {
	      tryExecuteCommand(_start == actionEvent.getSource());
	    }
	  }

	  /**
	   * Picks the start or stop title and text and runs the command only if the user confirms.
	   */
	  private void tryExecuteCommand(boolean start) {
	      String title = Messages.getString("TimesTenGrid.startInstances");
	      String message = Messages.getString("TimesTenGrid.startDataInsts");
	      if (!start) {
	          title = Messages.getString("TimesTenGrid.stopInstances");
	          message = Messages.getString("TimesTenGrid.stopDataInsts");
	      }
	      boolean res = MessageDialog.confirm(_table, message, title, null);
	      if (res) {
	        executeCommand(start);
	      }
	    }


	  private void executeCommand(final boolean start) {

	    // Selected instances are copied on the event thread before the task starts, so later
	    // selection changes or a refresh replacing instances do not affect the run.
	    int [] rows = _table.getSelectedRows();
	    final List<InstanceObject> selectedInsts = new ArrayList<>();

	    for (int row : rows) {
	      selectedInsts.add(instances.get(row));
	    }

	    if (!selectedInsts.isEmpty()) {

	      RaptorTask task = new RaptorTask<Void>(Messages.getString("TimesTenGrid.timesTenGrid"), true, IRaptorTaskRunMode.IDE_STATUSBAR) {
	        StringBuilder errorMessage = new StringBuilder("");
	        protected Void doWork() throws TaskException {
	          try {
	            // The first pass runs the normal start or stop command. The list is then reused to
	            // collect the instances whose output calls for a forced run. Other outputs are
	            // checked for errors at once.
	            ArrayList<GridCommandExecutor.ExecOutput> outputs = currentGrid.getExecutor().execCommand(selectedInsts, start ? GridCommand.START_WORKING_INSTANCE : GridCommand.STOP_WORKING_INSTANCE, false, BaseTraversablePanel.InstanceActionPanelInstanceType.DATA.getExecMode());

	            selectedInsts.clear();
	            for (GridCommandExecutor.ExecOutput out : outputs) {
	              if (Common.forceStart(out.getOutput()) || Common.forceStop(out.getOutput())) {
	                selectedInsts.add((InstanceObject) out.getObject());
	              } else {
	                checkInstExecOutput(out, errorMessage);
	              }
	            }

	            // The second pass runs the force variant only for the instances gathered above.
	            if (!selectedInsts.isEmpty()) {
	              outputs = currentGrid.getExecutor().execCommand(selectedInsts, start ? GridCommand.START_WORKING_INSTANCE_FORCE : GridCommand.STOP_WORKING_INSTANCE_FORCE, false, BaseTraversablePanel.InstanceActionPanelInstanceType.DATA.getExecMode());

	              for (GridCommandExecutor.ExecOutput out : outputs) {
	                checkInstExecOutput(out, errorMessage);
	              }
	            }
	          } catch (GridCommandException | JsonException e) {
	            logger.severe(e.getMessage());
	            // A thrown grid or JSON error ends the task without a refresh.
	            Common.displayErrorMsg(Ide.getMainWindow(), e.getMessage());
	            return null;
	          }
	          // Queues a separate refresh task even when some instances reported errors; those
	          // errors are shown after it is queued.
	          refreshInstStatus(InstStatusEditor.this::loadContent);

	          if(!errorMessage.toString().isEmpty()) {
	            Common.displayErrorMsg(Ide.getMainWindow(), errorMessage.toString());
	          }

	          return null;
	        }
	      };
	      task.setCancellable(false);
	      task.setPausable(false);
	      task.setMessage(start ? Messages.getString("TimesTenGrid.startInstancesMessage") : Messages.getString("TimesTenGrid.stopInstancesMessage"));
	      RaptorTaskManager.getInstance().addTask(task);

	    }
	  }

	  /**
	   * Counts an output as failed only when it has error text and a nonzero exit code. Otherwise
	   * the output is logged at INFO. Each failure appends a formatted line with the instance's
	   * full name and error text to the shared builder, with no separator added.
	   */
	  private void checkInstExecOutput(GridCommandExecutor.ExecOutput out, StringBuilder errorMessage) {
	    if (out.hasError() && out.getExitCode() != 0) {
	      String res = MessageFormat.format(Messages.getString("TimesTenGrid.outputFromInstance"), ((InstanceObject) out.getObject()).getFullName(), out.getError());
	      logger.severe(res);
	      errorMessage.append(res);
	    } else {
	      logger.info(out.getOutput());
	    }
	  }
	}

/** ------------------I N S T A N C E   S U M M A R Y    E D I T O R   E N D S   H E R E -----------------   */
