/*
 * Chooses one of two forms in init from the flag set at construction, and validateValues and
 * getSql branch on the same flag. In the start form, getSql does not ask the radio buttons which
 * one is chosen. Each button's listener writes its own message into _done, and getSql compares
 * that text with the started message to pick the procedure. The other form escapes the user and
 * password into string literals.
 */
package oracle.dbtools.raptor.timesten.dialogs.cache;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.UIManager;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.dialogs.DialogBase;
import oracle.dbtools.raptor.timesten.dialogs.TTDialog;
import oracle.dbtools.raptor.utils.DBObject;

/**
 * The cache agent's dialog. With an argument starting with "Start" it starts or stops the
 * database's cache agent (ttCacheStart, ttCacheStop); otherwise it sets the cache administration
 * user of the Oracle database and its password (ttCacheUidPwdSet). The first text value is the
 * message shown once the call has run.
 */
public final class CacheAgentPanel extends DialogBase
{
    private final boolean _start;
    private JTextField _done;
    private JTextField _user;
    private JPasswordField _password;

    public CacheAgentPanel(DBObject dbo, String parm)
    {
        super(dbo, NONE, "CacheAgentPanel");
        // This is a case-sensitive prefix test: "Start..." gives the start/stop form, while
        // "start" or null give the user and password form.
        _start = parm != null && parm.startsWith("Start");
        init();
    }

    private void init()
    {
        setLayout(gridbag);
        _done = new JTextField();
        // _done is never passed to addRow; it only carries the result message.
        _textValues.add(_done);
        if (_start)
        {
            // This matches the default selection, index 0 (start), so ttCacheStart is called if no
            // button is clicked.
            _done.setText(Messages.getString("CacheAgentPanel.started"));
            addRow(Messages.getString("CacheAgentPanel.cacheAgent"),
                   TTDialog.createRadioButtonGroup(new String[] { Messages.getString("CacheAgentPanel.start"), Messages.getString("CacheAgentPanel.stop") }, 0,
                                                   new ActionListener[] { new ActionListener() {
                                                       // The listener order matches the labels: the first
                                                       // listener is for start and the second for stop.
                                                       public void actionPerformed(ActionEvent e) { _done.setText(Messages.getString("CacheAgentPanel.started")); } },
                                                       new ActionListener() {
                                                       public void actionPerformed(ActionEvent e) { _done.setText(Messages.getString("CacheAgentPanel.stopped")); } } }));
        }
        else
        {
            // In this form _done keeps this text; getSql does not read it here.
            _done.setText(Messages.getString("CacheAgentPanel.userSet"));
            _user = new JTextField(20);
            _password = new JPasswordField(20);
            addRow(Messages.getString("CacheAgentPanel.cacheAdminUser"), _user);
            addRow(Messages.getString("CacheAgentPanel.cacheAdminPassword"), _password);
        }
        setBackground(UIManager.getColor("EWTDialog.background"));
    }

    @Override
    public boolean validateValues()
    {
        // In start mode _user is null, and the !_start test comes first so it is never read then;
        // an empty password is accepted.
        if (!_start && _user.getText().trim().isEmpty())
        {
            TTDialog.showError(Messages.getString("CacheAgentPanel.userRequired"));
            return false;
        }
        return true;
    }

    @Override
    public String getSql()
    {
        if (_start)
        {
            // Any text other than the exact started message leads to ttCacheStop.
            return _done.getText().equals(Messages.getString("CacheAgentPanel.started")) ? "call ttCacheStart" : "call ttCacheStop";
        }
        // Single quotes are doubled to fit SQL literals, so O'X becomes 'O''X'. The user name is
        // trimmed and the password is not.
        return "call ttCacheUidPwdSet('" + _user.getText().trim().replace("'", "''") + "', '"
               + new String(_password.getPassword()).replace("'", "''") + "')";
    }
}
