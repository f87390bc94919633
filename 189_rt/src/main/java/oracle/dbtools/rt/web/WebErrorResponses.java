/*
 * Turns a recorded WebErrorResponse into an HTML error reply. errorPage yields null when no error
 * was recorded; otherwise it returns an ErrorResponse. That ErrorResponse takes the entity built
 * by WebErrorResponse and, when the status allows a body, replaces the body with a configured
 * external page or an internal page rendered from the error.html template, while keeping the
 * original headers. activate must run before any page is rendered, because it loads both templates
 * and the external page settings. Reasons carried by a WebException are rendered one by one
 * through reason.html.
 */
package oracle.dbtools.rt.web;

import java.io.IOException;
import java.util.Map;

import oracle.dbtools.common.config.GlobalConfiguration;
import oracle.dbtools.common.service.ServiceProperties;
import oracle.dbtools.common.service.model.Service;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.common.util.Template;
import oracle.dbtools.common.util.Throwables;
import oracle.dbtools.common.util.URLEncoding;
import oracle.dbtools.rt.entity.Entities;
import oracle.dbtools.rt.entity.Entity;
import oracle.dbtools.rt.locale.LocalePreference;

@Service
public class WebErrorResponses {
  
  /**
   * Returns null when no error is present, so callers must check for it. The log text is placed
   * unchanged into the internal page's "log" slot.
   */
  public HasResponse errorPage(final WebErrorResponse errors, final String log) throws IOException {
    if (errors.hasError()) {
      return new ErrorResponse(errors, log);
    }
    return null;
  }
 
  public WebErrorResponse errorResponse() {
    return new WebErrorResponse();
  }
  
  protected void activate(final ServiceProperties properties) {
    this.errorTemplate = TemplateResourceGenerator.templateFromUrl(ContentTypes.HTML, "error.html", REASONS, UNAUTHORIZED);
    this.reasonTemplate = TemplateResourceGenerator.templateFromUrl(ContentTypes.HTML, "reason.html");
    this.externalErrorPages = ExternalErrorPages.externalErrorPages(GlobalConfiguration.globalConfiguration());
  }

  /**
   * Only a WebException cause contributes reasons; a null cause or any other exception type gives
   * an empty string. Each reason is rendered with its target and its text localized for the
   * request, and the results are joined in order.
   */
  String reasons(final LocalePreference localePreference, final WebErrorResponse errors) {
    final ResponseException cause = errors.cause();
    final StringBuilder reasonsText = new StringBuilder();
    if (cause instanceof WebException) {
      for (final Reason reason : ((WebException)cause).reasons()) {
        reasonsText.append(reasonTemplate.encode(localePreference, "target", reason.target(), "reason", reason.toString(localePreference)));
      }
    }
    final String reasonsHtml = reasonsText.toString();
    return reasonsHtml;
  }
  
  private boolean includeStackTrace() {
    // The setting is read on every call and defaults to "false" when it is not configured.
    return (Boolean)PrimitiveTypes.valueOf(GlobalConfiguration.globalConfiguration().get("debug.printDebugToScreen", "false"), Boolean.class);
  }
  
  private Entity internalErrorPage(final HttpStatusCode statusCode,final RequestEntity request,final LocalePreference localePreference, final WebErrorResponse errors, final String log) throws IOException {
    
    final String reasonsHtml = reasons(localePreference, errors);
    final ResponseException cause = errors.cause();
    
    // Remains empty unless there is a cause and the debug setting is true.
    String stackTrace = "";
    if (cause != null && includeStackTrace()) {
      stackTrace = Throwables.stackTrace(cause);
    }

    final String unauthorizedHtml = unauthorized(localePreference, request, statusCode.statusCode());

    final String html = errorTemplate.encode(localePreference, STATUS_CODE, Integer.toString(statusCode.statusCode()), STATUS_MESSAGE, statusCode.message(), REASONS, reasonsHtml, UNAUTHORIZED, unauthorizedHtml, STACK_TRACE, stackTrace, "log", log);
    return Entities.entity(StreamCopy.toInputStream(html), Entities.headers(HttpHeader.CONTENT_TYPE, ContentTypes.HTML));
  }

  /**
   * Produces markup only for status 401; every other status gets an empty string. For example,
   * path "/hr/emp" loses its leading slash to become "hr/emp", and the encoded result is appended
   * after the request base followed by "sign-in/?r=".
   */
  private String unauthorized(final LocalePreference localePreference, final RequestEntity request, final int status) throws IOException {
    if (401 == status) {
      final Template unauthorized = new Template("<p>Access to this resource is protected. Please <a href=\"{redirect}\">sign in</a> to access this resource.</p>");    
      final StringBuilder redirect = new StringBuilder();
      redirect.append(request.base());
      redirect.append("sign-in/?r=");
      String path = request.path();
      if (path.startsWith("/")) path = path.substring(1);
      redirect.append(URLEncoding.encode(path));
      return unauthorized.encode(new String[] {"redirect", redirect.toString()});
    } 
    return "";
  }
  
  private TemplateResourceGenerator errorTemplate;
  private ExternalErrorPages externalErrorPages;
  private TemplateResourceGenerator reasonTemplate;
  
  private static final String REASONS = "reasons";
  private static final String STACK_TRACE = "stackTrace";
  private static final String STATUS_CODE = "statusCode";
  private static final String STATUS_MESSAGE = "statusMessage";
  private static final String UNAUTHORIZED = "unauthorized";

  private static final String ESCAPED_QUERY_DELIMITER = URLEncoding.encode("?");
  
  /**
   * Wraps a single error so that rendering happens lazily, once the request is known. It uses the
   * outer service's templates and passes through the error's session attributes.
   */
  private final class ErrorResponse implements HasResponse, HasSessionAttributes {
    
    private ErrorResponse(final WebErrorResponse errors, final String log) {
      this.errors = errors;
      this.log = log;
    }

    @Override
    public Entity response(final RequestEntity request) throws IOException {
      final LocalePreference localePreference = LocalePreference.preference(request);
      
      Entity response = errors.response(request);
      
      // The status is read from the entity that WebErrorResponse built. When that status has no
      // body, the entity is returned unchanged.
      final HttpStatusCode statusCode = HttpStatusCode.statusCode(response);
      
      if (statusCode.hasBody()) {
        
        Entity page = null;
        
        // A configured external page takes precedence. It receives only the reasons HTML, with no
        // stack trace, sign-in link or log text.
        if (externalErrorPages.hasExternalErrorPage(statusCode)) {
          page = externalErrorPages.errorPage(statusCode, reasons(localePreference, errors));
        } else {
          page = internalErrorPage(statusCode, request, localePreference, errors, log);
        }
        
        // The new body is combined with the headers of the original response, so headers set by
        // WebErrorResponse are carried over.
        response = Entities.merge(page, response.headers());
      }
      
      return response;
    }

    @Override
    public Map<String, Object> session() {
      return errors.session();
    }
    
    private final WebErrorResponse errors;
    private final String log;
  }
}
