package oracle.dbtools.common.builder;

/**
 * How many times a {@link BuilderBase} was modified; each modification gives the next version.
 */
public final class Version implements Comparable<Version> {
	/**
	 * The version of a builder that was not modified.
	 */
	public static final Version INITIAL = new Version(0);

	private final long number;

	private Version(final long number) {
		this.number = number;
	}

	public Version next() {
		return new Version(number + 1);
	}

	public long number() {
		return number;
	}

	@Override
	public int compareTo(final Version o) {
		return Long.compare(number, o.number);
	}

	@Override
	public boolean equals(final Object o) {
		return o instanceof Version && ((Version) o).number == number;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(number);
	}

	@Override
	public String toString() {
		return Long.toString(number);
	}
}
