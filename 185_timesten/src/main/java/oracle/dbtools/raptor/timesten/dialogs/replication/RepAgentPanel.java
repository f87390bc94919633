/*
 * Offers a start/stop choice for the replication agent and turns it into a ttRepStart or ttRepStop
 * call. The _done field holds both the chosen action and its message. Each radio button writes its
 * message into _done, and getSql decides which call to make by comparing that text with the
 * "started" message. The field's starting text must match the preselected button, because getSql
 * reads nothing else.
 */
package oracle.dbtools.raptor.timesten.dialogs.replication;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;
import javax.swing.UIManager;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.dialogs.DialogBase;
import oracle.dbtools.raptor.timesten.dialogs.TTDialog;
import oracle.dbtools.raptor.utils.DBObject;

/**
 * Starts or stops the database's replication agent (ttRepStart, ttRepStop); an argument starting
 * with "Stop" selects stopping first. The first text value is the message shown once the call has
 * run.
 */
public final class RepAgentPanel extends DialogBase
{
    private JTextField _done;

    public RepAgentPanel(DBObject dbo, String parm)
    {
        super(dbo, NONE, "RepAgentPanel");
        // A null parm, or one not starting with "Stop", preselects start.
        init(parm != null && parm.startsWith("Stop"));
    }

    private void init(boolean stop)
    {
        setLayout(gridbag);
        // Seeds the text to match the preselected button. For example, stop=true gives the
        // "stopped" text and radio index 1, so getSql returns ttRepStop without any click.
        _done = new JTextField(Messages.getString(stop ? "RepAgentPanel.stopped" : "RepAgentPanel.started"));
        _textValues.add(_done);
        addRow(Messages.getString("RepAgentPanel.replicationAgent"),
               TTDialog.createRadioButtonGroup(new String[] { Messages.getString("CacheAgentPanel.start"), Messages.getString("CacheAgentPanel.stop") }, stop ? 1 : 0,
                                               new ActionListener[] { new ActionListener() {
                                                   public void actionPerformed(ActionEvent e) { _done.setText(Messages.getString("RepAgentPanel.started")); } },
                                                   new ActionListener() {
                                                   public void actionPerformed(ActionEvent e) { _done.setText(Messages.getString("RepAgentPanel.stopped")); } } }));
        setBackground(UIManager.getColor("EWTDialog.background"));
    }

    @Override
    public String getSql()
    {
        // Only an exact match with the "started" message yields ttRepStart. Any other text yields
        // ttRepStop.
        return _done.getText().equals(Messages.getString("RepAgentPanel.started")) ? "call ttRepStart" : "call ttRepStop";
    }
}
