package oracle.dbtools.rest.resource.modules.xml;

import oracle.dbtools.plugin.api.pagination.PaginationMetadata;
import oracle.dbtools.plugin.api.pagination.PaginationStrategy;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorTypes;
import oracle.dbtools.rest.resource.generator.ResourceGenerators;

class XMLPaginationMetadata implements PaginationMetadata {
    private final int limit;
    private final PaginationStrategy type;

    public XMLPaginationMetadata(final XMLResourceModule module, final XMLResourceHandler handler) {
        int pageSize = handler.pageSize();
        // A handler page size of -1 means none was set, so the module page size is used instead.
        if (pageSize == -1) {
            pageSize = module.pageSize();
        }
        this.limit = pageSize;
        // without a page size (the attribute missing reads as 0) the rows are not paginated
        this.type = pageSize > 0 ? ResourceGeneratorTypes.paginationStrategy(handler.type()) : PaginationStrategy.NONE;
    }

    /**
     * The pagination strategy of a handler's source type is the generator types' own, whichever
     * generators are registered.
     */
    public XMLPaginationMetadata(final XMLResourceModule module, final XMLResourceHandler handler, final ResourceGenerators generators) {
        this(module, handler);
    }

    @Override
    public long limit() {
        return limit;
    }

    @Override
    public PaginationStrategy type() {
        return type;
    }
}
