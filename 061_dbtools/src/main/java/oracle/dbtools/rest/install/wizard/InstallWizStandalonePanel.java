/*
 * Builds a wizard page that asks whether the REST service runs in standalone mode and, if so, for
 * its HTTP port and an APEX static images directory. onEntry loads earlier choices from the
 * INSTALL_KEY_PARAMS map inside the context's ORDS_PARAMS map. On forward moves only, onExit
 * validates the fields and writes them back to that same map. The checkbox listener and onEntry
 * both call enableDisableOptions, so the port and APEX fields follow the checkbox.
 * getExitTransition switches on the install type that onExit stored and picks the users page only
 * for a standalone install that needs configuration.
 */
package oracle.dbtools.rest.install.wizard;

import static oracle.dbtools.raptor.ui.LayoutControl.GBC.*;
import static oracle.ide.util.ResourceUtils.resButton;
import static oracle.ide.util.ResourceUtils.resLabel;

import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.install.RestInstallConstants;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

public class InstallWizStandalonePanel extends DefaultTraversablePanel {
    /**
     * onEntry uses this when the saved parameters hold no port, so a first visit shows 8080.
     */
    private static final String DEFAULT_HTTP_PORT = "8080";

    /**
     * The other sub-panels are locals, but this one is kept as a field so enableDisableOptions can
     * toggle the titled APEX section.
     */
    private JPanel m_titledApexPanel;
    private JTextPane m_apexDescrip = new JTextPane();
    private JTextField m_httpPort = new JTextField();
    private JTextField m_apexImagesDir = new JTextField();
    private JCheckBox m_runStandalone = new JCheckBox();
    /**
     * onExit reads this from ORDS_PARAMS under config.status on a forward exit, and
     * getExitTransition switches on it.
     */
    private RestInstallConstants.InstallType m_installType;


    public InstallWizStandalonePanel() {
        buildPanel();
    }

