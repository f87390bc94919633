/*
 * Bridges an HTTP request to the PL/SQL web toolkit over JDBC. init turns the request's headers,
 * plus a fixed set of CGI variables, into parallel name and value arrays for owa.init_cgi_env and
 * also reinitialises the htp buffer. response then drains the buffered page through GET_PAGE_SQL
 * and splits the leading header lines from the body; when the toolkit flagged a file download, it
 * swaps the body for a BLOB or BFILE stream. reset reinitialises the session's package state. Each
 * call comes from the shared JDBCCallProvider within the caller's Transaction and is closed in a
 * finally block, except a download call, which stays open behind the returned stream.
 */
package oracle.dbtools.rt.plsql;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URI;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import oracle.dbtools.apex.OWA;
import oracle.dbtools.apex.Version;
import oracle.dbtools.common.jdbc.JDBCCall;
import oracle.dbtools.common.jdbc.JDBCCallProvider;
import oracle.dbtools.common.jdbc.JDBCPrincipal;
import oracle.dbtools.common.jdbc.JDBCProxyPrincipal;
import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.StatementBuilder;
import oracle.dbtools.common.txn.Transaction;
import oracle.dbtools.common.util.AbstractIterator;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.CompoundPrincipal;
import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.common.util.URIs;
import oracle.dbtools.rt.entity.Entities;
import oracle.dbtools.rt.entity.Entity;
import oracle.dbtools.rt.entity.EntityHeader;
import oracle.dbtools.rt.entity.EntityHeaders;
import oracle.dbtools.rt.web.RequestEntity;
import oracle.dbtools.rt.web.Requests;
import oracle.dbtools.rt.web.WebException;

/**
 * Accessing the OWA Web Provider.
 */
class OracleWebAccess {
	
	OracleWebAccess(final JDBCCallProvider jdbc) {
		this.jdbc = jdbc;
	}
	
	/* Initialise the OWA CGI environment from the request headers... */
	public void init(final Transaction txn, final RequestEntity request) throws SQLException {
		JDBCCall init = null;
		try {
			init = jdbc.call(txn, INIT_STMT);
			// Count, names and values all come from one OWA.Headers, so num_headers and the two
			// arrays describe the same list.
			final Map<String, Object> parameters = new HashMap<String, Object>();
			final OWA.Headers hdrs = getHeaders(request);
			parameters.put("num_headers", hdrs.getSize());
			parameters.put("header_names", hdrs.getNames());
			parameters.put("header_values", hdrs.getValues());
			init.bind(parameters);
			init.execute();
		} finally {
			Closeables.close(init);
		}
	}
	
	/* Fetch the generated page, or the file download, as an entity... */
	public Entity response(final Transaction txn) throws SQLException {
		JDBCCall page = null;
		try {
			page = jdbc.call(txn, GET_PAGE_STMT);
			page.bind(Collections.EMPTY_MAP);
			final Map<String, Object> results = page.execute();
			final Reader lob = (Reader)results.get("lob");
			// The PL/SQL fills lob only when the page outgrew its 32767-byte buffer; the CLOB is
			// read fully into a String, so the whole page is held in memory.
			InputStream content = lob == null ? null : StreamCopy.toInputStream(StreamCopy.string(lob));
			if (content == null) {
				content = StreamCopy.toInputStream((String)results.get("text"));
			}
			// Header lines are read up to the first blank line, which leaves content positioned at
			// the body, so the same stream then serves as the body.
			final EntityHeaders headers = consumeHeaders(content);
			InputStream body = content;
			// is_file is the string TRUE or FALSE set by the PL/SQL; parseBoolean ignores case and
			// treats null as false.
			final boolean isFile = Boolean.parseBoolean((String)results.get("is_file"));
			if (isFile) {
				final String docInfo = (String)results.get("doc_info");
				// For a download the page text supplies only the headers, and the body becomes the
				// document stream.
				body = download(jdbc, txn, docInfo);
			}
			return Entities.entity(body, headers);
		} catch (final IOException e) {
			// IOException is wrapped as an internal-error WebException, while SQLException
			// propagates to the caller as declared.
			throw WebException.internalError(e);
		} finally {
			Closeables.close(page);
		}
	}

