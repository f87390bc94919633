/*
 * Serves GET, PUT and DELETE on /tables/:name/:keys against a KV store's table API. Each handler
 * first refuses the request when no store was injected. It then takes the table name and key
 * clause from the matched path template, resolves the table, and builds a primary key from the key
 * clause. GET writes either one row or a paginated list as JSON into a buffer, then copies the
 * buffer to the response. PUT overwrites an existing row or a version-matched row and returns the
 * new version as an ETag. DELETE removes every row under a key, or removes one row only when its
 * version matches If-Match. Store and argument exceptions are translated into HTTP error
 * exceptions, both in the helpers and again in each request method.
 */
package oracle.dbtools.plugin.nosql;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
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
import oracle.dbtools.plugin.api.pagination.PaginationStrategy;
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
 * Registers the servlet for the single template with GET, PUT and DELETE. The template is declared
 * not paginated, but the partial-key GET path still starts pagination from the request itself.
 */
@Provides(HttpServlet.class)
@Dispatches({ @PathTemplate(value = "/tables/:name/:keys", pagination = PaginationStrategy.NOT_PAGINATED, methods = { "GET", "PUT", "DELETE" }) })

public class KVTableDataByKey extends KVServletBase {

	private static final long serialVersionUID = -5096890841540805345L;
	private final Pagination pagination;
	private final JSONStreams json;
	// Null whenever the injected store is null; every handler checks this before doing any work.
	private final TableAPI tableAPI;
	private final KVStore store;
	private final PathTemplates pathTemplates;
	private final FilterExpressions filtering;
	
