/* Stand-in for the maker's map viewer library (not served by any registry): MDSEditSession, an edit session of the map editing
   framework; the project names the type only. */
package oracle.spatial.edit.session;

public class MDSEditSession {
}
