/*
 * Loads a set of dictionary tables over one connection and links them with hard-coded
 * child-to-parent column references, so rows can be keyed by values reached through their parent
 * rows instead of raw ids. The constructor registers the references, records the instance version,
 * puts every requested name into name2table with a null value, and then calls Table.getTable for
 * each name. adjustKeys runs last and rewrites the SYS.CON$ keys. Tuple and Update read
 * references, keys4table and values4table while they build keys and update statements.
 * errors4table is static, so its counts are shared by every instance.
 */
package oracle.dbtools.extension.project.diff.dml;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import oracle.arbori.util.Array;
import oracle.arbori.util.DictionaryViews;
import oracle.dbtools.db.DBUtil;

public class TableSet {
    /**
     * Maps each full table name to its Table, starting from null placeholders. Its name order also
     * sets the order of the ids in owners().
     */
    public final TreeMap<String, Table> name2table = new TreeMap<>();

    /**
     * Error counts keyed by table name, summed and halved by the static helpers below.
     */
    public static TreeMap<String, Integer> errors4table = new TreeMap<>();
    Connection conn;
    int depth = 0;
    public List<String> parentChildOrder = new LinkedList<>();

    DmlDiffCommand cmd;

    public TableSet(Collection<String> tables, Connection conn) throws Exception {
        this(tables, conn, null);
    }

    public TableSet(Collection<String> tables, Connection conn, DmlDiffCommand cmd) throws Exception {
        // All references are registered before the first Table.getTable call, so the references
        // map is complete when tables load.
        addReference("CTXSYS.DR$INDEX_SET", "IXS_OWNER#", "SYS.USER$", "USER#");
        addReference("SYS.ACCESS$", "D_OBJ#", "SYS.OBJ$", "OBJ#");
        addReference("SYS.ARGUMENT$", new String[]{"OBJ#", "PROCEDURE#"}, "SYS.PROCEDUREINFO$", new String[]{"OBJ#", "PROCEDURE#"});
        addReference("SYS.ATTRIBUTE$", new String[]{"ATTR_TOID", "ATTR_VERSION#"}, "SYS.TYPE$", new String[]{"TOID", "VERSION#"});
        addReference("SYS.COLLECTION$", "TOID", "SYS.TYPE$", "TVOID");
        addReference("SYS.COLLECTION$", "COLL_TOID", "SYS.TYPE$", "TVOID");
        addReference("SYS.COLLECTION$", "ELEM_TOID", "SYS.TYPE$", "TVOID");
        addReference("SYS.FGD$", new String[]{"OBJ#", "OLD_SIGNATURE"}, "SYS.OBJ$", new String[]{"OBJ#", "SIGNATURE"});
        addReference("SYS.FGD$", new String[]{"OBJ#", "NEW_SIGNATURE"}, "SYS.OBJ$", new String[]{"OBJ#", "SIGNATURE"});
        addReference("SYS.FGD_SHIFTS$", new String[]{"OBJ#", "OLD_SIGNATURE"}, "SYS.OBJ$", new String[]{"OBJ#", "SIGNATURE"});
        addReference("SYS.FGD_SHIFTS$", new String[]{"OBJ#", "NEW_SIGNATURE"}, "SYS.OBJ$", new String[]{"OBJ#", "SIGNATURE"});

        addReference("SYS.ICOL$", "BO#", "SYS.OBJ$", "OBJ#");
        // A self-reference on SYS.OBJ$ is kept because its child and parent columns differ;
        // addReference drops only identical column lists on the same table.
        addReference("SYS.OBJ$", "DATAOBJ#", "SYS.OBJ$", "OBJ#");
        addReference("SYS.TAB$", new String[]{"OBJ#", "DATAOBJ#"}, "SYS.OBJ$",
                new String[]{"OBJ#", "DATAOBJ#"});
        addReference("SYS.RULE_SET_IOT$", "RS_OBJ#", "SYS.OBJ$", "OBJ#");
        addReference("SYS.RULE_SET_IOT$", "EC_OBJ#", "SYS.OBJ$", "OBJ#");

        addReference("SYS.SYSAUTH$", "PRIVILEGE#", "SYS.USER$", "USER#");

        addReference("SYS.TYPE$", "TOID", "SYS.OID$", "OID$");
        addReference("SYS.TYPE$", "TVOID", "SYS.OID$", "OID$");

        addReference("SYS.VTABLE$", new String[]{"TOID", "IMETHOD#"},
                "SYS.METHOD$", new String[]{"TOID", "METHOD#"});

        // The reset makes the first owners() call query the users again.
        owners = null;

        this.cmd = cmd;
        this.conn = conn;
        // Holds the single value returned by the v$instance query.
        version = DBUtil.getInstance(conn).executeReturnOneCol("select version from v$instance");

        // Every requested name is present before any table loads.
        for (String table : tables)
            name2table.put(table, null);

        for (String table : tables) {
            // Cancellation is checked only between table loads, not during one.
            if (cmd != null)
                cmd.checkIfCancelled();
            Table.getTable(table, this);
        }

        // Runs after loading because it reads rows of both SYS.CON$ and SYS.CDEF$.
        adjustKeys();
    }

    String version = null;

    /**
     * Child Key to parent Key; a later put with an equal child Key replaces the earlier parent.
     */
    Map<Key, Key> references = new TreeMap<>();

