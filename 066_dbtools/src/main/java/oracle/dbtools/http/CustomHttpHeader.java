package oracle.dbtools.http;

/**
 * Headers of this program's own that are not defined by HTTP.
 */
public enum CustomHttpHeader {
	/**
	 * Carries the reasons of an error response: {@code error=target; error_description*=...}.
	 */
	ERROR_REASON("Error-Reason"),
	/**
	 * Names an APEX session: {@code <application id>,<session id>}.
	 */
	APEX_SESSION("Apex-Session");

	private final String text;

	CustomHttpHeader(final String text) {
		this.text = text;
	}

	public String text() {
		return text;
	}
}
