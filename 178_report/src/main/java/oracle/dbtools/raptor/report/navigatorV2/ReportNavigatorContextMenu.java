/*
 * Drives the report navigator's context menu and tree clicks. It builds a menu that depends on the
 * selected folder or report, runs the chosen command, and keeps the user-defined report tree saved
 * to disk. One shared instance, created lazily by getInstance, is the controller on every action.
 * Its fields carry state between calls: a cut or copied node waits in a buffer until paste, and
 * the last import and export files are reselected next time. Changes to the user-defined tree are
 * followed by a refresh of the node and its parent, then by saveUserDefined, which writes the tree
 * out as XML. Opening a report first reuses an unpinned report editor or builds a new editor node,
 * then settles a connection and any required licences. It then opens the connection in a modal
 * background task, which queues a second task that opens the editor.
 */
package oracle.dbtools.raptor.report.navigatorV2;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import oracle.dbtools.raptor.ConnectionArb;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.utils.DeferUIOperationTask;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.controls.ConnectionSelectorUI;
import oracle.dbtools.raptor.controls.JFileChooserFilter;
import oracle.dbtools.raptor.controls.display.DisplayModel;
import oracle.dbtools.raptor.report.Messages;
import oracle.dbtools.raptor.report.addin.ReportAddin;
import oracle.dbtools.raptor.report.addin.ReportEditor;
import oracle.dbtools.raptor.report.ui.ReportArb;
import oracle.dbtools.raptor.report.ui.ReportDialog;
import oracle.dbtools.raptor.report.ui.ReportFolderDialog;
import oracle.dbtools.raptor.report.ui.ReportHtmlDialog;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.dbtools.raptor.utils.LicenseUtils;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Command;
import oracle.ide.controller.CommandProcessor;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.OpenEditorOptions;
import oracle.ide.explorer.ExplorerContext;
import oracle.ide.explorer.TNode;
import oracle.ide.model.DefaultContainer;
import oracle.ide.model.Element;
import oracle.ide.model.Node;
import oracle.ide.model.UpdateMessage;
import oracle.ideimpl.explorer.CustomTree;
import oracle.ideimpl.explorer.ExplorerNode;
import oracle.javatools.db.DBException;
import oracle.javatools.dialogs.MessageDialog;
import oracle.jdeveloper.JDeveloperMenuConstants;

public class ReportNavigatorContextMenu implements ContextMenuListener, Controller {
	/**
	 * Single shared instance returned by getInstance; getAction registers it as the controller of
	 * every action.
	 */
	private static ReportNavigatorContextMenu _instance;

	/**
	 * Command ids are looked up or created by name once, when the class loads; handleEvent
	 * compares an action's id against them to pick a branch.
	 */
	static final int ADD_FOLDER_CMD_ID = Ide.findOrCreateCmdID("sqlreport.addFolder");
	static final int ADD_REPORT_CMD_ID = Ide.findOrCreateCmdID("sqlreport.addReport");
	static final int EDIT_CMD_ID = Ide.findOrCreateCmdID("sqlreport.edit");
	static final int OPEN_CMD_ID = Ide.findOrCreateCmdID("sqlreport.open");
	static final int OPEN_NEW_CMD_ID = Ide.findOrCreateCmdID("sqlreport.opennew");
	static final int HTML_CMD_ID = Ide.findOrCreateCmdID("sqlreport.html");
	static final int CUT_CMD_ID = Ide.findOrCreateCmdID("sqlreport.cut");
	static final int COPY_CMD_ID = Ide.findOrCreateCmdID("sqlreport.copy");
	static final int PASTE_CMD_ID = Ide.findOrCreateCmdID("sqlreport.paste");
	static final int DELETE_CMD_ID = Ide.findOrCreateCmdID("sqlreport.delete");
	static final int EXPORT_CMD_ID = Ide.findOrCreateCmdID("sqlreport.export");
	static final int IMPORT_CMD_ID = Ide.findOrCreateCmdID("sqlreport.import");

	/**
	 * Filled lazily by createActions on the first menuWillShow, not when the class loads.
	 */
	private static IdeAction addFolderAction;
	private static IdeAction addReportAction;
	private static IdeAction editAction;
	private static IdeAction openAction;
	private static IdeAction openNewAction;
	private static IdeAction htmlAction;
	private static IdeAction cutAction;
	private static IdeAction copyAction;
	private static IdeAction pasteAction;
	private static IdeAction deleteAction;
	private static IdeAction exportAction;
	private static IdeAction importAction;

