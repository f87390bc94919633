/*
 * Collection resource over a JDBC ResultSet. It renders rows as a JSON collection, either in one
 * pass or under a PaginationState obtained from startPagination. Its builder sets options that
 * include the page size and whether links are written.
 */
package oracle.dbtools.rest.resource.jdbc;

import java.io.IOException;
import java.sql.ResultSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.plugin.api.pagination.PaginationState;
import oracle.dbtools.rest.resource.CollectionResource;

public abstract interface JDBCCollectionResource
    extends CollectionResource<ResultSet>
{
    /**
     * Renders without paging; JDBCCollectionResourceImpl passes PaginationState.NOT_PAGINATED to
     * the four-argument form.
     */
    public abstract void generate(HttpServletRequest paramHttpServletRequest, HttpServletResponse paramHttpServletResponse, ResultSet paramResultSet)
        throws IOException;

    /**
     * The state decides which rows are shown and supplies the offset, the limit and the paging
     * links.
     */
    public abstract void generate(HttpServletRequest paramHttpServletRequest, HttpServletResponse paramHttpServletResponse, ResultSet paramResultSet, PaginationState paramPaginationState)
        throws IOException;

    public abstract JDBCCollectionResource.Builder modify();

    /**
     * Builds the PaginationState that the four-argument generate consumes.
     */
    public abstract PaginationState startPagination(HttpServletRequest paramHttpServletRequest);

    public static abstract interface Builder
        extends CollectionResource.Builder
    {
        public abstract JDBCCollectionResource build();

        public abstract JDBCCollectionResource.Builder editable(boolean paramBoolean);

        public abstract JDBCCollectionResource.Builder hasMetadata(boolean paramBoolean);

        public abstract JDBCCollectionResource.Builder ignoreFields(String... paramVarArgs);

        public abstract JDBCCollectionResource.Builder includeKeyFields(boolean paramBoolean);

        public abstract JDBCCollectionResource.Builder itemFilter(ItemFilter paramItemFilter);

        public abstract JDBCCollectionResource.Builder keyFields(Iterable<String> paramIterable);

        public abstract JDBCCollectionResource.Builder keyFields(String... paramVarArgs);

        /**
         * In JDBCCollectionResourceImpl a value above zero turns on item-offset paging. Zero or
         * less, including the default -1, leaves the rows unpaged.
         */
        public abstract JDBCCollectionResource.Builder pageSize(long paramLong);

        public abstract JDBCCollectionResource.Builder parent(String paramString);

        public abstract JDBCCollectionResource.Builder includeLinks(boolean paramBoolean);
    }
}
