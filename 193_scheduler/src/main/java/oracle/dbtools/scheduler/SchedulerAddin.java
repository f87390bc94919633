/*
 * Registers database scheduler support with the IDE when the add-in loads: thirteen scheduler
 * object types, two dynamic editors, two drill links, a report package and a grid context menu
 * action. Separately, a static initializer runs once when the class is loaded. It scans the XML
 * files in a resource package and stores each parsed Document in a static map under the model name
 * read from it. getGraphEngineModel later turns one of those stored documents into a
 * GraphEngineModel. Because the static block runs at class loading, the map is filled before
 * initialize is called.
 */
package oracle.dbtools.scheduler;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.raptor.controls.celleditor.drilllinks.DrillLinkRegistry;
import oracle.dbtools.raptor.controls.grid.ResultSetTable;
import oracle.dbtools.raptor.report.addin.ReportAddin;
import oracle.dbtools.raptor.utils.FileUtils;
import oracle.dbtools.scheduler.dbobjects.SCHChain;
import oracle.dbtools.scheduler.dbobjects.SCHChainBuilder;
import oracle.dbtools.scheduler.dbobjects.SCHChainLister;
import oracle.dbtools.scheduler.dbobjects.SCHChainValidator;
import oracle.dbtools.scheduler.dbobjects.SCHCredential;
import oracle.dbtools.scheduler.dbobjects.SCHCredentialBuilder;
import oracle.dbtools.scheduler.dbobjects.SCHCredentialLister;
import oracle.dbtools.scheduler.dbobjects.SCHCredentialValidator;
import oracle.dbtools.scheduler.dbobjects.SCHDBDestGroup;
import oracle.dbtools.scheduler.dbobjects.SCHDBDestGroupBuilder;
import oracle.dbtools.scheduler.dbobjects.SCHDBDestGroupLister;
import oracle.dbtools.scheduler.dbobjects.SCHDBDestGroupValidator;
import oracle.dbtools.scheduler.dbobjects.SCHDBDestination;
import oracle.dbtools.scheduler.dbobjects.SCHDBDestinationBuilder;
import oracle.dbtools.scheduler.dbobjects.SCHDBDestinationLister;
import oracle.dbtools.scheduler.dbobjects.SCHDBDestinationValidator;
import oracle.dbtools.scheduler.dbobjects.SCHDDLGenerator;
import oracle.dbtools.scheduler.dbobjects.SCHExDestGroup;
import oracle.dbtools.scheduler.dbobjects.SCHExDestGroupBuilder;
import oracle.dbtools.scheduler.dbobjects.SCHExDestGroupLister;
import oracle.dbtools.scheduler.dbobjects.SCHExDestGroupValidator;
import oracle.dbtools.scheduler.dbobjects.SCHExDestination;
import oracle.dbtools.scheduler.dbobjects.SCHExDestinationBuilder;
import oracle.dbtools.scheduler.dbobjects.SCHExDestinationLister;
import oracle.dbtools.scheduler.dbobjects.SCHExDestinationValidator;
import oracle.dbtools.scheduler.dbobjects.SCHFileWatcher;
import oracle.dbtools.scheduler.dbobjects.SCHFileWatcherBuilder;
import oracle.dbtools.scheduler.dbobjects.SCHFileWatcherLister;
import oracle.dbtools.scheduler.dbobjects.SCHFileWatcherValidator;
import oracle.dbtools.scheduler.dbobjects.SCHJobClass;
import oracle.dbtools.scheduler.dbobjects.SCHJobClassBuilder;
import oracle.dbtools.scheduler.dbobjects.SCHJobClassLister;
import oracle.dbtools.scheduler.dbobjects.SCHJobClassValidator;
import oracle.dbtools.scheduler.dbobjects.SCHNewJob;
import oracle.dbtools.scheduler.dbobjects.SCHNewJobBuilder;
import oracle.dbtools.scheduler.dbobjects.SCHNewJobLister;
import oracle.dbtools.scheduler.dbobjects.SCHNewJobValidator;
import oracle.dbtools.scheduler.dbobjects.SCHProgram;
import oracle.dbtools.scheduler.dbobjects.SCHProgramBuilder;
import oracle.dbtools.scheduler.dbobjects.SCHProgramLister;
import oracle.dbtools.scheduler.dbobjects.SCHProgramValidator;
import oracle.dbtools.scheduler.dbobjects.SCHSchedule;
import oracle.dbtools.scheduler.dbobjects.SCHScheduleBuilder;
import oracle.dbtools.scheduler.dbobjects.SCHScheduleLister;
import oracle.dbtools.scheduler.dbobjects.SCHScheduleValidator;
import oracle.dbtools.scheduler.dbobjects.SCHWindow;
import oracle.dbtools.scheduler.dbobjects.SCHWindowBuilder;
import oracle.dbtools.scheduler.dbobjects.SCHWindowGroup;
import oracle.dbtools.scheduler.dbobjects.SCHWindowGroupBuilder;
import oracle.dbtools.scheduler.dbobjects.SCHWindowGroupLister;
import oracle.dbtools.scheduler.dbobjects.SCHWindowGroupValidator;
import oracle.dbtools.scheduler.dbobjects.SCHWindowLister;
import oracle.dbtools.scheduler.dbobjects.SCHWindowValidator;
import oracle.dbtools.scheduler.editors.chain.ChainEditorAddin;
import oracle.dbtools.scheduler.editors.graphical.GraphicalEditorAddin;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineModel;
import oracle.dbtools.scheduler.editors.graphical.xmlmodel.GraphEngineXML;
import oracle.dbtools.scheduler.editors.graphical.xmlmodel.XMLGraphEngineModel;
import oracle.dbtools.scheduler.oviewer.SchedulerDBANavDrillLink;
import oracle.dbtools.scheduler.oviewer.SchedulerDrillLink;
import oracle.dbtools.scheduler.reportactions.SchedulerReportAction;
import oracle.ide.Addin;
import oracle.ide.editor.EditorManager;
import oracle.ide.net.URLFileSystem;
import oracle.ide.net.URLFileSystemHelper;
import oracle.javatools.db.extension.DBObjectRegistry;
import oracle.javatools.db.extension.DatabaseMatcher;

