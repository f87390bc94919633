/*
 * Moves the captured and converted connections of one migration project into another project, at
 * the merge depth its capture plugin supports. launch starts a background check of the selected
 * project's plugin. When the plugin reports a catalog or schema merge level, launchReal shows a
 * dialog whose combos are filled by a second background query. On OK, a MigrationMoveToProjectTask
 * rewrites the repository rows and may delete the emptied source project. Query results are kept
 * in index-aligned lists, which the dialog callbacks read on the Swing event thread and which are
 * handed by reference to the move task. Each background step locks the repository connection and
 * unlocks it in a finally block.
 */
package oracle.dbtools.migration.workbench.core.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.ExecutionException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.metadata.persistence.CloseableIterator;
import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdConnection;
import oracle.dbtools.metadata.persistence.NoSuchObjectException;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.metadata.persistence.PersistenceUtility;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationPlugin;
import oracle.dbtools.migration.workbench.core.MigrationPlugin.ProjectMergeLevel;
import oracle.dbtools.migration.workbench.core.navigator.MigrationProjectNavigatorManager;
import oracle.dbtools.migration.workbench.core.navigator.nodes.MigrationProjectNode;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskUtils;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.ui.LayoutControl.GBC;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.util.Logger;
import oracle.ide.Context;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.help.HelpSystem;
import oracle.javatools.dialogs.MessageDialog;

/**
 * Menu action on a migration project node; one instance holds the dialog widgets and the row lists
 * for a single run of the flow.
 */
public class MigrationMoveToProject extends AbstractMenuAction {

  /**
   * The action is offered in every context; launch returns early when the selection has no
   * connection.
   */
  public boolean isEnabled(Context context) {
    return true;
  }


  /**
   * Built lazily by getOptionsPanel and returned again on later calls.
   */
  private JPanel optionsPanel = null;
  /**
   * conId, projName, pIdArray, conType, minConId, catId and conName are parallel lists: each row
   * read in kickOffTask appends one entry to every list, so index i describes the same connection
   * in all of them.
   */
  private ArrayList<Long> conId = new ArrayList<Long>();
  private ArrayList<String> projName = new ArrayList<String>();

  private ArrayList<Long> pIdArray = new ArrayList<Long>();
  /**
   * Null for a captured connection and CONVERTED for a converted one, the only two kinds both
   * queries return.
   */
  private ArrayList<String> conType = new ArrayList<String>();

  /**
   * Holds the highest catalog id of the connection from the default query, or -1 from the
   * catalog-level query. It is 0 when the connection has no catalog, because getLong turns SQL
   * NULL into 0.
   */
  private ArrayList<Long> catId = new ArrayList<Long>();




  /**
   * Result of the combo task: {project name, project id} pairs for the other projects whose plugin
   * matches the selected project.
   */
  private ArrayList<String[]> projectNameUnique = new ArrayList<String[]>();
  /**
   * One entry per distinct other project name, in query order; projectPluginString holds the
   * matching plugin id at the same index.
   */
  private ArrayList<String[]> projectNameAllPlugins = new ArrayList<String[]>();
  private ArrayList<String> projectPluginString = new ArrayList<String>();

  private ArrayList<String> conName = new ArrayList<String>();

  /**
   * Both queries put -1 in this column, so every entry is -1; the list is forwarded to the move
   * task.
   */
  private ArrayList<Long> minConId = new ArrayList<Long>();

  private JLabel jLabelFromProject = new JLabel();
  private JComboBox jComboFromConn = new JComboBox();
  private JComboBox jComboToProj = new JComboBox();
  private JComboBox jComboToConn = new JComboBox();
  /**
   * Name of the selected project, written by the combo task and read on the event thread to fill
   * the From side; null when the selection is not a project node.
   */
  private String finalRealName = null;
  /**
   * Names and ids of the source project's captured connections, in the same order as the items of
   * jComboFromConn, so launchReal can read the id at the combo's selected index.
   */
  private ArrayList<String> comboFromConnName = new ArrayList<String>();
  private ArrayList<Long> comboFromConnId = new ArrayList<Long>();

  /**
   * Same pairing for the target project's captured connections and jComboToConn, rebuilt whenever
   * the target project changes.
   */
  private ArrayList<String> comboToConnName = new ArrayList<String>();
  private ArrayList<Long> comboToConnId = new ArrayList<Long>();



