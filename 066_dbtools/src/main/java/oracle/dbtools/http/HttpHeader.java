/*
 * Fixed set of HTTP header names usable wherever a CharSequence is expected. Every CharSequence
 * method delegates to the header's exact text, and each constant also records whether the header
 * may carry several values.
 */
package oracle.dbtools.http;

public enum HttpHeader
implements CharSequence {
  ACCEPT_LANGUAGE("Accept-Language",true),
  ALLOW("Allow",true),
  AUTHORIZATION("Authorization",false),
  CONTENT_DISPOSITION("Content-Disposition",false),
  CONTENT_LANGUAGE("Content-Language",true),
  CONTENT_LENGTH("Content-Length",false),
  CONTENT_LOCATION("Content-Location",false),
  CONTENT_TYPE("Content-Type",false),
  COOKIE("Cookie",true),
  ETAG("ETag",false),
  IF_MATCH("If-Match",false),
  IF_NONE_MATCH("If-None-Match",false),
  LAST_MODIFIED("Last-Modified",false),
  LOCATION("Location",false),
  /**
   * The wire name uses the standard single-r spelling, so matches("Referer") is true.
   */
  REFERRER("Referer",false),
  SERVER("Server",true),
  SET_COOKIE("Set-Cookie",true),
  VARY("Vary",true),
  WWW_AUTHENTICATE("WWW-Authenticate",true);
  
  private final String text;
  private final boolean multipleValues;
  
  
  HttpHeader(final String text, final boolean multipleValues){
    this.text = text;
    this.multipleValues = multipleValues;
  }

  @Override
  public char charAt(int index) {
    return text().charAt(index);
  }

  @Override
  public int length() {
    return text().length();
  }

  /**
   * Comparison ignores case, so "content-type" matches CONTENT_TYPE; name must not be null.
   */
  public boolean matches(final CharSequence name){
    return text().equalsIgnoreCase(name.toString());
  }

  @Override
  public CharSequence subSequence(int start, int end) {
    return text().subSequence(start, end);
  }
  
  public String text(){
    return text;
  }

  @Override
  public String toString() {
    return text();
  }
  
  public boolean multipleValues(){
    return multipleValues;
  }
}
