/*
 * Read-only HTML text pane that appends grid command output and turns log file paths in it into
 * links. updateText converts each message through addGridErrorLogHiperLinks and inserts it at the
 * end of the document. Clicking a link asks for a local file and copies the remote log there
 * through the grid command executor in a background task. A popup menu offers Copy, enabled only
 * while text is selected.
 */
package oracle.dbtools.raptor.timesten.grid;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextPane;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.navigator.TTGridRootNode;
import oracle.dbtools.raptor.timesten.grid.object.GridCommandException;
import oracle.ide.Ide;

/******************************************************************************
 * class TTGridTextPane 
 * 
 * @Description: Text Pane used to show command results in formatted HTML
 * 
 ******************************************************************************/

public class TTGridTextPane extends JTextPane { 
   private final static Logger LOGGER = Logger.getLogger(TTGridTextPane.class.getName());

   private GridCommandExecutor gridCmdExec;
   public final static String HTML_NORMAL_STYLE =
           "font-size:10px;";
   
   public TTGridTextPane() {  
      super();  
      this.init();  
   }  
   
   /**
    * Sets the HTML content type before anything is inserted, since updateText casts the document
    * and editor kit to their HTML types.
    */
   private void init() {
       this.setContentType("text/html");  
       this.addHyperlinkListener(new HREFListener());
       this.setAutoscrolls(true);
       this.setEditable(false);
       this.setText("");
       /* Add Copy mechanism to the text pane */
       JPopupMenu pop = new JPopupMenu();
       final JMenuItem item = new JMenuItem(new DefaultEditorKit.CopyAction());
       item.setText(Messages.getString("TimesTenGrid.copy"));      
       pop.add(item);
       TTGridTextPane.this.setComponentPopupMenu(pop);
       setEditingMenuItemsState(item);

       // Keeps the Copy item in step with the selection as the caret moves.
       TTGridTextPane.this.addCaretListener(new CaretListener() {
           @Override
           public void caretUpdate(CaretEvent e) {
               setEditingMenuItemsState(item);
           }
       });
   }
   
   public void setEditingMenuItemsState(final JMenuItem item) {
       String selection = this.getSelectedText();
       if (this == null)
           selection = null;
       item.setEnabled(
               (selection != null) && !selection.isEmpty());
   }
   
   public void setGridCommandExecutor(GridCommandExecutor gridCmdExec) {
       this.gridCmdExec = gridCmdExec;
   }
   
   /**
    * Newlines become <br/> first. Then each match of a label followed by a name ending in .log,
    * .out or .err becomes that label plus a link whose href and text are the trimmed name. For
    * example, "Detailed Log: /tmp/a.log" becomes "Detailed Log:<a
    * href="/tmp/a.log">/tmp/a.log</a>". The result is wrapped in html and body tags.
    */
   private String addGridErrorLogHiperLinks(String s, String style) {
       StringBuilder messageHeader = new StringBuilder(
           s.replaceAll("(\n)", "<br/>"));

       Pattern p = Pattern.compile(
           "(Detailed Log:|Failing command stdout:|Failing command stderr:)" + 
           "(.*?)\\.(log|out|err)");
       
       Matcher matcher  = p.matcher(messageHeader);
       int offset = 0;
       while (matcher.find(offset)) {            
           String fileName = matcher.group(2).trim() + '.' + matcher.group(3);
           String logHyperLink = matcher.group(1) + 
               "<a href=\"" + fileName +"\">"+ fileName + "</a>";
           messageHeader.replace(matcher.start(), matcher.end(), logHyperLink);
           offset = matcher.end();
           // The buffer changed length with the replacement, so a fresh matcher is built over it
           // and the search resumes at the end offset of the match just replaced.
           matcher  = p.matcher(messageHeader);
       }
       messageHeader.insert(0, "<html><body>");
       messageHeader.append("</body></html>");
       return messageHeader.toString();
   }
   
