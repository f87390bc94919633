/*
 * Wraps a query stored as a QueryItem in QueryDB under the pk in _itemID, so the stored item, not
 * this object, holds nearly all of the state. Each getter fetches the item through getItem; most
 * setters fetch it, change it and put it back. buildQuery fills the item from an XML node in one
 * pass: SQL, binds, columns, version limits and required objects. Bind lists are reconciled
 * against the binds the Parser finds in the current SQL. dbaVersion lexes and parses the SQL to
 * find all_ table references, and stores a rewritten copy under a new pk.
 */
package oracle.dbtools.raptor.query;

import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.common.utils.ModelUtil;
import oracle.dbtools.common.utils.Version;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Matrix;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.plsql.SqlEarley;
import oracle.dbtools.raptor.query.db.QueryDB;
import oracle.dbtools.raptor.query.db.QueryItem;
import oracle.dbtools.raptor.utils.XLIFFHelper;
import oracle.dbtools.raptor.utils.XMLHelper;

import org.w3c.dom.Node;

public final class Query implements Serializable {
	
	private static final String DBA_PREFIX = "Dba_";
	
	// increment whenever a new version is generated
	private static final long serialVersionUID = 1;
						
	// versions are not serialized
	private transient Version m_minversion;
	/**
	 * Both caches are filled on first get from the item's stored strings, and are set directly by
	 * the version setters.
	 */
	private transient Version m_maxversion;
	
	// pk of query item
	private long _itemID = -1;	
	
	/**
	 * Only the String constructor assigns this; the other members read the checksum from the item.
	 */
	private String _checksum;	
	/**
	 * Caches the item's id; buildQuery sets it to NO_ID when the node has no id attribute.
	 */
	private String _id;
	
	// the dba version (-1 until a dba version has been built)
	private long _dbaID = -1;
	
	private static final String NO_ID = "THIS_QUERY_HAS_NO_ID";

	/**
	 * Same as the three-argument form with no XLIFF helper and no class loader; QueryUtils does
	 * the parsing.
	 */
	public static Query getQuery(Node node) {
		return getQuery(node, null, null);
	}
	
	public static Query getQuery(Node node, XLIFFHelper helper, ClassLoader classLoader) {
		return QueryUtils.getQuery(node, helper, classLoader);
	}

	public static Query getQuery(Node node, XLIFFHelper helper) {
		return getQuery(node, helper, null);
	}
	
	public static List<Query> getQueries(Node node) {
		return getQueries(node, null);		
	}	
	
	public static List<Query> getQueries(Node node, ClassLoader classloader) {		
		return QueryUtils.getQueries(node, classloader);
	}

	/**
	 * Reserves a fresh pk with init before buildQuery, so the item built from the node is stored
	 * under its own key.
	 */
	protected Query(Node node) {
		init();
		buildQuery(node, null, null);
	}
	
	protected Query(Node node, XLIFFHelper helper) {
		this(node, helper, null);
	}

	protected Query(Node node, XLIFFHelper helper, ClassLoader classloader) {
		init();
		buildQuery(node, helper,classloader);	
	}

	/**
	 * Only reserves a pk; nothing is stored in QueryDB until a setter runs.
	 */
	public Query() {
		init();
	}
	
	/**
	 * 
	 * @param pk of query
	 */
	public Query(long pk) {
		// Does not call init, so this wraps the existing item with that pk, as QueryCache and
		// dbaVersion do.
		_itemID = pk;		
	}
	
	/**
	 * 
	 * @param checksum to identify query item
	 */
	public Query(String checksum) {
		// _itemID stays -1 here, so getItem looks up key -1 and, when no such item exists, hands
		// back a fresh item with no pk set.
		_checksum = checksum;
	}
	
	private QueryItem getItem() {
		// When QueryDB has no item for the pk, a new unsaved item is returned; setters persist it
		// by calling put, while getters just read from it.
		QueryItem item = QueryDB.getDatabase().get(_itemID);
		if (item == null) {
			item = new QueryItem();			
			if (_itemID != -1) {
				item.setPk(_itemID);
			}
		}
		return item;
	}
	
	private void init() {
		// Takes the next sequence value from QueryDB as this query's pk.
		_itemID = QueryDB.getDatabase().getNextSeq();
	}
	
	/**
	 * get query pk
	 * @return
	 */
	public long getItemPK() {
		return _itemID;
	}
	
