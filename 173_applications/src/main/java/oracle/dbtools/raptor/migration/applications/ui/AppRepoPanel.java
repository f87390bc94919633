package oracle.dbtools.raptor.migration.applications.ui;

import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.repository.RepositoryManager;
import oracle.dbtools.migration.workbench.core.ui.quickmigrate.QMWizardArb;
import oracle.dbtools.migration.workbench.core.ui.quickmigrate.RepoPageMigration;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.panels.ApplyEvent;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

/**
 * Repository-selection step of the application wizard. It puts the chosen connection name and the
 * truncate choice into the context for the later panels.
 */
public class AppRepoPanel extends RepoPageMigration 
{
    //-------------------------------------------------------------------------
    //                    Fields 
    //-------------------------------------------------------------------------
    public static final String REPOSITORY_CONN = "MIGR_REPOSITORY";
    /**
     * Read by AppProjectPanel as a Boolean and unboxed without a null check, so this panel's
     * onExit has to run first.
     */
    public static final String TRUNCATE_REPOSITORY = "TRUNCATE_REPOSITORY";


	/**
	 * Prepares the panel on entry.
	 * 
	 * @param context 
	 *     The traversable context.
	 */
	public void onEntry(final TraversableContext context) 
	{
		// When a project is already given, the repository step is skipped.
		if (context.get("project") != null) {
			context.getWizardCallbacks().wizardSkipCurrentStep();
			return;
		}
	  // Hide the go-to-summary option
	  _chkGoSummary.setVisible(false);

	  if (!MigrationAddin.isRepositoryOpen()) 
	  {
      // Fills the connection list only when no repository is open yet.
      initPageWithData(context);
	  }

    context.getWizardCallbacks().wizardEnableButtons(true,true,false);
	}
    /**
     * Initializes the page with the current repository connection
     * @param ctx the TraversableContext
     */
    protected void initPageWithData(final TraversableContext ctx) {
		// Reset the connection list.
    	if (connPanel!=null) {
    		connPanel.resetConnections();	
    	}
		String repoConn = MigrationAddin.getRepositoryConnectionName();
		if (repoConn != null && repoConn.trim().length() > 0) {			
			// Preselects the current repository connection when one is set.
			connPanel.setSelectedItem(repoConn);
		}
        hideTruncIfNoRepository(connPanel.getConnectionName());
    }

  public void onExit(final TraversableContext context) throws TraversalException 
  {
		// A skipped step puts nothing into the context, including TRUNCATE_REPOSITORY.
		if (context.get("project") != null) {
			return;
		}
      final String connName = connPanel.getConnectionName();
      
      // direction 1 is forward traversal
      if (context.getDirection() == TraversableContext.FORWARD_TRAVERSAL) { 
          // Validate fields
          if (connName==null||connName.trim().length()==0) {
              throw new TraversalException(QMWizardArb.getString("RepoConnBad"));                
          } 
      }

      // Set context fields
      context.put(REPOSITORY_CONN,connName);
      // Stored on both forward and backward traversal; the connection name is validated only when
      // going forward.
      context.put(TRUNCATE_REPOSITORY,_chkTrunc.isSelected());
      if (connName==null||connName.trim().length()==0) {
          return;
      }
      	
      // Open repository - if connection is valid
      if (MigrationAddin.getDefaultMigrationRepository().equals(connName)) {
          // Open the repo if one exists and we need to open
          if (!MigrationAddin.isRepositoryOpen()) {       
          	// The default repository is opened without first checking that a repository exists on
          	// that connection.
          	MigrationAddin.openRepository(connName);
          }
      } else {
          boolean exists = false;
          try {
              // Any failure while checking counts as no repository, so nothing is opened.
              exists = RepositoryManager.doesRepositoryExist(Connections.getInstance().getConnection(connName));
          } catch (final Exception e) {
          }
          
          if (exists) {
          	MigrationAddin.openRepository(connName);
          }
      }
      
      // Make sure database repository tables exist
      RepositoryManager.findOrCreateRepositoryTables(connName);
  }


	public void commit(final ApplyEvent e) throws TraversalException {
		// nothing to commit
	}

}
