package oracle.dbtools.http.entity;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * A source whose length is not known before it is read (a pipe): a request sends it with no
 * content length.
 */
public class DynamicInputStreamWrapper extends FilterInputStream {

    public DynamicInputStreamWrapper(InputStream in) {
        super(in);
    }
}
