/*
 * Parses and checks URI patterns for privileges with the route-pattern parser. A pattern
 * containing * is parsed as a glob and any other pattern as a literal; both methods throw
 * NullPointerException on null. Validation gathers every problem it finds into one message, throws
 * IllegalArgumentException with that message, and returns true only when there are none.
 */
package oracle.dbtools.rest.utils;

import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.patterns.RoutePattern;
import oracle.dbtools.rest.patterns.RoutePatterns;
import oracle.dbtools.rest.patterns.RoutePatternsProvider;

public class RestPrivilegeURIPattern {

  public RestPrivilegeURIPattern() {
  }

  public static RoutePattern getRoutePattern(String uriPattern) {
    RoutePattern pattern = null;

    RoutePatterns routePatterns = new RoutePatternsProvider();
    if (uriPattern == null) {
      throw new NullPointerException();
    }
    String patternStr = uriPattern.toString();
    if (patternStr.indexOf("*") != -1) {
      pattern = routePatterns.parseGlobPattern(patternStr);
    } else {
      pattern = routePatterns.parseLiteralPattern(patternStr);
    }
    return pattern;
  }

  public static boolean validateURIPattern(String uriPattern) {
    RoutePatterns routePatterns = new RoutePatternsProvider();

    if (uriPattern == null) {
      throw new NullPointerException();
    }
    String patternStr = uriPattern.toString();
    StringBuilder buf = new StringBuilder();
    // These checks run before parsing, so their messages come before any parser complaint.
    if (!patternStr.startsWith("/")) {
      buf.append(RestArb.format("SEC_URI_BEGIN_FORWARD_SLASH", new Object[]{patternStr})).append("\n");
    }
    if (patternStr.contains("//")) {
      buf.append(RestArb.format("SEC_ERR_MULTIPLE_FORWARD_SLASH", new Object[]{patternStr})).append("\n");
    }
    try {
      if (patternStr.indexOf("*") != -1) {
        routePatterns.parseGlobPattern(patternStr);
      } else {
        routePatterns.parseLiteralPattern(patternStr);
      }
    } catch (IllegalArgumentException iae) {
      int index = patternStr.indexOf('*');
      if (index != -1 && index + 1 != patternStr.length()) {
        buf.append(RestArb.format("SEC_ERR_WILDCARD", new Object[]{patternStr})).append("\n");
      }
      char[] patternArray = patternStr.toCharArray();
      StringBuilder resrvdChars = new StringBuilder();
      for (char chr : patternArray) {
        // Lists every reserved URI character other than * and /, each followed by a space; /a?b
        // lists "? ".
        if (":/?#[]@!$&'()*+,;=".indexOf(chr) != -1) {
          if (chr != '*' && chr != '/') {
            resrvdChars.append(chr).append(' ');
          }
        }
      }
      if (resrvdChars.length() > 0) {
        buf.append(RestArb.format("SEC_ERR_RESRV_CHARS", new Object[]{patternStr, resrvdChars.toString()})).
          append("\n");
      }
      // The parser's own message always comes last.
      buf.append(iae.getMessage());
    }
    if (buf.length() > 0) {
      throw new IllegalArgumentException(buf.toString());
    }
    return true;
  }


}
