/*
 * Holds the per-request state for a servlet request that runs a database procedure: the request,
 * the response and its output stream, the JDBC connection, and an OWA helper built over this
 * context. The constructor copies every request parameter into a case-insensitive immutable
 * multimap, registers a statistics entry, and derives the procedure name and the
 * flexible-parameter flag from the request path. Body output goes through the write methods, which
 * count bytes, note whether a body exists and may route data through a lazily created gzip stream.
 * close ends the gzip stream, flushes the response unless an error was recorded, commits and
 * resets the connection, and finishes the statistics entry.
 */
package oracle.dbtools.apex;

import java.io.Closeable;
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

import oracle.dbtools.apex.cache.CacheManager;
import oracle.dbtools.apex.statistics.Request;
import oracle.dbtools.apex.statistics.Statistics;
import oracle.dbtools.common.config.GlobalConfiguration;
import oracle.dbtools.common.immutables.ImmutableMultiMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.jdbc.reset.ConnectionReset;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.QueryString;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.common.util.Throwables;
import oracle.dbtools.common.util.URLEncoding;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.ucp.jdbc.ValidConnection;

public class ModApexContext implements Closeable {
	private final Log log;
	private final ConnectionReset _reset;

	/**
	 * Order matters here. The log is set first because debugRequest and isDebug use it. The
	 * parameter map is built before getProcedureName runs, because that method calls addValue on
	 * it.
	 */
	ModApexContext(Log log, ServletContext ctx, HttpServletRequest req, HttpServletResponse resp, Connection conn) throws IOException {
		this.log = log;

		_ctx = ctx;
		_req = req;
		_resp = resp;
		_out = resp.getOutputStream();
		_isClosed = false;
		_conn = conn;
		_owa = new OWA(this);

		_reset = new ConnectionReset();
		debugRequest(req);

		ImmutableMultiMap.Builder<String, String> parameters = Immutables.multiMaps().builder();
		Enumeration<String> paramNames = req.getParameterNames();
		while (paramNames.hasMoreElements()) {
			String name = paramNames.nextElement();
			String[] values = req.getParameterValues(name);
			for (String value : values) {
				parameters.add(name, value);
			}
		}
		// The map is wrapped case-insensitively so that parameter lookups ignore case.
		_uploaderMap = Immutables.multiMaps().caseInsensitive(parameters.build());
		_statRequest = new oracle.dbtools.apex.statistics.Request(this);
		_startTime = System.currentTimeMillis();
		Statistics.getInstance().addRequest(_statRequest);
		if (isMonitorInfo())
			_statRequest.setMonitorInfo(sdf.format(Long.valueOf(this._startTime)));
		this._procedureName = getProcedureName(req);
		this._flexibleParameters = usesFlexibileParameters(req);
	}

	/**
	 * The list is created on first use, so getExtraHeaders returns null until a header has been
	 * added.
	 */
	public void addHeader(String name, String value) {
		if (_extraHeaders == null)
			_extraHeaders = new ArrayList<>();
		_extraHeaders.add(new Header(name, value));
	}

	/**
	 * The map is immutable, so each call builds a modified copy and replaces the field with it.
	 */
	public void addValue(String name, String value) {
		_uploaderMap = _uploaderMap.modify().add(name, value).build();
		if (isDebug())
			debug("Adding to Uploadmap: " + name + " = " + value);
	}

	/**
	 * The _isClosed flag makes repeated calls do nothing. The gzip stream is closed before
	 * flushBuffer so that its trailer is already in the response. The flush is skipped when an
	 * error was recorded or nothing was written, and flush failures are only logged.
	 */
	@Override
	public void close() {
		if (!_isClosed) {
			_isClosed = true;
			Closeables.close(_gzipoutputstream);
			_gzipoutputstream = null;

			if (!_errorRaised && _hasBody) {
				try {
					_resp.flushBuffer();
				} catch (Throwable t) {
					log.finest(t);
				}
			}

			closeConnection();
			Statistics.getInstance().finishRequest(_statRequest);
			debug("==== Request Processed ====");
		}
	}

	public void debug(String msg) {
		log.fine(msg.trim());
	}

	public double getBytesWritten() {
		return _bytesWritten;
	}

	public Connection getConnection() throws SQLException, IOException {
		return _conn;
	}

