package oracle.help;

import java.applet.AppletContext;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;

import oracle.help.common.Topic;
import oracle.help.htmlBrowser.NativeBrowser;
import oracle.help.library.Library;
import oracle.help.navigator.favoritesNavigator.FavoritesModel;
import oracle.help.topicDisplay.BrowserTopicDisplay;
import oracle.help.topicDisplay.TopicDisplayException;

/**
 * The AppletWindowManager is a concrete implementation of the
 * WindowManager interface. This implementation is used to manage the Java
 * Help navigator and topic displays when running in an Applet environment.
 * The AppletWindowManager relies on the native HTML browser to display topic
 * content.
 */
public class AppletWindowManager
implements WindowManager
{
  //
  //  PRIVATE INSTANCE VARIABLES
  //

  /**
   * Contains a reference to the DefaultNavigatorPanel for this Help window.
   */
  private DefaultNavigatorPanel _navigatorPanel;

  /**
   * Contains a reference to the AppletContext for this applet instance.
   * The AppletContext is handed to the NativeBrowser that displays topics
   * within the native HTML browser.
   */
  private AppletContext _appletContext;

  /**
   * Created from a NativeBrowser, this TopicDisplay is used to display topics
   * in the native browser, and to allow wrapping of the native browser as
   * just another TopicDisplay.
   */
  private BrowserTopicDisplay _nativeBrowserDisplay;

  /**
   * Contains a reference to the library that this window context is in
   * the process of displaying content for. This reference is passed to
   * the BrowserTopicDisplay.
   */
  private Library _library;

  /**
   * Contains a reference to a FavoritesModel.
   */
  private FavoritesModel _favoritesModel;


  /**
   * Public Constructor.
   *
   * @param appletContext a reference to the AppletContext associated with
   *   the current applet instance.
   * @param targetFrame the name of a target frame within the browser in which
   *   topic content will be displayed.
   * @param navigatorPanel a reference to the DefaultNavigatorPanel instance
   *   for which this class is acting as a window manager.
   * @param library the library that this window manager is in the process of
   *   displaying content for. This reference is passed to the
   *   BrowserTopicDisplay.
   */
  public AppletWindowManager(AppletContext appletContext,
                             String targetFrame,
                             DefaultNavigatorPanel navigatorPanel,
                             Library library)
  {
    _appletContext = appletContext;
    _navigatorPanel = navigatorPanel;
    // Registers this manager with the panel before the topic display exists. The panel can
    // therefore reach this instance even if creating the native browser later fails.
    _navigatorPanel.setWindowManager(this);
    _library = library;

    try
    {
      NativeBrowser nBrowser = new NativeBrowser(appletContext, targetFrame);
      // Topics are shown through this wrapper over the applet's native browser, and that wrapper
      // is handed the library the window manager was given.
      _nativeBrowserDisplay = new BrowserTopicDisplay(nBrowser, _library);
    }
    catch (Exception e)
    {
      // A failure here does not stop construction. The display is left null, and displayTopic and
      // dispose then skip it, so topics silently fail to show rather than throwing.
      System.err.println(
        "Failed to create AppletContext based TopicDisplay");
      _nativeBrowserDisplay = null;
    }
  }


  /**
   * Displays the specified topic.
   *
   * @param aTopic the Topic to display.
   * @param newWindow if set to true, then the topic is to be displayed in
   *   a new browser window. Since the AppletWindowManager does not support
   *   multiple windows, this parameter is ignored.
   * @param location if newWindow is true, this parameter specifies the
   *   position of the new topic display window. Since the AppletWindowManager
   *   does not support multiple windows, this parameter is ignored.
   * @param size if newWindow is true, this parameter specifies the size of the
   *   new topic display window. Since the AppletWindowManager does not support
   *   multiple windows, this parameter is ignored.
   *
   * @exception TopicDisplayException when a TopicDisplay on which to display
   *   the document could not be retrieved.
   */
  public void displayTopic(Topic aTopic,
                           boolean newWindow,
                           java.awt.Point location,
                           Dimension size)
    throws TopicDisplayException
  {
    // The newWindow flag is ignored here.
    if (_nativeBrowserDisplay != null)
    {
      // The newWindow, location and size arguments are not used. Every topic goes to the one
      // native browser display, in the target frame given at construction.
      _nativeBrowserDisplay.displayTopic(aTopic);
    }
  }


  /**
   * Returns the AppletContext associated with the current applet instance.
   */
  public AppletContext getAppletContext()
  {
    return _appletContext;
  }


  /**
   * Brings up the Navigator Window associated with the current context.
   * If the current context's Navigator window is already active, then this
   * method simply brings the existing navigator window to the front of the
   * display list (and ensures that it's not minimized).
   */
  public void showNavigatorWindow()
  {
    Window navWindow = _navigatorPanel.getCurrentNavigatorWindow();

    if (navWindow == null)
    {
      // A navigator frame is created only when none is current. Repeated calls reuse the existing
      // window rather than opening another.
      navWindow = _navigatorPanel.createNavigatorFrame();
    }

    navWindow.setVisible(true);
    // Calling setVisible alone does not restore an iconified Frame. The state is reset here so
    // that the toFront call that follows brings up a usable window.
    _ensureNotMinimized(navWindow);
    // This runs last, after the window is visible and restored, so the window is raised in its
    // final state.
    navWindow.toFront();
  }


  /**
   * Hides the current Navigator window if it exists.
   */
  public void hideNavigatorWindow()
  {
    Window navWindow = _navigatorPanel.getCurrentNavigatorWindow();

    if (navWindow != null)
    {
      // The window is only hidden, not disposed. A later showNavigatorWindow finds it through
      // getCurrentNavigatorWindow and shows it again.
      navWindow.setVisible(false);
    }
  }


  /**
   * Hides all windows currently managed by the AppletWindowManager.
   */
  public void hideAllWindows()
  {
    // The navigator is the only window this manager shows itself. Topic content lives in the
    // browser, so nothing else is hidden.
    hideNavigatorWindow();
  }


  /**
   * Queries whether or not this AppletWindowManager supports multiple windows.
   * Currently, always returns false.
   *
   * @return false.
   */
  public boolean isNewWindowSupported()
  {
    return false;
  }


  /**
   * Returns true if this window manager supports printing, and false
   * otherwise. Currently, always returns false.
   *
   * @return false
   */
  public boolean isPrintingSupported()
  {
    return false;
  }


  /**
   * Prints the given topics. Currently a no-op.
   */
  public void printTopics(Topic[] topics)
  {

  }

  /**
   * Disposes of the navigator panel and topic display managed by this
   * window manager.
   */
  public synchronized void dispose()
  {
    // The panel is disposed without a null check, so the panel passed to the constructor must be
    // non-null. The constructor itself would already fail on a null panel.
    _navigatorPanel.dispose();
    if (_nativeBrowserDisplay != null)
    {
      _nativeBrowserDisplay.dispose();
    }
    // Only the applet context is cleared. The panel, library and favorites references are kept,
    // and a second dispose call would dispose the panel again.
    _appletContext = null;
  }


  /**
   * Not used in applet window manager.
   */
  public void registerCustomProtocolHandler(String customProtocol,
                                            CustomProtocolHandler handler)
  {
  }


  /**
   * Set favorites model.
   */
  public void setFavoritesModel(FavoritesModel favoritesModel)
  {
    _favoritesModel = favoritesModel;
  }


  /**
   * Get favorites model.
   */
  public FavoritesModel getFavoritesModel()
  {
    return _favoritesModel;
  }


  /**
   * If the specified window is a Frame and is currently minimized
   * then restore it to its normal state.
   *@param aWindow Window to query.
   */
  private void _ensureNotMinimized(Window aWindow)
  {
    if (aWindow instanceof Frame)
    {
      Frame windowFrame = (Frame) aWindow;

      // Only the ICONIFIED state is changed. A Frame that is already normal keeps its state, and a
      // Window that is not a Frame is left as it is.
      if (windowFrame.getState() == Frame.ICONIFIED)
      {
        windowFrame.setState(Frame.NORMAL);
      }
    }
  }
}
