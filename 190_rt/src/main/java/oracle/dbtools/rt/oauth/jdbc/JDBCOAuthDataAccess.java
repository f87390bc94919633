/*
 * Stores and looks up OAuth approvals, their granted scopes, registered clients and user sessions
 * in database tables using the SQL statements declared at the end of the class. Reads go through
 * the QueryProvider, and each write opens its own JDBC transaction, always for the listener
 * principal derived from the caller. Read paths map the first matching row into a domain object
 * and then run a second query to attach its scopes. Write paths insert an approval with batched
 * scope rows, delete it, change its status after checking the current one, or record bearer and
 * refresh tokens whose expiry the database computes. Connection pool failures on reads become an
 * unknown verification or null, while SQLExceptions on writes are rethrown as internal errors.
 */
package oracle.dbtools.rt.oauth.jdbc;

import java.io.Closeable;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.dbtools.common.jdbc.ConnectionPoolException;
import oracle.dbtools.common.jdbc.JDBCCall;
import oracle.dbtools.common.jdbc.JDBCCallProvider;
import oracle.dbtools.common.jdbc.JDBCException;
import oracle.dbtools.common.jdbc.JDBCQuery;
import oracle.dbtools.common.jdbc.JDBCTransaction;
import oracle.dbtools.common.query.ColumnIterator;
import oracle.dbtools.common.query.QueryProvider;
import oracle.dbtools.common.query.ResultRow;
import oracle.dbtools.common.service.model.Reference;
import oracle.dbtools.common.service.model.Service;
import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.StatementBuilder;
import oracle.dbtools.common.txn.Transaction;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.CompoundPrincipal;
import oracle.dbtools.common.util.Iterators;
import oracle.dbtools.common.util.Pair;
import oracle.dbtools.rt.home.tenants.MultiTenantEntityPK;
import oracle.dbtools.rt.oauth.ApprovalRequest;
import oracle.dbtools.rt.oauth.BearerTokenVerification;
import oracle.dbtools.rt.oauth.OAuthAuthorization;
import oracle.dbtools.rt.oauth.OAuthDataAccess;
import oracle.dbtools.rt.oauth.OAuthException;
import oracle.dbtools.rt.resource.templates.jdbc.ApexListenerJDBCPrincipal;
import oracle.dbtools.rt.tenants.TenantPrincipal;
import oracle.dbtools.rt.web.WebException;

/**
 * The OAuthDataAccess provides access to the implementation dependent data of the authorization and approval(s).
 */
@Service(provides = {JDBCOAuthDataAccess.class, OAuthDataAccess.class}, priority = 1)
public class JDBCOAuthDataAccess implements OAuthDataAccess {
  
  
  // >>> Service References 
  @Reference
  private JDBCCallProvider jdbc;
  // Serves the read-only lookups through the private query helper; writes instead take
  // transactions and calls from jdbc.
  @Reference
  private QueryProvider query;
  // <<< Service References

  public BearerTokenVerification accessGranted(CompoundPrincipal principal, MultiTenantEntityPK scopeId, String bearerToken) {
    // The bearer token is the only bound value; the statement joins the token's session row to its
    // approval.
    Map<String, Object> parameters = new HashMap<String, Object>();
    parameters.put("bearer_token", bearerToken);
    Iterator<ResultRow> matches = null;
    try {
      matches = query(principal, BEARER_TOKEN_STMT, parameters);
      // Only the first matching row is used; when no session holds this token, control falls
      // through to the unknown result after the finally block.
      if (matches.hasNext()) {
        ResultRow match = matches.next();
        // Columns are read by 1-based position in BEARER_TOKEN order: 1 security_group_id, 2
        // approval id, 3 token_expiry, 4 current_timestamp, 5 user_name. The key is built tenant
        // first, the same order createApprovalRequest uses.
        MultiTenantEntityPK id = MultiTenantEntityPK.key((Long)match.get(1, Long.class), (Long)match.get(2, Long.class));
        Timestamp expiry = (Timestamp)match.get(3, Timestamp.class);
        // The current time comes from the database rather than the JVM, so it is compared against
        // an expiry that CREATE_USER_SESSION also derived from the database clock.
        Timestamp now = (Timestamp)match.get(4, Timestamp.class);
        String userId = (String)match.get(5, String.class);
        // The scope query runs while matches is still open, so two result sets are held at once
        // for this principal.
        List<ApprovalRequest.Scope> scopes = approvalScopes(principal, id);
        List<MultiTenantEntityPK> scopeIds = new ArrayList<MultiTenantEntityPK>(scopes.size());
        for (ApprovalRequest.Scope scope : scopes) {
          scopeIds.add(scope.id());
        }
        // The decision is delegated to verifyApproval with the requested scope, the session
        // expiry, the database time, the approving user and the ids of every approved scope.
        return OAuthAuthorization.verifyApproval(scopeId, expiry, now, userId, scopeIds);
      }
    }
    catch (ConnectionPoolException e) {
      // A pool failure is reported as an unknown token, the same result a missing token gets,
      // rather than as an error.
      return BearerTokenVerification.unknown();
    }
    finally {
      // Runs on every path, including the early return inside the try block, so the result
      // iterator is always released.
      Closeables.close(matches);
    }
    return BearerTokenVerification.unknown();
  }
  
