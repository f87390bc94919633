package oracle.dbtools.raptor.timesten.grid;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.text.MessageFormat;

import javax.swing.JLabel;

import oracle.dbtools.raptor.timesten.Messages;

/**
 * The confirmation panel of deleting a part of a grid on one of its hosts: it names the host and
 * its OK button starts the deletion, which the panel of each part does once the base handling
 * (closing the dialog) has run.
 */
public class DeleteBasePanel extends TTGUIBasePanel {

    /** The host the deleted part is on. */
    protected final String hostName;

    public DeleteBasePanel(String hostName) {
        super();
        this.hostName = hostName;
        add(new JLabel(MessageFormat.format(Messages.getString("TimesTenGrid.deleteHostInfo"), hostName)),
            new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
                                   new Insets(10, 10, 10, 10), 0, 0));
    }
}
