package oracle.dbtools.raptor.startpage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javafx.application.Platform;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.raptor.RaptorExtrasResources;
import oracle.dbtools.raptor.navigator.db.DBNavigatorManager;
import oracle.dbtools.raptor.standalone.connection.ConnectionUtils;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.TCPTNSEntry;
import oracle.dbtools.raptor.utils.TNSHelper;
import oracle.dbtools.util.Logger;
import oracle.ide.Ide;
import oracle.ide.cmd.ExitCommand;
import oracle.ide.cmd.ShutdownHook;
import oracle.ide.controller.IdeAction;
import oracle.ide.net.URLFileSystem;
import oracle.ide.net.WildcardURLFilter;
import oracle.jdeveloper.db.DatabaseConnectionStores;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventTarget;

/**
 * When SQL Developer starts, it opens a Start Page (html page in a viewer).
 * Clients may wish to show other product-specific information here such
 * as a current version number, alerts for new downloads, support for a new
 * patch release etc.  
 */
public class StartPageProvider implements IStartPageProvider { 
  /**
   * Last status text set after a TNS entry is added; initially null.
   */
  private String lastStatus;
  private URLFileChooser chooser;

  /**
   * Name of the folder for TNS connections.
   */
  private static final String sTnsFolder = "TNS";

  @Override
  public String getStatusMessage() {
    return lastStatus;
  }

  /**
   * get the html content for the start page
   * 
   * @return html content for the start page
   */
  @Override
  public MetaResource getStartPageMetaResource() {
    // Loads the page through the interface's class loader, from the same path the controller uses
    // as its fallback.
    return new MetaResource(IStartPageProvider.class.getClassLoader(), "/oracle/dbtools/raptor/startpage/StartPage.html");
  } 
  
  /**
   * If something wants to check for a new version
   * provide the url that it should use.
   * 
   * @return url to get current version information which is saved with the key 
   *         from getVersionId
   */
  @Override
  public String getCurrentVersionUrl() {
    return "http://www.oracle.com/ocom/groups/public/@otn/documents/webcontent/4414489.xml";
  }
  
  /**
   * So a new version of the product can run side by side with an older version
   * allow the id to differ.
   * 
   * @return the identifier to use when storing the current version information
   */
  @Override
  public String getVersionId() {
    return "sqldeveloperCurrentVersion";
  }

  /**
   * An opportunity to rewrite the document after it has been dynamically written based on
   * the meta data information
   * 
   * @param d  the start page document
   */
  @Override
  public void postProcess(Document d) {
    // handles new connection dialog
    ((EventTarget) d.getElementById("newConnection")).addEventListener(
      "click", 
      (Event event) -> { 
        newConnection(event);
      },
        false);
    // handle TNS load button
    ((EventTarget) d.getElementById("loadTnsFile")).addEventListener(
      "click", 
      (Event event) -> { 
        loadTnsFile(d, event);
      },
        false);
    // if there TNS entries on this platform populate them
    ArrayList<TCPTNSEntry> tnsentries = TNSHelper.getTNSEntries();
    appendTnsLinks(d, TNSHelper.getTNSLookupLocations(), tnsentries);
    // make the connection MRU active if there are entries there
    appendConnectionMRU(d);
  }

  /**
   * Allow the user to create a new connection.
   * Put the dialog up after the Startpage processing is complete
   * 
   * @param event  the DOM event
   */
  private void newConnection(Event event) {
    // Stops the link's default navigation and opens the dialog later on the Swing thread, outside
    // the page's event handling.
    event.preventDefault();
    SwingUtilities.invokeLater(() -> { 
        IdeAction action = IdeAction.find("DatabaseNavigator.NewConnection");
        try {
            action.performAction(DBNavigatorManager.getInstance().getNavigatorWindow().getContext());
        } catch (Exception e) {
          Logger.severe(getClass(), e);
        }
    });
  }
  
  /**
   * Allow the user to load another tnsnames.ora file
   * Put the dialog up after the StartPageProcessing is complete
   * 
   * @param d  the start page document
   * @param event  the DOM event
   */
  private void loadTnsFile(Document d, Event event) {
    event.preventDefault();
    SwingUtilities.invokeLater(() -> { 
    try {
      URLFileChooser jc = getTnsFileChooser();
      // A result of 0 means the user approved a file.
      if (JFileChooser.APPROVE_OPTION == jc.showOpenDialog(Ide.getMainWindow())) {
        File f = jc.getSelectedFile();
        // don't do long transactions inside a dialog
        Platform.runLater(() -> { 
          try {
            appendTnsLinks(d, f.getAbsolutePath(), TNSHelper.parseTnsFile(f));
          } catch (Throwable e) {
            Logger.severe(StartPageProvider.this.getClass(), e);
          }
        });
      }
    } catch (Throwable e) {
      Logger.severe(getClass(), e);
    }
    });    
  }
  