import org.w3c.dom.Document;

public class SchedulerAddin implements Addin {
	
	/**
	 * Maps a model name to its parsed XML Document and is filled only by registerGraphEditors.
	 * HashMap.put keeps the last file read when two files declare the same model name.
	 */
	private static Map<String, Document> editors =  new HashMap<String, Document>();
	/**
	 * Guard that makes the package scan run at most once. It is set before the scan starts, so a
	 * scan that fails is not retried on a later call.
	 */
	private static boolean editorsRegistered = false;
	/**
	 * One parser shared by the scan and by getGraphEngineModel. The three static fields are
	 * declared above the static block, so Java initializes them first. If the block were moved
	 * above them, these fields would still be null when it ran, and the resulting exceptions would
	 * be swallowed by the catch blocks.
	 */
	private static GraphEngineXML geXMLProcessor = new GraphEngineXML();
	
	static{
		//Do this in a static init block so that all the static stuff gets setup up before the intiialize method is called
		registerGraphEditors();
	}
	
	/**
	 * Runs the three registration steps in a fixed order: object types, then editors and drill
	 * links, then reports. The graph documents are already loaded by the static initializer at
	 * this point.
	 */
	@Override
	public void initialize() {
		// The add-in initialize method.
		// Code here is called when the add-in is loaded.

		registerDBObjects();
		// Failures in this step are contained inside it, so the report registration below still
		// runs.
		initialiseEditors();
		// Any exception from the report step is not caught here and propagates out of initialize.
		initialiseReports();
		
	}


	/**
     * Initialises the reports provided by this add-in.
     *
     */
    private void initialiseReports() {
    	//Register the report package with this add-in's class loader
        ReportAddin.registerReportPackage("oracle/dbtools/scheduler/reports",SchedulerAddin.class.getClassLoader());
        //add the scheduler action to the grid context menu
        ResultSetTable.addGridContextMenu(SchedulerReportAction.getInstance());
    }

	/**
	 * Initialises the editors provided by this add-in.
	 */
	private void initialiseEditors() {
		// A single try covers every registration in this method. If one call throws, every
		// registration after it is skipped. For example, a failure registering the chain editor
		// means neither drill link is registered.
		try{
			EditorManager editorManager = EditorManager.getEditorManager();
			GraphicalEditorAddin gridAddin = new GraphicalEditorAddin(); 
			editorManager.registerDynamic(gridAddin);
			ChainEditorAddin chainAddin = new ChainEditorAddin();
			editorManager.registerDynamic(chainAddin);
			
			// Drill links are registered by class object, not by instance.
			DrillLinkRegistry reg = DrillLinkRegistry.getInstance();
			reg.registerDrillLink(SchedulerDBANavDrillLink.class);
			reg.registerDrillLink(SchedulerDrillLink.class);
		} catch(Throwable t){
			//Registration failures are silently ignored
		}
	}
	
