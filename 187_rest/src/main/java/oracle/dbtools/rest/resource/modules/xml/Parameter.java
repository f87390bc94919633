/*
 * Maps a handler parameter to and from its XML element, holding each attribute as the raw string
 * that JAXB reads or writes. The accessors turn the stored strings into kind and access values and
 * supply the String default for a missing type. The copy constructor and Builder go the other way,
 * turning those values back into strings and keeping null as a missing attribute. Equality and
 * hashing compare the converted values, so a missing type equals an explicit String.
 */
package oracle.dbtools.rest.resource.modules.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameter;

/**
 * Parameter element of a handler, bound by field:
 * {@code <parameter name=".." aliasing=".." source="header|uri" access="in|out|inout" type=".."/>};
 * a missing source is {@code uri}, a missing access {@code in}, a missing type {@code String}
 * (the XML type names: String, Integer, Double, Boolean, Timestamp, ResultSet).
 */
@XmlRootElement(name = "parameter", namespace = Module._NS)
@XmlAccessorType(XmlAccessType.FIELD)
class Parameter implements XMLResourceParameter {

	/**
	 * JAXB needs this no-argument constructor to create the object before it fills the fields.
	 */
	Parameter() {
	}

	Parameter(final XMLResourceParameter parameter) {
		this(parameter.name(), parameter.aliasing(), parameter.kind(), parameter.access(), parameter.type());
	}

	private Parameter(final String name, final String aliasing, final ResourceGeneratorParameter.Kind kind,
			final ParameterAccess access, final String type) {
		this.name = name;
		this.aliasing = aliasing;
		// A null kind or access stays null, so that attribute is not written.
		this.source = kind == null ? null : ResourceGeneratorParameter.Kind.toString(kind);
		this.access = access == null ? null : access.toString();
		this.type = type;
	}

	@Override
	public String name() {
		return name;
	}

	@Override
	public ParameterAccess access() {
		return ParameterAccess.value(access);
	}

	@Override
	public String aliasing() {
		return aliasing;
	}

	@Override
	public ResourceGeneratorParameter.Kind kind() {
		return ResourceGeneratorParameter.Kind.value(source);
	}

	@Override
	public TypeSystem typeSystem() {
		return TypeSystem.XML;
	}

	@Override
	public String type() {
		// The default is applied only when read, and the field stays null, so a marshalled element
		// still leaves the attribute out.
		return type == null ? "String" : type;
	}

	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof XMLResourceParameter)) {
			return false;
		}
		final XMLResourceParameter other = (XMLResourceParameter) obj;
		// Compares against any XMLResourceParameter, using type() on both sides so a null type
		// matches an explicit String; kind and access values are compared with ==.
		return java.util.Objects.equals(name, other.name()) && java.util.Objects.equals(aliasing, other.aliasing())
				&& kind() == other.kind() && access() == other.access() && type().equals(other.type());
	}

	@Override
	public int hashCode() {
		// Hashes the same converted values that equals compares, so equal objects always have
		// equal hashes.
		return java.util.Objects.hash(name, aliasing, kind(), access(), type());
	}

	@Override
	public String toString() {
		// Shows the raw stored strings, so a missing attribute prints as null rather than as its
		// default.
		return "Parameter [name=" + name + ", aliasing=" + aliasing + ", source=" + source + ", access=" + access
				+ ", type=" + type + "]";
	}

	static class Builder implements XMLResourceParameter.Builder {
		private String name;
		private String aliasing;
		private ResourceGeneratorParameter.Kind kind;
		private ParameterAccess access;
		private String type;

		Builder() {
		}

		@Override
		public Builder name(final String name) {
			this.name = name;
			return this;
		}

		@Override
		public Builder aliasing(final String aliasing) {
			this.aliasing = aliasing;
			return this;
		}

		@Override
		public Builder kind(final ResourceGeneratorParameter.Kind kind) {
			this.kind = kind;
			return this;
		}

		@Override
		public Builder access(final ParameterAccess access) {
			this.access = access;
			return this;
		}

		@Override
		public Builder type(final String type) {
			this.type = type;
			return this;
		}

		@Override
		public XMLResourceParameter build() {
			return new Parameter(name, aliasing, kind, access, type);
		}
	}

	@XmlAttribute
	private String name;
	@XmlAttribute
	private String aliasing;
	@XmlAttribute
	private String source;
	@XmlAttribute
	private String access;
	@XmlAttribute
	private String type;
}
