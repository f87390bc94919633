package oracle.dbtools.json;

/**
 * How a JSON document is rendered: nulls kept or left out.
 */
public class JSONOptions {
	/** Null values are left out. */
	public static final JSONOptions DEFAULT_JSON_OPTIONS = new JSONOptions(false);

	public JSONOptions(final boolean renderNulls) {
		this.renderNulls = renderNulls;
	}

	public boolean renderNulls() {
		return renderNulls;
	}

	private final boolean renderNulls;
}
