/*
 * Buffers a servlet response's headers and status in memory and sends them to the wrapped delegate
 * only when body output or a flush first happens. The status is not set on the delegate right
 * away: it is stored as the internal X-APEX-STATUS-CODE header and read back from there. On the
 * first flush, the built headers pass through the registered listeners and the result is cached.
 * Content-Type (inferred from the path when absent), a normalized Content-Disposition, the
 * remaining non-internal headers, an absolute Location and then the status are written to the
 * delegate in that order. The stream and writer wrappers record whether any body was written,
 * which requiresResponseBody checks, and reset discards all of this state.
 */
package oracle.dbtools.http.servlet;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.URI;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.headers.HttpHeaderValue;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.common.util.URIs;
import oracle.dbtools.http.ContentDisposition;
import oracle.dbtools.http.ContentType;
import oracle.dbtools.http.ContentTypes;
import oracle.dbtools.http.HttpHeader;
import oracle.dbtools.http.HttpMethod;
import oracle.dbtools.http.HttpStatusCode;
import oracle.dbtools.http.entities.Entities;
import oracle.dbtools.http.entities.EntityHeader;
import oracle.dbtools.http.entities.EntityHeaders;
import oracle.dbtools.http.entities.EntityHeadersBuilder;
import oracle.dbtools.plugin.api.logging.Log;

public class NormalizedServletResponse implements HttpServletResponse, ServletResponseState
{
    /**
     * The buffer size is copied from the delegate once here; later setBufferSize calls change only
     * this local value, which is passed to the delegate when the output stream is first created.
     */
    NormalizedServletResponse(final Log log, final HttpServletRequest request, final ContentTypes contentTypes, final HttpServletResponseDelegate delegate)
    {
        this.log = log;
        this.request = request;

        uri = UriRequest.uriRequest(request);
        this.contentTypes = contentTypes;
        this.delegate = delegate;

        bufferSize = delegate.getBufferSize();
        listeners = new ArrayList<>();
    }

    @Override
    public final void addCookie(final Cookie cookie)
    {
        // The Set-Cookie value is built in a fixed order: name=value, then Domain, Path, Max-Age,
        // Secure and HttpOnly, each only when set on the cookie.
        final HttpHeaderValue.Builder builder = HttpHeaderValue.builder();

        builder.unquotedParameter(cookie.getName(), cookie.getValue());

        if (cookie.getDomain() != null)
        {
            builder.unquotedParameter("Domain", cookie.getDomain());
        }

        if (cookie.getPath() != null)
        {
            builder.unquotedParameter("Path", cookie.getPath());
        }

        final int maxAge = cookie.getMaxAge();

        // A negative max age such as -1 leaves Max-Age out, while 0 is kept and emitted as
        // Max-Age=0.
        if (maxAge > -1)
        {
            builder.unquotedParameter("Max-Age", PrimitiveTypes.string(maxAge));
        }

        if (cookie.getSecure())
        {
            builder.noValueParameter("Secure");
        }

        if (cookie.isHttpOnly())
        {
            builder.noValueParameter("HttpOnly");
        }

        // Going through addHeader appends rather than replaces, so each added cookie becomes its
        // own Set-Cookie value.
        addHeader(HttpHeader.SET_COOKIE.text(), builder.toString());
    }

    @Override
    public final void addDateHeader(final String name, final long date)
    {
        addHeader(name, fromDate(date));
    }

    @Override
    public final void addHeader(final String name, final String value)
    {
        // Content-Type and Content-Length are routed to their setters, so adding either one
        // replaces the current value instead of appending a second one.
        if (HttpHeader.CONTENT_TYPE.matches(name))
        {
            setContentType(value);
        }
        else if (HttpHeader.CONTENT_LENGTH.matches(name))
        {
            setContentLength(PrimitiveTypes.valueOf(value, Integer.class));
        }
        else
        {
            headers.header(name, value);
        }
    }

    @Override
    public final void addIntHeader(final String name, final int value)
    {
        addHeader(name, PrimitiveTypes.string(value));
    }

