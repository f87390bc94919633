/*
 * Renders the first row of a ResultSet as a JSON item with self, edit, describedby and collection
 * hyperlinks. The resource itself is built through a fluent Builder that collects flags and field
 * sets. build() freezes those sets and passes them to JDBCResourceImpl, and generate() reads them
 * back through the inherited accessors. modify() starts a new builder from an existing resource so
 * that a variant can be built from it.
 */
package oracle.dbtools.rest.resource.jdbc;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.immutables.ImmutableSet;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.http.ContentTypes;
import oracle.dbtools.http.errors.jdbc.JDBCServletResponseExceptions;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.objects.ImmutableBean;
import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.rest.resource.HyperlinkSet;

/** 
 * Represents an endpoint that returns a single, JDBC-backed item
 */
class JDBCItemResourceImpl extends JDBCResourceImpl implements JDBCItemResource, ImmutableBean {
  /**
   * Marked transient so Java serialization of the bean skips it; it holds services, not item
   * settings.
   */
  private transient final Dependencies deps;
    
  private JDBCItemResourceImpl(Dependencies deps, boolean editable, boolean hasMetadata, boolean includeKeyFields, 
                               Set<String> ignoreFields, Set<String> keyFields, ItemFilter itemFilter, boolean includeLinks, 
                               String parent) {
    super(editable, hasMetadata, includeKeyFields, keyFields, ignoreFields, itemFilter, includeLinks, parent);
    this.deps = deps;
  }

  @Override public void generate(HttpServletRequest request, HttpServletResponse response, ResultSet rs) throws IOException {
    try {
      // An empty result set means no item matched, so the request fails before any header or body
      // is written.
      boolean hasNext = rs.next();
      if(!hasNext) throw new JDBCItemDoesNotExistException();             
      
      UriRequest uri = UriRequest.uriRequest(request);
      FieldMetadata fields = fieldMetadata(rs);
      ResourceHyperlinks hyperlinks = new ResourceHyperlinks(uri, deps.ids, fields);
      ItemFilter itemFilter = itemFilter();
      // If this returns null, the self, edit and describedby links are all skipped, while the
      // collection link is still added.
      String self = hyperlinks.item(rs);
      String collection = parent(request);
      
      HyperlinkSet.Builder links = deps.links.setBuilder();
      
      if(self != null) {
        links.add("self", self);
        
        if(editable()) {
          links.add("edit", self);
        }
        
        if(hasMetadata()) {
          links.add("describedby", hyperlinks.metadata());
        }
      }
      
      links.add("collection", collection);
      
      // The content type must be set before getWriter() is called, because the servlet API ignores
      // charset changes once the writer has been obtained.
      response.setContentType(ContentTypes.JSON.mediaType());
      
      Appendable out = response.getWriter();
      JSONWriter json = deps.json.jsonWriter(out);
      JSONItemWriter writer = new JSONItemWriter(deps, uri, json);
      // Columns that the field metadata marks as ignored are left out of the map handed to the
      // writer.
      Map<String, Object> item = deps.resultSets.columns(rs, fields.ignored());
      writer.writeItem(item, links.build(), itemFilter);
    }
    catch (SQLException e) {
      // SQL failures, including one from rs.next(), are turned into servlet response exceptions
      // rather than escaping as SQLException.
      throw JDBCServletResponseExceptions.handle(e);
    }
  }

  @Override public JDBCItemResourceImpl.Builder modify() {
    return builder(deps, this);
  }
  
  static JDBCItemResourceImpl.Builder builder(Dependencies deps) {
    return new JDBCItemResourceImpl.Builder(deps);
  }
  
  static JDBCItemResourceImpl.Builder builder(Dependencies deps, JDBCItemResource existing) {
    return new JDBCItemResourceImpl.Builder(deps, existing);
  }
  
  static class Builder implements JDBCItemResource.Builder {
    private final Dependencies deps;
    
    Builder(Dependencies deps) {
      this.deps = deps;
    }
    
    /**
     * Carries over editable, hasMetadata, includeKeyFields and both field sets, but not
     * itemFilter, includeLinks or parent, which fall back to null, true and null unless set again.
     * The cast throws ClassCastException if existing is not a JDBCResourceImpl.
     */
    Builder(Dependencies deps, JDBCItemResource existing) {
      this(deps);
      
      JDBCResourceImpl impl = (JDBCResourceImpl) existing;
      
      editable = impl.editable();
      hasMetadata = impl.hasMetadata();
      ignoreFields.add(impl.ignoreFields());
      includeKeyFields = impl.includeKeyFields();
      keyFields.add(impl.keyFields());
    }
    
    /**
     * Arguments go in the order ignoreFields then keyFields, matching the private constructor,
     * which passes them to the superclass in the reverse order.
     */
    @Override public JDBCItemResource build() {
      return new JDBCItemResourceImpl(deps, editable, hasMetadata, includeKeyFields, ignoreFields.build(), 
                                      keyFields.build(), itemFilter, includeLinks, parent);
    }
    
    @Override public Builder editable(boolean editable) {
      this.editable = editable;
      return this;
    }
    
    @Override public Builder hasMetadata(boolean hasMetadata) {
      this.hasMetadata = hasMetadata;
      return this;
    }
    
    /**
     * Adds to the fields already collected instead of replacing them, so repeated calls accumulate
     * and duplicate names collapse into one set entry.
     */
    @Override public Builder ignoreFields(Iterable<String> fields) {
      ignoreFields.add(fields);
      return this;
    }
    
    @Override public Builder ignoreFields(String... fields) {
      return ignoreFields(Iterables.iterable(fields));
    }
    
    @Override public Builder includeKeyFields(boolean includeKeyFields) {
      this.includeKeyFields = includeKeyFields;
      return this;
    }
    
    @Override public Builder itemFilter(ItemFilter itemFilter) {
      this.itemFilter = itemFilter;
      return this;
    }
    
    @Override public Builder keyFields(Iterable<String> fields) {
      keyFields.add(fields);
      return this;
    }
    
    @Override public Builder keyFields(String... fields) {
      return keyFields(Iterables.iterable(fields));
    }
    
    @Override public Builder parent(String path) {
      parent = path;
      return this;
    }
    
    /**
     * The output shows only the class name in brackets and no builder state.
     */
    @Override public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("JDBCItemResourceImpl [");
      builder.append("]");
      
      return builder.toString();
    }
    
    /**
     * With no setter called, a built resource is editable, advertises metadata, includes key
     * fields and links, and has no item filter and no parent.
     */
    private boolean editable = true;
    private boolean hasMetadata = true;
    private final ImmutableSet.Builder<String> ignoreFields = Immutables.sets().builder();
    private boolean includeKeyFields = true;
    private boolean includeLinks = true;
    private ItemFilter itemFilter;
    private final ImmutableSet.Builder<String> keyFields = Immutables.sets().builder();
    private String parent;
  }
}