  // Finds the approval a user gave to a client, matched on user name and the client's public
  // client_id string. Returns null when none exists or the pool fails; otherwise the approval
  // carries its scopes.
  public ApprovalRequest approvalRequest(CompoundPrincipal principal, String userId, String clientId) {
    ApprovalRequest existing = null;
    Iterator<ResultRow> matches = null;
    try {
      Map<String, Object> parameters = new HashMap<String, Object>();
      parameters.put("user_id", userId);
      parameters.put("client_id", clientId);
      matches = query(principal, APPROVAL_STMT, parameters);
      if (matches.hasNext()) {
        ResultRow row = matches.next();
        // Row mapping is delegated to ApprovalRequest.approvalRequest, which reads the columns in
        // _APPROVAL_PROJECTION order.
        existing = approvalRequest(row);
      }
      if (existing != null) {
        List<ApprovalRequest.Scope> scopes = approvalScopes(principal, existing.id());
        // Approved scopes are appended to the list that scopes() returns on the mapped approval.
        existing.scopes().addAll(scopes);
      }
    }
    catch (ConnectionPoolException e) {
      return null;
    }
    finally {
      Closeables.close(matches);
    }
    return existing;
  }
  
  // Finds the approval behind a refresh token through its user session row, and loads its scopes
  // as the user and client lookup does.
  public ApprovalRequest approvalRequest(CompoundPrincipal principal, Transaction txn, OAuthAuthorization.OAuthClient client, String refreshToken) {
    ApprovalRequest existing = null;
    Iterator<ResultRow> matches = null;
    try {
      Map<String, Object> parameters = new HashMap<String, Object>();
      parameters.put("refresh_token", refreshToken);
      matches = query(principal, APPROVAL_BY_REFRESH_TOKEN_STMT, parameters);
      // An unknown refresh token is an OAuth invalid_grant error here, unlike the user and client
      // lookup, which returns null when nothing matches.
      if (!matches.hasNext())
        throw OAuthException.error(OAuthException.Error.INVALID_GRANT);
      ResultRow row = matches.next();
      existing = approvalRequest(row);
      if (existing != null) {
        List<ApprovalRequest.Scope> scopes = approvalScopes(principal, existing.id());
        existing.scopes().addAll(scopes);
      }
    }
    catch (ConnectionPoolException e) {
      // A pool failure returns null instead of raising the grant error.
      return null;
    }
    finally {
      Closeables.close(matches);
    }
    return existing;
  }
  
