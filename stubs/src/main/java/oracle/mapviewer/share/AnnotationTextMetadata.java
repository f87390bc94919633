/* Stand-in for the maker's map viewer library (not served by any registry): AnnotationTextMetadata, a metadata record of the map
   editing framework; the project names the type only. */
package oracle.mapviewer.share;

public class AnnotationTextMetadata {
}
