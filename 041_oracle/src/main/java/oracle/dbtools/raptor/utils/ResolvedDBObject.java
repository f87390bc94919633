/*
 * Resolves a possibly qualified object name on a connection with DBMS_UTILITY.NAME_RESOLVE. It
 * tries contexts 0 to 9, and after each full pass with no match it moves the last dotted part of
 * the name into the filter and starts again. When nothing resolves, it falls back to tokenizing
 * the name and looking it up in all_synonyms. A failure that should stop the search becomes an
 * instance with bad set and an error message, while "not found here" is a null that lets the
 * search go on. getName and getBinds pick part1 or part2 according to the resolved type code.
 */
package oracle.dbtools.raptor.utils;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;

/**
 * object containing a resolved object name
 */
public final class ResolvedDBObject{	
	private String _owner;
	private String _part1;
	private String _part2;
	private String _dblink;
	/**
	 * This is the part1_type returned by NAME_RESOLVE, or 5 for results built by
	 * getSynonymnReference.
	 */
	private int _type;
	private String _filter;
	private BigDecimal _id;
	/**
	 * Only the error constructor sets these, so normal results keep bad false and error empty.
	 */
	private boolean bad = false;
	private String error = "";

	/**
	 * The binds are positional: 1 and 2 are inputs, 3 to 6 are VARCHAR outputs and 7 to 8 are
	 * NUMERIC outputs, which getResolvedObject reads back in that order.
	 */
	private static final String PLSQL_DBMS_UTILITY_RESOLVE = "begin "+ 
			" DBMS_UTILITY.NAME_RESOLVE ("+
			"   name          => :NAME, "+ 
			"   context       => :CTX,"+
			"   schema        => :SCHEMA, "+
			"   part1         => :PART1, "+
			"   part2         => :PART2,"+ 
			"   dblink        => :DBLINK, "+
			"   part1_type    => :PART1_TYPE, "+
			"   object_number => :NUM"+			
			");"+
			"end;";
	private static final String QUERY_OWNED_SYNONYM = "select owner,table_name,table_owner from all_synonyms where synonym_name = :NAME and owner = :OWNER";
	private static final String QUERY_SYNONYM = "select owner,table_name,table_owner from all_synonyms where synonym_name = :NAME";
	private static final String PLSQL_DBMS_UTILITY_TOKENIZE = "begin "+ 
			" DBMS_UTILITY.NAME_TOKENIZE ("+
			"   name   => :NAME, "+ 
			"   a      => :A, "+ 
			"   b      => :B, "+
			"   c      => :C, "+
			"   dblink => :DBLINK, "+
			"   nextpos => :NEXTPOS"+
			");"+
			"end;";


	private ResolvedDBObject(String owner, String part1, String part2, String dblink, int type, String filter, BigDecimal id) {
		_owner=owner;
		_part1=part1;
		_part2=part2;
		_dblink=dblink;
		_type=type;
		_filter=filter;
		_id=id;
	}
	
	/**
	 * Error results leave every name field null and _type at 0, so getName returns null and
	 * getTypeName falls to its default.
	 */
	private ResolvedDBObject(String errorMessage) {
		bad = true;
		error = errorMessage;
	}
	
	public BigDecimal getId() {
		return _id;
	}
	
	/**
	 * Types 2 and 4 give part1, and 7 and 8 give part2. Any other type falls through to part1,
	 * which for a synonym result (type 5) is the synonym name.
	 */
	public String getName() {
		if(_type==2 || _type==4) {
			return _part1;
		}
		if(_type==7 || _type==8) {
			return _part2;
		}
		if(_type == 9) // package
		{
			return _part1;
		}
		return _part1;
	}
	
	public int getType() {
		return _type;
	}
	
	/**
	 * Codes 1 and 2 both map to TABLE, and unlisted codes such as 0 give null.
	 */
	public String getTypeName() {
		switch(_type) {
		case 1:
			return "TABLE";
		case 2:
			return "TABLE";
		case 4:
			return "VIEW";
		case 5:
			return "SYNONYM";
		case 7:
			return "PROCEDURE";
		case 8:
			return "FUNCTION";
		case 9:
			return "PACKAGE";
		default:
			return null;
		}
	}
	
