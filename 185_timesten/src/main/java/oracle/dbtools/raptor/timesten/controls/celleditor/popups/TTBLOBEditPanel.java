/*
 * Turns a BLOB handed to the editor into its bytes before the hex editing panel it extends shows
 * them, and passes any other value on unchanged.
 */
package oracle.dbtools.raptor.timesten.controls.celleditor.popups;

import java.sql.Blob;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Edits a TimesTen BLOB as hex digits: the BLOB's bytes are read whole. */
public class TTBLOBEditPanel extends TTVarBinaryEditPanel<Blob> {
    @Override
    public void setValue(Object value) {
        if (value instanceof Blob) {
            try {
                Blob blob = (Blob) value;
                // JDBC BLOB positions start at 1, so reading from 1 for the full length takes
                // every byte.
                value = blob.getBytes(1, (int) blob.length());
            } catch (Exception e) {
                Logger.getLogger(TTBLOBEditPanel.class.getName()).log(Level.WARNING, e.getMessage(), e);
                // A failed read shows empty text, not the BLOB object's toString.
                value = null;
            }
        }
        super.setValue(value);
    }
}
