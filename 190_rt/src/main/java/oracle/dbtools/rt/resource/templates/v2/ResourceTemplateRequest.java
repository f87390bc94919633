/*
 * Presents a template, its handler and the incoming request as the ResourceRequest that resource
 * generation consumes. Content and parameter lists come from the handler, and inbound values come
 * from the template applied to the request path and headers. Outbound values are built by
 * ResourceRequests from this request. Instances come only through adapt, which returns null when
 * no handler is given.
 */
package oracle.dbtools.rt.resource.templates.v2;

import java.util.ArrayList;
import java.util.Map;

import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.Pair;
import oracle.dbtools.rt.entity.EntityHeader;
import oracle.dbtools.rt.entity.EntityHeaders;
import oracle.dbtools.rt.resource.generator.ResourceRequest;
import oracle.dbtools.rt.resource.generator.ResourceRequests;
import oracle.dbtools.rt.web.RequestEntity;

public class ResourceTemplateRequest implements ResourceRequest {
  private final ResourceHandler handler;
  private final int itemsPerPage;
  private final RequestEntity request;
  private final ResourceTemplate template;

  private ResourceTemplateRequest(
    ResourceTemplate template,
    ResourceHandler handler,
    RequestEntity request,
    int itemsPerPage
  ) {
    this.template = template;
    this.handler = handler;
    // A positive handler setting wins; zero or negative falls back to the caller's value, so a
    // handler value of 0 with a caller value of 25 gives 25.
    int handlerItemsPerPage = handler.itemsPerPage();
    if (handlerItemsPerPage > 0) {
      this.itemsPerPage = handlerItemsPerPage;
    } else {
      this.itemsPerPage = itemsPerPage;
    }
    this.request = request;
  }

  public String content() {
    return handler.content();
  }

  public Iterable<ResourceParameter> explicitParameters() {
    return Iterables.iterable(handler.parameters());
  }

  public Iterable<String> implicitParameters() {
    return template.implicitParameterNames(handler);
  }

  public Map<String, Object> inboundValues() {
    return template.inboundValues(
      handler,
      itemsPerPage,
      request.path(),
      request.headers());
  }

  public Pair<EntityHeaders, Map<String, Object>> outboundValues(
    Map<String, Object> results
  ) {
    return ResourceRequests.outboundValues(this, results);
  }

  public String[] preferredContentType() {
    EntityHeader preferred =
        request.headers().header("X-APEX-PREFERRED-CONTENT-TYPE");
    // Null means the header is absent; otherwise every header value is copied in order.
    if (preferred == null) {
      return null;
    }
    ArrayList<String> values = new ArrayList<String>();
    Iterables.add(values, preferred.values());
    return values.toArray(new String[values.size()]);
  }

  public RequestEntity request() {
    return request;
  }

  static ResourceRequest adapt(
    ResourceTemplate template,
    ResourceHandler handler,
    int itemsPerPage,
    RequestEntity request
  ) {
    if (handler == null) {
      return null;
    }
    return new ResourceTemplateRequest(
      template,
      handler,
      request,
      itemsPerPage);
  }
}
