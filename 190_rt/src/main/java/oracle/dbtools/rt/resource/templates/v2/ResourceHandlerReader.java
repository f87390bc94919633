/*
 * Collects resource handler definitions from a streamed XML document and turns them into
 * ResourceHandler instances. The filters from filters() share one list of builders: HandlerFilter
 * appends a new builder when a handler element starts, and MethodFilter, ParameterFilter and
 * ContentFilter then fill in the last builder through current(). handlers() turns each collected
 * builder into a handler with build(), and reset() empties the list so the next group of handlers
 * starts fresh. Problems found along the way are added to the shared errors list rather than
 * thrown.
 */
package oracle.dbtools.rt.resource.templates.v2;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.common.util.Transform;
import oracle.dbtools.common.x3p.ElementFilter;
import oracle.dbtools.common.x3p.MatchFilter;
import oracle.dbtools.common.x3p.X3PAttributes;
import oracle.dbtools.common.x3p.X3PFilter;
import oracle.dbtools.common.x3p.X3PPath;
import oracle.dbtools.rt.ResourceTemplateMessages;
import oracle.dbtools.rt.resource.templates.v2.ResourceHandler.Builder;
import oracle.dbtools.rt.web.HttpMethod;
import oracle.dbtools.rt.web.Reason;
import oracle.dbtools.rt.web.SecurityConstraint;

/** Reads ResourceHandler instances. */
public class ResourceHandlerReader {
  /** Instantiates a new handler reader. */
  public ResourceHandlerReader(X3PPath root) {
    // The root path matches the handler element itself, and content and parameter elements are
    // matched as its children, so one reader instance covers one kind of handler element, such as
    // the ordinary handler path or the etag path.
    contentPath = X3PPath.path(root, CONTENT);
    parameterPath = X3PPath.path(root, ResourceTemplatesProfile.PARAMETER);
    handlerPath = root;
  }

  /**
   * Returns filters for document content.
   *
   * @return {@link X3PFilter} instances.
   */
  public X3PFilter[] filters() {
    // MethodFilter and HandlerFilter both match the handler element, and ContentFilter and
    // ParameterFilter match its children; all but HandlerFilter write into the builder that
    // HandlerFilter created.
    return new X3PFilter[] {new HandlerFilter(), new MethodFilter(), new ParameterFilter(), new ContentFilter()};
  }

  /**
   * Returns consumed handlers.
   *
   * @return {@link ResourceHandler} instances.
   */
  public Iterable<ResourceHandler> handlers() {
    return Iterables.transform(handlers, new Transform<Builder, ResourceHandler>() {
      @Override
      public ResourceHandler apply(Builder b) {
        return b.build();
      }
    });
  }

  /**
   * Requires at least one builder: only HandlerFilter.startElement adds one, and with an empty
   * list get(-1) throws IndexOutOfBoundsException.
   */
  private Builder current() {
    return handlers.get(handlers.size() - 1);
  }

  private final List<Reason> errors = new ArrayList<>();
  private final X3PPath handlerPath;
  private final List<Builder> handlers = new ArrayList<>();
  private final X3PPath parameterPath;
  private final X3PPath contentPath;

  public static final QName CONTENT = new QName("http://xmlns.oracle.com/apex/resource-template", "content");
  private static final String ACCEPT = "accept";
  private static final String ACCESS = "access";
  private static final String ALIASING = "aliasing";
  private static final String CONTENT_TYPE = "type";
  private static final String HEADER = "header";
  private static final String METHOD = "method";
  private static final String NAME = "name";
  private static final String PRIMITIVE_TYPE = "type";
  private static final String SECURITY_CONSTRAINT = "security-constraint";
  private static final String SOURCE = "source";

  /** Consumes the content of a handler element. */
  private class ContentFilter extends ElementFilter {
    /** Instantiates a new content filter. */
    ContentFilter() {
      super(contentPath);
    }

    @Override
    protected void element(X3PPath path,
                           X3PAttributes atts,
                           String text,
                           Mutator mutator) {
      // Whitespace-only content is recorded as an error, but the text is still stored, so the
      // handler keeps going and is not dropped here.
      if (text.trim().isEmpty()) {
        errors.add(
          Reason.reason(
            path.toString(),
            new TranslatableMessage(
              ResourceTemplateMessages.class,
              "ResourceHandlerReader.0",
              "Content cannot be empty")));
      }
      current().content(text);
    }
  }

