/*
 * Collects the parts of one SELECT through chained calls and joins them in toString. Calls may
 * come in any order, and repeated select, where, groupBy or orderBy calls append. Null or blank
 * conditions, grouping or ordering items, such as the empty strings Conditional returns for a
 * missing value, are dropped, so optional filters need no checks by the caller.
 */
package oracle.dmt.dataminer.core.dal.sql.builder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds a SELECT: columns, source, AND-ed conditions (empty ones left out), grouping, ordering.
 */
public class SqlBuilder {
    private final List<String> columns = new ArrayList<String>();
    private String from;
    private final List<String> conditions = new ArrayList<String>();
    private final List<String> groupBy = new ArrayList<String>();
    private final List<String> orderBy = new ArrayList<String>();

    public SqlBuilder select(String... columns) {
        this.columns.addAll(Arrays.asList(columns));
        return this;
    }

    public SqlBuilder from(String from) {
        this.from = from;
        return this;
    }

    public SqlBuilder where(String... conditions) {
        add(this.conditions, conditions);
        return this;
    }

    public SqlBuilder groupBy(String... columns) {
        add(groupBy, columns);
        return this;
    }

    public SqlBuilder orderBy(String... columns) {
        add(orderBy, columns);
        return this;
    }

    private static void add(List<String> to, String... items) {
        for (String item : items) {
            if (item != null && !item.trim().isEmpty()) {
                to.add(item);
            }
        }
    }

    @Override
    public String toString() {
        // Each clause goes on its own line, e.g. select("A", "B").from("T").where("A = :A", "")
        // gives SELECT A, B, then FROM T, then WHERE A = :A. Columns are not filtered for blanks,
        // and without a from call the FROM reads null.
        StringBuilder sb = new StringBuilder("SELECT ").append(String.join(", ", columns));
        sb.append("\nFROM ").append(from);
        if (!conditions.isEmpty()) {
            sb.append("\nWHERE ").append(String.join(" AND ", conditions));
        }
        if (!groupBy.isEmpty()) {
            sb.append("\nGROUP BY ").append(String.join(", ", groupBy));
        }
        if (!orderBy.isEmpty()) {
            sb.append("\nORDER BY ").append(String.join(", ", orderBy));
        }
        return sb.toString();
    }
}