  // Loads a registered client by its public client_id, with the scopes assigned to it. Returns
  // null when no client matches or the pool fails.
  public OAuthAuthorization.OAuthClient client(Transaction txn, CompoundPrincipal principal, String clientId) {
    OAuthAuthorization.OAuthClient expected = null;
    Iterator<ResultRow> matches = null;
    try {
      Map<String, Object> parameters = new HashMap<String, Object>();
      parameters.put("client_id", clientId);
      matches = query(principal, VERIFY_CLIENT_STMT, parameters);
      if (matches.hasNext()) {
        expected = new OAuthAuthorization.OAuthClient();
        ResultRow row = matches.next();
        // ColumnIterator hands out columns in sequence, so the assignments below must follow the
        // VERIFY_CLIENT select order exactly.
        ColumnIterator columns = new ColumnIterator(row);
        expected.id = MultiTenantEntityPK.key((Long)columns.next(Long.class), (Long)columns.next(Long.class));
        expected.name = (String)columns.next(String.class);
        expected.description = (String)columns.next(String.class);
        // Enum valueOf requires the stored text to equal a constant name exactly; any other value
        // throws IllegalArgumentException, and a null column throws NullPointerException.
        expected.authFlow = ApprovalRequest.AuthFlow.valueOf((String)columns.next(String.class));
        expected.responseType = ApprovalRequest.ResponseType.valueOf((String)columns.next(String.class));
        expected.clientId = (String)columns.next(String.class);
        expected.secret = (String)columns.next(String.class);
        expected.redirectUri = (String)columns.next(String.class);
        expected.email = (String)columns.next(String.class);
        // Client scopes are filtered on both the client's tenant and entity id.
        expected.scopes = clientScopes(txn, principal, expected.id);
      }
    }
    catch (ConnectionPoolException e) {
      return null;
    }
    finally {
      Closeables.close(matches);
    }
    return expected;
  }
  
  public void createApprovalRequest(CompoundPrincipal principal, ApprovalRequest ar) {
    // The tenant comes from the calling principal, not from the request, and keys both the
    // approval and its scope rows.
    long tenantId = TenantPrincipal.id(TenantPrincipal.tenant(principal));
    JDBCTransaction txn = null;
    JDBCCall insert = null;
    try {
      // One timestamp is shared by the approval row and every scope row, so their created_on and
      // updated_on values match.
      Timestamp created = new Timestamp(System.currentTimeMillis());
      txn = jdbc.transaction(ApexListenerJDBCPrincipal.apexListener(principal));
      // Asks the driver to return the generated ID column so the new approval's key is known
      // before any scope row is inserted.
      insert = jdbc.insert(txn, CREATE_APPROVAL_STMT, new String[] {"ID"});
      Map<String, Object> params = new HashMap<String, Object>();
      params.put("user_id", ar.userId());
      params.put("client_id", ar.clientKey().entityId());
      params.put("tenant_id", tenantId);
      params.put("created", created);
      insert.bind(params);
      Map<String, Object> keys = insert.execute();
      // The value is read as a Number because drivers may return the generated key as different
      // numeric types.
      long approvalId = ((Number) keys.get("ID")).longValue();
      // The request object receives its new key here, so the caller sees the id after the method
      // returns.
      ar.id(MultiTenantEntityPK.key(tenantId, approvalId));
      JDBCCall insertScope = null;
      try {
        // Scope rows are inserted on the same transaction as the approval row.
        insertScope = jdbc.insert(txn, CREATE_APPROVAL_SCOPE_STMT, new String[]{});
        for (ApprovalRequest.Scope scope : ar.scopes()) {
          Map<String, Object> parameters = new HashMap<String, Object>();
          parameters.put("tenant_id", tenantId);
          parameters.put("created", created);
          parameters.put("approval_id", approvalId);
          parameters.put("scope_id", scope.id().entityId());
          parameters.put("user_id", ar.userId());
          insertScope.bind(parameters);
          // Each scope adds one batch entry from a fresh parameter map; for three scopes, three
          // rows run in a single execute.
          insertScope.batch();
        }
        // The batch runs only when at least one entry was added; an approval with no scopes issues
        // no scope insert.
        if (!ar.scopes().isEmpty())
          insertScope.execute();
      }
      finally {
        Closeables.close(insertScope);
      }
    }
    catch (SQLException e) {
      throw WebException.internalError(e);
    }
    finally {
      // Closes the approval insert before the transaction that owns it.
      Closeables.close(new Closeable[] {insert, txn});
    }
  }
  
