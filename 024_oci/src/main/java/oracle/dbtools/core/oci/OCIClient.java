/*
 * Base for OCI service wrappers. A subclass Builder gathers an authentication provider, region,
 * endpoint and connect timeout, and the constructor copies them and derives a proxy through
 * OCIProxy.of. Subclasses pass an SDK RegionalClientBuilder to createClient, which applies these
 * settings through configureClient and builds with the wrapped SDK provider. Build failures become
 * OCIClientException carrying authentication context. Requests sent through executeRequest turn
 * BmcException into OCIClientException, but rethrow an Error cause unchanged.
 */
package oracle.dbtools.core.oci;

import com.oracle.bmc.ClientRuntime;
import com.oracle.bmc.common.RegionalClientBuilder;
import com.oracle.bmc.http.client.StandardClientProperties;
import com.oracle.bmc.http.internal.BaseSyncClient;
import com.oracle.bmc.model.BmcException;
import com.oracle.bmc.responses.BmcResponse;

import java.io.IOException;
import java.time.Duration;

public abstract class OCIClient {
  /**
   * Set to false before each SDK client build; as a JVM-wide system property it also stays false
   * for the rest of the process.
   */
  private static final String EXTRA_STREAM_LOGS_PROPERTY = "oci.javasdk.extra.stream.logs.enabled";
  private final AuthenticationProvider authenticationProvider;
  private final String region;
  private final String endpoint;
  private final int connectionTimeMillis;
  private final OCIProxy proxy;

  public static void initializeClientUserAgent(String clientUserAgent) {
    ClientRuntime.setClientUserAgent(clientUserAgent);
  }

  public static abstract class Builder<T extends Builder, C> {
    private final AuthenticationProvider authenticationProvider;
    private String endpoint;
    private String region;
    /**
     * Milliseconds, 30000 unless sessionTimeout changes it; configureClient applies it as the HTTP
     * connect timeout.
     */
    private int connectionTimeMillis = 30_000;

    protected Builder(AuthenticationProvider authenticationProvider) {
      this.authenticationProvider = authenticationProvider;
    }

    public T region(String region) {
      this.region = region;
      // The unchecked cast returns the concrete subclass builder so chained calls keep its type,
      // which holds only when T is that subclass.
      return (T) this;
    }

    public T endpoint(String endpoint) {
      this.endpoint = endpoint;
      return (T) this;
    }

    public T sessionTimeout(int timeout) {
      this.connectionTimeMillis = timeout;
      return (T) this;
    }

    abstract public C build();
  }

  public static interface BuilderCreator<T extends Builder> {
    public T create(AuthenticationProvider authenticationProvider);
  }

  protected static interface Request<T extends BmcResponse> {
    public T executeRequest();
  }

  protected OCIClient(Builder builder) {
    this.authenticationProvider = builder.authenticationProvider;
    this.region = builder.region;
    this.endpoint = builder.endpoint;
    this.connectionTimeMillis = builder.connectionTimeMillis;
    // Computed once from the provider; when it is null, configureClient adds no proxy setting.
    this.proxy = OCIProxy.of(authenticationProvider);
  }

  protected <T extends RegionalClientBuilder, C> C createClient(RegionalClientBuilder<T, C> builder) {
    C result;
    // Disable extra SDK stream logs
    try {
      System.setProperty(EXTRA_STREAM_LOGS_PROPERTY, "false");
      result = this.configureClient(builder).build(this.getAuthenticationProvider().getAuthenticationProvider());
    } catch (RuntimeException e) {
      // Any runtime failure while building becomes an OCIClientException whose message names the
      // profile when the provider has one.
      throw wrapAuthenticationException(getAuthenticationProvider(), e);
    }
    String endpoint = this.getEndpoint();
    // Besides passing the endpoint to the builder in configureClient, it is set again on the built
    // client when that client is a BaseSyncClient.
    if (endpoint != null && result instanceof BaseSyncClient) {
      ((BaseSyncClient) result).setEndpoint(endpoint);
    }
    return result;
  }

