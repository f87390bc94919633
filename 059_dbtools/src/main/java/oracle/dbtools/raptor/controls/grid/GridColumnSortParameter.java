package oracle.dbtools.raptor.controls.grid;

/**
 * How a grid column takes part in the grid's sort: its place among the sorted columns (from 0),
 * its direction, and where nulls go.
 */
public class GridColumnSortParameter {
    public enum SortDir {
        ASCENDING("ASC"), DESCENDING("DESC");

        private final String _sql;

        SortDir(String sql) {
            _sql = sql;
        }

        /** The direction as SQL writes it. */
        public String toSQL() {
            return _sql;
        }

        @Override
        public String toString() {
            return _sql;
        }
    }

    public enum NullsOption {
        NONE(""), FIRST(" NULLS FIRST"), LAST(" NULLS LAST");

        private final String _sql;

        NullsOption(String sql) {
            _sql = sql;
        }

        public String toSQL() {
            return _sql;
        }
    }

    private int _sortOrder;
    private SortDir _sortDir;
    private NullsOption _nullsOption;

    public GridColumnSortParameter(int sortOrder, SortDir sortDir, NullsOption nullsOption) {
        _sortOrder = sortOrder;
        _sortDir = sortDir;
        _nullsOption = nullsOption == null ? NullsOption.NONE : nullsOption;
    }

    public GridColumnSortParameter(GridColumnSortParameter other) {
        this(other._sortOrder, other._sortDir, other._nullsOption);
    }

    public int getSortOrder() {
        return _sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        _sortOrder = sortOrder;
    }

    public SortDir getSortDir() {
        return _sortDir;
    }

    public void setSortDir(SortDir sortDir) {
        _sortDir = sortDir;
    }

    public NullsOption getNullsOption() {
        return _nullsOption;
    }

    public void setNullsOption(NullsOption nullsOption) {
        _nullsOption = nullsOption == null ? NullsOption.NONE : nullsOption;
    }

    /** The direction and nulls option as an ORDER BY item writes them, e.g. "DESC NULLS LAST". */
    @Override
    public String toString() {
        return _sortDir.toSQL() + _nullsOption.toSQL();
    }
}
