/*
 * Holds the per-request state for an APEX-style procedure call: the servlet request and response,
 * the database connection, the request parameters and the statistics record. The constructor
 * copies every request parameter into an immutable case-insensitive multimap and then works out
 * the procedure name, which may add more parameters. Output goes through the write methods, which
 * count bytes and optionally gzip the stream. close finishes compression, flushes, commits and
 * resets the connection, and ends the statistics record, in that order, and runs only once.
 */
package oracle.dbtools.apex;

import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletContext;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.apex.security.ValidatedProceduresCache;
import oracle.dbtools.apex.statistics.Request;
import oracle.dbtools.apex.statistics.Statistics;
import oracle.dbtools.common.immutables.ImmutableMultiMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.jdbc.reset.ConnectionReset;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.QueryString;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.common.util.Throwables;
import oracle.dbtools.common.util.URLEncoding;
import oracle.dbtools.http.MaskedRenderer;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.ucp.jdbc.ValidConnection;

public class ModApexContext implements Closeable {

    public final static String JDBC_PRINCIPAL = "jdbcPrincipal";
    public final static String TENANT_IDENTIFIER_ATTRIBUTE = "tenantIdentifier";

    /**
     * Builds the parameter map before calling getProcedureName, because that call may invoke
     * addValue, which rebuilds _uploaderMap from its current value. The statistics request is
     * registered here and is only finished by close, so every context should be closed.
     */
    ModApexContext(Log log, ServletContext ctx, HttpServletRequest req, HttpServletResponse resp, Configuration conf, ValidatedProceduresCache validatedProceduresCache, Connection conn) throws IOException {
        this.log = log;
        this._ctx = ctx;
        this._req = req;
        this._resp = resp;
        this._out = resp.getOutputStream();
        this._isClosed = false;
        this._conf = conf;
        this._validatedProceduresCache = validatedProceduresCache;
        this._conn = conn;
        _owa = new OWA(log,this);
        _reset = new ConnectionReset();
        debugRequest(req);
        ImmutableMultiMap.Builder<String, String> parameters = Immutables.multiMaps().builder();
        for (Enumeration<String> paramNames = req.getParameterNames(); paramNames.hasMoreElements();) {
            String name = paramNames.nextElement();
            String[] values = req.getParameterValues(name);
            for (String value : values) {
                parameters.add(name, value);
            }
        }
        // Each value of a repeated parameter is kept, so a name can map to several values.
        _uploaderMap = Immutables.multiMaps().caseInsensitive(parameters.build());
        _statRequest = new Request(this);
        _startTime = System.currentTimeMillis();
        Statistics.getInstance().addRequest(_statRequest);
        if (isMonitorInfo()) {
            _statRequest.setMonitorInfo(sdf.format(_startTime));
        }
        _procedureName = getProcedureName(req);
        _flexibleParameters = usesFlexibileParameters(req);
    }

    /**
     * The map is immutable, so each addition builds a new map and replaces the field; earlier
     * references to the old map do not see the new value.
     */
    public void addValue(String name, String value) {
        _uploaderMap = _uploaderMap.modify().add(name, value).build();
    }

    /**
     * _isClosed makes repeated calls do nothing. Closing the gzip stream first writes its trailer
     * before the response is flushed.
     */
    @Override
    public void close() {
        if (!_isClosed) {
            _isClosed = true;
            Closeables.close(_gzipoutputstream);
            _gzipoutputstream = null;
            // The flush is skipped after handleError has run or when no bytes were ever written.
            if (!_errorRaised && _hasBody) {
                try {
                    _resp.flushBuffer();
                } catch (Throwable t) {
                    log.finest(t);
                }
            }
            // Connection problems are only logged inside closeConnection, so the statistics record
            // is still finished below.
            closeConnection();
            Statistics.getInstance().finishRequest(_statRequest);
            debug("==== Request Processed ====");
        }
    }

    public void debug(String msg) {
        if (log.isLoggable(Level.FINE)) {
            log.fine(msg.trim());
        }
    }

