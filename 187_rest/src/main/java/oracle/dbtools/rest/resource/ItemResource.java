package oracle.dbtools.rest.resource;

/**
 * Interface for REST resources that represent a item within a collection.
 * 
 *
 * @param <T> The type of object represented by the item resource.
 */
public interface ItemResource<T> extends Resource<T>
{
  /**
   * Construct a new instance of a {@link Builder} using this resource as a
   * starting point.
   * 
   * @return a new instance of a {@link Builder}.
   */
  public Builder modify();


  /**
   * Builder for an item resource's settings, with the same options as a collection resource
   * builder.
   */
  public static interface Builder extends Resource.Builder
  {
    public Builder editable(boolean enabled);

    public Builder parent(String name);

    public Builder keyFields(String... fields);

    public Builder keyFields(Iterable<String> fields);

    public Builder includeKeyFields(boolean include);

    public Builder ignoreFields(String... fields);

    public Builder ignoreFields(Iterable<String> fields);

    public Builder hasMetadata(boolean enabled);
  }
}
