/*
 * Serves one value from the first row of a query as the raw response body. Column 1 gives the
 * content type, column 2 the content, and an optional column 3 a file name for an attachment
 * Content-Disposition header. massage unwraps BLOB, CLOB and Oracle Datum values into a stream or
 * string. service then turns that into an InputStream and copies it to the response. An empty
 * result raises JDBCItemDoesNotExistException, and rows after the first are ignored.
 */
package oracle.dbtools.rest.resource.generator.media;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLXML;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.stmt.jdbc.BindableQuery;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.ReaderStream;
import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.http.ContentDisposition;
import oracle.dbtools.http.ContentType;
import oracle.dbtools.http.HttpHeader;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.errors.jdbc.JDBCServletResponseExceptions;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.annotations.TranslatableText;
import oracle.dbtools.rest.resource.generator.GeneratesResource;
import oracle.dbtools.rest.resource.generator.ResourceGenerator;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMessages;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.jdbc.JDBCItemDoesNotExistException;
import oracle.dbtools.rest.resource.jdbc.JDBCResources;
import oracle.sql.Datum;

/**
 * Executes a JDBC query and streams the first row
 *
 */
@Provides
@Named("resource/lob")
@GeneratesResource(
    label=@TranslatableText(type=ResourceGeneratorMessages.class, id="MEDIA_LABEL"),
    description=@TranslatableText(type=ResourceGeneratorMessages.class, id="MEDIA_DESCRIPTION"),
    example="select mime_type,content from media where path=:path"
)
public class MediaResourceGenerator implements ResourceGenerator {

  private final JDBCResources jdbc;

  @Inject
  MediaResourceGenerator(final JDBCResources jdbc) {
    this.jdbc = jdbc;
  }

  @Override
  public void service(final ResourceGeneratorMetadata metadata,
      final HttpServletRequest request,
      final HttpServletResponse response)
      throws ServletException, IOException {
    BindableQuery stmt = null;
    ResultSet rs = null;
    try{
      stmt = jdbc.query(metadata, request);
      rs = stmt.executeQuery();
      // Only the first row is read; with no row at all the request fails as a missing item.
      if(!rs.next()){
        throw new JDBCItemDoesNotExistException();
      }
      ResultSetMetaData rowMetadata = rs.getMetaData();
      // Column 1 is read as text and parsed into a content type; for the example query this is
      // mime_type.
      ContentType contentType = ContentType.contentType(rs.getString(1));
      String fileName = null;
      if(rowMetadata.getColumnCount() >= 3){
        //column 3 is an optional *filename* column specifying the file name to use
        //with the content disposition header.
        fileName = rs.getString(3);
      }
      // Column 2 holds the body. For example, a BLOB arrives here as its binary stream and a CLOB
      // as a Reader.
      Object content = massage(rs, 2);

      InputStream bytes = null;
      // Every supported form is normalised to an InputStream: streams pass through, Readers are
      // encoded with the default charset, and Strings are converted directly.
      if(content instanceof InputStream){
        bytes = (InputStream) content;
      }else if(content instanceof Reader){
        bytes = ReaderStream.stream((Reader)content, Text.defaultCharset());
      }else if(content instanceof String){
        bytes = StreamCopy.toInputStream((String)content);
      }else if(content instanceof SQLXML){
        SQLXML xml = (SQLXML)content;
        bytes = xml.getBinaryStream();
        // Wrapped so that closing the stream also closes the SQLXML object it came from.
        bytes = Closeables.alsoClose(bytes, xml);
      }else{
        //unsupported content type
        throw new InternalServerException(new Reason[0]);
      }

      // Headers are set before any body bytes are copied, because they cannot be changed once
      // output has started.
      response.setHeader(HttpHeader.CONTENT_TYPE.text(), contentType.mediaType());
      // A null or empty file name sends no Content-Disposition header.
      if(!NullOrEmpty.nullOrEmpty(fileName)) {
        ContentDisposition.contentDispositionAttachmentHeader(response, fileName);
      }
      StreamCopy.drain(bytes, response.getOutputStream());
    }catch(SQLException e){
      throw JDBCServletResponseExceptions.handle(e);
    }finally{
      Closeables.close(rs, stmt);
    }
  }

  /**
   * Blob and Clob (and so NClob) become streams, and a Datum becomes its string value when it can
   * convert. A Datum that cannot convert is returned unchanged and service rejects it. Plain Java
   * values such as String are returned as they are.
   */
  private Object massage(final ResultSet rs, final int column) throws SQLException {
    Object value = rs.getObject(column);
    if(Blob.class.isInstance(value)){
      value = ((Blob)value).getBinaryStream();
    }else if(Clob.class.isInstance(value)){
      value = ((Clob)value).getCharacterStream();
    }else if(value instanceof Datum){
      Datum datum = (Datum)value;
      if(datum.isConvertibleTo(String.class)){
        value = datum.stringValue();
      }
    }
    return value;
  }
}
