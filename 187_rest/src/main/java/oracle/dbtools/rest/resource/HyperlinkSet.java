/*
 * A group of hyperlinks that can be queried by key. Its Builder assembles a new set, and modify()
 * returns a builder for deriving a changed set from an existing one.
 */
package oracle.dbtools.rest.resource;

import java.util.Collection;

public interface HyperlinkSet
{
  public interface Builder {
    
    public HyperlinkSet build();
    
    public Builder add(String rel, String href, String mediaType);
    
    public Builder add(String rel, String href, String... mediaTypes);
    
    public Builder add(String rel, String href);
    
    public Builder add(Hyperlink hyperlink);
    
    public Builder add(Iterable<Hyperlink> links);
    
    public Builder remove(Object key);
    
    public Builder clear();
  }
  
  
  public boolean isEmpty();
  
  public Collection<Hyperlink> values();

  public int size();

  public boolean containsKey(Object key);

  public Hyperlink get(Object key);
  
  public Builder modify();
}
