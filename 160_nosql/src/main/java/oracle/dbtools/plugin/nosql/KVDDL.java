/*
 * Accepts a DDL statement as a POST body, runs it against the KV store, and lets clients poll slow
 * statements through GET /ddl/tasks/:taskid. doPost matches the statement against four patterns to
 * choose a result Location: a table URL, an index URL, or none for drops. It rejects statements
 * naming the polling table and waits up to 500 ms for the statement. A statement still running
 * gets 202 and a task URL, and its plan id, statement, location and status STARTED are saved in
 * system_rest_polling_ids___. doGet reads that row, refreshes the plan status from the store, and
 * rewrites the row as FINISHED once the plan succeeds.
 */
package oracle.dbtools.plugin.nosql;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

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
import oracle.dbtools.plugin.api.routes.PathTemplateMatch;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.plugin.api.security.PrivilegeConstraints;
import oracle.dbtools.plugin.nosql.conf.KVStoreConfiguration;
import oracle.kv.FaultException;
import oracle.kv.KVStore;
import oracle.kv.table.ExecutionFuture;
import oracle.kv.table.PrimaryKey;
import oracle.kv.table.Row;
import oracle.kv.table.StatementResult;
import oracle.kv.table.Table;
import oracle.kv.table.TableAPI;

/**
 * POST on /ddl/ is handled by doPost and GET on /ddl/tasks/:taskid by doGet; the task URL that
 * doPost returns is built to match the second template.
 */
@Provides(HttpServlet.class)
@Dispatches({@PathTemplate(value="/ddl/", methods="POST"),@PathTemplate(value="/ddl/tasks/:taskid", methods="GET")})
public class KVDDL extends KVServletBase{


	// Null when no store was injected; both handlers check it before any store access.
	private final TableAPI tableAPI;
	private final KVStore store;
	private final PathTemplates pathTemplates;
	
