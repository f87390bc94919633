/*
 * Authenticates a request from its APEX session header, whose value is an application id and a
 * session id separated by a comma. verify(CallbackHandler) gathers the request headers, principal
 * and identity domain through callbacks. getHeaders turns the headers into OWA name/value arrays,
 * and the private verify runs a PL/SQL block that rebuilds a CGI environment and reads the
 * session's user from the APEX engine. roles then fetches that user's workspace groups, and the
 * base class authorize produces the final result. Each database step opens its own transaction and
 * closes the call and transaction in a finally block.
 */
package oracle.dbtools.rt.authentication.apex;

import static oracle.dbtools.common.util.NullOrEmpty.nullOrEmpty;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;

import oracle.dbtools.apex.OWA;
import oracle.dbtools.auth.AuthenticationResult;
import oracle.dbtools.auth.HeaderCallback;
import oracle.dbtools.auth.challenges.Challenges;
import oracle.dbtools.auth.domain.IdentityDomain;
import oracle.dbtools.auth.domain.IdentityDomainCallback;
import oracle.dbtools.common.app.Version;
import oracle.dbtools.common.jdbc.ConnectionPoolException;
import oracle.dbtools.common.jdbc.JDBCCall;
import oracle.dbtools.common.jdbc.JDBCCallProvider;
import oracle.dbtools.common.jdbc.JDBCException;
import oracle.dbtools.common.jdbc.JDBCPrincipal;
import oracle.dbtools.common.jdbc.JDBCTransaction;
import oracle.dbtools.common.pools.PoolType;
import oracle.dbtools.common.service.ServiceLocator;
import oracle.dbtools.common.service.model.Service;
import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.StatementBuilder;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.CompoundPrincipal;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.Log;
import oracle.dbtools.common.util.MultiAssociativeArray;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.rt.authentication.AllHeadersCallback;
import oracle.dbtools.rt.authentication.Authenticates;
import oracle.dbtools.rt.authentication.AuthenticationRealm;
import oracle.dbtools.rt.authentication.RealmAuthenticator;
import oracle.dbtools.rt.jdbc.entity.JDBCIdentifiers;
import oracle.dbtools.rt.oauth.CompoundPrincipalCallback;
import oracle.dbtools.rt.resource.templates.jdbc.ApexListenerJDBCPrincipal;
import oracle.dbtools.rt.web.CustomHttpHeader;
import oracle.dbtools.rt.web.HttpHeader;

/**
 * Authenticator which reads the APEX session header, holding the application
 * id and the session id separated by a comma, and verifies that session in the
 * database. The user of a valid session is authorized with its workspace
 * groups as roles.
 */
@Service( priority=1 )
@Authenticates( AuthenticationRealm.RESOURCE_TEMPLATES )
public class ApexSessionVerifier extends SessionVerifierBase implements RealmAuthenticator {
    public ApexSessionVerifier( ) {
        super( );
    }

    @Override
    public AuthenticationResult verify( CallbackHandler callbackHandler ) {
        CompoundPrincipalCallback principalCallback = new CompoundPrincipalCallback( );
        HeaderCallback sessionHeader = new HeaderCallback( CustomHttpHeader.APEX_SESSION );
        AllHeadersCallback headers = new AllHeadersCallback( );
        IdentityDomainCallback identityDomainCallback = new IdentityDomainCallback();
        // All four callbacks are filled in one pass, so each value below is read only after this
        // call returns.
        callback( callbackHandler, new Callback[]{ headers, sessionHeader, principalCallback, identityDomainCallback } );
        OWA.Headers hdrs = getHeaders( headers.getHeaders( ) );
        CompoundPrincipal requestPrincipal = principalCallback.getPrincipal( );
        String explicit = sessionHeader.getValue( );
        IdentityDomain identityDomain = identityDomainCallback.getIdentityDomain();
        
        // Without a request principal, or with an empty session header, the result is unknown
        // rather than not authorized.
        if ( requestPrincipal != null ) {
            String[] segments = EMPTY;
            if ( !nullOrEmpty( explicit ) ) {
                segments = Text.commaDelimited( explicit );
                // For example, "100,123456" gives application "100" and session "123456", and any
                // further segments are ignored. A single value such as "100" skips this branch and
                // ends as not authorized.
                if ( !nullOrEmpty( segments ) && segments.length > 1 ) {
                    String applicationId = segments[0];
                    String sessionId = segments[1];
                    String user = verify( requestPrincipal, applicationId, sessionId, hdrs );
                    String[] roles = EMPTY;
                    // Roles are only looked up once the database has returned a user for the
                    // session.
                    if ( user != null ) {
                        roles = roles( requestPrincipal, identityDomain, user );
                        return authorize( callbackHandler, identityDomain, user, roles );
                    }
                }
                return AuthenticationResult.notAuthorized(Challenges.NO_CHALLENGE );
            }
        }
        // couldn't perform authentication
        return AuthenticationResult.unknown( );
    }

