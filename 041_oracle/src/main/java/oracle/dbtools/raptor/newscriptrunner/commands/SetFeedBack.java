/*
 * Parses the argument of SET FEEDBACK and stores a code in the script context: -1 for ON, -2 for
 * OFF or 0, or the count itself for a number from 0 to 50000. A bad value prints a message to the
 * context's output stream through writeToMain. In that case the setting stays as it was and
 * handleEvent returns false.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.WrapListenBufferOutputStream;

// Handles SET FEEDBACK: ON, OFF/0 or a numeric threshold.
public class SetFeedBack extends CommandListener 
{
        @Override
        public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand stmt) 
        {       
        }
        
        @Override
        public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand stmt) 
        {
        }
        
        @Override
        public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand stmt) 
        {
                    // The command's argument text. When it is absent nothing changes and the
                    // method returns true.
                    String ext = (String)stmt.getProperty("prop_file_string");
                    if (ext != null) 
                    {
                      if (ext.equalsIgnoreCase("on")) 
                        ctx.setFeedback(-1);
                      else if (  ext.equalsIgnoreCase("off") 
                              || ext.equalsIgnoreCase("0")    ) 
                        ctx.setFeedback(-2);
                      else 
                      {
                        try {
                          // Parses the same property again, so "25" sets 25. "00" does not match
                          // the string tests above, so it parses to 0 and is stored as 0 here
                          // rather than as -2.
                          int feedbackval = Integer.parseInt((String)stmt.getProperty("prop_file_string"));
                          // Range check. For example, "60000" or "-3" fails and prints
                          // invalidRange with the number filled into its placeholder.
                          if (feedbackval >= 0 && feedbackval <= 50000) {
                            ctx.setFeedback(feedbackval); 
                          } 
                          else { 
                            writeToMain(MessageFormat.format(Messages.getString("SetFeedback.invalidRange")+"\n", 
                                                             new Integer(feedbackval)), ctx); 
                            return false;
                          }
                        } 
                        catch (Exception except) 
                        {
                                      // the set feedback property is invalid; warn the user
                                      // and leave the current setting unchanged.
                                      writeToMain(Messages.getString("SetFeedback.invalidValue")+"\n", ctx);
                                      return false;
                        }
                      }
                    }
                // Also reached after ON, OFF and a valid number.
                return true;
        }
        
         /**
          * Encodes the text as UTF-8 and writes it to the context's output stream. If the context
          * has no stream the text is dropped. Encoding or I/O failures are only logged as
          * warnings.
          */
         public void writeToMain(String s, ScriptRunnerContext ctx) {
                    WrapListenBufferOutputStream outputBuffer = ctx.getOutputStream();
                    if (outputBuffer != null) {
                      try {
                        outputBuffer.write(s.getBytes("UTF8"));
                      } catch (UnsupportedEncodingException e) {
                        Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                      } 
                      catch (IOException e) {
                        Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                      }
                    }
        }
}
