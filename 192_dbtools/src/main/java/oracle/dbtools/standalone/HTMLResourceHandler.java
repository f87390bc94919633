package oracle.dbtools.standalone;

import org.eclipse.jetty.server.handler.ResourceHandler;

/**
 * Serves the files of the document root.
 */
class HTMLResourceHandler extends ResourceHandler {
    HTMLResourceHandler() {
    }
}