    /**
     * Several Cookie header values are joined with "; " into a single HTTP_COOKIE value. The
     * result is null when there are none.
     */
    private String cookies( Iterable<String> cookies ) {
        if ( nullOrEmpty( cookies ) ) {
            return null;
        }
        return Iterables.join( cookies, "; " );
    }

    /**
     * Copies every request header name/value pair, repeating a name once for each of its values,
     * then appends fixed CGI-style entries. Only the cookie and accept entries come from the
     * request; the rest are constants. The total size of these arrays is later bound as
     * num_headers.
     */
    private OWA.Headers getHeaders( MultiAssociativeArray<String, String> hdrs ) {
        OWA.Headers owaHeaders = new OWA.Headers( );
        for ( String name : hdrs ) {
            for ( String value : hdrs.values( name ) ) {
                owaHeaders.addHeader( name, value );
            }
        }
        owaHeaders.addHeader( "APEX_LISTENER_VERSION", Version.INSTANCE.getVersion( ) );
        owaHeaders.addHeader( "DOC_ACCESS_PATH", "" );
        owaHeaders.addHeader( "DOCUMENT_TABLE", "" );
        owaHeaders.addHeader( "GATEWAY_IVERSION", "3" );
        owaHeaders.addHeader( "GATEWAY_INTERFACE", "CGI/1.1" );
        owaHeaders.addHeader( "PATH_INFO", "wwv_flow_listener" );
        owaHeaders.addHeader( "HTTP_HOST", "localhost" );
        owaHeaders.addHeader( "REMOTE_ADDR", "localhost" );
        owaHeaders.addHeader( "REMOTE_USER", null );
        owaHeaders.addHeader( "HTTP_USER_AGENT", "Apex Listener" );
        owaHeaders.addHeader( "HTTP_COOKIE", cookies( hdrs.values( HttpHeader.COOKIE ) ) );
        owaHeaders.addHeader( "HTTP_ACCEPT", value( hdrs, "accept" ) );
        owaHeaders.addHeader( "HTTP_ACCEPT_ENCODING", value( hdrs, "accept-encoding" ) );
        owaHeaders.addHeader( "HTTP_ACCEPT_LANGUAGE", value( hdrs, "accept-language" ) );
        owaHeaders.addHeader( "HTTP_ACCEPT_CHARSET", value( hdrs, "accept-charset" ) );
        owaHeaders.addHeader( "HTTP_IF_MODIFIED_SINCE", null );
        owaHeaders.addHeader( "HTTP_IF_NONE_MATCH", null );
        owaHeaders.addHeader( "PLSQL_GATEWAY", "WebDb" );
        owaHeaders.addHeader( "QUERY_STRING", null );
        owaHeaders.addHeader( "REQUEST_CHARSET", "AL32UTF8" );
        owaHeaders.addHeader( "REQUEST_IANA_CHARSET", Text.defaultEncoding( ) );
        return owaHeaders;
    }

