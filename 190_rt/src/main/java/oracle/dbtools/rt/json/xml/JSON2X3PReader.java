/*
 * Turns a stream of JSON parse events into a sequence of X3P XML events. The input must be an
 * object whose first property holds an object, and that property's name becomes the root element.
 * object() walks properties recursively: object values become child elements, arrays become
 * repeated sibling elements, "$t" becomes text, and other scalar values become attributes. Each
 * element is assembled by an ElementBuilder, and all builders share one Namespaces instance whose
 * enter() and exit() calls are paired per element.
 */
package oracle.dbtools.rt.json.xml;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

import oracle.dbtools.common.util.Iterators;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.common.x3p.Namespaces;
import oracle.dbtools.common.x3p.X3PBuilder;
import oracle.dbtools.common.x3p.impl.Event;
import oracle.dbtools.rt.json.JSONEvent;
import oracle.dbtools.rt.json.JSONReader;

public abstract class JSON2X3PReader
{
	
	/**
	 * Collects one element's events in three lists: prefix-mapping starts plus the start tag, then
	 * content iterators, then the end tag and prefix-mapping ends. It registers itself as the
	 * handler of the shared Namespaces.
	 */
	private static class ElementBuilder implements Namespaces.Handler 
	{
		
		/**
		 * The handler is set before the element name is resolved, and enter() opens a scope that
		 * end() closes with exit().
		 */
		ElementBuilder(Namespaces ns, String name) 
		{
			this.ns = ns;
			this.ns.handler(this);
			this.attrs = X3PBuilder.attributes();
			this.name = name(name);
			this.ns.enter();
		}
		
		/**
		 * Prefix-mapping ends are queued in the after list, so they are emitted after the
		 * element's content.
		 */
		public void end(String prefix) 
		{
			after.add(Event.endPrefixMapping(prefix));
		}
		
		public void start(String prefix, String uri) 
		{
			
			// Prefix-mapping starts are queued before the start tag, which end() appends to this
			// list last.
			before.add(Event.startPrefixMapping(prefix, uri));
		}
		
		void attribute(String name, String value) 
		{
			attrs.attribute(name(name), value);
		}
		
		void content(Iterator<Event> content) 
		{
			this.content.add(content);
		}
		
		void content(String text) 
		{
			// Text must be the first content: a "$t" that follows a child object, an array or
			// another "$t" throws.
			if (!content.isEmpty()) throw JSONReader.error("child elements", "$t");
			content.add(Iterators.iterator(Event.characters(text.toCharArray(), 0, text.length())));
		}
		
		Iterator<Event> end() 
		{
			// Attributes are built only now, so every attribute property read before the closing
			// brace is included.
			before.add(Event.startElement(name, attrs.build()));
			after.add(Event.endElement(name));
			ns.exit();
			// The result concatenates before, each content iterator in the order it was added, and
			// then after.
			return Iterators.sequence(Iterators.iterator(before.iterator(), Iterators.sequence(content.iterator()), after.iterator()));
		}
		
		private QName name(String name) 
		{
			// For "x$item" the prefix is x and the local part is item, with the namespace looked
			// up for x. For "item" the default namespace from namespace("") is used. Only the
			// first two segments are used, so "a$b$c" gives prefix a and local part b.
			String[] segments = name.split("\\$");
			if (segments.length==1) return new QName(ns.namespace(""), name);
			return new QName(ns.namespace(segments[0]), segments[1], segments[0]);
		}
		
		private final List<Event> after = new ArrayList<Event>();
		private final X3PBuilder.AttributeBuilder attrs;
		private final List<Event> before = new ArrayList<Event>();
		private final List<Iterator<Event>> content = new ArrayList<Iterator<Event>>();
		private final QName name;
		private final Namespaces ns;
		
	}
	
	/**
	 * Errors are thrown for empty input and for any first three events other than START_OBJECT,
	 * PROPERTY_NAME, START_OBJECT. Only the first property is read. For example,
	 * {"doc":{"id":"1"}} yields <doc id="1"/>.
	 */
	public static Iterator<Event> transform(Iterator<JSONEvent> json) 
	{
		Namespaces ns = new Namespaces();
		Iterator<Event> xml = null;
		if (json.hasNext()) {
			JSONEvent start = json.next();
			if (JSONEvent.Type.START_OBJECT==start.type()) {
				JSONEvent name = json.next();
				if (JSONEvent.Type.PROPERTY_NAME==name.type()) {
					JSONEvent value = json.next();
					if (JSONEvent.Type.START_OBJECT==value.type()) {
						xml = object(ns, name.propertyName(), json);
					}
					else throw JSONReader.error(value.toString(), "{");
				}
				else throw JSONReader.error(name.toString(), "name");
			}
			else throw JSONReader.error(start.toString(), "{");
		}
		else throw JSONReader.eof("{");
		return xml;
	}
	
	/**
	 * Called after START_ARRAY. Each object in the array becomes an element named after the
	 * array's property, so "item":[{},{}] gives two <item/> siblings. An empty array yields no
	 * events. Scalars and nested arrays inside the array throw.
	 */
	private static Iterator<Event> array(Namespaces ns, String name, Iterator<JSONEvent> json) 
	{
		List<Iterator<Event>> elements = new ArrayList<Iterator<Event>>();
		while (json.hasNext()) {
			JSONEvent event = json.next();
			switch (event.type()) 
			{
				case START_OBJECT:
					elements.add(object(ns, name, json));
					break;
				
				case END_ARRAY:
					return Iterators.sequence(elements.iterator());
				
				default :
					throw JSONReader.error(event.toString(), "{,]");
			}
		}
		throw JSONReader.eof("]");
	}
	
	/**
	 * Consumes events up to and including the matching END_OBJECT and returns the events for the
	 * finished element. Nested objects and arrays recurse using the same json iterator.
	 */
	private static Iterator<Event> object(Namespaces ns, String name, Iterator<JSONEvent> json) 
	{
		ElementBuilder builder = new ElementBuilder(ns, name);
		while (json.hasNext()) {
			JSONEvent event = json.next();
			switch (event.type()) 
			{
				case PROPERTY_NAME:
					String propertyName = event.propertyName();
					String text = null;
					JSONEvent value = json.next();
					switch (value.type()) 
					{
						case NULL_VALUE:
							// A null value leaves text null, so the property produces neither an
							// attribute nor text.
							text = null;
							break;
						case START_OBJECT:
							builder.content(object(ns, propertyName, json));
							break;
						case STRING_VALUE:
							text = value.stringValue();
							break;
						case NUMERIC_VALUE:
							// Numbers and booleans are converted to their string form and then
							// treated like strings.
							text = PrimitiveTypes.string(value.numberValue());
							break;
						case BOOLEAN_VALUE:
							text = PrimitiveTypes.string(value.booleanValue());
							break;
						case START_ARRAY:
							builder.content(array(ns, propertyName, json));
							break;
						// Any other value type is skipped without an error, because text stays
						// null.
						default :
					}
					if (text!=null) {
						// "$t" carries the element's text content, other properties become attributes
						if ("$t".equals(propertyName)) {
							builder.content(text);
						}
						else builder.attribute(propertyName, text);
					}
					break;
				case END_OBJECT:
					return builder.end();
				default:
					throw JSONReader.error(event.toString(), "value", "}");
			}
		}
		throw JSONReader.eof("}");
	}
	
}
