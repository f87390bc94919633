/*
 * Computes and checks HTTP entity tags. etag replays a read or conditional request as a bodiless
 * GET into a synthetic response and hashes its status, headers and body into a Base64 tag. It then
 * checks that tag against If-None-Match or If-Match; for reads it also copies the captured
 * response to the real one, adding an ETag header. parse and entityTag turn header text into tags,
 * and validatePrecondition reports failures by throwing.
 */
package oracle.dbtools.http.etags;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import javax.inject.Inject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.headers.QuotedStringValue;
import oracle.dbtools.common.immutables.ImmutableCollection;
import oracle.dbtools.common.util.Base64;
import oracle.dbtools.common.util.Digests;
import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.http.HttpHeader;
import oracle.dbtools.http.HttpMethod;
import oracle.dbtools.http.errors.NotModifiedException;
import oracle.dbtools.http.errors.PreConditionFailedException;
import oracle.dbtools.http.errors.ServletResponseException;
import oracle.dbtools.http.servlet.HttpRequests;
import oracle.dbtools.http.servlet.HttpResponses;
import oracle.dbtools.http.servlet.SyntheticHttpResponse;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.io.IOStreams;
import oracle.dbtools.plugin.api.servlet.EntityTag;
import oracle.dbtools.plugin.api.servlet.EntityTags;
import oracle.dbtools.plugin.api.servlet.HasGetMethod;

@Provides
public class EntityTagsProvider implements EntityTags {

    private final IOStreams streams;
    private final HttpRequests requests;
    private final HttpResponses responses;

    @Inject
    EntityTagsProvider(HttpRequests requests, HttpResponses responses, IOStreams streams) {
        this.requests = requests;
        this.responses = responses;
        this.streams = streams;
    }

    @Override
    public EntityTag.Builder builder() {
        return new EntityTagBuilder();
    }

    @Override
    public EntityTag entityTag(HttpServletRequest request, String headerName) {
        String value = request.getHeader(headerName);
        // The wildcard test binds only with the header-name test, so the result is null for an
        // absent header or for "*" in If-None-Match or If-Match. For example, If-Match: * gives
        // null, so no condition is applied.
        if (value == null || "*".equals(value) && ("If-None-Match".equals(headerName) || "If-Match".equals(headerName)))
            return null;
        return parse(value);
    }

    @Override
    public EntityTag entityTag(String text) {
        return builder().append(text).build();
    }

    @Override
    public boolean etag(HttpServletRequest request, HttpServletResponse response, HasGetMethod servlet)
            throws ServletException, IOException {
        boolean hasPrecondition = hasPrecondition(request);
        boolean isRead = requests.isRead(request);
        if (hasPrecondition || isRead) {
            // The copy is forced to GET without a body, so doGet renders the current
            // representation even for a conditional write.
            HttpServletRequest etagRequest = requests.modify(request)
                    .method(HttpMethod.GET.method()).removeBody().build();
            SyntheticHttpResponse etagResponse = responses.response(etagRequest);
            try {
                servlet.doGet(etagRequest, etagResponse);
            } finally {
                // Flushing in finally pushes buffered output into the synthetic response even when
                // doGet throws.
                etagResponse.flushBuffer();
            }

            // Tag input is the status text, then each header name and value, then the body bytes;
            // changing that order changes every tag.
            Digests.Builder digest = Digests.builder();
            int status = etagResponse.getStatus();
            digest.digest(Integer.toString(status));
            ImmutableCollection<Map.Entry<CharSequence, String>> headers = etagResponse.getHeaders().entries();
            for (Map.Entry<CharSequence, String> header : headers) {
                CharSequence name = header.getKey();
                String value = header.getValue();
                digest.digest(name);
                digest.digest(value);
            }

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The body is read once through the digest wrapper, which hashes the bytes while
            // copying them into bytes for the replay below.
            StreamCopy.drain(digest.stream(etagResponse.getBodyStream()), bytes);

            EntityTag tag = builder().digest(false).append(Base64.byteArrayToBase64(digest.build())).build();

            // Validation runs before anything is written to the real response, so a thrown
            // exception leaves it untouched.
            if (hasPrecondition) {
                validatePrecondition(request, tag);
            }
            if (isRead) {
                for (Map.Entry<CharSequence, String> header : headers) {
                    String name = header.getKey().toString();
                    String value = header.getValue();
                    response.addHeader(name, value);
                }
                // setHeader replaces any ETag already copied in the loop above, so only the
                // computed tag is sent.
                response.setHeader("ETag", tag.toString());
                response.setStatus(status);
                OutputStream out = response.getOutputStream();
                InputStream in = new ByteArrayInputStream(bytes.toByteArray());
                streams.copy(in, out);
                response.flushBuffer();
                // false reports that the response has been written here; true means the caller
                // still has to produce it.
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean hasPrecondition(HttpServletRequest request) {
        // Reads test If-None-Match and other methods test If-Match; an absent header or a bare "*"
        // counts as no precondition. For example, GET with If-None-Match: "abc" gives true, and
        // PUT with If-Match: * gives false.
        if (requests.isRead(request)) {
            String condition = request.getHeader(HttpHeader.IF_NONE_MATCH.text());
            if (condition != null && !condition.equals("*")) {
                return true;
            }
        } else {
            String condition = request.getHeader(HttpHeader.IF_MATCH.text());
            if (condition != null && !condition.equals("*")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public EntityTag parse(CharSequence text) {
        if (text == null) {
            return null;
        }
        if (text instanceof EntityTag) {
            return (EntityTag) text;
        }
        String value = text.toString();
        int pos = 0;
        EntityTag.Builder tag = builder().digest(false);
        // A W/ prefix marks the tag weak and is skipped before the quoted string is decoded, so
        // W/"abc" becomes a weak tag with content abc.
        if (value.startsWith("W/")) {
            tag.strength(EntityTag.Strength.WEAK);
            pos += 2;
        }
        String decoded = QuotedStringValue.decode(text.subSequence(pos, text.length())).content().toString();
        tag.append(decoded);
        return tag.build();
    }

    @Override
    public void validatePrecondition(HttpServletRequest request, CharSequence currentEntityTag) {
        EntityTag current = parse(currentEntityTag);
        // A read whose If-None-Match equals the current tag throws NotModifiedException carrying
        // that tag. A write whose If-Match differs from it throws PreConditionFailedException.
        if (requests.isRead(request)) {
            EntityTag condition = entityTag(request, "If-None-Match");
            if (condition != null && condition.equals(current)) {
                throw notModified(current);
            }
        } else {
            EntityTag condition = entityTag(request, "If-Match");
            if (condition != null && !condition.equals(current)) {
                throw preconditionFailed();
            }
        }
    }

    private ServletResponseException notModified(EntityTag entityTag) {
        return new NotModifiedException(entityTag);
    }

    private ServletResponseException preconditionFailed() {
        return new PreConditionFailedException();
    }
}
