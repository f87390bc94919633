/*
 * Wraps an input stream as an HttpClient 4 request entity whose writeTo reads from the stream's
 * current position to its end. A second write therefore sends only what the stream yields after
 * the first one. The private close watcher only tracks whether close was called.
 */
package oracle.dbtools.http.entity;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.util.Args;

/**
 * InputStreamEntity variant whose writeTo copies the content without closing it,
 * for use with streams such as DynamicInputStreamWrapper.
 */
public class DynamicInputStreamEntity extends InputStreamEntity {

    public DynamicInputStreamEntity(final InputStream instream) {
        super(instream);
    }

    public DynamicInputStreamEntity(final InputStream instream, final long length) {
        super(instream, length);
    }

    public DynamicInputStreamEntity(final InputStream instream, final ContentType contentType) {
        super(instream, contentType);
    }

    public DynamicInputStreamEntity(final InputStream instream, final long length,
            final ContentType contentType) {
        super(instream, length, contentType);
    }

    /**
     * Reads until read returns -1 and writes exactly the count each read returns. A short final
     * read of 100 bytes into a full-size buffer writes only those 100. The declared length is not
     * enforced here, and no flush is issued.
     */
    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        Args.notNull(outstream, "Output stream");
        final InputStream instream = getContent();
        byte[] buffer = new byte[OUTPUT_BUFFER_SIZE];
        int l;
        while ((l = instream.read(buffer)) != -1) {
            outstream.write(buffer, 0, l);
        }
    }

    /**
     * Records that close has been called while still delegating the close to the wrapped stream.
     * isOpen is false from the first close on.
     */
    private static class CloseWatcherInputStream extends FilterInputStream {
        // set once close() has been called
        private boolean closeCalled = false;

        public CloseWatcherInputStream(final InputStream content) {
            super(content);
        }

        public boolean isOpen() {
            return !closeCalled;
        }

        @Override
        public void close() throws IOException {
            closeCalled = true;
            super.close();
        }

    }
}
