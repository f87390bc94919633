/*
 * Maps the module root element of a resource-template XML document through JAXB field access and
 * exposes its settings. The allowed origins are kept as one comma-joined attribute that
 * originsAllowed() splits back into a list, and absent templates read as an empty list. Builder
 * collects settings and templates, converting foreign template objects into Template. build()
 * passes them to the public constructor, which joins the origins and stores null when the joined
 * text is empty. The copy Builder constructor reads every getter of an existing module so that a
 * changed copy can be built.
 */
package oracle.dbtools.rest.resource.modules.xml;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.Text;

@XmlRootElement(name = "module",namespace=Module._NS)
@XmlAccessorType(XmlAccessType.FIELD)
class Module implements XMLResourceModule {
	
	/**
	 * The namespace of the module element; template elements name the same namespace as a literal.
	 */
	static final String _NS = "http://xmlns.oracle.com/apex/resource-template";
	
	@Override
	public String name() {
		return name;
	}

	@Override
	public List<String> originsAllowed() {
		// No origins gives an empty list; otherwise "a,b" yields ["a","b"]. Arrays.asList returns
		// a fixed-size list, so callers cannot add to it.
		if (NullOrEmpty.nullOrEmpty(originsAllowed)){
			return Arrays.asList(new String[0]);	
		}else{
			return Arrays.asList(Text.commaDelimited(originsAllowed));
		}
	}

	@Override
	public int pageSize() {
		return pageSize;
	}

	@Override
	public String parsingSchema() {
		return parsingSchema;
	}
	
	@Override
	public String preHook(){
		return preHook;
	}

	@Override
	public boolean published() {
		return published;
	}

	@Override
	public Iterable<? extends XMLResourceTemplate> templates() {
		// A module read without template elements leaves the field null, hence the empty-list
		// fallback.
		return templates == null ? Collections.<XMLResourceTemplate> emptyList() : templates;
	}

	@Override
	public String uriPrefix() {
		return uriPrefix;
	}

	private static boolean _equals(Object obj1, Object obj2) {
		if (null == obj1 ) 
				return null == obj2;
		return obj1.equals(obj2);
	} 
	
	private static int _hashCode(Object...values) { 
		return Arrays.hashCode(values); 
	}
	
	/**
	 * JAXB needs a no-argument constructor to create instances while unmarshalling.
	 */
	Module(){
		
	}
	
	public Module(String name, String uriPrefix, String parsingSchema, String preHook,boolean published,int pageSize, Iterable<String> originsAllowed, List<Template> templates){
		this();
		this.name = name;
		this.uriPrefix = uriPrefix;
		String text = Iterables.join(originsAllowed,",");
		// Origins ["a","b"] are stored as "a,b"; an empty join becomes null so the origins-allowed
		// attribute is left out.
		if (NullOrEmpty.nullOrEmpty(text)){
			this.originsAllowed = null;
		}else{
			this.originsAllowed = text;
		}
		this.parsingSchema = parsingSchema;
		this.preHook = preHook;
		this.published = published;
		this.pageSize = pageSize;
		// The list is stored as given; when called from build() it is the builder's own template
		// list.
		this.templates = templates;
	}
	
	static class Builder implements XMLResourceModule.Builder {
	
		@Override
		public Builder add(final Iterable<? extends XMLResourceTemplate> templates) {
			for (XMLResourceTemplate t: templates){
				add(t);
			}
			return this;
		}
	
		@Override
		public Builder add(final XMLResourceTemplate template) {
			// Template instances are reused; any other XMLResourceTemplate is converted through
			// the Template copy constructor.
			if (template instanceof Template)
				templates.add((Template)template);
			else
				templates.add(new Template(template));	
			return this;	
		}
		
	
		@Override
		public XMLResourceModule build() {
			return new Module(name, uriPrefix, parsingSchema, preHook, published, pageSize, originsAllowed, templates);
		}
	
