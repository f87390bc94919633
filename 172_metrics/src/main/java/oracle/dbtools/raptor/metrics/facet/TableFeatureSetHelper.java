/*
 * Searches feature sets grouped under selectors. The constructor flattens the given selector
 * lists, in argument order, into one list. containsCandidateFeatureSets tells whether any set
 * passes a predicate. find returns the first set whose selector value equals the row's value in
 * the selector column and that also passes the predicate. Both searches walk the selectors in
 * order, then each selector's sets in order.
 */
package oracle.dbtools.raptor.metrics.facet;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import oracle.dbtools.raptor.metrics.observable.DXRow;

/**
 * Helper used to find {@link TableFeatureSet} in a list of feature sets that will execute a function on it and return a result.
 *
 * @param <T> The type of feature set the helper operates on.
 *
 */
class TableFeatureSetHelper<T extends AbstractTableFeatureSet>
{
    private final List<TableFeatureSetSelector<T>> selectors = new ArrayList<>();

    @SafeVarargs
    TableFeatureSetHelper(List<TableFeatureSetSelector<T>>... selectors)
    {
        for (List<TableFeatureSetSelector<T>> list : selectors)
        {
            this.selectors.addAll(list);
        }
    }

    boolean containsCandidateFeatureSets(Function<T, Boolean> function)
    {
        for (TableFeatureSetSelector<T> selector : selectors)
        {
            for (T set : selector.getFeatureSets())
            {
                if (function.apply(set))
                {
                    return true;
                }
            }
        }

        return false;
    }

    T find(DXRow row, String defaultSelector, Function<T, Boolean> function)
    {
        for (TableFeatureSetSelector<T> selector : selectors)
        {
            String selectorColumn = selector.getSelectorColumn();
            // A selector without its own column falls back to the default; if both are null, the
            // selector is skipped.
            if (selectorColumn == null)
            {
                selectorColumn = defaultSelector;
            }

            if (selectorColumn != null)
            {
                // Objects.equals lets a null row value match a set whose selector value is null.
                Comparable<?> value = (Comparable<?>)row.get(selectorColumn).get();

                for (T set : selector.getFeatureSets())
                {
                    if (Objects.equals(value, set.getSelectorValue()))
                    {
                        // A set whose value matches but that fails the predicate does not end the
                        // search; the next set is tried.
                        if (function.apply(set))
                        {
                            return set;
                        }
                    }
                }
            }
        }

        // Null when no selector yields a set that both matches and passes.
        return null;
    }

}
