/*
 * Shows a modal dialog for editing the term type, language tag and datatype of one R2RML term map
 * node, and writes the choices back into that node when OK is pressed. The constructor stores the
 * node, builds three label and control pairs through initUI, which preloads them from the node's
 * current values, and then adds OK and Cancel buttons that both report to actionPerformed. Either
 * button hides the dialog, but only OK changes the node. The caller shows the dialog and disposes
 * of it afterwards.
 */
package oracle.dbtools.rdfgraph.r2rml.editor.objectmap;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import oracle.dbtools.rdfgraph.RdfgraphArb;
import oracle.dbtools.rdfgraph.r2rml.R2RMLArb;
import oracle.dbtools.rdfgraph.r2rml.language.DataTypeNode;
import oracle.dbtools.rdfgraph.r2rml.language.R2RMLConstants;
import oracle.dbtools.rdfgraph.r2rml.language.R2RMLNode;
import oracle.dbtools.rdfgraph.r2rml.language.R2RMLStringNode;
import oracle.dbtools.rdfgraph.r2rml.language.TermMapNode;
import oracle.dbtools.rdfgraph.r2rml.language.TriplesMapNode;
import oracle.dbtools.rdfgraph.utils.RDFPrefixManager;

public class TermMapPopupDialog extends JDialog implements ActionListener {
    
    private Connection connection;
    
    private TriplesMapNode tmap;
    private TermMapNode node;
    private JLabel lblTermType;
    private JComboBox selTermType;
    private JLabel lblLanguageTag;
    private JTextField txtLanguageTag;
    private JLabel lblDatatype;
    private JComboBox selDataType;
    
