/*
 * Dockable view that shows the listener panel. Its id joins VIEW_TYPE and VIEW_ID with a dot, its
 * tab and title share one localized label, and its content panel is fetched and initialized only
 * on the first getGUI call.
 */
package oracle.dbtools.listener;

import java.awt.Component;

import javax.swing.Icon;

import oracle.dbtools.listener.ui.ListenerPanel;
import oracle.dbtools.raptor.images.RaptorImage;
import oracle.dbtools.raptor.ui.RDockableWindow;
import oracle.ide.controls.Toolbar;
import oracle.ide.help.HelpInfo;
import oracle.ide.layout.Layout;

public class ListenerWindow extends RDockableWindow {

	final static String VIEW_ID = "LISTENER_VIEW_ID";
	private ListenerPanel _ui;

	public ListenerWindow() {
		super(ListenerWindow.getViewId());
	}

	/**
	 * For example this yields "LISTENER_VIEW_TYPE.LISTENER_VIEW_ID", the same string the dockable
	 * factory wraps in a ViewId.
	 */
	static String getViewId() {
		return ListenerAddin.VIEW_TYPE + "." + ListenerWindow.VIEW_ID;
	}

	@Override
	public String getTabName() {
		return ListenerArb.getString("LISTENER_TAB_LABEL"); //$NON-NLS-1$ 
	}

	@Override
	public String getTitleName() {
		return getTabName();
	}

	@Override
	public Icon getTabIcon() {
		return RaptorImage.getIcon("apex_logo_16.png"); //$NON-NLS-1$
	}

	@Override
	public Component getGUI() {
		// init runs only when _ui is still null, so later calls return the already initialized
		// panel without calling init again.
		if (_ui == null) {
			_ui = ListenerPanel.getInstance();
			_ui.init();
		}
		return _ui;
	}



	@Override
	public int getDefaultVisibility(Layout layout) {
		return 0;
	}

	@Override
	public void setFileChanged(boolean changed) {
		// no op

	}

	@Override
	public Toolbar getToolbar() {
		return null;
	}

	@Override
	public HelpInfo getHelpInfo() {
		return new HelpInfo("f1_listenerwindow_html");
	}

}
