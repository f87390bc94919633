package oracle.dbtools.auth.sessions;

/**
 * Issues the tokens of a new session, each with its kind's configured lifetime.
 */
public interface SecurityTokens {
	HasSecurityTokens tokens();
}
