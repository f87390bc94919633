/*
 * Runs a modal dialog that collects the index advisor's capture mode, capture level and optional
 * BI optimizer hints, and hands them to an IndexAdvisorProvider. launch builds the dialog around
 * an inner ConfigurationPanel. While initGUI builds the controls, it writes default values into
 * the provider right away, and its listeners keep the outer capture fields and the provider in
 * step with what the user changes. When Start confirms the dialog, launch copies the level, mode
 * and, if the checkbox is ticked, the hints to the provider again. The inner panel and the outer
 * class share _captureLevel and _captureMode.
 */
package oracle.dbtools.raptor.timesten.advisor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.dialogs.connection.ConnectionCapturePanels;
import oracle.ide.Ide;
import oracle.ide.help.HelpSystem;

public class IndexAdvisorConfiguration {
	private JEWTDialog theDialog;
	private final IndexAdvisorProvider theProvider;
	private int _captureLevel;
	private int _captureMode;

	public IndexAdvisorConfiguration(IndexAdvisorProvider provider) {
		this.theProvider = provider;
	}

	/**
	 * The order of this array matters: the panel compares the selected item with element 0 using
	 * equals and maps it to capture mode 0, while any other entry maps to 31.
	 */
	public final String[] _captureModes = { Messages.getString("IndexAdvisor.executeSQL"),
			Messages.getString("IndexAdvisor.prepareSQL") };

	/**
	 * Returns true only when the user confirms with Start. On Cancel the provider keeps the
	 * defaults that initGUI already wrote into it.
	 */
	public boolean launch() {
		theDialog = new JEWTDialog(Ide.getMainWindow(), Messages.getString("IndexAdvisor.indexAdvisorConfiguration"), 3);

		// One message string supplies both the button text, with its mnemonic marker stripped, and
		// the mnemonic key code.
		theDialog.setOKButtonText(StringUtils.stripMnemonic(Messages.getString("IndexAdvisor.start")));
		theDialog.setOKButtonMnemonic(StringUtils.getMnemonicKeyCode(Messages.getString("IndexAdvisor.start")));

		theDialog.setCancelButtonText(StringUtils.stripMnemonic(Messages.getString("TimesTen.common.cancelButton")));
		theDialog.setCancelButtonMnemonic(
				StringUtils.getMnemonicKeyCode(Messages.getString("TimesTen.common.cancelButton")));

		ConfigurationPanel panel = new ConfigurationPanel();
		HelpSystem.getHelpSystem().registerTopic(panel, "f1_ott_index_advisor_conn_capture_worksheet_html");
		theDialog.setContent(panel);
		theDialog.setPreferredSize(new Dimension(600, 400));
		// runDialog blocks until the dialog closes and returns true for the OK (Start) button.
		boolean runDialog = theDialog.runDialog();
		if (runDialog) {
			theProvider.setCaptureLevel(_captureLevel);
			theProvider.setCaptureMode(_captureMode);
			// Hints are sent only when the checkbox is ticked, so unticking it stops a stale
			// getHints result from being sent here.
			if (panel._olapOptimizerHints.isSelected()) {
				theProvider.setHints(panel._hintsUI.getHints());
			}
		}
		return runDialog;
	}

	private class ConfigurationPanel extends JPanel {
		private JComboBox _captureLevelMenu;
		private int _captureLevelIndex = 0;
		private JComboBox _captureModeMenu;
		private JCheckBox _olapOptimizerHints;
		private ConnectionCapturePanels.BIServerOptimizerHints _hintsUI;
		private JScrollPane _hintsUIPane;

		private ConfigurationPanel() {
			initGUI();
		}

		private void initGUI() {
			Insets insets15 = new Insets(10, 5, 0, 0);

			JPanel northPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			JPanel optionsPanel = new JPanel(new GridBagLayout());
			northPanel.add(optionsPanel);

			setLayout(new BorderLayout());
			add(northPanel, "North");

			GridBagConstraints cons = new GridBagConstraints();
			cons.gridx = 0;
			cons.gridy = 0;
			cons.fill = GridBagConstraints.NONE;
			cons.anchor = GridBagConstraints.LINE_START;

			JLabel captureModeLabel = new JLabel(Messages.getString("IndexAdvisor.captureMode"));
			this._captureModeMenu = new JComboBox(IndexAdvisorConfiguration.this._captureModes);
			// Index 1 (prepare) is the default, so the capture mode starts at 31.
			this._captureModeMenu.setSelectedIndex(1);
			optionsPanel.add(captureModeLabel, cons);
			cons.gridx = 1;
			optionsPanel.add(this._captureModeMenu, cons);
			this._captureModeMenu.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (IndexAdvisorConfiguration.ConfigurationPanel.this._captureModeMenu.getSelectedItem()
							.equals(IndexAdvisorConfiguration.this._captureModes[0]))
						IndexAdvisorConfiguration.this._captureMode = 0;
					else {
						IndexAdvisorConfiguration.this._captureMode = 31;
					}
				}
			});
			// The listener is added after setSelectedIndex, so it never sees that first selection.
			// This repeats the mapping so that _captureMode matches the default.
			if (this._captureModeMenu.getSelectedItem().equals(IndexAdvisorConfiguration.this._captureModes[0]))
				IndexAdvisorConfiguration.this._captureMode = 0;
			else {
				IndexAdvisorConfiguration.this._captureMode = 31;
			}
			// No control changes the capture level, so the provider always receives 0.
			_captureLevel = 0;

			// The provider gets the defaults at once, with the hints flag cleared. It therefore
			// holds consistent values even if the dialog is cancelled.
			theProvider.setCaptureLevel(_captureLevel);
			theProvider.setCaptureMode(_captureMode);
			theProvider.setTheIncludeOlapOptimizerHintsFlag(false);
			_olapOptimizerHints = new JCheckBox(Messages.getString("IndexAdvisor.includeBIOptimizers"));
			// The listener uses _hintsUI and _hintsUIPane, which are created further down. This
			// works because the checkbox can only fire after initGUI has finished.
			_olapOptimizerHints.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (_olapOptimizerHints.isSelected()) {
						theProvider.setTheIncludeOlapOptimizerHintsFlag(true);
						// Hints are copied from the hints panel here and again when Start confirms
						// the dialog, so later edits in that panel reach the provider.
						theProvider.setHints(_hintsUI.getHints());
						_hintsUIPane.setVisible(true);
						// Changing the pane's visibility alters the layout, so the panel is
						// invalidated and validated again to show or hide the hints area.
						invalidate();
						validate();
					} else {
						theProvider.setTheIncludeOlapOptimizerHintsFlag(false);
						_hintsUIPane.setVisible(false);
						theProvider.setHints(_hintsUI.getHints());
						invalidate();
						validate();
					}
				}
			});
			cons.gridx = 0;
			cons.gridy = 1;
			optionsPanel.add(_olapOptimizerHints, cons);

			_hintsUI = new ConnectionCapturePanels.BIServerOptimizerHints();
			Component gui = _hintsUI.getGUI();
			// The hints editor is wrapped in a scroll pane that starts hidden and fills the Center
			// area below the options once the checkbox shows it.
			_hintsUIPane = new JScrollPane(gui);
			_hintsUIPane.setVisible(false);
			add(_hintsUIPane, "Center");
		}
	}
}
