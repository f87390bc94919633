/*
 * Applies the signed-in user's allow or deny decision to a pending approval. doPost parses
 * pending_id, decision and state, asks the provider for the client behind that pending id, and
 * asks it to move the approval from PENDING to the new status. An approved result goes to
 * setBearerTokenAndRedirect; any other outcome fails as an OAuthException, redirected the same way
 * as on the approval request page.
 */
package oracle.dbtools.oauth;

import java.io.IOException;
import java.math.BigDecimal;

import javax.inject.Inject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.auth.RoleBasedPrincipal;
import oracle.dbtools.common.util.FormFields;
import oracle.dbtools.common.util.MissingFormFieldException;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.http.annotations.RequiresPrivilege;

/**
 * Handle the end user's decision on a pending approval
 */
@Provides
@Dispatches(@PathTemplate(value = "/oauth/approve"))
@RequiresPrivilege(OAuthApprovalRequest.APPROVAL_PRIVILEGE)
public class OAuthApprovalResponse extends HttpServlet {

  private static final long  serialVersionUID         = 6232535122401096542L;

  private final OAuthProvider provider;

  @Inject
  public OAuthApprovalResponse(OAuthProvider provider) {
    super();
    this.provider = provider;
  }

  @Override
  protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    // The update expects the approval to still be PENDING; the decision defaults to DENIED, and
    // only allow_access, in any letter case, switches it to APPROVED.
    OAuthProviderImpl.Status expectedStatus = OAuthProviderImpl.Status.PENDING;
    OAuthProviderImpl.Status newStatus = OAuthProviderImpl.Status.DENIED;

    String reqPrincipal = req.getRemoteUser();
    OAuthClient client = null;
    String state = null;
    try {
      FormFields fields = new FormFields(req);

      String pendingId = fields.getRequiredField("pending_id");
      String decision = fields.getRequiredField("decision");
      state = fields.getRequiredField("state");

      if ("allow_access".equalsIgnoreCase(decision)) {
        newStatus = OAuthProviderImpl.Status.APPROVED;
      }

      // Commas are stripped before parsing, so 1,234 becomes 1234; any other non-numeric text is
      // reported as an invalid pending_id.
      BigDecimal reqPendingId;
      try {
        reqPendingId = valueOf(pendingId);
      } catch (NumberFormatException n) {
        throw OAuthException.invalidRequest("pending_id");
      }
      OAuthApproval approval;
      client = provider.getClientFromPending(reqPendingId, reqPrincipal);

      approval = provider.updatePendingApproval(client, reqPendingId, reqPrincipal, newStatus, expectedStatus);

      // A null client is reported against pending_id and a null approval against decision; a
      // stored status other than APPROVED is rejected as an unauthorized client.
      if (client == null) {
        throw OAuthException.invalidRequest("pending_id");
      }
      if (approval == null) {
        throw OAuthException.invalidRequest("decision");
      }
      if (!(approval.getStatus() == OAuthProviderImpl.Status.APPROVED)) {
        throw OAuthException.unauthorizedClient();
      }
      provider.setBearerTokenAndRedirect(req, approval, client, (RoleBasedPrincipal)req.getUserPrincipal());
    } catch (OAuthException e) {
      if (client != null) {
        throw e.redirect(client.responseType == OAuthProviderImpl.ResponseType.TOKEN, client.redirectUri, state);
      }
      throw e.redirect(false, null, state);
    } catch (MissingFormFieldException f) {
      throw OAuthException.invalidRequest(f, f.missingField()).redirect(false, null, state);
    }
  }

  private BigDecimal valueOf(String text) {
    return new BigDecimal(text.replace(",", ""));
  }
}
