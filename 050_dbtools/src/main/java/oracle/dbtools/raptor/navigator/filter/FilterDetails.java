package oracle.dbtools.raptor.navigator.filter;

/**
 * What the navigator's filters of a connection type can do (its {@code ConnectionTypeDetails} hands
 * one out).
 */
public class FilterDetails {

    /** Whether a filter may match names without regard to case. */
    public boolean isSupportsCaseInsensitiveFilters() {
        return true;
    }
}
