/*
 * Describes one handler of an XML resource template: its HTTP method, its page size and its typed
 * parameters, along with a builder used to assemble one.
 */
package oracle.dbtools.rest.resource.modules.xml;

import oracle.dbtools.rest.resource.modules.ResourceHandler;

public interface XMLResourceHandler extends ResourceHandler {
    String method();
    /**
     * A value of -1 means the handler takes the module's page size, as `XMLPaginationMetadata`
     * resolves it.
     */
    int pageSize();
    @Override
    Iterable<? extends XMLResourceParameter> parameters();

    public interface Builder {
        Builder acceptable(final String... values);
        XMLResourceHandler build();
        Builder method(final String method);
        Builder pageSize(final int pageSize);
        Builder type(final String type);
        Builder content(final String content);
        Builder add(final XMLResourceParameter parameter);
        Builder add(Iterable<? extends XMLResourceParameter> parameters);
    }
}
