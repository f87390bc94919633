/* Stand-in for the maker's map viewer library (not served by any registry): told when a layer's
   selection changes. */
package oracle.maps.core;

public interface SelectionListener {
    void selectionChanged(SelectionEvent event);
}
