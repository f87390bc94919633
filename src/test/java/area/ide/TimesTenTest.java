package area.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.json.Json;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import oracle.dbtools.raptor.controls.sqldialog.IObjectActionListener;
import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.dbtools.raptor.controls.sqldialog.ObjectActionController;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.timesten.ddlgen.TimesTenBundleGenerator;
import oracle.dbtools.raptor.timesten.performancemonitor.GaugeChart;
import oracle.dbtools.raptor.timesten.performancemonitor.InformationTile;
import oracle.dbtools.raptor.timesten.performancemonitor.data.DashboardSummaryInfo;
import oracle.dbtools.raptor.timesten.dialogs.sql.ActionSqlPanel;
import oracle.dbtools.raptor.timesten.dialogs.sql.ISqlPromptPanel;
import oracle.dbtools.raptor.timesten.dialogs.table.lfo.AnalysisData;
import oracle.dbtools.raptor.timesten.dialogs.table.lfo.Common;
import oracle.dbtools.raptor.timesten.dialogs.table.lfo.Constraint;
import oracle.dbtools.raptor.timesten.dialogs.table.lfo.IndexInfo;
import oracle.dbtools.raptor.timesten.grid.editors.RepositoryBackupInstancesPanel;
import oracle.dbtools.raptor.timesten.grid.loginspector.InstanceLogWrapper;
import oracle.dbtools.raptor.timesten.grid.loginspector.LogFilter;
import oracle.dbtools.raptor.timesten.grid.loginspector.TTLogEntry;
import oracle.dbtools.raptor.timesten.grid.object.GridObject;
import oracle.dbtools.raptor.timesten.grid.object.HostObject;
import oracle.dbtools.raptor.timesten.grid.object.InstanceObject;
import oracle.dbtools.raptor.timesten.grid.object.RepositoryObject;
import oracle.dbtools.raptor.timesten.grid.shell.buffer.CurrentScreenBuffer;
import oracle.dbtools.raptor.timesten.grid.shell.buffer.PreviousLinesBuffer;
import oracle.dbtools.raptor.timesten.grid.topology.Topology;
import oracle.dbtools.raptor.timesten.grid.topology.TopologyElement;
import oracle.dbtools.raptor.timesten.ttdbobjects.TTPrimaryKeyIndexType;
import oracle.dbtools.raptor.timesten.ttdbobjects.TimestenElement;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.javatools.db.Column;
import oracle.javatools.db.PKConstraint;
import oracle.javatools.db.Schema;
import oracle.javatools.db.Table;
import oracle.javatools.db.ddl.DDLOptions;

/** The in-memory database extension's dialogs: the SQL they build and the refresh after they run. */
class TimesTenTest {
    private static DBObject table() {
        URL folder = DBURLFormatHelper.getURL("sqldev.nav", "tt", null, "SCOTT", "TABLE");
        return new DBObject(DBURLFormatHelper.getURL(folder, "EMP"));
    }

    /** A dialog's SQL tab: the prompts' values and the object's owner and name go into the statement, on one line. */
    @Test
    void dialogBuildsItsSqlFromPromptsAndObject() {
        DBObject emp = table();
        JTextField lifetime = new JTextField("3");
        ISqlPromptPanel prompts = new ISqlPromptPanel() {
            public String getSql() {
                return "ALTER TABLE \"#OBJECT_OWNER#\".\"#OBJECT_NAME#\"\nSET AGING LIFETIME #0# DAYS";
            }
            public boolean validateValues() {
                return true;
            }
            public Map<String, Object> getDictionary() {
                return emp.getDictionary();
            }
            public List<JComponent> getTextValues() {
                return Arrays.<JComponent>asList(lifetime);
            }
            public List<String> getValues() {
                return Arrays.asList(" ");
            }
            public DBObject getDbObject() {
                return emp;
            }
        };
        ActionSqlPanel panel = new ActionSqlPanel(prompts);
        assertEquals("ALTER TABLE \"SCOTT\".\"EMP\" SET AGING LIFETIME 3 DAYS", panel.getSQL());
        lifetime.setText("10");
        assertEquals("ALTER TABLE \"SCOTT\".\"EMP\" SET AGING LIFETIME 10 DAYS", panel.getSQL());
        assertEquals("10", panel.getBinds().get("0"));
    }

