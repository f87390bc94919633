/*
 * Serves the paged /metadata-catalog/ listing. The CANDIDATES query is wrapped once by
 * JDBCPagination for item-offset paging of 25. On each request it is bound with that request's
 * paging values, and its rows are streamed through a read-only collection resource that uses
 * ConcreteResource to drop pattern routes and reshape each row. Each request is timed from before
 * pagination starts until after the query is closed.
 */
package oracle.dbtools.rest.metadata.catalog;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import javax.inject.Inject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.Statements;
import oracle.dbtools.common.stmt.jdbc.BindableQuery;
import oracle.dbtools.common.stmt.jdbc.JDBCStatements;
import oracle.dbtools.common.timing.ExecutionTimer;
import oracle.dbtools.common.timing.ExecutionTimers;
import oracle.dbtools.common.timing.ExecutionTiming;
import oracle.dbtools.common.timing.TimingPoint;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.http.ContentTypes;
import oracle.dbtools.http.errors.jdbc.JDBCServletResponseExceptions;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.PageSize;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.pagination.PaginationMetadata;
import oracle.dbtools.plugin.api.pagination.PaginationState;
import oracle.dbtools.plugin.api.pagination.PaginationStrategy;
import oracle.dbtools.rest.resource.jdbc.JDBCCollectionResource;
import oracle.dbtools.rest.resource.jdbc.JDBCCollectionResources;
import oracle.dbtools.rest.resource.modules.ResourceModulePatterns;
import oracle.dbtools.rest.resource.pagination.impl.PaginationMetadataImpl;
import oracle.dbtools.rest.resource.pagination.jdbc.JDBCPagination;

@Dispatches(@PathTemplate("/metadata-catalog/"))
@PageSize(25)
@Provides
public class MetadataCatalogServlet extends HttpServlet
{
	private static final long serialVersionUID = 9034532084542042569L;
	
	private final JDBCStatements jdbc;
	private final Connection conn;
	private final JDBCCollectionResource collection;
	private final JDBCPagination pagination;
	private final Statement stmt;
	private final ExecutionTimer timer;
	
	/**
	 * Published GET services, ordered so that pages are stable.
	 */
	private static final String CANDIDATES =
	   "select name, base_path, pattern, source_type "
	   + "from user_ords_services where method = 'GET' and status = 'PUBLISHED' "
	   + "order by base_path, pattern";
	
	@Inject
	MetadataCatalogServlet
	(Connection conn,
	 JDBCStatements jdbc,
	 Statements stmts,
	 ExecutionTimers timers,
	 ResourceModulePatterns routes,
	 JDBCPagination pagination,
	 JDBCCollectionResources resources)
	{
	    this.conn = conn;
	    this.jdbc = jdbc;
        this.pagination = pagination;
        Statement stmt = stmts.query()
	           .append(CANDIDATES)
	           .build();
        // The statement is wrapped for paging once here; the values for a given page are bound per
        // request in doGet.
        this.stmt = pagination.paginate(stmt, PAGING);
	    timer = timers.timer(METADATA_CATALOG);
        // The later pageSize call repeats the PAGING limit given just above it, since both set the
        // same builder value.
        collection = resources.collection()
                .hasMetadata(false)
                .editable(false)
                .pageSize(PAGING.limit())
                .itemFilter(new ConcreteResource(routes))
                .pageSize(PAGING.limit())
                .build();
	}
	
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
	    ExecutionTiming timing = timer.start();
	    // The pagination state is created before the query runs and is handed to generate together
	    // with the rows.
	    PaginationState state = pagination.startPagination(req, PAGING);
	    try
	    {
    		BindableQuery query = null;
    		ResultSet rs = null;
    		try
    		{
    			query = jdbc.query(conn, stmt);
    			
    			// The parameters come from the same PAGING definition used to wrap the statement,
    			// so the bound names match the wrapped query.
    			Map<String, Object> params = pagination.paginationParameters(PAGING, req);
    			query.bind(params);
    			
    			rs = query.executeQuery();
    			resp.setContentType(ContentTypes.JSON.mediaType());
    			collection.generate(req, resp, rs, state);
    		}
    		catch (SQLException e)
    		{
    			throw JDBCServletResponseExceptions.handle(e);
    		}
    		finally
    		{
    			Closeables.close(rs, query);
    		}
	    }
	    finally
	    {
	        // The outer finally stops the timing even when a SQLException is converted and thrown
	        // from the inner block.
	        timing.stop();
	    }
	}
	
    /**
     * Static fields are initialised when the class loads, so both are ready before the constructor
     * reads them despite being declared below it.
     */
    private static final TimingPoint METADATA_CATALOG = new TimingPoint(TimingPoint.FINE_TIMING, "Metadata Catalog");
    private static final PaginationMetadata PAGING = new PaginationMetadataImpl(25L, PaginationStrategy.ITEM_OFFSET);
    
}
