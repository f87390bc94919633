/*
 * Keeps an ordered list of URL routing rules, each holding a rule type, pattern, schema, workspace
 * and update timestamp, and checks new rules before adding them. addURLPattern first calls
 * isValidURLPattern, which resets the shared error list and records a message for a missing rule
 * type, an empty pattern or a duplicate rule. A rule is added only when no message was recorded,
 * and callers read the reasons afterwards through getErrorMessages. Duplicates are found with
 * URLPattern.isEqual, which compares a dot-joined key of trimmed fields, so null and blank values
 * count as equal.
 */
package oracle.dbtools.listener.model;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.common.util.Timestamps;
import oracle.dbtools.listener.ListenerArb;

public class ListenerURLMappings implements Cloneable {

	/**
	 * Stays null until the first successful add or a setter call; the setter stores the caller's
	 * list itself, not a copy.
	 */
	private List<URLPattern> _URLPatterns;
	/**
	 * Holds messages from the latest validation only, because each isValidURLPattern call clears
	 * it first.
	 */
	private List<String> _errMsgs;

	public static final String RULETYPE_PATH = "base-path";
	public static final String RULETYPE_URL = "base-url";
	public static final String RULETYPE_REGEXPR = "uri-pattern";

	/**
	 * Each constant pairs the key used in URLPattern match keys with a localized display name,
	 * which is looked up once when the enum is initialized.
	 */
	public enum ROUTING_RULE_TYPE {
		BASE_PATH(RULETYPE_PATH, ListenerArb.getString("RULE_TYPE_PATH")),
		BASE_URL(RULETYPE_URL, ListenerArb.getString("RULE_TYPE_URL")),
		REG_EXPR(RULETYPE_REGEXPR, ListenerArb.getString("RULE_TYPE_REG_EXPR"));		
		private String type;
		private String nlsName;

		private ROUTING_RULE_TYPE(String type,String nlsName){
			this.type = type;
			this.nlsName = nlsName;
		}
		public String getType(){
			return type;
		}

		public String getNLSName() {

			return nlsName;

		}

	}

	public ListenerURLMappings() {
		super();
	}

	public void setURLPatterns(List<URLPattern> urlPatterns) {
		_URLPatterns = urlPatterns;
	}

	public List<URLPattern> getURLPatterns() {
		return _URLPatterns;
	}

	/**
	 * Returns false and leaves the list unchanged when validation fails, with the reasons left in
	 * getErrorMessages. A null updated value is replaced by the current time formatted through
	 * Timestamps.
	 */
	public boolean addURLPattern(ROUTING_RULE_TYPE ruleType, String URLPattern, String schema, String workspace, String updated) {

		if (isValidURLPattern(ruleType, URLPattern, schema, workspace)) {
			if (_URLPatterns == null)
				_URLPatterns = new ArrayList<URLPattern>();
			// add URL pattern 
			if (updated == null)
				updated = Timestamps.toString(System.currentTimeMillis());
			_URLPatterns.add(new URLPattern(ruleType, URLPattern, schema, workspace, updated));
			return true;
		} else {

			return false;
		}

	}

	/**
	 * Removes only the first rule whose match key equals the given values. The list must already
	 * exist, from an add or setURLPatterns, because size() is called on it directly.
	 */
	public boolean deleteURLPattern(ROUTING_RULE_TYPE ruleType, String URLPattern, String schema, String workspace) {

		//delete URL pattern
		for (int i=0; i < _URLPatterns.size(); i++) {

			if (_URLPatterns.get(i).isEqual(ruleType, URLPattern, schema, workspace) ) {

				_URLPatterns.remove(i);

				return true;
			}

		}
		return false;
	}

	/**
	 * All three checks run, so one call can record up to three messages. The duplicate check also
	 * runs when the rule type is null.
	 */
	private boolean isValidURLPattern(ROUTING_RULE_TYPE ruleType, String URLPattern, String schema, String workspace) {
		if (_errMsgs == null) {
			_errMsgs = new ArrayList<String>();
		} else {
			_errMsgs.clear();
		}
		if (ruleType == null) {
			_errMsgs.add(ListenerArb.getString("URL_MAP_RULE_TYPE_MISSING"));
		}	

		if (URLPattern == null || URLPattern.isEmpty()) {

			_errMsgs.add(ListenerArb.getString("URL_MAP_ROUTE_RULE_MISSING"));

		}

		if (isURLPatternExists(ruleType, URLPattern, schema, workspace)) {

			_errMsgs.add(ListenerArb.getString("URL_MAP_ROUTE_RULE_EXISTS"));
		}

		if (_errMsgs.isEmpty()) {

			return true;
		} else {

			return false;
		}	

	}

