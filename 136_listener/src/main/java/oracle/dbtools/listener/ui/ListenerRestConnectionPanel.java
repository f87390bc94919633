/*
 * Builds a credentials panel with a REST username and password and a listener username and
 * password, and moves those four values between its fields and a ListenerModel's connection
 * settings. assignSettings stores a model in the inherited _model and fills the fields from it.
 * getSettings later writes the field contents back into that same settings object and returns the
 * model. The model is shared state between the two calls, so getSettings only writes values after
 * assignSettings has stored a model whose connection settings are non-null.
 */
package oracle.dbtools.listener.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.listener.ListenerArb;
import oracle.dbtools.listener.model.ListenerConnectionSettings;
import oracle.dbtools.listener.model.ListenerModel;
import oracle.ide.util.ResourceUtils;

public class ListenerRestConnectionPanel
  extends ListenerSettings
{
  // **************************************************************************
  // *                        SWING COMPONENTS                                *
  // **************************************************************************
  private JTextField _restUsername;
  private JPasswordField _restPassword;
  private JTextField _listenerUsername;
  private JPasswordField _listenerPassword;

  /**
   * init runs here so all four fields exist before assignSettings or getSettings can touch them.
   */
  public ListenerRestConnectionPanel()
  {
    init();
  }


/**
 * Method that creates the UI
 */
  private void init()
  {
    setLayout(new GridBagLayout());

    _restUsername = new JTextField();
    _restPassword = new JPasswordField();
    _listenerUsername = new JTextField();
    _listenerPassword = new JPasswordField();

    JLabel restUsernameLabel = new JLabel();
    JLabel restPasswordLabel = new JLabel();
    JLabel listenerUsernameLabel = new JLabel();
    JLabel listenerPasswordLabel = new JLabel();

    // Each resLabel call ties a label to its field. Both username labels share the USERNAME text
    // with its mnemonic stripped, while the two password labels use different keys, PASSWORD and
    // PASSWORD_2.
    ResourceUtils.resLabel(restUsernameLabel, _restUsername,
                           StringUtils.stripMnemonic(ListenerArb.getString("USERNAME")));
    ResourceUtils.resLabel(restPasswordLabel, _restPassword,
                           ListenerArb.getString("PASSWORD"));
    ResourceUtils.resLabel(listenerUsernameLabel, _listenerUsername,
                           StringUtils.stripMnemonic(ListenerArb.getString("USERNAME")));
    ResourceUtils.resLabel(listenerPasswordLabel, _listenerPassword,
                           ListenerArb.getString("PASSWORD_2"));

    // offset is the grid row. The label is added at offset and its field at offset++, so each
    // label shares a row with its field, giving rows 0 to 3.
    int offset = 0;
    JPanel credentialsPanel = new JPanel(new GridBagLayout());
    credentialsPanel.add(restUsernameLabel, new GridBagConstraints(0, offset, 1, 1, 0, 0, GridBagConstraints.LINE_START,
                                                                   GridBagConstraints.NONE,
                                                                   new Insets(8, 0, 0, 6),
                                                                   0, 0));
    // Fields take column 1 with weightx .5 and HORIZONTAL fill, so they stretch with the panel
    // while labels keep their preferred width.
    credentialsPanel.add(_restUsername, new GridBagConstraints(1, offset++, 1, 1, .5, 0, GridBagConstraints.FIRST_LINE_START,
                                                               GridBagConstraints.HORIZONTAL, new Insets(8, 0, 0, 8), 0, 0));

    credentialsPanel.add(restPasswordLabel, new GridBagConstraints(0, offset, 1, 1, 0, 0, GridBagConstraints.LINE_START,
                                                                   GridBagConstraints.NONE,
                                                                   new Insets(8, 0, 0, 6),
                                                                   0, 0));
    credentialsPanel.add(_restPassword, new GridBagConstraints(1, offset++, 1, 1, .5, 0, GridBagConstraints.FIRST_LINE_START,
                                                               GridBagConstraints.HORIZONTAL, new Insets(8, 0, 0, 8), 0, 0));


    // A top inset of 20 instead of 8 opens a gap that sets the listener pair apart from the REST
    // pair.
    credentialsPanel.add(listenerUsernameLabel, new GridBagConstraints(0, offset, 1, 1, 0, 0, GridBagConstraints.LINE_START,
                                                                   GridBagConstraints.NONE,
                                                                   new Insets(20, 0, 0, 6),
                                                                   0, 0));
    credentialsPanel.add(_listenerUsername, new GridBagConstraints(1, offset++, 1, 1, .5, 0, GridBagConstraints.FIRST_LINE_START,
                                                               GridBagConstraints.HORIZONTAL, new Insets(20, 0, 0, 8), 0, 0));

    credentialsPanel.add(listenerPasswordLabel, new GridBagConstraints(0, offset, 1, 1, 0, 0, GridBagConstraints.LINE_START,
                                                                   GridBagConstraints.NONE,
                                                                   new Insets(8, 0, 0, 6),
                                                                   0, 0));
    credentialsPanel.add(_listenerPassword, new GridBagConstraints(1, offset++, 1, 1, .5, 0, GridBagConstraints.FIRST_LINE_START,
                                                               GridBagConstraints.HORIZONTAL, new Insets(8, 0, 0, 8), 0, 0));


    // The credentials panel sits at outer row 1, spanning both columns, with zero weight. The glue
    // at row 2 has both weights set to 1 and takes all extra space, so the credentials stay pinned
    // to the top.
    GridBagConstraints gbc = new GridBagConstraints(0,1,2,1,.0,.0,GridBagConstraints.LINE_START,GridBagConstraints.HORIZONTAL,
                                                    new Insets(10, 8, 0, 6),
                                                    0, 0);
    add(credentialsPanel, gbc);
    add(Box.createGlue(), new GridBagConstraints(0, 2, 2, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                                 new Insets(0, 0, 0, 0), 0, 0));
  } // end init()

  @Override
  public void assignSettings(ListenerModel data, ListenerModel original)
  {
    // original is preferred over data. If both are null, _model becomes null and the fields keep
    // whatever text they had.
    _model = original == null ? data :original ;
    if (_model != null && _model.getConnectionSettings() != null) {
      final ListenerConnectionSettings nodeData = _model.getConnectionSettings();
      _restUsername.setText(nodeData.getRestUserName());
      _restPassword.setText(nodeData.getRestPassword());
      _listenerUsername.setText(nodeData.getListenerUsername());
      _listenerPassword.setText(nodeData.getListenerPassword());
    // The usernames are made read-only only when connection settings were found. Both passwords
    // stay editable.
    _restUsername.setEnabled(false);
    _listenerUsername.setEnabled(false);
    }
  }

  @Override
  public ListenerModel getSettings()
  {
    // The settings object is changed in place, so the model from assignSettings sees the edits. If
    // _model is null, null is returned.
    if (_model != null && _model.getConnectionSettings() != null) {
    final ListenerConnectionSettings nodeData = _model.getConnectionSettings();
      nodeData.setRestUserName(_restUsername.getText());
      // getPassword gives a char array, which String.valueOf turns into the stored string. An
      // empty field stores an empty string.
      nodeData.setRestPassword(String.valueOf(_restPassword.getPassword()));
      nodeData.setListenerUsername(_listenerUsername.getText());
      nodeData.setListenerPassword(String.valueOf(_listenerPassword.getPassword()));
    }
    return _model;
  }

  @Override
  public boolean resetSettings()
  {
    // Returns false and leaves both the fields and the model as they are.
    return false;
  }



}
