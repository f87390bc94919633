package oracle.dbtools.auth.realms;

/**
 * Provides access to realm constraints...
 *  
 * @see RealmConstraint 
 */
public interface RealmConstraints {
    
    /**
     * Supplies the corresponding realm constraint
     * 
     * @return the constraint, or <code>null</code>
     */
    RealmConstraint realm(String realm);

}
