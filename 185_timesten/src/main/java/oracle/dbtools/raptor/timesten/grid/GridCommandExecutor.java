/*
 * Runs TimesTen grid commands on one remote host over an SSH channel, checks their text or JSON
 * output, and packages the results. Each executor pairs a WorkingHost (address, credentials,
 * instance home, shell environment) with an SSHChannel built from the same credentials, and
 * setPwd/setKeyFile update both together. The execute methods record the command and its output in
 * the shared fields lastCommand, lastCommandOutput and lastCommandOutputJ, which the private
 * validators then read, so validation must follow the step that sets them. execCommand sends one
 * command to several instances or hosts and splits the JSON reply into one ExecOutput per target,
 * while executeApplyModel runs a model apply on a SwingWorker and then reloads and diffs the grid
 * model.
 */
package oracle.dbtools.raptor.timesten.grid;

import java.io.File;
import java.io.OutputStream;
import java.io.StringReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.json.Json;
import javax.json.JsonException;
import javax.json.JsonObject;
import javax.json.JsonValue;
import javax.swing.SwingWorker;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.navigator.TTGridRootNode;
import oracle.dbtools.raptor.timesten.grid.object.Executable;
import oracle.dbtools.raptor.timesten.grid.object.GridCommandException;
import oracle.dbtools.raptor.timesten.grid.object.GridJsonObject;
import oracle.dbtools.raptor.timesten.grid.object.GridObject;
import oracle.dbtools.raptor.timesten.grid.object.HostObject;
import oracle.dbtools.raptor.timesten.grid.object.InstanceObject;
import oracle.dbtools.raptor.timesten.grid.object.MySSHException;
import oracle.ide.Ide;

public class GridCommandExecutor {

    private SSHChannel sshChannel;
    /**
     * Raw text of the most recent command; the JSON paths cut it down to start at its first '{'.
     */
    private String lastCommandOutput;
    /**
     * Parsed JSON of the most recent JSON command, or the object handed to outputIsValid; null
     * when the output held no '{'.
     */
    private GridJsonObject lastCommandOutputJ;
    private GridCommand lastCommand;
  private WorkingHost workingHost;

    /**
     * WorkingHost takes the admin before the home while SSHChannel takes the home before the
     * admin, so the argument order differs between the two calls.
     */
    private GridCommandExecutor(String ipAddress, String instanceHome, String instanceAdmin, char[] pwd) {
        workingHost = new WorkingHost(ipAddress, instanceAdmin, instanceHome, pwd);
        sshChannel = new SSHChannel(ipAddress, instanceHome, instanceAdmin, pwd);
    }

    private GridCommandExecutor(String ipAddress, String instanceHome, String instanceAdmin, String keyFile) {
        workingHost = new WorkingHost(ipAddress, instanceAdmin, instanceHome, keyFile);
        sshChannel = new SSHChannel(ipAddress, instanceHome, instanceAdmin, keyFile);
    }

    /*
     * Uses password authentication when a password is given, the key file otherwise
     */
    public static GridCommandExecutor getNewInstance(String ipAddress, String instanceHome, String instanceAdmin,
            char[] pwd, String keyFile) {
	// A non-null password always wins and the key file is ignored; with a null password the
	// key-file constructor runs even if keyFile is null too.
	if (pwd != null) {
	    return new GridCommandExecutor(ipAddress, instanceHome, instanceAdmin, pwd);
	} else {
	    return new GridCommandExecutor(ipAddress, instanceHome, instanceAdmin, keyFile);
	}
    }

    public SSHChannel getSSHChannel () {
      return this.sshChannel;
    }

    public WorkingHost getWorkingHost () {
      return this.workingHost;
    }


    public String getHostIP() {
	return workingHost.getIPaddress();
    }

    /**
     * The logger is named after GridCommand, so logging configured for that class also covers
     * these messages.
     */
    private final static Logger logger = Logger.getLogger(GridCommand.class
	    .getName());

    /**
     * Empty output returns false without touching the stored state; otherwise the command and
     * output replace the stored ones, so a later validation on this executor sees this pair.
     */
    public boolean outputIsValid(GridCommand lastCommand, String lastCommandOutput) {

	if (lastCommandOutput.isEmpty()) {
	    logger.log(
		    Level.INFO,
		    "Empty output from:" + lastCommand.getCommand()
			    + "\n Cannot validate.");
	    return false;
	}
	this.lastCommand = lastCommand;
	this.lastCommandOutput = lastCommandOutput;
	try {
	    validateStringOutput();
	} catch (GridCommandException e) {
	    logger.log(Level.INFO, e.getMessage());
	    return false;
	}
	return true;
    }

