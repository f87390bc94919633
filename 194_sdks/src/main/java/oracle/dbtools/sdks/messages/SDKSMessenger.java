/*
 * Writes the console feedback for SDK install and removal. Each event becomes a colored, localized
 * line built with SDKSMessages.format and written through the ScriptRunnerContext given at
 * construction. Each public method picks a fixed ConsoleColors value and forwards to a private
 * overload, which writes the line and then flushes the main output stream. Progress and detail
 * lines appear only when SDKSConfig.isVerbose() is true. Not-found, download-start, installed,
 * removed, invalid-removal and error lines are always shown. A spinning wheel starts when the SDK
 * download is announced and is stopped by the installed, error and stack-trace messages.
 */
package oracle.dbtools.sdks.messages;

import com.google.common.base.Throwables;

import java.io.IOException;

import oracle.dbtools.raptor.console.ConsoleService;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.sdks.config.SDKSConfig;
import oracle.dbtools.sdks.installer.help.SDKSMessages;
import oracle.dbtools.extension.opm.utils.ConsoleColors;
import oracle.dbtools.util.SpinningWheel;

/**
 * Provides utility methods for displaying styled and formatted messages
 * related to SDK management operations within the SQLcl environment.
 * <p>
 * This class uses a {@link ScriptRunnerContext} to write output messages,
 * handle user prompts, and display status messages using colored console output.
 * It includes methods for displaying general progress, success, warnings,
 * and error messages, and integrates with the {@link SpinningWheel} utility
 * to show download progress and control console interaction.
 */
public class SDKSMessenger {
    /**
     * Output target and property source for every message. It is set once in the constructor and
     * is also used to look up the console for prompts.
     */
    private ScriptRunnerContext ctx;


    public SDKSMessenger(ScriptRunnerContext ctx) {
        this.ctx = ctx;
    }

    /**
     * The format arguments are color code, SDK name and reset code, in that order. The name is
     * therefore wrapped in the chosen color, and later console text goes back to the default.
     */
    private void sdkNotFoundMsg(ConsoleColors clr, String sdkName) {
        ctx.writeln(SDKSMessages.format("SDK_NOT_FOUND", clr.code, sdkName, ConsoleColors.RESET.code));
        try {
            ctx.getOutputStream().getMainStream().flush();
        } catch (IOException e) {

        }
    }

    public void sdkNotFoundMsg( String sdkName) {
        sdkNotFoundMsg(ConsoleColors.RED_BOLD_BRIGHT, sdkName);
    }

    private void sdkFoundMsg(ConsoleColors clr,String sdkName) {
        // Only the write is gated on verbose mode; the flush runs either way.
        if(SDKSConfig.isVerbose()){
            ctx.writeln(SDKSMessages.format("SDK_FOUND", clr.code, sdkName, ConsoleColors.RESET.code));
        }
        try {
            ctx.getOutputStream().getMainStream().flush();
        } catch (IOException e) {

        }
    }

    public void sdkFoundMsg(String sdkName) {
        sdkFoundMsg(ConsoleColors.BLUE_BOLD_BRIGHT, sdkName);
    }

    /**
     * Unlike most keys, DIRECTORY_CREATED receives the reset code before the directory path. The
     * bundle text must place the path accordingly.
     */
    private void directoryCreationMsg(ConsoleColors clr,String dir){
        if(SDKSConfig.isVerbose()){
            ctx.writeln(SDKSMessages.format("DIRECTORY_CREATED", clr.code, ConsoleColors.RESET.code, dir));
        }
        try {
            ctx.getOutputStream().getMainStream().flush();
        } catch (IOException e) {

        }
    }

    public void directoryCreationMsg(String dir){
    directoryCreationMsg(ConsoleColors.WHITE_UNDERLINED,dir);
}


    /**
     * EXISTING_DIR_FOUND uses the same color, reset, path argument order as DIRECTORY_CREATED.
     */
    private void directoryUsageMsg(ConsoleColors clr,String dir){
        if(SDKSConfig.isVerbose()){
            ctx.writeln(SDKSMessages.format("EXISTING_DIR_FOUND", clr.code, ConsoleColors.RESET.code, dir));
        }
        try {
            ctx.getOutputStream().getMainStream().flush();
        } catch (IOException e) {

        }
    }

    public void directoryUsageMsg(String dir){
        directoryUsageMsg(ConsoleColors.WHITE_UNDERLINED,dir);
    }

    /**
     * Printed even when verbose mode is off. The spinner is started only after the line is
     * written, so the announcement comes first. Some later message must stop the spinner.
     */
    private void downloadingSdkAndDepsMsg(ConsoleColors clr, String sdkName){
        ctx.writeln(SDKSMessages.format("DOWNLOADING_SDK_AND_DEPS", clr.code, sdkName, ConsoleColors.RESET.code));
        startSpinningWheel();
        try {
            ctx.getOutputStream().getMainStream().flush();
        } catch (IOException e) {

        }
    }

