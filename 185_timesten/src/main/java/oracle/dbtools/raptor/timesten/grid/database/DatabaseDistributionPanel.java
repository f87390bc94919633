/*
 * Shows one grid database's distribution map in a topology drawing inside a dialog and sends the
 * user's staged map changes to the grid. The constructor builds the panel and then starts a
 * background load that re-reads the map and database status and redraws when it finishes. The
 * apply button first validates the drawing, then starts a second worker that sends every staged
 * add, remove, replace, evict and evict-replace as separate grid commands, then the apply command,
 * then re-reads the map. The close button warns when changes are still pending, so setDialog must
 * be called before that button is used.
 */
package oracle.dbtools.raptor.timesten.grid.database;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.json.JsonException;
import javax.json.JsonObject;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.Common;
import oracle.dbtools.raptor.timesten.grid.CustomProgressMonitor;
import oracle.dbtools.raptor.timesten.grid.GridCommand;
import oracle.dbtools.raptor.timesten.grid.object.DatabaseObject;
import oracle.dbtools.raptor.timesten.grid.object.Element;
import oracle.dbtools.raptor.timesten.grid.object.GridCommandException;
import oracle.dbtools.raptor.timesten.grid.object.GridObject;
import oracle.dbtools.raptor.timesten.grid.topology.TopologyElement;
import oracle.dbtools.raptor.timesten.grid.topology.TopologyPanel;
import oracle.dbtools.raptor.timesten.utils.TimesTenHelpID;
import oracle.ide.Ide;
import oracle.ide.help.HelpSystem;
import oracle.ide.util.IdeUtil;
import oracle.javatools.dialogs.MessageDialog;

public class DatabaseDistributionPanel extends JPanel implements ActionListener {

  private static final long serialVersionUID = 1L;

  private JButton _applyChgsBtn;
  private JButton _closeBtn;
  private JEWTDialog _dialog;
  private TopologyPanel topology;
  private DatabaseObject currentDB;
  private GridObject currentGrid;
  private Logger _logger =
      Logger.getLogger(DatabaseDistributionPanel.class.getName());

  /**
   * Builds the widgets and then starts the initial load; initGUI must run first because the
   * worker's done() redraws the topology panel created there.
   */
  public DatabaseDistributionPanel(GridObject grid, DatabaseObject db) {
    super();
    this.currentDB = db;
    this.currentGrid = grid;
    initGUI();
    new DatabaseUpdateWorker().execute();
  }

