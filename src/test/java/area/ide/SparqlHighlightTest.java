package area.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import oracle.dbtools.rdfgraph.sparql.editor.SPARQLHighlightAddin;
import oracle.ide.Ide;
import oracle.ide.IdeHost;
import oracle.javatools.editor.FileOverviewMargin;

/** The RDF graph extension's SPARQL highlight styles, made by its addin as the IDE host starts it (186's manifest). */
class SparqlHighlightTest {
  @Test
  void theHostStartsTheSparqlHighlightAddin() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    if (Ide.getMainWindow() == null) {
      Path home = Files.createTempDirectory("ide-sparql");
      System.setProperty("ide.system.dir", home.resolve("system").toString());
      System.setProperty("ide.work.dir", home.toString());
      System.setProperty("ide.exit.noHalt", "true");
      SwingUtilities.invokeAndWait(IdeHost::start);
    }
    assertNotNull(SPARQLHighlightAddin.getErrorHighlightStyle(), "the addin ran");
    assertEquals(Color.MAGENTA, FileOverviewMargin.getMarkColor("COMPILED_WITH_ERROR"));
    assertEquals(Color.ORANGE, FileOverviewMargin.getMarkColor("COMPILED_WITH_WARNING"));
  }
}