  /**
   * Kept in a field so the finish listener can read its result.
   */
  @SuppressWarnings({ "unchecked" })
  private DatabaseQueryTask<ArrayList<String[]>> populateJCombo = null;
  /**
   * Starts a background query that lists every captured or converted connection with its project
   * and plugin, then fills the dialog combos on the event thread when it finishes. mergeLevel
   * picks the query: the catalog-level query returns -1 for the catalog column, and the other
   * returns the highest catalog id of each connection.
   */
  @SuppressWarnings("unchecked")
  private void kickOffTask(final DBObject selectedObject2, final ProjectMergeLevel mergeLevel) {
    this.populateJCombo = new DatabaseQueryTask<ArrayList<String[]>>(Messages.getString("Name"), IRaptorTaskRunMode.NO_GUI, false, false) {
      // Columns in order: connection id, project name, project id, connection type, plugin id, a
      // -1 placeholder, a -1 catalog placeholder, connection name. Rows are sorted by project name
      // and then by connection id descending, which decides which row of a project doWork meets
      // first.
      String sqlCatalog = "SELECT con.id,    p.project_name,   p.id,   con.type,   addprop.value, -1, -1, con.name "
          + " FROM md_connections con,   md_projects p, md_additional_properties addprop "
          + " WHERE p.id     =con.project_id_fk AND (con.type IS NULL  OR con.type    = 'CONVERTED') "
          + " AND addprop.prop_key='PLUGIN_ID'  AND addprop.REF_TYPE='MD_CONNECTIONS' AND addprop.ref_id_fk = con.id  " + "   order by p.project_name, con.id desc";


      // Same column layout and order as sqlCatalog, except that column 7 is the highest
      // md_catalogs id for the connection, or null when it has none.
      String sql =
      "Select i.mid, i.pname pname, i.pid pid, i.ctype ctype, i.avalue avalue, i.minid minid, " + " (select MAX(innercat.id) from  md_catalogs innercat where innercat.connection_id_fk = i.mid) maxcatid, i.ciname cname" + " FROM (SELECT con.id mid,    p.project_name pname,   p.id pid,   con.type ctype,   addprop.value avalue, -1 minid, con.name ciname "
          + " FROM md_connections con,    md_projects p, md_additional_properties addprop "
          + " WHERE p.id     =con.project_id_fk AND (con.type IS NULL  OR con.type    = 'CONVERTED') "
          + " AND addprop.prop_key='PLUGIN_ID'  AND addprop.REF_TYPE='MD_CONNECTIONS' AND addprop.ref_id_fk = con.id" + "   ) i order by i.pname, i.mid desc";



      // Reads all rows into the shared lists, records the selected project's plugin and returns
      // the other projects that share it. If the lock on the connection is refused, nothing is
      // read and the empty list is returned.
      @Override
      protected ArrayList<String[]> doWork() throws TaskException {
        String realName = null;
        Connection conn = null;
        try {
          Statement stat = null;
          HashSet<String> tmpUniqueSet = new HashSet<String>();
          ResultSet rs = null;
          String currentPlugin = "";
          conn = selectedObject2.getConnection();

          if (Connections.getInstance().lock(conn)) {
            try {

              // Only a project node yields a name. Otherwise realName stays null and no row
              // matches it, so currentPlugin stays the empty string and finalRealName stays null,
              // which later stops the combos from being filled.
              if (selectedObject2.getNode() instanceof MigrationProjectNode) {
                MigrationProjectNode selectedNode = (MigrationProjectNode) selectedObject2.getNode();
                realName = selectedNode.getMdProject().getObjectName();
                finalRealName = realName;

              }
              int count = 0;
              // The loop body runs once; it creates the statement and runs the query chosen by
              // mergeLevel.
              for (; count < 1; count++) {
                stat = conn.createStatement();
                if (mergeLevel.equals(ProjectMergeLevel.PROJECT_MERGE_LEVEL_CATALOG)) {
                  rs = stat.executeQuery(this.sqlCatalog);
                } else {
                  rs = stat.executeQuery(this.sql);
                }
              }

              Long currentId = new Long(-1);

              // Every row is stored in the parallel lists before any filtering, so the dialog and
              // the move task also see converted rows and the selected project's own rows.
              while (rs.next()) {
                String prName = "";
                String tmptype = "";
                conId.add(rs.getLong(1));
                String pname = rs.getString(2);
                projName.add(pname);
                Long pid = rs.getLong(3);
                pIdArray.add(pid);
                String ctype = rs.getString(4);
                String avalue = rs.getString(5);
                minConId.add(rs.getLong(6));
                conType.add(ctype);
                catId.add(rs.getLong(7));
                conName.add(rs.getString(8));
                // Each row of the selected project overwrites currentPlugin, so the last such row
                // in the descending id order sets the final value.
                if (pname.equals(realName)) {
                  currentPlugin = avalue;
                }

                // From here on, only captured connections of other projects are considered as move
                // targets.
                if (ctype != null && !ctype.equals("")) { // skip converted connections
                  continue;
                }

                if (pname.equals(realName)) {
                  continue;
                }
                // look for a unique project name not associated with the current selection
                if (!tmpUniqueSet.contains(pname)) {

                  projectNameAllPlugins.add(new String[] {pname, pid.toString()});
                  projectPluginString.add(avalue);
                  tmpUniqueSet.add(pname);
                }
              }
              // keep only projects captured with the same plugin as the selected one
              for (int k = 0; k < projectNameAllPlugins.size(); k++) {
                // Exact string comparison; if currentPlugin is still empty, only projects whose
                // stored plugin value is empty would remain.
                if (!projectPluginString.get(k).equals(currentPlugin)) {
                  continue;

                }
                projectNameUnique.add(projectNameAllPlugins.get(k));
              }

            } finally {
              // release resources
              if (rs != null) {
                try {
                  rs.close();
                } catch (SQLException sx) {
                  Logger.info(this.getClass(), sx.getMessage());
                }
              }
              if (stat != null) {
                try {
                  stat.close();
                } catch (SQLException sx) {
                  Logger.info(this.getClass(), sx.getMessage());
                }
              }
              // return connection to pool for reuse
              Connections.getInstance().unlock(conn);
            }
          }
        } catch (Exception e) {
          // Any failure, SQL or otherwise, is wrapped so that the task manager reports it through
          // taskFailed.
          throw new TaskException(e);
        }

        return projectNameUnique;

      }

      @Override
      public String getQuery() {
        if (mergeLevel.equals(ProjectMergeLevel.PROJECT_MERGE_LEVEL_CATALOG)) {
          return this.sqlCatalog;
        } else {
          return this.sql;
        }

      }

      @Override
      public String getConnectionName() {
        return selectedObject2.getConnectionName();

      }

    };
    // Trigger task submission
    RaptorTaskManager.getInstance().addTask(this.populateJCombo);
    // The callbacks show failures in an error dialog, log cancellation, and on success fill the
    // combos.
    this.populateJCombo.getDescriptor().addListener(new RaptorTaskAdapter() {
      @Override
      public void taskFailed(final RaptorTaskEvent evt) {
        Runnable r = new Runnable() {
          @Override
          public void run() {
            // The dialog is shown on the event thread; the code runs it directly when already
            // there and queues it otherwise.
            MessageDialog.error(null, evt.getThrowable().getMessage(), Messages.getString("ProjecMergeTaskFailed"), null);
          }
        };
        if (SwingUtilities.isEventDispatchThread()) {
          r.run();
        } else {
          SwingUtilities.invokeLater(r);
        }
      }

      @Override
      public void taskCancelled(RaptorTaskEvent evt) {
        // Cancellation is only logged; the combos stay as they were.
        Logger.severe(this.getClass(), Messages.getString("ProjecMergeTaskCancelled"));
        Logger.severe(this.getClass(), RaptorTaskUtils.getErrorMessage(evt.getThrowable()));
      }

      @Override
      public void taskFinished(RaptorTaskEvent evt) {

        try {
          // getResult may throw InterruptedException or ExecutionException, which are caught
          // below. The combos are filled only when at least one target project exists and the
          // selected project's name is known.
          ArrayList<String[]> result = MigrationMoveToProject.this.populateJCombo.getResult();
          if (result != null && result.size() > 0 && finalRealName != null) {
            // All combo updates are queued on the event thread, because this callback may arrive
            // on a worker thread.
            SwingUtilities.invokeLater(new Runnable() {
              @Override
              public void run() {

                // Fresh lists replace any from an earlier run, so the combo indexes stay aligned
                // with the id lists.
                comboFromConnName = new ArrayList<String>();
                comboFromConnId = new ArrayList<Long>();
                comboToConnName = new ArrayList<String>();
                comboToConnId = new ArrayList<Long>();

                String projTmp = finalRealName;

                jLabelFromProject.setText(projTmp);
                // Collects the selected project's captured connections in row order, so the
                // highest connection id comes first in the From combo.
                for (int i = 0; i < projName.size(); i++) {
                  if (!projName.get(i).equals(finalRealName)) {
                    continue;
                  }
                  if (conType.get(i) == null || conType.equals("")) {
                    comboFromConnName.add(conName.get(i));
                    comboFromConnId.add(conId.get(i));
                  }
                }
                // The combo holds the names only; the ids stay in comboFromConnId at the same
                // positions.
                jComboFromConn.setModel(new DefaultComboBoxModel(comboFromConnName.toArray(new String[comboFromConnName.size()])));

                ArrayList<String> nameStorage = new ArrayList<String>();

                // Preselection example: result [[A, 3], [B, 7], [C, 5]] gives maxId 7 and
                // goodIndex 1, so B is selected. Each id string came from Long.toString and is
                // parsed here as an int.
                int maxId = -1;
                int goodIndex = -1;

                // preselect the project with the highest id
                for (int k = 0; k < result.size(); k++) {
                  nameStorage.add(result.get(k)[0]);
                  if (maxId < Integer.parseInt(result.get(k)[1])) {
                    maxId = Integer.parseInt(result.get(k)[1]);
                    goodIndex = k;
                  }
                }
                jComboToProj.setModel(new DefaultComboBoxModel(nameStorage.toArray(new String[nameStorage.size()])));
                jComboToProj.setSelectedIndex(goodIndex);
                // Fills the To connection combo for the preselected project before the listener
                // exists; the listener repeats this on every later project choice.
                resetToConn();
                jComboToProj.addActionListener(new ActionListener() {
                  public void actionPerformed(ActionEvent e) {
                    resetToConn();
                  }
                });

              }

              // Rebuilds the target connection list for the project now shown in jComboToProj,
              // matching on project name across the row lists, so the ids in comboToConnId follow
              // the new combo model.
              private void resetToConn() {
                String tmpS = (String) jComboToProj.getSelectedItem();

                comboToConnName = new ArrayList<String>();
                comboToConnId = new ArrayList<Long>();
                for (int j = 0; j < projName.size(); j++) {
                  if (!projName.get(j).equals(tmpS)) {
                    continue;
                  }
                  if (conType.get(j) == null || conType.equals("")) {
                    comboToConnName.add(conName.get(j));
                    comboToConnId.add(conId.get(j));
                  }
                }
                jComboToConn.setModel(new DefaultComboBoxModel(comboToConnName.toArray(new String[comboToConnName.size()])));

              }

            });
          }

        } catch (InterruptedException e) {
          Logger.ignore(this.getClass(), e);
        } catch (ExecutionException e) {
          Logger.warn(this.getClass(), e);
        }

      }
    });

    return;

  }



