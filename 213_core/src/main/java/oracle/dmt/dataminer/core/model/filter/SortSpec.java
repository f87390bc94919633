/*
 * Describes sort columns and turns a list of them into SQL. getEnabledSortSpec picks the specs
 * that are switched on. getSortSql writes each spec as its attribute name followed by its
 * direction's keyword, joined by commas.
 */
package oracle.dmt.dataminer.core.model.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * One sort column of a result view: the attribute, its direction, and whether it is in use.
 */
public class SortSpec {
    public enum SortDirection {
        /**
         * Each direction carries the keyword that getSortSql writes after the attribute name.
         */
        ASCENDING("ASC"), DESCENDING("DESC");

        private final String sqlKeyword;

        SortDirection(String sqlKeyword) {
            this.sqlKeyword = sqlKeyword;
        }

        public String getSqlKeyword() {
            return sqlKeyword;
        }
    }

    private final String attributeName;
    private final SortDirection sortDirection;
    private final boolean enabled;

    public SortSpec(String attributeName, SortDirection sortDirection, boolean enabled) {
        this.attributeName = attributeName;
        this.sortDirection = sortDirection;
        this.enabled = enabled;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public SortDirection getSortDirection() {
        return sortDirection;
    }

    public boolean isAscending() {
        return sortDirection == SortDirection.ASCENDING;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Returns a new list holding the enabled specs in their original order; the given list is left
     * unchanged, and an empty input gives an empty list.
     */
    public static List<SortSpec> getEnabledSortSpec(List<SortSpec> sortSpecs) {
        List<SortSpec> enabled = new ArrayList<SortSpec>();
        for (SortSpec spec : sortSpecs) {
            if (spec.isEnabled()) {
                enabled.add(spec);
            }
        }
        return enabled;
    }

    /** The ORDER BY list of the specs: "A ASC, B DESC". */
    public static String getSortSql(List<SortSpec> sortSpecs) {
        // getSortSql does not check enabled, so callers must pass the result of getEnabledSortSpec
        // when disabled specs are to be left out; an empty list yields an empty string.
        List<String> items = new ArrayList<String>();
        for (SortSpec spec : sortSpecs) {
            items.add(spec.getAttributeName() + " " + spec.getSortDirection().getSqlKeyword());
        }
        return String.join(", ", items);
    }
}
