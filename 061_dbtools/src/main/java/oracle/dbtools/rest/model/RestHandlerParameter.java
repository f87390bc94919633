/*
 * A data holder for one parameter of a REST handler: its name, bind variable and comments, plus
 * three enum-valued attributes, namely access method, source and data type. Each enum pairs a code
 * string with a display name that RestArb looks up when the enum is first loaded. The String
 * setters map a stored code to a constant by scanning the values. An unmatched or null string
 * leaves the field as it was.
 */
package oracle.dbtools.rest.model;

import oracle.dbtools.rest.RestArb;

public class RestHandlerParameter {

	public static final String ACCESS_METHOD_IN = "IN";
	public static final String ACCESS_METHOD_INOUT = "INOUT";
	public static final String ACCESS_METHOD_OUT = "OUT";

	/**
	 * These are the codes of SOURCE_TYPE; "uri" is shared by two of its constants.
	 */
	public static final String SOURCE_TYPE_HEADER = "header";
	public static final String SOURCE_TYPE_URI = "uri";

	public static final String DATA_TYPE_STRING = "String";
	public static final String DATA_TYPE_INTEGER = "Integer";
	public static final String DATA_TYPE_DOUBLE = "Double";
	public static final String DATA_TYPE_BOOLEAN = "Boolean";
	public static final String DATA_TYPE_TIMESTAMP = "Timestamp";
	public static final String DATA_TYPE_RESULTSET = "Resultset";

	private String _name;
	private String _bindVariable;
	private String _comments;
	private ACCESS_METHOD_TYPE _accessMethod;
	private SOURCE_TYPE _sourceType;
	private DATA_TYPE _dataType;

	public static enum ACCESS_METHOD_TYPE {
		IN(ACCESS_METHOD_IN, RestArb.getString("ACCESS_METHOD_IN")),
		OUT(ACCESS_METHOD_OUT, RestArb.getString("ACCESS_METHOD_OUT")),
		IN_OUT(ACCESS_METHOD_INOUT, RestArb.getString("ACCESS_METHOD_INOUT"));

		private String type;
		private String nlsName;

		private ACCESS_METHOD_TYPE(String type, String name) {
			this.type = type;
			this.nlsName = name;
		}

		public String getType() {
			return this.type;
		}

		public String getNLS() {
			return this.nlsName;
		}
	};

	public static enum SOURCE_TYPE {

		HTTP_HEADER(SOURCE_TYPE_HEADER, RestArb.getString("SOURCE_TYPE_HEADER")),
		URI_TEMPLATE(SOURCE_TYPE_URI, RestArb.getString("SOURCE_TYPE_URI")),
		/**
		 * RESPONSE has the same "uri" code as URI_TEMPLATE, so getType cannot tell the two apart;
		 * setSourceType(String) matches on constant names for this reason.
		 */
		RESPONSE(SOURCE_TYPE_URI, RestArb.getString("SOURCE_TYPE_RESPONSE"));

		private String type;
		private String nlsName;

		private SOURCE_TYPE(String type, String name) {
			this.type = type;
			nlsName = name;
		}

		public String getType() {
			return this.type;
		}

		public String getNLS() {
			return this.nlsName;
		}

	};

	public static enum DATA_TYPE {
		STRING(DATA_TYPE_STRING, RestArb.getString("DATA_TYPE_STRING")),
		INTEGER(DATA_TYPE_INTEGER, RestArb.getString("DATA_TYPE_INTEGER")),
		DOUBLE(DATA_TYPE_DOUBLE, RestArb.getString("DATA_TYPE_DOUBLE")),
		BOOLEAN(DATA_TYPE_BOOLEAN, RestArb.getString("DATA_TYPE_BOOLEAN")),
		TIMESTAMP(DATA_TYPE_TIMESTAMP, RestArb.getString("DATA_TYPE_TIMESTAMP")),
		RESULTSET(DATA_TYPE_RESULTSET, RestArb.getString("DATA_TYPE_RESULTSET"));

		private String type;
		private String nlsName;

		private DATA_TYPE(String type, String nlsName) {
			this.type = type;
			this.nlsName = nlsName;
		}

		public String getType() {
			return this.type;
		}

		public String getNLS() {
			return this.nlsName;
		}
	};

	public RestHandlerParameter() {
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		this._name = name;
	}

	public String getBindVariable() {
		return _bindVariable;
	}

	public void setBindVariable(String bind) {
		this._bindVariable = bind;
	}

	public DATA_TYPE getDataType() {
		return _dataType;
	}

	public void setDataType(DATA_TYPE type) {
		this._dataType = type;
	}

	/** The data type by its code (STRING, INTEGER, ...; any case). */
	public void setDataType(String type) {
		// The loop scans every constant without stopping; equalsIgnoreCase returns false for null,
		// so a null or unknown code keeps the previous data type. Example: "integer" gives
		// INTEGER, and "Number" changes nothing.
		for (DATA_TYPE t : DATA_TYPE.values()) {
			if (t.getType().equalsIgnoreCase(type)) {
				this._dataType = t;
			}
		}
	}

	public ACCESS_METHOD_TYPE getAccessMethod() {
		return _accessMethod;
	}

	public void setAccessMethod(ACCESS_METHOD_TYPE type) {
		this._accessMethod = type;
	}

	/** The access method by its code (IN, OUT, INOUT). */
	public void setAccessMethod(String type) {
		// The match is on the code, not the constant name: "inout" gives IN_OUT, while "IN_OUT"
		// matches nothing and keeps the previous value.
		for (ACCESS_METHOD_TYPE t : ACCESS_METHOD_TYPE.values()) {
			if (t.getType().equalsIgnoreCase(type)) {
				this._accessMethod = t;
			}
		}
	}

	public SOURCE_TYPE getSourceType() {
		return _sourceType;
	}

	public void setSourceType(SOURCE_TYPE type) {
		this._sourceType = type;
	}

	/** The source by the database's name (HEADER, URI, RESPONSE) or its code (header, uri). */
	public void setSourceType(String type) {
		// The two database names are rewritten to constant names before matching; "RESPONSE" and
		// the constant names themselves match directly. Example: "header" gives HTTP_HEADER, "uri"
		// gives URI_TEMPLATE, "response" gives RESPONSE, and null or "body" leaves the field
		// unchanged.
		String name = "HEADER".equalsIgnoreCase(type) ? "HTTP_HEADER" : "URI".equalsIgnoreCase(type) ? "URI_TEMPLATE" : type;
		for (SOURCE_TYPE t : SOURCE_TYPE.values()) {
			if (t.name().equalsIgnoreCase(name)) {
				this._sourceType = t;
			}
		}
	}

	public String getComments() {
		return _comments;
	}

	public void setComments(String comments) {
		this._comments = comments;
	}
}
