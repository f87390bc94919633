/*
 * Shows the commit log of a git repository in a dockable window, with a toolbar popup for choosing
 * the branch or tag whose history is listed and a detail pane of the files each commit changed.
 * The repository root lives in a static field that is reset when the active project moves to
 * another repository. A refresh then loads branches, tags and a limited number of log entries on a
 * SwingWorker thread, and hands the Swing updates back as a Runnable run on the event thread.
 * Closing the branch/tag popup reloads only the log for the new selection. Commit messages are
 * matched against registered history link providers to offer a hyperlink action.
 */
package oracle.jdevimpl.vcs.git.commithistory;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ide.extension.ElementName;
import javax.ide.extension.ExtensionRegistry;
import javax.ide.util.MetaClass;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableRowSorter;

import oracle.bali.ewt.util.StringUtils;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.IdeConstants;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.Toolbar;
import oracle.ide.help.HelpInfo;
import oracle.ide.model.Observer;
import oracle.ide.model.Project;
import oracle.ide.model.UpdateMessage;
import oracle.ide.net.URLFileSystem;
import oracle.ide.util.ResourceUtils;
import oracle.ideri.util.Product;
import oracle.javatools.icons.OracleIcons;
import oracle.javatools.ui.PopupButton;
import oracle.javatools.ui.search.SearchEvent;
import oracle.javatools.ui.search.SearchField;
import oracle.javatools.ui.search.SearchListener;
import oracle.javatools.ui.table.GenericTable;
import oracle.javatools.util.DateComparator;
import oracle.javatools.util.ImageIconCache;
import oracle.javatools.util.Pair;
import oracle.jdeveloper.vcs.commithistory.CommitCancel;
import oracle.jdeveloper.vcs.commithistory.CommitHistoryDetail;
import oracle.jdeveloper.vcs.commithistory.CommitHistoryItem;
import oracle.jdeveloper.vcs.commithistory.CommitHistoryTableModel;
import oracle.jdeveloper.vcs.commithistory.CommitVersionDockableWindow;
import oracle.jdeveloper.vcs.spi.VCSException;
import oracle.jdeveloper.vcs.spi.VCSMenuConstants;
import oracle.jdeveloper.vcs.vop.DisplayProperty;
import oracle.jdevimpl.vcs.git.GITClientAdaptor;
import oracle.jdevimpl.vcs.git.GITCommandProgressMonitor;
import oracle.jdevimpl.vcs.git.GITCommitHistoryHook;
import oracle.jdevimpl.vcs.git.GITHistoryLink;
import oracle.jdevimpl.vcs.git.GITProcessException;
import oracle.jdevimpl.vcs.git.GITProfile;
import oracle.jdevimpl.vcs.git.GITUtil;
import oracle.jdevimpl.vcs.git.res.Resource;
import oracle.jdevimpl.vcs.vop.ClientDisplayProperty;

import org.netbeans.libs.git.GitBranch;
import org.netbeans.libs.git.GitClient;
import org.netbeans.libs.git.GitException;
import org.netbeans.libs.git.GitRevisionInfo;
import org.netbeans.libs.git.GitTag;
import org.netbeans.libs.git.SearchCriteria;

/**
 * Docable window that contains all the Git commit versions, plus the details
 * for each commit version.
 *
 */
public class GITCommitVersionDockableWindow extends CommitVersionDockableWindow {

	/**
	 * Help topic returned by getHelpInfo.
	 */
	private static HelpInfo F1_HELP_ID =
		new HelpInfo("f1_git_commit_history_html");

	/**
	 * Type of branch or tag selection.
	 */
	private enum DataType {BRANCH, TAG}

	/**
	 * History Link
	 */
	private static String HISTORYLINK = "HistoryLink";

	/**
	 * Used to store the selected git repository in the context.
	 */
	public static final String COMMIT_GIT_ROOT = "commit-git-root";

	/**
	 * Used to store the selected branch in the context.
	 */
	public static final String COMMIT_GIT_BRANCH_NAME = "commit-git-branch-name";

	/**
	 * Used to store the selected tag in the context.
	 */
	public static final String COMMIT_GIT_TAG_NAME = "commit-git-tag-name";

	/**
	 * Key returned by getSettingsKey, under which the base class keeps the table settings.
	 */
	private static final String HISTORY_TABLE_SETTINGS = "history-settings";
	/**
	 * A map that stores the edit type of a given FileInfo Status.
	 */
	private static Map<GitRevisionInfo.GitFileInfo.Status, String> _editType = new HashMap<>();

	/**
	 * Root of the repository being shown, shared by every instance. Compound read-and-update steps
	 * on it hold the class lock, both in the project observer and in getGitClient.
	 */
	private static volatile URL _gitRoot;

	/**
	 * True while a refresh repopulates the branch and tag tables, so valueChanged ignores the
	 * selection events this causes.
	 */
	private boolean _branchTagBusy = false;

	/**
	 * Created on first use by getBranchTag.
	 */
	private BranchTagComponent _branchTagUI;

	/**
	 * One action reused for every history link; getLinkTextFromMessage updates its name and
	 * provider each time a message matches.
	 */
	private Action _linkAction;

	/**
	 * Create a new CommitVersionDockableWindow.
	 * @param viewId Identifier of the docked window implementation
	 */
	public GITCommitVersionDockableWindow(String viewId) {
		super(viewId);

		// initialize edit types
		_editType.put(GitRevisionInfo.GitFileInfo.Status.ADDED, Resource.get("FILE_EDIT_ADD"));
		// The map is static, so every construction puts these same status keys again; repeated
		// puts only overwrite the existing labels used by getCommitVersionDetail.
		_editType.put(GitRevisionInfo.GitFileInfo.Status.COPIED, Resource.get("FILE_EDIT_COPIED"));
		_editType.put(GitRevisionInfo.GitFileInfo.Status.MODIFIED, Resource.get("FILE_EDIT_MODIFIED"));
		_editType.put(GitRevisionInfo.GitFileInfo.Status.REMOVED, Resource.get("FILE_EDIT_REMOVED"));
		_editType.put(GitRevisionInfo.GitFileInfo.Status.RENAMED, Resource.get("FILE_EDIT_RENAMED"));
		_editType.put(GitRevisionInfo.GitFileInfo.Status.UNKNOWN, Resource.get("FILE_EDIT_UNKNOWN"));

		// Watches the IDE for active project changes. When the new project belongs to another git
		// repository, the old branch, tag and path state is dropped and the history is reloaded
		// for the new root.
		Ide.getSystem()
		   .attach(new Observer() {
				@Override
				public void update(Object observed, UpdateMessage change) {
					// No history tracking is done when the ide.vcs.noapplications system property
					// is true, or in the Raptor product.
					if (Boolean.getBoolean("ide.vcs.noapplications") || Product.isRaptor()) {
						return;
					} else if (change.getMessageID() == IdeConstants.ACTIVE_PROJECT_CHANGED) {
						// The first modified object of this message is taken as the newly active
						// project.
						Project prj = (Project)change.getModifyObjects().get(0);
						if (prj == null) {
							return;
						}
						// A null root means the project is not under git; the current history is
						// then kept as it is.
						URL root = GITUtil.getGitClientRoot(prj);

						// Only a change to a different repository triggers a reload, so switching
						// between projects of the same repository keeps the user's branch or tag
						// selection.
						if (root != null && !URLFileSystem.equals(_gitRoot, root)) {
							// clear sets the root to null before it is replaced; holding the class
							// lock keeps getGitClient, which also locks the class, from seeing
							// that gap.
							synchronized (GITCommitVersionDockableWindow.class) {
								clear();
								_gitRoot = root;
							}
							// refresh runs outside the lock because it only shows progress and
							// starts a background worker.
							refresh();
						}
					}
				}
			});

		setType(32);
	}

