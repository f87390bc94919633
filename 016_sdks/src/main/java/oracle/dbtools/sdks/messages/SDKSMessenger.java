/*
 * Writes colored, localized status lines for SDK download, install and removal steps to the script
 * runner context. Each public method picks a fixed console color and delegates to a private
 * overload, which formats a message key with the color code, a name and the reset code, then
 * flushes the main output stream. Many messages print only when SDKSConfig reports verbose mode,
 * but every one still flushes. The spinning wheel is started by downloadingSdkAndDepsMsg and
 * stopped by sdkInstalledMsg, errorMsg or debugStackTraceException, so a download should end with
 * one of those calls.
 */
package oracle.dbtools.sdks.messages;

import com.google.common.base.Throwables;

import java.io.IOException;

import oracle.dbtools.raptor.console.ConsoleService;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.sdks.config.SDKSConfig;
import oracle.dbtools.sdks.installer.SDKSMessages;
import oracle.dbtools.extension.opm.utils.ConsoleColors;
import oracle.dbtools.util.SpinningWheel;

public class SDKSMessenger {

  /**
   * Source of all output, of the verbose and debug checks, and of the console reader used for
   * prompts; assigned once in the constructor.
   */
  private ScriptRunnerContext ctx;

  public SDKSMessenger(ScriptRunnerContext ctx) {
    this.ctx = ctx;
  }

  /**
   * Printed regardless of verbose mode; the message arguments are color code, SDK name, then reset
   * code.
   */
  private void sdkNotFoundMsg(ConsoleColors clr, String sdkName) {
    ctx.writeln(
        SDKSMessages.format("SDK_NOT_FOUND", clr.code, sdkName, ConsoleColors.RESET.code));
    // Flushing pushes the line out at once; an IOException is ignored so a failed flush never
    // interrupts the caller.
    try {
      ctx.getOutputStream().getMainStream().flush();
    } catch (IOException e) {}
  }

  public void sdkNotFoundMsg(String sdkName) {
    sdkNotFoundMsg(ConsoleColors.RED_BOLD_BRIGHT, sdkName);
  }

  /**
   * Only the write depends on verbose mode; the flush below runs either way.
   */
  private void sdkFoundMsg(ConsoleColors clr, String sdkName) {
    if (SDKSConfig.isVerbose(ctx)) {
      ctx.writeln(SDKSMessages.format("SDK_FOUND", clr.code, sdkName, ConsoleColors.RESET.code));
    }

    try {
      ctx.getOutputStream().getMainStream().flush();
    } catch (IOException e) {}
  }

  public void sdkFoundMsg(String sdkName) {
    sdkFoundMsg(ConsoleColors.BLUE_BOLD_BRIGHT, sdkName);
  }

  /**
   * The reset code is passed before the directory, the reverse of the SDK-name messages, so the
   * DIRECTORY_CREATED template must take its arguments in that order.
   */
  private void directoryCreationMsg(ConsoleColors clr, String dir) {
    if (SDKSConfig.isVerbose(ctx)) {
      ctx.writeln(
          SDKSMessages.format("DIRECTORY_CREATED", clr.code, ConsoleColors.RESET.code, dir));
    }

    try {
      ctx.getOutputStream().getMainStream().flush();
    } catch (IOException e) {}
  }

  public void directoryCreationMsg(String dir) {
    directoryCreationMsg(ConsoleColors.WHITE_UNDERLINED, dir);
  }

  /**
   * Same argument order as directoryCreationMsg: color, reset, then directory.
   */
  private void directoryUsageMsg(ConsoleColors clr, String dir) {
    if (SDKSConfig.isVerbose(ctx)) {
      ctx.writeln(
          SDKSMessages.format("EXISTING_DIR_FOUND", clr.code, ConsoleColors.RESET.code, dir));
    }

    try {
      ctx.getOutputStream().getMainStream().flush();
    } catch (IOException e) {}
  }

  public void directoryUsageMsg(String dir) {
    directoryUsageMsg(ConsoleColors.WHITE_UNDERLINED, dir);
  }

  /**
   * Always printed; the spinning wheel starts after the line is written and keeps running until
   * sdkInstalledMsg, errorMsg or debugStackTraceException stops it.
   */
  private void downloadingSdkAndDepsMsg(ConsoleColors clr, String sdkName) {
    ctx.writeln(
        SDKSMessages.format("DOWNLOADING_SDK_AND_DEPS", clr.code, sdkName, ConsoleColors.RESET.code));
    startSpinningWheel();

    try {
      ctx.getOutputStream().getMainStream().flush();
    } catch (IOException e) {}
  }