  // Targets only the approval row keyed by both tenant and entity id.
  public void deleteApprovalRequest(CompoundPrincipal principal, MultiTenantEntityPK id) {
    JDBCTransaction txn = null;
    JDBCCall stmt = null;
    try {
      txn = jdbc.transaction(ApexListenerJDBCPrincipal.apexListener(principal));
      stmt = jdbc.call(txn, DELETE_APPROVAL_STMT);
      Map<String, Object> parameters = new HashMap<String, Object>();
      parameters.put("tenant_id", id.tenantId());
      parameters.put("approval_id", id.entityId());
      stmt.bind(parameters);
      stmt.execute();
    }
    catch (SQLException e) {
      throw WebException.internalError(e);
    }
    finally {
      Closeables.close(new Closeable[] {stmt, txn});
    }
  }
  
  // Returns an open transaction for the listener principal; closing it is left to the caller.
  public Transaction newTransaction(CompoundPrincipal principal) {
    try {
      return jdbc.transaction(ApexListenerJDBCPrincipal.apexListener(principal));
    } catch (SQLException e) {
      throw JDBCException.wrap(e);
    }
  }
  
  // Reads the approval by tenant, id and expected user, checks that its current status is one of
  // those allowed, then writes the new status on the same transaction. Returns null when no
  // approval matches all three values.
  public ApprovalRequest updateStatus(CompoundPrincipal principal, MultiTenantEntityPK id, String expectedUserId, ApprovalRequest.Status newStatus, ApprovalRequest.Status ... expectedStatus) {
    ApprovalRequest ar = null;
    Transaction txn = null;
    JDBCQuery query = null;
    Iterator<ResultRow> matches = null;
    JDBCCall update = null;
    try {
      Map<String, Object> parameters = new HashMap<String, Object>();
      parameters.put("tenant_id", id.tenantId());
      parameters.put("approval_id", id.entityId());
      parameters.put("user_id", expectedUserId);
      txn = jdbc.transaction(ApexListenerJDBCPrincipal.apexListener(principal));
      query = jdbc.query(txn, APPROVAL_BY_ID_STMT, false);
      query.bind(parameters);
      matches = query.execute();
      if (matches.hasNext()) {
        ResultRow row = matches.next();
        // The returned approval carries the expected user id, which the select already required to
        // match user_name.
        ar = approvalRequest(row).userId(expectedUserId);
        // Example: moving to APPROVED with expected PENDING, while the row holds DENIED, fails
        // with a bad request. An empty expected list always fails.
        if (!expectedStatus(ar.status(), expectedStatus))
          throw WebException.badRequest();
        // The status joins the same map that already holds tenant_id and approval_id, which the
        // update needs.
        parameters.put("status", newStatus.toString());
        update = jdbc.call(txn, UPDATE_STATUS_STMT);
        update.bind(parameters);
        update.execute();
        // The in-memory status changes only after the update has executed without error.
        ar.status(newStatus);
      }
    }
    catch (SQLException e) {
      throw WebException.internalError(e);
    }
    finally {
      // Closes resources in the reverse of their opening order, ending with the transaction.
      Closeables.close(new Object[] {update, matches, query, txn});
    }
    return ar;
  }
  
  // Records a bearer and refresh token pair against an approval and returns the same two tokens it
  // was given.
  public Pair<String, String> createUserSession(CompoundPrincipal principal, String bearerToken, String refreshToken, ApprovalRequest ar) {
    JDBCTransaction txn = null;
    JDBCCall setBearer = null;
    try {
      txn = jdbc.transaction(ApexListenerJDBCPrincipal.apexListener(principal));
      Map<String, Object> parameters = new HashMap<String, Object>();
      parameters.put("tenant_id", ar.id().tenantId());
      parameters.put("approval_id", ar.id().entityId());
      parameters.put("bearer_token", bearerToken);
      parameters.put("refresh_token", refreshToken);
      parameters.put("user_id", ar.userId());
      // created_on uses the JVM clock, while token_expiry in the statement is computed from the
      // database clock.
      parameters.put("created", new Timestamp(System.currentTimeMillis()));
      setBearer = jdbc.call(txn, CREATE_USER_SESSION_STMT);
      setBearer.bind(parameters);
      setBearer.execute();
      return Pair.pair(bearerToken, refreshToken);
    }
    catch (SQLException e) {
      throw WebException.internalError(e);
    }
    finally {
      Closeables.close(new Closeable[] {setBearer, txn});
    }
  }
  
