package oracle.dbtools.common.uri;

import javax.servlet.ServletContext;

/**
 * Makes {@link ContextPath}s from path text or from a servlet context.
 */
public final class ContextPaths {
	public static ContextPaths instance() {
		return INSTANCE;
	}

	private ContextPaths() {
	}

	public ContextPath contextPath(final String path) {
		return new ContextPathImpl(path);
	}

	public ContextPath contextPath(final ServletContext context) {
		return contextPath(context.getContextPath());
	}

	private static final ContextPaths INSTANCE = new ContextPaths();
}
