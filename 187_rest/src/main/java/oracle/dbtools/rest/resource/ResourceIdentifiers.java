/*
 * Joins values into one identifier string and splits such a string back into its string fields.
 */
package oracle.dbtools.rest.resource;

import java.util.Collection;

public interface ResourceIdentifiers
{
  public String encode(Object... values);

  public String encode(Iterable<?> values);

  public Collection<String> decode(String id);

  public Collection<String> decode(boolean urlDecode, String id);
}
