/* Stand-in for the maker's map viewer library (not served by any registry): a change of a
   layer's selection (type 0: objects selected, 1: selection cleared). */
package oracle.maps.core;

public class SelectionEvent {
    private final Layer source;
    private final int type;

    public SelectionEvent(Layer source, int type) {
        this.source = source;
        this.type = type;
    }

    public Layer getSource() {
        return source;
    }

    public int getType() {
        return type;
    }
}
