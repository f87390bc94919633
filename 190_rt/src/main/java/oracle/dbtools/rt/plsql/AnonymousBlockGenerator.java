/*
 * Runs a PL/SQL anonymous block for an HTTP request. generate binds request data as block
 * parameters: fields of an HTML form or a JSON payload, the text fields of a multipart upload with
 * its first file as :body, or else the raw request body. It then opens a transaction for the
 * request principal, prepares the OracleWebAccess state, executes the block and reads its out
 * values. With no out values the owa response buffer is returned; otherwise the values become a
 * JSON object. activate must run before generate, because it creates owa.
 */
package oracle.dbtools.rt.plsql;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.dbtools.common.jdbc.JDBCCall;
import oracle.dbtools.common.jdbc.JDBCCallProvider;
import oracle.dbtools.common.jdbc.JDBCException;
import oracle.dbtools.common.jdbc.JDBCTransaction;
import oracle.dbtools.common.service.ServiceProperties;
import oracle.dbtools.common.service.model.Property;
import oracle.dbtools.common.service.model.Reference;
import oracle.dbtools.common.service.model.Service;
import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.Pair;
import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.rt.entity.Entities;
import oracle.dbtools.rt.entity.Entity;
import oracle.dbtools.rt.entity.EntityHeader;
import oracle.dbtools.rt.entity.EntityHeaders;
import oracle.dbtools.rt.json.JSONBuilder;
import oracle.dbtools.rt.json.JSONPayload;
import oracle.dbtools.rt.resource.generator.ResourceGenerator;
import oracle.dbtools.rt.resource.generator.ResourceRequest;
import oracle.dbtools.rt.resource.generator.SQLResource;
import oracle.dbtools.rt.web.ContentType;
import oracle.dbtools.rt.web.ContentTypes;
import oracle.dbtools.rt.web.HttpHeader;
import oracle.dbtools.rt.web.HttpStatusCode;
import oracle.dbtools.rt.web.Requests;
import oracle.dbtools.rt.web.fileupload.FileUploadEntity;

import org.apache.commons.fileupload.FileItemStream;

@Service(
	properties={
		@Property(name="oracle.dbtools.rt.web.ResourceGenerator",value=AnonymousBlockGenerator.ANONYMOUS_BLOCK_TYPE),
		@Property(name="oracle.dbtools.rt.web.ResourceGeneratorLabel",value="PL/SQL Block"),
		@Property(name="oracle.dbtools.rt.web.ResourceGeneratorDescription",value="Handle a request using the supplied PL/SQL anonymous block"),
		@Property(name="oracle.dbtools.rt.web.ResourceGeneratorExample",value="begin insert into media values(:path,:contentType,:body); end;")
	}
)
public class AnonymousBlockGenerator implements ResourceGenerator {
	@Reference
	private JDBCCallProvider jdbc;
	
	// Created in activate from jdbc; generate uses it without a null check.
	private OracleWebAccess owa;
	
	public static final String ANONYMOUS_BLOCK_TYPE = "plsql/block";
	
