/*
 * Handles two IDE commands: one opens the start page on demand, and the other opens it at startup
 * unless the -nonag argument is present or the active role's show-on-startup option is off.
 * Opening brings forward an existing start page editor if one is found. Otherwise it resolves a
 * page URL and opens a new viewer on a StartPageNode. All editor work runs on the AWT event queue,
 * and the startup path first waits for the main window to open and then 500 ms more.
 */
package oracle.dbtools.raptor.startpage;

import java.awt.EventQueue;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import oracle.dbtools.common.utils.MetaResource;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.editor.EditorInfo;
import oracle.ide.editor.EditorManager;

@SuppressWarnings("oracle.jdevimpl")
public class StartPageController implements Controller
{
  public static final String SHOW_WELCOME_PAGE_CMD = "oracle.jdevimpl.help.welcomePage";

  public static final String SHOW_WELCOME_PAGE_ONSTARTUP_CMD =
      "oracle.jdevimpl.help.welcomePageOnStartup";

  /**
   * Command ids are looked up once when the class loads and compared against each incoming action
   * in handleEvent and update.
   */
  private static final int STARTPAGE_CMD_ID =
      Ide.findCmdID(SHOW_WELCOME_PAGE_CMD);
  
  private static final int SHOW_STARTPAGE_ON_STARTUP_CMD_ID =
      Ide.findCmdID(SHOW_WELCOME_PAGE_ONSTARTUP_CMD);

  private static StartPageController _INSTANCE;

  /**
   * Created lazily on the first call and reused afterwards.
   */
  static StartPageController getInstance()
  {
    if (null == _INSTANCE)
      _INSTANCE = new StartPageController();

    return _INSTANCE;
  }
  
  @Override
  public final boolean handleEvent(IdeAction ideAction, Context context)
  {
    // Returning true marks the command as handled, and any other command id returns false.
    if (ideAction.getCommandId() == STARTPAGE_CMD_ID)
    {
      showStartPage(false);
        return true;
    }
    else if (ideAction.getCommandId() == SHOW_STARTPAGE_ON_STARTUP_CMD_ID)
    {
        // The startup command is reported as handled even when the page is not shown.
        if (!Ide.getIdeArgs().hasArg("-nonag")) // only allows command line arg to control whether startpage on startup should be disabled
        {
           // check user preference whether to display startpage on startup
           if (Options.getShowOnStartup())
           {
             showStartPage(true);
           }
        }
        return true;
    }
    
    return false;
  }
  
  @Override
  public final boolean update(IdeAction ideAction, Context context)
  {
    // Only the on-demand command is enabled here, and false is returned for every other command,
    // including the startup one.
    if (ideAction.getCommandId() == STARTPAGE_CMD_ID)
    {
      ideAction.setEnabled(true);
      return true;
    }
    return false;
  }
  
  private void showStartPage(boolean onStartup)
  {
    final Runnable startPageTask = new Runnable()
    {
      public void run()
      {
        EditorInfo editorInfo = getStartPageEditorInfo();
        // An already open start page is activated instead of opening a second one.
        if (editorInfo != null)
          EditorManager.getEditorManager().activateEditor(editorInfo);
        else
        {
          EditorManager editorManager = EditorManager.getEditorManager();
          StartPageNode node = new StartPageNode();
          URL url = null;
          // The URL is resolved in this order: the styling property loads StartPage.html from the
          // product home, then the sqldeveloper.newstart.url property, then the provider's meta
          // resource, and finally the page bundled on the classpath if nothing else yielded a URL.
          try
          {
            // styling mode loads the page from the product home
            if (true == Boolean.valueOf(System.getProperty("sqldeveloper.newstart.styling", "false")))
              url = new URL("file://" + System.getProperty("oracle.product.home")  + "/sqldeveloper/startpage/StartPage.html");
            else // try the url given as a system property
            {
              String lURL = System.getProperty("sqldeveloper.newstart.url", null);
              if (null == lURL) // try to get it from provider
              {
                IStartPageProvider provider = StartPageAddin.getStartPageProvider();
                if (provider != null)
                {
                  MetaResource metaResource = provider.getStartPageMetaResource();
                  if (metaResource != null)
                    url = metaResource.toURL();
                }
              }
              else
                url = new URL(lURL);
              if (null == url) // try local resource
                url = getClass().getResource("/oracle/dbtools/raptor/startpage/StartPage.html");
            }
          }
          catch (MalformedURLException e)
          {
            e.printStackTrace();
            url = getClass().getResource("/oracle/dbtools/raptor/startpage/StartPage.html");
          }
          // After a malformed URL is caught, the bundled local page is used instead.
          node.setURL(url);
          Context context = Context.newIdeContext(node);
          editorManager.openEditorInFrame(StartPageViewer.class, context);
        }
      }
    };
    
    if (onStartup)
    {      
      // give the platform the chance to finish initializing
      Ide.getMainWindow().addWindowListener(new WindowAdapter()
      {
        @Override
        public void windowOpened(WindowEvent e)
        {
          // trigger only once
          Ide.getMainWindow().removeWindowListener(this);
      
          // start page launch will be done after 500ms asynchronously
          final Timer timer = new Timer();
          timer.schedule(new TimerTask()
          {
            @Override
            public void run()
            {
              // The timer fires on its own thread, so the editor work is posted back onto the AWT
              // event queue.
              EventQueue.invokeLater(startPageTask);
            }
          }, 500);

        }
      });      
    }
    else
      EventQueue.invokeLater(startPageTask);
  }

  @SuppressWarnings("unchecked")
  private static EditorInfo getStartPageEditorInfo()
  {
    // Returns the first open editor info whose editor is a StartPageViewer, or null when the list
    // is null, empty or has no match.
    List<EditorInfo> lst = EditorManager.getEditorManager().getEditorsInfo();
    if (lst != null && lst.size() > 0)
    {
      for (EditorInfo info : lst)
      {
        if (info._getEditor() instanceof StartPageViewer)
          return info;
      }
    }
    return null;
  }
}
