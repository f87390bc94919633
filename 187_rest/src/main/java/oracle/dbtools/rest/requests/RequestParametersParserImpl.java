/*
 * Collects the parameters of an HTTP request into one immutable multimap: route or query
 * parameters, mapped headers, the remote user, body content for non-read methods, filter bind
 * values from the q parameter, and pagination values. parameters() gathers these sources in that
 * order. Because each source is added rather than set, a name found in several sources keeps a
 * value from each. coerceTypes then converts values whose names have a registered class. URI
 * parameter names and body field names go through the same aliasing map. Parsers are immutable and
 * made through the nested Builder; Dependencies supplies the filter clause builder and the
 * pagination helper.
 */
package oracle.dbtools.rest.requests;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.immutables.ImmutableList;
import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.ImmutableMultiMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.FormFields;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.dispatch.DispatchScore;
import oracle.dbtools.http.ContentType;
import oracle.dbtools.http.ContentTypes;
import oracle.dbtools.http.HttpMethod;
import oracle.dbtools.http.dispatch.HasRoutePattern;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.http.routes.RoutePatternMatch;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.json.JSONStreamsProvider;
import oracle.dbtools.plugin.api.collections.MultiMap;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.pagination.PaginationMetadata;
import oracle.dbtools.plugin.api.pagination.PaginationStrategy;
import oracle.dbtools.query.filtering.ClauseBuilder;
import oracle.dbtools.query.filtering.impl.FilterSyntaxException;
import oracle.dbtools.query.filtering.impl.FilteredSQLQuery;
import oracle.dbtools.rest.resource.pagination.jdbc.JDBCPagination;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class RequestParametersParserImpl implements RequestParametersParser
{
  /**
   * Shared collaborators; filters is read only when a filter applies, and pagination only when a
   * paginated strategy is configured.
   */
  private final Dependencies deps;
  private final String filterStmt;
  /**
   * Maps a request header name to the parameter name its values are stored under; every value of a
   * repeated header is added.
   */
  private final Map<String,String> headers;
  /**
   * Maps an incoming URI parameter or body field name to the name it is stored under; names with
   * no entry keep their own. For example, with id mapped to emp_id, a query parameter id=7 comes
   * back as emp_id=7.
   */
  private final Map<String,String> uriAliasing;
  private final PaginationMetadata pagination;
  /**
   * Target class for each parameter name, used by parameterType and coerceTypes; names with no
   * entry are left as they arrived.
   */
  private final Map<String,Class<?>> parameterTypes;
  /**
   * When false, form-urlencoded and JSON bodies are not split into fields but bound whole as the
   * body parameter; multipart bodies are split either way.
   */
  private final boolean parseBody;
  /**
   * Route pattern fixed at build time; when null, the pattern is looked up for each request from
   * the dispatch score.
   */
  private final RoutePattern pattern;

  /**
   * Reserved parameter names used for the bound body stream, the request content type and the
   * remote user.
   */
  private final static String BODY = "body";
  private final static String CONTENT_TYPE = "content_type";
  private final static String CURRENT_USER = "current_user";

  /**
   * Reads JSON bodies into field maps, using the parameter handler builders given to the Builder.
   */
  private final JSONPayload JSON;
 
  private RequestParametersParserImpl(Dependencies deps,
                                      RoutePattern pattern,
                                      Map<String,String> headers,
                                      Map<String,String> uriAliasing,
                                      Map<String,Class<?>> parameterTypes,
                                      boolean parseBody,
                                      String filterStmt,
                                      PaginationMetadata pagination,
                                      ImmutableList<oracle.dbtools.json.marshal.JSONParameterUnmarshalEventHandler.Builder> parameterHandlerBuilders)
  {
    this.deps = deps;
    this.pattern = pattern;
    this.headers = headers;
    this.parameterTypes = parameterTypes;
    this.parseBody = parseBody;
    this.filterStmt = filterStmt;
    this.pagination = pagination;
    this.JSON = new JSONPayload(new JSONStreamsProvider(), Immutables.maps(),parameterHandlerBuilders);
    this.uriAliasing = uriAliasing;
  }

  @Override
  public Builder modify()
  {
    return new Builder(this);
  }

  @Override
  public MultiMap<String, ?> parameters(HttpServletRequest request)
    throws IOException
  {
    ImmutableMultiMap.Builder<String,Object> parameters = Immutables.multiMaps().builder();

    // Each source is added in a fixed order, so for a repeated name the values appear in this
    // order.
    MultiMap<String,?> uriParameters = uriParameters(request);
    parameters.add(uriParameters);

    MultiMap<String,?> headerParameters = headerParameters(request);
    parameters.add(headerParameters);

    String currentUser = request.getRemoteUser();
    if (currentUser != null)
    {
      parameters.add(CURRENT_USER, currentUser);
    }

    // Read methods skip body handling entirely, so body and content_type appear only for other
    // methods.
    if (isRead(request) == false)
    {
      MultiMap<String,?> bodyParameters = bodyParameters(request);
      parameters.add(bodyParameters);
    }

    Map<String,?> filterParameters = filterParameters(request);
    parameters.add(filterParameters);

    Map<String,?> paginationParameters = paginationParameters(request);
    parameters.add(paginationParameters);

    // Coercion runs last so that it also covers header, body, filter and pagination values.
    MultiMap<String,?> all = coerceTypes(parameters.build());

    return all;
  }

  @Override
  public Class<?> parameterType(String parameterName)
  {
    return parameterTypes.get(parameterName);
  }

  /**
   * Picks one strategy per request: parsed form fields, parsed JSON fields, multipart fields up to
   * the first file part, or else the raw input stream bound as body.
   */
  private MultiMap<String,?> bodyParameters(HttpServletRequest request)
    throws IOException
  {
    ImmutableMultiMap.Builder<String,Object> parameters = Immutables.multiMaps().builder();

    boolean isForm = this.isFormData(request);
    boolean isMultipart = ServletFileUpload.isMultipartContent(request);
    boolean isJson = this.isJson(request);

    boolean bindBody = false;
    String contentType = null;
    InputStream body = null;

    Map<String,Object> fields = Immutables.maps().empty();

    // Starts as the request content type; a multipart file part replaces it with that part's own
    // type.
    contentType = request.getContentType();

    if (isForm && parseBody)
    {
      fields = this.formFields(request);
    }
    else if (isJson && parseBody)
    {
      fields = this.jsonPayload(request);
    }
    else if (isMultipart)
    {
      try
      {
        Map<String,Object> multipartFields = new LinkedHashMap<String,Object>();
        FileItemIterator iter = this.fileUpload(request);
        while (iter.hasNext())
        {
          FileItemStream upload = iter.next();
          // The first non-field part ends the loop: its stream is left open and becomes the body,
          // so parts after it are never read.
          if (upload.isFormField() == false)
          {
            contentType = upload.getContentType();
            body = upload.openStream();
            bindBody = true;
            break;
          }

          String name = upload.getFieldName();
          String value = null;
          InputStream text = null;
          try
          {
            text = upload.openStream();
            value = StreamCopy.string(text);
          }
          finally
          {
            // Each field's stream is closed after reading, even if reading fails.
            Closeables.close(text);
          }

          if (value != null)
          {
            multipartFields.put(name, value);
          }
        }
        fields = multipartFields;
      }
      catch (FileUploadException e)
      {
        throw new BadRequestException(e);
      }

    }
    else
    {
      body = request.getInputStream();
      bindBody = true;
    }

    // Body field names get the same aliasing as URI parameters.
    for (Map.Entry<String,Object> field: fields.entrySet())
    {
      String fieldName = field.getKey();
      String paramName = uriAliasing.get(fieldName);
      parameters.add(paramName != null ? paramName : fieldName,
                     field.getValue());
    }

    // content_type is recorded for every body-handling request, even when it is null.
    parameters.set(CONTENT_TYPE, contentType);

    if (bindBody)
    {
      body = this.scan(body);
      parameters.set(BODY, body);
    }

    return parameters.build();
  }

  /**
   * Walks every entry, repeated names included, and converts a value with PrimitiveTypes.valueOf
   * only when parameterType returns a class for its name. For example, with id registered as
   * Integer, each id value goes through valueOf(value, Integer.class), while unregistered names
   * keep their original objects.
   */
  private MultiMap<String, ?> coerceTypes(ImmutableMultiMap<String,Object> parameters)
  {
    ImmutableMultiMap.Builder<String,Object> coerced = Immutables.multiMaps().builder();
    
    for (Map.Entry<String,Object> entry: parameters.entries())
    {
      String name = entry.getKey();
      Object value = entry.getValue();
      
      Class<?> type = this.parameterType(name);
      if (type != null)
      {
        value = PrimitiveTypes.valueOf(value, type);
      }
      
      coerced.add(name, value);
    }

    return coerced.build();
  }

  /**
   * Opens the streaming part iterator and rethrows its FileUploadException as an IOException.
   */
  private FileItemIterator fileUpload(HttpServletRequest request) throws IOException
  {
    try
    {
      ServletFileUpload upload = new ServletFileUpload();
      return upload.getItemIterator(request);
    }
    catch (FileUploadException e)
    {
      throw new IOException(e);
    }
  }

  /**
   * Produces values only when the request has a q parameter and a filter statement was configured.
   * The JSON filter in q is applied to that statement, and the resulting bind values become
   * parameters. A malformed filter is reported as a bad request.
   */
  private Map<String,?> filterParameters(HttpServletRequest request)
  {
    Map<String,Object> filterParameters = Immutables.maps().empty();

    String jsonFilter = request.getParameter("q");

    if (jsonFilter != null && filterStmt != null)
    {
      try
      {
        FilteredSQLQuery filteredQuery = deps.filters.filterQuery(filterStmt, jsonFilter);
        filterParameters = filteredQuery.values();
      }
      catch (FilterSyntaxException e)
      {
        throw new BadRequestException(e);
      }
    }

    return filterParameters;
  }

  /**
   * Copies each form field into an immutable map and casts every value to String.
   */
  private Map<String, Object> formFields(HttpServletRequest request)
  {
    FormFields fields = new FormFields(request);
    ImmutableMap.Builder<String,Object> results = Immutables.maps().builder();
    for (String name: fields)
    {
      String value = (String) fields.get(name);
      results.add(name, value);
    }
    
    return results.build();
  }

  private MultiMap<String, ?> headerParameters(HttpServletRequest request)
  {
    ImmutableMultiMap.Builder<String,Object> parameters = Immutables.multiMaps().builder();

    for (Map.Entry<String,String> header: this.headers.entrySet())
    {
      String headerName = header.getKey();
      String parameterName = header.getValue();

      Enumeration<String> values = request.getHeaders(headerName);
      while (values.hasMoreElements())
      {
        String value = values.nextElement();
        parameters.add(parameterName, value);
      }
    }

    return parameters.build();
  }

  private boolean isFormData(HttpServletRequest request)
  {
    ContentType requestContentType = requestContentType(request);
    return requestContentType != null && requestContentType.matches(ContentTypes.FORM_DATA); // its parameters (charset) aside
  }

  private boolean isJson(HttpServletRequest request)
  {
    ContentType requestContentType = requestContentType(request);
    return requestContentType != null && requestContentType.matches(ContentTypes.JSON); // its parameters (charset) aside
  }

  private boolean isRead(HttpServletRequest request)
  {
    String method = request.getMethod();
    return HttpMethod.isRead(method);
  }

  /**
   * The request input stream is closed after reading, even if JSON parsing fails.
   */
  private Map<String, Object> jsonPayload(HttpServletRequest request) throws IOException
  {
    ServletInputStream body = request.getInputStream();
    try
    {
      return JSON.read(body);
    }
    finally
    {
      body.close();
    }
  }

  /**
   * Returns pagination values only for a configured strategy other than NOT_PAGINATED; otherwise
   * it returns an empty map.
   */
  private Map<String, Object> paginationParameters(HttpServletRequest request)
  {
    if (pagination != null && PaginationStrategy.NOT_PAGINATED != pagination.type())
    {
      return deps.pagination.paginationParameters(pagination, request);
    }

    return Immutables.maps().empty();
  }

  /**
   * Prefers the pattern given at build time. Otherwise it takes the pattern from the dispatch
   * score stored as a request attribute, when that score carries one, and returns null if neither
   * is available.
   */
  private RoutePattern pattern(HttpServletRequest request)
  {
    RoutePattern pattern = this.pattern;
    if (pattern == null)
    {
      DispatchScore score = (DispatchScore) request.getAttribute("oracle.dbtools.http.servlet.dispatch.score");
      if (score instanceof HasRoutePattern)
      {
        pattern = ((HasRoutePattern)score).pattern();
      }   
    }

    return pattern;
  }
  
  private ContentType requestContentType(HttpServletRequest request)
  {
    return ContentType.contentType(request.getContentType());
  }

  private InputStream scan(InputStream body) throws IOException
  {
    return body;
  }

  /**
   * Without a route pattern, only the query parameters are used; with one, the result of matching
   * the pattern against the request supplies the parameters.
   */
  private MultiMap<String,?> uriParameters(HttpServletRequest request)
  {
    ImmutableMultiMap.Builder<String,Object> parameters = Immutables.multiMaps().builder();

    MultiMap<String,?> uriParams;

    RoutePattern pattern = this.pattern(request);
    if (pattern == null)
    {
      uriParams = UriRequest.uriRequest(request).getQueryParameters();
    }
    else
    {
      RoutePatternMatch match = pattern.matches(request);
      uriParams = match.parameters();
    }

    // A null parameter set from either source leaves the result empty.
    if (uriParams != null)
    {
      for (Map.Entry<String,?> entry: uriParams.entries())
      {
        String uriName = entry.getKey();
        String paramName = uriAliasing.get(uriName);
        parameters.add(paramName != null ? paramName : uriName,
                       entry.getValue());
      }
    }

    return parameters.build();
  }

  /**
   * Collects settings for an immutable parser; parseBody starts false, and pattern, filter
   * statement and pagination start null.
   */
  static class Builder implements RequestParametersParser.Builder
  {
    private final transient Dependencies deps;
    private String filterStmt;
    private final ImmutableMap.Builder<String,String> headers;
    private final ImmutableMap.Builder<String,String> uriAliasing;
    private PaginationMetadata pagination;
    private final ImmutableMap.Builder<String,Class<?>> parameterTypes;
    private boolean parseBody;
   
    private RoutePattern pattern;

    private ImmutableList.Builder<oracle.dbtools.json.marshal.JSONParameterUnmarshalEventHandler.Builder> parameterHandlerBuilders;

    /**
     * Every map and list builder starts empty.
     */
    Builder(Dependencies deps)
    {
      this.deps = deps;

      this.headers = Immutables.maps().builder();
      this.parameterTypes = Immutables.maps().builder();
      this.parameterHandlerBuilders = Immutables.lists().builder();
      this.uriAliasing = Immutables.maps().builder();
     
    }

    /**
     * Starts from the existing parser's dependencies and copies its pattern, header mappings,
     * parameter types, parseBody flag and URI aliases.
     */
    Builder(RequestParametersParserImpl existing)
    {
      this(existing.deps);

      this.pattern = existing.pattern;
      this.headers.add(existing.headers);
      this.parameterTypes.add(existing.parameterTypes);
      this.parseBody = existing.parseBody;
      this.parameterHandlerBuilders = Immutables.lists().builder();

      this.uriAliasing.add(existing.uriAliasing);

    }

    /**
     * Each call freezes the collected maps and lists into a new parser.
     */
    @Override
    public RequestParametersParser build()
    {
      return new RequestParametersParserImpl(deps,
                                             pattern,
                                             headers.build(),
                                             uriAliasing.build(),
                                             parameterTypes.build(),
                                             parseBody,
                                             filterStmt,
                                             pagination,
                                              parameterHandlerBuilders.build());
    }

    @Override
    public Builder filterStatement(String filterStatement)
    {
      this.filterStmt = filterStatement;
      return this;
    }

    /**
     * The header name is stored via toString, so any CharSequence can be passed.
     */
    @Override
    public Builder header(CharSequence header, String parameterName)
    {
      this.headers.add(header.toString(), parameterName);
      return this;
    }

    /**
     * Stores the alias under the string form of the incoming name; uriParameters and
     * bodyParameters look names up in this form.
     */
    @Override
    public Builder uriAliasing(CharSequence aliasing, String name)
    {
      this.uriAliasing.add(aliasing.toString(), name);
      return this;
    }

    @Override
    public Builder pagination(PaginationMetadata pagination)
    {
      this.pagination = pagination;
      return this;
    }

    @Override
    public Builder parameterType(String parameterName, Class<?> type)
    {
      // Registers the class that values of this parameter are coerced to in coerceTypes.
      this.parameterTypes.add(parameterName, type);
      return this;
    }

    @Override
    public Builder parseBody(boolean parseBody)
    {
      this.parseBody = parseBody;
      return this;
    }

    @Override
    public Builder pattern(RoutePattern pattern)
    {
      this.pattern = pattern;
      return this;
    }

    @Override
    public Builder add(oracle.dbtools.json.marshal.JSONParameterUnmarshalEventHandler.Builder parameterHander)
    {
      this.parameterHandlerBuilders.add(parameterHander);
      return this;
    }
  }

  /**
   * Collaborators shared by parsers: the filter clause builder used by filterParameters and the
   * JDBC pagination helper used by paginationParameters.
   */
  static class Dependencies
  {
    final ClauseBuilder filters;
    final JSONPayload json;
    final JDBCPagination pagination;

    Dependencies(JSONStreams json,
                 ClauseBuilder filters,
                 JDBCPagination pagination)
    {
      this.json = new JSONPayload(json, Immutables.<String,Object>maps());
      this.filters = filters;
      this.pagination = pagination;
    }
  }
}
