/*
 * Writes a fixed banner to the script runner output: the current year on its own line, then blank
 * and centred rights, licence and continue-prompt lines. It reports that it needs no database and
 * that it is not part of show all.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;
import java.util.Calendar;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;

@Restricted(level = Restricted.Level.R4)
public class ShowUFI
  implements IShowCommand
{
  /**
   * Read once when the class loads, so a session that runs past a year change keeps showing the
   * earlier year.
   */
  static final int year = Calendar.getInstance().get(Calendar.YEAR);
  /**
   * The year is joined first and ends its own line, ahead of the indented notice lines.
   */
  static final String ufi = year + "\n" + " \n" + 
  "                                      All Rights Reserved.\n" + 
  " \n" + 
  "                     This software has been provided under a license agreement\n" + 
  "                       containting certain restrictions on use and disclosure.\n" + 
  "                          Reverse engineering of object code is prohibited.\n" + 
  " \n" + 
  "                                    Press Any Key To Continue...\n";
  
  public String[] getShowAliases()
  {
    // A single alias: the empty string.
    return new String[] { "" };
  }
  
  public boolean handleShow(Connection connection, ScriptRunnerContext context, ISQLCommand command)
  {
    context.write(ufi.replaceAll("", ""));
    
    return false;
  }

  public boolean needsDatabase() {
    return false;
  }
  
  public boolean inShowAll() {
    return false;
  }
}