	public Set<String> getRequiredObjects() {
		return getItem().getReqs();
	}

	public String[] getRequiredFeatures() {
		return getItem().getRequiredFeatures();
	}

	public void setRequiredFeatures(String[] requiredFeatures) {
		QueryItem item = getItem();
		item.setRequiredFeatures(requiredFeatures);
		QueryDB.getDatabase().put(item);
	}
	
	public void setMinversion(Version minversion) {
		QueryItem item = getItem();
		// minversion must not be null; it is stored as its canonical string and also cached.
		item.setMin(minversion.toCanonicalString());
		QueryDB.getDatabase().put(item);
		m_minversion = minversion;
	}

	public Version getMinversion() {	
		if (m_minversion == null) {
			QueryItem item = getItem();
			String min = item.getMin();
			// A null stored string leaves the cache null, so the item is read again on each call
			// until a version is set.
			m_minversion  = (min == null) ? null : new Version(min);
		}
		return m_minversion; 
	}

	public void setMaxversion(Version maxversion) {
		QueryItem item = getItem();
		item.setMax(maxversion.toCanonicalString());
		QueryDB.getDatabase().put(item);
		m_maxversion = maxversion;
	}

	public Version getMaxversion() {	
		if (m_maxversion == null) {
			QueryItem item = getItem();
			String max = item.getMax();
			m_maxversion  = (max == null) ? null : new Version(max);
		}
		return m_maxversion;
	}

	public void setSql(String sql) {
		QueryItem item = getItem();
		item.setSql(sql);
		QueryDB.getDatabase().put(item);
	}

	public String getSql() {
		return getItem().getSql();
	}
	private List<Bind> getRawBinds() {
		// Never returns null: an item with no binds gives an empty list.
		List<Bind> binds = getItem().getBinds();
		binds = (binds == null) ? new ArrayList<Bind>() : binds;
		return binds;
	}

	public void setBinds(List<Bind> binds) {
		QueryItem item = getItem();
		item.setBinds(binds);
		QueryDB.getDatabase().put(item);
	}
	
	public Map<String, Object> getBindMap() {
		Map<String, Object> bindMap = new HashMap<String, Object>();
		
		List<Bind> binds = getRawBinds();
		for (Bind bind : binds) {
			bindMap.put(bind.getName(), bind.getValue());
		}
		return bindMap;
	}
	
	public List<Bind> getBinds() {
		// With no SQL there is nothing to parse, so the stored binds are returned as they are.
		if (getItem().getSql() == null) {
			return getRawBinds();
		}
		ArrayList<Bind> sqlbinds = Parser.getInstance().getBinds(getItem().getSql());
		// If at least as many binds are stored as the SQL contains, the stored Bind objects are
		// kept, filtered to names the SQL still uses, in stored order. For example, stored a,b,c
		// against SQL binds a,b returns stored a,b, while stored a against SQL binds a,b returns
		// the two parsed binds instead.
		if (getRawBinds().size() >= sqlbinds.size()) {
			// remap new SQL with old bind decl - to maintain metadata (e.g. title) 
			List<Bind> remappedbinds = new ArrayList<Bind>();
			for (Bind bind : getRawBinds()) {
				for (Bind newbind : sqlbinds) {
					if (newbind.getName().equals(bind.getName())) {
						remappedbinds.add(bind);
						break;
					}
				}
			}
			return remappedbinds;			
		}
		
		return sqlbinds;
	}
	
	public List<Bind> getReportBindsFromSQL() {
		return Parser.getInstance().getBinds(getItem().getSql());
	}
	
	
	public List<Bind> getReportBinds() {
		List<Bind> sqlbinds = getReportBindsFromSQL();
		// Same count rule as getBinds but without the name filter: stored a,b,c against SQL binds
		// a,b returns all three stored binds.
		if (getRawBinds().size() >= sqlbinds.size()) {
			return getRawBinds();
		}
		return sqlbinds;				
	}
	
	/**
	 * The bind's name must not be null; a bind whose name is already stored is ignored, but the
	 * item is still put back.
	 */
	public void addBind(Bind bind) {
		QueryItem item = getItem();
		if (item.getBinds() == null) {
			item.setBinds(new ArrayList<Bind>());
		}
		String name = bind.getName();
		boolean found = false;
		for (Bind b : item.getBinds()) {
			if (name.equals(b.getName())) {
				found = true; break;
			}
		}
		if (!found) {
			item.getBinds().add(bind);
		}
		QueryDB.getDatabase().put(item);
	}
	
