package oracle.dbtools.rest.resource.generator.csv;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.stmt.jdbc.BindableQuery;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.common.util.Timestamps;
import oracle.dbtools.http.ContentTypes;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.errors.jdbc.JDBCServletResponseExceptions;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.Translatable;
import oracle.dbtools.plugin.api.i18n.annotations.TranslatableText;
import oracle.dbtools.rest.resource.generator.GeneratesResource;
import oracle.dbtools.rest.resource.generator.ResourceGenerator;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMessages;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.jdbc.JDBCResources;

/**
 * Generates and streams a comma-separated-value payload based adhoc query; does
 * not produce column header information and assumes no pagination.
 */
@Provides
@Named("csv/query")
@GeneratesResource(
    label = @TranslatableText(
        type = ResourceGeneratorMessages.class, id = "CSV_LABEL"),
    description = @TranslatableText(
        type = ResourceGeneratorMessages.class, id = "CSV_DESCRIPTION"),
    example = "select * from emp")
public class CSVQueryResourceGenerator implements ResourceGenerator
{

  private final JDBCResources jdbc;

  /**
   * Constructs a new generator with injected dependencies.
   * 
   * @param jdbc an internal dependency handling utilities for run-times
   */
  @Inject
  public CSVQueryResourceGenerator(JDBCResources jdbc)
  {
    this.jdbc = jdbc;
  }

  @Override
  public void service(
      ResourceGeneratorMetadata metadata,
      HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException
  {
    BindableQuery stmt = null;
    ResultSet rs = null;
    Writer w = null;

    try
    {
      // Binds the query from the metadata and request; closing happens in finally even if
      // execution fails.
      stmt = jdbc.query(metadata, request);
      rs = stmt.executeQuery();

      // The content type is set only after the query succeeds, so a SQL failure does not commit a
      // CSV response.
      response.setContentType(ContentTypes.CSV.mediaType());

      w = response.getWriter();

      while (rs.next())
      {
        String line = commaSeparatedValues(rs);
        // No header row is written and all rows are streamed, with no pagination applied.
        w.append(line);
      }
    }
    catch (SQLException e)
    {
      // Handle error translation of the handler.
      throw JDBCServletResponseExceptions.handle(e);
    }
    finally
    {
      // Cleanup
      Closeables.close(new Object[] { w, rs, stmt });
    }
  }

  /**
   * Builds a newline delimited character stream.
   * 
   * @param rs the rs to read from always on the appropriate row with values to
   *          render
   * @return a CSV string of content identified by underlying cursor
   * @throws SQLException underlying failures
   */
  private String commaSeparatedValues(ResultSet rs) throws SQLException
  {
    StringBuilder b = new StringBuilder();

    // Index starts at 1
    int columnCount = rs.getMetaData().getColumnCount();

    // JDBC columns are 1-based, so the loop runs from 1 to columnCount inclusive.
    for (int i = 1; i <= columnCount; i++)
    {
      Object value = rs.getObject(i);

      // SQL NULL becomes an empty field, yet the comma below is still written, so column positions
      // stay aligned: a row 1, NULL, 3 prints "1,,3".
      if (value != null)
      {
        if (value instanceof Timestamp)
        {
          // Use consistent utility for timestamp string conversion
          value = Timestamps.toString(((Timestamp) value).getTime());
        }

        // Character LOB readers are drained fully into memory as a String before escaping.
        if (value instanceof Reader)
        {
          try
          {
            value = StreamCopy.string((Reader) value);
          }
          catch (IOException e)
          {
            // A read failure while copying the LOB becomes a server error, since this method can
            // only throw SQLException.
            throw new InternalServerException(e, new Reason[0]);
          }
        }

        value = escape(value);
        b.append(value);
      }

      if (i < columnCount)
      {
        b.append(',');
      }
    }

    // Every row ends with a bare newline, including the last.
    b.append('\n');
    return b.toString();
  }

  /**
   * Escapes a value for CSV if necessary.
   */
  private String escape(Object value)
  {
    String text = value.toString();

    if (needsEscaping(text))
    {
      // Quotes are doubled before wrapping, so the value He said "hi", ok becomes "He said ""hi"",
      // ok".
      text = text.replace("\"", "\"\"");
      text = "\"" + text + "\"";
    }

    return text;
  }

  /**
   * Predicate determining whether a string requires escaping in the context of
   * a CSV rendering.
   * 
   * @param text the non-{@code null} text to check
   * @return if the text requires escaping
   */
  private boolean needsEscaping(String text)
  {
    // DOTALL so multi-line values are matched; line breaks need quoting too
    return text.matches("(?s).*[,\"\r\n].*");
  }

  private static final Translatable LABEL = new TranslatableMessage(
      ResourceGeneratorMessages.class, "CSV_LABEL", "Query", new Object[0]);

}
