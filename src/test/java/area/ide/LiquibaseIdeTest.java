package area.ide;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.worksheet.commands.scriptrunner.task.RunScriptPanel;
import oracle.dbtools.worksheet.editor.Worksheet;
import oracle.dbtools.worksheet.editor.WorksheetOpenController;
import oracle.ide.Ide;
import oracle.ide.IdeHost;
import oracle.ide.editor.EditorManager;

/**
 * Liquibase from the IDE: in a worksheet on a connection, lb generate-changelog writes a changelog of the
 * connection's tables and lb update runs it on another schema. Needs a display (skipped when there is none).
 */
class LiquibaseIdeTest {
  @Test
  void aChangelogOfTheTablesRunsOnAnotherSchema() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
    Properties p = new Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("emulator-lb", p);
    try (Statement s = Connections.getInstance().getConnection("emulator-lb").createStatement()) {
      s.execute("create table lb_ide_fruit (id int primary key, name varchar(20))");
      s.execute("create schema lb_ide_copy");
    }
    if (Ide.getMainWindow() == null) {
      Path home = Files.createTempDirectory("ide-lb");
      System.setProperty("ide.system.dir", home.resolve("system").toString());
      System.setProperty("ide.work.dir", home.toString());
      System.setProperty("ide.exit.noHalt", "true");
      SwingUtilities.invokeAndWait(IdeHost::start);
    }
    Path dir = Files.createTempDirectory("lb-ide");
    // the worksheet tool bar's drop-down of connections: a worksheet on emulator-lb
    WorksheetOpenController.openWorksheetWizard("emulator-lb");
    Worksheet[] ws = new Worksheet[1];
    WorksheetTest.waitUntil(() -> (ws[0] = EditorManager.getEditorManager().getCurrentEditor() instanceof Worksheet
        ? (Worksheet) EditorManager.getEditorManager().getCurrentEditor() : null) != null
        && "emulator-lb".equals(ws[0].getConnectionName()), () -> "a worksheet opens");

    Supplier<String> output = () -> FilesMenuTest.all((Container) ws[0].getGUI(), RunScriptPanel.class).stream()
        .map(q -> q.getTextPane().getText()).collect(Collectors.joining());
    WorksheetTest.run(ws[0], "Worksheet.RunScript",
        "lb generate-changelog -changelog-file " + dir.resolve("tables.xml") + "\n");
    WorksheetTest.waitUntil(() -> output.get().contains("Operation completed"), output);
    // Liquibase names the file it wrote (it said "written to null" when the changelog went to a stream)
    assertTrue(output.get().contains("Generated changelog written to " + dir.resolve("tables.xml")), output);
    // lb works on a clone of the worksheet's connection (in the other schema), which Liquibase closes: the script goes on;
    // the worksheet has no current folder, so the changelog is named in full (Liquibase 4 did not find it so)
    WorksheetTest.run(ws[0], "Worksheet.RunScript", "lb update -changelog-file " + dir.resolve("tables.xml")
        + " -default-schema-name LB_IDE_COPY\nprompt after lb\n");
    WorksheetTest.waitUntil(() -> output.get().contains("after lb"), output);
    assertTrue(output.get().contains("Update has been successful"), output);
    String xml = Files.readString(dir.resolve("tables.xml"));
    assertTrue(xml.contains("<createTable tableName=\"LB_IDE_FRUIT\">"), xml);
    try (Statement s = Connections.getInstance().getConnection("emulator-lb").createStatement();
        ResultSet r = s.executeQuery("select count(*) from lb_ide_copy.lb_ide_fruit")) {
      assertTrue(r.next());
    }
  }
}
