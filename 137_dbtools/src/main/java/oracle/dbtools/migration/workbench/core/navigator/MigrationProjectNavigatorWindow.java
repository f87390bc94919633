/*
 * Navigator window for migration projects. Its tree is rooted at the singleton projects folder
 * node, and each window creates its own controller. It adds one mouse listener: on a double click,
 * or on any click when single-click opening is configured, that listener consumes the event if the
 * selected element is the projects folder and no repository is open. The root can never be
 * collapsed. Title, tab name, icon and help topic come from fixed resources.
 */
package oracle.dbtools.migration.workbench.core.navigator;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Icon;

import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.navigator.nodes.MigrationProjectsFolderNode;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.navigator.core.NavigatorWindow;
import oracle.dbtools.raptor.navigator.impl.ViewableElement;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.raptor.navigator.ui.CustomTree;
import oracle.ide.controller.Controller;
import oracle.ide.help.HelpInfo;
import oracle.ide.layout.ViewId;
import oracle.ide.model.Element;

/**
 * Navigator window that shows the migration projects.
 */
public class MigrationProjectNavigatorWindow extends NavigatorWindow {

	public MigrationProjectNavigatorWindow(ViewId viewId) {
		super(viewId);
	}

	@Override
	protected Controller createController() {
		return new MigrationProjectNavigatorController(this);
	}

	@Override
	protected Element getRootElement() {
		return MigrationProjectsFolderNode.getInstance();
	}

	@Override
	protected void initCustomItems() {
		// Checks the existing listeners first, so repeated calls never attach the same trap twice.
		CustomTree	tree = this.getTree().getTree();
		boolean fyes = true;
		for(MouseListener m: tree.getMouseListeners())
		{
			if(m==_mouseTrap)
			{
				fyes = false;
				break;
			}
		}
		if (fyes)
			tree.addMouseListener(_mouseTrap);
	}

	public HelpInfo getHelpInfo() {
		return new HelpInfo("f1_migration_projects_html");
	}

	@Override
	public boolean canCollapse(NavigatorTreeNode node) {
		// Only the root refuses to collapse; every other node may.
		return getTree().getRoot()==node? false: true;
	}

	@Override
	public String getTitleName() {
		return MigrationAddinArb.getString("MIGRATION_NAV_TITLE");
	}

	@Override
	public String getTabName() {
		return getTitleName();

	}

	@Override
	public Icon getTabIcon() {
		return MigrationAddin.migrationIcon;
	}
	
	private MouseAdapter _mouseTrap = new MouseAdapter()
	{
		public void mouseClicked(MouseEvent e)
		{
			final DBConfig config = DBConfig.getInstance();

			if ((config.getBoolean("OPEN_ON_SINGLE_CLICK")) || (e.getClickCount() == 2))
	        {
				  Object source = e.getSource();
				  ViewableElement selectedObject = null;

				  if (source instanceof CustomTree)
				  {
					 CustomTree tree = (CustomTree)source;

					 // The click must land on a row path, but the element tested is the current
					 // selection, not the row under the pointer.
					 if (tree.getPathForLocation(e.getX(), e.getY()) != null) {
						 selectedObject = getLastObject(tree);
					 }
					 //response only within the range of icon and text
					 if((MigrationProjectsFolderNode.getInstance()).equals(selectedObject)) 							
					 {
						// While no repository is open, a click on the root is marked consumed, so
						// listeners that check isConsumed skip it.
						if(!MigrationAddin.isRepositoryOpen())
							e.consume();
					}
				  }

			}
		}
	};

	/**
	 * Returns the element of the last selected tree node when it is a ViewableElement. Otherwise,
	 * or with no selection, it returns null.
	 */
	private ViewableElement getLastObject(CustomTree tree)
	{
		ViewableElement viewableElement = null;

		if (tree.getSelectionCount() > 0)
		{
			NavigatorTreeNode navTreeNode = (NavigatorTreeNode) tree.getLastSelectedPathComponent();
			Element element = navTreeNode.getElement();
			if (element instanceof ViewableElement)
				viewableElement = (ViewableElement) element;
		}

		return viewableElement;
	}

}
