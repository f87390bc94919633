/*
 * JAXB-backed implementation of `XMLResourceModules`. Reading and writing both bind the module,
 * template, handler and parameter classes together, so a whole module tree round-trips through a
 * single document. Output formatting is fixed once in the constructor. The builders are created
 * fresh on every call.
 */
package oracle.dbtools.rest.resource.modules.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.inject.Inject;
import javax.xml.bind.JAXBException;
import javax.xml.namespace.QName;

import oracle.dbtools.common.UnrecoverableException;
import oracle.dbtools.common.xml.JAXBContexts;
import oracle.dbtools.common.xml.XMLSerializerOptions;
import oracle.dbtools.http.ContentType;
import oracle.dbtools.plugin.api.di.annotations.Provides;

@Provides
public class XMLResourceModulesProvider implements XMLResourceModules {
    private final JAXBContexts xml;
    private final XMLSerializerOptions formatting;

    @Inject
    XMLResourceModulesProvider(final JAXBContexts xml) {
        this.xml = xml;
        // Output is indented by one, starts with an XML declaration, and writes the `etag` and
        // `content` elements as CDATA, so the raw text in those elements needs no escaping.
        formatting = xml.xmlSerializers()
                .options()
                .indent(1)
                .emitDecl(true)
                .cdata(new QName[]{ ETAG, CONTENT})
                .build();
    }

    @Override
    public ContentType contentType() {
        return ContentType.contentType(CONTENT_TYPE);
    }

    @Override
    public XMLResourceHandler.Builder handlerBuilder() {
        return new Handler.Builder();
    }

    @Override
    public XMLResourceModule.Builder moduleBuilder() {
        return new Module.Builder();
    }

    @Override
    public XMLResourceParameter.Builder parameterBuilder() {
        return new Parameter.Builder();
    }

    @Override
    public XMLResourceModule read(final InputStream stream) throws IOException {
        try {
            return xml.read(stream, Module.class, Template.class,
                    Handler.class, Parameter.class);
        } catch (final JAXBException e) {
            throw UnrecoverableException.unrecoverable(e);
        }
    }

    @Override
    public XMLResourceTemplate.Builder templateBuilder() {
        return new Template.Builder();
    }

    @Override
    public void write(final XMLResourceModule module, final OutputStream out) {
        try {
            xml.write(out, formatting, module, Module.class, Template.class,
                    Handler.class, Parameter.class);
        } catch (JAXBException e) {
            throw UnrecoverableException.unrecoverable(e);
        }
    }

    /**
     * Both element names share the resource-template namespace, so only elements in that namespace
     * are written as CDATA.
     */
    private static final QName ETAG = new QName("http://xmlns.oracle.com/apex/resource-template",
            "etag");
    private static final QName CONTENT = new QName("http://xmlns.oracle.com/apex/resource-template",
            "content");
}
