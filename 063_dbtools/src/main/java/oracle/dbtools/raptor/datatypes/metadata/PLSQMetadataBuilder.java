/*
 * Turns the rows of the loadArguments query into a map of program metadata keyed by owner, object
 * name and package. Rows are read in cursor order. switchTo keeps one program and one signature
 * open and rolls them into the map when the row identifiers change. A stack nests each argument
 * row under the nearest earlier open row with a lower DATA_LEVEL. When the cursor ends,
 * rollupProgram flushes whatever is still open. The programs map is never cleared, so a second
 * call on the same builder adds to the result of the first call.
 */
package oracle.dbtools.raptor.datatypes.metadata;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.datatypes.TypeMetadata;
import oracle.dbtools.raptor.utils.DataTypesUtil;

public final class PLSQMetadataBuilder {

	/**
	 * Holds the finished programs keyed by identifier; createArguments returns this map itself.
	 */
	final Map<ProgMetadata.ProgIdentifier, ProgMetadata> programs;
	/**
	 * Holds the open arguments, outermost at the bottom; after each push the levels rise from
	 * bottom to top.
	 */
	final Stack<ArgMetadata> argStack = new Stack<ArgMetadata>();
	/**
	 * Holds the program and signature currently being filled; both are null before the first row
	 * and after rollupProgram.
	 */
	ProgMetadata program;
	SigMetadata signature;
	
	public PLSQMetadataBuilder() {
		programs = new HashMap<ProgMetadata.ProgIdentifier, ProgMetadata>();
		program = null;
		signature = null;
	}
    
	/**
	 * Runs with DBUtil error raising turned off. A null result set makes this method return null
	 * rather than an empty map. The result set is closed in the finally block whether or not
	 * building succeeds.
	 */
	public Map<ProgMetadata.ProgIdentifier, ProgMetadata> createArguments(Connection conn, String _objName, String _objOwner, String _objCall, Integer _objOverload) throws SQLException {	
		Map<ProgMetadata.ProgIdentifier, ProgMetadata> ret = null;
        HashMap<String,String> binds = new HashMap<String,String>();
        ResultSet rset = null;
        try {
            DBUtil dbUtil = DBUtil.getInstance(conn);
            dbUtil.setRaiseError(false);
            String query = MetadataUtil.getQuery(conn, "loadArguments");          
            binds.put("OBJECT_OWNER", _objOwner);
            binds.put("OBJECT_NAME", _objName);
            binds.put("OBJECT_CALL", _objCall);
            // A null overload is bound as null, not as the text "null".
            binds.put("OVERLOAD", _objOverload != null ? _objOverload.toString() : null);
            rset = dbUtil.executeOracleQuery(query, binds);
            if (rset != null) {
            	ret = createArguments(rset);
            }
        } finally {
            DBUtil.closeResultSet(rset);
        }    
		return ret;
	}
	
	private Map<ProgMetadata.ProgIdentifier, ProgMetadata> createArguments(final ResultSet rset) throws SQLException {
		while (rset.next()) {
			/*
			 * Current argument information from the cursor rset
			 */
			ProgMetadata.ProgIdentifier progIdentifier = 
				new ProgMetadata.ProgIdentifier(
					rset.getString("OWNER"), 
					rset.getString("OBJECT_NAME"),
					rset.getString("PACKAGE_NAME")
				);
			
			SigMetadata.SigIdentifier siglIdentifier = 
				new SigMetadata.SigIdentifier(
					getIntegerResult(rset, "OVERLOAD"), 
					getIntegerResult(rset, "OBJECT_ID"), 
					getIntegerResult(rset, "SUBPROGRAM_ID")
				);
			
			// Must run before the argument is built and pushed, because it may flush the stack
			// into the previous signature.
			switchTo(progIdentifier, siglIdentifier);

			String dataType =  rset.getString("DATA_TYPE");
			// A row without DATA_TYPE still opens its program and signature, so a subprogram with
			// no arguments ends up in the map with an empty signature.
			if (dataType != null) {
				String plsType = rset.getString("PLS_TYPE");
				String argName = 	rset.getString("ARGUMENT_NAME");
				int position = 	rset.getInt("POSITION");
				int sequence= 	rset.getInt("SEQUENCE");
				int level = 	rset.getInt("DATA_LEVEL");
				String inOut = 	rset.getString("IN_OUT");
				Integer charLen = getIntegerResult(rset, "CHAR_LENGTH");
				String defaulted = rset.getString("DEFAULTED");
				String defaultValue = rset.getString("DEFAULT_VALUE");
				Integer defaultLen = getIntegerResult(rset, "DEFAULT_LENGTH");
			
				// addAttribute stores only non-null values, so a missing key means the column was
				// NULL.
				Map<TypeMetadata.Attribute, Object> attributeMap = new HashMap<TypeMetadata.Attribute, Object>();
	
				addAttribute(attributeMap, TypeMetadata.Attribute.DATA_TYPE, DataTypesUtil.reformatDataTypeString(dataType));
				addAttribute(attributeMap, TypeMetadata.Attribute.PLS_TYPE, DataTypesUtil.reformatDataTypeString(plsType));
	
				addAttribute(attributeMap, TypeMetadata.Attribute.DATA_LENGTH, getIntegerResult(rset, "DATA_LENGTH"));
				addAttribute(attributeMap, TypeMetadata.Attribute.DATA_PRECISION, getIntegerResult(rset, "DATA_PRECISION"));
				addAttribute(attributeMap, TypeMetadata.Attribute.DATA_SCALE, getIntegerResult(rset, "DATA_SCALE"));
				addAttribute(attributeMap, TypeMetadata.Attribute.DATA_RADIX, getIntegerResult(rset, "RADIX"));
	
				addAttribute(attributeMap, TypeMetadata.Attribute.TYPE_OWNER, rset.getString("TYPE_OWNER"));
				addAttribute(attributeMap, TypeMetadata.Attribute.TYPE_NAME, rset.getString("TYPE_NAME"));
				addAttribute(attributeMap, TypeMetadata.Attribute.TYPE_SUBNAME, rset.getString("TYPE_SUBNAME"));
				addAttribute(attributeMap, TypeMetadata.Attribute.TYPE_LINK, rset.getString("TYPE_LINK"));			
	
				addAttribute(attributeMap, TypeMetadata.Attribute.CHAR_SET_NAME, rset.getString("CHARACTER_SET_NAME"));
				addAttribute(attributeMap, TypeMetadata.Attribute.CHAR_LENGTH, charLen);
				addAttribute(attributeMap, TypeMetadata.Attribute.CHAR_USED, rset.getString("CHAR_USED"));
	
				ArgMetadata.ArgIdentifier argIdentifier = new ArgMetadata.ArgIdentifier(position, sequence, level);
				ArgMetadata argMetadata = new ArgMetadata(argIdentifier, argName, inOut, attributeMap, defaulted, defaultValue, defaultLen);
				
				// Closes every open argument at this level or deeper before the push. With A at
				// level 0 and B at level 1 open, a row C at level 1 pops B into A's components and
				// leaves the stack as A, C. A later level-0 row would pop C into A and then A into
				// the signature.
				rollupArgStack(level);
				
				// Add the Current Argument (or attribute) onto the stack
				argStack.push(argMetadata);
			}
		}
		
		// Without this, the last program read, its open signature and its arguments would be
		// missing from the result.
		rollupProgram();
				
		return programs;
	}
	
