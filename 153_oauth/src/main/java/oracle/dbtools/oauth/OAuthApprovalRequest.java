/*
 * Serves the OAuth authorization endpoint for a signed-in user holding the approvals privilege.
 * doGet reads response_type, client_id and state, has the provider verify the client, and requires
 * the user to be authorized for the client's scopes. It then reuses a pending approval matched by
 * state and user, or consults the user's stored approval for the client: it creates a pending one,
 * rejects a denied one or hands an approved one to the provider. After committing the injected
 * connection it renders a localized consent page from two templates, and failures travel as
 * OAuthException turned into redirects.
 */
package oracle.dbtools.oauth;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.inject.Inject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.auth.RoleBasedPrincipal;
import oracle.dbtools.common.locale.Localization;
import oracle.dbtools.common.reflect.ClassLoaderResources;
import oracle.dbtools.common.resources.Resource;
import oracle.dbtools.common.resources.Resources;
import oracle.dbtools.common.resources.ResourcesContainer;
import oracle.dbtools.common.util.Arrays;
import oracle.dbtools.common.util.FormFields;
import oracle.dbtools.common.util.MissingFormFieldException;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.http.auth.CrossSiteRequestForgery;
import oracle.dbtools.http.resources.HttpResources;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.http.annotations.RequiresPrivilege;
import oracle.dbtools.plugin.api.io.IOStreams;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.routes.PathTemplates;

/**
 * Provide an approval request response
 */
@Provides
@Dispatches(@PathTemplate(value = "/oauth/auth"))
@RequiresPrivilege(OAuthApprovalRequest.APPROVAL_PRIVILEGE)
public class OAuthApprovalRequest extends HttpServlet {

  private static final long  serialVersionUID         = 2251703901503075991L;
  /**
   * The privilege for the auto approval admin.
   */
  static final String APPROVAL_PRIVILEGE  = "oracle.dbtools.oauth.admin.approvals";

  /**
   * Injected connection whose transaction doGet commits after the provider's approval lookups and
   * inserts, before any page is written.
   */
  private final Connection   conn;
  private final Resources    localResources;
  private final Log  LOG;
  private final OAuthProvider provider;

  /**
   * Relative URLs placed into the page as iconURL; the default image is used unless the client has
   * a logo and a positive database id, which is appended to the icon base.
   */
  private final String RELATIVE_DEFAULT_ICON_URL = "../oauth/images/ords.png";
  private final String RELATIVE_ICON_BASE_URL    = "../oauth/user/clients/icons/";

  private final String APPROVE_TEMPLATE          = "/templates/approve.html";
  private final String SCOPES_TEMPLATE           = "/templates/scope.html";

  @Inject
  public OAuthApprovalRequest(Connection conn, ClassLoaderResources classLoaderResources, HttpResources httpResources,
      PathTemplates pathTemplates, IOStreams streams, Log log, OAuthProvider provider) {
    super();
    this.conn = conn;
    Resources resources = ResourcesContainer.builder(classLoaderResources)
        .base("oauth-content/")
        .build();
    LOG = log;
    this.provider = provider;
    localResources = resources;
  }

