/*
 * Builds a capture form stacked in a four-row GridBagLayout: a combo of plugin class names, a
 * combo of connection names, a checkbox with a localized label, and a tree that takes all spare
 * space. The plugin names come from the descriptors returned by MigrationAddin.getPlugins, and
 * getPluginList sorts them before the combo is built. Choosing a plugin selects the first
 * connection entry.
 */
package oracle.dbtools.migration.workbench.core.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.border.BevelBorder;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.migration.workbench.core.PluginDescriptor;

public class MigrationCapturePanel extends JPanel {

	private JTree tree;
	private JComboBox m_connectionComboBox;
	private JComboBox m_pluginComboBox;
	
	public MigrationCapturePanel() {
		// getPluginList runs before any component exists. An empty plugin map yields an empty
		// array, which gives an empty plugin combo.
		String [] classList = getPluginList(MigrationAddin.getPlugins());
		final String [] connectionList = new String[] {"MySQLConn","SQLServer"};
		setLayout(new GridBagLayout());

    	m_pluginComboBox = new JComboBox(classList);
		// The listener reads m_connectionComboBox, which is assigned only further down, so it
		// relies on no action event firing before that assignment. Adding the listener fires no
		// event.
		m_pluginComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e2){
            	String selected = ((JComboBox)e2.getSource()).getSelectedItem().toString();
            	if (selected.toLowerCase().contains("mysql")) {
            		m_connectionComboBox.setSelectedIndex(0);
            	} else {
            		m_connectionComboBox.setSelectedIndex(0);
            	}
            }
        });		
		GridBagConstraints gbc_source = new GridBagConstraints();
		gbc_source.insets = new Insets(5, 5, 5, 10);
		gbc_source.fill = GridBagConstraints.HORIZONTAL;
		// Every row starts at gridx 0 and spans the same two grid columns, so the four components
		// stack vertically in gridy order 0 to 3.
		gbc_source.gridwidth = 2;
		gbc_source.gridy = 0;
		gbc_source.gridx = 0;
		JComponent sourceJComponent = m_pluginComboBox;
		add(sourceJComponent,gbc_source);
		
    	m_connectionComboBox = new JComboBox(connectionList);
		m_connectionComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e1){
            }
        });		
		GridBagConstraints gbc_connection = new GridBagConstraints();
		gbc_connection.insets = new Insets(0, 5, 0, 10);
		gbc_connection.fill = GridBagConstraints.HORIZONTAL;
		gbc_connection.gridwidth = 2;
		gbc_connection.gridy = 1;
		gbc_connection.gridx = 0;		
		JComponent connectionJComponent = m_connectionComboBox;
		add(connectionJComponent,gbc_connection);		
    	    	
		JCheckBox checkbox = new JCheckBox();
		checkbox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e3){
            }
		});	
		checkbox.setText(Messages.getString("MigrationCapturePanel.3"));
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(5, 10, 0, 0);
		// A negative ipadx takes five pixels off the width the layout gives the checkbox.
		gridBagConstraints.ipadx = -5;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridx = 0;	    
		add(checkbox, gridBagConstraints);
		
		tree = new JTree();
		tree.addTreeExpansionListener(new TreeExpansionListener() {
			@Override
			public void treeExpanded(TreeExpansionEvent treeevent) {
			}

			@Override
			public void treeCollapsed(TreeExpansionEvent treeevent) {
			}
		});
		
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			@Override
			public void valueChanged(TreeSelectionEvent treeevent) {
			}
		});
		tree.setBorder(new BevelBorder(BevelBorder.RAISED));
		GridBagConstraints gbc_tree = new GridBagConstraints();
		gbc_tree.insets = new Insets(5, 5, 5, 5);
		// Only the tree carries weights, so it receives all extra width and height when the panel
		// grows. The rows above keep their preferred heights.
		gbc_tree.weighty = 1.0;
		gbc_tree.weightx = 1.0;
		gbc_tree.gridwidth = 2;
		gbc_tree.fill = GridBagConstraints.BOTH;
		gbc_tree.gridy = 3;
		gbc_tree.gridx = 0;
		JComponent treeJComponent = tree;
		add(treeJComponent,gbc_tree);
	}
	
    /**
     * Collects each descriptor's class name into an array sized to the map, then sorts it ignoring
     * case; the map keys serve only for lookup. For class names "b.Z" and "A.y" the result is
     * ["A.y", "b.Z"], and duplicate class names are both kept.
     */
    private String[] getPluginList(Map<String, PluginDescriptor> map) {
		String[] ret = new String[map.size()];
		Iterator i = map.keySet().iterator();
		int k = 0;
		while (i.hasNext()) {
			String name = (String) i.next();
			PluginDescriptor source = map.get(name);
			ret[k] = source.getClassName();
			k++;
		}
	     Arrays.sort(ret, String.CASE_INSENSITIVE_ORDER);
		return ret;
	}
	
}
