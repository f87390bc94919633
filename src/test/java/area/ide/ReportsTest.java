package area.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.GraphicsEnvironment;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.dbtools.raptor.controls.display.DisplayModel;
import oracle.dbtools.raptor.controls.display.DisplayModelCache;
import oracle.dbtools.raptor.report.navigatorV2.Folder;
import oracle.dbtools.raptor.report.navigatorV2.FolderNode;
import oracle.dbtools.raptor.report.navigatorV2.ReportNode;
import oracle.dbtools.raptor.report.navigatorV2.ReportXMLUtil;
import oracle.ide.Ide;
import oracle.ide.IdeHost;
import oracle.ide.net.URLFactory;

/** The user's reports file lists its folders and reports with their queries; needs a display (the host). */
class ReportsTest {
  @BeforeAll
  static void start() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    Path home = Files.createTempDirectory("ide-reports");
    SwingUtilities.invokeAndWait(() -> {
      if (Ide.getMainWindow() == null) {
        System.setProperty("ide.system.dir", home.resolve("system").toString());
        System.setProperty("ide.work.dir", home.toString());
        System.setProperty("ide.exit.noHalt", "true");
        IdeHost.start();
      }
    });
  }

  @Test
  void aUserReportIsListedInItsFolderWithItsQuery() throws Exception {
    String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<displays><folder><name>Fruit reports</name>"
        + "<display id=\"fruit-report\" type=\"\" style=\"Table\" enable=\"true\"><name>Fruit</name>"
        + "<query><sql><![CDATA[select * from report_fruit]]></sql></query></display></folder></displays>";
    FolderNode user = new FolderNode(URLFactory.newURL("sqldev.reports", "/Reports/User Defined Reports"),
        new Folder("User Defined Reports", "User Defined Reports"));
    new ReportXMLUtil().parseXML(user, new InputStreamReader(new java.io.ByteArrayInputStream(xml.getBytes("UTF-8")), "UTF-8"),
        true, getClass().getClassLoader());

    FolderNode folder = (FolderNode) user.getChildren().next();
    assertEquals("Fruit reports", folder.getShortLabel());
    List<String> reports = new ArrayList<>();
    for (Iterator it = folder.getChildren(); it.hasNext();) {
      reports.add(((ReportNode) it.next()).getShortLabel());
    }
    assertEquals(List.of("Fruit"), reports);

    DisplayModel model = ((ReportNode) folder.getChildren().next()).getReport();
    assertEquals("select * from report_fruit", model.getQuery().getSql());
    assertEquals(model, DisplayModelCache.getDisplayModel("fruit-report"), "the report opens by its id");
  }
}
