package oracle.dbtools.oauth;

import javax.inject.Inject;

import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.security.HasPrivileges;
import oracle.dbtools.plugin.api.security.PrivilegeSet;
import oracle.dbtools.plugin.api.security.PrivilegeSets;
import oracle.dbtools.plugin.api.security.annotations.Privilege;

/**
 * The privilege the token endpoints require ({@link OAuthTokenEndpoint#CLIENT_APP_PRIVILEGE}): held by
 * a client application the client authenticator verified ({@link OAuthClientAuthenticatorBase#CLIENT_ROLE});
 * and the one the approval pages require ({@link OAuthApprovalRequest#APPROVAL_PRIVILEGE}): held by a
 * signed-in user in the role {@link #APPROVAL_ROLE} (e.g. mapped to the user's roles in the role mappings).
 */
@Provides
public class OAuthClientPrivileges implements HasPrivileges {
    @Inject
    OAuthClientPrivileges(PrivilegeSets privilegeSets) {
        privileges = privilegeSets.builder().add(OAuthTokenEndpoint.CLIENT_APP_PRIVILEGE, OAuthClientAuthenticatorBase.CLIENT_ROLE)
                .add(OAuthApprovalRequest.APPROVAL_PRIVILEGE, APPROVAL_ROLE).build();
    }

    @Override
    public Privilege privilege(String name) {
        return privileges.privilege(name);
    }

    /** The role of a user who may approve a client's access (the authorization code and implicit flows). */
    public static final String APPROVAL_ROLE = "OAuth Client Approver";

    private final PrivilegeSet privileges;
}
