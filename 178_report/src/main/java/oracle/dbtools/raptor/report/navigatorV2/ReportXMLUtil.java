/*
 * Turns report definition XML into navigator tree nodes. parseXML parses the stream with a reused
 * DOM parser, then processNode walks the document. Legacy folder and report elements go to
 * processFolder and processReport, while a displays element switches to the V2 handlers for folder
 * and display elements. Folder paths are resolved by findOrCreateFolders, which finds or creates
 * FolderNode levels under the parent and keeps a URL list shared by every instance. The flag set
 * through setImport turns on logging of merged folders and the skipping of entries whose path
 * already exists.
 */
package oracle.dbtools.raptor.report.navigatorV2;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.controls.display.DisplayModel;
import oracle.dbtools.raptor.report.Messages;
import oracle.dbtools.raptor.support.MetaXMLReference;
import oracle.dbtools.raptor.utils.XLIFFHelper;
import oracle.dbtools.raptor.utils.XMLHelper;
import oracle.ide.log.LogManager;
import oracle.ide.model.DefaultContainer;
import oracle.ide.model.NodeFactory;
import oracle.ide.net.URLFactory;
import oracle.xml.parser.v2.DOMParser;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Utility to parse XML, cache it, and create the model nodes.
 */
public class ReportXMLUtil {
  private static final Logger LOGGER = Logger.getLogger(ReportXMLUtil.class.getName());

  private DOMParser                     _parser;
  /**
   * URLs built for folder paths, shared by every instance; a new URL equal to a stored one is
   * replaced by the stored object before it is handed to NodeFactory.
   */
  private static ArrayList<URL> _urls = new ArrayList<URL>();
  /**
   * When true, a report or display whose path matches an existing child is logged to the IDE log
   * window and not added, and reused folders are reported there too; when false, no such checks or
   * messages happen.
   */
  Boolean _import = false;

  /**
   * Dispatches each child by case-insensitive element name; any other child, such as a text node
   * or comment, is ignored. Children of a reports wrapper attach to the same parent, because the
   * recursion passes parent unchanged.
   */
  private void processNode(DefaultContainer parent, MetaXMLReference node, boolean editable, XLIFFHelper xliff){
    Node n = node.getNode();
    NodeList nl = n.getChildNodes();
    
    for (int i = 0; i < nl.getLength() ; i++){
      Node child = nl.item(i);
      String name = child.getNodeName();
      MetaXMLReference child_ref = MetaXMLReference.createXMLReference(node, child);

      if (name.equalsIgnoreCase("folder")){
        processFolder(parent, child_ref, editable, xliff);
      } else if (name.equalsIgnoreCase("report")){
        processReport(parent, child_ref, editable);
      } else if (name.equalsIgnoreCase("reports")){
        //all top level reports from our reports.xml file.
        processNode(parent, child_ref, editable, xliff);
      } else if(name.equalsIgnoreCase("displays")) {
        // A displays element holds V2 content, whose folder and display children are handled by
        // processNodeV2 instead of this method.
        processNodeV2(parent, child_ref, editable, xliff);
      }
    }
  }
  
  /**
   * Creates the parser on first use and resets it on later calls, so one instance serves every
   * parse made through this object and those parses must not run at the same time.
   */
  private DOMParser getParser() {
      if (_parser == null) {
          _parser = new DOMParser();
      } else {
          _parser.reset();
      }

      return _parser;
  }

  /**
   * Builds an XLIFFHelper from the class loader with a null second argument and delegates.
   */
  public void parseXML(DefaultContainer parent, InputStreamReader in, boolean editable, String errMessage, ClassLoader classLoader ){
      parseXML(parent, in, editable, errMessage, new XLIFFHelper(classLoader, null), classLoader);
  }
  
