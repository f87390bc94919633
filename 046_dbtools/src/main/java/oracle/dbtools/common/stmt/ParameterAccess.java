package oracle.dbtools.common.stmt;

/**
 * The direction in which a statement parameter is bound: read by the statement ({@link #IN}),
 * written by it ({@link #OUT}), or both ({@link #INOUT}). Its text form is the lower case name,
 * as the statement text encodes it ({@code /*in:name*&#47;?}).
 */
public enum ParameterAccess {
	IN, OUT, INOUT;

	/**
	 * @return true when the statement reads the parameter
	 */
	public boolean inbound() {
		return this != OUT;
	}

	/**
	 * @return true when the statement writes the parameter
	 */
	public boolean outbound() {
		return this != IN;
	}

	@Override
	public String toString() {
		return name().toLowerCase(java.util.Locale.ROOT);
	}

	/**
	 * @param text {@code in}, {@code out} or {@code inout}, in any case; null means {@code in}
	 * @return the access named
	 * @throws IllegalArgumentException for any other text
	 */
	/** The binding mode of a data type's parameter of this access. */
	public oracle.dbtools.raptor.datatypes.BindingMode asBindingMode() {
		return this == INOUT ? oracle.dbtools.raptor.datatypes.BindingMode.IN_OUT
				: oracle.dbtools.raptor.datatypes.BindingMode.valueOf(name());
	}

	/** The access of a binding mode (a function's result is read: {@code OUT}). */
	public static ParameterAccess value(final oracle.dbtools.raptor.datatypes.BindingMode mode) {
		return mode == null ? IN : mode.getEffectiveMode() == oracle.dbtools.raptor.datatypes.BindingMode.IN_OUT ? INOUT
				: valueOf(mode.getEffectiveMode().name());
	}

	public static ParameterAccess value(final String text) {
		if (text == null) {
			return IN;
		}
		return valueOf(text.trim().toUpperCase(java.util.Locale.ROOT));
	}
}
