/*
 * Answers the HELP command. Given no topic, it prints the list of all topics; given a topic, it
 * prints that topic's text, or a list of the topics that start with the text given. Topics are the
 * HelpMessages keys merged with the commands registered with help in CommandRegistry. All SET keys
 * are collapsed into a single SET entry, and commands that are not from SQL*Plus carry a star that
 * is shown as bold ANSI text. printColumns is a separate helper that lays items out in columns
 * across 80 characters.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import jline.internal.Log;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.CommandRegistry;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

import org.fusesource.jansi.Ansi;

/**
 * Processes the SQLPLUS {@code HELP} command
 */
public class Help extends CommandListener {

  public Help() {
    super();
  }

  @Override
  public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {

    // Appending a space means indexOf always finds one, so a bare "help" gives an empty topic;
    // "help set linesize" gives "set linesize".
    String helpOn = (cmd.getSql() + " ").substring((cmd.getSql() + " ").indexOf(" ")).trim();

    try {
      String[] tmp = helpOn.split("\\s+");
      // "set linesize" is joined into "setlinesize" to match the key form. Because it starts with
      // "set", it skips the prefix listing and goes to the direct lookup.
      if (tmp.length == 2 && tmp[0].toLowerCase().equals("set")) {
        helpOn = tmp[0] + tmp[1];
      }
      ctx.write(HelpOnOrIndex(helpOn));

    } catch (Exception e) {
      // Errors, such as missing help keys, are shown to the user; the command always counts as
      // handled.
      ctx.write(e.getLocalizedMessage());
      Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
    }

    return true;
  }

  /**
   * This will process if they are asking for the index or a particular topic. If they aren't asking for the index then
   * process the results
   * 
   * @param helpOn A string containing the info they wanted help on
   * @return Formatted help output
   * @throws Exception
   */
  private String HelpOnOrIndex(String helpOn) throws Exception {
    String results = "";
    // An empty topic, help, index or ? all select the topic index.
    if (helpOn == null || helpOn.equals("") || helpOn.equalsIgnoreCase("help") ||
        helpOn.equalsIgnoreCase("index") || helpOn.equalsIgnoreCase("?")) {
      helpOn = "";
    } else {
      HelpMessages.getKeys();
    } // end if else
    return results + getHelpProperties(helpOn);
  }

