package oracle.dbtools.http.entities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.errors.Reason;

/**
 * Utilities for handling Entities.
 */
public final class Entities
{
    private static InternalServerException internalError(Throwable cause, Reason... reasons)
    {
        return new InternalServerException(cause, reasons);
    }

    /** Disable the default constructor. */
    private Entities()
    {
    }

    /**
     * Add the specified additional values to an Entity.
     * @param existing the original entity
     * @param additionalValues the headers to add
     * @return an entity with the new headers added
     */
    public static Entity addValues(Entity existing, EntityHeaders additionalValues)
    {
        try {
            return entity(existing.body(), addValues(existing.headers(), additionalValues));
        }
        catch (IOException e) { throw internalError(e); }
    }

    /**
     * Add the specified headers to EntityHeaders
     * @param existing the original headers
     * @param additionalValues the headers to add
     * @return an EntityHeaders with the headers added
     */
    public static EntityHeaders addValues(EntityHeaders existing, EntityHeaders additionalValues)
    {
        EntityHeadersBuilder newHeaders = headers();
        newHeaders.add(existing);
        newHeaders.add(additionalValues);
        return newHeaders.build();
    }

    /**
     * When the Entity is closed, also close the specified objects
     * @param entity the Entity to modify
     * @param dependents objects to close when the entity is closed.
     * @return an Entity which closes the dependents when the entity is closed
     */
    public static Entity alsoClose(Entity entity, Object... dependents)
    {
        return new AlsoClose(entity, dependents);
    }

    /**
     * Place the entire response body into a byte buffer.
     * @param entity the Entity to buffer
     * @return a new Entity that contains all the bytes
     */
    public static Entity buffer(Entity entity)
    {
        // The source entity is always closed, whether buffering succeeds or throws, so callers
        // must not read its body afterwards.
        try {
            return new BufferedEntity(entity);
        }
        catch (IOException e) { throw internalError(e); }
        finally {
            Closeables.close(entity);
        }
    }

    /**
     * Compare two headers lexicographically.
     * @param eh1 the first header
     * @param eh2 the second header
     * @return a negative number if eh1 &lt; eh2, 0 if eh1 == eh2, and a positive number if eh1 &gt; eh2
     */
    public static int compareTo(EntityHeader eh1, EntityHeader eh2)
    {
        // Names are compared case-insensitively, but values are compared exactly, so "Accept: a"
        // and "accept: A" differ.
        String name1 = eh1.name().toLowerCase();
        String name2 = eh2.name().toLowerCase();
        int c = name1.compareTo(name2);
        if (c == 0) {
            c = Iterables.compare(eh1.values(), eh2.values());
        }
        return c;
    }

    /**
     * Create an entity from a stream and headers
     * @param body the body of the entity
     * @param headers the headers of the entity
     * @return an Entity object with the specified body and headers
     */
    public static Entity entity(final InputStream body, EntityHeaders headers)
    {
        return new EntityImpl(body, headers);
    }

    /**
     * Compare two sets of headers and return true if and only if they
     * contain the same headers with the same values in the same order.
     * @param h1 the first set of headers
     * @param h2 the second set of headers
     * @return true if the headers have the same headers and values in the same order
     */
    public static boolean equals(EntityHeaders h1, EntityHeaders h2)
    {
        return h1.equals(h2);
    }

    /**
     * Create an entity header from a name and values.
     * @param name the name of the header
     * @param values the values of the header
     * @return an instance of EntityHeader with the name and values.
     */
    public static EntityHeader header(CharSequence name, CharSequence... values)
    {
        return new EntityHeaderImpl(name, values);
    }

    /**
     * @return a new, empty EntityHeadersBuilder
     */
    public static EntityHeadersBuilder headers()
    {
        return new EntityHeadersBuilder();
    }

    /**
     * @param headerPairs pairs of CharSequences used to construct an Immutable EntityHeaders.
     * @return a collection of Headers created from the flat stream of pairs.
     */
    public static EntityHeaders headers(CharSequence... headerPairs)
    {
        return headers().headers(headerPairs).build();
    }

    public static EntityHeaders headers(EntityHeader... headers)
    {
        return headers().headers(headers).build();
    }

    /**
     * Merge with the specified new values
     * @param entity the original entity
     * @param newValues the header to add.  If any headers in this match existing headers they replace all those values.
     * @return an Entity with the new headers added
     */
    public static Entity merge(Entity entity, EntityHeaders newValues)
    {
        try {
            return entity(entity.body(), merge(entity.headers(), newValues));
        }
        catch (IOException e) { throw internalError(e); }
    }

    /**
     * Merge the specified new values into existing headers.  If a new header value matches
     * an existing header, the existing headers will be entirely replaced.
     * @param existing the original headers
     * @param newValues the headers to add
     * @return EntityHeaders with the headers added.  If the key of a new header matches one in the original headers, it wholly replaces the original header.
     */
    public static EntityHeaders merge(EntityHeaders existing, EntityHeaders newValues)
    {
        // Every existing value of a name is removed before the new values are added, so "Vary: a,
        // b" merged with "Vary: c" gives only "Vary: c", not three values.
        EntityHeaders.Builder merged = new EntityHeadersBuilder();
        merged.add(existing);
        // keySet holds presentation names; removal lower-cases them, so a key differing only in
        // case still replaces the original.
        for (CharSequence key : newValues.keySet()) {
            merged.remove(key);
        }
        merged.add(newValues);
        return merged.build();
    }

