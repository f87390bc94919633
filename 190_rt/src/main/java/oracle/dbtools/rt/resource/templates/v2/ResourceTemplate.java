/*
 * Persistent resource template that holds a URI pattern with its priority, body content kept as a
 * string, and the id of its owning module. It also turns an incoming request into named bind
 * values for a handler. inboundValues decodes the request path with the template built from
 * pattern and priority. It binds implicit URI parameters (pattern names that no handler parameter
 * aliases) as raw strings, then the handler's inbound parameters converted to their declared
 * types, then the current user and paging values. Both inboundValues and implicitParameterNames
 * need pattern to be set, since uriTemplate returns null without it.
 */
package oracle.dbtools.rt.resource.templates.v2;

import com.sleepycat.persist.model.DeleteAction;
import com.sleepycat.persist.model.Entity;
import com.sleepycat.persist.model.PrimaryKey;
import com.sleepycat.persist.model.Relationship;
import com.sleepycat.persist.model.SecondaryKey;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.Collections;
import oracle.dbtools.common.util.Iterators;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.common.util.Transform;
import oracle.dbtools.rt.ResourceTemplateMessages;
import oracle.dbtools.rt.entity.EntityHeader;
import oracle.dbtools.rt.entity.EntityHeaders;
import oracle.dbtools.rt.home.EntityMetaData;
import oracle.dbtools.rt.home.tenants.MultiTenantEntity;
import oracle.dbtools.rt.home.tenants.MultiTenantEntityPK;
import oracle.dbtools.rt.uri.HasURITemplate;
import oracle.dbtools.rt.uri.URITemplate;
import oracle.dbtools.rt.uri.ValidURITemplate;
import oracle.dbtools.rt.validation.NotNull;
import oracle.dbtools.rt.web.Reason;
import oracle.dbtools.rt.web.WebException;

@Entity
public class ResourceTemplate implements HasURITemplate, MultiTenantEntity {
  /**
   * The template's content, exposed as a stream via {@code content()}.
   * 
   */
  @NotNull
  private String content;
  @PrimaryKey
  private MultiTenantEntityPK id;
  /**
   * Created with each instance and never replaced, so callers share and modify this one object.
   */
  private final EntityMetaData metadata = new EntityMetaData();
  /**
   * The owning resource module; templates are deleted with their module.
   * 
   */
  @SecondaryKey(
    relate = Relationship.MANY_TO_ONE,
    relatedEntity = ResourceModule.class,
    onRelatedEntityDelete= DeleteAction.CASCADE
  )
  private MultiTenantEntityPK moduleId;
  /**
   * Many-to-one, so several templates may share the same pattern text.
   */
  @SecondaryKey(relate = Relationship.MANY_TO_ONE)
  @ValidURITemplate
  @NotNull
  private String pattern;
  /**
   * Paired with pattern when building the URITemplate.
   */
  private int priority;
  
  private static final String CURRENT_USER = "current_user";

  /**
   * Returns the resource template's content.
   * 
   * 
   * @return The input stream
   */
  public InputStream content() {
    InputStream content = null;
    try {
      // Each call builds a fresh stream from the stored string, so content can be read more than
      // once.
      content = StreamCopy.toInputStream(this.content);
    } catch (IOException e) {
      Closeables.close(content);
      throw WebException.internalError(e);
    }
    return content;
  }

  /**
   * Sets the resource template's content.
   * 
   * 
   * @param content
   *          The input stream
   */
  public void content(InputStream content) {
    try {
      // The stream is read fully into a string, so the entity keeps no reference to the caller's
      // stream.
      this.content = StreamCopy.string(content);
    } catch (IOException e) {
      throw WebException.internalError(e);
    }
  }

  public MultiTenantEntityPK id() {
    return id;
  }

  public void id(
    MultiTenantEntityPK id
  ) {
    this.id = id;
  }

