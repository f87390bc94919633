/*
 * Builds SQL text for the rows that differ between two loaded tables, matching rows by the keys in
 * each Table's fullKey2row map. The two-table methods write deletes for keys found only in the
 * first table, inserts for keys found only in the second, and updates for keys in both whose rows
 * differ. The three-table variants take two versions of the first side and limit each case by both
 * of them. Every statement written is also counted per table name in static maps, which keep
 * growing across calls until resetCounters clears them.
 */
package oracle.dbtools.extension.project.diff.dml;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class DmlTableDiff {

    /**
     * Number of statements counted in all three maps since the last reset.
     */
    public static int total = 0;

    /**
     * A missing name starts at zero, so two calls for "EMP" on an empty map leave EMP=2 and raise
     * total by 2.
     */
    static void plusPlus(Map<String, Integer> del, String name) {
        Integer tmp = del.get(name);
        if (tmp == null)
            tmp = 0;
        tmp = tmp+1;
        del.put(name, tmp);
        total += 1;
    }

    public static Map<String, Integer> del = new ConcurrentHashMap<>();

    public static String deletions(Table table1, Table table2) {
        StringBuilder ret = new StringBuilder();
        for (ProjectedTuple id1 : table1.fullKey2row.keySet())
            if (!table2.fullKey2row.containsKey(id1)) {
                ret.append("delete from " + table1.fullTableName + " where ");
                Tuple row = table1.fullKey2row.get(id1);
                // The WHERE clause comes from the row's primary-key projection, so each statement
                // targets the row by its key columns only.
                ret.append(row.pkValue().condition());
                ret.append(";\n\n");
                
                plusPlus(del, table1.getName());
            }
        return ret.toString();
    }

    public static String deletions(Table table1a, Table table1b, Table table2) {
        StringBuilder ret = new StringBuilder();
        for (ProjectedTuple id1 : table1a.fullKey2row.keySet()) {
            if (id1.toString().contains("SECUREFILE_MONITOR"))
                ;
            // A row is deleted only when its key is in both 1a and 1b and missing from table2.
            if (table1b.fullKey2row.containsKey(id1) && !table2.fullKey2row.containsKey(id1)) {
                ret.append("delete from " + table1a.fullTableName + " where ");
                Tuple row = table1a.fullKey2row.get(id1);
                ret.append(row.pkValue().condition());
                ret.append(";\n\n");
                
                plusPlus(del, table1a.getName());
            }
        }
        return ret.toString();
    
    }

    public static Map<String, Integer> ins = new ConcurrentHashMap<>();

    public static void resetCounters () {
        ins.clear();
        del.clear();
        upd.clear();
        total = 0;
    }

    public static String insertions(Table table1, Table table2)  {
        StringBuilder ret = new StringBuilder();
        // These rows are in table2 but not in table1. They are inserted under table1's full name,
        // with table2's column list and values.
        Collection<Tuple> inserts = firstMinusSecond(table2, table1).values();
        int i = -1;
        for (Tuple row : inserts) {
            ret.append("insert into " + table1.fullTableName + "(" + table2.selectList() + ") values (" );
            ret.append(row.insertValues(table2));
            ret.append(");\n\n");
            plusPlus(ins,table1.getName());
        }
        return ret.toString();
    }

    public static String insertions(Table table1a, Table table1b, Table table2) {
        StringBuilder ret = new StringBuilder();
        // Rows deleted between 1a and 1b are left out, so only rows new in table2 relative to
        // both table1a and table1b are inserted.
        Map<ProjectedTuple, Tuple> insertsAB = firstMinusSecond(table1a, table1b);
        Map<ProjectedTuple, Tuple> inserts = firstMinusSecond(table2, table1b);
        int i = -1;
        for (ProjectedTuple key : inserts.keySet())
            if (!insertsAB.containsKey(key)) {
                ret.append("insert into " + table2.fullTableName + "(" + table2.selectList() + ") values (");
                ret.append(inserts.get(key).insertValues(table2));
                ret.append(");\n\n");
                
                plusPlus(ins, table1a.getName());
            }
        return ret.toString();
    }

    private static Map<ProjectedTuple, Tuple> firstMinusSecond(Table table1, Table table2) {
        // The TreeMap sorts by ProjectedTuple order, the text of each key's condition, so insert
        // scripts come out in a stable key order.
        Map<ProjectedTuple, Tuple> ret = new TreeMap<>();
        for (ProjectedTuple id : table1.fullKey2row.keySet())
            if (!table2.fullKey2row.containsKey(id))
                ret.put(id, table1.fullKey2row.get(id));
        return ret;
    }

    public static Map<String, Integer> upd = new ConcurrentHashMap<>();

    public static String updates(Table table1, Table table2) {
        StringBuilder ret = new StringBuilder();
        for (ProjectedTuple id : table1.fullKey2row.keySet()) {
            // Only keys present on both sides can yield an update.
            Tuple t2 = table2.fullKey2row.get(id);
            if (t2 == null)
                continue;
            Tuple t1 = table1.fullKey2row.get(id);
            if (t1.equals(t2))
                continue;
            Update u = new Update(t1,t2);
            try {
                String tmp = u.toString();
                // An empty Update string means no column change is written, and nothing is
                // counted.
                if (0 == tmp.length())
                    continue;
                ret.append(tmp);
                plusPlus(upd, table1.getName());
            } catch (AssertionError e) {
                System.err.println(e.getMessage());
                table1.incrErrCount();
            }
        }
        return ret.toString();
    }

    public static String updates(Table table1a, Table table1b, Table table2) {
        StringBuilder ret = new StringBuilder();
        for (ProjectedTuple id : table1a.fullKey2row.keySet()) {
            Tuple t2 = table2.fullKey2row.get(id);
            if (t2 == null)
                continue;
            Tuple t1a = table1a.fullKey2row.get(id);
            if (t1a == null)
                continue;
            if (t2.equals(t1a))
                continue;
            // The key must also exist in 1b, and t2 must differ from 1a; Update receives all three
            // rows.
            Tuple t1b = table1b.fullKey2row.get(id);
            if (t1b == null)
                continue;
            Update u = new Update(t1a,t1b,t2);
            try {
                String tmp = u.toString();
                if (0 == tmp.length())
                    continue;
                ret.append(tmp);

                plusPlus(upd, table1a.getName());
            } catch (AssertionError e) {
                System.err.println(e.getMessage());
                table1a.incrErrCount();
            }
        }
        return ret.toString();
    }

}
