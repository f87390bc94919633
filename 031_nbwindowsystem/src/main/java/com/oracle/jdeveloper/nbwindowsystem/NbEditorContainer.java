/*
 * Hosts one document's editors as a window-system tab, backed by a TabGroup of split panes and
 * editor states. It forwards the component's lifecycle (opened, showing, activated, deactivated,
 * hidden, closed) to NbEditorManager and keeps the tab's title, icon and tooltip in step with the
 * edited node through a listener and an observer. Across restarts it writes a clone id and a
 * layout string; on reading, an editor without an accelerator gets an empty placeholder TabGroup
 * and is built from the layout only when first shown. Clones share a clone id, and the documents
 * are closed only when the last clone closes.
 */
package com.oracle.jdeveloper.nbwindowsystem;

import com.oracle.jdeveloper.nbwindowsystem.editor.EditorState;
import com.oracle.jdeveloper.nbwindowsystem.editor.EditorUtil;
import com.oracle.jdeveloper.nbwindowsystem.editor.NbAcceleratorsActions;
import com.oracle.jdeveloper.nbwindowsystem.editor.SplitEditorAction;
import com.oracle.jdeveloper.nbwindowsystem.editor.SplitPane;
import com.oracle.jdeveloper.nbwindowsystem.editor.SplitPaneState;
import com.oracle.jdeveloper.nbwindowsystem.editor.TabGroup;
import com.oracle.jdeveloper.nbwindowsystem.editor.TabGroupState;
import com.oracle.jdeveloper.nbwindowsystem.editor.UnSplitEditorAction;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.ObjectStreamException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.cmd.CloseNodeCommand;
import oracle.ide.controller.Command;
import oracle.ide.controller.CommandProcessor;
import oracle.ide.controller.IdeAction;
import oracle.ide.controller.IdeActions;
import oracle.ide.controls.customtab.CustomTab;
import oracle.ide.controls.customtab.DefaultCustomTabPage;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.model.Node;
import oracle.ide.model.NodeEvent;
import oracle.ide.model.Observer;
import oracle.ide.model.Project;
import oracle.ide.model.UpdateMessage;
import oracle.ide.util.StructuredPropertyAccess;
import oracle.ideimpl.editor.LazyIconsCacheUtil;
import oracle.javatools.util.MultiMap;

import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;
import org.openide.windows.CloneableTopComponent;
import org.openide.windows.TopComponent;
import org.xml.sax.SAXException;

public class NbEditorContainer extends JDevTopComponent {

	/**
	 * Boolean.getBoolean is true only when the system property holds "true", ignoring case, so
	 * lazy loading stays on by default.
	 */
	private static boolean LAZY_LOADING_DISABLED = Boolean.getBoolean("lazy.loading.editors.disabled");

	/**
	 * Set by the first componentOpened that finds an editor; until then componentShowing treats
	 * the container as not yet loaded.
	 */
	private boolean initialized = false;

	private TabGroup tabGroup;
	private boolean noFocusOnActivation;

	/**
	 * Shared by every container in the JVM; readExternal raises it past each id read, so a fresh
	 * id never repeats a restored one.
	 */
	private static final AtomicInteger cloneCounter = new AtomicInteger();

	/**
	 * -1 means no clone id yet; createClonedObject assigns one, and every clone of a document
	 * carries the same value.
	 */
	private int cloneId = -1;

	/**
	 * Layout text written by writeExternal and parsed into props; it also serves as the key for
	 * the lazy icon cache.
	 */
	private String layout;

	/**
	 * Parsed form of layout, built on demand by loadProps and reused afterwards.
	 */
	private NbStructuredPropertyAccess props;

    private boolean forceFocusWhenFirstOpen;

	public NbEditorContainer() {
		// Without a TabGroup, getEditor returns null and most lifecycle methods return early.
		this.tabGroup = null;
	}

	public NbEditorContainer(TabGroupState tabGroupState) {
		this();
		this.tabGroup = tabGroupState.getParentTabGroup();
	}

	@Override
	public int getPersistenceType() {
		// The window system saves this component only while it is open.
		return PERSISTENCE_ONLY_OPENED;
	}

	private static final TopComponent.SubComponent[] EMPTY_SUB_COMP_ARRAY = new TopComponent.SubComponent[0];

