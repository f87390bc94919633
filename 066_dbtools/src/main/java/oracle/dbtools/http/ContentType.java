package oracle.dbtools.http;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.rest.utils.version.CharSequenceMixin;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.Maps;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.Regex;
import oracle.dbtools.common.util.Transform;

/**
 * Represents a Content-Type header. 
 */
public class ContentType extends CharSequenceMixin {
  
  private final Map<String,String> parameters;
  private final String type;
  private final String subType;
  private final String suffix;
  /**
   * Same expression as the CONTENT_TYPE pattern below; the two must be kept identical.
   */
  static final String CONTENT_TYPE_REGEXP = "^(\\w+|\\*)/([\\w\\.\\+-]+|\\*|\\*\\+\\w+)(;\\s*(.+))?$";

  private ContentType(final String type, 
                      final String subType,
                      final String suffix, 
                      final Map<String, String> parameters) {
    super(toString(type,subType,suffix,parameters));
    this.type = type;
    this.subType = subType;
    this.suffix = suffix;
    this.parameters = parameters;
  }
  
  /**
   * Only replaces a suffix that already exists; a type without a suffix is returned unchanged
   * rather than gaining one.
   */
  public ContentType changeSuffix(final String suffix){
    if (this.suffix != null)
      return new ContentType(type, subType, suffix, parameters);
    return this;
  }

  /**
   * Matches this with another content type. This supports the *
   * wildcard.
   * 
   * @param candidates The content type to compare this with.
   * 
   * @return True if this content type matches the other.
   */
  public boolean matches(ContentType ... candidates){
    for (final ContentType candidate : candidates){
      if (candidate != null 
          && ("*".equals(candidate.type) || candidate.type.equalsIgnoreCase(type))
          && ("*".equals(candidate.subType) || candidate.subType.equalsIgnoreCase(subType))
          && (candidate.suffix == null ? suffix == null : candidate.suffix.equalsIgnoreCase(suffix))
          && (candidate.parameters.isEmpty() && parameters.isEmpty() || Maps.contains(parameters,candidate.parameters)))
        return true;
    }
    return false;
  }
  
  /**
   * Returns the string representing the media type. 
   * @return The string representing the media type. 
   */
  public String mediaType(){
    return toString();
  }
  
  /**
   * Get the parameter with the specified value. Parameter names are case-insensitive.
   * 
   * @param param The parameter to get.
   * @return The value of the parameter or null. 
   */
  public String parameter(final String param){
    return this.parameters.get(keyIgnoreCase(param));
  }
  
  /**
   * Returns a new ContentType with the new parameter added. 
   * @param param The parameter to add. 
   * @param value The value of the parameter
   * @return A clone of this content type object with the parameter added (or modified.)
   */
  public ContentType addParameter(final String param, final String value){
    // Only allow 1 instance of a key with same case.  
    Map<String,String> mutated = new LinkedHashMap<String,String>();
    mutated.putAll(this.parameters);
    mutated.put(param, value);
    return new ContentType(type, subType, suffix, mutated);
  }
  
  /**
   * Determines if a parameter can be found.
   * 
   * @param param The parameter to get.
   * @return True if the parameter exists.
   */
  public boolean containsParameter(final String param){
    String found = keyIgnoreCase(param);
    return found != null;
  }
  
  /**
   * Returns a copy of this ContentType with the parameter removed. This method is used
   * to represent a mutable ContentType object. PLEASE USE SPARINGLY!!!
   * 
   * @param param The parameter to get.
   * @return A new instance of this with the parameter removed.
   */
  public ContentType removeParameter(final String param){
    String found = keyIgnoreCase(param);
    if (found != null){
      Map<String,String> mutated = new LinkedHashMap<String,String>();
      mutated.putAll(this.parameters);
      mutated.remove(found);
      return new ContentType(type, subType, suffix, mutated);
    }
    return this;
  }

  
  /**
   * Parameters follow "; " and are joined with "=" between name and value and "; " between pairs.
   */
  private static String toString(String type, String subType, String suffix, Map<String, String> parameters) {
    StringBuilder b = new StringBuilder(type);
    b.append("/");
    b.append(subType);
    if (suffix != null) {
      b.append('+');
      b.append(suffix);
    }
    
    if (!parameters.isEmpty()){
      b.append("; ");
      b.append(Maps.join(parameters,"=","; "));
    }
    
    return b.toString();
  }
  