	/**
	 * Node waiting for a paste: a clone for copy, the live node for cut. Paste clears it
	 * afterwards, even when a name clash stopped the add, so each cut or copy pastes at most once.
	 */
	private Node _Buffer = null;
	/**
	 * Node and context of the latest delete request, set by deleteFolder and deleteReport before
	 * the confirm dialog.
	 */
	private Node _node;
	private Context _ctx;
	/**
	 * Context captured at cut time; paste hands it to the delete command to remove the node from
	 * its old place.
	 */
	private Context _BufferParent;
	/**
	 * Last file chosen for import, preselected the next time the import chooser opens.
	 */
	private File _file;
	/**
	 * Name of the last command handled, set by handleEvent.
	 */
	private String ACTION = "";
	/**
	 * COPY or CUT, which decides how paste treats _Buffer; it is kept apart from ACTION so that
	 * other commands run between cut and paste do not change it.
	 */
	private String _bufferAction = "";
	/**
	 * Short label of the item being edited, passed to the dialogs; other commands reset it to
	 * empty so an add dialog sees no old name.
	 */
	private String oldName = "";
	/**
	 * Set after the first menuWillShow has built the static actions, so they are created only
	 * once.
	 */
	boolean _actionsMade = false;

	/**
	 * Looks up each of the twelve actions and registers the shared controller on it; menuWillShow
	 * calls this only once, guarded by _actionsMade.
	 */
	static void createActions() {
		exportAction = getAction(EXPORT_CMD_ID);
		importAction = getAction(IMPORT_CMD_ID);
		addFolderAction = getAction(ADD_FOLDER_CMD_ID);
		addReportAction = getAction(ADD_REPORT_CMD_ID);
		editAction = getAction(EDIT_CMD_ID);
		openAction = getAction(OPEN_CMD_ID);
		openNewAction = getAction(OPEN_NEW_CMD_ID);
		htmlAction = getAction(HTML_CMD_ID);
		copyAction = getAction(COPY_CMD_ID);
		cutAction = getAction(CUT_CMD_ID);
		pasteAction = getAction(PASTE_CMD_ID);
		deleteAction = getAction(DELETE_CMD_ID);
	}

	/**
	 * Registers getInstance() rather than the caller, so every action reports to the single shared
	 * instance.
	 */
	private static IdeAction getAction(int commandId) {
		IdeAction action = IdeAction.get(commandId);
		action.addController(getInstance());
		return action;
	}

