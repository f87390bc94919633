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
    Path sources = Paths.get("090_crest/src/oracle/dbtools/crest/util");
    for (String xsl : new String[] { "metadata_list.xsl", "metadata_details.xsl" }) {
      Files.copy(sources.resolve(xsl), util.resolve(xsl));
    }
    Path xml = dir.resolve("ide/datamodeler/xmlmetadata");
    Files.createDirectories(xml.resolve("doc"));
    Files.writeString(xml.resolve("Table.xml"),
        "<oracle.dbtools.crest.model.design.relational.Table parentClass=\"oracle.dbtools.crest.model.design.ContainerObject\">\n"
            + "  <property name=\"columns\" type=\"Column[]\" description=\"The columns\"/>\n"
            + "</oracle.dbtools.crest.model.design.relational.Table>\n");
    Files.writeString(xml.resolve("ContainerObject.xml"),
        "<oracle.dbtools.crest.model.design.ContainerObject parentClass=\"oracle.dbtools.crest.model.design.DesignObject\">\n"
            + "</oracle.dbtools.crest.model.design.ContainerObject>\n");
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
    int sub = details.indexOf("<a href=\"#oracle.dbtools.crest.model.design.relational.Table\">Table</a>");
    assertTrue(parent >= 0 && sub > parent, details);
    assertTrue(details.contains("<td>columns</td><td>Column[]</td>"), details);
    assertTrue(new File(xml.toFile(), "doc/index.html").isFile());
  }
}
