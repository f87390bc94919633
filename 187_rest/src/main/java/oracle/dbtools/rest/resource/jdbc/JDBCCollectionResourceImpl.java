/*
 * Streams a ResultSet as a JSON object that holds an items array, then hasMore, the limit and
 * offset when paging, count, and a links array. startPagination builds the PaginationState from
 * the page size. generate then walks the rows, lets that state choose which ones to show, reads
 * each row's columns minus the ignored names from FieldMetadata, and asks ResourceHyperlinks for
 * each item's self link. Output goes straight to the response writer, so properties appear in the
 * order they are written. Builder collects settings, and modify reseeds one from an existing
 * resource.
 */
package oracle.dbtools.rest.resource.jdbc;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.immutables.ImmutableSet;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.http.ContentTypes;
import oracle.dbtools.http.errors.jdbc.JDBCServletResponseExceptions;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.plugin.api.pagination.PaginationState;
import oracle.dbtools.plugin.api.pagination.PaginationStrategy;
import oracle.dbtools.rest.resource.HyperlinkSet;
import oracle.dbtools.rest.resource.pagination.impl.PaginationMetadataImpl;

class JDBCCollectionResourceImpl
    extends JDBCResourceImpl
    implements JDBCCollectionResource
{
    JDBCCollectionResourceImpl(Dependencies deps, boolean editable, boolean hasMetadata, boolean includeKeyFields, Set<String> ignoreFields, Set<String> keyFields, long pageSize, ItemFilter itemFilter, boolean includeLinks, String parent)
    {
        super(editable, hasMetadata, includeKeyFields, keyFields, ignoreFields, itemFilter, includeLinks, parent);

        this.deps = deps;
        this.pageSize = pageSize;
    }

    public void generate(HttpServletRequest request, HttpServletResponse response, ResultSet results)
        throws IOException
    {
        generate(request, response, results, PaginationState.NOT_PAGINATED);
    }

    public void generate(HttpServletRequest request, HttpServletResponse response, ResultSet rs, PaginationState state)
            throws IOException
    {
        try {
            UriRequest uri = UriRequest.uriRequest(request);

            // Computed once per call and shared by column reading and link building.
            FieldMetadata fields = fieldMetadata(rs);
            ResourceHyperlinks hyperlinks = new ResourceHyperlinks(uri, this.deps.ids, fields);
            response.setContentType(ContentTypes.JSON.mediaType());
            Appendable out = response.getWriter();
            JSONWriter json = this.deps.json.jsonWriter(out);

            ItemFilter itemFilter = itemFilter();
            boolean includeLinks = includeLinks();

            // JSON is written as it is produced, so each start call here is matched by an end call
            // later in the method.
            json.startObject();
            json.propertyName("items");
            json.startArray();
            JSONItemWriter writer = new JSONItemWriter(this.deps, uri, json);

            // position is the index of the next row to show and starts at the state's offset;
            // count is the number of items written.
            long position = state.offset();
            long count = 0L;

            boolean hasMore = false;
            // The loop stops when the rows run out or when the state reports that it is finished.
            while ((rs.next()) && (!state.finished())) {
                // A row the state declines is not written but sets hasMore. position and count
                // change only when an item is written.
                if (state.showItem(position)) {
                    Map<String, Object> item = this.deps.resultSets.columns(rs, fields.ignored());

                    // A null filter keeps every item. When a filter's ignore returns true, the
                    // item is dropped without being counted.
                    if ((itemFilter == null) || (!itemFilter.ignore(item))) {
                        HyperlinkSet.Builder links = this.deps.links.setBuilder();
                        // A null self link is left out of the item's links.
                        String self = hyperlinks.item(rs);
                        if (self != null) {
                            links.add("self", self);
                        }

                        writer.writeItem(item, links.build(), itemFilter);
                        count += 1L; position += 1L;
                    }
                } else {
                    hasMore = true;
                }
            }
            json.endArray();

            json.propertyName("hasMore");
            json.value(Boolean.valueOf(hasMore));

            // limit and offset are written only when the state has a positive limit. The limit
            // written is one less than state.limit(), so a state limit of 26 is shown as 25.
            long limit = state.limit();
            if (limit > 0L) {
                json.propertyName("limit");
                json.value(Long.valueOf(state.limit() - 1L));

                json.propertyName("offset");
                json.value(Long.valueOf(state.offset()));
            }

            json.propertyName("count");
            json.value(Long.valueOf(count));

            String self = hyperlinks.self();
            // The edit link is the collection's own URL when the resource is editable; otherwise
            // it is null, so writeLinks skips it.
            String edit = editable() ? self : null;

            String next = state.next();
            String previous = state.previous();
            // describedby is included only when metadata is enabled.
            String describedBy = hasMetadata() ? hyperlinks.metadata() : null;
            String first = state.first();

            if (includeLinks) {
                // Entries are a rel followed by its href, and their order here sets the order of
                // the links in the output.
                writeLinks(json, new String[] { "self", self, "edit", edit, "describedby", describedBy, "first", first, "next", next, "prev", previous });
            }

            json.endObject();
        }
        catch (SQLException e)
        {
            throw JDBCServletResponseExceptions.handle(e);
        }
    }

    public JDBCCollectionResourceImpl.Builder modify()
    {
        return new JDBCCollectionResourceImpl.Builder(this.deps, this);
    }

    public PaginationState startPagination(HttpServletRequest request)
    {
        // A page size of zero or less, including the Builder's default -1, keeps the collection
        // unpaged. For example, 25 selects item-offset paging and is passed on as the page size.
        PaginationStrategy pagination = PaginationStrategy.NOT_PAGINATED;

        if (this.pageSize > 0L) {
            pagination = PaginationStrategy.ITEM_OFFSET;
        }

        return this.deps.pagination.startPagination(request, new PaginationMetadataImpl(this.pageSize, pagination));
    }

    /**
     * linkPairs holds rel and href values in turn and must have even length, or the href read runs
     * past the end. Any pair with a null rel or href is skipped, so all-null hrefs still yield an
     * empty links array.
     */
    private void writeLinks(JSONWriter json, String[] linkPairs)
    {
        json.propertyName("links");
        json.startArray();
        for (int i = 0; i < linkPairs.length; ) {
            String rel = linkPairs[(i++)];
            String href = linkPairs[(i++)];

            if ((rel != null) && (href != null)) {
                json.startObject();
                json.property("rel", rel);
                json.property("href", href);
                json.endObject();
            }
        }
        json.endArray();
    }

    static class Builder
        implements JDBCCollectionResource.Builder
    {
        /**
         * Defaults: editable, metadata, key fields and links are on; the ignore and key sets are
         * empty; the page size is -1, meaning unpaged; the item filter and parent are null.
         */
        Builder(Dependencies deps)
        {
            this.editable = true;

            this.hasMetadata = true;

            this.ignoreFields = Immutables.sets().builder();

            this.includeKeyFields = true;

            this.includeLinks = true;

            this.keyFields = Immutables.sets().builder();

            this.pageSize = -1L;

            this.deps = deps;
        }

        /**
         * existing must be a JDBCResourceImpl, or the cast throws. pageSize, itemFilter,
         * includeLinks and parent are not copied, so they return to the defaults set above.
         */
        Builder(Dependencies deps, JDBCCollectionResource existing) {
          this(deps);
          JDBCResourceImpl impl = (JDBCResourceImpl)existing;
          this.editable = impl.editable();
          this.hasMetadata = impl.hasMetadata();
          this.ignoreFields.add(impl.ignoreFields());
          this.includeKeyFields = impl.includeKeyFields();
          this.keyFields.add(impl.keyFields());
        }

        public JDBCCollectionResource build()
        {
            // Each call makes a new resource from the settings current at that moment.
            return new JDBCCollectionResourceImpl(this.deps, this.editable, this.hasMetadata, this.includeKeyFields, this.ignoreFields.build(), this.keyFields.build(), this.pageSize, this.itemFilter, this.includeLinks, this.parent);
        }

        public JDBCCollectionResourceImpl.Builder editable(boolean editable)
        {
            this.editable = editable;
            return this;
        }

        public JDBCCollectionResourceImpl.Builder hasMetadata(boolean hasMetadata)
        {
            this.hasMetadata = hasMetadata;
            return this;
        }

        public JDBCCollectionResourceImpl.Builder ignoreFields(Iterable<String> fields)
        {
            // Names accumulate across calls rather than replacing earlier ones.
            this.ignoreFields.add(fields);
            return this;
        }

        public JDBCCollectionResourceImpl.Builder ignoreFields(String... fields)
        {
            return ignoreFields(Iterables.iterable(fields));
        }

        public JDBCCollectionResourceImpl.Builder includeKeyFields(boolean includeKeyFields)
        {
            this.includeKeyFields = includeKeyFields;
            return this;
        }

        public JDBCCollectionResourceImpl.Builder itemFilter(ItemFilter itemFilter)
        {
            this.itemFilter = itemFilter;
            return this;
        }

        public JDBCCollectionResourceImpl.Builder keyFields(Iterable<String> fields)
        {
            // As with ignoreFields, names from every call are kept.
            this.keyFields.add(fields);
            return this;
        }

        public JDBCCollectionResourceImpl.Builder keyFields(String... fields)
        {
            return keyFields(Iterables.iterable(fields));
        }

        public JDBCCollectionResourceImpl.Builder pageSize(long pageSize)
        {
            this.pageSize = pageSize;
            return this;
        }

        public JDBCCollectionResourceImpl.Builder parent(String path)
        {
            this.parent = path;
            return this;
        }

        public JDBCCollectionResourceImpl.Builder includeLinks(boolean includeLinks)
        {
            this.includeLinks = includeLinks;
            return this;
        }

        public String toString()
        {
            StringBuilder builder = new StringBuilder();
            builder.append("JDBCItemResourceImpl [");

            builder.append("]");
            return builder.toString();
        }

        private boolean editable;
        private boolean hasMetadata;
        private final ImmutableSet.Builder<String> ignoreFields;
        private boolean includeKeyFields;
        private boolean includeLinks;
        private ItemFilter itemFilter;
        private final ImmutableSet.Builder<String> keyFields;
        private final Dependencies deps;
        private long pageSize;
        private String parent;
    }

    private final Dependencies deps;
    private final long pageSize;
}
