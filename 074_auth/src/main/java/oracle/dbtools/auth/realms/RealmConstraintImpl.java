/*
 * Pairs a realm with the challenges that apply to it. The array is stored and returned exactly as
 * passed, and no copy is made.
 */
package oracle.dbtools.auth.realms;

import java.util.Arrays;

import oracle.dbtools.plugin.api.security.AuthenticationChallenge;
import oracle.dbtools.plugin.api.security.annotations.Realm;

class RealmConstraintImpl implements RealmConstraint {

    private final AuthenticationChallenge[] challenges;
    private final Realm realm;
    
    /**
     * Because of varargs, callers may pass no challenges at all; the default constraint in
     * RealmConstraintsProvider does this and gets an empty array.
     */
    RealmConstraintImpl(Realm realm, AuthenticationChallenge... challenges) {
        this.realm = realm;
        this.challenges = challenges;
    }
    
    @Override
    public AuthenticationChallenge[] challenges() {
        return challenges;
    }
    
    @Override
    public Realm realm() {
        return realm;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("RealmConstraintImpl [realm=");
        builder.append(realm);
        builder.append(", challenges=");
        // Arrays.toString is used because an array's own toString prints only its type and hash
        // code.
        builder.append(Arrays.toString(challenges));
        builder.append("]");
        
        return builder.toString();
    }
    
}
