package oracle.dbtools.oauth;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

/**
 * A client application registered for OAuth, as its row of {@code user_ords_clients} reads, with the
 * scopes (the client's privileges) it asks for.
 */
public class OAuthClient {
    OAuthProviderImpl.AuthFlow authFlow;
    String clientId;
    BigDecimal dbId;
    String email;
    boolean hasLogo;
    String name;
    String redirectUri;
    OAuthProviderImpl.ResponseType responseType;
    Set<Scope> scopes = new HashSet<Scope>();
    String secret;
    String supportUri;

    @Override
    public String toString() {
        return "OAuthClient(" + clientId + ", " + name + ", " + authFlow + ")";
    }
}
