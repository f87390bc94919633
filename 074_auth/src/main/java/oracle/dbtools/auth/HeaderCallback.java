package oracle.dbtools.auth;

import javax.security.auth.callback.Callback;

import oracle.dbtools.http.CustomHttpHeader;

/**
 * Asks for the value of a header of the request being authenticated (null when it has none).
 */
public class HeaderCallback implements Callback {
	public HeaderCallback(final String name) {
		this.name = name;
	}

	public HeaderCallback(final CustomHttpHeader header) {
		this(header.text());
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(final String value) {
		this.value = value;
	}

	private final String name;
	private String value;
}
