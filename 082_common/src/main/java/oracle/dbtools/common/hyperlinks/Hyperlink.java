package oracle.dbtools.common.hyperlinks;

import oracle.dbtools.common.util.URLEncoding;

/**
 * A link to a resource: its URI text, which may be a template holding {@code {name}}
 * placeholders, and the HTTP method to use on it.
 */
public final class Hyperlink {
	public Hyperlink(final String href, final String method) {
		this.href = href;
		this.method = method == null ? "GET" : method;
	}

	/**
	 * @return this link with the placeholder {name} replaced by the encoded value
	 */
	public Hyperlink encode(final String name, final String value) {
		return new Hyperlink(href.replace("{" + name + "}", URLEncoding.encode(value)), method);
	}

	public String href() {
		return href;
	}

	public String method() {
		return method;
	}

	/**
	 * @return true while the link still holds a placeholder
	 */
	public boolean templated() {
		return href.matches(".*\\{[^}]+\\}.*");
	}

	@Override
	public String toString() {
		return method + " " + href;
	}

	private final String href;
	private final String method;
}