	public String getFilter() {
		return _filter;
	}
	
	public String getOwner() {
		return _owner;
	}
	
	public String getPart1() {
		return _part1;
	}
	
	public String getPart2() {
		return _part2;
	}
	
	public String getDBlink() {
		return _dblink;
	}
	
	/**
	 * OBJECT_NAME is filled only for types 2, 4, 7, 8 and 9. For type 9 the caller's FILTER is
	 * replaced by part2.
	 */
	public HashMap<String, ?> getBinds() {
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("OBJECT_OWNER", _owner);
		hm.put("FILTER", _filter);
		if (_type == 2 || _type==4) {
			hm.put("OBJECT_NAME", _part1);
		} else if (_type == 7 || _type==8) {
			hm.put("OBJECT_NAME", _part2);
		} else if(_type == 9)
		{
			hm.put("OBJECT_NAME", _part1);
			hm.put("FILTER", _part2);
			
		}
		return hm;
	}
	/**
	 * Resolves an object name on the given connection.
	 * @param conn the connection for which to resolve the object
	 * @param obName the object name to resolve
	 * @param filter predicate to help disambiguate object name
	 * @return the resolved object
	 */
	static public  ResolvedDBObject resolveDBObject(Connection conn, String obName, String filter)   {
		if(conn==null){
			return new ResolvedDBObject("no connection");
		}
		ResolvedDBObject res = null;

		String ob_name = obName;
		String currentFilter = filter;
		if (conn != null)
		{
			// try every name resolution context; if nothing is found, drop the last name part and retry
			for(int type = 0; type < 10 && res == null; type++) {
				if(res == null) {
					res = getResolvedObject(conn, ob_name,type,currentFilter);
				}
				if(type == 9 && ob_name.contains(".")) {
					currentFilter = ob_name.substring(ob_name.lastIndexOf(".") + 1);
					ob_name = ob_name.substring(0,ob_name.lastIndexOf("."));
					type=-1;
				}
				
			}
		}
		if(res==null)
		{

			// The fallback uses the caller's original name, not the trimmed one.
			res = getSynonymnReference(conn, obName);
		}
		return res;
	}

	private static ResolvedDBObject getSynonymnReference(Connection conn, String obName) {
		ResolvedDBObject res = null;
		
		OracleCallableStatement cs = null;
		String partA = null;
		String partB = null;
		String synName = null;
		String synOwner = null;
		try {
			// Only outputs a and b are used. c, dblink and nextpos are read and then dropped.
			cs = (OracleCallableStatement)conn.prepareCall(PLSQL_DBMS_UTILITY_TOKENIZE);
			cs.registerOutParameter(2, java.sql.Types.VARCHAR);
			cs.registerOutParameter(3, java.sql.Types.VARCHAR);
			cs.registerOutParameter(4, java.sql.Types.VARCHAR);
			cs.registerOutParameter(5, java.sql.Types.VARCHAR);
			cs.registerOutParameter(6, java.sql.Types.NUMERIC);
			cs.setString(1,obName);
			cs.execute();
			
			partA = cs.getString(2);
			partB = cs.getString(3);
			cs.getString(4);
			cs.getString(5);
			cs.getInt(6);
			// A one-part name is the synonym itself, and a two-part name is owner.synonym.
			if(partB==null)
			{
				synName = partA;
			}
			else
			{
				synOwner = partA;
				synName = partB;
			}
			
		} catch(SQLException se) {
			// If tokenizing fails, the whole input is used as the synonym name with no owner.
			synName = obName;
		} finally {
			if(cs != null) {
				try {
					cs.close();
				} catch(SQLException se) {
					//never mind
				}
			}
		}
		
		try {
			OraclePreparedStatement op = null;
			OracleResultSet rs = null;
			try {
				if(synOwner != null) {					
					op = (OraclePreparedStatement)conn.prepareStatement(QUERY_OWNED_SYNONYM);
					op.setStringAtName("OWNER", synOwner);
				} else {
					op = (OraclePreparedStatement)conn.prepareStatement(QUERY_SYNONYM);
				}
				op.setStringAtName("NAME", synName);
				rs = (OracleResultSet)op.executeQuery();
				// Only the first row is used, so an unqualified name found under several owners
				// yields whichever row comes back first.
				if(rs.next()) {
					String owner = rs.getString(1);
					String obj_name = rs.getString(2);
					String to_owner = rs.getString(3);
					// For example, a table_owner of HR and a table_name of EMP give "HR"."EMP",
					// which is stored as part2.
					String fullName = "\""+to_owner+"\".\""+obj_name+"\"";
					
					res = new ResolvedDBObject(owner,synName,fullName,null,5,null,null);	
				}
			} finally {
				if(rs != null) { rs.close(); }
				if(op != null) { op.close(); }
			}
		} catch (SQLException se) {
			// An SQL error here is only printed, so the method returns null.
			se.printStackTrace();
		}
		
		return res;
	}
	
