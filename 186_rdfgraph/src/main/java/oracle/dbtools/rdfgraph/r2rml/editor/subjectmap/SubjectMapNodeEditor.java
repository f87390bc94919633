/*
 * Swing panel that edits one R2RML subject map node in place, taking the triples map that owns it
 * and a database connection for column lookup. initUI builds three controls: a text area for the
 * value, a combo choosing column, template or constant, and a combo for the term type. It also
 * fills the text area's right-click popup with column names from the triples map's source; picking
 * one inserts a placeholder at the caret. The Save button rebuilds the node's value and termType
 * child edges from the current controls, then writes the normalized value back into the text area.
 */
package oracle.dbtools.rdfgraph.r2rml.editor.subjectmap;

import java.awt.GridBagLayout;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.rdfgraph.RdfgraphArb;
import oracle.dbtools.rdfgraph.r2rml.R2RMLArb;
import oracle.dbtools.rdfgraph.r2rml.editor.ColumnHelperUtils;
import oracle.dbtools.rdfgraph.r2rml.language.ColumnNameNode;
import oracle.dbtools.rdfgraph.r2rml.language.R2RMLNode;
import oracle.dbtools.rdfgraph.r2rml.language.R2RMLStringNode;
import oracle.dbtools.rdfgraph.r2rml.language.SubjectMapNode;
import oracle.dbtools.rdfgraph.r2rml.language.SubjectTemplateNode;
import oracle.dbtools.rdfgraph.r2rml.language.TermTypeNode;
import oracle.dbtools.rdfgraph.r2rml.language.TriplesMapNode;
import oracle.dbtools.rdfgraph.utils.RDFPrefixManager;
import oracle.dbtools.rdfgraph.utils.RDFStringUtils;
import oracle.dbtools.util.Logger;
import oracle.javatools.icons.OracleIcons;

public class SubjectMapNodeEditor extends JPanel implements LayoutControl {

	/**
	 * The triples map whose logical source supplies the column names offered in the popup.
	 */
	TriplesMapNode      tmap;
	/**
	 * The subject map being edited; Save changes its child edges directly rather than returning a
	 * copy.
	 */
	SubjectMapNode      node;
	Connection          connection;
	JTextArea           txtTemplate;
	JComboBox           slType;
	JComboBox           selTermType;

    JButton     btnSave;
    
	private static final String SUBJECT_IRI_TITLE = R2RMLArb.getString("SUBJECT_MAP");
	private static final int    VALUE_COLS_WIDTH = 50;
	
	/**
	 * All controls are built and placed during construction, so the panel is complete once this
	 * returns.
	 */
	public SubjectMapNodeEditor(TriplesMapNode tmap, SubjectMapNode node, Connection connection) {
		super();
		this.node = node;
		this.tmap = tmap;
		this.connection = connection;
        this.setBorder(BorderFactory.createTitledBorder(R2RMLArb.getString("SubjectMapNodeEditor.TERM_MAP")));
		this.setLayout(new GridBagLayout());
        initUI();
	}
	
	private void initUI() {
        JLabel lblExpression = new JLabel(R2RMLArb.getString("SubjectMappingEditor.VALUE_"));
        
        // The text area starts with the node's current simple value, so opening the editor and
        // saving without edits keeps that value, apart from quoting.
        txtTemplate = new JTextArea(node.getSimpleValue().toString());
        lblExpression.setLabelFor(txtTemplate);
        
        txtTemplate.setColumns(VALUE_COLS_WIDTH);
       
        
        
        JPopupMenu insert_col = new JPopupMenu();
        txtTemplate.add(insert_col);
        txtTemplate.setComponentPopupMenu(insert_col);
        
        // let the tab key move focus instead of inserting a tab
        txtTemplate.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
        txtTemplate.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);

        
       
