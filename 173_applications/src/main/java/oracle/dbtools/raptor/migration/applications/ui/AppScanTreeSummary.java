/*
 * Final wizard page that shows the gathered choices as a tree and, when the user moves forward,
 * runs the application scan as a background task. onEntry keeps the wizard context in m_ctx and
 * builds the tree from it, and NodeRenderer picks icons by matching node text against resource
 * strings. On forward exit, onExit queues a task whose doWork may purge the repository and settle
 * the project id in the context, then scans files with a ReportEngine listening. When the wizard
 * was opened on a navigator node, that node is refreshed once the task finishes or fails.
 */
package oracle.dbtools.raptor.migration.applications.ui;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.sql.Connection;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.metadata.createRepository.RunRepositoryScripts;
import oracle.dbtools.metadata.persistence.MdProject;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.metadata.persistence.PersistenceUtility;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.navigator.MigrationProjectNavigatorManager;
import oracle.dbtools.migration.workbench.core.navigator.nodes.MigrationProjectsFolderNode;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskListener;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.migration.applications.AppScanArb;
import oracle.dbtools.raptor.migration.applications.report.ReportEngine;
import oracle.dbtools.raptor.migration.applications.report.ReportEngineFactory;
import oracle.dbtools.raptor.migration.applications.scanner.FileProcessor;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.ide.model.Element;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.javatools.icons.OracleIcons;

public class AppScanTreeSummary extends DefaultTraversablePanel {
	private static Logger LOGGER = Logger.getLogger(AppScanTreeSummary.class.getName());
	
	private static final long serialVersionUID = 1L;
	protected JTree summary = new JTree();
    /**
     * Captured in onEntry and read later by the background task, so onEntry must run before
     * onExit.
     */
    private TraversableContext m_ctx; // context

    /**
     * Builds the message from the exception text and its topmost stack frame, for example "boom -
     * pkg.Cls.run(Cls.java:42)", and logs it at WARNING with the full trace attached.
     */
    protected static void log(Throwable th){
		String msg= th.getMessage()+ " - "+th.getStackTrace()[0].toString();
		LOGGER.log(Level.WARNING,msg,th);
	}
    
