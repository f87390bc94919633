/*
 * Serves GET on the metadata catalog for one table, whose dotted name is resolved from parent to
 * child. It answers in one of three forms: the whole table, one named index, or the table's item
 * description. The form is chosen from the indexname parameter or an /item suffix on the URL.
 * KVUtil writes the chosen form as JSON into a buffer together with a base URL cut from the
 * request, and the buffer is then copied to the response. Store faults and other failures are
 * turned into HTTP error exceptions.
 */
package oracle.dbtools.plugin.nosql;

import static oracle.dbtools.http.errors.Reason.reason;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.inject.Inject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.errors.NotFoundException;
import oracle.dbtools.plugin.api.collections.MultiMap;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.plugin.api.pagination.PaginationStrategy;
import oracle.dbtools.plugin.api.routes.PathTemplateMatch;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.plugin.api.security.PrivilegeConstraints;
import oracle.dbtools.plugin.nosql.conf.KVStoreConfiguration;
import oracle.kv.FaultException;
import oracle.kv.KVStore;
import oracle.kv.table.Table;
import oracle.kv.table.TableAPI;

/**
 * This class services requests on the metadata for a nosql database/
 * The requests handled have the url .../metadata-catalog/tables/
 * The GET requests return the metadata catalog for a table in the kvstore. 
 * The different url forms return the table, one of its indexes,
 * or its item description
*/
@Provides(HttpServlet.class)
@Dispatches({
    // All three templates bind :name and are not paginated; only the index template adds
    // :indexname, which is what doGet tests to choose its output.
    @PathTemplate(value = "/metadata-catalog/tables/:name/", pagination = PaginationStrategy.NOT_PAGINATED, methods = {"GET"}),
    @PathTemplate(value = "/metadata-catalog/tables/:name/index/:indexname", pagination = PaginationStrategy.NOT_PAGINATED, methods = {"GET"}),
    @PathTemplate(value = "/metadata-catalog/tables/:name/item", pagination = PaginationStrategy.NOT_PAGINATED, methods = {"GET"})
})
public class KVTableMetadata extends KVServletBase{

    private static final long serialVersionUID = 532079358558765909L;
 
    /**
     * This class services GET requests for the metadata catalog.
     * GET requests can give results for requests such as:
     * curl -X GET  http://localhost:8090/metadata-catalog/tables/TABLE.CHILD/
     */
    @Inject
    KVTableMetadata(KVStore store,
                    PathTemplates pathTemplates,
                    JSONStreams json, 
                    KVStoreConfiguration conf,
                    PrivilegeConstraints privileges) {
        super(conf, privileges, pathTemplates);
        this.store = store;
        this.pathTemplates = pathTemplates;
        this.json = json;
        // A missing store leaves tableAPI null, and doGet then fails at once with
        // StoreNotAvailable.
        if (this.store != null) {
            this.tableAPI = this.store.getTableAPI();
        } else {
            this.tableAPI = null;
        }
    }

    
    // This is a GET request on a table or child table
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
            PathTemplateMatch matched = pathTemplates.matchedTemplate(request);
            MultiMap<String, String> parameters = matched.parameters();
            String tableName = parameters.get("name");
            
            // Uses the same dotted parent-to-child lookup as the table data servlet; a null
            // result, from any missing part, becomes TableNotFound.
            Table table = getTable(tableName);
            if (table == null) {
            	throw new NotFoundException(reason("ERROR", 
            			new TranslatableMessage(NoSQLMessages.class, "TableNotFound", "Table {0} does not exist in the store", tableName)));
            	}
            String newurl = request.getRequestURL().toString();
            // The base URL is everything before the last "/metadata-catalog/tables/", so links written by KVUtil
            // point at the service root rather than the catalog path.
            int startpos = newurl.lastIndexOf("/metadata-catalog/tables/");
            String baseurl = newurl.substring(0, startpos);   //keep off the metadata path
         
	    PrintWriter pw = resp.getWriter();
            // The index test comes first, so a request such as /tables/orders/index/item, whose
            // URL also ends with /item, still returns the index named item.
            if (parameters.containsKey("indexname")) {
                String indexname = parameters.get("indexname");
                KVUtil.writeIndex(writer, table, indexname, baseurl);
            } else if (newurl.endsWith("/item")) {
                KVUtil.writeTableItem(writer, table, baseurl);             
            } else {
                KVUtil.writeTable(writer, table, baseurl);             
            }
            // The JSON was rendered into jsonStream above, so a failure in KVUtil throws before
            // anything is printed to the response.
            resp.setContentType("application/json;charset=UTF-8");
            pw.println(jsonStream.toString());
            resp.setStatus(HttpServletResponse.SC_OK);
            resp.flushBuffer();
        } 
        catch (Throwable t)
        {
            // FaultException is tested first and reported as a general store fault; other
            // throwables that are not servlet, IO or NotFound exceptions become
            // InternalServerException.
            if (t instanceof FaultException) {
            	throw new NotFoundException(reason("ERROR", 
            			new TranslatableMessage(NoSQLMessages.class, "General", "A general fault has occurred accessing the store")));         	
            }else if (t instanceof ServletException){
                throw (ServletException) t;
            }else if (t instanceof IOException) {
                throw (IOException) t;
            } else if (t instanceof NotFoundException) { 
                throw (NotFoundException) t;
            } else {
                throw new InternalServerException(t);
            }
        }
        finally
        {
            // Closes the writer over the buffer on success and on every error path.
            if (writer != null)
            {
                writer.close();
            }
        }
    }


    // Splits the name on dots, resolves the first part as a top-level table and each later part as
    // a child of the previous one, and returns null as soon as a part is missing.
    private Table getTable(String tableName) { 
        String[] tableParts = tableName.split("\\.");
        int i = 0;
        Table currentTable = null;
        for (String tablePart: tableParts) {                
        	if (i == 0) {
        		currentTable = tableAPI.getTable(tablePart);
        	} else {
        		currentTable = currentTable.getChildTable(tablePart);
        	}
        	if (currentTable == null) {
               	break;
        	}
        	i++;
        }
        return currentTable;
    }

    
    
    private final JSONStreams json;
    private final TableAPI tableAPI;
    private final KVStore store;
    private final PathTemplates pathTemplates;
}
