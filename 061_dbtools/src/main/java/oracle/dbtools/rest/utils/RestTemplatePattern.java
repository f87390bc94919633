/*
 * Sorts resource URI strings into URI templates and route patterns, checks them, and extracts
 * their parameter names. getRoutePattern gathers double-slash and query-string problems, plus any
 * parser exception text, into one IllegalArgumentException; isValidRoutePattern turns that into a
 * boolean. getParameters uses the Template parser when isURITemplatePattern accepts the string;
 * otherwise it takes the names from a NamedPattern route. hasQueryString is shared by both paths.
 */
package oracle.dbtools.rest.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.common.util.Template;
import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.patterns.NamedPattern;
import oracle.dbtools.rest.patterns.RoutePattern;
import oracle.dbtools.rest.patterns.RoutePatterns;
import oracle.dbtools.rest.patterns.RoutePatternsProvider;
import oracle.dbtools.rt.uri.URITemplateValidator;

public class RestTemplatePattern {

  public static RoutePattern getRoutePattern(String uri) {
    String pattern = uri;
    RoutePatterns routePatterns = new RoutePatternsProvider();
    RoutePattern result = null;
    StringBuilder buf = new StringBuilder();
    try {
      if (pattern.contains("//")) {
        buf.append(RestArb.format("SEC_ERR_MULTIPLE_FORWARD_SLASH", new Object[]{pattern}));
      }

      if (hasQueryString(pattern)) {
        if (buf.length() > 0) {
          buf.append("\n");
        }
        buf.append(RestArb.format("ERR_ROUTE_PATTERN_QUERY_STRING", new Object[]{pattern}));
      }

      // Parsing runs even when earlier checks failed, so every message is collected and joined
      // with newlines.
      result = routePatterns.routePattern(pattern);
    } catch (Exception e) {
      if (buf.length() > 0) {
        buf.append("\n");
      }
      buf.append(e.getMessage());
    }
    if (buf.length() > 0) {
      throw new IllegalArgumentException(buf.toString());
    }
    return result;
  }

  public static List<String> getParameters(String uri) {
    List<String> params = new ArrayList<String>();
    if (!RestUtils.nullOrEmpty(uri)) {
      if (isURITemplatePattern(uri)) {
        params = getURITemplateParameters(uri);
      } else {
        // May throw IllegalArgumentException for an invalid route; a pattern that is not a
        // NamedPattern yields an empty list.
        RoutePattern pattern = getRoutePattern(uri);
        if (pattern instanceof NamedPattern) {
          Set<String> set = ((NamedPattern) pattern).parameters();
          params = new ArrayList<String>(set);
        }
      }
    }
    return params;
  }

  public static List<String> getURITemplateParameters(String uriTemplate) {
    List<String> params = new ArrayList<String>();
    if (uriTemplate == null || uriTemplate.isEmpty()) {
      return params;
    }
    Template template = new Template(uriTemplate);
    return template.parameters();
  }

  /**
   * Only a '{' makes this true; every branch reached through '?' returns false. So "/emp/{id}" is
   * a template and "/emp/:id?x=1" is not.
   */
  public static boolean isURITemplatePattern(String uri) {
    String pattern = uri;
    if (pattern.indexOf('{') != -1) {
      return true;
    }
    if (pattern.indexOf('?') != -1) {
      try {
        if (hasQueryString(uri)) {
          if (pattern.indexOf(':') != -1) {
            RoutePattern rpattern = getRoutePattern(uri);
            if (rpattern instanceof NamedPattern) {
              return false;
            } else {
              return false;
            }
          } else {
            return false;
          }
        } else {
          return false;
        }
      } catch (Exception e) {
        return false; //bad template
      }
    }
    return false;
  }

  public static boolean isValidRoutePattern(String pattern) {
    try {
      getRoutePattern(pattern);
      return true;
    } catch (Exception e) {
      Logger.getLogger(RestTemplatePattern.class.getName()).log(Level.FINE, e.getStackTrace()[0].toString(),
                                                                                 e);
    }
    return false;
  }

  /**
   * A double slash is rejected before the validator runs, so "/a//{b}" is false.
   */
  public static boolean isValidURITemplate(String uriTemplate) {
    boolean validTemplate = true;
    String pattern = uriTemplate;
    if (pattern.contains("//")) {
      validTemplate = false;
    } else {
      URITemplateValidator validator = new URITemplateValidator();
      validTemplate = validator.isValid(uriTemplate);
    }
    return validTemplate;
  }
  
  /**
   * Matches '?' followed by a key that starts with a letter and continues with letters, digits,
   * '_', '-' or '.', then '='. "?dept_no=" matches and "?1a=" does not.
   */
  private static final Pattern QUESTIONMARK_KEY_EQUAL = Pattern.compile("\\?(\\p{Alpha}[\\p{Alnum}_\\-\\.]*)\\=");

  public static boolean hasQueryString(String pattern) {
    if (pattern == null) {
      return false;
    }
    //return true if '?key=' or '?key=val'
    int indexQuestionmark = pattern.lastIndexOf('?');
    if (indexQuestionmark != -1) {
      Matcher m = QUESTIONMARK_KEY_EQUAL.matcher(pattern);
      if (m.find()) {
        return true;
      }
    } else {
      //no question mark, no query string
      return false;
    }
    return false;
  }

}
