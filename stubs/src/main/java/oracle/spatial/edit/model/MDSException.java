/* Stand-in for the maker's map viewer library (not served by any registry): the map editing
   framework's error. */
package oracle.spatial.edit.model;

public class MDSException extends Exception {
    public MDSException(String message) {
        super(message);
    }
}