  public void downloadingSdkAndDepsMsg(String sdkName) {
    downloadingSdkAndDepsMsg(ConsoleColors.BLUE_BOLD_BRIGHT, sdkName);
  }

  private void sdkDownloadedMsg(ConsoleColors clr, String sdkName) {
    if (SDKSConfig.isVerbose(ctx)) {
      ctx.writeln(SDKSMessages.format("SDK_DOWNLOADED", clr.code, sdkName, ConsoleColors.RESET.code));
    }

    try {
      ctx.getOutputStream().getMainStream().flush();
    } catch (IOException e) {}
  }

  public void sdkDownloadedMsg(String sdkName) {
    sdkDownloadedMsg(ConsoleColors.GREEN_BOLD_BRIGHT, sdkName);
  }

  /**
   * Verbose-only, like the other per-step download messages below.
   */
  private void downloadingPomMsg(ConsoleColors clr, String sdkName) {
    if (SDKSConfig.isVerbose(ctx)) {
      ctx.writeln(
          SDKSMessages.format("DOWNLOADING_POM", clr.code, sdkName, ConsoleColors.RESET.code));
    }

    try {
      ctx.getOutputStream().getMainStream().flush();
    } catch (IOException e) {}
  }

  public void downloadingPomMsg(String sdkName) {
    downloadingPomMsg(ConsoleColors.BLUE_BOLD_BRIGHT, sdkName);
  }

  private void pomDownloadedMsg(ConsoleColors clr, String sdkName) {
    if (SDKSConfig.isVerbose(ctx)) {
      ctx.writeln(
          SDKSMessages.format("POM_DOWNLOADED", clr.code, sdkName, ConsoleColors.RESET.code));
    }

    try {
      ctx.getOutputStream().getMainStream().flush();
    } catch (IOException e) {}
  }

  public void pomDownloadedMsg(String sdkName) {
    pomDownloadedMsg(ConsoleColors.CYAN_BOLD_BRIGHT, sdkName);
  }

  private void downloadingDepsMsg(ConsoleColors clr, String sdkName) {
      if (SDKSConfig.isVerbose(ctx)) {
          ctx.writeln(
              SDKSMessages.format("DOWNLOADING_DEPS", clr.code, sdkName, ConsoleColors.RESET.code));
      }

      try {
          ctx.getOutputStream().getMainStream().flush();
      } catch (IOException e) {
      }
  }

    public void downloadingDepsMsg(String sdkName) {
    downloadingDepsMsg(ConsoleColors.WHITE_BOLD_BRIGHT, sdkName);
  }

  /**
   * Takes a dependency name rather than an SDK name and formats it into DOWNLOADING_DEP_SPEC.
   */
  private void downloadingSpecDepMsg(ConsoleColors clr, String depName) {
      if (SDKSConfig.isVerbose(ctx)) {
          ctx.writeln(
              SDKSMessages.format("DOWNLOADING_DEP_SPEC", clr.code, depName, ConsoleColors.RESET.code));
      }

      try {
          ctx.getOutputStream().getMainStream().flush();
      } catch (IOException e) {
      }
  }

  public void downloadingSpecDepMsg(String depName) {
    downloadingSpecDepMsg(ConsoleColors.YELLOW_BOLD_BRIGHT, depName);
  }

  private void specDepDownloadedMsg(ConsoleColors clr, String depName) {
      if (SDKSConfig.isVerbose(ctx)) {
          ctx.writeln(SDKSMessages.format("DEP_DOWNLOADED", clr.code, depName, ConsoleColors.RESET.code));
      }

      try {
          ctx.getOutputStream().getMainStream().flush();
      } catch (IOException e) {
      }
  }

    public void specDepDownloadedMsg(String depName) {
    specDepDownloadedMsg(ConsoleColors.CYAN_BOLD_BRIGHT, depName);
  }

  /**
   * Verbose-only summary for an SDK once its dependencies are fetched; it does not touch the
   * spinning wheel.
   */
  private void allDepsDownloadedMsg(ConsoleColors clr, String sdkName) {
      if (SDKSConfig.isVerbose(ctx)) {
          ctx.writeln(
              SDKSMessages.format("ALL_DEPS_DOWNLOADED", clr.code, sdkName, ConsoleColors.RESET.code));
      }

      try {
          ctx.getOutputStream().getMainStream().flush();
      } catch (IOException e) {
      }
  }

    public void allDepsDownloadedMsg(String sdkName) {
    allDepsDownloadedMsg(ConsoleColors.GREEN_BOLD, sdkName);
  }