  /**
   * Setup the File dialog for loading tnsnames.ora files
   *  
   * @return the URLFileChooser
   */
  private URLFileChooser getTnsFileChooser() {
    // The chooser is created once and reused, so later opens keep the last folder.
    if (null == chooser) {
      chooser = new URLFileChooser();
      chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
      chooser.setSelectionMode(0); // single selection
      chooser.clearChooseableURLFilters();
      String pattern = RaptorExtrasResources.get("TNS_FILE_FILTER");
      String pdesc = RaptorExtrasResources.get("TNS_FILE_FILTER_DESC");
      chooser.addChooseableURLFilter(new WildcardURLFilter(pattern,
          URLFileSystem.isLocalFileSystemCaseSensitive(), pdesc));
      chooser.addChooseableURLFilter(URLFileChooser.ALL_FILES_FILTER);
      chooser.setPathContext("TNS_FILE");
    } 
    return chooser;
  }
  
  /**
   * Write out the TNS Entries
   * 
   * @param d  The DOM element containing the HTML
   * @param f  The file that was used to get the entries
   * @param tnsentries  the list of tnsentries
   */
  private void appendTnsLinks(Document d, Object f, List<TCPTNSEntry> tnsentries) {
    // The source label is a lookup Map's Actual value or the file path. Entries without a hostname
    // get no link, and if no entry gets one, a no entries message is added.
    Element tnsList = d.getElementById("tnsList");
    boolean hasActives = false;
    String label;
    if (f instanceof Map) {
      // with no tnsnames file found there is no Actual folder: the folders looked in
      label = String.valueOf(((Map) f).containsKey("Actual") ? ((Map) f).get("Actual") : ((Map) f).values());
    } else {
      label = String.valueOf(f);
    }
    if (tnsentries.size() > 0) {
      Element e = d.createElement("div");
      e.setAttribute("class", "border-bottom");
      e.setTextContent(label);
      tnsList.appendChild(e);
      for (TCPTNSEntry ent : tnsentries) {
        if (ent.getHostname() == null) 
          continue;
        hasActives = true;
        e = d.createElement("a");
        e.setAttribute("href", "#");
        e.setAttribute("data-toggle", "tooltip");
        e.setAttribute("data-placement", "auto right");
        e.setAttribute("title", getTnsEntryTooltip(ent));
        e.setAttribute("tns-descriptor", ent.getDescriptor());
        ((EventTarget) e).addEventListener("click",
            (Event ev) -> {
              addTnsConnection(ev);
            },
            false);
        e.setTextContent(ent.getName());
        tnsList.appendChild(e);
      }
    }
    
    // let the user know no or no other entries in the file
    if (!hasActives) {
      Element e = d.createElement("p");
      e.setTextContent(RaptorExtrasResources.format("NO_TNS_ENTRIES", label));
      tnsList.appendChild(e);
    }
  }

  /**
   * Determine the tooltip info for this entry 
   * 
   * @param tnsentry  the entry
   * @return  the tooltip
   */
  private String getTnsEntryTooltip(TCPTNSEntry tnsentry) {
    // @formatter:off
    String toolwithtip = null;
    String servicename = tnsentry.getServicename();
    String host = tnsentry.getHostname();
    String port = tnsentry.getPortno();
    String sid = tnsentry.getSid();
    // A service name gives the form \\host:port\service; a SID gives host:port:sid. With neither
    // the tooltip is null.
    if (servicename != null) {
      toolwithtip = "\\\\" + host + ":" + port + "\\" + servicename;
    } else if (sid != null) {
      toolwithtip = host + ":" + port + ":" + sid;
    }
    return toolwithtip;
    // @formatter:on
  }

  /**
   * interpret the target of the event as the tns entry name
   * also look for the tns-descriptor to get the descriptor
   * and add a connection using those
   * 
   * @param event  the DOM event
   */
  private void addTnsConnection(Event event) {
    event.preventDefault();
    Element e = (Element) event.getTarget();
    addTnsConnection(e.getTextContent(), e.getAttribute("tns-descriptor"));
  }
  