		@Override
		public boolean equals(Object obj) {
			// Compares templates, parsing schema, URI prefix, published flag, page size and name
			// with any XMLResourceModule's getters; pre-hook and allowed origins are not compared.
			if (this == obj) 
				return true;
			if (obj == null) 
				return false;
			if (!(obj instanceof XMLResourceModule)) 
				return false;
			XMLResourceModule other = (XMLResourceModule)obj;
			if (!Module._equals(this.templates, other.templates())) 
				return false;if (!Module._equals(this.parsingSchema, other.parsingSchema())) 
			return false;if (!Module._equals(this.uriPrefix, other.uriPrefix())) 
			return false;if (!Module._equals(this.published, other.published())) 
			return false;if (!Module._equals(this.pageSize, other.pageSize())) 
			return false;if (!Module._equals(this.name, other.name())) 
		return false;
			return true;
		}
	
		@Override
		public int hashCode() {
			// Hashes the same six fields that equals() compares, in a fixed order.
			int result = Module._hashCode(templates, parsingSchema, uriPrefix, published, pageSize, name); 
			return result;
		}
	
		@Override
		public Builder name(String name) {
			this.name = name;
			return this;
		}
	
		@Override
		public Builder originsAllowed(String... origins) {
			// Appends to the origins gathered so far, so repeated calls accumulate instead of
			// replacing.
			Iterables.add(originsAllowed, Iterables.iterable(origins));
			return this;
		}
	
		@Override
		public Builder pageSize(int pageSize) {
			this.pageSize = pageSize;
			return this;
		}
	
		@Override
		public Builder parsingSchema(String parsingSchema) {
			this.parsingSchema = parsingSchema;
			return this;
		}
		
		@Override
		public Builder preHook(String preHook){
			this.preHook = preHook;
			return this;
		}
	
		@Override
		public Builder published(boolean published) {
			this.published = published;
			return this;
		}
	
		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("XMLResourceModuleImpl [");
			builder.append("templates="); builder.append(templates);
			builder.append("parsingSchema="); builder.append(parsingSchema);
			builder.append("uriPrefix="); builder.append(uriPrefix);
			builder.append("published="); builder.append(published);
			builder.append("pageSize="); builder.append(pageSize);
			builder.append("name="); builder.append(name);
			builder.append("]");
			return builder.toString();
		}
	
		@Override
		public Builder uriPrefix(String uriPrefix) {
			this.uriPrefix = uriPrefix;
			return this;
		}
		
	
		Builder(){
			super();
		}
	
		/**
		 * The copy carries every setting of the existing module, including preHook and originsAllowed.
		 */
		Builder(final XMLResourceModule existing){
			this();
			for (XMLResourceTemplate t:existing.templates()){
				add(t);
			}
			this.parsingSchema = existing.parsingSchema();
			this.preHook = existing.preHook();
			// For a Module the getter returns an empty list rather than null when no origins are
			// set.
			this.originsAllowed.addAll(existing.originsAllowed());
			this.uriPrefix = existing.uriPrefix();
			this.published = existing.published();
			this.pageSize = existing.pageSize();
			this.name = existing.name();
		}
		
		private final List<String> originsAllowed = new ArrayList<>();
		private int pageSize;
		private String parsingSchema;
		private String preHook;
		private boolean published;
		private final List<Template> templates = new ArrayList<>();
		private String uriPrefix;
		private String name;
	
	}
	
	@XmlAttribute
	private String name;
	@XmlAttribute(name = "origins-allowed")
	private String originsAllowed;
	/**
	 * A primitive, so a missing attribute leaves 0, just as published below defaults to false.
	 */
	@XmlAttribute(name = "page-size")
	private int pageSize;
	@XmlAttribute(name = "parsing-schema")
	private String parsingSchema;
	@XmlAttribute(name = "pre-hook")
	private String preHook;	
	@XmlAttribute
	private boolean published;
	@XmlElement(name = "template", namespace = "http://xmlns.oracle.com/apex/resource-template")
	private List<Template> templates;
	@XmlAttribute(name = "uri-prefix")
	private String uriPrefix;
}