    /**
     * A dialog's script is run a statement at a time: cut at the semicolons that end its statements, not at one inside a string
     * literal (a cache group's WHERE condition was cut in two, each half run on its own).
     */
    @Test
    void dialogScriptIsCutBetweenItsStatementsOnly() {
        var dialog = new oracle.dbtools.raptor.timesten.dialogs.TTDialog(table(), null, "Load", null, null, null, true, false, null) {
            List<String> statements(String sql) {
                return Arrays.asList(getStatements(sql));
            }
        };
        assertEquals(Arrays.asList("load cache group \"SCOTT\".\"CG1\"\n  where \"NOTE\" <> 'a;b'\n  commit every 256 rows"),
                dialog.statements("load cache group \"SCOTT\".\"CG1\"\n  where \"NOTE\" <> 'a;b'\n  commit every 256 rows"));
        assertEquals(Arrays.asList("alter procedure \"SCOTT\".\"P1\" compile", "\nalter procedure \"SCOTT\".\"P2\" compile"),
                dialog.statements("alter procedure \"SCOTT\".\"P1\" compile;\nalter procedure \"SCOTT\".\"P2\" compile;"));
    }

    /** After a dialog's action has run, the views reload the object, or its parent when the action adds or drops objects. */
    @Test
    void postProcessReloadsObjectOrParent() {
        List<String> heard = new ArrayList<>();
        IObjectActionListener l = new IObjectActionListener() {
            public void reload(String c, ObjectAction a, Map<String, Object> m, List<String> o, DBObject d) {
                heard.add("reload " + c + " " + d.getObjectName());
            }
            public void reloadParent(String c, ObjectAction a, Map<String, Object> m, List<String> o, DBObject d) {
                heard.add("reloadParent " + c + " " + d.getObjectName());
            }
            public void notify(String c, ObjectAction a, Map<String, Object> m, List<String> o, DBObject d) {
            }
            public void removedFromParent(String c, ObjectAction a, Map<String, Object> m, List<String> o, DBObject d) {
            }
        };
        ObjectActionController.addListener(l);
        try {
            ObjectAction drop = new ObjectAction();
            drop.setReloadParent(true);
            ObjectActionController.getPostProcessCallback(new ObjectAction(), table()).run();
            ObjectActionController.getPostProcessCallback(drop, table()).run();
        } finally {
            ObjectActionController.removeListener(l);
        }
        assertEquals(Arrays.asList("reload tt EMP", "reloadParent tt EMP"), heard);
    }