	/**
	 * Finds the JTree for the component. A left-button press on a report node opens it in the
	 * reused editor, and Delete key presses are consumed.
	 */
	public void attachMouseListener(Component component) {
		JTree tree = TreeUtils.findTree(component);
		tree.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// Only the primary button opens anything. The press returns early when the tree
				// has no selection or the selected node has no user object.
				if (e.getButton() == MouseEvent.BUTTON1) {
					if ((e.getSource() instanceof CustomTree)) {
						if (((ExplorerNode) ((CustomTree) e.getSource()).getLastSelectedPathComponent()) == null)
							return;
						if (((ExplorerNode) ((CustomTree) e.getSource()).getLastSelectedPathComponent())
								.getUserObject() == null)
							return;
						// The node under the pointer decides what opens, not the selection; a
						// press on empty space gives a null path and does nothing.
						TreePath treePath = ((CustomTree) e.getSource()).getPathForLocation(e.getX(), e.getY());
						if (treePath != null) {
							Node node = (Node) ((ExplorerNode) treePath.getLastPathComponent()).getUserObject();
							// The report's parent and bind map are cleared first, so it does not
							// open with values left over from an earlier open.
							if ((node instanceof ReportNode)) {
								((ReportNode) node).getReport().setParent(null);
								((ReportNode) node).getReport().setQueriesBindMap(null);
								((Component) e.getSource()).setCursor(new Cursor(Cursor.WAIT_CURSOR));
								ReportNavigatorContextMenu.this.openReport((ReportNode) node, false, null);
								((Component) e.getSource()).setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
							}
						}
					}
				}
			}
		});
		tree.addKeyListener(new KeyListener() {

			public void keyTyped(KeyEvent e) {
			}

			// Delete is consumed here, so later handlers of this key event see it as consumed.
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_DELETE) {
					e.consume();
				}
			}

			public void keyReleased(KeyEvent e) {
			}
		});
	}

	/**
	 * Rebuilds the menu only for a single selection in the report navigator window; other views
	 * and multiple selections keep the menu as given.
	 */
	public void menuWillShow(ContextMenu menu) {
		if (!_actionsMade) {
			createActions();
			_actionsMade = true;
		}

		Context context = menu.getContext();

		if (context.getSelection().length == 1) {
			Object view = context.getView();

			if ((view instanceof ReportNavigatorWindow)) {
				// Clears the items others added, so the menu holds only the entries chosen below
				// for this node.
				menu.removeAll();
				Element element = getElement(context);

				if ((element instanceof FolderNode)) {
					// The user-defined root gets add report, add folder, copy, paste and import,
					// but no edit, cut, delete or export.
					if (element == RootNode.getInstance().getUserDefined()) {
						menu.add(menu.createMenuItem(ReportNavigatorContextMenu.addReportAction), 1.0F);
						menu.add(menu.createMenuItem(ReportNavigatorContextMenu.addFolderAction), 1.0F);
						menu.add(menu.createMenuItem(ReportNavigatorContextMenu.copyAction),
								JDeveloperMenuConstants.SECTION_EDIT_CUT_COPY_PASTE);
						menu.add(menu.createMenuItem(ReportNavigatorContextMenu.pasteAction),
								JDeveloperMenuConstants.SECTION_EDIT_CUT_COPY_PASTE);
						menu.add(menu.createMenuItem(ReportNavigatorContextMenu.importAction),
								JDeveloperMenuConstants.SECTION_FILE_IMPORT_EXPORT);
					} else if (((FolderNode) element).isEditable()) {
						menu.add(menu.createMenuItem(ReportNavigatorContextMenu.editAction), 1.0F);
						menu.add(menu.createMenuItem(ReportNavigatorContextMenu.addFolderAction), 1.0F);
						menu.add(menu.createMenuItem(ReportNavigatorContextMenu.addReportAction), 1.0F);
						menu.add(menu.createMenuItem(ReportNavigatorContextMenu.cutAction),
								JDeveloperMenuConstants.SECTION_EDIT_CUT_COPY_PASTE);
						menu.add(menu.createMenuItem(ReportNavigatorContextMenu.copyAction),
								JDeveloperMenuConstants.SECTION_EDIT_CUT_COPY_PASTE);
						menu.add(menu.createMenuItem(ReportNavigatorContextMenu.pasteAction),
								JDeveloperMenuConstants.SECTION_EDIT_CUT_COPY_PASTE);
						menu.add(menu.createMenuItem(ReportNavigatorContextMenu.deleteAction),
								JDeveloperMenuConstants.SECTION_EDIT_CUT_COPY_PASTE);
						menu.add(menu.createMenuItem(ReportNavigatorContextMenu.importAction),
								JDeveloperMenuConstants.SECTION_FILE_IMPORT_EXPORT);
						menu.add(menu.createMenuItem(ReportNavigatorContextMenu.exportAction),
								JDeveloperMenuConstants.SECTION_FILE_IMPORT_EXPORT);
					} else {
						menu.add(menu.createMenuItem(ReportNavigatorContextMenu.copyAction),
								JDeveloperMenuConstants.SECTION_EDIT_CUT_COPY_PASTE);
					}
				} else if ((element instanceof ReportNode)) {
					// Reports get edit, cut and delete only when editable; open, open in new
					// window, HTML, copy and export are always offered. Paste is never offered on
					// a report.
					if (((ReportNode) element).isEditable()) {
						menu.add(menu.createMenuItem(ReportNavigatorContextMenu.editAction), 1.0F);
					}
					menu.add(menu.createMenuItem(openAction), 1.0F);
					menu.add(menu.createMenuItem(openNewAction), 1.0F);
					menu.add(menu.createMenuItem(htmlAction), 1.0F);
					if (((ReportNode) element).isEditable()) {
						menu.add(menu.createMenuItem(ReportNavigatorContextMenu.cutAction),
								JDeveloperMenuConstants.SECTION_EDIT_CUT_COPY_PASTE);
					}
					menu.add(menu.createMenuItem(ReportNavigatorContextMenu.copyAction),
							JDeveloperMenuConstants.SECTION_EDIT_CUT_COPY_PASTE);
					if (((ReportNode) element).isEditable()) {
						menu.add(menu.createMenuItem(ReportNavigatorContextMenu.deleteAction),
								JDeveloperMenuConstants.SECTION_EDIT_CUT_COPY_PASTE);
					}
					menu.add(menu.createMenuItem(exportAction), JDeveloperMenuConstants.SECTION_FILE_IMPORT_EXPORT);
				}
			}
		}
	}

	/**
	 * Returns the single selected element, or null when the selection is null, empty or has more
	 * than one item.
	 */
	private static Element getElement(Context context) {
		Element element = null;
		Element[] selection = context.getSelection();

		if ((selection != null) && (selection.length == 1)) {
			element = selection[0];
		}
		return element;
	}

	public void menuWillHide(ContextMenu menu) {
	}

	/**
	 * The default action opens a report in the reused editor; for any other node it returns false
	 * so the default handling goes on.
	 */
	public boolean handleDefaultAction(Context context) {
		if ((context.getNode() instanceof ReportNode)) {
			this.openReport(context, false);
			return true;
		}

		return false;
	}

	/**
	 * Reads the parent folder from the explorer tree node of the context. It needs a single
	 * selected tree node whose parent holds a FolderNode; otherwise the cast or the call throws.
	 */
	public FolderNode getParent(Context ctx) {
		TNode tnode = ExplorerContext.getSingleTNode(ctx);
		TNode ptnode = (TNode) tnode.getParent();
		FolderNode parent = (FolderNode) ptnode.getData();

		return parent;
	}

	/**
	 * Runs one command on the context's node; every known command returns true, and an unknown id
	 * returns false.
	 */
	public boolean handleEvent(IdeAction ideAction, Context context) {
		int commandId = ideAction.getCommandId();
		if (commandId == ADD_FOLDER_CMD_ID) {
			// The add commands treat the selected node as the parent folder, then refresh it and
			// save the user-defined tree, whatever the dialog returned.
			ACTION = "ADD";
			oldName = "";
			folderDialog((FolderNode) context.getNode(), null);
			this.refresh(context);
			saveUserDefined();
			return true;
		} else if (commandId == ADD_REPORT_CMD_ID) {
			ACTION = "ADD";
			oldName = "";
			reportDialog((FolderNode) context.getNode(), null);
			this.refresh(context);
			saveUserDefined();
			return true;
		} else if (commandId == OPEN_CMD_ID) {
			ACTION = "OPEN";
			oldName = "";
			openReport(context, false);
			return true;
		} else if (commandId == OPEN_NEW_CMD_ID) {
			ACTION = "OPEN";
			oldName = "";
			openReport(context, true);
			return true;
		} else if (commandId == HTML_CMD_ID) {
			ACTION = "HTML";
			htmlDialog((ReportNode) context.getNode());
			return true;
		} else if (commandId == COPY_CMD_ID) {
			// Copy stores a clone taken now and marks it editable, recursively for folders, so a
			// copy of a read-only item can be changed after it is pasted.
			ACTION = "COPY";
			_bufferAction = "COPY";
			oldName = "";
			if (context.getNode() instanceof FolderNode) {
				_Buffer = ((FolderNode) context.getNode()).clone(context.getNode().getURL());
				((FolderNode) _Buffer).setEditableRecursive(true);
			} else if (context.getNode() instanceof ReportNode) {
				_Buffer = ((ReportNode) context.getNode()).clone(context.getNode().getURL());
				((ReportNode) _Buffer).setEditable(true);
			}
			return true;
		} else if (commandId == EDIT_CMD_ID) {
			// Edit passes the parent folder and the node itself. Folders refresh the tree right
			// away, while reports do not.
			ACTION = "EDIT";
			if (context.getNode() instanceof FolderNode) {
				oldName = ((FolderNode) context.getNode()).getShortLabel();
				folderDialog(getParent(context), (FolderNode) context.getNode());
				this.refresh(context);
			} else if (context.getNode() instanceof ReportNode) {
				oldName = ((ReportNode) context.getNode()).getShortLabel();
				reportDialog(getParent(context), (ReportNode) context.getNode());
			}
			saveUserDefined();
			return true;
		} else if (commandId == CUT_CMD_ID) {
			// Cut keeps the live node and its context; nothing is removed until paste.
			ACTION = "CUT";
			_bufferAction = "CUT";
			oldName = "";
			_Buffer = context.getNode();
			_BufferParent = context;
			return true;
		} else if (commandId == PASTE_CMD_ID) {
			// Paste does nothing without a buffer. Otherwise it checks the target folder's
			// children for the same name and shows an error instead of adding a duplicate.
			if (_Buffer != null) {
				if (_bufferAction.equals("COPY")) {
					Boolean go = true;
					String itemname = _Buffer.getShortLabel();
					String name = "";
					// Only a folder target accepts the item; on any other node the buffer is just
					// cleared below.
					if (context.getNode() instanceof FolderNode) {
						Iterator children = ((FolderNode) context.getNode()).getChildren();
						while (children.hasNext()) {
							Object obj = children.next();
							if (obj instanceof FolderNode) {
								// Children are compared by folder or report name against the
								// buffer's short label. For example, pasting a report labelled
								// Sales into a folder that already holds a report named Sales
								// shows the error and adds nothing.
								name = ((FolderNode) obj).getFolder().getName();
							} else if (obj instanceof ReportNode) {
								name = ((ReportNode) obj).getReport().getName();
							}
							if (name.equals(itemname)) {
								go = false;
								MessageDialog.error(Ide.getMainWindow(), Messages.getString("ReportNavigatorContextMenu.50"), Messages.getString("ReportNavigatorContextMenu.51"), null);
								break;
							}
						}
						if (go) {
							((FolderNode) context.getNode()).add(_Buffer);
							UpdateMessage.fireChildAdded(context.getNode(), _Buffer);
						}
					}
				} else if (_bufferAction.equals("CUT")) {
					Boolean go = true;
					String itemname = _Buffer.getShortLabel();
					String name = "";
					if (context.getNode() instanceof FolderNode) {
						Iterator children = ((FolderNode) context.getNode()).getChildren();
						while (children.hasNext()) {
							Object obj = children.next();
							if (obj instanceof FolderNode) {
								name = ((FolderNode) obj).getFolder().getName();
							} else if (obj instanceof ReportNode) {
								name = ((ReportNode) obj).getReport().getName();
							}
							if (name.equals(itemname)) {
								go = false;
								MessageDialog.error(Ide.getMainWindow(), Messages.getString("ReportNavigatorContextMenu.54"), Messages.getString("ReportNavigatorContextMenu.55"), null);
								break;
							}
						}
						if (go) {
							try {
								// Cut then paste deletes the tree node recorded at cut time
								// through the IDE delete command, then adds the same node object
								// under the target folder. An exception is logged, and the later
								// steps in the block are skipped.
								Command cmd = CommandProcessor.createCommand("oracle.ide.cmd.DeleteTNodeCommand", _BufferParent);
								CommandProcessor.getInstance().invoke(cmd);
								UpdateMessage.fireChildRemoved(_BufferParent.getNode(), _Buffer);
								((FolderNode) context.getNode()).add(_Buffer);
								UpdateMessage.fireChildAdded(context.getNode(), _Buffer);
							} catch (Exception e) {
								Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
							}
						}
					}
				}
				// Runs after any paste attempt, including a refused one; the buffer is then
				// emptied.
				refresh(context);
				saveUserDefined();
				_Buffer = null;
			}
			return true;
		} else if (commandId == DELETE_CMD_ID) {
			ACTION = "DELETE";
			oldName = "";
			// Delete shows a confirm dialog in deleteFolder or deleteReport; the tree is refreshed
			// and saved after either.
			if (context.getNode() instanceof FolderNode) {
				deleteFolder(context);
			} else if (context.getNode() instanceof ReportNode) {
				deleteReport(context);
			}
			// The user-defined file is rewritten even when the confirm dialog was cancelled.
			refresh(context);
			saveUserDefined();
			return true;
		} else if (commandId == EXPORT_CMD_ID) {
			ACTION = "EXPORT";
			oldName = "";
			exportNode(context.getNode());
			return true;
		} else if (commandId == IMPORT_CMD_ID) {
			ACTION = "IMPORT";
			oldName = "";
			importToNode(context.getNode());
			return true;
		}
		return false;
	}

	/**
	 * Parses the XML file at the URL's path into node n with import mode on, then switches import
	 * mode off. An IOException is logged, and the user-defined tree is still saved.
	 */
	private void importToNode(Node n, URL url, String encoding) {
		ReportXMLUtil prefw = new ReportXMLUtil();
		prefw.setImport(true);
		try {
			FileInputStream fis = new FileInputStream(url.getFile());

			InputStreamReader reader = new InputStreamReader(fis, encoding);
			ClassLoader classloader = this.getClass().getClassLoader();
			prefw.parseXML((DefaultContainer)n, reader, true, classloader);
		} catch (IOException e) {
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}
		prefw.setImport(false);
		saveUserDefined();
	}

	/**
	 * Asks for a file, remembers it for next time and imports it as UTF-8. It then announces every
	 * child of n as added, including children that were already there, so the tree shows the new
	 * ones.
	 */
	private void importToNode(Node n) {
		URLFileChooser fchooser = new URLFileChooser();
		fchooser.setName(Messages.getString("ReportNavigatorContextMenu.64"));
		if(_file != null)
			fchooser.setSelectedFile(_file);
		int returnVal = fchooser.showOpenDialog(Ide.getMainWindow());
		// 0: the user approved the selection
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			_file = fchooser.getSelectedFile();
			try {
				importToNode(n, fchooser.getSelectedFile().toURL(), "UTF-8");
			} catch (MalformedURLException e) {
			}

			Iterator children = n.getChildren();
			while (children.hasNext()) {
				UpdateMessage.fireChildAdded(n, (Node) children.next());
			}
		}

		saveUserDefined();
	}

	/**
	 * Refreshes the tree node, then its parent, in the navigator window. Each refresh swallows any
	 * exception, so a context without that view leaves the tree unchanged; a single selected tree
	 * node is still required.
	 */
	private void refresh(Context ctx) {
		TNode tnode = ExplorerContext.getSingleTNode(ctx);
		TNode ptnode = (TNode) tnode.getParent();
		try {
			ReportNavigatorWindow view = (ReportNavigatorWindow) ctx.getProperty("Context.VIEW");
			view.refresh(tnode);
		} catch (Exception e) {
		}
		try {
			ReportNavigatorWindow view = (ReportNavigatorWindow) ctx.getProperty("Context.VIEW");
			view.refresh(ptnode);
		} catch (Exception e) {
		}
	}

	/**
	 * Opens the root first if needed; an open error is logged and the write still goes ahead. It
	 * then writes every top-level child of the user-defined folder to the user report file.
	 */
	public void saveUserDefined() {
		if (!RootNode.getInstance().isOpen()) {
			try {
				RootNode.getInstance().open();
			} catch (IOException e) {
				Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			}
		}
		Iterator iterator = RootNode.getInstance().getUserDefined().getChildren();
		// Copies the children into an array because exportNodes takes Node[].
		ArrayList alreportNodes = new ArrayList();
		while (iterator.hasNext()) {
			alreportNodes.add((Node) iterator.next());
		}
		Node[] nodes = new Node[alreportNodes.size()];
		for (int i = 0; i < alreportNodes.size(); i++) {
			nodes[i] = (Node) alreportNodes.get(i);
		}
		exportNodes(nodes, new File(ReportAddin.USER_REPORT_FILE), null);
	}

	public void exportNode(Node node, File file) {
		exportNodes(new Node[] { node }, file, null);
	}

	/**
	 * Writes an XML document with a displays element that wraps each report's or folder's XML;
	 * nodes of other types are skipped. The encoding defaults to UTF-8 and is named in the
	 * declaration so it matches the writer. A null array gives an empty displays element, and an
	 * IOException shows an error dialog.
	 */
	public void exportNodes(Node[] node, File file, String encoding) {
		try {

			if (encoding == null)
				encoding = "UTF-8";

			FileOutputStream fos = new FileOutputStream(file);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			OutputStreamWriter out = new OutputStreamWriter(bos, encoding);

			out.write("<?xml version=\"1.0\" encoding=\"" + encoding + "\" ?>\n");
			out.write("<displays>\n");
			if (node != null) {
				for (Node n : node) {
					if (n instanceof ReportNode) {
						out.write(((ReportNode) n).getReport().toXML(0));
					} else if (n instanceof FolderNode) {
						out.write(((FolderNode) n).toXML(0));
					}
				}
			}
			out.write("</displays>");
			out.flush();
			out.close();

		} catch (IOException e) {
			MessageDialog.error(Ide.getMainWindow(), Messages.getString("ReportNavigatorContextMenu.73"), Messages.getString("ReportNavigatorContextMenu.74"), "f1_exportbadfile_html");
		}
	}

	/**
	 * The export chooser starts at the last exported file. The first time, it starts at
	 * report_export.xml in the configured EXPORTDIR, or in the home directory when that setting is
	 * missing or empty.
	 */
	private void exportNode(Node n) {
		URLFileChooser filechooser = new URLFileChooser();
		filechooser.setPathContext("EXPORTDIR");
		filechooser.setFileFilter(new JFileChooserFilter("XML", ".xml"));
		if (_lastUrl == null) {
			String exportLoc = DBConfig.getInstance().getString("EXPORTDIR");
			if (exportLoc == null || exportLoc.equals("")) {
				exportLoc = System.getProperty("user.home");
			}
			File dir = new File(exportLoc);
			filechooser.setSelectedFile(new File(dir, "report_export.xml"));
		} else {
			filechooser.setSelectedFile(_lastUrl);
		}
		// 0: the user approved the selection
		if (filechooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
			String name = filechooser.getSelectedFile().toString();
			// A dot is looked for only after the last separator, so a dot in a folder name does
			// not count. For example, /tmp/my.dir/out becomes /tmp/my.dir/out.xml, while
			// /tmp/out.txt is kept as it is.
			int extIndex = name.substring(name.lastIndexOf(File.separator)).lastIndexOf(".");
			if (extIndex > -1)
				_lastUrl = filechooser.getSelectedFile();
			else
				_lastUrl = new File(filechooser.getSelectedFile().toString() + ".xml");
			if (_lastUrl != null) {
				exportNode(n, _lastUrl);
			}
		}
	}

	/**
	 * Disables the actions with ids 20, 82 and 77 and reports them as handled; every other id
	 * returns false and is not touched here.
	 */
	@Override
	public boolean update(IdeAction ideaction, Context context) {
		if(ideaction.getCommandId() == 20) {
			ideaction.setEnabled(false);
			return true;
		}
		else if(ideaction.getCommandId() == 82) {
			ideaction.setEnabled(false);
			return true;
		}
		else if(ideaction.getCommandId() == 77) {
			ideaction.setEnabled(false);
			return true;
		}
		return false;
	}
	
    /**
     * Opens a display model with no bind values.
     */
    public void openReport(DisplayModel dispModel,
                           boolean openInNewWindow,
                           String connName) {
        openReport(dispModel, openInNewWindow, connName, null);
    }
    
	/**
	 * Wraps the model in a report node whose URL is the root URL, a slash and the model name; for
	 * example, a model named Sales gives the root URL followed by /Sales. A malformed URL is
	 * logged and nothing opens.
	 */
	public void openReport(DisplayModel dispModel, boolean openInNewWindow, String connName, Map<String, Object> binds) {
		try {
			URL url = new URL(RootNode.getInstance().getURL() + "/" + dispModel.getName());
			openReport(new ReportNode(url, dispModel), openInNewWindow, connName, binds);
		} catch (MalformedURLException e) {
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}
	}

	/**
	 * Opens the context's node, which must be a ReportNode, with no connection chosen in advance.
	 */
	public synchronized void openReport(Context context, boolean openInNewWindow) {
		openReport((ReportNode) context.getNode(), openInNewWindow, null);
	}

	public void openReport(final ReportNode node, final boolean openInNewWindow, String connName) {
		openReport(node, openInNewWindow, connName, null);
	}
	/**
	 * Only a report whose extended attributes hold connType exactly equal to Oracle needs an
	 * Oracle connection; a missing map or key means any connection will do.
	 */
	public void openReport(final ReportNode node, final boolean openInNewWindow, String connName, Map<String, Object> binds) {
		boolean oracleReport = true;
		Map attrs = node.getReport().getExtAttributes();
		if (attrs == null || attrs.get("connType") == null || !((String) attrs.get("connType")).equals("Oracle")) {
			oracleReport = false;
		}		
		ReportEditor previous = null;
		// Unless a new window is asked for, the last unpinned report editor in the editor list is
		// reused; pinned editors are never replaced.
		if (!openInNewWindow) {
			if (EditorManager.getEditorManager().getAllEditors().size() > 0) {
			     for(Editor ed : (List<Editor>) (List) EditorManager.getEditorManager().getAllEditors()) {
                    if (ed instanceof ReportEditor && !((ReportEditor)ed).getPinned())
                    {
                        previous = (ReportEditor)ed;
    				}
    		     }
			}
		}
		String connectionName = null;
		Context context = null;
		if (previous != null) {
			// Reuse takes the editor's current connection and sets its timer choice to "0". Both
			// the caller's connection name and the editor's are checked against the Oracle-only
			// rule before the report is swapped into the editor's existing node.
			connectionName = previous.getConnectionName();
			    previous.getTimer().setSelectedItem("0");
			    ReportEditorNode n = (ReportEditorNode)previous.getContext().getNode();
                // Oracle-only reports cannot run on a non-Oracle connection
	            if (connName != null && !Connections.getInstance().isOracle(connName) && oracleReport) {
			    	ReportAddin.showOracleOnlyReportMessage(previous.getGUI());
			    	return;
			    }
	            if (connectionName != null && !Connections.getInstance().isOracle(connectionName) && oracleReport) {
			    	ReportAddin.showOracleOnlyReportMessage(previous.getGUI());
			    	return;
			    }
			    n.setReportNode(node);
			    n.setViewedObject();
			    context = Context.newIdeContext(n);
		} else {
			// A new window gets a fresh editor node and the caller's connection name, which may be
			// null.
			connectionName = connName;
			ReportEditorNode n = new ReportEditorNode();
			n.setReportNode(node);
			context = Context.newIdeContext(n);
			
		}
		
		// Binds travel to the editor as a context property; without binds the property is left
		// unset.
		if (binds != null) {
			context.setProperty("report.prog.binds", binds);
		}
		// With no connection yet, the user is asked to pick one, limited to Oracle connections
		// when oracleReport is set; if this yields null, nothing opens.
		if (connectionName == null) {
			final String connTitle = ConnectionArb.getString("SQL_VIEWER_CONNECTION_CHOICE_TITLE");
			final String connLabel = ConnectionArb.getString("SQL_VIEWER_CONNECTION_CHOICE_LABEL");
			connectionName = ConnectionSelectorUI.getConnection(connTitle, connLabel, null, oracleReport, false);
		}
		if (connectionName != null) {
			context.setProperty("report.conn.name", connectionName);
			// check license
			if (attrs != null
					&& attrs.get("requiredLic") != null) {
				// requiredLic is a comma-separated list with optional spaces. For example,
				// "diagnostics, tuning" splits into diagnostics and tuning. Each name must pass
				// its LicenseUtils check or the open stops; unknown names are ignored.
				String[] requiredLics = ((String)attrs.get("requiredLic")).split("\\s*,\\s*");
				for (String requiredLic : requiredLics) {
					if (requiredLic.equals("diagnostics")) {
						if (!LicenseUtils.requiresDiag(connectionName)) {
							return;
						}
					}
					else if (requiredLic.equals("tuning")) {
						if (!LicenseUtils.requiresTuning(connectionName)) {
							return;
						}
					}
					else if (requiredLic.equals("changeManagement")) {
						if (!LicenseUtils.requiresChangeManagement(connectionName)) {
							return;
						}
					}
					else if (requiredLic.equals("advancedCompression")) {
						if (!LicenseUtils.requiresCompression(connectionName)) {
							return;
						}
					}
				}
			}
			// Passes the reused editor, or null, so the deferred task can give it the chosen
			// connection.
			runOpenReportTask(context,connectionName, previous);
            
		}
	}


    /**
     * Deferred UI task that opens the report editor for the prepared context; when an existing
     * editor is being reused, it gets the new connection name first.
     */
    private class ReportOpener extends DeferUIOperationTask {
        Context _context = null;
        String _connName = null;
        ReportEditor _re = null;

        public ReportOpener(String taskName, Context context,String connName, ReportEditor re) {
            super(taskName);
            _context = context;
            _connName = connName;
            _re = re;
        }

        public String getConnectionName() {
            return _connName;
        }

        protected void invokeLater() {
            OpenEditorOptions options = new OpenEditorOptions(_context);
            options.setFlags(1);
            if(_re!=null){
               _re.setConnectionName(this._connName);
               
            } 
            // The editor returned for the context is cast to ReportEditor and replaces _re; it
            // then takes focus and reloads its content.
            _re = (ReportEditor)EditorManager.getEditorManager().openEditor(options);
            _re.getDefaultFocusComponent().requestFocusInWindow();
            _re.updateContent();
            _re.toString();
        }
    }
    
    /**
     * Opens the connection inside a modal background task. Only when a connection comes back does
     * it queue ReportOpener, so the editor opens after the connection exists.
     */
    private void runOpenReportTask(Context context, String dbName, ReportEditor re) {
        RaptorTask openConnection = new RaptorTask<Void>(Messages.getString("ReportNavigatorContextMenu.ConnectionOpener"),
                                                           true,
                                                           IRaptorTaskRunMode.MODAL) {
                @Override
                protected Void doWork() throws TaskException {
                    Connection conn = null;
                    try {
                        conn =
                                Connections.getInstance().getConnection(dbName);
                    } catch (DBException e1) {
                        // The DBException's cause is handed to the exception handler, and conn
                        // stays null.
                        ExceptionHandler.handleException(e1.getCause());
                    }

                    // No connection when opening it failed or was cancelled.
                    if (conn != null) {
                        ReportOpener reportOpener =
                            new ReportOpener(Messages.getString("ReportEditor.3"),
                                             context, dbName,re);

                        RaptorTaskManager.getInstance().addTask(reportOpener);

                    }
                    return null;
                }
            };

        RaptorTaskManager.getInstance().addTask(openConnection);
    }


	/**
	 * Lazy creation is synchronized so that two callers cannot create two instances.
	 */
	public static synchronized ReportNavigatorContextMenu getInstance() {
		if (_instance == null) {
			_instance = new ReportNavigatorContextMenu();
		}
		return _instance;
	}

	/**
	 * The confirm message mentions the contents when the folder has children. On confirmation,
	 * editors for reports inside are closed, then the tree node is deleted through the IDE command
	 * and the parent is told; failures are logged.
	 */
	public void deleteFolder(Context ctx) { 

		_ctx = ctx;
		_node = _ctx.getNode();
		int count = ((DefaultContainer) _node).size();
		String name = ((FolderNode) _node).getFolder().getName();
		String message = null;
		if (count > 0) {
			message = ReportArb.format("DELETE_FOLDER_CONTENTS_CONFIRM", name);
		} else {
			message = ReportArb.format("DELETE_FOLDER_CONFIRM", name);
		}
		if (MessageDialog.confirm(null, message, ReportArb.getString("DELETE_FOLDER_TITLE"), null)) {
			closeEditors(_node);
			try {
				// The parent is looked up before the delete command runs, while the tree node is
				// still attached.
				FolderNode parent = getParent(_ctx);
				Command cmd = CommandProcessor.createCommand("oracle.ide.cmd.DeleteTNodeCommand", _ctx);

				CommandProcessor.getInstance().invoke(cmd);
				UpdateMessage.fireChildRemoved(parent, _node);
			} catch (Exception e) {
				Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			}
		}
	}

	/**
	 * For a report, it closes the node and every report editor whose panel model is that same
	 * report object. For anything else, it closes each child and recurses, so nested folders at
	 * any depth are covered.
	 */
	public void closeEditors(Node n) {
		if (n instanceof ReportNode) {
			
			try {
				n.close();
			} catch (IOException e) {
				Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			}
			List list = EditorManager.getEditorManager().getAllEditors();
			for (int i = 0; i < list.size(); i++) {
				if ((list.get(i) instanceof ReportEditor)) {
					if (((ReportEditor) list.get(i)).getPanel().getModel() == ((ReportNode) n).getReport()) {
						((ReportEditor) list.get(i)).close();
					}
				}
			}
		} else {
			Iterator children = n.getChildren();
			while (children.hasNext()) {
				Node node = (Node) children.next();
				try {
					node.close();
				} catch (IOException e) {
					Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
				}
				closeEditors(node);
			}

		}
	}

	/**
	 * Asks for confirmation using the report's name. On yes, it closes editors showing the report,
	 * finds the parent while the tree node still exists, deletes the node and tells the parent;
	 * failures are logged.
	 */
	public void deleteReport(Context ctx) {
		_ctx = ctx;
		_node = _ctx.getNode();
		String name = ((ReportNode) _node).getReport().getName();
		if (MessageDialog.confirm(null, ReportArb.format("DELETE_REPORT_CONFIRM", name), ReportArb.getString("DELETE_REPORT_TITLE"), null)) {
			closeEditors(_node);
			try {
				FolderNode parent = getParent(_ctx);
				Command cmd = CommandProcessor.createCommand("oracle.ide.cmd.DeleteTNodeCommand", _ctx);

				CommandProcessor.getInstance().invoke(cmd);
				UpdateMessage.fireChildRemoved(parent, _node);
			} catch (Exception e) {
				Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			}
		}
	}

	public void htmlDialog(ReportNode parent) {
		ReportHtmlDialog dialog = new ReportHtmlDialog(parent);
		dialog.runDialog();
	}

	/**
	 * The first argument is the target folder and the second is the item being edited, or null to
	 * add, as handleEvent passes them; the connection name is empty.
	 */
	public void reportDialog(DefaultContainer node, DefaultContainer parent) {
		reportDialog(node, parent, "");
	}

	/**
	 * Passes the oldName field, so the result depends on which command set it last.
	 */
	public boolean reportDialog(DefaultContainer node, DefaultContainer parent, String connectionName) {
		ReportDialog dialog = new ReportDialog(node, parent, connectionName, oldName);
		return dialog.runDialog();
	}

	/**
	 * Hands the dialog both the caller's old name and the oldName field.
	 */
	public boolean reportDialog(DefaultContainer node, DefaultContainer parent, String connectionName, String oldNm) {
		ReportDialog dialog = new ReportDialog(node, parent, connectionName, oldNm, oldName);
		return dialog.runDialog();
	}

	/**
	 * A null folder means a new folder under parent; the result is true or false as the dialog
	 * returns it.
	 */
	public boolean folderDialog(FolderNode parent, FolderNode folder) {
		ReportFolderDialog dialog = new ReportFolderDialog(parent, folder, oldName);
		return dialog.runDialog();
	}

	/**
	 * Last export file, kept in a static field and preselected in the next export chooser.
	 */
	static private File _lastUrl;
}
