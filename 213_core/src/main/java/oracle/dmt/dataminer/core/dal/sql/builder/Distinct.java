/*
 * Builds a DISTINCT select list, e.g. columns("A", "B") gives DISTINCT A, B.
 */
package oracle.dmt.dataminer.core.dal.sql.builder;

/**
 * A DISTINCT select list.
 */
public final class Distinct {
    private Distinct() {
    }

    public static String columns(String... columns) {
        return "DISTINCT " + String.join(", ", columns);
    }
}
