/*
 * Shows a connectable's attribute table under a label that says which instances it may connect to.
 * The constructor builds both widgets once, and update refills them from a ConnectableObject each
 * time it is called.
 */
package oracle.dbtools.raptor.timesten.grid.database;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.MessageFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.object.ConnectableObject;
import oracle.dbtools.raptor.timesten.grid.object.GridObject;

public class ConnectablesSummaryPanel extends JPanel{

    private static final long serialVersionUID = 1L;
    private JLabel csInstanceLbl;
    private AttributesDefinitionPanel attributesPanel;

    public ConnectablesSummaryPanel(GridObject gridObject) {

        setLayout(new GridBagLayout());

        this.csInstanceLbl = new JLabel();
        this.attributesPanel = new AttributesDefinitionPanel(true, false, null, gridObject);
        this.attributesPanel.setAutoresizeTableOff();

        // Row 0 holds the label. Row 1 takes all spare weight, but with fill NONE the table keeps
        // its own size instead of stretching.
        add(this.csInstanceLbl, new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.LINE_START,
                                GridBagConstraints.NONE, new Insets(10,10,0,10),0,0));

        add(this.attributesPanel, new GridBagConstraints(0,1,1,1,1.0,1.0,GridBagConstraints.FIRST_LINE_START,
                                GridBagConstraints.NONE,new Insets(0,10,10,10),0,0));

    }

    public void update(ConnectableObject connectableObject) {

        this.attributesPanel.update(connectableObject.getAttributes());

        // A null or empty only-instance value means no restriction, so the label says every
        // instance may connect. Otherwise the instance name is put into the message pattern.
        if (connectableObject.getOnlyInstance() == null || connectableObject.getOnlyInstance().isEmpty()) {
            this.csInstanceLbl.setText(Messages.getString("TimesTenGrid.allInstancesConnec"));
        }
        else {
            this.csInstanceLbl.setText(MessageFormat.format(Messages.getString("TimesTenGrid.instanceOnlyConnectTo"), connectableObject.getOnlyInstance()));
        }
    }
}