    /**
     * Checks the text output against substrings chosen per command; commands not listed in the
     * switch always pass. For example, TT_STATUS passes only if the output contains the command
     * string of GRID_MEMBERSHIP.
     */
    private void validateStringOutput() throws GridCommandException {
	switch (lastCommand) {
	// Either the creation message or the note about the daemon startup scripts is accepted as
	// success.
	case TT_INSTANCE_CREATE:
	    if (!((lastCommandOutput.contains("Creating instance")) || (lastCommandOutput
		    .contains("NOTE: The TimesTen daemon startup/shutdown scripts have not been installed.")))) {
		throw new GridCommandException(MessageFormat.format(
			Messages.getString("TimesTenGrid.commandFailed"),
			"ttInstanceCreate")
			+ " " + lastCommandOutput);
	    }
	    break;
	case MODEL_APPLY:
	    if (!((lastCommandOutput.contains("ttGridAdmin -modelApply complete")))) {
		throw new GridCommandException(MessageFormat.format(
			Messages.getString("TimesTenGrid.commandFailed"),
			"ttGridAdmin -modelApply")
			+ " " + lastCommandOutput);
	    }
	    break;
	case TT_STATUS:
	    if (!((lastCommandOutput.contains(GridCommand.GRID_MEMBERSHIP
		    .getCommand())))) {
		throw new GridCommandException(MessageFormat.format(
			Messages.getString("TimesTenGrid.commandFailed"),
			"ttStatus") + " " + lastCommandOutput);
	    }
	    break;
	// For these two commands the test is inverted: any output passes unless it contains the "No
	// TimesTen server running" text.
	case TT_STATUS_DB:
	case TT_STATUS_ALL:
	    if (((lastCommandOutput.contains("No TimesTen server running")))) {
		throw new GridCommandException(MessageFormat.format(
			Messages.getString("TimesTenGrid.commandFailed"),
			"Server not running: ttStatus") + " "
			+ lastCommandOutput);
	    }
	    break;
	case HOST_CREATE:
	case HOST_CREATE_NODSG:
	    // The output must contain both "Host" and "created in Model" to pass this check.
	    if (!(((lastCommandOutput.contains("Host") && (lastCommandOutput
		    .contains("created in Model")))))) {
		throw new GridCommandException(
			MessageFormat.format(
				Messages.getString("TimesTenGrid.commandFailed"),
				"ttGridAdmin -hostCreate")
				+ " " + lastCommandOutput);
	    }
	    break;
	default:
	}
    }

    /**
     * Although it declares GridCommandException, every validation failure is caught here, logged
     * and turned into false.
     */
    public boolean outputIsValid(GridCommand lastCommand,
	    GridJsonObject lastCommandOutputJ) throws GridCommandException {

	if (lastCommandOutputJ == null) {
	    logger.log(Level.INFO, "Null output from:" + lastCommand.getCommand()
		    + "\n Cannot validate.");
	    return false;
	}
	this.lastCommand = lastCommand;
	this.lastCommandOutputJ = lastCommandOutputJ;
	try {
	    validateJsonOutput();
	} catch (GridCommandException e) {
	    logger.log(Level.INFO, e.getMessage());
	    return false;
	}
	return true;
    }

    /*
     * Json validation depends on last command. Currently only DB_STATUS is
     * validated
     */
    private void validateJsonOutput() throws GridCommandException {
	// statusCode stays null when the reply has no "status" key, which later selects the shorter
	// message form.
	Integer statusCode = null;
	boolean invalid = false;
	String message = "";
	if (lastCommandOutputJ.containsKey("status")) {
	    statusCode = lastCommandOutputJ.getInt("status");
	}
	// Status 0 is valid even if "errmsg" is present; a missing or nonzero status is invalid only
	// when "errmsg" exists. So {"status":2} falls through to the command checks, while
	// {"status":2,"errmsg":"x"} yields the localized "code 2, message x".
	if (statusCode != null && statusCode == 0) {
	    invalid = false;
	} else {
	    invalid = lastCommandOutputJ.containsKey("errmsg");
	}

	if (invalid) {
	    message = lastCommandOutputJ.getString("errmsg", "");
	    if (statusCode == null) {
		message = Messages.getString("TimesTenGrid.message") + " "
			+ message;
	    } else {
		message = Messages.getString("TimesTenGrid.code") + " "
			+ statusCode + ", "
			+ Messages.getString("TimesTenGrid.message") + " "
			+ message;
	    }
	} else {
	    // exit code is OK , but validating command specific
	    switch (lastCommand) {
	    // DB_STATUS needs a "databases" array whose first element has a string "name"; a missing
	    // array, an empty list or a missing name all throw and are reported as the database not
	    // being created.
	    case DB_STATUS:
		try {
		    lastCommandOutputJ.getJsonArray("databases")
			    .getValuesAs(JsonObject.class).get(0)
			    .getString("name");
		} catch (Exception err) {
		    message = Messages.getString("TimesTenGrid.dbNotCreated");
		    invalid = true;
		}
		break;
	    default:
		logger.log(Level.INFO, lastCommand
			+ " output has no validation");
	    }
	}
	if (invalid) {
	    throw new GridCommandException(message);
	}
    }


