/* Stand-in for the maker's map viewer library (not served by any registry): an object shown on
   a map, known by its key. */
package oracle.maps.core;

public interface GeoObject {
    Object getKey();
}