  @Override
  protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    // Held outside the try so the catch blocks can still redirect with the client's response type,
    // redirect URI and state once they are known.
    OAuthClient client = null;
    String state = null;
    try {
      FormFields fields = new FormFields(req);

      String responseType = fields.getRequiredField("response_type");
      String clientId = fields.getRequiredField("client_id");
      state = fields.getRequiredField("state");

      // A null result from the provider is reported as an invalid client_id request.
      client = provider.verifyAndGetClient(responseType, clientId);
      if (client == null) {
        throw OAuthException.invalidRequest("client_id");
      }
      if (!authorizeScopes(req, client.scopes)) {
        if (LOG.isLoggable(Level.FINE)) {
          LOG.fine("Principal is not authorized to access the scopes the client requires");
        }
        throw OAuthException.accessDenied();
      }

      // A non-empty state first looks for a pending approval already recorded for that state and
      // user; when one is found, no new approval is created or looked up.
      BigDecimal pendingId = null;
      if (!NullOrEmpty.nullOrEmpty(state)) {
        pendingId = provider.checkForExistingPendingApproval(state, req.getRemoteUser());
      }
      if (pendingId == null) {
        OAuthApproval approval = provider.checkForExistingApproval(req.getRemoteUser(), client);
        OAuthProviderImpl.Status status = approval.getStatus();
        // No stored decision for this user and client: record a new PENDING approval keyed by
        // state and use its pending id.
        if (status == null) {
          pendingId = provider.createApproval(state, req.getRemoteUser(), client, OAuthProviderImpl.Status.PENDING).getPendingId();
          if (LOG.isLoggable(Level.FINE)) {
            LOG.fine("New pending approval: " + req);
          }
        } else {
          switch (status) {
            case PENDING:
              // An existing pending approval gets a new pending entry for this state, linked to
              // the approval's id.
              if (!NullOrEmpty.nullOrEmpty(state)) {
                pendingId = provider.createPendingApproval(state, req.getRemoteUser(), approval.getId());
              }
              break;
            case DENIED:
              if (LOG.isLoggable(Level.FINE)) {
                LOG.fine("Previously denied: " + req);
              }
              throw OAuthException.accessDenied();
            case APPROVED:
              if (LOG.isLoggable(Level.FINE)) {
                LOG.fine("Previously approved: " + req);
              }
              // A prior approval passes the request, approval, client and principal to the
              // provider's setBearerTokenAndRedirect.
              provider.setBearerTokenAndRedirect(req, approval, client, (RoleBasedPrincipal)req.getUserPrincipal());
          }
        }
      }
      // Commits the provider's work on the shared connection before rendering; a failed commit is
      // logged and becomes a server error OAuthException.
      try {
        conn.commit();
      } catch (SQLException e) {
        LOG.warning("Failed to commit transaction for OAuth Request");
        throw OAuthException.serverError(e);
      }
      buildPendingRequestResponse(client, pendingId, req, resp);
      return;
    } catch (OAuthException e) {
      // With a known client the error redirect uses its redirect URI, and the boolean passed is
      // true only for the TOKEN response type; otherwise no redirect URI is given.
      if (client != null) {
        throw e.redirect(client.responseType == OAuthProviderImpl.ResponseType.TOKEN, client.redirectUri, state);
      }
      throw e.redirect(false, null, state);
    } catch (MissingFormFieldException f) {
      // Required fields are read before the client is looked up, so a missing one is redirected
      // without client details.
      throw OAuthException.invalidRequest(f, f.missingField()).redirect(false, null, state);
    }
  }

  /**
   * Returns true when a signed-in user meets a client with no scopes; otherwise every scope must
   * authorize the principal. The loop stops at the first refusal, so with scopes a and b where a
   * passes and b fails the result is false, and an empty scope list with no remote user also gives
   * false.
   */
  private boolean authorizeScopes(HttpServletRequest req, Collection<Scope> clientScopes) {
    if (!NullOrEmpty.nullOrEmpty(req.getRemoteUser()) && clientScopes.isEmpty()) {
      return true;
    }
    boolean allAuthorized = false;
    RoleBasedPrincipal principal = (RoleBasedPrincipal)req.getUserPrincipal();
    for (Scope clientScope : clientScopes) {
      boolean authorized = clientScope.authorized(principal);
      allAuthorized = authorized;
      if (!authorized) {
        if (LOG.isLoggable(Level.FINE)) {
          LOG.fine("Current User: " + req.getRemoteUser() + " is not authorized to access: " + clientScope.name());
        }
        break;
      }
    }
    return allAuthorized;
  }

  /**
   * Loads both templates for the request's locale, fills the consent page values and writes it as
   * text/html; read or write failures and empty templates raise a server error redirected to the
   * client.
   */
  private void buildPendingRequestResponse(oracle.dbtools.oauth.OAuthClient client, java.math.BigDecimal pendingId, HttpServletRequest req, HttpServletResponse resp) {
    Localization l8n = Localization.choose(req);
    String appTemplate;
    String scopeTemplate;
    try {
      Resources resources = l8n.resources(localResources);
      Resource resource = resources.get(APPROVE_TEMPLATE);
      appTemplate = StreamCopy.string(resource.inputStream());

      resource = resources.get(SCOPES_TEMPLATE);
      scopeTemplate = StreamCopy.string(resource.inputStream());
    } catch (IOException e) {
      throw OAuthException.serverError(e).redirect(client.responseType == OAuthProviderImpl.ResponseType.TOKEN, client.redirectUri , req.getParameter("state"));
    }

    if (NullOrEmpty.nullOrEmpty(appTemplate) || NullOrEmpty.nullOrEmpty(scopeTemplate)) {
      throw OAuthException.serverError(new IOException("Template error")).redirect(client.responseType == OAuthProviderImpl.ResponseType.TOKEN, client.redirectUri , req.getParameter("state"));
    }

    Map<String, String> valuesMap = new HashMap<>();
    valuesMap.put("clientName", client.name);
    valuesMap.put("clientRedirectURI", client.redirectUri);
    valuesMap.put("clientSupportURI", client.supportUri);
    valuesMap.put("clientEmail", client.email);
    valuesMap.put("pendingId", pendingId.toString());
    // Example: a client with a logo and dbId 42 gets iconURL ../oauth/user/clients/icons/42, while
    // dbId 0 or no logo falls back to the default image.
    if (client.hasLogo && BigDecimal.ZERO.compareTo(client.dbId) < 0) {
      valuesMap.put("iconURL", RELATIVE_ICON_BASE_URL + client.dbId.toString());
    } else {
      valuesMap.put("iconURL", RELATIVE_DEFAULT_ICON_URL);
    }
    StringBuilder scopeBuffer = new StringBuilder();
    // Each scope renders the scope template with its localized label and description, and the
    // fragments are concatenated into the scopes value; only three-legged scopes can be shown to
    // an end user, so any other kind fails the request.
    for (Scope scope : client.scopes) {
      Map<String, String> scopesMap = new HashMap<>();
      if (scope instanceof ThreeLeggedScope) {
        ThreeLeggedScope endUserScope = (ThreeLeggedScope)scope;
        scopesMap.put("scopeTitle", l8n.localize(endUserScope.label()));
        scopesMap.put("scopeDescription", l8n.localize(endUserScope.description()));
        scopeBuffer.append(encode(scopeTemplate, scopesMap));
      } else {
        throw new IllegalStateException("Cannot ask end user to approve two-legged scope: " + scope.name());
      }
    }
    valuesMap.put("scopes", scopeBuffer.toString());

    String csrfValue = CrossSiteRequestForgery.sessionCSRFToken(req);
    valuesMap.put("csrfToken", csrfValue);

    String state = req.getParameter("state");
    valuesMap.put("state", state);

    // scopes are already escaped when rendered from the scope template
    String transformedTemplate = this.encode(appTemplate, valuesMap, "scopes");
    try {
      resp.setContentType("text/html");
      resp.getWriter().print(transformedTemplate);
      resp.flushBuffer();
    } catch (IOException e) {
      throw OAuthException.serverError(e).redirect(client.responseType == OAuthProviderImpl.ResponseType.TOKEN, client.redirectUri , req.getParameter("state"));
    }
  }

  /**
   * A null value leaves the {parameter} placeholder untouched; otherwise every occurrence is
   * replaced.
   */
  private String substituteValue(String text, String parameter, String value) {
    if (value == null) {
      return text;
    }
    return text.replace("{" + parameter + "}", value);
  }

  /**
   * Substitutes each map entry into the template's {key} placeholders, HTML-escaping the value
   * unless its key is listed in doNotEscape. Example: template Hi {clientName} with clientName App
   * gives Hi App; a null template gives null.
   */
  private String encode(String template, Map<String, String> values, String...doNotEscape) {
    if (template == null) {
      return null;
    }
    String temp = template;
    for (String key : values.keySet()) {
      if (!Arrays.contains(key, doNotEscape)) {
        temp = substituteValue(temp, key, Text.escapeHtml(values.get(key)));
      } else {
        temp = substituteValue(temp, key, values.get(key));
      }
    }
    return temp;
  }
}