  private void initGUI() {

    this.setLayout(new GridBagLayout());

    // Initialize buttons
    this._applyChgsBtn = new JButton(Messages.getString("TimesTenGrid.saveApplyDistribution"));
    _applyChgsBtn.setName(Messages.getString("TimesTenGrid.saveApplyDistribution"));
    this._closeBtn = new JButton(Messages.getString("TimesTenGrid.Close"));
    _closeBtn.setName(Messages.getString("TimesTenGrid.Close"));

    // The drawing is built from the map returned by the database object; both workers later clear
    // and refill the map through the same getter before calling updateDraw.
    topology = new TopologyPanel(currentDB.getDistributionMap(), "", false);
    _closeBtn.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        // check if there is some distribution map changes that still has not
        // been applied.
        if (currentDB.getDistributionMap().changesPending()) {
          // Confirming discards the pending changes by disposing the dialog; declining leaves the
          // dialog open with the changes still staged.
          if (MessageDialog.confirm(_dialog, Messages.getString("TimesTenGrid.distMapChanged"),
              Messages.getString("TimesTenGrid.pendingChanges"), null, false)) {
            _dialog.dispose();
          }
        } else
          _dialog.dispose();
      }
    });

    _applyChgsBtn.addActionListener(new ActionListener(){

      @Override
      public void actionPerformed(ActionEvent e) {
        try{
          // Validation throws before any worker starts, so an invalid layout sends no command to
          // the grid and only shows the error message.
          topology.validateDistribution();
          // The flag makes the worker send the apply command after the staged changes.
          new DistributionMapWorker(true).execute();
        }catch(TopologyPanel.DistributionException eX){
          Common.displayErrorMsg(Ide.getMainWindow(), eX.getMessage());
        }
      }
    });

    // The topology fills the single grid cell in both directions, with weight 1.0 so it takes all
    // extra space.
    add(topology, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0,
            0, 0), 0, 0));

    setBorder(BorderFactory.createTitledBorder(Messages.getString("TimesTenGrid.instanceDist")));

  }

  public JButton get_applyChgsBtn() {
    return _applyChgsBtn;
  }

  public JButton get_closeBtn() {
    return _closeBtn;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    //nothing to do here.
  }

  public void setDialog(JEWTDialog dial) {
    this._dialog = dial;
  }

  /**
   * Loads the current distribution map and database status off the event thread, showing a
   * progress monitor that listens to this worker's property changes.
   */
  private class DatabaseUpdateWorker extends SwingWorker<Void, Void> {

    private CustomProgressMonitor progressMonitor;

    public DatabaseUpdateWorker() {
      super();
      progressMonitor =
          new CustomProgressMonitor(Ide.getMainWindow(), Messages.getString("TimesTenGrid.updateDBStatus"), "", null);
      addPropertyChangeListener(progressMonitor);
      progressMonitor.setSwingWorker(this);
    }

    @Override
    protected Void doInBackground() throws Exception {
      progressMonitor.start();
      try {
        // Failures are only logged; done() still redraws, and because fetchDistributionMap clears
        // the map first, a failed list command leaves the drawing with whatever the cleared map
        // holds.
        fetchDistributionMap(null);
      } catch (GridCommandException | JsonException e) {
        _logger.log(Level.SEVERE, e.getMessage());
      }
      return null;
    }

    @Override
    protected void done() {
      // The finally block closes the progress monitor even if redrawing throws.
      try {
        topology.updateDraw();
      } finally {
        progressMonitor.finish();
        progressMonitor.close();
      }
      super.done();
    }
  }

  /**
   * Sends the staged distribution changes to the grid one command at a time, then re-reads the map
   * so the drawing matches the grid.
   */
  private class DistributionMapWorker extends SwingWorker<Void, Void> {

    private CustomProgressMonitor progressMonitor;
    private boolean applyChanges;
    /**
     * Holds the exception that stopped the command sequence, so done() can report it on the event
     * thread.
     */
    private Exception failure;

    public DistributionMapWorker(boolean apply) {
      super();
      this.applyChanges = apply;
      progressMonitor =
          new CustomProgressMonitor(Ide.getMainWindow(), Messages.getString("TimesTenGrid.performingOperations"), "", null);
      addPropertyChangeListener(progressMonitor);
      progressMonitor.setSwingWorker(this);
    }

    @Override
    protected Void doInBackground() throws Exception {

      progressMonitor.start();
      try {
        // Keeps the last command used.
        GridCommand cmd = null;

        //**************************** ADDING INSTANCES ****************************//
        for (TopologyElement instance : currentDB.getDistributionMap().getToAdd()) {
          // The "message" property change updates the text of the progress monitor registered as
          // this worker's listener.
          firePropertyChange("message", null, MessageFormat.format(Messages.getString("TimesTenGrid.addingToDistMap"), instance.toString()));
          // The same GridCommand constant is prepared with the database name and instance and then
          // executed at once, so preparation and execution stay paired for each instance.
          cmd = GridCommand.DB_DISTRIBUTE_ADD;
          cmd.prepareCommand(currentDB.getName(),
              instance.toString());
          currentGrid.getExecutor().executeCommandGetString(cmd, false);
        }

        //**************************** REMOVING INSTANCES ****************************//
        for (TopologyElement instance : currentDB.getDistributionMap().getToRemove()) {
          firePropertyChange("message", null, MessageFormat.format(Messages.getString("TimesTenGrid.removingFromDistMap"), instance.toString()));
          cmd = GridCommand.DB_DISTRIBUTE_REMOVE;
          cmd.prepareCommand(currentDB.getName(),
              instance.toString());
          currentGrid.getExecutor().executeCommandGetString(cmd, false);
        }

        //**************************** REMOVING AND REPLACING INSTANCES ****************************//
        for (TopologyElement instance : currentDB.getDistributionMap().getToRemoveReplace().keySet()) {
          // The replace map is keyed by the instance being removed, and its value is the instance
          // that takes its place; both are passed to the replace command in that order.
          TopologyElement instance2 = currentDB.getDistributionMap().getToRemoveReplace().get(instance);
          firePropertyChange("message", null, MessageFormat.format(Messages.getString("TimesTenGrid.removingReplaceFromDistMap"), instance.toString(), instance2.toString()));
          cmd = GridCommand.DB_DISTRIBUTE_REPLACE;
          cmd.prepareCommand(currentDB.getName(),
              instance.toString(), instance2.toString());
          currentGrid.getExecutor().executeCommandGetString(cmd, false);
        }

        //**************************** EVICT  INSTANCES ****************************//
        for (TopologyElement instance : currentDB.getDistributionMap().getToEvict()) {
          firePropertyChange("message", null, MessageFormat.format(Messages.getString("TimesTenGrid.evicting"), instance.toString()));
          cmd = GridCommand.DB_DISTRIBUTE_EVICT;
          cmd.prepareCommand(currentDB.getName(), instance.toString());
          currentGrid.getExecutor().executeCommandGetString(cmd, false);
        }

        //**************************** EVICT AND REPLACING INSTANCES ****************************//
        for (TopologyElement instance : currentDB.getDistributionMap().getToEvictReplace().keySet()) {
          TopologyElement instance2 = currentDB.getDistributionMap().getToEvictReplace().get(instance);
          firePropertyChange("message", null, MessageFormat.format(Messages.getString("TimesTenGrid.evictingReplacing"), instance.toString(), instance2.toString()));
          cmd = GridCommand.DB_DISTRIBUTE_EVICT_REPLACE;
          cmd.prepareCommand(currentDB.getName(),
              instance.toString(), instance2.toString());
          currentGrid.getExecutor().executeCommandGetString(cmd, false);
        }

        // Apply runs only after every staged change was sent without error; the only caller passes
        // true.
        if (applyChanges) {
          cmd = GridCommand.DB_DISTRIBUTE_APPLY;
          firePropertyChange("message", null, Messages.getString("TimesTenGrid.applyDistMap"));
          cmd.prepareCommand(currentDB.getName());
          currentGrid.getExecutor().executeCommandGetString(cmd, false);
        }
        //just to update the latest status of the topology.
        fetchDistributionMap(cmd);
      } catch (GridCommandException | JsonException t) {
        _logger.log(Level.SEVERE, t.getMessage());
        failure = t;
        try {
          // Re-read the map so the drawing shows the grid's actual state rather than the pending one.
          fetchDistributionMap(null);
        } catch (GridCommandException | JsonException e) {
          // A failure of this re-read is only logged; failure keeps the first exception, which is
          // the one reported.
          _logger.log(Level.SEVERE, e.getMessage());
        }
      }
      return null;
    }

    @Override
    protected void done() {
      // After every run, whether it succeeded or failed, the apply button and right-click editing
      // are disabled, so the dialog accepts a single submission.
      _applyChgsBtn.setEnabled(false);
      topology.setDisableRightclick(true);
      try {
        topology.updateDraw();
      } finally {
        progressMonitor.finish();
        progressMonitor.close();
      }
      // String.valueOf makes an exception without a message display as "null" instead of failing.
      if (failure != null) {
        Common.displayErrorMsg(Ide.getMainWindow(), String.valueOf(failure.getMessage()));
      }
      super.done();
    }

  }

  /**
   * Clears the local map, rebuilds its contents from the grid's distribution list through
   * searchRemovedElements, then refreshes the database status from the status command. It runs on
   * worker threads and makes two blocking grid calls.
   */
  public void fetchDistributionMap(GridCommand cmd) throws GridCommandException {

    currentDB.getDistributionMap().clear();
    cmd = GridCommand.DB_DISTRIBUTE_LIST;
    cmd.prepareCommand(currentDB.getName());
    JsonObject jdist = currentGrid.getExecutor().executeCommandGetJson(cmd,true);
    currentDB.searchRemovedElements(jdist);

    cmd = GridCommand.DB_STATUS;
    cmd.prepareCommand(currentDB.getName());
    jdist = currentGrid.getExecutor().executeCommandGetJson(cmd,true);
    currentDB.updateDBStatus(jdist);
  }


  /**
   * Opens the distribution dialog for one database; constructing the panel already starts the
   * background load.
   */
  public static void showDialog(GridObject grid, DatabaseObject db) {
    final DatabaseDistributionPanel dp = new DatabaseDistributionPanel(grid, db);
    JEWTDialog dialog =
        UIUtils.createPanelDialog(dp,
            MessageFormat.format(Messages.getString("TimesTenGrid.distributionTitle"), db.getName()), dp);
    // The panel must receive its dialog before it is shown, because the close button and the
    // pending-changes prompt dispose or parent on it.
    dp.setDialog(dialog);
    // Only the Help button is standard; apply and close are added below as custom buttons so the
    // panel's listeners handle them.
    dialog.setButtonMask(JEWTDialog.BUTTON_HELP);
    dialog.setSize(new Dimension(700,600));
    dialog.setResizable(false);
    dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    IdeUtil.centerWindow(Ide.getMainWindow(), dialog);
    dialog.addCustomButton(dp.get_applyChgsBtn());
    dialog.addCustomButton(dp.get_closeBtn());
    HelpSystem.getHelpSystem().registerTopic(dp, TimesTenHelpID.DB_REDISTRIBUTE.toString());
    dialog.setVisible(true);
  }

}
