/*
 * Stores and loads OAuth client registrations in the wwv_flow_rt$clients table, and each client's
 * granted scopes in wwv_flow_rt$client_privileges, using SQL statements built once as static
 * fields. Lookups run under the principal returned by ApexListenerJDBCPrincipal.apexListener and
 * map rows with ROW_TO_CLIENT; single-client lookups then attach scope ids from a second query.
 * Writes run in the caller's Transaction: store sends CREATE to create, which inserts the client,
 * reads back the generated ID key and batch-inserts its scopes, and UPDATE to update, which
 * rewrites the row and then deletes and reinserts its scopes. On reads a ConnectionPoolException
 * becomes null or an empty list; on writes a SQLException becomes a WebException internal error.
 */
package oracle.dbtools.rt.oauth.jdbc;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.dbtools.common.jdbc.ConnectionPoolException;
import oracle.dbtools.common.jdbc.JDBCCall;
import oracle.dbtools.common.jdbc.JDBCCallProvider;
import oracle.dbtools.common.jdbc.JDBCException;
import oracle.dbtools.common.jdbc.JDBCPrincipal;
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
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.rt.home.StoreMode;
import oracle.dbtools.rt.home.tenants.MultiTenantEntityPK;
import oracle.dbtools.rt.oauth.ApprovalRequest;
import oracle.dbtools.rt.oauth.client.Client;
import oracle.dbtools.rt.oauth.client.ClientsProvider;
import oracle.dbtools.rt.resource.templates.jdbc.ApexListenerJDBCPrincipal;
import oracle.dbtools.rt.web.WebException;

/**
 * JDBC implementation of the OAuth2 client provider.
 */
@Service(
        provides = ClientsProvider.class,
        priority = 1
        )
public class JDBCClientsProvider implements ClientsProvider {
    
    /**
     * Supplies the JDBCCall objects for every write and the transactions opened by the private
     * newTransaction helper.
     */
    @Reference private JDBCCallProvider jdbc;
    
    /**
     * Runs the select statements; each result comes back as an Iterator of ResultRow that the
     * calling method closes in its finally block.
     */
    @Reference private QueryProvider query;
    
    /**
     * Shared column list for every client lookup; each lookup constant appends its own where
     * clause after the trailing space, and ROW_TO_CLIENT maps rows with these columns.
     */
    private static final String _CLIENT_SELECT = "" +
        "select " +
        " c.id," +
        "c.security_group_id," +
        "c.name," +
        "c.description," +
        "c.auth_flow," + 
        "c.response_type," + 
        "c.client_id," + 
        "c.client_secret," +
        "c.redirect_uri," + 
        "c.support_email," +
        "c.created_by," +
        "c.created_on," +
        "c.updated_by," +
        "c.updated_on," +
        "c.row_version_number from wwv_flow_rt$clients c ";
    
    /**
     * Matches on the public client_id column, not on the numeric primary key id.
     */
    private static final String CLIENT_BY_CLIENT_ID =  _CLIENT_SELECT + "where c.client_id = :client_id";
    
    @Override
    public Client byClientId(Transaction txn, CompoundPrincipal principal, String clientId) {
        
        try {
            
            // client opens and closes its own transaction for this read, so the caller's txn plays
            // no part in it.
            return client( ApexListenerJDBCPrincipal.apexListener(principal), CLIENT_BY_CLIENT_ID_STMT, clientId, "client_id");
        } catch (ConnectionPoolException e) {
            // A pool that cannot hand out a connection is reported as no matching client, not as
            // an error.
            return null;
        }
    }

    @Override
    public Iterable<Client> byCreatedBy(Transaction txn, CompoundPrincipal principal) {
        
        Map<String,Object> parameters = new HashMap<>();
        // The name is bound as given; the statement applies upper() to it, and insert and update
        // also store created_by and updated_by upper-cased, so the comparison is between
        // upper-cased values.
        parameters.put("created_by",principal.getName());
        ArrayList<Client> clients = new ArrayList<>();
        Iterator<ResultRow> matches = null;
        try {
            matches = query( ApexListenerJDBCPrincipal.apexListener(principal), CLIENT_BY_CREATOR_STMT, parameters );
            // Every row is mapped into the list before finally closes the cursor, so the returned
            // list stays usable afterwards; unlike the single-client lookups, no scopes are
            // attached here.
            Iterators.add(clients,Iterators.transform(matches, ROW_TO_CLIENT),false);
        } catch (ConnectionPoolException e) {
            // Returning an empty list keeps callers iterating without a null check when no
            // connection is available.
            return Collections.emptyList();
        } finally {
            Closeables.close(matches);
        }
        return clients;
    }

