/*
 * Transcoder that turns a JSON entity body into an XML stream. JSONReader parses the body into
 * events, JSON2X3PReader maps them to X3P events, and X3PFactory turns those into a stream. The
 * headers are rebuilt so the path header loses its alt=json parameter and the content type names
 * XML.
 */
package oracle.dbtools.rt.json.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import oracle.dbtools.common.service.model.Service;
import oracle.dbtools.common.x3p.X3PFactory;
import oracle.dbtools.common.x3p.impl.Event;
import oracle.dbtools.rt.entity.Entities;
import oracle.dbtools.rt.entity.Entity;
import oracle.dbtools.rt.entity.EntityHeader;
import oracle.dbtools.rt.entity.EntityHeaders;
import oracle.dbtools.rt.entity.EntityHeadersBuilder;
import oracle.dbtools.rt.json.JSONEvent;
import oracle.dbtools.rt.json.JSONReader;
import oracle.dbtools.rt.transcode.Transcoder;
import oracle.dbtools.rt.web.ContentType;
import oracle.dbtools.rt.web.ContentTypes;
import oracle.dbtools.rt.web.HttpHeader;
import oracle.dbtools.rt.web.WebException;

@Service
public class JSONToXML implements Transcoder
{
  
    @Override
    public Entity apply(Entity entity) 
    {
    	try {
    		InputStream body = entity.body();
    		EntityHeaders headers = entity.headers();
    		EntityHeader mediaType = headers.header(HttpHeader.CONTENT_TYPE);
    		// Bodies of other types are passed on unchanged, but headers are still rebuilt. The
    		// returned entity carries only the headers that transform() sets.
    		if (mediaType!=null && ContentType.contentType(mediaType.value()).matches(ContentTypes.JSON_TYPES)) {
    			Iterator<JSONEvent> json = JSONReader.read(entity.body());
    			Iterator<Event> x3p = JSON2X3PReader.transform(json);
    			body = X3PFactory.newStream(x3p);
    		}
    		return Entities.entity(body, transform(headers).build());
    	}
    	catch (IOException e) {throw WebException.internalError(e);}
    }
    
    @Override
    public boolean canTransform(ContentType from, ContentType... to)
    {
    	// Only JSON to XML is offered, and only when some requested target type matches an XML
    	// type.
    	return from.matches(ContentTypes.JSON_TYPES) && ContentType.matches(ContentTypes.XML_TYPES, to);
    }
    
    private EntityHeadersBuilder transform(EntityHeaders headers)
    {
		// Builds a fresh header set holding just X-APEX-PATH and Content-Type.
		EntityHeader mediaType = headers.header(HttpHeader.CONTENT_TYPE);
		EntityHeadersBuilder updatedHeaders = Entities.headers();
		EntityHeader location = headers.header("X-APEX-PATH");
		// An X-APEX-PATH header is expected here, and its value is passed through XMLToJSON.match
		// to drop alt=json.
		updatedHeaders.header("X-APEX-PATH", XMLToJSON.match(location.value()));
		if (mediaType!=null) {
    		ContentType contentType = ContentType.contentType(mediaType.value());
    		// Plain JSON maps to the generic XML type. Any other JSON type keeps its type, with
    		// its suffix changed to xml.
    		if (contentType.matches(ContentTypes.JSON)) updatedHeaders.header(HttpHeader.CONTENT_TYPE, ContentTypes.XML);
    		else updatedHeaders.header(HttpHeader.CONTENT_TYPE, contentType.changeSuffix("xml"));
		}
    	return updatedHeaders;
    }
    
}