  /**
   * Parses the reader into a DOM and adds the resulting nodes under parent. A SAX or I/O error is
   * logged, at SEVERE with errMessage when one is given and at WARNING with the exception, and
   * does not stop the method: the parser's document is still wrapped and walked afterwards.
   */
  public void parseXML(DefaultContainer parent, InputStreamReader in, boolean editable, String errMessage, XLIFFHelper xliff, ClassLoader classLoader ){
  
    DOMParser xmlParser = getParser();
    xmlParser.setPreserveWhitespace(false);
    
    try{
        xmlParser.parse(in);
    } catch (SAXException e) {
        if (errMessage != null) {
           LOGGER.log(Level.SEVERE, errMessage);
        }
        LOGGER.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
    } catch (java.io.IOException e) {
        if (errMessage != null) {
           LOGGER.log(Level.SEVERE, errMessage);
        }
        LOGGER.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
    }
    MetaXMLReference xmlRef = MetaXMLReference.createXMLReference(xmlParser.getDocument(), classLoader);
    processNode(parent, xmlRef, editable, xliff);
    
  }

  /**
   * Passes no error message, so a parse failure is logged only at WARNING.
   */
  public void parseXML(DefaultContainer parent, InputStreamReader in, boolean editable, ClassLoader classLoader ){
      parseXML(parent, in, editable, null, classLoader);
  }