	/**
	 * Pops while the top entry is at the given level or deeper, or while either level is null.
	 * Each popped entry becomes a component of the entry now below it, or an argument of the
	 * current signature once the stack is empty.
	 */
	private void rollupArgStack(final Integer level) {
		while (!argStack.empty() && (level == null || argStack.peek().identifier.level == null || ( level <=argStack.peek().identifier.level))) {
			ArgMetadata top = argStack.pop();
			if (argStack.empty()) {
				signature.addArgument(top);
			} else {
				argStack.peek().addComponent(top);
			}
		}
	}
	
	/**
	 * With -1 as the level, every entry whose level is -1 or more is popped, which empties the
	 * stack for non-negative levels.
	 */
	private void rollupArgStack() {
		rollupArgStack(-1);
	}
		
	/**
	 * The stack is flushed before the signature goes to the program; in the other order the
	 * trailing arguments would be lost.
	 */
	private void rollupSignature() {
		if (signature != null) {
			rollupArgStack();
			program.addSignature(signature);
			signature = null;
		}
	}
	
	/**
	 * Closes the signature first and then stores the program. A program reopened from the map is
	 * put back under the same key.
	 */
	private void rollupProgram() {
		if (program != null) {
			rollupSignature();
			programs.put(program.getIdentifier(), program);
			program = null;
		}
	}
	
	/**
	 * Decides whether a row continues the open signature and program. If identifiedBy on the
	 * signature gives null and the program matches, the open signature is kept and takes the row's
	 * identifier. If it gives false, or null with a different program, the signature is closed.
	 */
	private void switchTo(final ProgMetadata.ProgIdentifier progIdentifier, final SigMetadata.SigIdentifier sigIdentifier) {
		
		if (signature != null) {
			Boolean implMatches = signature.identifiedBy(sigIdentifier);			
			if (implMatches == null) {
				if (program.identifiedBy(progIdentifier)) {
					signature.identifier = sigIdentifier;
					return;
				} else {
					rollupSignature();
				}
			} else if (implMatches) {
				// current signature is the one that we want
				return;
			} else {
				rollupSignature();
			}
		}		

		if (program != null && !program.identifiedBy(progIdentifier)) {
			rollupProgram();
		}
		
		// A program closed earlier is fetched again from the map, so later rows for it add to the
		// same object.
		if (program == null) {			
			program = programs.get(progIdentifier);
			if (program == null) {
				program = new ProgMetadata(progIdentifier);
			}
		}
		
		// Signatures are looked up by overload only. An existing signature whose identifiedBy
		// gives null takes on the row's full identifier.
		if (signature == null) {
			signature = program.getSignature(sigIdentifier.overload);
			if (signature == null) {
				signature = new SigMetadata(sigIdentifier);
			} else {
				Boolean implMatches = signature.identifiedBy(sigIdentifier);
				if (implMatches == null) {
					signature.identifier = sigIdentifier;
				}
			}
		}		
	}
	
	private static boolean addAttribute(final Map<TypeMetadata.Attribute, Object> attributeMap, final TypeMetadata.Attribute attribute, final Object value) {
		if (value != null) {
			attributeMap.put(attribute, value);
			return true;
		}
		return false;
	}

	/**
	 * getInt returns 0 for SQL NULL, so getObject is checked first to keep NULL as null.
	 */
	private static Integer getIntegerResult(final ResultSet rset, final String name) throws SQLException {
		return (rset.getObject(name) != null ) ? rset.getInt(name) : null;
	}


}