    @Override
    public ServletResponseState addListener(final ServletResponseListener listener)
    {
        listeners.add(listener);

        return this;
    }

    @Override
    public final boolean containsHeader(final String name)
    {
        // The headers are rebuilt on every lookup, and name matching is left to EntityHeaders.
        final EntityHeader header = headers.build().header(name);

        return header != null;
    }

    @Deprecated
    @Override
    public final String encodeRedirectUrl(final String url)
    {
        return encodeRedirectURL(url);
    }

    @Override
    public final String encodeRedirectURL(final String url)
    {
        return encodeURL(url);
    }

    @Override
    public final String encodeUrl(final String url)
    {
        return encodeURL(url);
    }

    @Override
    public final String encodeURL(final String url)
    {
        // URLs are returned unchanged; no session identifier is ever added.
        return url;
    }

    @Override
    public final void flushBuffer()
        throws IOException
    {
        // The writer is flushed first so that its pending characters reach the output stream
        // before that stream is flushed.
        if (writer != null)
        {
            writer.flush();
        }

        // When no stream was ever obtained, the headers are committed directly, so a response with
        // an empty body still sends its headers and status.
        if (output == null)
        {
            flushHeaders();
        }
        else
        {
            output.flush();
        }

        delegate.flushBuffer();
    }

    @Override
    public final int getBufferSize()
    {
        return bufferSize;
    }

    @Override
    public final String getCharacterEncoding()
    {
        // The result is null when there is no Content-Type or when it has no charset parameter.
        String charset = null;
        final String contentType = getContentType();

        if (contentType != null)
        {
            charset = ContentType.contentType(contentType).parameter("charset");
        }

        return charset;
    }

    @Override
    public final String getContentType()
    {
        return getHeader(HttpHeader.CONTENT_TYPE.text());
    }

    @Override
    public final String getHeader(final String name)
    {
        final EntityHeader header = headers.build().header(name);

        if (header == null)
        {
            return null;
        }

        return header.value();
    }

    @Override
    public final Collection<String> getHeaderNames()
    {
        return headers.build().headerNames();
    }

    @Override
    public final Collection<String> getHeaders(final String name)
    {
        // A new list is returned on each call, and it is empty when the header is absent.
        final List<String> values = new ArrayList<>();
        final EntityHeader header = headers.build().header(name);

        if (header != null)
        {
            Iterables.add(values, header.values());
        }

        return values;
    }

    @Deprecated
    @Override
    public final Locale getLocale()
    {
        Unimplemented.unimplemented();
        return null;
    }

    @Override
    public final ServletOutputStream getOutputStream()
        throws IOException
    {
        // The wrapper is created once, with the buffer size current at that first call, and every
        // later call returns the same instance.
        if (output == null)
        {
            final ServletOutputStream target = delegate.getOutputStream(bufferSize);

            output = new NormalizedOutputStream(target);
        }

        return output;
    }

    @Override
    public final int getStatus()
    {
        return status(headers.build());
    }

    @Override
    public final PrintWriter getWriter()
        throws IOException
    {
        // The charset is fixed when the writer is created; a later change to the content type does
        // not re-encode the writer.
        String charset = getCharacterEncoding();

        if (charset == null)
        {
            charset = Text.defaultEncoding();
        }

        if (writer == null)
        {
            // A stream already taken directly makes the writer unavailable. The writer's own
            // creation below also sets output, but later calls return early because writer is then
            // non-null.
            if (output != null)
            {
                throw new IllegalStateException();
            }

            final OutputStreamWriter osWriter = new OutputStreamWriter(getOutputStream(), charset);

            writer = new NormalizedPrintWriter(osWriter);
        }

        return writer;
    }

    @Override
    public final boolean isCommitted()
    {
        // Both conditions must hold: the local headers must have been sent, and the delegate must
        // also report that it is committed.
        return headersFlushed && delegate.isCommitted();
    }

