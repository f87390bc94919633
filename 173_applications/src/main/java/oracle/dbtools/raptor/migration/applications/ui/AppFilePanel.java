package oracle.dbtools.raptor.migration.applications.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.net.MalformedURLException;
import java.util.HashSet;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.dbtools.raptor.migration.applications.AppScanArb;
import oracle.dbtools.raptor.migration.applications.rules.Rules;
import oracle.dbtools.raptor.migration.applications.rules.RulesRegistry;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;

/**
 * The application scan wizard's file page: the database the application's SQL was written for,
 * the application's directory, the rules (the loaded ones, or a directory of custom rule files),
 * the file names to ignore, and what the scan does with what it finds (scan only, replace in
 * place, or replace in copies under an output directory). It puts them in the context under the
 * names the summary and OnlineScannerDetails read: DATABASE_TYPE, INPUT_DIR, RULESDIR,
 * IGNORE_LIST, STATE (SCAN_ONLY, INPLACE or OUTPUT), INPLACE and OUTPUT_DIR.
 */
public class AppFilePanel extends DefaultTraversablePanel {
    private static final long serialVersionUID = 1L;
    /** The custom rules' directories read in this session: each is read once. */
    private static final Set<String> s_rulesDirs = new HashSet<String>();

    private final JComboBox<String> m_type = new JComboBox<String>();
    private final JTextField m_dir = new JTextField();
    private final JCheckBox m_customRules = new JCheckBox();
    private final JTextField m_rulesDir = new JTextField();
    private final JTextField m_ignore = new JTextField();
    private final JRadioButton m_scanOnly = new JRadioButton();
    private final JRadioButton m_inPlace = new JRadioButton();
    private final JRadioButton m_output = new JRadioButton();
    private final JTextField m_outputDir = new JTextField();

    public AppFilePanel() {
        setLayout(new GridBagLayout());
        m_type.setEditable(true);
        JLabel type = new JLabel();
        ResourceUtils.resLabel(type, m_type, AppScanArb.getString(AppScanArb.APPSCAN_DATABASE_TYPE));
        JLabel dir = new JLabel();
        ResourceUtils.resLabel(dir, m_dir, AppScanArb.getString(AppScanArb.APPSCAN_APP_DIR));
        ResourceUtils.resButton(m_customRules, AppScanArb.getString(AppScanArb.APPSCAN_USE_CUSTOM_RULES));
        JLabel rules = new JLabel();
        ResourceUtils.resLabel(rules, m_rulesDir, AppScanArb.getString(AppScanArb.APPSCAN_RULES_DIR));
        JLabel ignore = new JLabel();
        ResourceUtils.resLabel(ignore, m_ignore, AppScanArb.getString(AppScanArb.APPSCAN_IGNORE));
        ResourceUtils.resButton(m_scanOnly, AppScanArb.getString(AppScanArb.SCAN_APP));
        ResourceUtils.resButton(m_inPlace, AppScanArb.getString(AppScanArb.APPSCAN_INPLACE));
        ResourceUtils.resButton(m_output, AppScanArb.getString(AppScanArb.APPSCAN_OUTPUT_DIR));
        ButtonGroup actions = new ButtonGroup();
        actions.add(m_scanOnly);
        actions.add(m_inPlace);
        actions.add(m_output);
        m_scanOnly.setSelected(true);
        m_customRules.addActionListener(e -> m_rulesDir.setEnabled(m_customRules.isSelected()));
        m_rulesDir.setEnabled(false);

        int row = 0;
        add(new MultiLineLabel(AppScanArb.getString(AppScanArb.APPSCAN_FILEPANEL_LABEL)), constraints(0, row++, 3, 1));
        add(type, constraints(0, row, 1, 0));
        add(m_type, constraints(1, row++, 2, 1));
        add(dir, constraints(0, row, 1, 0));
        add(m_dir, constraints(1, row, 1, 1));
        add(browse(m_dir), constraints(2, row++, 1, 0));
        add(m_customRules, constraints(0, row++, 3, 0));
        add(rules, constraints(0, row, 1, 0));
        add(m_rulesDir, constraints(1, row, 1, 1));
        add(browse(m_rulesDir), constraints(2, row++, 1, 0));
        add(ignore, constraints(0, row, 1, 0));
        add(m_ignore, constraints(1, row++, 2, 1));
        add(new JLabel(AppScanArb.getString(AppScanArb.APPSCAN_OUTPUT_ACTIONS)), constraints(0, row++, 3, 0));
        add(m_scanOnly, constraints(0, row++, 3, 0));
        add(m_inPlace, constraints(0, row++, 3, 0));
        add(m_output, constraints(0, row, 1, 0));
        add(m_outputDir, constraints(1, row, 1, 1));
        add(browse(m_outputDir), constraints(2, row++, 1, 0));
        GridBagConstraints rest = constraints(0, row, 3, 1);
        rest.weighty = 1;
        add(new JLabel(), rest);
    }

