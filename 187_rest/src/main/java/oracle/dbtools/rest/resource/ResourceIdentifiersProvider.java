/*
 * Encodes a sequence of values into one comma-separated identifier and decodes it back into
 * strings. A null value travels as an empty segment.
 */
package oracle.dbtools.rest.resource;

import java.sql.RowId;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;

import oracle.dbtools.common.immutables.ImmutableList;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.Timestamps;
import oracle.dbtools.common.util.URLEncoding;
import oracle.dbtools.plugin.api.di.annotations.Provides;

@Provides
public class ResourceIdentifiersProvider implements ResourceIdentifiers
{
  /**
   * An empty segment becomes null rather than an empty string, to match encode, which writes
   * nothing for a null value.
   */
  private void add(boolean urlDecode, ImmutableList.Builder<String> fields, String field)
  {
    // an empty field denotes a null value
    if (field.isEmpty())
    {
      fields.add((String) null);
    }
    else if (urlDecode)
    {
      fields.add(URLEncoding.decode(field));
    }
    else
    {
      fields.add(field);
    }
  }

  @Override
  public Collection<String> decode(boolean urlDecode, String id)
  {
    // An empty id is refused rather than read as a single null field.
    if (id.isEmpty())
    {
      throw new IllegalArgumentException();
    }

    final ImmutableList.Builder<String> fields = Immutables.<String>lists().builder();

    int start = 0;
    int end = id.indexOf(',');
    // Each comma ends one segment. For ",a" the first segment is empty and becomes null, and "a"
    // is taken after the loop, which gives [null, "a"].
    while (end != -1 && start < id.length())
    {
      final String field = id.substring(start, end);

      add(urlDecode, fields, field);

      start = end + 1;
      end = id.indexOf(',', start);
    }

    if (start < id.length())
    {
      final String field = id.substring(start, id.length());

      add(urlDecode, fields, field);
    }

    // A trailing comma has no text after it, so its final empty segment is added here: "a," gives
    // ["a", null] and "," gives [null, null].
    if (id.charAt(id.length() - 1) == ',')
    {
      fields.add((String) null);
    }

    return fields.build();
  }

  @Override
  public Collection<String> decode(String id)
  {
    // Each segment is URL-decoded by default.
    return decode(true, id);
  }


  @Override
  public String encode(Iterable<?> values)
  {
    final StringBuilder encoded = new StringBuilder();

    final Iterator<?> iter = values.iterator();
    // An empty sequence would encode to an empty string, which decode refuses.
    if (!iter.hasNext())
    {
      throw new IllegalArgumentException();
    }

    while (iter.hasNext())
    {
      final Object value = iter.next();
      if (value instanceof CharSequence || value instanceof Number || value instanceof Boolean)
      {
        final String escaped = URLEncoding.encode(value.toString());
        encoded.append(escaped);
      }
      else if (value instanceof Timestamp)
      {
        Timestamp ts = (Timestamp) value;
        encoded.append(URLEncoding.encode(Timestamps.toString(ts)));
      }
      else if (value instanceof RowId)
      {
        RowId rowid = (RowId) value;
        encoded.append(URLEncoding.encode(rowid.toString()));
      }
      else if (value != null)
      {
        throw new IllegalArgumentException();
      }

      if (iter.hasNext())
      {
        encoded.append(',');
      }
    }

    return encoded.toString();
  }

  @Override
  public String encode(Object... values)
  {
    return encode(Iterables.iterable(values));
  }
}
