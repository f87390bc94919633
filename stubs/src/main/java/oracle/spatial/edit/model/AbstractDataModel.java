/* Stand-in for the maker's map viewer library (not served by any registry): AbstractDataModel of the map editing framework; the project
   names the type only. */
package oracle.spatial.edit.model;

public class AbstractDataModel {
}
