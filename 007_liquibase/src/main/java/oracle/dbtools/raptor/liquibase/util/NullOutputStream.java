package oracle.dbtools.raptor.liquibase.util;

import java.io.OutputStream;

/**
 * An output stream that discards everything written to it; the schema generator points the
 * script executor at it to silence the output of its internal statements.
 */
public class NullOutputStream extends OutputStream {

    @Override
    public void write(int b) {
    }

    @Override
    public void write(byte[] b, int off, int len) {
    }
}