        // Inserts the chosen column as {\"NAME\"} at the caret, with the quotes backslash-escaped,
        // so picking EMPNO adds {\"EMPNO\"} without replacing any selection.
        ActionListener populate = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                JMenuItem item = (JMenuItem) actionEvent.getSource();
                Integer pos = txtTemplate.getCaretPosition();
                try{
                    txtTemplate.getDocument().insertString(pos, "{\\\"" + item.getText() + "\\\"}", null);
                }catch (BadLocationException ble){
                    Logger.warn(getClass(), ble);
                }
            }
        };
        
        // With an empty source the column popup stays empty; the rest of the panel is still built.
        String source = tmap.getCleanSource();
        String table = "";
        String schema = "";
        // Only one or two dot-separated parts set the table name; three or more leave it empty, so
        // the column lookup below finds nothing. For "HR.EMP" the table becomes "EMP" and the
        // schema "HR".
        switch((source.split("\\.").length)) {
            case 1:
                table = source.split("\\.")[0];
                break;
            case 2:
                schema = source.split("\\.")[0];
                table =  source.split("\\.")[1];
                break;
        }
        // For a query source, the SQL is read from the logicalTable/sqlQuery path, then unescaped
        // and stripped of wrapping quotes before being handed to the column lookup. The casts
        // expect that path to exist as a string node.
        if (!source.isEmpty() && tmap.getSourceType().equalsIgnoreCase(RdfgraphArb.getString("QUERY"))) {
        	R2RMLStringNode sql;
            sql = (R2RMLStringNode) tmap.getFirstChildByPredicate("<http://www.w3.org/ns/r2rml#logicalTable>").
                getFirstChildByPredicate("<http://www.w3.org/ns/r2rml#sqlQuery>");
            String value = RDFStringUtils.removeWrappingQuotes(RDFStringUtils.unescapeJavaString(sql.getValue()));
            List<String> columns = ColumnHelperUtils.getColumnsFromQuery(connection, value);
            for (String column : columns) {
                insert_col.add(column).addActionListener(populate);
            }
        } else if (!source.isEmpty()) {
            // Looks the columns up by table name in the schema named in the source, or in the
            // current schema when the source names none.
            String column_query = "SELECT COLUMN_NAME from ALL_TAB_COLUMNS where TABLE_NAME = :TABLE_NAME ";
            // Without a schema part, the owner comes from the session's current schema. A named
            // schema is passed as a bind, like the table name, rather than joined into the SQL
            // text.
            if (schema.isEmpty()) {
                column_query += "and OWNER = SYS_CONTEXT('USERENV', 'CURRENT_SCHEMA') ";
            } else {
                column_query += "and OWNER = :OWNER ";
            }
	        DBUtil dbUtil = DBUtil.getInstance(connection);
	        Map<String, Object> binds = new HashMap<String, Object>();
	        binds.put("TABLE_NAME", table);
	        if (!schema.isEmpty()) {
	            binds.put("OWNER", schema);
	        }
	        // The double cast only changes the declared element type of the returned list so each
	        // row can be read as a map keyed by column name.
	        List<Map> rs = (List<Map>) (List) dbUtil.executeReturnList(column_query, binds);
	        for (Map r : rs) {
	        	insert_col.add((String)r.get("COLUMN_NAME")).addActionListener(populate);
	        }
        }
        btnSave = new JButton(RdfgraphArb.getString("SAVE"), OracleIcons.getIcon("filesave.png"));
        
        // The lambda reads slType and selTermType, which are assigned later in initUI; that works
        // because it runs only on a click, after construction has finished.
        btnSave.addActionListener((ActionEvent ae) -> {
            String term = txtTemplate.getText().trim();

            // All three value edges are removed before one is added back, so the node ends up with
            // at most one of template, constant or column.
            node.removeChildEdge("<http://www.w3.org/ns/r2rml#template>");
            node.removeChildEdge("<http://www.w3.org/ns/r2rml#constant>");
            node.removeChildEdge("<http://www.w3.org/ns/r2rml#column>");
            String type=(String)slType.getSelectedItem();
            SubjectTemplateNode valueNode = null;
            if (type.equals(R2RMLArb.getString("TEMPLATE"))){
                // Templates and column names are wrapped in double quotes and constants in angle
                // brackets, so "ENAME" typed as a column is stored as "\"ENAME\"".
                term = enquoteTerm(term);
                valueNode = new SubjectTemplateNode(term);
                node.addChildEdge("<http://www.w3.org/ns/r2rml#template>",valueNode);
            }
            if (type.equals(R2RMLArb.getString("CONSTANT"))){
                term = bracketizeTerm(term);
                R2RMLNode  constNode = new R2RMLNode(term);
                node.addChildEdge("<http://www.w3.org/ns/r2rml#constant>",constNode);
            }
            if (type.equals(R2RMLArb.getString("COLUMN"))){
                term = enquoteTerm(term);
                ColumnNameNode  colNode = new ColumnNameNode(term);
                node.addChildEdge("<http://www.w3.org/ns/r2rml#column>",colNode);
            }
            String termType=(String)selTermType.getSelectedItem();
            // Any earlier termType edge is removed first; the default entry adds none back.
            node.removeChildEdge("<http://www.w3.org/ns/r2rml#termType>");
            if (!termType.equals(R2RMLArb.getString("SubjectMappingEditor.DEFAULT"))){
                // The shortened name shown in the combo is expanded back to a full IRI before it
                // is stored.
                TermTypeNode termNode = new TermTypeNode(RDFPrefixManager.expandURI(termType));
                node.addChildEdge("<http://www.w3.org/ns/r2rml#termType>", termNode);
            }
            // The normalized term is shown again, so the user sees the quotes or brackets that
            // were added.
            txtTemplate.setText(term);
        });
        
        // The verifier only checks the field when focus tries to leave it, not when Save is
        // clicked.
        txtTemplate.setInputVerifier(new TemplateInputVerifier());
        
        JLabel maplabel = new JLabel(R2RMLArb.getString("SubjectMappingEditor.MAPPING_TYPE_"));
        
        String[] entries = {R2RMLArb.getString("COLUMN"),R2RMLArb.getString("TEMPLATE"), R2RMLArb.getString("CONSTANT")};
        slType = new JComboBox(entries);
        maplabel.setLabelFor(slType);
        // The selection follows the node's current mapping type; the entries hold localized
        // labels, and Save compares against the same labels.
        slType.setSelectedItem(node.getMappingType());
        JLabel typelabel = new JLabel(R2RMLArb.getString("SubjectMappingEditor.TERM_TYPE_"));
        String[] terms = {R2RMLArb.getString("SubjectMappingEditor.DEFAULT"),RDFPrefixManager.shortenURI("<http://www.w3.org/ns/r2rml#IRI>"),RDFPrefixManager.shortenURI("<http://www.w3.org/ns/r2rml#BlankNode>")};
        selTermType = new JComboBox(terms);
        typelabel.setLabelFor(selTermType);
        if (node.getTermType() != null) {
            // A stored term type is shortened the same way as the combo entries so that it can
            // match one of them.
            selTermType.setSelectedItem(RDFPrefixManager.shortenURI(node.getTermType().getValue()));
        }
        
        //Add components, main panel has non-border layout
        add(lblExpression, GBC.gbc(0, 0, 1, 1, GBC.Inset.FIRST_LINE_START_COMP));
        // Row 0 holds the value label, the text area and Save; row 1 holds a nested panel with
        // both combos.
        add(txtTemplate, GBC.gbc(1, 0, 1, 1, GBC.Inset.FIRST_LINE_LABEL2CONTROL_COMP));
        add(btnSave, GBC.gbc(2, 0, 1, 1, GBC.Inset.FIRST_LINE_CONTROL2BUTTON_COMP));
        
        //Add components
        JPanel p = GBC.createPanel();
        p.add(maplabel, GBC.gbc(0, 1, 1, 1, GBC.Inset.LINE_START_COMP));
        p.add(slType, GBC.gbc(1, 1, 1, 1, GBC.Inset.LINE_LABEL2CONTROL_COMP));
        p.add(typelabel, GBC.gbc(2, 1, 1, 1, GBC.Inset.LINE_CONTROL2CONTROL_COMP));
        p.add(selTermType, GBC.gbc(3, 1, 1, 1, GBC.Inset.LINE_LABEL2CONTROL_COMP));
        add(p, GBC.gbc(0, 1, 0, 0, GBC.Inset.NONE));
    }
	
    /**
     * Blocks focus from leaving the text area while it is empty or only whitespace.
     */
    public class TemplateInputVerifier extends InputVerifier {
        /**
         * Checks whether the JComponent's text area contains a valid value.
         * The input is valid iff its text is not blank
         * @param input component to be verified for input
         * @return whether the input of component is valid
         */
        @Override
        public boolean verify(JComponent input) {
            JTextArea tc = (JTextArea) input;
            if (tc.getText().trim().isEmpty()){
                return false;
            }
            return true;
        }
    }
    
    /**
     * The term must be non-empty, because charAt(0) throws on an empty string. Each end gets a
     * quote only if it lacks one, so abc becomes "abc" and "abc stays "abc", gaining only the
     * closing quote.
     */
    public String enquoteTerm(String term) {
        if (term.charAt(0)!='\"'){
             term='\"' + term;
        }
        if (term.charAt(term.length()-1)!='\"'){
             term=term+'\"';
        }
        return term;
    }
    
    private String bracketizeTerm(String term) {
        String bterm=term.trim();
        if (bterm.charAt(0)!='<'){
             bterm='<' + bterm;
        }
        if (bterm.charAt(bterm.length()-1)!='>'){
             bterm=bterm+'>';
        }
        return bterm;
    }
}
