/*
 * Registers one controller for the object gallery, new-object and edit-object commands once all
 * add-ins have loaded, and answers the gallery command with a dialog built around a
 * NewObjectPanel. initialize adds an IDE listener whose addinsLoaded calls getInstance, which
 * creates the shared static instance and attaches it to each of the three actions it can find.
 * handleEvent passes the current context into the dialog through a Namespace. After OK it reads
 * the chosen GalleryItem back from that Namespace and invokes it with the same context.
 */
package oracle.dbtools.raptor.standalone.gallery;

import oracle.dbtools.raptor.gallery.GalleryItem;
import oracle.dbtools.raptor.navigator.db.AbstractDBViewController;
import oracle.dbtools.raptor.standalone.ExtrasArb;
import oracle.ide.Addin;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.IdeEvent;
import oracle.ide.IdeListener;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.gallery.GalleryManager;
import oracle.ide.panels.TDialogLauncher;
import oracle.ide.util.Namespace;

public class CreateObjectController implements Addin, Controller {
    private static CreateObjectController INSTANCE;
    /**
     * Synchronized, and the hooking runs only when the instance is created, so concurrent or
     * repeated calls attach one controller per action, not several.
     */
    public synchronized CreateObjectController getInstance(){
        if(INSTANCE == null){
            INSTANCE = new CreateObjectController();
            INSTANCE.hookAction(GalleryManager.OBJECT_GALLERY_CMD_ID);
            INSTANCE.hookAction(AbstractDBViewController.NEW_OJBECT_CMD_ID);
            INSTANCE.hookAction(AbstractDBViewController.EDIT_OBJECT_CMD_ID);
        }
        return INSTANCE;
    };
    /**
     * IdeAction.find may return null for a command that has no action registered, and that command
     * is then skipped without any error.
     */
    private void hookAction(int cmdId){
        IdeAction action = IdeAction.find(cmdId);
        if(action != null){
            action.addController(INSTANCE);
        }
    }
    private CreateObjectController(){

    }
    @Override
    public boolean handleEvent(IdeAction action, Context context) {
        // Only the gallery command is handled here. The new-object and edit-object commands fall
        // through and return false.
        if(action.getCommandId() == GalleryManager.OBJECT_GALLERY_CMD_ID){
            NewObjectPanel panel = new NewObjectPanel();
            Namespace ns = new Namespace();
            ns.put(NewObjectPanel.CONTEXT_KEY, context);
            TDialogLauncher launcher = new TDialogLauncher(Ide.getMainWindow(), ExtrasArb.getString("NEW_GALLERY_CREATE_LABEL_1"), panel, ns);
            launcher.setPackDialog(true);
            launcher.initDialog();
            if (launcher.showDialog()) {
                // The key is the GalleryItem class name, the same string NewObjectPanel.onExit
                // uses to store the selected row.
                GalleryItem item = (GalleryItem) ns.get(GalleryItem.class.getName());
                if(item != null){
                    item.invoke(context);
                }
              }
            return true;
        }
        return false;
    }

    @Override
    public boolean update(IdeAction action, Context context) {
        // Returning false for every action means this controller never sets enabled state itself.
        return false;
    }

    @Override
    public void initialize() {
        // Hooking waits for addinsLoaded so that actions registered by other add-ins exist when
        // IdeAction.find runs.
        Ide.addIdeListener(new IdeListener(){

            @Override
            public void addinsLoaded(IdeEvent event) {
                getInstance();
            }

            @Override
            public void mainWindowClosing(IdeEvent event) {

            }

            @Override
            public void mainWindowOpened(IdeEvent event) {

            }});
    }

}