    private void buildPanel() {

        setLayout(new GridBagLayout());

        // The item listener is only added at the end of buildPanel, so checking the box here fires
        // no event.
        m_runStandalone.setSelected(true);

        JLabel httpPortLabel = new JLabel();
        JLabel apexImagesDirLabel = new JLabel();
        resButton(m_runStandalone, RestArb.getString("WIZ_RUN_STANDALONE"));
        resLabel(httpPortLabel, m_httpPort, RestArb.getString("HTTP_PORT"));
        resLabel(apexImagesDirLabel, m_apexImagesDir, RestArb.getString("WIZ_APEX_IMAGE_DIR"));

        JTextPane standaloneDescrip = new JTextPane();
        standaloneDescrip.setText(RestArb.getString("WIZ_STANDALONE_DESCRIP"));
        standaloneDescrip.setEditable(false);
        standaloneDescrip.setOpaque(false);
        standaloneDescrip.setRequestFocusEnabled(false);
        standaloneDescrip.setFocusable(false);


        // Holds the GridBag row within each sub-panel and is reset to 0 before the next panel is
        // built.
        int y = 0;

        JPanel standaloneOptions = createPanel();
        standaloneOptions.add(standaloneDescrip, gbc(0, y, 2, 1, Inset.FIRST_LINE_START_COMP, Fill.X, Spring.X));
        standaloneOptions.add(m_runStandalone, gbc(0, ++y, 1, 1, Inset.SECTION_LINE_START_COMP, Fill.NONE));
        addVSpring(standaloneOptions, ++y);

        JPanel standaloneSection = createTitledSubPanel(RestArb.getString("WIZ_TITLE_STANDALONE"), standaloneOptions);

        y = 0;
        JPanel portPanel = createPanel();
        portPanel.add(httpPortLabel, gbc(0, y, 1, 1, Inset.LINE_LABEL2CONTROL_COMP));
        portPanel.add(m_httpPort, gbc(1, y, 1, 1, Inset.LINE_LABEL2CONTROL_COMP, Fill.X, Spring.X));
        // Places the spring in row 2, below the single port row at row 0.
        addVSpring(portPanel, 2);


        m_apexDescrip.setText(RestArb.getString("WIZ_APEX_IMAGES_DESCRIP"));
        m_apexDescrip.setEditable(false);
        m_apexDescrip.setOpaque(false);
        m_apexDescrip.setRequestFocusEnabled(false);
        m_apexDescrip.setFocusable(false);

        y = 0;
        JPanel apexPanel = createPanel();
        apexPanel.add(m_apexDescrip, gbc(0, y, 2, 1, Inset.FIRST_LINE_START_COMP, Fill.X, Spring.X));
        apexPanel.add(apexImagesDirLabel, gbc(0, ++y, 1, 1, Inset.SECTION_LINE_START_COMP));
        apexPanel.add(m_apexImagesDir, gbc(1, y, 1, 1, Inset.SECTION_LINE_LABEL2CONTROL_COMP, Fill.X, Spring.X));

        m_titledApexPanel = createTitledSubPanel(RestArb.getString("APEX"), apexPanel);

        y = 0;
        add(standaloneSection, gbc(0, y, 1, 1, Inset.FIRST_LINE_START_COMP, Fill.X, Spring.X));
        add(portPanel, gbc(0, ++y, 1, 1, Inset.SECTION_LINE_START_COMP, Fill.X, Spring.X));
        add(m_titledApexPanel, gbc(0, ++y, 1, 1, Inset.SECTION_LINE_START_COMP, Fill.X, Spring.X));
        // A vertical spring in the last row pushes the three sections to the top of the page.
        addVSpring(this, ++y);

        // An item event fires only when the checkbox state actually changes.
        m_runStandalone.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent ev) {
                enableDisableOptions(m_runStandalone.isSelected());
            }
        });

    }

    /**
     * Toggles the port field and all the APEX controls together, but never the checkbox itself, so
     * the user can always turn them back on.
     */
    private void enableDisableOptions(boolean selected) {
        m_httpPort.setEnabled(selected);
        m_titledApexPanel.setEnabled(selected);
        m_apexDescrip.setEnabled(selected);
        m_apexImagesDir.setEnabled(selected);
    }

    /**
     * Rejects a port that is empty or only whitespace with a localized message. The range or
     * format is not checked, so values such as 0 or abc pass.
     */
    private void validateValues() throws TraversalException {

        if (m_httpPort.getText() == null || m_httpPort.getText().trim().length() == 0) {
            throw new TraversalException(RestArb.getString("ERROR_MISSING_HTTP_PORT"));
        }
    }

    @Override
    public void onEntry(TraversableContext context) {
        context.getWizardCallbacks().wizardEnableButtons(true, true, false);

        Map<String, Object> ordsParams = (Map<String, Object>) context.get("ORDS_PARAMS");
        if (ordsParams != null && ordsParams.containsKey("INSTALL_KEY_PARAMS")) {
            Map<String, String> installKeyParams = (Map<String, String>) ordsParams.get("INSTALL_KEY_PARAMS");
            if (installKeyParams != null) {
                // parseBoolean yields false for a missing key or for any text other than true
                // (ignoring case), so an absent standalone.mode unchecks the box.
                boolean standalone = Boolean.parseBoolean(installKeyParams.get("standalone.mode"));
                m_runStandalone.setSelected(standalone);

                // A stored port wins over the default. The images field, by contrast, keeps its
                // current text when no value is stored.
                m_httpPort.setText(installKeyParams.get("standalone.http.port") != null ? installKeyParams
                        .get("standalone.http.port") : DEFAULT_HTTP_PORT);
                if (installKeyParams.get("standalone.static.images") != null) {
                    m_apexImagesDir.setText(installKeyParams.get("standalone.static.images"));
                }
                // Called directly because setSelected to the value the box already has raises no
                // item event, so the listener would not run.
                enableDisableOptions(standalone);
            }
        }
    }

    @Override
    public void onExit(TraversableContext context) throws TraversalException {

        // direction 1 is forward traversal
        if (context.getDirection() == TraversableContext.FORWARD_TRAVERSAL) {

            Map<String, Object> ordsParams = (Map<String, Object>) context.get("ORDS_PARAMS");
            m_installType = (RestInstallConstants.InstallType) ordsParams.get("config.status");
            Map<String, String> installKeyParams = (Map<String, String>) ordsParams.get("INSTALL_KEY_PARAMS");

            if (m_runStandalone.isSelected()) {
                validateValues();

                if (m_httpPort.getText() != null && m_httpPort.getText().trim().length() > 0) {
                    // Values are stored untrimmed, and a blank images field leaves any earlier map
                    // entry in place.
                    installKeyParams.put("standalone.http.port", m_httpPort.getText());
                }
                if (m_apexImagesDir.getText() != null && m_apexImagesDir.getText().trim().length() > 0) {
                    installKeyParams.put("standalone.static.images", m_apexImagesDir.getText());
                }
            }
            // Written on every forward exit, even when the box is unchecked, while the port and
            // images entries keep their previous values.
            installKeyParams.put("standalone.mode", Boolean.toString(m_runStandalone.isSelected()));

        }

    }

    @Override
    public Object getExitTransition() {
        // For example, a checked box with REQUIRES_CONFIG goes to the ORDS users step. MIGRATE_V2,
        // MIGRATE_V1, VERIFY_SCHEMA, any other type or an unchecked box all lead to Finish.
        if (m_runStandalone.isSelected()) {
            switch (m_installType) {
                case REQUIRES_CONFIG:
                    return "Transition.ORDSUsers";
                case MIGRATE_V2:
                    return "Transition.Finish";
                case MIGRATE_V1:
                    return "Transition.Finish";
                case VERIFY_SCHEMA:
                    return "Transition.Finish";
                default:
                    break;
            }
        }
        return "Transition.Finish";
    }
}