    public void downloadingSdkAndDepsMsg(String sdkName){
        downloadingSdkAndDepsMsg(ConsoleColors.BLUE_BOLD_BRIGHT,sdkName);
    }

    private void sdkDownloadedMsg(ConsoleColors clr,String sdkName){
        if(SDKSConfig.isVerbose()){
            ctx.writeln(SDKSMessages.format("SDK_DOWNLOADED", clr.code, sdkName, ConsoleColors.RESET.code));
        }
        try {
            ctx.getOutputStream().getMainStream().flush();
        } catch (IOException e) {

        }
    }

    public void sdkDownloadedMsg(String sdkName){
        sdkDownloadedMsg(ConsoleColors.GREEN_BOLD_BRIGHT,sdkName);
    }

    /**
     * Both POM messages are verbose-only and use the name-between-codes argument order.
     */
    private void downloadingPomMsg(ConsoleColors clr,String sdkName){
        if(SDKSConfig.isVerbose()) {
            ctx.writeln(SDKSMessages.format("DOWNLOADING_POM", clr.code, sdkName, ConsoleColors.RESET.code));
        }
        try {
            ctx.getOutputStream().getMainStream().flush();
        } catch (IOException e) {

        }
    }

    public void downloadingPomMsg(String sdkName){
        downloadingPomMsg(ConsoleColors.BLUE_BOLD_BRIGHT,sdkName);
    }

    private void pomDownloadedMsg(ConsoleColors clr,String sdkName){
         if(SDKSConfig.isVerbose()){
             ctx.writeln(SDKSMessages.format("POM_DOWNLOADED", clr.code, sdkName, ConsoleColors.RESET.code));
         }
        try {
            ctx.getOutputStream().getMainStream().flush();
        } catch (IOException e) {

        }
    }

    public void pomDownloadedMsg(String sdkName){
        pomDownloadedMsg(ConsoleColors.CYAN_BOLD_BRIGHT,sdkName);
    }

    private void downloadingDepsMsg(ConsoleColors clr,String sdkName){
        if(SDKSConfig.isVerbose()){
            ctx.writeln(SDKSMessages.format("DOWNLOADING_DEPS", clr.code, sdkName, ConsoleColors.RESET.code));
        }
        try {
            ctx.getOutputStream().getMainStream().flush();
        } catch (IOException e) {

        }
    }
    public void downloadingDepsMsg(String sdkName){
        downloadingDepsMsg(ConsoleColors.WHITE_BOLD_BRIGHT,sdkName);
    }

    /**
     * Per-dependency start and finish lines take the dependency name, not the SDK name.
     */
    private void downloadingSpecDepMsg(ConsoleColors clr,String depName){
        if(SDKSConfig.isVerbose()){
            ctx.writeln(SDKSMessages.format("DOWNLOADING_DEP_SPEC", clr.code, depName, ConsoleColors.RESET.code));
        }
        try {
            ctx.getOutputStream().getMainStream().flush();
        } catch (IOException e) {

        }
    }

    public void downloadingSpecDepMsg(String depName){
        downloadingSpecDepMsg(ConsoleColors.YELLOW_BOLD_BRIGHT,depName);
    }

    private void specDepDownloadedMsg(ConsoleColors clr,String depName){
        if(SDKSConfig.isVerbose()){
            ctx.writeln(SDKSMessages.format("DEP_DOWNLOADED", clr.code, depName, ConsoleColors.RESET.code));
        }
        try {
            ctx.getOutputStream().getMainStream().flush();
        } catch (IOException e) {

        }
    }

    public void specDepDownloadedMsg(String depName){
        specDepDownloadedMsg(ConsoleColors.CYAN_BOLD_BRIGHT,depName);
    }

    private void allDepsDownloadedMsg(ConsoleColors clr,String sdkName){
        if(SDKSConfig.isVerbose()){
            ctx.writeln(SDKSMessages.format("ALL_DEPS_DOWNLOADED", clr.code, sdkName, ConsoleColors.RESET.code));
        }
        try {
            ctx.getOutputStream().getMainStream().flush();
        } catch (IOException e) {

        }
    }

    public void allDepsDownloadedMsg(String sdkName){
        allDepsDownloadedMsg(ConsoleColors.GREEN_BOLD,sdkName);
    }

    private void sdkInstalledMsg(ConsoleColors clr,String sdkName){
        ctx.writeln(SDKSMessages.format("SDK_INSTALLED_SUCCESSFULLY", clr.code, sdkName, ConsoleColors.RESET.code));
        try {
            ctx.getOutputStream().getMainStream().flush();
        } catch (IOException e) {

        }
    }

