/*
 * Creates builders for a single hyperlink, given its rel and href, or for a whole set of
 * hyperlinks.
 */
package oracle.dbtools.rest.resource;

public interface Hyperlinks
{
  public Hyperlink.Builder linkBuilder(String rel, String href);
  
  public HyperlinkSet.Builder setBuilder();
}
