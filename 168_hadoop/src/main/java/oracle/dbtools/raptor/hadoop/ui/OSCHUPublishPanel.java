/*
 * Publish utility panel that stacks instructions, action, credentials, host and HDFS
 * source-directory sections in one grid column; onExit saves the chosen directory under
 * SOURCE_ROOT_DIR. Choosing a host disables execution and queues a background SSH task. On success
 * the task re-enables execution, stores the session in the shared properties and rebuilds the
 * directory browser at /user/<ssh user>. On cancel or failure it clears the SSH keys and deselects
 * the host.
 */
package oracle.dbtools.raptor.hadoop.ui;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.hadoop.core.HadoopFileHelper;
import oracle.dbtools.raptor.hadoop.core.HadoopKeys;
import oracle.dbtools.raptor.hadoop.core.HadoopUtils;
import oracle.dbtools.raptor.hadoop.execute.OSCHExec;
import oracle.dbtools.raptor.ssh.core.HostConnection;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.dbtools.util.Logger;

public class OSCHUPublishPanel extends OSCHUtilityPanel {

  //===================================
  // static fields 

  private static final long serialVersionUID = 1L;

  // ACTION
  private static final OSCHExec.Action ACTION = OSCHExec.Action.ACTION_PUBLISH;

  //===================================
  // instance fields 

  private HadoopFileHelper _fileHelper;
  
  // UI
  private JPanel _uiRootPanel;
  private JLabel _uiRootLabel;
  /**
   * HDFS source-root browser; it is replaced each time a host session opens, and onExit saves its
   * text.
   */
  private HadoopFileChooserPanel _uiRootCmp;
  private JTextArea _instructions1;
  private JTextArea _instructions2;

  //===================================
  // instance methods

  @Override
  public void build() {
    super.build();
    
    // disable the execute component
    this.setExecCmpEnabled(false);
  }

  @Override
  protected JPanel getUtilityPanel() {

    // Grid row counter, incremented before each add, so the five sections fill rows 1 to 5 in the
    // order they are added.
    int i = 0;
    JPanel main = new JPanel(new GridBagLayout());

    // Instructions
    JComponent instructions_cmp = createInstructions1();
    i++;
    main.add(instructions_cmp,
        LayoutControl.GBC.gbc(0, i, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_START_COMP, LayoutControl.GBC.Fill.XY,
            LayoutControl.GBC.Spring.XY));

    // Action panel
    JPanel actionPanel = super.createActionPanel();
    i++;
    main.add(actionPanel,
        LayoutControl.GBC.gbc(0, i, 1, 1, LayoutControl.GBC.Inset.SECTION_LINE_START_COMP, LayoutControl.GBC.Fill.X));

    // Credentials panel
    JPanel credPanel = super.createCredentialsPanel();
    i++;
    main.add(credPanel,
        LayoutControl.GBC.gbc(0, i, 1, 1, LayoutControl.GBC.Inset.SECTION_LINE_START_COMP, LayoutControl.GBC.Fill.X));

    // Hosts panel
    JPanel hpanel = super.createHostPanel();
    i++;
    main.add(hpanel,
        LayoutControl.GBC.gbc(0, i, 1, 1, LayoutControl.GBC.Inset.SECTION_LINE_START_COMP, LayoutControl.GBC.Fill.X));
    // Picking a host in this combo opens its SSH session and refreshes the directory browser.
    this._dHostCmp.addItemListener(_hostItemListener);
    
    // Root Dir Panel
    JPanel rootPanel = createRootPanel(); 
    i++;
    main.add(rootPanel,
        LayoutControl.GBC.gbc(0, i, 1, 1, LayoutControl.GBC.Inset.SECTION_LINE_START_COMP, LayoutControl.GBC.Fill.X));

    return main;
  }

  @Override
  protected String getUtilityName() {
    return HadoopWizArb.getString("OSCHU_PUBLISH");
  }

  @Override
  protected String getExecuteText() {
    return HadoopWizArb.getString("OSCHU_PUBLISH");
  }

  @Override
  protected OSCHExec.Action getAction() {
    return OSCHUPublishPanel.ACTION;
  }

  @Override
  protected String getInstructionsText() {
    return HadoopWizArb.getString("OSCHU_PUB_INSTR");
  }
  
  @Override
  protected void onExit() {
    // Saves whatever the browser holds, including the empty string it starts with, as the source
    // root.
    _hProps.put(HadoopKeys.SOURCE_ROOT_DIR, _uiRootCmp.getText());
  }

  //===================================
  // Private methods