  private ApprovalRequest approvalRequest(ResultRow row) {
    return ApprovalRequest.approvalRequest(row);
  }
  
  // Loads the scopes granted to one approval, filtering on the approval's entity id alone.
  private List<ApprovalRequest.Scope> approvalScopes(CompoundPrincipal principal, MultiTenantEntityPK id) {
    ArrayList<ApprovalRequest.Scope> scopes = new ArrayList<ApprovalRequest.Scope>();
    Iterator<ResultRow> matches = null;
    try {
      Map<String, Object> parameters = new HashMap<String, Object>();
      parameters.put("id", id.entityId());
      matches = query(principal, GET_APPROVAL_SCOPES_STMT, parameters);
      Iterator<ApprovalRequest.Scope> allScopes = null;
      // Each row is converted by RowToOAuthScope and copied into the list before matches is
      // closed, so the returned list stays usable afterwards.
      allScopes = Iterators.transform(matches, new RowToOAuthScope());
      Iterators.add(scopes, allScopes, false);
    }
    finally {
      Closeables.close(matches);
    }
    return scopes;
    
  }
  
  // Loads the scopes assigned to a client, filtering on both the client's entity id and its
  // tenant.
  private List<ApprovalRequest.Scope> clientScopes(Transaction txn, CompoundPrincipal principal, MultiTenantEntityPK id) {
    ArrayList<ApprovalRequest.Scope> scopes = new ArrayList<ApprovalRequest.Scope>();
    Iterator<ResultRow> matches = null;
    try {
      Map<String, Object> parameters = new HashMap<String, Object>();
      parameters.put("tenant_id", id.tenantId());
      parameters.put("id", id.entityId());
      matches = query(principal, GET_CLIENT_SCOPES_STMT, parameters);
      Iterator<ApprovalRequest.Scope> allScopes = null;
      allScopes = Iterators.transform(matches, new RowToOAuthScope());
      Iterators.add(scopes, allScopes, false);
    }
    finally {
      Closeables.close(matches);
    }
    return scopes;
    
  }
  
  // Membership test using equals: true as soon as one expected status matches, false when none
  // does or the list is empty.
  private boolean expectedStatus(ApprovalRequest.Status actualStatus, ApprovalRequest.Status ... expectedStatuses) {
    for (ApprovalRequest.Status expectedStatus : expectedStatuses) {
      if (expectedStatus.equals(actualStatus))
        return true;
    }
    return false;
  }
  
  // Every read runs as the listener principal derived from the caller, not as the caller itself.
  private Iterator<ResultRow> query(CompoundPrincipal principal, Statement stmt, Map<String, Object> parameters) {
    return query.query(ApexListenerJDBCPrincipal.apexListener(principal), stmt, parameters);
  }
  
  // statements
  
  private static final String _APPROVAL_PROJECTION = 
      "select a.security_group_id, a.id, a.user_name, c.id, " + 
      "a.status, c.name, c.description, c.response_type, c.client_id, c.client_secret, c.redirect_uri, c.support_email";
  // Shared columns and client join for approval lookups. ApprovalRequest.approvalRequest reads
  // this column order, so adding or reordering columns affects every approval query.
  private static final String _APPROVAL_SELECT = _APPROVAL_PROJECTION + " from wwv_flow_rt$approvals a, wwv_flow_rt$clients c where c.id = a.client_id";
  
  // Matches on user name and the client's public client_id string, not the numeric client key.
  private static final String APPROVAL_BY_APPROVAL_ID = _APPROVAL_SELECT + " and a.user_name =:user_id and c.client_id = :client_id"; 
  // Requiring user_name as well as tenant and id keeps updateStatus from touching another user's
  // approval.
  private static final String APPROVAL_BY_ID = _APPROVAL_SELECT + " and a.security_group_id = :tenant_id and a.id = :approval_id and a.user_name = :user_id"; 
  private static final Statement APPROVAL_BY_ID_STMT = StatementBuilder.query().append(APPROVAL_BY_ID)
      .parameter("tenant_id", Long.class, ParameterAccess.IN)
      .parameter("approval_id", Long.class, ParameterAccess.IN)
      .parameter("user_id", String.class, ParameterAccess.IN)
      .build();
  