	public AppScanTreeSummary() {
		super();
		setLayout(new GridBagLayout());

		JScrollPane scroller = new JScrollPane();
		final NodeRenderer renderer = new NodeRenderer();
		summary.setCellRenderer(renderer);
		scroller.setViewportView(summary);
		// The scroller spans a 5 by 5 cell area with weights 1.0 in both directions, so it fills
		// the whole panel.
		this.add(scroller, new GridBagConstraints(0, 0, 5, 5, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}

	/**
	 * Draws String user objects as labels with icons; any other user object is taken to be a
	 * Component and returned as is, so the tree can show embedded widgets.
	 */
	public class NodeRenderer extends DefaultTreeCellRenderer {
		
		private static final long serialVersionUID = 1L;

		public Component getTreeCellRendererComponent(final JTree tree, final Object value,
				final boolean selected, final boolean expanded, final boolean leaf, final int row, final boolean hasFocus) {
			final JLabel result = (JLabel)super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
			// The cast relies on every node coming from a DefaultMutableTreeNode model, which is
			// what SummaryTreeModel is expected to supply.
			final Object userObj = ((DefaultMutableTreeNode)value).getUserObject();
			if (userObj instanceof String){
				result.setText((String)userObj);
				
				// Leaves get a default icon first; the heading checks below replace it when the
				// text matches a resource string.
				if (leaf) {
					result.setIcon(OracleIcons.getIcon("attribute.png"));
				}

				if (result.getText().equals(AppScanArb.get("APPSCAN_SUMMARY_TITLE"))) {
					result.setIcon(OracleIcons.getIcon("application.png"));
				} else if (StringUtils.stripMnemonic(result.getText()).equals(StringUtils.stripMnemonic(AppScanArb.get("APPSCAN_DATABASE_TYPE")))) {
					result.setIcon(OracleIcons.getIcon("database.png"));
				} else if (result.getText().equals(AppScanArb.get("APPSCAN_DETAILS"))) {
					result.setIcon(OracleIcons.getIcon("detail.gif"));
				} else if (result.getText().equals(AppScanArb.get("APPSCAN_ACTIONS"))) {
					result.setIcon(OracleIcons.getIcon("action.png"));
				} else if (StringUtils.stripMnemonic(result.getText()).equals(
						StringUtils.stripMnemonic(AppScanArb.get("APPSCAN_APP_DIR")))) {
					result.setIcon(OracleIcons.getIcon("directorytreeview.png"));
				}
				return result;
			}else
				return (Component)userObj;
		}
	}

    public void onEntry(TraversableContext context) {
        m_ctx = context;
       
        // A fresh model is built on every entry, so the tree reflects values changed on earlier
        // pages after the user goes back.
        SummaryTreeModel templateModel = new SummaryTreeModel(context);
        summary.setModel(templateModel.getTreeModel());        
    }    

    /**
     * Going backward does nothing; going forward only queues the scan task and returns without
     * waiting for it to finish.
     */
    public void onExit(TraversableContext context) throws TraversalException {
       int direction = context.getDirection();
       // 1 = moving forward
       if(direction == 1) {
    	   	  try{
    		   // The connection is the default migration repository, and the "query" is just the
    		   // scanning message shown for the task.
    		   DatabaseQueryTask appProccessing =   new DatabaseQueryTask<Boolean>(AppScanArb.getString("APPSCAN_SCANNING_APPLICATION"), IRaptorTaskRunMode.MODAL_OPTIONAL, false, false) {
  		            public String getConnectionName() {
                   			return MigrationAddin.getDefaultMigrationRepository();
                   		}
				
  		            public String getQuery() {
                   			return AppScanArb.getString("APPSCAN_SCANNING_APPLICATION");
                   		}

						@Override
						protected Boolean doWork() throws TaskException {
							try{
								// A missing node means the wizard was not opened on a navigator
								// node; only then is the repository purged and the project created
								// or chosen. When a node is present, setNode has already stored
								// its project id.
								if(m_ctx.get("nodeToRefresh") == null){
									final String repositoryString = (String) m_ctx.get("MIGR_REPOSITORY");
									//Set up repository
									if ((Boolean) m_ctx.get("TRUNCATE_REPOSITORY")) {
										setMessage(MigrationAddinArb.getString("MIGRATION_TRUNCATE_REPOSITORY_TEXT"));
										
										Connection conn = Connections.getInstance().getConnection(repositoryString);
										RunRepositoryScripts repo = new RunRepositoryScripts(conn);
										// Passing the task's updater lets the purge script report
										// its progress in this task's dialog.
										repo.setUpdater(getRaptorTaskProgressUpdater());
									    repo.setMode(RunRepositoryScripts.PURGE_REPOSITORY);
									    repo.setScript("purgeRepository.sql");
										repo.run();
									} 
									// if project is null then create new
									if(m_ctx.get("project")==null || ((String)m_ctx.get("project")).equals("")){
										if((Boolean)m_ctx.get("NEW_PROJ_MODE")){
											//Create project if in create new project mode
											MdProject project = createProject();
											if (project != null) {
												m_ctx.put("project", String.valueOf(project.getKey().getId()));
											} 
										}else{
											String projName = (String) m_ctx.get("EXISTING_PROJ_ID");
											if (projName != null) {
												m_ctx.put("project", projName);
											} 
										}
									}
									// force refresh of project node which with be showing new node
									SwingUtilities.invokeLater(new Runnable() {
										public void run(){
											 MigrationProjectNavigatorManager.getInstance().refreshElement( MigrationProjectsFolderNode.getInstance());
										}
									});
								}
								//Now its ready to process
								OnlineScannerDetails details = new OnlineScannerDetails(m_ctx);
								FileProcessor processor = new FileProcessor( details );
								ReportEngine reportEngine = ReportEngineFactory.getEngine( details );
	    						// The engine is registered before process so it receives the
	    						// processor's events, and it is detached after the run.
	    						processor.addListener(reportEngine);
								processor.process();		
								// end run
	    						processor.removeListener(reportEngine);
							} catch (Exception e) {
								AppScanTreeSummary.log(e);
								throw new TaskException(e);
							}
	
							// Reports TRUE on success. Scan failures are logged and rethrown, so
							// the task ends as FAILED for them.
							return Boolean.TRUE;
						}
							
				           // Reuses a project with the same name if one exists. Only a newly
				           // created project gets the comments, the output directory and the build
				           // message. A PersistenceException is logged and rethrown.
				           private MdProject createProject() throws Exception {
				                MdProject project=null;

								try{
									final String projectName = (String) m_ctx.get("PROJ_NAME");
									final String projDesc = (String) m_ctx.get("PROJ_DESC");
									final String outputDir = (String) m_ctx.get("PROJ_OUTDIR");		
									PersistenceManager pm =  MigrationAddin.getPersistenceManager();
	
									final PersistenceUtility pu = PersistenceUtility.getInstance(pm);
									try {
										setMessage(MigrationAddinArb.getString("FULLMIGRATION_TOOLTIP_CREATEPROJECT"));
										
										project = pu.getNamedProject(projectName);
										if(project == null){
											project =  new MdProject(projectName);
											project.setComments(projDesc);
											project.save(pm);
											// The output directory is stored against the project
											// name rather than its id.
											setProjectOutputDir(outputDir);
											setMessage(MigrationAddinArb.getString("FULLMIGRATION_TOOLTIP_PROJECTBUILD"));
										}
									} catch (PersistenceException e) {
										AppScanTreeSummary.log(e);
										throw e;
									}
								} catch (Exception e) {
									throw e;
								}
								return project;
				            }//createProject

							// The config key is the project name plus "_outdir": "Sales" gives
							// "Sales_outdir", and a missing name gives "UnknownProject_outdir".
							private void setProjectOutputDir(String outputDir) {				
								String projectName = (String) m_ctx.get("PROJ_NAME");
								if (projectName == null) {
									projectName = "UnknownProject";
								}
	
								MigrationAddin.getMigrationConfig().setStringProperty(projectName + "_outdir", outputDir);
							}
                        } ;

            Element objectToRefresh = (Element)m_ctx.get("nodeToRefresh");
            if(objectToRefresh != null) {
            // The listener is attached before the task is queued, so no status change is missed.
            appProccessing.getDescriptor().addListener(new IRaptorTaskListener() {
        		public void progressChanged(final RaptorTaskEvent ev) {}
        		@Override
        		public void stateChanged(final RaptorTaskEvent ev) {
        			switch (ev.getTaskDescriptor().getStatus()) {
        			      // Both FINISHED and FAILED refresh the node on the event thread; every
        			      // other status falls through to the empty default.
        			      case FINISHED :
        			      case FAILED :
	                          	SwingUtilities.invokeLater(new Runnable() {
	                          		public void run(){
	                          			try{ 
	                          				 MigrationProjectNavigatorManager.getInstance().refreshElement( objectToRefresh ); 
	                          			}catch(Exception e){ AppScanTreeSummary.log(e);}
	                          		}
	                          	});
	        			      default :
	        			    }
	        		 }

					@Override
					public void messageChanged(RaptorTaskEvent ev) {
					}
                });
            }
     		// Errors raised while setting up the task go to ExceptionHandler instead of leaving
     		// onExit.
     		RaptorTaskManager.getInstance().addTask(appProccessing);
           }catch(Exception e){ ExceptionHandler.handleException(e);}
       }
    }

}
