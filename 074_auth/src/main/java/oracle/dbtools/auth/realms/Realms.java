package oracle.dbtools.auth.realms;

import oracle.dbtools.plugin.api.security.annotations.Realm;

/**
 * Supplies realm implementations...
 *  
 * @see Realm
 * @see Realms
 */
public interface Realms {
    
    /**
     * Returns the named realm, or null when unknown.
     */
    Realm realm(String realm);
    
}