	public void setOptionalBinds(List<Bind> binds) {
		QueryItem item = getItem();
		item.setOptBinds(binds);
		QueryDB.getDatabase().put(item);
	}
	
	public List<Bind> getOptionalBinds() {
		return getItem().getOptBinds();
	}
	
	protected void addOptionalBind(Bind bind) {
		QueryItem item = getItem();
		if (item.getOptBinds() == null) {
			item.setOptBinds(new ArrayList<Bind>());
		}
		String name = bind.getName();
		boolean found = false;
		// Unlike addBind, a null name skips the duplicate check, so such a bind is always
		// appended.
		if (name != null) {
			for (Bind b : item.getOptBinds()) {
				if (name.equals(b.getName())) {
					found = true; break;
				}
			}
		}
		if (!found) {
			item.getOptBinds().add(bind);
		}
		QueryDB.getDatabase().put(item);
	}
	
	public HashMap<String, Object> getBindValues() {
		HashMap<String, Object> bindsWithValues = new HashMap<String, Object>();
		ArrayList<Bind> sqlbinds = Parser.getInstance().getBinds(getItem().getSql());

		// When no binds are stored, the binds parsed from the SQL are set on the item fetched
		// here.
		if (getRawBinds().isEmpty()) {
			getItem().setBinds(sqlbinds);
		}
		if(getItem().getBinds().isEmpty()) {
			return bindsWithValues;
		}

		String val;
		String name;
		String type;

		for (int i = 0; i < getRawBinds().size(); i++) {
			Object oVal = null;
			name =  getRawBinds().get(i).getName();
			val =  getRawBinds().get(i).getValue();
			type =  getRawBinds().get(i).getType();

			// The string NULL_VALUE becomes DBUtil.NULL_VALUE; any name starting with SQLDEVPREF
			// gets the string target; every other bind keeps its raw string value, which may be
			// null.
			if (val != null && val.equals("NULL_VALUE")) {
				oVal = DBUtil.NULL_VALUE;
				bindsWithValues.put(name, oVal);
			} else if (name.startsWith("SQLDEVPREF")) {
				oVal = "target";
				bindsWithValues.put(name, oVal);
			} else {
				oVal = val;
				bindsWithValues.put(name, oVal);
			}
			
			//in sqldeveloper handling substitutions to mean mutating the query 
			if( type != null && type.equalsIgnoreCase("substitution")){
				
				// Runs after the value is recorded, so a substitution bind both appears in the
				// returned map and rewrites the item's SQL; only String values cause a rewrite.
				handleSubstitution( name, oVal);				
			} 
		}

		return bindsWithValues;
	}
	
	private void handleSubstitution( String name, Object val){
		
		// Every occurrence of &name is replaced; a longer name that merely starts with this one,
		// such as &ab for &a, is left alone.
		if (getItem().getSql().indexOf("&" + name) != -1){
						
			if( val instanceof String){
				// The name is quoted as a regex literal and the value as a literal replacement, so
				// regex characters or $ in either are not interpreted.
				String newSqlSource = getItem().getSql().replaceAll("&" + Pattern.quote(name) + "(?![\\w$#])", Matcher.quoteReplacement((String) val));
				getItem().setSql( newSqlSource);
			}
		}
	}
	
	public void setCols(List<Column> cols) {
		QueryItem item = getItem();
		item.setCols(cols);
		QueryDB.getDatabase().put(item);
	}
	
	public List<Column> getCols() {
		List<Column> cols = getItem().getCols();
		cols = (cols == null) ? new ArrayList<Column>() : cols;
		return cols;
	}
	
	protected void addColumn(Column col) {
		QueryItem item = getItem();
		if (item.getCols() == null) {
			item.setCols(new ArrayList<Column>());
		}
		String id = col.getID();
		boolean found = false;
		// A column with a null id is always appended; an id already present leaves the list
		// unchanged apart from the put.
		if (id != null) {
			for (Column c : item.getCols()) {
				if (id.equals(c.getID())) {
					found = true; break;
				}
			}
		}
		if (!found) {
			item.getCols().add(col);
		}
		QueryDB.getDatabase().put(item);
	}
		
