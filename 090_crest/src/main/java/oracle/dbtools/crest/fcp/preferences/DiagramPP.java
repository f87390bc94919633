/*
 * Preferences page with two diagram options: synchronizing with the tree and the grid size.
 * onEntry loads both controls from the inherited settings, and onExit writes them back both to
 * those settings and to the persistent DiagramPreferences taken from the panel context's property
 * storage.
 */
package oracle.dbtools.crest.fcp.preferences;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.dbtools.crest.util.Messages;
import oracle.dbtools.crest.util.gui.swing.JIntegerField;
import oracle.ide.panels.TraversableContext;

final class DiagramPP extends AbstractPP {
    private static final long serialVersionUID = -6009897543848041925L;

    private JCheckBox chbSynchronizeTree;
    private JIntegerField ifGridSize;

    public DiagramPP() {
        this.setHelpID("DIAGRAM_PREFS_PANEL");
        JPanel pnlGeneral = new JPanel(new GridBagLayout());
        pnlGeneral.setBorder(BorderFactory.createTitledBorder(Messages.getString("OptionsDialog.General")));  // NOI18N

        this.addItem(pnlGeneral, new JLabel(""), 2, 0, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, 100);   // NOI18N
        this.chbSynchronizeTree = new JCheckBox(Messages.getString("OptionsDialog.SynchronizeWithTree"));   // NOI18N
        this.addItem(pnlGeneral, this.chbSynchronizeTree, 1, 0, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, 100);

        JPanel jpanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        this.addItem(jpanel, new JLabel(Messages.getString("OptionsDialog.GridSize")), 1, 0, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, 100);    // NOI18N
        this.ifGridSize = new JIntegerField();
        this.ifGridSize.setPreferredSize(new Dimension(40,20));
        this.addItem(jpanel, this.ifGridSize, 2, 0, 1, 20, GridBagConstraints.WEST, GridBagConstraints.NONE, 100);
        this.addItem(pnlGeneral, jpanel, 1, 1, 1, 20, GridBagConstraints.WEST, GridBagConstraints.NONE, 100);
        
        this.getApplicationView();

        this.add(pnlGeneral, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    }

    /**
     * Copies the current settings into the controls each time the page is shown, so earlier
     * unsaved edits are replaced.
     */
    public void onEntry(TraversableContext tc) {
        this.chbSynchronizeTree.setSelected(this.settings.synchronizeTree());
        this.ifGridSize.setValue(this.settings.getGridSize());
    }

    public void onExit(TraversableContext tc) {
        this.settings.setSynchronizeTree(this.chbSynchronizeTree.isSelected());
        int gridSize = this.ifGridSize.getIntValue();
        // A non-positive entry such as 0 or -5 becomes 10, and that same value goes to both the
        // settings and the preferences.
        if(gridSize <= 0) gridSize = 10;
        this.settings.setGridSize(gridSize);

        // Unlike the format page, these values are written to persistent preferences on every
        // exit, whatever the current design.
        DiagramPreferences pref = this.getDiagramPreferences(tc);
        pref.setSynchronizeWithTree(this.chbSynchronizeTree.isSelected());
        pref.setGridSize(gridSize);
    }

    private DiagramPreferences getDiagramPreferences(TraversableContext tc) {
        return DiagramPreferences.getInstance(tc.getPropertyStorage());
    }
}