	private static ResolvedDBObject getResolvedObject(Connection conn, String obName,int type, String filter)   {
		String ownerName = null;
		String part1 = null;
		String part2 = null;
		String dblink = null;
		OracleCallableStatement cs = null;
		int part1Type;
		ResolvedDBObject res = null;
		PreparedStatement ps = null;
		try {
			cs = (OracleCallableStatement)conn.prepareCall(PLSQL_DBMS_UTILITY_RESOLVE);
			cs.registerOutParameter(3, java.sql.Types.VARCHAR);
			cs.registerOutParameter(4, java.sql.Types.VARCHAR);
			cs.registerOutParameter(5, java.sql.Types.VARCHAR);
			cs.registerOutParameter(6, java.sql.Types.VARCHAR);
			cs.registerOutParameter(7, java.sql.Types.NUMERIC);
			cs.registerOutParameter(8, java.sql.Types.NUMERIC);
			cs.setString(1, obName);
			cs.setInt(2,type);

			cs.execute();
			ownerName = cs.getString(3);
			part1 = cs.getString(4);
			part2= cs.getString(5);
			dblink=cs.getString(6);
			part1Type = cs.getInt(7);
			BigDecimal objectNumber = cs.getBigDecimal(8);
			// The result is built before the existence check, because that check needs getName and
			// getOwner.
			res = new ResolvedDBObject(ownerName, part1, part2, dblink, part1Type, filter, objectNumber);
			
			// The named placeholders are set by position: NAME first, then OWNER.
			ps = conn.prepareStatement("select count(*) from all_objects where object_name = :NAME and owner = :OWNER");
			ps.setString(1, res.getName());
			ps.setString(2, res.getOwner());
			ResultSet resultS = ps.executeQuery();
			resultS.next();
			int count = resultS.getInt(1);

			// If no row in all_objects matches the chosen name and owner, the result is null so
			// the caller tries the next context.
			if (count ==0){
	            res = null;
	        }
		}
		catch (SQLException e) {
			// Codes 6563 and 931 and any unlisted code produce a bad result that stops the search.
			// Codes 4047 and 6564 return null, so the next context is tried.
			if(e.getErrorCode() == 6563)//not found
	         {
				res = new ResolvedDBObject("Object Not Found: " + obName);
	         }
	         else if (e.getErrorCode() == 931)//invalid 
	         {
				res = new ResolvedDBObject("invalid object name");
	         }
	         else if (e.getErrorCode() == 4047)
	         {
	        	 	res = null;
	         }
	         else if(e.getErrorCode() == 6564)
	         {
	        	 	res = null;
	         }
			else
			{
				res = new ResolvedDBObject(e.getMessage());
			}
		}
		finally
		{
			// Each statement is closed separately, so a close failure on one never skips the
			// other.
			if(cs != null){
				try {
					cs.close();
				} catch (SQLException e) {
					//whatever just swallow it
				}
			}
			if(ps != null){
				try {
					ps.close();
				} catch (SQLException e) {
					//whatever just swallow it
				}
			}
		}
		return res;
	}
	
	public final boolean isBad() {
		return bad;
	}

	public final String getError() {
		return error;
	}
}