  /**
   * This method will determine if they are asking for help on a specific topic or if they just wanted the index.
   * 
   * @param helpon A narrative string containing the info they wanted help on
   * @return Formatted help output
   * @throws Exception
   */
  private String getHelpProperties(String helpon) throws Exception {
    Enumeration<String> propertyNames = null;
    propertyNames = HelpMessages.getKeys();

    // Without keys there is nothing to list, so the NO_HELP_KEYS message is thrown up to
    // handleEvent.
    if (propertyNames == null) {
      throw new Exception(Messages.getString("NO_HELP_KEYS"));
    } else {
      ArrayList<String> aProps = Collections.list(propertyNames);

      removeSetDetails(aProps);
      Collection<IHelp> coll = CommandRegistry.getCommandsWithHelp();
      for (IHelp i : coll) {
        if (!i.isSqlPlus()) {
          // The star marks commands that are not from SQL*Plus; it is removed again when the entry
          // is displayed in bold.
          aProps.add(i.getCommand() + "*");
        } else {
          aProps.add(i.getCommand());
        }
      }

      // The LinkedHashSet drops topics that appear both as a message key and as a registered
      // command, and the result is sorted alphabetically.
      List<String> tmp = new ArrayList<String>(new LinkedHashSet<String>(aProps));
      Collections.sort(tmp);

      if (helpon.equals("")) {
        // Generate list of topics
        String helpMsg = Messages.getString("LIST_OF_HELP_TOPICS");
        StringBuilder buffer = new StringBuilder();
        for (String aTmp : tmp) {
          // Underscores in keys are shown as spaces.
          aTmp = aTmp.replace("_", " ");

          if (aTmp.endsWith("*")) {
            aTmp = Ansi.ansi().bold().fg(Ansi.Color.WHITE).format(aTmp.replace("*", ""))
                .reset().toString();
          }
          buffer.append("    ").append(aTmp).append("\n");
        }
        return helpMsg + buffer.toString();
      }


      // The contains test is case-sensitive. An entry equal to the topic, ignoring case and with
      // or without the star, returns its text at once; otherwise every entry starting with the
      // topic is listed, and no match gives just the header.
      if (helpon.length() > 0 && !aProps.contains(helpon) && !helpon.toLowerCase().startsWith("set")) {
        // Make a list of the properties that are applicable
        String msg = Messages.getString("LIST_OF_HELP_TOPICS");
        StringBuilder buffer = new StringBuilder();
        for (String aTmp : tmp) {
          aTmp = aTmp.replace("_", " ");
          if (aTmp.toUpperCase().equals(helpon.trim().toUpperCase()) ||
              aTmp.toUpperCase().equals(helpon.trim().toUpperCase() + "*")) {
            String helpKey = helpon.replace(" ", "_");
            // Lookup order is the key, then the key with a star, then the registered command's own
            // getHelp.
            String matchedHelp = HelpMessages.getString(helpKey.toUpperCase());
            if (matchedHelp == null) {
              matchedHelp = HelpMessages.getString(helpKey.toUpperCase() + "*");
            }
            if (matchedHelp == null) {
              IHelp matchHelp = CommandRegistry.getCommandWithHelp(helpon);
              if (matchHelp != null) {
                matchedHelp = matchHelp.getHelp();
              }
            }
            return matchedHelp;
          }
          if (aTmp.toUpperCase().startsWith(helpon.toUpperCase())) {
            if (aTmp.endsWith("*")) {
              aTmp = Ansi.ansi().bold().fg(Ansi.Color.WHITE).format(aTmp.replace("*", ""))
                  .reset().toString();
            }
            buffer.append("    ").append(aTmp).append("\n");

          }
        }
        return msg + buffer.toString();
      }


      // Reached for an exact key or a SET topic, using the same three-step lookup as above.
      String helpKey = helpon.replace(" ", "_");
      String matchedHelp = HelpMessages.getString(helpKey.toUpperCase());
      if (matchedHelp == null) {
        matchedHelp = HelpMessages.getString(helpKey.toUpperCase() + "*");
      }
      if (matchedHelp == null) {
        IHelp matchHelp = CommandRegistry.getCommandWithHelp(helpon);
        if (matchHelp != null) {
          matchedHelp = matchHelp.getHelp();
        }
      }
      return matchedHelp;
    } // end If else
  }

  /**
   * Keeps entries that do not start with "set" (ignoring case), adds a single SET, and rewrites
   * the caller's list in place.
   */
  private void removeSetDetails(ArrayList<String> propertiesList) {

    Iterator iter = propertiesList.iterator();

    ArrayList<String> newList = new ArrayList<String>();
    while (iter.hasNext()) {
      String aListVal = (String) iter.next();

      if (!aListVal.toLowerCase().startsWith("set")) {
        newList.add(aListVal);
      }
    }

    newList.add("SET");
    propertiesList.clear();
    for (String curVal : newList) {
      propertiesList.add(curVal);
    }

  }

  @Override
  public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
  }

  @Override
  public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
  }

  /**
   * Column width is the longest item plus 3. A row is broken when adding another column would pass
   * 80: with the longest item 9, the width is 12 and a row holds 6 items, since 72 + 12 > 80.
   * Padding uses the item's plain length, but ANSI codes still add to the row length, so bold
   * items leave room for fewer columns.
   */
  public String printColumns(Collection<? extends CharSequence> collection) throws IOException {
    StringBuilder buff = new StringBuilder();
    if (collection == null || collection.isEmpty()) {
      return "";
    }
    int termwidth = 80;
    int maxWidth = 0;
    for (CharSequence item : collection) {
      maxWidth = Math.max(maxWidth, item.length());
    }
    maxWidth = maxWidth + 3;
    Log.debug("Max width: ", maxWidth);

    StringBuilder strb = new StringBuilder();
    for (CharSequence item : collection) {
      String aItem = item.toString();
      if (aItem.endsWith("*")) {
        aItem = Ansi.ansi().bold().fg(Ansi.Color.WHITE).format(aItem.replace("*", "")).reset()
            .toString();
      }
      if (strb.length() + maxWidth > termwidth) {
        buff.append(strb.toString() + "\n");
        strb.setLength(0);
      }
      strb.append(aItem);
      for (int j = 0; j < maxWidth - item.length(); j++) {
        strb.append(' ');
      }
    }

    // The last, partial row is added without a trailing newline.
    if (strb.length() > 0) {
      buff.append(strb.toString());
    }
    return buff.toString();
  }
}
