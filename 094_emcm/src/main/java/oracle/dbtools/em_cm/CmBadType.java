/*
 * Checked exception carrying a message; getMessage returns the one it was constructed with.
 */
package oracle.dbtools.em_cm;

public class CmBadType extends Exception {
    private static final long serialVersionUID = 1L;
    public CmBadType(String msg) {
        super(msg);
    }
    public String getMessage(){        
        return super.getMessage();    
    }
}
