package oracle.dbtools.auth.challenges;

import oracle.dbtools.plugin.api.security.annotations.Challenge;

/**
 * Contract for HasChallenges.
 * <p>
 * Retrieves challenge information by name.
 * </p>
 */
public interface HasChallenges {
  /**
   * Returns null when this source has no challenge with the given name.
   */
  Challenge challenge(String name);
}
