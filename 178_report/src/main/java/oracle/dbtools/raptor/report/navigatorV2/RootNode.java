/*
 * Holds the single root of the reports navigator and builds its tree on the first initialization.
 * initialize adds a read-only data dictionary folder and the user-defined folder. It then loads
 * report XML listed in a class-path metadata manifest, the user report file, report files
 * registered at startup and the XML files of registered packages, all through one ReportXMLUtil.
 * The registered files go under a shared folder that exists only when there are any. The open
 * methods initialize first and then open a cached report model through the context menu.
 */
package oracle.dbtools.raptor.report.navigatorV2;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

import oracle.dbtools.raptor.controls.display.DisplayModel;
import oracle.dbtools.raptor.controls.display.DisplayModelCache;
import oracle.dbtools.raptor.report.Messages;
import oracle.dbtools.raptor.report.addin.ReportAddin;
import oracle.dbtools.raptor.support.MetaPackageReference;
import oracle.dbtools.raptor.support.MetaURLReference;
import oracle.dbtools.raptor.utils.XLIFFHelper;
import oracle.dbtools.util.Logger;
import oracle.dbtools.xml.MetadataManifest;
import oracle.ide.model.Attributes;
import oracle.ide.model.DefaultContainer;
import oracle.ide.model.ElementAttributes;
import oracle.ide.model.UpdateMessage;
import oracle.ide.net.URLFactory;

/**
 * Root Node. Also used to initialize the tree.
 */
public class RootNode extends DefaultContainer {

  private static final String ENCODING = "UTF-8"; //$NON-NLS-1$  

  /**
   * Created lazily by getInstance; because that getter is synchronized, every caller gets the same
   * root.
   */
  private static RootNode INSTANCE;
    
  private FolderNode _userReports;
  private FolderNode _sharedReports;
    
  /**
   * One helper serves every load in initialize and addPackage, so its cached DOM parser is reused
   * for all files.
   */
  ReportXMLUtil xmlUtil = new ReportXMLUtil();    

  private Attributes m_attributes = new ElementAttributes();
  XLIFFHelper xliff;
    
  public static final String ROOTNODE_NAME           = Messages.getString("RootNode.1");
  public static final String USER_DEFINED_REPORTS_NODE_NAME = Messages.getString("RootNode.2");
  public static final String SHARED_REPORTS_NODE_NAME       = Messages.getString("RootNode.3");
    
  static public synchronized RootNode getInstance() {
      if (INSTANCE == null) {
          INSTANCE = new RootNode();
      }
      return INSTANCE;
  }
    
  private RootNode() {
      
      super();
      setURL(URLFactory.newURL("sqldev.reports", ROOTNODE_NAME));
  }
    
  /**
   * Calls open() first; the field is only assigned by initialize, so it is null until that has
   * run. An I/O failure is logged and the field is returned as it stands.
   */
  public FolderNode getUserDefined() {
      try {
          open();
      } catch (java.io.IOException e) {
          Logger.severe(RootNode.class, e.getLocalizedMessage());
      }
      return _userReports;
  }
  
  /**
   * As getUserDefined; this one also stays null when initialize found no registered report files.
   */
  public FolderNode getSharedDefined() {
      try {
          open();
      } catch (java.io.IOException e) {
          Logger.severe(RootNode.class, e.getLocalizedMessage());
      }
      return _sharedReports;
  }
    
  @Override
  public String getShortLabel() {
    return ROOTNODE_NAME;
  }
    
  @Override
  public Icon getIcon() {
    return ReportAddin.rootIcon;
  }
    
  @Override
  protected void openImpl() {
     initialize();
  }

  public void open(String report) {
      open(report, null, null);
  }

  public void open(String report, String sql) {
      open(report, sql, null);
  }

  /**
   * Builds the tree if needed, fetches the report's DisplayModel from DisplayModelCache by its
   * identifier, gives it a null bind map and opens it through the navigator context menu with the
   * given SQL and flags.
   */
  public void open(String report, String sql, Map<String, Object> flags) {
      initialize(); // make sure RootNode is initialized
      DisplayModel dm = null;
      Map binds = null;

      dm = DisplayModelCache.getDisplayModel(report);
      dm.setQueriesBindMap(binds);
      ReportNavigatorContextMenu.getInstance().openReport(dm, true, sql, flags);
  }

