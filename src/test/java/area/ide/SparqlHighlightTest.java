package area.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import oracle.dbtools.common.jdbc.ora.emulator.OracleEmulator;
import oracle.dbtools.rdfgraph.dbobjects.RDFModel;
import oracle.dbtools.rdfgraph.sparql.editor.SPARQLHighlightAddin;
import oracle.dbtools.rdfgraph.ui.RDFGraphDockableFactory;
import oracle.dbtools.rdfgraph.ui.SPARQLDockableWindow;
import oracle.ide.Ide;
import oracle.ide.IdeHost;
import oracle.ide.docking.DockStation;
import oracle.ide.docking.Dockable;
import oracle.ide.layout.ViewId;
import oracle.javatools.db.DBObjectCriteria;
import oracle.javatools.db.DBObjectLister;
import oracle.javatools.db.extension.DBObjectRegistry;
import oracle.javatools.db.ora.OracleDatabaseImpl;
import oracle.javatools.editor.FileOverviewMargin;

/** The RDF graph extension's SPARQL highlight styles, made by its addin as the IDE host starts it (186's manifest). */
class SparqlHighlightTest {
  private static void startHost() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    if (Ide.getMainWindow() == null) {
      Path home = Files.createTempDirectory("ide-sparql");
      System.setProperty("ide.system.dir", home.resolve("system").toString());
      System.setProperty("ide.work.dir", home.toString());
      System.setProperty("ide.exit.noHalt", "true");
      SwingUtilities.invokeAndWait(IdeHost::start);
    }
  }

  /** RdfgraphAddin, started by the host, registers the RDF model type: its lister finds the models in
   *  all_tables of the program's own database (the emulator has no such view: the test makes it). The
   *  SPARQL window opens from its manifest's factory. */
  @Test
  void theHostStartsTheRdfGraphAddin() throws Exception {
    startHost();
    try (Connection conn = DriverManager.getConnection(OracleEmulator.url());
        Statement st = conn.createStatement()) {
      st.executeUpdate("create table all_tables (owner varchar(30), table_name varchar(30))");
      try {
        st.executeUpdate("insert into all_tables values ('SCOTT', 'FAMILY')");
        st.executeUpdate("insert into all_tables values ('HR', 'FAMILY')");
        DBObjectLister lister = DBObjectRegistry.getInstance().createLister(RDFModel.TYPE, "Oracle Database", 190,
            new OracleDatabaseImpl(conn));
        List<String> found = new ArrayList<>();
        for (DBObjectLister.ObjectInfo info : lister.listObjects(new DBObjectCriteria<>("SCOTT", "FAMILY"))) {
          found.add(info.getType() + " " + info.getSchema().getName() + "." + info.getName());
        }
        assertEquals(List.of("RDFModel SCOTT.FAMILY"), found);
      } finally {
        st.executeUpdate("drop table all_tables");
      }
    }
    Dockable window = DockStation.getDockStation().getDockableFactory(RDFGraphDockableFactory.VIEW_TYPE)
        .getDockable(new ViewId(SPARQLDockableWindow.getViewId()));
    assertEquals(1, DockStation.getDockStation().getDockableStatus(window));
    assertEquals("SPARQL", ((TitledBorder) ((JPanel) window.getGUI()).getBorder()).getTitle());
  }

  @Test
  void theHostStartsTheSparqlHighlightAddin() throws Exception {
    startHost();
    assertNotNull(SPARQLHighlightAddin.getErrorHighlightStyle(), "the addin ran");
    assertEquals(Color.MAGENTA, FileOverviewMargin.getMarkColor("COMPILED_WITH_ERROR"));
    assertEquals(Color.ORANGE, FileOverviewMargin.getMarkColor("COMPILED_WITH_WARNING"));
  }
}
