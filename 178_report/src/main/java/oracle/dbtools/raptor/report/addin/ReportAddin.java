package oracle.dbtools.raptor.report.addin;

import java.awt.Component;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ide.extension.ElementName;
import javax.ide.extension.ExtensionRegistry;
import javax.ide.util.MetaClass;
import javax.ide.util.MetaResource;
import javax.swing.Icon;

import oracle.dbtools.raptor.ConnectionArb;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.controls.ConnectionSelectorUI;
import oracle.dbtools.raptor.controls.display.DisplayAdapter;
import oracle.dbtools.raptor.controls.grid.ResultSetTable;
import oracle.dbtools.raptor.report.Messages;
import oracle.dbtools.raptor.report.actions.SaveGridAsReport;
import oracle.dbtools.raptor.report.navigatorV2.RootNode;
import oracle.dbtools.raptor.support.MetaPackageReference;
import oracle.dbtools.raptor.support.MetaURLReference;
import oracle.dbtools.util.Resource;
import oracle.ide.Addin;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.editor.EditorManager;
import oracle.ide.extension.HashStructureHook;
import oracle.ide.extension.HashStructureHookEvent;
import oracle.ide.extension.HashStructureHookListener;
import oracle.ide.extension.LazyResourceAdapter;
import oracle.javatools.data.HashStructure;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.util.ModelUtil;

public class ReportAddin implements Addin{
	
	/**
	* URL for Reports XML Schema
	*/
	private static final String NS = "http://xmlns.oracle.com/sqldeveloper/sqldev-reports";
	/**
	* XML Element Name
	*/
	public static final ElementName ELEMENT_NAME = new ElementName(ReportAddin.NS, "sqldev-reports-hook");
	/**
	* XML report element Name
	*/
	private static final String ENTRY_ELEMENT = "report";
    
	/**
	* XML package attribute Name
	*/
	private static final String PACKAGE_ATTR = "package";
	
	/**
	* XML file attribute Name
	*/
	private static final String FILE_ATTR = "file";
   
    /**
     * UserReports.xml sits in the user's raptor directory and is built once when the class loads.
     */
    public static final String USER_REPORT_FILE = Resource.RAPTOR_USER.getAbsolutePath() + File.separator + "UserReports.xml";
    public static final int OPEN_REPORT = Ide.findOrCreateCmdID("openReport");

	private static final String MONITOR_SESSIONS_CMD = "sqlreport.monitorSessions";
	private static final int MONITOR_SESSIONS_ID = Ide.findOrCreateCmdID(MONITOR_SESSIONS_CMD);

	/**
	 * Icons are looked up once at class load and shared by all users of these fields.
	 */
	public static final Icon   rootIcon              = RepNav.getIcon(RepNav.REPORT_ROOT_ICON);
	public static final Icon   folderIcon              = RepNav.getIcon(RepNav.REPORT_FOLDER_ICON);
	public static final Icon   reportIcon              = RepNav.getIcon(RepNav.REPORT_ICON);
	public static final Icon   reportChartIcon              = RepNav.getIcon(RepNav.REPORT_CHART_ICON);
	public static final Icon   reportCodeIcon              = RepNav.getIcon(RepNav.REPORT_CODE_ICON);
	public static final Icon   reportDbmsIcon              = RepNav.getIcon(RepNav.REPORT_DBMS_ICON);
	public static final Icon   reportGaugeIcon              = RepNav.getIcon(RepNav.REPORT_GAUGE_ICON);
	public static final Icon   reportScriptIcon              = RepNav.getIcon(RepNav.REPORT_SCRIPT_ICON);
	public static final Icon   reportTableIcon              = RepNav.getIcon(RepNav.REPORT_TABLE_ICON);
	public static final String menuIcon = "report2.png";
	public static final Icon navIcon = RepNav.getIcon(RepNav.CREATE_REPORT_ICON);
    public static final Icon   editorIcon          = RepNav.getIcon(RepNav.REPORT_ICON);

	
	private static List<MetaPackageReference> _registeredReportPackages = new ArrayList<MetaPackageReference>();
	private static List<MetaURLReference> _registeredReports = new ArrayList<MetaURLReference>();
	  