    /**
     * JSON output is turned off first; a non-SUCCESS exit status fails before the text check, so
     * validation only ever sees output from a successful run.
     */
    public synchronized void executeSimpleCommand(GridCommand lastCommand)
	    throws GridCommandException {
	try {
	    lastCommand.removeJsonRequest();
	    this.lastCommand = lastCommand;
	    lastCommandOutput = sshChannel.executeSimpleCommand(lastCommand);
	    if (sshChannel.getLastCommandExitStatus() != SSHChannel.SUCCESS) {
		throw new GridCommandException(
			sshChannel.getLastErrorMessage(),
			this.lastCommand.getCommand());
	    }
	    validateStringOutput();

	} catch (MySSHException e) {
	    throw new GridCommandException(e.getMessage(), e.getCause(),
		    this.lastCommand.getCommand());
	}
    }


    /**
     * Unlike executeSimpleCommand, this neither clears the JSON request nor validates, so the
     * command runs with whatever JSON flag an earlier call left on it, and the raw output is
     * returned.
     */
    public synchronized String executeSimpleCommandGetOutput(GridCommand lastCommand)
	    throws GridCommandException {
	try {
	    this.lastCommand = lastCommand;
	    lastCommandOutput = sshChannel.executeSimpleCommand(lastCommand);
	    if (sshChannel.getLastCommandExitStatus() != SSHChannel.SUCCESS) {
		throw new GridCommandException(
			sshChannel.getLastErrorMessage(),
			this.lastCommand.getCommand());
	    }
	} catch (MySSHException e) {
	    throw new GridCommandException(e.getMessage(), e.getCause(),
		    this.lastCommand.getCommand());
	}
	return lastCommandOutput;
    }


    /**
     * Unset parameters are only logged, not rejected. The script location is the instance home
     * plus separator plus "install", e.g. "/opt/tt/inst1" gives "/opt/tt/inst1/install". Here the
     * SSH exception itself, not its cause, becomes the cause.
     */
    public synchronized void executePerlScriptCommand(GridCommand lastCommand, OutputStream out)
	    throws GridCommandException {
	try {
	    if (!lastCommand.commandReady()) {
		logger.log(Level.INFO, "Command:" + lastCommand
			+ ", has unset parameters");
	    }
	    lastCommand.removeJsonRequest();
	    lastCommand.setPerlLocation(workingHost.getInstanceHome() + workingHost.getSystemInfo().getFileSeparator() + "install");
	    this.lastCommand = lastCommand;
	    lastCommandOutput = sshChannel.executeCommand(lastCommand, out, true);
	    if (sshChannel.getLastCommandExitStatus() != SSHChannel.SUCCESS) {
		throw new GridCommandException(
			sshChannel.getLastErrorMessage(),
			this.lastCommand.getCommand());
	    }

	} catch (MySSHException e) {
	    throw new GridCommandException(e.getMessage(), e,
		    this.lastCommand.getCommand());
	}
    }


    /**
     * Returns the text output; with validate false any text from a successful exit is returned
     * unchecked.
     */
    public synchronized String executeCommandGetString(GridCommand lastCommand, boolean validate)
	    throws GridCommandException {
	String output = null;
	try {
	    if (!lastCommand.commandReady()) {
		logger.log(Level.INFO, "Command:" + lastCommand
			+ ", has unset parameters");
	    }
	    lastCommand.removeJsonRequest();
	    this.lastCommand = lastCommand;
	    lastCommandOutput = sshChannel.executeCommand(lastCommand);
	    if (sshChannel.getLastCommandExitStatus() != SSHChannel.SUCCESS) {
		throw new GridCommandException(
			sshChannel.getLastErrorMessage(),
			this.lastCommand.getCommand());
	    }
	    if (validate) {
		validateStringOutput();
	    }
	    output = lastCommandOutput;
	} catch (MySSHException e) {
	    throw new GridCommandException(e.getMessage(), e.getCause(),
		    this.lastCommand.getCommand());
	}
	return output;
    }


    /**
     * Passing a null stream makes the full overload collect the output without streaming it.
     */
    public synchronized JsonObject executeCommandGetJson(GridCommand command, boolean validate) throws GridCommandException
    {
	return executeCommandGetJson(command, validate, null);
    }

