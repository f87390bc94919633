/*
 * Item resource that renders a ParameterResult. Its builder sets options such as editability, the
 * metadata link, hidden and key fields, an item filter and a parent path.
 */
package oracle.dbtools.rest.resource.jdbc;

import oracle.dbtools.rest.resource.ItemResource;

public abstract interface JDBCCallableItemResource
    extends ItemResource<ParameterResult>
{
    /**
     * Returns a builder seeded from this resource's settings, so a changed copy can be built.
     */
    public abstract JDBCCallableItemResource.Builder modify();

    public static abstract interface Builder
        extends ItemResource.Builder
    {
        public abstract JDBCCallableItemResource build();

        public abstract JDBCCallableItemResource.Builder editable(boolean paramBoolean);

        public abstract JDBCCallableItemResource.Builder hasMetadata(boolean paramBoolean);

        public abstract JDBCCallableItemResource.Builder ignoreFields(String... paramVarArgs);

        public abstract JDBCCallableItemResource.Builder includeKeyFields(boolean paramBoolean);

        public abstract JDBCCallableItemResource.Builder itemFilter(ItemFilter paramItemFilter);

        public abstract JDBCCallableItemResource.Builder keyFields(Iterable<String> paramIterable);

        public abstract JDBCCallableItemResource.Builder keyFields(String... paramVarArgs);

        public abstract JDBCCallableItemResource.Builder parent(String paramString);
    }
}
