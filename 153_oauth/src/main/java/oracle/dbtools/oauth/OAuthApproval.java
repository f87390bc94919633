package oracle.dbtools.oauth;

import java.math.BigDecimal;

/**
 * A user's approval of a client, as {@code user_ords_approvals} reads: its status (null where there
 * is none yet), its id and the user; a pending approval's id where one was made for it.
 */
public class OAuthApproval {
    public OAuthApproval(OAuthProviderImpl.Status status, BigDecimal id, String username) {
        this.status = status;
        this.id = id;
        this.username = username;
    }

    public BigDecimal getId() {
        return id;
    }

    public BigDecimal getPendingId() {
        return pendingId;
    }

    public OAuthProviderImpl.Status getStatus() {
        return status;
    }

    public String getUsername() {
        return username;
    }

    public void setPendingId(BigDecimal pendingId) {
        this.pendingId = pendingId;
    }

    @Override
    public String toString() {
        return "OAuthApproval(" + id + ", " + status + ", " + username + ")";
    }

    final OAuthProviderImpl.Status status;
    private final BigDecimal id;
    private final String username;
    private BigDecimal pendingId;
}