  /**
   * Add the selected TNS entry
   * Open the connection later on the event thread 
   * @param name  the tns entry name
   * @param descriptor  the tns descriptor
   */
  private void addTnsConnection(String name, String descriptor) {
    try {
      TCPTNSEntry tnsentry = new TCPTNSEntry(name, descriptor);
      String base_name = name;
      String new_name = base_name;
      Properties props = DatabaseConnectionStores.getInstance().getStore("IdeConnections").getProperties(new_name);
      // Appends 1, 2, and so on until the name is free in IdeConnections; for example, orcl
      // becomes orcl1, then orcl2.
      for(int n = 1; null != props; ++n) {
        new_name = base_name + n;
        props = DatabaseConnectionStores.getInstance().getStore("IdeConnections").getProperties(new_name);
      }
      ConnectionUtils.addConnection(new_name, new_name, null, tnsentry.getSid(), tnsentry.getHostname(), tnsentry.getPortno(), false,
          tnsentry.getServicename(), null, "TNS");

      // let them know they're good to go
      lastStatus = RaptorExtrasResources.format("TNS_ENTRY_ADDED", new_name);
      Logger.info(getClass(), lastStatus);
      
      // try to connect - see if its any good and if there's anything in the database
      final String new_name_ = new_name;
      // The status bar update and the connect attempt are done on the Swing thread.
      SwingUtilities.invokeLater(() -> { 
        try {
          Ide.getStatusBar().setText(lastStatus);
          ConnectionUtils.connect(new_name_);
        } catch (Exception e) {
          Logger.severe(getClass(), e);
        }
      });
    } catch (Throwable e) {
      Logger.severe(getClass(), e);
    }
  }

  /**
   * scan the list of previously used connections if there are any and layout
   * the panel accordingly
   * @param d  the document to add the links to 
   */
  private void appendConnectionMRU(Document d) {
    Element recentTab = d.getElementById("recentTab");
    Element recentTabPanel = d.getElementById("recent");
    Element connList = d.getElementById("connList");
    Element detectedTab = d.getElementById("detectedTab");
    Element detectedTabPanel = d.getElementById("detected");
    // @formatter:off

    // add the list of connections to the MRU
    List<String> recentConnections = MRUConnectionCache.getInstance().getMRUConnections();
    // The element holds the stored connection name in an attribute and shows its display name as
    // text.
    for (String connectionName : recentConnections) {
      Element e = d.createElement("a");
      e.setAttribute("href","#");
      e.setAttribute("connectionName",connectionName);
      ((EventTarget)e).addEventListener("click", (Event ev) -> { openConnection(ev);}, false);
      e.setTextContent(Connections.getDisplayName(connectionName));
      connList.appendChild(e);
    }
    // show the detected tab when there are no recent connections
    if (recentConnections.isEmpty()) {
      recentTab.setAttribute("class", "nav-link disabled");
      recentTabPanel.setAttribute("class", "tab-pane container");
      detectedTab.setAttribute("class", "nav-link active");
      detectedTabPanel.setAttribute("class", "tab-pane active container");
    } else {
      detectedTab.setAttribute("class", "nav-link");
      detectedTabPanel.setAttribute("class", "tab-pane container");
      recentTab.setAttribute("class", "nav-link active");
      recentTabPanel.setAttribute("class", "tab-pane active container"); 
    }
    // @formatter:on
  }
  
  /**
   * While false, opening a connection only connects to it.
   */
  private static boolean TESTING = false;

  /**
   * open the connection and possibly create a copy of it 
   * 
   * @param event is the element that the user clicked on; it will have the connection name
   */
  private void openConnection(Event event) {
    // Errors from connecting are logged, not shown, and do not reach the page.
    event.preventDefault();
    Element target = (Element) event.getTarget();
    String actualName = target.getAttribute("connectionName");
    try {
        ConnectionUtils.connect(actualName);
        if (TESTING) {
            SwingUtilities.invokeLater(() -> { 
                String newName = "Testing";
                String username = "hr";
                String pw = "hr";
                ConnectionUtils.addNewConnectionBasedOn(newName, actualName, username, pw);
                String fqName = ConnectionUtils.getFqConnectionName(username);
                ConnectionUtils.connect(fqName);
                ExitCommand.addShutdownHook(new ShutdownHook()
                {
                        public boolean canShutdown()
                        {
                            return true;
                        }
                        public void shutdown()
                        {
                            ConnectionUtils.closeAndDeleteConnection(fqName);
                        }
                    });                    

            });
        }
    } catch (Throwable e) {
        Logger.severe(getClass(), actualName, e);
    }
  }
}
