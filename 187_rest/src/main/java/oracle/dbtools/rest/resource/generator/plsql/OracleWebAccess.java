/*
 * Bridges a database connection's OWA page buffer to a servlet response. `init` packs the
 * request's headers into name and value arrays and binds them to the INIT call. `service` runs
 * GET_PAGE and reads the generated page from the "lob" reader, or else from the "text" string. It
 * parses the page's leading header lines, up to the first blank line, into response headers; a
 * Status header is carried as X-APEX-STATUS-CODE and becomes the response status. When "is_file"
 * is true, the body comes from a BLOB or BFILE download instead of the rest of the page.
 */
package oracle.dbtools.rest.resource.generator.plsql;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.inject.Inject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.apex.OWA;
import oracle.dbtools.apex.OWAHeaders;
import oracle.dbtools.apex.OWAStatement;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.jdbc.BindableCall;
import oracle.dbtools.common.stmt.jdbc.JDBCStatements;
import oracle.dbtools.common.util.AbstractIterator;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.ReaderStream;
import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.http.HttpHeader;
import oracle.dbtools.http.HttpStatusCode;
import oracle.dbtools.http.entities.Entities;
import oracle.dbtools.http.entities.EntityHeader;
import oracle.dbtools.http.entities.EntityHeaders;
import oracle.dbtools.http.entities.EntityHeadersBuilder;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.servlet.ServletResponseState;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.io.IOStreams;

@Provides
public class OracleWebAccess {

  /**
   * Lazily yields headers read from the front of the page stream, consuming bytes only up to the
   * blank separator line, so the same stream can then be copied as the body.
   */
  private static final class HeaderIterator extends AbstractIterator<EntityHeader> {

    private final InputStream content;
    private boolean finished = false;

    private HeaderIterator(InputStream content) {
      super();
      this.content = content;
    }

    @Override
    protected EntityHeader advance() {
      EntityHeader header = null;
      // Lines without a colon and ignored headers are skipped, so the inner loop keeps reading
      // until it finds a header worth returning or reaches the blank line.
      if (!finished) { //keep reading lines until the blank line that ends the headers
        while (header == null) {
          String line = nextLine();
          // End of stream also yields an empty line, so a page with no blank separator ends the
          // headers instead of looping forever.
          if (line.isEmpty()) {
            finished = true;
            return null;
          }
          int delimiter = line.indexOf(':');
          if (-1 != delimiter) {
            String name = line.substring(0,delimiter).trim();
            String value = line.substring(delimiter+1).trim();
            // The status text is normalized through `HttpStatusCode.statusCode` into a number, for
            // example "Status: 404 Not Found" becomes X-APEX-STATUS-CODE with the value 404, which
            // `service` later applies as the status.
            if ("Status".equalsIgnoreCase(name)) {
              name = "X-APEX-STATUS-CODE";
              value = ""+ HttpStatusCode.statusCode(value);
            }
            EntityHeader hdr = Entities.header(name,value);
            if (!ignored(hdr)) header = hdr;
          }
        }
      }
      return header;
    }

    /**
     * Reads single bytes up to and including LF; the trailing CR of a CRLF line is removed by
     * trim, and each byte is cast straight to a char without charset decoding.
     */
    private String nextLine() {
      try {
        StringBuilder line = new StringBuilder();
        boolean eol=false;
        int data=content.read();
        while (!eol ) {
          if (-1==data  || 0x0A==data) {
            eol = true;
          } else {
            line.append((char)data);
            data = content.read();
          }
        }
        return line.toString().trim();
      } catch (IOException e) {
        throw new InternalServerException(e);
      }
    }

  }

  private final JDBCStatements jdbc;
  private final IOStreams      streams;
  final Connection conn;

  @Inject
  OracleWebAccess(Connection conn, JDBCStatements jdbc, IOStreams streams) {
    this.conn    = conn;
    this.jdbc    = jdbc;
    this.streams = streams;
  }

  /**
   * Binds the request headers, converted by `OWAHeaders` for the connection's user, as
   * num_headers, header_names and header_values, and always closes the call.
   */
  public void init(HttpServletRequest request) throws SQLException {
    OWAHeaders        headers    = new OWAHeaders(this.conn.getMetaData().getUserName(),null);
    OWA.Headers       hdrs       = headers.getHeaders(request);
    Map<String,Object> parameters = new HashMap<>();

    parameters.put("num_headers",   hdrs.getSize());
    parameters.put("header_names",  hdrs.getNames());
    parameters.put("header_values", hdrs.getValues());

    BindableCall init = null;
    try {
      init = jdbc.call(conn,OWAStatement.INIT.stmt());
      init.bind(parameters);
      init.execute();
    } finally {
      Closeables.close(init);
    }
  }


