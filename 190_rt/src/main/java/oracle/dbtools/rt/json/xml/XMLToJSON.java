/*
 * Transcoder that turns XML entities into a JSON body streamed by XMLToJSONStream.
 * multipleElements names paths that the writer emits as JSON arrays, and rewritePath adds
 * selectors for elements whose href values are rewritten. The inner Profile reads both lists
 * directly, so entries added later affect later conversions. The static helpers mutatePath and
 * match add and remove the alt=json query parameter, and the writer and dispatcher share them.
 */
package oracle.dbtools.rt.json.xml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.dbtools.common.service.model.Service;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.Selector;
import oracle.dbtools.common.x3p.X3PElement;
import oracle.dbtools.common.x3p.X3PFactory;
import oracle.dbtools.common.x3p.X3PPath;
import oracle.dbtools.common.x3p.X3PReader;
import oracle.dbtools.common.x3p.X3PSelector;
import oracle.dbtools.rt.entity.Entities;
import oracle.dbtools.rt.entity.Entity;
import oracle.dbtools.rt.entity.EntityHeader;
import oracle.dbtools.rt.entity.EntityHeaders;
import oracle.dbtools.rt.entity.EntityHeadersBuilder;
import oracle.dbtools.rt.transcode.Transcoder;
import oracle.dbtools.rt.web.ContentType;
import oracle.dbtools.rt.web.ContentTypes;
import oracle.dbtools.rt.web.HttpHeader;
import oracle.dbtools.rt.web.QueryString;
import oracle.dbtools.rt.web.WebException;

@Service(provides={XMLToJSON.class,Transcoder.class})
public class XMLToJSON implements Transcoder
{
	
	@Override
	public Entity apply(Entity entity)
	{
		try {
			EntityHeaders headers = entity.headers();
			EntityHeader mediaType = headers.header(HttpHeader.CONTENT_TYPE);
			// Entities without a Content-Type header, or with a non-XML one, are returned
			// unchanged.
			if (mediaType==null) return entity;
			ContentType contentType = ContentType.contentType(headers.header(HttpHeader.CONTENT_TYPE).value());
			if (contentType.matches(ContentTypes.XML_TYPES)) {
				EntityHeader documentBase = entity.headers().header("X-APEX-DOC-BASE");
				String docBase = null;
				// XML bodies need X-APEX-DOC-BASE, which JSONDispatcher adds. Without it an
				// IllegalStateException is thrown before the body is read.
				if (documentBase==null) throw new IllegalStateException("X-APEX-DOC-BASE header is missing"); else docBase = documentBase.value();
				JSONProfile profile = profile();
				X3PReader reader = X3PFactory.newReader(entity.body());
				// The returned body is produced by XMLToJSONStream as XML events are pulled from
				// the reader, not converted in one pass here.
				XMLToJSONStream stream = new XMLToJSONStream(reader, docBase, profile);
				return Entities.entity(stream, transform(headers, profile));
			}
			return entity;
		}			
		catch (IOException e) {throw WebException.internalError(e);}
	}
	
	@Override
	public boolean canTransform(ContentType from, ContentType... to)
	{
		return from.matches(ContentTypes.XML_TYPES) && ContentType.matches(ContentTypes.JSON_TYPES, to);
	}
	
	// Returns this so configuration calls can be chained. Duplicate paths are kept.
	public XMLToJSON multipleElements(X3PPath... paths)
	{
		Collections.addAll(multiples, paths);
		return this;
	}
	
	public XMLToJSON rewritePath(X3PSelector... selectors)
	{
		Collections.addAll(rewrites, selectors);
		return this;
	}
	
	private EntityHeadersBuilder mutatePath(EntityHeader location, EntityHeadersBuilder builder)
	{
		if (location!=null) {
			String path = location.value();
			path = mutatePath(path);
			builder.header(location.name(), path);
		}
		return builder;
	}
	
	// Parses the path's query string and replaces the alt parameter with the value json. The
	// writer uses this for rewritten hrefs, and transform() uses it for the Location header.
	static String mutatePath(String path)
	{
		QueryString existing = QueryString.parse(path);
		QueryString json = existing.replace(ALT, JSON);
		return json.toString();
	}
	
	private JSONProfile profile()
	{
		return profile;
	}

    
    // The Location header, if present, is rewritten into its alt=json form, and the content type
    // is set to JSON. Both are merged with the original headers, so other headers are kept.
    private EntityHeaders transform(EntityHeaders headers, JSONProfile profile)
    {
    	EntityHeader location = headers.header(HttpHeader.LOCATION);
    	EntityHeadersBuilder builder = Entities.headers();
    	mutatePath(location, builder);
    	builder.header(HttpHeader.CONTENT_TYPE, ContentTypes.JSON);
    	return Entities.merge(headers, builder.build());
    }
    
    // Returns the path without alt=json when the alt parameter equals exactly "json", and null
    // otherwise. Callers treat null as no match.
    static String match(String path)
    {
    	QueryString existing = QueryString.parse(path);
    	if (JSON.equals(existing.get(ALT))) {
    		return existing.remove(ALT, JSON).toString();
    	}
    	return null;
    }
    
    private final List<X3PPath> multiples = new ArrayList<X3PPath>();
    
    private final List<X3PSelector> rewrites = new ArrayList<X3PSelector>();
    
    private final Profile profile = new Profile();
    
    // Non-static inner class, so it always sees this transcoder's current multiples and rewrites
    // lists.
    private final class Profile implements JSONProfile
    {
    	
    	@Override
    	public boolean hasMultipleElements(X3PPath path)
    	{
    		return multiples.contains(path);
    	}
 
    	@Override
    	public boolean rewriteHref(X3PElement element)
    	{
    		// True when any selector in rewrites selects the element.
    		return Iterables.select(rewrites, (Selector) element)!=null;
    	}
    	
    }
    
    private static final String ALT = "alt";
    private static final String JSON = "json";
    
}
