package oracle.dbtools.transfer.utility;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import oracle.dbtools.util.Logger;

/**
 * Counts the bytes read through it and logs the count (at fine level) when the stream is closed.
 */
public class InputStreamLoggingWrapper extends FilterInputStream {
    private long count;

    public InputStreamLoggingWrapper(InputStream in) {
        super(in);
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        if (b != -1) {
            count++;
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int n = super.read(b, off, len);
        if (n > 0) {
            count += n;
        }
        return n;
    }

    @Override
    public void close() throws IOException {
        Logger.fine(getClass(), in + " read " + count + " bytes");
        super.close();
    }
}
