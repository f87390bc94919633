package oracle.dbtools.extract;

import com.fasterxml.jackson.jr.ob.JSON;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/* Utility used to prepare and read Deploy JSON file
 * 
 * To create, use start/addString/addObject/end on a StringBuilder
 * To read, use loadDeployCtl to read to a Map
 */

public class DeployJson  {
	public static final String TRUE = "true";
	public static final String FALSE ="false";
	private static final String  BRACKET_OPEN = "{";
	private static final String  BRACKET_CLOSE = "}";
	private static final String  COLON = ":";
	private static final String  COMMA = ",";
	private static final String  NL = "\n";
	private static final String  QD = "\"";
	private static final String  TAB = "\t";
	StringBuilder _ctl;
	String _separator = "";
	Map<String,Object> _ctlMap;

	// start building JSON string
	public void start() {
		_ctl = new StringBuilder();
		_ctl.append(BRACKET_OPEN);
		_separator = "";
	}
	
	//add a string value and continue building (without terminating)
	public void addString(String name, String value){
		// Name and value are written verbatim, so any double quote inside them must already be
		// escaped, as getJsonObjectAsString does. The separator makes every entry after the first
		// start with a comma.
		_ctl.append(_separator + NL +  TAB + QD + name + QD + COLON + QD + value + QD);
		_separator = COMMA;
		
	}
	
	//add an object value and continue building(without terminating)
	public void addObject(String name, String value){
		// Value is inserted without quotes, so it must already be valid JSON text such as an
		// object or a literal.
		_ctl.append(_separator + NL + TAB +QD + name + QD + COLON + value );
		_separator = COMMA;
	}
	
	//end building and return json string
	public String end(){
		// Requires start() first. With no entries added the result is "{\n}".
		return _ctl.append(NL+BRACKET_CLOSE).toString();
	}
		//Read to Map
		public Map<String,Object> loadDeployCtl(String fileName) throws Exception{
	    	byte[] mapData = Files.readAllBytes(Paths.get(fileName));
			_ctlMap = new HashMap<String,Object>();
			// The parsed map replaces the empty map created just above.
			_ctlMap = JSON.std.mapFrom(mapData);
			return _ctlMap;
		}


		public String getString(String key){
			return getString(key, "");
		}

		public String getString(String key, String defaultValue){
			String value = null;
			// Requires loadDeployCtl to have run. A non-string value throws ClassCastException,
			// and a missing key gives the default.
			value = (String) _ctlMap.get(key);
			return value != null ? value : defaultValue;
		}
		
		public String getJsonObjectAsString(String key) throws Exception{
	 		// start() resets the shared builder, so any JSON being built at the same time is
	 		// discarded.
	 		start();
	 		// Serializes the nested value back to text so it can be parsed as a flat map.
	 		String val = JSON.std.asString(_ctlMap.get(key));
	 		Map<String,Object> value =JSON.std.mapFrom(val);
	 		Set<String> keys = value.keySet();
	 		for (String k : keys){
	 			// Every nested value must be a string; a null value fails at the escaping below.
	 			String v = (String) value.get(k);
	 			// Escapes quotes, backslashes and control characters for addString, e.g. a"b becomes a\"b.
	 			v = JSON.std.asString(java.util.Objects.requireNonNull(v));
	 			v = v.substring(1, v.length() - 1);
	 			addString(k, v); 
	 		}
	 		end();
	 		return _ctl.toString();
	 	}

		
}
