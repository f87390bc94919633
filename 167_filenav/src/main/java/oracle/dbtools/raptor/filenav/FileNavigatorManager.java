/*
 * Creates and configures the file navigator as a lazily built singleton. Its constructor binds
 * each navigator element class to the filter that supplies its children, with directory roots,
 * folders and pseudo roots sharing one filter; initialize also registers the delete handler for
 * directory folders. The remaining overrides give the navigator its show command, its "Files" name
 * and view category, and a window built from the NavRoot context.
 */
package oracle.dbtools.raptor.filenav;

import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;
import oracle.ide.docking.DockableFactory;
import oracle.ide.docking.DockingParam;
import oracle.ide.layout.ViewId;
import oracle.ide.navigator.NavigatorWindow;
import oracle.ide.refactoring.DeleteHandlerService;
import oracle.ideri.navigator.DefaultNavigatorManager;

public class FileNavigatorManager extends DefaultNavigatorManager {
    private static final String FILE_ROOT = "Files";
    /**
     * Derived from FILE_ROOT: "Files.jpr" here and "Files.jws" below.
     */
    static final String DEFAULT_PROJECT_NAME = FILE_ROOT + ".jpr";
    static final String WORKSPACE_FILENAME = FILE_ROOT + ".jws";
    private static final String FILE_NAVIGATOR_WINDOW_ID = "FileNavigatorWindow";
    private static final String FILE_NAV_CMD = "FileNavigator.SHOW_NAVIGATOR";
    /**
     * Resolved once, when the class loads, from the command name above.
     */
    private static final int FILE_NAV_CMD_ID = Ide.findOrCreateCmdID(FILE_NAV_CMD);
      private static FileNavigatorManager s_instance = null;

    public static FileNavigatorManager getInstance()
    {
        if (s_instance == null)
        {
            s_instance = new FileNavigatorManager();
        }

        return s_instance;
    }

    private FileNavigatorManager()
    {
        this.registerFilter(NavRoot.class, ProjectRootFilter.class, null);
        this.registerFilter(FilesRootFolder.class, FilesRootFilter.class, null);
        this.registerFilter(DirectoryRoot.class, DirectoryFilter.class, null);
        this.registerFilter(DirectoryFolder.class, DirectoryFilter.class, null);
        this.registerFilter(PseudoRoot.class, DirectoryFilter.class, null);
    }

    @Override
    public void initialize()
    {
        super.initialize();

        DeleteHandlerService.registerActionHandler(DirectoryFolder.class,
                DirectoryDeleteHandler.class);
    }

    @Override
    protected IdeAction createShowNavigatorAction() {
        return IdeAction.get(FILE_NAV_CMD_ID);
    }

    /**
     * No toolbar toggle action is supplied here, and below, no dockable factory either.
     */
    @Override
    protected IdeAction createToggleToolbarAction() {
        return null;
    }

    @Override
    protected NavigatorWindow createNavigatorWindow() {
        return createNavigatorWindow(NavRoot.getInstance(), false, 0);
    }

    @Override
    protected DockingParam createNavigatorDockingParam() {
        return new DockingParam();
    }

    @Override
    protected DockableFactory createDockableFactory() {
        return null;
    }

    @Override
    protected String getDefaultName() {
        return FILE_ROOT;
    }

    @Override
    protected NavigatorWindow createNavigatorWindow(Context context, ViewId viewId)
    {
        // FileNavigatorWindow casts the context's folder to NavRoot, so the context passed here
        // must carry one.
        FileNavigatorWindow result = new FileNavigatorWindow(context, viewId.getId(), FILE_ROOT);
        return result;
    }

    @Override
    protected String getViewCategory()
    {
        return FILE_NAVIGATOR_WINDOW_ID;
    }

    /**
     * True for any FileNavigatorWindow view, not only one particular window.
     */
    static boolean isFileNavigatorContext(Context context) {
        return context.getView() instanceof FileNavigatorWindow;
    }
}