	/* Prepare the reset call for the session package state... */
	public void reset(final Transaction txn) {
		JDBCCall reset = null;
		try {
			reset = jdbc.call(txn, RESET_STMT);
			reset.bind(Collections.<String, Object>emptyMap());
			reset.execute();
		} catch (final SQLException e) {
			// Unlike init and response, SQL failures here are wrapped rather than declared.
			throw WebException.internalError(e);
		} finally {
			Closeables.close(reset);			
		}
	}

	/** Consume response headers from the input stream and return the result. */
	static EntityHeaders consumeHeaders(final InputStream content) {
		return Entities.headers(headers(content));
	}

	/* Download the BLOB or BFILE response with provided statement... */
	private static InputStream download(final JDBCCallProvider jdbc, final Transaction txn, final Statement stmt) throws SQLException {
		final JDBCCall download = jdbc.call(txn, stmt);
		// attached records whether the call has been handed to the returned stream; until then any
		// exception closes the call in the finally block.
		boolean attached = false;
		try {
			download.bind(Collections.<String, Object>emptyMap());
			final Map<String, Object> results = download.execute();
			final InputStream content = (InputStream)results.get("content");
			// The call must stay open while the LOB stream is read, so it is attached to the
			// stream instead of being closed here.
			final InputStream stream = Closeables.alsoClose(content, download);
			attached = true;
			return stream;
		} finally {
			if (!attached) {
				Closeables.close(download);
			}
		}
	}
	
	/* Download the file content of the provided BLOB or BFILE type... */
	static InputStream download(final JDBCCallProvider jdbc, final Transaction txn, final String docInfo) throws SQLException, IOException {
		// docInfo comes from wpg_docload.get_download_file: B selects the BLOB statement and F the
		// BFILE one. Any other value throws IllegalArgumentException, and a null one fails at
		// equals with NullPointerException.
		if (docInfo.equals("B")) {
			return download(jdbc, txn, DOWNLOAD_BLOB_STMT);
		} else if (docInfo.equals("F")) {
			return download(jdbc, txn, DOWNLOAD_BFILE_STMT);
		} else {
			throw new IllegalArgumentException("docInfo type not understood" + docInfo);
		}
	}