    /**
     * Linear scan over all references that returns the child keys declared on the table; the
     * result is empty when there are none.
     */
    Collection<Key> keys4table(String fullTableName) {
        Collection<Key> ret = new LinkedList<>();

        for (Key key : references.keySet())
            if (key.fullTableName.equals(fullTableName))
                ret.add(key);
        return ret;
    }

    /**
     * Collects the parent keys that point into the table, with keys that compare equal kept once
     * by the TreeSet; Update skips these columns.
     */
    Collection<Key> values4table(String fullTableName) {
        Collection<Key> ret = new TreeSet<>();

        for (Key value : references.values())
            if (value.fullTableName.equals(fullTableName))
                ret.add(value);
        if (fullTableName.equals("SYS.TYPE$")) {
        }
        return ret;
    }

    void addReference(String fullChildTableName, String childColumn, String fullParentTableName, String parentColumn) {
        addReference(fullChildTableName, new String[]{childColumn}, fullParentTableName, new String[]{parentColumn});
    }

    void addReference(String fullChildTableName, String[] childColumns, String fullParentTableName, String[] parentColumns) {
        // Compared through Arrays.toString, so column order matters: {"A","B"} and {"B","A"} count
        // as different.
        if (!fullChildTableName.equals(fullParentTableName) || !Arrays.toString(childColumns).equals(Arrays.toString(parentColumns))) {
            references.put(new Key(fullChildTableName, childColumns), new Key(fullParentTableName, parentColumns));
        }
    }

    /**
     * Returns the parent key only when the key's table reports id drift, otherwise null; the table
     * must already be loaded in name2table.
     */
    Key get(Key key) {
        Table table = name2table.get(key.fullTableName);
        if (!table.isIdDrift())
            return null;
        return references.get(key);
    }

    private int[] owners;

    /**
     * Lazily builds one user_id per name in name2table, in name order, by resolving each table's
     * owner in a map of all_users translated through DictionaryViews.
     */
    int[] owners() throws SQLException {
        if (owners != null)
            return owners;

        String userQuery = "select username,user_id from all_users \n";

        userQuery = new DictionaryViews(conn).translate(userQuery);

        Map<String, Integer> users = new HashMap<>();

        List<String> unknownTables = new LinkedList<>();
        try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery(userQuery)) {

            while (rs.next()) {
                users.put(rs.getString("username"), rs.getInt("user_id"));
            }

        } catch (Throwable t) {
            String tmp = t.getMessage();
            throw t;
        }
        for (String table : name2table.keySet())
            owners = Array.insert(owners, users.get(Table.getOwner(table)));
        return owners;
    }

    /**
     * Joins the owner ids with commas and trims the trailing one, e.g. {3, 7} gives "3,7," and
     * then "3,7".
     */
    public String ownersList() throws SQLException {
        String ret = "";
        for (int owner : owners())
            ret += owner + ",";
        return ret.substring(0, ret.length() - 1);
    }

    /**
     * Example: counts 4 and 2 sum to 6, which gives 3 errors.
     */
    public static int errTotal() {
        int ret = 0;
        for (int i : errors4table.values())
            ret += i;
        // each error is counted twice
        return ret / 2;
    }

    /**
     * Example: with threshold 3 a table needs a count of at least 6, and a count of 8 is reported
     * as "... -- 4 errors" (integer division).
     */
    public static List<String> errorsAboveThreshold(int threshold) {
        List<String> ret = new LinkedList<>();
        for (String table : errors4table.keySet()) {
            // each error is counted twice
            if (threshold * 2 <= errors4table.get(table))
                ret.add(table + " -- " + errors4table.get(table) / 2 + " errors");
        }
        return ret;
    }

    /**
     * Rekeys SYS.CON$ rows whose name is null or system-generated: the name is dropped from the
     * full key and replaced by the CONDITION of the SYS.CDEF$ row with the same CON#.
     */
    private void adjustKeys() throws SQLException {
        // adjust CON$ keys
        if (!name2table.containsKey("SYS.CON$"))
            return;
        Table con = Table.getTable("SYS.CON$", this);

        Collection<ProjectedTuple> exclude = new TreeSet<>();
        Map<ProjectedTuple, Tuple> add = new TreeMap<>();

        for (ProjectedTuple key : con.fullKey2row.keySet()) {

            String name = key.name2value.get("CON$.NAME");
            // The leading quote is part of the test because key values are quoted SQL literals
            // produced by Tuple.stringValue.
            if (!(name == null || name.startsWith("'SYS_C")))
                continue;

            Tuple t = con.fullKey2row.get(key);

            // The key is excluded before the CDEF$ lookup, so a row with no matching SYS.CDEF$ row
            // leaves fullKey2row without being re-added.
            exclude.add(key);

            // Copies the map so the original key, still held in exclude, stays unchanged.
            ProjectedTuple newKey = new ProjectedTuple(new TreeMap<>(key.name2value));

            newKey.name2value.remove("CON$.NAME");

            Table ref = Table.getTable("SYS.CDEF$", this);

            Map tmp = new TreeMap<>();
            tmp.put("CON#", t.stringValue("CON#"));

            Tuple row = ref.rawPk2row.get(new ProjectedTuple(tmp));

            if (row == null)
                continue;

            String condition = row.stringValue("CONDITION");

            newKey.name2value.put("CON$.CDEF$.CONDITION", condition);
            add.put(newKey, t);
        }

        // The changes are applied after the loop so the map is not modified while it is iterated,
        // and removal comes before putAll so a new key equal to an old one survives.
        con.fullKey2row.keySet().removeAll(exclude);
        con.fullKey2row.putAll(add);

    }
}
