/*
 * Orders database objects from a set of directed links so that objects reached by longer chains
 * come later. getInstance registers each link and numbers objects in first-seen order. order then
 * builds a sparse adjacency map and runs a Floyd-Warshall style pass that keeps the longest rather
 * than the shortest distance. Each object's grade is its largest distance from any object. Objects
 * are returned grade by grade, ascending, and within a grade by DbObj's natural order.
 */
package oracle.dbtools.extension.project.commands.export;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import oracle.arbori.util.Pair;

public class TransitiveClosure {

    private Collection<Pair<DbObj, DbObj>> links = new LinkedList<>();
    private DbObj[] objectNames;
    /**
     * Indices are assigned on first sight, so they run from 0 to size-1 with no gaps, which lets
     * initAdjMatrix use them as array positions.
     */
    private Map<DbObj, Integer> objectIndices = new HashMap<>();
    /**
     * Sparse matrices as nested maps from row index to column index to value; a missing entry
     * means no edge or no known path.
     */
    Map<Integer, Map<Integer, Integer>> adjacencyMatrix = new TreeMap<Integer, Map<Integer, Integer>>();
    Map<Integer, Map<Integer, Integer>> distance = new TreeMap<Integer, Map<Integer, Integer>>();

    public static TransitiveClosure getInstance(Collection<Pair<DbObj, DbObj>> links) throws SQLException {
        TransitiveClosure r = new TransitiveClosure();
        for (Pair<DbObj, DbObj> link : links) {
            r.addLink(link);
        }
        return r;
    }

    void setDistance(int i, int j, int d) {
        Map<Integer, Integer> row = distance.get(i);
        if (row == null) {
            row = new TreeMap<>();
            distance.put(i, row);
        }
        row.put(j, d);
    }

    /**
     * A missing row or column is reported as Integer.MAX_VALUE, which tc and order treat as
     * unreachable.
     */
    int getDistance(int i, int j) {
        Map<Integer, Integer> row = distance.get(i);
        if (row == null) {
            return Integer.MAX_VALUE;
        }
        Integer ret = row.get(j);
        if (ret == null) {
            return Integer.MAX_VALUE;
        }
        return ret;
    }

    boolean debug = false;

    private void addLink(Pair<DbObj, DbObj> link) {
        links.add(link);
        if (!objectIndices.containsKey(link.first())) {
            objectIndices.put(link.first(), objectIndices.size());
        }
        if (!objectIndices.containsKey(link.second())) {
            objectIndices.put(link.second(), objectIndices.size());
        }
    }

    /**
     * Must run before tc, which sizes its loops from objectNames; a duplicate link sets the same
     * cell to 1 again and adds nothing.
     */
    public void initAdjMatrix() {
        // produce the name array
        objectNames = new DbObj[objectIndices.size()];
        for (DbObj key : objectIndices.keySet()) {
            objectNames[objectIndices.get(key)] = key;
        }

        for (Pair<DbObj, DbObj> link : links) {
            int i = objectIndices.get(link.first());
            Map<Integer, Integer> row = adjacencyMatrix.get(i);
            if (row == null) {
                row = new TreeMap<>();
                adjacencyMatrix.put(i, row);
            }
            row.put((objectIndices.get(link.second())), 1);
        }
    }

    /**
     * Distances start at 0 on the diagonal and 1 for each direct link. For each intermediate k,
     * only targets j already in k's row are tried, and a path through k replaces a known i-j
     * distance only if it is longer. With links A to B, B to C and A to C, the A to C distance
     * starts at 1 and becomes 2 through B.
     */
    public void tc() {
        for (int i = 0; i < objectNames.length; i++) {
            setDistance(i, i, 0);
        }

        for (int i : adjacencyMatrix.keySet()) {
            for (int j : adjacencyMatrix.get(i).keySet()) {
                setDistance(i, j, 1);
            }
        }
        // k is the vertex being considered to be part of a path
        for (int k = 0; k < objectNames.length; k++) {
            Map<Integer, Integer> row2 = distance.get(k);
            if (row2 != null) {
                // i is the source
                for (int i = 0; i < objectNames.length; i++) {
                    int ik = getDistance(i, k);
                    if (ik != Integer.MAX_VALUE) {
                        // j is the target
                        for (int j : row2.keySet()) {
                            int kj = getDistance(k, j);
                            if (kj != Integer.MAX_VALUE) {
                                int dist = getDistance(i, j);
                                // sum is the new distance through vertex k
                                int sum = ik + kj;
                                // use max rather than sum!
                                // for the end table to be exported last we wont count it as the sum but rather the max distance
                                if (dist != Integer.MAX_VALUE) {
                                    sum = Math.max(dist, sum);
                                }
                                setDistance(i, j, sum);
                            }
                        } // loop through targets
                    }
                }
            }
        }
    }

    /**
     * Calls initAdjMatrix and tc itself, so callers need only getInstance and then order. Thanks
     * to the zero diagonal, every object gets a grade, 0 if nothing else reaches it. In the A, B,
     * C example the grades are A 0, B 1 and C 2, and the list is A, B, C.
     */
    public List<DbObj> order() {
        initAdjMatrix();
        tc();

        // we now have a full TC in the distance matrix
        Map<DbObj, Integer> maxGrades = new TreeMap<>();
        for (int i = 0; i < objectNames.length; i++) {
            for (int j = 0; j < objectNames.length; j++) {
                // same object returns 0
                int dist = getDistance(i, j);
                if (dist < Integer.MAX_VALUE) {
                    DbObj from = objectNames[i];
                    DbObj to = objectNames[j];
                    if (dist != 0 && debug) {
                        System.out.println(from + "-->" + to + "  " + dist);
                    }
                    Integer tmp = maxGrades.get(to);
                    if (tmp == null || tmp < dist) {
                        maxGrades.put(to, dist);
                    }
                }
            }
        }

        // now group by grade
        Map<Integer, Set<DbObj>> gradedObjects = new TreeMap<>();
        for (DbObj o : maxGrades.keySet()) {
            Integer grade = maxGrades.get(o);
            if (debug) {
                System.out.println(o + "=" + grade);
            }
            Set<DbObj> objects = gradedObjects.get(grade);
            if (objects == null) {
                objects = new TreeSet<>();
                gradedObjects.put(grade, objects);
            }
            objects.add(o);
        }

        // and return them in ascending grade order 0-->1-->2-->3
        List<DbObj> ret = new LinkedList<>();
        // TreeMap keys iterate in ascending grade order.
        for (int i : gradedObjects.keySet()) {
            for (DbObj o : gradedObjects.get(i)) {
                ret.add(o);
            }
        }
        return ret;
    }
}
