package oracle.dbtools.http.servlet;

import java.util.Iterator;
import java.util.Map;

import oracle.dbtools.common.immutables.ImmutableMultiMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.URLEncoding;
import oracle.dbtools.http.ContentType;
import oracle.dbtools.plugin.api.collections.MultiMap;

/**
 * Utility class for parsing form data. 
 * 
 *
 */
public class FormData {
  /**
   * Parses the specified form data text and returns the corresponding 
   * parameter sequence.
   * 
   * @param decode <code>true</code> to URL decode the parameter names and values.
   *        <code>false</code> to preserve the text as is.
   * 
   * @param text The text. 
   */
  public ImmutableMultiMap<String, String> parse(final boolean decode, final String text) {
    // Null or empty text gives an empty map.
    if (NullOrEmpty.nullOrEmpty(text)) {
      return Immutables.multiMaps().empty();
    } else {
      final ImmutableMultiMap.Builder<String,String> parameters =
          Immutables.multiMaps().builder();
      // Each segment is split at its first '=' only, so "a=1&b&c=x=y" yields a="1", b="" and
      // c="x=y"; repeated names are kept as separate values.
      final String[] segments = text.split("&");
      
      for (final String segment : segments) {
        final String key;
        final String value;
        final int equals = segment.indexOf('=');
        
        if (equals == -1) {
          key = segment;
          value = "";
        } else {
          key = segment.substring(0, equals);
          
          // A trailing '=' gives an empty value, the same as a segment with no '=' at all.
          if (equals == (segment.length()-1)) {
            value = "";
          } else {
            value = segment.substring(equals+1, segment.length());
          }
        }
        
        parameters.add(decode ? URLEncoding.decode(key) : key, 
                       decode ? URLEncoding.decode(value) : value);
      }
      
      // Names in the returned map are matched without regard to case.
      return Immutables.multiMaps().caseInsensitive(parameters.build());
    }
  }
  
  /**
   * Returns the form data content type.
   */
  public ContentType contentType() {
    return CONTENT_TYPE;
  }

  /**
   * Encodes the specified field set as if it were form data.
   * @param fields the fields to be encoded.
   */
	public String encode(final MultiMap<String, String> fields) {
    final StringBuilder b = new StringBuilder();
    Iterator<Map.Entry<String, String>> values = fields.entries().iterator();
    
    while (values.hasNext()) {
      final Map.Entry<String, String> field = values.next();
      final String key = encode(field.getKey());
      final String val = encode(field.getValue());

      b.append(key);

      // A null or empty value writes the name alone, which parse reads back as an empty value; for
      // example a="1", b="" encodes as "a=1&b".
      if (!NullOrEmpty.nullOrEmpty(val)) {
        b.append('=');
      	b.append(val);
      }

      if (values.hasNext()) {
        // Need another field delimiter.
        b.append('&');
      }
    }
    
		return b.toString();
	}

  
  private static String encode (final String text) {
    if (text == null) {
      return null;
    } else {
    	String encoded = URLEncoding.encode(text);
    	encoded = apexify(encoded);

    	return encoded;
    }
  }
	
  // Leaves ":" unencoded, as Apex expects it.
  private static String apexify(String encoded) {
  	// The pattern has no regex metacharacters, so only the literal uppercase escape "%3A" is
  	// replaced.
  	return encoded.replaceAll("%3A", ":");
	}
  
  private static final ContentType CONTENT_TYPE =
      ContentType.contentType("application/x-www-form-urlencoded");
}