	public HashMap<String, Object> getColValues() {
		
		HashMap<String, Object> colsWithValues = new HashMap<String, Object>();
		if (getCols().isEmpty()) {
			return colsWithValues;
		}

		int i = 0;	
		
		while(i < getCols().size()) {
			
			// Maps each column name to the Column itself; a later column with the same name
			// replaces an earlier one.
			colsWithValues.put( getCols().get( i).getName(), getCols().get( i));
			i++;
		}
		
		return colsWithValues;
	}
	
	public void buildQuery(Node node, XLIFFHelper xlHelperFile){
		buildQuery(node, xlHelperFile, null);
	}
	
	public void buildQuery(Node node, XLIFFHelper xlHelperFile, ClassLoader classloader){
		QueryItem item = getItem();
		if (item == null) {
			item = new QueryItem();			
			if (_itemID != -1) {
				item.setPk(_itemID);
			}			
		}
		
		// nodisplay holds a comma-separated list of columns to hide, kept exactly as split without
		// trimming, so "a, b" gives a and " b".
		String nonseeable = XMLHelper.getNodeValue(node, "nodisplay");
		if (nonseeable != null) {
			String[] cols = nonseeable.split(",");
			List<String> skipcols = new ArrayList<String>();
			for (int i=0; i<cols.length; ++i) {
				skipcols.add(cols[i]);
			}
			item.setSkipCols(skipcols);
		}
		
		item.setCols(QueryUtils.getNodeCols(node, classloader));
		item.setOptBinds(QueryUtils.getNodeBinds(node, "optionalBinds", xlHelperFile));
		item.setBinds(QueryUtils.getNodeBinds(node, xlHelperFile));
		
		String id = XMLHelper.getAttributeNode(node, "id");		
		item.setId(id);
		_id = item.getId();
		if (_id == null) {
			_id = NO_ID;
		}
	
		// Version limits are stored as raw attribute strings and become Version objects only when
		// read.
		item.setMin(XMLHelper.getAttributeNode(node, "minversion"));
		
		// The comma-split names go into a set, so repeats collapse; when the attribute is absent,
		// the item's reqs are left unchanged.
		String reqs = XMLHelper.getAttributeNode(node, "requiredAccessObjects");
		if (reqs != null) {
			HashSet<String> reqSet = new HashSet<String>();
			Collections.addAll(reqSet, reqs.split(","));
			item.setReqs(reqSet);
		}
		
		String requiredfeats = XMLHelper.getAttributeNode(node, "requiredFeatures");			
		item.setRequiredFeatures(requiredfeats == null ? null : requiredfeats.split(","));
		
		item.setMax(XMLHelper.getAttributeNode(node, "maxversion"));
		
		String sql = XMLHelper.getNodeValue(node, "sql");
		// A missing sql child keeps whatever SQL the item already had.
		if (sql != null) item.setSql(sql);
		
		// parseBoolean gives false for a missing attribute, so constrained defaults to false,
		// while canbeconstrained below defaults to true when empty or absent.
		item.setConstrained(Boolean.parseBoolean(XMLHelper.getAttributeNode(XMLHelper.getChildNode(node, "sql"), "constrained")));

		String canBeConstrained = XMLHelper.getAttributeNode(XMLHelper.getChildNode(node, "sql"), "canbeconstrained");
		item.setCanBeConstrained(ModelUtil.hasLength(canBeConstrained)?Boolean.parseBoolean(canBeConstrained): true);
				
		// checksum
		try { 
			// The checksum is the digest of the node's whole text content, turned into a String
			// with the default charset, so any text change in the node changes it.
			MessageDigest md = MessageDigest.getInstance("SHA"); 
			item.setChecksum(new String(md.digest(node.getTextContent().getBytes())));
		} catch (NoSuchAlgorithmException e) { 
			Logger.getLogger(Query.class.getName()).log(Level.SEVERE, null, e);	    
		}
		// A single put stores everything read above.
		QueryDB.getDatabase().put(item);
	}
	
	public void setSkipCols(String skipCols) {
		// Comma-split without trimming, like the nodisplay handling in buildQuery.
		String[] cols = skipCols.split(",");
		List<String> skipcols = new ArrayList<String>();
		for (int i=0; i<cols.length; ++i) {
			skipcols.add(cols[i]);
		}
		setSkipCols(skipcols);
	}

	public void setSkipCols(List<String> skipCols) {
		QueryItem item = getItem();
		item.setSkipCols(skipCols);
		QueryDB.getDatabase().put(item);
	}
	public List<String> getSkipCols() {
		return getItem().getSkipCols();
	}
	
