/*
 * Renders scripts from StringTemplate group files chosen by database version. generate looks up a
 * template group for the version, adds the given attributes to the named template and renders it.
 * getTemplateGroup tries version-suffixed .stg resources from most to least specific and falls
 * back to the unsuffixed file. Loaded groups are cached in one shared Hashtable under both their
 * file key and the requested version, and loads happen under a lock on that table. Failures are
 * logged and come back as null.
 */
package oracle.dbtools.autorest.generator;

import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.RaptorVersionTracker;
import oracle.javatools.db.DBException;

import org.stringtemplate.v4.ST;
import org.stringtemplate.v4.STGroup;
import org.stringtemplate.v4.STGroupFile;

public class AutoRestCodeGenerator {
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully constructed instance
	 * to other threads.
	 */
	private static volatile AutoRestCodeGenerator _instance;

	public static final String MEMBER_LIST = "MEMBER_LIST";
	
	public static final String AUTO_REST_ENABLE_OBJECT= "AUTO_REST_ENABLE_OBJECT";

	public static final String AUTO_REST_ENABLE_SCHEMA = "AUTO_REST_ENABLE_SCHEMA";
	
	public static final String OBJECT_LIST = "OBJECT_LIST";

	public static final String COMPLETE_MEMBER_LIST = "COMPLETE_MEMBER_LIST";

	public static final String SCHEMA_METADATA = "SCHEMA_METADATA";
	
	public static final String OBJECT_METADATA = "OBJECT_METADATA";
	
	public static final String OBJECT_INVALID_MEMBERS = "OBJECT_INVALID_MEMBERS";
	
	public static final String SCHEMA_DROP_REST_SERVICE =	"SCHEMA_DROP_REST_SERVICE";

	/**
	 * Holds entries keyed by file suffix such as "_18_2" and by requested version such as
	 * "18.2.0", so a later lookup by either finds the loaded group without probing the classpath.
	 */
	private Map<String, STGroup> templateGroups = new Hashtable<String, STGroup>();

	private AutoRestCodeGenerator() {
		initGroupLoader();
	}

	public static AutoRestCodeGenerator getInstance() {
		if (_instance == null) {
			synchronized (AutoRestCodeGenerator.class) {
				if (_instance == null) {
					_instance = new AutoRestCodeGenerator();
				}
			}
		}
		return _instance;
	}

	private void initGroupLoader() {
	}

	private STGroup getTemplateGroup(String version) {
		// A null or empty version skips the search and the version cache and goes straight to the
		// unsuffixed group.
		if (version != null && version.length() != 0) {
			STGroup group = templateGroups.get(version);
			if (group == null) {
				synchronized (templateGroups) {
					group = templateGroups.get(version);
					if (group == null) {
						// Tries keys from longest to shortest: version 18.2.0 tries _18_2_0, then
						// _18_2, then _18, and stops at the first group file that exists.
						String[] versionParts = version.split("\\.");
						for (int i = versionParts.length; i > 0; i--) {
							String splitter = "_";
							String gKey = "";
							for (int j = 0; j < i; j++) {
								gKey += splitter + versionParts[j];
								splitter = "_";
							}
							group = fetchTemplateGroup(gKey);
							if (group != null) {
								break;
							}
						}
						// No versioned file matched, so the unsuffixed AUTOREST.stg is used.
						if (group == null) {
							group = fetchTemplateGroup("");
						}
					}
					// A version with no group at all is not cached, so the search runs again on
					// every call.
					if (group != null) {
						templateGroups.put(version, group);
					}
				}
			}
			return group;
		} else {
			return fetchTemplateGroup("");
		}

	}