  private boolean _init = false;
    
  /**
   * Does the work only on the first call; later calls return at once. Each load step catches its
   * own exceptions, so one failing source does not stop the others, and _init is set only after
   * all of them.
   */
  public void initialize(){
      if (_init) {
          return;
      }

      Folder data_dictionary_folder = new Folder(Messages.getString("RootNode.5"), Messages.getString("RootNode.6"));
      // The URL uses a fixed English segment, while the label and description come from the
      // message bundle.
      URL data_dictionary_folder_url = URLFactory.newURL(getURL(), "Data Dictionary Reports");
      FolderNode data_dictionary_folder_node = new FolderNode(data_dictionary_folder_url, data_dictionary_folder);
      data_dictionary_folder_node.setEditable(false);
      // These children are appended straight to the list, without add or an event; listeners learn
      // of them from the structure-changed event fired at the end.
      _children.add(data_dictionary_folder_node);

      //--------
      // User Defined
      //------------------------------------------------------------------
      Folder user_defined_folder = new Folder(USER_DEFINED_REPORTS_NODE_NAME, USER_DEFINED_REPORTS_NODE_NAME);
      URL user_defined_folder_url = URLFactory.newURL(getURL(), USER_DEFINED_REPORTS_NODE_NAME);
      _userReports = new FolderNode(user_defined_folder_url, user_defined_folder);
      _children.add(_userReports);

      //--------
      // Reports listed in the metadata manifest
      //------------------------------------------------------------------

      RootNode rn = this;
    
      try {
        ClassLoader classLoader = RootNode.class.getClassLoader();
        // The manifest names the report XML resources to load, each resolved through the same
        // class loader; when it is absent this step is skipped.
        URL metadataUrl = classLoader.getResource("META-INF/metadata.json");
        if (metadataUrl != null) {
          try (InputStream metadataStream = metadataUrl.openStream()) {
            MetadataManifest manifest = MetadataManifest.createManifest(metadataStream);
            // Raw casts adapt the manifest's report list to strings.
            for (String res : (Collection<String>) (Collection) manifest.reports()) {
              URL xmlUrl = classLoader.getResource(res);
              if (xmlUrl == null) {
                Logger.warn(RootNode.class, "Could not find report file " + res);
                continue;
              }
              try (InputStreamReader in = new InputStreamReader(xmlUrl.openStream(), ENCODING)){
                XLIFFHelper xliff = new XLIFFHelper(classLoader, res);
                // Manifest reports are read-only and attach directly to the root; the resource
                // path serves as the parse error message and is also given to the XLIFFHelper.
                xmlUtil.parseXML(rn, in, false, res, xliff, classLoader);
              } catch (IOException e) {
                // skip report files that cannot be read
              }
            }
          } catch (IOException e) {
            Logger.severe(RootNode.class, "Error loading metadata manifest: " + metadataUrl, e);
          }
        }
      } catch(Exception e) {
        Logger.severe(RootNode.class, Messages.getString("RootNode.10") + e.getMessage() + "\n*****");
      }

      //--------
      // Initialize User Defined Reports
      // 
      //------------------------------------------------------------------
      try{
          // A missing user report file is normal and is ignored; any other failure is logged with
          // the folder name. Reports from this file are editable.
          File file = new File(ReportAddin.USER_REPORT_FILE);
          String encoding = ENCODING;
          try (InputStream ios = new FileInputStream(file);
               BufferedInputStream bios = new BufferedInputStream(ios);
               InputStreamReader in = new InputStreamReader(bios, encoding)) {
              xmlUtil.parseXML(_userReports, in, true, RootNode.class.getClassLoader());
          }
      } catch(FileNotFoundException notfound){
        //do nothing if file not found
      } catch (Exception e){
        Logger.severe(RootNode.class, Messages.getString("RootNode.14") + USER_DEFINED_REPORTS_NODE_NAME);
      }

      //--------
      // Shared reports registered on startup
      //------------------------------------------------------------------
      try {
          List<MetaURLReference> listRegisteredReportXMLFiles = ReportAddin.getRegisterReport();
          
          // When no file is registered, _sharedReports stays null and getSharedDefined returns
          // null.
          if(listRegisteredReportXMLFiles.size() > 0){
              //-----
              // If there are no shared files, this isn't needed
              //-----
              Folder user_defined_sub_folder = new Folder(SHARED_REPORTS_NODE_NAME, SHARED_REPORTS_NODE_NAME);
              // Built by string concatenation, giving the root URL, a slash and the shared folder
              // name.
              URL user_defined_folder_sub_url = new URL(getURL().toString() + "/" + SHARED_REPORTS_NODE_NAME);
              _sharedReports = new FolderNode(user_defined_folder_sub_url, user_defined_sub_folder);
              _sharedReports.setEditable(false);
              add(_sharedReports);
              // Unlike the folders above, this one is added through add and announced at once with
              // a child-added event.
              UpdateMessage.fireChildAdded(rn, _sharedReports);
          }

          // Each file is parsed in its own try block, so an unreadable file is logged and the
          // remaining files still load.
          for(MetaURLReference listRegisteredReportXMLFile : listRegisteredReportXMLFiles){
              try{
                try (InputStream is = listRegisteredReportXMLFile.openInputStream();
                     InputStreamReader in = new InputStreamReader(is,ENCODING)) {
                 xmlUtil.parseXML(_sharedReports, in, false, listRegisteredReportXMLFile.getReferenceClassLoader()); 
                }
              } catch (Exception e){
                  // Failures for URLs that contain the sample report's host are logged only at
                  // info level; all other failures are logged as severe.
                  URL url = listRegisteredReportXMLFile.getURL();
                  //although there is a file PATH error, don't show for the sample report. 
                  if (url.toURI().toString().indexOf("www.oracle.com") == -1) {
                      Logger.severe(RootNode.class, Messages.getString("RootNode.17") + url.toString());
                  } else {
                      Logger.info(RootNode.class, Messages.getString("RootNode.17") + url.toString());
                  }
              }
          }
      } catch(Exception e) {
          System.err.println(Messages.getString("RootNode.18") + SHARED_REPORTS_NODE_NAME);
      }

      // Each package is added and announced separately; a failure is logged with the package name
      // and later packages still load.
      List<MetaPackageReference> listRegisteredReportPackages = Collections.unmodifiableList(ReportAddin.getRegisterReportPackages()); 
      for(MetaPackageReference listRegisteredReportPackage : listRegisteredReportPackages){
          try{
            addPackage(listRegisteredReportPackage);
            UpdateMessage.fireStructureChanged(rn);
          } catch (Exception e){
              Logger.severe(RootNode.class, Messages.getString("RootNode.19") + listRegisteredReportPackage.getPackage());
          }
      }

      UpdateMessage.fireStructureChanged(rn);
      markDirty(false);
      _init = true;
  }
    