	@Inject
	KVTableDataByKey(Pagination pagination, KVStore store, PathTemplates pathTemplates, JSONStreams json,
			FilterExpressions filtering, KVStoreConfiguration conf, PrivilegeConstraints privileges) {
		super(conf, privileges, pathTemplates);
		this.pagination = pagination;
		this.store = store;
		this.pathTemplates = pathTemplates;
		this.filtering = filtering;
		// The store may be absent, so the table API is derived once here and left null rather than
		// failing construction.
		if (this.store != null) {
			tableAPI = this.store.getTableAPI();
		} else {
			tableAPI = null;
		}
		this.json = json;
	}
	

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse resp) throws ServletException, IOException {
		// With no store, every request becomes a not-found error carrying the StoreNotAvailable
		// message instead of a null dereference later.
		if (tableAPI == null) {
			throw new NotFoundException(Reason.reason("ERROR", new TranslatableMessage(NoSQLMessages.class, "StoreNotAvailable", "The KV store is not available")));
		}
		process_retrieve_request(request, resp);
		// Flushing commits the status and headers set by the processing method.
		resp.flushBuffer();
		}
	

	@Override
	protected void doDelete(HttpServletRequest request, HttpServletResponse resp) throws ServletException, IOException {
		if (tableAPI == null) {
			throw new NotFoundException(Reason.reason("ERROR", new TranslatableMessage(NoSQLMessages.class, "StoreNotAvailable", "The KV store is not available")));
		}
		// If-Match carries the base64 version from an earlier ETag; when it is absent, the delete
		// is unconditional.
		String ifMatch = request.getHeader("If-Match") ;
		process_delete_request(request, resp, ifMatch);
		resp.flushBuffer();
	}

	@Override
	protected void doPut(HttpServletRequest request, HttpServletResponse resp) throws ServletException, IOException {
		if (tableAPI == null) {
			throw new NotFoundException(Reason.reason("ERROR", new TranslatableMessage(NoSQLMessages.class, "StoreNotAvailable", "The KV store is not available")));
		}
		// If-Match selects a version-conditional write; the optional NoSQL-Write-Option header is
		// parsed into WriteOptions by insertData.
		String match = request.getHeader("If-Match");
		String writeoption = request.getHeader("NoSQL-Write-Option");
		process_put_request(request, resp, match, writeoption);
		resp.flushBuffer();

	}

	
	// Reads the whole body, resolves the table, and delegates the write to insertData. The
	// returned version, or its absence, becomes the HTTP outcome.
	private void   process_put_request(HttpServletRequest request, HttpServletResponse resp, String version, String writeoption) throws ServletException, IOException {
		
			PathTemplateMatch matched = pathTemplates.matchedTemplate(request);
			MultiMap<String, String> parameters = matched.parameters();
			String keyClause = parameters.get("keys");
        	// The body is read in 4 KB chunks until read returns -1, so bodies of any length are
        	// fully buffered before parsing.
        	BufferedReader instream = request.getReader();
		    StringBuilder stringBuilder = new StringBuilder();
		    char[] buf = new char[4 * 1024];
		    int len;
		    while ((len = instream.read(buf, 0, buf.length)) != -1) {
		      stringBuilder.append(buf, 0, len);
		    }
	        String body = stringBuilder.toString();
		    // An empty body is answered with 204 and an Error-Reason header, and the method
		    // returns before any table lookup or write.
		    if ((body==null) || body.equals("")) {
		    	resp.setStatus(204);
			    TranslatableMessage reason = new TranslatableMessage(NoSQLMessages.class, "NoBody", "Request has no body");
			    resp.addHeader("Error-Reason", reason.toString());
			    return;			    	
		}
			try {
			
			String tableName = parameters.get("name");
			Table table = getTable(tableName);
			if (table == null) {
				throw new NotFoundException(
						Reason.reason("ERROR", new TranslatableMessage(NoSQLMessages.class, "TableNotFound", "Table {0} does not exist in the store", tableName)));
			}
			// insertData returns null when the conditional write was not applied: no existing row
			// for putIfPresent, or no version match for putIfVersion.
			Version newVersion = insertData(table, body, version, writeoption, keyClause);
			
				if (newVersion != null) {
					resp.setContentType("application/json;charset=UTF-8");
					resp.setStatus(200);
			    	// The ETag is the URL-safe base64 of the version bytes, the same encoding that
			    	// insertData and deleteIfVersionData decode from If-Match.
			    	String versionId = oracle.dbtools.common.util.Base64.byteArrayToSafeBase64(newVersion.toByteArray());
					resp.addHeader("ETag", versionId);
					resp.addHeader("Content-Location", request.getRequestURL().toString());
				} else {
					// Without If-Match, a null version means the row was absent, so 404; with
					// If-Match, the condition failed, so 412 with no body.
					if (version == null) {
						throw new NotFoundException(Reason.reason("ERROR", new TranslatableMessage(NoSQLMessages.class, "NotPresent", "This row is not present so cannot be overwritten")));
					} else {
				resp.setContentType("application/json;charset=UTF-8");
				resp.setStatus(412);
					}
			}

		}catch (Throwable t) {
			// Order matters: DurabilityException and RequestTimeoutException are tested before the
			// broader FaultException branch so they keep their specific messages.
			// IllegalArgumentException from mismatched field values becomes 400,
			// IllegalStateException becomes the JSON parse error, and anything unrecognised
			// becomes an internal server error.
			if (t instanceof ServletException) {
				throw (ServletException)t;
			} else if (t instanceof DurabilityException) {
				throw new NotFoundException(Reason.reason("ERROR", new TranslatableMessage(NoSQLMessages.class, "DurabilityError", "The durability guarantee was not met")));
			} else if (t instanceof RequestTimeoutException) {
				throw new NotFoundException(Reason.reason("ERROR", new TranslatableMessage(NoSQLMessages.class, "KeyMismatch", "The operation was not completed within the timeout value")));
			} else if (t instanceof IllegalArgumentException ) {
				throw new BadRequestException(Reason.reason("ERROR", new TranslatableMessage(NoSQLMessages.class, "ArgumentMismatch", "The field types do not correspond to their values")));
			} else if (t instanceof IllegalStateException) {
				throw new BadRequestException(Reason.reason("ERROR", new TranslatableMessage(NoSQLMessages.class, "JSONParseError", "The body or writoption is not JSON format")));
			} else if (t instanceof FaultException) {
				throw new NotFoundException(Reason.reason("ERROR", new TranslatableMessage(NoSQLMessages.class, "General", "A general fault has occurred accessing the store")));
			} else if (t instanceof IOException) {
				throw (IOException)t;
			} else if (t instanceof BadRequestException) {
				throw (BadRequestException)t;
			} else if (t instanceof NotFoundException) {
				throw (NotFoundException)t;
			} else {
				throw new InternalServerException(t);
			}	
	}

}

	// Deletes either every row matching the key clause or, when a version is given, only the row
	// with that exact version.
	private void   process_delete_request(HttpServletRequest request, HttpServletResponse resp, String version ) throws ServletException, IOException {
		
		PathTemplateMatch matched = pathTemplates.matchedTemplate(request);
		MultiMap<String, String> parameters = matched.parameters();
		String keyClause = parameters.get("keys");
		
		try {
			String tableName = parameters.get("name");
			Table table = getTable(tableName);
			if (table == null) {
				throw new NotFoundException(
						Reason.reason("ERROR", new TranslatableMessage(NoSQLMessages.class, "TableNotFound", "Table {0} does not exist in the store", tableName)));
			}
			int numRows = 0;
			Boolean anyDeleted;
			// In conditional mode, the rows are probed first so that a missing row (404) can be
			// told apart from a version mismatch (412), since deleteIfVersion returns false in
			// both cases.
			if (version != null) {
				TableIterator<Row> rows = getMatches(table, keyClause, null);
				if (rows == null || !rows.hasNext()) {
					throw new NotFoundException(Reason.reason("ERROR", new TranslatableMessage(NoSQLMessages.class, "NoRowsPresentToDelete", "There is no row matching key values supplied")));
				}
				// Only existence matters, so the iterator is closed at once to release it before
				// the delete runs.
				rows.close();
				anyDeleted = deleteIfVersionData(table, version, keyClause);
				if (!anyDeleted) {
					resp.setStatus(412);
					return;
				}
			}else { 
				// deleteData reports how many rows were removed; zero means nothing matched and
				// becomes 404.
				numRows = deleteData(table, keyClause);
				if (numRows == 0) {
				throw new NotFoundException(Reason.reason("ERROR", new TranslatableMessage(NoSQLMessages.class, "NoRowsPresentToDelete", "There is no row matching key values supplied")));
				}
			}
			// Both successful modes answer 204 with no body.
			resp.setStatus(204);
			return;
		} catch (Throwable t) {
			if (t instanceof ServletException) {
				throw (ServletException)t;
			} else if (t instanceof IllegalArgumentException) {
				throw new BadRequestException(Reason.reason("ERROR", new TranslatableMessage(NoSQLMessages.class, "KeyArgumentMismatch", "The key types do not correspond to their values")));
			} else if (t instanceof IOException) {
				throw (IOException)t;
			} else if (t instanceof BadRequestException) {
				throw (BadRequestException)t;
			} else if (t instanceof NotFoundException) {
				throw (NotFoundException)t;
			} else {
				throw new InternalServerException(t);
			}	
	}

	}