    /**
     * Stops the spinner before writing, so the success line is not written while the animation
     * started by downloadingSdkAndDepsMsg is still running.
     */
    public void sdkInstalledMsg(String sdkName){
        stopSpinningWheel();
        sdkInstalledMsg(ConsoleColors.GREEN_BOLD_BRIGHT,sdkName);
    }

    /**
     * Reads input through the console stored under the context property "script.runner.jline".
     * Only the answer "y" or "Y" returns true, so "yes", an empty reply or anything else counts as
     * declining.
     */
    private boolean updatePromptMsg(ConsoleColors clr, String sdkName){
        ConsoleService consoleReader = (ConsoleService) ctx.getProperty("script.runner.jline");
        String input = consoleReader.readInput(
                SDKSMessages.format("UPDATE_PROMPT",clr.code,sdkName,ConsoleColors.RESET.code)

        );
        return input.equalsIgnoreCase("y");
    }

    public boolean updatePromptMsg(String sdkName){
        return updatePromptMsg(ConsoleColors.WHITE_BOLD_BRIGHT,sdkName);
    }

    private void removingDirectoryMsg(ConsoleColors clr, String sdkName){
        if(SDKSConfig.isVerbose()){
            ctx.writeln(SDKSMessages.format("REMOVING_DIR",clr.code,sdkName,ConsoleColors.RESET.code));
        }
        try {
            ctx.getOutputStream().getMainStream().flush();
        } catch (IOException e) {

        }
    }

    public void removingDirectoryMsg(String sdkName){
        removingDirectoryMsg(ConsoleColors.YELLOW_BOLD_BRIGHT,sdkName);
    }

    /**
     * Always printed. Unlike sdkInstalledMsg, its public overload does not touch the spinner.
     */
    private void sdkRemovedMsg(ConsoleColors clr,String sdkName){
        ctx.writeln(
                SDKSMessages.format("SDK_REMOVED", clr.code, sdkName, ConsoleColors.RESET.code)
        );
        try {
            ctx.getOutputStream().getMainStream().flush();
        } catch (IOException e) {

        }
    }

    public void sdkRemovedMsg(String sdkName){
        sdkRemovedMsg(ConsoleColors.GREEN_BOLD_BRIGHT,sdkName);
    }

    /**
     * RM_SDK_INVALID receives only the color and reset codes, with no SDK name.
     */
    private void invalidRmSdkMsg(ConsoleColors clr){
        ctx.writeln(
                SDKSMessages.format("RM_SDK_INVALID",clr.code,ConsoleColors.RESET.code)
        );
        try {
            ctx.getOutputStream().getMainStream().flush();
        } catch (IOException e) {

        }
    }

    public void invalidRmSdkMsg(){
        invalidRmSdkMsg(ConsoleColors.RED_BOLD_BRIGHT);
    }

    /**
     * Prints the full stack trace only when SDKSConfig.isDebug() is true; otherwise the call only
     * flushes.
     */
    private void debugStackTraceException(ConsoleColors clr,Throwable e){
        if(SDKSConfig.isDebug()){
            ctx.writeln(clr.code + Throwables.getStackTraceAsString(e) +
                    ConsoleColors.RESET.code);
        }
        try {
            ctx.getOutputStream().getMainStream().flush();
        } catch (IOException ex) {

        }
    }

    /**
     * Stops the spinner first, even when debug mode is off and nothing is printed. An exception
     * report therefore always ends the animation.
     */
    public void debugStackTraceException(Throwable e){
        SpinningWheel.stop();
        debugStackTraceException(ConsoleColors.BLUE_BOLD,e);
    }

    /**
     * The error text is written exactly as given between the color and reset codes, with no bundle
     * lookup.
     */
    private void errorMsg(ConsoleColors clr,String err){
        ctx.writeln(clr.code + err + ConsoleColors.RESET.code);
        try {
            ctx.getOutputStream().getMainStream().flush();
        } catch (IOException ex) {

        }
    }

    /**
     * Stops the spinner before printing, like the stack-trace path.
     */
    public void errorMsg(String err){
        SpinningWheel.stop();
        errorMsg(ConsoleColors.RED_BOLD,err);
    }

    /**
     * Only downloadingSdkAndDepsMsg calls this. The stop comes from sdkInstalledMsg, or from
     * direct SpinningWheel.stop() calls in errorMsg and debugStackTraceException.
     */
    private void startSpinningWheel(){
        SpinningWheel.start(ctx);
    }

    private void stopSpinningWheel(){
        SpinningWheel.stop();
    }
}