    @Override
    public final boolean requiresResponseBody()
    {
        final String method = request.getMethod();
        // Before the flush, the current headers are filtered through the listeners without caching
        // the result, so the status checked matches what would be committed.
        final EntityHeaders headers = headersFlushed ? committedHeaders() : filter(request, this.headers.build());
        final int status = status(headers);
        // Example: a GET with status 404 and nothing written yet gives true, provided
        // HttpStatusCode.hasBody(404) holds. A HEAD request or a 200 status gives false.
        final boolean bodyExpected = !HttpMethod.HEAD.equals(method) && !HttpMethod.OPTIONS.equals(method) && HttpStatusCode.isError(status);
        final boolean requiresBody = HttpStatusCode.hasBody(status) && bodyExpected && !hasBody;

        return requiresBody;
    }

    @Override
    public final void reset()
    {
        // Every buffered and flushed state is discarded, including the cached committed headers.
        // The listeners and the buffer size are kept.
        headers = Entities.headers();
        headersFlushed = false;
        output = null;
        writer = null;
        committedHeaders = null;
        hasBody = false;

        delegate.reset();
    }

    @Override
    public final void resetBuffer()
    {
        // Only the stream and writer references are dropped; the headers and the flushed flag
        // stay, so the next getOutputStream call creates a new wrapper.
        output = null;
        writer = null;

        delegate.resetBuffer();
    }

    @Override
    public final void sendError(final int sc)
        throws IOException
    {
        // Only the status is recorded. No body is written and nothing is committed here.
        setStatus(sc);
    }

    @Override
    public final void sendError(final int sc, final String msg)
        throws IOException
    {
        // The message is discarded; only the status code is kept.
        sendError(sc);
    }

    @Override
    public final void sendRedirect(final String location)
        throws IOException
    {
        // The location is stored as given. It is made absolute only when the headers are flushed,
        // or when toString renders them.
        setHeader(HttpHeader.LOCATION.text(), location);
        setStatus(HttpServletResponse.SC_FOUND);
    }

    @Override
    public final void setBufferSize(final int size)
    {
        // This affects only an output stream created after this call.
        bufferSize = size;
    }

    @Deprecated
    @Override
    public final void setCharacterEncoding(final String charset)
    {
        // A null charset changes nothing. Otherwise the charset parameter is added to the current
        // type, with text/plain used when no type is set yet.
        if (charset != null)
        {
            String type = getContentType();

            if (type == null)
            {
                type = "text/plain";
            }

            ContentType contentType = ContentType.contentType(type);

            contentType = contentType.addParameter("charset", charset);

            setHeader(HttpHeader.CONTENT_TYPE.text(), contentType.mediaType());
        }
    }

    @Override
    public final void setContentLength(final int len)
    {
        setHeader(HttpHeader.CONTENT_LENGTH.text(), PrimitiveTypes.string(len));
    }

    @Override
    public final void setContentLengthLong(final long len)
    {
        // The full long value is written, so lengths above Integer.MAX_VALUE are kept intact.
        setHeader(HttpHeader.CONTENT_LENGTH.text(), Long.toString(len));
    }

    @Override
    public final void setContentType(final String type)
    {
        // A charset already present in the current Content-Type is carried over onto the new type
        // unless the new type declares its own.
        ContentType mediaType = ContentType.contentType(type);
        final String charset = getCharacterEncoding();

        if (charset != null && mediaType.parameter("charset") == null)
        {
            mediaType = mediaType.addParameter("charset", charset);
        }

        setHeader(HttpHeader.CONTENT_TYPE.text(), mediaType.mediaType());
    }

    @Override
    public final void setDateHeader(final String name, final long date)
    {
        setHeader(name, fromDate(date));
    }

    @Override
    public final void setHeader(final String name, final String value)
    {
        // This replaces any values already stored under the name. Unlike addHeader, it does not
        // route Content-Type or Content-Length through their setters.
        headers.set(name, value);
    }

    @Override
    public final void setIntHeader(final String name, final int value)
    {
        setHeader(name, PrimitiveTypes.string(value));
    }

    @Deprecated
    @Override
    public final void setLocale(final Locale loc)
    {
        Unimplemented.unimplemented();
    }

