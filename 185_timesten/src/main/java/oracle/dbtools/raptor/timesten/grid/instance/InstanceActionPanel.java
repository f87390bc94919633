/*
 * Builds a confirmation dialog for starting or stopping an instance or its server, chosen by an
 * INSTANCE_ACTION value. Each static show method creates the panel for one action, registers its
 * help topic and calls showDialog. showDialog sizes, centers and shows the dialog, and calls
 * sendAction only if it was confirmed with OK. initGUI and sendAction both switch on the same
 * action: the first picks the confirmation text, and the second picks the progress message and the
 * GridCommand. That command runs as a task whose callback updates the instance's cached daemon,
 * server and availability flags.
 */
package oracle.dbtools.raptor.timesten.grid.instance;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.MessageFormat;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JTextArea;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.GridCommand;
import oracle.dbtools.raptor.timesten.grid.TTGUIBasePanel;
import oracle.dbtools.raptor.timesten.grid.object.InstanceObject;
import oracle.dbtools.raptor.timesten.utils.TimesTenHelpID;
import oracle.ide.Ide;
import oracle.ide.help.HelpSystem;
import oracle.ide.util.IdeUtil;

/**
 * Common class to handle the general start,stop,start_server,stop_server instance.
 */
public class InstanceActionPanel extends TTGUIBasePanel {
  private static final long serialVersionUID = 1L;
  private InstanceObject instance;
  private JTextArea messageTxt;
  private JCheckBox forceActionChk;
  /**
   * Fixed at construction; every switch in the class reads it.
   */
  private INSTANCE_ACTION action;

  /**
   * One constant per dialog. A new constant needs matching cases in initGUI, sendAction and its
   * callback, or msg_key and command stay null.
   */
  public enum INSTANCE_ACTION {
    START, START_SERVER, STOP, STOP_SERVER
  };

  public InstanceActionPanel(InstanceObject instance_param, INSTANCE_ACTION action_param) {
    super(false);
    instance = instance_param;
    action = action_param;

    initGUI();
  }

  private void initGUI() {
    this.setLayout(new GridBagLayout());
    String msg_key = null;

    switch (action) {
    case START:
      msg_key = "TimesTenGrid.startInstanceConfirm";
      break;
    case START_SERVER:
      msg_key = "TimesTenGrid.startServerConfirm";
      break;
    case STOP:
      msg_key = "TimesTenGrid.stopInstanceConfirm";
      break;
    case STOP_SERVER:
      msg_key = "TimesTenGrid.stopServerConfirm";
      break;
    }

    // The placeholders receive the instance name and its host name.
    messageTxt =
        new JTextArea(
            MessageFormat.format(Messages.getString(msg_key),
                instance.getName(),instance.getHost().getName()));

    // Its state decides whether -force is passed to the command.
    forceActionChk = new JCheckBox(Messages.getString("TimesTenGrid.forceAction"));
    forceActionChk.setName(Messages.getString("TimesTenGrid.forceAction"));

    // Styled as a plain wrapping label: no background, no border, not editable and not focusable.
    messageTxt.setBackground(null);
    messageTxt.setEditable(false);
    messageTxt.setBorder(null);
    messageTxt.setLineWrap(true);
    messageTxt.setWrapStyleWord(true);
    messageTxt.setFocusable(false);

    this.add(messageTxt, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    this.add(forceActionChk, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.FIRST_LINE_START,
        GridBagConstraints.NONE, new Insets(5, 10, 5, 10), 0, 0));
  }

