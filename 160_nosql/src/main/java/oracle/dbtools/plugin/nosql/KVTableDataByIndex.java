/*
 * Answers GET requests that read rows of a KV store table through one of its indexes and return
 * them as paged JSON. doGet resolves the table, with dotted names walking from a top-level table
 * down through child tables. getMatches then builds an index key from the comma-separated path
 * values, and a range, consistency and direction from the q parameter. The resulting iterator goes
 * to KVUtil.writeRowResults together with the pagination state. The JSON is built in a
 * StringWriter and copied to the response only after writing succeeds. Store, key and query
 * failures are turned into HTTP error responses.
 */
package oracle.dbtools.plugin.nosql;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import javax.inject.Inject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.errors.NotFoundException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.plugin.api.collections.MultiMap;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.json.JSONStreams;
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
import oracle.kv.FaultException;
import oracle.kv.KVStore;
import oracle.kv.RequestTimeoutException;
import oracle.kv.table.ArrayDef;
import oracle.kv.table.ArrayValue;
import oracle.kv.table.FieldDef;
import oracle.kv.table.FieldRange;
import oracle.kv.table.Index;
import oracle.kv.table.IndexKey;
import oracle.kv.table.MultiRowOptions;
import oracle.kv.table.Row;
import oracle.kv.table.Table;
import oracle.kv.table.TableAPI;
import oracle.kv.table.TableIterator;
import oracle.kv.table.TableIteratorOptions;

@Provides(HttpServlet.class)
@Dispatches({
        // The first template has no :keys segment, so keyClause is null and the iterator gets an
        // index key with no fields set. The second binds the comma-separated values to the index
        // fields in order.
        @PathTemplate(value = "/tables/:name/index/:indexname/", pageSize = 10, methods = "GET"),
        @PathTemplate(value = "/tables/:name/index/:indexname/:keys", pageSize = 10, methods = "GET") 
        })
public class KVTableDataByIndex extends KVServletBase {

    private static final long serialVersionUID = 8690126954591803767L;

	private final Pagination pagination;
    private final JSONStreams json;
    private final TableAPI tableAPI;
    private final KVStore store;
    private final PathTemplates pathTemplates;
    private final FilterExpressions filtering;

    @Inject
    KVTableDataByIndex(Pagination pagination, KVStore store, PathTemplates pathTemplates, JSONStreams json, 
    		FilterExpressions filtering, KVStoreConfiguration conf, PrivilegeConstraints privileges) {
    	super(conf, privileges, pathTemplates);
        this.pagination = pagination;
        this.store = store;
        this.pathTemplates = pathTemplates;
        this.filtering = filtering;
        // With no store injected, tableAPI stays null and every GET is rejected at the start of
        // doGet with a StoreNotAvailable not-found error.
        if (this.store != null) {
        	tableAPI = this.store.getTableAPI();
        } else {
        	tableAPI = null;
        }
        this.json = json;
    }
    