	@Override
	public TopComponent.SubComponent[] getSubComponents() {
		// Sub-components come from the first split pane of the first tab group state only.
		if (tabGroup == null || tabGroup.getTabGroupState(0)== null) {
			return EMPTY_SUB_COMP_ARRAY;
		}
		final SplitPaneState sps = tabGroup.getTabGroupState(0).getSplitPaneState(0);
		ListModel editors = sps.getEditorsModel();
		// A single editor needs no switcher, so fewer than two editors gives an empty array.
		if (editors.getSize() < 2){
			return new TopComponent.SubComponent[0];
		}
		TopComponent.SubComponent[] res = new TopComponent.SubComponent[editors.getSize()] ;
		sps.getCurrentEditorState();
		for (int i = 0; i < res.length; i++) {
			DefaultCustomTabPage e = (DefaultCustomTabPage)editors.getElementAt(i);
			final int editorPos = i;
			// Each entry selects its page by position when chosen and is marked active when i
			// equals the current editor position; with three editors and position 1 current, only
			// the middle entry is active.
			res[i] = new TopComponent.SubComponent(e.getLabel(), e.getTooltip(), new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					sps.getSplitPane().getEditorTabs().setSelectedPage(editorPos);
				}
			}, i == sps.getCurrentEditorStatePos());
		}
		return res;
	}

	@Override
	public void componentOpened() {
		// Links this component to an open clone with the same id before the superclass handles
		// opening.
		findClone();
		super.componentOpened();
		Editor editor = getEditor();
		// While the tab group is still unloaded, only the icon cached under the layout key is
		// shown, so the tab has an icon before its editor exists.
		if (editor == null) {
			Image imageIcon = LazyIconsCacheUtil.loadIcon(layout);
			if (imageIcon != null) {
				setIcon(imageIcon);
			}
			return;
		}

		Node node = null;
		if (null != editor) {
			node = editor.getContext().getNode();
		}

		// Listeners attached here are detached in componentClosed; both refresh the tab when the
		// node changes.
		if (null != node) {
			node.addNodeListener(nodeListener);
			node.attach(observer);
		}

		// The title is set only on the first open that has an editor.
		if ((!initialized)) {
			initialized = true;
			if (null != tabGroup) {
				updateEditorTitle(node);
			}
		}

		notifyEditorManager(NbEditorManager.EditorEvent.Opened, editor);
		NbEditorManager.getInstance().addNodeCloseListener(node);

		if (Ide.getMainWindow() instanceof NbMainWindow) {
			NbMainWindow mainWindow = (NbMainWindow) Ide.getMainWindow();
			mainWindow.addControllerProvider(this, NbEditorManager.getInstance());
		}
	}

	@Override
	public void componentClosed() {
		// without a current editor there is nothing to close
		Editor editor = getEditor();
		if (editor == null) {
			return;
		}

		super.componentClosed();
		// Deactivated is sent before Closed, so the manager sees the editor leave the active state
		// first.
		notifyEditorManager(NbEditorManager.EditorEvent.Deactivated, editor);
		notifyEditorManager(NbEditorManager.EditorEvent.Closed, editor);

		Node node = editor.getContext().getNode();
		if (null != node) {
			node.removeNodeListener(nodeListener);
			node.detach(observer);
		}

		if (tabGroup != null) {
			// isCloseLast is set by closeLast and cleared by canClose, so the documents themselves
			// close only when the last clone closes.
			closeEditors(isCloseLast);
		}
		if (Ide.getMainWindow() instanceof NbMainWindow) {
			NbMainWindow mainWindow = (NbMainWindow) Ide.getMainWindow();
			mainWindow.removeControllerProvider(this);
		}
		cleanUp();
	}

	/**
	 * Closes the tab group's editors and, when isLast is true, closes through CloseNodeCommand
	 * each node that is still open in every tab group state's context.
	 */
	private void closeEditors(boolean isLast) {
		Editor editor = getEditor();
		if (editor!= null && editor.getContext() !=null && editor.getContext().getNode() !=null) {
			// Records the current editor for the recent-files list only while its node is still
			// open.
			if (editor.getContext().getNode().isOpen()) {
				NbEditorManager.getInstance().setEditorForRecentFile(editor);
			}
		}
		// contexts (keys) vs the nodes shown in their editors (values)
		MultiMap<Context, Node> contextsAndDocs = new MultiMap<Context, Node>();
		// The map is built before tabGroup.closeEditors() runs, so the close pass below works from
		// this snapshot and not from the tab group.
		int tabGroupStateCount = tabGroup.getTabGroupStateCount();
		for (int j = 0; j < tabGroupStateCount; j++) {
			TabGroupState tabGroupState = tabGroup.getTabGroupState(j);
			Context context = new Context(tabGroupState.getContext());
			contextsAndDocs.addAll(context, collectEditorNodes(tabGroupState));
		}
		IdeAction closeNodeAction = IdeActions.getFileCloseAction();
		Command closeNodeCommandObject = CommandProcessor.createCommandFromMeta(closeNodeAction.getCommandMetaClass(),
				new Context());
		CloseNodeCommand cmd;
		// Uses the command created from the file-close action when it is a CloseNodeCommand,
		// otherwise a plain CloseNodeCommand.
		if (closeNodeCommandObject instanceof CloseNodeCommand) {
			cmd = (CloseNodeCommand) closeNodeCommandObject;
		} else {
			cmd = new CloseNodeCommand();
		}

		tabGroup.closeEditors();
		// Other clones still show the documents, so they stay open.
		if (!isLast) {
			return;
		}

		for (Map.Entry<Context, Collection<Node>> entry : contextsAndDocs.entrySet()) {
			Context context = entry.getKey();
			Collection<Node> lstDocs = entry.getValue();
			cmd.setContext(context);
			cmd.clearAffectedNodes();

			assert lstDocs != null : "Bug 6157300 occurred with context " + context;

			// Pass only open nodes to the CloseNodeCommand.
			Collection<Node> openedNodes = new HashSet<Node>();
			for (Node node : lstDocs) {
				if (node != null && node.isOpen()) {
					openedNodes.add(node);
				}
			}
			cmd.close(openedNodes.iterator(), context, false, true);
		}
	}

	/**
	 * Returns, in order and without duplicates, the state's own context node followed by the
	 * dependent nodes of each editor in each split pane; a context node A with editors depending
	 * on [A, B] and [B, C] gives [A, B, C].
	 */
	private Collection<Node> collectEditorNodes(TabGroupState tabGroupState) {
		List<Node> nodes = new ArrayList<Node>();
		Set<Node> nodeSet = new HashSet<Node>();
		Node node = tabGroupState.getContext().getNode();
		if (node != null) {
			nodes.add(node);
			nodeSet.add(node);
		}
		int splitPaneStateCount = tabGroupState.getSplitPaneStateCount();
		for (int k = 0; k < splitPaneStateCount; k++) {
			SplitPaneState splitPaneState = tabGroupState.getSplitPaneState(k);
			int nbrEditorStates = splitPaneState.getEditorStateCount();
			for (int l = 0; l < nbrEditorStates; l++) {
				EditorState editorState = splitPaneState.getEditorState(l);
				Editor editor = editorState.getEditor();
				if (editor != null) {
					Node[] dependentNodes = editor.getDependentNodes();
					if (dependentNodes != null) {
						for (int m = 0; m < dependentNodes.length; m++) {
							Node depNode = dependentNodes[m];
							if (depNode != null) {
								if (!nodeSet.contains(depNode)) {
									nodes.add(depNode);
									nodeSet.add(depNode);
								}
							}
						}
					}
				}
			}
		}
		return nodes;
	}

	public StructuredPropertyAccess saveLayout(StructuredPropertyAccess res, boolean forceSave) {
		if (res == null) {
			// A fresh "root" element is used when the caller gives none; the same object is filled
			// and returned.
			res = new NbStructuredPropertyAccess("root");
		}

		if (null != tabGroup) {
			tabGroup.saveLayout(res, forceSave);
		}

		return res;
	}

	@Override
	protected String preferredID() {
		return "EditorContainer";
	}

	@Override
	protected void componentActivated() {
		super.componentActivated();
		Editor editor = getEditor();
		if (editor == null) {
			return;
		}
		// Reads the event being dispatched right now to find out what triggered activation.
		EventQueue q = Toolkit.getDefaultToolkit().getSystemEventQueue();
		AWTEvent event = q.getCurrentEvent();
		if (event != null) {
			// ignore activation coming from a tab component
			if (event.getSource() instanceof CustomTab) {
				return;
			}
		}

		if (editor != null) {
			notifyEditorManager(NbEditorManager.EditorEvent.Activated, editor);
			// requestActiveWithoutFocus sets this flag for a single activation; it is reset below.
			if (!noFocusOnActivation) {
				getTabGroup().focusCurrentEditor();
			}
		}
		noFocusOnActivation = false;
	}

	@Override
	protected CloneableTopComponent createClonedObject() {
		// NbEditorManager builds the clone; the original gets its id lazily here and hands the
		// same id to the clone.
		NbEditorContainer clone = NbEditorManager.getInstance().cloneEditor(this);
		if (cloneId < 0) {
			cloneId = getNextCloneId();
		}
		clone.cloneId = cloneId;
		return clone;
	}

	@Override
	public void requestActive() {
		super.requestActive();
	}

	/** Request activation without request taking focus. */
	public void requestActiveWithoutFocus() {
		noFocusOnActivation = true;
	}

	@Override
	protected void componentDeactivated() {
		super.componentDeactivated();
		Editor editor = getEditor();
		if (editor == null) {
			return;
		}
		notifyEditorManager(NbEditorManager.EditorEvent.Deactivated, editor);
	}

	/**
	 * Refreshes the tab title when the node's dirty state flips, so the italic marker follows it.
	 */
	private final oracle.ide.model.NodeListener nodeListener = new oracle.ide.model.NodeListener() {
		@Override
		public void nodeDirtyStateChanged(NodeEvent e, boolean isNowDirty) {
			updateEditorTab(getEditor());
		}
	};

	private final Observer observer = new Observer() {
		@Override
		public void update(Object observed, UpdateMessage change) {
			int messageID = change.getMessageID();
			// Only renames and attribute changes affect the label, icon or tooltip; other messages
			// are ignored.
			if (messageID == UpdateMessage.OBJECT_RENAMED || messageID == UpdateMessage.ATTRIBUTE_CHANGED) {
				updateEditorTab(getEditor());
			}
		}
	};

	@Override
	protected void componentHidden() {
		super.componentHidden();
		Editor e = getEditor();
		// getTabGroup() is dereferenced before the null test on tabGroup below.
		SplitPane splitPane = getTabGroup().getCurrentSplitPane();
		if (null != e && splitPane != null) {
			splitPane.riseEditorHidden(e);
		}
		if (null != tabGroup) {
			// The tab group leaves the content panel while hidden and is added back in
			// componentShowing.
			contentPanel.remove(tabGroup);
		}
	}

	@Override
	protected void componentShowing() {
		super.componentShowing();
		// Runs on the first show, or when a layout exists but no editor is loaded yet; it loads
		// the tab group and replays opening and activation with forced focus.
		if (getEditor() == null && layout != null || !initialized) {
			// the tab group may not be loaded yet (lazy loading); load it now
			loadTabGroup();
			componentOpened();
            forceFocusWhenFirstOpen = true;
			componentActivated();
		}

		if (null != tabGroup) {
			contentPanel.add(tabGroup, BorderLayout.CENTER);
		}

	    // The lazy-loading branch above closes the component when the layout yields no editor;
	    // then there is nothing to show.
	    if (getEditor() == null) {
	        return;
	    }
	    // Builds the editor's GUI before the split pane is told the editor is shown.
	    getEditor().getGUI();
		SplitPane splitPane = getTabGroup().getCurrentSplitPane();
		if (splitPane != null) {
			splitPane.riseEditorShown(getEditor());
		}
		// refresh the tab, it may be stale after componentHidden
		updateEditorTab(getEditor());
	}

	/**
	 * Events go only to an NbEditorManager; with any other EditorManager they are logged at CONFIG
	 * level and dropped.
	 */
	private static void notifyEditorManager(NbEditorManager.EditorEvent evt, Editor editor) {
		EditorManager em = EditorManager.getEditorManager();
		if (!(em instanceof NbEditorManager)) {
			Logger.getLogger(NbEditorContainer.class.getName()).log(Level.CONFIG, "NbEditorManager impl not found");
			return;
		}
		((NbEditorManager) em).handleEditorEvent(evt, editor);
	}

	// returns the current Editor of the tab group, or null
	public Editor getEditor() {
		Editor res = null;
		if (null != tabGroup) {
			res = tabGroup.getCurrentEditor();
		}
		return res;
	}

	public TabGroup getTabGroup() {
		return tabGroup;
	}

	@Override
	public Action[] getActions() {
		Action[] defaultActions = super.getActions();
		// Five extra slots: the three split actions plus a separator and the working-set action at
		// the end.
		Action[] res = new Action[defaultActions.length + 5];
		int cloneIndex = -1;
		// insert Split, Unsplit actions after Clone action.
		Action nbCloneAction = null;
		// Stops at the action whose "_nb_action_id_" is "clone"; if none matches, cloneIndex ends
		// on the last default action.
		for (Action action : defaultActions) {
			cloneIndex++;
			if (null != action) {
				if ("clone".equals(action.getValue("_nb_action_id_"))) {
					nbCloneAction = action;
					break;
				}
			}
		}
		if (cloneIndex >= 0) {
		   // Copies the defaults up to and including the clone slot; with four defaults and clone
		   // at 1, res[0] and res[1] are copied, res[2..4] take the split actions, res[5..6] the
		   // rest, res[7] the separator and res[8] the working-set action.
		   System.arraycopy(defaultActions, 0, res, 0, cloneIndex + 1);
		}
		if (nbCloneAction != null) {
			// The wrapper is placed over the copied clone action so that its enabled state depends
			// on the current document.
			res[cloneIndex]  = new CloneActionDelegate(nbCloneAction);
		} // if TC does not support Clone, there is no need to disable it


		res[cloneIndex + 1]  = new SplitEditorAction(this, true);
		res[cloneIndex + 2]  = new SplitEditorAction(this, false);
		res[cloneIndex + 3]  = new UnSplitEditorAction(this);
		if (cloneIndex < defaultActions.length - 1) {
		   System.arraycopy(defaultActions, cloneIndex +1, res, cloneIndex + 4, defaultActions.length - cloneIndex -1);
		}
		// the last two entries are a separator and the add-to-working-set action
		res[res.length - 2] = null;
		res[res.length - 1] = createAddToWorkingSetAction();
		return res;
	}


	/**
	 * Forwards every Action call to the platform's clone action except isEnabled.
	 */
	private class CloneActionDelegate implements Action {
		private Action nbCloneAction;
		public CloneActionDelegate(Action nbCloneAction) {
			super();
			this.nbCloneAction = nbCloneAction;
		}

		public Object getValue(String key) {
			return nbCloneAction.getValue(key);
		}


		public void putValue(String key, Object value) {
			nbCloneAction.putValue(key, value);
		}


		public void setEnabled(boolean b) {
			nbCloneAction.setEnabled(b);
		}


		/**
		 * With an editor context, cloneability is decided by NbEditorManager; otherwise the
		 * wrapped action decides.
		 */
		public boolean isEnabled() {
			Editor editor = getEditor();
			Context editorContext = null;
			if (editor != null) {
				editorContext = editor.getContext();
			}
			if (editorContext != null) {
				return NbEditorManager.getInstance().isDocumentCloneable(editorContext);
			}
			return nbCloneAction.isEnabled();
		}

		public void addPropertyChangeListener(PropertyChangeListener listener) {
			nbCloneAction.addPropertyChangeListener(listener);
		}

		public void removePropertyChangeListener(PropertyChangeListener listener) {
			nbCloneAction.removePropertyChangeListener(listener);
		}

		public void actionPerformed(ActionEvent e) {
			nbCloneAction.actionPerformed(e);
		}
	}

	// set when the last clone is closing; then closeEditors also closes the documents
	private boolean isCloseLast = false;

	@Override
	public boolean canClose() {
		isCloseLast = false;
		// A "NoCanCloseCheck" client property of Boolean.TRUE skips the veto checks.
		if (Boolean.TRUE.equals(getClientProperty("NoCanCloseCheck"))) {
			return true;
		}
		return super.canClose();
	}

	@Override
	protected boolean closeLast() {
		isCloseLast = true;
		if (Boolean.TRUE.equals(getClientProperty("NoCanCloseCheck"))) {
			return true;
		}
		Editor editor = getEditor();
		if (editor == null) {
			return true;
		}
		// Lets the editor prepare its content before the save check below.
		editor.prepareForSaving(true);
		IdeAction closeNodeAction = IdeActions.getFileCloseAction();
		Command closeNodeCommandObject = CommandProcessor.createCommandFromMeta(closeNodeAction.getCommandMetaClass(),
				new Context());
		CloseNodeCommand cmd;
		if (closeNodeCommandObject instanceof CloseNodeCommand) {
			cmd = (CloseNodeCommand) closeNodeCommandObject;
		} else {
			cmd = new CloseNodeCommand();
		}
		// Asks whether to save the nodes of the first tab group state; closing goes on unless
		// checkSave returns 1.
		return (cmd.checkSave(collectEditorNodes(tabGroup.getTabGroupState(0)).iterator()) != 1);
	}

	/**
	 * Sets the tab's text, icon and tooltip from a loaded editor, on the event dispatch thread,
	 * either directly or later through invokeLater.
	 */
	private void updateEditorTab(final Editor e) {
		if (null == e) {
			return;
		} // defensive
		final Node n = e.getContext().getNode();
		Runnable r = new Runnable() {
			public void run() {
				// A dirty node shows its short label in italics through the HTML display name.
				if ((null != n) && (n.isDirty())) {
					setHtmlDisplayName("<html><i>" + n.getShortLabel());
				} else {
					setHtmlDisplayName(e.getTabLabel());
				}
				setDisplayName(e.getTabLabel());
				updateIcon(n, e);
				if (getIcon() != null) {
					NbAcceleratorsActions.updateAcceleratorIcon(NbEditorContainer.this);
				}
				setToolTipText(getToolTip(e));
			}
		};

		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			SwingUtilities.invokeLater(r);
		}
	}
	/**
	 * Same as the editor variant, but takes text from the node alone, for use while no editor is
	 * loaded; the tooltip is the node URL's path.
	 */
	private void updateEditorTab(final Node node) {
		if (null == node) {
			return;
		} // defensive
		Runnable r = new Runnable() {
			public void run() {
				if (null != node && node.isDirty()) {
					setHtmlDisplayName("<html><i>" + node.getShortLabel());
				} else {
					setHtmlDisplayName("<html>" + node.getShortLabel());
				}
				setDisplayName(node.getShortLabel());
				updateIcon(node, getEditor());
				if (getIcon() != null) {
					NbAcceleratorsActions.updateAcceleratorIcon(NbEditorContainer.this);
				}
				setToolTipText(node.getURL().getPath());
			}
		};
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			SwingUtilities.invokeLater(r);
		}
	}

	/**
	 * Returns null when there is no editor or no local action for the working-set command id;
	 * getActions then places that null last.
	 */
	private Action createAddToWorkingSetAction() {
		int addToWorkingSetId = Ide.findOrCreateCmdID("working-set-add-to-working-set");
		IdeAction addToWorkingSetAction = null;
		if (null != getEditor()) {
			addToWorkingSetAction = IdeAction.newLocalAction(addToWorkingSetId, getEditor());
			if (null != addToWorkingSetAction) {
				addToWorkingSetAction.updateAction(getEditor().getContext());
				// mark the mnemonic in the action name
				String modifiedName = createMnemonicForJdevAction((Integer) addToWorkingSetAction
						.getValue(Action.MNEMONIC_KEY),
						(String) addToWorkingSetAction.getValue(Action.NAME));
				if (modifiedName != null) {
					addToWorkingSetAction.putValue(Action.NAME, modifiedName);
				}
			}
		}
		return addToWorkingSetAction;
	}

	/**
	 * Makes the first editor of the given class current in the first split pane; when none
	 * matches, the selection stays unchanged.
	 */
	synchronized void activateEditor(Class editorClass) {
		if (null == tabGroup) {
			return;
		}
		SplitPane sp = tabGroup.getTabGroupState(0).getSplitPaneState(0).getSplitPane();
		int editorPos = sp.searchEditorClassPos(editorClass);
		if (editorPos >= 0) {
			sp.setCurrentEditorStatePos(editorPos);
		}
	}
	
	/**
	 * The first tab group state's long label wins when it is non-empty; otherwise the editor's tab
	 * description is used.
	 */
	private String getToolTip(Editor editor) {
		TabGroupState tgs = tabGroup.getTabGroupState(0);
		if (tgs != null && tgs.getLongLabel() != null && tgs.getLongLabel().length() != 0) {
			return tgs.getLongLabel();
		}
		return editor.getTabDescription();
	}

	private void updateIcon(Node node, Editor editor) {
		Icon icon = null;
		// The node's icon is preferred over the editor's tab icon.
		if (node != null && node.getIcon() != null) {
			icon = node.getIcon();
		}
		if (icon == null && editor != null) {
			icon = editor.getTabIcon();
		}
		if (icon != null) {
			setIcon(ImageUtilities.icon2Image(icon));
		}
		// The icon is stored under the layout key even when it is null, with false as the flag,
		// unlike writeExternal, which passes true.
		LazyIconsCacheUtil.addIcon(layout, icon, false);
	}

	private String createMnemonicForJdevAction(Integer mnemonic, String actionName) {
		// Leaves the name unchanged when there is no mnemonic or name, or when it already holds a
		// "&" marker.
		if (mnemonic == null || actionName == null || actionName.contains("&")) {
			return actionName;
		}
		String mnemonicKey = KeyEvent.getKeyText(mnemonic.intValue());
		if (mnemonicKey == null || !actionName.contains(mnemonicKey)) {
			return actionName;
		}
		// Puts "&" before every occurrence of the key text; mnemonic W on "Add to Working Set"
		// gives "Add to &Working Set".
		String modifiedName = actionName.replace(mnemonicKey, "&" + mnemonicKey);
		return modifiedName;
	}

    @Override
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
        super.readExternal(input);
        // Fields are read in the order writeExternal writes them: the clone id int, then the
        // layout object.
        cloneId = input.readInt();
        updateCloneCounter(cloneId);
        if (cloneId > cloneCounter.get()) {
            cloneCounter.set(cloneId + 1);
        }
        // A null layout leaves tabGroup null, so readResolve swaps in a component that closes
        // itself.
        String layout = (String) input.readObject();
        if (layout == null) {
            return;
        }
        this.layout = layout;
        if (props == null) {
            loadProps();
        }
        if (props == null) {
            return;
        }
        // Only the first "state" child is checked for the accelerator number.
        Iterator childNodes = props.getChildNodes("state");
        int acceleratorNumber = -1;
        if (childNodes.hasNext()) {
            StructuredPropertyAccess element = (StructuredPropertyAccess) childNodes.next();
            acceleratorNumber = element.getIntegerProperty("accelerator", -1);
        } 
        // accelerator -1 means the editor has no accelerator; such editors
		// are loaded lazily.
        if (! LAZY_LOADING_DISABLED && acceleratorNumber < 0) {
            // An empty TabGroup keeps readResolve from discarding this component, while the real
            // layout waits until componentShowing.
            tabGroup = new TabGroup();
        } else {
            loadTabGroup();
        }
    }

	/**
	 * Java serialization calls this after reading to pick the object to use in place of this one.
	 */
	private Object readResolve() throws ObjectStreamException {
		if (null == tabGroup) {
			// Without a backing TabGroup there is no editor to show, so a
			// component that closes itself is returned instead.
			return new TopComponentWhichDoesNotOpen();
		} else {
			return this;
		}
	}

	/**
	 * Closes as soon as it is opened and is never persisted, so an unloadable entry drops out of
	 * the window system.
	 */
	private static class TopComponentWhichDoesNotOpen extends TopComponent {
		@Override
		public void componentOpened() {
			close();
		}

		@Override
		public void open() {
			close();
		}

		@Override
		public int getPersistenceType() {
			return TopComponent.PERSISTENCE_NEVER;
		}
	}

	@Override
	public void writeExternal(ObjectOutput output) throws IOException {
		super.writeExternal(output);
		output.writeInt(cloneId);
		// The layout is rebuilt from the live tab group only when there is an editor and its
		// current state may be restored at startup.
		if (getEditor() != null && tabGroup.getCurrentTabGroupState().isRestorableAtStartup()) {
			StructuredPropertyAccess props = saveLayout(null, false);
			layout = NbStructuredPropertyAccess.toString(props);
			// During IDE shutdown, editors without an accelerator have their icon cached under the
			// layout key so the lazy tab can show it next session; outside shutdown the layout is
			// written as null.
			if (Ide.isQuitting()) {
				int editorHasAccelerator = NbAcceleratorsActions.getEditorHasAccelerator(this);
				if (editorHasAccelerator < 0) {
					Icon icon = null;
					if (getEditor().getContext() != null && getEditor().getContext().getNode() != null) {
						icon = getEditor().getContext().getNode().getIcon();
					}
					if (icon == null) {
						icon = ImageUtilities.image2Icon(getIcon());
					}
					LazyIconsCacheUtil.addIcon(layout, icon, true);
				}
			} else {
				layout = null;
			}
		} else if (getEditor() == null && this.props != null && !initialized) {
			layout = NbStructuredPropertyAccess.toString(this.props);
		}
		try {
			if (layout != null) {
				output.writeObject(layout);
			} else {
				output.writeObject(null);
			}
		} catch (IOException ex) {
			Exceptions.printStackTrace(ex);
		}
	}

	private static int getNextCloneId() {
		// Synchronized on the same lock as updateCloneCounter, so a new id cannot interleave with
		// a bump from a restored id.
		synchronized (cloneCounter) {
			return cloneCounter.incrementAndGet();
		}
	}

	private static void updateCloneCounter(int existingCloneId) {
		if (existingCloneId < 0) {
			return;
		}
		synchronized (cloneCounter) {
			// Moves the counter past the restored id; with id 5 and counter 3 it becomes 6, and
			// the next new id is 7.
			if (cloneCounter.get() <= existingCloneId) {
				cloneCounter.set(existingCloneId + 1);
			}
		}
	}

	private void findClone() {
		if (cloneId < 0) {
			return;
		}
		// Scans the open components for another container with the same clone id and shares its
		// clone reference, so both act as clones of one document.
		for (TopComponent tc : getRegistry().getOpened()) {
			if (tc == this) {
				continue;
			}
			if (!(tc instanceof NbEditorContainer)) {
				continue;
			}
			NbEditorContainer ec = (NbEditorContainer) tc;
			if (ec.cloneId == cloneId) {
				setReference(ec.getReference());
				return;
			}
		}
	}

	boolean match(URL nodeURL) {
		return match(nodeURL, nodeURL);
	}

	/**
	 * Matches against the loaded editor's node URL first, and otherwise against the "document" URL
	 * of the first state in the stored layout; on a match the stored layout is updated to newURL.
	 */
	boolean match(URL oldURL, URL newURL) {
		if (getEditor() != null) {
			URL currentEditorURL = getEditor().getContext().getNode().getURL();
			if (EditorUtil.isSameURL(currentEditorURL, newURL)) {
				updateURL(newURL);
				return true;
			}
		}
		loadProps();
		if (props == null) {
			return false;
		}
		Iterator childNodes = props.getChildNodes("state");
		URL propsURL = null;
		if (childNodes.hasNext()) {
			StructuredPropertyAccess element = (StructuredPropertyAccess) childNodes.next();
			propsURL = EditorUtil.getURL("document", element);
		}
		if (EditorUtil.isSameURL(propsURL, oldURL)) {
			updateURL(newURL);
			return true;
		}
		return false;
	}
	
	/**
	 * Does nothing when an editor is already loaded; a layout that yields no editor closes this
	 * component.
	 */
	void loadTabGroup() {
		if (getEditor() == null) {
			if (props == null) {
				loadProps();
			}
			if (props != null) {
				tabGroup = TabGroup.loadLayout(props);
				if (getEditor() == null) {
					close();
				} else {
					updateEditorTab(getEditor());
				}
			}
		}
	}

	/**
	 * Parse errors are printed and leave props null, which callers treat as having no layout.
	 */
	private void loadProps() {
		if (props == null && layout != null) {
			try {
				props = NbStructuredPropertyAccess.fromString(layout);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Loads the layout if needed, then updates the URL stored in it.
	 */
	void updateURL(URL newURL) {
		if(props ==null){
			loadProps();
		}
		EditorUtil.updateURL(newURL, props);
	}
	/**
	 * Updates the project in the stored layout, then in the editor's context and in the context of
	 * each tab group state.
	 */
	void updateProject(Project project, Editor editor) {
		if (props == null) {
			loadProps();
		}
		EditorUtil.updateProject(project, props);
        if (editor == null) {
            return;
        }
        Context editorContext = editor.getContext();
        if (editorContext == null) {
            return;
        }
        // The changed context is set back on the editor after the project is changed.
        editorContext.setProject(project);
        editor.setContext(editorContext);
        int count = getTabGroup().getTabGroupStateCount();
        for (int i = 0; i < count; i++) {
            TabGroupState state = getTabGroup().getTabGroupState(i);
            if (state == null) {
                continue;
            }
            Context stateContext = state.getContext();
            if (stateContext != null) {
                stateContext.setProject(project);
                state.setContext(stateContext);
            }
        }
	}

	/**
	 * Uses the loaded editor when there is one, otherwise the node alone.
	 */
	void updateEditorTitle(Node node) {
		if (getEditor() != null) {
			updateEditorTab(getEditor());
		} else {
			updateEditorTab(node);
		}
	}

	/**
	 * Reads the project from the stored layout, parsing it first if needed.
	 */
	Project getProject() {
		if (props == null) {
			loadProps();
		}
		return EditorUtil.getProject(props);
	}

    /** Tells whether focus should be forced to this editor after it was
     *  first opened, and resets that state.
     * 
     * @return true - focus should be forced, false - focus can be left as is
     * 
     */
    public boolean forceFocusWhenFirstOpen() {
        // The flag is read once and cleared; it is set when componentShowing first loads the
        // container, and false is returned while activation without focus is requested.
        boolean forceFocus = !noFocusOnActivation && forceFocusWhenFirstOpen;
        forceFocusWhenFirstOpen = false;
        return forceFocus;
    }
	
}
