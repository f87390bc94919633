/*
 * Holds one database connection's settings, filled either by parsing a compact connection string
 * in the constructor or through the setters, and renders them back into that string form through
 * getUrlFormat. readURLFormat walks the string left to right with a start and stop index, cutting
 * out the name, database type, optional SYSDBA flag, user, password, proxy details, and then
 * either host:port:sid, host:port/service or a super-connection name. numFlip swaps the -1 of a
 * failed indexOf for a large sentinel, so the nearest delimiter can be picked by taking a minimum.
 * writeURLFormat reads the fields through the getters, so values set by the setters appear in its
 * output.
 */
package oracle.dbtools.migration.command_line;

public class ConnectionDetails {

    /**
     * Never assigned in this class, so getDetails returns null unless other code in the package
     * sets this package-private field.
     */
    MigrationDetails m_details = null;
    /**
     * The raw string given to the constructor; it is kept after parsing and is not rebuilt when
     * setters change fields.
     */
    String m_urlFormat = null;
    private String connName = null;
    private String dbType = null;
    private String username = null;
    private String password = null;
    private String proxyclient = null;
    private String proxypassword = null;
    private String proxyname = null;
    private String tns = null;
    private String host = null;
    private String port = null;
    private String sid = null;
    private String service = null;
    private String superConnName = null;

    /**
     * Parses the string at once; on a false result displayHelp runs, and any fields parsed before
     * the failing step stay set, e.g. "conn:oracle" sets connName to "conn" but leaves dbType
     * null.
     */
    ConnectionDetails(String urlFormat) {
        this.m_urlFormat = urlFormat;
        if (!readURLFormat()) {
            displayHelp();
        }
    }
    
    /**
     * Leaves every field null and sysdba false, for callers that fill the object through the
     * setters.
     */
    ConnectionDetails() {
    	
    }

    public MigrationDetails getDetails() {
        return m_details;
    }
    
    public String getUrlFormat()
    {
       return writeURLFormat();
    }

    /**
     * Builds
     * name:type[:SYSDBA]:user[/password][=>client(/pw|:name)]@(tns|host:port(:sid|/service)), e.g.
     * conn, oracle, scott, tiger, h, 1521, orcl give "conn:oracle:scott/tiger@h:1521:orcl";
     * isValid returns true, so the null branch is not reached.
     */
    private String writeURLFormat()
    {
        StringBuffer urlFormat=new StringBuffer();
        if(isValid())
        {   urlFormat.append(this.getConnName()+":"+this.getDbType());
            if(this.isSysdba())
            {   urlFormat.append(":SYSDBA");
            }
            if(!this.isOSAuthentication())
            {   urlFormat.append(":"+this.getUsername());
            }
            // hasPassword is true when the password is null, so this branch appends the password
            // only when one is set; a stored "''" is rendered as "scott/" because getPassword maps
            // it to "".
            if(!hasPassword())
            {   urlFormat.append("/"+this.getPassword());
            }
            if(hasProxy())
            {   urlFormat.append("=>"+this.getProxyclient());
                // A proxy password wins over a proxy name; the ':' form is read back by the parser
                // as a proxy name because the parser checks the character in front of that
                // segment.
                if(hasProxyPassword())
                {
                    urlFormat.append("/"+this.getProxypassword());
                }
                else
                {
                    urlFormat.append(":"+this.getProxyname());
                }
            }
            // readURLFormat never sets tns, so this form only appears after setTns.
            if(hasTNS())
            {
                urlFormat.append("@"+this.getTns());
            }
            else
            {
                urlFormat.append("@"+this.getHost()+":"+this.getPort());
                // A sid is preferred; the service is used only when sid is null.
                if(hasSID())
                {
                    urlFormat.append(":"+this.getSid());
                }
                else
                {
                    urlFormat.append("/"+this.getService());
                }
            }
            return(urlFormat.toString());
        }
        else
        {
            return(null);
        }
    }

    /**
     * These helpers test only for null, so an empty string counts as present.
     */
    private boolean hasSID() {
        boolean ret = true;
        if (sid == null) {
            ret = false;
        }
        return ret;
    }