  // Reaches the approval through the user session row that holds the refresh token.
  private static final String APPROVAL_BY_REFRESH_TOKEN = _APPROVAL_PROJECTION + 
      " from wwv_flow_rt$approvals a, wwv_flow_rt$clients c, wwv_flow_rt$user_sessions us where c.id = a.client_id" +
      " and us.refresh_token = :refresh_token and a.id = us.approval_id";
  private static final Statement APPROVAL_BY_REFRESH_TOKEN_STMT = StatementBuilder.query().append(APPROVAL_BY_REFRESH_TOKEN)
      .parameter("refresh_token", String.class, ParameterAccess.IN)
      .build();
  
  // This builder form takes only the parameter names, with no declared types.
  private static final Statement APPROVAL_STMT = StatementBuilder.query(APPROVAL_BY_APPROVAL_ID, new String[] {"user_id", "client_id"});
  
  // Returns the database's current_timestamp next to token_expiry, so both times come from the
  // same clock.
  private static final String BEARER_TOKEN = "select a.security_group_id, a.id, us.token_expiry, current_timestamp, a.user_name from wwv_flow_rt$approvals a, wwv_flow_rt$user_sessions us where us.bearer_token = :bearer_token and us.approval_id = a.id";
  private static final Statement BEARER_TOKEN_STMT = StatementBuilder.query(BEARER_TOKEN, new String[] {"bearer_token"});
  
  // New approvals always start as PENDING; created_by and updated_by store the upper-cased user
  // id.
  private static final String CREATE_APPROVAL = "insert into wwv_flow_rt$approvals (" + 
      "user_name," + 
      "status," + 
      "client_id," + 
      "security_group_id," + 
      "created_by," + 
      "created_on," + 
      "updated_by," + 
      "updated_on" + 
      ") values(" + 
      ":user_id," + 
      "'PENDING'," + 
      ":client_id," + 
      ":tenant_id," + 
      "upper(:user_id)," + 
      ":created," + 
      "upper(:user_id)," + 
      ":created)"; 
  // Link rows from an approval to each privilege it grants, stamped with the same user and time as
  // the approval.
  private static final String CREATE_APPROVAL_SCOPE = "insert into wwv_flow_rt$approval_privs (" + 
      "approval_id," + 
      "privilege_id," + 
      "security_group_id," + 
      "created_by," + 
      "created_on," + 
      "updated_by," + 
      "updated_on)" + 
      " values(" + 
      ":approval_id," + 
      ":scope_id," + 
      ":tenant_id," + 
      "upper(:user_id)," + 
      ":created," + 
      "upper(:user_id)," + 
      ":created)"; 
  // Parameters are declared by name, in a different order from the SQL, and callers supply a map
  // keyed by those names.
  private static final Statement CREATE_APPROVAL_SCOPE_STMT = StatementBuilder.call().append(CREATE_APPROVAL_SCOPE)
      .parameter("approval_id", Long.class, ParameterAccess.IN)
      .parameter("scope_id", Long.class, ParameterAccess.IN)
      .parameter("user_id", String.class, ParameterAccess.IN)
      .parameter("tenant_id", Long.class, ParameterAccess.IN)
      .parameter("created", Timestamp.class, ParameterAccess.IN)
      .build();
  private static final Statement CREATE_APPROVAL_STMT = StatementBuilder.call().append(CREATE_APPROVAL)
      .parameter("user_id", String.class, ParameterAccess.IN)
      .parameter("client_id", Long.class, ParameterAccess.IN)
      .parameter("tenant_id", Long.class, ParameterAccess.IN)
      .parameter("created", Timestamp.class, ParameterAccess.IN)
      .build();
  
