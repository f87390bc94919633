/*
 * Holds one process-wide prefix-to-namespace table in a static BiDirectionalMap, seeded with
 * defaults when the class loads and again by reset, and uses it to shorten full URIs to
 * prefix:local form and to expand them back. Prefixes added by addPrefix or addPrefixes persist
 * until reset, and every method reads the same table.
 */
package oracle.dbtools.rdfgraph.utils;

import java.util.LinkedHashMap;
import java.util.Map;

public class RDFPrefixManager {

	static BiDirectionalMap activePrefixes = new BiDirectionalMap();
	
	static {
		loadDefaultPrefixes();
	}
	public static void loadDefaultPrefixes() {
		activePrefixes.put("rr", "http://www.w3.org/ns/r2rml#");
		activePrefixes.put("rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");
		activePrefixes.put("rdfs", "http://www.w3.org/2000/01/rdf-schema#");
		activePrefixes.put("xsd", "http://www.w3.org/2001/XMLSchema#");
		activePrefixes.put("ex", "http://example.com/ns#");
		activePrefixes.put("ogc", "http://www.opengis.net/ont/geosparql#");
	}

	public static void reset() {
		activePrefixes.clear();
		loadDefaultPrefixes();
	}
	
	public static void addPrefix(String prefix, String uri) {
		activePrefixes.put(prefix, uri);
	}
	
	public static void addPrefixes(Map<String,String> prefixes) {
		for(Map.Entry<String, String> entry : prefixes.entrySet()) {
			activePrefixes.put(entry.getKey(),  entry.getValue());
		}
	}
	
	/** The active prefixes and their namespaces, in the order added. */
	public static Map<String, String> getPrefixes() {
		Map<String, String> prefixes = new LinkedHashMap<String, String>();
		for (String s : activePrefixes.getValues())
			prefixes.put(activePrefixes.get(s), s);
		return prefixes;
	}
	
	public static String shortenURI(String str) {
		String str1 = str.trim();
		String uri = null;
		String prefix = null;
		
		if (str1.startsWith("<") && str1.endsWith(">")) // a URI in brackets; a literal "<" alone failed the whole result
			uri = str1.substring(1, str1.length()-1);
		else
			uri = str1;
		
		// The first namespace in insertion order that starts the URI wins, even if a later one is
		// longer; e.g. a bracketed URI in the rr namespace ending in TriplesMap gives
		// rr:TriplesMap, without the angle brackets.
		for (String s : activePrefixes.getValues()) {
			if (uri.startsWith(s)) {
				prefix = activePrefixes.get(s);
				uri = uri.substring(s.length());
				break;
			}
		}
		
		// Input matching no namespace comes back trimmed, with any brackets kept.
		if (prefix == null) 
			return str1;
		
		return prefix + ":" + uri;		
	}
	
	public static String shortenURI(String str, boolean enableShortening) {
		if (enableShortening)
			return shortenURI(str);
		else
			return str;
	}
	
	public static String expandURI(String str) {
		// Split at the first ':' only, so a local name may itself contain ':'.
		String[] parts = str.split(":", 2);
		if (parts.length < 2) {
			return str;
		}
		
		String prefix = parts[0];
		String tail = parts[1];
		// e.g. "rr:TriplesMap" becomes the rr namespace plus TriplesMap in angle brackets, while
		// an unknown prefix such as "foo:bar" is returned unchanged.
		String uri = activePrefixes.get(prefix);
		if (uri == null)
			return str;
		
		return "<" + uri + tail + ">";
		
	}
	
}