    /** A table's DDL from the extension's bundle: its key's hash index and its distribution follow the columns; without them, neither. */
    @Test
    void tableDdlCarriesHashIndexAndDistribution() {
        Table emp = new Table("EMP", new Schema("SCOTT"));
        Column id = new Column("ID", "TT_INTEGER");
        id.setNotNull(true);
        emp.addColumn(id);
        emp.addColumn(new Column("Name", "VARCHAR2(20)"));
        PKConstraint pk = new PKConstraint("EMP_PK", emp);
        pk.addColumn(id);
        emp.addConstraint(pk);
        TimesTenBundleGenerator ddl = new TimesTenBundleGenerator(null);
        assertEquals("CREATE TABLE SCOTT.EMP (\n  ID TT_INTEGER NOT NULL,\n  \"Name\" VARCHAR2(20),\n"
                + "  CONSTRAINT EMP_PK PRIMARY KEY (ID)\n);\n",
                ddl.getCreateDDL(new DDLOptions(false, false), new oracle.javatools.db.DBObject[] { emp }).toString());

        TTPrimaryKeyIndexType index = new TTPrimaryKeyIndexType();
        index.setIndexType(TTPrimaryKeyIndexType.TTPrimaryKeyType.HASH);
        index.setPagesSize(40);
        emp.setProperty("TTPrimaryKeyIndexType", index);
        TimestenElement dist = new TimestenElement();
        dist.setTimestenPartitionType(TimestenElement.TTPartitionType.HASH);
        dist.getColumnHash().add(id);
        emp.setProperty("TIMESTENELEMENT", dist);
        assertEquals("CREATE TABLE SCOTT.EMP (\n  ID TT_INTEGER NOT NULL,\n  \"Name\" VARCHAR2(20),\n"
                + "  CONSTRAINT EMP_PK PRIMARY KEY (ID)\n)\nUNIQUE HASH ON (ID) PAGES = 40\nDISTRIBUTE BY HASH (ID);\n"
                + "DROP TABLE SCOTT.EMP;\n",
                ddl.getCreateDDL(new DDLOptions(false, false), new oracle.javatools.db.DBObject[] { emp }).toString()
                + ddl.getDropDDL(new DDLOptions(false, false), new oracle.javatools.db.DBObject[] { emp }));
    }
    /** An index's DDL: a hash index (the index dialog's Hash, with its pages) is made as one, after its uniqueness; a range index has neither. */
    @Test
    void indexDdlCarriesItsHashTypeAndPages() {
        Table emp = new Table("EMP", new Schema("SCOTT"));
        oracle.javatools.db.Index ix = new oracle.javatools.db.Index("EMP_IX", emp.getSchema());
        ix.setTable(emp);
        ix.setColumnExpressions(new oracle.javatools.db.sql.IndexObject[] {
            new oracle.javatools.db.sql.IndexObject(new oracle.javatools.db.sql.SQLFragment("ID")) });
        TimesTenBundleGenerator ddl = new TimesTenBundleGenerator(null);
        DDLOptions options = new DDLOptions(false, false);
        assertEquals("CREATE INDEX SCOTT.EMP_IX ON SCOTT.EMP (ID);\n", ddl.getCreateDDL(options, new oracle.javatools.db.DBObject[] { ix }).toString());
        ix.setIndexType(oracle.javatools.db.Index.IndexType.UNIQUE);
        ix.setProperty("ttIndexType", "HASH");
        ix.setProperty("ttPagesSize", "PAGES = 40");
        assertEquals("CREATE UNIQUE HASH INDEX SCOTT.EMP_IX ON SCOTT.EMP (ID) PAGES = 40;\n",
                ddl.getCreateDDL(options, new oracle.javatools.db.DBObject[] { ix }).toString());
    }

    /** Load Tables from Oracle on a grid: a table's distribution is written with the database's keywords, whatever the labels say. */
    @Test
    void aLoadedTablesDistributionDdlUsesTheKeywords() {
        Constraint.TableDistribution reference = new Constraint.TableDistribution(Constraint.DistributionType.REFERENCE);
        reference.setForeignKey(new Constraint("FK_DEPT", IndexInfo.ConstraintType.FOREIGN, "PK_DEPT"));
        assertEquals("\nALTER TABLE #TABLE# DISTRIBUTE BY REFERENCE(FK_DEPT);", reference.getDDL());
        assertEquals("\nALTER TABLE #TABLE# DUPLICATE;", new Constraint.TableDistribution(Constraint.DistributionType.DUPLICATE).getDDL());
    }

    /** Load Tables from Oracle's analysis: a column record's last field (its out-of-line flag) is read, and a query's table is the one after FROM. */
    @Test
    void theAnalysisReadsAColumnsLastFieldAndTheQuerysTable() {
        String column = String.join(",", "ID", "N", "Y", "B", "2", "NUMBER", "10", "0", "", "", "", "22", "", "", "1", "TT_INTEGER", "", "", "4", "", "0", "", "10", "Y");
        String text = new AnalysisData(0, "10,N,22,4,0,80,80", null, 1, new String[] { column }, 0, null).getColumnDataStr();
        assertEquals("    Out of Line Flag=Y", text.substring(text.lastIndexOf('\n') + 1));
        assertEquals("EMP", Common.getOracleTableFromQuery("select from_date, to_date from emp"));
    }

    /** A grid's script is copied whole from a stream that has nothing ready between two of its chunks. */
    @Test
    void theGridsScriptIsCopiedWholeFromAStreamReadInChunks() throws Exception {
        java.io.File copy = oracle.dbtools.raptor.timesten.grid.Common.streamToFile(new java.io.SequenceInputStream(
            new java.io.ByteArrayInputStream("print 1;\n".getBytes()), new java.io.ByteArrayInputStream("print 2;\n".getBytes())));
        assertEquals("print 1;\nprint 2;\n", java.nio.file.Files.readString(copy.toPath()));
    }