	@Override
	public HelpInfo getHelpInfo() {
		return F1_HELP_ID;
	}

	@Override
	public String getTitleName() {
		return Resource.get("COMMIT_HISTORY_TAB_NAME");
	}

	/**
	 * Retrieves the context holding the current repository, branch, tab, etc.
	 * @param eo
	 * @return IDE context
	 */
	@Override
	public final Context getContext(EventObject eo) {
		// Adds the repository root and the chosen branch or tag name to the base context, so that
		// whoever handles this context can read them under the COMMIT_GIT_* keys.
		Context context = super.getContext(eo);
		context.setProperty(COMMIT_GIT_ROOT, _gitRoot);
		DataItem item = getBranchTag().getSelectItem();
		if (item != null) {
			// Only one of the two name keys is set: the branch key for a branch selection and the
			// tag key otherwise. With no selection, neither key is set.
			if (item.getType() == DataType.BRANCH) {
				context.setProperty(COMMIT_GIT_BRANCH_NAME, item != null ? item.getName() : null);
			} else {
				context.setProperty(COMMIT_GIT_TAG_NAME, item != null ? item.getName() : null);
			}
		}
		return context;
	}

	@Override
	protected String getSettingsKey() {
		return HISTORY_TABLE_SETTINGS;
	}

	@Override
	protected String getThobberLabel() {
		return Resource.get("COMMIT_HISTORY_PROGRESS");
	}

	@Override
	protected Toolbar getToolbarImpl() {
		Toolbar toolbar = new Toolbar();
		toolbar.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		// Toolbar order: the branch/tag popup button, a local action, then the path check box from
		// the base class, with separators between them.
		toolbar.add(getBranchTag().getUIButton());

		toolbar.addSeparator();

		toolbar.add(getLocalAction(51));

		toolbar.addSeparator();

		toolbar.add(getPathCheckBox());

		return toolbar;
	}

	@Override
	protected Controller createController() {
		return new GITCommitVersionController();
	}

	@Override
	protected ContextMenuListener getContextMenuListener() {
		return new GITCommitVersionMenuListener();
	}

	@Override
	protected void setSelectedCommitId(String commitId) {
		// Column 0 of the commit model holds the full revision id, as built in getCommitLog.
		int selected = getCommitTable().getSelectedRowInModel();
		if (selected < 0) {
			// nothing selected
			setCommitSelection(commitId);
		} else {
			// something selected: check
			String revId = (String)getCommitTable().getModel().getValueAt(selected, 0);
			// Re-selecting the row that is already selected is skipped, because setCommitSelection
			// clears the selection and resets the detail pane.
			if (!revId.equals(commitId)) {
				// not currently selected
				setCommitSelection(commitId);
			}
		}
	}

	@Override
	protected CommitHistoryDetail getCommitVersionDetail(final Object userObject, CommitCancel cancel)
		throws VCSException {
		// Any other kind of user object yields null, leaving no detail.
		if (userObject instanceof GitRevisionInfo) {
			Map<String, Pair<Integer, Integer>> contentChanges = null;
			CommitHistoryDetail detail = new CommitHistoryDetail();
			GitRevisionInfo info = (GitRevisionInfo)userObject;
			detail.setRevId(info.getRevision());
			detail.setMessage(info.getFullMessage());
			// A commit with more than one parent is a merge. getCommitFileDetails returns an empty
			// map for it, so every file then gets blank line counts.
			boolean merge = info.getParents().length > 1;
			try {
				Map<File, GitRevisionInfo.GitFileInfo> files = info.getModifiedFiles();
				for (Iterator<File> it = files.keySet().iterator(); it.hasNext(); ) {
					File file = it.next();
					GitRevisionInfo.GitFileInfo fInfo = files.get(file);
					// The exported patch covers the whole commit, so the line-count map is built
					// once, on the first file, and reused for the rest. The file argument only
					// serves to find the repository client.
					if (contentChanges == null) {
						contentChanges =
								getCommitFileDetails(file, info.getRevision(), merge);
					}
					GitRevisionInfo.GitFileInfo revInfo = files.get(file);
					// Counts are looked up by the file's path relative to the repository.
					Pair<Integer, Integer> noLinesChanges = contentChanges.get(fInfo.getRelativePath());
					if (noLinesChanges == null) {
						// no information found - newly added/deleted 0 lines?
						detail.addFile(revInfo.getRelativePath(), _editType.get(revInfo.getStatus()),
									   "", "");
						continue;
					} else {
						// Zero counts show as blank rather than as +0 or -0. For example, a pair
						// of (3, 0) becomes +3 and an empty deletion string.
						String add = "";
						if (noLinesChanges.getFirst() > 0) {
							add = "+" + noLinesChanges.getFirst().toString();
						}
						String del = "";
						if (noLinesChanges.getSecond() > 0) {
							del = "-" + noLinesChanges.getSecond().toString();
						}
						detail.addFile(revInfo.getRelativePath(), _editType.get(revInfo.getStatus()),
									   add, del);
					}
				}
				return detail;
			} catch (Exception e) {
				// Any failure, including one from the export, is logged and rethrown as a
				// GITProcessException naming the revision.
				GITProfile.getQualifiedLogger(GITCommitVersionDockableWindow.class.getName())
					.log(Level.WARNING, e.getMessage());
				throw new GITProcessException(Resource.format("COMMIT_HISTORY_FAIL_FAILS", info.getRevision()),
											  e);
			}
		}
		return null;
	}

