package oracle.dbtools.raptor.utils;

import java.io.IOException;
import java.io.InputStream;

import oracle.dbtools.plugin.api.json.objects.JSONNode;

import org.apache.hc.core5.http.ClassicHttpResponse;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.HttpHeaders;
import org.apache.hc.core5.http.io.HttpClientResponseHandler;

/**
 * Handles a web service's JSON answer: a successful response's document is read and handed to
 * {@link #build}; its entity tag is kept. An error status fails with the status line.
 */
public abstract class JSONNodeHandler<T> implements HttpClientResponseHandler<T> {
    private String m_entityTag;

    @Override
    public T handleResponse(ClassicHttpResponse response) throws IOException {
        if (response.getCode() >= 300) {
            throw new IOException(response.getCode() + " " + response.getReasonPhrase());
        }
        Header etag = response.getFirstHeader(HttpHeaders.ETAG);
        m_entityTag = etag == null ? null : etag.getValue();
        if (response.getEntity() == null) {
            throw new IOException("The response has no content");
        }
        try (InputStream in = response.getEntity().getContent()) {
            Object json = JSONUtils.objects().read(in);
            if (!(json instanceof JSONNode)) {
                throw new IOException("Not a JSON object or array");
            }
            return build((JSONNode) json);
        }
    }

    protected abstract T build(JSONNode node) throws IOException;

    /** The entity tag of the response, or null. */
    protected String getEntityTag() {
        return m_entityTag;
    }

    /** Fails when a required element of the document, named name, is absent. */
    protected void checkJSONElement(Object element, String name) throws IOException {
        if (element == null) {
            throw new IOException("Missing JSON element: " + name);
        }
    }
}