  public void service(HttpServletRequest request, HttpServletResponse response) throws SQLException, ServletException, IOException {
    // Captured before the page is read so a status already set on the response survives unless the
    // page supplies its own non-200 status.
    int existingStatus = existingStatus(response);
    BindableCall page = null;
    InputStream body = null;
    try {
      page = jdbc.call(conn,OWAStatement.GET_PAGE.stmt());
      page.bind(Collections.emptyMap());
      Map<String,Object> results = page.execute();
      InputStream content = getStream(results);
      // Neither source present means `StreamCopy.toInputStream` receives a null "text" value.
      if (null == content) {
        content = StreamCopy.toInputStream((String) results.get("text"));
      }
      // Headers must be consumed first, so that the body stream starts just past the blank
      // separator line.
      EntityHeaders headers = consumeHeaders(content);
      body = content;
      boolean isFile = Boolean.parseBoolean((String) results.get("is_file"));
      if (isFile) {
        String docInfo = (String) results.get("doc_info");
        body = download(jdbc,conn,docInfo);
      }
      int status = 200;
      for (Map.Entry<CharSequence,String> header : headers.entries()) {
        if ("X-APEX-STATUS-CODE".equalsIgnoreCase(header.getKey().toString())) {
          status = HttpStatusCode.statusCode(header.getValue());
        } else {
          response.addHeader(header.getKey().toString(), header.getValue());
        }
      }
      // Content-type and other page headers are added before any body bytes are written.
      setStatus(response, existingStatus, status);
      streams.copy(body,response.getOutputStream());
    } catch (IOException e) {
      throw new InternalServerException(e);
    } finally {
      Closeables.close(body,page);
    }
  }

  /**
   * A page status of 200 counts as "not overridden". For example, an existing status of 201 plus a
   * page without a Status header still ends as 201.
   */
  private void setStatus(HttpServletResponse response, int existingStatus, int status) {
    if (200 == status) {
      response.setStatus(existingStatus);
    } else {
      response.setStatus(status);
    }
  }

  /**
   * The current status is readable only through `ServletResponseState`; other response types are
   * assumed to be at 200.
   */
  private int existingStatus(HttpServletResponse response) {
    int existingStatus = 200;
    if (response instanceof ServletResponseState ) {
      existingStatus=((ServletResponseState)response).getStatus();
    }
    return existingStatus;
  }


  /**
   * "B" selects a BLOB download and "F" a BFILE download; any other value throws
   * `IllegalArgumentException`, and a null `docInfo` throws `NullPointerException` on `equals`.
   */
  private static InputStream download(JDBCStatements jdbc, Connection conn,String docInfo) throws SQLException, IOException {
    if (docInfo.equals("B")) {
      return download(jdbc,conn,OWAStatement.DOWNLOAD_BLOB.stmt());
    }
    else if (docInfo.equals("F")) {
      return download(jdbc,conn,OWAStatement.DOWNLOAD_BFILE.stmt());
    } else {
      throw new IllegalArgumentException("docInfo type not understood"+docInfo);
    }
  }

  /**
   * On success the call stays open and is closed along with the returned content stream via
   * `alsoClose`; on failure it is closed at once and the exception rethrown.
   */
  private static InputStream download(JDBCStatements jdbc, Connection conn,Statement stmt) throws SQLException {
    BindableCall download = jdbc.call(conn,stmt);
    try {
      download.bind(Collections.emptyMap());
      Map<String,Object> results = download.execute();
      InputStream content = (InputStream)results.get("content");
      return Closeables.alsoClose(content,download);
    } catch (SQLException | RuntimeException e) {
      Closeables.close(download);
      throw e;
    }
  }


  /**
   * Flattens each header into one builder entry per value, so multi-valued headers keep every
   * value.
   */
  private static EntityHeaders consumeHeaders(InputStream context) throws IOException {
    EntityHeadersBuilder builder = Entities.headers();
    Iterator<EntityHeader> iter = headers(context);
    while (iter.hasNext()) {
      EntityHeader header = iter.next();
      for (String value : header.values()) {
        builder.add(header.name(),value);
      }
    }
    return builder.build();
  }

  private static Iterator<EntityHeader> headers(InputStream content) {
    if (null==content) throw new NullPointerException();
    return new HeaderIterator(content);
  }



  /**
   * Content-Length and X-ORACLE-IGNORE headers from the page are dropped and never reach the
   * response.
   */
  private static boolean ignored(EntityHeader header) {
    return
        header.matches(HttpHeader.CONTENT_LENGTH) ||
            header.matches("X-ORACLE-IGNORE");
  }

  /**
   * Encodes the character LOB as bytes using the default charset; it returns null when "lob" is
   * absent, so the caller falls back to "text".
   */
  private InputStream getStream(Map<String, Object> results) {
    Reader charStream = (Reader) results.get("lob");
    if (charStream== null) {
      return null;
    }
    return ReaderStream.stream(charStream,Text.defaultCharset());
  }

}