    /**
     * Renders parameters with masking so that debug logs do not show raw values.
     */
    private static final MaskedRenderer PARAMETERS_RENDERER = MaskedRenderer.getInstance().modify().clear().defaultMasker(MaskedRenderer.FALLBACK_MASKING).build();

    public void debugParameters() {
        if (log.isLoggable(Level.FINE)) {
            String text = PARAMETERS_RENDERER.render(_uploaderMap.entries());
            debug(text);
        }
    }

    public double getBytesWritten() {
        return _bytesWritten;
    }

    public Configuration getConfiguration() {
        return _conf;
    }

    public Connection getConnection() throws SQLException {
        return _conn;
    }

    /**
     * Returns null when the connection is already closed or the metadata call throws.
     */
    public String getDatabaseUser() {
        String user = null;
        try {
            if (!_conn.isClosed()) {
                user = _conn.getMetaData().getUserName();
            }
        } catch (SQLException e) {
            log.finest(e);
        }
        return user;
    }

    /**
     * Needs an earlier startTimer call with the same key; the result is milliseconds since that
     * call.
     */
    public long getElapsedTime(String key) {
        long time = System.currentTimeMillis();
        long oldTime = _timers.get(key);
        return time - oldTime;
    }

    public List<Header> getExtraHeaders() {
        return _extraHeaders;
    }

    public GZIPOutputStream getGzipoutputstream() {
        return _gzipoutputstream;
    }

    public HttpServletRequest getHttpServletRequest() {
        return _req;
    }

    public HttpServletResponse getHttpServletResponse() {
        return _resp;
    }

    public Log getLog() {
        return log;
    }

    public String getMimeType(String filename) {
        return _ctx.getMimeType(filename);
    }

    public OWA getOWA() {
        return _owa;
    }

    /**
     * The key is lower-cased before lookup, and only a value that is a String is returned,
     * otherwise null.
     */
    public String getParameter(String key) {
        if ((_uploaderMap != null) && (_uploaderMap.get(key.toLowerCase()) instanceof String)) {
            return _uploaderMap.get(key.toLowerCase());
        }
        return null;
    }

    public Set<String> getParameterNames() {
        if (_uploaderMap != null) {
            return _uploaderMap.keySet();
        } else {
            return Collections.emptySet();
        }
    }

    /**
     * The key is passed as given, relying on the case-insensitive map for matching.
     */
    public String[] getParameterValues(String key) {
        Collection<String> values = _uploaderMap.values(key);
        if (values != null) {
            return values.toArray(new String[values.size()]);
        }
        return null;
    }

    public String[] getPostProcessProcedures() {
        return getProcessorProcedureNames("procedure.postProcess");
    }

    public String[] getPreProcessProcedures() {
        return getProcessorProcedureNames("procedure.preProcess");
    }

    public String getProcedureName() {
        return _procedureName;
    }

    /**
     * Reads the configuration value and splits it on commas, so "a,b" gives two procedure names;
     * an absent key gives null rather than an empty array.
     */
    public String[] getProcessorProcedureNames(String key) {
        String procedures = _conf.get(key);
        if (procedures == null) {
            return null;
        }
        return Text.commaDelimited(procedures);
    }

    public Request getRequest() {
        return _statRequest;
    }

    public long getStartTime() {
        return _startTime;
    }

    public ValidatedProceduresCache getValidatedProceduresCache() {
        return _validatedProceduresCache;
    }

    /**
     * Records the error on the statistics request and marks the context so close skips the flush,
     * then always throws InternalServerException, so callers never continue past it.
     */
    public void handleError(Exception e) {
        debug(Throwables.stackTrace(e));
        _statRequest.setError(true, e.getLocalizedMessage(), new Date());
        _errorRaised = true;
        throw new InternalServerException(e);
    }

    /**
     * Records the same error state as the other overload but does not throw, leaving the caller to
     * carry on.
     */
    public void handleError(int statusCode, String errorMessage) {
        _statRequest.setError(true, errorMessage, new Date());
        _errorRaised = true;
    }

    public boolean hasFlexibleParameters() {
        return _flexibleParameters;
    }

    public boolean isClosed() {
        return _isClosed;
    }