    public TermMapPopupDialog(Connection conn, 
            TriplesMapNode tMap, 
            TermMapNode propertyValue) {


        // A null owner frame gives an unowned dialog, and true makes it modal, so the caller's
        // setVisible(true) blocks until a button hides it. The title ends with the node's value.
        super((Frame) null, R2RMLArb.getString("TermMapPopupDialog.TERM_MAP_PROPERTIES") + propertyValue.getValue(), true);

        connection = conn;
        tmap = tMap;
        node = propertyValue;

        initUI();

        JButton cancel = new JButton(RdfgraphArb.getString ("CANCEL"));
        cancel.addActionListener (this);
        JButton ok = new JButton(RdfgraphArb.getString ("DIALOG_OK_BUTTON_TEXT"));
        // OK takes Cancel's preferred size so both buttons render at the same width.
        ok.setPreferredSize(cancel.getPreferredSize());
        ok.addActionListener(this);
        JPanel buttonPanel = new JPanel();

        buttonPanel.add (ok);
        buttonPanel.add (cancel);
        getContentPane().add (buttonPanel, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(ok);
        pack();
    }
    
    @Override
    public void actionPerformed(ActionEvent event) {

        // A JButton's action command defaults to its text, so OK is recognised by the same
        // localized string used for its label. Any other command, such as Cancel's, skips every
        // update.
        if (RdfgraphArb.getString("DIALOG_OK_BUTTON_TEXT").equals(event.getActionCommand())) {
            
            //update term type node of termmapnode in Triple Map document
            String shortType = (String)selTermType.getSelectedItem();
            // Both sides are shortened so the test matches the combo entries built in initUI.
            // Choosing the default entry matches none of the three tests, so the node's existing
            // term type is kept.
            if( shortType.equals(RDFPrefixManager.shortenURI("<http://www.w3.org/ns/r2rml#IRI>")) ) {
                node.setTermType(new R2RMLNode("<http://www.w3.org/ns/r2rml#IRI>"));
            }

            if( shortType.equals(RDFPrefixManager.shortenURI("<http://www.w3.org/ns/r2rml#Literal>")) ) {
                node.setTermType(new R2RMLNode("<http://www.w3.org/ns/r2rml#Literal>"));
            }
            if( shortType.equals(RDFPrefixManager.shortenURI("<http://www.w3.org/ns/r2rml#BlankNode>")) ) {
                node.setTermType(new R2RMLNode("<http://www.w3.org/ns/r2rml#BlankNode>"));
            }

            //update termlangtag node
            String termLangTag = txtLanguageTag.getText();
            // Whitespace-only input counts as empty. Otherwise the trimmed tag is stored in double
            // quotes, so typing " en " stores "en" with quotes, which initUI strips back to en
            // when the dialog reopens.
            if ( termLangTag.trim().isEmpty()) {
                //remove rr:language
                node.removeChildEdge("<http://www.w3.org/ns/r2rml#language>");
            } else {
                //add termLangTag value
                node.setTermLangType(new R2RMLStringNode("\"" + termLangTag.trim() + "\""));
            }

            //update datatype node
            String datatype = selDataType.getSelectedItem().toString();
            // The combo is editable, so the text may be a listed entry or anything typed. Values
            // starting with xsd go through RDFPrefixManager.expandURI before storing, while other
            // text is stored as entered.
            if( datatype.equals(R2RMLArb.getString("TermMapPopupDialog.DEFAULT")) ) {
                //remove rr:datatype
                node.removeChildEdge("<http://www.w3.org/ns/r2rml#datatype>");
            } else if( datatype.startsWith("xsd") ) {
                node.setTermDatatype(new DataTypeNode(RDFPrefixManager.expandURI(datatype)));
            } else {
                node.setTermDatatype(new DataTypeNode(datatype));
            }
        }
        // Hiding rather than disposing lets the caller's blocking setVisible call return.
        setVisible(false);
    }

    private void initUI() {

        // Elements
        final int GridRows = 3;
        final int GridCols = 3;

        JPanel panel = new JPanel(new GridLayout(GridRows, GridCols));
        panel.setBorder(new EmptyBorder(10,10,10,10));


        // Term type
        lblTermType = new JLabel(R2RMLArb.getString("TermMapPopupDialog.TERM_TYPE_"));
        String[] NODE_TYPE_LIST = {R2RMLArb.getString("TermMapPopupDialog.DEFAULT"), 
                                   RDFPrefixManager.shortenURI("<http://www.w3.org/ns/r2rml#IRI>"), 
                                   RDFPrefixManager.shortenURI("<http://www.w3.org/ns/r2rml#BlankNode>"), 
                                   RDFPrefixManager.shortenURI("<http://www.w3.org/ns/r2rml#Literal>")
        };
        selTermType = new JComboBox(NODE_TYPE_LIST);
        lblTermType.setLabelFor(selTermType);
        // setSelectedItem on this non-editable combo ignores a value not in its list, so an
        // unrecognised stored term type leaves the default entry selected.
        if(node.getTermType() != null) {
            String shortType =  RDFPrefixManager.shortenURI(node.getTermType().getValue());
            selTermType.setSelectedItem(shortType);
        }
        panel.add(lblTermType);
        panel.add(selTermType);

        // Language tag
        lblLanguageTag = new JLabel(R2RMLArb.getString("TermMapPopupDialog.LANGUAGE_TAG__"));
        txtLanguageTag = new JTextField();
        lblLanguageTag.setLabelFor(txtLanguageTag);
        if(node.getTermLangTag() != null) {
            txtLanguageTag.setText(node.getTermLangTag().getValue().replace("\"", ""));
        }
        panel.add(lblLanguageTag);
        panel.add(txtLanguageTag);

        // Data type
        lblDatatype = new JLabel(R2RMLArb.getString("TermMapPopupDialog.DATATYPE_"));
        String[] DATA_TYPE_LIST = R2RMLConstants.getshortDataypeArray();
        selDataType = new JComboBox(DATA_TYPE_LIST);
        lblDatatype.setLabelFor(selDataType);
        // Editable so datatypes outside the predefined short list can be typed, and a stored
        // datatype missing from the list still shows as the selection.
        selDataType.setEditable(true);
        if(node.getTermDatatype() != null) {
            String dataType =  RDFPrefixManager.shortenURI(node.getTermDatatype().getValue());
            selDataType.setSelectedItem(dataType);
        }
        panel.add(lblDatatype);
        panel.add(selDataType);

        getContentPane().add(panel, BorderLayout.CENTER);
    }
}
