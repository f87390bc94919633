/*
 * Receives X3P handler callbacks and writes JSON through a JSONFormatter into a StringBuilder,
 * which the chunker drains with bytes() and reset(). Each element becomes a named object: pending
 * namespace declarations and attributes become properties, and collected text is written before
 * the object closes. The path stack holds element names from the root. The prevSibling stack
 * holds, per nesting level, the previous sibling's path, so consecutive elements whose path the
 * profile marks as multiple share one JSON array.
 */
package oracle.dbtools.rt.json.xml;

import java.io.StringWriter;
import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Stack;

import javax.xml.namespace.QName;

import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.StringBuilders;
import oracle.dbtools.common.util.URIs;
import oracle.dbtools.common.x3p.X3PAttribute;
import oracle.dbtools.common.x3p.X3PAttributes;
import oracle.dbtools.common.x3p.X3PElement;
import oracle.dbtools.common.x3p.X3PHandlerAdaptor;
import oracle.dbtools.common.x3p.X3PPath;
import oracle.dbtools.rt.json.JSONFormatter;

public class XMLToJSONWriter extends X3PHandlerAdaptor
{
	
	XMLToJSONWriter(String docBase, JSONProfile profile)
	{
		this.docBase = URIs.create(docBase);
		this.profile = profile;
		reset();
	}
	
	public byte[] bytes()
	{
		w.flush();
		return StringBuilders.bytes(bytes);
	}
	
	public void characters(char[] ch, int start, int length)
	{
		// Text is collected only while an element is open. After a child element closes, text is
		// null, so the parent's remaining text is dropped.
		if (text!=null) text.write(ch, start, length);
	}
    
    public void endDocument()
    {
    	w.end();
		// Removes the root-level entry pushed by startDocument.
		if (!prevSibling.isEmpty()) prevSibling.pop();
    }
    
    @Override
    public void endElement(QName name)
    {
		super.endElement(name);
		X3PPath path = path();
		X3PPath prevSibling = prevSibling();
		// Closes the array of the last child run before closing this element's object, when that
		// child's path is multiple.
		if (prevSibling!=null && profile.hasMultipleElements(prevSibling)) w.endArray();
    	if (!this.path.isEmpty()) this.path.pop();
		// Pops the level that this element's startElement pushed for its children.
		if (!this.prevSibling.isEmpty()) this.prevSibling.pop();
    	if (!NullOrEmpty.nullOrEmpty(text)) {
    		w.flush();
    		w.text(text.getBuffer());
    	}
    	w.end();
		text = null;
		// Records this element's path as the previous sibling at the parent's level.
		prevSibling(path);
    }
    
    public void reset()
    {
    	StringBuilders.reset(bytes);
    }
    
    public void startDocument()
    {
    	// Adds the root level, with no previous sibling yet.
    	prevSibling.push(null);
    	w.start();
    }
    
    @Override
    public void startElement(QName name, X3PAttributes atts)
    {
		super.startElement(name, atts);
		this.path.push(name);
		X3PPath path = path();
		X3PPath prevSibling = prevSibling();
		// With /a/b marked multiple, <a><b/><b/><c/></a> works as follows. The first b writes name
		// b and opens an array. The second b matches the previous sibling, so it adds only an
		// object. c differs from the multiple path a/b, so the array is closed first.
		if (!path.equals(prevSibling) && profile.hasMultipleElements(prevSibling)) w.endArray();
    	if (profile.hasMultipleElements(path) && !path.equals(prevSibling)) {
    		w.name(name);
    		w.startArray();
    	}
    	if (!profile.hasMultipleElements(path)) w.name(name);
    	w.start();
		// Namespace declarations collected by startPrefixMapping are written as xmlns properties
		// on this element, then cleared.
		for (Map.Entry<String, String> p : prefixes.entrySet()) {
			w.property(xmlns(p.getKey()), p.getValue());
		}
		prefixes.clear();
		for (X3PAttribute a : atts) {
			QName attrName = a.getName();
			String value = a.getValue();
			// For selected elements, href gets alt=json and is resolved against docBase.
			if (HREF.equals(attrName.getLocalPart()) && profile.rewriteHref(new X3PElement(path, atts))) {
				value = resolve(XMLToJSON.mutatePath(value));
			}
			w.property(attrName, value);
		}
		text = new StringWriter();
		// Opens the child level for this element, which endElement pops.
		this.prevSibling.push(null);
    }
    
    private String resolve(String path)
    {
    	return URIs.resolve(docBase, path).toString();
    }
    
    public void startPrefixMapping(String prefix, String uri)
    {
    	prefixes.put(prefix, uri);
    }
    
    private X3PPath path() 
    {
    	return new X3PPath(path);
    }
    
    private X3PPath prevSibling() 
    {
    	X3PPath p = null;
    	if (!prevSibling.isEmpty()) p = prevSibling.peek();
    	return p;
    }
    
    private void prevSibling(X3PPath path)
    {
    	// Replaces the top entry rather than pushing, so each level holds one previous sibling.
    	if (prevSibling.size()>0) prevSibling.set(prevSibling.size() -1, path);
    }
    
    private QName xmlns(String prefix)
    {
    	// An empty or null prefix gives "xmlns". Prefix x gives a name with prefix xmlns and local
    	// part x.
    	if (NullOrEmpty.nullOrEmpty(prefix)) return new QName("xmlns");
    	return new QName(null, prefix, "xmlns");
    }
    
    private StringWriter text = null;
    
    private final StringBuilder bytes = new StringBuilder();
    
    private final URI docBase;
    
    private final Stack<QName> path = new Stack<QName>();
    
    private final JSONFormatter w = new JSONFormatter(bytes);
    
    private final Map<String,String> prefixes = new LinkedHashMap<String,String>();
    
    private final Stack<X3PPath> prevSibling = new Stack<X3PPath>();
    
    private final JSONProfile profile;
    
    private static final String HREF = "href";

}