  protected <T extends RegionalClientBuilder> T configureClient(T builderBase) {
    if (region != null) {
      builderBase = (T) builderBase.region(region);
    }
    if (endpoint != null) {
      builderBase = (T) builderBase.endpoint(endpoint);
    }

    builderBase = (T) builderBase.clientConfigurator(builder ->
        builder.property(
            StandardClientProperties.CONNECT_TIMEOUT,
            Duration.ofMillis(connectionTimeMillis)));

    // The proxy is added with additionalClientConfigurator so it joins the timeout configurator
    // set above.
    if (proxy != null) {
      builderBase = (T) builderBase.additionalClientConfigurator(builder ->
          builder.property(
              StandardClientProperties.PROXY,
              proxy.configuration()));
    }

    return builderBase;
  }

  protected <T extends Builder> T createChildClient(BuilderCreator<T> builderCreator) {
    // The child shares this client's provider and, if set, its region, but not its endpoint or
    // timeout; it is returned unbuilt so the caller can set more.
    T builder = builderCreator.create(authenticationProvider);
    if (region != null) {
      builder = (T) builder.region(region);
    }
    return builder;
  }

  public AuthenticationProvider getAuthenticationProvider() {
    return authenticationProvider;
  }

  public String getEndpoint() {
    return this.endpoint;
  }

  public String getRegion() {
    return region;
  }

  /*
  * Handling of not nicely wrapped exceptions in SDK
  */
  protected static <T extends BmcResponse> T executeRequest(Request<T> request) {
    // Only the first cause is checked for an Error; other BmcExceptions go through wrap.
    try {
      return request.executeRequest();
    } catch (BmcException be) {
      Throwable cause = be.getCause();
      if (cause instanceof Error) {
        throw (Error) cause;
      }
      throw wrap(be);
    }
  }

  protected static RuntimeException wrap(BmcException ex) {
    // Example: a BmcException caused by a RuntimeException that wraps a SocketTimeoutException
    // yields an OCIClientException over the SocketTimeoutException, the nearest IOException in the
    // chain. An Error cause is thrown instead of returned.
    Throwable cause = ex.getCause();
    if (cause == null) {
      // No cause, wrap ex instead
      return OCIClientException.of(ex);
    }
    if (cause instanceof Error) {
      throw (Error) cause;
    }
    IOException io = OCIClient.unwrap(cause, IOException.class);
    return OCIClientException.of(io != null ? io : cause);
  }

  static RuntimeException wrapAuthenticationException(AuthenticationProvider authenticationProvider, Throwable ex) {
    // Returns rather than throws, so callers write throw; an Error is thrown here directly.
    if (ex instanceof Error) {
      throw (Error) ex;
    }
    if (ex instanceof OCIClientException) {
      // No need to wrap
      return (OCIClientException) ex;
    }
    IOException io = OCIClient.unwrap(ex, IOException.class);
    Throwable cause = (io != null ? io : ex);
    // A null or blank ProfileName selects the generic message; otherwise the profile name is
    // included.
    String profileName = authenticationProvider != null ?
        authenticationProvider.getAuthenticationProperty("ProfileName") : null;
    String detail = getExceptionMessage(ex, cause);
    String message = profileName != null && !profileName.isBlank() ?
        Messages.format("OCI_PROFILE_AUTHENTICATION_ERROR", profileName, detail) :
        Messages.format("OCI_AUTHENTICATION_ERROR", detail);
    return OCIClientException.of(message, cause);
  }

  private static String getExceptionMessage(Throwable ex, Throwable fallback) {
    // Example: a NullPointerException with no message, whose fallback also has none, yields the
    // detail "NullPointerException".
    String detail = ex.getLocalizedMessage();
    if (detail == null || detail.isBlank()) {
      detail = fallback != null ? fallback.getLocalizedMessage() : null;
    }
    if (detail == null || detail.isBlank()) {
      detail = ex.getClass().getSimpleName();
    }
    return detail;
  }

  protected static <T extends Exception> T unwrap(Throwable t, Class<T> exceptionClass) {
    // Searches the cause chain from t downward and returns the first throwable assignable to
    // exceptionClass, or null if none matches.
    T result = null;
    if (exceptionClass.isAssignableFrom(t.getClass())) {
      result = (T) t;
    } else {
      Throwable cause = t.getCause();
      if (cause != null) {
        result = unwrap(cause, exceptionClass);
      }
    }
    return result;
  }

  // Applies this client's region to the given builder and builds the client
  public <T extends Builder, C> C createFrom(T builder) {
    // Unlike createChildClient, this sets the region even when it is null, overwriting any region
    // already on the builder.
    builder.region(region);
    return (C) builder.build();
  }
}
