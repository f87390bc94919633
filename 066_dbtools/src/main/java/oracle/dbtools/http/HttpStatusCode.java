package oracle.dbtools.http;

/**
 * Classifies HTTP status codes and gives their standard reason phrases.
 */
public final class HttpStatusCode {
  private HttpStatusCode() {
  }

  /**
   * @return true for 4xx and 5xx codes
   */
  public static boolean isError(final int status) {
    return isClientError(status) || isServerError(status);
  }

  public static boolean isClientError(final int status) {
    return status >= 400 && status < 500;
  }

  public static boolean isServerError(final int status) {
    return status >= 500 && status < 600;
  }

  /**
   * @return false for the codes whose responses carry no body (1xx, 204, 304)
   */
  public static boolean hasBody(final int status) {
    return status >= 200 && status != 204 && status != 304;
  }

  /**
   * @return the status code at the start of text, e.g. 404 for {@code "404 Not Found"}
   * @throws NumberFormatException if text does not start with a number
   */
  public static int statusCode(final String text) {
    final String trimmed = text.trim();
    int end = 0;
    while (end < trimmed.length() && Character.isDigit(trimmed.charAt(end))) {
      end++;
    }
    return Integer.parseInt(trimmed.substring(0, end));
  }

  /**
   * @return the reason phrase of the status, or an empty string for an unknown one
   */
  public static String message(final int status) {
    switch (status) {
      case 200: return "OK";
      case 201: return "Created";
      case 202: return "Accepted";
      case 204: return "No Content";
      case 301: return "Moved Permanently";
      case 302: return "Found";
      case 303: return "See Other";
      case 304: return "Not Modified";
      case 307: return "Temporary Redirect";
      case 308: return "Permanent Redirect";
      case 400: return "Bad Request";
      case 401: return "Unauthorized";
      case 403: return "Forbidden";
      case 404: return "Not Found";
      case 405: return "Method Not Allowed";
      case 406: return "Not Acceptable";
      case 409: return "Conflict";
      case 410: return "Gone";
      case 412: return "Precondition Failed";
      case 413: return "Payload Too Large";
      case 415: return "Unsupported Media Type";
      case 429: return "Too Many Requests";
      case 500: return "Internal Server Error";
      case 501: return "Not Implemented";
      case 502: return "Bad Gateway";
      case 503: return "Service Unavailable";
      case 504: return "Gateway Timeout";
      default: return "";
    }
  }
}
