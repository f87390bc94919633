/*
 * Renders the map from a ParameterResult's parameters() as one JSON item. generate writes it
 * through JSONItemWriter with an empty link set and the configured item filter, and maps any
 * SQLException through JDBCServletResponseExceptions. The settings are passed up to
 * JDBCResourceImpl. Builder collects them, and modify reseeds a Builder from an existing instance.
 */
package oracle.dbtools.rest.resource.jdbc;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.immutables.ImmutableSet;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.http.ContentTypes;
import oracle.dbtools.http.errors.NotFoundException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.errors.jdbc.JDBCServletResponseExceptions;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.objects.ImmutableBean;
import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.rest.resource.HyperlinkSet;

class JDBCCallableItemResourceImpl
    extends JDBCResourceImpl
    implements JDBCCallableItemResource, ImmutableBean
{
    private JDBCCallableItemResourceImpl(Dependencies deps, boolean editable, boolean hasMetadata, boolean includeKeyFields, Set<String> ignoreFields, Set<String> keyFields, ItemFilter itemFilter, boolean includeLinks, String parent)
    {
        super(editable, hasMetadata, includeKeyFields, keyFields, ignoreFields, itemFilter, includeLinks, parent);
        this.deps = deps;
    }

    public void generate(HttpServletRequest request, HttpServletResponse response, ParameterResult cs)
        throws IOException
    {
        try {
            // A missing result becomes a NotFoundException rather than an empty body.
            if (cs == null) {
                throw new NotFoundException(new Reason[0]);
            }

            UriRequest uri = UriRequest.uriRequest(request);

            ItemFilter itemFilter = itemFilter();
            // Nothing is added to this builder, so the item is written with an empty link set.
            HyperlinkSet.Builder links = this.deps.links.setBuilder();
            // The content type is set before the writer is taken, so the header is in place before
            // any JSON is written.
            response.setContentType(ContentTypes.JSON.mediaType());
            Appendable out = response.getWriter();
            JSONWriter json = this.deps.json.jsonWriter(out);
            JSONItemWriter writer = new JSONItemWriter(this.deps, uri, json);

            Map<String, Object> item = cs.parameters();

            writer.writeItem(item, links.build(), itemFilter);
        }
        catch (SQLException e) {
            // SQL errors are mapped to the exception that handle returns, and that exception is
            // thrown from here.
            throw JDBCServletResponseExceptions.handle(e);
        }
    }

    public JDBCCallableItemResourceImpl.Builder modify()
    {
        // Passes this instance so that the new Builder starts from its current settings.
        return builder(this.deps, this);
    }

    static JDBCCallableItemResourceImpl.Builder builder(Dependencies deps) {
       return new JDBCCallableItemResourceImpl.Builder(deps);
    }

    static JDBCCallableItemResourceImpl.Builder builder(Dependencies deps, JDBCCallableItemResource existing) {
        return new JDBCCallableItemResourceImpl.Builder(deps, existing);
     }

    static class Builder
        implements JDBCCallableItemResource.Builder
    {
        /**
         * Defaults: editable, metadata link, key fields and links are all on; the ignore and key
         * sets are empty; the item filter and parent are null.
         */
        Builder(Dependencies deps)
        {
            this.editable = true;

            this.hasMetadata = true;

            this.ignoreFields = Immutables.sets().builder();

            this.includeKeyFields = true;

            // This Builder has no setter for includeLinks, so every resource it builds has links
            // on.
            this.includeLinks = true;

            this.keyFields = Immutables.sets().builder();

            this.deps = deps;
        }

        /**
         * existing must be a JDBCResourceImpl, or the cast throws ClassCastException. Only
         * editable, hasMetadata, ignoreFields, includeKeyFields and keyFields are copied.
         * itemFilter, includeLinks and parent keep the defaults from the first constructor.
         */
        Builder(Dependencies deps, JDBCCallableItemResource existing) {
          this(deps);
          JDBCResourceImpl impl = (JDBCResourceImpl)existing;
          this.editable = impl.editable();
          this.hasMetadata = impl.hasMetadata();
          this.ignoreFields.add(impl.ignoreFields());
          this.includeKeyFields = impl.includeKeyFields();
          this.keyFields.add(impl.keyFields());
        }

        public JDBCCallableItemResource build()
        {
            // Each call makes a new resource from the settings current at that moment.
            return new JDBCCallableItemResourceImpl(this.deps, this.editable, this.hasMetadata, this.includeKeyFields, this.ignoreFields.build(), this.keyFields.build(), this.itemFilter, this.includeLinks, this.parent);
        }

        public JDBCCallableItemResourceImpl.Builder editable(boolean editable)
        {
            this.editable = editable;
            return this;
        }

        public JDBCCallableItemResourceImpl.Builder hasMetadata(boolean hasMetadata)
        {
            this.hasMetadata = hasMetadata;
            return this;
        }

        public JDBCCallableItemResourceImpl.Builder ignoreFields(Iterable<String> fields)
        {
            // Adds to the fields collected so far rather than replacing them. Calling with {"a"}
            // and then with {"b"} hides both.
            this.ignoreFields.add(fields);
            return this;
        }

        public JDBCCallableItemResourceImpl.Builder ignoreFields(String... fields)
        {
            // Wraps the varargs as an Iterable and delegates, so both forms share one accumulation
            // path.
            return ignoreFields(Iterables.iterable(fields));
        }

        public JDBCCallableItemResourceImpl.Builder includeKeyFields(boolean includeKeyFields)
        {
            this.includeKeyFields = includeKeyFields;
            return this;
        }

        public JDBCCallableItemResourceImpl.Builder itemFilter(ItemFilter itemFilter)
        {
            this.itemFilter = itemFilter;
            return this;
        }

        public JDBCCallableItemResourceImpl.Builder keyFields(Iterable<String> fields)
        {
            // Accumulates in the same way as ignoreFields: names from every call are kept.
            this.keyFields.add(fields);
            return this;
        }

        public JDBCCallableItemResourceImpl.Builder keyFields(String... fields)
        {
            return keyFields(Iterables.iterable(fields));
        }

        public JDBCCallableItemResourceImpl.Builder parent(String path)
        {
            this.parent = path;
            return this;
        }

        public String toString()
        {
            StringBuilder builder = new StringBuilder();
            builder.append("JDBCItemCallResourceImpl [");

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
        private String parent;
    }

    /**
     * Marked transient, so default Java serialization skips it.
     */
    private final transient Dependencies deps;
}
