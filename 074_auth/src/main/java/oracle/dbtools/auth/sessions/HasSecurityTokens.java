package oracle.dbtools.auth.sessions;

/**
 * The tokens issued together for one session, one of each kind.
 */
public interface HasSecurityTokens {
	SecurityToken token(SecurityToken.Kind kind);
}
