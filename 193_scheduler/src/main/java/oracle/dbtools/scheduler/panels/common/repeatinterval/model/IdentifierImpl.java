/*
 * Holds one identifier as typed and a normalized form with enclosing double quotes removed, plus
 * whether it is valid. The normalized form decides equality, ordering and hashing, while toString
 * gives back the original text. The Boolean delimited argument has three states: TRUE means the
 * quotes are required, FALSE means no quote may appear at all, and null means quotes are optional.
 * getId turns the normalized form back into text, adding quotes when asked or, by default, when
 * the name holds anything other than uppercase letters, digits or underscores.
 */
package oracle.dbtools.scheduler.panels.common.repeatinterval.model;

public class IdentifierImpl implements Comparable<IdentifierImpl>, Identifier{
    /**
     * Text exactly as passed in, possibly null; returned by toString.
     */
    protected final String orig;
    /**
     * Normalized text used by equals, hashCode and compareTo; equals orig unless quotes were
     * stripped in the constructor.
     */
    protected final String identifier;
    protected final boolean valid;
    protected final boolean escapeAllowed;
    
    /**
     * Quotes optional and no escaping of doubled quotes, so "a""b" inside quotes is invalid.
     */
    public IdentifierImpl(String id){
        this(id, null, false);
    }

    public IdentifierImpl(String id, Boolean delimited, boolean escapeAllowed){
        this.escapeAllowed = escapeAllowed;
        this.orig = id;
        valid = isValidIdentifier(id, delimited, escapeAllowed);
        String newId = id;
        if (id != null){
            // Quotes are stripped only when delimiting is allowed (TRUE or null) and a quote is
            // present; with FALSE the text is kept even though it is then invalid.
            if ((delimited == null || delimited.booleanValue()) && id.contains("\"")){
                // The bare pair "" is invalid because it is empty, but it is still stripped, so
                // the identifier becomes the empty string rather than two quote characters.
                if (valid || id.equals("\"\""))
                    newId = stripDelimiters(id, escapeAllowed);
            }
        }
        identifier = newId;
    }

    public String toString(){
        return orig;
    }
    
    /**
     * Equality uses only the normalized text, so the input "ABC" in quotes equals plain ABC, and
     * two instances holding null are equal.
     */
    public boolean equals(Object obj) { 
        if (obj == null){
            return false;
        } else if (obj == this){ 
            return true; 
        } 
        else if (obj.getClass() != getClass()) {
            return false;
        } else {
            IdentifierImpl that = (IdentifierImpl)obj;
            return (areEqual(this.identifier, that.identifier));
        }
    }

    /**
     * The reference test is only a shortcut; a null identifier sorts before any text, and
     * otherwise plain String order applies, which is case sensitive.
     */
    public int compareTo(IdentifierImpl id) {
        int retVal = 0;
        if (this != id){
            if (identifier == id.identifier){
                retVal = 0;
            } 
            else if (identifier == null && id.identifier != null){
                retVal = -1;
            } 
            else if (identifier != null && id.identifier == null){
                retVal = 1;
            } 
            else {
                retVal = identifier.compareTo(id.identifier);
            }
        }
        return retVal;
    }
    
    /**
     * Built from the normalized text alone, matching equals: 31 * 7 + identifier.hashCode(), or
     * 217 for null.
     */
    public int hashCode() {
        int hashCode = 7;
        hashCode = 31 * hashCode + (identifier == null ? 0 : identifier.hashCode());
        return hashCode;
    }
    
    /**
     * Null and empty input are invalid. Example with escaping, input "a""b" in quotes: both outer
     * quotes go, leaving a""b, the doubled quote is removed, leaving ab, and since no quote
     * remains it is valid; without escaping a""b still holds a quote and is invalid.
     */
    protected static boolean isValidIdentifier(String id, Boolean delimited, boolean escapeAllowed){
        if (id != null){
            if (delimited == null || delimited.booleanValue()){
                boolean startsWithDelimited = id.startsWith("\"");
                if (startsWithDelimited){
                    id = id.substring(1, id.length());
                }
                else if (delimited != null && delimited.booleanValue()){
                    return false;
                }
                if (id.endsWith("\"")){
                    id = id.substring(0, id.length() - 1);
                }
                else if (startsWithDelimited || (delimited != null && delimited.booleanValue())){
                    return false;
                }
                // Doubled quotes are removed here only to test for stray quotes; the kept
                // identifier collapses them to one quote instead, in stripDelimiters.
                if (startsWithDelimited && escapeAllowed)
                    id = id.replaceAll("([\"][\"])", "");
            }
            if (id.contains("\""))
                return false;
        }        
        return (id != null && id.length() > 0);
    }

    /**
     * Removes at most one leading and one trailing quote, then with escaping turns each doubled
     * quote into one, so "a""b" in quotes becomes a"b.
     */
    protected static String stripDelimiters(String id, boolean escapeAllowed){
        if (id != null){
            if (id.startsWith("\"")){
                id = id.substring(1, id.length());
            }
            if (id.endsWith("\"")){
                id = id.substring(0, id.length() - 1);
            }
            if (escapeAllowed)
                id = id.replaceAll("([\"][\"])", "\"");
        }        
        return id;
    }

    public static String delimit(String id){
        return delimit(id, false);
    }
    
    /**
     * Null and empty input come back unchanged. With escaping, each quote is doubled before
     * wrapping, so a"b becomes "a""b"; without it, text that already holds a quote is returned as
     * is, since wrapping it could not be read back.
     */
    public static String delimit(String id, boolean escapeAllowed){
        if (id != null && id.length() > 0){
            if (escapeAllowed)
                return "\"" + id.replaceAll("[\"]", "\"\"") + "\"";
            else if (!id.contains("\""))
                return "\"" + id + "\"";
        }
        return id;
    }
    
    private static boolean areEqual(Object obj1, Object obj2) {
        return obj1 == obj2 || (obj1 != null && obj2 != null && obj1.equals(obj2));
    }

    /**
     * Non-empty and every character is an uppercase letter (any script, per
     * Character.isUpperCase), a digit or an underscore, so EMP_1 passes while emp or MY JOB does
     * not; empty or null gives false.
     */
    public boolean isCleanIdentifier(){
        if (identifier != null && identifier.length() > 0){
            for (int i = 0; i < identifier.length(); i++){
                char c = identifier.charAt(i);
                if (Character.isUpperCase(c) || Character.isDigit(c) || c == '_')
                    continue;
                else
                    return false;
            }
            return true;
        }
        return false;
    }
    
    public boolean isValid(){
        return valid;
    }

    /**
     * TRUE always wraps in quotes; FALSE returns the bare normalized text; null wraps only a valid
     * name that is not clean. Example: the quoted input my job gives "my job" back, while MYJOB
     * comes back bare. An invalid name is never wrapped by default.
     */
    public String getId(Boolean delimited){
        if (delimited != null){
            if (delimited.booleanValue()){
                return delimit(identifier, escapeAllowed); 
            }
        }
        else if (valid && !isCleanIdentifier()){
            return delimit(identifier, escapeAllowed); 
        }
        return identifier;
    }
    
    public String getId(){
        return getId(null);
    }
}
