package oracle.dbtools.rt.resource.templates.v2;

import com.sleepycat.persist.model.Entity;
import com.sleepycat.persist.model.PrimaryKey;
import com.sleepycat.persist.model.Relationship;
import com.sleepycat.persist.model.SecondaryKey;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.rt.home.EntityMetaData;
import oracle.dbtools.rt.home.tenants.MultiTenantEntity;
import oracle.dbtools.rt.home.tenants.MultiTenantEntityPK;
import oracle.dbtools.rt.tenants.TenantPrincipal;
import oracle.dbtools.rt.web.WebException;

/** Represents a collection of resource templates with common properties. */
@Entity
public class ResourceModule implements MultiTenantEntity {
  public ResourceModule() {
    this.metadata = new EntityMetaData();
  }

  /**
   * Returns the module content.
   *
   * @return input stream.
   */
  public InputStream content() {
    InputStream content = null;
    try {
      // On failure the error is raised through internalError, so the close below only runs if that
      // call returns.
      content = StreamCopy.toInputStream(this.content);
    } catch (IOException e) {
      WebException.internalError(e);
      Closeables.close(content);
    }
    return content;
  }

  /**
   * Sets the module content.
   *
   * @param  content
   */
  public void content(InputStream content) {
    try {
      this.content = StreamCopy.string(content);
    } catch (IOException e) {
      WebException.internalError(e);
    }
  }

  /** Marks this instance as the default module. */
  public void defaultModule() {
    this.name(DEFAULT_MODULE_NAME);
  }

  @Override
  public MultiTenantEntityPK id() {
    return id;
  }

  @Override
  public void id(MultiTenantEntityPK id) {
    this.id = id;
  }

  /**
   * Determines whether the module is the default module for the tenant.
   */
  public boolean isDefaultModule() {
    // Checks both the reserved name and the reserved id -1, so a module matching either one counts
    // as default.
    return DEFAULT_MODULE_NAME.equals(this.name) || isDefaultModule(this.id);
  }

  /**
   * Returns the number of rows to fetch when a result page is produced from a query.
   *
   * @return {@code int}.
   */
  public int itemsPerPage() {
    return itemsPerPage;
  }

  /**
   * Sets the number of rows to fetch when a result page is produced from a query.
   *
   * @param itemsPerPage
   */
  public void itemsPerPage(int itemsPerPage) {
    this.itemsPerPage = itemsPerPage;
  }

  @Override
  public EntityMetaData metadata() {
    return metadata;
  }

  /**
   * Returns the name of this instance.
   *
   * @return {@link String}.
   */
  public String name() {
    return name;
  }

  /**
   * Sets the name of this instance.
   *
   * @param name
   */
  public void name(String name) {
    this.name = name;
  }

  /**
   * Origins from which access to this module is allowed.
   *
   * @return {@link List} of origin strings
   */
  public List<String> originsAllowed() {
    // A module that was never given origins has a null array, and an empty list is returned for
    // it.
    return originsAllowed == null ? Arrays.<String>asList() : Arrays.asList(originsAllowed);
  }

  /**
   * Sets origins from which access to this module is allowed.
   *
   * @param originsAllowed
   */
  public void orignsAllowed(String... originsAllowed) {
    this.originsAllowed = originsAllowed;
  }

  /** A module does not have a parent. */
  @Override
  public MultiTenantEntityPK parentId() {
    return MultiTenantEntityPK.NO_PARENT;
  }

  /**
   * A module does not have a parent.
   *
   * @param parentId
   */
  @Override
  public void parentId(MultiTenantEntityPK parentId) {
    // Intentionally a no-op, because modules always report NO_PARENT.
    ;
  }

  /**
   * Returns the Oracle username used as the parsing schema for database requests in this module.
   *
   * @return {@link String}.
   */
  public String parsingSchema() {
    return parsingSchema;
  }

  /**
   * Sets the Oracle username used as the parsing schema for database requests in this module.
   *
   * @param parsingSchema
   */
  public ResourceModule parsingSchema(String parsingSchema) {
    this.parsingSchema = parsingSchema;
    return this;
  }

  /**
   * Should the api be published as part of the tenant's server?
   *
   * @return boolean.
   */
  public boolean published() {
    return published;
  }

  /**
   * Sets whether the API should be published as part of the tenant's server?
   *
   * @param published
   */
  public void published(boolean published) {
    this.published = published;
  }

  @Override
  public String toString() {
    final StringBuilder builder = new StringBuilder();
    builder.append("ResourceModule [published=");
    builder.append(published);
    builder.append(", uriPrefix=");
    builder.append(uriPrefix);
    builder.append("]");
    return builder.toString();
  }

  /**
   * The path prefix under which all templates in the module are exposed.
   *
   * @return {@link String}.
   */
  public String uriPrefix() {
    return uriPrefix;
  }

  /**
   * Sets the path prefix under which all templates in the module are exposed.
   *
   * @param uriPrefix
   */
  public void uriPrefix(String uriPrefix) {
    this.uriPrefix = uriPrefix;
  }

  /**
   * Returns the ID for the given tenant's default module.
   *
   * @param  tenant
   * @return MultiTenantEntityPK.
   */
  public static MultiTenantEntityPK defaultModuleId(TenantPrincipal tenant) {
    return MultiTenantEntityPK.key(TenantPrincipal.id(tenant), DEFAULT_MODULE_ID);
  }

  /**
   * Determines whether a given ID refers to a default module.
   *
   * @param  id
   * @return boolean.
   */
  public static boolean isDefaultModule(MultiTenantEntityPK id) {
    // A null id is never a default module.
    if (id != null) return DEFAULT_MODULE_ID == id.entityId();
    return false;
  }

  /**
   * The reserved entity id is shared by every tenant's default module; it is made unique by the
   * tenant part of the key.
   */
  private static final long DEFAULT_MODULE_ID = -1;
  private static final String DEFAULT_MODULE_NAME = "(default)";
  private String content;
  @PrimaryKey
  private MultiTenantEntityPK id;
  private int itemsPerPage;
  private EntityMetaData metadata;
  /**
   * The ONE_TO_ONE secondary key lets only one stored module hold each name, so the "(default)"
   * fallback name can also be held by only one module.
   */
  @SecondaryKey(relate = Relationship.ONE_TO_ONE)
  private String name = DEFAULT_MODULE_NAME;
  private String[] originsAllowed;
  private String parsingSchema;
  private boolean published = false;
  private String uriPrefix;
}
