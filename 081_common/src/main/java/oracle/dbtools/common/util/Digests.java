/*
 * Computes SHA-512 digests of byte arrays, text or stream contents. A Builder wraps one
 * MessageDigest: each digest call feeds more input in call order, and build finishes the hash and
 * returns it. The static helpers use a fresh Builder per call. The stream wrappers feed the same
 * MessageDigest as data passes through them, so calling build after reading or writing gives the
 * hash of exactly the bytes that passed.
 */
package oracle.dbtools.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import oracle.dbtools.common.UnrecoverableException;

public abstract class Digests
{
    public static Builder builder()
    {
        return new Builder();
    }

    public static byte[] digest(final byte[] bytes) throws IOException
    {
        return builder().digest(bytes).build();
    }

    public static byte[] digest(final InputStream stream)
            throws IOException
    {
        return builder().digest(stream).build();
    }

    public static byte[] digest(final CharSequence text) throws IOException
    {
        return builder().digest(text).build();
    }

    public static boolean equals(final byte[] digest1, final byte[] digest2)
    {
        // MessageDigest.isEqual returns true for the same reference, including two nulls, and
        // false when only one is null.
        return MessageDigest.isEqual(digest1, digest2);
    }

    public static class Builder
    {
        private final MessageDigest d;

        Builder()
        {
            try
            {
                this.d = MessageDigest.getInstance(HASH_ALGORITHM);
            }
            catch(final NoSuchAlgorithmException e)
            {
                // A missing SHA-512 provider is treated as unrecoverable rather than surfaced as a
                // checked exception.
                throw UnrecoverableException.unrecoverable(e);
            }
        }

        public byte[] build()
        {
            // MessageDigest.digest resets the digest afterwards, so a second build with no new
            // input returns the hash of empty input.
            return this.d.digest();
        }

        public Builder digest(final byte[] bytes) throws IOException
        {
            this.d.update(bytes);
            return this;
        }

        public Builder digest(final CharSequence text) throws IOException
        {
            if(null != text)
            {
                // The bytes, and so the hash, depend on the charset from Text.defaultCharset; null
                // text adds nothing.
                final byte[] bytes = text.toString().getBytes(Text.defaultCharset());
                return digest(bytes);
            }
            return this;
        }

        public Builder digest(final InputStream stream) throws IOException
        {
            final byte[] bytes = new byte[BUFFER_SIZE];
            // Reads in chunks of BUFFER_SIZE until read returns -1, digesting only the numread
            // bytes filled each time; the stream is left open.
            int numread = stream.read(bytes);
            while(numread != -1)
            {
                this.d.update(bytes, 0, numread);
                numread = stream.read(bytes);
            }
            return this;
        }

        /**
         * @return a stream reading from stream whose bytes are digested as they are read
         */
        public InputStream stream(final InputStream stream)
        {
            return new java.security.DigestInputStream(stream, this.d);
        }

        /**
         * @return a stream writing to stream whose bytes are digested as they are written
         */
        public java.io.OutputStream stream(final java.io.OutputStream stream)
        {
            return new java.security.DigestOutputStream(stream, this.d);
        }

        @Override
        public String toString()
        {
            return this.d.toString();
        }
    }

    private static final int BUFFER_SIZE = 4096;

    private static final String HASH_ALGORITHM = "SHA-512";

    private Digests()
    {}
}