	public void setCheckSum(String checksum) {
		QueryItem item = getItem();
		item.setChecksum(checksum);
		QueryDB.getDatabase().put(item);
	}
	
	public String getCheckSum() {
		return getItem().getChecksum();
	}
	
	/**
	 * is this query a joined query
	 * @return
	 */
	public boolean isConstrained() {
		return getItem().isConstrained();
	}
	
	public boolean canBeConstrained() {
		return getItem().canBeConstrained();
	}
	
	/**
	 * Set if this query needs to be joined
	 * @param constrained
	 */
	public void setConstrained(boolean constrained) {
		QueryItem item = getItem();
		item.setConstrained(constrained);
		QueryDB.getDatabase().put(item);
	}
	
	/**
	 * required access objects
	 * @return
	 */
	public Set<String> getReqs() {
		return getItem().getReqs();
	}
	
	/**
	 * set the list of objects this query requires e.g. "ALL_TABLES, EMP, DEPT"
	 * @param reqs
	 */
	public void setReqs(Set<String> reqs) {				
		QueryItem item = getItem();
		item.setReqs(reqs);
		QueryDB.getDatabase().put(item);
	}

	/**
	 * indentation of the given number of tabs
	 * @param tabs
	 * @return
	 */
	public String getIndent(int tabs) {
		// getIndent(2) gives two tabs; zero or a negative count gives an empty string.
		String indent = "";
		for (int i=0;i<tabs;++i) {
			indent += "\t";
		}
		return indent;
	}
	
	public String toXML(int indent) {
		StringBuilder sb = new StringBuilder();
		// Only minversion, maxversion and requiredAccessObjects are written as attributes; the
		// last joins the reqs set with commas in set iteration order.
		sb.append(getIndent(indent) + "<query");
		// Writes the versions, reading them from the item when they are not cached yet.
		if (getMinversion() != null) {
			sb.append(" minversion=\"" + getMinversion() + "\"");
		}
		if (getMaxversion() != null) {
			sb.append(" maxversion=\"" + getMaxversion() + "\"");
		}
		if (getItem().getReqs() != null) {
			StringBuilder sbreq = new StringBuilder();
			for (String s : getItem().getReqs()) {
				sbreq.append(s);
				sbreq.append(",");
			}
			if (sbreq.length() > 0) {
				// Drops the trailing comma; an empty set still writes requiredAccessObjects="".
				sbreq.deleteCharAt(sbreq.length()-1);
			}
			sb.append(" requiredAccessObjects=\"" + sbreq + "\"");
		}
		sb.append(">\n");
		
		// execsql, wrapped in CDATA
		String sql = getItem().getSql();
		// The CDATA section keeps quotes and angle brackets in the SQL unescaped; a null SQL
		// writes an empty element.
		sb.append(getIndent(indent+1) + "<sql><![CDATA[" + (sql != null ? sql : "") + "]]></sql>\n");
		
		// binds
		if (getRawBinds() != null && getRawBinds().size() > 0) {
			sb.append(getIndent(indent+1) + "<binds>\n");
			for (Bind bind : getRawBinds()) {
				sb.append(bind.toXML(indent+2));
			}
			sb.append(getIndent(indent+1) + "</binds>\n");
		}
		
		// columns
		if (getCols() != null && getCols().size() > 0) {
			sb.append(getIndent(indent+1) + "<columns>\n");
			for (Column column : getCols()) {
				sb.append(column.toXML(indent+2));
			}
			sb.append(getIndent(indent+1) + "</columns>\n");
		}
		
		
		sb.append(getIndent(indent) + "</query>\n");
		return sb.toString();
	}

	/**
	 * get id of query (may not be exec sql)
	 * @return id of query
	 */
	public String getID() {
		// Returns the cached id, falling back to the item's id when nothing is cached.
		if (_id == null && _id != NO_ID) {
			_id = getItem().getId();
		}
		return _id;
	}

