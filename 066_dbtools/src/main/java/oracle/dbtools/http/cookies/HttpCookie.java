package oracle.dbtools.http.cookies;

/**
 * A cookie of a request or of a response.
 */
public interface HttpCookie {
	String name();

	String value();
}
