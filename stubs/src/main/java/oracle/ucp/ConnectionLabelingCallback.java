/*
 * Stand-in for the maker's connection pool library (not served by any registry): chooses among pooled connections by their labels, and makes a connection fit the labels
 * asked for.
 */
package oracle.ucp;

import java.util.Properties;

public interface ConnectionLabelingCallback {

    /** The cost of making a connection with the current labels fit the requested ones; 0 is a match. */
    int cost(Properties requestedLabels, Properties currentLabels);

    /** Makes the connection fit the requested labels (and labels it); false when that fails. */
    boolean configure(Properties requestedLabels, Object connection);
}
