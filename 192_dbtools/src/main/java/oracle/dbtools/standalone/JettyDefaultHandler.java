package oracle.dbtools.standalone;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.AbstractHandler;

/**
 * The last handler of the server: answers 404 for a request that no context handled, naming the
 * paths the server does serve.
 */
class JettyDefaultHandler extends AbstractHandler {
    /**
     * @param contextPath       path of the application
     * @param staticContextPath path of the static resources, or null
     */
    JettyDefaultHandler(final String contextPath, final String staticContextPath) {
        this.contextPath = contextPath;
        this.staticContextPath = staticContextPath;
    }

    @Override
    public void handle(final String target, final Request baseRequest, final HttpServletRequest request,
            final HttpServletResponse response) throws IOException {
        if (baseRequest.isHandled() || response.isCommitted()) {
            return;
        }
        baseRequest.setHandled(true);
        response.setStatus(HttpServletResponse.SC_NOT_FOUND);
        response.setContentType("text/plain;charset=utf-8");
        final StringBuilder text = new StringBuilder("Not found: ").append(target).append("\nServed paths: ")
                .append(contextPath);
        if (staticContextPath != null) {
            text.append(", ").append(staticContextPath);
        }
        response.getWriter().println(text);
    }

    private final String contextPath;
    private final String staticContextPath;
}