    public synchronized JsonObject executeCommandGetJson(GridCommand lastCommand, boolean validate, OutputStream out)
	    throws GridCommandException {
	try {
	    if (!lastCommand.commandReady()) {
		logger.log(Level.INFO, "Command:" + lastCommand
			+ ", has unset parameters");
	    }
	    // Marks the command to produce JSON; the flag stays set on the GridCommand constant until
	    // another call removes it.
	    lastCommand.requestJson();
	    this.lastCommand = lastCommand;
	    if(out == null)
	    {
		lastCommandOutput = sshChannel.executeCommand(lastCommand);
	    }
	    else
	    {
		lastCommandOutput = sshChannel.executeCommand(lastCommand, out);
	    }
	    // Exit status 0 or 67 passes, and MGMT_EXAMINE passes with any status; this test compares
	    // against the literal 0 rather than SSHChannel.SUCCESS.
	    int lastCommandExitStatus = sshChannel.getLastCommandExitStatus();
	    // exit status 67 is tolerated as well
	    if (lastCommandExitStatus != 0 &&
		    lastCommand != GridCommand.MGMT_EXAMINE &&
		    lastCommandExitStatus != 67) { //by pass this condition if the command is MGMT_EXAMINE
		throw new GridCommandException(
			sshChannel.getLastErrorMessage(),
			this.lastCommand.getCommand());
	    }
	    // Everything before the first '{' is dropped so that any banner or environment text
	    // printed ahead of the JSON does not reach the parser. When the output has no '{' at all,
	    // nothing is parsed, the method returns null, and a requested validation fails.
	    if (lastCommandOutput.indexOf('{') >= 0) {
		lastCommandOutput = lastCommandOutput.substring(
			lastCommandOutput.indexOf('{'),
			lastCommandOutput.length());
		try {
		    lastCommandOutputJ = new GridJsonObject(Json.createReader(new StringReader(
			    lastCommandOutput)).readObject());
		} catch (JsonException e) {

		    String message = MessageFormat.format(
			    Messages.getString("TimesTenGrid.cannotParseJSON"),
			    this.lastCommand.getCommand(), e.getMessage());
		    logger.log(Level.SEVERE, message);
		    // The JsonException's cause, which may be null, is passed on rather than the exception
		    // itself; the readable text goes into the message.
		    throw new GridCommandException(message, e.getCause(), this.lastCommand.getCommand());
		}
	    } else {
		lastCommandOutputJ = null;
		if (validate) {
		    throw new GridCommandException(MessageFormat.format(
			    Messages.getString("TimesTenGrid.cannotParseJSON"),
			    this.lastCommand.getCommand(), lastCommandOutput),
			    this.lastCommand.getCommand());
		}
	    }
	    // The parsed object can only be null here when validate is false, so the validator never
	    // runs on a missing object.
	    if (validate) {
		validateJsonOutput();
	    }
	} catch (MySSHException e) {
	    throw new GridCommandException(e.getMessage(), e.getCause(),
		    this.lastCommand.getCommand());
	}
	// Returns the GridJsonObject, or null when the output held no '{' and validation was off.
	return lastCommandOutputJ;
    }


    public synchronized ArrayList<ExecOutput> execCommand(List<? extends Executable> objects,
	    GridCommand command, boolean requestJson, GridCommand.ExecMode execMode) throws GridCommandException {
      // Delegates with a timeout of 600.
      return execCommand(objects, command, requestJson, execMode, 600);
    }


