package oracle.dbtools.transfer.utility;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A stream of a known length: available() answers the bytes still to come, so a reader that sizes
 * its work by available() sees the whole length.
 */
public class ContentLengthInputStream extends FilterInputStream {
    private long remaining;

    public ContentLengthInputStream(InputStream in, int length) {
        super(in);
        this.remaining = length;
    }

    @Override
    public int available() throws IOException {
        return (int) Math.min(Integer.MAX_VALUE, Math.max(remaining, super.available()));
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        if (b != -1) {
            remaining--;
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int n = super.read(b, off, len);
        if (n > 0) {
            remaining -= n;
        }
        return n;
    }

    @Override
    public long skip(long n) throws IOException {
        long skipped = super.skip(n);
        remaining -= skipped;
        return skipped;
    }
}