// Returns false when no primary key can be built from the clause, which the caller reports as 412.
// Otherwise it returns whatever deleteIfVersion reports for the decoded version.
private Boolean   deleteIfVersionData(Table table, String version, String keyClause)   {
		PrimaryKey pKey = KVUtil.createPrimaryKey(table, keyClause);
		if (pKey == null) {
			return false;
		}
		
		try {
			// If-Match is decoded from URL-safe base64 into the store's version bytes, the reverse
			// of the ETag produced by a PUT.
			Version objectVersion = Version.fromByteArray(Base64.safeBase64ToByteArray(version));
			return(tableAPI.deleteIfVersion(pKey, objectVersion, null, null));
		} catch (DurabilityException ce) {
			throw new NotFoundException(Reason.reason("ERROR", new TranslatableMessage(NoSQLMessages.class, "DurabilityError",
					"The durability guarantee was not met")));
		} catch (RequestTimeoutException re) {
			throw new NotFoundException(Reason.reason("ERROR", new TranslatableMessage(NoSQLMessages.class, "KeyMismatch",
				"The operation was not completed within the timeout value")));
		} catch (FaultException fe) {
			throw new NotFoundException(Reason.reason("ERROR", new TranslatableMessage(NoSQLMessages.class, "General",
					"A general fault has occurred accessing the store")));
		} catch (IllegalArgumentException ne) {
			throw new NotFoundException(Reason.reason("ERROR", new TranslatableMessage(NoSQLMessages.class, "DataKeyMismatch",
					"Data does not match key value or type")));
		}
	}
	
// Returns the number of rows multiDelete removed for the key, or 0 when no primary key can be
// built, which the caller turns into 404.
private int   deleteData(Table table, String keyClause)   {
	PrimaryKey pKey = KVUtil.createPrimaryKey(table, keyClause);
	if (pKey == null) {
		return 0;
	}
	
	try {
		return(tableAPI.multiDelete(pKey, null, null));
	} catch (DurabilityException ce) {
		throw new NotFoundException(Reason.reason("ERROR", new TranslatableMessage(NoSQLMessages.class, "DurabilityError",
				"The durability guarantee was not met")));
	} catch (RequestTimeoutException re) {
		throw new NotFoundException(Reason.reason("ERROR", new TranslatableMessage(NoSQLMessages.class, "KeyMismatch",
			"The operation was not completed within the timeout value")));
	} catch (FaultException fe) {
		throw new NotFoundException(Reason.reason("ERROR", new TranslatableMessage(NoSQLMessages.class, "General",
				"A general fault has occurred accessing the store")));
	} catch (IllegalArgumentException ne) {
		throw new NotFoundException(Reason.reason("ERROR", new TranslatableMessage(NoSQLMessages.class, "DataKeyMismatch",
				"Data does not match key value or type")));
	}
}

