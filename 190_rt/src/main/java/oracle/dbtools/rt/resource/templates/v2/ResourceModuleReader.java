/*
 * Parses a resource module XML stream into a tree of entities: the module is the root, its
 * templates sit under it, and each template's etag and handler entries are its children. read
 * pulls the whole stream through the streaming reader, and the filters from filters() build the
 * tree as elements arrive. ModuleFilter enters the module node and exits it when the module
 * content is delivered, and each template is entered, filled and exited by templateConsumed in
 * between. Two ResourceHandlerReader instances collect a template's handlers and etag handlers;
 * they are validated together with the template before anything is added, and then reset. Parse
 * and validation problems are thrown as bad-request WebExceptions.
 */
package oracle.dbtools.rt.resource.templates.v2;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.util.Arrays;
import oracle.dbtools.common.util.CompoundPrincipal;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.common.util.Selector;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.common.util.Tree;
import oracle.dbtools.common.util.TreeBuilder;
import oracle.dbtools.common.util.TreeReader;
import oracle.dbtools.common.x3p.ContentFilter;
import oracle.dbtools.common.x3p.MatchFilter;
import oracle.dbtools.common.x3p.X3PAttributes;
import oracle.dbtools.common.x3p.X3PElement;
import oracle.dbtools.common.x3p.X3PException;
import oracle.dbtools.common.x3p.X3PFactory;
import oracle.dbtools.common.x3p.X3PFilter;
import oracle.dbtools.common.x3p.X3PPath;
import oracle.dbtools.common.x3p.X3PReader;
import oracle.dbtools.common.x3p.X3PSelector;
import oracle.dbtools.common.x3p.X3PWriterOptions;
import oracle.dbtools.rt.ResourceTemplateMessages;
import oracle.dbtools.rt.home.tenants.MultiTenantEntity;
import oracle.dbtools.rt.validation.ConstraintViolation;
import oracle.dbtools.rt.validation.Validator;
import oracle.dbtools.rt.web.Reason;
import oracle.dbtools.rt.web.WebException;

public class ResourceModuleReader implements TreeReader<MultiTenantEntity> {
  public ResourceModuleReader(Validator validator) {
    this.validator = validator;
  }

  @Override
  public Tree<MultiTenantEntity> read(CompoundPrincipal principal,
                                      InputStream content) throws IOException {
    // Advancing the reader is what fires the filters; the empty loop simply drains the stream.
    final X3PReader r = X3PFactory.newReader(content, filters());
    try {
      while (r.next()) {
        ;
      }
    } catch (X3PException e) {
      // Any parse failure is reported as a bad request against "content", using the parser's own
      // message.
      throw WebException.badRequest(
        Reason.reason(
          "content",
          new TranslatableMessage(e.getMessage())));
    }
    // The returned tree holds everything that the filters entered during the pass.
    return entityGraph.build();
  }

