package oracle.dbtools.common.functions;

/**
 * Whether a loaded value can be used: it is there ({@link #VALID}), its loading failed
 * ({@link #INVALID}), or there is no such value ({@link #NOT_PRESENT}).
 */
public enum Validity {
	VALID, INVALID, NOT_PRESENT;

	public boolean isValid() {
		return this == VALID;
	}

	public boolean isNotValid() {
		return this != VALID;
	}

	/**
	 * @return true unless there is no such value (an invalid value is present, as an error)
	 */
	public boolean isPresent() {
		return this != NOT_PRESENT;
	}
}