// Builds a row from the JSON body and writes it only as an update: putIfPresent without a version,
// putIfVersion with one. Either call returns the new version, or null when nothing was written.
private Version insertData(Table table, String data, String version, String writeoption, String keyClause)  {
	WriteOptions options = null;
	// The write option header is parsed before the body, so a malformed header is refused with 400
	// even when the body is valid.
	if (writeoption != null) {
		options= KVUtil.createwriteoption(writeoption);
		if (options == null) {
			throw new BadRequestException(Reason.reason("ERROR", new TranslatableMessage(NoSQLMessages.class, "WriteOptionError",	"The writeoption is not well formed")));
		}
	}
	Row row = table.createRow();
	StringReader input = new StringReader(data);
    Iterator<JSONToken> tokens = json.jsonReader(input);
	// parseRow fills the row from the token stream; a false result falls through to the JSON parse
	// error below.
	if(KVUtil.parseRow(table, row, tokens)) {
		String bodyPKey = KVUtil.getKeyFields(table, row);
		// The key fields of the body are compared as a string with the path segment, so the body's
		// key must render exactly as the :keys value or the request is refused.
		if (!bodyPKey.equals(keyClause)) {
			throw new BadRequestException(Reason.reason("ERROR", new TranslatableMessage(NoSQLMessages.class, "KeyMismatch",
					"The primary key in the request does not exist in the body")));
		}
        if (version == null) {
        	return tableAPI.putIfPresent(row, null, options);
        }else {
        	Version objectVersion = Version.fromByteArray(Base64.safeBase64ToByteArray(version));
        	return tableAPI.putIfVersion(row, objectVersion, null, options);
        }
	}
	// A body that parseRow rejects is refused as a bad request.
	throw new BadRequestException(Reason.reason("ERROR", new TranslatableMessage(NoSQLMessages.class, "JSONParseError", "The body or writoption is not JSON format")));
}


	
	// Serialises matching rows as JSON into a StringWriter and copies them to the response writer
	// only after serialisation has succeeded, so a failure part-way leaves no partial JSON in the
	// response.
	protected void   process_retrieve_request(HttpServletRequest request, HttpServletResponse resp) throws ServletException, IOException {
		PathTemplateMatch matched = pathTemplates.matchedTemplate(request);
		MultiMap<String, String> parameters = matched.parameters();
		
		PrintWriter pw = resp.getWriter();
		StringWriter jsonStream = new StringWriter();
		
		JSONWriter writer = json.jsonWriter(jsonStream);
		TableIterator<Row> results = null;


		try {
			String tableName = parameters.get("name");
			String keyClause = parameters.get("keys");
			// The q clause is optional; null means no range, the default consistency, and the
			// default direction in getMatches.
			String whereClause = parameters.get("q");
			Table table = getTable(tableName);
			if (table == null) {
				throw new NotFoundException(
						Reason.reason("ERROR", new TranslatableMessage(NoSQLMessages.class, "TableNotFound", "Table {0} does not exist in the store", tableName)));
			}
			// getMatches returns null only when the key clause cannot form a primary key.
			results = getMatches(table, keyClause, whereClause);
			if (results == null) {
				throw new NotFoundException(Reason.reason("ERROR", new TranslatableMessage(NoSQLMessages.class, "DataNotFound", "There is no match for this request")));
			}
			
			String newurl = request.getRequestURL().toString();
			// A full primary key addresses a single row
			if (table.getPrimaryKey().size() == keyClause.split(",").length) {
				// Even the single-row path starts pagination, with NOT_PAGINATED, before anything
				// is written.
				pagination.startPagination(request, NOT_PAGINATED);
				// A single row may only carry a consistency condition; any other q condition is
				// refused with 400.
				if (KVUtil.whereHasIllegalClause(filtering, whereClause)) {
					throw new BadRequestException(Reason.reason("ERROR", new TranslatableMessage(NoSQLMessages.class, "RequestInvalid", "No query condition other than consistency can be requested for single items")));
				}
				// writeRowItem returns false when the iterator yields no row, which becomes 404.
				if (!KVUtil.writeRowItem(writer, results, json, newurl, table, tableName, whereClause )){
					throw new NotFoundException(Reason.reason("ERROR", new TranslatableMessage(NoSQLMessages.class, "DataNotFound", "There is no match for this request")));
				}
			} else {
				// The pagination state comes from paging(request), and its offset is passed to
				// writeRowResults along with the state.
				PaginationState state = pagination.startPagination(request, paging(request));
				long offset = state.offset();
				KVUtil.writeRowResults(writer, results, json, offset, state, newurl, whereClause,  table, tableName, KVUtil.ITEM_TYPE.KEY);	
			}
			// Content type and status are set only after the buffered JSON is complete, just
			// before it is printed.
			resp.setContentType("application/json;charset=UTF-8");
			pw.println(jsonStream.toString());
			resp.setStatus(200);
		} catch (Throwable t) {
			// FaultException is tested first and becomes not found, while IllegalStateException
			// from query handling becomes a 400 query error. Exceptions that are already HTTP or
			// I/O errors pass through unchanged.
			if (t instanceof FaultException) {
				throw new NotFoundException(Reason.reason("ERROR", new TranslatableMessage(NoSQLMessages.class, "General",
						"A general fault has occurred accessing the store")));
			} else if (t instanceof BadRequestException) {
				throw (BadRequestException)t;
			} else if (t instanceof ServletException) {
				throw (ServletException)t;
			} else if (t instanceof IllegalStateException) {
				throw new BadRequestException(Reason.reason("ERROR", new TranslatableMessage(NoSQLMessages.class, "QueryError",
						"The query is not well formed")));
			} else if (t instanceof IOException) {
				throw (IOException)t;
			} else if (t instanceof NotFoundException) {
				throw (NotFoundException)t;
			} else {
				throw new InternalServerException(t);
			}	

		}finally {
            // The iterator and the JSON writer are closed on every path, including errors, so
            // store iterators are not left open.
            if (results != null) {
                results.close();
            }
            if (writer != null) {
                writer.close();
            }
        }
	}
	


	
	// Opens an iterator over rows whose key starts with keyClause. An optional range, consistency
	// and direction come from the q clause. Returns null when no primary key can be built. Callers
	// here check the result for null.
	private TableIterator<Row> getMatches(Table table, String keyClause, String whereClause) {	
	// A key clause that cannot form a primary key ends the lookup with null before any options are
	// built.
	PrimaryKey pKey = KVUtil.createPrimaryKey(table, keyClause);
	if (pKey == null) {
		return null;
	}
	MultiRowOptions mro = null;
	// With no q clause, reads accept any replica (NONE_REQUIRED). Without a direction, the scan is
	// forward when the shard key is complete and unordered otherwise.
	Consistency consistency = Consistency.NONE_REQUIRED;
	Direction direction = null;
	if (whereClause != null) {
		// createFieldRange may return null, in which case no range is applied and mro stays null,
		// so the scan covers every row under the key.
		FieldRange fh = KVUtil.createFieldRange(table, filtering, whereClause);
		if (fh != null) {
		mro = fh.createMultiRowOptions();
		}
		// Consistency and direction are read from the q clause only when it is present.
		consistency= KVUtil.createConsistency(table, whereClause);
		direction = KVUtil.createDirection(whereClause);
	}
	if (direction == null) {
		direction = Direction.UNORDERED;
		// A complete shard key allows an ordered forward scan; otherwise the scan stays unordered.
		if (KVUtil.isShardKeyComplete(table, keyClause)) {
			direction = Direction.FORWARD;
		}
	}
	try {
		TableIteratorOptions tio = new TableIteratorOptions(direction, consistency, 0, null);
		return tableAPI.tableIterator(pKey, mro, tio);
	} catch (ConsistencyException ce) {
		throw new NotFoundException(Reason.reason("ERROR", new TranslatableMessage(NoSQLMessages.class, "ConsistencyError",
				"The consistency guarantee was not met")));
	} catch (RequestTimeoutException re) {
		throw new NotFoundException(Reason.reason("ERROR", new TranslatableMessage(NoSQLMessages.class, "KeyMismatch",
			"The operation was not completed within the timeout value")));
	} catch (FaultException fe) {
		throw new NotFoundException(Reason.reason("ERROR", new TranslatableMessage(NoSQLMessages.class, "General",
				"A general fault has occurred accessing the store")));
	} catch (IllegalArgumentException ne) {
		throw new NotFoundException(Reason.reason("ERROR", new TranslatableMessage(NoSQLMessages.class, "DataKeyMismatch",
				"Data does not match key value or type")));
	}
}

	// Resolves a dotted name (parent.child...) through the child tables
	private Table getTable(String tableName) { 	
		// The name is split on literal dots. For "orders.items", the top-level table "orders" is
		// looked up first, then its child "items". A missing table at any level returns null
		// immediately, and the counter i only tells the first part apart from the rest.
		String[] tableParts = tableName.split("\\.");
		int i=0;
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
		return currentTable ;	 	
	}





}
