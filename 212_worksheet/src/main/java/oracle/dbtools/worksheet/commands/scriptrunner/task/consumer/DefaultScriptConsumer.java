package oracle.dbtools.worksheet.commands.scriptrunner.task.consumer;

import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import oracle.dbtools.worksheet.WorksheetContext;
import oracle.dbtools.worksheet.WorksheetTaskResultPanel;
import oracle.dbtools.worksheet.commands.scriptrunner.api.IScriptConsumer;
import oracle.dbtools.worksheet.commands.scriptrunner.task.ITabListener;
import oracle.dbtools.worksheet.commands.scriptrunner.task.ScriptRunnerPanel;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;

/**
 * This is the default implementation of IScriptConsumer. It provides a UI panel that
 * is the default result (like running from the UI). This is input to Scriptrunner
 * so it can produce the UI for the Result panel.
 * 
 * Queues and buffers the output it receives and pushes it to the Worksheet
 * when it is due.
 * 
 */
public class DefaultScriptConsumer implements IScriptConsumer {

  StringBuffer m_inputBuffer  = null;  // The buffer for the text to push to UI

  ScriptRunnerPanel m_panel = null;        // The place we display the output

  private int m_count = 0;

  private Logger m_logger = Logger.getLogger(DefaultScriptConsumer.class.getName());
  
  /**
   * Creates the consumer and its result panel. Sets the initial state.
   */
  public DefaultScriptConsumer(String defaultName, WorksheetContext context, ITabListener listener)  {
    m_inputBuffer = new StringBuffer();
    m_panel = new ScriptRunnerPanel(defaultName, context);
    
    // install the listener for the close action.
    m_panel.addTabListener(listener);
    
  }

  @Override
  public void restart() {
    // nothing to do.  
  }  

  // Method called when script is finished
  @Override
  public void finish() {
    // for this result set we need to make sure we print the last set of stuff. 
    if( m_inputBuffer.length() > 0 )  {
      // Without this flush, text that arrived after the last timed print would never reach the
      // panel.
      printToUI(m_inputBuffer);
      m_count = 0;
      m_inputBuffer.setLength(0);
    }
  }
  
  @Override
  public void consumerItermediateResult(String chunk) {
    // Okay, this method is how the output comes to us. There are two points
    // during the intermediate processing where we want to print a part of the
    // text to the UI.
    //
    // One is regular, once every 100 milliseconds. The other is when the
    // chunk ends with the force print marker, in which case the results have to
    // be posted no matter what, even if its only part way through.
    //
    // So check the input for the marker. If so we need to strip the mark and
    // print the current accumulation plus whatever text was before the mark
    // (if any was left).
    //
    // If we don't find a print marker, add the chunk to the current accumulation and if 
    // enough time has passed since the last print, print it out as well. 
    
    boolean forceItem = chunk.endsWith("force_print");
    
    // A chunk carrying the marker always flushes. A timed flush also takes the current chunk, so
    // text is never left behind.
    if( forceItem || timeToPrint() )  {
        // the text before the marker, if any
        String tracePrefix = trimToForcePrint(chunk);
        // if we have something other than a forced print item, then we still 
        // print as we don't loose anything; otherwise this print is just part
        // of the regular printing 
        if( !tracePrefix.trim().equals("") || !forceItem) {
          m_inputBuffer.append(tracePrefix + "\n");
        }
        printToUI(m_inputBuffer);
        m_count = 0;
        m_inputBuffer.setLength(0);
    } else {
      if( !forceItem ) {
        // append it if its not the print item
        m_inputBuffer.append(chunk + "\n");
        m_count++;
      }
    }
  }
  
  private  long lastDisplayTime = 0;
  private  int  millisecondsToWait = 100;
  
  private  boolean timeToPrint() {
    boolean b = false;
    long cmpTime = System.currentTimeMillis();

    // This also resets the timer. With a 100 ms wait and the last print at 1000, the next timed
    // print comes at 1101 or later.
    if( cmpTime > lastDisplayTime + millisecondsToWait ) {
      lastDisplayTime = cmpTime;
      b = true;
    }
    
    return b;
  }
  
  private String trimToForcePrint( String chunk )  {
    String newString = chunk;
    
    // The chunk is cut at the first marker. A chunk without the marker passes through whole.
    int itemIndex = chunk.indexOf("force_print");
    if( itemIndex >= 0 ) {
      newString = chunk.substring(0, itemIndex);
    }
    
    return newString;
  }
  
  
  private void printToUI(StringBuffer text)  {
    printAllToUI(text);
  }
  
  private void printAllToUI(final StringBuffer text)  {
    
    Runnable runnable = new PushTextToEDT(text);
    
    // On the event thread the text is appended at once. Otherwise it is queued there, since the
    // document may only be changed on that thread.
    if (SwingUtilities.isEventDispatchThread()) {
      runnable.run();
    } else {
      SwingUtilities.invokeLater(runnable);
    }
  } 

  private class PushTextToEDT implements Runnable {
    private char[] m_chars = null;
    private int m_stringBufferSize = 0;
    
    
    /**
     * The characters are copied now because the caller clears the buffer right after this. A
     * queued run must not see an emptied buffer.
     */
    public PushTextToEDT(StringBuffer buffer)  {
      getChars(buffer);
    }
    
    private void getChars(StringBuffer buffer)  {
      m_stringBufferSize = buffer.length();
      m_chars = new char[m_stringBufferSize];  
      buffer.getChars(0, m_stringBufferSize, m_chars, 0);
    }
    
    @Override
    public void run() {
      final BasicDocument doc = getDocument();
      
      if (doc != null) {
        doc.getTextBuffer().append(m_chars);   
        // The caret is moved in a later event so it lands after the appended text. For example,
        // with 10 lines the caret goes to the start offset of line 10.
        SwingUtilities.invokeLater(new Runnable() {
          @Override
          public void run() {
            getBasicEditorPane().setCaretPositionCenter(
                doc.getLineStartOffset(doc.getLineCount()));
          }
        });
      }
    }
  }
  
  @Override
  public WorksheetTaskResultPanel getPanel() {
    return m_panel;
  }
  
  private BasicEditorPane getBasicEditorPane() {
    return m_panel.getTextPane();
  }  
  
  private BasicDocument getDocument() {
    if (getBasicEditorPane() != null) {
      return (BasicDocument) getBasicEditorPane().getDocument();
    }
    return null;
  }
}
