/*
 * Runs a statement through every injected StatementFilter in the order the iterable yields them.
 * Each filter receives the output of the one before it. With no filters, the input statement comes
 * back unchanged.
 */
package oracle.dbtools.common.stmt;

import javax.inject.Inject;

import oracle.dbtools.plugin.api.di.annotations.Provides;

 @Provides
public class StatementFiltersProvider implements StatementFilters {
    private final Iterable<StatementFilter> filters;
    
    @Inject
     StatementFiltersProvider(Iterable<StatementFilter> filters) {
        this.filters = filters;
    }

    @Override
    public Statement filter(Statement stmt) {
        Statement filtered = stmt;
        for (StatementFilter filter : filters) {
            filtered = filter.apply(filtered);
        }
        return filtered;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("StatementFiltersProvider [filters=");
        builder.append(filters);
        builder.append("]");
        return builder.toString();
    }
    
    
}
