/*
 * Preferences page for the SSH settings: a checkbox and file chooser for an SSH config file, the
 * same pair for a known-hosts file, and a checkbox for strict key-file permissions.
 * createContentPanel lays these out, and each checkbox's item listener enables or disables its
 * chooser as the box is ticked or cleared. onEntry fills the controls from the SshConfiguration of
 * the traversal context. onExit checks the controls and writes them back, refusing to leave the
 * page while a ticked option has no file chosen.
 */
package oracle.dbtools.raptor.ssh.config;

import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.URL;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

import oracle.dbtools.raptor.config.ConfigTraversable;
import oracle.dbtools.raptor.ssh.SshSupportResources;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.ui.LayoutControl.GBC;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.dbtools.raptor.ui.URLFileChooser.URLFileChooserPanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;

public class SshConfigurationPanel extends ConfigTraversable {

	/**
	 * Callback that lets each checkbox drive a different chooser through one shared listener
	 * factory.
	 */
	private interface EnabledStateToggle {
		public void updateEnabledState(boolean enabled);
	}
	/**
	 * Turns item events into enabled flags: SELECTED gives true and DESELECTED gives false; an
	 * ItemListener fires only on a change, so setting a checkbox to the state it already has calls
	 * nothing.
	 */
	private static ItemListener createStateChangeHandler(final EnabledStateToggle cmp) {
		return new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				cmp.updateEnabledState(e.getStateChange() == ItemEvent.SELECTED);
			}
		};
	}
	
	/**
	 * Builds a files-only chooser titled appTitle; the suffix is appended to this class's name so
	 * that each chooser gets a distinct path context.
	 */
	private static URLFileChooserPanel createChooserPanel(String appTitle, String subkeySuffix) {
		URLFileChooserPanel mPnl = URLFileChooser.createURLFileChooserPanel(JFileChooser.FILES_ONLY, null, appTitle, false, true);
		mPnl.setPathContext(SshConfigurationPanel.class.getName() + subkeySuffix);
		// all files please!
		mPnl.clearChooseableURLFilters();
		return mPnl;
	}

	private JCheckBox mChkHosts = new JCheckBox();
	private URLFileChooserPanel mPnlHosts = createChooserPanel(SshSupportResources.getString(SshSupportResources.CONFIG_TITLE_KNOWN_HOSTS), ".mPnlHosts");

	private JCheckBox mUseConfigFile = new JCheckBox();
	private URLFileChooserPanel mPnlConfigFile = createChooserPanel(SshSupportResources.getString(SshSupportResources.CONFIG_TITLE_CONFIG_FILE), ".mPnlConfigFile");

	private JCheckBox mChkStrict = new JCheckBox();
	
	@Override
	protected JPanel createContentPanel() {
		JPanel mMain = new JPanel(new GridBagLayout());
		int y = 0;
		{
			JPanel mPnlau = new JPanel(new GridBagLayout());
			// Matches the chooser to the checkbox before the listener is added, since the listener
			// only reacts to later changes.
			mPnlConfigFile.setEnabled(mUseConfigFile.isSelected());
			mUseConfigFile.addItemListener(createStateChangeHandler(new EnabledStateToggle() {
				@Override
				public void updateEnabledState(boolean enabled) {
					mPnlConfigFile.setEnabled(enabled);
				}
			}));
			ResourceUtils.resButton(mUseConfigFile, SshSupportResources.getString(SshSupportResources.CONFIG_OPTION_CONFIG_FILE));
			// Rows 2 and 3 of the sub-panel; no other rows are used, and GridBagLayout gives empty
			// rows no height, so these lay out the same as rows 0 and 1.
			mPnlau.add(mUseConfigFile, LayoutControl.GBC.gbc(0, 2, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP));
			mPnlau.add(mPnlConfigFile, LayoutControl.GBC.gbc(0, 3, 1, 1, LayoutControl.GBC.Inset.LINE_CONTROL2CONTROL_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
			mMain.add(mPnlau, GBC.gbc(0, y++, 1, 1, GBC.Inset.LINE_START_COMP, GBC.Fill.X, GBC.Spring.X, GBC.Anchor.LINE_START));
		}
		{
			JPanel mPnlHosts2 = new JPanel(new GridBagLayout());
			mChkHosts.addItemListener(createStateChangeHandler(new EnabledStateToggle() {
				@Override
				public void updateEnabledState(boolean enabled) {
					mPnlHosts.setEnabled(enabled);
				}
			}));
			ResourceUtils.resButton(mChkHosts, SshSupportResources.getString(SshSupportResources.CONFIG_OPTION_KNOWN_HOSTS));
			mPnlHosts2.add(mChkHosts, LayoutControl.GBC.gbc(0, 0, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP));
			mPnlHosts2.add(mPnlHosts, LayoutControl.GBC.gbc(0, 1, 1, 1, LayoutControl.GBC.Inset.LINE_CONTROL2CONTROL_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
			mMain.add(mPnlHosts2, GBC.gbc(0, y++, 1, 1, GBC.Inset.LINE_START_COMP, GBC.Fill.X, GBC.Spring.X, GBC.Anchor.LINE_START));
		}
		{
			JPanel pnlStrict = new JPanel(new GridBagLayout());
			ResourceUtils.resButton(mChkStrict, SshSupportResources.getString(SshSupportResources.CONFIG_ERROR_STRICT_KEYFILE));
			pnlStrict.add(mChkStrict, LayoutControl.GBC.gbc(0, 0, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP));
			pnlStrict.add(Box.createHorizontalGlue(), GBC.gbc(1, 0, 1, 1, GBC.Inset.NONE, GBC.Fill.X, GBC.Spring.X));
			mMain.add(pnlStrict, GBC.gbc(0, y++, 1, 1, GBC.Inset.LINE_START_COMP, GBC.Fill.X, GBC.Spring.X, GBC.Anchor.LINE_START));
		}
		// Vertical glue in the last row takes the extra height, so the option rows stay at the
		// top.
		mMain.add(Box.createVerticalGlue(), LayoutControl.GBC.gbc(0, y++, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP, LayoutControl.GBC.Fill.Y, LayoutControl.GBC.Spring.Y));
		return mMain;
	}
	
	@Override
	public void onEntry(TraversableContext ctx) {
		SshConfiguration cfg = SshConfiguration.createSettings(ctx);
		URL configFile = cfg.getConfigFile();
		if(configFile != null) {
			mUseConfigFile.setSelected(true);
			mPnlConfigFile.setSelectedURL(configFile);
		}
		else {
			mUseConfigFile.setSelected(false);
			// Set explicitly because setSelected(false) on an unticked box fires no item event, so
			// the listener would not disable the chooser.
			mPnlConfigFile.setEnabled(false);
		}
		URL hostFile = cfg.getKnownHostsFile();
		if(hostFile != null) {
			mChkHosts.setSelected(true);
			mPnlHosts.setSelectedURL(hostFile);
		}
		else {
			mChkHosts.setSelected(false);
			mPnlHosts.setEnabled(false);
		}
		mChkStrict.setSelected(cfg.isStrictKeyfilePermissions());
	}
	
	@Override
	public void onExit(TraversableContext ctx) throws TraversalException {
		SshConfiguration cfg = SshConfiguration.createSettings(ctx);
		// The known-hosts choice is checked and stored before the config file is checked, so a
		// missing config file throws after the known-hosts value has already been written to cfg.
		if(mChkHosts.isSelected()) {
			URL selectedURL = mPnlHosts.getSelectedURL();
			if(selectedURL == null) {
				throw new TraversalException(SshSupportResources.getString(SshSupportResources.CONFIG_ERROR_MISSING_KNOWN_HOSTS_FILE));
			}
			cfg.setKnownHostsFile(selectedURL);
		}
		else {
			cfg.setKnownHostsFile(null);
		}
		if(mUseConfigFile.isSelected()) {
			URL selectedURL = mPnlConfigFile.getSelectedURL();
			if(selectedURL == null) {
				throw new TraversalException(SshSupportResources.getString(SshSupportResources.CONFIG_ERROR_MISSING_CONFIG_FILE));
			}
			cfg.setConfigFile(selectedURL);
		}
		else {
			cfg.setConfigFile(null);
		}
		// Reached only when no ticked option lacks a file, because a TraversalException above
		// skips it.
		cfg.setStrictKeyfilePermissions(mChkStrict.isSelected());
	}
	
	@Override
	public String getHelpID() {
		return "f1_idedidesetssh_html";
	}
	
}