    @Override
    public Iterable<MultiTenantEntityPK> childIds( Transaction txn, CompoundPrincipal principal, MultiTenantEntityPK id ) {
        // No child entities are reported for clients, whatever id is passed.
        return Collections.emptyList();
    }

    @Override
    public void delete( Transaction txn, CompoundPrincipal principal, MultiTenantEntityPK id ) {

        JDBCCall delete = null;
        try {
            
            // The delete runs inside the caller's transaction, so committing or rolling back is
            // left to the caller.
            delete = jdbc.call(txn, DELETE_CLIENT_STMT);
            Map<String,Object> params = new HashMap<>();
            // Binding both tenant and entity id limits the delete to a row of the given tenant.
            params.put("tenant_id", id.tenantId());
            params.put("id", id.entityId() );
            delete.bind(params );
            delete.execute();
        } catch (SQLException e) {
            // Any SQLException from binding or executing surfaces as an internal server error.
            throw WebException.internalError(e);
        } finally {
            Closeables.close(delete);
        }
    }

    @Override
    public Client entity(Transaction txn, CompoundPrincipal principal, MultiTenantEntityPK entityId) {

        try {
            // Only the entity part of the key is bound; the CLIENT_BY_ID where clause filters on
            // id alone, without the tenant.
            return client( ApexListenerJDBCPrincipal.apexListener(principal), CLIENT_BY_ID_STMT, entityId.entityId(), "id");
        } catch (ConnectionPoolException e) {
            return null;
        }
    }

    @Override
    public Client exists( Transaction txn, CompoundPrincipal principal, Client client ) {

        
        try {
            
            // Looks the client up by its name, returning the stored client with that name, or null
            // when none exists or no connection is available.
            return client( ApexListenerJDBCPrincipal.apexListener(principal), CLIENT_BY_NAME_STMT, client.name() , "name");
        } catch (ConnectionPoolException e) {
            return null;
        }

   }
    
    @Override
    public Transaction newTransaction(CompoundPrincipal principal) {

        // Transactions are opened for the listener principal derived from the caller, not for the
        // caller's own principal.
        JDBCPrincipal apexListener = ApexListenerJDBCPrincipal.apexListener(principal);
        return newTransaction(apexListener);
        
    }

    @Override
    public Client store(StoreMode storeMode, Transaction txn, CompoundPrincipal principal, Client client) {

        // Only CREATE and UPDATE are handled; any other mode, null included, falls through to the
        // exception.
        if ( StoreMode.CREATE == storeMode ) {
            return create(txn, client);
        } else if ( StoreMode.UPDATE == storeMode ) {
            return update(txn, client);
        }

        throw new IllegalArgumentException("Unsupported StoreMode: " + storeMode);

    }

    /**
     * Shared single-client lookup: binds expected under the parameter named by column, maps the
     * first result row and adds that client's scope ids. For example, byClientId passes column
     * "client_id", so the :client_id placeholder in CLIENT_BY_CLIENT_ID receives the value.
     */
    private Client client(
            JDBCPrincipal apexListener,
            Statement stmt,
            Object expected,
            String column) {
        
        Client existing = null;
        Transaction txn = null;
        Map<String,Object> parameters = new HashMap<>();
        parameters.put( column, expected );
        Iterator<ResultRow> matches = null;
        try {
            // The transaction is opened before the query and is closed together with the cursor in
            // finally.
            txn = newTransaction(apexListener);
            matches = query( apexListener, stmt, parameters );
            // Only the first mapped row is taken; a null result skips the scope lookup and is
            // returned as is.
            existing = Iterators.nextOrNull(Iterators.transform(matches, ROW_TO_CLIENT));
            if ( existing != null ) {
                // Scopes are looked up by the found client's own tenant and id, not by the value
                // that was searched for.
                List<ApprovalRequest.Scope> scopes = clientScopes(txn, apexListener, existing.id());
                for ( ApprovalRequest.Scope scope: scopes ) {
                    // Each scope is added to the client by its id, one call per scope row.
                    existing.scope(scope.id());
                }
            }
        } finally {
            // Closes both the cursor and the transaction even when the query or row mapping
            // throws.
            Closeables.close(matches, txn);
        }
        
        return existing;
    }