    public boolean isDebug() {
        return log.isLoggable(Level.FINE);
    }

    public boolean isMonitorInfo() {
        return false;
    }

    public boolean isZip() {
        return _zip;
    }

    public void printElapsedTime(String key) {
        if (isDebug()) {
            long time = System.currentTimeMillis();
            long oldTime = _timers.get(key);
            debug(key + ": " + (time - oldTime) + " ms");
        }
    }

    public void setHttpServletRequest(HttpServletRequest req) {
        _req = req;
    }

    /**
     * Only sets the Content-Encoding header; the gzip stream itself is created by the first write.
     * Bytes written before setZip(true) stay uncompressed while later ones are gzipped.
     */
    public void setZip(boolean zip) {
        _zip = zip;
        if (zip) {
            _resp.setHeader("Content-Encoding", "gzip");
        }
    }

    /**
     * The timer map is created on first use, so timer lookups before any startTimer call have no
     * map to read.
     */
    public void startTimer(String key) {
        long time = System.currentTimeMillis();
        if (_timers == null) {
            _timers = new HashMap<>();
        }
        _timers.put(key, time);
    }

    /**
     * Writes the first cnt bytes of buffer and adds cnt to the byte count even when compressing,
     * so the count is of uncompressed bytes.
     */
    public void write(byte[] buffer, int cnt) throws IOException {
        _hasBody = _hasBody || (cnt > 0);
        _bytesWritten += cnt;
        if (_zip) {
            if (_gzipoutputstream == null) {
                _gzipoutputstream = new GZIPOutputStream(_out);
            }
            _gzipoutputstream.write(buffer, 0, cnt);
        } else {
            _out.write(buffer, 0, cnt);
        }
    }

    /**
     * A CLOB result is streamed as text in chunks, while any other result is written as one
     * string; I/O and SQL failures go to handleError, which throws.
     */
    public void write(OWAResults results) {
        if (results.isClob()) {
            Reader reader = null;
            try {
                reader = results.getCharacterStream();
                char[] buff = new char[8192];
                // Reads the CLOB in chunks of 8192 characters; a trailing high surrogate is carried
                // into the next chunk.
                int off = 0;
                for (int cnt; ((cnt = (int) reader.read(buff, off, buff.length - off)) != -1); ) {
                    cnt += off;
                    // For example, if a read fills all 8192 slots and slot 8191 is a high
                    // surrogate, off becomes 1, only 8191 chars are written, the surrogate moves
                    // to slot 0, and the next read fills from slot 1, so a surrogate pair is never
                    // split across two strings.
                    off = (cnt > 0 && Character.isHighSurrogate(buff[cnt - 1])) ? 1 : 0;
                    String s = new String(buff, 0, cnt - off);
                    write(s);
                    if (off == 1)
                        buff[0] = buff[cnt - 1];
                }
                // A high surrogate left at end of stream has no partner and is written on its own.
                if (off == 1)
                    write(String.valueOf(buff[0]));
            } catch (EOFException e) {
                log.finest(e);
            } catch (IOException e) {
                log.severe(e);
                handleError(e);
            } catch (SQLException e) {
                log.severe(e);
                handleError(e);
            } finally {
                Closeables.close(reader);
            }
        } else {
            try {
                write(results.getContent());
            } catch (UnsupportedEncodingException e) {
                log.severe(e);
                handleError(e);
            } catch (IOException e) {
                log.severe(e);
                handleError(e);
            }
        }
    }

    /**
     * Null or empty strings write nothing and leave the byte count unchanged.
     */
    public void write(String s) throws UnsupportedEncodingException, IOException {
        if (!NullOrEmpty.nullOrEmpty(s)) {
            byte[] bytes = Text.getBytes(s);
            _hasBody = _hasBody || (bytes.length > 0);
            _bytesWritten += bytes.length;
            if (_zip) {
                if (_gzipoutputstream == null) {
                    _gzipoutputstream = new GZIPOutputStream(_out);
                }
                _gzipoutputstream.write(bytes);
            } else {
                if (s != null) {
                    _out.write(bytes);
                }
            }
        }
    }

