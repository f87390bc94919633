/*
 * Holds the column values of one row's key and renders them as an SQL condition, which also serves
 * as the tuple's identity. Equality and ordering compare that condition text, and project narrows
 * the values to chosen columns, for example a primary key.
 */
package oracle.dbtools.extension.project.diff.dml;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

public class ProjectedTuple implements Comparable<ProjectedTuple> {

    // column name -> value
    Map<String, String> name2value;

    public ProjectedTuple(Map<String, String> name2value) {
        this.name2value = name2value;
        // An empty map would give no condition at all, so it is rejected with an AssertionError
        // "Empty Key".
        if (name2value.size() == 0) {
            throw new AssertionError("Empty Key");
        }
    }

    public String toString() {
        return condition();
    }

    public boolean equals(Object o) {
        return compareTo((ProjectedTuple) o) == 0;
    }

    private String cond = null;

    /**
     * The condition is built once and cached, so changes to the map after the first call are not
     * seen. Its order follows the map's iteration, which is sorted by name when the map comes from
     * project.
     */
    public String condition() {
        if (null != cond)
            return cond;
        cond = "";
        for (String name : name2value.keySet()) {
            String val = name2value.get(name);
            if (val == null) {
                cond += name + " is NULL and\n";
                continue;
            }

            // Values are inserted as they are, with no quoting here.
            cond += name + "=" + val + " and\n";
        }

        // getting rid of the last " and"
        cond = cond.substring(0, cond.length() - 4);
        return cond;
    }

    @Override
    public int compareTo(ProjectedTuple o) {
        return condition().compareTo(o.condition());
    }

    /**
     * If no column in pks is present, the constructor throws an AssertionError.
     */
    public ProjectedTuple project(Collection<String> pks) {
        Map<String, String> ret = new TreeMap<>();
        for (String key : name2value.keySet())
            if (pks.contains(key))
                ret.put(key, name2value.get(key));
        return new ProjectedTuple(ret);
    }

}