    private boolean hasTNS() {
        boolean ret = true;
        if (tns == null) {
            ret = false;
        }
        return ret;
    }

    private boolean hasProxyPassword() {
        boolean ret = true;
        if (proxypassword == null) {
            ret = false;
        }
        return ret;
    }

    private boolean hasProxy() {
        boolean ret = true;
        if (proxyclient == null) {
            ret = false;
        }
        return ret;
    }

    // note: returns true when no password is set
    private boolean hasPassword() {
        boolean ret = false;
        if (password == null) {
            ret = true;
        }
        return ret;
    }

    private boolean isValid() {
        // the URL format is not validated
        return true;
    }

    public String getDbType() {
        return dbType;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Only the literal two-quote value is mapped to ""; every other value is returned unchanged.
     */
    public String getPassword() {
        if(password.equals("''"))
        {   // '' stands for an empty password
            return("");
        }
        else
        {
            return password;
        }
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getProxyclient() {
        return proxyclient;
    }

    public String getProxypassword() {
        return proxypassword;
    }

    public String getProxyname() {
        return proxyname;
    }

    public String getTns() {
        return tns;
    }

    public String getHost() {
        return host;
    }

    public String getPort() {
        return port;
    }

    public String getSid() {
        return sid;
    }

    public String getService() {
        return service;
    }

    public String getSuperConn() {
        return superConnName;
    }

    public void setSuperConn(String superConnName) {
        this.superConnName = superConnName;
    }

    public void setDbType(String dbType) {
        this.dbType = dbType;
    }

    public void setProxyclient(String proxyClient) {
        this.proxyclient = proxyClient;
    }

    public void setProxypassword(String proxypassword) {
        this.proxypassword = proxypassword;
    }

    public void setProxyname(String proxyName) {
        this.proxyname = proxyName;
    }

    public void setTns(String tns) {
        this.tns = tns;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setService(String service) {
        this.service = service;
    }

    public void setSysdba(boolean b) {
        this.sysdba = b;
    }

    public boolean isSysdba() {
        return sysdba;
    }

    public String getConnName() {
        return connName;
    }

    public void setConnName(String connName) {
        this.connName = connName;
    }

    /**
     * Set by the parser when the third segment starts with "sysdba" in any letter case, or by
     * setSysdba; getRole and writeURLFormat read it.
     */
    private boolean sysdba = false;

    private void displayHelp() {
    }

    /**
     * Returns false as soon as a required delimiter is missing; otherwise true, even when no host,
     * port, sid or service was found.
     */
    private boolean readURLFormat() {
        // Format read here:
        // name:dbtype[:sysdba]:user[/password][=>proxyclient...]@host:port(:sid|/service)

        int startIdx = 0;
        int stopIdx = 0;
        boolean bSuper = false;

        // The first ':' ends the connection name; without one nothing is set.
        stopIdx = this.m_urlFormat.indexOf(":");
        if (stopIdx == -1) {
            return false;
        }
        this.connName = this.m_urlFormat.substring(startIdx, stopIdx);

        startIdx = ++stopIdx;
        stopIdx = this.m_urlFormat.indexOf(":", startIdx);
        if (stopIdx == -1) {
            return false;
        }
        this.dbType = this.m_urlFormat.substring(startIdx, stopIdx);

        startIdx = ++stopIdx;
        // The match ignores case because the whole string is lowercased before startsWith.
        if (this.m_urlFormat.toLowerCase().startsWith("sysdba", startIdx)) {
            this.sysdba = true;
            // skip "sysdba" and the delimiter after it
            stopIdx += "sysdba".length() + 1;
            startIdx = stopIdx;
        }
        // An '@' straight after the type means no user or password; the '@' is skipped and host
        // parsing follows.
        if (this.m_urlFormat.startsWith("@", startIdx)) {
            startIdx = ++stopIdx;
        } else {
            // the user name ends at the first '/', '=>' or '@'
            int indexOfSlash = this.m_urlFormat.indexOf('/', startIdx);
            int indexOfEquals = this.m_urlFormat.indexOf("=>", startIdx);
            int indexOfAtSign = this.m_urlFormat.indexOf("@", startIdx);
            int indexOfColon = this.m_urlFormat.indexOf(":", startIdx);

            // marks a delimiter that was not found
            int NOT_FOUND = 100000;

            // At least one of '/', '=>' or '@' must follow the user name; a ':' alone is not
            // enough.
            if (indexOfSlash == -1 && indexOfEquals == -1 && indexOfAtSign == -1) {
                return false;
            }

            // replace any instance of -1 with our not found constant value
            int iSlash = numFlip(indexOfSlash, -1, NOT_FOUND);
            int iEquals = numFlip(indexOfEquals, -1, NOT_FOUND);
            int iAtSign = numFlip(indexOfAtSign, -1, NOT_FOUND);

            // Find the part that occurs soonest
            stopIdx = (iSlash < iEquals ? iSlash : iEquals);
            stopIdx = (stopIdx < iAtSign ? stopIdx : iAtSign);

            // replace any value equal to the constant so that
            // our comparison between the stored value and
            // the modified one comes out right
            iSlash = numFlip(iSlash, NOT_FOUND, -1);
            iEquals = numFlip(iEquals, NOT_FOUND, -1);
            iAtSign = numFlip(iAtSign, NOT_FOUND, -1);

            this.username = this.m_urlFormat.substring(startIdx, stopIdx);
            startIdx = ++stopIdx;
            // The password branch runs only when the user name ended at '/'; when it ended at '@',
            // startIdx is already past the '@' and host parsing follows.
            if (stopIdx - 1 == iSlash) {

                indexOfEquals = this.m_urlFormat.indexOf("=>", startIdx);
                indexOfAtSign = this.m_urlFormat.indexOf("@", startIdx);
                indexOfColon = this.m_urlFormat.indexOf(":", startIdx);

                // replace any instance of -1 with our not found constant value
                indexOfEquals = numFlip(indexOfEquals, -1, NOT_FOUND);
                indexOfAtSign = numFlip(indexOfAtSign, -1, NOT_FOUND);
                indexOfColon = numFlip(indexOfColon, -1, NOT_FOUND);
                // for password field purposes we don't care about "/"

                // Find the part that occurs soonest
                stopIdx = (indexOfAtSign < indexOfEquals ? indexOfAtSign : indexOfEquals);
                stopIdx = (stopIdx < indexOfColon ? stopIdx : indexOfColon);
                // With no stop at all the password runs to the end of the string, e.g.
                // "c:o:scott/tiger" gives "tiger", and the method then returns true with no host
                // set.
                stopIdx = numFlip(stopIdx, NOT_FOUND, this.m_urlFormat.length());

                // replace any value equal to the constant so that
                // our comparison between the stored value and
                // the modified one comes out right
                indexOfEquals = numFlip(indexOfEquals, NOT_FOUND, -1);
                indexOfAtSign = numFlip(indexOfAtSign, NOT_FOUND, -1);
                indexOfColon = numFlip(indexOfColon, NOT_FOUND, -1);

                // An empty segment such as "scott/@h:1521:orcl" leaves the password null rather
                // than "".
                if (stopIdx == startIdx) {
                    this.password = null;
                } else {
                    this.password = this.m_urlFormat.substring(startIdx, stopIdx);
                }
                if (stopIdx == indexOfEquals) {
                    // have proxy settings...
                    startIdx = stopIdx + "=>".length();
                    indexOfSlash = this.m_urlFormat.indexOf('/', startIdx);
                    indexOfColon = this.m_urlFormat.indexOf(":", startIdx);

                    // The proxy client must be ended by '/' or ':'; otherwise parsing fails.
                    if (indexOfSlash == -1 && indexOfColon == -1) {
                        return false;
                    }

                    // replace any instance of -1 with our not found constant value
                    indexOfSlash = numFlip(indexOfSlash, -1, NOT_FOUND);
                    indexOfColon = numFlip(indexOfColon, -1, NOT_FOUND);

                    // Find the part that occurs soonest
                    stopIdx = (indexOfSlash < indexOfColon ? indexOfSlash : indexOfColon);

                    this.proxyclient = this.m_urlFormat.substring(startIdx, stopIdx);

                    // replace any value equal to the constant so that
                    // our comparison between the stored value and
                    // the modified one comes out right
                    indexOfSlash = numFlip(indexOfSlash, NOT_FOUND, -1);
                    indexOfColon = numFlip(indexOfColon, NOT_FOUND, -1);

                    startIdx = ++stopIdx;
                    stopIdx = this.m_urlFormat.indexOf("@", startIdx);
                    if (stopIdx == -1) {
                        return false;
                    }
                    // The delimiter in front of the segment decides its meaning: "=>app/secret@"
                    // sets proxypassword "secret", "=>app:joe@" sets proxyname "joe".
                    if (this.m_urlFormat.charAt(startIdx - 1) == '/') {
                        this.proxypassword = this.m_urlFormat.substring(startIdx, stopIdx);
                    } else {
                        this.proxyname = this.m_urlFormat.substring(startIdx, stopIdx);
                    }
                }

                // After a proxy stopIdx points at '@', so only a password ended by ':' marks a
                // super connection, e.g. "c:o:scott/tiger:base" later sets superConnName "base".
                if (this.m_urlFormat.startsWith(":", stopIdx)) {
                    // a ':' here marks a reference to a super connection
                    bSuper = true;
                }

                // Steps past the '@' or ':' that ended the previous segment.
                startIdx = ++stopIdx;     // move beyond the delimiter
            }
        }

        // The next ':' ends the host; without one, the rest of the string becomes the
        // super-connection name when one was marked, and otherwise nothing more is set.
        stopIdx = this.m_urlFormat.indexOf(":", startIdx);
        if (stopIdx == -1) {
            // assume this is a super connection
            if (bSuper) {
                this.superConnName = this.m_urlFormat.substring(startIdx);
            }
        } else {
            this.host = this.m_urlFormat.substring(startIdx, stopIdx);

            startIdx = ++stopIdx;

            stopIdx = this.m_urlFormat.indexOf(":", startIdx);
            // With no second ':' the port must be ended by '/', e.g. "h:1521/orcl" gives host "h",
            // port "1521", service "orcl"; with neither delimiter parsing fails.
            if (stopIdx == -1) {
                // no colon means we must have use '/' for SERVICE
                stopIdx = this.m_urlFormat.indexOf("/", startIdx);

                if (stopIdx == -1) {
                    return false;
                }
            }

            if (stopIdx != -1) {
                this.port = this.m_urlFormat.substring(startIdx, stopIdx);
                startIdx = ++stopIdx;

                // now need to work out if we have a sid or service
                // depends if we have used '/' or ':' as the delimeter
                if (this.m_urlFormat.charAt(startIdx - 1) == ':') {
                    this.sid = this.m_urlFormat.substring(startIdx);
                } else {
                    this.service = this.m_urlFormat.substring(startIdx);
                }
            }
        }
        return true;
    }

    /**
     * Returns replacementValue only when currentValue equals testAgainst, otherwise currentValue;
     * it is used both to hide -1 behind the sentinel and to turn the sentinel back.
     */
    private int numFlip(int currentValue, int testAgainst, int replacementValue) {
        int replacementReturnValue = currentValue;
        if (currentValue == testAgainst) {
            replacementReturnValue = replacementValue;
        }
        return replacementReturnValue;
    }

    /**
     * Returns "SYSDBA" when the flag is set, otherwise null.
     */
    public String getRole() {
        String ret = null;
        if (sysdba) {
            ret = "SYSDBA";
        }
        return ret;
    }

    /**
     * Returns false, so writeURLFormat always writes the user name.
     */
    public boolean isOSAuthentication() {
        return false;
    }

    public boolean isDefaultPasswordUsed() {
        return false;
    }
}