	@Override
	protected void createLocalActions() {
		// Registers three actions for the commit table: compare, create tag and export. Each is
		// bound by command id, with its class loaded lazily through the git extension's class
		// loader, and this window's controller is added to each.
		int mnemonic =
			StringUtils.getMnemonicKeyCode(Resource.get("MENU_COMMIT_VERSION_COMPARE"));
		IdeAction action =
			IdeAction.findOrCreate(Ide.findOrCreateCmdID(GITCommitVersionCompare.COMMAND_ID),
								   new MetaClass(ExtensionRegistry.getExtensionRegistry().getClassLoader("oracle.jdeveloper.git"),
												 GITCommitVersionCompare.COMMAND_ID),
								   Resource.get("MENU_COMMIT_VERSION_COMPARE"), VCSMenuConstants.ACTION_CATEGORY_VERSIONING,
								   mnemonic, null, null, true);
		action.addController(getController());

		mnemonic =
				StringUtils.getMnemonicKeyCode(Resource.get("MENU_COMMIT_VERSION_TAG"));
		action =
				IdeAction.findOrCreate(Ide.findOrCreateCmdID("oracle.jdeveloper.git.commithistory.createtag"),
				                       new MetaClass(ExtensionRegistry.getExtensionRegistry().getClassLoader("oracle.jdeveloper.git"),
				                                     "oracle.jdevimpl.vcs.git.commithistory.GITCommitVersionCreateTag"),
				                       Resource.get("MENU_COMMIT_VERSION_TAG"), VCSMenuConstants.ACTION_CATEGORY_VERSIONING,
				                       mnemonic, null, null, true);
		action.addController(getController());

		mnemonic =
				StringUtils.getMnemonicKeyCode(Resource.get("MENU_COMMIT_VERSION_EXPORT"));
		action =
				IdeAction.findOrCreate(Ide.findOrCreateCmdID("oracle.jdeveloper.git.commithistory.exportcommit"),
				                       new MetaClass(ExtensionRegistry.getExtensionRegistry().getClassLoader("oracle.jdeveloper.git"),
				                                     "oracle.jdevimpl.vcs.git.commithistory.GITCommitVersionExport"),
				                       Resource.get("MENU_COMMIT_VERSION_EXPORT"), VCSMenuConstants.ACTION_CATEGORY_VERSIONING,
				                       mnemonic, null, null, true);
		action.addController(getController());
	}

