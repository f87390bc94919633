/*
 * Lists the table names in the store as a paginated JSON document. A GET fetches the table map
 * from the TableAPI and hides the internal polling table. It then passes an iterator over the
 * names, with the offset and pagination state from the request, to KVUtil, which writes the page
 * and its links into a buffer. The buffer is copied to the response, and failures are turned into
 * HTTP error exceptions.
 */
package oracle.dbtools.plugin.nosql;

import static oracle.dbtools.http.errors.Reason.reason;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

import javax.inject.Inject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.errors.NotFoundException;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.plugin.api.pagination.Pagination;
import oracle.dbtools.plugin.api.pagination.PaginationState;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.plugin.api.security.PrivilegeConstraints;
import oracle.dbtools.plugin.nosql.conf.KVStoreConfiguration;
import oracle.kv.FaultException;
import oracle.kv.KVStore;
import oracle.kv.table.Table;
import oracle.kv.table.TableAPI;

/**
 * This class services requests on the metadata for a nosql database/
 * The requests handled have the url .../metadata-catalog/
 * The GET requests return a paginated listing of the table names
 * in the kvstore.
*/
@Provides(HttpServlet.class)
@Dispatches(@PathTemplate(value = "/metadata-catalog/", pageSize = 10, methods = {"GET"}))
public class KVTablesMetadata extends KVServletBase{
 
    /**
     * This class services GET requests for the metadata catalog.
     * GET requests can give results for requests such as:
     * curl -X GET  http://localhost:8090/metadata-catalog/
     */
    @Inject
    KVTablesMetadata(PathTemplates pathTemplates,
                       Pagination pagination,
                       KVStore store,
                       JSONStreams json, 
                       KVStoreConfiguration conf,
                       PrivilegeConstraints privileges) {
        super(conf, privileges, pathTemplates);
        this.pagination = pagination;
        this.json = json;
        this.store = store;
        // Without a store tableAPI stays null, and doGet fails with StoreNotAvailable before any
        // work.
        if (this.store != null) {
            this.tableAPI = this.store.getTableAPI();
        } else {
            this.tableAPI = null;
        }
    }

    
    // This is a GET request on the list of tables
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse resp) throws ServletException, IOException {
        // Make sure the store is available
        if (tableAPI == null) {
        	throw new NotFoundException(reason("ERROR", 
    				new TranslatableMessage(NoSQLMessages.class, "StoreNotAvailable", "The KV store is not available")));
        }
        StringWriter jsonStream = new StringWriter();
        JSONWriter writer = json.jsonWriter(jsonStream);
        try 
        {
        	PrintWriter pw = resp.getWriter();
        	String newurl = request.getRequestURL().toString();
            // Map keyed by table name; only the key set is used for the listing.
            Map<String, Table> tables = tableAPI.getTables();
            // Page size defaults to 10 through the PathTemplate annotation; the offset tells
            // KVUtil how many names to skip before writing a page.
            PaginationState state = pagination.startPagination(request, paging(request));
            long offset= state.offset(); 
            // Removed before listing so the internal polling table never appears in any page or in
            // the counts KVUtil derives from the iterator.
            tables.remove("system_rest_polling_ids___"); //don't show this system table
            // The request URL is passed so KVUtil can build paging links back to this catalog.
            KVUtil.writeMetadataResults(writer, tables.keySet().iterator(), json, offset, state, newurl);
            resp.setContentType("application/json;charset=UTF-8");
            pw.println(jsonStream.toString());
            resp.setStatus(HttpServletResponse.SC_OK);
            resp.flushBuffer();
        } 
        catch (Throwable t)
        {
            // FaultException from the store becomes a general fault; servlet and IO exceptions
            // pass through, and anything else becomes InternalServerException.
            if (t instanceof FaultException) {
            	throw new NotFoundException(reason("ERROR", 
            			new TranslatableMessage(NoSQLMessages.class, "General", "A general fault has occurred accessing the store")));         	
            }else if (t instanceof ServletException){
                throw (ServletException) t;
            }else if (t instanceof IOException) {
                throw (IOException) t;
            } else {
                throw new InternalServerException(t);
            }
        }
        finally
        {
            // Closes the writer over the buffer whether or not the listing succeeded.
            if (writer != null)
            {
                writer.close();
            }
        }
    }



    private final JSONStreams json;
    private final Pagination pagination;
    private final KVStore store;
    private final TableAPI tableAPI;
	private static final long serialVersionUID = 715632162109753993L;
}
