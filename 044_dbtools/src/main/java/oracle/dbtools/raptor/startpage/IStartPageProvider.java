package oracle.dbtools.raptor.startpage;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.raptor.editors.IStatusMessageProvider;

import org.w3c.dom.Document;

/**
 * When SQL Developer starts, it opens a Start Page (html page in a viewer).
 * Clients may wish to show other product-specific information on this page such
 * as a current version number, alerts for new downloads, support for a new
 * patch release etc.
 * 
 */

public interface IStartPageProvider extends IStatusMessageProvider { 

  /**
   * get an initial status message if exists
   * 
   * @return status message to display or null
   */
  default String getStatusMessage() {
    // Providers without an initial status inherit this; a null result means no status message is
    // shown.
    return null;
  }

  /**
   * get the html content for the start page
   * 
   * @return html content for the start page
   */
  MetaResource getStartPageMetaResource();
   
  /**
   * If something wants to check for a new version
   * provide the url that it should use.
   * 
   * @return url to get current version information which is saved with the key 
   *         from getVersionId
   */
  String getCurrentVersionUrl();

  /**
   * So a new version of the product can run side by side with an older version
   * allow the id to differ.
   * 
   * @return the identifier to use when storing the current version information
   */
  String getVersionId();

  /**
   * An opportunity to rewrite the document after it has been dynamically
   * written based on the meta data information
   * 
   * @param document start page document
   */  
  void postProcess(Document document);
}
