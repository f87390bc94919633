/*
 * Supplies the built-in challenge for HTTP basic authentication. Only the exact, case-sensitive
 * name "Basic" yields the shared annotation instance, whose name and scheme are both "Basic"; any
 * other name yields null, so ChallengesProvider keeps searching.
 */
package oracle.dbtools.auth.challenges;

import oracle.dbtools.plugin.api.di.Annotations;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.security.annotations.Challenge;

/**
 * Common HTTP basic authentication challenges.
 * <p>
 * The HTTP basic authentication challenge.
 * </p>
 * 
 *
 */
@Provides
public class HttpBasicChallenge implements HasChallenges {
    @Override
    public Challenge challenge(String name) {
        if ("Basic".equals(name)) {
            return BASIC;
        }
        return null;
    }
    
    private static final Challenge BASIC = 
        Annotations.INSTANCE.create(Challenge.class)
        .property("name", "Basic")
        .property("scheme", "Basic")
        .build();
}