    @Override
    public final void setStatus(final int sc)
    {
        // The status travels as an internal header: status() parses it back, and flushHttpHeaders
        // skips it because of its X-APEX- prefix.
        setIntHeader("X-APEX-STATUS-CODE", sc);
    }

    @Deprecated
    @Override
    public final void setStatus(final int sc, final String sm)
    {
        setStatus(sc);
    }

    @Override
    public final String toString()
    {
        final StringBuilder text = new StringBuilder();
        final EntityHeaders builtHeaders = headers.build();
        // This local builder shadows the headers field, so the adjustments below never change the
        // response's own state.
        final EntityHeaders.Builder headers = builtHeaders.modify();
        // The text is built from the unfiltered headers, so listeners are not applied here, and
        // the internal status header stays among the printed headers.
        final int status = status(builtHeaders);

        // @formatter:off
        text.append("HTTP/1.1 ").append(status)
            .append(' ').append(HttpStatusCode.message(status))
            .append('\n');
        // @formatter:on

        final String contentType = determineContentType(builtHeaders);

        if (!unknown(contentType))
        {
            headers.set(HttpHeader.CONTENT_TYPE, contentType);
        }

        String contentDisposition = null;
        EntityHeader cd = builtHeaders.header(HttpHeader.CONTENT_DISPOSITION);
        if (!NullOrEmpty.nullOrEmpty(cd)) contentDisposition = cd.value();

        if (contentDisposition != null)
        {
            final CharSequence normalized = ContentDisposition.normalize(contentDisposition);
            headers.set(HttpHeader.CONTENT_DISPOSITION, normalized.toString());
        }

        final EntityHeader loc = builtHeaders.header(HttpHeader.LOCATION);

        if (loc != null)
        {
            URI absoluteLocation = null;
            String location = loc.value();

            // A leading slash is stripped and the rest is resolved against the context path URI;
            // for example, /items becomes items under the context path. Any other value is
            // resolved against the base URI.
            if (location.startsWith("/"))
            {
                location = location.substring(1);
                absoluteLocation = URIs.resolve(uri.getContextPathURI(), location);
            }
            else
            {
                absoluteLocation = URIs.resolve(uri.getBaseURI(), location);
            }

            final String locationText = absoluteLocation.toASCIIString();

            headers.set(HttpHeader.LOCATION, locationText);
        }

        text.append(headers.build());

        return text.toString();
    }

    protected HttpServletResponseDelegate delegate()
    {
        return delegate;
    }

    private String determineContentType(final EntityHeaders headers)
    {
        // An explicit Content-Type always wins. Otherwise a type is inferred only when the status
        // allows a body, first from the Location path and then from the request's path info.
        String contentType = headers.get(HttpHeader.CONTENT_TYPE);
        if (contentType == null)
        {
            final String path = uri.getPathInfo();

            if (HttpStatusCode.hasBody(status(headers)))
            {
                final String location = location(headers);

                if (location != null)
                {
                    contentType = contentTypes.contentTypeForPath(location).mediaType();
                }
                else if (!NullOrEmpty.nullOrEmpty(path))
                {
                    contentType = contentTypes.contentTypeForPath(path).mediaType();
                }

                // null and "content/unknown" are both reduced to null, so callers see a single
                // value for an undetermined type.
                if (unknown(contentType))
                {
                    log.finer("Could not determine content type for request: " + uri.getURI());

                    contentType = null;
                }
                else
                {
                    log.finest("Determined content type for request: " + uri.getURI() + " is: " + contentType);
                }
            }
        }

        return contentType;
    }

    private EntityHeaders filter(final HttpServletRequest request, EntityHeaders headers)
    {
        // The listeners are applied last-registered first. Each one receives the previous result,
        // and a null return keeps the headers unchanged.
        for (final ServletResponseListener listener : Iterables.reverse(listeners))
        {
            final EntityHeaders filtered = listener.onCommitHeaders(request, headers);

            if (filtered != null)
            {
                headers = filtered;
            }
        }

        return headers;
    }

