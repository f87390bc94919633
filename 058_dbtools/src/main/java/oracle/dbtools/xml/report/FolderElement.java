/*
 * Builds a tree of report folders from an XML node. The constructor reads the name, tooltip and
 * description child values and the id attribute, wraps each "display" child in a DisplayElement,
 * and recurses into each "folder" child.
 */
package oracle.dbtools.xml.report;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.query.ObjectQueries;
import oracle.dbtools.raptor.utils.XMLHelper;
import oracle.xml.parser.v2.XMLNode;

public class FolderElement
  implements ReportXmlElements
{
  private final String id;
  private final String name;
  private final String tooltip;
  private final String description;
  /**
   * Both lists keep the document order of their children, and the getters return these same list
   * instances.
   */
  private final List<DisplayElement> displays = new ArrayList();
  private final List<FolderElement> folders = new ArrayList();
  
  public FolderElement(XMLNode node)
  {
    this.name = XMLHelper.getNodeValue(node, "name");
    this.tooltip = XMLHelper.getNodeValue(node, "tooltip");
    this.description = XMLHelper.getNodeValue(node, "description");
    this.id = XMLHelper.getAttributeNode(node, "id");
    XMLNode[] displaysElements = XMLHelper.getChildNodes(node, "display");
    // A null result from getChildNodes leaves the list empty.
    if (displaysElements != null) {
      for (XMLNode displayElement : displaysElements)
      {
        // A separate ObjectQueries is built from each display node itself.
        ObjectQueries queries = new ObjectQueries(displayElement);
        
        this.displays.add(new DisplayElement(displayElement, queries));
      }
    }
    XMLNode[] foldersElements = XMLHelper.getChildNodes(node, "folder");
    if (foldersElements != null) {
      for (XMLNode folderElement : foldersElements) {
        // The recursion goes as deep as the folders are nested.
        this.folders.add(new FolderElement(folderElement));
      }
    }
  }
  
  public String getId()
  {
    return this.id;
  }
  
  public String getName()
  {
    return this.name;
  }
  
  public String getTooltip()
  {
    return this.tooltip;
  }
  
  public String getDescription()
  {
    return this.description;
  }
  
  public List<DisplayElement> getDisplays()
  {
    return this.displays;
  }
  
  public List<FolderElement> getFolders()
  {
    return this.folders;
  }
}