   /**
    * Appends rather than replaces: the HTML is inserted at the current document length, and
    * insertion failures are only logged.
    */
   public void updateText(final String s) {
       HTMLDocument doc = (HTMLDocument)this.getDocument();
       HTMLEditorKit editorKit = (HTMLEditorKit)this.getEditorKit();
       try {
           editorKit.insertHTML(doc, doc.getLength(), 
                                addGridErrorLogHiperLinks(s, HTML_NORMAL_STYLE), 
                                0, 0, null);
           this.invalidate();
       } catch (IOException ex) {
          LOGGER.log(Level.SEVERE, "Error on updating detail text area", ex);
       } catch (BadLocationException ex) {
          LOGGER.log(Level.SEVERE, "Error on updating detail text area", ex);
       }
   }

private  class HREFListener implements HyperlinkListener {
    @Override
    public void hyperlinkUpdate(HyperlinkEvent event) {
        if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            // Falls back to the executor of the grid currently selected in the navigator root and
            // caches it; without one, the click is logged and dropped.
            if ((TTGridTextPane.this.gridCmdExec) == null) {
                TTGridTextPane.this.gridCmdExec = 
                        TTGridRootNode.getInstance().getGrid(
                            TTGridRootNode.getInstance().getCurrentGrid()).getExecutor();
                if ((TTGridTextPane.this.gridCmdExec) == null) {
                    LOGGER.log(Level.SEVERE, 
                               "Grid Command Executor not set. Cannot retrieve connection parameters");
                    return;
                }
            }
            final GridCommandExecutor gce = 
                TTGridTextPane.this.gridCmdExec;
            // The href holds the remote path. The suggested local name is the text after its last
            // '/', so "/tmp/x/a.log" gives "a.log", and a value with no slash is used whole.
            final String remoteFile = event.getDescription();
            int i = event.getDescription().length();
            while (i > 0 && 
                   event.getDescription().charAt(i - 1) != '/')
                i--;
            final String fileName = event.getDescription().substring(i);
            JFileChooser fc = 
                new JFileChooser(TTGridRootNode.getInstance().getCurrentDirectory());
            fc.setSelectedFile(new File(fileName));
            fc.setDialogTitle(Messages.getString("TimesTenGrid.saveErrorLog"));
            int val = fc.showSaveDialog(Ide.getMainWindow());
            if (val == JFileChooser.APPROVE_OPTION) {
                // Remembers the chosen directory so the next save dialog opens there.
                TTGridRootNode.getInstance().setCurrentDirectory(fc.getCurrentDirectory().getAbsolutePath());
                final File file = fc.getSelectedFile();
                // The remote copy runs as a background task shown in the IDE status bar so the
                // listener returns at once; copy or path errors are shown to the user and logged
                // instead of failing the task.
                RaptorTask runTask = 
                    new RaptorTask<Void>(Messages.getString("TimesTenGrid.timesTenGrid"), true,
                                         IRaptorTaskRunMode.IDE_STATUSBAR) {
                    @Override
                    protected Void doWork() throws TaskException {
                        try {
                            gce.executeSCPRemote2Local(file.getCanonicalPath(),
                                                       remoteFile);
                        } catch (GridCommandException e1) {
                            Common.displayErrorMsg(null, e1.getMessage());
                            LOGGER.log(Level.SEVERE, e1.getMessage());
                        } catch (IOException e1) {
                            Common.displayErrorMsg(null, e1.getMessage());
                            LOGGER.log(Level.SEVERE, e1.getMessage());
                        }
                        return null;                            
                    }
                };
                // Neither cancelling nor pausing is allowed once the copy is queued.
                runTask.setCancellable(false);
                runTask.setPausable(false);
                runTask.setMessage(MessageFormat.format(Messages.getString("TimesTenGrid.saveErrorLogMsg"), fileName));
                RaptorTaskManager.getInstance().addTask(runTask);
            }
        }
    }
}
}
