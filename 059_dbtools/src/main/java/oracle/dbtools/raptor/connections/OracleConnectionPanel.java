package oracle.dbtools.raptor.connections;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ide.extension.ElementName;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.dbtools.raptor.explorer.dt.dialog.ConnectionDialogArb;
import oracle.ide.ExtensionRegistry;
import oracle.ide.extension.HashStructureHook;
import oracle.javatools.data.HashStructure;

/**
 * The Oracle connection's details in the connection dialog: its connection type, and that type's
 * page. The dialog's own page (the connection's JDBC URL, {@link OracleConnectionType#ADVANCED})
 * comes first; each other page is an {@link OracleConnectionTypePanel} whose class an extension
 * names in the hook {@link #HOOK} (element {@code panel}).
 */
public class OracleConnectionPanel extends JPanel {
    private static final long serialVersionUID = 1L;
    public static final ElementName HOOK = new ElementName("http://xmlns.oracle.com/sqldeveloper/sqldev-connections", "oracle-connection-type-hook");

    private final JComboBox<OracleConnectionType> m_types = new JComboBox<OracleConnectionType>();
    private final CardLayout m_cards = new CardLayout();
    private final JPanel m_pages = new JPanel(m_cards);
    private final List<OracleConnectionTypePanel> m_panels = new ArrayList<OracleConnectionTypePanel>();

    /** The details with the dialog's own page first, then the extensions' pages. */
    public OracleConnectionPanel(Component ownPage) {
        super(new BorderLayout());
        m_types.addItem(OracleConnectionType.ADVANCED);
        m_pages.add(ownPage, OracleConnectionType.ADVANCED.name());
        HashStructure hs = ((HashStructureHook) ExtensionRegistry.getExtensionRegistry().getHook(HOOK)).getHashStructure();
        List<HashStructure> named = hs.getAsList("panel"); //$NON-NLS-1$
        for (int i = 0; named != null && i < named.size(); i++) {
            String cls = named.get(i).getString("#text"); //$NON-NLS-1$
            try {
                OracleConnectionTypePanel panel = (OracleConnectionTypePanel) Class.forName(cls).getDeclaredConstructor().newInstance();
                panel.setOwner(this);
                m_pages.add(panel.getPanel(), panel.getConnectionType().name());
                panel.setDefaultPrompts();
                m_panels.add(panel);
                m_types.addItem(panel.getConnectionType());
            } catch (ReflectiveOperationException | RuntimeException e) {
                Logger.getLogger(OracleConnectionPanel.class.getName()).log(Level.WARNING, cls + ": " + e, e);
            }
        }
        m_types.addActionListener(e -> m_cards.show(m_pages, ((OracleConnectionType) m_types.getSelectedItem()).name()));
        JPanel type = new JPanel(new FlowLayout(FlowLayout.LEADING));
        type.add(new JLabel(ConnectionDialogArb.getString("CONNECTION_TYPE"))); //$NON-NLS-1$
        type.add(m_types);
        add(type, BorderLayout.NORTH);
        add(m_pages, BorderLayout.CENTER);
    }

    /** The selected type's page, or null when the dialog's own page is selected. */
    public OracleConnectionTypePanel getTypePanel() {
        for (OracleConnectionTypePanel panel : m_panels) {
            if (panel.getConnectionType() == m_types.getSelectedItem()) {
                return panel;
            }
        }
        return null;
    }

    /**
     * Writes the selected type's properties (a type's page connects with the thin driver);
     * false, with nothing written, when the dialog's own page is selected.
     */
    public boolean generateProperties(Properties props) {
        OracleConnectionTypePanel panel = getTypePanel();
        if (panel == null) {
            return false;
        }
        props.setProperty("oraDriverType", "thin"); //$NON-NLS-1$ //$NON-NLS-2$
        panel.generateProperties(props);
        return true;
    }
}
