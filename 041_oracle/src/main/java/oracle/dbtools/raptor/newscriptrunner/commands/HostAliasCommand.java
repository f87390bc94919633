/*
 * Runs an operating-system command, or an interactive shell, for the HOST, HOS, HO, ! and $ forms.
 * It strips the command word, builds a cmd.exe or bash command line, starts it in the first entry
 * of the CD path, and stores the exit code as _RC in the context map. Under the jline console the
 * child shares the terminal; otherwise its output is captured and written through the context.
 * beginEvent pauses the console reader and endEvent resumes it, so the child can read keyboard
 * input while it runs.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ProcessBuilder.Redirect;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.StringTokenizer;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class HostAliasCommand extends CommandListener {

  @Override
  public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    String acCommand = cmd.getSQLOrig();

    ArrayList<String> sBufer = new ArrayList<String>();
    // if starts with $ or ! remove it.
    if (acCommand.trim().startsWith("!") || acCommand.trim().startsWith("$")) {
      // Only the first match is removed; since the trimmed text starts with ! or $, that is the
      // prefix, so "!ls -l" becomes "ls -l".
      acCommand = acCommand.replaceFirst("\\$|\\!|host|ho|hos", "");
    }
    StringTokenizer sTok = new StringTokenizer(acCommand);
    // strip a leading host, hos or ho command word
    String acFirst = sTok.hasMoreTokens() ? sTok.nextToken() : "";
    // "host ls" becomes " ls", but a word such as "hostname" is kept, because it must equal a
    // command word exactly.
    if (acFirst.equalsIgnoreCase("host") || acFirst.equalsIgnoreCase("hos") || acFirst.equalsIgnoreCase("ho")) {
      // Drops the first token only when it is exactly one of the host command words.
      acCommand = acCommand.substring(acCommand.indexOf(acFirst) + acFirst.length());
    }
    // If nothing, just run a shell
    if (acCommand.trim().equals("")) {
      // With no command, an interactive shell is started.
      if (System.getProperty("os.name").toLowerCase().indexOf("win") > -1) {
        // Step 1. Run a shell
        sBufer.add("cmd.exe");
      } else {
        // Step 2. Run a shell, and in Unix add the saving of the stty
        sBufer.add("bash");
        sBufer.add("-c");
        // Saves the terminal settings with stty -g, sets sane mode, runs a login bash, then
        // restores the settings; the "M" prefix test restores only when something was saved.
        sBufer.add("SQLCLTERM=`stty -g 2>/dev/null` ; stty sane 2>/dev/null ; bash -l ; if test \"M$SQLCLTERM\" != \"M\" ; then stty \"$SQLCLTERM\" 2>/dev/null; fi");
      }
    } else {
      if (System.getProperty("os.name").toLowerCase().indexOf("win") > -1) {
        // Step 3. run command
        sBufer.add("cmd.exe");
        sBufer.add("/C");
        // The whole command is passed to cmd.exe as the single argument after /C.
        sBufer.add(acCommand);
      } else {
        sBufer.add("bash");
        sBufer.add("-c");
        // The user command is placed in the script between saving and restoring the terminal
        // settings.
        sBufer.add("SQLCLTERM=`stty -g 2>/dev/null` ; stty sane 2>/dev/null; " + acCommand + " ; if test \"M$SQLCLTERM\" != \"M\" ; then stty \"$SQLCLTERM\" 2>/dev/null ; fi");
      }
    }
    ProcessBuilder pBuilder = new ProcessBuilder(sBufer);
    String cdPath = (String) ctx.getProperty("script.runner.cd_command");
    if (cdPath != null) {
      // Only the first entry of the CD path is used, and only if it is an existing directory;
      // otherwise the child runs in the JVM's working directory.
      String[] sCD = cdPath.split(File.pathSeparator);
      if (sCD != null && sCD.length > 0 && sCD[0] != null && new File(sCD[0]).isDirectory()) {
        cdPath = sCD[0];
        pBuilder.directory(new File(sCD[0]));
      }
    }

    BufferedInputStream is = null;
    BufferedOutputStream bos = null;
    ByteArrayOutputStream os = null;
    try {
      pBuilder.redirectInput(Redirect.INHERIT);
      // Standard error is merged into standard output, so captured output holds both.
      pBuilder.redirectErrorStream(true);
      if (ctx.getProperty("script.runner.jline") != null) {
        pBuilder.redirectOutput(Redirect.INHERIT);
        // The child reads from and writes to the terminal directly, and waitFor blocks until it
        // exits.
        pBuilder.inheritIO();
        Process pr = pBuilder.start();
        int rc = pr.waitFor();
        ctx.getMap().put("_RC", String.valueOf(rc));
      } else {
        pBuilder.redirectOutput(Redirect.PIPE);
        Process pr = pBuilder.start();
        try {
          // 4096 bytes are read per chunk.
          int BUFFER_SIZE_KB = 4096;
          is = new BufferedInputStream(pr.getInputStream(), BUFFER_SIZE_KB);
          os = new ByteArrayOutputStream();
          bos = new BufferedOutputStream(os);
          byte[] buffer = new byte[BUFFER_SIZE_KB];
          int length;
          // Output is written only if at least one byte arrived, and it is decoded with the
          // platform default charset.
          boolean justOnce = false;
          while ((length = is.read(buffer, 0, BUFFER_SIZE_KB)) != -1) {
            bos.write(buffer, 0, length);
            justOnce = true;
          }
          if (justOnce) {
            bos.flush();
            ctx.write(os.toString());
            ctx.getOutputStream().flush();
          }
        } finally {
          if (is != null) {
            try {
              is.close();
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
          if (bos != null) {
            try {
              bos.close();
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
          if (os != null) {
            try {
              os.close();
            } catch (IOException e) {
              e.printStackTrace();
            }
          }

        } // end finally
        // The wait comes after the pipe has been fully read, so the child is not left waiting on
        // unread output.
        int rc = pr.waitFor();
        ctx.getMap().put("_RC", String.valueOf(rc));
      }
    } catch (IOException e) {
      // A start failure or an interruption writes its message and leaves _RC unchanged.
      ctx.write(e.getMessage() + "\n");
    } catch (InterruptedException e) {
      ctx.write(e.getMessage() + "\n");
    }
    ctx.write("\n");
    return true;
  }

  @Override
  public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    if (ctx.isCommandLine()) {
      // The reader is paused only when running from the command line.
      ctx.getSQLPlusConsoleReader().pauseReader(true);
    }
  }

  @Override
  public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    if (ctx.isCommandLine()) {
      ctx.getSQLPlusConsoleReader().pauseReader(false);
    }
  }

}