    private void flushContentDisposition(final EntityHeaders headers)
    {
        String contentDisposition = null;
        EntityHeader cd = headers.header(HttpHeader.CONTENT_DISPOSITION);
        // Only the header's value() is normalized and sent. Because the name is in
        // HANDLED_INDIVIDUALLY, the raw value is never sent by flushHttpHeaders.
        if (!NullOrEmpty.nullOrEmpty(cd)) contentDisposition = cd.value();

        if (contentDisposition != null)
        {
            final CharSequence normalized = ContentDisposition.normalize(contentDisposition);

            log.fine("Normalized Content-Disposition from: " + contentDisposition + " to : " + normalized);

            delegate.addHeader(HttpHeader.CONTENT_DISPOSITION.text(), normalized.toString());
        }
    }

    private void flushContentType(final String contentType)
    {
        if (!unknown(contentType))
        {
            delegate.addHeader(HttpHeader.CONTENT_TYPE.text(), contentType);
        }
    }

    private void flushHeaders()
        throws IOException
    {
        // The flag makes this run once per response until reset. Every write and flush calls it,
        // but only the first call sends anything.
        if (!headersFlushed)
        {
            // The cached, listener-filtered headers are used, so later header changes do not reach
            // the delegate once this has run.
            final EntityHeaders headers = committedHeaders();

            String contentType = determineContentType(headers);
            if(unknown(contentType))
            {
                final int status = status(headers);

                if (HttpStatusCode.hasBody(status))
                {
                    log.finer("Could not determine content type for request: " + uri.getURI());
                }
            }
            else
            {
                log.finest("Determined content type for request: " + uri.getURI() + " is: " + contentType);
            }

            flushContentType(contentType);
            flushContentDisposition(headers);
            flushHttpHeaders(headers);
            flushLocation(headers);
            flushStatus(headers);

            headersFlushed = true;
        }
    }

    private int status(final EntityHeaders headers)
    {
        // The status is 200 when no status was ever set.
        int status = 200;
        final EntityHeader internalStatus = headers.header("X-APEX-STATUS-CODE");

        if (internalStatus != null)
        {
            status = PrimitiveTypes.valueOf(internalStatus.value(), Integer.class);
        }

        return status;
    }

    private void flushHttpHeaders(final EntityHeaders headers)
    {
        for (final Map.Entry<CharSequence, String> header : headers.entries())
        {
            final String name = header.getKey().toString();

            // Internal X-APEX- headers and the three headers sent by their own methods are
            // skipped. Each remaining entry is added separately, so headers with several values
            // keep all of them.
            if (internalHeader(name) || handledIndividually(name))
            {
                continue;
            }
            final String value = header.getValue();

            delegate.addHeader(name, value);
        }
    }

    private void flushLocation(final EntityHeaders headers)
    {
        final EntityHeader loc = headers.header(HttpHeader.LOCATION);

        if (loc != null)
        {
            final String location = loc.value();
            // Here uri.resolveLocation makes the value absolute, and the change is logged only
            // when the value actually changed.
            final String absoluteLocation = uri.resolveLocation(location);

            if (!absoluteLocation.equals(location))
            {
                log.fine("resolved Location: value: " + location + " to: " + absoluteLocation);
            }

            delegate.addHeader(HttpHeader.LOCATION.text(), absoluteLocation);
        }
    }

    private void flushStatus(final EntityHeaders headers)
    {
        final int status = status(headers);

        delegate.setStatus(status);
    }

    private String fromDate(final long date)
    {
        // SimpleDateFormat is not thread safe, so this shared static instance is used under a
        // lock.
        synchronized (RFC_822_FORMAT)
        {
            // The pattern is formatted with US day and month names in the formatter's time zone,
            // which SimpleDateFormat takes from the JVM default.
            return RFC_822_FORMAT.format(new Date(date));
        }
    }

    private boolean internalHeader(final String name)
    {
        // The X-APEX- prefix is matched regardless of case because the name is upper-cased first.
        return name.toUpperCase().startsWith("X-APEX-");
    }

    private EntityHeaders committedHeaders()
    {
        // The first call builds and filters the headers and caches the result. Only reset clears
        // that cache, so the listeners run once per commit.
        if (committedHeaders == null)
        {
            EntityHeaders headers = this.headers.build();

            headers = filter(request, headers);

            committedHeaders = headers;
        }

        return committedHeaders;
    }