	/**
	 * Returns null when the connection is closed or the metadata lookup throws.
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
	 * startTimer must have been called with the same key first, because the stored start time is
	 * unboxed directly.
	 */
	public long getElapsedTime(String key) {
		long time = System.currentTimeMillis();
		long oldTime = this._timers.get(key).longValue();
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


	public String getMimeType(String filename) {
		return _ctx.getMimeType(filename);
	}

	public OWA getOWA() {
		return _owa;
	}

	/**
	 * The key is lowercased, and a missing key fails the instanceof test because the value is
	 * null, so the method returns null.
	 */
	public String getParameter(String key) {
		debug(_uploaderMap.toString());
		if ((this._uploaderMap != null) && (this._uploaderMap.get(key.toLowerCase()) instanceof String)) {
			return this._uploaderMap.get(key.toLowerCase());
		}
		return null;
	}

	public Set<String> getParameterNames() {
		if (this._uploaderMap != null) {
			return this._uploaderMap.keySet();
		}
		return Collections.emptySet();
	}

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
	 * The value is a comma-delimited list from the global configuration, so "x,y" gives the names
	 * x and y. An unset key gives null rather than an empty array.
	 */
	public String[] getProcessorProcedureNames(String key) {
		String procedures = GlobalConfiguration.globalConfiguration().get(key);

		if (procedures == null) {
			return null;
		}
		return Text.commaDelimited(procedures);
	}

	public Request getRequest() {
		return this._statRequest;
	}

	public long getStartTime() {
		return this._startTime;
	}


	/**
	 * Marks the request as failed so that close skips the flush, then throws, so this overload
	 * never returns normally.
	 */
	public void handleError(Exception e) {
		debug(Throwables.stackTrace(e));
		this._statRequest.setError(true, e.getLocalizedMessage(), new Date());
		this._errorRaised = true;
		throw new InternalServerException(e);
	}

	/**
	 * Records the error and blocks the final flush but does not throw, so the caller keeps
	 * running.
	 */
	public void handleError(int statusCode, String errorMessage) {
		this._statRequest.setError(true, errorMessage, new Date());
		this._errorRaised = true;
	}

	public boolean hasFlexibleParameters() {
		return this._flexibleParameters;
	}

	public boolean isCacheFiles() {
		return CacheManager.getInstance().isCachingEnabled();
	}

	public boolean isClosed() {
		return this._isClosed;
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
			long oldTime = _timers.get(key).longValue();
			debug(key + ": " + (time - oldTime) + " ms");
		}
	}

	public void setHttpServletRequest(HttpServletRequest req) {
		_req = req;
	}

	/**
	 * Each write checks _zip when it is called. Bytes written before this is switched on go to the
	 * raw stream, and later ones go into the gzip stream.
	 */
	public void setZip(boolean zip) {
		_zip = zip;

		// The gzip header is set only when zip is true.
		if (zip)
			_resp.setHeader("Content-Encoding", "gzip");
	}

	/**
	 * The map is created on first use. Starting a key again overwrites its earlier start time.
	 */
	public void startTimer(String key) {
		long time = System.currentTimeMillis();
		if (_timers == null) {
			_timers = new HashMap();
		}
		_timers.put(key, Long.valueOf(time));
	}

	/**
	 * Only the first cnt bytes of buffer are sent. The gzip stream wraps _out on the first zipped
	 * write and stays open until close.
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

	public void write(OWAResults results) {
		if (results.isClob()) {
			Reader reader = null;
			try {
				reader = results.getCharacterStream();
				char[] buff = new char[8192];
				String s = null;
				int cnt;

				// The CLOB is copied in 8192-character chunks and each chunk is encoded separately
				// through write(String); a trailing high surrogate is carried into the next chunk.
				int off = 0;
				// Example: a read of 8192 chars whose last char is a high surrogate sets off to 1
				// and writes 8191 chars. It then moves that char to buff[0], and the next read
				// fills from index 1, so its count is raised by one before splitting.
				while ((cnt = reader.read(buff, off, buff.length - off)) != -1) {
					cnt += off;
					off = (cnt > 0 && Character.isHighSurrogate(buff[cnt - 1])) ? 1 : 0;
					s = new String(buff, 0, cnt - off);
					write(s);
					if (off == 1)
						buff[0] = buff[cnt - 1];
				}
				// A high surrogate left at the end of the stream is written on its own.
				if (off == 1)
					write(String.valueOf(buff[0]));
			} catch (IOException e) {
				log.severe(e);
				handleError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getLocalizedMessage());
			} catch (SQLException e) {
				// SQL errors are checked for a database limit before being logged; other read
				// errors are logged and recorded as an error.
				DbLimits.checkForDbLimitExceeded(e);
				log.severe(e);
				// handleError with a status code does not throw, so this method returns normally
				// after a read failure.
				handleError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getLocalizedMessage());
			} finally {
				Closeables.close(reader);
			}
		} else {
			// For non-CLOB content, encoding and I/O failures are only logged and are not recorded
			// as request errors.
			try {
				write(results.getContent());
			} catch (UnsupportedEncodingException e) {
				log.severe(e);
			} catch (IOException e) {
				log.severe(e);
			}
		}
	}

	/**
	 * Null or empty strings write nothing and leave _hasBody unchanged. The byte count is taken
	 * before compression.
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
			} else if (s != null) {
				_out.write(bytes);
			}
		}
	}

	/**
	 * The commit and reset run only on a connection that reports itself valid. Any exception from
	 * either step is logged and not rethrown.
	 */
	private void closeConnection() {
		if (_conn != null)
			try {
				if (isValid(_conn)) {
					_conn.commit();
					_reset.reset(_conn);
				}
			} catch (Exception e) {
				log.severe(e);
			}
	}

