package oracle.dbtools.auth.realms;

import oracle.dbtools.plugin.api.security.AuthenticationChallenge;
import oracle.dbtools.plugin.api.security.annotations.Realm;

/**
 * Properties of a realm challenge...
 *  
 * @see Realms 
 */
public interface RealmConstraint {
    
    /**
     * The realm this constraint applies to.
     */
    Realm realm();
    
    /**
     * Challenges to present for the realm, in order.
     */
    AuthenticationChallenge[] challenges();

}