  // Deletes from the approvals table only.
  private static final String DELETE_APPROVAL = "delete from wwv_flow_rt$approvals where security_group_id = :tenant_id and id = :approval_id";
  private static final Statement DELETE_APPROVAL_STMT = StatementBuilder.call().append(DELETE_APPROVAL)
      .parameter("tenant_id", Long.class, ParameterAccess.IN)
      .parameter("approval_id", Long.class, ParameterAccess.IN)
      .build();
  
  // Column order id, security_group_id, name, label, description is what RowToOAuthScope receives
  // for each row.
  private static final String GET_APPROVAL_SCOPES = "select s.id, s.security_group_id,s.name, s.label, s.description from wwv_flow_rt$privileges s, wwv_flow_rt$approval_privs p where s.id =  p.privilege_id and p.approval_id = :id";
  private static final Statement GET_APPROVAL_SCOPES_STMT = StatementBuilder.query().append(GET_APPROVAL_SCOPES)
      .parameter("id", Long.class, ParameterAccess.IN)
      .build();
  
  // Filters on the privilege's tenant, so only scopes in the client's tenant are returned.
  private static final String GET_CLIENT_SCOPES = "select s.id, s.security_group_id,s.name, s.label, s.description from wwv_flow_rt$privileges s, wwv_flow_rt$client_privileges cs where s.id =  cs.privilege_id and cs.client_id = :id and s.security_group_id = :tenant_id";
  /*package*/static final Statement GET_CLIENT_SCOPES_STMT = StatementBuilder.query().append(GET_CLIENT_SCOPES)
      .parameter("id", Long.class, ParameterAccess.IN)
      .parameter("tenant_id", Long.class, ParameterAccess.IN)
      .build();
  
  // The JDBC escape timestampadd sets expiry one hour after the database's current time; a row
  // inserted at 10:00 database time expires at 11:00, which accessGranted checks against the
  // database's current_timestamp.
  private static final String CREATE_USER_SESSION = 
      "insert into wwv_flow_rt$user_sessions (" + 
      "approval_id," + 
      "bearer_token," + 
      "refresh_token," + 
      "token_expiry," + 
      "security_group_id," + 
      "created_by," + 
      "created_on," + 
      "updated_by," + 
      "updated_on)" + 
      " values(" + 
      ":approval_id," + 
      ":bearer_token," + 
      ":refresh_token," + 
      "{fn timestampadd( SQL_TSI_HOUR, 1, CURRENT_TIMESTAMP)}," + 
      ":tenant_id," + 
      "upper(:user_id)," + 
      ":created," + 
      "upper(:user_id)," + 
      ":created)";
  private static final Statement CREATE_USER_SESSION_STMT = StatementBuilder.call().append(CREATE_USER_SESSION)
      .parameter("bearer_token", String.class, ParameterAccess.IN)
      .parameter("user_id", String.class, ParameterAccess.IN)
      .parameter("created", Timestamp.class, ParameterAccess.IN)
      .parameter("refresh_token", String.class, ParameterAccess.IN)
      .parameter("tenant_id", Long.class, ParameterAccess.IN)
      .parameter("approval_id", Long.class, ParameterAccess.IN)
      .build();
  
  // Filters on tenant and id only; the user check is made by the select that updateStatus runs
  // first.
  private static final String UPDATE_STATUS = 
        "update wwv_flow_rt$approvals set status = :status where security_group_id = :tenant_id and id = :approval_id";
  private static final Statement UPDATE_STATUS_STMT = StatementBuilder.call().append(UPDATE_STATUS)
      .parameter("status", String.class, ParameterAccess.IN)
      .parameter("tenant_id", Long.class, ParameterAccess.IN)
      .parameter("approval_id", Long.class, ParameterAccess.IN)
      .build();
  
  
  // Column order must match the sequence in which client() reads columns through ColumnIterator.
  private static final String VERIFY_CLIENT = "select security_group_id,id,name,description,auth_flow," +
      "response_type,client_id,client_secret,redirect_uri,support_email from wwv_flow_rt$clients where " +
      "client_id = :client_id";
  // Matches on the public client_id string supplied by the caller.
  private static final Statement VERIFY_CLIENT_STMT = StatementBuilder.query(VERIFY_CLIENT, new String[] {"client_id"});
}
