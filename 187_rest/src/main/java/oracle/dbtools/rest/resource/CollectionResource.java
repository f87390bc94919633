package oracle.dbtools.rest.resource;

/**
 * Interface for REST collection resources that represent a collection of
 * objects and/or provide methods to create a new object. If a collection
 * resource allows modifications, then it may contain zero or more <b>add</b>
 * Hyperlinks.
 * 
 *
 * @param <T> The type of object being created by the collection resource.
 */
public interface CollectionResource<T> extends Resource<T>
{
  /**
   * Construct a new instance of a {@link Builder} using this resource as a
   * starting point.
   * 
   * @return a new instance of a {@link Builder}.
   */
  public Builder modify();
  
  
  /**
   * Builder for a collection resource's settings. The methods that take a field list accept either
   * varargs or an Iterable.
   */
  public static interface Builder extends Resource.Builder
  {
    public Builder editable(boolean enabled);

    public Builder parent(String name);

    public Builder keyFields(String... fields);

    public Builder keyFields(Iterable<String> fields);
    /**
     * Controls whether the key fields are included in the output.
     */
    public Builder includeKeyFields(boolean include);

    public Builder ignoreFields(String... fields);
    
    public Builder ignoreFields(Iterable<String> fields);
    
    public Builder hasMetadata(boolean enabled);
  }
}