	/**
	 * Updates both the cached id and the stored item.
	 */
	public void setID(String id) {
		_id = id;
		QueryItem item = getItem();
		item.setId(id);
		QueryDB.getDatabase().put(item);
	}


	
	/**
	 * get a version of the query that reads the DBA_ views in place of the ALL_ views
	 * @return null if no dba version can be built, otherwise the dba version
	 */
	public Query dbaVersion(){
		// The dba copy is built once; its pk is remembered in _dbaID, and later calls wrap that
		// pk.
		Query dbaQ=null;
		if(_dbaID == -1) {
			QueryItem qi = getQueryItem();
			QueryItem dqi = new QueryItem();
			// The copy gets its own reqs set seeded from the original's, so adding dba names below
			// leaves the original's set untouched.
			dqi.setReqs(new HashSet<String>());
			if(qi.getReqs()!=null) dqi.getReqs().addAll(qi.getReqs());
			dqi.setSql(qi.getSql());
			// No SQL, or no all_ table found, means no dba version; _dbaID stays -1, so a later
			// call tries again.
			if(dqi.getSql()==null) return null;
			List<LexerToken> lt = lex(dqi.getSql());
			ParseNode n = parse(lt);
			Map<Integer,String> tablePos = getAllTablePos(n,lt);
			if(tablePos.size()==0) return null;
			for(Integer i: tablePos.keySet()) {
				// Each step overwrites the four characters of all_ with Dba_ at the offset given
				// by the token's begin, so the length and the other offsets stay valid whatever
				// order the map yields. For select * from all_tables the key is 14, giving select
				// * from Dba_tables and adding Dba_tables to reqs.
				dqi.setSql(dqi.getSql().substring(0,i)+DBA_PREFIX+dqi.getSql().substring(i+DBA_PREFIX.length()));
				dqi.getReqs().add(DBA_PREFIX+tablePos.get(i).substring(DBA_PREFIX.length()));
			}
			dqi.setBinds(qi.getBinds());
			dqi.setCols(qi.getCols());
			dqi.setConstrained(qi.isConstrained());
			dqi.setCanBeConstrained(qi.canBeConstrained());
			dqi.setId(qi.getId());
			dqi.setMax(qi.getMax());
			dqi.setMin(qi.getMin());
			dqi.setOptBinds(qi.getOptBinds());
			dqi.setSkipCols(qi.getSkipCols());
			// The copy is stored only if the SQL changed; new Query() reserves the pk it is put
			// under, and its other fields come from the original item.
			if(!dqi.getSql().equals(this.getSql())) {
				dbaQ = new Query();
				dqi.setPk(dbaQ.getItemPK());
				_dbaID = dqi.getPk();
				QueryDB.getDatabase().put(dqi);
			}
		} else {
			// Reuses the stored dba copy by wrapping its pk.
			dbaQ = new Query(_dbaID);
		}
		return dbaQ;
	}
	public QueryItem getQueryItem() {
		return getItem();
	}
	static List<LexerToken> lex(String s) {
		return LexerToken.parse(s);
	}
	static ParseNode parse(List<LexerToken> lt) {
		// Runs the Earley parser over the tokens into a fresh Matrix, then builds the parse tree
		// from that matrix.
		SqlEarley earley = SqlEarley.getInstance();
		// parseTree represents the parse tree that results from SqlEarley
		Matrix m =new Matrix(earley);
		earley.parse(lt, m);
		ParseNode parseTree = earley.forest(lt,m);
		return parseTree;
	}
	static Map<Integer,String> getAllTablePos(ParseNode n, List<LexerToken> lt) {
		int index;
		int table_reference = SqlEarley.getInstance().getSymbol("table_reference");
		Map<Integer,String> ret = new HashMap<Integer,String>();
		for(ParseNode c: n.children()) {
			// A child that contains a table_reference and spans fewer than five tokens is searched
			// for its first token starting with all_, ignoring case; the key is that token's begin
			// and the value its lowercased text. Any other child is searched recursively.
			if(c.contains(table_reference) && (c.to-c.from)<5) {
				index = -1;
				for(LexerToken l: lt) {
					index++;
					// index counts tokens, so only tokens inside the child's from-to span are
					// checked.
					if(c.from<=index && index < c.to) {
						String id = l.content.toLowerCase();
						if(id.startsWith("all_")) {
							ret.put(l.begin,id);
							break;
						}
					}
				}
			} else {
				ret.putAll(getAllTablePos(c, lt));
			}
		}
		return ret;
	}
	@Override
	public String toString() {
		return getSql();
	}	
	public static void main(String[] args) throws Exception {
		// Builds a query from literal SQL and prints the SQL of its dba version.
		Query q = new Query();
		q.setSql("select emp from empno;");
		System.out.println(q.dbaVersion().getItem().getSql());
	}
}
