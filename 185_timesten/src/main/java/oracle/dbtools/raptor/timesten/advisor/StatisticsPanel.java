/*
 * Shows table statistics in a scrollable editor pane and saves them to a file. The pane's text is
 * filled in one of two ways: by scanning advisor output text for CALL statements, or by running
 * ttOptStatsExport for the table given at construction and appending each returned row. Both ways
 * append to the end of the document and never clear it first, so repeated calls accumulate text.
 * hasStatistics reports whether either way produced anything, and save writes the given preamble
 * lines followed by the pane's current text.
 */
package oracle.dbtools.raptor.timesten.advisor;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.TTSQLExceptionScrubber;
import oracle.dbtools.raptor.timesten.TimesTenUtil;
import oracle.dbtools.raptor.timesten.dialogs.connection.IndexAdvisorHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.editor.BasicEditorPane;

/**
 * The Statistics panel is used to display the statistics used to generate index advice.
 * @see IndexAdvisorTask
 * @see WorksheetIndexAdvisorPanel
 */
public class StatisticsPanel extends JPanel
{
  /** Logger used throughout this class*/
  private static Logger LOGGER =  Logger.getLogger(StatisticsPanel.class.getPackage().getName());
  private BasicEditorPane theStatisticsPane;
  private static final String EXPORT_SQL = "CALL ttOptStatsExport(?)";
  /**
   * Elements 0 and 2 are the whole-line patterns that open and close the statistics block. Element
   * 1 captures a CALL statement up to the first semicolon that is followed by whitespace and ">".
   * For example, "<  CALL ttOptSetTblStats(1); >" yields "CALL ttOptSetTblStats(1);". At least one
   * whitespace character is required after "<" and before ">".
   */
  private final String[] theTableStatisticsRegEx = new String[]
                                                 {
       IndexAdvisorHelper._tableStatisticsBounds[0],
       "<\\s+(CALL\\s+.*?;)\\s+>",
       IndexAdvisorHelper._tableStatisticsBounds[1],
                                                 };   
  /**
   * Written after each preamble line in save, so the statistics text starts on a fresh line.
   */
  private static final String theLineTerminator = TimesTenUtil.getLineSeparator();
  /**
   * Null when the no-argument constructor is used. It is passed as the single parameter of
   * ttOptStatsExport.
   */
  private String theTableName; 
  
  public StatisticsPanel()
  {
    this(null);
  }
  