    private String location(final EntityHeaders headers)
    {
        final String location = headers.get(HttpHeader.LOCATION);

        return location;
    }

    private boolean unknown(String contentType)
    {
        // null and the "content/unknown" type are both treated as undetermined.
        return (null == contentType || "content/unknown".equals(contentType) );
    }

    /**
     * Every write and flush first commits the headers, so the headers always reach the delegate
     * before any body bytes.
     */
    private final class NormalizedOutputStream extends ServletOutputStream
    {

        private NormalizedOutputStream(final ServletOutputStream target)
        {
            this.target = target;
        }

        @Override
        public void close()
            throws IOException
        {
            // Closing flushes first, which commits the headers even when nothing was written, and
            // then closes the target.
            flush();
            target.close();
        }

        @Override
        public void flush()
            throws IOException
        {
            flushHeaders();
            target.flush();
        }

        @Override
        public boolean isReady()
        {
            return target.isReady();
        }

        @Override
        public void setWriteListener(final WriteListener writeListener)
        {
            target.setWriteListener(writeListener);
        }

        @Override
        public void write(final byte[] b, final int off, final int len)
            throws IOException
        {
            flushHeaders();
            target.write(b, off, len);

            // A zero-length write still commits the headers but does not count as body output.
            if (len > 0)
            {
                hasBody = true;
            }
        }

        @Override
        public void write(final int b)
            throws IOException
        {
            flushHeaders();
            target.write(b);
            // A single-byte write always counts as body output.
            hasBody = true;
        }

        private final ServletOutputStream target;
    }

    /**
     * The writer sets the body flag as soon as characters are written, even before the encoded
     * bytes reach the stream. The headers are committed only when those bytes arrive at
     * NormalizedOutputStream.
     */
    private final class NormalizedPrintWriter extends PrintWriter
    {

        /**
         * Emulate a PrintWriter, but note whether output occurred.
         */
        public NormalizedPrintWriter(final Writer stream)
        {
            super(stream);
        }

        @Override
        public void write(final char[] buf, final int off, final int len)
        {
            super.write(buf, off, len);

            if (len > 0)
            {
                hasBody = true;
            }
        }

        @Override
        public void write(final int c)
        {
            super.write(c);
            hasBody = true;
        }

        @Override
        public void write(final String s, final int off, final int len)
        {
            super.write(s, off, len);

            if (len > 0)
            {
                hasBody = true;
            }
        }
    }

    private static boolean handledIndividually(final CharSequence name)
    {
        // Matching is delegated to each HttpHeader's matches method, so its case rules apply here.
        for (final HttpHeader header : HANDLED_INDIVIDUALLY)
        {
            if (header.matches(name))
            {
                return true;
            }
        }

        return false;
    }

    // @formatter:off
    private int                           bufferSize         = -1;
    private final ContentTypes            contentTypes;
    private final HttpServletResponseDelegate delegate;
    /**
     * This is set by the stream and writer wrappers and cleared only by reset.
     */
    private boolean                       hasBody            = false;
    /**
     * This holds the listener-filtered headers captured at the first flush; null means nothing has
     * been captured yet.
     */
    private transient EntityHeaders         committedHeaders = null;
    private EntityHeadersBuilder          headers            = Entities.headers();
    /**
     * This is set after every flush step has been sent to the delegate.
     */
    private boolean                       headersFlushed     = false;
    private final List<ServletResponseListener> listeners;
    private final Log                     log;
    private ServletOutputStream           output;
    private final HttpServletRequest      request;
    private final UriRequest              uri;
    private PrintWriter                   writer;
    // @formatter:on

    private static final List<HttpHeader> HANDLED_INDIVIDUALLY = Arrays.asList(HttpHeader.CONTENT_DISPOSITION, HttpHeader.CONTENT_TYPE, HttpHeader.LOCATION);

    /**
     * There is one formatter shared by all instances, which is why fromDate locks on it.
     */
    private static final DateFormat RFC_822_FORMAT = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
}