  /**
   * Resolves a slash-separated folder path below parent, creating missing levels, and returns the
   * deepest container. For parent URL r and name A/B the level URLs are r/A and r/A/B. Each level
   * is looked up with NodeFactory and added to the current container only if it is not already a
   * child. A malformed level URL is logged and dropped. A failed lookup is logged, that level is
   * left out, and later levels attach to the previous container.
   */
  private DefaultContainer findOrCreateFolders(DefaultContainer parent, String nodeName, boolean editable, ClassLoader classLoader)
  {

    String[] folders = nodeName.split("/");
    String url = parent.getURL().toString();
    ArrayList<URL> searchUrl = new ArrayList<URL>(); 
    for (int i = 0; i<folders.length; i++) {
      // The URL grows segment by segment, so each entry is the full path to that level.
      url += "/"+folders[i];
      try {
        URL res = new URL(url);
        // Swaps in the stored equal URL, so the same path always maps to the same URL object
        // across calls and instances.
        for (URL _url: _urls) {
          if(_url.equals(res)) {
            res = _url;
          }
        }
        if(!_urls.contains(res)) { 
          _urls.add(res);
        }
        searchUrl.add(res);
      } catch (MalformedURLException e) {
        LOGGER.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
      }
    }
    DefaultContainer container = parent, newnode;
    newnode = null;
    for (int i = 0; i<searchUrl.size(); i++) {
      try {
        newnode = (DefaultContainer)NodeFactory.findOrCreate(FolderNode.class, searchUrl.get(i));
        if (newnode instanceof FolderNode) {
          // Only a node without a Folder gets a placeholder named after its last URL segment; the
          // temp flag tells processFolder and processFolderV2 to replace it with the definition
          // from the XML.
          if(((FolderNode)newnode).getFolder() == null){
          ((FolderNode)newnode).setFolder(new Folder(searchUrl.get(i).toString().substring(searchUrl.get(i).toString().lastIndexOf("/")+1), ""));
          ((FolderNode)newnode).setTemp(true);
          ((FolderNode)newnode).setEditable(editable);
          }
        }
        if (!container.containsChild(newnode)) {
          container.add(newnode);
        }
        // Clears the dirty flag so that loading does not leave the container marked as modified.
        container.markDirty(false);
        container = newnode;
        
      } catch (IllegalAccessException e) {
        LOGGER.log(Level.WARNING, e.getStackTrace()[0].toString(), e);

      } catch (InstantiationException e) {
        LOGGER.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
      }
      
    }
    

    return container;
  }
  
  
  /**
   * Handles the children of a displays element. Each folder or display is processed in its own try
   * block, so an exception is logged and the remaining siblings still load.
   */
  private void processNodeV2(DefaultContainer parent, MetaXMLReference node, boolean editable, XLIFFHelper xliff) {
    Node n = node.getNode();
    NodeList nl = n.getChildNodes();

    for (int i = 0; i < nl.getLength(); i++) {
      Node child = nl.item(i);
      String name = child.getNodeName();
      MetaXMLReference child_ref = MetaXMLReference.createXMLReference(node, child);

      if (name.equalsIgnoreCase("folder")) {
        try {
          processFolderV2(parent, child_ref, editable, xliff);
        } catch (Exception e) {
          LOGGER.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
      } else if (name.equalsIgnoreCase("display")) {
        try {
          processReportV2(parent, child_ref, editable, xliff);
        } catch (Exception e) {
          LOGGER.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
      }
    }
  }
  
  /**
   * Applies a legacy folder element, whose name child gives the path; that path may contain
   * slashes and create several levels. A node still marked temp gets a Folder built from the
   * element and XLIFF data. It is editable only when its URL string contains the user-defined
   * reports name after index 0, because indexOf returning 0 or -1 both make it read-only. An
   * already complete folder is kept, and during import the merge is logged.
   */
  private void processFolder(DefaultContainer parent, MetaXMLReference node, boolean editable, XLIFFHelper xliff) {
    Node n = node.getNode();
    FolderNode folderNode = null;
    String folderName = XMLHelper.getNodeValue(n, "name");
    
    folderNode = (FolderNode)findOrCreateFolders(parent, folderName, editable, node.getReferenceClassLoader());
    
    if(folderNode.isTemp()) {
      folderNode.setFolder(new Folder(n, xliff));
      folderNode.setTemp(false);
      if(folderNode.getURL().toString().indexOf(Messages.getString("RootNode.2"))<=0) {
        folderNode.setEditable(false);
      } else {
        folderNode.setEditable(true);
      }
    } else {
      if(_import) {
        LogManager.getIdeLogWindow().log(MessageFormat.format(Messages.getString("ReportXMLUtil.3"), new Object[]{folderNode.getShortLabel()}));
      }
    }
      
    // Nested folder and report elements attach under the resolved node; name and description
    // elements produce no nodes.
    NodeList nl = n.getChildNodes();
    for (int i = 0; i < nl.getLength(); i++) {
      Node child = nl.item(i);
      String name = child.getNodeName();
      MetaXMLReference child_ref = MetaXMLReference.createXMLReference(node, child);

      if (name.equalsIgnoreCase("folder")) {
        processFolder(folderNode, child_ref, editable, xliff);
      } else if (name.equalsIgnoreCase("report")) {
        processReport(folderNode, child_ref, editable);
      } else if (name.equalsIgnoreCase("description")) {

      } else if (name.equalsIgnoreCase("name")) {

      }
    }
  }

  /**
   * The V2 counterpart of processFolder, for folders inside displays. A missing hiddenInTree
   * attribute parses as false. A hidden folder is removed from parent right after it is resolved,
   * but it is still filled with its children below.
   */
  private void processFolderV2(DefaultContainer parent, MetaXMLReference node, boolean editable, XLIFFHelper xliff) throws MalformedURLException {
    Node n = node.getNode();
    FolderNode folderNode = null;   
    boolean isHiddenInTree = Boolean.parseBoolean(getAttributeValue(node, "hiddenInTree"));
    String folderName = XMLHelper.getNodeValue(n, "name");
    folderNode = (FolderNode) findOrCreateFolders(parent, folderName, editable, node.getReferenceClassLoader());

    if (isHiddenInTree) {
      parent.remove(folderNode);
    }

    // A folder named exactly Unit Test Runs is emptied before its children are read, so its
    // contents come only from this definition and do not pile up on earlier loads.
    if (folderNode.getFolder().getName().equals("Unit Test Runs")) {
      folderNode.removeAll();
    }

    if (folderNode.isTemp()) {
      folderNode.setFolder(new Folder(n, xliff));
      folderNode.setTemp(false);
      if (folderNode.getURL().toString().indexOf(Messages.getString("RootNode.2")) <= 0) {
        folderNode.setEditable(false);
      } else {
        folderNode.setEditable(true);
      }
    } else {
      if (_import) {
        LogManager.getIdeLogWindow().log(MessageFormat.format(Messages.getString("ReportXMLUtil.4"), new Object[] { folderNode.getShortLabel() }));
      }
    }

    NodeList nl = n.getChildNodes();
    for (int i = 0; i < nl.getLength(); i++) {
      Node child = nl.item(i);
      String name = child.getNodeName();
      MetaXMLReference child_ref = MetaXMLReference.createXMLReference(node, child);

      if (name.equalsIgnoreCase("folder")) {
        processFolderV2(folderNode, child_ref, editable, xliff);
      } else if (name.equalsIgnoreCase("display")) {
        processReportV2(folderNode, child_ref, editable, xliff);
      } else if (name.equalsIgnoreCase("description")) {

      } else if (name.equalsIgnoreCase("name")) {

      }
    }
  }

  /**
   * Creates a ReportNode for a display element. The URL is the parent URL plus the model's name,
   * built with the XLIFF helper, and the model's path is set to that URL path. During import, an
   * existing report or folder child with the same path is logged and the method returns without
   * adding anything. A hiddenInTree display gets a node that is never added to the parent.
   */
  private void processReportV2(DefaultContainer parent, MetaXMLReference node, boolean editable, XLIFFHelper xliff) {
    DisplayModel dm = DisplayModel.getDisplayModel(node, xliff);
    boolean isHiddenInTree = Boolean.parseBoolean(getAttributeValue(node, "hiddenInTree"));
    URL comboUrl = URLFactory.newURL(parent.getURL(), dm.getName());
    dm.setPath(comboUrl.getPath());
    Iterator children = parent.getChildren();
    while (children.hasNext()) {
      Object obj = children.next();
      Object o=null;
      if (obj instanceof ReportNode) {
        ReportNode report = (ReportNode) obj;
        if (report.getURL().getPath().equals(comboUrl.getPath()) && _import) {
          LogManager.getIdeLogWindow().log(MessageFormat.format(Messages.getString("ReportXMLUtil.0"), new Object[]{report.getShortLabel()}));
          return;
        }
      } else {
        FolderNode folder = (FolderNode) obj;
        if (folder.getURL().getPath().equals(comboUrl.getPath()) && _import) {
          LogManager.getIdeLogWindow().log(MessageFormat.format(Messages.getString("ReportXMLUtil.1"), new Object[]{folder.getShortLabel()}));
          return;
        }
      }
    }
    ReportNode rn = new ReportNode(comboUrl, dm);
    rn.setEditable(editable);
    if (!isHiddenInTree) {
      parent.add(rn);
      parent.markDirty(false);
    }
  }

  private void processReport(DefaultContainer parent, MetaXMLReference node, boolean editable) {
    // No XLIFF helper, so names come from the XML as written. Existing children that are not
    // ReportNode are skipped.
    DisplayModel dm = DisplayModel.getDisplayModel(node, null);
    // Unlike processReportV2, this method neither sets the model's path nor reads hiddenInTree, so
    // every report that gets past the duplicate check is added.
    URL comboUrl = URLFactory.newURL(parent.getURL(), dm.getName());
    Iterator children = parent.getChildren();
    while (children.hasNext()) {
        Object obj = children.next();
        if (!(obj instanceof ReportNode)) {
            continue;
        }
        ReportNode report = (ReportNode)obj;
        // Duplicates are matched on URL path and detected only during import; outside import, a
        // second report with the same name is added alongside the first.
        if (report.getURL().getPath().equals(comboUrl.getPath()) && _import) {
            LogManager.getIdeLogWindow().log(MessageFormat.format(Messages.getString("ReportXMLUtil.2"), new Object[]{report.getShortLabel()}));
            return;
        }
    }
    ReportNode rn = new ReportNode(comboUrl, dm);
    rn.setEditable(editable);
    parent.add(rn);
    parent.markDirty(false);
  }
  
  /**
   * Returns the attribute's value, or null when the node, its attribute map or the attribute is
   * missing; callers pass that null to Boolean.parseBoolean, which gives false.
   */
  private String getAttributeValue(MetaXMLReference node, String attribute)  {
    String attributeValue = null;
    Node n = node.getNode();
    if (n != null) {
      NamedNodeMap map = n.getAttributes();
      if (map != null) {
        Node nameNode = map.getNamedItem(attribute);
        if (nameNode != null) {
          attributeValue = nameNode.getNodeValue();
        }
      }

    }
    return attributeValue;
  }

  /**
   * Set before calling parseXML to turn on the import duplicate checks and messages described on
   * the field.
   */
  public void setImport(Boolean b) {
    _import = b;
  }
  
}
