/* Stand-in for the maker's map viewer library (not served by any registry): WorkSpace, a version workspace of the edited
   tables; the project names the type only. */
package oracle.maps.geoobject;

public class WorkSpace {
}