    private static GridBagConstraints constraints(int x, int y, int width, double weightx) {
        return new GridBagConstraints(x, y, width, 1, weightx, 0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0);
    }

    /** A button choosing a directory into the field. */
    private JButton browse(final JTextField field) {
        JButton button = new JButton();
        ResourceUtils.resButton(button, AppScanArb.getString(AppScanArb.APPSCAN_BUTTON_BROWSE));
        button.addActionListener(e -> {
            JFileChooser chooser = new JFileChooser(field.getText());
            chooser.setDialogTitle(AppScanArb.getString(AppScanArb.BROWSE_DIRECTORY));
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                field.setText(chooser.getSelectedFile().getPath());
            }
        });
        return button;
    }

    public void onEntry(TraversableContext context) {
        // the database types of the rules loaded (the built-in and registered rules, read once a
        // session, as the scan reads them first); another is typed in
        RulesRegistry.getInstance().loadXML();
        if (m_type.getItemCount() == 0) {
            for (String type : Rules.getInstance().getDBTypes()) {
                m_type.addItem(type);
            }
        }
        context.getWizardCallbacks().wizardEnableButtons(true, true, false);
    }

    public void onExit(TraversableContext context) throws TraversalException {
        if (context.getDirection() != TraversableContext.FORWARD_TRAVERSAL) {
            return;
        }
        String type = m_type.getSelectedItem() == null ? "" : m_type.getSelectedItem().toString().trim();
        if (type.length() == 0) {
            throw new TraversalException(AppScanArb.getString("APPSCAN_NO_DATABASE_TYPE"));
        }
        directory(m_dir);
        context.put("DATABASE_TYPE", type);
        context.put("INPUT_DIR", m_dir.getText().trim());
        context.put("IGNORE_LIST", m_ignore.getText().trim());
        if (m_customRules.isSelected()) {
            directory(m_rulesDir);
            context.put("RULESDIR", m_rulesDir.getText().trim());
            // the rules were read before the page showed, so the scan's own load adds none: read the directory's
            if (s_rulesDirs.add(new File(m_rulesDir.getText().trim()).getAbsolutePath())) {
                try {
                    RulesRegistry.getInstance().loadXML(new File(m_rulesDir.getText().trim()).toURI().toURL());
                } catch (MalformedURLException e) {
                    throw new TraversalException(e.getMessage());
                }
            }
        } else {
            context.remove("RULESDIR");
        }
        context.remove("OUTPUT_DIR");
        if (m_scanOnly.isSelected()) {
            context.put("STATE", "SCAN_ONLY");
            context.remove("INPLACE");
        } else if (m_inPlace.isSelected()) {
            context.put("STATE", "INPLACE");
            context.put("INPLACE", "true");
        } else {
            if (m_outputDir.getText().trim().length() == 0) {
                throw new TraversalException(AppScanArb.getString("APPSCAN_NO_DIRECTORY"));
            }
            context.put("STATE", "OUTPUT");
            context.put("INPLACE", "false");
            context.put("OUTPUT_DIR", m_outputDir.getText().trim());
        }
    }

    /** The field names an existing directory, else the page is not left. */
    private static void directory(JTextField field) throws TraversalException {
        if (!new File(field.getText().trim()).isDirectory()) {
            throw new TraversalException(AppScanArb.getString("APPSCAN_NO_DIRECTORY"));
        }
    }
}
