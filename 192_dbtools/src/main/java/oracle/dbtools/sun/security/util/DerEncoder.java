package oracle.dbtools.sun.security.util;

import java.io.IOException;
import java.io.OutputStream;

/**
  * An interface which indicates that an object can be DER-encoded.
  *
  */

public interface DerEncoder {

    /**
     * DER-encode this object onto the output stream.
     *
     * @param out the output stream on which to write the DER encoding.
     *
     * @exception IOException on error.
     */
    public void derEncode (OutputStream out) throws IOException;
}
