/*
 * Modal dialog for a referencing object map. It offers a combo of every top-level node of the tree
 * as the parent triples map, and a JoinConditionListEditor for the join conditions that reacts to
 * changes of that combo. Before anything is shown, the constructor repairs a missing or
 * placeholder parent by pointing it at the tree's first top-level node, changing the tree
 * directly. Both buttons only hide the dialog.
 */
package oracle.dbtools.rdfgraph.r2rml.editor.objectmap;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.dbtools.rdfgraph.RdfgraphArb;
import oracle.dbtools.rdfgraph.r2rml.R2RMLArb;
import oracle.dbtools.rdfgraph.r2rml.language.ObjectMapNode;
import oracle.dbtools.rdfgraph.r2rml.language.R2RMLNode;
import oracle.dbtools.rdfgraph.r2rml.language.R2RMLTree;
import oracle.dbtools.rdfgraph.r2rml.language.TriplesMapNode;

@SuppressWarnings("serial")
public class ReferencingObjectMapPopupDialog extends JDialog implements ActionListener {

    private JLabel lblParentTMAP;
    private JComboBox<String> selParentTMAP;

    private ObjectMapNode node;
    Connection connection;
    TriplesMapNode tmap;
    R2RMLTree tree;


    public ReferencingObjectMapPopupDialog(Connection connection, R2RMLTree tree, TriplesMapNode tmap, ObjectMapNode node) {

        // The dialog has no owner frame and is modal; its title ends with the node's value.
        super((Frame) null, R2RMLArb.getString("ReferencingObjectMapPopupDialog.REFERENCING_OBJECT_MAP_EDITOR_") + node.getValue(), true);
        this.connection = connection;
        this.tmap  = tmap;
        this.tree = tree;
        this.node = node;
       
        JPanel mainPanel = new JPanel();
        mainPanel.setBorder(BorderFactory.createTitledBorder(R2RMLArb.getString("ReferencingObjectMapPopupDialog.REFERENCING_OBJECT_MAP")));
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));

        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.LEFT));
        lblParentTMAP = new JLabel(R2RMLArb.getString("ReferencingObjectMapPopupDialog.PARENT_TRIPLES_MAP_"));
        panel.add(lblParentTMAP);
        // The combo items are the values of the root's children, in the order getChildren returns
        // them.
        List<String> comboItems = tree.getRoot().getChildren().stream()
                .map(t -> t.getValue())
                .collect(Collectors.toList());
        DefaultComboBoxModel<String> dfcbm = new DefaultComboBoxModel<>(comboItems.toArray(new String[0]));
        selParentTMAP = new JComboBox<>(dfcbm);
        lblParentTMAP.setLabelFor(selParentTMAP);
        panel.add(selParentTMAP);

        // A null or click-to-define parent is replaced by the first child of the root, so an empty
        // root makes get(0) throw.
        if(node.getParentTriplesMap().getValue() == null ||
           node.getParentTriplesMap().getValue().equals(R2RMLArb.getString("ReferencingObjectMapPopupDialog._CLICK_TO_DEFINE_")) ){
            node.removeChildEdge("<http://www.w3.org/ns/r2rml#parentTriplesMap>");
            node.addChildEdge("<http://www.w3.org/ns/r2rml#parentTriplesMap>", tree.getRoot().getChildren().get(0));
        }
       
        selParentTMAP.setSelectedItem(node.getParentTriplesMap().getValue());
        mainPanel.add(panel);

        JoinConditionListEditor ed = new JoinConditionListEditor(this.connection, tree, tmap, node);
        // The join condition editor listens to the combo, so choosing another parent is passed
        // straight to it.
        selParentTMAP.addItemListener(ed);
                
        mainPanel.add(ed);
        getContentPane().add(mainPanel);

        JButton cancel = new JButton(RdfgraphArb.getString("CANCEL"));
        cancel.addActionListener(this);
        JButton ok = new JButton(RdfgraphArb.getString("DIALOG_OK_BUTTON_TEXT"));
        ok.setPreferredSize(cancel.getPreferredSize());
        ok.addActionListener(this);

        JPanel buttonPane = new JPanel();
        buttonPane.add(ok);
        buttonPane.add(cancel);
        getContentPane().add(buttonPane, BorderLayout.SOUTH);
        pack();

        // OK is the default button, so Enter triggers it.
        getRootPane().setDefaultButton(ok);
    }


    @Override
    public void actionPerformed(ActionEvent e) {
        
        if(RdfgraphArb.getString("DIALOG_OK_BUTTON_TEXT").equals(e.getActionCommand())) {
        }
        this.setVisible(false);
    }
    
    
    /**
     * The width comes from the packed layout, while the height is fixed at 300 pixels.
     */
    public Dimension getPreferredSize() {
        return new Dimension((int)super.getPreferredSize().getWidth(), 300);
    }
}
