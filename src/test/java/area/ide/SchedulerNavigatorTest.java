package area.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Statement;
import java.util.List;
import java.util.Properties;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.dbtools.raptor.controls.grid.RaptorGridTable;
import oracle.dbtools.raptor.controls.grid.ResultSetTable;
import oracle.dbtools.raptor.navigator.db.DBNavigatorWindow;
import oracle.dbtools.raptor.navigator.model.NavigatorTree;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.raptor.oviewer.base.ViewerEditorAddin;
import oracle.dbtools.raptor.standalone.RaptorContextSupport;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.scheduler.dbobjects.SCHChain;
import oracle.dbtools.scheduler.dbobjects.SCHNewJob;
import oracle.dbtools.scheduler.reportactions.SchedulerReportAction;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.IdeHost;
import oracle.ide.IdeMainWindow;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.IdeAction;
import oracle.javatools.db.extension.DBObjectRegistry;

/**
 * The scheduler extension under the IDE host: its addin, and its folder of a connection in the
 * database navigator (193's navigator definition), over the emulator with the dictionary views the
 * test makes; needs a display.
 */
class SchedulerNavigatorTest {
  static IdeMainWindow window;

  @BeforeAll
  static void start() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    Path home = Files.createTempDirectory("ide-sched");
    Properties p = new Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("emulator-sched", p);
    DBNavigatorWindow.setContextSupportClass(RaptorContextSupport.class);
    SwingUtilities.invokeAndWait(() -> {
      window = Ide.getMainWindow();
      if (window == null) {
        System.setProperty("ide.system.dir", home.resolve("system").toString());
        System.setProperty("ide.work.dir", home.toString());
        System.setProperty("ide.exit.noHalt", "true");
        window = IdeHost.start();
      }
    });
  }

  /** The host starts the scheduler addin from 193's manifest: the scheduler's types, the chain's viewer tab. */
  @Test
  void theHostStartsTheSchedulerAddin() {
    assertEquals(SCHNewJob.class, DBObjectRegistry.getInstance().getObjectClass(SCHNewJob.TYPE));
    assertTrue(ViewerEditorAddin.hasViewer(SCHChain.TYPE));
  }

  /** The grid's item of the scheduler addin: Run Job on a row that names a job, nothing on others. */
  @Test
  void aGridRowOfAJobOffersRunJob() throws Exception {
    ResultSetTable grid = new ResultSetTable() {
      public String getConnectionName() {
        return "emulator-sched";
      }
    };
    ContextMenu menu = new ContextMenu();
    menu.addContextMenuListener(SchedulerReportAction.getInstance());
    Context context = new Context();
    RaptorGridTable.setRaptorGridTable(context, grid);
    SwingUtilities.invokeAndWait(() -> {
      grid.setModel(new DefaultTableModel(new Object[][] { { "SCOTT", "NIGHTLY" } }, new Object[] { "OWNER", "JOB_NAME" }));
      grid.setRowSelectionInterval(0, 0);
      menu.prepareShow(context);
    });
    assertEquals("Run Job...", ((JMenuItem) menu.getGUI().getComponent(0)).getText());
    SwingUtilities.invokeAndWait(() -> {
      grid.setModel(new DefaultTableModel(new Object[][] { { "SCOTT", "T1" } }, new Object[] { "OWNER", "TABLE_NAME" }));
      grid.setRowSelectionInterval(0, 0);
      menu.prepareShow(context);
    });
    assertEquals(0, menu.getGUI().getComponentCount());
  }

  /** The labels of the rows under the folder row labelled label, once the folder is expanded. */
  static List<String> objects(NavigatorTree tree, NavigatorTreeNode parent, String label) throws Exception {
    NavigatorTreeNode folder = NavigatorTest.child(tree, parent, label);
    assertNotNull(folder, label + " in " + NavigatorTest.labels(parent));
    NavigatorTest.child(tree, folder, "");
    return NavigatorTest.labels(folder);
  }

  @Test
  void theSchedulerFolderListsTheSchemasJobsAndProgramsAndReportsAMissingView() throws Exception {
    try (Statement s = Connections.getInstance().getConnection("emulator-sched").createStatement()) {
      String user = s.getConnection().getMetaData().getUserName();
      s.executeUpdate("create table all_scheduler_jobs (owner varchar(30), job_name varchar(30))");
      s.executeUpdate("create table all_scheduler_programs (owner varchar(30), program_name varchar(30))");
      try {
        s.executeUpdate("insert into all_scheduler_jobs values ('" + user + "', 'NIGHTLY'), ('OTHER', 'HOURLY')");
        s.executeUpdate("insert into all_scheduler_programs values ('" + user + "', 'PURGE')");
        SwingUtilities.invokeAndWait(IdeAction.find(Ide.findCmdID("DatabaseNavigator.SHOW_NAVIGATOR"))::performAction);
        NavigatorTree tree = ((DBNavigatorWindow) window.getLastActiveView()).getTree();
        NavigatorTreeNode root = (NavigatorTreeNode) tree.getModel().getRoot();
        NavigatorTreeNode conn = NavigatorTest.child(tree, root, "emulator-sched");
        assertNotNull(conn, "connection listed: " + NavigatorTest.labels(root));
        NavigatorTreeNode scheduler = NavigatorTest.child(tree, conn, "Scheduler");
        assertNotNull(scheduler, "folders of the connection: " + NavigatorTest.labels(conn));
        assertEquals(List.of("NIGHTLY"), objects(tree, scheduler, "Jobs"));
        assertEquals(List.of("PURGE"), objects(tree, scheduler, "Programs"));
        // The emulator has no schedules view: the folder stays empty (the refusal is logged).
        assertEquals(List.of(), objects(tree, scheduler, "Schedules"));
      } finally {
        s.executeUpdate("drop table all_scheduler_jobs");
        s.executeUpdate("drop table all_scheduler_programs");
      }
    }
  }
}
