/*
 * Shows one database's connectables in a Swing tree, grouped under fixed client/server and direct
 * category nodes, with an attributes panel beside it that shows whichever connectable is selected.
 * update(DatabaseObject) records the database and rebuilds the tree from its definition. Create,
 * delete and export are reached through buttons or right-click popups, and each of them acts on
 * the tree's single selected node. Create and delete also read the database stored by update, so
 * update must run before either is used. Delete sends a grid command and then rebuilds the tree;
 * export writes the attributes as name=value lines to a file.
 */
package oracle.dbtools.raptor.timesten.grid.database;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreeSelectionModel;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.Common;
import oracle.dbtools.raptor.timesten.grid.GridCommand;
import oracle.dbtools.raptor.timesten.grid.navigator.TTGridRootNode;
import oracle.dbtools.raptor.timesten.grid.object.ConnectableObject;
import oracle.dbtools.raptor.timesten.grid.object.DatabaseObject;
import oracle.dbtools.raptor.timesten.grid.object.GridObject;
import oracle.ide.Ide;
import oracle.ide.util.IdeUtil;
import oracle.javatools.dialogs.MessageDialog;

/**
 * The panel is its own listener for tree selection, mouse clicks on the tree and all four buttons,
 * so each handler must tell its events apart.
 */
public class DatabaseConnectablesPanel extends JPanel  implements TreeSelectionListener, MouseListener, ActionListener {

	private static final long serialVersionUID = 1L;
	private JTree connectablesTree;
	/**
	 * Set only by update; read later by the delete callback and by launchNewConnectable, both of
	 * which fail if update was never called.
	 */
	private DatabaseObject currentDB;
	private AttributesDefinitionPanel connectableAttributesPanel;
	/**
	 * The root and its two category children are built once in createNodes; update replaces only
	 * the categories' children, so the skeleton and the node identities used in comparisons stay
	 * the same.
	 */
	private DefaultMutableTreeNode root = null;
	private DefaultMutableTreeNode clientServerConnNode = null;
	private DefaultMutableTreeNode directConnNode = null;
	private ConnectablesTreeModel model = null;
	private ConnectableMenu connectableMenu = null;
	private NewConnectableMenu newConnectableMenu = null;
	private JButton newDirectConnButton;
	private JButton newCSConnButton;
	private JButton deleteConnButton;
	private JButton exportConnButton;
	/**
	 * Placeholder whose attributes are used to blank the attributes panel when a non-connectable
	 * node is selected.
	 */
	private ConnectableObject emptyConn = new ConnectableObject(null, null);
	private JEWTDialog _dialog;
	private static final Logger logger = Logger.getLogger(DatabaseConnectablesPanel.class.getName());
	
	private GridObject currentGrid;
	
	
	public DatabaseConnectablesPanel(GridObject currentGrid) {
		this.currentGrid = currentGrid;
		initGUI();
	}
	