	private void debugRequest(HttpServletRequest req) {
		if (isDebug()) {
			debug("\n==== Processing Request: ====\n");
			debug(req.toString());
		}
	}

	/**
	 * Example: a GET of "/100/1" with no query string splits into ["", "100", "1"] (length 3), so
	 * the procedure becomes "f" and p=100:1 is added. An empty last segment falls back to the
	 * misc.defaultPage setting ("apex" by default). That setting is parsed as a query string, its
	 * parameters are added and its decoded path is used. A leading "!" is stripped.
	 */
	private String getProcedureName(HttpServletRequest req) {
		String path = ModApexContext.getPath(req);
		String rawProc = path.substring(path.lastIndexOf("/") + 1);

		// a plain GET of /{application}/{page} is mapped to f?p={application}:{page}

		String[] parts = path.split("/");
		String queryString = req.getQueryString();
		if ((parts.length == 3) && (queryString == null) && (req.getMethod().equals("GET"))) {
			rawProc = "f";
			addValue("p", parts[1] + ":" + parts[2]);
		}

		else if ((rawProc == null) || (rawProc.equals(""))) {
			String defaultPage = GlobalConfiguration.globalConfiguration().get("misc.defaultPage",
					"apex");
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

		if (rawProc.startsWith("!")) {
			rawProc = rawProc.substring(1);
		}
		this.log.fine("Using Procedure:" + rawProc);

		return rawProc;
	}

	/**
	 * True only when the path begins with "/!", as in "/!schema.proc".
	 */
	private boolean usesFlexibileParameters(HttpServletRequest req) {
		String path = ModApexContext.getPath(req);
		if (path.startsWith("/!")) {
			return true;
		}
		return false;
	}

	/**
	 * Strips the context path from the raw request URI, so "/ords/f" with context "/ords" gives
	 * "/f". The result is not URL-decoded.
	 */
	static String getPath(HttpServletRequest req) {
		String path = req.getRequestURI();
		path = path.substring(req.getContextPath().length());

		return path;
	}
	
	/**
	 * Only pool connections can report invalid; any other connection is treated as valid.
	 */
	private static boolean isValid(Connection conn) throws SQLException {
		if (conn instanceof ValidConnection) {
			return ((ValidConnection)conn).isValid();
		}
		return true;
	}
	public static final String JDBC_PRINCIPAL = "jdbcPrincipal";
	public static final String TENANT_IDENTIFIER_ATTRIBUTE = "tenantIdentifier";



	/**
	 * Counts body bytes before compression, across both write paths.
	 */
	private double _bytesWritten = 0.0D;

	private final Connection _conn;

	private final ServletContext _ctx;

	/**
	 * Set by either handleError overload; close reads it to skip the final flush.
	 */
	private boolean _errorRaised;
	private boolean _hasBody;

	private ArrayList<Header> _extraHeaders;

	private final boolean _flexibleParameters;

	private java.util.zip.GZIPOutputStream _gzipoutputstream = null;

	private boolean _isClosed;

	private final boolean _monitoring = false;

	private final ServletOutputStream _out;

	private OWA _owa = null;

	private final String _procedureName;

	private HttpServletRequest _req;

	private final HttpServletResponse _resp;

	private final long _startTime;

	private final Request _statRequest;

	private HashMap<String, Long> _timers;

	/**
	 * Starts as the request parameters and grows through addValue. It is read case-insensitively.
	 */
	private ImmutableMultiMap<String, String> _uploaderMap;

	private boolean _zip = false;

	private static final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
	
}