    /**
     * Reads a client's scope rows through JDBCOAuthDataAccess.GET_CLIENT_SCOPES_STMT, bound by
     * tenant and id, and maps each row with a new RowToOAuthScope.
     */
    private List<ApprovalRequest.Scope> clientScopes(Transaction txn, JDBCPrincipal apexListener, MultiTenantEntityPK id) {
        
        ArrayList<ApprovalRequest.Scope> scopes = new ArrayList<>();

        Iterator<ResultRow> matches = null;
        try {
            Map<String,Object> parameters = new HashMap<>();
            parameters.put("tenant_id", id.tenantId() );
            parameters.put("id", id.entityId() );
            matches = query( apexListener, JDBCOAuthDataAccess.GET_CLIENT_SCOPES_STMT, parameters );
            Iterator<ApprovalRequest.Scope> allScopes = null;
            allScopes = Iterators.transform(matches,new RowToOAuthScope());
            // Rows are copied into the list before finally closes the cursor, so the returned list
            // outlives the result set.
            Iterators.add(scopes,allScopes,false);
        } finally {
            Closeables.close(matches);
        }
        return scopes;
    }

    private Client create(Transaction txn, Client client) {
        
        JDBCCall insert = null;
        try {
            // The tenant comes from the client's current id, so client.id() must already be set
            // before create is called.
            long tenantId = client.id().tenantId();
            // Metadata times are epoch milliseconds wrapped in Timestamp for binding.
            Timestamp created = new Timestamp( client.metadata().created() );
            
            // "ID" names the generated key column to return; execute hands it back in a map under
            // that name.
            insert = jdbc.insert(txn, INSERT_CLIENT_STMT,"ID");
            Map<String,Object> params = new HashMap<>();
            params.put("name", client.name());
            params.put("description", client.description());
            params.put("auth_flow", client.authFlow());
            params.put("response_type", client.responseType());
            params.put("client_id", client.clientId());
            params.put("client_secret", client.clientSecret());
            params.put("redirect_uri", client.redirectUri());
            params.put("support_email", client.supportEmail());
            params.put("tenant_id", tenantId );
            params.put("created_by", client.metadata().createdBy() );
            params.put("created", created );
            params.put("updated_by", client.metadata().updatedBy() );
            params.put("updated", new Timestamp(client.metadata().updated()) );
            insert.bind(params );
            Map<String,Object> keys = insert.execute();
            // The key is read as a Number and converted to long, whatever numeric type the map
            // holds. For example, key 42 for tenant 7 sets the id to MultiTenantEntityPK.key(7,
            // 42).
            long id = ((Number) keys.get("ID")).longValue();
            client.id( MultiTenantEntityPK.key(tenantId,id) );
            // Scopes are inserted only after the generated id is set, because each scope row
            // stores that id as its client_id.
            insertClientScopes(txn,client);
        } catch (SQLException e) {
            throw WebException.internalError(e);
        } finally {
            Closeables.close(insert);
        }
        return client;
    }


    /**
     * Adds one privilege row per client scope as a single batch in the caller's transaction; when
     * the scope list is null or empty no statement is prepared or run.
     */
    private void insertClientScopes( Transaction txn, Client client ) throws SQLException {
        
        JDBCCall insertScope = null;
        try {
            long tenantId = client.id().tenantId();
            long id =  client.id().entityId();
            Timestamp created = new Timestamp( client.metadata().created() );
            List<MultiTenantEntityPK> clientScopes = client.scopes();
            if ( !NullOrEmpty.nullOrEmpty(clientScopes) ) {
                insertScope = jdbc.insert(txn, CREATE_CLIENT_SCOPE_STMT );
                for ( MultiTenantEntityPK scope : clientScopes ) {
                    Map<String,Object> parameters = new HashMap<>();
                    parameters.put("tenant_id", tenantId );
                    parameters.put("created", created );
                    parameters.put("client_id", id );
                    // Only the entity part of each scope key is stored; the tenant bound is the
                    // client's own.
                    parameters.put("scope_id", scope.entityId() );
                    parameters.put("created_by", client.metadata().createdBy() );
                    parameters.put("created", created );
                    parameters.put("updated_by", client.metadata().updatedBy() );
                    parameters.put("updated", new Timestamp(client.metadata().updated()) );
                    insertScope.bind(parameters);
                    // Rows are queued, and the single execute after the loop sends them all; three
                    // scopes give three queued rows and one execute.
                    insertScope.batch();
                }
                insertScope.execute();
            }

        } finally {
            Closeables.close(insertScope);
        }
    }
    
    private Transaction newTransaction(JDBCPrincipal apexListener) {
        try {
            // A SQLException is rethrown wrapped by JDBCException.wrap, so callers do not declare
            // SQLException.
            return jdbc.transaction(apexListener);
        } catch (SQLException e) {
            throw JDBCException.wrap(e);
        }
    }