	private STGroup fetchTemplateGroup(String gKey) {
		STGroup group = templateGroups.get(gKey);
		if (group == null) {
			synchronized (templateGroups) {
				group = templateGroups.get(gKey);
				if (group == null) {
					// loads templates/AUTOREST<gKey>.stg, e.g. AUTOREST_18_2_0.stg for key "_18_2_0"
					String checkPath = "oracle/dbtools/autorest/generator/templates/AUTOREST" + gKey + ".stg";
					ClassLoader cl = getClass().getClassLoader();
					// The stream only checks that the resource exists; it is closed at once and
					// the group is then loaded from the resource URL.
					InputStream streamFitting = cl.getResourceAsStream(checkPath);
					URL urlFittingGroup = null;
					if (streamFitting != null) {
						try {
							streamFitting.close();
						} catch (Throwable e) {
						}
						urlFittingGroup = cl.getResource(checkPath);
						// Templates in these files use angle brackets as expression delimiters.
						group = new STGroupFile(urlFittingGroup, "utf-8", '<', '>');
					}
					if (group != null) {
						templateGroups.put(gKey, group);
					} else {
						// A missing file is not cached, so each later request for that key probes
						// the classpath again.
						return null;
					}
				}
			}
		}
		return group;

	}

	public ST getTemplate(String version,String templateName) {
		try {
			STGroup tgroup = getTemplateGroup(version);
			if (tgroup == null) {
				return null;
			}
			return tgroup.getInstanceOf(templateName);
		} catch (Throwable e) {
			// Any failure while loading the group or creating the template instance is logged and
			// reported as null, the same as a missing group.
			Logger.getLogger(AutoRestCodeGenerator.class.getName()).log(Level.SEVERE, e.getLocalizedMessage(), e);
			return null;
		}
	}
	
	public String generateForConnection( String connname,String templateName, Map<String, Object> values) {
		try {
			Connection conn = Connections.getInstance().getConnection(connname);
			return generate(conn, templateName, values);
		} catch (DBException ioex) {
			Logger.getLogger(AutoRestCodeGenerator.class.getName()).log(Level.SEVERE, ioex.getLocalizedMessage(), ioex);
			return null;
		}
	}

	public String generate(Connection conn, String templateName, Map<String, Object> values) {
		// The connection's database version, as a canonical string, decides which template group
		// is used.
		String version = RaptorVersionTracker.getDbVersion(conn).toCanonicalString();
		return generate(version, templateName, values);
	}

	public String generate(String version, String templateName, Object... values) {
		Map<String, Object> tvalues = new TreeMap<String, Object>();
		if (values == null || values.length == 0) {
			;
		} else {
			// Reads values as key/value pairs; an odd trailing element is dropped, e.g. five
			// values give two pairs.
			for (int i = 0; i < values.length / 2; i++) {
				String key = values[i * 2].toString();
				Object val = values[i * 2 + 1];
				tvalues.put(key, val);
			}
		}
		return generate(version, templateName, tvalues);
	}

	public String generate(String version, String templateName, Map<String, Object> values) {
		String s = null;
		try {
			ST template = getTemplate(version,templateName);
			if (template != null) {
				if (values != null) {
					// Each map entry becomes a template attribute of the same name; a null map
					// renders the template with no attributes.
					Iterator<String> iter = values.keySet().iterator();
					while (iter.hasNext()) {
						String key = iter.next();
						try {
							template.add(key, values.get(key)); // if the
																// template does
																// not
																// reference the
																// attribute, it
																// errors out
						} catch (IllegalArgumentException e) {

						}
					}
				}
				// Because undeclared keys are skipped above, callers may pass more attributes than
				// the template uses.
				s = template.render();

				// version 10 output uses plain \n line endings
				if (version.startsWith("10")) {
					s = s.replaceAll("\r\n", "\n");
				}
			}
		} catch (Throwable t) {
			Logger.getLogger(AutoRestCodeGenerator.class.getName()).log(Level.SEVERE, t.getLocalizedMessage(), t);
		}
		// Null when no template is found or when loading or rendering throws.
		return s;
	}

	public String getQuery(String name, String version) {
		STGroup group = getTemplateGroup(version);
		// Renders the named template with no attributes; null is returned when the group has no
		// template of that name.
		ST q = group.getInstanceOf(name);
		if (q==null) {
			return null;
		}
		return q.render();
	}
}