  /**
   * Creates the filters for document content, including the filter bounds.
   *
   * @return {@link X3PFilter} instances.
   */
  private X3PFilter[] filters() {
    // Separate readers for the handler path and the etag path keep the two kinds of handler in
    // separate builder lists, so templateConsumed can treat etags apart.
    final ResourceHandlerReader handlerReader = new ResourceHandlerReader(ResourceTemplatesProfile.HANDLER_PATH);
    final ResourceHandlerReader eTagReader = new ResourceHandlerReader(ResourceTemplatesProfile.ETAG_PATH);
    final X3PWriterOptions xmlFormat = ResourceTemplatesProfile.DEFAULT_SERIALIZATION;
    // Consume module attributes.
    class ModuleFilter extends ContentFilter {
      public ModuleFilter() {
        super(xmlFormat, X3PPath.path(ResourceTemplatesProfile.MODULE));
      }

      @Override
      protected void content(InputStream content) {
        module.content(content);
        // Pairs with the enter in startContent, closing the module node after the templates that
        // were entered in between.
        entityGraph.exit();
      }

      @Override
      protected void startContent(X3PPath path,
                                  X3PAttributes atts) {
        final String name = atts.get("name");
        final String pageSize = atts.get("page-size");
        final String originsAllowed = atts.get("origins-allowed");
        final String uriPrefix = atts.get("uri-prefix");
        final String published = atts.get("published");
        module = new ResourceModule();
        if (name == null) {
          // A module element without a name attribute becomes the default module.
          module.defaultModule();
        } else {
          module.name(name);
        }
        if (pageSize != null) {
          // The page-size must be a plain integer; a non-numeric value such as "ten" makes
          // Integer.parseInt throw NumberFormatException.
          module.itemsPerPage(Integer.parseInt(pageSize));
        }
        if (originsAllowed != null) {
          // A list such as "x,y" is split on commas into two allowed origins.
          module.orignsAllowed(Text.commaDelimited(originsAllowed));
        }
        if (uriPrefix != null) {
          module.uriPrefix(uriPrefix);
        }
        if (published != null) {
          module.published(PrimitiveTypes.valueOf(published, Boolean.class));
        }
        // The module is entered as the current node so that templates entered later become its
        // children.
        entityGraph.enter(module);
      }

      private ResourceModule module = null;
    }
    X3PFilter[] moduleFilters = {new ModuleFilter()};
    // Consume template content.
    class TemplateContentFilter extends ContentFilter {
      public TemplateContentFilter() {
        super(xmlFormat, ResourceTemplatesProfile.TEMPLATE_PATH);
      }

      @Override
      protected void content(InputStream content) {
        template.content(content);
        // The template's content has now been set, and the handler readers hold everything
        // collected for it, so the whole definition is stored at this point.
        templateConsumed(template, handlerReader, eTagReader);
      }

      @Override
      protected void startContent(X3PPath path,
                                  X3PAttributes atts) {
        template = new ResourceTemplate();
        int priority = 0;
        final String priorityValue = atts.get("priority");
        // The priority defaults to 0 when the attribute is absent, and the pattern stays null when
        // there is no pattern attribute.
        if (priorityValue != null) priority = Integer.parseInt(priorityValue);
        final String patternValue = atts.get("pattern");
        template.priority(priority);
        template.pattern(patternValue);
      }

      private ResourceTemplate template;
    }
    X3PFilter[] contentFilters = {new TemplateContentFilter()};
    /**
     * Validates the start of the document.
     *
     * <p>The first element must lie within the module path, otherwise the content is rejected as
     * not being a resource template.</p>
     */
    class IsResourceTemplate extends MatchFilter {
      public IsResourceTemplate() {
        super(new Selector<X3PSelector>() {
          @Override
          public Boolean apply(X3PSelector x) {
            // Only element events are checked before the first element has been accepted. Once an
            // element inside the module path has been seen, every later event is matched without
            // further checks.
            if (!isResourceTemplate && (Object) x instanceof X3PElement && beforeRoot) {
              X3PElement e = (X3PElement) (Object) x;
              final X3PPath path = e.getPath();
              // If the first element checked lies outside the module path, the whole document is
              // rejected as not being a resource template.
              if (!ResourceTemplatesProfile.MODULE_PATH.within(path)) {
                throw WebException.badRequest(
                  Reason.reason(
                    "content",
                    new TranslatableMessage(
                      ResourceTemplateMessages.class,
                      "ResourceHandlerReader.3",
                      "Not a Resource Template")));
              }
              isResourceTemplate = true;
            }
            return isResourceTemplate;
          }

          private boolean beforeRoot = true;
          private boolean isResourceTemplate = false;
        });
      }
    }
    X3PFilter[] templateFilters = {new IsResourceTemplate()};
    // Combine the template content filters with the guard filters.
    X3PFilter[] etagFilters = eTagReader.filters();
    X3PFilter[] handlerFilters = handlerReader.filters();
    // Joins all filter groups into one array for the reader: the module filter, the guard, the
    // etag and handler filters, then template content.
    return Arrays.flatten(moduleFilters, templateFilters, etagFilters, handlerFilters, contentFilters);
  }

  /**
   * Returns the target of the given violation.
   *
   * @param  violation
   * @return {@link String}.
   */
  private String target(ConstraintViolation<?> violation) {
    return violation.getPropertyPath().toString();
  }

  /**
   * Stores the entire definition of a template.
   *
   * @param template
   * @param handlerReader
   * @param eTagReader
   */
  private void templateConsumed(ResourceTemplate template, ResourceHandlerReader handlerReader,
                                ResourceHandlerReader eTagReader) {
    validate(template, eTagReader, handlerReader);
    entityGraph.enter(template);
    for (ResourceHandler etag : eTagReader.handlers()) {
      // Each collected etag handler is marked as an etag, then entered and exited at once, so it
      // becomes a leaf under the template.
      etag.etag();
      entityGraph.enter(etag).exit();
    }
    for (ResourceHandler handler : handlerReader.handlers()) {
      // Ordinary handlers are linked to the template through parentId before they become leaves
      // under it.
      handler.parentId(template.id());
      entityGraph.enter(handler).exit();
    }
    // Closes the template node, then resets both readers so their builders do not leak into the
    // next template.
    entityGraph.exit();
    handlerReader.reset();
    eTagReader.reset();
  }

  /**
   * Validate the given template.
   *
   * @param template
   * @param eTagReader
   * @param handlerReader
   * @throws WebException if any errors occurred
   */
  private void validate(
    ResourceTemplate template,
    ResourceHandlerReader eTagReader,
    ResourceHandlerReader handlerReader) {
    final List<Reason> reasons = new ArrayList<>();
    // Violations from the template, the etag handlers and the ordinary handlers are gathered into
    // one list, so a single bad-request response reports all of them.
    for (ConstraintViolation<ResourceTemplate> violation : validator.validate(template)) {
      reasons.add(
        Reason.reason(
          target(violation),
          new TranslatableMessage(violation.getMessage())));
    }
    for (ConstraintViolation<?> violation : validator.validate(eTagReader.handlers())) {
      reasons.add(
        Reason.reason(
          target(violation),
          new TranslatableMessage(violation.getMessage())));
    }
    for (ConstraintViolation<?> violation : validator.validate(handlerReader.handlers())) {
      reasons.add(
        Reason.reason(
          target(violation),
          new TranslatableMessage(violation.getMessage())));
    }
    // An invalid template throws before anything is entered into the tree, which leaves the tree
    // unchanged for that template.
    if (!reasons.isEmpty()) throw WebException.badRequest(reasons);
  }

  /**
   * Shared by every filter created in filters(), and each enter call must be matched by an exit
   * call to keep the tree nesting right.
   */
  private final TreeBuilder<MultiTenantEntity> entityGraph = new TreeBuilder<MultiTenantEntity>();
  private final Validator validator;
}
