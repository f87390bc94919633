/*
 * Serves REST reads and writes of rows in one store table, where the path name may be a dotted
 * chain from a top-level table down to a child table. GET resolves the table, builds a row
 * iterator that the optional q filter can narrow to a field range and a consistency, and hands it
 * to KVUtil with the pagination state to render JSON. POST and PUT read the whole body, parse it
 * into a row through KVUtil and store it with putIfAbsent or put. They answer with Location,
 * Content-Location and ETag headers taken from the stored row's keys and version. Store and
 * parsing exceptions are turned into HTTP error exceptions, and the pkeys field carries the
 * encoded key from insertData to the header code, so headers are built only after insertData
 * returns.
 */
package oracle.dbtools.plugin.nosql;

import static oracle.dbtools.http.errors.Reason.reason;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Iterator;

import javax.inject.Inject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.util.Base64;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.errors.NotFoundException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.plugin.api.collections.MultiMap;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.json.JSONToken;
import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.plugin.api.pagination.Pagination;
import oracle.dbtools.plugin.api.pagination.PaginationState;
import oracle.dbtools.plugin.api.routes.PathTemplateMatch;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.plugin.api.security.PrivilegeConstraints;
import oracle.dbtools.plugin.nosql.conf.KVStoreConfiguration;
import oracle.dbtools.query.filtering.FilterExpressions;
import oracle.kv.Consistency;
import oracle.kv.ConsistencyException;
import oracle.kv.Direction;
import oracle.kv.DurabilityException;
import oracle.kv.FaultException;
import oracle.kv.KVStore;
import oracle.kv.RequestTimeoutException;
import oracle.kv.Version;
import oracle.kv.table.FieldRange;
import oracle.kv.table.MultiRowOptions;
import oracle.kv.table.PrimaryKey;
import oracle.kv.table.Row;
import oracle.kv.table.Table;
import oracle.kv.table.TableAPI;
import oracle.kv.table.TableIterator;
import oracle.kv.table.TableIteratorOptions;
import oracle.kv.table.WriteOptions;

/**
 * This class services GET, PUT and POST requests on the rows of a table or child table. */
@Provides(HttpServlet.class)
@Dispatches(@PathTemplate(value = "/tables/:name/", pageSize = 10, methods = {"GET", "PUT", "POST"}))
public class KVTableDataByTablename extends KVServletBase{

    private static final long serialVersionUID = 2671821589706340120L;
    // Used only by GET, to turn the request's paging parameters into an offset and a state for
    // KVUtil.
    private final Pagination pagination;
    
    /**
     * This class services GET requests for the data within a table.
     * It can give results for requests such as:
     * The optional query q= can be added to limit the results.
     * 
     * curl -X GET http://localhost:8090/rest/v2/tables/order_items/
     * 
     * The POST method is used to create a new instance of a row in a table
     * or a child table in the case of a multi-table.
     * curl -X POST -d '{"order_id":10,"item_id":5,"quantity":20}' http://localhost:8090/rest/v2/tables/order_items.item/
     * 
     * The PUT method writes a row whether or not it already exists.
    */
    @Inject
    KVTableDataByTablename(Pagination pagination,
                       KVStore store,
                       PathTemplates pathTemplates,
                       JSONStreams json, 
                       FilterExpressions filtering,
                       KVStoreConfiguration conf,
                       PrivilegeConstraints privileges) {
        // The base class receives pathTemplates too, but this class keeps its own reference for
        // matchedTemplate lookups.
        super(conf, privileges, pathTemplates);
        this.pagination = pagination;
        this.store = store;
        this.pathTemplates = pathTemplates;
        // A missing store leaves tableAPI null, and each handler then stops at its first check
        // with StoreNotAvailable before touching any request data.
        if (this.store != null) {
            this.tableAPI = this.store.getTableAPI();
        } else {
            this.tableAPI = null;
        }
        this.json = json;
        this.filtering = filtering;
    }
    
