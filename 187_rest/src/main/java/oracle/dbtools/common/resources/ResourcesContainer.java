/*
 * Looks up class path resources by prefixing each path with a base folder and passing it to
 * ClassLoaderResources; the Builder, whose base defaults to empty, makes every instance.
 */
package oracle.dbtools.common.resources;

import oracle.dbtools.common.reflect.ClassLoaderResources;

/**
 * The class path resources below a base folder.
 */
public class ResourcesContainer implements Resources {
	private ResourcesContainer(final ClassLoaderResources resources, final String base) {
		this.resources = resources;
		this.base = base;
	}

	@Override
	public Resource get(final String path) {
		// One slash is dropped when both sides have one: "static/" and "/a.css" give
		// "static/a.css"; otherwise they are joined as is, so "static" and "a.css" give
		// "statica.css".
		return resources.get(base.endsWith("/") && path.startsWith("/") ? base + path.substring(1) : base + path);
	}

	public static Builder builder(final ClassLoaderResources resources) {
		return new Builder(resources);
	}

	public static final class Builder {
		Builder(final ClassLoaderResources resources) {
			this.resources = resources;
		}

		public Builder base(final String base) {
			this.base = base;
			return this;
		}

		public ResourcesContainer build() {
			return new ResourcesContainer(resources, base);
		}

		private String base = "";
		private final ClassLoaderResources resources;
	}

	private final String base;
	private final ClassLoaderResources resources;
}