	@Inject
	KVDDL(KVStore store,PathTemplates pathTemplates, KVStoreConfiguration conf, PrivilegeConstraints privileges)
	{	
		super(conf, privileges, pathTemplates);
		this.store = store;
		this.pathTemplates = pathTemplates;
		// With a null store, tableAPI stays null and every request is answered 404 instead of
		// failing later.
		if (this.store != null)
			tableAPI = this.store.getTableAPI();
		else
			tableAPI = null;

	};
	
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse resp) throws ServletException, IOException {
		if (tableAPI == null)
		{
			throw new NotFoundException(Reason.reason("ERROR",new TranslatableMessage(NoSQLMessages.class,"StoreNotAvailable","The KV store is not available")));
        }
		process_request(request, resp);
		// Commits the status and headers that were set, since the handlers write no body.
		resp.flushBuffer();
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse resp) throws ServletException, IOException {
		if (tableAPI == null)
		{
			throw new NotFoundException(Reason.reason("ERROR",new TranslatableMessage(NoSQLMessages.class,"StoreNotAvailable","The KV store is not available")));
        }
    	process_poll_request(request, resp);
		resp.flushBuffer();
	}

	
	protected void process_poll_request(HttpServletRequest request, HttpServletResponse resp) throws ServletException, IOException
	{
		PathTemplateMatch matched = pathTemplates.matchedTemplate(request);
		MultiMap<String, String> parameters = matched.parameters();
		try {
			String taskid  = parameters.get("taskid");
			// A task id that is not an int, such as "abc", is answered 400 before the store is
			// read.
			int pollid =0;
			try {
				pollid = Integer.parseInt(taskid);
			}
			catch (NumberFormatException e)
			{
				throw new BadRequestException(Reason.reason("ERROR",new TranslatableMessage(NoSQLMessages.class,"PollError","The task id is stale")));
			}
			// Creates the polling table on first use, so a poll can run before any DDL was posted.
			Table systemtab = getSystemTable();
			PrimaryKey key = systemtab.createPrimaryKey();
			key.put("planid",pollid);
			Row row = this.tableAPI.get(key, null);
			// No row for this plan id means the id was never recorded by doPost, so the request is
			// answered 400.
			if (row == null)
			{
				throw new BadRequestException(Reason.reason("ERROR",new TranslatableMessage(NoSQLMessages.class,"pollidError","The task id is incorrect")));
			}
			String status = row.get("status").asString().get();
			// Drop statements are stored with an empty location, so no Location header is sent for
			// them.
			String location = row.get("location").asString().get();
			String ddl = row.get("ddl").asString().get();
			// A row already marked FINISHED is answered from the table alone, without asking the
			// store about the plan.
			if (status.equals("FINISHED"))
			{
				resp.setStatus(200);
				if (!location.equals(""))
					resp.addHeader("Location", location);
				return;
			}
			
			// updateStatus refreshes the plan state from the store; an IllegalStateException or
			// IllegalArgumentException from these calls is mapped in the catch below.
			ExecutionFuture future = this.tableAPI.getFuture(pollid);
			StatementResult  result = future.updateStatus();
			if (!result.isDone())
			{
				// Still running: the Location points back at this same poll URL so the client
				// polls again.
				resp.addHeader("Location", request.getRequestURL().toString());
				resp.setStatus(200);
				return;
			}
			if (!result.isSuccessful())
			{
				throw new BadRequestException(Reason.reason("ERROR",new TranslatableMessage(NoSQLMessages.class,"StatementNotCompleted","Statement not completed")));
			}
			resp.setStatus(200);
			if (!location.equals(""))
				resp.addHeader("Location", location);
			// Overwrites the STARTED row, so later polls for this id stop at the FINISHED check
			// above.
			updatesystemtable(systemtab,pollid,ddl,location,"FINISHED");
			return;
		}
		catch (Throwable t)
		{
			// FaultException and IllegalArgumentException become 404 and IllegalStateException
			// becomes 400. The listed request and IO errors are rethrown as they are, and anything
			// else becomes 500.
			if ((t instanceof FaultException) || (t instanceof IllegalArgumentException))
			{
				throw new NotFoundException(Reason.reason("ERROR",new TranslatableMessage(NoSQLMessages.class,"General","A general fault has occurred accessing the store")));				
			}
			else if (t instanceof BadRequestException)
				throw (BadRequestException) t;
			else if (t instanceof ServletException)
				throw (ServletException) t;
			else if (t instanceof IllegalStateException)
			{
				throw new BadRequestException(Reason.reason("ERROR",new TranslatableMessage(NoSQLMessages.class,"pollidError","The task id is incorrect")));
			}
			else if (t instanceof IOException)
				throw (IOException) t;
			else if (t instanceof NotFoundException)
				throw (NotFoundException) t;
			throw new InternalServerException(t);
		}
	}

	private void process_request(HttpServletRequest request, HttpServletResponse resp) throws ServletException, IOException {
		try {
			Table systemtab = getSystemTable();
			pathTemplates.matchedTemplate(request);
			BufferedReader instream = request.getReader();
			StringBuilder stringBuilder = new StringBuilder();
			// Reads the whole body in 4096-char chunks until read returns -1; the joined text is
			// the DDL statement.
			char [] buf = new char[4096];
			int len;
			while ((len = instream.read(buf, 0, buf.length)) != -1)
						stringBuilder.append(buf,0,len);
			String command = stringBuilder.toString();
			String origurl = request.getRequestURL().toString();
			String baseurl = origurl.substring(0,origurl.lastIndexOf("/ddl/"));
			String location = null;
			String tablename = null;
			boolean dropcommand = false;

			Matcher matcher = KVUtil.ddltablepattern.matcher(command);
			if (matcher.matches())
			{
				tablename = matcher.group(3);
				location = baseurl+"/metadata-catalog/tables/"+tablename+"/";
			}
			else
			{
				Matcher indexmatcher = KVUtil.ddlindexpattern.matcher(command);		
				if (indexmatcher.matches())
				{
					String indexname = indexmatcher.group(2);
					tablename = indexmatcher.group(3);
					// Group 2 is the index name and group 3 the table, e.g. index i1 on t1 gives
					// .../tables/t1/index/i1.
					location = baseurl+"/metadata-catalog/tables/"+tablename+"/"+"index"+"/"+indexname;
				}
				else
				{
					// Set before the drop patterns are tried; if neither matches, the 400 below
					// ends the request, so the flag only matters for real drops.
					dropcommand = true;
					Matcher dropindexmatcher = KVUtil.ddldropindexpattern.matcher(command);		
					if (dropindexmatcher.matches())
					{
						tablename = dropindexmatcher.group(3);
					}
					else
					{
						Matcher droptablematcher = KVUtil.ddldroptablepattern.matcher(command);		
						if (droptablematcher.matches())
						{
							tablename = droptablematcher.group(2);
						}
						else
						{
							throw new BadRequestException(Reason.reason("ERROR",new TranslatableMessage(NoSQLMessages.class,"StatementInvalid","The ddl statement invalid or not supported")));
						}
					}
				}
				
			}
			// Keeps client DDL away from the table that stores poll state.
			if (tablename.equals("system_rest_polling_ids___"))
			{
				throw new BadRequestException(Reason.reason("ERROR",new TranslatableMessage(NoSQLMessages.class,"StatementInvalid","The ddl statement invalid or not supported")));				
			}
			// execute returns at once with a future; the plan id from its last status is the key
			// later used by polling.
			ExecutionFuture future = this.tableAPI.execute(command);
			StatementResult  result = future.getLastStatus();
			int planId =  result.getPlanId();
			StatementResult done;
			try {
				// Waits at most 500 ms. A failed statement is answered 400; any other exception
				// from the wait, timeout included, is answered as still running: 202 plus a
				// STARTED row.
				done = future.get(500,TimeUnit.MILLISECONDS);
			}
			catch (ExecutionException e)
			{
				throw new BadRequestException(Reason.reason("ERROR",new TranslatableMessage(NoSQLMessages.class,"StatementNotCompleted","Statement not completed")));
			}
			catch (Exception e)
			{
				// For a request URL ending in /ddl/ and plan 42, this gives .../ddl/tasks/42,
				// which matches the GET route.
				String plocation = request.getRequestURL().toString()+"tasks/"+planId;
				resp.setStatus(202);
				resp.addHeader("Location", plocation);
				if (dropcommand)
					updatesystemtable(systemtab,planId,command,"","STARTED");
				else
					updatesystemtable(systemtab,planId,command,location,"STARTED");
				return;
			}
			// Finished within the wait but not successful is answered 400, the same as an
			// ExecutionException.
			if (!done.isSuccessful())
			{
				throw new BadRequestException(Reason.reason("ERROR",new TranslatableMessage(NoSQLMessages.class,"StatementNotCompleted","Statement not completed")));
			}
			// Drops answer 204 with no Location; creates answer 200 pointing at the new table or
			// index metadata.
			if (dropcommand)
				resp.setStatus(204);
			else
			{
				resp.setStatus(200);
				resp.addHeader("Location", location);	
			}
			
			return;
		
			
			
		}
		catch (Throwable t)
		{
			// FaultException becomes 404 and IllegalArgumentException becomes 400. The listed
			// request and IO errors are rethrown as they are, and anything else becomes 500.
			if (t instanceof ServletException)
				throw (ServletException) t;
			if (t instanceof FaultException)
			{

				throw new NotFoundException(Reason.reason("ERROR",new TranslatableMessage(NoSQLMessages.class,"General","A general fault has occurred accessing the store")));
			}
			else if (t instanceof IllegalArgumentException)
			{
				throw new BadRequestException(Reason.reason("ERROR",new TranslatableMessage(NoSQLMessages.class,"StatementNotCompleted","Statement not completed")));
			}
			else if (t instanceof IOException)
				throw (IOException) t;
			else if (t instanceof BadRequestException)
				throw (BadRequestException) t;
			else if (t instanceof NotFoundException)
				throw (NotFoundException) t;
			throw new InternalServerException(t);
		}
	}
	
	// TableAPI.put inserts or replaces by primary key planid, so one row per plan holds its latest
	// status.
	private void updatesystemtable(Table table,int planId, String ddl, String location, String status)
	{
		Row row = table.createRow();
		row.put("planid", planId);
		row.put("ddl", ddl);
		row.put("location", location);
		row.put("status", status);
		tableAPI.put(row, null, null);
	}
	
	// Looks up the polling table and creates it with executeSync when absent, then looks it up
	// again to return a usable Table handle.
	private Table getSystemTable()
	{
		Table table = this.tableAPI.getTable("system_rest_polling_ids___");
		if (table == null)
		{
			String command = "create table system_rest_polling_ids___ (planid integer, ddl string,  location string, status string, primary key(planid))";
			try {
				this.tableAPI.executeSync(command);
			}
			catch (RuntimeException e)
			{
				// Another request may have created the table meanwhile.
				table = this.tableAPI.getTable("system_rest_polling_ids___");
				if (table == null)
					throw e;
				return table;
			}
			// executeSync does not return the Table, so it is fetched again after creation.
			table = this.tableAPI.getTable("system_rest_polling_ids___");
		}
		return table;
	}
}
