package oracle.dbtools.http.resources;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.resources.Resource;
import oracle.dbtools.common.resources.Resources;

/**
 * Answers a request below a base path with the resource of the rest of its path (404 if there is
 * none).
 */
public class HttpResourceHandler {
	HttpResourceHandler(final Resources resources, final String basePath) {
		this.resources = resources;
		this.basePath = "/" + basePath + "/";
	}

	public void service(final HttpServletRequest request, final HttpServletResponse response) throws IOException {
		final String path = request.getPathInfo() == null ? request.getServletPath() : request.getPathInfo();
		final String name = path != null && path.startsWith(basePath) ? path.substring(basePath.length()) : null;
		final Resource resource = name == null || name.isEmpty() || name.contains("..") ? null : resources.get(name);
		if (resource == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		final String type = URLConnection.guessContentTypeFromName(name);
		response.setContentType(type == null ? "application/octet-stream" : type);
		try (InputStream in = resource.inputStream()) {
			in.transferTo(response.getOutputStream());
		}
	}

	private final String basePath;
	private final Resources resources;
}