    public synchronized ArrayList<ExecOutput> execCommand(List<? extends Executable> objects,
	    GridCommand command, boolean requestJson, GridCommand.ExecMode execMode, int timeout) throws GridCommandException {
	// A null or empty target list is rejected before any remote call, with the command text
	// attached.
	if (objects == null || objects.isEmpty()) {
	    throw new GridCommandException("No objects provided for exec",
		    command.getCommand());
	}
	try {
	    if (requestJson) {
		command.requestJson();
	    } else {
		command.removeJsonRequest();
	    }
	    this.lastCommand = command;
	    ArrayList<ExecOutput> execOutputs = new ArrayList<ExecOutput>();
	    JsonObject json = null;
	    GridCommand execCommand = null;
	    // The type of the first element alone picks INSTANCE_EXEC or HOST_EXEC; host execs pass no
	    // exec mode.
	    if (objects.get(0) instanceof InstanceObject) {
		execCommand = GridCommand.INSTANCE_EXEC;
		// includeExec writes the targets and the inner command into the shared exec constant, and
		// that state persists on it after this call.
		execCommand.includeExec(objects, command, timeout, execMode);
	    } else if (objects.get(0) instanceof HostObject) {
		execCommand = GridCommand.HOST_EXEC;
		execCommand.includeExec(objects, command, timeout, null);
	    }
	    lastCommandOutput = sshChannel.executeCommand(execCommand);
	    // Output that contains no '{' is reported as a parse failure before the exit status is
	    // checked.
	    if (lastCommandOutput.indexOf('{') < 0) {
		String message = MessageFormat.format(Messages
			.getString("TimesTenGrid.cannotParseJSON"), execCommand
			.getCommand(), lastCommandOutput);
		logger.log(Level.SEVERE, message);
		throw new GridCommandException(message, execCommand.getCommand());
	    }
	    lastCommandOutput = lastCommandOutput.substring(
		    lastCommandOutput.indexOf('{'),
		    lastCommandOutput.length());
	    // A bad exit status is only logged, because the JSON reply still carries each target's
	    // result and is parsed below.
	    if (sshChannel.getLastCommandExitStatus() != SSHChannel.SUCCESS) {
		logger.warning("Error while executing: " + execCommand.getCommand() + ": " + lastCommandOutput);
	    }
	    try {
		json = new GridJsonObject(Json.createReader(new StringReader(
			lastCommandOutput)).readObject());
	    } catch (JsonException e) {
		String message = MessageFormat.format(Messages
			.getString("TimesTenGrid.cannotParseJSON"), execCommand
			.getCommand(), e.getMessage());
		logger.log(Level.SEVERE, message);
		throw new GridCommandException(message, e.getCause(), execCommand.getCommand());
	    }
	    // A top-level "errmsg" aborts the whole batch; its "status" is read with getInt and joined
	    // as "code N , message text".
	    if (json != null && json.containsKey("errmsg")) {
		String errmsg = json.getString("errmsg");
		int status = json.getInt("status");
		String message = Messages.getString("TimesTenGrid.code") + " "
			+ status + " , "
			+ Messages.getString("TimesTenGrid.message") + " "
			+ errmsg;
		throw new GridCommandException(message);
	    }
	    // process individual results
	    for (Executable object : objects) {
		ExecOutput execOutput = new ExecOutput();
		execOutput.setObject(object);
		// Each target's result is looked up under "command" by the object's target name.
		JsonObject commandJson = json.getJsonObject("command")
			.getJsonObject(object.getTargetName());
		StringBuilder errorMessage = new StringBuilder();
		try {
		    // Each stderr element's toString is JSON text with its quotes, so substring(1, len-1)
		    // strips them: "\"boom\"" becomes boom. Elements of length 1 or less and those
		    // Common.isWarning accepts are skipped, and escapes inside stay in JSON form.
		    for (int i = 0; i < commandJson.getJsonArray("stderr")
			    .size(); i++) {
			String stderrMessage = commandJson
				.getJsonArray("stderr").get(i).toString();
			int stderrLength = stderrMessage.length();
			if (stderrLength > 1 && !Common.isWarning(stderrMessage)) {
			    errorMessage.append(stderrMessage.substring(1,
				    stderrLength - 1)); // remove "
			    errorMessage.append("\n");
			}
		    }
		    execOutput.setError(errorMessage.toString());
		} catch (Exception err) {
		    // A missing stderr array leaves the error null; when the array parses but holds no
		    // real errors the error is "", which hasError still counts as an error.
		    execOutput.setError(null);
		}
                execOutput.setExitCode(commandJson.getJsonNumber("code").intValue());
		// On a nonzero code the output is the error text plus a newline, or a lone "\n" when there
		// is none, and stdout is ignored.
		if (commandJson.getJsonNumber("code").intValue() != 0) {
		    execOutput.setOutput((execOutput.hasError() ? execOutput.getError()
			            + "\n" : "\n"));
		    logger.log(
			    Level.INFO,
			    object.getTargetName() + " did not finish "
			    + this.lastCommand.getCommand()
			    + " successfully:"
			    + (execOutput.hasError() ? errorMessage
				    .toString() : "No stderr"));
		} else {
		    StringBuilder output = new StringBuilder();
		    try {
			// Every stdout element adds a newline, even when it is too short to unquote; an empty
			// string element "\"\"" has length 2 and contributes "" then "\n". An exception leaves
			// whatever was gathered so far.
			for (int i = 0; i < commandJson.getJsonArray("stdout").size(); i++) {
			    int len = commandJson.getJsonArray("stdout")
				    .get(i).toString().length();
			    if (len > 1) {
				output.append(commandJson
					.getJsonArray("stdout").get(i)
					.toString().substring(1, len - 1)); // remove
									    // the
									    // " " in
									    // Json
									    // result
			    }
			    output.append("\n");
			}
		    } catch (Exception err) {
		    }
		    execOutput.setOutput(output.toString());
		    // With JSON requested, the joined stdout is parsed again as JSON by setOutputJson.
		    if (requestJson) {
			execOutput.setOutputJson();
		    }

		}
		execOutputs.add(execOutput);
	    }
	    return execOutputs;

	} catch (MySSHException e) {
	    throw new GridCommandException(e.getMessage(), e.getCause(),
		    this.lastCommand.getCommand());
	}

    }

