/*
 * Builds the CGI environment that the PL/SQL gateway hands to the database as an OWA.Headers list,
 * from one servlet request plus per-instance settings. getHeaders adds a fixed sequence of
 * CGI-style variables, then the configured extra headers, then every raw request header, and
 * returns the list; order matters because lookups take the first match. The two private helpers
 * turn the request's port into HTTP_HOST and the numeric port variables. Instances hold only the
 * two constructor arguments, so one instance can serve many requests.
 */
package oracle.dbtools.apex;

import java.util.Enumeration;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.app.Version;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.plugin.api.collections.MultiMap;

/**
 * Create the OWA Headers to send to mod_plsql
 */
public class OWAHeaders {

    /**
     * Name/value pairs appended after the CGI variables; may be null or empty, in which case
     * nothing is added.
     */
    private final MultiMap<String,String> extraHeaders;
    /**
     * Reported as REMOTE_USER whenever the container supplies no authenticated user.
     */
    private final String databaseUser;
    
    public OWAHeaders( final String databaseUser, final MultiMap<String,String> extraHeaders) {
        this.databaseUser = databaseUser;
        this.extraHeaders = extraHeaders;
    }
    
    /**
     * Make an OWA.Headers instance from an HTTP request.
     */
    public OWA.Headers getHeaders(HttpServletRequest req) {
        final OWA.Headers owaHeaders = new OWA.Headers();
        
    
        /*
         * TODO: should we check security for every header ?
         */
        
        String hdrName = null;
        
        // The CGI-style variables below come first, then the extra headers, then every incoming
        // request header under its own name, so a client header with the same name as a variable
        // comes after it and the first match (owa_util.get_cgi_env) is the server's value.
       owaHeaders.addHeader( "APEX_LISTENER_VERSION", Version.INSTANCE.getVersion());
       owaHeaders.addHeader( "DAD_NAME",""); 
       owaHeaders.addHeader( "DOC_ACCESS_PATH","");
       owaHeaders.addHeader( "DOCUMENT_TABLE","");
       owaHeaders.addHeader( "GATEWAY_IVERSION","3");
       owaHeaders.addHeader( "GATEWAY_INTERFACE","CGI/1.1");
       owaHeaders.addHeader( "HTTP_ACCEPT", req.getHeader("accept"));
       owaHeaders.addHeader( "HTTP_ACCEPT_ENCODING",req.getHeader("accept-encoding"));
       owaHeaders.addHeader( "HTTP_ACCEPT_LANGUAGE",req.getHeader("accept-language"));
       owaHeaders.addHeader( "HTTP_ACCEPT_CHARSET",req.getHeader("accept-charset"));
       owaHeaders.addHeader( "HTTP_COOKIE",req.getHeader("cookie"));
       owaHeaders.addHeader( "HTTP_IF_MODIFIED_SINCE",req.getHeader("if-modified-since"));
       owaHeaders.addHeader( "HTTP_IF_NONE_MATCH",req.getHeader("if-none-match"));
       
       // Port is left out of HTTP_HOST only when standard: port 8080 gives "host:8080", while 80
       // or an unknown port (-1) gives just "host".
       if (isStandardPort(req)) {
           owaHeaders.addHeader( "HTTP_HOST",req.getServerName());
       }
       else {
           owaHeaders.addHeader( "HTTP_HOST", req.getServerName() + ':' + req.getServerPort());
       }
       
       owaHeaders.addHeader( "HTTP_ORACLE_ECID","");
       // Uses normalizePort, so an unknown port becomes 443 or 80 rather than -1; SERVER_PORT
       // below gets the same value.
       owaHeaders.addHeader( "HTTP_PORT",normalizePort(req) + "");
       owaHeaders.addHeader( "HTTP_REFERER",req.getHeader("referer"));
       owaHeaders.addHeader( "HTTP_USER_AGENT",req.getHeader("user-agent"));
       owaHeaders.addHeader( "PATH_ALIAS"," ");
       // PATH_INFO and SCRIPT_NAME split the URI at its last slash: "/ords/f" gives PATH_INFO "/f"
       // (slash kept) and SCRIPT_NAME "/ords".
       owaHeaders.addHeader( "PATH_INFO",req.getRequestURI().substring(req.getRequestURI().lastIndexOf("/")));
       owaHeaders.addHeader( "PLSQL_GATEWAY","WebDb");
       owaHeaders.addHeader( "QUERY_STRING",req.getQueryString());
       owaHeaders.addHeader( "REMOTE_ADDR",req.getRemoteAddr());
       if (req.getRemoteUser() == null) {
           owaHeaders.addHeader( "REMOTE_USER",databaseUser);
       }
       else {
           owaHeaders.addHeader( "REMOTE_USER",req.getRemoteUser());
       }
       owaHeaders.addHeader( "REQUEST_CHARSET","AL32UTF8");
       owaHeaders.addHeader( "REQUEST_IANA_CHARSET", Text.defaultEncoding());
       owaHeaders.addHeader( "REQUEST_METHOD",req.getMethod());
       // Both get the scheme, such as "http" or "https"; the protocol version string goes to
       // SERVER_PROTOCOL instead.
       owaHeaders.addHeader( "REQUEST_PROTOCOL",req.getScheme());
       owaHeaders.addHeader( "REQUEST_SCHEME",req.getScheme());
       owaHeaders.addHeader( "SCRIPT_NAME",req.getRequestURI().substring(0, req.getRequestURI().lastIndexOf("/")));
       owaHeaders.addHeader( "SCRIPT_PREFIX","");
       owaHeaders.addHeader( "SERVER_NAME",req.getServerName());
       owaHeaders.addHeader( "SERVER_PORT",normalizePort(req)+"");
       owaHeaders.addHeader( "SERVER_PROTOCOL",req.getProtocol());
       owaHeaders.addHeader( "SERVER_SOFTWARE","Mod-Apex");
       owaHeaders.addHeader( "WEB_AUTHENT_PREFIX"," ");
      
       // Extra headers come after the variables and are skipped when null or empty.
       if (!NullOrEmpty.nullOrEmpty(extraHeaders)) {
           // entries() yields one pair per value, so a key holding several values is added several
           // times under that key.
           for (Map.Entry<String, String> header : extraHeaders.entries()) {
               owaHeaders.addHeader(header.getKey(), header.getValue());
           }
       }
       
        for (Enumeration<?> headers = req.getHeaderNames(); headers.hasMoreElements();) {
            hdrName = (String) headers.nextElement();
            
            // A header sent more than once adds one entry per value, all under the name as the
            // container reports it.
            for (Enumeration<String> values = req.getHeaders(hdrName); values.hasMoreElements();) {
                owaHeaders.addHeader( hdrName, values.nextElement() );
            }
            
        }

       return owaHeaders;
    }
    
    
    private static boolean isStandardPort(HttpServletRequest req) {
        int serverPort = req.getServerPort();

        // Port 80 counts as standard even on a secure request, and 443 only on a secure one.
        return ( -1 == serverPort ) || ( req.isSecure() && serverPort == 443 ) || ( serverPort == 80);
    }

    private static int normalizePort(HttpServletRequest req) {
        int serverPort = req.getServerPort();

        // -1 means the container does not know the port; fall back to the scheme's default, 443 if
        // secure, else 80.
        if (-1 == serverPort) {
            if (req.isSecure()) {
                return 443;
            } else {
                return 80;
            }
        } else {
            return serverPort;
        }
    }

}
