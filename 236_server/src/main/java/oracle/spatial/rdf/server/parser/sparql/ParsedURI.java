/*
 * Splits a URI string into scheme, user, host, port, path, query and fragment (here called
 * segment) with one regular expression, stores each part, and rebuilds a string from the stored
 * parts. setURI resets every part, matches the whole string, then copies each captured group into
 * its field through the public setters, so the same setters serve both parsing and later edits.
 * Scheme, host, query and segment each carry a flag recording whether the part was present, which
 * lets getFormedURI tell an absent part from an empty one when it rebuilds.
 */
package oracle.spatial.rdf.server.parser.sparql;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParsedURI 
{
        private String scheme;
        private String user;
        private String host;
        private String port;
        private String path;
        private String query;
        private String segment;
        
        /**
         * These flags separate a missing part from an empty one: for "a:?" querySet is true with
         * query "", so rebuilding keeps the "?".
         */
        private  boolean schemeSet = false;
        private  boolean hostSet = false;
        private  boolean querySet = false;
        private  boolean segmentSet = false;
        
        // URI = scheme ":" ["//" [user "@"] host [":" port]] path ["?" query] ["#" segment]
    static final Pattern patt = Pattern.compile("(([^:/?#]*):)?(//((([^/?#@]*)@)?(\\[[^/?#]*\\]|([^/?#:]*))?(:([^/?#]*))?))?([^#?]*)?(\\?([^#]*))?(#(.*))?", Pattern.DOTALL);
    /**
     * Kept as a field so isDefined can inspect the groups of the last match after setURI returns.
     */
    private  Matcher match;

        /**
         * Capturing-group numbers in patt. Group 1 is "scheme:", 3 is "//authority", 5 is "user@",
         * 9 is ":port", 12 is "?query" and 14 is "#segment", so these constants pick the inner
         * groups without delimiters. HOST (7) covers either a bracketed literal such as "[::1]",
         * brackets kept, or a plain name (group 8).
         */
        static final int SCHEME    =  2;
        static final int USER     =  6;
        static final int HOST      =  7;
        static final int PORT      = 10;
        static final int PATH      = 11; 
        static final int QUERY     = 13;
        static final int SEGMENT = 15; 
        static final int AUTHORITY = 4;
        
        /**
         * Order in which setURI copies groups. AUTHORITY is not listed because its pieces are
         * copied one by one.
         */
        static final int URIElements[] = {SCHEME, USER, HOST, PORT, PATH, QUERY, SEGMENT};

        ParsedURI(String uri)
        {
                setURI(uri);
        }

        ParsedURI()
        {

        }

        public void setURI(String uri)
        {
              // Every field is reset first so nothing from an earlier URI survives in parts the
              // new one lacks.
              scheme    = "";
              user     = "";
              host      = "";
              port      = "";
              path      = "";
              query     = "";
              segment = "";
              
               schemeSet = false;
              hostSet = false;
              querySet = false;
               segmentSet = false;
              
              // A null URI is parsed as the empty string.
              if(uri == null)
                 uri = "";
              
                Matcher t = patt.matcher(uri);
                match = t;

                if (!match.matches())
                            throw new RuntimeException( "No matches for " + uri + "!!!" );

                for (int i = 0; i < URIElements.length; i++)
                {
                    setSection(URIElements[i]);
                }

        }

        public boolean isDefined(int section)
        {
            // start returns -1 when the group took no part in the match. For "urn:x", HOST is not
            // defined while SCHEME and PATH are.
            if (match.start(section) != -1)
                return true;
            else
                return false;
        }

        void setSection(int section)
                {
                   // Groups that did not participate are skipped, so their fields keep the ""
                   // values and false flags set by setURI.
                   if (match.start(section) != -1)
                   {
                    String str = match.group(section);
                                    switch (section)
                                    {
                                            case SCHEME:
                                                    setScheme(str);
                                                    break;
                                            case USER:
                                                    setUser(str);
                                                    break;
                                            case HOST:
                                                    setHost(str);
                                                    break;
                                            case PORT:
                                                    setPort(str);
                                                    break;
                                            case PATH:
                                                    setPath(str);
                                                    break;
                                            case QUERY:
                                                    setQuery(str);
                                                    break;
                                            case SEGMENT:
                                                    setSegment(str);
                                                    break;
                                    }
                         }
                }

        public String getFormedURI()
        {
                        String str = "";
                        if(schemeSet)
                                str = str + scheme + ":";

                        // User and port are written only inside an authority and only when
                        // non-empty, so "//@h:" rebuilds as "//h".
                        if(hostSet)
                                str = str + "//" + (user != null && user.length() > 0 ? user + "@" : "") + host + (port != null && port.length() > 0 ? ":" + port : "");

                        str = str + path;
                                    
                        if(querySet)
                                str = str + "?" + query;

                        if(segmentSet)            
                                    str = str + "#" + segment;
                    
                        return str;
        }

        public String getScheme()
        {
                return scheme;
        }

        public void setScheme(String scheme)
        {
           // A null scheme clears the flag so getFormedURI omits the ":". Any non-null value, even
           // "", sets it.
           if (scheme == null) {
                schemeSet = false;
                this.scheme = "";
           }
           else {
                schemeSet = true;
                this.scheme = scheme; 
           }
           
        }

        public String getUser()
        {
                return user;
        }

        /**
         * User has no flag of its own and appears in getFormedURI output only when hostSet is
         * true.
         */
        public void setUser(String user)
        {
                this.user = user;
        }

        public String getHost()
        {
         // Unlike the other getters, this returns null rather than "" when no authority was parsed
         // or setHost(null) was called.
         if(!hostSet)
                return null;
         else
                return host; 
        }

        public void setHost(String host)
        {
            if (host == null) {
                hostSet = false;
                this.host = "";
        }
        else {
                hostSet = true;
                this.host = host;
        }
           
        }

        public String getPort()
        {
                return port;
        }

        public void setPort(String port)
        {
                this.port = port;
        }

        public String getPath()
        {
                return path;
        }

        public void setPath(String path)
        {
                this.path = path;
        }

        public String getQuery()
        {
                return query;
        }

        public void setQuery(String query)
        {
            if (query == null) {
                querySet = false;
                this.query = "";
            }
            else
            {
                querySet = true;
                this.query = query;
            }           
        }

        public String getSegment()
        {
                return segment;
        }

        public void setSegment(String segment)
        {
            if (segment == null) {
                segmentSet = false;
                this.segment = "";
            }
            else
            {
                segmentSet = true;
                this.segment = segment;
            }
        }

    }
