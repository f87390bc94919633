package oracle.dbtools.rest.model;

/**
 * Plain bean for a REST enabled schema, as the data dictionary lists it: the parsing schema, its
 * URL mapping type and pattern, its status, whether its objects need authorization, and the
 * version of the REST data services schema in its database.
 */
public class RestSchema {
	private final String _schemaName;
	private final String _urlMapping;
	private final String _pattern;
	private final String _status;
	private final String _autoRestAuth;
	private final String _ordsSchemaVersion;

	public RestSchema(String schemaName, String urlMapping, String pattern, String status, String autoRestAuth,
			String ordsSchemaVersion) {
		_schemaName = schemaName;
		_urlMapping = urlMapping;
		_pattern = pattern;
		_status = status;
		_autoRestAuth = autoRestAuth;
		_ordsSchemaVersion = ordsSchemaVersion;
	}

	public String getSchemaName() {
		return _schemaName;
	}

	public String getUrlMapping() {
		return _urlMapping;
	}

	public String getPattern() {
		return _pattern;
	}

	public String getStatus() {
		return _status;
	}

	public String getAutoRestAuth() {
		return _autoRestAuth;
	}

	public String getOrdsSchemaVersion() {
		return _ordsSchemaVersion;
	}
}