	/**
	 * Catches Exception, not Throwable. An Error thrown during class initialization would
	 * therefore make loading this class fail.
	 */
	private static void registerGraphEditors(){
		if(!editorsRegistered){
			editorsRegistered = true;
			try{
				// Reuses a helper already registered under "ide.scheduler" if there is one.
				// Otherwise it borrows the "ide.text" helper and registers it under the scheduler
				// name.
				URLFileSystemHelper helper = URLFileSystem.findHelper("ide.scheduler");
				if(helper == null){
					helper = URLFileSystem.findHelper("ide.text");
				}
				URLFileSystem.registerHelper("ide.scheduler", helper);
				// Collects the URLs of resources ending in ".xml" in the graphical xml package,
				// looked up through this add-in's class loader. The cast through the raw List type
				// is unchecked.
				List<URL> list = (List<URL>) (List) FileUtils.getFilesInPackage(
						"oracle.dbtools.scheduler.editors.graphical.xml", 
						SchedulerAddin.class.getClassLoader(), ".xml");
				
				String name;
				// Each file is handled in its own try. A file that fails to parse or name is
				// skipped and the loop moves on to the next one.
				for(URL url:list){
					try {
						// The document is read from the shared parser straight after getModelName.
						// The two calls must stay together and in this order so the stored
						// document matches the name.
						name = geXMLProcessor.getModelName(url);
						editors.put(name, geXMLProcessor.getDocument());
					} catch (Exception e) {
					}
				}
			} catch (Exception e) {
				//ignore
			}
		}
	}
	