  // Root Directory Panel
  private JPanel createRootPanel() {

    // Each init builds its component only while the field is still null, so repeated calls keep
    // the existing label and browser.
    initSourceRootLabel();
    initSourceRootCmp();
    JPanel rootPanel = new JPanel(new BorderLayout());
    TitledBorder border = BorderFactory.createTitledBorder(HadoopWizArb.getString("OSCHU_UTILITY_SOURCE"));
    rootPanel.setBorder(border);
    // Kept in a field because the host listener swaps the browser in and out of cell (1, 0) of
    // this panel.
    this._uiRootPanel = new JPanel(new GridBagLayout());
    this._uiRootPanel.setBorder(BorderFactory.createEmptyBorder(0, 8, 8, 8));
    this._uiRootPanel.add(this._uiRootLabel, LayoutControl.GBC.gbc(0, 0, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP));
    this._uiRootPanel.add(this._uiRootCmp,
        LayoutControl.GBC.gbc(1, 0, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.X,
            LayoutControl.GBC.Spring.X));
    rootPanel.add(this._uiRootPanel, BorderLayout.CENTER);

    return rootPanel;
  }

  protected void initSourceRootLabel() {

    if (this._uiRootLabel == null) {
      this._uiRootLabel = new JLabel(HadoopWizArb.getString("S_HDFS_DIR"));
    }
  }

  protected void initSourceRootCmp() {

    if (null == _uiRootCmp) {
      // Until a host is chosen, the helper uses the current _clientSession with the generic /user/
      // root; the listener replaces both once a session exists.
      _fileHelper = new HadoopFileHelper(_clientSession, "/user/");
      _uiRootCmp = new HadoopFileChooserPanel(HadoopWizArb.getString("HDFS_DIR_BROWSER"), _fileHelper, "", false);
    }
  }
  
  /**
   * A combo change fires a deselect event and a select event; only SELECTED goes on to connect.
   */
  private ItemListener _hostItemListener = new ItemListener() {
    @Override
    public void itemStateChanged(ItemEvent evt) {
      // On item selection, we now get a session associated with that host (using the user's credentials)
      if (evt.getStateChange() == ItemEvent.SELECTED) {
        try {
          // If the source cannot be cast, the exception is ignored and _hostName keeps its
          // previous value.
          _hostName = (String) ((JComboBox)evt.getSource()).getSelectedItem();
        }
        catch (Exception e) {}
        if (_hostName != null && !_hostName.isEmpty()) {
          // Disable execution while we get the session
          
          OSCHUPublishPanel.this.setExecCmpEnabled(false);
          
          // setSshHostProperties puts the host details into the shared properties, and its result
          // feeds the connection task, which runs once it is queued below.
          HadoopUtils.SshTask sshTask = HadoopUtils.getOpenSshConnectionTask(HadoopUtils.setSshHostProperties(_hProps, _hostName));
          // Callbacks are registered before addTask, so they are in place before the task can run.
          sshTask.getDescriptor().addListener(new RaptorTaskAdapter() {
            @Override
            public void taskFinished(RaptorTaskEvent event) {
              try {
                // A null connection or session leaves execution disabled and keeps the old
                // browser, with no message shown.
                HostConnection hc = sshTask.getResult();
                if (hc != null) {
                  _clientSession = hc.getSession();
                  if (_clientSession != null) {
                    OSCHUPublishPanel.this.setExecCmpEnabled(true);
                    // The session is stored before getSSHSessionLocation, which reads from these
                    // same properties.
                    _hProps.put(HadoopKeys.SSH_SESSION, _clientSession);
                    HadoopUtils.getSSHSessionLocation(_hProps);
                    
                    // Now we get the browser ready to retrieve data from the selected host
                    _uiRootPanel.remove(_uiRootCmp);
                    _fileHelper = new HadoopFileHelper(_clientSession, "/user/" + _hProps.get(HadoopKeys.SSH_USER));
                    _uiRootCmp = new HadoopFileChooserPanel(HadoopWizArb.getString("HDFS_DIR_BROWSER"), _fileHelper, "", false);
                    _uiRootPanel.add(_uiRootCmp,
                            LayoutControl.GBC.gbc(1, 0, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP,
                                LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
                    _uiRootPanel.validate();

                  }
                }
              }
              catch (Exception e1) {
                // Errors from the result or from the rebuild are logged and passed to the shared
                // exception handler.
                Logger.severe(HadoopUtils.class, HadoopWizArb.getString("SSH_ERROR1"), e1);
                ExceptionHandler.handleException(e1);
              }
            }

            @Override
            public void taskCancelled(RaptorTaskEvent event) {
              cleanSsh();
            }

            @Override
            public void taskFailed(RaptorTaskEvent event) {
              Throwable t = event.getThrowable();
              Logger.severe(HadoopIGeneralPage.class, HadoopWizArb.getString("SSH_ERROR1"), t);
              ExceptionHandler.handleException(t);
              // The cause is reported first, then the connection state is cleared.
              cleanSsh();
            }

            private void cleanSsh() {
              _hProps.put(HadoopKeys.SSH_SESSION, null);
              _hProps.put(HadoopKeys.SSH_HOST, null);
              _hProps.put(HadoopKeys.SSH_USER, null);
              // Index -1 empties the combo and fires only a deselect event, so the SELECTED branch
              // does not run again and start another task.
              _dHostCmp.setSelectedIndex(-1);
            }
          });
          RaptorTaskManager manager = RaptorTaskManager.getInstance();
          manager.addTask(sshTask);
        }
      }
    }
  };
}
