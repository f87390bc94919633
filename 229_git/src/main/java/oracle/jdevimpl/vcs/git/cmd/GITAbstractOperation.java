package oracle.jdevimpl.vcs.git.cmd;

import java.awt.Component;
import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.table.TableCellRenderer;

import oracle.bali.ewt.dialog.DialogHeader;
import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.config.GlobalIgnoreList;
import oracle.ide.dialogs.ProgressBar;
import oracle.ide.model.Locatable;
import oracle.ide.model.Node;
import oracle.ide.model.NodeFactory;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.ide.net.URLFilter;
import oracle.ide.util.IdeUtil;
import oracle.javatools.dialogs.ExceptionDialog;
import oracle.javatools.dialogs.progress.DeterminateProgressMonitor;
import oracle.javatools.dialogs.progress.IndeterminateProgressMonitor;
import oracle.javatools.icons.OracleIcons;
import oracle.jdeveloper.vcs.changelist.ChangeListWindow;
import oracle.jdeveloper.vcs.generic.ActionCommand;
import oracle.jdeveloper.vcs.generic.CommandState;
import oracle.jdeveloper.vcs.generic.VCSProfile;
import oracle.jdeveloper.vcs.spi.VCSCancelException;
import oracle.jdeveloper.vcs.spi.VCSCancellable;
import oracle.jdeveloper.vcs.spi.VCSCommandStyle;
import oracle.jdeveloper.vcs.spi.VCSControlCache;
import oracle.jdeveloper.vcs.spi.VCSDialogCommitter;
import oracle.jdeveloper.vcs.spi.VCSDirectoryInvokable;
import oracle.jdeveloper.vcs.spi.VCSDirectoryInvokableState;
import oracle.jdeveloper.vcs.spi.VCSException;
import oracle.jdeveloper.vcs.spi.VCSOptionsCustomizer;
import oracle.jdeveloper.vcs.util.VCSBufferUtils;
import oracle.jdeveloper.vcs.util.VCSComponents;
import oracle.jdeveloper.vcs.util.VCSContextUtils;
import oracle.jdeveloper.vcs.util.VCSDialogRunner;
import oracle.jdeveloper.vcs.util.VCSModelUtils;
import oracle.jdeveloper.vcs.util.VCSURLFilters;
import oracle.jdeveloper.vcs.util.VCSWindowUtils;
import oracle.jdevimpl.vcs.git.GITClientAdaptor;
import oracle.jdevimpl.vcs.git.GITCommandProgressMonitor;
import oracle.jdevimpl.vcs.git.GITNavURLFileSystemHelper;
import oracle.jdevimpl.vcs.git.GITOverlayItemProducer;
import oracle.jdevimpl.vcs.git.GITProcessException;
import oracle.jdevimpl.vcs.git.GITProfile;
import oracle.jdevimpl.vcs.git.GITUtil;
import oracle.jdevimpl.vcs.git.nav.GITRemote;
import oracle.jdevimpl.vcs.git.res.Resource;

import org.netbeans.libs.git.GitBranch;
import org.netbeans.libs.git.GitClient;
import org.netbeans.libs.git.GitException;
import org.netbeans.libs.git.GitStatus;

/**
 * Base for Git commands that run through an operation dialog or silently. It collects processed
 * URLs on the command state and refreshes caches, overlays and buffers for them after the command.
 */