    /**
     * The SCP methods are not synchronized; they set lastCommand only so an SSH failure can name
     * SCP_CMD in its exception.
     */
    public void executeSCP(File localFile, String target) throws GridCommandException {
	try {
	    this.lastCommand = GridCommand.SCP_CMD;
	    sshChannel.executeSCPCommand(localFile, target,
		    workingHost.getIPaddress());
	} catch (MySSHException e) {
	    throw new GridCommandException(e.getMessage(), e.getCause(),
		    this.lastCommand.getCommand());
	}
    }

    public  void executeSCPRemote2Local(String remoteFile,  String localFile) throws GridCommandException {
	try {
	    this.lastCommand = GridCommand.SCP_CMD;
	    // The channel call takes the local file first and the remote file second, the reverse of
	    // this method's parameters.
	    sshChannel.executeSCPFromRemote2LocalCommand(localFile,
		    remoteFile);
	} catch (MySSHException e) {
	    throw new GridCommandException(e.getMessage(), e.getCause(),
		    this.lastCommand.getCommand());
	}
    }

    public void executeSCPRemote2Local(String remoteFilePath, String remoteFileName, String localFileName) throws GridCommandException {
	try {
	    this.lastCommand = GridCommand.SCP_CMD;
	    // The channel receives the remote path, then the local name, then the remote name.
	    sshChannel.executeSCPFromRemote2LocalCommand(remoteFilePath,
		    localFileName, remoteFileName);
	} catch (MySSHException e) {
	    throw new GridCommandException(e.getMessage(), e.getCause(),
		    this.lastCommand.getCommand());
	}
    }

    public void executeSCP(String localFileDir, String localFileName, String target) throws GridCommandException {
	try {
	    // Unlike the other copy methods, this one records SCP2_CMD.
	    this.lastCommand = GridCommand.SCP2_CMD;
	    sshChannel.executeSCPCommand(localFileDir, localFileName, target,
		    workingHost.getIPaddress());
	} catch (MySSHException e) {
	    throw new GridCommandException(e.getMessage(), e.getCause(),
		    this.lastCommand.getCommand());
	}
    }

    public void executeSCP(File localFile, String localDir, String target) throws GridCommandException {
	try {
	    this.lastCommand = GridCommand.SCP_CMD;
	    sshChannel.executeSCPCommand(localFile, localDir, target,
		    workingHost.getIPaddress());
	} catch (MySSHException e) {
	    throw new GridCommandException(e.getMessage(), e.getCause(),
		    this.lastCommand.getCommand());
	}
    }
    /**
     * Both holders get the same array, so the host settings and the channel keep matching
     * credentials.
     */
    public void setPwd(char[] pwd) {
      workingHost.setPwd(pwd);
      sshChannel.setPwd(pwd);
    }

    public void setKeyFile(String keyFile) {
      workingHost.setKeyFile(keyFile);
      sshChannel.setKeyFile(keyFile);
    }

    /**
     * Applies the grid model without blocking the caller: the SwingWorker runs the apply script,
     * streams its output to the progress monitor, then reloads the model and the current model and
     * diffs them. Progress, messages and errors travel as property changes to the monitor.
     */
    public void executeApplyModel(final GridObject grid) {
	final GridCommand cmd = GridCommand.PERL_APPLY_MODEL;
	// The apply command takes one empty parameter before it is run.
	cmd.prepareCommand("");
	final String gridMessage = Messages.getString("TimesTenGrid.applyingGrid");
        final String progressTitle = Messages.getString("TimesTenGrid.applyChanges");
	final CustomProgressMonitor _progressMonitor = new CustomProgressMonitor(Ide.getMainWindow(),
          progressTitle, MessageFormat.format(gridMessage, grid.getShortName()), null);
	SwingWorker worker = new SwingWorker<Void, Void>() {
	  @Override
	  protected Void doInBackground() throws Exception {
	    try {
              _progressMonitor.start();
              // The output stream is given the worker so script output can be turned into progress
              // events for the monitor.
              TTGridOutputStream tgos = new TTGridOutputStream(this);
	      executePerlScriptCommand(cmd, tgos);
	      this.firePropertyChange("message", null, Messages.getString("TimesTenGrid.refreshingGrid"));
	      JsonObject modelJ = null;
	      // The reload runs through the grid's own executor, which need not be this one, so its
	      // shared state is the one that changes.
	      modelJ = grid.getExecutor().executeCommandGetJson(GridCommand.EXPORT_MODEL, true);
	      grid.setGridComponents(modelJ, false);
	      modelJ = grid.getExecutor().executeCommandGetJson(GridCommand.EXPORT_CURRENTMODEL, true);
	      grid.getGridCurrentModel().setGridComponents(modelJ, false);
	      grid.getGridCurrentModel().diff(grid);
	      this.firePropertyChange("message", null, Messages.getString("TimesTenGrid.taskComplete"));
	      this.firePropertyChange("progress", null, 100);
	    } catch (GridCommandException e) {
	      // The error goes to the monitor first, then cancel makes done() take the failure branch.
	      this.firePropertyChange("error", null, e.getMessage());
	      this.cancel(true);

	    }

	    return null;
	  }

          @Override
          protected void done() {

            // On failure the monitor is finished before the failure message is shown; on success
            // only the grid node's icon is updated.
            if (this.isCancelled()) {
              String failedMessage = Messages.getString("TimesTenGrid.applyGridFailed");
              _progressMonitor.finish();
              _progressMonitor.updateMessage(failedMessage);
            } else {
              grid.getGridNode().updateIcon(true);
            }
          }
	};
        // The monitor listens before execute so no early property change is missed.
        worker.addPropertyChangeListener(_progressMonitor);
        _progressMonitor.setSwingWorker(worker);
        worker.execute();
    }