  /**
   * Printed regardless of verbose mode.
   */
  private void sdkInstalledMsg(ConsoleColors clr, String sdkName) {
    ctx.writeln(
        SDKSMessages.format("SDK_INSTALLED_SUCCESSFULLY", clr.code, sdkName, ConsoleColors.RESET.code));

    try {
      ctx.getOutputStream().getMainStream().flush();
    } catch (IOException e) {}
  }

  /**
   * The wheel is stopped before the success line is written so spinner output does not run into
   * it.
   */
  public void sdkInstalledMsg(String sdkName) {
    stopSpinningWheel();
    sdkInstalledMsg(ConsoleColors.GREEN_BOLD_BRIGHT, sdkName);
  }

  /**
   * Reads the reply through the ConsoleService stored in the context under "script.runner.jline";
   * nothing is flushed here because readInput shows the prompt itself.
   */
  private boolean updatePromptMsg(ConsoleColors clr, String sdkName) {
    var consoleReader = (ConsoleService) ctx.getProperty("script.runner.jline");
    var input = consoleReader.readInput(
      SDKSMessages.format("UPDATE_PROMPT", clr.code, sdkName, ConsoleColors.RESET.code));

    // Only "y" or "Y" counts as consent; "yes", an empty reply or anything else returns false.
    return input.equalsIgnoreCase("y");
  }

  public boolean updatePromptMsg(String sdkName) {
    return updatePromptMsg(ConsoleColors.WHITE_BOLD_BRIGHT, sdkName);
  }

  private void removingDirectoryMsg(ConsoleColors clr, String sdkName) {
    if (SDKSConfig.isVerbose(ctx)) {
      ctx.writeln(
          SDKSMessages.format("REMOVING_DIR", clr.code, sdkName, ConsoleColors.RESET.code));
    }

    try {
      ctx.getOutputStream().getMainStream().flush();
    } catch (IOException e) {}
  }

  public void removingDirectoryMsg(String sdkName) {
    removingDirectoryMsg(ConsoleColors.YELLOW_BOLD_BRIGHT, sdkName);
  }

  /**
   * Printed regardless of verbose mode, unlike removingDirectoryMsg.
   */
  private void sdkRemovedMsg(ConsoleColors clr, String sdkName) {
    ctx.writeln(SDKSMessages.format("SDK_REMOVED", clr.code, sdkName, ConsoleColors.RESET.code));

    try {
      ctx.getOutputStream().getMainStream().flush();
    } catch (IOException e) {}
  }

  public void sdkRemovedMsg(String sdkName) {
    sdkRemovedMsg(ConsoleColors.GREEN_BOLD_BRIGHT, sdkName);
  }

  /**
   * The RM_SDK_INVALID template receives only the color and reset codes, with no SDK name.
   */
  private void invalidRmSdkMsg(ConsoleColors clr) {
    ctx.writeln(SDKSMessages.format("RM_SDK_INVALID", clr.code, ConsoleColors.RESET.code));

    try {
      ctx.getOutputStream().getMainStream().flush();
    } catch (IOException e) {}
  }

  public void invalidRmSdkMsg() {
    invalidRmSdkMsg(ConsoleColors.RED_BOLD_BRIGHT);
  }

  /**
   * Gated on debug mode rather than verbose mode, and prints the whole stack trace between the
   * color and reset codes.
   */
  private void debugStackTraceException(ConsoleColors clr, Throwable e) {
    if (SDKSConfig.isDebug(ctx)) {
      ctx.writeln(clr.code + Throwables.getStackTraceAsString(e) + ConsoleColors.RESET.code);
    }
    try {
      ctx.getOutputStream().getMainStream().flush();
    } catch (IOException e1) {}
  }

  /**
   * The wheel stops even when debug mode is off and nothing is printed.
   */
  public void debugStackTraceException(Throwable e) {
    SpinningWheel.stop();
    debugStackTraceException(ConsoleColors.BLUE_BOLD, e);
  }

  /**
   * The text is written as given, not looked up as a message key, so callers pass finished text.
   */
  private void errorMsg(ConsoleColors clr, String err) {
    ctx.writeln(clr.code + err + ConsoleColors.RESET.code);

    try {
      ctx.getOutputStream().getMainStream().flush();
    } catch (IOException e) {}
  }

  /**
   * Stops the wheel first so the error line is not mixed with spinner output.
   */
  public void errorMsg(String err) {
    SpinningWheel.stop();
    errorMsg(ConsoleColors.RED_BOLD, err);
  }

  /**
   * The wheel is bound to this messenger's context.
   */
  private void startSpinningWheel() {
    SpinningWheel.start(ctx);
  }

  private void stopSpinningWheel() {
    SpinningWheel.stop();
  }
}
