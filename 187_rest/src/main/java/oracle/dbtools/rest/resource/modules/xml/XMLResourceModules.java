/*
 * Entry point for XML resource modules: it parses a module from a stream, serializes one to a
 * stream, and hands out builders for modules, templates, handlers and parameters.
 */
package oracle.dbtools.rest.resource.modules.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import oracle.dbtools.http.ContentType;

public interface XMLResourceModules {
    /**
     * The media type that `contentType()` reports for documents in this format.
     */
    public static String CONTENT_TYPE = "application/vnd.oracle.apex+xml";

    XMLResourceHandler.Builder handlerBuilder();
    XMLResourceModule.Builder moduleBuilder();
    XMLResourceParameter.Builder parameterBuilder();
    XMLResourceModule read(final InputStream in) throws IOException;
    XMLResourceTemplate.Builder templateBuilder();
    void write(final XMLResourceModule module, final OutputStream out);

    ContentType contentType();
}