    /**
     * Commits and resets only when the connection reports itself valid; any exception is logged
     * and swallowed so close can finish.
     */
    private void closeConnection() {
        if (_conn != null) {
            try {
                if (isValid(_conn)) {
                    _conn.commit();
                    _reset.reset(_conn);
                }
            } catch (Exception e) {
                log.severe(e);
            }
        }
    }

    private void debugRequest(HttpServletRequest req) {
        if (isDebug()) {
            debug("\n==== Processing Request: ====\n");
            debug(req.toString());
        }
    }

    /**
     * For a GET with no query string and a path such as "/100/1", the split gives three parts ("",
     * "100", "1"), so the procedure becomes "f" and parameter p is set to "100:1".
     */
    private String getProcedureName(HttpServletRequest req) {
        String path = getPath(req);
        String rawProc = path.substring(path.lastIndexOf("/") + 1);
        String[] parts = path.split("/");
        String queryString = req.getQueryString();
        if ((parts.length == 3) && (queryString == null) && req.getMethod().equals("GET")) {
            // if there is a 3 part path convert to f?p=
            rawProc = "f";
            addValue("p", parts[1] + ":" + parts[2]);
        } else if ((rawProc == null) || (rawProc.equals(""))) {
            String defaultPage = _conf.get("misc.defaultPage", "apex");
            if (isDebug()) {
                debug("Using default page: " + defaultPage);
            }
            QueryString query = QueryString.parse(defaultPage);
            for (String name : query) {
                Iterable<String> values = query.values(name);
                for (String value : values) {
                    addValue(name, value);
                    if (isDebug()) {
                        debug("Adding query parameter parsed from defaultPage: " + name + ": " + value);
                    }
                }
            }
            rawProc = URLEncoding.decode(query.path());
        }
        // A leading "!" marks flexible parameters and is stripped from the name;
        // usesFlexibileParameters checks the same marker on the raw path.
        if (rawProc.startsWith("!")) {
            rawProc = rawProc.substring(1);
        }
        log.fine("Using Procedure:" + rawProc);
        return rawProc;
    }

    private boolean usesFlexibileParameters(HttpServletRequest req) {
        String path = getPath(req);
        if (path.startsWith("/!")) {
            return true;
        }
        return false;
    }

    /**
     * Strips the context path from the request URI, so URI "/ords/x/y" with context "/ords" gives
     * "/x/y".
     */
    static String getPath(HttpServletRequest req) {
        String path = req.getRequestURI();
        path = path.substring(req.getContextPath().length());
        return path;
    }

    /**
     * Connections that are not ValidConnection instances are treated as valid.
     */
    private static boolean isValid(Connection conn) throws SQLException {
        if (conn instanceof ValidConnection) {
            return ((ValidConnection)conn).isValid();
        }
        return true;
    }

    /**
     * A running total of uncompressed bytes, fed by both write methods.
     */
    private double _bytesWritten = 0;
    private final Configuration _conf;
    private final Connection _conn;
    private final ServletContext _ctx;
    /**
     * Set by either handleError overload and read by close to skip the flush.
     */
    private boolean _errorRaised;
    private ArrayList<Header> _extraHeaders;
    private final boolean _flexibleParameters;
    private GZIPOutputStream _gzipoutputstream = null;
    /**
     * Becomes true once any non-empty write happens; close flushes only then.
     */
    private boolean _hasBody;
    private boolean _isClosed;
    private final boolean _monitoring = false;
    private final ServletOutputStream _out;
    private OWA _owa = null;
    private final String _procedureName;
    private HttpServletRequest _req;
    private final ConnectionReset _reset;
    private final HttpServletResponse _resp;
    private final long _startTime;
    private final Request _statRequest;
    private HashMap<String, Long> _timers;
    private ImmutableMultiMap<String, String> _uploaderMap;
    private final ValidatedProceduresCache _validatedProceduresCache;
    private boolean _zip = false;
    private final Log log;

    /**
     * Timestamp format for the monitor info set in the constructor when isMonitorInfo is true.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy HH:mm:ss");

}
