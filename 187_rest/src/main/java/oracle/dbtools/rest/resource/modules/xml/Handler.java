/*
 * Maps a handler element of a resource-template XML document to and from Java through JAXB field
 * access, and supplies handler settings with defaults. Accepted types live in one comma-joined
 * attribute that acceptable() splits again, method() falls back to GET, an absent page size reads
 * as -1 and absent parameters read as an empty list. Builder gathers settings and turns foreign
 * parameter objects into Parameter. build() hands the settings to the private constructor, which
 * maps page size -1 to null and joins the accepted types.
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
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.http.HttpMethod;

@XmlRootElement(name = "handler")
@XmlAccessorType(XmlAccessType.FIELD)
class Handler implements XMLResourceHandler {
		
	@Override
	public Iterable<String> acceptable() {
		// No accept attribute gives null rather than an empty iterable; otherwise "a,b" yields a
		// and b.
		if (accept == null) {
			return null;
		}
		return Iterables.iterable(Text.commaDelimited(accept));
	}

	/**
	 * JAXB needs a no-argument constructor to create instances while unmarshalling.
	 */
	Handler(){
		
	}
	
	Handler (final XMLResourceHandler handler){
		this(handler.method(),handler.type(),handler.pageSize(),handler.acceptable(),handler.content(),null);
		// The delegated call passes null parameters, so the list is built here, reusing Parameter
		// instances and wrapping any other implementation.
		parameters = new ArrayList<Parameter>();
		for (XMLResourceParameter p:handler.parameters()){
			if (p instanceof Parameter)
				parameters.add((Parameter)p);
			else
				parameters.add(new Parameter(p));
		}
	}
	
	private Handler(final String method, final String type,final int pageSize, final Iterable<String> acceptable,final String content, final List<Parameter> parameters) {
		this.method = method; 
		this.type = type;
		// -1 means unset and becomes null so the page-size attribute is left out; pageSize() then
		// returns -1 again.
		if (pageSize == -1)
			this.pageSize = null;
		else
			this.pageSize = pageSize;
		// Accepted types ["text/html","application/json"] become the attribute text
		// "text/html,application/json".
		this.accept = Iterables.join(acceptable,",");
		this.content = content;
		this.parameters = parameters;
	}
	
	@Override
	public String content() {
		return content;
	}

	@Override
	public String method() {
		if (method == null)
			return HttpMethod.GET.method();
		return method;
	}

	@Override
	public int pageSize() {
		if (pageSize==null)
			return -1;
		return pageSize;
	}

	@Override
	public Iterable<? extends Parameter> parameters() {
		return parameters == null ? Collections.<Parameter> emptyList() : parameters;
	}
	
	@Override
	public String type() {
		return type;
	}
	
	/**
	 * Null-safe equality: two nulls are equal, a null and a non-null are not.
	 */
	private static boolean _equals(Object obj1, Object obj2) {
		if (null == obj1 ) 
				return null == obj2;
		return obj1.equals(obj2);
	} 
	
	private static int _hashCode(Object...values) { 
		return Arrays.hashCode(values); 
	}
		
	/**
	 * build() passes this builder's own parameter list to the new Handler, which stores it as is,
	 * so parameters added after build() also appear in that handler.
	 */
	static class Builder implements XMLResourceHandler.Builder {
	
		@Override
		public Builder acceptable(String... acceptable) {	
			for (String accept:acceptable){
				this.acceptable.add(accept);
			}
			return this;
		}
	
		@Override
		public Builder add(final Iterable<? extends XMLResourceParameter> parameters) {
			for (XMLResourceParameter p: parameters){
				add(p);
			}
			return this;
		}
	
		@Override
		public Builder add(final XMLResourceParameter parameter) {
			if (parameter instanceof Parameter)
				parameters.add((Parameter)parameter);
			else
				parameters.add(new Parameter(parameter));
			return this;	
		}
	
		@Override
		public XMLResourceHandler build() {
			return new Handler(method,type,pageSize,acceptable,content,parameters);
		}
	
		@Override
		public Builder content(String content) {
			this.content = content;
			return this;
		}
	
		/**
		 * Compares the builder's content, parameters, type, method and page size with any
		 * XMLResourceHandler's getters; accepted types are not compared.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj) 
				return true;
			if (obj == null) 
				return false;
			if (!(obj instanceof XMLResourceHandler)) 
				return false;
			XMLResourceHandler other = (XMLResourceHandler)obj;
			if (!Handler._equals(this.content, other.content())) 
				return false;if (!Handler._equals(this.parameters, other.parameters())) 
			return false;if (!Handler._equals(this.type, other.type())) 
			return false;if (!Handler._equals(this.method, other.method())) 
			return false;if (!Handler._equals(this.pageSize, other.pageSize())) 
		return false;
			return true;
		}
	
		@Override
		public int hashCode() {
			// Hashes the same five fields that equals() compares, in a fixed order.
			int result = Handler._hashCode(content, parameters, type, method, pageSize); 
			return result;
		}
	
		@Override
		public Builder method(String method) {
			// The method is kept upper case, so "post" is stored as "POST".
			this.method = method.toUpperCase();
			return this;
		}
	
		@Override
		public Builder pageSize(int pageSize) {
			this.pageSize = pageSize;
			return this;
		}
	
		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("XMLResourceHandlerImpl [");
			builder.append("content="); builder.append(content);
			builder.append(",parameters="); builder.append(parameters);
			builder.append(",type="); builder.append(type);
			builder.append(",method="); builder.append(method);
			builder.append(",pageSize="); builder.append(pageSize);
			builder.append("]");
			return builder.toString();
		}
	
		@Override
		public Builder type(String type) {
			this.type = type;
			return this;
		}
		
	
		Builder(){
			super();
		}
		
		Builder(final XMLResourceHandler existing){
			this();
			this.content = existing.content();
			for (XMLResourceParameter p:existing.parameters()){
				add(p);
			}
			this.type = existing.type();
			this.method = existing.method();
			// The copy takes in an unset page size as -1, which build() again stores as null;
			// acceptable types are copied when present.
			this.pageSize = existing.pageSize();
			final Iterable<String> existingAcceptable = existing.acceptable();
			if (existingAcceptable != null) {
				for (String accept:existingAcceptable){
					this.acceptable.add(accept);
				}
			}
		}
		
		private final List<String> acceptable = new ArrayList<>();
		private String content;
		private String method;
		/**
		 * Starts at 0, so a handler built without calling pageSize() gets 0 rather than the -1
		 * that means unset.
		 */
		private int pageSize;
		private final List<Parameter> parameters = new ArrayList<>();
		private String type;
	
	}
	
	@XmlAttribute
	private String accept;
	/**
	 * The adapter trims whitespace around the element text.
	 */
	@XmlElement(namespace = "http://xmlns.oracle.com/apex/resource-template")
	@XmlJavaTypeAdapter(XMLElementWhitespaceTrimmer.class)
	private String content;
	@XmlAttribute
	private String method;
	/**
	 * An Integer so that a null page size leaves the attribute out.
	 */
	@XmlAttribute(name = "page-size")
	private Integer pageSize;
	@XmlElement(name = "parameter", namespace = "http://xmlns.oracle.com/apex/resource-template")
	private List<Parameter> parameters;
	@XmlAttribute
	private String type;

}