	/* Transform entity request into OWA headers... */
	private OWA.Headers getHeaders(final RequestEntity request) {
		// Base and path are joined into one URI so that host, port, scheme, query and path can all
		// be taken from it.
		final URI uri = URIs.create(request.base() + request.path());
		final String path = URIs.path(uri);
		final OWA.Headers owaHeaders = new OWA.Headers();
		final EntityHeaders hdrs = request.headers();
		// Every value of every request header is passed on under its own name, ahead of the CGI
		// variables added below.
		for (final String name : hdrs) {
			final EntityHeader hdr = hdrs.header(name);
			for (final String value : hdr.values()) {
				owaHeaders.addHeader(name, value);				
			}
		}
		owaHeaders.addHeader("APEX_LISTENER_VERSION", Version.INSTANCE.getVersion());
		owaHeaders.addHeader("DAD_NAME", "");
		owaHeaders.addHeader("DOC_ACCESS_PATH", "");
		owaHeaders.addHeader("DOCUMENT_TABLE", "");
		owaHeaders.addHeader("GATEWAY_IVERSION", "3");
		owaHeaders.addHeader("GATEWAY_INTERFACE", "CGI/1.1");
		// value yields null when the request lacks the header.
		owaHeaders.addHeader("HTTP_ACCEPT", value(hdrs, "accept"));
		owaHeaders.addHeader("HTTP_ACCEPT_ENCODING", value(hdrs, "accept-encoding"));
		owaHeaders.addHeader("HTTP_ACCEPT_LANGUAGE", value(hdrs, "accept-language"));
		owaHeaders.addHeader("HTTP_ACCEPT_CHARSET", value(hdrs, "accept-charset"));
		owaHeaders.addHeader("HTTP_COOKIE", value(hdrs, "cookie"));
		owaHeaders.addHeader("HTTP_IF_MODIFIED_SINCE", value(hdrs, "if-modified-since"));
		owaHeaders.addHeader("HTTP_IF_NONE_MATCH", value(hdrs, "if-none-match"));
		// Example: host h on a standard port gives HTTP_HOST h; on port 8080 it gives h:8080.
		if (Requests.isStandardPort(request)) {
			owaHeaders.addHeader("HTTP_HOST", uri.getHost());			
		} else {
			owaHeaders.addHeader("HTTP_HOST", uri.getHost() + ":" + uri.getPort());		
		}
		owaHeaders.addHeader("HTTP_ORACLE_ECID", "");
		owaHeaders.addHeader("HTTP_PORT", uri.getPort() + "");
		owaHeaders.addHeader("HTTP_REFERER", value(hdrs, "referer"));
		owaHeaders.addHeader("HTTP_USER_AGENT", value(hdrs, "user-agent"));
		owaHeaders.addHeader("PATH_ALIAS", " ");
		// For path /a/b/c, PATH_INFO is /c and SCRIPT_NAME below is /a/b; the final slash stays
		// with PATH_INFO.
		owaHeaders.addHeader("PATH_INFO", path.substring(path.lastIndexOf("/")));
		owaHeaders.addHeader("PLSQL_GATEWAY", "WebDb");
		owaHeaders.addHeader("QUERY_STRING", uri.getQuery());
		// The client address is read from the X-APEX-REMOTE-ADDRESS request header, not from the
		// connection.
		owaHeaders.addHeader("REMOTE_ADDR", value(hdrs, "X-APEX-REMOTE-ADDRESS"));
		final String remoteUser = remoteUser(request);
		owaHeaders.addHeader("REMOTE_USER", remoteUser);
		owaHeaders.addHeader("REQUEST_CHARSET", "AL32UTF8");
		owaHeaders.addHeader("REQUEST_IANA_CHARSET", Text.defaultEncoding());
		owaHeaders.addHeader("REQUEST_METHOD", request.method());
		owaHeaders.addHeader("REQUEST_PROTOCOL", uri.getScheme());
		owaHeaders.addHeader("REQUEST_SCHEME", uri.getScheme());
		owaHeaders.addHeader("SCRIPT_NAME", path.substring(0, path.lastIndexOf("/")));
		owaHeaders.addHeader("SCRIPT_PREFIX", "");
		owaHeaders.addHeader("SERVER_NAME", uri.getHost());
		owaHeaders.addHeader("SERVER_PORT", uri.getPort() + "");
		owaHeaders.addHeader("SERVER_PROTOCOL", "1.1");
		owaHeaders.addHeader("SERVER_SOFTWARE", "Resource-Templates");
		owaHeaders.addHeader("WEB_AUTHENT_PREFIX", " ");
		return owaHeaders;
	}

	/* Access the current remote user, if any... */
	protected static String remoteUser(final RequestEntity request) {
		// Precedence is the request's remote user, then the JDBC proxy user, then the JDBC
		// principal's name, else null. Both principal lookups run even when the first value wins.
		String remoteUser = Requests.remoteUser(request);
		final String jdbcProxyUser = JDBCProxyPrincipal.jdbcProxyUser(request.principal());
		final String jdbcUser = jdbcUserName(request.principal());
		if (remoteUser == null) {
			if (jdbcProxyUser == null) {
				remoteUser = jdbcUser;
			} else {
				remoteUser = jdbcProxyUser;
			}
		}
		return remoteUser;
	}

	/* Access a JDBC user via request principal... */
	private static String jdbcUserName(final CompoundPrincipal principal) {
		// Returns null when the compound principal holds no JDBCPrincipal.
		final JDBCPrincipal jdbc = (JDBCPrincipal)principal.principal(JDBCPrincipal.class);
		if (jdbc == null) {
			return null;
		}
		return jdbc.getName();
	}