	private static class Listener implements HashStructureHookListener{
		public void elementVisited(HashStructureHookEvent he)
		{
			// Each newly declared hook element adds only its own report entries.
			processHooks(he.getNewElementHashStructure());
		}
		
		public void listenerAttached(HashStructureHookEvent hookevent)
		{
			// When first attached, every hook already declared is processed at once from the
			// combined structure.
			processHooks(hookevent.getCombinedHashStructure());
		}
		
		@SuppressWarnings("unchecked")
		private void processHooks(HashStructure hs)
		{
			List<HashStructure> hsList = hs.getAsList(ENTRY_ELEMENT);
			
			if(hsList != null)
			{
				for(HashStructure i : hsList)
				{
					LazyResourceAdapter ra = LazyResourceAdapter.getInstance(i);
					MetaResource packageResource = ra.getMetaResource(PACKAGE_ATTR);
					// A package attribute takes priority; file is read only when package is
					// absent, and entries with neither are ignored.
					if(packageResource != null)
					{
						_registeredReportPackages.add(MetaPackageReference.createPackageReference(packageResource));
					}
					else
					{
						MetaResource urlResource = ra.getMetaResource(FILE_ATTR);
						if(urlResource != null)
						{
							_registeredReports.add(MetaURLReference.createURLReference(urlResource));
						}
					}
				}
			}
		}
	}

	/**
	* To be executed before any getters from this class, to have all listeners initialized.
	*/
	private static synchronized void initListener()
	{
		// Runs at most once; the getters call it so that extension-declared reports are collected
		// before the lists are used.
		if(s_listener == null)
		{
			s_listener = new ReportAddin.Listener();
			ExtensionRegistry er = ExtensionRegistry.getExtensionRegistry();
			// Assumes the registry has a hook for ELEMENT_NAME.
			HashStructureHook ash = (HashStructureHook) er.getHook(ELEMENT_NAME);
			ash.addHashStructureHookListener(s_listener);
		}
	}
	
	/**
	* <p>
	* Register a new URL-Based Report.
	* <p>
	* The current implementation allows duplicate URLs to be registered.
	* <p>
	* @param url which defines the resource
	*/
	public static synchronized void registerReport(URL url)
	{
		registerReport(url, ReportAddin.class.getClassLoader());
	}
  
	public static synchronized void registerReport(URL url, ClassLoader cl){
		_registeredReports.add(MetaURLReference.createURLReference(url, cl));
	}
	
	/**
  * <p>
  * Register a new URL-Based Report given as a URL string or a file path.
  * <p>
  * @param location URL or file path of the report
  */
	public static synchronized void registerReport(String location){
		registerReport(location, ReportAddin.class.getClassLoader());
	}
	
	public static synchronized void registerReport(String location, ClassLoader cl){
		URL loc = null;
		if (location != null) {
			try {
				// Tries the string as a URL first; a MalformedURLException falls back to treating
				// it as a file path.
				loc = new URL(location);
			} catch(MalformedURLException mue)
			{
				File  locFile = new File(location);
		        try {
		        	loc = locFile.toURL();
		        } catch(MalformedURLException mue2) {
		          Logger.getLogger(ReportAddin.class.getName()).log(Level.WARNING, mue2.getStackTrace()[0].toString(), mue2);
		        }
			}
		}
		// A null location, or one that fails both ways, is reported on stderr rather than
		// registered.
		if (loc != null) {
			_registeredReports.add(MetaURLReference.createURLReference(loc, cl));
		} else {
			System.err.println(Messages.getString("ReportAddin.9")+location);			
		}
	}

	/**
	* <p>
	* Unregister a URL-Base Report
	* <p>
	* @param url which defines the resource
	*/
	public static synchronized void unregisterReport(URL url){
		// Removes only the first match and breaks right away, which avoids continuing a for-each
		// over a list that was just changed.
		for (MetaURLReference m : _registeredReports) {
			if (ModelUtil.areEqual(m.getURL(), url)) {
				_registeredReports.remove(m);
				break;
			}
		}
	}
	
	/**
	* Returns the registered URL-Based reports
	* @return the list of reports which have been registered
	*/
	public static synchronized List<MetaURLReference> getRegisterReport(){
		initListener();
		// Returns the live list itself, so callers see later registrations too.
		return _registeredReports;
	}

