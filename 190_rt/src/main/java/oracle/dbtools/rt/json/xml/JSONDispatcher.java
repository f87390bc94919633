/*
 * Re-targets requests whose path carries alt=json to the same path without that parameter. Request
 * bodies are transcoded toward XML on the way in, and responses toward JSON on the way out, using
 * the injected Transcoders. It passes X-APEX-PREFERRED-CONTENT-TYPE to choose the target type, and
 * it passes X-APEX-DOC-BASE carrying the target path, which XMLToJSON requires when it converts
 * XML bodies.
 */
package oracle.dbtools.rt.json.xml;

import java.io.IOException;

import oracle.dbtools.common.service.model.Reference;
import oracle.dbtools.common.service.model.Service;
import oracle.dbtools.rt.entity.Entities;
import oracle.dbtools.rt.entity.Entity;
import oracle.dbtools.rt.entity.EntityHeaders;
import oracle.dbtools.rt.entity.EntityHeadersBuilder;
import oracle.dbtools.rt.transcode.Transcoders;
import oracle.dbtools.rt.web.ContentType;
import oracle.dbtools.rt.web.ContentTypes;
import oracle.dbtools.rt.web.ReTargetingDispatcher;
import oracle.dbtools.rt.web.RequestDispatcher;
import oracle.dbtools.rt.web.RequestEntity;
import oracle.dbtools.rt.web.Requests;

@Service(provides=RequestDispatcher.class) 
public class JSONDispatcher extends ReTargetingDispatcher<ReTargetingDispatcher.Target>
{

	@Override
	protected EntityHeaders forwardedHeaders(ReTargetingDispatcher.Target target, RequestEntity request) 
	{
		// Forwarded headers ask for JSON, whatever the target or request.
		return prefer(ContentTypes.JSON_TYPES);
	}

	@Override
	protected RequestEntity modifyRequest(ReTargetingDispatcher.Target target, RequestEntity request) throws IOException 
	{
		RequestEntity newRequest = null;
		// Only requests with a body are transcoded, tagged with an XML preference and the target
		// path as the document base. Bodiless requests fall back to the superclass.
		if (Requests.hasContent(request)) newRequest = Requests.merge(request, transcoders.transform(prefer(request, target.target(), ContentTypes.XML_TYPES)));
		else newRequest = super.modifyRequest(target, request);
		return newRequest;
	}

	@Override
	protected Entity modifyResponse(ReTargetingDispatcher.Target target, Entity response) throws IOException 
	{
		// Every response is offered to the transcoders with a JSON preference and the target path
		// as its document base.
		return transcoders.transform(prefer(response, target.target(), ContentTypes.JSON_TYPES));
	}
	
	@Override
	protected ReTargetingDispatcher.Target target(RequestEntity request)
	{
		// A path such as "/emp?alt=json" becomes a target of "/emp" without the alt=json
		// parameter. Without alt=json, null means this dispatcher does not handle the request.
		String match = XMLToJSON.match(request.path());
		if (match==null) return null;
		return new ReTargetingDispatcher.Target(match);
	}
	
	private EntityHeaders prefer(ContentType... preferred)
	{
		EntityHeadersBuilder preferedHeaders = Entities.headers();
		// The header builder takes CharSequence values, so the content types are copied into an
		// array of that type.
		CharSequence[] types = new CharSequence[preferred.length];
		for (int i=0; i<types.length; i++) {
			types[i] = preferred[i];
		}
		preferedHeaders.header("X-APEX-PREFERRED-CONTENT-TYPE", types);
		return preferedHeaders.build();
	}
	
	private Entity prefer(Entity entity, String docBase, ContentType... preferred)
	{
		// Adds the preference header to the entity's headers, then adds the X-APEX-DOC-BASE
		// header.
		return Entities.merge(Entities.merge(entity, prefer(preferred)), Entities.headers("X-APEX-DOC-BASE", docBase));
	}
	
	@Reference 
	private Transcoders transcoders;
	
}