  /**
   * Sends the action to the server to start,stop start_server ..
   */
  public void sendAction() {
    String opMessage = null;

    GridCommand command = null;

    switch (action) {
    case START:
      opMessage = "TimesTenGrid.startingInstance";
      command = GridCommand.START_INSTANCE;
      break;
    case START_SERVER:
      opMessage = "TimesTenGrid.startingServer";
      command = GridCommand.START_SERVER;
      break;
    case STOP:
      opMessage = "TimesTenGrid.stoppingInstance";
      command = GridCommand.STOP_INSTANCE;
      break;
    case STOP_SERVER:
      opMessage = "TimesTenGrid.stoppingServer";
      command = GridCommand.STOP_SERVER;
      break;
    }

    // Unlike the confirmation text, the command takes the instance's full name; when force is
    // unchecked, an empty string is passed in the flag position.
    command.prepareCommand(instance.getFullName(), forceActionChk.isSelected()?"-force":"");

    // The progress text also uses the full name. The lambda brings the instance's local state in
    // line with the action: a server action changes only the CS state, while START or STOP sets
    // the daemon and CS state together and marks the status as available.
    grid.executeCommandOnRaptorTask(MessageFormat.format(Messages.getString(opMessage),
        instance.getFullName()), command, () ->{
      switch (action) {
      case START_SERVER:
        instance.setCSState(true);
        break;
      case STOP_SERVER:
        instance.setCSState(false);
        break;
      case START:
        instance.setDaemonStatus(true);
        instance.setCSState(true);
        instance.setStatusAvailable(true);
        break;
      case STOP:
        instance.setDaemonStatus(false);
        instance.setCSState(false);
        instance.setStatusAvailable(true);
        break;
      }
    }, false);
  }

  /**
   * Common method to show the selected option
   * 
   * @param panel
   * @param title_key
   */
  private static void showDialog(InstanceActionPanel panel, String title_key) {
    // The panel is both the dialog content and the third argument to createPanelDialog, and
    // setDialog gives it a reference to the dialog that holds it.
    JEWTDialog dialog = UIUtils.createPanelDialog(panel, Messages.getString(title_key), panel);
    panel.setDialog(dialog);

    // OK, cancel and help buttons
    dialog.setButtonMask(7);

    // 400 by 150 is used as both the initial and the minimum size, so the dialog can grow but
    // cannot shrink below it.
    Dimension dim = new Dimension(400, 150);

    dialog.setSize(dim);
    dialog.setMinimumSize(dim);
    dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    IdeUtil.centerWindow(Ide.getMainWindow(), dialog);
    dialog.addActionListener(panel);
    dialog.setVisible(true);

    // sendAction runs only when the dialog reports it was closed with OK; any other close does
    // nothing.
    if (dialog.isOked())
      panel.sendAction();
  }

  /**
   * Each show method pairs an action with its own help topic and title key, and the four differ
   * only in those three values.
   */
  public static void showStopInstanceDialog(InstanceObject instance) {
    InstanceActionPanel panel =
        new InstanceActionPanel(instance, INSTANCE_ACTION.STOP);
    HelpSystem.getHelpSystem().registerTopic(panel, TimesTenHelpID.INST_STOP.toString());
    showDialog(panel, "TimesTenGrid.stopInstance");
  }

  public static void showStopServerInstDialog(InstanceObject instance) {
    InstanceActionPanel panel =
        new InstanceActionPanel(instance, INSTANCE_ACTION.STOP_SERVER);
    HelpSystem.getHelpSystem().registerTopic(panel, TimesTenHelpID.INST_STOP_SERVER.toString());
    showDialog(panel, "TimesTenGrid.stopServer");

  }

  public static void showStartInstanceDialog(InstanceObject instance) {
    InstanceActionPanel panel =
        new InstanceActionPanel(instance, INSTANCE_ACTION.START);
    HelpSystem.getHelpSystem().registerTopic(panel, TimesTenHelpID.INST_START.toString());
    showDialog(panel, "TimesTenGrid.startInstance");
  }

  public static void showStartServerInstDialog(InstanceObject instance) {
    InstanceActionPanel panel =
        new InstanceActionPanel(instance, INSTANCE_ACTION.START_SERVER);
    HelpSystem.getHelpSystem().registerTopic(panel, TimesTenHelpID.INST_START_SERVER.toString());
    showDialog(panel, "TimesTenGrid.startServer");
  }
}
