/*
 * Runs on its own thread to drain text written into a pipe, decoding it with the context's
 * encoding and passing it to a script consumer one line at a time. The consumer gets restart, then
 * each line, then finish when the stream ends. The context's consumer-running flag is set for the
 * duration and cleared in a finally block, even if the consumer throws.
 */
package oracle.dbtools.worksheet.commands.scriptrunner.task;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PipedInputStream;
import java.io.UnsupportedEncodingException;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.worksheet.commands.scriptrunner.api.IScriptConsumer;

public class ConsumerManagerTask extends Thread {

    private BufferedReader m_reader;
    private IScriptConsumer m_consumer = null;
    private Logger m_logger = Logger.getLogger(this.getClass().getName());
    private ScriptRunnerContext m_context = null;

    public ConsumerManagerTask(final PipedInputStream pis, final IScriptConsumer p_consumer, ScriptRunnerContext context) {
      super();
      this.m_context = context;
      m_consumer = p_consumer;
      try {
          m_reader = new BufferedReader(new InputStreamReader(pis, context.getEncoding()));
      } catch (UnsupportedEncodingException e) {
          m_logger.log(Level.SEVERE, e.getStackTrace()[0].toString(), e);
      }
    }

    @Override
    public void run() {
      String l_line = null;
      try {
        if (m_consumer != null) {
               m_context.consumerRuning(true);
               // The first read blocks until text arrives or the pipe ends, so restart is called
               // only after that.
               l_line = readLine();
               m_consumer.restart();
               while (l_line != null) {
                 m_consumer.consumerItermediateResult(l_line);
                 l_line = readLine();
               }
               
               
               m_consumer.finish();
          
         }    
      }finally {   
    	  m_context.consumerRuning(false);
      }
   }
    
    private String readLine() {
        String line = null;
        try {
            line = m_reader.readLine();
        } catch (IOException e) {
            // A failed read is logged and returns null, which the run loop treats as end of input,
            // so finish still runs.
            m_logger.log(Level.SEVERE, e.getStackTrace()[0].toString(), e);
        }
        return line;
    }
}