  public Map<String, Object> inboundValues(
    ResourceHandler handler,
    int itemsPerPage,
    String uri,
    EntityHeaders headers) {
    URITemplate template = uriTemplate();
    // Maps each template parameter name to the value matched in uri.
    Map<String, String> params = template.decode(uri);
    Map<String, Object> bindings = new LinkedHashMap<>();
    Set<String> implicit = implicitParameterNames(handler);
    for (String name : implicit) {
      // Implicit names stay unconverted strings and are bound to null when the path value is
      // missing.
      bindings.put(name, params.get(name));
    }
    for (ResourceParameter binding : handler.inbound()) {
      String value = null;
      // A header parameter whose header is absent is skipped entirely, whereas a URI parameter is
      // always bound, converted even when its decoded value is null.
      if (ResourceParameter.Kind.HEADER.equals(binding.kind())) {
        EntityHeader header = headers.header(binding.aliasing());
        if (header == null) {
          continue;
        }
        value = header.value();
        Object primitive =
          PrimitiveTypes.valueOf(value, binding.primitiveType());
        // Bound under the parameter's name, while the request is read by its alias.
        bindings.put(binding.name(), primitive);
      } else {
        value = params.get(binding.aliasing());
        Object primitive =
          PrimitiveTypes.valueOf(value, binding.primitiveType());
        bindings.put(binding.name(), primitive);
      }
    }
    EntityHeader currentUser = headers.header("X-APEX-USER");
    if (currentUser != null) {
      bindings.put(CURRENT_USER, currentUser.value());
    }
    bindings.put("page_size", itemsPerPage);
    long pageOffset = 0;
    // The path value wins; the header is consulted only when the path gives null or an empty
    // string.
    String text = params.get("page_offset");
    if (NullOrEmpty.nullOrEmpty(text)) {
      EntityHeader pageHeader = headers.header("X-APEX-PAGE-OFFSET");
      if (pageHeader != null) {
        text = pageHeader.value();
      }
    }
    if (!NullOrEmpty.nullOrEmpty(text)) {
      try {
        // Non-numeric text is rejected as a bad request with reason page.offset.
        pageOffset = (Long) PrimitiveTypes.valueOf(text, Long.class);
      } catch (NumberFormatException e) {
        throw WebException.badRequest(
          Reason.reason(
            "page.offset",
            new TranslatableMessage(
              ResourceTemplateMessages.class,
              "ReTargetingDispatcher.1",
              "page offset must be a number",
              new Object[] {
                
              }
            )
            
          )
        );
      }
    }
    // With 25 items per page and page offset 2, row_offset is 50 and row_count is 75, the end row
    // rather than a count.
    long rowOffset = pageOffset * itemsPerPage;
    long rowCount = rowOffset + itemsPerPage;
    bindings.put("row_offset", rowOffset);
    bindings.put("row_count", rowCount);
    // Overwrites any string bound earlier for a page_offset URI parameter with the parsed long.
    bindings.put("page_offset", pageOffset);
    return bindings;
  }

  public EntityMetaData metadata() {
    return metadata;
  }

  public MultiTenantEntityPK parentId() {
    return moduleId;
  }

  public void parentId(
    MultiTenantEntityPK moduleId
  ) {
    this.moduleId = moduleId;
  }

  public void pattern(
    String pattern
  ) {
    this.pattern = pattern;
  }

  public void priority(
    int priority
  ) {
    this.priority = priority;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("ResourceTemplate [");
    builder.append("pattern=").append(pattern).append(", ");
    builder.append("priority=").append(priority).append("]");
    return builder.toString();
  }

  public URITemplate uriTemplate() {
    // A new URITemplate is built on each call.
    if (pattern == null) {
      return null;
    }
    return new URITemplate(pattern, priority);
  }

  Set<String> implicitParameterNames(ResourceHandler handler) {
    URITemplate template = uriTemplate();
    // Insertion order keeps the names in the order the template lists them.
    Set<String> implicit = new LinkedHashSet<String>();
    implicit.addAll(template.parameters());
    Iterator<String> explicit = explicitParameters(handler);
    // With pattern parameters id and dept and one handler parameter aliased dept, only id remains.
    Collections.removeAll(implicit, explicit);
    return implicit;
  }

  private Iterator<String> explicitParameters(ResourceHandler handler) {
    // The handler's parameters are mapped to their aliases, which fall back to names.
    return Iterators.transform(
      Iterators.iterator(handler.parameters()), new Transform<ResourceParameter, String>() {
        @Override
        public String apply(
          ResourceParameter x
        ) {
          return x.aliasing();
        }
    });
  }
}
