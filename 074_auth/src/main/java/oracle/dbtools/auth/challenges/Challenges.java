package oracle.dbtools.auth.challenges;

import oracle.dbtools.plugin.api.security.AuthenticationChallenge;
import oracle.dbtools.plugin.api.security.annotations.Challenge;

/**
 * Challenges for authentication.
 * <p>
 * Provides challenge information in the event that authentication fails.
 * Calling to {@link #challenge(String)} allows consumers to retrieve challenge
 * information by name. Challenge names are typically based on HTTP 
 * authentication section headers. E.g. "Basic", or "OAuth".
 * </p>
 * An example that covers HTTP basic authentication can be found {@link HttpBasicChallenge}.
 * 
 *
 */
public interface Challenges {
    /**
     * Shared placeholder used where no challenge applies; it comes from
     * AuthenticationChallengeImpl.noChallenge().
     */
    AuthenticationChallenge NO_CHALLENGE = AuthenticationChallengeImpl.noChallenge();
    /**
     * Looks up challenge metadata by name, such as "Basic"; the implementation returns null when
     * no source knows the name.
     */
    Challenge challenge(String name);
    AuthenticationChallenge.Builder builder(String scheme);
    /**
     * Converts challenge metadata into a built challenge, one parameter per declared parameter.
     */
    AuthenticationChallenge challenge(Challenge challenge);
}