	/**
	 * <p>
	 * Register a new Package Based Reports.
	 * <p>
	 * The current implementation allows duplicate package names to be registered.
	 * <p>
	 * @param packageName which defines the resource
	 */
	public static synchronized void registerReportPackage(String packageName, ClassLoader cl){
		_registeredReportPackages.add(MetaPackageReference.createPackageReference(packageName, cl));
	}

	/**
	 * <p>
	 * Unregister a Package-Base Reports
	 * <p>
	 * @param packageName which defines the package
	 */
	public static synchronized void unregisterReportPackage(String packageName){
		ListIterator<MetaPackageReference> iter = _registeredReportPackages.listIterator();

		while(iter.hasNext())
		{
			MetaPackageReference mpr = iter.next();
			// Removes only the first entry with this package name; further duplicates stay
			// registered.
			if(ModelUtil.areEqual(mpr.getPackage(), packageName))
			{
				iter.remove();
				break;
			}
		}
	}
	  
	/**
	* Returns the registered template resource packages
	* @return the list of packages which have been registered
	*/
	public static synchronized List<MetaPackageReference> getRegisterReportPackages(){
		initListener();
		return _registeredReportPackages;
	}
	
	private static Listener s_listener;

	public static class MonitorSessionsController   implements Controller {
		public boolean update(IdeAction action, Context ctx){
			// Enabled only for the monitor-sessions command.
			return action.getCommandId() == MONITOR_SESSIONS_ID; 
		}
		
		public boolean handleEvent(IdeAction action, Context ctx){
			int cmd = action.getCommandId();
			if (MONITOR_SESSIONS_ID == cmd) {
		        String title=ConnectionArb.getString("SQL_VIEWER_CONNECTION_CHOICE_TITLE");
		        String label=ConnectionArb.getString("SQL_VIEWER_CONNECTION_CHOICE_LABEL");
		        String connName = ConnectionSelectorUI.getConnection(title, label, null, true, false);
		        // The report to open comes from the action's REPORT_ID value.
		        String reportName = (String)action.getValue("REPORT_ID");
				RootNode.getInstance().open(reportName, connName);
				return true;
			}
			return false;
		}
	}
	
	public ReportAddin()
	{
		String pathVec = System.getProperty("raptor.shared.reports");
		if(pathVec != null)
		{
			// The property may list several locations, separated by ';', e.g. "a.xml;b.xml"
			// gives two entries; a ':' belongs to its location (a URL's scheme, a drive letter).
			for (String loc: pathVec.split(";"))
			{
				ReportAddin.registerReport(loc);
			}
		}
		//register report locations from the DBConfig "REPORT" extensions
		List<String> folders = (List<String>) (List) DBConfig.getInstance().getExtensions("REPORT");
    for (String folder: folders) {
      ReportAddin.registerReport(folder);
    } 
		
	}
	public void initialize() {
		// UI hooks are installed only when the IDE runs with a UI.
		if(Ide.getIdeArgs().getCreateUI()) {
		    DisplayAdapter.setDrillActionClass(new MetaClass(this.getClass().getClassLoader(),  "oracle.dbtools.raptor.report.addin.DrillReportAction"));
			EditorManager editorManager = EditorManager.getEditorManager();
			editorManager.registerDynamic(new ReportEditorAddin());
			ResultSetTable.addGridContextMenu(SaveGridAsReport.getInstance());
		}
	}
	  
	public static boolean isUserDefinedReport(URL url){
		boolean ret = false;  
		String urlString = url.toString();
		if(urlString.startsWith(RootNode.getInstance().getURL().toString()))
		{
			// Strip off root node path
			urlString = urlString.substring(RootNode.getInstance().getURL().toString().length() + 1,urlString.length());                   
			if(urlString.startsWith(RootNode.USER_DEFINED_REPORTS_NODE_NAME)) {
				ret= true;
			} 
		}
		return ret;
	}
	
	/**
	 * Display information dialog for reports non-portable to other RDBMSs
	 */
	public static void showOracleOnlyReportMessage(Component parent) {
		MessageDialog.information(parent, Messages.getString("ReportAddin.15"), 
									Messages.getString("ReportAddin.16"),
									Messages.getString("ReportAddin.17"));
	}

}
