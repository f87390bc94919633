/*
 * Immutable description of one statement parameter, made only through the private Builder. The
 * builder collects the name, access, Java type, element type and database type, and the
 * constructor fills defaults for whatever was left unset. modify() copies the fields back into a
 * fresh builder, so a changed parameter is a new instance and this one never changes. cast() turns
 * a bound value into the declared Java type.
 */
package oracle.dbtools.common.stmt;

import java.math.BigDecimal;
import java.math.BigInteger;

import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.raptor.datatypes.DataType;

/**
 * A parameter of a {@link Statement}: its name, access and type; an untyped parameter is a
 * {@code String}, a parameter with no access given is {@link ParameterAccess#IN}.
 */
public final class StatementParameter implements Statement.Parameter {
	private final String name;
	private final ParameterAccess access;
	private final Class<?> type;
	private final Class<?> elementType;
	private final DataType datatype;

	private StatementParameter(final Builder b) {
		name = b.name;
		// Unset access becomes IN and an unset Java type becomes String, so access() and type()
		// never return null.
		access = b.access == null ? ParameterAccess.IN : b.access;
		type = b.type == null ? String.class : b.type;
		elementType = b.elementType;
		datatype = b.datatype;
	}

	public static Statement.Parameter.Builder builder() {
		return new Builder();
	}

	@Override
	public String name() {
		return name;
	}

	@Override
	public ParameterAccess access() {
		return access;
	}

	@Override
	public Class<?> type() {
		return type;
	}

	@Override
	public Class<?> logicalType() {
		// A parameter built with type(List.class, Integer.class) gives Integer here but List from
		// type(); with no element type, both give the same class.
		return elementType == null ? type : elementType;
	}

	@Override
	public DataType datatype() {
		return datatype;
	}

	@Override
	public boolean inbound() {
		return access.inbound();
	}

	@Override
	public boolean outbound() {
		return access.outbound();
	}

	/**
	 * @return the value as this parameter's type: unchanged when it already is one (or null),
	 *         else converted from its text
	 */
	@Override
	public Object cast(final Object value) {
		// Null, a value already of the type, or any value for an Object parameter passes through
		// unchanged.
		if (value == null || type.isInstance(value) || Object.class == type) {
			return value;
		}
		if (value instanceof java.io.InputStream || value instanceof java.io.Reader) { // a request's body, bound as a stream
			return value;
		}
		if (String.class == type) { // e.g. a number of a JSON body
			return value.toString();
		}
		if (BigInteger.class == type || BigDecimal.class == type) {
			// Goes through the trimmed text: " 12.0 " gives 12.0, or 12 for BigInteger.
			// toBigIntegerExact throws ArithmeticException for "12.5", and non-numeric text throws
			// NumberFormatException.
			final BigDecimal number = new BigDecimal(value.toString().trim());
			return BigInteger.class == type ? number.toBigIntegerExact() : number;
		}
		return PrimitiveTypes.valueOf(value, type);
	}

	@Override
	public Statement.Parameter.Builder modify() {
		final Builder b = new Builder();
		b.name = name;
		b.access = access;
		b.type = type;
		b.elementType = elementType;
		b.datatype = datatype;
		return b;
	}

	@Override
	public String toString() {
		return access + ":" + name + ":" + type.getSimpleName();
	}

	private static final class Builder implements Statement.Parameter.Builder {
		private String name;
		private ParameterAccess access;
		private Class<?> type;
		private Class<?> elementType;
		private DataType datatype;

		@Override
		public Statement.Parameter build() {
			return new StatementParameter(this);
		}

		@Override
		public Builder name(final String name) {
			this.name = name;
			return this;
		}

		@Override
		public Builder access(final ParameterAccess access) {
			this.access = access;
			return this;
		}

		@Override
		public Builder type(final Class<?> type) {
			this.type = type;
			// Clears any element type from an earlier type(type, elementType) call, so
			// logicalType() falls back to this type.
			this.elementType = null;
			return this;
		}

		@Override
		public Builder type(final Class<?> type, final Class<?> elementType) {
			this.type = type;
			this.elementType = elementType;
			return this;
		}

		@Override
		public Builder type(final DataType type) {
			// Sets only the database type; the Java type stays as it was, so a builder given only
			// this one still gets String.
			this.datatype = type;
			return this;
		}
	}
}
