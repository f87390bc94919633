package area.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.dbtools.raptor.controls.grid.IRowIterator;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.onsd.connection.NSConnectionInfo;
import oracle.dbtools.raptor.onsd.connection.NSConnections;
import oracle.dbtools.raptor.onsd.actions.OnsdNewTable;
import oracle.dbtools.raptor.onsd.iterator.OnsdQueryFactory;
import oracle.dbtools.raptor.onsd.jdbc.NoSQLConnection;
import oracle.dbtools.raptor.onsd.navigator.OnsdConnection;
import oracle.kv.KVStoreConfig;
import oracle.kv.KVStoreFactory;
import oracle.kv.table.BinaryValue;
import oracle.kv.table.FieldValue;
import oracle.kv.table.Row;
import oracle.kv.table.TableAPI;

/** The NoSQL store browser (176) on the key-value store's stand-in. */
class NoSqlBrowserTest {
  @BeforeAll
  static void store() throws Exception {
    if (oracle.ide.Ide.getMainWindow() == null) { // the host's tests set their own folder
      System.setProperty("ide.system.dir", java.nio.file.Files.createTempDirectory("ide-nosql").toString());
    }
    TableAPI api = KVStoreFactory.getStore(new KVStoreConfig("nosqltest", "localhost:5000")).getTableAPI();
    api.executeSync("CREATE TABLE users (id INTEGER, name STRING, photo BINARY, PRIMARY KEY (id))");
    for (int i = 1; i <= 2; i++) {
      Row r = api.getTable("users").createRow();
      r.put("id", i);
      r.put("name", "user" + i);
      r.put("photo", new byte[] { (byte) i });
      api.put(r, null, null);
    }
  }

  /** A stored connection opens through its navigator node, and the table's rows and columns are read as the Data and Columns tabs read them. */
  @Test
  void aStoredConnectionOpensAndATablesRowsAreRead() throws Exception {
    NSConnections.getInstance().addConnection("store-rows", new NSConnectionInfo("store-rows", "localhost:5000", "nosqltest", null));
    OnsdConnection node = OnsdConnection.findOrCreateConnectionNode(DBURLFormatHelper.getURL("sqldev.onsd", "store-rows"));
    assertEquals("store-rows", node.getShortLabel());
    node.getConnection();
    assertTrue(node.isConnectionOpen());
    IRowIterator it = OnsdQueryFactory.getInstance().getTableIterator("store-rows", OnsdQueryFactory.GET_TABLE_ROWS, "users");
    List<String> names = new ArrayList<>();
    while (it.hasNext()) {
      List<FieldValue> row = new ArrayList<>();
      ((Iterable<FieldValue>) it.next()).forEach(row::add);
      names.add(row.get(1).asString().get());
      assertEquals(names.size(), ((BinaryValue) row.get(2)).get()[0]);
    }
    assertEquals(List.of("user1", "user2"), names);
    assertEquals(BinaryValue.class, it.getFieldClass(2));

    IRowIterator columns = OnsdQueryFactory.getInstance().getTableIterator("store-rows", OnsdQueryFactory.GET_TABLE_COLUMNS, "users");
    List<String> nullable = new ArrayList<>(); // the Columns tab: a key field is not nullable
    while (columns.hasNext()) {
      List<Object> column = new ArrayList<>();
      ((Iterable<Object>) columns.next()).forEach(column::add);
      nullable.add(column.get(0) + " " + column.get(2));
    }
    assertEquals(List.of("id false", "name true", "photo true"), nullable);

    IRowIterator stale = OnsdQueryFactory.getInstance().getTableIterator("store-rows", OnsdQueryFactory.GET_TABLE_ROWS, "users");
    node.getConnection().getStore().getTableAPI().executeSync("DROP TABLE users"); // the Data tab's Refresh after a drop elsewhere
    assertFalse(stale.hasNext(), "a table dropped since shows no rows");
  }

  /** A tab opened on a table the store no longer has gets no iterator (it failed with a NullPointerException). */
  @Test
  void aTableNotInTheStoreGivesNoIterator() throws Exception {
    NSConnections.getInstance().addConnection("store-none", new NSConnectionInfo("store-none", "localhost:5000", "nosqltest", null));
    NSConnections.getInstance().getConnection("store-none", true);
    assertNull(OnsdQueryFactory.getInstance().getTableIterator("store-none", OnsdQueryFactory.GET_TABLE_ROWS, "no_such_table"));
  }

  /**
   * The New Table dialog proposes a table of one key column; + adds a column after the selected one, as a copy of it
   * (a type typed into the combo, not one it lists, too); the statement, run on the store's connection, creates it, and
   * once it exists is refused.
   */
  @Test
  void theNewTableDialogsStatementCreatesTheTable() throws Exception {
    NSConnections.getInstance().addConnection("store-ddl", new NSConnectionInfo("store-ddl", "localhost:5000", "nosqltest", null));
    NoSQLConnection conn = new NoSQLConnection(NSConnections.getInstance().getConnection("store-ddl", true));
    OnsdNewTable dialog = new OnsdNewTable();
    javax.swing.JComponent panel = dialog.createPanel(conn);
    assertEquals("CREATE TABLE TABLE_1 (\n    COLUMN_1 STRING NOT NULL,\n    PRIMARY KEY (COLUMN_1)\n)", dialog.getScript());
    javax.swing.JTable columns = FilesMenuTest.all(panel, javax.swing.JTable.class).get(0);
    ConnectionDialogTest.button(panel, "+").doClick();
    columns.setValueAt("INTEGER", 1, 2);
    columns.setRowSelectionInterval(1, 1);
    ConnectionDialogTest.button(panel, "+").doClick();
    String script = dialog.getScript();
    assertEquals("CREATE TABLE TABLE_1 (\n    COLUMN_1 STRING NOT NULL,\n    COLUMN_2 INTEGER,\n    COLUMN_3 INTEGER,\n    PRIMARY KEY (COLUMN_1)\n)", script);
    conn.createStatement().execute(script);
    assertEquals(List.of("COLUMN_1", "COLUMN_2", "COLUMN_3"), conn.getDelegate().getStore().getTableAPI().getTable("TABLE_1").getFields());
    // the store's refusal reaches the dialog (its Error box) as the statement's error
    assertEquals("Table exists: TABLE_1", assertThrows(java.sql.SQLException.class, () -> conn.createStatement().execute(script)).getMessage());
  }
}