	private void initGUI(){
		setLayout(new GridBagLayout());
		
		// Must run before the model is built, because root stays null until createNodes assigns
		// it.
		createNodes();
		
		model = new ConnectablesTreeModel(root);
		connectablesTree = new JTree(model) {
			// Returning null when no row is under the pointer suppresses the tooltip; otherwise
			// the node's toString is shown, which for a connectable node is the
			// ConnectableObject's own toString.
			public String getToolTipText(MouseEvent evt) {
				if (getRowForLocation(evt.getX(), evt.getY()) == -1)
					return null;
				DefaultMutableTreeNode curNode = (DefaultMutableTreeNode) getPathForLocation(evt.getX(), evt.getY()).getLastPathComponent();
				return curNode.toString();
			}
		};		
				
		// Setting a non-null tooltip registers the tree with the tooltip manager; without it the
		// overridden getToolTipText is never consulted.
		connectablesTree.setToolTipText("");
		// Single selection makes getLastSelectedPathComponent the one node that every button and
		// menu action works on.
		connectablesTree.getSelectionModel().setSelectionMode(
				TreeSelectionModel.SINGLE_TREE_SELECTION);
		connectablesTree.addTreeSelectionListener(this);	
		connectablesTree.addMouseListener(this);
		connectableAttributesPanel = new AttributesDefinitionPanel(true, false, null, currentGrid);
	
		connectableMenu = new ConnectableMenu();
		newConnectableMenu = new NewConnectableMenu();
		
		JScrollPane pane = new JScrollPane(connectablesTree);
		newDirectConnButton = new JButton(Messages.getString("TimesTenGrid.newDirConnectable"));
		newCSConnButton = new JButton(Messages.getString("TimesTenGrid.newCSConnectable"));
		deleteConnButton = new JButton(Messages.getString("TimesTenGrid.connDelete"));
		exportConnButton = new JButton(Messages.getString("TimesTenGrid.connExport"));
		newDirectConnButton.addActionListener(this);
		newCSConnButton.addActionListener(this);
		deleteConnButton.addActionListener(this);
		exportConnButton.addActionListener(this);
		
		// Tree in column 0 and attributes panel spanning columns 1 to 3 on row 0; the four buttons
		// take one column each on row 1, with horizontal weights 0.3, 0.3, 0.2 and 0.2.
		add(pane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets(20, 20, 20, 20), 0, 0));
		add(connectableAttributesPanel, new GridBagConstraints(1, 0, 3, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
		add(newDirectConnButton, new GridBagConstraints(0, 1, 1, 1, 0.3, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 10), 0, 0));
		add(newCSConnButton, new GridBagConstraints(1, 1, 1, 1, 0.3, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 10), 0, 0));
		add(deleteConnButton, new GridBagConstraints(2, 1, 1, 1, 0.2, 0.0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 10), 0, 0));
		add(exportConnButton, new GridBagConstraints(3, 1, 1, 1, 0.2, 0.0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 10), 0, 0));
		
		// Delete and export stay disabled until valueChanged sees a connectable selected.
		deleteConnButton.setEnabled(false);
		exportConnButton.setEnabled(false);
	}

	@Override
	public void valueChanged(TreeSelectionEvent e) {
		DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)connectablesTree.getLastSelectedPathComponent();
		// Null when the selection is cleared; the buttons and attributes panel then keep their
		// previous state.
		if (selectedNode == null)
			return;
		
		if (selectedNode.getUserObject() instanceof ConnectableObject){
			ConnectableObject selectedConn = (ConnectableObject) (selectedNode.getUserObject());
			// An empty connectable only triggers an information message; it is still shown and the
			// buttons are still enabled.
			if (selectedConn.getAttributes().isEmpty()) {
				Common.displayInfoMsg(this, Messages.getString("TimesTenGrid.emptyConnectable"),
										    Messages.getString("TimesTenGrid.emptyConnectable"));
			}
					
			connectableAttributesPanel.update(selectedConn.getAttributes());
			deleteConnButton.setEnabled(true);
			exportConnButton.setEnabled(true);
		} else {
			// The root or a category node is selected, so nothing can be deleted or exported.
			deleteConnButton.setEnabled(false);
			exportConnButton.setEnabled(false);			
			connectableAttributesPanel.update(emptyConn.getAttributes());
		}	
		
	}
	
	
	private void createNodes(){
		root = new DefaultMutableTreeNode(Messages.getString("TimesTenGrid.connectableRoot"));
		clientServerConnNode = new DefaultMutableTreeNode(Messages.getString("TimesTenGrid.clientServer"));
		root.add(clientServerConnNode);
		directConnNode = new DefaultMutableTreeNode(Messages.getString("TimesTenGrid.direct"));
		root.add(directConnNode);
	}

	
	 /**
	  * Both branches do the same rebuild: each connectable goes under the client/server node if
	  * isCS() is true, else under the direct node. Off the event thread, invokeAndWait blocks the
	  * caller until the rebuild finishes.
	  */
	 public void update(DatabaseObject selectedDB){
		this.currentDB = selectedDB;
		
		if (SwingUtilities.isEventDispatchThread()){
			clientServerConnNode.removeAllChildren();
			directConnNode.removeAllChildren();
			
			for(ConnectableObject connObj : currentDB.getDBDef().getConnectables()){
				if (connObj.isCS()){
					clientServerConnNode.add(new DefaultMutableTreeNode(connObj));
				}else{
					directConnNode.add(new DefaultMutableTreeNode(connObj));
				}	
			}
			connectableAttributesPanel.clearTable();
			// Children were changed directly on the nodes without firing model events, so reload
			// is needed for the tree to show them.
			model.reload();
		}else {
			try {
				SwingUtilities.invokeAndWait(new Runnable(){
					public void run(){
						clientServerConnNode.removeAllChildren();
						directConnNode.removeAllChildren();
						
						for(ConnectableObject connObj : currentDB.getDBDef().getConnectables()){
							if (connObj.isCS()){
								clientServerConnNode.add(new DefaultMutableTreeNode(connObj));
							}else{
								directConnNode.add(new DefaultMutableTreeNode(connObj));
							}	
						}
						connectableAttributesPanel.clearTable();
						model.reload();
					}
				});
			} catch (InvocationTargetException | InterruptedException e) {
				// Restores the interrupt flag that catching InterruptedException cleared; both
				// failure kinds are only logged, leaving the tree as the rebuild left it.
				if (e instanceof InterruptedException) {
					Thread.currentThread().interrupt();
				}
				logger.log(Level.WARNING, "Failed to rebuild the connectables tree", e);
			}
		}
	}

	@Override
	public void mouseClicked(MouseEvent evt) {
       if (SwingUtilities.isRightMouseButton(evt)) {
		  // Closest row rather than the exact row, so a right-click below the last row still
		  // selects, and opens a menu for, the nearest node.
		  int row = connectablesTree.getClosestRowForLocation(evt.getX(), evt.getY());
	      connectablesTree.setSelectionRow(row);
	      DefaultMutableTreeNode curNode = (DefaultMutableTreeNode)connectablesTree.getLastSelectedPathComponent();
	      // Connectable nodes get export/delete, category nodes get the new-connectable menu, and
	      // the root gets no menu.
	      if (curNode.getUserObject() instanceof ConnectableObject){
	    	 connectableMenu.show(evt.getComponent(), evt.getX(), evt.getY());
	      }else if (curNode != root){
	    	 newConnectableMenu.show(evt.getComponent(), evt.getX(), evt.getY()); 
	      }
        }
	}

	@Override
	public void mousePressed(MouseEvent e) {}

	@Override
	public void mouseReleased(MouseEvent e) {}

	@Override
	public void mouseEntered(MouseEvent e) {}

	@Override
	public void mouseExited(MouseEvent e) {}
	
	/**
	 * Single-item popup for category nodes; the selected category decides the kind, so the
	 * client/server node gives true and any other node gives false (direct).
	 */
	private class NewConnectableMenu extends JPopupMenu{
		private static final long serialVersionUID = 1L;
		private JMenuItem newItem;
		
		public NewConnectableMenu(){
			newItem = new JMenuItem(Messages.getString("TimesTenGrid.newConnectableDots"));
			newItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					DefaultMutableTreeNode curNode = (DefaultMutableTreeNode)connectablesTree.getLastSelectedPathComponent();
					launchNewConnectable(curNode == clientServerConnNode);
				}
			});
			
			add(newItem);
		}
	}
	
	/**
	 * Prepares the delete command with the connectable's name and passes currentGrid a progress
	 * message built from that name, plus a Runnable that removes the object from the definition's
	 * list and rebuilds the tree through update.
	 */
	private void deleteMenuActionPerformed(final ConnectableObject conn){
	     GridCommand command = GridCommand.DELETE_CONNECTABLE;
	     command.prepareCommand(conn.getName());
	     currentGrid.executeCommandOnRaptorTask(
	         MessageFormat.format(
	          Messages.getString("TimesTenGrid.deletingConnDBCommand"),
	           conn.getName()), 
	           command, new Runnable(){

					@Override
					public void run() {
						currentDB.getDBDef().getConnectables().remove(conn);
						update(currentDB);
					}
	        }, true);
	}
	
	/**
	 * Static so the export can be started without a panel instance; the chooser opens in the
	 * directory remembered by TTGridRootNode and pre-fills the connectable's name.
	 */
	public static void exportMenuActionPerformed(ConnectableObject conn){
	    String defaultFileName = conn.getName();
	    JFileChooser fileChooser = new JFileChooser(TTGridRootNode.getInstance().getCurrentDirectory());
		fileChooser.setSelectedFile(new File(defaultFileName));
		fileChooser.setDialogTitle(Messages.getString("TimesTenGrid.saveConnectableDef"));
		fileChooser.addChoosableFileFilter(new FileNameExtensionFilter("Connectable File (.connect)", "connect"));
		// index 0 is the accept-all filter, index 1 the connectable filter added above
		FileFilter allfilters = fileChooser.getChoosableFileFilters()[1];
		fileChooser.setFileFilter(allfilters);
		
		int result = fileChooser.showSaveDialog(Ide.getMainWindow());
		if (result == JFileChooser.APPROVE_OPTION){
			// Stores the chosen directory so the next save or export opens there.
			TTGridRootNode.getInstance().setCurrentDirectory(fileChooser.getCurrentDirectory().getAbsolutePath());
			File fileToSave = fileChooser.getSelectedFile();
			try{
				// Files already ending in ".connect" keep their name. Any other name gets the
				// selected filter's first extension appended, so "db1" becomes "db1.connect".
				if (!fileToSave.getAbsolutePath().toLowerCase().endsWith(".connect")
						&& fileChooser.getFileFilter() instanceof FileNameExtensionFilter){
					// The extension is appended only when the active filter is a
					// FileNameExtensionFilter. With the accept-all filter the name is kept as entered.
					fileToSave = new File(fileChooser.getSelectedFile().getAbsolutePath() + "." +  ((FileNameExtensionFilter) fileChooser.getFileFilter()).getExtensions()[0]);
				}
				// PrintWriter(File) throws FileNotFoundException, an IOException, if the file
				// can't be opened, which the catch below reports in an error dialog; write errors
				// after opening are not thrown by PrintWriter.
				PrintWriter fileOut = new PrintWriter(fileToSave);
				StringBuilder connectableDef = new StringBuilder();
				// Each attribute becomes a lowercased name, "=", its value and a newline; for DSN
				// with value db1 that is "dsn=db1", and println adds one more line separator at
				// the end.
				for (DBDefAttribute attrib : conn.getAttributes()){
					connectableDef.append(attrib.getAttribute().toLowerCase());
					connectableDef.append("=");
	                connectableDef.append(attrib.getDBDefValue());
					connectableDef.append("\n");
				}
			    fileOut.println(connectableDef.toString());
				fileOut.close();
			}catch (IOException e) {
				logger.log(Level.WARNING, e.getMessage(), e);
				JOptionPane.showMessageDialog(Ide.getMainWindow(), e.getMessage(),
						Messages.getString("TimesTenGrid.saveConnectableDef"), JOptionPane.ERROR_MESSAGE);
			}
		}
	}
	
	/**
	 * Popup for connectable nodes, with export listed before delete; both items read the current
	 * tree selection when clicked, not when the menu was shown.
	 */
	private class ConnectableMenu extends JPopupMenu{
	    private static final long serialVersionUID = 1L;
	    private JMenuItem deleteItem;
	    private JMenuItem exportItem;
	    /**
	     * Inside this inner class, this is the popup menu, not the outer panel, so the delete
	     * confirmation is parented to the menu.
	     */
	    private final Component thisPanel = this;
	    
	    public ConnectableMenu(){
	      deleteItem = new JMenuItem(Messages.getString("TimesTenGrid.connDelete"));
	      exportItem = new JMenuItem(Messages.getString("TimesTenGrid.connExport"));
	      deleteItem.addActionListener(new ActionListener() {
		 		public void actionPerformed(ActionEvent e) {
		 			DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)connectablesTree.getLastSelectedPathComponent();
		 			final ConnectableObject connectableObj = (ConnectableObject)selectedNode.getUserObject();
					// Deletion proceeds only when the user confirms the formatted prompt.
					if (MessageDialog.confirm(thisPanel, MessageFormat.format(Messages.getString("TimesTenGrid.deleteConnectable"), connectableObj.getName()) , Messages.getString("TimesTenGrid.deleteConnTitle"), null, true)){
						deleteMenuActionPerformed(connectableObj);
					}
		 		}
	      });
	      
	      exportItem.addActionListener(new ActionListener() {
		 		public void actionPerformed(ActionEvent e) {
		 			DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)connectablesTree.getLastSelectedPathComponent();
		 			ConnectableObject connectableObj = (ConnectableObject)selectedNode.getUserObject();
					exportMenuActionPerformed(connectableObj);
		 		}
	     });
	      
	     add(exportItem);
	     add(deleteItem);
	    }
	}
	
	private void launchNewConnectable(final boolean isCS){
		// Needs currentDB to be set by update first; the new panel receives this database's
		// definition and the grid.
		NewConnectablePanel panel = new NewConnectablePanel(isCS, currentDB.getDBDef(), currentGrid);
		JEWTDialog newDialog = UIUtils.createPanelDialog(panel, Messages.getString("TimesTenGrid.newConnectable"), panel);
		panel.setDialog(newDialog);
		// Only Cancel is a built-in button; the panel's own OK button is added as a custom button,
		// and the panel listens to the dialog's actions.
		newDialog.setButtonMask(JEWTDialog.BUTTON_CANCEL);			
		// One 650x450 size serves as both the initial and the minimum size, so the dialog can grow
		// but not shrink.
		Dimension preferredSize = new Dimension(650,450);
		newDialog.setSize(preferredSize);
		newDialog.setMinimumSize(preferredSize);
		newDialog.setDefaultCloseOperation(JEWTDialog.DISPOSE_ON_CLOSE);
		IdeUtil.centerWindow(Ide.getMainWindow(), newDialog);		
		newDialog.addCustomButton(panel.getOkButton());
		newDialog.addActionListener(panel);

		newDialog.setVisible(true);
   }
	
	public void setDialog(JEWTDialog _dialog) {
		this._dialog = _dialog;
	}
	
	/**
	 * Adds nothing to DefaultTreeModel; reload is the only method called on it here.
	 */
	private static class ConnectablesTreeModel extends DefaultTreeModel {
		private static final long serialVersionUID = 1L;

		public ConnectablesTreeModel(TreeNode root) {
			super(root);
		}
		
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Dispatches on the source button; the two create buttons differ only in the isCS flag
		// passed on.
		if (e.getSource() == newDirectConnButton) { 
		    launchNewConnectable(false);	
		} else if(e.getSource() == newCSConnButton) {
			launchNewConnectable(true);
		} else if(e.getSource() == exportConnButton) {
			try{
				// With no selection or a category node selected, the null node or failed cast
				// throws, and the catch-all turns the click into a no-op.
				DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) connectablesTree.getLastSelectedPathComponent();
				exportMenuActionPerformed((ConnectableObject)selectedNode.getUserObject());
			} catch(Exception ex){
				// just ignore
			}
		} else if (e.getSource() == deleteConnButton){
			try{
				DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) connectablesTree.getLastSelectedPathComponent();
		 		final ConnectableObject connectableObj = (ConnectableObject)selectedNode.getUserObject();
				// Same confirm-then-delete flow as the popup, but parented to the IDE main window.
				if (MessageDialog.confirm(Ide.getMainWindow(), MessageFormat.format(Messages.getString("TimesTenGrid.deleteConnectable"), connectableObj.getName()) 
						, Messages.getString("TimesTenGrid.deleteConnTitle"), null, true)){
					deleteMenuActionPerformed(connectableObj);
				}	
			}catch (Exception ex){
				// just ignore
			}
		} 
	}

}