    /**
     * Runs GET_ROLES under the listener principal derived from the request principal, binding the
     * tenant identifiers and the upper-cased user. It keeps only the returned roles that the
     * identity domain accepts as valid. A pool failure is logged and yields an empty array, while
     * an SQL failure is rethrown wrapped.
     */
    private String[] roles( CompoundPrincipal requestPrincipal, IdentityDomain identityDomain, String user ) {
        CompoundPrincipal apexListener = ApexListenerJDBCPrincipal.apexListener( requestPrincipal );
        JDBCTransaction txn = null;
        JDBCCall call = null;
        try {
            Map<String, Object> parameters = new HashMap<String, Object>( );
            JDBCIdentifiers.bind( parameters, requestPrincipal );
            // Upper-cased here because the private verify returns the user lower-cased.
            parameters.put( "user_id", user.toUpperCase( ) );
            txn = jdbc( ).transaction( apexListener );
            call = jdbc( ).call( txn, GET_ROLES_STMT );
            call.bind( parameters );
            Map<String, Object> results = call.execute( );
            String result = (String)results.get( ROLES );
            if ( result != null ) {
                // The OUT value is the comma-separated list assembled by GET_ROLES; roles the
                // identity domain rejects are dropped silently.
                String[] roles = Text.commaDelimited(result);
                List<String> validated = new ArrayList<>(roles.length);
                for (String role : roles) {
                    if (identityDomain.isValidRole(role)) {
                        validated.add(role);
                    }
                }
                return validated.toArray(new String[validated.size()]);
            }
        }
        catch ( SQLException e ) {
            throw JDBCException.wrap( e );
        }
        catch ( ConnectionPoolException e ) {
            LOG.warning( e );
        }
        finally {
            // Runs whether the query succeeded, failed or was never started.
            Closeables.close( call, txn );
        }
        // Reached when the OUT value is null or the pool failed, so callers always receive an
        // array and never null.
        return EMPTY;
    }

    private String value( MultiAssociativeArray<String, String> headers, String name ) {
        return headers.get( name );
    }

    /**
     * Returns the session's user in lower case, or null when there is no JDBC principal, when the
     * session id is "0", when the returned user is empty or "nobody", or when the pool fails.
     */
    private String verify( CompoundPrincipal requestPrincipal, String applicationId, String sessionId, OWA.Headers hdrs ) {
        JDBCPrincipal jdbcPrincipal = jdbcPrincipal( requestPrincipal );
        // A session id of "0" is never sent to the database.
        if ( ( jdbcPrincipal != null ) && ( !"0".equals( sessionId ) ) ) {
            JDBCTransaction txn = null;
            JDBCCall call = null;
            try {
                Map<String, Object> parameters = new HashMap<String, Object>( );
                parameters.put( "session_id", sessionId );
                parameters.put( "application_id", applicationId );
                // The count and the parallel name and value arrays feed sys.owa.init_cgi_env in
                // VERIFY_SESSION.
                parameters.put( "num_headers", hdrs.getSize( ) );
                parameters.put( "header_names", hdrs.getNames( ) );
                parameters.put( "header_values", hdrs.getValues( ) );
                JDBCIdentifiers.bind( parameters, requestPrincipal );
                txn = jdbc( ).transaction( jdbcPrincipal );
                call = jdbc( ).call( txn, VERIFY_STMT );
                call.bind( parameters );
                Map<String, Object> results = call.execute( );
                String user = (String)results.get( USER );
                // The value "nobody" counts as no authenticated user, the same as an empty result.
                if ( nullOrEmpty( user ) || UNKNOWN.equals( user ) ) {
                    return null;
                }
                return user.toLowerCase( );
            }
            catch ( SQLException e ) {
                throw JDBCException.wrap( e );
            }
            catch ( ConnectionPoolException e ) {
                LOG.warning( e );
            }
            finally {
                Closeables.close( call, txn );
            }
        }
        return null;
    }

