/*
 * Describes one database element by a mapped id fixed at construction plus host and instance
 * names, which start as empty strings and can be replaced later; getTheFullyQualifiedName joins
 * the two names as host.instance.
 */
package oracle.dbtools.raptor.timesten.performancemonitor.data;

public class DatabaseElementInfo {
    private final int theMappedElementId;
    private String    theHostName;
    private String    theInstanceName;
    
    public DatabaseElementInfo(int Id) {
        theMappedElementId = Id;
        setTheHostName("");
        setTheInstanceName("");
    }

    public String getTheHostName() {
        return theHostName;
    }

    public void setTheHostName(String theHostName) {
        this.theHostName = theHostName;
    }

    public String getTheInstanceName() {
        return theInstanceName;
    }

    public void setTheInstanceName(String theInstanceName) {
        this.theInstanceName = theInstanceName;
    }

    public int getTheMappedElementId() {
        return theMappedElementId;
    }
    public String getTheFullyQualifiedName () {
        // A null name shows up here as the text null, through Java string concatenation.
        return theHostName + "." + theInstanceName;
    }
    public static void main(String[] args) {
    }

}
