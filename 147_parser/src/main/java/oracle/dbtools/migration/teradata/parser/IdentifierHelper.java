package oracle.dbtools.migration.teradata.parser;

import oracle.dbtools.migration.parser.OracleSQLConstants;

/**
 * Class to return a valid Oracle translated identifier, from a Teradata
 * identifier. Surrounding [] or "" quotes are removed. Valid object names
 * start with an alphabetic character such as A-z; names starting with other
 * characters, such as numbers, get the prefix A added.
 * Non-standard characters such as spaces, tics, quotes etc will be replaced by
 * single underscores and will be removed if multiple consecutive occurrences
 * are found.
 * 
 */
public class IdentifierHelper  {
	/**
	 * This list is used both to trim the front of a name and to find characters that become
	 * underscores. It also contains char 163.
	 */
	private static final String NOTALLOWEDCHARS = " ' .@" + "`!\"%^&*()-+=" + "[]{};:,.<>?/~''"+((char) 163);
	private static final String DIGITS = "0123456789";
	private static final String EXTRAALLOWED = "_$";

	public static String createValidIdentifier(String inName,String prefix) {
		if(inName==null || inName.trim().equals("")) {
			return inName;
		}
		String name = inName;
		// empty quoted object name so return "as is"
		if (name.trim().equals("\"\"")) {
			return name;
		}
		// quoted string
		if (name.trim().startsWith("'") && name.trim().endsWith("'")) {
			return name;
		}

		// 1 check original identifier for first character. If it is
		// a valid Oracle first character it can be processed
		// if not the number can have a prefix added or trimmed from the front
		name = removeQuoteCharacters(name);
		// Trimming the front before firstCharCheck means only a leading digit gets the "A" prefix.
		// For example "_1x" becomes "1x" and then "A1x".
		name = leftTrimNonAlphaNumeric(name);

		// Whatever the prefix argument is, only "A" is added. If trimming left the string empty,
		// the result is just "A".
		name = firstCharCheck(name,prefix);
		name = temporaryObjectCheck(name);
		name = removeInvalidCharacters(name);
		// Cut to 128 characters after the invalid ones have been replaced, so the final length is
		// the one that gets limited.
		name = trimToSize(name,128);// maximum identifier length
		// This check runs last, so a reserved word that is exactly 128 characters long could still
		// grow to 129 with the added "_".
		name = modifyReservedNames(name);
		return name;
	}

	/**
	 * Remove characters used so string not interpreted literally Or as the
	 * wrong datatype
	 * 
	 * @param identifier
	 * @return
	 */
	protected static String removeQuoteCharacters(final String identifier) {
		String name = identifier;
		if (name != null && (
				(name.trim().startsWith("[") && name.trim().endsWith("]")) || 
				(name.trim().startsWith("\"") && name.trim().endsWith("\"")) 
				)) {
			name = name.trim();
			name = name.substring(1, name.length() - 1);
		}
		return name;
	}

	/**
	 * Trim off leading letters not allowed as the first character of an object
	 * name
	 * 
	 * @param identifier
	 * @return
	 */
	private static String leftTrimNonAlphaNumeric(final String identifier) {
		int x=0;
		char[] ca=identifier.toCharArray();
		for(char c:ca){
			 if(NOTALLOWEDCHARS.indexOf(c)!=-1||EXTRAALLOWED.indexOf(c)!=-1){
				x++;
			 }else{
				break;
			 }			  
		}
		return identifier.substring(x);
	}



	/**
	 * Modify the original object if it starts with a non-alphabetic character
	 *
	 */
	private static String firstCharCheck(String name,String prefix) {
		// 1 check original identifier for first character. If it is
		// a valid Oracle first character it can be processed
		// if not the number will have a prefix added
		String tmp = name;
		if (tmp.length() == 0 || NOTALLOWEDCHARS.indexOf(tmp.charAt(0)) != -1||EXTRAALLOWED.indexOf(tmp.charAt(0)) != -1||DIGITS.indexOf(tmp.charAt(0)) != -1) {
			tmp = "A" + tmp;
		}
		return tmp;
	}

	/**
	 * If a temporary object is recognised i.e. starts with # then manage it
	 * for now just leave it as is
	 * 
	 * @param identifier
	 * @return
	 */
	private static String temporaryObjectCheck(final String identifier) {
		String name = identifier;
		if (name.trim().startsWith("#")) {

		}
		return name;
	}

	/**
	 * Any non-allowed character is replaced with an underscore Then final
	 * check on consecutive underscores and a single underscore is used if
	 * multiple ones are found
	 * 
	 * @param identifier
	 * @return
	 */
	private static String removeInvalidCharacters(final String identifier) {
		char ca[] = identifier.toCharArray();

		int i=0;
		for (char c:ca){
			if (NOTALLOWEDCHARS.indexOf(c)!=-1 ) {
				// Replacement happens in place, so the second pass sees the underscores created
				// here alongside any that were already in the name.
				ca[i]='_';
			}
			i++;
		}
		
		i=0;
		StringBuffer tmpsb = new StringBuffer();

		for (char c:ca) {
			if(c=='_'){
				// if the char is the last character then don't need to check for
				// subsequent _
				if (ca.length == i + 1) {
					tmpsb.append(c);
				} else if (ca.length > i + 1 && ca[i + 1] != '_') {
					tmpsb.append(c);
				}	
			}else{
				tmpsb.append(c);
			}
			i++;
		}

		return tmpsb.toString();
	}

	/**
	 * 
	 * @param identifier
	 * @param maxlength
	 * @return
	 */
	private static String trimToSize(final String identifier,final int maxlength) {
		String name = identifier;
		if (name != null && name.trim().length() > maxlength) {
			name = name.trim().substring(0, maxlength);
		}
		return name;
	}

	/**
	 * 
	 * @param identifier
	 * @return
	 */
	private static String modifyReservedNames(final String identifier) {
		String name = identifier;
		if (OracleSQLConstants.isSignificantWord(name)
				|| OracleSQLConstants.isRservedWord(name)) {
			name = name + "_";
		}
		return name;
	}



}
