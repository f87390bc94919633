/*
 * Shows the code advice for the active worksheet as a tree inside a dockable window. One shared
 * pane listens for active-view changes. When a worksheet becomes active, it looks up that
 * worksheet's URL in the cache map and builds one node per advice entry, with that entry's advice
 * texts as children. Once attached to a cache, the pane is its observer and rebuilds the children
 * from the same cache on each notification. The tree exists only after getGUI has run, so
 * activateWindow and the observer callback depend on that order. Clicks on a node map back to a
 * worksheet line, which is only logged through the advisor's warning output.
 */
package oracle.dbtools.worksheet.sqlcodeadvisor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.ui.RDockableWindow;
import oracle.dbtools.worksheet.editor.Worksheet;
import oracle.ide.Ide;
import oracle.ide.docking.DockStation;
import oracle.ide.layout.Layout;
import oracle.ide.layout.ViewId;
import oracle.ide.model.Node;
import oracle.ide.model.Observer;
import oracle.ide.model.UpdateMessage;
import oracle.ide.view.ActiveViewEvent;
import oracle.ide.view.ActiveViewListener;
import oracle.ide.view.View;

@SuppressWarnings("serial")
public class CodeAdvisorPane extends RDockableWindow implements ActiveViewListener, Observer, MouseListener {

	final static String VIEW_TYPE = "CodeAdvisor";
	/**
	 * Its id string is what the superclass is constructed with, so it identifies this dockable.
	 */
	final static ViewId VIEW_ID = new ViewId(VIEW_TYPE, "Pane1");
	/**
	 * Cache the tree is built from; update rebuilds from this field, not from the object it is
	 * handed.
	 */
	private CodeAdvisorCache m_currentAdvice;
	/**
	 * Last URL shown, compared by reference in activateWindow to skip a rebuild.
	 */
	private URL m_lastCodeURL;
	private DefaultMutableTreeNode m_root;
	private DefaultTreeModel m_model;
	private JTree m_tree;
	/**
	 * Set true only by activateWindow when it adds at least one advice entry; update never changes
	 * it.
	 */
	private boolean m_adviceAvailable;

	static private CodeAdvisorPane s_instance;

	/**
	 * Creates the one shared pane on first call; the private constructor is where it registers as
	 * an active-view listener.
	 */
	static CodeAdvisorPane getInstance() {
		if (s_instance == null) {
			s_instance = new CodeAdvisorPane();
		}
		return s_instance;
	}
	
	private CodeAdvisorPane() {
		super(VIEW_ID.getId());
		Ide.getMainWindow().addActiveViewListener(this);
	}
	
	@Override
	public String getTitleName() {
		return getTabName();
	}
	@Override
	public Icon getTabIcon() {
		return super.getTabIcon();
	}
    private Container m_gui;

    @Override
	public Component getGUI()
    {
    	// Built once: the root is labelled "Worksheet" until activateWindow replaces its user
    	// object with a URL, and the pane also listens to the tree's mouse clicks.
    	if (m_gui == null) {
    		JScrollPane gui = new JScrollPane();
            m_root = new DefaultMutableTreeNode("Worksheet");
            m_model = new DefaultTreeModel(m_root);
            m_tree = new JTree(m_model);
            m_gui = new JPanel(new BorderLayout());
            m_gui.add( BorderLayout.CENTER,gui);
            gui.getViewport().add(m_tree);
    		m_tree.addMouseListener(this);
    	}
        return m_gui;
    }

    @Override
	public String getTabName()
    {
        return "Code Advisor";
    }

    @Override
	public int getDefaultVisibility(Layout layout) {
        return 32;
	}

    @Override
	public void activeViewChanged(ActiveViewEvent event) {
        View view = event.getNewView();
        // Only worksheet views with a node reach activateWindow; any other view leaves the current
        // tree as it is.
        if(view instanceof Worksheet) {
			Node node = view.getContext().getNode();
			if (node != null) {
				URL url = node.getURL();
				activateWindow(url);
			}
        }
	}

