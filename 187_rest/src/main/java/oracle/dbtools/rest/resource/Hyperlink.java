package oracle.dbtools.rest.resource;

import java.util.Map;
import java.util.Set;

/**
 * Interface for hyperlinks contained within a REST resource. All hyperlinks
 * have a <code>REL</code>, <code>HREF</code> and a <code>MEDIA_TYPE</code>
 * value assigned to them. A {@link Resource} can have many hyperlinks, but the
 * tuple <b>[</b>{@link #REL REL}, {@link #HREF HREF}<b>]</b> is expected to be
 * unique within a resource and a REST client should be designed to ignore
 * hyperlinks when the client encounters a hyperlink with a tuple that matches a
 * hyperlink already encountered.
 */
public interface Hyperlink
{
  /**
   * The relationship of the hyperlink to the parent resource.
   */
  public static final String REL = "rel";

  /**
   * The URI data that is used to target the hyperlink.
   */
  public static final String HREF = "href";

  /**
   * The media type that should be used to support requests to the hypertext, or
   * consume the response for the request.
   */
  public static final String MEDIA_TYPE = "mediaType";
  
  
  /**
   * Read-only, map-like view of the hyperlink's attributes, keyed by attribute name such as REL,
   * HREF or MEDIA_TYPE.
   */
  public Set<Map.Entry<String, String>> entrySet();

  public boolean isEmpty();

  public Set<String> keySet();

  public int size();

  public boolean containsKey(Object key);

  public String get(Object key);
  
  /**
   * Shortcut for the REL attribute.
   */
  public String rel();
  
  /**
   * Shortcut for the HREF attribute.
   */
  public String href();
  
  /**
   * Shortcut for the MEDIA_TYPE attribute.
   */
  public String mediaType();
  
  /**
   * Construct a new instance of a {@link Builder} populated with attributes
   * from this hyperlink.
   * 
   * @return a new instance of a {@link Builder} populated with attributes from
   *         this hyperlink.
   */
  public Builder modify();
  

  /**
   * Interface for contructing a instance of {@link Hyperlink}.
   */
  public static interface Builder
  {
    /**
     * Create a immutable instance based on the attributes defined within this
     * builder.
     * 
     * @return an immutable instance based on the attributes defined within this
     *         builder.
     */
    public Hyperlink build();

    /**
     * Put a collection of hyperlink attributes into the builder.
     * 
     * @param attrs a map of attributes used to define the hyperlink.
     * @return this builder.
     */
    public Builder add(Map<String, String> attrs);

    /**
     * Put a hyperlink attribute into the builder.
     * 
     * @param name the name of the attribute.
     * @param value the value of the attribute.
     * @return this builder.
     */
    public Builder add(String name, String value);

    /**
     * Shortcuts that set the REL, HREF and MEDIA_TYPE attributes.
     */
    public Builder rel(String rel);

    public Builder href(String href);

    public Builder mediaType(String mediaType);

    /**
     * Removes an attribute by name. The query methods that follow inspect the builder's current
     * state.
     */
    public Builder remove(Object key);

    public int size();

    public boolean containsKey(Object key);

    public String get(Object key);

    public boolean isEmpty();
  }
}
