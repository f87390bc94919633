/*
 * Base class for response handlers that accept only a 200 response with an XML Content-Type. It
 * records the charset parameter and ETag, then passes the body stream to the subclass's load
 * method. Any other status, a missing or non-XML Content-Type, or a missing entity ends in an
 * IOException. The stream is closed and the entity consumed whether load succeeds or throws.
 */
package oracle.dbtools.rest.connection;

import java.io.IOException;
import java.io.InputStream;

import oracle.dbtools.http.SessionException;
import oracle.dbtools.rest.RestArb;
import oracle.dbtools.http.ContentType;
import oracle.dbtools.http.ContentTypes;

import org.apache.hc.core5.http.ClassicHttpResponse;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.io.HttpClientResponseHandler;
import org.apache.hc.core5.http.io.entity.EntityUtils;

/**
 * Abstract base class for Response Handlers that return one or more objects
 * (REST results) and need to process XML from the REST server.
 */

public abstract class RestXMLResponseHandler<V> implements HttpClientResponseHandler<V>
{
    /**
     * ETag header value, assigned only when the handled response includes one.
     */
    private String    _entityTag;
    /**
     * Charset parameter of the response Content-Type, exposed to subclasses through
     * getCharacterSetName for use in load.
     */
    private String    _charsetName;


    @Override
    public final V handleResponse(ClassicHttpResponse response) throws IOException
    {
        // anything other than 200 OK is an error
        if(response.getCode() != 200)
        {
            // The status is checked before any header, so even a 201 or 304 fails here; the
            // wrapped SessionException carries the reason phrase.
            throw new IOException(new SessionException(response.getReasonPhrase()));
        }

        Header header = response.getFirstHeader("Content-Type");

        if(header == null)
        {
            throw new IOException(RestArb.getString("MISSING_CONTENT_TYPE"));
        }

        ContentType contentType = ContentType.contentType(header.getValue());

        // Accepts only types that match ContentTypes.XML_TYPES; a rejected or unparsable type
        // fails before the body is touched.
        if((contentType == null) || (!contentType.matches(ContentTypes.XML_TYPES)))
        {
            throw new IOException(RestArb.getString("UNEXPECTED_CONTENT_TYPE") + contentType);
        }

        _charsetName = contentType.parameter("charset");
        header = response.getFirstHeader("ETag");

        if(header != null)
        {
            _entityTag = header.getValue();
        }

        HttpEntity    entity = null;
        InputStream   in     = null;

        try
        {
            entity = response.getEntity();

            if(entity == null)
            {
                throw new IOException(RestArb.getString("ENTITY_ERROR"));
            }

            in = entity.getContent();

            return load(in);
        }
        catch(IOException ioe)
        {
            throw ioe;
        }
        finally
        {
            if(in != null)
            {
                try
                {
                    in.close();
                }
                catch(Exception ignored)
                {
                }
            }

            if(entity != null)
            {
                EntityUtils.consume(entity);
            }
        }
    }

    /**
     * Subclasses parse the stream here and need not close it, because handleResponse closes it and
     * consumes the entity afterwards.
     */
    protected abstract V load(InputStream inputXML) throws IOException;

    protected String getEntityTag()
    {
        return _entityTag;
    }

    protected String getCharacterSetName()
    {
        return _charsetName;
    }
}
