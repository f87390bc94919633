/*
 * Builds the constraint for a named realm. It first looks the realm up through Realms, then
 * resolves each challenge name the realm lists through Challenges into an AuthenticationChallenge.
 * Each resolved challenge is given a realm parameter holding the realm's name unless it already
 * has one. An unknown realm yields null, while a single unknown challenge name aborts the whole
 * lookup with an IllegalArgumentException.
 */
package oracle.dbtools.auth.realms;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import oracle.dbtools.auth.challenges.Challenges;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.security.AuthenticationChallenge;
import oracle.dbtools.plugin.api.security.annotations.Challenge;
import oracle.dbtools.plugin.api.security.annotations.Realm;

@Provides(HasRealmConstraints.class) // a source of realm constraints; RealmConstraintsProvider is the RealmConstraints
public class AllRealmConstraints implements HasRealmConstraints {
    
    private final Challenges challenges;

    private final Realms realms;
    
    @Inject
    AllRealmConstraints(Challenges challenges, Realms realms) {
        super();
        this.challenges = challenges;
        this.realms = realms;
    }
    
    @Override
    public RealmConstraint realm(String realm) {
        RealmConstraint constraint;
        
        Realm impl = realms.realm(realm);
        // A null realm means no source knows the name, so null is returned and the caller can try
        // another constraint source.
        if (impl != null) {
            final List<AuthenticationChallenge> list = new ArrayList<AuthenticationChallenge>();
            // Challenges are collected in the order the realm lists them.
            for (final String challenge : impl.challenges()) {
                Challenge challengeImpl = this.challenges.challenge(challenge);
                if (challengeImpl != null) {
                    // The name lookup gives the Challenge annotation, and this second lookup turns
                    // that annotation into the challenge object that is used.
                    AuthenticationChallenge c = this.challenges.challenge(challengeImpl);
                    AuthenticationChallenge withRealm = addRealm(impl, c);
                    list.add(withRealm);
                }
                else {
                    // The exception message is just the challenge name that could not be resolved.
                    throw new IllegalArgumentException(challenge);
                }
            }
            // A realm that lists no challenges still gets a constraint, holding an empty array.
            constraint = new RealmConstraintImpl(impl, list.toArray(new AuthenticationChallenge[list.size()]));
        }
        else {
            constraint = null;
        }
        
        return constraint;
    }
    
    /**
     * Returns c unchanged if a parameter key exactly equal to realm already exists; otherwise it
     * rebuilds c through modify() with realm set to the realm's name. For example, a challenge for
     * realm hr without that key gains realm=hr.
     */
    private AuthenticationChallenge addRealm(Realm impl, AuthenticationChallenge c) {
        boolean addRealm = true;
        for (final String key : c.parameters().keySet()) {
            if ("realm".equals(key)) {
                addRealm = false;
                break;
            }
        }
        
        if (addRealm) {
            final AuthenticationChallenge.Builder b = c.modify();
            b.parameter("realm", impl.name());
            c = b.build();
        }
        
        return c;
    }

}