    /** A grid database definition's enum attribute, read from a definition file in other letter case, keeps the listed value. */
    @Test
    void aDbDefEnumValueTypedInOtherCaseIsStoredAsListed() {
        oracle.dbtools.raptor.timesten.grid.database.EnumAttribute charset = new oracle.dbtools.raptor.timesten.grid.database.EnumAttribute(
                "DatabaseCharacterSet", "", oracle.dbtools.raptor.timesten.grid.database.DBDefAttribute.DBDefAttributeType.DATASTORE,
                new ArrayList<>(Arrays.asList("AL32UTF8", "US7ASCII")), new ArrayList<>(Arrays.asList("Unicode", "ASCII")), "US7ASCII", true, false);
        charset.setValueFromString("al32utf8");
        assertEquals("AL32UTF8", charset.getDBDefValue());
        assertEquals(true, charset.isValid());
    }

    /** A grid's model updates: a management instance on a host the grid lacks is skipped, and a database it lacks is no update. */
    @Test
    void aGridsModelUpdatesSkipWhatTheGridLacks() {
        GridObject grid = new GridObject("g1", null, false);
        grid.updateMgmInstancesModel(Json.createObjectBuilder().add("instances", Json.createArrayBuilder()
                .add(Json.createObjectBuilder().add("host", "h9").add("instance", "i9"))).build());
        assertFalse(grid.updateDatabase(Json.createObjectBuilder().add("dbdefs", Json.createArrayBuilder()
                .add(Json.createObjectBuilder().add("name", "DB9"))).build(), "DB9"));
    }

    /** A backup's Instances tab, sorted by host, shows the backup's instances in that order. */
    @Test
    void aBackupsInstancesTabSortedByHostShowsItsInstances() {
        RepositoryBackupInstancesPanel panel = new RepositoryBackupInstancesPanel();
        JTable table = (JTable) ((JScrollPane) panel.getComponent(0)).getViewport().getView();
        table.getRowSorter().toggleSortOrder(1);
        panel.update(new RepositoryObject.Backup(Json.createObjectBuilder().add("dbName", "DB1").add("name", "b1").add("repository", "r1")
                .add("state", "done").add("whenStarted", "now").add("instances", Json.createArrayBuilder()
                        .add(Json.createObjectBuilder().add("elementNo", 2).add("hostName", "h2").add("instanceName", "i2").add("state", "ok"))
                        .add(Json.createObjectBuilder().add("elementNo", 1).add("hostName", "h1").add("instanceName", "i1").add("state", "ok")))
                .build(), RepositoryObject.Backup.Type.BACKUP));
        assertEquals(2, table.getRowCount());
        assertEquals("h1", table.getValueAt(0, 1));
    }

    /** Add all from the topology's available elements offers only those that can be added. */
    @Test
    void addAllOffersOnlyTheElementsThatCanBeAdded() {
        Topology topology = new Topology(1);
        Element blocked = new Element(1, false), free = new Element(2, true);
        topology.save(blocked);
        topology.save(free);
        assertEquals(Set.of(free), topology.getMaxAddableElements());
    }

    /** An unapplied element of data space group 1; its hash fixes the order a hash set walks it in. */
    private static final class Element implements TopologyElement {
        private final int hash;
        private final boolean addable;

        Element(int hash, boolean addable) {
            this.hash = hash;
            this.addable = addable;
        }

        @Override public int hashCode() { return hash; }
        public int getDataSpaceGroup() { return 1; }
        public int getReplicaSet() { return 0; }
        public boolean isAppliedInTopology() { return false; }
        public boolean isMarkedToBeAdded() { return false; }
        public boolean isMarkedToBeRemoved() { return false; }
        public boolean hasRS() { return false; }
        public boolean hasDSG() { return true; }
        public boolean isAddableToTopology() { return addable; }
        public boolean isSameElement(String name) { return false; }
        public String getFailStateMessage() { return null; }
        public boolean isRemovableAfterApply() { return false; }
    }