    /**
     * Declares client_id as the statement's named parameter.
     */
    private static final Statement CLIENT_BY_CLIENT_ID_STMT = StatementBuilder.query(CLIENT_BY_CLIENT_ID, "client_id" );
    
    private Iterator<ResultRow> query(JDBCPrincipal apexListener, Statement stmt, Map<String, Object> parameters) {
        return query.query(apexListener, stmt, parameters);
    }

    /**
     * Compares against the upper-cased creator and orders the clients by name.
     */
    private static final String CLIENT_BY_CREATOR = _CLIENT_SELECT + 
            "where c.created_by = upper(:created_by) order by c.name";
    
    private static final Statement CLIENT_BY_CREATOR_STMT = StatementBuilder.query(CLIENT_BY_CREATOR, "created_by" );
    
    private static final String CLIENT_BY_ID = _CLIENT_SELECT + "where c.id = :id";
    
    /**
     * Declares id as a Long IN parameter.
     */
    private static final Statement CLIENT_BY_ID_STMT = 
            StatementBuilder
            .query()
            .append(CLIENT_BY_ID)
            .parameter("id", Long.class, ParameterAccess.IN).build();

    private static final String CLIENT_BY_NAME = _CLIENT_SELECT + "where c.name = :name";
    
    private static final Statement CLIENT_BY_NAME_STMT = StatementBuilder.query(CLIENT_BY_NAME, "name" );

    /**
     * Each row links a client id to a privilege id within a tenant; created_by and updated_by are
     * upper-cased on insert.
     */
    private static final String CREATE_CLIENT_SCOPE = "" +
            "insert into wwv_flow_rt$client_privileges (" +
            "client_id," +
            "privilege_id," +
            "security_group_id," +
            "created_by," +
            "created_on," +
            "updated_by," +
            "updated_on) " +
            "values(:client_id,:scope_id,:tenant_id,upper(:created_by),:created,upper(:updated_by),:created)";
    
    /**
     * Built with call() but executed through jdbc.insert in insertClientScopes, once per batch.
     */
    private final static Statement CREATE_CLIENT_SCOPE_STMT = 
            StatementBuilder
            .call()
            .append(CREATE_CLIENT_SCOPE)
            .parameter("client_id", String.class, ParameterAccess.IN)
            .parameter("privilege_id", Long.class, ParameterAccess.IN)
            .parameter("tenant_id", Long.class, ParameterAccess.IN)
            .parameter("created", Timestamp.class, ParameterAccess.IN)
            .build();

    /**
     * Deletes one client row, matched by both tenant and id.
     */
    private static final String DELETE_CLIENT = 
            "delete from wwv_flow_rt$clients where security_group_id = :tenant_id and id = :id";
    
    private static final Statement DELETE_CLIENT_STMT = 
            StatementBuilder.call()
            .append(DELETE_CLIENT)
            .parameter("id", Long.class, ParameterAccess.IN)
            .build();

    /**
     * Removes every scope row of one client within one tenant; update runs it before reinserting
     * the current scopes.
     */
    private static final String DELETE_CLIENT_SCOPE = 
            "delete from wwv_flow_rt$client_privileges where security_group_id = :tenant_id and client_id = :client_id";
    
    private static final Statement DELETE_CLIENT_SCOPE_STMT = 
            StatementBuilder.call()
            .append(DELETE_CLIENT_SCOPE)
            .parameter("client_id", Long.class, ParameterAccess.IN)
            .parameter("tenant_id", Long.class, ParameterAccess.IN)
            .build();

    /**
     * The tenant goes into security_group_id; id is not in the column list, and its value is read
     * back as the generated "ID" key in create.
     */
    private static final String INSERT_CLIENT = "" +
            "insert into wwv_flow_rt$clients (" +
            "name," +
            "description," +
            "auth_flow," +
            "response_type," +
            "client_id," + 
            "client_secret," + 
            "redirect_uri," + 
            "support_email," +
            "security_group_id," +
            "created_by," +
            "created_on," +
            "updated_by," +
            "updated_on) " +
           "values (" +
                    ":name," +
                    ":description," +
                    ":auth_flow," +
                    ":response_type," +
                    ":client_id," +
                    ":client_secret," +
                    ":redirect_uri," +
                    ":support_email," +
                    ":tenant_id," +
                    "upper(:created_by)," +
                    ":created," +
                    "upper(:updated_by)," +
                   ":updated" +
                    ")";
    
