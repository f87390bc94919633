package oracle.dbtools.http.resources;

import oracle.dbtools.common.resources.Resources;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Makes handlers that serve resources over HTTP.
 */
@Provides
public class HttpResources {
	public HttpResources() {
	}

	public Builder serve(final Resources resources) {
		return new Builder(resources);
	}

	public static final class Builder {
		Builder(final Resources resources) {
			this.resources = resources;
		}

		public Builder basePath(final String basePath) {
			this.basePath = basePath;
			return this;
		}

		public HttpResourceHandler build() {
			return new HttpResourceHandler(resources, basePath);
		}

		private String basePath = "";
		private final Resources resources;
	}
}