	/* Read headers from content stream... */
	private static Iterator<EntityHeader> headers(final InputStream content) {
		if (null == content) {
			throw new NullPointerException();
		}
		// The iterator is lazy: each advance reads only the bytes needed for the next header, so
		// the stream stops just past the blank line once iteration reaches it.
		return new AbstractIterator<EntityHeader>() {
			@Override
			protected EntityHeader advance() {
				EntityHeader header = null;
				if (!finished) {
					// Lines without a colon are skipped, so the loop keeps reading until it finds
					// a header or an empty line.
					while (header == null) {
						final String line = nextLine();
						// End of stream also yields an empty line, so a stream with no blank line
						// still stops here.
						if (line.isEmpty()) {
							finished = true;
							return null;
						}
						final int delimiter = line.indexOf(':');
						if (delimiter != -1) {
							// Splits at the first colon: Content-Type: text/html gives name
							// Content-Type and value " text/html", with the leading space passed
							// as is to Entities.header.
							header = Entities.header(line.substring(0, delimiter), line.substring(delimiter + 1));
						}
					}
				}
				return header;
			}
			private String nextLine() {
				try {
					final StringBuilder line = new StringBuilder();
					boolean eol = false;
					// Reads one byte at a time, each byte becoming one char, up to a newline or
					// end of stream; the newline is consumed but not kept.
					int data = content.read();
					while (!eol) {
						if (-1 == data || '\n' == data) {
							eol = true;
						} else {
							line.append((char)data);
							data = content.read();
						}
					}
					// trim drops the carriage return of a CRLF line along with surrounding spaces.
					return line.toString().trim();
				} catch (final IOException e) {
					throw WebException.internalError(e);
				}
			}
			// Once set, advance returns null on every later call without reading.
			private boolean finished = false;
		};
	}

	/* Get request header, if any... */
	private static String value(final EntityHeaders hdrs, final String name) {
		final EntityHeader hdr = hdrs.header(name);
		if (hdr != null) {
			return hdr.value();
		}
		return null;
	}

	/**
	 * Serves every instance-level call; the static download methods take a provider as a parameter
	 * instead.
	 */
	private final JDBCCallProvider jdbc;
	
