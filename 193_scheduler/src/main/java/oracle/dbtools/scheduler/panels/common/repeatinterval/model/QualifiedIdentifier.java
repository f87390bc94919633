/*
 * Parses and rebuilds a dotted schema-qualified name of up to three parts, user, object and
 * sub-object, each held as an IdentifierImpl. Parsing finds each dot that lies outside double
 * quotes, so a quoted part may hold dots. getId rejoins the parts, leaving out any part that is
 * null together with its dot, and lets each part decide on its own quoting. Equality, hashing and
 * ordering look only at the user and object parts.
 */
package oracle.dbtools.scheduler.panels.common.repeatinterval.model;

public class QualifiedIdentifier implements Comparable<QualifiedIdentifier>, Identifier{
    protected final String orig;
    protected final IdentifierImpl userName;
    protected final IdentifierImpl objectName;
    protected final IdentifierImpl subObjectName;
    
    public QualifiedIdentifier(String userName, String objectName){
        this(userName, objectName, null);
    }

    /**
     * Each part is parsed with quotes optional and no escape handling; orig is then set to the
     * rejoined form, so toString gives normalized text, not what the caller passed.
     */
    public QualifiedIdentifier(String userName, String objectName, String subObjectName){
        this.userName = new IdentifierImpl(userName);
        this.objectName = new IdentifierImpl(objectName);
        this.subObjectName = new IdentifierImpl(subObjectName);
        orig = getId();
    }

    public QualifiedIdentifier(String id){
        this(id, false);
    }
    
    /**
     * Example SCOTT.MY_SCHED: the first free dot is at 5, so the user is SCOTT and the rest,
     * MY_SCHED, has no dot, so it becomes the whole object name and the sub-object is null. For
     * A.B.C the sub-object is C; for A.B.C.D it is still C and D is dropped. With no dot at all
     * the user part is null. The parts themselves are always built without escape handling.
     */
    public QualifiedIdentifier(String id, boolean escapeAllowed){
        orig = id;
        int pos = getFullStopIndex(id, escapeAllowed);
        userName = new IdentifierImpl(pos != -1 ? getPreceedingId(id, pos) : null);
        if (pos != -1){
            id = getIdRemainder(id, pos);
            pos = getFullStopIndex(id, escapeAllowed);
        }
        objectName = new IdentifierImpl(getPreceedingId(id, pos));
        String subId = getIdRemainder(id, pos);
        
        pos = getFullStopIndex(subId, escapeAllowed);
        subObjectName = new IdentifierImpl(getPreceedingId(subId, pos));
    }
    
    /**
     * Returns the index of the first dot that lies outside a quoted run, or -1 if none or for
     * null. Each quote flips the in-quote state, so a doubled quote inside a quoted part flips it
     * twice and the part stays quoted.
     */
    protected int getFullStopIndex(String id, boolean escapeAllowed){
        if (id != null){
            int len = id.length();
            boolean inQuoteId = false;
            int lastQuoteIndex = -2;
            for (int i = 0; i < len; i++){
                switch (id.charAt(i)){
                    case '.':
                        if (!inQuoteId){
                            return i;
                        }
                        break;
                    case '"':
                        inQuoteId = !inQuoteId;
                        if (!inQuoteId){
                            if (escapeAllowed && lastQuoteIndex == i - 1){
                                lastQuoteIndex = -2;
                                inQuoteId = !inQuoteId;                                    
                            }
                            else{
                                lastQuoteIndex = i;
                            }
                        }
                        break;
                }
            }
        }
        return -1;        
    }

    /**
     * With no dot (pos -1) the whole text is returned trimmed. A dot at index 0 yields an empty
     * part, so .X gives an empty user name, not null.
     */
    protected String getPreceedingId(String id, int pos){
        if (id != null && pos >= 0){
            if (pos == 0)
                return "";
            else if (pos < id.length())
                return id.substring(0, pos).trim();
            else 
                return null;
        }        
        return id != null ? id.trim() : id;
    }

    /**
     * A trailing dot yields an empty remainder, so A. gives an empty, invalid object name; no dot
     * yields null.
     */
    protected String getIdRemainder(String id, int pos){
        if (id != null && pos >= 0){
            if (pos + 1 == id.length())
                return "";
            else if (pos + 1 < id.length()) 
                return id.substring(pos + 1, id.length());
            else 
                return null;
        }        
        return null;
    }

    public String toString(){
        return orig;
    }
    
    /**
     * The sub-object part takes no part in equality or hashCode, so A.B.C equals A.B.D.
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
            QualifiedIdentifier that = (QualifiedIdentifier)obj;
            return (areEqual(this.userName, that.userName) && areEqual(this.objectName, that.objectName));
        }
    }

    /**
     * Orders by user part, then object part, each by its normalized text; the sub-object is
     * ignored here too, in line with equals.
     */
    public int compareTo(QualifiedIdentifier id) {
        int retVal = 0;
        if (this != id){
            if (userName == id.userName){
                retVal = 0;
            } 
            else if (userName == null && id.userName != null){
                retVal = -1;
            } 
            else if (userName != null && id.userName == null){
                retVal = 1;
            } 
            else {
                retVal = userName.compareTo(id.userName);
            }
            if (retVal == 0){
                if (objectName == id.objectName){
                    retVal = 0;
                } 
                else if (objectName == null && id.objectName != null){
                    retVal = -1;
                } 
                else if (objectName != null && id.objectName == null){
                    retVal = 1;
                } 
                else {
                    retVal = objectName.compareTo(id.objectName);
                }
            }
        }
        return retVal;
    }
    
    public int hashCode() {
        int hashCode = 7;
        hashCode = 31 * hashCode + (userName == null ? 0 : userName.hashCode());
        hashCode = 31 * hashCode + (objectName == null ? 0 : objectName.hashCode());
        return hashCode;
    }

    /**
     * Each plain getter returns the part as originally typed, so it keeps any quotes and is null
     * for a missing part.
     */
    public String getUserName(){
        return userName.toString();
    }
    public String getObjectName(){
        return objectName.toString();
    }
    public String getSubObjectName(){
        return subObjectName.toString();
    }
    public Identifier getUserNameId(){
        return userName;
    }
    public Identifier getObjectNameId(){
        return objectName;
    }
    public Identifier getSubObjectNameId(){
        return subObjectName;
    }

    /**
     * Example: the parsed input SCOTT."my sched" gives SCOTT."my sched" for null, since only the
     * second part is not clean; TRUE quotes both parts and FALSE gives SCOTT.my sched. A null user
     * or sub-object is left out with its dot.
     */
    public String getId(Boolean delimited){
        String userNameFinal = userName.getId(delimited);
        String objectNameFinal = objectName.getId(delimited);
        String subObjectNameFinal = subObjectName.getId(delimited);
        return (userNameFinal != null ? userNameFinal + "." : "") 
            + (objectNameFinal != null ? objectNameFinal : "")
            + (subObjectNameFinal != null ? "." + subObjectNameFinal : "");
    }

    public String getId(){
        return getId(null);
    }

    protected static boolean areEqual(Object obj1, Object obj2) {
        return obj1 == obj2 || (obj1 != null && obj2 != null && obj1.equals(obj2));
    }
}
