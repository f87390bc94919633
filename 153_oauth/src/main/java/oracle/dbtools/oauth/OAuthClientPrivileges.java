package oracle.dbtools.oauth;

import javax.inject.Inject;

import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.security.HasPrivileges;
import oracle.dbtools.plugin.api.security.PrivilegeSet;
import oracle.dbtools.plugin.api.security.PrivilegeSets;
import oracle.dbtools.plugin.api.security.annotations.Privilege;

/**
 * The privilege the token endpoints require ({@link OAuthTokenEndpoint#CLIENT_APP_PRIVILEGE}): held by
 * a client application the client authenticator verified ({@link OAuthClientAuthenticatorBase#CLIENT_ROLE}).
 */
@Provides
public class OAuthClientPrivileges implements HasPrivileges {
    @Inject
    OAuthClientPrivileges(PrivilegeSets privilegeSets) {
        privileges = privilegeSets.builder().add(OAuthTokenEndpoint.CLIENT_APP_PRIVILEGE, OAuthClientAuthenticatorBase.CLIENT_ROLE).build();
    }

    @Override
    public Privilege privilege(String name) {
        return privileges.privilege(name);
    }

    private final PrivilegeSet privileges;
}