    /**
     * The result is taken from the SSH channel's own last output and exit status, not from this
     * executor's stored output.
     */
    public  ExecOutput getConnectionInfo (String daemonHost, int port, String db, String user, boolean isCountOnly) throws GridCommandException {
      GridCommand cmd;
      // isCountOnly picks the script that returns a connection count; otherwise the one that
      // returns connection details.
      if (isCountOnly) cmd = GridCommand.PERL_GET_CONNECTION_COUNT;
      else cmd = GridCommand.PERL_GET_CONNECTION_DETAILS;

      cmd.prepareCommand(daemonHost,Integer.toString(port), db, user);
      executePerlScriptCommand(cmd, null);

      ExecOutput execOutput = new ExecOutput();
      execOutput.setOutput(sshChannel.getLastCommandOutput());
      execOutput.setExitCode(sshChannel.getLastCommandExitStatus());
      return execOutput;
    }


  /********** Working Host ******************/
  public static class WorkingHost {
    // This is a sandbox for processing the host configuration
    private String ipAddress;
    /**
     * Holds one host's connection and environment settings separately from the SSH channel, which
     * keeps its own copies.
     */
    private String instanceAdmin;
    private String instanceHome;
    private String instanceName;
    private String hostName;
    private SystemInfo systemInfo;
    private char[] pwd;
    private String keyFile;

    public String getIPaddress() {
      return this.ipAddress;
    }

    public String getInstanceAdmin() {
      return this.instanceAdmin;
    }

    public String getInstanceHome() {
      return this.instanceHome;
    }

    public void setInstanceHome(String home) {
      this.instanceHome = home;
      // The instance name is the last path element of the home, e.g. "/opt/tt/inst1" gives
      // "inst1", split by the local File rules.
      this.instanceName = new File(home).getName();
    }

    public char[] getPwd() {
      return this.pwd;
    }

    public void setPwd(char[] pwd) {
      this.pwd = pwd;
    }

    public String getKeyFile() {
      return this.keyFile;
    }

    public void setKeyFile(String keyFile) {
      this.keyFile = keyFile;
    }

    public String getInstanceName() {
      return instanceName;
    }

    public String getHostName () {
      return hostName;
    }

    public void setHostName(String hostname) {
      this.hostName = hostname;
    }
    // systemInfo
    public void updateSystemInfo(String osName, String shell, String tmpDir, String fileSeparator) {
      // A null shell counts as "" (Bourne) and a null separator as "/". For example, shell
      // "/bin/tcsh" with home "/opt/tt/inst1" gives "source /opt/tt/inst1/bin/ttenv.csh".
      systemInfo =  new SystemInfo(getTTEnvPath(((shell != null) ? shell : ""), ((fileSeparator != null) ? fileSeparator : "/")), osName, tmpDir, fileSeparator);
    }

    public void setSystemInfo(String ttenvPath, String osName, String tmpDir, String fileSeparator) {
      systemInfo =  new SystemInfo(ttenvPath, osName, tmpDir, fileSeparator);
    }

    public SystemInfo getSystemInfo () {
      return systemInfo;
    }

    /**
     * An inner class, so it can call the enclosing host's getTTEnvPath to build a default path
     * from the current instance home.
     */
    public class SystemInfo {
      private String ttEnvPath;  // guess in case we can not connect
      private String osName;
      private String tmpDir;
      private String fileSeparator;

      /**
       * Null arguments fall back to linux, "/tmp" and "/"; the environment path falls back to the
       * Bourne form built with the chosen separator.
       */
      public SystemInfo(String ttEnvPath, String osName, String tmpDir, String fileSeparator) {
        this.osName = ((osName != null) ? osName : "linux");
        this.tmpDir = ((tmpDir != null) ? tmpDir : "/tmp");
        this.fileSeparator = ((fileSeparator != null) ? fileSeparator : "/");
        this.ttEnvPath = ((ttEnvPath != null) ? ttEnvPath : WorkingHost.this.getTTEnvPath("", this.fileSeparator));
      }