	@Override
	protected Pair<String, Action> getLinkTextFromMessage(String message) {
		// The first provider whose pattern matches anywhere in the message wins; the pattern is
		// compiled again on each call.
		Collection<GITHistoryLink> providers = getHistoryLinkProviders();
		for (Iterator<GITHistoryLink> it = providers.iterator(); it.hasNext(); ) {
			final GITHistoryLink provider = it.next();
			Pattern pt = Pattern.compile(provider.getPattern());
			Matcher matcher = pt.matcher(message);
			if (matcher.find()) {
				// The matched substring becomes the link text. For a match from offset 4 to end
				// offset 10, it is message characters 4 through 9.
				final String text = message.substring(matcher.start(), matcher.end());
				if (_linkAction == null) {
					_linkAction = new HistoryLinkAction();
				}
				// The shared action is updated later on the event thread, so the name and provider
				// it carries belong to the most recent matched message.
				SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							_linkAction.putValue(Action.NAME, text);
							_linkAction.putValue(HISTORYLINK, provider);
						}
					});
				// Returns the provider's label paired with the action; the method returns null
				// when no provider matches.
				return new Pair(provider.getProvider().getLabel(), _linkAction);
			}
		}
		return null;
	}

	@Override
	protected String getCommitId(CommitHistoryItem item) {
		// The user object is the GitRevisionInfo passed as the second argument of each
		// CommitHistoryItem in getCommitLog.
		if (item.getUserObject() instanceof GitRevisionInfo) {
			return ((GitRevisionInfo)item.getUserObject()).getRevision();
		}
		return null;
	}

	@Override
	protected String getClipBoardValue(ActionEvent e) {
		// Builds a line from every column of the selected model row, with each value followed by a
		// space and collections and arrays flattened. A row holding an id, a committer, a date, a
		// message and two parent ids gives six values. They use toString, so full ids and the raw
		// Date text appear rather than the table's display format.
		GenericTable table = (GenericTable)e.getSource();
		int row = table.getSelectedRowInModel();

		StringBuilder sb = new StringBuilder();
		for (int col = 0; col < table.getModel().getColumnCount(); col++) {
			Object value = table.getModel().getValueAt(row, col);
			if (value instanceof Collection) {
				for (Iterator it = ((Collection)value).iterator(); it.hasNext(); ) {
					sb.append(it.next());
					sb.append(" ");
				}
			} else if (value instanceof Object[]) {
				for (Object obj: (Object[])value) {
					sb.append(obj);
					sb.append(" ");
				}
			} else {
				sb.append(value);
				sb.append(" ");
			}
		}
		return sb.toString();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean extendClipboard() {
		return true;
	}

	private Collection<GITHistoryLink> getHistoryLinkProviders() {
		// Looks up the git-history-hook element registered with the IDE extension registry and
		// returns its link providers.
		oracle.ide.ExtensionRegistry registry = oracle.ide.ExtensionRegistry.getExtensionRegistry();
		GITCommitHistoryHook historyHook =
			(GITCommitHistoryHook)registry.getHook(new ElementName("http://xmlns.oracle.com/ide/extension",
																   "git-history-hook"));
		Collection<GITHistoryLink> links = historyHook.getProviders();
		return links;
	}

	/**
	 * Clears all the history data.
	 */
	private void clear() {
		// Resets the root, empties both the branch and tag tables, and clears the base class path.
		_gitRoot = null;

		getBranchTag().clear();
		clearPath();
	}

	/**
	 * Refresh the history details for the associated git repository.
	 */
	final protected void refresh() {
		// Shows the progress message, then reloads the branch and tag lists as well as the log.
		showMessage(Resource.get("COMMIT_HISTORY_PROGRESS"));
		refreshImpl(true);
	}

	/**
	 * Updates the commit table selection to match the specified commit and initialize details.
	 * 
	 * @param commitId revision
	 */
	private void setCommitSelection(String commitId) {
		// The old selection and detail are cleared first, so if no row holds the id the table is
		// left with nothing selected.
		getCommitTable().getSelectionModel().clearSelection();
		resetCommitDetail();
		for (int r = 0; r < getCommitTable().getModel().getRowCount(); r++) {
			String id = (String)getCommitTable().getModel().getValueAt(r, 0);
			// Every model row is checked; a match is selected through its model index and then
			// scrolled into view.
			if (id.equals(commitId)) {
				getCommitTable().setSelectedRowInModel(r);
				// scroll so that we show the row
				JViewport viewport =
					(JViewport)getCommitTable().getParent();
				// The table may be sorted, so the model row is converted to a view row before its
				// rectangle is taken.
				int vrow =
					getCommitTable().convertRowIndexToView(r);
				Rectangle rect =
					getCommitTable().getCellRect(vrow, 0, true);
				Point pt = viewport.getViewPosition();
				// getCellRect is in table coordinates, while the viewport needs coordinates
				// relative to what it currently shows, so the view position is subtracted. A row
				// at y 400 with the view at y 300 becomes y 100.
				rect.setLocation(rect.x - pt.x, rect.y - pt.y);
				viewport.scrollRectToVisible(rect);
			}
		}
	}

	/**
	 * Refresh the list of history details.
	 *
	 * @param all should the branch/tag tables be loaded as well.
	 */
	private void refreshImpl(final boolean all) {

		// Loading runs in doInBackground, off the event thread, and returns a Runnable that done
		// runs on the event thread to update the tables. A null Runnable means no repository or
		// branch was found.
		SwingWorker<Runnable, Object> worker = new SwingWorker<Runnable, Object>() {
			// Error caught by the Runnable while updating the UI; done shows it after run returns.
			private Exception _e;
			@Override
			protected Runnable doInBackground() throws Exception {
				return _doInBackground();
			}

			@Override
			protected void done() {
				if (_e != null) {
					showMessage(_e.getMessage());
				}
				try {
					// A failure in the background work comes out of get as an exception, whose
					// message the catch below shows.
					Runnable r = get();
					if (r != null) {
						r.run();
						if (_e != null) {
							showMessage(_e.getMessage());
						}
					} else {
						// With no repository or branch, the popup button text is emptied and a
						// not-found message is shown.
						getBranchTag().setName("", false);
						showMessage(Resource.get("HISTORY_COMMIT_NOT_FOUND"));
					}
				} catch (Exception ex) {
					showMessage(ex.getMessage());
				}
			}

			private Runnable _doInBackground() throws GitException {

				// The client is released in the finally below, before the returned Runnable runs.
				// The Runnable therefore uses only the data collected here.
				GitClient client = getGitClient();
				if (client == null) {
					return null;
				}

				try {
					final Map<String, GitBranch> branches = new HashMap<String, GitBranch>();
					branches.putAll(getBranches(client));
					// The current popup selection is kept across the reload if its branch or tag
					// still exists.
					DataItem selection = getBranchTag().getSelectItem();
					final String activeBranch = getDefaultBranch(branches);
					final Map<String, GitTag> tags = new HashMap<String, GitTag>();
					tags.putAll(getTags(client));

					// A selection whose name no longer appears among the loaded branches or tags
					// is dropped, and the log falls back to the default branch.
					String id = findId(selection, branches, tags);
					if (id == null) {
						selection = null;
					}

					// The log starts at the commit id of the selected branch or tag, or else at
					// the default branch name, and holds at most getLogLimit entries.
					final List<CommitHistoryItem> items = getCommitLog(client, (selection == null ? activeBranch : id), getLogLimit());
					final boolean moreAvailable = items.size() == getLogLimit();

					final DataItem selected = selection;
					if (selected == null && activeBranch == null) {
						// none found
						return null;
					}

					return new Runnable () {
							@Override
							public final void run() {
								try {
									// The branch to highlight is the default branch when nothing
									// is selected and the chosen branch for a branch selection. It
									// is null for a tag selection, and the tag name then labels
									// the button.
									String branch = null;
									if (selected == null) {
										branch = activeBranch;
									} else if (selected.getType() == DataType.BRANCH) {
										branch = selected.getName();
									}
									// The tables are repopulated only on a full refresh. A refresh
									// started by closing the popup leaves them as the user set
									// them.
									if (all) {
										// Set around the repopulation so that valueChanged does
										// not clear one table while the other is being filled.
										_branchTagBusy = true;
										getBranchTag().setBranches(branches, branch);
										getBranchTag().setTags(tags, (selected != null && selected.getType() ==
										                                                  DataType.TAG ? selected.getName() :
										                              null));
										getBranchTag().setName((branch != null ? branch : selected.getName()),
										                       (branch != null));
										_branchTagBusy = false;
									}

									// The commit table model is replaced by a
									// CommitHistoryTableModel, with the git columns and renderer,
									// only when it is not one already.
									Object model = getCommitTable().getModel();
									if (!(model instanceof CommitHistoryTableModel)) {
										DisplayProperty[] properties = getDisplayProperties();

										model = new CommitHistoryTableModel(properties);
										installTableModel((CommitHistoryTableModel)model);
										addTableRenderer();
									}

									// only sort when there is more than one commit
									getCommitTable().setSorted(items.size() > 1);
									((CommitHistoryTableModel)model).addItems(items);

									resetCommitDetail();

									showResults();
								} catch (Exception e) {
									e.printStackTrace();
									// The error is kept for done to show after run returns.
									_e =
											new Exception(Resource.get("COMMIT_HISTORY_ERROR"),
											              e);
									GITProfile.getQualifiedLogger(GITCommitVersionDockableWindow.class.getName())
									          .log(Level.WARNING,
									               "_doInBackground - " + e.toString());
								}
							}
						};

				} finally {

					// The client is released on every path out of the background work, including
					// when loading throws.
					if (client != null) {
						client.release();
					}

				}
			}

			// Resolves the selection to a commit id: a branch's id or a tag's id. It returns null
			// when nothing is selected or the name is no longer present.
			private String findId(final DataItem selected, final Map<String, GitBranch> branches, final Map<String, GitTag> tags) {
				if (selected == null) {
					return null;
				}
				if (selected.getType() == DataType.BRANCH) {
					return (branches.containsKey(selected.getName()) ? branches.get(selected.getName()).getId() : null);
				} else if (selected.getType() == DataType.TAG) {
					return (tags.containsKey(selected.getName()) ? tags.get(selected.getName()).getTagId() : null);
				}
				return null;
			}

			private void addTableRenderer() {
				getCommitTable().setDefaultRenderer(Object.class,
				                                    new GITHistoryTableRenderer());
			}

			// When the base class has a directory URL, the root is recomputed as the repository
			// containing it. Otherwise the current root is kept, or taken from
			// GITUtil.getClientRoot when none is set yet.
			private GitClient getGitClient() throws GitException {
				URL root;
				synchronized (GITCommitVersionDockableWindow.class) {
					if (getDirectoryURL() != null) {
						_gitRoot =
								GITUtil.getRootContaining(GITCommitVersionDockableWindow.this.getDirectoryURL());
					} else if (_gitRoot == null) {
						_gitRoot = GITUtil.getClientRoot();
					}
					root = _gitRoot;
				}
				// No repository root means no client, and the worker then reports not found.
				if (root == null) {
					return null;
				}
				return GITClientAdaptor.getClient(root);
			}

			/**
			 * Return the list of branches for the current repository.
			 */
			private Map<String, GitBranch> getBranches(GitClient client) throws GitException {
				// Branches come back keyed by name, which is how findId and setBranches look them
				// up.
				GITCommandProgressMonitor monitor = new GITCommandProgressMonitor("branches");
				return client.getBranches(false, monitor);
			}

			private Map<String, GitTag> getTags(GitClient client) throws GitException {
				GITCommandProgressMonitor monitor = new GITCommandProgressMonitor("tags");
				return client.getTags(monitor, false);
			}

			// Builds one CommitHistoryItem per log entry. The five cells are the id, committer
			// name, commit date, short message and parent ids, in the same column order as
			// getDisplayProperties.
			private List<CommitHistoryItem> getCommitLog(GitClient client, String branch, int limit) throws GitException.MissingObjectException, GitException {
				List<CommitHistoryItem> items = new ArrayList<>();
				GITCommandProgressMonitor monitor = new GITCommandProgressMonitor("log");
				URL dirUrl = GITCommitVersionDockableWindow.this.getDirectoryURL();
				SearchCriteria sc = new SearchCriteria();
				// The log runs back from the given revision, follows renames and includes merge
				// commits.
				sc.setRevisionTo(branch);
				sc.setFollowRenames(true);
				sc.setIncludeMerges(true);
				sc.setLimit(limit);
				// With a directory URL set, the log is limited to commits touching that path.
				if (dirUrl != null) {
					sc.setFiles(new File[] { new File(dirUrl.getPath()) });
				}
				GitRevisionInfo[] infos = client.log(sc, true, monitor);

				// Build the history items
				for (int g = 0; g < infos.length; g++) {
					Object[] obj = new Object[5];
					obj[0] = infos[g].getRevision();
					obj[1] = infos[g].getCommitter().getName();
					// getCommitTime is passed to the Date constructor, which takes milliseconds
					// since the epoch.
					obj[2] = new Date(infos[g].getCommitTime());
					obj[3] = infos[g].getShortMessage();
					obj[4] = infos[g].getParents();
					CommitHistoryItem item = new CommitHistoryItem(obj, infos[g]);
					items.add(item);
				}
				return items;
			}

			// Column definitions in the same order as the cells built in getCommitLog; the date
			// column sorts with DateComparator.
			private DisplayProperty[] getDisplayProperties() {
				DisplayProperty[] props = new DisplayProperty[5];
				props[0] =
						new ClientDisplayProperty(Resource.get("COMMIT_HISTORY_COMMIT_ID"),
						                          null,
						                          2,
						                          " AAAAAA ", null, String.class, 50);
				props[1] =
						new ClientDisplayProperty(Resource.get("COMMIT_HISTORY_COMMITTER"),
						                          null,
						                          2,
						                          " Fred Flintstone ", 
						                          null,
						                          String.class, 75);
				props[2] =
						new ClientDisplayProperty(Resource.get("COMMIT_HISTORY_DATE"),
						                          null,
						                          2,
						                          " 01-jan-2000 00:00:00 ",
						                          DateComparator.getInstance(), Date.class, 125);
				props[3] =
						new ClientDisplayProperty(Resource.get("COMMIT_HISTORY_MESSAGE_TAB"),
						                          null, 2,
						                          " This is the commit message here ", 
						                          null, String.class, 200);
				props[4] =
						new ClientDisplayProperty(Resource.get("COMMIT_HISTORY_PARENT_ID"),
						                          null,
						                          2,
						                          " AAAAAA ", 
						                          null, 
						                          Collection.class, 
						                          50);
				return props;
			}

			// Picks the start branch: the active branch unless it is the "(no branch)" entry; else
			// master if present; else the first key in the map's iteration order; else null when
			// there are no branches. With branches dev and feature and neither active, which one
			// is returned depends on hash order.
			private String getDefaultBranch(Map<String, GitBranch> branches) {
				for (Iterator<String> it = branches.keySet().iterator(); it.hasNext(); ) {
					String key = it.next();
					GitBranch branch = branches.get(key);
					if (branch.isActive() && !(branch.getName().equals("(no branch)"))) {
						return key;
					}
				}
				if (branches.containsKey("master")) {
					return "master";
				} else if (branches.keySet().size() > 0) {
					return branches.keySet().toArray(new String[0])[0];
				}
				return null;
			}

			// Reads the git-commit-version-limit system property. A missing or non-numeric value
			// gives 500, so "abc" yields 500 and "200" yields 200.
			private int getLogLimit() {
				String num = System.getProperty("git-commit-version-limit", "500");
				int limit = 500;
				try {
					limit = Integer.parseInt(num);
				} catch (NumberFormatException nfe) {}
				return limit;
			}
		};

		// The progress view is shown before the worker starts; done replaces it with results or a
		// message.
		showProgress();
		worker.execute();

	}

	/**
	 * Get the pairs of additions and removals for each file in the changeset for a given commit.
	 * For a merge commit an empty map is returned.
	 *
	 * @param file metadata for file
	 * @param merge merge commit
	 * @param revision revision
	 *
	 * @return map of filename to Pair<number of additions, number of deletions>
	 */
	private Map<String, Pair<Integer, Integer>> getCommitFileDetails(File file, String revision, boolean merge) throws GitException,
	                                                                                                                   MalformedURLException,
	                                                                                                                   IOException {

		// Merge commits get no counts, and the commit is not exported for them.
		if (merge) {
			return Collections.emptyMap();
		}

		Map<String, Pair<Integer, Integer>> details = new HashMap<String, Pair<Integer, Integer>>();

		BufferedReader reader = null;
		// The client is found from the file's URL and released in the finally.
		GitClient client = GITClientAdaptor.getClient(file.toURI().toURL());
		try {
			GITCommandProgressMonitor monitor = new GITCommandProgressMonitor("export");
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// The whole commit is exported into memory and handed to getFileDifferences, whose map
			// of relative path to addition and deletion counts is returned.
			client.exportCommit(revision, stream, monitor);
			details = getFileDifferences(stream);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException io) {}
			}
			client.release();
		}
		return details;
	}

	private BranchTagComponent getBranchTag() {
		// Created lazily; its constructor also builds the popup content and both tables.
		if (_branchTagUI == null) {
			_branchTagUI = new BranchTagComponent();
		}
		return _branchTagUI;
	}

	/**
	 * Component that is used to hold the list of branches and tags.
	 */
	private class BranchTagComponent implements ListSelectionListener {

		private JPanel _content;
		private HistoryPopupButton _button;
		private SearchField _fldSearch;
		private GenericTable _branchTable;
		private GenericTable _tagTable;
		private JCheckBoxMenuItem _branch;
		private JCheckBoxMenuItem _tag;
		/**
		 * Table whose selection was last restored by setBranches or setTags; showPopup gives it
		 * focus.
		 */
		private Component _focus;
		private Comparator _dataitemComparator = new DataItemComparator();

		BranchTagComponent() {
			// Building the popup content here means the tables exist before getSelectItem or clear
			// are called.
			_button = new HistoryPopupButton(getContentPopup());
		}

		/**
		 * Retrieve the user selected branch or tag and returns with.
		 * 
		 * @return selected branch or tag
		 */
		private DataItem getSelectItem() {
			DataItem item = null;
			// A branch selection takes precedence; the tag table is read only when no branch is
			// selected. View indexes are converted because the tables are sorted and filtered.
			int index = _branchTable.getSelectedRow();
			if (index >= 0) {
				int modIndex = _branchTable.convertRowIndexToModel(index);
				item = (DataItem)_branchTable.getModel().getValueAt(modIndex, 0);
			}
			if (item != null) {
				return item;
			}
			index = _tagTable.getSelectedRow();
			if (index >= 0) {
				int modIndex = _tagTable.convertRowIndexToModel(index);
				item = (DataItem)_tagTable.getModel().getValueAt(modIndex, 0);
			}
			return item;
		}

		private JComponent getUIButton() {
			return (JComponent)_button;
		}

		private JComponent getContentPopup() {

			// Already initialized
			if (_content != null) {
				return _content;
			}

			Insets ins = new Insets(5, 5, 5, 5);
			_content = new JPanel(new GridBagLayout());
			_fldSearch = new SearchField();
			_fldSearch.setPrompt(Resource.get("COMMIT_HISTORY_SEARCH_PROMPT"));
			_fldSearch.setStyle(SearchField.Style.FILTER);
			// Both categories start checked, because createCheckBoxMenu selects new items.
			_fldSearch.addCategoryMenuItem(getBranchMenu());
			_fldSearch.addCategoryMenuItem(getTagMenu());
			_fldSearch.addSearchListener(new SearchListener() {
					@Override
					public void searchPerformed(SearchEvent se) {
						// Firing a data change on a table makes its row sorter run the filter
						// again with the new search text. Tables whose category is unchecked are
						// left as they are.
						boolean branch =
							getBranchMenu().isSelected();
						boolean tag = getTagMenu().isSelected();
						searchFor(branch, tag);
					}

					@Override
					public void searchCategoryChanged(SearchEvent se) {
					}

					private void searchFor(boolean branch, boolean tag) {
						if (branch) {
							((AbstractTableModel)_branchTable.getModel()).fireTableDataChanged();
						}
						if (tag) {
							((AbstractTableModel)_tagTable.getModel()).fireTableDataChanged();
						}
					}
				});

			_branchTable =
					new GenericTable(new BranchTagModel(Resource.get("COMMIT_HISTORY_BRANCH")));
			// Sorted by its only column, ascending; the filter is then installed on that sorter.
			_branchTable.setSorted(true);
			_branchTable.setSortColumn(0, true);
			_branchTable.setColumnSelectorAvailable(false);
			_branchTable.setDefaultRenderer(Object.class, new HistoryTableCellRenderer());
			setBranchFilter();
			JScrollPane paneBranch = new JScrollPane(_branchTable);
			paneBranch.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

			_tagTable =
					new GenericTable(new BranchTagModel(Resource.get("COMMIT_HISTORY_TAG")));
			_tagTable.setSorted(true);
			_tagTable.setSortColumn(0, true);
			_tagTable.setColumnSelectorAvailable(false);
			_tagTable.setDefaultRenderer(Object.class, new HistoryTableCellRenderer());
			setTagFilter();
			JScrollPane paneTag = new JScrollPane(_tagTable);
			paneTag.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

			// Grid layout: the search field spans both columns of row 0. The branch and tag lists
			// sit side by side in row 1 and share extra width and height equally.
			_content.add(_fldSearch,
			             new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0,
			                                    GridBagConstraints.WEST,
			                                    GridBagConstraints.HORIZONTAL, ins, 0,
			                                    0));

			_content.add(paneBranch,
			             new GridBagConstraints(0, 1, 1, 1, 1, 1,
			                                    GridBagConstraints.WEST,
			                                    GridBagConstraints.BOTH, ins, 0, 0));
			_content.add(paneTag,
			             new GridBagConstraints(1, 1, 1, 1, 1, 1,
			                                    GridBagConstraints.WEST,
			                                    GridBagConstraints.BOTH, ins, 0, 0));

			// Each table allows a single selection. This component listens to both, so choosing in
			// one clears the other.
			_branchTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			_tagTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			_branchTable.getSelectionModel().addListSelectionListener(this);
			_tagTable.getSelectionModel().addListSelectionListener(this);
			// A single click in either table selects the row and closes the popup, which starts
			// the reload.
			_branchTable.addMouseListener(new MouseAdapterImpl(_branchTable));
			_tagTable.addMouseListener(new MouseAdapterImpl(_tagTable));
			Dimension d = new Dimension(250, 170);
			_content.setPreferredSize(d);
			return _content;
		}

		private Component getFocusComponent() {
			return _focus;
		}

		/**
		 * Search filter for branch table components - used to display subset of branches.
		 */
		private void setBranchFilter() {
			// The filter applies only while the branch category is checked. A row then stays only
			// if its item's name contains the search text, case-sensitively, so "rel" keeps
			// release-1 but not Release-1. An empty search keeps every row.
			TableRowSorter sorter = (TableRowSorter)_branchTable.getRowSorter();
			sorter.setRowFilter(new RowFilter() {
					@Override
					public boolean include(Entry entry) {
						if (_branch.isSelected()) {
							Object id = entry.getIdentifier();
							DataItem value = (DataItem)entry.getValue((Integer)id);
							if (!value.getName().contains(_fldSearch.getText())) {
								return false;
							}
						}
						return true;
					}
				});
		}

		/**
		 * Search filter for tag table components - used to display subset of tags.
		 */
		private void setTagFilter() {
			// Same rule as the branch filter, but controlled by the tag category.
			TableRowSorter sorter = (TableRowSorter)_tagTable.getRowSorter();
			sorter.setRowFilter(new RowFilter() {
					@Override
					public boolean include(Entry entry) {
						if (_tag.isSelected()) {
							Object id = entry.getIdentifier();
							DataItem value = (DataItem)entry.getValue((Integer)id);
							if (!value.getName().contains(_fldSearch.getText())) {
								return false;
							}
						}
						return true;
					}
				});
		}

		/**
		 * Rebuilds the branch table from the loaded map, skipping the "(no branch)" entry and
		 * sorting by name, then restores the selection of the named branch.
		 */
		private void setBranches(Map<String, GitBranch> branches, String selected) {
			List<DataItem> listBranches = new ArrayList<>();
			DataItem selectedBranch = null;
			for (Iterator<String> it = branches.keySet().iterator(); it.hasNext(); ) {
				GitBranch branch = branches.get(it.next());
				if (branch.getName().equals("(no branch)")) {
					continue;
				}
				DataItem item = new DataItem(DataType.BRANCH, branch.getName(), branch.getId());
				listBranches.add(item);
				if (selected != null && selected.equals(branch.getName())) {
					selectedBranch = item;
				}
			}
			BranchTagModel model = (BranchTagModel)_branchTable.getModel();
			model.clear();
			// Sorting is turned on only when there are at least two rows.
			_branchTable.setSorted(listBranches.size() > 1);
			Collections.sort(listBranches, _dataitemComparator);
			model.addAll(listBranches);
			if (selectedBranch != null) {
				// The item was just added to the model, so findRow finds it. Remembering the table
				// as the focus target lets showPopup focus the restored selection.
				_branchTable.setSelectedRowInModel(((BranchTagModel)_branchTable.getModel())
				                                   .findRow(selectedBranch));
				_focus = _branchTable;
			}
		}

		/**
		 * Update the set of tags for the window. Also, update any previous selection.
		 */
		private void setTags(Map<String, GitTag> tags, String selected) {
			List<DataItem> listTags = new ArrayList<>();
			DataItem selectedTag = null;
			for (Iterator<String> it = tags.keySet().iterator(); it.hasNext(); ) {
				GitTag tag = tags.get(it.next());
				// Tags are listed by tag name with the tag id, matching how findId resolves them.
				DataItem item = new DataItem(DataType.TAG, tag.getTagName(), tag.getTagId());
				listTags.add(item);
				if (selected != null && selected.equals(tag.getTagName())) {
					selectedTag = item;
				}
			}
			BranchTagModel model = ((BranchTagModel)_tagTable.getModel());
			model.clear();
			_tagTable.setSorted(listTags.size() > 1);
			Collections.sort(listTags, _dataitemComparator);
			model.addAll(listTags);
			// Restores the tag selection and makes the tag table the focus target.
			if (selectedTag != null) {
				_tagTable.setSelectedRowInModel(((BranchTagModel)_tagTable.getModel())
				                                .findRow(selectedTag));
				_focus = _tagTable;
			}
		}

		@Override
		public void valueChanged(ListSelectionEvent e) {
			// Ignores selection events caused by repopulating the tables during a refresh, and the
			// clearing of one table below (it cleared the row just chosen in the other).
			if (_branchTagBusy || ((ListSelectionModel) e.getSource()).isSelectionEmpty()) {
				return;
			}
			// Choosing in one table clears the other, so at most one branch or tag is selected at
			// a time.
			if (e.getSource() == _branchTable.getSelectionModel()) {
				_tagTable.clearSelection();
			} else {
				_branchTable.clearSelection();
			}
		}

		private void setName(String name, boolean branch) {
			// Shows the name on the toolbar button, with the branch icon or the tag icon loaded
			// from the resource bundle.
			_button.setText(name);
			if (branch) {
				_button.setIcon(OracleIcons.getIcon("branch.png"));
			} else {
				_button.setIcon(ImageIconCache.get(Resource.getBundle().getClass()
				                                   .getResource(Resource.get("TAG_NAME_ICON"))));
			}
		}

		/**
		 * Clear the current list of branches and tags.
		 */
		private void clear() {
			((BranchTagModel)_branchTable.getModel()).clear();
			((BranchTagModel)_tagTable.getModel()).clear();
		}

		/**
		 * Check box items start selected, so both tables are filtered by default.
		 */
		private JCheckBoxMenuItem createCheckBoxMenu(String label) {
			JCheckBoxMenuItem item = new JCheckBoxMenuItem();
			item.setSelected(true);
			ResourceUtils.resButton(item, label);
			return item;
		}

		private JMenuItem getBranchMenu() {
			if (_branch == null) {
				_branch = createCheckBoxMenu(Resource.get("BRANCH_MENU"));
			}
			return _branch;
		}

		private JMenuItem getTagMenu() {
			if (_tag == null) {
				_tag = createCheckBoxMenu(Resource.get("TAG_MENU"));
			}
			return _tag;
		}

		/**
		 * Orders items by name using String.compareTo, so uppercase names sort before lowercase
		 * ones; any value that is not a DataItem sorts first.
		 */
		private class DataItemComparator implements Comparator {
			public int compare(Object o1, Object o2) {
				if (!(o1 instanceof DataItem)) {
					return -1;
				}
				if (!(o2 instanceof DataItem)) {
					return 1;
				}
				return ((DataItem)o1).getName().compareTo(((DataItem)o2).getName());
			}
		}

		/**
		 * Mouse listener that selects the clicked row and closes the popup.
		 */
		private class MouseAdapterImpl extends MouseAdapter {

			GenericTable _table;

			private MouseAdapterImpl(GenericTable table) {
				_table = table;
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				// Only single clicks are handled; the popup closes even when the click misses
				// every row.
				if (e.getClickCount() == 1) {
					int index = _table.rowAtPoint(e.getPoint());
					if (index >= 0) {
						int row = _table.convertRowIndexToModel(index);
						_table.setSelectedRowInModel(row);
					}
					// Closing runs HistoryPopupButton.hidePopup, which labels the button and
					// reloads the log.
					_button.hidePopup();
				}
			}
		}

		/**
		 * Simple table model that holds the list of branches and tags.
		 */
		private class BranchTagModel extends AbstractTableModel {

			/**
			 * Rows are DataItems in insertion order; the table's sorter handles the display order.
			 */
			private List<DataItem> _items = new ArrayList<>();
			private String _columnName;

			BranchTagModel(String column) {
				_columnName = column;
			}

			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}

			@Override
			public String getColumnName(int column) {
				return _columnName;
			}

			@Override
			public int getRowCount() {
				return _items.size();
			}

			@Override
			public int getColumnCount() {
				return 1;
			}

			@Override
			public Object getValueAt(int rowIndex, int columnIndex) {
				// Rows past the end give null instead of throwing.
				if (rowIndex < _items.size()) {
					return _items.get(rowIndex);
				}
				return null;
			}

			private void addColumn(String col) {
				_columnName = col;
			}

			/**
			 * Add a list of items to the model.
			 * @param items
			 */
			private void addAll(Collection<DataItem> items) {
				// The insert is reported as rows 0 to size-1. That matches the model only when it
				// was empty before, as it is after clear in setBranches and setTags.
				if (items.size() > 0) {
					_items.addAll(items);
					fireTableRowsInserted(0, items.size() - 1);
				}
			}

			/**
			 * Remove all items
			 */
			private void clear() {
				// Nothing is fired when the model is already empty.
				int size = _items.size();
				if (size > 0) {
					_items.clear();
					fireTableRowsDeleted(0, size - 1);
				}
			}

			/**
			 * Search for an index of a given item.
			 * @param item item to find
			 * @return index of DataItem in list, or -1 if not found
			 */
			private int findRow(DataItem item) {
				// Compares with DataItem.equals, so the id, name and type must all match.
				for (int r = 0; r < _items.size(); r++) {
					if (_items.get(r).equals(item)) {
						return r;
					}
				}
				return -1;
			}
		}

		/**
		 * A popup button that holds the list of branch and tags.
		 */
		private class HistoryPopupButton extends PopupButton {

			private HistoryPopupButton(JComponent content) {
				super(content);
			}

			/**
			 * Updates the tool bar entry with the selected data.
			 */
			@Override
			protected void hidePopup() {
				// The button label is updated from the new selection before the popup closes; with
				// nothing selected, the old label stays.
				DataItem item = getBranchTag().getSelectItem();
				if (item != null) {
					getBranchTag().setName(item.getName(), (item.getType() == DataType.BRANCH));
				}
				super.hidePopup();
				// Reloads only the log for the new selection, not the branch and tag lists.
				refreshImpl(false);
			}

			@Override
			protected void showPopup() {
				super.showPopup();
				// Focuses the table whose selection was last restored, if there is one.
				if (getFocusComponent() != null) {
					getFocusComponent().requestFocus();
				}
			}
		}

		private class HistoryTableCellRenderer extends DefaultTableCellRenderer {
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value,
			                                               boolean isSelected,
			                                               boolean hasFocus, int row,
			                                               int column) {
				Component c =
					super.getTableCellRendererComponent(table, value, isSelected, hasFocus,
					                                    row, column);
				// The default rendering shows the item's name through toString; the icon marks it
				// as a branch or a tag.
				if (c instanceof JLabel && value instanceof DataItem) {
					if (((DataItem)value).getType() == DataType.BRANCH) {
						((JLabel)c).setIcon(OracleIcons.getIcon("branch.png"));
					} else {
						((JLabel)c).setIcon(ImageIconCache.get(Resource.getBundle().getClass()
						                                       .getResource(Resource.get("TAG_NAME_ICON"))));
					}
				}
				return c;
			}
		}
	}

	/**
	 * Row value in the branch and tag tables: its type, its name, and the commit or tag id used to
	 * start the log.
	 */
	private class DataItem {
		private DataType _type;
		private String _name;
		private String _id;

		DataItem(DataType type, String name, String id) {
			_type = type;
			_name = name;
			_id = id;
		}

		/**
		 * Default renderers display this name.
		 */
		public String toString() {
			return _name;
		}

		private String getId() {
			return _id;
		}

		private String getName() {
			return _name;
		}

		/**
		 * Type of data stored.
		 *
		 * @return type of data
		 */
		private DataType getType() {
			return _type;
		}

		/**
		 * Used to look up the selected item in the table model.
		 *
		 * @param o object to compare to
		 * @return true if ids, names and types are the same
		 */
		public boolean equals(Object o) {
			if (!(o instanceof DataItem)) {
				return false;
			}
			DataItem di = (DataItem)o;
			// The id, name and type must all match, so a branch and a tag with the same name and
			// id stay distinct.
			return di.getId().equals(getId()) && di.getName().equals(getName()) &&
				   di.getType() == getType();
		}
	}

	/**
	 * This basic table cell renderer handles converting the timestamp to a date
	 * and shortening the commit ids.
	 */
	private static class GITHistoryTableRenderer extends DefaultTableCellRenderer {

		/**
		 * Date-time format for the default locale, shared by all instances of this renderer.
		 */
		private static DateFormat format = DateFormat.getDateTimeInstance();

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value,
		                                               boolean isSelected,
		                                               boolean hasFocus, int row,
		                                               int column) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// Dates are formatted, and column 0 shows the shortened id. Column 4 joins the
			// shortened parent ids with a comma and no space. Other columns keep the default text.
			if (value instanceof Date) {
				setText(format.format((Date)value));
			} else if (column == 0) {
				// show the short commit id
				setText(GITUtil.shortCommitId((String)value));
			} else if (column == 4 && value != null) {
				// show the preceding commit ids
				StringBuilder sb = new StringBuilder();
				for (String id: (String[])value) {
					if (sb.length() > 0) {
						sb.append(',');
					}
					sb.append(GITUtil.shortCommitId(id));
				}
				setText(sb.toString());
			}
			// Returns the renderer itself, already configured by the superclass call.
			return this;
		}
	}

	private class HistoryLinkAction extends AbstractAction {

		public void actionPerformed(ActionEvent e) {
			// The name and provider were stored by getLinkTextFromMessage. The matched text is
			// passed to the provider together with the current repository root.
			String hyperLink = (String)getValue(Action.NAME);
			GITHistoryLink link = (GITHistoryLink)getValue(HISTORYLINK);
			link.getProvider().executeHyperlink(_gitRoot, hyperLink);
		}
	}
}