    /**
     * The grid's log inspector: a date range whose begin and end are those of two other ranges is a range of its own (the
     * entries in it were left out), and a log that can't be read shows no entries (parsing it failed on a missing date list).
     */
    @Test
    void theLogInspectorKeepsEachDateRangeAndReadsAMissingLogAsEmpty() throws Exception {
        java.nio.file.Path log = java.nio.file.Files.createTempFile("ttmesg", ".log");
        java.nio.file.Files.write(log, Arrays.asList("09:00:00.000 Info:SUB: 1: TimesTen started on 2016-03-01",
                "10:00:00.000 Err :SRV: 12: at ten", "12:00:00.000 Err :SRV: 12: at noon", "14:00:00.000 Err :SRV: 12: at two"));
        InstanceObject instance = new InstanceObject(new HostObject("host1", "host1"), null, "instance1", "/tt", 0, 0);
        InstanceLogWrapper wrapper = instance.getLog();
        java.text.SimpleDateFormat at = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
        LogFilter filter = LogFilter.getFilterObjectInstance();
        filter.clearFilter();
        try {
            filter.addDateRange(at.parse("2016-03-01 09:30"), at.parse("2016-03-01 10:30"));
            filter.addDateRange(at.parse("2016-03-01 13:30"), at.parse("2016-03-01 14:30"));
            filter.addDateRange(at.parse("2016-03-01 09:30"), at.parse("2016-03-01 14:30"));
            wrapper.setLogFile(log.resolveSibling(log.getFileName() + ".missing").toFile());
            wrapper.parseFirstLines();
            assertEquals(List.of(), wrapper.getLogMessages());
            wrapper.setLogFile(log.toFile());
            wrapper.parseFirstLines();
            assertEquals(List.of("at two", "at noon", "at ten"), wrapper.getLogMessages().stream().map(TTLogEntry::getMessage).toList());
        } finally {
            filter.clearFilter();
            java.nio.file.Files.delete(log);
        }
    }

    /**
     * The grid's shell terminal: a row's line end stays with its row when the screen grows or scrolls down, a selection to the
     * screen's end keeps its last character, and a selection in the scroll-back gives just the selected columns.
     */
    @Test
    void theShellTerminalCopiesWhatIsSelectedWithItsLineEnds() {
        CurrentScreenBuffer screen = new CurrentScreenBuffer();
        screen.setBufferSize(3, 3);
        screen.insertString("ab", 0, 0);
        screen.newLine(0);
        screen.insertString("cd", 1, 0);
        screen.newLine(1);
        screen.insertString("efg", 2, 0);
        screen.resize(3, 4);
        assertEquals("   ab \ncd \nefg", screen.toString());
        assertEquals("   ab \ncd \nefg", screen.getString(new java.awt.Point(0, 0), new java.awt.Point(0, 4)));
        screen.scrollDown(1);
        assertEquals("      ab \ncd \n", screen.toString());

        PreviousLinesBuffer scrollBack = new PreviousLinesBuffer(10);
        scrollBack.appendLine("first line\n");
        scrollBack.appendLine("second line\n");
        scrollBack.appendLine("under the screen's first row\n");
        assertEquals("line", scrollBack.getSelectedText(80, new java.awt.Point(6, 0), new java.awt.Point(10, 0)));
        assertEquals("line\nsecond", scrollBack.getSelectedText(80, new java.awt.Point(6, 0), new java.awt.Point(6, 1)));
    }

    /** The performance overview's number tile and gauge made too small for their number still draw it (the font shrank below
     *  zero, which falls back to the default size, so the loop fitting it never ended and the FX thread hung). */
    @Test
    void aTileAndAGaugeTooSmallForTheirNumberStillDraw() throws Exception {
        org.junit.jupiter.api.Assumptions.assumeFalse(java.awt.GraphicsEnvironment.isHeadless(), "no display");
        new javafx.embed.swing.JFXPanel(); // starts the FX runtime
        java.util.concurrent.CompletableFuture<Integer> drawn = new java.util.concurrent.CompletableFuture<>();
        javafx.application.Platform.runLater(() -> {
          try {
            InformationTile tile = new InformationTile("Connections", "", "123456");
            tile.resize(20, 100);
            DashboardSummaryInfo info = new DashboardSummaryInfo();
            info.addInformation(1, 50);
            info.calculateInformation();
            GaugeChart gauge = new GaugeChart(0, 100, 60, 20, 20, true);
            gauge.setValue(info);
            gauge.resize(100, 100);
            drawn.complete(tile.getChildrenUnmodifiable().size() + gauge.getChildrenUnmodifiable().size());
          } catch (RuntimeException e) {
            drawn.completeExceptionally(e);
          }
        });
        assertEquals(3 + 6, drawn.get(20, java.util.concurrent.TimeUnit.SECONDS));
    }
}
