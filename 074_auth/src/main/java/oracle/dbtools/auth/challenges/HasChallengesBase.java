package oracle.dbtools.auth.challenges;

import oracle.dbtools.auth.artifacts.HasArtifactsBase;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.security.annotations.Challenge;

/**
 * Base class for HasChallenges classes.
 * <p>
 * Provides support for retrieving challenges by name.
 * </p>
 * 
 *
 */
public abstract class HasChallengesBase extends HasArtifactsBase<Challenge> implements HasChallenges {
    protected HasChallengesBase(final Log log) {
        super(log);
    }
    
    @Override
    public Challenge challenge(String name) {
        return artifact(name);
    }

    @Override
    protected String name(Challenge challenge) {
        return challenge.name();
    }
}