	/**
	 * Created lazily so it never returns null; it is the live list, so the next validation clears
	 * what the caller holds.
	 */
	public List<String> getErrorMessages(){
		if (_errMsgs==null){
			_errMsgs = new ArrayList<String>();
		} 
		return _errMsgs;
	}
	private boolean isURLPatternExists(ROUTING_RULE_TYPE ruleType, String URLPattern, String schema, String workspace) {

		if (_URLPatterns ==  null)
			return false;

		for (URLPattern existedURLPattern : _URLPatterns) {


			if (existedURLPattern.isEqual(ruleType, URLPattern, schema, workspace)  ) {

				return true;
			}


		}
		return false;
	}    

	/**
	 * Shallow copy: the clone shares the same _URLPatterns list object. The error list is reset so
	 * the clone's validation never clears the original's messages.
	 */
	public ListenerURLMappings clone() throws CloneNotSupportedException {
		ListenerURLMappings clonedObj = (ListenerURLMappings) super.clone();
		clonedObj._errMsgs =null;
		return clonedObj;
	}

	/**
	 * Non-static inner class, so each rule instance is tied to an enclosing mappings object.
	 */
	public class URLPattern {

		private final static String EMPTY = "";
		private final static String DOT ="."; 

		private ROUTING_RULE_TYPE _ruleType;
		private String _URLPattern;
		private String _schema;
		private String _workspace;
		private String _updated;

		public URLPattern() {

		}
		public URLPattern(ROUTING_RULE_TYPE ruleType, String URLPattern,
				String schema, String workspace, String updated) {

			this._ruleType = ruleType; 
			// The constructor trims text fields, but the setters store values untrimmed.
			this._URLPattern = URLPattern!= null ? URLPattern.trim() : URLPattern;
			this._schema = schema != null? schema.trim(): schema;
			this._workspace = workspace != null? workspace.trim(): workspace;
			this._updated = updated;
		}

		public void setRuleType(ROUTING_RULE_TYPE ruleType) {

			this._ruleType = ruleType;
		}

		public ROUTING_RULE_TYPE getRuleType() {

			return this._ruleType;
		}

		public void setURLPattern(String URLPattern) {

			this._URLPattern = URLPattern;
		}

		public String getURLPattern() {

			return this._URLPattern;
		}

		public void setSchema(String schema) {

			this._schema = schema;
		}

		public String getSchema() {

			return this._schema;
		}

		public void setWorkspace(String workspace) {

			this._workspace = workspace;
		}

		public String getWorkspace() {

			return this._workspace;
		}

		public void setUpdated(String updated) {

			this._updated = updated;
		}

		public String getUpdated() {

			return this._updated;
		}

		/**
		 * Matching ignores padding and treats null like blank: BASE_PATH, " /hr ", "HR", null
		 * gives "base-path./hr.HR." for both sides when the stored rule is BASE_PATH, "/hr", "HR",
		 * "". The comparison is case-sensitive.
		 */
		public boolean isEqual(ROUTING_RULE_TYPE ruleType, String URLPattern, String schema, String workspace){

			return formatPatternSchema(ruleType, URLPattern, schema, workspace).equals(formatPatternSchema(this._ruleType, this._URLPattern,this._schema,this._workspace)); 
		}

		private String formatPatternSchema(ROUTING_RULE_TYPE ruleType, String URLPattern, String schema, String workspace) {

			return (ruleType == null? EMPTY : ruleType.getType()) + DOT +
					(isEmpty(URLPattern)? EMPTY : URLPattern.trim()) + DOT +
					(isEmpty(schema)? EMPTY : schema.trim()) + DOT +
					(isEmpty(workspace)? EMPTY :workspace.trim());
		}

		/**
		 * The trim check treats whitespace-only values as empty.
		 */
		private boolean isEmpty(String value) {

			return value == null || value.isEmpty() || value.trim().length() == 0;
		}
	}

}
