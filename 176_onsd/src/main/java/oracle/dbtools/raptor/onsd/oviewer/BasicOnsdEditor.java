/*
 * Editor tab that shows one ONSD viewer in a panel and handles its own refresh command.
 * createViewerUI builds the display once: the display class and URI come from the owning
 * BasicOnsdEditorAddin, and the connection name from the OnsdObject behind the context's
 * ViewerNode. The panel then wraps the display's scrollable UI. Both the refresh command and
 * updateContent call the display's refresh, so createViewerUI must have run first. cleanUp drops
 * only the panel, so the next createViewerUI reuses the existing display.
 */
package oracle.dbtools.raptor.onsd.oviewer;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import oracle.dbtools.raptor.onsd.controls.display.DisplayOnsdIterator;
import oracle.dbtools.raptor.onsd.navigator.OnsdObject;
import oracle.dbtools.raptor.oviewer.base.AsynchronousViewerEditor;
import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.view.View;

public class BasicOnsdEditor  extends AsynchronousViewerEditor  implements Controller  {
    DisplayOnsdIterator  _display = null;
    private JPanel _gui = null;
    private IdeAction _refreshAction;


    /**
     * The command ID is found or created by name, so every instance of this editor shares one ID.
     */
    public static final int REFRESH_EDITOR_CMD_ID =
        Ide.findOrCreateCmdID("Refresh_XML_Editor");


    @Override
    public boolean handleEvent(IdeAction ideAction, Context context) {
        // The refresh command calls updateContent with false.
        if (ideAction.getCommandId() == REFRESH_EDITOR_CMD_ID) {
             updateContent(false);
            return true;
        }
        return false;
    }

    @Override
    public boolean update(IdeAction ideAction, Context context) {
        boolean handled = false;
        View eView = context.getView();
        int commandID = ideAction.getCommandId();
        // The action is reported as handled only when this editor is the context's view, so a
        // refresh applies only to the editor in focus.
        if ((eView == this) && (commandID == REFRESH_EDITOR_CMD_ID)) {
            handled = true;
        }
        return handled;
    }


    private void refreshDetails (boolean update) {
        _display.refresh(update);
    }

    protected JComponent createViewerUI() {
        if (_gui == null) {
            if (_display == null) {
                BasicOnsdEditorAddin  addin=(BasicOnsdEditorAddin)getEditorAddin();
                try {
                    // The display class is instantiated reflectively through its no-argument
                    // constructor, so every display class an addin names needs an accessible one.
                    _display = (DisplayOnsdIterator)addin.getDisplayClass().newInstance();
                } catch (IllegalAccessException | InstantiationException e) {
                }
                _display.setUriString(addin.getUriString());
                
                
                ViewerNode node = (ViewerNode)getContext().getNode();
                // The node behind the ViewerNode's DBObject is cast to OnsdObject to get the
                // connection name the display will use.
                OnsdObject oo=(OnsdObject) node.getDBObject().getNode();
                _display.setConnName(oo.getConnectionName());
                _display.setView(this);
                _display.setToolbar(getToolbar());
            }
            _gui = new JPanel();
            _gui.setLayout(new BorderLayout());
            _gui.add(_display.getScrollableUI());
        }
        return _gui;
    }

    protected void updateContent(boolean update) {
        refreshDetails(update);
    }

    protected void cleanUp() {
        _gui = null;
    }
    
    @Override
    public Object getPrintable() {
        // Printing uses the panel, which is null after cleanUp until createViewerUI rebuilds it.
        return _gui;
    }

    @Override
    protected void updateContextImpl(Context context) {
        super.updateContextImpl(context);
    }

}
