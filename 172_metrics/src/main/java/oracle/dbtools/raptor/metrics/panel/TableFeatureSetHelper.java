package oracle.dbtools.raptor.metrics.panel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import oracle.dbtools.raptor.metrics.observable.DXRow;

/**
 * A helper class for constructing and evaluating table feature sets.
 *
 * @param <T> The type of feature set.
 */
class TableFeatureSetHelper<T extends AbstractTableFeatureSet> {
    /**
     * Selectors from all categories are flattened in argument order, and that order decides which
     * match wins in find.
     */
    private final List<TableFeatureSetSelector<T>> selectors = new ArrayList<>();

    TableFeatureSetHelper(List<TableFeatureSetSelector<T>>... categories) {
        for (List<TableFeatureSetSelector<T>> category : categories) {
            this.selectors.addAll(category);
        }
    }

    /**
     * Returns true if this helper contains any candidate feature sets.
     *
     * @param eval A function that can be used to evaluate the feature set.
     * @return True if this helper contains any candidate feature sets.
     */
    boolean containsCandidateFeatureSets(Function<T, Boolean> eval) {
        for (TableFeatureSetSelector<T> selector : selectors) {
            for (T featureSet : selector.getFeatureSets()) {
                // Stops at the first feature set the function accepts; an empty helper returns
                // false.
                if (eval.apply(featureSet)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns a feature set that matches the current row.  The selectors
     * are searched in order and the first match is returned.
     *
     * @param row        The row.
     * @param fallback   The fallback column (from the cell factory).
     * @param eval       A function that will be used to evaluate if this feature set
     *                   is a match.
     * @return A feature that matches the current row.
     */
    T find(DXRow row, String fallback, Function<T, Boolean> eval) {
        for (TableFeatureSetSelector<T> selector : selectors) {
            String column = selector.getSelectorColumn();
            if (column == null) {
                // A selector with no column of its own uses the cell factory's column; if both are
                // null the selector is skipped.
                column = fallback;
            }
            if (column != null) {
                // Objects.equals lets a null cell value match a feature set whose selector value
                // is also null.
                Comparable selectorValue = row.get(column, Comparable.class).get();
                for (T featureSet : selector.getFeatureSets()) {
                    if (Objects.equals(selectorValue, featureSet.getSelectorValue())) {
                        // A value match alone is not enough; the feature set must also pass eval
                        // before it is returned.
                        if (eval.apply(featureSet)) {
                            return featureSet;
                        }
                    }
                }
            }
        }
        // Null when no selector yields a feature set that both matches and passes eval.
        return null;
    }
}