    /** @return a User facing String for a header (gives the full colon separated line) */
    public static String string(EntityHeader h)
    {
        // Each element of the header is joined with ", ", for example name "Allow" with values GET
        // and POST gives "Allow: GET, POST".
        return h.name() + ": " + Iterables.join(h, ", ");
    }

    /**
     * Remove a set of headers from a collection.
     * @param existing the original headers
     * @param toSuppress the header names to remove
     * @return a collection without the specified headers
     */
    public static EntityHeaders suppress(EntityHeaders existing, CharSequence... toSuppress)
    {
        List<String> names = new ArrayList<String>(toSuppress.length);
        for (CharSequence s : toSuppress) {
            names.add(s.toString());
        }
        return suppress(existing, names);
    }

    /**
     * Remove a set of headers by name.
     * @param existing a collection of existing Entity Headers, this is not modified.
     * @param toSuppress a list of headers to suppress
     * @return a set of existing headers that were not suppressed
     */
    public static EntityHeaders suppress(EntityHeaders existing, List<String> toSuppress)
    {
        EntityHeaders.Builder merged = new EntityHeadersBuilder();
        merged.add(existing);
        for (CharSequence key : toSuppress) {
            merged.remove(key);
        }
        return merged.build();
    }

    /**
     * @return a representation of EntityHeaders in "Key: value" form.
     */
    public static String toString(EntityHeaders headers)
    {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<CharSequence, String> header : headers.entries()) {
            b.append(header.getKey());
            b.append(": ");
            b.append(header.getValue());
            // Every value becomes its own line ending in CRLF, so a header with two values is
            // written as two "Key: value" lines.
            b.append("\r\n");
        }
        return b.toString();
    }

    /**
     * Returns -1 when the value is absent; a value that does not parse throws a RuntimeException
     * rather than returning -1.
     */
    static long toDateLong(CharSequence value)
    {
        try {
            if (null == value) { return -1; }

            // SimpleDateFormat is not thread-safe, so this shared instance is used under its own
            // lock.
            Date d;
            synchronized (RFC_822_FORMAT) {
                d = RFC_822_FORMAT.parse(value.toString());
            }
            return d.getTime();
        }
        catch (ParseException e) { throw new RuntimeException(e); }
    }

    /**
     * Returns -1 when absent; a non-numeric value throws NumberFormatException.
     */
    static int toInt(CharSequence value)
    {
        if (value == null) { return -1; }
        return Integer.parseInt(value.toString());
    }

    /**
     * Either header may be null, but not both. When both are present, duplicate values are kept
     * once, in first-seen order, for example [a, b] plus [b, c] gives [a, b, c].
     */
    private static Iterable<String> merge(final EntityHeader existing, final EntityHeader additional)
    {
        if (existing == null) { return additional.values(); }
        if (additional == null) { return existing.values(); }
        Set<String> merged = new LinkedHashSet<String>();
        Iterables.add(merged, existing.values());
        Iterables.add(merged, additional.values());
        return merged;
    }

    /**
     * Wraps an entity so that closing its body, or the entity itself, also closes the dependents,
     * once.
     */
    private static final class AlsoClose implements Entity
    {
        private AlsoClose(Entity entity, Object[] dependents)
        {
            this.entity = entity;
            this.dependents = dependents;
        }

        public InputStream body() throws IOException
        {
            // Every call wraps a fresh body stream, yet all wrappers share the single closed flag,
            // so only the first close of any of them closes anything.
            return new AlsoCloseStream(entity.body());
        }

        public void close() throws IOException
        {
            // Closing the entity obtains a body just to close it, which triggers the dependents
            // and the inner stream through the shared flag.
            Closeables.close(body());
        }

        public boolean equals(Object obj)
        {
            // Equality and hashing delegate to the wrapped entity, so a wrapper compares by that
            // entity's rules, not as a distinct object.
            return entity.equals(obj);
        }

        public int hashCode()
        {
            return entity.hashCode();
        }

        public EntityHeaders headers()
        {
            return entity.headers();
        }

        public String toString()
        {
            return entity.toString();
        }

        private boolean closed = false;
        private final Object[] dependents;
        private final Entity entity;

        private class AlsoCloseStream extends FilterInputStream
        {
            protected AlsoCloseStream(InputStream in)
            {
                super(in);
            }

            @Override
            public void close() throws IOException
            {
                // The flag makes close idempotent; the dependents are closed before the underlying
                // stream.
                if (!closed) {
                    closed = true;
                    Closeables.close(dependents);
                    Closeables.close(in);
                }
            }
        }
    }

    /**
     * Holds the whole body in memory, so its size is bounded only by available heap.
     */
    private static class BufferedEntity implements Entity
    {
        private BufferedEntity(Entity entity) throws IOException
        {
            headers = entity.headers();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The body is read to its end here, in the constructor, so any read failure appears as
            // an IOException from construction.
            StreamCopy.drain(entity.body(), bytes);
            this.bytes = bytes.toByteArray();
        }

        public InputStream body() throws IOException
        {
            // Each call returns a new stream over the same bytes, so the body can be read any
            // number of times.
            return new ByteArrayInputStream(bytes);
        }

        /**
         * Nothing to release; the bytes stay readable after close.
         */
        public void close() throws IOException { }

        public EntityHeaders headers()
        {
            return headers;
        }

        private final byte[] bytes;
        private final EntityHeaders headers;
    }

    private static final DateFormat RFC_822_FORMAT = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z");
}
