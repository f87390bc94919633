/*
 * Declares what a REST handler editor exposes: its resource handler, module name, URI template and
 * parent URL, and how a persisted handler is set back.
 */
package oracle.dbtools.rest.editor;

import java.net.URL;

import oracle.dbtools.rest.model.RestResourceHandler;

public interface IRestHandler
{
  public RestResourceHandler getResourceHandler();
  public String getModuleName();
  public String getURITemplate();
  public URL getParentURL();
  public void setPersistedObject(RestResourceHandler handler);
}
