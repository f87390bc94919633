/*
 * Builds Query, Bind and Column objects from XML query definitions and picks, for a live
 * connection, the query variant that fits its version, its features and the objects it can reach.
 * The XML readers feed getQueries, which copies node-level binds and columns onto every query and
 * caches the list by id. Selection keeps the candidates with the highest usable minimum version,
 * may put dba_ variants in front, then probes object access while holding the connection lock.
 * Rewrites of all_ references to dba_ are cached per connection string, and the #name# bind
 * expansion runs on the finished SQL text.
 */
package oracle.dbtools.raptor.query;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.common.utils.ModelUtil;
import oracle.dbtools.common.utils.Version;
import oracle.dbtools.db.ConnectionResolver;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.raptor.query.db.QueryDB;
import oracle.dbtools.raptor.utils.XLIFFHelper;
import oracle.dbtools.raptor.utils.XMLHelper;
import oracle.sql.Datum;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;
import oracle.xml.parser.v2.XMLParseException;
import oracle.xml.parser.v2.XSLException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class QueryUtils {
	private static Logger LOGGER = Logger.getLogger(QueryUtils.class.getName());

	/**
	 * @param node
	 *            of type query xmlnode
	 * @return bind variable definitions
	 */
	public static List<Bind> getNodeBinds(Node node) {
		// Reads binds from the "binds" child with no translation helper.
		return getNodeBinds(node, "binds", null);
	}

	/**
	 * @param node
	 *            of type xmlnode
	 * @param helper
	 *            provides translated properties
	 * @return bind variable definitions with translations
	 */
	public static List<Bind> getNodeBinds(Node node, XLIFFHelper helper) {
		return getNodeBinds(node, "binds", helper);
	}

	/**
	 * Any bind whose sortable or filterable attribute is missing or is not "true"
	 * (case-insensitive) gets false, because Boolean.parseBoolean returns false for null and for
	 * other text; when tagname has no child, the list comes back empty rather than null.
	 */
	public static List<Bind> getNodeBinds(Node node, String tagname, XLIFFHelper helper) {
		List<Bind> binds = new ArrayList();
		Node binds_node = XMLHelper.getChildNode(node, tagname);
		if (binds_node != null) {
			for (XMLNode bind_node : XMLHelper.getChildNodes(binds_node, "bind")) {
				String id = XMLHelper.getAttributeNode(bind_node, "id");
				String type = XMLHelper.getNodeValue(bind_node, "type");
				String prompt = XMLHelper.getNodeValue(bind_node, "prompt");
				String def = XMLHelper.getNodeValue(bind_node, "value");
				String tooltip = XMLHelper.getNodeValue(bind_node, "tooltip");
				// External property - translate if we can
				if (helper != null) {
					// Only prompt and tooltip are user-facing, so id, type and default value keep
					// their raw XML text.
					prompt = helper.getTranslation(prompt);
					tooltip = helper.getTranslation(tooltip);
				}
				Bind bind = new Bind(id, type, prompt, def, tooltip);
				
				boolean sortable = Boolean.parseBoolean(XMLHelper.getAttributeNode(bind_node, "sortable"));
				bind.setSortable(sortable);
				boolean filterable = Boolean.parseBoolean(XMLHelper.getAttributeNode(bind_node, "filterable"));
				bind.setFilterable(filterable);
				binds.add(bind);
			}
		}
		return binds;
	}

	public static Query getQuery(Node querynode) {
		return getQuery(querynode, null, null);
	}

	public static Query getQuery(Node querynode, XLIFFHelper helper) {
		return getQuery(querynode, helper, null);
	}

	/**
	 * Shared across threads and guarded by the LOGGER monitor, since a MessageDigest keeps
	 * internal state between update and digest calls.
	 */
	private static MessageDigest _digest;

	public static Query getQuery(Node querynode, XLIFFHelper helper, ClassLoader cl) {
		String sha = null;
		try {
			synchronized (LOGGER) {
				if (_digest == null) {
					// Created lazily once; digest() resets the instance, so each call hashes only
					// the current node's text.
					_digest = MessageDigest.getInstance("SHA");
				}
				sha = new String(_digest.digest(querynode.getTextContent().getBytes()));
			}

		} catch (NoSuchAlgorithmException e) {
		}

		Query query = null;
		// This query's checksum is not known to the query database
		if (!QueryDB.getDatabase().containsChecksum(sha)) {

			// Look up a cached query by its sharedId attribute
			String refId = XMLHelper.getAttributeNode(querynode, "sharedId");
			if ((refId != null) && !refId.equals("")) {
				query = QueryCache.getQuery(refId);
			}

			// Look up a cached query by its id attribute and rebuild it from the node
			String id = XMLHelper.getAttributeNode(querynode, "id");
			if ((id != null) && !id.equals("")) {
				Query cached = QueryCache.getQuery(id);
				if (cached != null) {
					query = cached;
					query.buildQuery(querynode, helper, null);
				}
			}

			// nothing cached, we must build this query from its XML
			// representation
			if (query == null) {
				query = new Query(querynode, helper, cl);
			}
		}
		else {
			query = new Query(querynode, helper);
		}
		return query;
	}

	public static List<Column> getNodeCols(Node node) {
		return getNodeCols(node, null);
	}

	/**
	 * Columns whose trimmed colName is empty or missing are skipped; align and valign are passed
	 * unchanged as the constructor's second and third arguments.
	 */
	public static List<Column> getNodeCols(Node node, ClassLoader cl) {
		List<Column> list = new ArrayList();
		Node cols = XMLHelper.getChildNode(node, "columns");
		if (cols != null) {
			for (XMLNode col : XMLHelper.getChildNodes(cols, "column")) {
				String colName = XMLHelper.getNodeValue(col, "colName");
				if (colName != null) {
					colName = colName.trim();
				}
				if (ModelUtil.hasLength(colName)) {
					String alignment = XMLHelper.getAttributeNode(col, "align");
					String formatting = XMLHelper.getAttributeNode(col, "valign");
					String prefs = XMLHelper.getAttributeNode(col, "colFormat");
					Column column = new Column(colName, alignment, formatting, prefs);
					String type = XMLHelper.getNodeValue(col, "type");
					column.setType(type);
					String colId = XMLHelper.getAttributeNode(col, "id");
					column.setID(colId);
					
					boolean sortable = Boolean.parseBoolean(XMLHelper.getAttributeNode(col, "sortable"));
					column.setSortable(sortable);
					boolean filterable = Boolean.parseBoolean(XMLHelper.getAttributeNode(col, "filterable"));
					column.setFilterable(filterable);
					boolean defaultFilter = Boolean.parseBoolean(XMLHelper.getAttributeNode(col, "defaultFilter"));
					column.setDefaultFilter(defaultFilter);
					
					boolean isEditable = Boolean.parseBoolean(XMLHelper.getAttributeNode(col, "isEditable"));
					column.setEditable(isEditable);
					boolean isHidden = Boolean.parseBoolean(XMLHelper.getAttributeNode(col, "hidden"));
					column.setHidden(isHidden);
					String cellEditor = XMLHelper.getAttributeNode(col, "cellEditor");
					column.setCellEditor(cellEditor);
					String cellRenderer = XMLHelper.getAttributeNode(col, "cellRenderer");
					column.setCellRenderer(cellRenderer);
					String cellPopup = XMLHelper.getAttributeNode(col, "cellPopup");
					column.setCellPopup(cellPopup);
					column.setClassLoader(cl);
					list.add(column);
				}
			}
		}
		return list;
	}

	public static List<Query> getQueries(Node node) {
		return getQueries(node, null);
	}

	/**
	 * Returns null only when node is null; otherwise a sharedId cache hit is returned as the same
	 * cached list, or a new list is built.
	 */
	public static List<Query> getQueries(Node node, ClassLoader cl) {
		List<Query> queries = null;
		if (node != null) {
			String refId = XMLHelper.getAttributeNode(node, "sharedId");
			if ((refId != null) && !refId.equals("")) {
				queries = QueryCache.getQueries(refId);
			}

			if (queries == null) {
				queries = new ArrayList();
				XMLNode[] qq = XMLHelper.getChildNodes(node, "query");
				for (XMLNode q : qq) {
					// Each query is built on its own first, then receives the node-level binds,
					// columns and optional binds below, so one Bind or Column object is shared by
					// all queries of the node.
					queries.add(Query.getQuery(q, null, cl));
				}
				List<Bind> binds = getNodeBinds(node);
				List<Column> cols = getNodeCols(node, cl);
				List<Bind> optionalbinds = getNodeBinds(node, "optionalBinds", null);

				for (Query query : queries) {
					for (Bind b : binds) {
						query.addBind(b);
					}
					for (Column c : cols) {
						query.addColumn(c);
					}
					for (Bind b : optionalbinds) {
						query.addOptionalBind(b);
					}
				}
				String id = XMLHelper.getAttributeNode(node, "id");
				if ((id != null) && !id.equals("")) {
					// Cached under id so that another node whose sharedId names this id reuses the
					// same list.
					QueryCache.putQuery(id, queries);
				}
			}
		}
		return queries;
	}

	/**
	 * @param queries
	 * @param connName
	 *            name of the connection to resolve
	 * @return
	 */
	public static Query getQuery(List<Query> queries, String connName) {
		return getQuery(queries, connName, false);
	}

	/**
	 * Resolves the connection by name; any failure, including during selection, goes to the
	 * resolver's exception reporter and the method returns null.
	 */
	public static Query getQuery(List<Query> queries, String connName, boolean allowDBA) {
		Query query = null;
		try {
			query = getQuery(queries, DBUtil.getConnectionResolver().getConnection(connName), allowDBA, false);
		} catch (Exception localException) {
			DBUtil.getConnectionResolver().getExceptionReporter()
					.raiseException(localException);
		}

		return query;
	}

	/**
	 * Orders versions with null as the lowest value, so a query with no minimum version loses to
	 * any query that has one.
	 */
	private static class VersionComp implements Comparator<Version> {
		public int compare(Version v1, Version v2) {
			if (v1 == null) {
				return v2 == null ? 0 : -1;
			}
			if (v2 == null) {
				return 1;
			}
			return v1.compareTo(v2);
		}
	}

	/**
	 * @param queries
	 *            list of queries to get and return for the connection
	 * @param connection
	 *            connection to the query
	 * 
	 * @return query, null if not found.
	 */
	public static Query getQuery(List<Query> queries, Connection connection) {
		return getQuery(queries, connection, false, false);
	}

	/*
	 * Adds dba_* variations of the query and picks the best one for the
	 * connection.
	 */
	public static Query promoteToDba(Query query, Connection connection) {
		// A LinkedList because prependDbaVersion inserts the dba_ variant at the front; dba=true
		// forces promotion whatever the caller stack.
		List<Query> queries = new LinkedList<Query>();
		queries.add(query);
		prependDbaVersion(queries);
		return getQuery(queries, connection, true, false);
	}
	
	// dba_ object availability, cached per connection
	private static Map<String, Map<String, Boolean>> connection2objectDba = new HashMap<String, Map<String, Boolean>>(); 
	private final static String DBA_PREFIX = "dba_";
	
	// rewrite all_* references in the sql to dba_* where the dba_ object is accessible
	public static String promoteToDba(String sql, Connection connection) {
		Map<String, Boolean> objectDba;
		synchronized (connection2objectDba) {
			objectDba = connection2objectDba.get(connection.toString());
			if (objectDba == null) {
				// A ConcurrentHashMap because the inner map is read and written outside the
				// synchronized block.
				objectDba = new ConcurrentHashMap<String, Boolean>();
				connection2objectDba.put(connection.toString(), objectDba);
			}
		}
		// only sql referencing all_* or user_* objects can be promoted
		if (matchesAnyPrefix(sql, new String[]{"all_", "user_"})) {
			// do lex
			List<LexerToken> lextoks = Query.lex(sql);
			// Maps the character position of each all_ or user_ table reference in sql to its
			// name.
			Map<Integer, String> allTablePos = Query.getAllTablePos(Query.parse(lextoks), lextoks);
			
			// no all_* or user_* in query to promote 
			if (allTablePos.size() == 0) {
				return null;
			}
			
			StringBuilder ret = new StringBuilder(sql);
			
			for (Map.Entry<Integer, String> entry: allTablePos.entrySet()) {
				Integer pos = entry.getKey();
				String dbaTable = entry.getValue();
				// Replaces the first four characters of the name, e.g. all_objects becomes
				// dba_objects.
				dbaTable = DBA_PREFIX + dbaTable.substring(DBA_PREFIX.length());
				Boolean hasTable = objectDba.get(dbaTable);
				
				if (hasTable == null) {
					try (Statement stm = connection.createStatement();) {
						// The where 1=2 clause returns no rows, so the probe only checks that the
						// object exists and is readable; any SQLException marks it unavailable,
						// and the result is cached for this connection.
						stm.execute("select 1 from "+ dbaTable + " where 1=2");
						hasTable = true;
					} catch (SQLException e) {
						hasTable = false;
					}	
					objectDba.put(dbaTable, hasTable);
				}
				// the dba table/view is accessible, so substitute it
				if (hasTable) {
					// Overwrites exactly four characters at pos with the four-character prefix, so
					// the string length never changes and positions of later entries stay valid.
					ret = new StringBuilder(ret.substring(0, pos) + DBA_PREFIX + ret.substring(pos + DBA_PREFIX.length()));
				}	
			}
			if (ret.toString().contains("dba_tab_privs") || ret.toString().contains("dba_col_privs")) {
				// the dba_ privilege views name the schema column differently
				ret = new StringBuilder(ret.toString().replace("table_schema", "OwNeR"));
			}
			
			return ret.toString();
		}
		return sql;
	}

	/**
	 * @param queries
	 *            list of queries to get and return for the connection
	 * @param connection
	 *            jdbc connection to the database
	 * @param dba
	 *            whether dba_* versions of the queries are added as candidates
	 * @param cacheObjectAccess
	 *            whether cached object access information is used
	 * 
	 * @return query, null if not found.
	 */
	public static Query getQuery(List<Query> queries, Connection connection, boolean dba, boolean cacheObjectAccess) {
		// Features and version range filter each query first; the candidate list then keeps only
		// queries with the highest minimum version seen so far. Example: A(min 10) then B(min 11)
		// gives [A], then B beats A, leaving [B].
		ArrayList<Query> candidates = new ArrayList<Query>();
		
		for (Query query : queries) {
			if (!hasRequiredFeatures(connection, query.getRequiredFeatures())) {
				continue;
			}

			if (!DBUtil.checkVersion(connection, query.getMaxversion(), query.getMinversion())) {
				continue;
			}

			// Iterates a copy because the loop removes and inserts into candidates.
			ArrayList<Query> candidatesCopy = (ArrayList<Query>) candidates.clone();

			Comparator<Version> comparator = new VersionComp();
			
			for (Query candidate : candidatesCopy) {
				if (comparator.compare(query.getMinversion(), candidate.getMinversion()) > 0) {
					candidates.remove(candidate);
					if (!candidates.contains(query)) {
						candidates.add(query);
					}
				} else if (comparator.compare(query.getMinversion(), candidate.getMinversion()) == 0) {
					if (query.getRequiredObjects() != null) {
						// On a version tie, a query with required objects goes to the front so the
						// access check tries it first.
						candidates.add(0, query);
					} else {
						candidates.add(query);
					}
				}
			}
			// The first query that passes the filters always starts the list here.
			if (candidates.size() == 0) {
				candidates.add(query);
			}
		}

		// No dba promotion if connection to TimesTen
		boolean ignoreTimesTen = false;
		if (!DBUtil.getConnectionResolver().isOracle(connection)) {
			try {
				// Any metadata failure leaves ignoreTimesTen false, so promotion can still happen.
				ignoreTimesTen = connection.getMetaData().getDatabaseProductName().indexOf("TimesTen") != -1;
			} catch (Exception e) {
			}
		}

		if ((dba || calledfromObjectViewer()) && !ignoreTimesTen) {
			prependDbaVersion(candidates);
		}

		// a single candidate without required objects needs no access check
		if (candidates.size() == 1 && ((candidates.get(0)).getRequiredObjects() == null
				|| (candidates.get(0)).getRequiredObjects().size() == 0)) {
			return candidates.get(0);
		}
				
		return checkNonOracleAccess(connection, candidates, cacheObjectAccess);
	}

	/**
	 * @param connection
	 * @param requiredFeatureNames
	 *            Feature name as defined in FeatureRegistry inclusive optional
	 *            "!" prefix, indicating not having it.
	 * @return
	 */
	public static boolean hasRequiredFeatures(Connection connection, String[] requiredFeatureNames) {
		// A null array means no requirements, so the result is true.
		if (requiredFeatureNames != null) {
			for (String requiredFeatureName : requiredFeatureNames) {
				if (!hasRequiredFeature(connection, requiredFeatureName)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * @param connection
	 * @param requiredFeatureName
	 *            Feature name as defined in FeatureRegistry inclusive optional
	 *            "!" prefix, indicating not having it.
	 * @return
	 */
	private static boolean hasRequiredFeature(Connection connection, String requiredFeatureName) {
		String featureName = requiredFeatureName.trim();
		boolean not = featureName.startsWith("!");
		if (not) {
			featureName = featureName.substring(1);
		}
		// An empty name after trimming and removing "!" counts as met; otherwise the "!" flag
		// flips the registry answer, e.g. "!X" with X enabled gives true XOR true = false.
		return (featureName.length() == 0)
				|| (not ^ DBUtil.getConnectionResolver().getFeatureRegistry().isFeatureEnabled(connection, featureName));
	}

	private static boolean hasDBAQuery(Query query) {
		Set<String> dbaobjects = query.getRequiredObjects();
		if (dbaobjects != null) {
			for (String dbaobject : dbaobjects) {
				// A schema prefix is dropped first, e.g. SYS.DBA_USERS is checked as DBA_USERS;
				// the name must be longer than "dba_" and start with it, ignoring case.
				int schemaPos = dbaobject.indexOf('.');
				if (schemaPos > 0) {
					dbaobject = dbaobject.substring(schemaPos + 1);
				}
				if ((dbaobject.length() > "dba_".length())
						&& dbaobject.substring(0, "dba_".length()).equalsIgnoreCase("dba_")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Skips everything once any query already needs a dba_ object, so calling it again on the same
	 * list adds no duplicates.
	 */
	private static void prependDbaVersion(List<Query> queries) {
		boolean found = false;

		for (Query query : queries) {
			if (hasDBAQuery(query)) {
				found = true;
				break;
			}
		}

		if (!found) {
			List<Query> newQueries = new LinkedList<Query>();
			// for each query on all_ or user_ objects add its dba_ version
			for (Query query : queries) {
				String sql = query.getSql();
				if (sql != null) {
					boolean hasAll = matchesAnyPrefix(sql, new String[] { "all_", "user_" });
					// queries on col_privs objects are not substituted
					boolean excludeColsPrivs = matchesAnyPostfix(sql, new String[] { "col_privs" });

					if (hasAll && !excludeColsPrivs) {
						Query dbaQuery = query.dbaVersion();
						if (dbaQuery != null) {
							newQueries.add(dbaQuery);
						}
					}
				}
			}
			// New dba_ variants go before the originals, keeping their relative order, so access
			// checks try them first.
			queries.addAll(0, newQueries);
		}
	}

	private static boolean matchesAnyPrefix(String sql, String[] prefixes) {
		// Compares whole lexer tokens in upper case, so all_objects matches but a token such as
		// x_all_objects does not.
		List<LexerToken> lextoks = LexerToken.parse(sql);
		for (LexerToken sqltok : lextoks) {
			String sqlupper = sqltok.content.toUpperCase();

			for (String prefix : prefixes) {
				if (sqlupper.startsWith(prefix.toUpperCase())) {
					return true;
				}
			}

		}

		return false;
	}

	private static boolean matchesAnyPostfix(String sql, String[] postfixes) {
		List<LexerToken> lextoks = LexerToken.parse(sql);
		for (LexerToken sqltok : lextoks) {
			String sqlupper = sqltok.content.toUpperCase();

			for (String postfix : postfixes) {
				if (sqlupper.endsWith(postfix.toUpperCase())) {
					return true;
				}
			}

		}

		return false;
	}

	/**
	 * Scans the current call stack; a frame containing "oviewer" sets the flag, but a
	 * ViewerEditorAddin.getEditorWeight frame clears it and ends the scan.
	 */
	private static boolean calledfromObjectViewer() {
		StackTraceElement[] st = Thread.currentThread().getStackTrace();
		boolean called = false;
		for (StackTraceElement ste : st) {
			String cname = ste.toString();
			if (cname.contains("oviewer")) {
				called = true;
			}
			// ignore if inside SQL worksheet which also has oviewer all the way in.
			if (cname.contains("ViewerEditorAddin.getEditorWeight")) {
				called = false;
				break;
			}
		}
		return called;
	}

	/**
	 * @param connection
	 * @param candidates
	 * @param cacheObjectAccess
	 * @return the first candidate whose required objects are accessible
	 */
	private static Query checkNonOracleAccess(Connection connection, ArrayList<Query> candidates, 
			boolean cacheObjectAccess) {
		// An empty list gives null; a null connection gives the first candidate without any access
		// check.
		if (candidates.size() == 0) {
			return null;
		}
		Query result = null;
		if (connection == null) {
			return candidates.get(0);
		}
		
		ConnectionResolver connResolver = DBUtil.getConnectionResolver();
		
		boolean closeConnection = false;
		if (!cacheObjectAccess) {
			// When object access is not cached, the connection must be locked for live checks; if
			// the lock is not granted, no candidate is checked and null is returned.
			closeConnection = connResolver.lock(connection);			
		}
		if(cacheObjectAccess || closeConnection) {
			try {
				DBUtil dbu = DBUtil.getInstance(connection);
				for (Query query : candidates) {
					Set<String> objects = query.getRequiredObjects();
					if (objects != null) {
						boolean found = true;
						objectLoop:
						for (String object : objects) {
							boolean nocache = false;
							// A NOCACHE: prefix forces a live hasAccess check on this object even
							// when cached access is requested.
							if (object.startsWith("NOCACHE:")) {
								nocache = true;
								object = object.replace("NOCACHE:", "");
							}
							if (!nocache && cacheObjectAccess) {
								// possible values are reported as tri-state.
								switch (dbu.hasAccessCached(object)) {
								case TRUE:
									found = true;
									continue;
								case FALSE:
									found = false;
									break objectLoop;
								default:
									// shortcut - return null if unknown
									return null;
								}
							} else {
								if (!dbu.hasAccess(object)) {
									found = false;
									break;
								}
							}
						}
						// The first candidate whose objects are all accessible wins, even over an
						// earlier candidate that needs no objects.
						if (found) {
							result = query;
							break;
						}
					} else {
						// A candidate without required objects is kept only as a fallback, and
						// only the first such one.
						if (result == null) {
							result = query;
						}
					}
				}
			} finally {
				if (closeConnection) {
					connResolver.unlock(connection);
				}
			}
		}
		
		return result;
	}

	public static void loadFile(String qtestFile, BufferedOutputStream btoOut) {
		DOMParser parser = new DOMParser();
		parser.setPreserveWhitespace(false);

		InputStream in = null;
		try {
			in = QueryUtils.class.getResourceAsStream(qtestFile.trim());
			if (in == null) {
				File file = new File(qtestFile.trim());
				if (file.exists()) {
					in = new FileInputStream(file);
				}
			}

			parser.parse(in);
			// Selects every query element at any depth; only those with a non-empty id are logged,
			// written to btoOut and built through getQuery.
			NodeList queryTestNodes = parser.getDocument().selectNodes("//query");

			for (int i = 0; i < queryTestNodes.getLength(); i++) {
				XMLElement queryTestNode = (XMLElement) queryTestNodes.item(i);
				if ((queryTestNode.getAttribute("id") != null) && !queryTestNode.getAttribute("id").equals("")) {
					String msg = Messages.getString("QueryUtils.36") + queryTestNode.getNodeName() + ":"
							+ queryTestNode.getAttribute("id") + "\n";
					LOGGER.info(msg);
					try {
						btoOut.write((Messages.getString("QueryUtils.40") + queryTestNode.getAttribute("id") + "\n")
								.getBytes());
					} catch (IOException e) {
						LOGGER.log(Level.WARNING, Messages.getString("QueryUtils.43"), e);
					}
					getQuery(queryTestNode);
				}
			}

		} catch (XMLParseException e) {
			LOGGER.log(Level.WARNING, Messages.getString("QueryUtils.44"), e);
		} catch (SAXException e) {
			LOGGER.log(Level.WARNING, Messages.getString("QueryUtils.45"), e);
		} catch (IOException e) {
			LOGGER.log(Level.WARNING, Messages.getString("QueryUtils.46"), e);
		} catch (XSLException e) {
			LOGGER.log(Level.WARNING, Messages.getString("QueryUtils.47"), e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					LOGGER.log(Level.WARNING, Messages.getString("QueryUtils.46"), e);
				}
			}
		}
	}

	public static String expandQuery(String sql, Map<String, Object> bindValues) {
		String newSql = sql;
		if (bindValues != null) {
			// For each bind name, the SQL is searched ignoring case for the plain #NAME# marker;
			// subHashMark then replaces that marker and its other forms.
			for (String name : bindValues.keySet()) {
				if (newSql.toUpperCase().indexOf(new StringBuilder("#").append(name.toUpperCase()).append("#")
						.toString()) >= 0) {
					newSql = subHashMark(newSql, name, bindValues.get(name));
				}
			}
		}
		return newSql;
	}

	private static String subHashMark(String sql, String name, Object valueO) {
		if (valueO == null) {
			// A null value becomes an empty string, which makes the comma forms below vanish.
			valueO = "";
		} else if ((valueO instanceof Datum)) {
			try {
				valueO = ((Datum) valueO).stringValue();
			} catch (SQLException e) {
				Logger.getLogger(QueryUtils.class.getClass().getName()).log(Level.WARNING,
						e.getStackTrace()[0].toString(), e);
			}
		}

		String newStr = sql;
		StringBuilder sb = new StringBuilder();

		// escape '$' and '\' so they are taken literally in the replacement
		String value = valueO.toString();
		// In a replaceAll replacement, $ starts a group reference and \ escapes, so each is
		// prefixed with a backslash, e.g. a$b becomes a\$b.
		if (value.indexOf('$') >= 0 || value.indexOf('\\') >= 0) {
			for (int i = 0; i < value.length(); i++) {
				if (value.charAt(i) == '$' || value.charAt(i) == '\\')
					sb.append("\\" + value.charAt(i));
				else {
					sb.append(value.charAt(i));
				}
			}
			value = sb.toString();
		}

		try {
			// The name is inserted into the pattern as-is and (?i) makes the match
			// case-insensitive; #name# becomes the plain value.
			newStr = newStr.replaceAll(new StringBuilder("((?i)#").append(name).append("#)").toString(), value);
			newStr = newStr
					.replaceAll(new StringBuilder("((?i)#\"").append(name).append("\"#)").toString(), "\"" + value
							+ "\"");

			// #,name# becomes ",value", or nothing when the value is empty, so an optional list
			// item leaves no stray comma.
			newStr = newStr.replaceAll(new StringBuilder("((?i)#,").append(name).append("#)").toString(), (""
					.equals(value)) ? "" : (new StringBuilder(",").append(value)).toString());

			newStr = newStr.replaceAll(new StringBuilder("((?i)#,\"").append(name).append("\"#)").toString(),
					(("".equals(value)) ? ""
							: (new StringBuilder(",\"").append(value)).append("\"").toString()));

			// #esc(name)# doubles single quotes for a SQL literal, e.g. O'Brien becomes O''Brien.
			newStr = newStr.replaceAll(new StringBuilder("((?i)#esc(").append(name).append(")#)").toString(), "".equals(value) ? "" :
					value.replaceAll("'", "''"));
		} catch (Exception e) {
			// On any exception, such as a pattern error from the name, the replacements already
			// done are kept and that string is returned.
			Logger.getLogger(QueryUtils.class.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(),
					e);
		}

		return newStr;
	}
	
	/**
	 * Opens a JDBC connection with the thin driver and prints the rewrite of a query on
	 * all_objects.
	 */
	public static void main(String[] args) throws Exception {
		Class.forName("oracle.jdbc.OracleDriver");
		Connection c = DriverManager.getConnection("jdbc:oracle:thin:@dbhost.example:1521/service.example", "system", "<password>");
		System.out.println(c.toString());
		System.out.println(promoteToDba("select * from all_objects", c));
	}
}
