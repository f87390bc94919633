/*
 * Runs MetadataXML2HTMLDoc as a separate JVM with the test's class path, inside a temporary
 * working directory laid out the way the tool reads it. The two XSL sheets are copied from the
 * source tree into src/oracle/dbtools/crest/util, and the class XML files are written to
 * ide/datamodeler/xmlmetadata. The tool writes list.html, details.html and index.html into the doc
 * folder there, and the tests read them back. The first test checks the link in the list and that
 * the parent's section in the details page lists its subclass; the second checks the same with
 * names outside ASCII.
 */
package area.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

/** The data modeler's metadata documentation tool: its XSL pages turn the model classes' XML into HTML. */
class MetadataDocTest {
  @Test
  void metadataXmlBecomesListAndDetailsPages() throws Exception {
    Path dir = Files.createTempDirectory("metadata-doc");
    Path util = dir.resolve("src/oracle/dbtools/crest/util");
    Files.createDirectories(util);
    // This path is relative to the directory the tests run in, so the tests must start in the
    // folder that holds 090_crest.
    Path sources = Paths.get("090_crest/src/oracle/dbtools/crest/util");
    for (String xsl : new String[] { "metadata_list.xsl", "metadata_details.xsl" }) {
      Files.copy(sources.resolve(xsl), util.resolve(xsl));
    }
    // The doc folder is created before the run, and the tool writes its pages into it.
    Path xml = dir.resolve("ide/datamodeler/xmlmetadata");
    Files.createDirectories(xml.resolve("doc"));
    // Table's parentClass names ContainerObject, which has its own file, so the details page has a
    // ContainerObject section that can link to Table.
    Files.writeString(xml.resolve("Table.xml"),
        "<oracle.dbtools.crest.model.design.relational.Table parentClass=\"oracle.dbtools.crest.model.design.ContainerObject\">\n"
            + "  <property name=\"columns\" type=\"Column[]\" description=\"The columns\"/>\n"
            + "</oracle.dbtools.crest.model.design.relational.Table>\n");
    Files.writeString(xml.resolve("ContainerObject.xml"),
        "<oracle.dbtools.crest.model.design.ContainerObject parentClass=\"oracle.dbtools.crest.model.design.DesignObject\">\n"
            + "</oracle.dbtools.crest.model.design.ContainerObject>\n");
    // Output and errors go to out.txt in the working directory. With a file instead of a pipe, the
    // child process cannot block on a full output buffer while waitFor waits.
    Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
        System.getProperty("java.class.path"), "oracle.dbtools.crest.util.MetadataXML2HTMLDoc")
        .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("out.txt").toFile()).start();
    assertEquals(0, p.waitFor());
    assertTrue(Files.readString(dir.resolve("out.txt")).contains("Completed."));
    String list = Files.readString(xml.resolve("doc/list.html"));
    assertTrue(list.contains("<a href=\"details.html#oracle.dbtools.crest.model.design.relational.Table\" target=\"details\">Table</a>"), list);
    String details = Files.readString(xml.resolve("doc/details.html"));
    // the parent's part lists the class derived from it
    int parent = details.indexOf("<a name=\"oracle.dbtools.crest.model.design.ContainerObject\">");
    // The subclass link must appear after the parent's anchor, inside the text that follows the
    // parent's section heading.
    int sub = details.indexOf("<a href=\"#oracle.dbtools.crest.model.design.relational.Table\">Table</a>");
    assertTrue(parent >= 0 && sub > parent, details);
    // Each property is shown as a table row holding its name and its type.
    assertTrue(details.contains("<td>columns</td><td>Column[]</td>"), details);
    assertTrue(new File(xml.toFile(), "doc/index.html").isFile());
  }

  /** A parent class named with letters past ASCII lists its subclass (the anchor read back was percent-encoded, matching no parent). */
  @Test
  void aParentNamedPastAsciiListsItsSubclass() throws Exception {
    Path dir = Files.createTempDirectory("metadata-doc");
    Path util = dir.resolve("src/oracle/dbtools/crest/util");
    Files.createDirectories(util);
    for (String xsl : new String[] { "metadata_list.xsl", "metadata_details.xsl" }) {
      Files.copy(Paths.get("090_crest/src/oracle/dbtools/crest/util").resolve(xsl), util.resolve(xsl));
    }
    Path xml = dir.resolve("ide/datamodeler/xmlmetadata");
    Files.createDirectories(xml.resolve("doc"));
    // The class names hold letters outside ASCII, and the description holds an emoji, a character
    // beyond the 16-bit range.
    Files.writeString(xml.resolve("A.xml"), "<m.表 parentClass=\"m.Zoë_Café\">\n  <p name=\"x\" type=\"t\" description=\"😀\"/>\n</m.表>\n");
    Files.writeString(xml.resolve("B.xml"), "<m.Zoë_Café parentClass=\"java.lang.Object\">\n</m.Zoë_Café>\n");
    Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
        System.getProperty("java.class.path"), "oracle.dbtools.crest.util.MetadataXML2HTMLDoc").directory(dir.toFile()).start();
    // The child's output is read to the end before waitFor, so a full pipe cannot stall the child.
    p.getInputStream().transferTo(java.io.OutputStream.nullOutputStream());
    assertEquals(0, p.waitFor());
    String details = Files.readString(xml.resolve("doc/details.html"));
    // Non-ASCII letters come out as HTML entities in the heading, and the subclass link is
    // searched for from that heading onward.
    int parent = details.indexOf("<h3>m.Zo&euml;_Caf&eacute;</h3>");
    assertTrue(parent >= 0 && details.indexOf("<a href=\"#m.表\">表</a>", parent) > parent, details);
    // The emoji is written as a single numeric entity for its code point, 128512, not as two
    // surrogate halves.
    assertTrue(details.contains("<td>&#128512;</td>"), details);
  }
}
