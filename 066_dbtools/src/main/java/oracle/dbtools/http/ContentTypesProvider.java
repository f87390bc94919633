/*
 * Maps file paths to content types by extension, using a table read once at class load from the
 * "mime.types" resource beside this class. Each non-comment line names a type followed by its
 * extensions, and lookups lower-case the extension, so "report.PDF" uses the entry for "pdf".
 */
package oracle.dbtools.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.plugin.api.di.annotations.Provides;

@Provides
public class ContentTypesProvider implements ContentTypes {
  
  @Override
  public ContentType contentTypeForPath(final CharSequence path){
    String type = null;

    if (path != null) {
      final String text = path.toString();
      final int lastDot = text.lastIndexOf('.');
      // A path with no dot, or one ending in a dot, has no extension and falls through to UNKNOWN.
      if (lastDot != -1 && lastDot != path.length() - 1) {
        final String extension = text.substring(lastDot + 1);
        type = MIME_TYPES.get(extension.toLowerCase());
      }
    }

    if (type == null)
      return UNKNOWN;
    
    // The stored text is parsed only here, so a table entry that ContentType cannot parse throws
    // IllegalArgumentException.
    return ContentType.contentType(type);
  }
  
  
  private static final String COMMENT = "^#.*$";
  
  private static final Map<String,String> MIME_TYPES = new HashMap<String, String>();
  
  static {
    InputStream in = null;
    BufferedReader reader = null;
    try {
      in = ContentTypesProvider.class.getResourceAsStream("mime.types");
      // If the resource is absent, the table stays empty and every path maps to UNKNOWN. An
      // IOException likewise leaves whatever was read so far.
      if (in != null){
        reader = new BufferedReader(Text.reader(in));
        String line = reader.readLine();
        while (null != line){
          if (!line.matches(COMMENT)){
            String[] segments = line.split("\\s+");
            if (segments.length > 1){
              String type = segments[0];
              for (int i = 1; i < segments.length;i++){
                final String extension = segments[i].trim().toLowerCase();
                // A later line naming the same extension overwrites the earlier type.
                if (!extension.isEmpty())
                  MIME_TYPES.put(extension,type);
              }
            }
          }
          line = reader.readLine();
        }
      }
    } catch (IOException e){
      // Ignore.
    } finally {
      Closeables.close(reader,in);
    }
  }

}
