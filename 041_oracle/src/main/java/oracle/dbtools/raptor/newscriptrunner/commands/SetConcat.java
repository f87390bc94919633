package oracle.dbtools.raptor.newscriptrunner.commands;

import java.sql.Connection;
import java.text.MessageFormat;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand;

/**
 * Handles SET CONCAT, which sets the character that ends a substitution variable name, and reports
 * it for SHOW.
 */
public class SetConcat extends CommandListener implements IShowCommand
{
  private static final String CONCAT = "set con";
  private static final String CONCAT_ON = "on";
  private static final String CONCAT_OFF = "off";
  private static final String[] aliases = new String[] {"concat", "conca", "conc", "con"};
  
  @Override
  public void beginEvent( final Connection a_conn,
    final ScriptRunnerContext a_ctx, final ISQLCommand a_cmd )
  {
   // Nothing
    
  }

  @Override
  public void endEvent( final Connection a_conn,
    final ScriptRunnerContext a_ctx, final ISQLCommand a_cmd )
  {
   // Nothing
  }

  @Override
  public boolean handleEvent( final Connection a_conn,
    final ScriptRunnerContext a_ctx, final ISQLCommand a_cmd )
  {
    // Get the string of the command
    String l_command = a_cmd.getSql().trim().toLowerCase();
    // Delete last character at the string end if it is a semicolon
    if (l_command.endsWith(";")) {
      l_command = l_command.substring(0, l_command.length() - 1);
    }
    // Check if the command is "SET CONCAT" and is different to SET CONCAT OFF
    if (l_command.startsWith(CONCAT) && !l_command.substring(l_command.lastIndexOf(" ")).trim().equals(CONCAT_OFF)) {
      // Get last word of string
      String l_substitution = l_command.substring(l_command.lastIndexOf(" ")).trim();
      // Remove 'set con*' and check if there is the escape character or not
      l_command = l_command.replaceFirst("set con[^\\s]*", "").trim();
      // Nothing after the command word means no value was given.
      if (l_command.equals("")) {
        a_ctx.write(Messages.getString("NO_ESCAPE_VAL"));
        return true;
      }
      
      Character l_terminateChar;
      
      // Check if is there "on" o any kind of string, because if string exist must be validate
      if (!l_substitution.equals(CONCAT_ON)) {
        // Return a valid string or null
        String l_newTerminateChar = validString(l_substitution, a_ctx);
        // Exit method if the returned value is null
        if (l_newTerminateChar == null) {
          return true;
        }
        // Set the first character of the string as the subtitution character
        l_terminateChar = l_newTerminateChar.charAt(0);
      } else {
        // Set by default the substitution character as a dot '.' if the command is "SET CONCAT ON"
        l_terminateChar = '.';
      }
      // Set the character
      a_ctx.setSubstitutionTerminateChar(l_terminateChar);
      return true;
    }
    // Set the subtitution character as null to avoid substitutions if the command is "SET CONCAT OFF"
    if (l_command.startsWith(CONCAT)) {
      a_ctx.setSubstitutionTerminateChar(null);
      return true;
    } else {
      return false;
    }
  }
  
  /**
   * Get the escape character and return null or the escape character.
   */
  public String validString(final String l_escape, final ScriptRunnerContext a_ctx) {
 // Get the wrapped character
    String l_substring = l_escape;
    // Validate if there was an escape character
    if (l_substring == null || l_substring.equals("")) {
      a_ctx.write(Messages.getString("NO_ESCAPE_VAL"));
      return null;
    }

    // Doubled-quote and cross-quoted forms are the only way to pass a quote character itself.
    if (l_substring.equals("\"\"\"\"") || l_substring.equals("'\"'")) {
      return "\"";
    }
    
    if (l_substring.equals("''''") || l_substring.equals("\"'\"")) {
      return "'";
    }
    
    String l_result = removeQuotesString(l_substring);
    
    // If there are more than one char is because it is a literar
    if (l_result.length() > 1) {
      a_ctx.write(MessageFormat.format(Messages.getString("ONE_CHARACTER"), l_result));
      return null;
    }
    // Same as before but check if it is quotes or a "no end string"
    if (l_result.equals("") || l_result.equals("\"") || l_result.equals("'")) {
      a_ctx.write(Messages.getString("INVALID_ESCAPE"));
      return null;
    }
    // Whitespace, digits and word characters other than underscore are rejected, as they could be
    // part of a variable name.
    if (l_result.matches("^\\s") || ((l_result.matches("^\\w") && !l_result.startsWith("_") || l_result.matches("^\\d")))) {
      a_ctx.write(Messages.getString("NOT_ALHA_OR_WHITE"));
      return null;
    }
   
    // Always a single character once the checks above pass.
    return l_result.substring(0,1);
  }
  
  /**
   * Remove the quotes of the string.
   */
  public String removeQuotesString(final String a_substitute) {
    String l_result = a_substitute;
    
    // Only one matching pair of outer quotes is removed; mismatched quotes stay in place.
    if (l_result.startsWith("'") && l_result.endsWith("'") && l_result.length() >= 2) {
      l_result = l_result.substring(1, l_result.length() - 1);
    } else if (l_result.startsWith("\"") && l_result.endsWith("\"") && l_result.length() >= 2) {
      l_result = l_result.substring(1, l_result.length() - 1);
    }
    
    return l_result;
  }

  @Override
  public String[] getShowAliases()
  {
    return aliases;
  }

  @Override
  public boolean handleShow( final Connection a_conn,
    final ScriptRunnerContext a_ctx, final ISQLCommand a_cmd )
  {
    // Get the substitution character as a object
    Character l_subChar = a_ctx.getSubstitutionTerminateChar();
    // Print the character, the hex and another cases
    if (l_subChar != null) {
      String l_subCharString = String.valueOf(l_subChar);
      
      // For '.' this prints concat "." (hex 2e).
      a_ctx.write(MessageFormat.format("concat \"{0}\" (hex {1})", l_subCharString, String.format("%x", (int) l_subChar.charValue())) + "\n");
    } else {
      a_ctx.write("concat OFF\n");
    }
    return true;
  }

  @Override
  public boolean needsDatabase()
  {
    return false;
  }

  @Override
  public boolean inShowAll()
  {
    return true;
  }
}
