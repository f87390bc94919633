/* Stand-in for the maker's map viewer library (not served by any registry): SRS, a spatial reference system; the project
   names the type only. */
package oracle.sdovis;

public class SRS {
}