	void activateWindow(URL url) {
		CodeAdvisor.displayWarning(0, 0, 0, "activateWindow for url=" + url + "\n");
        // Visibility follows the enabled setting on every call, even before the tree exists.
        DockStation.getDockStation().setDockableVisible(this, CodeAdvisor.isCodeAdvisorEnabled());
		// Before getGUI has built the tree there is nothing to fill.
		if (m_root == null) {
			return;
		}
		// The same URL again keeps the tree it shows (the attached cache keeps it current); the
		// tree is cleared only for a null or another URL.
		if (url != null && url == m_lastCodeURL) {
			return;
		}
		m_root.setUserObject(url);
		m_root.removeAllChildren();
		m_model.nodeStructureChanged(m_root);
		m_adviceAvailable = false;
		// A null URL leaves the tree empty and clears the last URL, so the next worksheet always
		// rebuilds.
		if (url == null) {
			m_lastCodeURL = url;
			return;
		}
		m_lastCodeURL = url;
		m_currentAdvice = CodeAdvisorCache.s_sqlAtURL.get(url);
		CodeAdvisor.displayWarning(0, 0, 0, "currentCodeAdviceCache=" + m_currentAdvice + "\n");
		// A missing or flushable cache leaves the tree empty and the pane unattached, so no later
		// updates arrive.
		if (m_currentAdvice != null && !m_currentAdvice.isFlushable()) {
			m_currentAdvice.attach(this);
			for (AdviceInfo ai : m_currentAdvice.getAdviceInfos()) {
				CodeAdvisor.displayWarning(0, 0, 0, "adding AdviceNode=" + ai.getSql() + "\n");
				addAdviceNodes(ai);
				m_adviceAvailable = true;
			}
		}
		expandRoot();
	}

	/**
	 * Each entry goes at the end of the root with its advice texts under it; inserting through the
	 * model lets the JTree redraw.
	 */
	private void addAdviceNodes(AdviceInfo ai) {
		DefaultMutableTreeNode adviceNode = new DefaultMutableTreeNode(ai);
		m_model.insertNodeInto(adviceNode, m_root, m_root.getChildCount());
		for (Advice a : ai.getAdvice()) {
			m_model.insertNodeInto(new DefaultMutableTreeNode(a.getAdvice()), adviceNode, adviceNode.getChildCount());
		}
	}

	public void update(Object object, UpdateMessage message) {
		CodeAdvisor.displayWarning(0, 0, 0, "notifyOnWorksheetUpdate for CodeAdviceCache="+ (CodeAdvisorCache) object + "\n");
		// m_root is only touched here after activateWindow attached the pane, which needs the tree
		// to exist.
		m_root.removeAllChildren();
		m_model.nodeStructureChanged(m_root);
		if (m_currentAdvice != null && !m_currentAdvice.isFlushable()) {
			for (AdviceInfo ai : m_currentAdvice.getAdviceInfos()) {
				CodeAdvisor.displayWarning(0, 0, 0, "adding AdviceNode=" + ai + "\n");
				addAdviceNodes(ai);
			}
		}
		expandRoot();
	}

	public boolean isAdviceAvailable() {
		return m_adviceAvailable;
	}

	public void setAdviceAvailable(boolean m_adviceAvailable) {
		this.m_adviceAvailable = m_adviceAvailable;
	}

	private void expandRoot() {
		if (m_model != null && m_model.getRoot() != null) {
			// Only the root is expanded, so entries show collapsed with their advice texts hidden.
			m_tree.expandPath(new TreePath(m_model.getRoot()));
		}
		
	}

	private int getLine(final TreePath clickPath) {
		Object pathComp = clickPath.getLastPathComponent();
		if (pathComp instanceof DefaultMutableTreeNode) {
			DefaultMutableTreeNode dmtNode = (DefaultMutableTreeNode) pathComp;
			Object uObj = dmtNode.getUserObject();
			if (uObj instanceof URL){
				return 0;
			} else if (uObj instanceof AdviceInfo) {
				return ((AdviceInfo) uObj).getLine();
			} else if (uObj instanceof String) {
				return getLine(clickPath.getParentPath());
			}
			return -1;
		}
		return -2; 
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Unless OPEN_ON_SINGLE_CLICK is set, only double clicks are mapped; other clicks just log
		// the path.
		if (!DBConfig.getInstance().getBoolean("OPEN_ON_SINGLE_CLICK") && e.getClickCount() != 2) {
			CodeAdvisor.displayWarning(0, 0, 0, "Mouse clicked on JTree node " +  m_tree.getPathForLocation(e.getX(), e.getY()) + "\n");
			return;
		} 
		final int x = e.getX();
		final int y = e.getY();
		// Stays 0 when the click hits no node.
		int line = 0;
		TreePath clickPath = m_tree.getPathForLocation(x, y);
		if (clickPath != null) {
			line = getLine(clickPath);
		}
		CodeAdvisor.displayWarning(0, 0, 0, "Mouse clicked on JTree node maps to worksheet line " + line + "\n");
	}
	@Override
	public void mouseEntered(MouseEvent e) {
	}
	@Override
	public void mouseExited(MouseEvent e) {
	}
	@Override
	public void mousePressed(MouseEvent e) {
	}
	@Override
	public void mouseReleased(MouseEvent e) {
	}
}
