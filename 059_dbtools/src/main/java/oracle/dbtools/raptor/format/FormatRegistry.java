/*
 * Keeps one shared, sorted table of result formatters keyed by their lower-cased type name, so a
 * lookup ignores case. It is filled with the built-in formatters when the class loads. All access
 * goes through static synchronized methods, so registering, removing and reading do not
 * interleave.
 */
package oracle.dbtools.raptor.format;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FormatRegistry {
		
	/**
	 * A TreeMap keeps the keys ordered, so getTypes lists the lower-cased names alphabetically.
	 */
	static private Map<String,IResultFormatter> s_registry = new TreeMap<String, IResultFormatter>();
	
	static {
		// A formatter whose type matches one already registered replaces it, so among these calls
		// the later one wins.
		registerFormater(new TxtFormatter());
		registerFormater(new CSVFormatter());
		registerFormater(new DelimitedFormatter());
		registerFormater(new InsertFormatter());
		registerFormater(new LoaderFormatter());
		registerFormater(new XMLFormatter());
		registerFormater(new HTMLFormatter());
		registerFormater(new ExcelFormatter());
		registerFormater(new ExcelXFormatter());
		registerFormater(new FixedFormatter());
		registerFormater(new PDFFormatter());
		registerFormater(new XLSXFormatter());
	}
	
	
	/**
	 * The key comes from getType(), so a formatter returning null there throws
	 * NullPointerException before anything is stored.
	 */
	static synchronized public void registerFormater(IResultFormatter formatter) {
		s_registry.put(formatter.getType().toLowerCase(), formatter);
	}

	static synchronized public void unregisterFormater(IResultFormatter formatter) {
		s_registry.remove(formatter.getType().toLowerCase());
	}

	/**
	 * An unknown type returns null, and a null type throws NullPointerException.
	 */
	static synchronized public IResultFormatter getFormatter(String type) {
		return s_registry.get(type.toLowerCase());
	}
	
	/**
	 * Returns a new list, so callers may change it without touching the registry.
	 */
	static synchronized public List<String> getTypes() {
		List<String> types = new ArrayList<String>();
		types.addAll(s_registry.keySet());
		return types;
	}
	
}
