/*
 * Resolves named authentication challenges and turns their annotation form into runtime challenge
 * objects. A lookup by name asks each injected HasChallenges provider in turn and keeps the first
 * non-null answer. The resulting Challenge can then be passed to challenge(Challenge), which
 * builds an AuthenticationChallenge for its scheme with one translatable parameter per declared
 * parameter.
 */
package oracle.dbtools.auth.challenges;

import javax.inject.Inject;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.Translatable;
import oracle.dbtools.plugin.api.i18n.annotations.TranslatableText;
import oracle.dbtools.plugin.api.security.AuthenticationChallenge;
import oracle.dbtools.plugin.api.security.annotations.Challenge;
import oracle.dbtools.plugin.api.security.annotations.ChallengeParameter;

@Provides
public class ChallengesProvider implements Challenges {
  
  private final Iterable<HasChallenges> providers;
    
  @Inject
  public ChallengesProvider(final Iterable<HasChallenges> providers) {
    super();
    this.providers = providers;
  }
  
  @Override
  public AuthenticationChallenge.Builder builder(String scheme) {
    return AuthenticationChallengeImpl.builder(scheme);
  }
  
  @Override
  public AuthenticationChallenge challenge(Challenge challenge) {
    AuthenticationChallenge authenticationChallenge;
    final AuthenticationChallenge.Builder builder = 
      AuthenticationChallengeImpl.builder(challenge.scheme());
    // Parameters are added in the order the annotation declares them, and each value becomes a
    // translatable message built from the text's type, id and arguments.
    for (ChallengeParameter parameter: challenge.parameters()) {
      TranslatableText text = parameter.value();
      Translatable value = 
        new TranslatableMessage(
          text.type(), 
          text.id(), 
          null, 
          (Object [])text.arguments());
      builder.parameter(
        parameter.name(), 
        value
      );
    }
    authenticationChallenge = 
      builder.build();
    return authenticationChallenge;
  }
  
  @Override
  public Challenge challenge(String name) {
    Challenge artifact = null;
    // Providers are asked in iteration order and the loop stops at the first match, so an earlier
    // provider shadows later ones for the same name; null is returned when none knows the name.
    for (final HasChallenges provider: providers) {
      artifact = provider.challenge(name);
      if (artifact != null) {
        break;
      }
    }
    return artifact;
  }
}