  public StatisticsPanel(String tableName)
  {
    theTableName = tableName;
    
    theStatisticsPane = WorksheetIndexAdvisorPanel.createEditorPane();

    JScrollPane sp = new JScrollPane(theStatisticsPane, 
                                     JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                                     JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
      
    /*
     * GridBagConstraints is used here because the 'weightx' and 'weighty'
     * properties need to be set to 1 to 'fill' the space.
     */
    setLayout(new GridBagLayout());
    
    GridBagConstraints c;
    
    // Cell (0,0) spans one column and one row with weights of 1 in both directions. Together with
    // fill BOTH, this lets the scroll pane grow with the panel; the insets leave a 10-pixel margin
    // on the left, right and bottom.
    c = new GridBagConstraints(0,0,1,1,1,1,
        /* anchor:  NORTHEAST */ GridBagConstraints.NORTHEAST,
        /* fill  :  BOTH  */ GridBagConstraints.BOTH, 
                      new Insets(0,10,10,10),0,0);
    
    add(sp, c);
  } 
  
  /**
   * Saves the preamble followed by the displayed statistics
   * @param f File to save to
   * @param preamble Lines written before the statistics  
   */
  public void save(File f, String[] preamble)
  {
    BufferedWriter writer = null;

    try
    {
      writer = new BufferedWriter(new FileWriter(f));
      
      //Write preamble
      for (String p : preamble)
      {
        writer.write(p);
        writer.write(theLineTerminator);
      }
      
      // Write in chunks in case large
      // Write 80 characters at a time
      Document doc = theStatisticsPane.getDocument();
      // The document is read in slices of at most 80 characters. A 200-character document is
      // written as 80, 80 and then 40 characters, because the last slice shrinks chunk to the
      // remaining length.
      int pos = 0;
      int chunk = 80;
      int docLength = doc.getLength();
      while (docLength > 0)
      {
        if (chunk > docLength)
          chunk = docLength;
        
        String text = doc.getText(pos,chunk);
        writer.write(text);
        pos += text.length();
        docLength -= text.length();

      }      
      // a write the buffer still holds fails here, not unseen at the close
      writer.flush();
    }
    catch (IOException e)
    {
      LOGGER.log(Level.SEVERE,"Can't write to file",e);
      // Only I/O failures are shown to the user; an out-of-range document read is logged and
      // nothing more.
      MessageDialog.error(this,
          e.getLocalizedMessage(),
          Messages.getString("TimesTen.common.error"),
          null);
    }
    catch (BadLocationException e)
    {
      LOGGER.log(Level.SEVERE,"Can't write to file",e);
    }
    finally
    {
      if(writer != null)
      {
        try
        { 
          writer.close();
        }
        catch (IOException e)
        {
          LOGGER.log(Level.SEVERE,"Can't close file",e);
        }
      }
    }    
  }
  public void generateStatistics(String output)
  {
    StringReader sr = new StringReader(output);
    BufferedReader br = new BufferedReader(sr);
    
    // Lines are ignored until one matches the start boundary. That boundary line itself is
    // skipped, and the loop stops at the end boundary, so only the lines in between are tested
    // against the CALL pattern.
    boolean startCapture = false;
    
    Pattern statistics = null;
    try
    {
      statistics = Pattern.compile(theTableStatisticsRegEx[1],Pattern.CASE_INSENSITIVE);
    }
    catch(Exception e)
    {
      LOGGER.log(Level.SEVERE,"Can't compile pattern",e);
    }
    
    Document doc = theStatisticsPane.getDocument();
    
    String newline = TimesTenUtil.getLineSeparator();
    
    try
    {
      String line;
      while((line = br.readLine()) != null)
      {
        if(!startCapture)
        {
          // String.matches must match the whole line, not just a part of it.
          if(line.matches(theTableStatisticsRegEx[0]))
          {
            startCapture = true;
          }
          continue;
        }
        else
        {
          if(line.matches(theTableStatisticsRegEx[2]))
          {
            break;
          }
        }
        
        Matcher m = statistics.matcher(line);
        
        if(m.matches())
        {
          // Only the captured CALL text is kept, one statement per line; the surrounding "<" and
          // ">" are dropped.
          doc.insertString(doc.getLength(), m.group(1)+newline, null);
        }
      }
    }
    catch (IOException e)
    {
      LOGGER.log(Level.SEVERE,"Can't write to field",e);
    }
    catch (BadLocationException e)
    {
      LOGGER.log(Level.SEVERE,"Can't write to field",e);
    }
    finally
    {
      try
      {
        br.close();
      }
      catch(IOException e)
      {
        LOGGER.log(Level.SEVERE,"Can't close stream",e);
      }
      sr.close();
    }
  }
  public boolean hasStatistics()
  {
    String text = theStatisticsPane.getText();
    boolean hasStatistics = false;
    // True whenever the pane holds any text at all, whichever generateStatistics call put it
    // there.
    if(text.length() > 0)
    {
      hasStatistics = true;
    }
    return hasStatistics;
  }
  public void generateStatistics(Connection connection)
  {
    PreparedStatement statement = null;
    try
    {
      // The procedure's result set is read row by row, and the first column of each row is
      // appended to the pane as its own line.
      statement = connection.prepareCall(EXPORT_SQL);
      statement.setString(1,theTableName);
      ResultSet result = statement.executeQuery();
      
      Document doc = theStatisticsPane.getDocument();

      while(result.next())
      {
        String newline = TimesTenUtil.getLineSeparator();
        
        try
        {
          doc.insertString(doc.getLength(),result.getString(1)+newline,null);
        }
        catch (BadLocationException e)
        {
          LOGGER.log(Level.SEVERE,"Can't write to field",e);
        }
      }
    }
    catch (SQLException e) 
    {
      LOGGER.log(Level.SEVERE,"Error while generating statistics",e);
      // The dialog shows the message as passed through TTSQLExceptionScrubber for this
      // connection's name, while the full exception goes to the log.
      MessageDialog.error(this, 
          TTSQLExceptionScrubber.getInstance().getMessage(Connections.getInstance().getConnectionName(connection),e), 
          Messages.getString("TimesTen.common.error"),
          null);
    }
    finally
    {
      if(statement != null)
      {
        try
        {
          statement.close();
        }
        catch (SQLException e)
        {
          LOGGER.log(Level.SEVERE,"Can't close statement",e);
        }
      }
    }
  }
}
