/*
 * Rejects requests whose body media type is not among the types the dispatched target accepts. The
 * accepted types come from the common metadata of the dispatch score. The request passes through
 * unchanged when the score carries no accepted types, or when HttpMethod.hasBody reports that the
 * method has no body. A missing Content-Type header raises a bad request error, and a header
 * matching none of the accepted types raises an unsupported media type error; either exception
 * ends hook processing.
 */
package oracle.dbtools.http.dispatch.hooks;

import static oracle.dbtools.common.util.NullOrEmpty.nullOrEmpty;
import static oracle.dbtools.http.errors.Reason.reason;

import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.dispatch.DispatchScore;
import oracle.dbtools.http.ContentType;
import oracle.dbtools.http.HttpHeader;
import oracle.dbtools.http.HttpMessages;
import oracle.dbtools.http.HttpMethod;
import oracle.dbtools.http.dispatch.HasCommonMetaData;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.ServletResponseException;
import oracle.dbtools.http.errors.UnsupportedMediaTypeException;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Validates the Content-Type request header for methods
 * where valid Content-Type headers are specified and 
 * a request body is expected.
 */
@Provides @Priority(DispatchHookOrder.CONTENT_TYPE_VALIDATION)
public class ContentTypeValidationDispatchHook extends DispatchHookBase implements DispatchHook {
  
  @Override
  public HttpServletRequest before(
    Servlet servlet,
    HttpServletRequest request,
    HttpServletResponse response)
    throws ServletResponseException, IOException {
    
    // score() throws NullPointerException when no dispatch score attribute has been set on the
    // request.
    DispatchScore score = score(request);
    Iterable<String> acceptableTypes = null;
    if (score instanceof HasCommonMetaData) {
      acceptableTypes = ((HasCommonMetaData) score).common().accepts();
    }
    
    // A null or empty accepts list means no restriction, so any Content-Type, or none, is allowed.
    if (!nullOrEmpty(acceptableTypes)) {
      HttpServletRequest req = request;
      if (HttpMethod.hasBody(req.getMethod())) {
        ContentType[] contentTypes = ContentType.contentTypes(acceptableTypes);
        String contentType = req.getContentType();
        if (contentType == null) {
          throw new BadRequestException(reason(
            HttpHeader.CONTENT_TYPE.text(),
            new TranslatableMessage(
              HttpMessages.class, "MissingContentType", "",
              HttpHeader.CONTENT_TYPE.text())));
        }
        // The raw header is parsed once and then tested against every accepted type, for example
        // text/plain against an accepts list holding only application/json fails.
        ContentType requestContentType = ContentType.contentType(contentType);
        if (!requestContentType.matches(contentTypes)) {
          throw new UnsupportedMediaTypeException(reason(
            HttpHeader.CONTENT_TYPE.text(),
            new TranslatableMessage(
              HttpMessages.class, "InvalidContentType", "",
              HttpHeader.CONTENT_TYPE.text())));
        }
      }
    }
    
    // Returning the same request lets the chain continue to the next hook.
    return request;
  }
  
}
