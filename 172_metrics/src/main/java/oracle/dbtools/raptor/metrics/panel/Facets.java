package oracle.dbtools.raptor.metrics.panel;

import javafx.beans.DefaultProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * Constains facet objects that are bound to one other, non-facet template object, as in the following example:
 * <pre>
 * &lt;DXGridPane&gt;
 *   &lt;facets&gt;
 *     &lt;DXColumn/&gt;
 *   &lt;/facets&gt;
 * &lt;/DXGridPane&gt;
 * </pre>
 */
@DefaultProperty(value = "facets")
public class Facets {

    /**
     * Each facet added here is linked to the owning object by Metrics.setFacets.
     */
    private final ObservableList<Facet> facets = FXCollections.observableArrayList();

    public ObservableList<Facet> getFacets() {
        return facets;
    }

}