  /**
   * Parses every .xml resource of the package into the root, read-only, with the package name as
   * the error message. The XLIFF resource path is the text after the last .jar! marker, or else
   * after the last classes directory. For example, jar:file:/a.jar!/r/x.xml and
   * file:/b/classes/r/x.xml both give /r/x.xml.
   */
  private void addPackage(MetaPackageReference listRegisteredReportPackage) throws Exception {
      List<MetaURLReference> refs = (List<MetaURLReference>) (List) listRegisteredReportPackage.getURLReferences(".xml");
      for(MetaURLReference ref : refs){
          InputStreamReader in = null;
          try{
            InputStream is = ref.openInputStream();
            ClassLoader classLoader = listRegisteredReportPackage.getReferenceClassLoader();
            in = new InputStreamReader(is,ENCODING);
            String file = null;
            String u = ref.getURL().toExternalForm();
            if(u.contains(".jar!")){
              file=u.substring(u.lastIndexOf(".jar!")+5);
            } else {
              file=u.substring(u.lastIndexOf("classes")+7);
            }
            XLIFFHelper xliff = new XLIFFHelper(classLoader, file);
            xmlUtil.parseXML(this, in, false, listRegisteredReportPackage.getPackage(), xliff, classLoader);
          } catch (Exception e) {
              // Errors are logged per file, so the rest of the package is still read; the finally
              // block closes the reader whatever happens.
              Logger.warn(RootNode.class, e.getStackTrace()[0].toString(), e);
         } finally {
              if(in!=null){
                  try {
                      in.close();
                  } catch (Exception ignore) {}
              }
          }
      }
  }
    
  @Override
  public Attributes getAttributes() {
    // Returns the same attribute set on every call.
    return m_attributes;
  }
}
