/* Stand-in for the maker's map viewer library (not served by any registry): a feature whose
   geometry is given as such. */
package oracle.maps.geoobject;

public class GeometryFeature extends AbstractFeature {
}