    @Override
	protected void doGet(HttpServletRequest request, HttpServletResponse resp) 
			throws ServletException, IOException {    	
		if (tableAPI == null) {
			throw new NotFoundException(Reason.reason("ERROR", 
					new TranslatableMessage(NoSQLMessages.class, "StoreNotAvailable", 
							"The KV store is not available") ));
		}
        final PathTemplateMatch matched = pathTemplates.matchedTemplate(request);
        // The offset read from this state is handed, with the state itself, to writeRowResults,
        // which shapes the page of rows written.
        PaginationState state = pagination.startPagination(request, paging(request));
        
        long offset = state.offset();
        
        final PrintWriter pw = resp.getWriter();
    	// JSON goes to this buffer rather than straight to pw, so an exception during writing
    	// leaves nothing in the response body.
    	final StringWriter jsonStream = new StringWriter();
        final JSONWriter writer = json.jsonWriter(jsonStream);
        try {
            MultiMap<String, String> parameters = matched.parameters();
            String tableName = parameters.get("name");
            String indexName = parameters.get("indexname");
            String keyClause = parameters.get("keys");
            // q comes from the same parameter map as the path segments. It alone drives the field
            // range, consistency and scan direction chosen in getMatches.
            String whereClause = parameters.get("q");
            final Table table = getTable(tableName);
			if (table == null) {
				throw new NotFoundException(Reason.reason(tableName, 
						new TranslatableMessage(NoSQLMessages.class, "TableNotFound", 
								"Table {0} does not exist in the store", new Object[]{tableName}) ));
			}
            // getMatches maps store, key and type errors to not-found errors before any JSON is
            // written.
            TableIterator<Row> results = getMatches(table, indexName, keyClause, whereClause);
            
            
	        String newurl = request.getRequestURL().toString();
	        try {
	        	KVUtil.writeRowResults(writer, results, json, offset, state, newurl, whereClause, table, tableName, KVUtil.ITEM_TYPE.INDEX);
	        } finally {
	        	// The iterator is closed whether or not writeRowResults throws.
	        	results.close();
	        }
	        // Content type, body and status are set only here, after the whole result has been
	        // written to the buffer.
	        resp.setContentType("application/json;charset=UTF-8");
	    	pw.println(jsonStream.toString());
	        resp.setStatus(HttpServletResponse.SC_OK);
	        resp.flushBuffer();
		} catch (Throwable t) {

			// Any FaultException reaching this point, for example one raised while iterating rows
			// inside writeRowResults, is reported as a general not-found error. It is not mapped
			// to a 5xx status.
			if (t instanceof FaultException) {
				// a store failure
				throw new NotFoundException(Reason.reason("ERROR", 
						new TranslatableMessage(NoSQLMessages.class, "General", "A general fault has occurred accessing the store")));
			} else if (t instanceof ServletException) {
				throw (ServletException) t;
			} else if (t instanceof IllegalStateException) {
				// An IllegalStateException, such as one raised while applying q, becomes a 400
				// QueryError. Anything not matched by the earlier checks is wrapped as a 500.
				throw new BadRequestException(Reason.reason("ERROR",
						new TranslatableMessage(NoSQLMessages.class, "QueryError", "The query is not well formed") ));
			} else if (t instanceof IOException) {
				throw (IOException) t;
			} else if (t instanceof NotFoundException) {
				throw (NotFoundException) t;
			} else {
				throw new InternalServerException(t, new Reason[0]);
			}
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
    }
    
	// Builds the index scan for one request. It returns null when a key value falls on a field
	// that is not a valid index field.
	private TableIterator<Row> getMatches(Table table, String indexName, String keyClause, String whereClause) {

    	Index index = table.getIndex(indexName);
		if (index == null) {
			throw new NotFoundException(Reason.reason("ERROR", 
					new TranslatableMessage(NoSQLMessages.class, "IndexMismatch", "The index is not known") ));
		}
		MultiRowOptions mro = null;
    	// These defaults apply when q is absent: no consistency requirement, no range restriction
    	// (mro stays null) and a forward scan.
    	Consistency consistency = Consistency.NONE_REQUIRED;
    	Direction direction = null;
    	if (whereClause != null) {
    		FieldRange fh = KVUtil.createFieldRange(table, index, filtering, whereClause);
    		// A null range from createFieldRange leaves mro null, so the scan is limited by the
    		// index key alone.
    		if (fh != null) {
    			mro = fh.createMultiRowOptions();
    		}
    		consistency = KVUtil.createConsistency(table, whereClause);
    		direction = KVUtil.createDirection(whereClause);
    	}
    	
    	// createDirection may return null for a q that names no direction, so the forward default
    	// covers both that case and an absent q.
    	if (direction == null) {
    		direction = Direction.FORWARD;   		
    	} 
    	
    	IndexKey iKey = index.createIndexKey();
		List<String> keys = index.getFields();
		// Both the index field list and the key values are walked by position, so the n-th
		// comma-separated value is bound to the n-th index field. For index fields (a, b) and keys
		// "5,x", a=5 and b="x". A value given for a field with no matching type branch is not
		// bound, but i still advances so later values stay on their own fields.
		int i = 0;
		try { 
			if (keyClause != null) {
				// The split is plain, so a value cannot itself contain a comma. For "5,x" there
				// are two values, and an empty path value gives one empty string.
				String[] keyFields = keyClause.split(",");
				for (String keyField : keyFields) {
					// When there are more key values than index fields, keys.get(i) throws
					// IndexOutOfBoundsException, reported below as a data/key mismatch.
					FieldDef field = table.getField(keys.get(i));
					if (!field.isValidIndexField()) {
						return null;
					}
					if (field.isInteger()) {
						// The parse methods throw NumberFormatException on bad text. That
						// exception is an IllegalArgumentException, so "abc" for an integer field
						// ends as a DataKeyMismatch error.
						iKey.put(keys.get(i++), Integer.valueOf(keyField));
					} else if (field.isLong()) {
						iKey.put(keys.get(i++), Long.valueOf(keyField));
					} else if (field.isDouble()) {
						iKey.put(keys.get(i++), Double.valueOf(keyField));
					} else if (field.isFloat()) {
						iKey.put(keys.get(i++), Float.valueOf(keyField));
					} else if (field.isString()) {
						iKey.put(keys.get(i++), keyField);
					} else if (field.isBoolean()) {
						iKey.put(keys.get(i++), Boolean.valueOf(keyField));
					} else if (field.isEnum()) {
						iKey.putEnum(keys.get(i++), keyField);
					} else if (field.isArray()) {
						ArrayValue arrayIndex = iKey.putArray(keys.get(i++));
						addArrayIndex(arrayIndex, field, keyField);
					} else {
						i++;
					}
				}
			}
			
	    	// no resume key is used
			TableIteratorOptions tio = new TableIteratorOptions(direction, consistency, 0, null);
			// The catches below turn store and argument exceptions thrown while building the key
			// or opening the iterator into not-found errors carrying distinct messages.
			return tableAPI.tableIterator(iKey, mro, tio);
		} catch (ConsistencyException ce) {
			throw new NotFoundException(Reason.reason("ERROR", 
					new TranslatableMessage(NoSQLMessages.class, "ConsistencyError", "The consistency guarantee was not met") ));
		} catch (RequestTimeoutException re) {
			throw new NotFoundException(Reason.reason("ERROR",
					new TranslatableMessage(NoSQLMessages.class, "KeyMismatch", "The operation was not completed within the timeout value") ));
		} catch (FaultException re) {
			throw new NotFoundException(Reason.reason("ERROR", 
					new TranslatableMessage(NoSQLMessages.class, "General", "A general fault has occurred accessing the store") ));
		} catch (UnsupportedOperationException re) {				
			throw new NotFoundException(Reason.reason("ERROR", 
					new TranslatableMessage(NoSQLMessages.class, "General", "A general fault has occurred accessing the store") ));
		} catch (IllegalArgumentException | IndexOutOfBoundsException ne) {				
			throw new NotFoundException(Reason.reason("ERROR", 
					new TranslatableMessage(NoSQLMessages.class, "DataKeyMismatch", "Data does not match key value or type") ));
		}
	}

	// Adds the single path value as one element of the array key, parsed by the array's element
	// type. An element type outside the branches below leaves the array empty. The cast relies on
	// the caller's isArray check.
	private void addArrayIndex(ArrayValue arrayIndex, FieldDef field, String keyField) {
		ArrayDef arrayElement = (ArrayDef) field;
		FieldDef element = arrayElement.getElement();
		if (element.isInteger()) {
			arrayIndex.add(Integer.valueOf(keyField));
			return;
		} else if (element.isLong()) {
			arrayIndex.add(Long.valueOf(keyField));
			return;
		} else if (element.isDouble()) {
			arrayIndex.add(Double.valueOf(keyField));
			return;
		} else if (element.isFloat()) {
			arrayIndex.add(Float.valueOf(keyField));
			return;
		} else if (element.isString()) {
			arrayIndex.add(keyField);
			return;
		} else if (element.isBoolean()) {
			arrayIndex.add(Boolean.valueOf(keyField));
			return;
		} else if (element.isEnum()) {
			arrayIndex.addEnum(keyField);
			return;
		}
	}
  
	// Splits on a literal dot and walks from the top-level table through each child. For
	// "orders.items", getTable("orders") is called first, then getChildTable("items"). The walk
	// returns null as soon as any part is missing.
	private Table getTable(String tableName) {
		String[] tableParts = tableName.split("\\.");
    	int i = 0;
		Table currentTable = null;
		for (String tablePart : tableParts) {
			if (i == 0) {
				currentTable = tableAPI.getTable(tablePart);
    		} else {
    			currentTable = currentTable.getChildTable(tablePart);
    		}
    		if (currentTable == null) {
    			return null;
    		}
			i++;
		}
		return currentTable;
	}
}