  /**
   * Builds the dialog layout once and returns the same panel on later calls; the argument is not
   * used. Row 0 holds the From heading, rows 1 and 2 the source project and its connection, row 3
   * the To heading, and rows 4 and 5 the target project and connection.
   */
  protected JComponent getOptionsPanel(DBObject valueObject) {

    if (null == this.optionsPanel) {

      this.optionsPanel = GBC.createPanel();
      // The widgets are recreated here, replacing those from the field initialisers. kickOffTask
      // runs after this call in launchReal, so it fills the combos placed on this panel.
      this.jLabelFromProject = new JLabel();
      this.jComboFromConn = new JComboBox();
      this.jComboToProj = new JComboBox();
      this.jComboToConn = new JComboBox();

      // The mnemonic marker is stripped from each label text and applied separately below through
      // setDisplayedMnemonic and setLabelFor.
      JLabel labelConverted = new JLabel(StringUtils.stripMnemonic(Messages.getString("ConnectionTag")));
      JLabel labelConverted2 = new JLabel(StringUtils.stripMnemonic(Messages.getString("ConnectionTag2")));
      JLabel labelConverted3 = new JLabel(StringUtils.stripMnemonic(Messages.getString("ProjectTag2")));

      this.optionsPanel.add(new JLabel(Messages.getString("FromTag")), GBC.gbc(0, 0, 1, 1, GBC.Inset.FIRST_LINE_START_COMP, GBC.Fill.X, GBC.Spring.NONE));
      this.optionsPanel.add(new JLabel(Messages.getString("ProjectTag")), GBC.gbc(0, 1, 1, 1, GBC.Inset.LINE_START_COMP, GBC.Fill.X, GBC.Spring.NONE));

      this.optionsPanel.add(this.jLabelFromProject, GBC.gbc(1, 1, 1, 1, GBC.Inset.LINE_CONTROL2CONTROL_COMP, GBC.Fill.X, GBC.Spring.X));

      this.optionsPanel.add(labelConverted, GBC.gbc(0, 2, 1, 1, GBC.Inset.LINE_START_COMP, GBC.Fill.X, GBC.Spring.NONE));

      this.optionsPanel.add(this.jComboFromConn, GBC.gbc(1, 2, 1, 1, GBC.Inset.LINE_CONTROL2CONTROL_COMP, GBC.Fill.X, GBC.Spring.X));

      this.optionsPanel.add(new JLabel(Messages.getString("ToTag")), GBC.gbc(0, 3, 1, 1, GBC.Inset.LINE_START_COMP, GBC.Fill.X, GBC.Spring.NONE));

      this.optionsPanel.add(labelConverted3, GBC.gbc(0, 4, 1, 1, GBC.Inset.LINE_START_COMP, GBC.Fill.X, GBC.Spring.NONE));
      this.optionsPanel.add(this.jComboToProj, GBC.gbc(1, 4, 1, 1, GBC.Inset.LINE_CONTROL2CONTROL_COMP, GBC.Fill.X, GBC.Spring.X));

      this.optionsPanel.add(labelConverted2, GBC.gbc(0, 5, 1, 1, GBC.Inset.LINE_START_COMP, GBC.Fill.X, GBC.Spring.NONE));
      this.optionsPanel.add(this.jComboToConn, GBC.gbc(1, 5, 1, 1, GBC.Inset.LINE_CONTROL2CONTROL_COMP, GBC.Fill.X, GBC.Spring.X));
      labelConverted.setLabelFor(this.jComboFromConn);
      labelConverted.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(Messages.getString("ConnectionTag")));
      labelConverted2.setLabelFor(this.jComboToConn);
      labelConverted2.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(Messages.getString("ConnectionTag2")));
      labelConverted3.setLabelFor(this.jComboToProj);
      labelConverted3.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(Messages.getString("ProjectTag2")));

    }

    return this.optionsPanel;
  }


  /**
   * Entry point of the action; does nothing when the selected object has no connection.
   */
  @Override
  public void launch() {

    final DBObject selectedObject2 = this.getDBObject(); // the selected project

    if (selectedObject2.getConnection() == null) {
      return;
    }

    // now get the plugin string for this connection
    MigrationMoveToProject mtp = new MigrationMoveToProject();
    // The flow runs on a new instance, so the widgets and row lists it fills belong to that
    // instance and start empty on every launch.
    mtp.validatePlugin(selectedObject2);
    return;
  }


  /**
   * Returns the project name chosen in jComboToProj, or null when nothing is selected.
   */
  @SuppressWarnings("null")
  protected String getSelectedProject() {

    String project = (String) this.jComboToProj.getSelectedItem();
    return project;
  }

  /**
   * Hands the shared row lists to the task by reference, along with the chosen source and target
   * connection ids. The method is protected, so a subclass can return a different task.
   */
  @SuppressWarnings("rawtypes")
  protected DatabaseQueryTask<String> getTask(String project, DBObject selectedObject2, ProjectMergeLevel mergeProjectSupportLevel, PersistenceManager pMan, Long oldConn,
      Long newConn) {

    return new MigrationMoveToProjectTask(conId, projName, pIdArray, conType, minConId, Messages.getString("MoveToProject"), project, selectedObject2, mergeProjectSupportLevel, catId, pMan,
        oldConn, newConn);
  }


  /**
   * Runs a background check that the selected project's capture plugin supports merging; on
   * success, it calls launchReal on the event thread with the plugin's merge level.
   */
  @SuppressWarnings("unchecked")
  private void validatePlugin(DBObject selectedObject2) {

    DatabaseQueryTask validatePlugin = new DatabaseQueryTask<ProjectMergeLevel>(Messages.getString("Name"), IRaptorTaskRunMode.NO_GUI, false, false) {

      @Override
      protected ProjectMergeLevel doWork() throws TaskException {
        Connection conn = null;
        MigrationProjectNode selectedNode = null;
        ProjectMergeLevel pLevel = null;
        try {

          conn = selectedObject2.getConnection();

          // If the lock is refused, the task returns null and taskFinished does nothing, so no
          // dialog appears.
          if (Connections.getInstance().lock(conn)) {
            try {

              if (selectedObject2.getNode() instanceof MigrationProjectNode) {
                selectedNode = (MigrationProjectNode) selectedObject2.getNode();
                String tmp = selectedNode.getMdProject().getObjectName();
              }

              // Only the first captured connection returned for the project is examined; its
              // PLUGIN_ID property names the plugin whose merge level is used.
              if (selectedNode != null) {
                CloseableIterator conns = null;
                try {
                  PersistenceUtility pUtil = PersistenceUtility.getInstance(selectedNode.getPersistenceManager());
                  conns = pUtil.getCapturedConnectionsForProjectId(selectedNode.getMdProject().getKey());
                  if (conns.hasNext()) {
                    MdConnection migrConn = (MdConnection) conns.next();
                    MdConnection tmpConnection = MdConnection.retrieveExistingInstance(selectedNode.getPersistenceManager(), migrConn.getKey());
                    String pluginId = tmpConnection.getProperty("PLUGIN_ID");
                    if (pluginId != null) {
                      MigrationPlugin plugin = MigrationAddin.getPlugin(pluginId);
                      // if capture plugin specifies can support merge of project
                      pLevel = plugin.getMergeProjectSupportLevel();
                    }
                  }
                } finally {
                  if (conns != null) {
                    conns.close();
                  }
                }
              }

              // A missing plugin id, a project with no captured connection, or a plugin with level
              // NONE all end here. The exception is wrapped as a TaskException, and taskFailed
              // shows its message.
              if (pLevel == null || pLevel.equals(ProjectMergeLevel.PROJECT_MERGE_LEVEL_NONE)) {
                throw new Exception(Messages.getString("PluginNotSuitable"));

              }
            } finally {

              // return connection to pool for reuse
              Connections.getInstance().unlock(conn);
            }
          }
        } catch (Exception e) {
          throw new TaskException(e);
        }
        return pLevel;

      }

      @Override
      public String getQuery() {
        // Returns a display name, since this task runs no SQL of its own.
        return Messages.getString("Name");

      }

      @Override
      public String getConnectionName() {
        return selectedObject2.getConnectionName();

      }

    };
    // Trigger task submission
    RaptorTaskManager.getInstance().addTask(validatePlugin);
    validatePlugin.getDescriptor().addListener(new RaptorTaskAdapter() {
      @Override
      public void taskFailed(final RaptorTaskEvent evt) {
        Runnable r = new Runnable() {
          @Override
          public void run() {
            MessageDialog.error(null, evt.getThrowable().getMessage(), Messages.getString("ProjecMergeTaskFailed"), null);
          }
        };
        if (SwingUtilities.isEventDispatchThread()) {
          r.run();
        } else {
          SwingUtilities.invokeLater(r);
        }
      }

      @Override
      public void taskCancelled(RaptorTaskEvent evt) {
        Logger.severe(this.getClass(), Messages.getString("ProjecMergeTaskCancelled"));
        Logger.severe(this.getClass(), RaptorTaskUtils.getErrorMessage(evt.getThrowable()));
      }

      @Override
      public void taskFinished(RaptorTaskEvent evt) {

        try {
          // A null level, as after a refused lock, ends the flow without any message.
          final ProjectMergeLevel result = (ProjectMergeLevel) validatePlugin.getResult();
          if (result != null) {
            Runnable r = new Runnable() {
              @Override
              public void run() {

                launchReal(selectedObject2, result);
              }
            };
            if (SwingUtilities.isEventDispatchThread()) {
              r.run();
            } else {
              SwingUtilities.invokeLater(r);
            }

          }

        } catch (InterruptedException e) {
          Logger.ignore(this.getClass(), e);
        } catch (ExecutionException e) {
          Logger.warn(this.getClass(), e);

        }

      }
    });

  }

  /**
   * Shows the options dialog. If the user confirms with a target project chosen, it submits the
   * move task for the selected source and target connections.
   */
  public void launchReal(DBObject selectedObject2, final ProjectMergeLevel mergeProjectSupportLevel) {

    boolean ok = true;
    final MigrationProjectNode selectedNode;
    JComponent optionsP = getOptionsPanel(selectedObject2);

    if (optionsP != null) {

      JEWTDialog wDlg = OnePageWizardDialogFactory.createJEWTDialog(optionsP, optionsP, Messages.getString("ConnectionToMoveTo"), 7);
      wDlg.setSize(optionsP.getPreferredSize().width + 30, optionsP.getPreferredSize().height + 30);
      wDlg.setDefaultCloseOperation(JEWTDialog.DISPOSE_ON_CLOSE);

      HelpSystem.getHelpSystem().registerTopic(optionsP, "f1_mergemigrprojects_html");
      // The combo task starts before the dialog runs and fills the combos through invokeLater
      // while the dialog is shown.
      kickOffTask(selectedObject2, mergeProjectSupportLevel);
      ok = wDlg.runDialog();

    }
    if (ok == true) {
      String project = getSelectedProject();
      // When there was no target project to offer, the combo is empty and the flow stops here
      // without submitting a task.
      if (project == null || project.equals("")) {
        return;

      }
      selectedNode = (MigrationProjectNode) selectedObject2.getNode();

      // Each id comes from the position of the combo's selection in the matching id list, because
      // the combo models were built from those lists in the same order.
      DatabaseQueryTask<String> exportTask = getTask(project, selectedObject2, mergeProjectSupportLevel, selectedNode.getPersistenceManager(), comboFromConnId.get(jComboFromConn.getSelectedIndex()),
          comboToConnId.get(jComboToConn.getSelectedIndex()));
      getOptionsPanel(selectedObject2);
      exportTask.getDescriptor().addListener(new RaptorTaskAdapter() {
        @Override
        public void taskFailed(final RaptorTaskEvent evt) {
          Runnable r = new Runnable() {
            @Override
            public void run() {
              MessageDialog.error(null, evt.getThrowable().getMessage(), Messages.getString("ProjecMergeTaskFailed"), null);
            }
          };
          if (SwingUtilities.isEventDispatchThread()) {
            r.run();
          } else {
            SwingUtilities.invokeLater(r);
          }
        }

        @Override
        public void taskCancelled(RaptorTaskEvent evt) {
          Logger.severe(this.getClass(), Messages.getString("ProjecMergeTaskCancelled"));
          Logger.severe(this.getClass(), RaptorTaskUtils.getErrorMessage(evt.getThrowable()));
        }

        @Override
        public void taskFinished(RaptorTaskEvent evt) {
          try {
            String result = exportTask.getResult();

            // Only the string OK, which doWork returns when every check passes, leads to the
            // success dialog; any other value is logged.
            if (result != null && result.equals("OK")) {
              Runnable r = new Runnable() {
                @Override
                public void run() {

                  MessageDialog.information(null, Messages.getString("MergeSucceeded"), Messages.getString("MergeSucceeded"), null);

                }
              };
              if (SwingUtilities.isEventDispatchThread()) {
                r.run();
              } else {
                SwingUtilities.invokeLater(r);
              }

            } else
              Logger.severe(this.getClass(), Messages.getString("InvalidReturnValue") + result);

          } catch (InterruptedException e) {
            Logger.ignore(this.getClass(), e);
          } catch (ExecutionException e) {
            Logger.warn(this.getClass(), e);

          }


        }
      });
      RaptorTaskManager.getInstance().addTask(exportTask);

    }

  }

  /**
   * Background task that merges the chosen source connection, and the converted connection derived
   * from it, into the target project's chosen connection and its derived one, at catalog or schema
   * depth. It may then delete the source project. It reads the row lists filled by kickOffTask,
   * which it shares with the action that created it.
   */
  public static class MigrationMoveToProjectTask extends DatabaseQueryTask<String> {

    private DBObject selectedObject2 = null;
    private String destinationProject = null;
    private ArrayList<Long> pIdArray = null;
    private ArrayList<Long> catId = null;
    private ArrayList<Long> conId = null;
    private ArrayList<String> projName = null;

    private ArrayList<String> conType = null;

    private ArrayList<Long> taskMinConId = null;
    /**
     * Name of the selected source project; null when the selected node is not a project node.
     */
    private String realName = null;

    /**
     * Captured connection ids chosen in the dialog; the converted connections derived from them
     * are looked up in doWork.
     */
    private Long fromConnId = null;
    private Long toConnId = null;
    private ProjectMergeLevel mergeLevel;
    private PersistenceManager pMan;


    public MigrationMoveToProjectTask(ArrayList<Long> conId, ArrayList<String> projName, ArrayList<Long> pIdArray, ArrayList<String> conType, ArrayList<Long> taskMinConId, String parentName,
        String destinationProject, DBObject selectedObjectParam, ProjectMergeLevel mergeLevel, ArrayList<Long> catId, PersistenceManager pMan, Long oldConn, Long newConn) {
      super(parentName, IRaptorTaskRunMode.NO_GUI, false, false);
      this.selectedObject2 = selectedObjectParam;
      this.conId = conId;
      this.projName = projName;
      this.conType = conType;
      this.destinationProject = destinationProject;
      this.mergeLevel = mergeLevel;
      this.pMan = pMan;
      this.catId = catId;
      this.pIdArray = pIdArray;
      this.taskMinConId = taskMinConId;

      this.fromConnId = oldConn;
      this.toConnId = newConn;
      if (selectedObjectParam.getNode() instanceof MigrationProjectNode) {
        MigrationProjectNode selectedNode = (MigrationProjectNode) selectedObjectParam.getNode();
        realName = selectedNode.getMdProject().getObjectName();
      }

      setMessage(this.getDescriptor().getName());
    }

    @Override
    public String getConnectionName() {
      return this.selectedObject2.getConnectionName();
    }

    /**
     * Repoints rows of the related repository tables from oldConn to newConn, one statement per
     * table, excluding rows that describe the connection itself. At schema level, rows tied to
     * catalogs are excluded as well. Nothing runs when either id is -1, and no commit happens
     * here; the caller commits or rolls back.
     */
    void mergeIds(PersistenceManager pm, Connection connection, Long oldConn, Long newConn, ProjectMergeLevel mergeLevel) throws SQLException, PersistenceException, NoSuchObjectException {
      // move the rows of the other tables that reference the old connection to the new one
      java.sql.PreparedStatement upstm = null;
      String filterAppendix1 = "";
      String filterAppendix2 = "";
      String filterAppendix3 = "";
      String filterAppendix3a = "";
      try {
        // At schema level the catalogs stay with their connection, so rows referring to
        // MD_CATALOGS are left untouched.
        if (mergeLevel.equals(MigrationPlugin.ProjectMergeLevel.PROJECT_MERGE_LEVEL_SCHEMA)) { 
          filterAppendix1 = " and REF_TYPE != 'MD_CATALOGS' "; 
          filterAppendix2 = " and DERIVED_TYPE != 'MD_CATALOGS' "; 
          filterAppendix3 = " and PARENT_OBJECT_TYPE != 'MD_CATALOGS' and CHILD_OBJECT_TYPE != 'MD_CATALOGS' "; 
          filterAppendix3a = " and PARENT_TYPE != 'MD_CATALOGS' and CHILD_TYPE != 'MD_CATALOGS' "; 
        }
        
        // Each statement has two binds, new id then old id, set by position to match setLong(1,
        // newConn) and setLong(2, oldConn). The PL/SQL block first shifts the source's generation
        // orders past the target's highest: with a target maximum of 5, source orders 0, 1, 2
        // become 6, 7, 8. With no target rows, they keep their values.
        String[] sqlArr = {"update MD_ADDITIONAL_PROPERTIES set CONNECTION_ID_FK=:thenewid where CONNECTION_ID_FK=:theoldid and REF_TYPE!='MD_CONNECTIONS' "+filterAppendix1,
                           "update MD_MIGR_DEPENDENCY set CONNECTION_ID_FK=:thenewid where CONNECTION_ID_FK=:theoldid " + " and PARENT_OBJECT_TYPE != 'MD_CONNECTIONS' and CHILD_OBJECT_TYPE != 'MD_CONNECTIONS' " +filterAppendix3,
                           "update MD_MIGR_PARAMETER set CONNECTION_ID_FK=:thenewid where CONNECTION_ID_FK=:theoldid",
                           "update MD_MIGR_WEAKDEP set CONNECTION_ID_FK=:thenewid where CONNECTION_ID_FK=:theoldid and PARENT_TYPE != 'MD_CONNECTIONS' and CHILD_TYPE != 'MD_CONNECTIONS' "+ filterAppendix3a,
                           "update MIGRLOG set CONNECTION_ID_FK=:thenewid where CONNECTION_ID_FK=:theoldid",
                           "DECLARE \n"+
                            "  innew NUMBER:=:thenewid; \n"+
                           "  inold NUMBER:=:theoldid; \n"+
                            "  maxexisting NUMBER:=-1; \n"+
                           "BEGIN \n"+
                            "  select max (generation_order) into maxexisting from migr_generation_order o where o.connection_id_fk=innew; \n"+
                           "  if (maxexisting is not null) then \n"+
                            "    update migr_generation_order set generation_order = generation_order + maxexisting + 1 where connection_id_fk=inold; \n"+
                           "  end if; \n"+
                            "  update migr_generation_order set CONNECTION_ID_FK=innew where CONNECTION_ID_FK=inold; \n"+
                          "END;",
                          "update MD_DERIVATIVES set DERIVED_CONNECTION_ID_FK=:thenewid where DERIVED_CONNECTION_ID_FK=:theoldid and DERIVED_TYPE != 'MD_CONNECTIONS' "+filterAppendix2  
                           };
        // The id check sits inside the loop, so with a -1 id every statement is skipped.
        for (String s : sqlArr) {        
          if (newConn != -1 && oldConn != -1) {
            upstm = connection.prepareStatement(s);
            upstm.setLong(1, newConn);
            upstm.setLong(2, oldConn);
            upstm.execute();
            upstm.close();
          }
        }
        if (mergeLevel.equals(MigrationPlugin.ProjectMergeLevel.PROJECT_MERGE_LEVEL_SCHEMA)) {
        }
      } finally {
        // release statement resources
        if (upstm != null) {
          try {
            upstm.close();
          } catch (SQLException sx) {
            Logger.warn(this.getClass(), sx);
          }
        }

      }
    }


    /**
     * Picks the four connections to work on, checks them, moves catalogs or schemas, repoints
     * related rows, and commits only when both the captured and the converted sides were merged.
     * Returns OK on success; every failure is thrown as a TaskException.
     */
    @Override
    public String doWork() throws TaskException {
      String retVal = "NOT OK";
      try {
        Long notconverteddestinationId = new Long(-1);
        Long notconvertedsourceId = new Long(-1);
        Long converteddestinationId = new Long(-1);
        Long convertedsourceId = new Long(-1);
        Long notconvertedCatId = new Long(-1);
        Long notconvertedCatIdSource = new Long(-1);
        Long convertedCatIdTarg = new Long(-1);
        Long convertedCatIdSource = new Long(-1);

        Long projectId = new Long(-1); // not currently used 
        Long projectIdFrom = new Long(-1);
        Long projectIdConvertedFrom = new Long(-1);

        Long minnotconverteddestinationId = new Long(-1);
        Long minnotconvertedsourceId = new Long(-1);
        Long minconverteddestinationId = new Long(-1);
        Long minconvertedsourceId = new Long(-1);

        Long maxnotconverteddestinationId = new Long(-1);
        Long maxnotconvertedsourceId = new Long(-1);
        Long maxconverteddestinationId = new Long(-1);
        Long maxconvertedsourceId = new Long(-1);

        // 1: not converted connections merged, 2: converted connections merged, 4 added on error
        int success = 0;

        // Sorts each row into one of four groups: target captured, target converted, source
        // captured or source converted. For each group it keeps the highest id with its project
        // and catalog, and the lowest id. Example: source captured ids 12 and 9 give max 12 and
        // min 9.
        for (int k = 0; k < conId.size(); k++) {
          // do comparisons
          if (projName.get(k).equals(destinationProject) && (conType.get(k) == null || conType.get(k).equals(""))) {

            if (conId.get(k) > maxnotconverteddestinationId || maxnotconverteddestinationId == -1) {

              maxnotconverteddestinationId = conId.get(k);
              notconverteddestinationId = conId.get(k);
              projectId = pIdArray.get(k);
              notconvertedCatId = catId.get(k);
            }
            if (conId.get(k) < minnotconverteddestinationId || minnotconverteddestinationId == -1) {
              minnotconverteddestinationId = conId.get(k);
            }

          } else if (projName.get(k).equals(destinationProject) && conType.get(k) != null && conType.get(k).equals("CONVERTED")) { // users only see normal connections

            if (conId.get(k) > maxconverteddestinationId || maxconverteddestinationId == -1) {
              maxconverteddestinationId = conId.get(k);
              converteddestinationId = conId.get(k);
              projectId = pIdArray.get(k);
              convertedCatIdTarg = catId.get(k);
            }
            if (conId.get(k) < minconverteddestinationId || minconverteddestinationId == -1) {
              minconverteddestinationId = conId.get(k);
            }


          } else if (projName.get(k).equals(realName) && (conType.get(k) == null || conType.get(k).equals(""))) {

            if (conId.get(k) > maxnotconvertedsourceId || maxnotconvertedsourceId == -1) {

              maxnotconvertedsourceId = conId.get(k);
              notconvertedsourceId = conId.get(k);
              projectIdFrom = pIdArray.get(k);
              notconvertedCatIdSource = catId.get(k);
            }
            if (conId.get(k) < minnotconvertedsourceId || minnotconvertedsourceId == -1) {
              minnotconvertedsourceId = conId.get(k);
            }

          } else if (projName.get(k).equals(realName) && conType.get(k) != null && conType.get(k).equals("CONVERTED")) {

            if (conId.get(k) > maxconvertedsourceId || maxconvertedsourceId == -1) {
              maxconvertedsourceId = conId.get(k);
              convertedsourceId = conId.get(k);
              projectIdConvertedFrom = pIdArray.get(k);
              convertedCatIdSource = catId.get(k);
            }
            if (conId.get(k) < minconvertedsourceId || minconvertedsourceId == -1) {
              minconvertedsourceId = conId.get(k);
            }

          }



        }
        // True when one connection fell in the group, since max and min then hold the same list
        // element; these flags decide whether the source project may be deleted.
        boolean oneDestinationConnLeft = maxnotconverteddestinationId == minnotconverteddestinationId ? true : false;
        boolean oneDestinationConnLeftConv = maxconverteddestinationId == minconverteddestinationId ? true : false;
        boolean oneSourceConnLeft = maxnotconvertedsourceId == minnotconvertedsourceId ? true : false;
        boolean oneSourceConnLeftConv = maxconvertedsourceId == minconvertedsourceId ? true : false;

        // Every group must hold at least one connection and both chosen ids must be set; otherwise
        // the task fails before the connection is locked.
        if (maxnotconverteddestinationId.longValue() == -1 || maxconverteddestinationId.longValue() == -1 || maxnotconvertedsourceId.longValue() == -1 || maxconvertedsourceId.longValue() == -1 ||
            fromConnId == null || fromConnId.longValue() == -1 || toConnId == null || toConnId.longValue() == -1) {
          throw new Exception(Messages.getString("MissingInformation"));

        }
        PreparedStatement upstm = null;
        ResultSet rs = null;


        Connection conn = null;
        conn = selectedObject2.getConnection();

        // If the lock is refused, nothing is merged, success stays 0, and the final check below
        // fails the task.
        if (Connections.getInstance().lock(conn)) {

          try {
            long derIdSrc = -1;
            long derIdDest = -1;

            // Finds the converted connection derived from a captured one. A missing row leaves -1,
            // and SQL NULL reads as 0; both are rejected.
            String query = "Select derived_id from md_derivatives where src_id=:1 and DERIVED_TYPE='MD_CONNECTIONS' and src_id!=derived_id";
            try {
              upstm = selectedObject2.getConnection().prepareStatement(query);
              upstm.setLong(1, fromConnId);
              rs = upstm.executeQuery();
              if (rs.next()) {
                derIdSrc = rs.getLong(1);
              }
              if (derIdSrc == 0 || derIdSrc == -1) {
                throw new Exception(Messages.getString("LatestCapturedDestination"));
              }

              rs.close();
              upstm.close();
              upstm = selectedObject2.getConnection().prepareStatement(query);
              upstm.setLong(1, toConnId);
              rs = upstm.executeQuery();
              if (rs.next()) {
                derIdDest = rs.getLong(1);
              }
              if (derIdDest == 0 || derIdDest == -1) {
                throw new Exception(Messages.getString("LatestCapturedSource"));
              }

              // test that the plugins are the same
              // by getting the connection for the fromConn and toConn
              MdConnection tmpFromConn = MdConnection.retrieveExistingInstance(this.pMan, new DBObjectId(this.toConnId));
              MdConnection toConn = MdConnection.retrieveExistingInstance(this.pMan, new DBObjectId(this.fromConnId));
              String fromPluginString = tmpFromConn.getProperty("PLUGIN_ID");
              String toPluginString = toConn.getProperty("PLUGIN_ID");
              // A missing PLUGIN_ID on either connection fails the same way as a mismatch.
              if (fromPluginString == null || toPluginString == null || !fromPluginString.equals(toPluginString)) {
                throw new Exception(Messages.getString("PluginTypes"));
              }


              // reset items
              for (int p = 0; p < conId.size(); p++) {

                // The first loop's picks are replaced by the user's chosen connections and their
                // derived ones, each with its own project and catalog id. A group keeps its
                // first-loop values if its id is not among the rows.
                if (conId.get(p).equals(toConnId)) {
                  notconverteddestinationId = conId.get(p);
                  projectId = pIdArray.get(p);
                  notconvertedCatId = catId.get(p);
                } else if (conId.get(p).equals(derIdDest)) {
                  converteddestinationId = conId.get(p);
                  projectId = pIdArray.get(p);
                  convertedCatIdTarg = catId.get(p);
                } else if (conId.get(p).equals(fromConnId)) {
                  notconvertedsourceId = conId.get(p);
                  projectIdFrom = pIdArray.get(p);
                  notconvertedCatIdSource = catId.get(p);
                } else if (conId.get(p).equals(derIdSrc)) {
                  convertedsourceId = conId.get(p);
                  projectIdConvertedFrom = pIdArray.get(p);
                  convertedCatIdSource = catId.get(p);
                }

              }

            } catch (SQLException e) {
              Logger.severe(this.getClass(), e);
              throw e;
            } finally {
              // release statement resources
              if (rs != null) {
                try {
                  rs.close();
                } catch (SQLException sx) {
                  Logger.warn(this.getClass(), sx);
                }
              }
              if (upstm != null) {
                try {
                  upstm.close();
                } catch (SQLException sx) {
                  Logger.warn(this.getClass(), sx);
                }
              }
            }


            // Ends the transaction opened by the lookups, so the final commit or rollback covers
            // only the merge statements.
            selectedObject2.getConnection().commit();

            // try to update connection ids here
            if (this.mergeLevel.equals(MigrationPlugin.ProjectMergeLevel.PROJECT_MERGE_LEVEL_CATALOG)) {

              // Catalog level moves every catalog of the source connection under the target
              // connection, then mergeIds carries the related rows over. success gets 1 for the
              // captured side and 2 more for the converted side, so 3 means both merged.
              if (notconverteddestinationId != -1 && notconvertedsourceId != -1) {
                String upString = "UPDATE md_catalogs c " + " SET c.connection_id_fk  = (:notconverteddestination) " + " WHERE c.connection_id_fk= (:notconvertedsource)";
                upstm = selectedObject2.getConnection().prepareStatement(upString);
                upstm.setLong(1, notconverteddestinationId.longValue());
                upstm.setLong(2, notconvertedsourceId.longValue());
                upstm.execute();
                MdConnection.retrieveExistingInstance(this.pMan, new DBObjectId(notconvertedsourceId)).getProjectId();
                mergeIds(this.pMan, selectedObject2.getConnection(), notconvertedsourceId, notconverteddestinationId, mergeLevel);

                success = 1;
                if (upstm != null) {
                  try {
                    upstm.close();
                  } catch (SQLException sx) {
                    Logger.warn(this.getClass(), sx);

                  }
                }
              } else {
                Logger.warn(this.getClass(), Messages.getString("CapturerNotOk"));

              }
              // The converted pair is handled on its own, so either pair may merge while the other
              // is skipped with a warning.
              if (converteddestinationId != -1 && convertedsourceId != -1) {
                String upString = "UPDATE md_catalogs c " + " SET c.connection_id_fk  = (:converteddestination) " + " WHERE c.connection_id_fk= (:convertedsource)";
                upstm = selectedObject2.getConnection().prepareStatement(upString);
                upstm.setLong(1, converteddestinationId.longValue());
                upstm.setLong(2, convertedsourceId.longValue());
                MdConnection.retrieveExistingInstance(this.pMan, new DBObjectId(convertedsourceId)).getProjectId();
                upstm.execute();
                mergeIds(this.pMan, selectedObject2.getConnection(), convertedsourceId, converteddestinationId, mergeLevel);
                success += 2;
                if (upstm != null) {
                  try {
                    upstm.close();
                  } catch (SQLException sx) {
                    Logger.warn(this.getClass(), sx);

                  }
                }

              } else {
                Logger.warn(this.getClass(), Messages.getString("ConvertedNotOk"));
              }
            } else if (this.mergeLevel.equals(MigrationPlugin.ProjectMergeLevel.PROJECT_MERGE_LEVEL_SCHEMA)) {
              // move the schemas of the source catalog to the destination catalog
              if (notconverteddestinationId != -1 && notconvertedsourceId != -1 && notconvertedCatId != 0 && notconvertedCatIdSource != 0) {
                String updString = "UPDATE md_schemas s " + " SET s.catalog_id_fk  = (:notconvertedCatdestination) " + " WHERE s.catalog_id_fk= (:notconvertedCatsource)";
                upstm = selectedObject2.getConnection().prepareStatement(updString);
                upstm.setLong(1, notconvertedCatId.longValue());
                upstm.setLong(2, notconvertedCatIdSource.longValue());
                upstm.execute();
                mergeIds(this.pMan, selectedObject2.getConnection(), notconvertedsourceId, notconverteddestinationId, mergeLevel);

                success = 1;
                if (upstm != null) {
                  try {
                    upstm.close();
                  } catch (SQLException sx) {
                    Logger.warn(this.getClass(), sx);

                  }
                }
              } else {
                Logger.warn(this.getClass(), Messages.getString("CapturerNotOk"));

              }
              if (converteddestinationId != -1 && convertedsourceId != -1 && convertedCatIdTarg != 0 && convertedCatIdSource != 0) {
                String updString = "UPDATE md_schemas s " + " SET s.catalog_id_fk  = (:convertedCatdestination) " + " WHERE s.catalog_id_fk= (:convertedCatsource)";
                upstm = selectedObject2.getConnection().prepareStatement(updString);
                upstm.setLong(1, convertedCatIdTarg.longValue());
                upstm.setLong(2, convertedCatIdSource.longValue());
                upstm.execute();
                mergeIds(this.pMan, selectedObject2.getConnection(), convertedsourceId, converteddestinationId, mergeLevel);
                success += 2;
                if (upstm != null) {
                  try {
                    upstm.close();
                  } catch (SQLException sx) {
                    Logger.warn(this.getClass(), sx);

                  }
                }
              } else {
                Logger.warn(this.getClass(), Messages.getString("ConvertedNotOk"));
              }
            }



            // delete the source project if its last connections were merged
            if ((success == 3 && oneSourceConnLeft && oneSourceConnLeftConv || success == 1 && oneSourceConnLeft && !oneSourceConnLeftConv || success == 2 && !oneSourceConnLeft && oneSourceConnLeftConv)
                && success == 3 && projectIdConvertedFrom.equals(projectIdFrom)) {

              MigrationProjectNode pNode = (MigrationProjectNode) selectedObject2.getNode();
              long countChildren = -1;

              // check number of application to the project of the source ; if this is 0 then delete the source project
              ResultSet rs2 = null;
              PreparedStatement upstm2 = null;
              try {
                // The project is deleted only when it has no rows in md_applications.
                upstm2 = selectedObject2.getConnection().prepareStatement("select count(*) from md_applications where project_id_fk = :1");
                upstm2.setLong(1, projectIdConvertedFrom.longValue());

                rs2 = upstm2.executeQuery();
                if (rs2.next()) {
                  countChildren = rs2.getLong(1);
                }
              } finally {
                if (rs2 != null) {
                  try {
                    rs2.close();
                  } catch (SQLException sx) {
                    Logger.warn(this.getClass(), sx);
                  }
                }
                if (upstm2 != null) {
                  try {
                    upstm2.close();
                  } catch (SQLException sx) {
                    Logger.warn(this.getClass(), sx);
                  }
                }
              }
              // countChildren stays -1 when the count query returns no row, which keeps the
              // project.
              if (countChildren == 0) {

                // Both source connections are deleted through the persistence manager before the
                // project itself, and the project deletion is committed right away.
                MdConnection tmpSrcConn = MdConnection.retrieveExistingInstance(this.pMan, new DBObjectId(notconvertedsourceId));
                tmpSrcConn.delete(this.pMan);
                tmpSrcConn = MdConnection.retrieveExistingInstance(this.pMan, new DBObjectId(convertedsourceId));
                tmpSrcConn.delete(this.pMan);

                pNode.getPersistableObject().delete(pNode.getPersistenceManager());
                pNode.getPersistenceManager().commit();
              }
            }

            // Only a full merge of both sides is committed and a partial one is rolled back, while
            // pMan is committed in both cases.
            if (success == 3) {
              selectedObject2.getConnection().commit();
            } else {
              selectedObject2.getConnection().rollback();
            }
            this.pMan.commit();


          } catch (Exception e) {

            // Adds the error bit to success before the exception is rethrown and then wrapped
            // below.
            success += 4;
            Logger.warn(this.getClass(), e);
            throw e;
          } finally {
            // release statement resources
            if (upstm != null) {
              try {
                upstm.close();
              } catch (SQLException sx) {
                Logger.warn(this.getClass(), sx);

              }
            }

            try {
              selectedObject2.getConnection().rollback(); // undo any uncommitted operation
            } catch (SQLException sx) {
              Logger.severe(this.getClass(), sx);
            }

            // return connection to pool for reuse
            Connections.getInstance().unlock(selectedObject2.getConnection());

            try {
              // The navigator refresh of the project's parent runs on the event thread whether the
              // task succeeded or failed.
              Runnable r = new Runnable() {
                @Override
                public void run() {

                  MigrationProjectNode pNode = (MigrationProjectNode) selectedObject2.getNode();

                  MigrationProjectNavigatorManager.getInstance().refreshElement(pNode.getParentElement());
                }
              };
              if (SwingUtilities.isEventDispatchThread()) {
                r.run();
              } else {
                SwingUtilities.invokeLater(r);

              }

            } catch (Exception e) {
              Logger.severe(this.getClass(), e);
            }

          }

        }
        // At schema level, a missing catalog on either side of an otherwise ready pair is logged
        // as NoCatalog and makes the check below fail the task.
        boolean doHarderMerge = false;
        if (this.mergeLevel.equals(MigrationPlugin.ProjectMergeLevel.PROJECT_MERGE_LEVEL_SCHEMA)) {
          if (notconverteddestinationId != -1 && notconvertedsourceId != -1 && (notconvertedCatId == 0 || notconvertedCatIdSource == 0)) {
            doHarderMerge = true;
          }
          if (converteddestinationId != -1 && convertedsourceId != -1 && (convertedCatIdTarg == 0 || convertedCatIdSource == 0)) {
            doHarderMerge = true;
          }
          if (doHarderMerge) {
            Logger.warn(this.getClass(), Messages.getString("NoCatalog"));
          }
        }
        // Throws when the merge was incomplete or hit a missing catalog, unless the side left
        // unmerged had no usable ids. Example: success 3 without doHarderMerge passes; success 1
        // with both converted ids set throws; success 1 with a converted id of -1 passes.
        if ((doHarderMerge || success != 3) && (success != 1 || (converteddestinationId != -1 && convertedsourceId != -1)) && (success != 2 || (notconverteddestinationId != -1 && notconvertedsourceId != -1)) &&
            (success != 0 || (converteddestinationId != -1 && convertedsourceId != -1) || (notconverteddestinationId != -1 && notconvertedsourceId != -1))) {
          throw new Exception(Messages.getString("ProjecMergeTaskFailed"));
        }
        retVal = "OK";
      } catch (Exception e) {
        throw new TaskException(e);
      }

      return retVal;
    };

    @Override
    public String getQuery() {
      // Returns a message text rather than one SQL statement, since doWork runs several.
      return Messages.getString("UpdateQuery");
    }


  };


}