  /** Consumes an entire handler path. */
  private class HandlerFilter extends MatchFilter {
    /** Instantiates a new handler filter. */
    HandlerFilter() {
      super(handlerPath);
    }

    @Override
    protected void endElement(X3PPath path,
                              Mutator mutator) {
      // Runs when the handler element closes, after any content child has been consumed, so a
      // handler with no content element is reported here.
      if (!current().hasContent()) {
        errors.add(
          Reason.reason(
            path.toString(),
            new TranslatableMessage(
              ResourceTemplateMessages.class,
              "ResourceHandlerReader.2",
              "Must have a content element")));
        }
    }

    @Override
    protected void startElement(
      X3PPath path,
      X3PAttributes atts,
      Mutator mutator) {
      // Every handler element starts a new builder, which becomes the target of current() until
      // the next handler element.
      handlers.add(ResourceHandler.builder());
      final String contentType = atts.get(CONTENT_TYPE);
      current().contentType(contentType);
      String text = atts.get(SECURITY_CONSTRAINT);
      current().securityConstraint(SecurityConstraint.fromString(text));
      final String pageSize = atts.get("page-size");
      if (pageSize != null) {
        // The page-size text is converted to an Integer, so for example page-size="25" sets 25
        // items per page; without the attribute itemsPerPage is never called.
        current().itemsPerPage(PrimitiveTypes.valueOf(pageSize, Integer.class));
      }
      text = atts.get(ACCEPT);
      if (text != null) {
        // A comma-delimited accept list such as "a,b" yields two entries, and each one is added as
        // an acceptable type in the order given.
        final String[] accepts = Text.commaDelimited(text);
        for (String accept : accepts) {
          current().acceptable(accept);
        }
      }
    }
  }

  /** Consumes an HTTP method. */
  private class MethodFilter extends MatchFilter {
    /** Instantiates a new method filter. */
    MethodFilter() {
      super(handlerPath);
    }

    @Override
    protected void startElement(
      X3PPath path,
      X3PAttributes atts,
      Mutator mutator) {
      String m = atts.get(METHOD);
      if (m == null) {
        // When no method attribute is given, the handler is treated as a GET handler.
        m = HttpMethod.GET.method();
      }
      current().method(m);
    }
  }

  /** Consumes a handler parameter. */
  private class ParameterFilter extends ElementFilter {
    /** Instantiates a new parameter filter. */
    ParameterFilter() {
      super(parameterPath);
    }

    @Override
    protected void element(X3PPath path,
                           X3PAttributes atts,
                           String text,
                           Mutator mutator) {
      ResourceParameter.Kind type = ResourceParameter.Kind.URI;
      final String source = atts.get(SOURCE);
      // Only the exact value "header" selects a header parameter; any other value, or no source at
      // all, leaves the parameter as a URI parameter.
      if (HEADER.equals(source)) type = ResourceParameter.Kind.HEADER;
      final String name = atts.get(NAME);
      // A missing name is recorded as an error, but the parameter is still added with a null name.
      if (name == null) {
        errors.add(
          Reason.reason(
            path.toString(),
            new TranslatableMessage(
              ResourceTemplateMessages.class,
              "ResourceHandlerReader.1",
              "A {0} attribute must be supplied", NAME)));
      }
      final String aliasing = atts.get(ALIASING);
      String primitiveType = atts.get(PRIMITIVE_TYPE);
      // The type attribute defaults to "String" before being resolved to a class by
      // PrimitiveTypes.classOf.
      if (primitiveType == null) primitiveType = "String";
      final ParameterAccess access = ParameterAccess.value(atts.get(ACCESS));
      current().parameter(type, name, aliasing, PrimitiveTypes.classOf(primitiveType), access);
    }
  }

  /** Resets the reader, clearing any consumed data. */
  public void reset() {
    // Only the handler builders are cleared. ResourceModuleReader calls this after each template
    // so that one template's handlers do not carry over into the next.
    handlers.clear();
  }
}
