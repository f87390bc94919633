/*
 * Builds the identifier preferences page, which has a masked four-character prefix field and three
 * checkboxes: quoted identifiers on SQL Server, quoted identifiers on Sybase, and Oracle 128-byte
 * identifiers. The constructor lays out the widgets once and registers the page's help topic. When
 * the page is entered, onEntry gets a MigrationConfig from the context's property storage and
 * copies its stored values into the widgets. When the page is left, onExit gets a MigrationConfig
 * from the same storage and writes the widget state back through the matching setters. Between
 * those two calls the widgets alone hold the edited values.
 */
package oracle.dbtools.migration.workbench.core.preferences;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.text.ParseException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.text.MaskFormatter;

import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.ide.help.HelpSystem;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;

public class IdentitiferPreferencesPanel extends DefaultTraversablePanel {

    public static final String TITLE = MigrationAddinArb.getString("IDENTIFIER_PREFERENCES_TITLE"); 

    private static final long serialVersionUID = 4843227636357117486L;

    private JFormattedTextField m_prefixText;

    private JLabel m_prefixTextLabel;
    
    private JCheckBox m_isQuotedIdentifierOnSQLServer;
    
    private JCheckBox m_isQuotedIdentifierOnSybase;
    
    private JCheckBox m_isOracle128ByteIdentifier;

    public IdentitiferPreferencesPanel() {
        super();
        initComponents();
        HelpSystem.getHelpSystem().registerTopic(this, "f1_identprefgeneration_html");
    }

    private void initComponents() {
        // add components;
        setLayout(new BorderLayout());

        MaskFormatter formatter = null;
        try {
            // In a MaskFormatter each asterisk accepts any character, so this mask limits the
            // prefix to exactly four characters of any kind.
            formatter = new MaskFormatter("****");
            m_prefixText = new JFormattedTextField(formatter);
        } catch (ParseException e) {
            /* this should never occur. test the code when changing the mask */
        }
        m_prefixText.setColumns(4);
        m_prefixText.setSize(4, 2);
        m_prefixText.setAlignmentY(2.0F);
        m_prefixText.setHorizontalAlignment(SwingConstants.LEFT);
        m_prefixText.setColumns(4);
        // The field starts empty and onEntry then fills in the stored prefix.
        m_prefixText.setText(""); //$NON-NLS-1$

        m_prefixTextLabel = new JLabel();
        m_prefixTextLabel.setToolTipText(MigrationAddinArb.getString("GEN_TIP_PREPEND_IDENTIFIER")); 
        m_prefixTextLabel.setLabelFor(m_prefixText);
        ResourceUtils.resLabel(m_prefixTextLabel, m_prefixText, MigrationAddinArb.getString("GEN_PREPEND_IDENTIFIER")); 
        
        m_isQuotedIdentifierOnSQLServer = new JCheckBox();
        ResourceUtils.resButton(m_isQuotedIdentifierOnSQLServer, Messages.getString("IdentitiferPreferencesPanel.SQLServer")); 
        m_isQuotedIdentifierOnSQLServer.setAlignmentY(2.0F);
        m_isQuotedIdentifierOnSQLServer.setHorizontalAlignment(SwingConstants.LEFT);

        m_isQuotedIdentifierOnSybase = new JCheckBox();
        ResourceUtils.resButton(m_isQuotedIdentifierOnSybase, Messages.getString("IdentitiferPreferencesPanel.Sybase")); //$NON-NLS-1$
        
        m_isOracle128ByteIdentifier = new JCheckBox();
        ResourceUtils.resButton(m_isOracle128ByteIdentifier, Messages.getString("IdentitiferPreferencesPanel.Oracle128ByteIdentifier")); //$NON-NLS-1$
        
        // Each setting sits in its own left-aligned FlowLayout row, and the four rows are stacked
        // vertically in a Box. The Box goes in the NORTH region of the BorderLayout, so it keeps
        // its preferred height instead of stretching to fill the page.
        final Box box = new Box(BoxLayout.Y_AXIS);
        final JPanel jPanel1 = new JPanel();
        final JPanel jPanel2 = new JPanel();
        final JPanel jPanel3 = new JPanel();
        final JPanel jPanel4 = new JPanel();
        jPanel1.setLayout(new FlowLayout(FlowLayout.LEFT));
        jPanel2.setLayout(new FlowLayout(FlowLayout.LEFT));
        jPanel3.setLayout(new FlowLayout(FlowLayout.LEFT));
        jPanel4.setLayout(new FlowLayout(FlowLayout.LEFT));
        jPanel1.add(m_prefixTextLabel);
        jPanel1.add(m_prefixText);
        jPanel2.add(m_isQuotedIdentifierOnSQLServer);
        jPanel3.add(m_isQuotedIdentifierOnSybase);
        jPanel4.add(m_isOracle128ByteIdentifier);

        box.add(jPanel1);
        box.add(jPanel2);
        box.add(jPanel3);
        box.add(jPanel4);

        add(box, BorderLayout.NORTH);
    }

    @Override
    public void onEntry(final TraversableContext tc) {
        // load values;
        final MigrationConfig config = MigrationConfig.getInstance(tc.getPropertyStorage());
        super.onEntry(tc);
        load(config);
    }

    /**
     * Each MigrationConfig getter here feeds one widget, and onExit writes the same four values
     * back through the matching setters. A new setting therefore needs an entry in both methods.
     */
    private void load(MigrationConfig config) {
        m_prefixText.setText(config.getNamePrefix());
        m_isQuotedIdentifierOnSQLServer.setSelected(config.isQuotedIdentifierOnSQLServer());
        m_isQuotedIdentifierOnSybase.setSelected(config.isQuotedIdentifierOnSybase());
        m_isOracle128ByteIdentifier.setSelected(config.isOracle128ByteIdentifier());
    }

    @Override
    public void onExit(final TraversableContext tc) throws TraversalException {
        final MigrationConfig config = MigrationConfig.getInstance(tc.getPropertyStorage());
        // The values are written only after super.onExit returns, so if it throws
        // TraversalException none of the edits reach the config.
        super.onExit(tc);
        // Trimming removes the placeholder spaces the mask leaves in unfilled positions, so a
        // typed "ab" that reads back as "ab  " is stored as "ab". The length check then keeps only
        // the first four characters of anything longer.
        String bs = m_prefixText.getText().trim();
        if (bs.length() > 4) {
            bs = bs.substring(0, 4);
        }
        config.setNamePrefix(bs);
        config.setisQuotedIdentifierOnSQLServer(m_isQuotedIdentifierOnSQLServer.isSelected());
        config.setisQuotedIdentifierOnSybase(m_isQuotedIdentifierOnSybase.isSelected());
        config.setisOracle128ByteIdentifier(m_isOracle128ByteIdentifier.isSelected());
    }
}