    // This url will either POST to a table or a child table that already
    // exists in the kvstore.
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse resp)  throws ServletException, IOException {
    	
        // Make sure the store is available
        if (tableAPI == null) {
            throw new NotFoundException(reason("ERROR", new TranslatableMessage(NoSQLMessages.class, "StoreNotAvailable", "The KV store is not available")));
        }
        // POST reads its write option from the NoSQL-Write-Option header while PUT reads
        // WriteOption; an absent header gives null, which insertData treats as default write
        // options.
        String writeoption = request.getHeader("NoSQL-Write-Option");
        // putIfAbsent is true so an existing row is not overwritten; isPut is false, so an empty
        // POST body is not answered early and goes on to parsing.
        process_request(request, resp, true, writeoption, false);
        resp.flushBuffer();
    }

    //This method supports a table py0
    //curl -v --header "Content-Type: application/json" -X PUT -d '{"a":1234}' http://localhost:8090/rest/v1/tables/py0/
    @Override
    protected void doPut(HttpServletRequest request, HttpServletResponse resp) throws ServletException, IOException {
        if (tableAPI == null) {
            throw new NotFoundException(reason("ERROR", new TranslatableMessage(NoSQLMessages.class, "StoreNotAvailable", "The KV store is not available")));
        }
        String writeoption = request.getHeader("WriteOption");
        // putIfAbsent false makes this an unconditional put; isPut true lets an empty body end
        // early with 204.
        process_request(request, resp, false, writeoption, true);
        resp.flushBuffer();
    }

    
    // This is a GET request on a table or child table
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse resp) throws ServletException, IOException {
        // Make sure the store is available
        if (tableAPI == null) {
            throw new NotFoundException(reason("ERROR", new TranslatableMessage(NoSQLMessages.class, "StoreNotAvailable", "The KV store is not available")));
        }
        process_retrieve_request(request,resp);
        resp.flushBuffer();
    }

    //This handles the get of an object
    protected void process_retrieve_request(HttpServletRequest request, HttpServletResponse resp) throws ServletException, IOException {
        PathTemplateMatch matched = pathTemplates.matchedTemplate(request);
        // Both the :name path segment and the optional q filter are read from this one parameter
        // map.
        MultiMap<String, String> parameters = matched.parameters();
        StringWriter jsonStream = new StringWriter();
        JSONWriter writer = json.jsonWriter(jsonStream);
        // paging comes from the base class; the resulting offset and state are passed to
        // writeRowResults, which applies them while walking the iterator.
        PaginationState state = pagination.startPagination(request, paging(request));
        long offset= state.offset(); 
        try 
        {
            String tableName = parameters.get("name");
            String whereClause = parameters.get("q");
            Table table = getTable(tableName); 
            if (table == null) {
            	throw new NotFoundException(reason("ERROR", new TranslatableMessage(NoSQLMessages.class, "TableNotFound", "Table {0} does not exist in the store", tableName)));
            }
            // The iterator covers every row matching q from the start of the table, not one page;
            // paging happens while writing.
            TableIterator<Row> results = getMatches(table, whereClause);
            // The full request URL is passed along so the rendered JSON can build links back to
            // this resource.
            String newurl = request.getRequestURL().toString();
            // Translate the results to JSON objects and send them back
            try {
                // Output goes to the in-memory jsonStream, so a failure while rendering throws
                // before anything is written to the response.
                KVUtil.writeRowResults(writer, results, json, offset, state, newurl, whereClause, table, tableName, KVUtil.ITEM_TYPE.TABLENAME);
            } finally {
                // The iterator is closed whether or not writeRowResults throws.
                results.close();
            }
            resp.setContentType("application/json;charset=UTF-8");
            resp.getWriter().println(jsonStream.toString());
            resp.setStatus(HttpServletResponse.SC_OK);        
        } 
        catch (Throwable t)
        {
            if (t instanceof ServletException){
                throw (ServletException) t;
            }else if (t instanceof IllegalStateException) {
                // An IllegalStateException raised anywhere in this try block is reported as a
                // malformed query; any other throwable that is not a servlet or IO exception
                // becomes an InternalServerException.
                throw new BadRequestException(reason("ERROR", new TranslatableMessage(NoSQLMessages.class, "QueryError", "The query is not well formed")));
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
            // Runs on success and on every error path, so the writer over the buffer is always
            // closed.
            if (writer != null)
            {
                writer.close();
            }
        }
    }
    

    // An empty primary key, with no fields set, makes the iterator span the whole table; a
    // MultiRowOptions built from q narrows that to a field range.
    private TableIterator<Row> getMatches(Table table, String whereClause) {
        PrimaryKey pKey = table.createPrimaryKey();
        if (pKey == null)
            return null;
        MultiRowOptions mro = null;
        // Without q, reads ask for no consistency guarantee; with q, KVUtil decides the
        // consistency from the same clause.
        Consistency consistency = Consistency.NONE_REQUIRED;
        if (whereClause != null) {
            FieldRange fh = KVUtil.createFieldRange(table, filtering, whereClause);
            // A null range means q holds no usable range, so mro stays null and no range is
            // applied.
            if (fh != null) {
                mro = fh.createMultiRowOptions();
            }
            consistency = KVUtil.createConsistency(table, whereClause);
        }
        try {
        	TableIteratorOptions tio = new TableIteratorOptions(Direction.FORWARD, consistency, 0, null);
        	return tableAPI.tableIterator(pKey, mro, tio);
        } catch (ConsistencyException ce) {
        	throw new NotFoundException(reason("ERROR", new TranslatableMessage(NoSQLMessages.class, "ConsistencyError", "The consistency guarantee was not met")));
        } catch (RequestTimeoutException re) {
        	throw new NotFoundException(reason("ERROR", new TranslatableMessage(NoSQLMessages.class, "KeyMismatch", "The operation was not completed within the timeout value")));
        } catch (FaultException fe) {
        	throw new NotFoundException(reason("ERROR", new TranslatableMessage(NoSQLMessages.class, "General", "A general fault has occurred accessing the store")));        	
        } catch (IllegalArgumentException ne) {
        	throw new NotFoundException(reason("ERROR", new TranslatableMessage(NoSQLMessages.class, "DataKeyMismatch", "Data does not match key value or type")));  
        }

    }

    
    //This is a PUT or POST request on a target object
    private void process_request(HttpServletRequest request, HttpServletResponse resp, boolean putIfAbsent, String writeoption, boolean isPut) throws ServletException, IOException {
        PathTemplateMatch matched = pathTemplates.matchedTemplate(request);
        MultiMap<String, String> parameters = matched.parameters();
        BufferedReader instream = request.getReader();
        // Read the whole body of the request; it should hold only one record
        StringBuilder stringBuilder = new StringBuilder();
        // The body is read in 4096-character chunks until read returns -1, so a body of any length
        // ends up whole in the builder.
        char[] buf = new char[4096];
        int len;
        while ((len = instream.read(buf, 0, buf.length)) != -1) {
            stringBuilder.append(buf, 0, len);
        }
        String body = stringBuilder.toString();
        // toString never returns null, so only the empty-string test can match; an empty PUT
        // stores nothing and answers 204 with the reason in an Error-Reason header.
        if (isPut && (body == null || body.equals(""))) {
            // no body to change, return success status of no data
            resp.setStatus(204);  
            TranslatableMessage reasonValue = new TranslatableMessage(NoSQLMessages.class, "NoBody", "Request has no body");
            Reason reasonheader[] = new Reason[1];
            reasonheader[0] = reason("ERROR",reasonValue);
            resp.addHeader("Error-Reason", reasonheader[0].toString());
            return;
        }
        try 
        {
        	String tableName = parameters.get("name");
        	Table table = getTable(tableName);
            if (table == null) {
            	throw new NotFoundException(reason("ERROR", new TranslatableMessage(NoSQLMessages.class, "TableNotFound", "Table {0} does not exist in the store", tableName)));
            }
            // Null here means the body did not parse into a row, or putIfAbsent found a row with
            // the same primary key.
            Version version = insertData(table, body, putIfAbsent, writeoption);
            if (version != null)
            {
                resp.setContentType("application/json;charset=UTF-8");
                // POST answers 201 Created and PUT answers 200 OK.
                if (putIfAbsent) {
                    resp.setStatus(HttpServletResponse.SC_CREATED);             	
                } else {
                   resp.setStatus(HttpServletResponse.SC_OK);
                }
                // The version bytes are encoded as URL-safe Base64 and sent as the ETag.
                String versionId = Base64.byteArrayToSafeBase64(version.toByteArray());
                // pkeys was set by insertData for this write, so the Location is the request URL
                // followed by the row's encoded key fields.
                resp.addHeader("Location", request.getRequestURL().toString() + pkeys);
                resp.addHeader("Content-Location", request.getRequestURL().toString() + pkeys);
                resp.addHeader("ETag", versionId);
            } else {
                // A null version on PUT, for example an unparsed row, is reported as a bad
                // request.
                if (putIfAbsent) { //put was not done because the row already exists
                    throw new BadRequestException(reason("ERROR", new TranslatableMessage(NoSQLMessages.class, "AlreadyPresent", "This row already exists")));
                }
                throw new BadRequestException(reason("ERROR", new TranslatableMessage(NoSQLMessages.class, "JSONParseError", "The body is not JSON format")));
            }
            
            
        } 
        catch (Throwable t)
        {
            if (t instanceof ServletException) 
            {
                throw (ServletException) t;
            } else if (t instanceof DurabilityException) 
            {
            	throw new NotFoundException(reason("ERROR", new TranslatableMessage(NoSQLMessages.class, "DurabilityError", "The durabbility guarantee was not met")));
            } else if (t instanceof RequestTimeoutException) 
            {
            	throw new NotFoundException(reason("ERROR", new TranslatableMessage(NoSQLMessages.class, "KeyMismatch", "The operation was not completed within the timeout value")));
            } else if (t instanceof FaultException) { 
            	throw new NotFoundException(reason("ERROR", new TranslatableMessage(NoSQLMessages.class, "General", "A general fault has occurred accessing the store"))); 
             } else if (t instanceof IllegalArgumentException) {
            	throw new BadRequestException(reason("ERROR", new TranslatableMessage(NoSQLMessages.class, "ArgumentMismatch", "The field types do not correspond to their values")));
            } else if (t instanceof IllegalStateException) {
                throw new BadRequestException(reason("ERROR", new TranslatableMessage(NoSQLMessages.class, "JSONParseError", "The body is not JSON format")));            
          } else if (t instanceof IOException) 
            {
                throw (IOException) t;
            } else if (t instanceof BadRequestException) {
            	throw (BadRequestException) t;            	
            } else if (t instanceof NotFoundException) {
            	throw (NotFoundException) t;
            } else {
                throw new InternalServerException(t);
            } 
        } 
    } 
    

    // Returns the stored version, or null when the row does not parse or putIfAbsent finds an
    // existing row; a write option that cannot be parsed throws WriteOptionError before anything
    // is read.
    private Version insertData(Table table, String data, boolean putIfAbsent, String writeoption) {
        WriteOptions options = null;
        Version version = null;
        if (writeoption != null) {
            options = KVUtil.createwriteoption(writeoption);
            if (options == null) {
                throw new BadRequestException(reason("ERROR", new TranslatableMessage(NoSQLMessages.class, "WriteOptionError", "The writeoption is not well formed")));
            }
        }
        // A fresh row of this table is filled field by field from the JSON tokens by parseRow; a
        // false result skips the write and leaves version null.
        Row row = table.createRow();
        StringReader input = new StringReader(data);
        Iterator<JSONToken> tokens = json.jsonReader(input);
        if (KVUtil.parseRow(table,row,tokens)) {
            if (putIfAbsent) {
                // putIfAbsent returns null instead of a version when a row with the same primary
                // key is already stored.
                version = tableAPI.putIfAbsent(row, null, options);
            } else {
                version = tableAPI.put(row, null, options);
            }
        	// Set only after a parsed row reaches the store, which is the only path that can yield
        	// a non-null version, so the headers always read this write's keys.
        	pkeys = KVUtil.getEncodedKeyFields(table, row);        //save these keys for location header
        }
        return version;
    }
    
    // Splits the name on dots, looks up the first part as a top-level table and each later part as
    // a child of the table before it, for example order_items.item gives
    // getTable("order_items").getChildTable("item"). It stops at the first missing part and
    // returns null.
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
    
    
    
	// Encoded primary-key fields of the last row written, filled by insertData and read by
	// process_request for the Location headers.
	private String pkeys = null;
    private final JSONStreams json;
    private final TableAPI tableAPI;
    private final KVStore store;
    private final PathTemplates pathTemplates;
    private final FilterExpressions filtering;
}
