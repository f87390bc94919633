/*
 * Plugs a change-management tool window into the IDE. As an Addin it docks that window, hidden, at
 * install when running stand-alone; as a DockableFactory it returns the same window for any view
 * id; and its nested SController shows the window when the "cm_view" command fires. The window,
 * the controller and the addin are single static instances created on first request, while the
 * shared ChangePlanAccess is built when the class loads. Change listeners registered on the addin
 * are notified through fireChangeEvent.
 */
package oracle.dbtools.em_cm;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.dbtools.raptor.RaptorExtensionConstants;
import oracle.ide.Addin;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.docking.DockStation;
import oracle.ide.docking.DockUtil;
import oracle.ide.docking.Dockable;
import oracle.ide.docking.DockableFactory;
import oracle.ide.docking.DockingParam;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorListener;
import oracle.ide.editor.EditorManager;
import oracle.ide.layout.ViewId;
import oracle.sysman.dbTarget.db.changemgr.emo.cpapi.ChangePlanAccess;

public class CmAddin implements DockableFactory, Addin {
    /**
     * Looked up or created once when the class loads; update and handleEvent compare each action's
     * command id against it.
     */
    private final static int VIEW_CM_ACTION = Ide.findOrCreateCmdID("cm_view");

    static final String VIEW_TYPE = "CM_VIEW_TYPE";

  
    /**
     * Created on first call to getCmWindow and then shared by install, getDockable and the
     * controller.
     */
    private static CmWindow _cmWindow = null;

    private static SController _controllerInstance;
    private static CmAddin _addinInstance;

    private CmAddin() {
        super();
    }

    public static synchronized CmAddin getInstance() {
        if (_addinInstance == null) {
            _addinInstance = new CmAddin();
        }
        return _addinInstance;
    }

    /**
     * Implementation class of the singleton Menu Controller object
     */
    public static class SController implements Controller {

        private SController() {
            super();
        }

        /**
         * Get the singleton instance of SController.
         * @return SController instance
         */
        public static synchronized SController getInstance() {
            if (_controllerInstance == null) {
                _controllerInstance = new SController();
            }
            return _controllerInstance;
        }

        public boolean update(IdeAction ideAction, Context ctx) {
            // Enables only the view command and reports false for all others.
            if (ideAction.getCommandId() == CmAddin.VIEW_CM_ACTION) {
                return true;
            }
            return false;
        }

        public boolean handleEvent(IdeAction ideAction, Context ctx) {
            if (ideAction.getCommandId() == CmAddin.VIEW_CM_ACTION) {
                // Going through getCmWindow creates the window if install did not already do so,
                // as in a non-stand-alone run.
                Dockable dockable = CmAddin.getCmWindow();
                DockUtil.showDockableWindow(dockable);
                return true;
            }
            return false;
        }

    }

    /*
     * If running under a stand-alone IDE, dock the CM window (initially hidden)
     */
    @Override
    public void install() {
        if (RaptorExtensionConstants.isStandAlone()) {
            DockingParam param = new DockingParam();
            param.setPosition(1);
            DockStation.getDockStation().dock(getCmWindow(), param);
            // The window is docked first and then hidden, so it has a place in the layout but
            // appears only when the view command shows it.
            getCmWindow().setDockableVisible(false);
        }
    }


    @Override
    public void initialize() {
        try {
            // Any exception from registering the listener is dropped, so initialization carries
            // on.
            EditorManager.getEditorManager().addEditorListener(new EditorL());
        } catch (Exception e) { }
    }

    /**
     * The viewId is ignored; every view maps to the one shared window.
     */
    public Dockable getDockable(ViewId viewId) {
        
        return CmAddin.getCmWindow();
    }

  
    /**
     * Built eagerly at class load, unlike the window, and handed out through getCpAccess.
     */
    private static ChangePlanAccess cpAccess = new ChangePlanAccess();

    public static ChangePlanAccess getCpAccess(){
        return cpAccess;
    }

  
    public static CmWindow getCmWindow() {
        if (_cmWindow == null){
            _cmWindow = new CmWindow();
        }
        return _cmWindow;
    }

 
    public void addChangeListener(ChangeListener listener) {
        _changeListeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        _changeListeners.remove(listener);
    }

    public void fireChangeEvent() {
        // Iterating over a copied array lets a listener add or remove listeners during the loop
        // without disturbing it; an exception from one listener is printed and the rest are still
        // notified.
        ChangeListener[] localListeners = _changeListeners.toArray(new ChangeListener[_changeListeners.size()]);
        ChangeEvent event = new ChangeEvent(this);
        for (int i = 0; i < localListeners.length; i++) {
            ChangeListener listener = localListeners[i];
            try {
                listener.stateChanged(event);
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
    }


    private final List<ChangeListener> _changeListeners = new ArrayList<ChangeListener>();
    public static final String encoding = "UTF-8";

    private class EditorL implements EditorListener {
        public void editorOpened(Editor editor) {
        }

        public void editorActivated(Editor editor) {
        }

        public void editorDeactivated(Editor editor) {
        }

        public void editorClosed(Editor editor) {
        }
    }

}
