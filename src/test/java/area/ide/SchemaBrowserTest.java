package area.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import oracle.dbtools.raptor.navigator.impl.DatabaseNode;
import oracle.dbtools.raptor.schemabrowser.model.SBModel;
import oracle.dbtools.raptor.schemabrowser.model.SBSchema;
import oracle.dbtools.raptor.schemabrowser.model.SBType;
import oracle.dbtools.raptor.utils.Connections;

/** The schema browser (179) on a connection to the emulator. */
class SchemaBrowserTest {
  static List<String> labels(List<? extends oracle.ide.model.Displayable> l) {
    List<String> out = new ArrayList<>();
    l.forEach(d -> out.add(d.getShortLabel()));
    return out;
  }

  @Test
  void listsTheObjectsOfTheUsersSchemaByType() throws Exception {
    Properties p = new Properties();
    p.setProperty("url", "jdbc:emulator");
    p.setProperty("subtype", "oraJDBC");
    Connections.getInstance().addConnection("emulator-sb", p);
    try (Statement s = Connections.getInstance().getConnection("emulator-sb").createStatement()) {
      s.execute("create table sb_pears (id int)");
      s.execute("create table sb_apples (id int)");
    }
    SBModel model = new SBModel("emulator-sb", null);
    SBSchema schema = model.getDefaultSchema();
    assertNotNull(schema, "the user's schema");
    assertTrue(model.getSchemas().contains(schema));
    SBType tables = schema.getTypeByName("TABLE", true);
    assertNotNull(tables, "types: " + labels(schema.getTypes()));
    List<String> names = new ArrayList<>();
    for (DatabaseNode n : tables.getObjects()) {
      names.add(n.getObjectName());
    }
    assertTrue(names.indexOf("SB_APPLES") >= 0 && names.indexOf("SB_APPLES") < names.indexOf("SB_PEARS"), names::toString);
    assertEquals(schema.getShortLabel(), tables.getObjects().get(0).getProperty("SCHEMA"));
  }
}
