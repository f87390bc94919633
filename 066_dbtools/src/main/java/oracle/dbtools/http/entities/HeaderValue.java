package oracle.dbtools.http.entities;

/**
 * One value of a header, with the header name as it was written; kept under the lower-cased name.
 */
final class HeaderValue {
	HeaderValue(CharSequence name, String value) {
		this.name = name;
		this.value = value;
	}

	/**
	 * Equal when the names match ignoring case and the values match exactly.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof HeaderValue)) {
			return false;
		}
		final HeaderValue other = (HeaderValue) obj;
		return name.toString().equalsIgnoreCase(other.name.toString())
				&& (value == null ? other.value == null : value.equals(other.value));
	}

	@Override
	public int hashCode() {
		return name.toString().toLowerCase().hashCode() * 31 + (value == null ? 0 : value.hashCode());
	}

	@Override
	public String toString() {
		return name + ": " + value;
	}

	final CharSequence name;
	final String value;
}