  /**
   * Scans every key and keeps the last case-insensitive match, so with "Charset" and "charset"
   * both present the later one in iteration order wins.
   */
  private String keyIgnoreCase(final String param){
    String found = null; 
    for (String key : this.parameters.keySet())
      if (key.equalsIgnoreCase(param)) found = key;
    
    return found;
  }
  
  /**
   * Creates a content type from a string. 
   * @param mediaType The media type. 
   * @return The content type or null if the media type is null.
   * @throws IllegalArgumentException If the content type cannot be parsed.
   */
  public static ContentType contentType(final CharSequence mediaType) throws IllegalArgumentException{
    if (mediaType == null) return null;
    
    if (mediaType instanceof ContentType)
      return (ContentType) mediaType;
    
    Matcher m = CONTENT_TYPE.matcher(mediaType);
    
    // The pattern is anchored with ^ and $, so find() must cover the whole input.
    if (m.find()){
      String type = m.group(1);
      String subType = m.group(2);
      String suffix = null;
      // Splits at the last '+', e.g. "vnd.oracle.resource+json" gives subtype
      // "vnd.oracle.resource" and suffix "json", and "*+json" gives "*" and "json". A trailing '+'
      // is left in the subtype.
      int lastPlus = subType.lastIndexOf('+');
      if (lastPlus != -1 && lastPlus != subType.length() - 1){
        suffix = subType.substring(lastPlus + 1);
        subType = subType.substring(0,lastPlus);
      }
      Map<String,String> parameters;
      // groupCount() is fixed by the pattern at 4, so this branch is always taken; getParams
      // handles the absent parameter group.
      if (m.groupCount() > 2)
        parameters = getParams(m);
      else
        parameters = Collections.emptyMap();
      return new ContentType(type,subType,suffix,parameters);
    }
    
    throw new IllegalArgumentException(mediaType.toString());
  }
  
  /**
   * Creates an array of content types.
   * 
   * @param contentTypes The string representation of a content type. 
   * @return Array of ContentType objects.
   * @throws IllegalArgumentException If the content type cannot be parsed.
   */
  public static ContentType[] contentTypes(final Iterable<String> contentTypes){
    // A null string becomes a null entry, because contentType(null) returns null.
    ArrayList<ContentType> ct = new ArrayList<ContentType>();
    Iterables.add(ct,Iterables.transform(contentTypes, new Transform<String, ContentType>() {
      @Override
      public ContentType apply(String x) {
        return ContentType.contentType(x);
      }
    }));
    return ct.toArray(new ContentType[ct.size()]);
  }
  
  /**
   * Creates an array of content types.
   * 
   * @param contentTypes The string representation of a content type. 
   * @return Array of ContentType objects.
   * @throws IllegalArgumentException If the content type cannot be parsed.
   */
  public static ContentType[] contentTypes(final String ... contentTypes){
    ContentType[] ct = new ContentType[contentTypes.length];
    
    for (int i = 0; i < contentTypes.length;i++)
      ct[i] = contentType(contentTypes[i]);
      
    return ct;
  }
  
  /**
   * Find a match in any of the specified content types.
   * 
   * @param types The content types. 
   * @param candidates The target of the match. 
   * 
   * @return True if one of the content types matches one of the candidates.
   */
  public static boolean matches(final ContentType[] types, final ContentType ... candidates){
    for (final ContentType type : types)
      if (type.matches(candidates))
        return true;
    
    return false;
  }
  
  
  private static Map<String,String> getParams(Matcher m) {
    if (null == m.group(4))
      return Collections.emptyMap();

    return Regex.getMatchPairs(CONTENT_PARAM, m.group(4));
  }

  /**
   * Names stop at '=', ';' or whitespace. Values also stop at a double quote, so a quoted value is
   * not captured as a whole.
   */
  private static final Pattern CONTENT_PARAM = Pattern.compile("\\s*([^=\\s;]*)=([^=\\s;\"]*)");
  private static final Pattern CONTENT_TYPE = Pattern.compile("^(\\w+|\\*)/([\\w\\.\\+-]+|\\*|\\*\\+\\w+)(;\\s*(.+))?$");

  
  /**
   * Determines if a content type is multipart. 
   * 
   * @param contentType The content type to check. 
   * @return True if the content type is a multipart type. 
   */
  public static boolean isMultipart(final CharSequence contentType){
    if (!NullOrEmpty.nullOrEmpty(contentType)){
      final String mediaType = contentType.toString();
      return (mediaType.startsWith("multipart/"));
    }
    return false;
  }

}