public abstract class GITAbstractOperation
  extends ActionCommand
{  
  public static final String COMMIT_NOT_STAGE = "commit-not-staged";
  public static final String USER_DETAILS = "user-details";
  public static final String COMMIT_AUTHOR = "commit-author";
  public static final String COMMIT_COMMITER = "commit-commiter";
  public static final String REM_AUTHORS = "remember-authors";
  public static final String REM_COMMITERS = "remember-commiters";
 
  protected static final String PROPERTY_STRUCTURE_CHANGED = "git.structure-changed";
  
  protected static final String PROPERTY_LABEL_CHANGE = "Git.label-change";

  protected GITAbstractOperation(String commandId) { 
    super(commandId);
  }
  
  protected GITAbstractOperation(String commandId, VCSCommandStyle style) {
    super(commandId);
    initializeCommandStyle(style);
  }
  
  protected GITAbstractOperation(String commandId, int type, VCSCommandStyle style) {
    super(commandId, type);
    initializeCommandStyle(style);
  }
  
  protected GITAbstractOperation(String commandId, int type, String name, VCSCommandStyle style) {
    super(commandId, type, name);
    initializeCommandStyle(style);
  }

  /**
   * Runs the command's directory invokable with a progress monitor created
   * for the given parent component.
   * 
   * @param profile the profile to use
   * @param commandState the state of the command
   * @param parentUi the parent component for the progress monitor
   * @param options the options to use
   * @return the result of running the invokable
   * @throws Exception if an error occurs
   */
  protected boolean invokeCommandImpl(VCSProfile profile, CommandState commandState, Component parentUi, Map options) throws Exception {
    //the invokable does the work
    VCSDirectoryInvokable invokable = createDirectoryInvokable(profile, commandState, options);
    
    //create a progress monitor
    invokable.setProgressMonitor(createProgressMonitor(parentUi));
    
    // now we can start the invokable
    return invokable.runInvokable();
  }
  
  /**
   * Runs the command's directory invokable without a progress monitor.
   * 
   * @param profile the profile to use
   * @param commandState the state of the command
   * @param options the options to use
   * @return the result of running the invokable
   * @throws Exception if an error occurs
   */    
  protected boolean invokeCommandSilentlyImpl(VCSProfile profile, CommandState commandState, Map options) throws Exception
  {
    VCSDirectoryInvokable invokable = createDirectoryInvokable(profile, commandState, options);
    return invokable.runInvokable();
  }
  
  /**
   * Creates a directory invokable for the specified operation parameters.
   * <p>
   * @param profile the profile to use
   * @param commandState the state of the command
   * @param options the options to use
   */
  protected VCSDirectoryInvokable createDirectoryInvokable(VCSProfile profile, CommandState commandState, Map options) {
    // Subclasses that use invokeCommandImpl must override this, since the null default fails when
    // its progress monitor is set.
    return null;
  }
  
  /**
   * Creates a progress monitor for the specified parent component.
   */
  protected DeterminateProgressMonitor createProgressMonitor(Component parent)
  {
    return null;
  }


  /**
   * Invokes the command through an operation dialog; the command itself
   * is run when the dialog is committed.
   * 
   * @param profile the profile to use
   * @param commandState the state of the command
   * @return the result of running the dialog
   * @throws Exception
   */
  protected boolean invokeCommand(final VCSProfile profile, final CommandState commandState)
    throws Exception
  {
    // create and initialize the options customizer
    Collection<Locatable> nodes = Arrays.asList(commandState.getLocatables());
    // The customizer's options are set up before the dialog is built, so the dialog shows them
    // from the start.
    VCSOptionsCustomizer customizer = createOptionsCustomizer(nodes);
    setCommandSpecificCustomizerOptions(profile, customizer);
    
    // create the dialog
    final JEWTDialog dialog = createOperationDialog(nodes, customizer, commandState);
    
    // add the dialog committer
    dialog.addVetoableChangeListener(
      new VCSDialogCommitter(customizer)
      {       
        // Runs when the dialog is committed. The dialog is the progress monitor's parent, so
        // progress shows over the dialog.
        protected boolean doCommitOperation(Map options)
          throws Exception
        {
          // Run the client command
          return invokeCommandImpl(profile, commandState, dialog, options);
        }
      });
    //run the dialog
    return VCSDialogRunner.runDialog(dialog);
  }
  
  /**
   * Creates an operation dialog for a list of nodes.
   * @param nodes a list of nodes to display
   * @param customizer the customizer to use for options display/retrieval
   * @param commandState the state of the command
   * @return the operation dialog
   */
  protected JEWTDialog createOperationDialogImpl(Collection nodes,
      VCSOptionsCustomizer customizer,
      CommandState commandState)
  {
    JEWTDialog dialog = VCSComponents.createOperationDialog(
        VCSWindowUtils.getCurrentWindow(),
        getDialogTitle(),
        null,
        VCSComponents.createFileListerComponent(nodes, createFileListerRenderer()),
        customizer != null ? customizer.getComponent() : null,
        getHelpTopicId(),
        customizer != null ? customizer.getInitialFocusComponent() : null);
    return dialog;
  }
  
  /**
   * Creates an operation dialog for a list of nodes, with a header showing
   * the dialog hint if there is one.
   * @param nodes a list of nodes to display
   * @param customizer the customizer to use for options display/retrieval
   * @param commandState the state of the command
   * @return the operation dialog
   */
  protected JEWTDialog createOperationDialog(Collection nodes,
      VCSOptionsCustomizer customizer,
      CommandState commandState)
  {
    String hint = getDialogHint();
    JEWTDialog dialog = createOperationDialogImpl(nodes, customizer, commandState);
    // check if there is a dialog hint message and create the header
    if(hint != null && !hint.isEmpty())
    {
      DialogHeader header = new DialogHeader();
      header.setHeaderDescription(hint);
      dialog.setDialogHeader(header);
    }
    return dialog;
  }
  
  /**
   * Return a table cell renderer for the file lister component
   * @return the cell renderer
   */
  protected TableCellRenderer createFileListerRenderer()
  {
    return null;
  }
  
  /**
   * Return the cached nodes below the operands for the
   * recursive context menu.
   * 
   * @return the cached nodes
   * @throws Exception
   */
  protected Node[] getCachedNodesForRecursiveContext() throws Exception
  {
    // Picks cached nodes lying under any operand URL, so the recursive menu covers files inside
    // selected folders.
    Collection filteredObjects = VCSModelUtils.convertNodesToURLs(getOperands(getProfile()));
    URLFilter ignoreFilter = VCSURLFilters.createBaseURLContentsFilter(filteredObjects);
    return VCSModelUtils.findCachedNodes(ignoreFilter);
  }
  
  /**
   * Closes open nodes whose file no longer exists, e.g. after a checkout or reset deleted it.
   * Every element must be a Node or the cast fails.
   */
  protected void closeMissingNodes(Object[] nodes) throws IOException {
    for (int i = 0; i < nodes.length; i++) {
      Node node = (Node)nodes[i];
      URL url = VCSModelUtils.getLocatableURL(node);
      if (url != null && !URLFileSystem.exists(url) && node.isOpen()) {
        node.close();
      }
    }
  }

  /**
   * Returns the operands taken from the change list of the change list
   * window, filtered by the action.
   */
  protected final Locatable[] getChangeListWindowOperands() throws Exception {
    // compute actual context here
    Context context = Context.newIdeContext();
    // Builds a fresh context from the change list window's current change list, so the action's
    // filter sees those elements rather than the IDE selection. This only works when the current
    // view is a ChangeListWindow.
    context.setSelection(((ChangeListWindow)(Object)getContext().getView()).
        getContextChangeList().
        getElements());
    Collection filtered = getActionInfo().getFilteredSelection(context);
    return VCSModelUtils.findOrCreateNodes(VCSModelUtils.convertNodesToURLs(filtered));
  }
  
  /**
   * This saves any unsaved (dirty) documents for the given locatables,
   * showing an error dialog if saving fails.
   * 
   * @param locatables the ide models to check and save if dirty
   * @return 0 if all were saved, 1 if some were not saved, -1 if saving failed
   */
  protected int saveDirtyNodesUI(Locatable[] locatables) throws Exception
  {
    try
    {
      return saveDirtyNodes(locatables) ? 0 : 1;
    }
    catch(IOException ioe)
    {
      // display a UI error
      ExceptionDialog.showExceptionDialog(VCSWindowUtils.getCurrentWindow(), ioe, IdeUtil.getProgramName(),
          ioe.getMessage(), null);
      return -1;
    }
  }
  
  protected void setProcessedUrls(CommandState command, URL[]urls)
  {
    // Adds to the shared list kept on the command state, so URLs from several calls build up and
    // postInvoke sees them all.
    Collection<URL> cl = getProcessedUrlsNotifier(command);
    for(URL url : urls)
      cl.add(url);
  }
  
  protected Collection<URL> getProcessedUrlsNotifier(CommandState commandState)
  {
    // The list is created lazily and stored back on the command state, so every later call gets
    // the same instance.
    String PROPERTY_PROCESSED = "git.processed.urls";
    Collection<URL> cl = (Collection<URL>) commandState.getProperty( PROPERTY_PROCESSED);
    if ( cl == null) {
      cl = new ArrayList<URL>();
      commandState.setProperty(PROPERTY_PROCESSED, cl);
    }
    return cl;
  }
  
  @Override
  protected void postInvoke(VCSProfile profile,
                            CommandState commandState)
    throws Exception {
    if (commandState == null)
      return;
    Collection<URL> processed = getProcessedUrlsNotifier(commandState);
        
    // With nothing processed, only the base post-processing runs. Caches, buffers and structure
    // events are left alone.
    if(processed.isEmpty())
    {
      super.postInvoke(profile, commandState);
      return;
    }

    final URL[] urls = processed.toArray(new URL[processed.size()]);
    profile.getPolicyStatusCache().clear(urls);
     
    // URLs whose label changed also get their overlay version info cleared, on top of the status
    // cache.
    Collection<URL> lblUrl = (Collection<URL>) commandState.getProperty(PROPERTY_LABEL_CHANGE);
    if ( lblUrl != null) {
      URL[] lUrls = lblUrl.toArray(new URL[lblUrl.size()]);
      profile.getPolicyStatusCache().clear(lUrls);
      // special clearing 
      GITOverlayItemProducer.clearVersion(lUrls);
    }
    if(processed.size() > 0)
    {
      // add a runnable at the end of the event queue
      EventQueue.invokeLater(
        new Runnable()
        {
          public void run()
          {
            // Reload buffers for the files in the timestamp map of the commandState
            VCSBufferUtils.reloadBuffers(commandState.getTimestampMap());
          }
        });
    }
    // fire structure changed event
    @SuppressWarnings("unchecked")
    Collection<URL> eventUrls = (Collection<URL>)commandState.getProperty(PROPERTY_STRUCTURE_CHANGED);
    if(eventUrls != null && !eventUrls.isEmpty())
      fireFileStructureChanged(eventUrls.toArray(new URL[]{}));    
    // Always fired when something was processed, so control-state views refresh for this profile.
    VCSControlCache.getInstance().fireControlStateChanged(profile.getID());
  }
  
  
  /** A selection in no work tree is reported by getOperands, not passed over. */
  @Override
  protected boolean locatablesValid(VCSProfile profile) {
    return true;
  }

  @Override
  protected Locatable[] getOperands(VCSProfile profile) throws Exception {
    return inWorkTree(super.getOperands(profile));
  }

  /** The operands; none (a selection in no work tree) is said as the pull and push wizards say it. */
  protected static Locatable[] inWorkTree(Locatable[] operands) throws VCSException {
    if (operands.length == 0) {
      throw new VCSException(Resource.get("GIT_REPOS_NOT_DETERMINE"), (Throwable) null);
    }
    return operands;
  }

  /**
   * Swaps the operands for one folder node at the Git root containing the first operand. If there
   * are no operands, the empty array is returned.
   */
  protected Locatable[] getRootOperand(VCSProfile profile) throws Exception {
    
    Locatable[] loc = super.getOperands(profile);
    if ( loc.length > 0 ) {
      URL root = GITUtil.getRootContaining(loc[0].getURL());
      Node node = new  Node(root) {
        @Override
        public Icon getIcon() {
          return OracleIcons.getIcon("folder.png");
        }  
      };
      return new Locatable[] {node};
    }
    return loc;
  }

  /**
   * Without operands, the URL comes from the context node, mapped from navigator form, or from the
   * workspace. A GITRemote node's URL is returned as is, without resolving a repository root.
   */
  protected URL getGitClientRoot(VCSProfile profile) throws Exception {
    
    Locatable[] locatables =  super.getOperands(profile);
    URL url;
    if (locatables.length == 0)
      if (getContext().getNode() != null) {
        url = GITNavURLFileSystemHelper.fromNavigatorURL(getContext().getNode().getURL());
        if (getContext().getNode() instanceof GITRemote) {
          return url;
        }
      } else {
        url = getContext().getWorkspace().getURL();
      }
    else
      url = locatables[0].getURL();
      
    URL root = GITUtil.getRootContaining(url);
    return root;
  }
  
  protected String getCurrentBranch(URL url) throws GITProcessException {
    GitClient client = null;
    try {
      client = GITClientAdaptor.getClient(url);
      GITCommandProgressMonitor monitor  = new GITCommandProgressMonitor("branches");
      monitor.setLog(false);
      // Errors reported through the monitor do not throw, so they are checked right after the
      // call.
      Map<String, GitBranch> branches = client.getBranches(false, monitor);
      if ( monitor.getError() != null )
        throw new GITProcessException(Resource.get("PROCESS_EXCEPTION_CURRENT_BRANCH_ERROR"), monitor.getError()); // No I18N
      GitBranch activeBranch = GITUtil.getActiveBranch(branches);
      // A detached HEAD shows as "(no branch)", so it gives null just as having no active branch
      // does.
      if (activeBranch != null && !activeBranch.getName().equals("(no branch)")) // No i18N
        return activeBranch.getName();
    } catch (GitException e) {
      GITProfile.getQualifiedLogger(GITAbstractOperation.class.getName()).warning(e.getMessage());
      throw new GITProcessException(Resource.get("PROCESS_EXCEPTION_CURRENT_BRANCH_ERROR"), e.getMessage()); // No I18N
    } finally {
      // The client is always released, including on error.
      if (client != null) {
        client.release();
      }
    }
    return null;
  }

  protected Collection<Locatable> findFolders(VCSProfile profile){
    Locatable[] loctable = VCSContextUtils.getContextLocatables(context, profile.getURLFilter("oracle.jdeveloper.vcs.filters.url.DEFAULT"));
    Collection<Locatable> locs = new ArrayList<Locatable>();
    for (Locatable loc: loctable) {
      if ( URLFileSystem.isDirectoryPath(loc.getURL())){
        locs.add(loc);
      }
    }
    return locs;
  }

  /**
   * Status is fetched using the first root's repository client for all the given roots. Each
   * returned file is kept when the status filter accepts it. If the filter asks for global ignore,
   * files the ignore filter accepts are left out too.
   */
  protected Collection<Locatable> getFilteredCollection(URL[] root, GITStatusFilter filter, VCSCancellable cancel ) throws Exception
  {
    Collection<Locatable> locatables = new ArrayList<Locatable>();
    
    GitClient client = null;
    try {
      client = GITClientAdaptor.getClient(root[0]);
      Collection<File> files = GITUtil.convertURLToFile(root);
      GITCommandProgressMonitor monitor = new GITCommandProgressMonitor("status") ;
      monitor.setCancellable(cancel);
      monitor.setLog(false);
      Map<File, GitStatus> stats = client.getStatus(files.toArray(new File[]{}), monitor);
      
      Iterator<File> it = stats.keySet().iterator();
      while (it.hasNext()){
        File f = it.next();
        GitStatus stat = stats.get(f);
        URL url = URLFactory.newFileURL(f);
        // Apply the ignore filter only when the status filter asks for it
        if ( filter.useGlobalIgnore() && filter.accept(stat) && !getIgnoreFilter().accept(url)){                   
          locatables.add((Locatable)NodeFactory.findOrCreate(url));
        } else if ( !filter.useGlobalIgnore() && filter.accept(stat)){           
          locatables.add((Locatable)NodeFactory.findOrCreate(url));
        }
      }
      return locatables;
    } finally {
      if (client != null) {
        client.release();
      }
    }    
  }
  
  protected void updateProgress(IndeterminateProgressMonitor progress, String msg) {
    if (progress != null) {
      progress.getPanel().setNote(msg);
    }
  }
  
  protected void getFilteredCollectionWithProgress(final Collection<Locatable> locs,
                                                   Collection<Locatable>locurls,
                                                   final GITStatusFilter filter,
                                                   String title,
                                                   String msg) throws Exception{
    Collection<URL> urls = new ArrayList<URL>();
    for (Locatable loc:locurls){
      urls.add(loc.getURL());
    }
    getFilteredCollectionWithProgress(locs,urls.toArray(new URL[]{}), filter, title, msg );
  }
  
  protected void getFilteredCollectionWithProgress(final Collection<Locatable> locs, 
                                                   final URL[] urls,
                                                   final GITStatusFilter filter,
                                                   String title,
                                                   String msg) throws Exception{
    // Runs the status scan under a cancellable progress bar. A cancel in the bar reaches the Git
    // monitor through the cancellable.
    GITRunnable run = new GITRunnable(){
      public void runImpl() throws Exception {
        locs.addAll(getFilteredCollection(urls, filter, getCancellable()));
      }
    };
    final ProgressBar progress = new ProgressBar(Ide.getMainWindow(), title, run, true);
    VCSCancellable cancellable = new VCSCancellable(){
      public boolean isCancelled() {
        return progress.hasUserCancelled();
      }
    };
    progress.setCancelable(true);
    run.setProgress(progress);
    run.setCancellable(cancellable);
    // start blocks until the runnable finishes. An exception thrown inside it is then rethrown
    // here.
    progress.start(msg,"",500);
    if (run.hasException())
        throw run.getException();
    if (progress.hasUserCancelled()){
      // Results gathered before the user cancelled are dropped, so callers never see a partial
      // list.
      locs.clear();
      throw new VCSCancelException();
    }      
  }
  
  protected int saveNodesIfDirty(Locatable[] locatables) throws Exception {
    
    try
    {
      return saveDirtyNodes(locatables) ? 0 : 1;
    }
    catch(IOException ioe)
    {
      // display a UI error
      ExceptionDialog.showExceptionDialog(VCSWindowUtils.getCurrentWindow(), ioe, IdeUtil.getProgramName(),
          ioe.getMessage(), null);
      return -1;
    }
  }
  
    /**
     * Returns true when there is no node for the URL, since there is nothing to save. Otherwise it
     * returns true only if every save succeeded.
     */
    protected boolean saveURL(URL ignoreURL) throws Exception {
        Node node = NodeFactory.find(ignoreURL);
        if (node != null){
            Locatable save[] = {node};            
            int ret  = saveNodesIfDirty(save);
            if ( ret == 0) return true;
            else return false;
        }
      return true;
    }

  private URLFilter _ignoreFilter = null;
  private URLFilter getIgnoreFilter()
  {
    if(_ignoreFilter == null)
    {
      _ignoreFilter = new IgnoreFilter();
    }
    return _ignoreFilter;
  }
  
  private class IgnoreFilter implements URLFilter
  {    
    /**
     * Accepting here means ignoring the URL. Besides the global list, .class files and anything
     * under /classes/ are ignored unless the system property git-candidate-include-class is set.
     */
    public boolean accept(URL url) {    
      if(GlobalIgnoreList.isGloballyIgnored(url))
        return true;

      String value = System.getProperty("git-candidate-include-class");
      if ( value == null) {
        if ( URLFileSystem.hasSuffix(url, ".class") || url.getPath().contains("/classes/"))
          return true;
      }      
      return false;
    }  
  }

  /*
	 *  Get files whose status against HEAD is not normal. Globally ignored files are filtered out
	 */
	protected Collection<URL> getModifiedFiles(GITCommandProgressMonitor monitor, GitClient client, URL root) throws GitException {
		Map<File,GitStatus> status = client.getStatus(new File[]{new File(root.getPath())}, monitor);
    Collection<URL> updated = new HashSet<URL>();
		for (File file : status.keySet()) {
      GitStatus gStat = status.get(file);
      // Only the HEAD-to-working-tree status counts. A HashSet keeps each URL once.
      if((!gStat.getStatusHeadWC().equals(GitStatus.Status.STATUS_NORMAL)) && !GlobalIgnoreList.isGloballyIgnored(URLFactory.newFileURL(file))){
          updated.add(URLFactory.newFileURL(file));
      }
		}
    return updated;
	}
  
  protected abstract class DirectoryInvokable extends VCSDirectoryInvokable
  {
    DirectoryInvokable(VCSDirectoryInvokableState state)
    {
      // The invokable state is passed on with 10 and false to the base invokable.
      super(state, 10, false);
    }
  }
}