      public String getTTEnvPath () {
        return ttEnvPath;
      }

      public String getOSName () {
        return osName;
      }

      public String getTmpDir () {
        return tmpDir;
      }

      public String getFileSeparator () {
        return fileSeparator;
      }
    }

    /**
     * Matches the shell by substring with "csh" tested first, so tcsh also gets the csh script;
     * "mswin" gives the .bat path without a command prefix; anything else gets ".
     * <home>/bin/ttenv.sh".
     */
    private String getTTEnvPath (String shell, String fileSeparator) {
      String bournePath = ". " + instanceHome + fileSeparator + "bin" + fileSeparator + "ttenv.sh";
      if (shell.contains("csh")) return
      		"source " + instanceHome + fileSeparator + "bin" + fileSeparator + "ttenv.csh";
      else if (shell.contains("mswin")) return instanceHome + fileSeparator + "bin" + fileSeparator + "ttenv.bat";
           else return bournePath;
    }

    WorkingHost(String ipAddress, String instanceAdmin, String instanceHome, char[] pwd) {
      init(ipAddress, instanceAdmin, instanceHome);
      this.pwd = pwd;
    }

    WorkingHost(String ipAddress, String instanceAdmin, String instanceHome, String keyFile) {
      init(ipAddress, instanceAdmin, instanceHome);
      this.keyFile = keyFile;
    }

    /**
     * The host name starts as the IP address. setInstanceHome must run before the default
     * SystemInfo is built, because getTTEnvPath reads instanceHome.
     */
    private void init(String ipAddress, String instanceAdmin, String instanceHome) {
      this.ipAddress = ipAddress;
      this.hostName = ipAddress;
      this.instanceAdmin = instanceAdmin;
      setInstanceHome(instanceHome);
      this.systemInfo = new SystemInfo(getTTEnvPath("", "/"), "linux", "/tmp", "/");
    }
  }


  /*
   * Execute command with output
   * Store every executable output (such as instance, host, )
   */
    public static class ExecOutput {
	private int exitCode;
        private Executable object;
	private JsonObject outputJson;
	private String output;
	private String error;

	public int getExitCode() {
	  return exitCode;
	}

	public void setExitCode(int code) {
	  this.exitCode = code;
	}


	public Executable getObject() {
	    return object;
	}

	public void setObject(Executable object) {
	    this.object = object;
	}

	public JsonObject getOutputJson() {
	    return outputJson;
	}

	/**
	 * Escaped tabs and quotes left from the JSON strings are turned back before parsing; a parse
	 * failure is logged and leaves outputJson unchanged, so it stays null on a first attempt.
	 */
	public void setOutputJson() {
	    if (output != null) {
		try {
		    outputJson = Json.createReader(new StringReader(output.replace("\\t", "\t").replace("\\\"", "\""))).readObject();
		} catch (Exception err) {
		    logger.log(Level.SEVERE,
			    "Can not parse output to json:"
				    + output.replace("\\t", "\t").replace("\\\"",
					    "\""));
		}
	    }
	}

	public String getOutput() {
	    return output;
	}

	public void setOutput(String output) {
	    this.output = output;
	}

	public String getError() {
	    return error;
	}

	public void setError(String error) {
	    this.error = error;
	}

	public boolean hasError(){
	  return error != null;
	}

	/**
	 * The target must be an InstanceObject. Exit code 0 always marks the daemon as running, and
	 * the TT_STATUS_DB text check then decides the server state; any other code marks both as
	 * down. The check goes through the current grid's executor and overwrites its stored command
	 * and output.
	 */
	public void setInstanceStatus() {
	    GridCommandExecutor executor = TTGridRootNode.getInstance()
			.getGrid(TTGridRootNode.getInstance().getCurrentGrid())
			.getExecutor();
	    if (getExitCode() == 0) {
		if (!executor
				.outputIsValid(GridCommand.TT_STATUS_DB, getOutput())) {
		    ((InstanceObject) object).setCSState(false);
		    ((InstanceObject) object).setDaemonStatus(true);
		} else {
		    ((InstanceObject) object).setCSState(true);
		    ((InstanceObject) object).setDaemonStatus(true);
		}
	    } else {
		((InstanceObject) object).setCSState(false);
		((InstanceObject) object).setDaemonStatus(false);
	    }
	    ((InstanceObject) object).setStatusAvailable(true);
	}

    }

    public void stopCurrentExecution() {
      // Delegates to the channel to stop the command that is running now.
      sshChannel.forceStop();
    }

    public void disconnectSSHSession() {
      // The null check lets this run even on an executor whose channel is absent.
      if(sshChannel != null) {
        sshChannel.forceClose();
      }
    }
}
