/*
 * Creates HttpResourceHandler instances for a set of resources, supplying the injected IOStreams,
 * ContentTypes and PrivilegeConstraints. serve(resources) returns a new builder; basePath and
 * filter configure it, and build creates the HttpResourceHandlerImpl. The two-argument serve is a
 * shortcut that keeps the default no-op filter. Each call gets its own builder, so builders share
 * no state beyond the injected services.
 */
package oracle.dbtools.http.resources;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.resources.Resource;
import oracle.dbtools.common.resources.Resources;
import oracle.dbtools.http.ContentTypes;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.io.IOStreams;
import oracle.dbtools.plugin.api.security.PrivilegeConstraints;

@Provides
public class HttpResourcesProvider implements HttpResources {

  @Inject
  public HttpResourcesProvider(IOStreams streams, ContentTypes contentTypes,
                               PrivilegeConstraints privileges) {
    this.streams = streams;
    this.contentTypes = contentTypes;
    this.privileges = privileges;
  }

  @Override
  public Builder serve(Resources resources) {
    return new HttpResourcesBuilder(resources);
  }

  @Override
  public HttpResourceHandler serve(Resources resources, String basePath) {
    return serve(resources).basePath(basePath).build();
  }



  private class HttpResourcesBuilder implements Builder {

    public HttpResourcesBuilder(Resources resources) {
      this.resources = resources;
    }

    @Override
    public Builder basePath(String basePath) {
      // The handler later cuts basePath.length() characters from the path info, so the stored form
      // must be the normalized one.
      this.basePath = normalize(basePath);
      return this;
    }

    @Override
    public HttpResourceHandler build() {
      return new HttpResourceHandlerImpl(resources, basePath, filter, contentTypes, streams, privileges);
    }

    @Override
    public Builder filter(HttpResourceFilter filter) {
      // Passing null restores the no-op filter rather than storing null.
      if (filter == null) {
        this.filter = NOP_FILTER;
      } else {
        this.filter = filter;
      }
      return this;
    }

    private String normalize(String basePath) {
      // The two extra characters of capacity leave room for the appended slash.
      StringBuilder normalized = new StringBuilder(basePath.length() + 2);
      int start = 0;
      // Leading slashes are dropped and one trailing slash is ensured, so "//static" becomes
      // "static/" and "static/" is unchanged. An empty or all-slash base path makes charAt throw
      // StringIndexOutOfBoundsException.
      while (basePath.charAt(start) == '/') {
        start++;
      }
      normalized.append(basePath, start, basePath.length());
      if (normalized.charAt(normalized.length() - 1) != '/') {
        normalized.append('/');
      }
      return normalized.toString();
    }

    private String basePath;
    private HttpResourceFilter filter = NOP_FILTER;
    private final Resources resources;

  }

  /**
   * A single stateless filter, shared by every builder, that returns each resource unchanged.
   */
  private static final HttpResourceFilter NOP_FILTER = new NOPResourceFilter();
  private final ContentTypes contentTypes;
  private final PrivilegeConstraints privileges;
  private final IOStreams streams;

  private static final class NOPResourceFilter implements HttpResourceFilter {

    @Override
    public Resource apply(HttpServletRequest request, Resource resource) {
      return resource;
    }

  }

}