	static final String BODY = "body";
	static final String CONTENTTYPE = "contentType";

	
	@Override
	public Entity generate(ResourceRequest request) throws IOException {
		JDBCCall call = null;
		JDBCTransaction txn = null;
		
		try
		{
			SQLResource resource = SQLResource.call(request);
			
			boolean isForm = Requests.isHtmlForm(request.request());
			boolean isMultipart = FileUploadEntity.isMultipartContent(request.request());
			boolean isJson = JSONPayload.isJson(request.request());
			
			String contentType = null; // of :body
			InputStream body = null; // of :body
			
			List<Pair<String,Object>> formFields = null; 
			
			// :contentType is declared for every kind of request, even forms, where it stays null.
			resource.parameter(CONTENTTYPE,String.class,ParameterAccess.IN);
			
			if (isForm)
			{
				formFields = Requests.formFields(request.request());
				
				for (Pair<String,Object> formField : formFields)
				{
					// Each form field is declared with the runtime class of its value as the
					// parameter type.
					resource.parameter(formField.first(),formField.second().getClass(),ParameterAccess.IN);					
				}
			}
			else
			if (isJson)
			{
				formFields = JSONPayload.toFields(request.request());
				
				// we do not declare the parameter types for JSON fields
			}
			else
			{
				if (isMultipart)
				{
					formFields = new ArrayList<Pair<String,Object>>();
					
					FileUploadEntity uploads = FileUploadEntity.fileUpload(request.request());
					
					// Text fields are collected until the first file part is reached; that file's
					// stream becomes :body and any parts after it are not read.
					Iterator<FileItemStream> items = uploads.iterator(); // really just the first one becomes :body
					
					while (items.hasNext())
					{
						FileItemStream upload = items.next();
						
						if (!upload.isFormField())
						{
							contentType = upload.getContentType();
							body = upload.openStream();
									
							break;
						}
						
						String name = upload.getFieldName();
						
						String value = null;
						
						InputStream text = null;
						
						try {
							text = upload.openStream();
							
							value = StreamCopy.string(text);
						}
						finally
						{
							// Each text field's stream is closed here, but the file stream is kept
							// open because it is bound as :body.
							Closeables.close(text);
						}
						
						if (value != null)
						{
							formFields.add(Pair.pair(name,(Object) value));
						}	
					}
				}
				else
				{
					ContentType requestContentType = request.request().contentType();
					
					if (requestContentType != null)
					{
						contentType = requestContentType.toString();
					}
					
					body = request.request().body();
				}
				
				// :body is declared only when the request is neither a form nor JSON.
				resource.parameter(BODY,InputStream.class,ParameterAccess.IN);
			}			
		
			// The inbound value map is filled in place, so the puts below become the values that
			// call.bind later receives.
			Map<String,Object> params = (Map<String,Object>) resource.inboundValues();
			
			// contentType is put first, so a field named contentType replaces it, while body is
			// put last and replaces any field named body, even with null.
			params.put(CONTENTTYPE,contentType);
			
			if (formFields != null)
			{
				for (Pair<String,Object> formField : formFields)
				{
					params.put(formField.first(),formField.second());
				}
			}
			
			params.put(BODY,body);
			
			txn = jdbc.transaction(request.request().principal());
			
			try
			{
				// owa must be initialised on this transaction before the block runs; the finally
				// below resets it whether or not the call succeeds.
				owa.init(txn,request.request());
				
				call = jdbc.call(txn,resource.statement());
				call.bind(params);
				
				Map<String,Object> outboundValues = call.execute();
				
				Pair<EntityHeaders,Map<String,Object>> responseValues = resource.outboundValues(outboundValues);
				
				Map<String,Object> responseParameters = responseValues.second();
				EntityHeaders responseHeaders = responseValues.first();
				
				// if there are no parameters, assume the block handled the response
				// and we just return the contents of the response owa_ buffer
				if (responseParameters.isEmpty())
				{
					return owa.response(txn);
				}
				
				// Responses built from out values are always labelled as JSON.
				responseHeaders = Entities.merge(responseHeaders,Entities.headers(HttpHeader.CONTENT_TYPE,ContentTypes.JSON));
				
				// For form and multipart posts, an X-APEX-FORWARD header adds an
				// X-APEX-STATUS-CODE of 302 (FOUND), so the client is sent on to another page.
				if (isForm || isMultipart)
				{
					EntityHeader forward = responseHeaders.header("X-APEX-FORWARD");
					
					if (forward != null)
					{
						responseHeaders = Entities.merge(responseHeaders,Entities.headers("X-APEX-STATUS-CODE",Integer.toString(HttpStatusCode.FOUND.statusCode())));
					}
				}
				
				InputStream json = toJson(responseParameters);
						
				Entity response = Entities.entity(json,responseHeaders);
					
				return response;
			}
			finally
			{
				owa.reset(txn);
			}
		}
		catch (SQLException sqle)
		{
			// The transaction is marked rollback-only before the SQL error is rethrown, so closing
			// it in the finally does not commit partial work.
			if (txn != null)
			{
				txn.rollbackOnly();
			}
			
			throw JDBCException.wrap(sqle);
		}
		finally
		{
			// call and txn are closed on every path, including the early return of the owa
			// response.
			Closeables.close(new Closeable[]{call,txn});
		}		
	}
	
	private InputStream toJson(Map<String,Object> results)
	{
		// An empty map gives an empty stream, not an empty JSON object.
		if (results.isEmpty())
		{
			return StreamCopy.emptyStream();
		}
		JSONBuilder b = JSONBuilder.o();
		
		for (String name : results.keySet())
		{
			Object value = results.get(name);
									
			// Each entry becomes a property of one flat JSON object, in the map's key order.
			b.p(name,JSONBuilder.v(value));
		}
		
		return new ByteArrayInputStream(JSONBuilder.toByteArray(b.build()));
	}
	
	// Called once the jdbc reference is injected, so owa can be built on it.
	protected void activate(ServiceProperties props) throws Exception
	{		
		owa = new OracleWebAccess(jdbc);
	}
}