    private static final Statement INSERT_CLIENT_STMT = StatementBuilder
            .call()
            .append(INSERT_CLIENT)
            .parameter("name", String.class, ParameterAccess.IN)
            .parameter("description", String.class, ParameterAccess.IN)
            .parameter("auth_flow", String.class, ParameterAccess.IN)
            .parameter("response_type", String.class, ParameterAccess.IN)
            .parameter("client_id", String.class, ParameterAccess.IN)
            .parameter("client_secret", String.class, ParameterAccess.IN)
            .parameter("redirect_uri", String.class, ParameterAccess.IN)
            .parameter("support_email", String.class, ParameterAccess.IN)
            .parameter("tenant_id", Long.class, ParameterAccess.IN)
            .parameter("created_by", String.class, ParameterAccess.IN)
            .parameter("created", Timestamp.class, ParameterAccess.IN)
            .parameter("updated_by", String.class, ParameterAccess.IN)
            .parameter("updated", Timestamp.class, ParameterAccess.IN)
            .build();

    /**
     * A single mapper instance used by every lookup in this class.
     */
    private static final RowToClient ROW_TO_CLIENT = new RowToClient();
    
    /**
     * auth_flow and the created columns are not in the set list, so they keep the values written
     * at insert.
     */
    private static final String UPDATE_CLIENT = "" +
            "update wwv_flow_rt$clients set " +
            "name = :name," +
            "description = :description, " +
            "response_type = :response_type, " +
            "client_id = :client_id, " +
            "client_secret = :client_secret " +
            ",redirect_uri = :redirect_uri " +
            ",support_email = :support_email " +
            ",updated_by = upper(:updated_by) " +
            ",updated_on = :updated " +
            "where security_group_id = :tenant_id and id = :id ";
    
    private final static Statement UPDATE_CLIENT_STMT = StatementBuilder
            .call()
            .append(UPDATE_CLIENT)
            .parameter("tenant_id", Long.class, ParameterAccess.IN )
            .parameter("id", Long.class, ParameterAccess.IN )
            .parameter("name", String.class, ParameterAccess.IN )
            .parameter("description", String.class, ParameterAccess.IN )
            .parameter("response_type", String.class, ParameterAccess.IN )
            .parameter("client_id", String.class, ParameterAccess.IN )
            .parameter("client_secret", String.class, ParameterAccess.IN )
            .parameter("redirect_uri", String.class, ParameterAccess.IN )
            .parameter("support_email", String.class, ParameterAccess.IN )
            .parameter("updated_by", String.class, ParameterAccess.IN )
            .parameter("updated", Timestamp.class, ParameterAccess.IN )
            .build();

    /**
     * Rewrites the client row matched by tenant and id, then replaces its scopes with the current
     * list, all in the caller's transaction; an empty scope list leaves the client with no
     * privilege rows.
     */
    private Client update(Transaction txn, Client client) {

        
        JDBCCall update = null;
        try {
            update = jdbc.call(txn, UPDATE_CLIENT_STMT );
            Map<String,Object> params = new HashMap<>();
            params.put("tenant_id", client.id().tenantId() );
            params.put("id", client.id().entityId() );
            params.put("name", client.name());
            params.put("description", client.description());
            params.put("response_type", client.responseType());
            params.put("client_id", client.clientId());
            params.put("client_secret", client.clientSecret());
            params.put("redirect_uri", client.redirectUri());
            params.put("support_email", client.supportEmail() );
            params.put("updated_by", client.metadata().updatedBy() );
            params.put("updated",  new Timestamp(client.metadata().updated()) );
            update.bind( params );
            update.execute();
            // The delete must come before the insert; in the other order the newly inserted scopes
            // would be removed as well.
            deleteClientScopes(txn,client);
            insertClientScopes(txn, client);
        } catch (SQLException e) {
            throw WebException.internalError(e);
        } finally {
            Closeables.close(update);
        }
        return client;

    }

    /**
     * Deletes every privilege row for the client's tenant and entity id; SQLException propagates
     * to update, which turns it into an internal error.
     */
    private void deleteClientScopes(Transaction txn, Client client) throws SQLException {
        
        JDBCCall deleteScopes = null;
        try {
            long tenantId = client.id().tenantId();
            long id = client.id().entityId();
            deleteScopes = jdbc.call(txn, DELETE_CLIENT_SCOPE_STMT);
            Map<String,Object> parameters = new HashMap<>();
            parameters.put("tenant_id", tenantId);
            parameters.put("client_id", id);
            deleteScopes.bind(parameters);
            deleteScopes.execute();
        } finally {
            Closeables.close(deleteScopes);
        }
    }


}