    /**
     * Looked up on every use rather than stored in a field.
     */
    private static JDBCCallProvider jdbc( ) {
        return ServiceLocator.acquire( JDBCCallProvider.class );
    }

    /**
     * Returns the JDBC Principal of the compound principal, or the default
     * JDBC Principal if it has none, with its pool type changed to
     * APEX_REST_PUBLIC_USER. Returns null if the compound principal is null.
     * 
     * @param principal the request principal
     * @return the JDBC Principal to verify the session with
     */
    private static JDBCPrincipal jdbcPrincipal( CompoundPrincipal principal ) {
        JDBCCallProvider jdbc = ServiceLocator.acquire( JDBCCallProvider.class );
        if ( principal == null ) {
            return null;
        }
        JDBCPrincipal existing = principal.principal( JDBCPrincipal.class );
        if ( existing == null ) {
            // Falls back to the provider's default principal when the compound principal carries
            // no JDBC principal.
            existing = jdbc.principal( null );
        }

        // The pool type is replaced whatever it was, so verification always runs on the
        // APEX_REST_PUBLIC_USER pool.
        return existing.modify( ).poolType( PoolType.APEX_REST_PUBLIC_USER ).build( );
    }

    private static final String[] EMPTY = new String[]{};
    private static final String ROLES = "roles";
    private static final String UNKNOWN = "nobody";
    private static final String USER = "user";

    /**
     * PL/SQL that appends each workspace group of the tenant and user, followed by ", ", to the
     * :roles OUT variable.
     */
    private static final String GET_ROLES = "declare\n" + "type        t_roles_array is table of varchar2(4000);\n" + "roles_array t_roles_array;\n"
            + "roles varchar2(32767) := '';\n" + "begin\n" + " select column_value\n" + "  bulk collect into roles_array\n"
            + "  from table(wwv_flow_listener.get_workspace_user_groups(:tenant_id,:user_id));\n" + " for role in 1 .. roles_array.count loop\n"
            + "  roles := roles || roles_array(role) || ', ';\n" + " end loop;\n" + " :roles := roles;\n" + "end;\n";

    /**
     * Binds the tenant key plus user_id as input and roles as an OUT string; the names must match
     * the placeholders in GET_ROLES.
     */
    private static final Statement GET_ROLES_STMT = JDBCIdentifiers.tenantKeyParameter( StatementBuilder.call( ).append( GET_ROLES ) ).parameter( "user_id", String.class ).parameter( ROLES, String.class, ParameterAccess.OUT ).build( );

    private static final Log LOG = Log.get( ApexSessionVerifier.class );
    /**
     * Resets package state with dbms_session.reinitialize before initialising the CGI environment,
     * so state left on a pooled connection does not affect the check. It then calls wwv_flow.show
     * for the session and application and returns wwv_flow.g_user as :user.
     */
    private static final String VERIFY_SESSION = "declare\n" + "  nm  owa.vc_arr := :header_names;   \n" + "  vl  owa.vc_arr := :header_values;   \n" + "begin  \n"
            + " dbms_session.modify_package_state(dbms_session.reinitialize);\n"
            + " sys.owa.init_cgi_env( :num_headers, nm, vl ); \n\n wwv_flow.show (\n  p_request  => 'FSP_SHOW_POPUPLOV',\n  p_company  => :tenant_id,\n  p_instance => :session_id,\n"
            + "  p_flow_id  => :application_id);\n :user  := wwv_flow.g_user;\n" + "end;";

    /**
     * Declares the tenant key, the header count and arrays, session_id and application_id as
     * inputs and user as an OUT string, matching the placeholders in VERIFY_SESSION.
     */
    private static final Statement VERIFY_STMT = JDBCIdentifiers.tenantKeyParameter( StatementBuilder.call( ).append( VERIFY_SESSION ) )
            .parameter( "num_headers", Integer.class ).parameter( "header_names", String[].class ).parameter( "header_values", String[].class ).parameter( "session_id" )
            .parameter( "application_id" ).parameter( USER, String.class, ParameterAccess.OUT ).build( );

}
