/*
 * Issues a set of three security tokens, first-party, third-party and refresh, that share one
 * creation time. Each token has its own random identifier and a lifetime fixed per kind. Lifetimes
 * in seconds are read from configuration once at construction into a map that token() consults,
 * and each defaults to 3600 when its key is absent. tokens() is the entry point and wraps the
 * three tokens in a NodeSecurityTokenSet. A nested token type keeps kind, creation time and
 * duration inside a CryptoMessage payload under short keys and parses them back when asked.
 */
package oracle.dbtools.auth.sessions.node;

import java.util.Map;

import javax.inject.Inject;

import oracle.dbtools.auth.crypto.CryptoMessage;
import oracle.dbtools.auth.crypto.CryptoMessages;
import oracle.dbtools.auth.sessions.HasSecurityTokens;
import oracle.dbtools.auth.sessions.SecurityToken;
import oracle.dbtools.auth.sessions.SecurityToken.Kind;
import oracle.dbtools.auth.sessions.SecurityTokens;
import oracle.dbtools.rest.utils.version.CharSequenceMixin;
import oracle.dbtools.common.util.Identifiers;
import oracle.dbtools.common.util.Maps;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.di.annotations.Provides;

@Provides
public class NodeSecurityTokens implements SecurityTokens {

	/**
	 * Holds the lifetime in seconds for each kind. The constructor fills all three kinds, so the
	 * unboxing lookup in token() always finds a value.
	 */
	private final Map<Kind, Long> lifetimes;
			
	@Inject
	NodeSecurityTokens(Configuration conf) {
		super();
		
        final Maps.Builder<Kind, Long> lifetimes = Maps.builder();
        // The keys are security.tookens.lifetime. followed by firstParty, thirdParty or refresh,
        // and each defaults to 3600 seconds, which is one hour.
        lifetimes.add(Kind.FIRST_PARTY, lifetime(conf, FIRST_PARTY_LIFETIME, 3600L));
        lifetimes.add(Kind.THIRD_PARTY, lifetime(conf, THIRD_PARTY_LIFETIME, 3600L));
        lifetimes.add(Kind.REFRESH, lifetime(conf, REFRESH_LIFETIME, 3600L));

        this.lifetimes = lifetimes.build();
    }

	@Override
	public HasSecurityTokens tokens() {
        // The time is read once so that all three tokens report the same creation time in
        // milliseconds.
        final long created = System.currentTimeMillis();

		final SecurityToken firstPartyToken = token(Kind.FIRST_PARTY, created);
		final SecurityToken thirdPartyToken = token(Kind.THIRD_PARTY, created);
		final SecurityToken refreshToken = token(Kind.REFRESH, created);

		return new NodeSecurityTokenSet(firstPartyToken, thirdPartyToken, refreshToken);
    }
	
	private SecurityToken token(Kind kind, long created) {
		// A separate random identifier per token keeps the three tokens in a set distinct even
		// though they share the same creation time.
		final String id = Identifiers.randomIdentifier();
		final long lifetime = lifetimes.get(kind);
		
		return new NodeSecurityToken(kind, id, created, lifetime);
	}
	
    /**
     * A configured value must parse as a long count of seconds, so 7200 gives two-hour tokens.
     * Text such as 1h throws NumberFormatException and so aborts construction.
     */
    private long lifetime(Configuration conf, String name, long defaultLifetime) {
        long secondsDuration = defaultLifetime;
        final String text = conf.get(name);
        if (text != null) {
            secondsDuration = Long.parseLong(text);
        }
        
        return secondsDuration;
    }
    
    /**
     * Keeps its state in a CryptoMessage payload rather than in Java fields, so each getter reads
     * a string back from the payload and parses it.
     */
    private static final class SecurityTokenImpl extends CharSequenceMixin
    implements SecurityToken {
    	
        private final CryptoMessage msg;
        
        SecurityTokenImpl(CryptoMessages crypto, Kind kind, long created, long duration) {
            // Every value is stored as a string; for example kind REFRESH, created 5000 and
            // duration 3600 become k=REFRESH, c=5000 and d=3600.
            msg = crypto.builder()
                .add(KIND, kind.name())
                .add(CREATED, Long.toString(created))
                .add(DURATION, Long.toString(duration))
                .build();
        }
        
        @Override
        public long created() {
            return longValue(CREATED);
        }

        @Override
        public long duration() {
            return longValue(DURATION);
        }
        
        @Override
        public Kind kind() {
            final String name = value(KIND);
            // Kind.valueOf throws IllegalArgumentException if the stored name matches no Kind, and
            // NullPointerException if the key is absent.
            return Kind.valueOf(name);
        }
        
        @Override
        public String toString() {
            final StringBuilder builder = new StringBuilder();
            builder.append("SecurityTokenImpl [msg=");
            builder.append(msg);
            builder.append("]");
            
            return builder.toString();
        }
        
        private long longValue(String name) {
            // Converts the payload string to a Long through PrimitiveTypes, and the result is then
            // unboxed to a long.
            return PrimitiveTypes.valueOf(value(name), Long.class);
        }
        
        private String value(String name) {
            return this.msg.payload().get(name);
        }

        /**
         * These are the payload keys, so changing them stops reading of messages built with the
         * old keys.
         */
        private static final String CREATED = "c";
        private static final String DURATION = "d";
        private static final String KIND = "k";
        
    }
    
    private static final String _LIFETIME = "security.tookens.lifetime.";
    private static final String FIRST_PARTY_LIFETIME = _LIFETIME + "firstParty";
    private static final String OAUTH_TOKEN_LIFETIME = "security.oauth.tokenLifetime";
    private static final String REFRESH_LIFETIME = _LIFETIME + "refresh";
    private static final String THIRD_PARTY_LIFETIME = _LIFETIME + "thirdParty";
	
}
