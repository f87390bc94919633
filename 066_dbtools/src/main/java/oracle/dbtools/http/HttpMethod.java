package oracle.dbtools.http;

import java.util.Locale;

/**
 * The HTTP request methods. A constant equals the name of its method as the servlet API gives it
 * ({@code HttpMethod.GET.equals(request.getMethod())}), case-insensitively.
 */
public final class HttpMethod {
  public static final HttpMethod GET = new HttpMethod("GET", true, false);
  public static final HttpMethod HEAD = new HttpMethod("HEAD", true, false);
  public static final HttpMethod POST = new HttpMethod("POST", false, true);
  public static final HttpMethod PUT = new HttpMethod("PUT", false, true);
  public static final HttpMethod DELETE = new HttpMethod("DELETE", false, false);
  public static final HttpMethod OPTIONS = new HttpMethod("OPTIONS", false, false);
  public static final HttpMethod PATCH = new HttpMethod("PATCH", false, true);

  private static final HttpMethod[] METHODS = {GET, HEAD, POST, PUT, DELETE, OPTIONS, PATCH};

  private final String method;
  private final boolean read;
  private final boolean body;

  private HttpMethod(final String method, final boolean read, final boolean body) {
    this.method = method;
    this.read = read;
    this.body = body;
  }

  /**
   * @return the method's name, e.g. {@code GET}
   */
  public String method() {
    return method;
  }

  /**
   * @return true for a method that only reads the resource (GET, HEAD)
   */
  public static boolean isRead(final String method) {
    final HttpMethod m = of(method);
    return m != null && m.read;
  }

  /**
   * @return true for a method whose request carries a body (POST, PUT, PATCH)
   */
  public static boolean hasBody(final String method) {
    final HttpMethod m = of(method);
    return m != null && m.body;
  }

  private static HttpMethod of(final String method) {
    if (method != null) {
      final String name = method.toUpperCase(Locale.ROOT);
      for (final HttpMethod m : METHODS) {
        if (m.method.equals(name)) {
          return m;
        }
      }
    }
    return null;
  }

  /**
   * Equal to another constant of the same method, or to any text naming it.
   */
  @Override
  public boolean equals(final Object other) {
    if (other instanceof HttpMethod) {
      return method.equals(((HttpMethod) other).method);
    }
    return other instanceof CharSequence && method.equalsIgnoreCase(other.toString());
  }

  @Override
  public int hashCode() {
    return method.hashCode();
  }

  @Override
  public String toString() {
    return method;
  }
}