	/**
	 * Looks up the stored Document and processes it again on each call. An unknown name yields
	 * null from the map, and that null is passed to processDocument unchanged. If processing
	 * throws for any reason, the caller receives a new XMLGraphEngineModel instead of an
	 * exception.
	 */
	public static GraphEngineModel getGraphEngineModel(final String modelName){
		GraphEngineModel model;
		Document document = editors.get(modelName);
		try {
			model = geXMLProcessor.processDocument(document);
		} catch (Exception e) {
			model = new XMLGraphEngineModel();//default model
		}
		return model;
	}
	/**
	 * Each type is registered in two steps. registerClass binds the TYPE key to the object class.
	 * registerObject ties the same key to the database matcher and to that type's validator,
	 * builder and lister classes. All thirteen types share SCHDDLGenerator as their DDL generator.
	 */
	public static void registerDBObjects(){
		// One matcher instance is shared by every registration in this method, so all types apply
		// to the same database match rule.
		final DatabaseMatcher DBM_OracleDatabase = new DatabaseMatcher(
				"Oracle Database", 100,
				DatabaseMatcher.Comparison.MINIMUM);
		 
		// Chains, credentials and the two destination group types below all follow the same
		// two-call pattern.
		DBObjectRegistry.getInstance().registerClass(SCHChain.TYPE, SCHChain.class);
		 DBObjectRegistry.getInstance().registerObject(SCHChain.TYPE,
		 DBM_OracleDatabase, SCHChainValidator.class,
		 SCHChainBuilder.class,
		 SCHChainLister.class,
		 SCHDDLGenerator.class
				 );
		
		DBObjectRegistry.getInstance().registerClass(SCHCredential.TYPE, SCHCredential.class);
		 DBObjectRegistry.getInstance().registerObject(SCHCredential.TYPE,
		 DBM_OracleDatabase, SCHCredentialValidator.class,
		 SCHCredentialBuilder.class,
		 SCHCredentialLister.class,
		 SCHDDLGenerator.class
				 );
		
		DBObjectRegistry.getInstance().registerClass(SCHDBDestGroup.TYPE, SCHDBDestGroup.class);
		 DBObjectRegistry.getInstance().registerObject(SCHDBDestGroup.TYPE,
		 DBM_OracleDatabase, SCHDBDestGroupValidator.class,
		 SCHDBDestGroupBuilder.class,
		 SCHDBDestGroupLister.class,
		 SCHDDLGenerator.class
				 );
		 // Database and external destinations each get their own validator, builder and lister.
		 // They differ from the group types registered just before them.
		 DBObjectRegistry.getInstance().registerClass(SCHDBDestination.TYPE, SCHDBDestination.class);
		 DBObjectRegistry.getInstance().registerObject(SCHDBDestination.TYPE,
		 DBM_OracleDatabase, SCHDBDestinationValidator.class,
		 SCHDBDestinationBuilder.class,
		 SCHDBDestinationLister.class,
		 SCHDDLGenerator.class
				 );
			DBObjectRegistry.getInstance().registerClass(SCHExDestGroup.TYPE, SCHExDestGroup.class);
			 DBObjectRegistry.getInstance().registerObject(SCHExDestGroup.TYPE,
			 DBM_OracleDatabase, SCHExDestGroupValidator.class,
			 SCHExDestGroupBuilder.class,
			 SCHExDestGroupLister.class,
			 SCHDDLGenerator.class
					 );	  		
		 DBObjectRegistry.getInstance().registerClass(SCHExDestination.TYPE, SCHExDestination.class);
		 DBObjectRegistry.getInstance().registerObject(SCHExDestination.TYPE,
		 DBM_OracleDatabase, SCHExDestinationValidator.class,
		 SCHExDestinationBuilder.class,
		 SCHExDestinationLister.class,
		 SCHDDLGenerator.class
				 );
		
		// File watchers and job classes reuse the same matcher and DDL generator as the other
		// types.
		DBObjectRegistry.getInstance().registerClass(SCHFileWatcher.TYPE, SCHFileWatcher.class);
		 DBObjectRegistry.getInstance().registerObject(SCHFileWatcher.TYPE,
		 DBM_OracleDatabase, SCHFileWatcherValidator.class,
		 SCHFileWatcherBuilder.class,
		 SCHFileWatcherLister.class,
		 SCHDDLGenerator.class
				 );
		
		 DBObjectRegistry.getInstance().registerClass(SCHJobClass.TYPE, SCHJobClass.class);
		 DBObjectRegistry.getInstance().registerObject(SCHJobClass.TYPE,
		 DBM_OracleDatabase, SCHJobClassValidator.class,
		 SCHJobClassBuilder.class,
		 SCHJobClassLister.class,
		 SCHDDLGenerator.class
				 );
		
		 // The job type uses the SCHNewJob classes for its object, validator, builder and lister.
		 DBObjectRegistry.getInstance().registerClass(SCHNewJob.TYPE, SCHNewJob.class);
		 DBObjectRegistry.getInstance().registerObject(SCHNewJob.TYPE,
		 DBM_OracleDatabase, SCHNewJobValidator.class,
		 SCHNewJobBuilder.class,
		 SCHNewJobLister.class,
		 SCHDDLGenerator.class
				 );
		 
		 DBObjectRegistry.getInstance().registerClass(SCHProgram.TYPE, SCHProgram.class);
		 DBObjectRegistry.getInstance().registerObject(SCHProgram.TYPE,
		 DBM_OracleDatabase, SCHProgramValidator.class,
		 SCHProgramBuilder.class,
		 SCHProgramLister.class,
		 SCHDDLGenerator.class
				 );
		 // Schedules, windows and window groups complete the set. To add a new type, make both
		 // calls with its own TYPE key.
		 DBObjectRegistry.getInstance().registerClass(SCHSchedule.TYPE, SCHSchedule.class);
		 DBObjectRegistry.getInstance().registerObject(SCHSchedule.TYPE,
		 DBM_OracleDatabase, SCHScheduleValidator.class,
		 SCHScheduleBuilder.class,
		 SCHScheduleLister.class,
		 SCHDDLGenerator.class
				 );
		
		 DBObjectRegistry.getInstance().registerClass(SCHWindow.TYPE, SCHWindow.class);
		 DBObjectRegistry.getInstance().registerObject(SCHWindow.TYPE,
		 DBM_OracleDatabase, SCHWindowValidator.class,
		 SCHWindowBuilder.class,
		 SCHWindowLister.class,
		 SCHDDLGenerator.class
				 );
		
		 // Window groups have their own validator, builder and lister, distinct from the plain
		 // window classes.
		 DBObjectRegistry.getInstance().registerClass(SCHWindowGroup.TYPE, SCHWindowGroup.class);
		 DBObjectRegistry.getInstance().registerObject(SCHWindowGroup.TYPE,
		 DBM_OracleDatabase, SCHWindowGroupValidator.class,
		 SCHWindowGroupBuilder.class,
		 SCHWindowGroupLister.class,
		 SCHDDLGenerator.class
				 );
		 
	}

}