	/**
	 * The forward reference to DOWNLOAD_BFILE_SQL works because it is a compile-time constant,
	 * inlined rather than read during class initialisation.
	 */
	static final Statement DOWNLOAD_BFILE_STMT =
		StatementBuilder.call()
		.append(OracleWebAccess.DOWNLOAD_BFILE_SQL)
		.parameter("content", InputStream.class, ParameterAccess.OUT)
		.build();
	/**
	 * The BFILE is opened with dbms_lob.fileopen before it is bound to content, so it can be read
	 * as a stream.
	 */
	static final String DOWNLOAD_BFILE_SQL =
		"declare l_bfile bfile; begin wpg_docload.get_download_bfile(p_bfile=>l_bfile); dbms_lob.fileopen(l_bfile); :content := l_bfile; end;";	
	static final Statement DOWNLOAD_BLOB_STMT =
		StatementBuilder.call()
		.append(OracleWebAccess.DOWNLOAD_BLOB_SQL)
		.parameter("content", InputStream.class, ParameterAccess.OUT)
		.build();	
	static final String DOWNLOAD_BLOB_SQL =
		"begin wpg_docload.get_download_blob(p_blob=>:content); end;";
	/**
	 * Exactly one of lob and text carries the page: lob when the page needed a temporary CLOB,
	 * text otherwise.
	 */
	static final Statement GET_PAGE_STMT =
		StatementBuilder.call()
		.append(OracleWebAccess.GET_PAGE_SQL)
		.parameter("lob", Reader.class, ParameterAccess.OUT)
		.parameter("text", String.class, ParameterAccess.OUT)
		.parameter("is_file", String.class, ParameterAccess.OUT)
		.parameter("doc_info", String.class, ParameterAccess.OUT)
		.build();
	/**
	 * Drains the htp buffer, up to 999999 lines, into a 32767-byte varchar2. Whenever the next
	 * line would overflow it, the buffer spills into a temporary CLOB; after the loop any
	 * remainder is appended and text is cleared.
	 */
	static final String GET_PAGE_SQL = 
			  "declare \n"
			+ "   nlns        number := 999999;\n"
			+ "   l_clob      CLOB;\n"
			+ "   lines       htp.htbuf_arr;\n"
			+ "   l_buff      varchar2(32767);\n"
			+ "   l_clob_init boolean:= false;\n"
			+ "   l_file      varchar2(5);\n"
			+ "   l_doc_info  varchar2(1000);\n"
			+ " begin\n"
			+ "    OWA.GET_PAGE(lines, nlns);\n"
			+ "   if (nlns > 1) then\n"
			+ "    for i in 1..nlns loop\n"
			+ "       if ( length(lines(i)) > 0 ) then \n"
			+ "          if (  ( lengthb(l_buff) + lengthb(lines(i)))  > 32767) then \n"
			+ "        if (NOT l_clob_init) then\n"
			+ "          dbms_lob.createtemporary(l_clob, TRUE); \n"
			+ "          dbms_lob.open(l_clob, dbms_lob.lob_readwrite);\n"
			+ "        l_clob_init:=true;\n"
			+ "       end if;\n"
			+ "              dbms_lob.writeappend(l_clob,length(l_buff),l_buff);\n"
			+ "               l_buff := lines(i);\n"
			+ "          else\n"
			+ "              l_buff := l_buff || lines(i);\n"
			+ "          end if;\n"
			+ "       end if; \n"
			+ "    end loop;\n"
			+ "   end if;\n"
			+ "   if (l_clob_init) then\n"
			+ "      dbms_lob.writeappend(l_clob,length(l_buff),l_buff); \n"
			+ "      l_buff := ''; \n"
			+ "   end if; \n"
			+ "   :lob := l_clob;\n"
			+ "   :text := l_buff;\n"
			+ "   if (wpg_docload.is_file_download) then\n"
			+ "     l_file:='TRUE';\n"
			+ "     wpg_docload.get_download_file(l_doc_info);\n"
			+ "   else l_file := 'FALSE';\n"
			+ "   end if;\n"
			+ "   :is_file := l_file;\n"
			+ "   :doc_info := l_doc_info;\n"
			+ " end;";		
	/**
	 * The IN parameters match the three binds in INIT_SQL; the arrays are copied into owa.vc_arr
	 * locals before owa.init_cgi_env receives them.
	 */
	static final Statement INIT_STMT =
		StatementBuilder.call()
		.append(OracleWebAccess.INIT_SQL)
		.parameter("num_headers", Integer.class, ParameterAccess.IN)
		.parameter("header_names", String[].class, ParameterAccess.IN)
		.parameter("header_values", String[].class, ParameterAccess.IN)
		.build();
	/**
	 * htp.init clears the page buffer, so response sees only output produced after init.
	 */
	static final String INIT_SQL =
		" declare   nm  owa.vc_arr := :header_names;   \n" +
		"  vl  owa.vc_arr := :header_values;   \n" + 
		" begin  \n" + 
		"   owa.init_cgi_env( :num_headers, nm, vl ); \n" + 
		"   htp.init;  " +
		" htp.HTBUF_LEN := 63;\n" + 
		"  end;";
	static final Statement RESET_STMT =
		StatementBuilder.call()
		.append(OracleWebAccess.RESET_SQL)
		.build();
	/**
	 * dbms_session.reinitialize clears package variables left in the session, so the next request
	 * starts without the previous CGI environment or buffer.
	 */
	static final String RESET_SQL =
		" begin dbms_session.modify_package_state(dbms_session.reinitialize); end;";
}
