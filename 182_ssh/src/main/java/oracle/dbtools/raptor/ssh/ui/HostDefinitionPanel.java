/*
 * Shows a dialog that creates or edits an SSH host definition and saves the result to the client's
 * store. The caller builds a Namespace holding the names already in use under NAMES_KEY and, when
 * editing, the current descriptor under DESC_KEY. It then runs the dialog. onEntry fills the
 * fields from DESC_KEY or from defaults, and onExit checks them and puts a new HostDescriptor back
 * under DESC_KEY. The caller reads that descriptor only if the dialog returns true. The create
 * variant adds an optional tunnel subpanel whose descriptor is stored after the host.
 */
package oracle.dbtools.raptor.ssh.ui;

import static oracle.dbtools.raptor.ui.LayoutControl.GBC.gbc;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.common.utils.ModelUtil;
import oracle.dbtools.raptor.ssh.SshSupportResources;
import oracle.dbtools.raptor.ssh.core.Client;
import oracle.dbtools.raptor.ssh.core.HostDescriptor;
import oracle.dbtools.raptor.ssh.core.Store;
import oracle.dbtools.raptor.ssh.core.TunnelDescriptor;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.ui.LayoutControl.GBC.Fill;
import oracle.dbtools.raptor.ui.LayoutControl.GBC.Inset;
import oracle.dbtools.raptor.ui.LayoutControl.GBC.Spring;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.dbtools.raptor.ui.URLFileChooser.URLFileChooserPanel;
import oracle.ide.Ide;
import oracle.ide.controls.WholeNumberField;
import oracle.ide.net.URLFileSystem;
import oracle.ide.panels.TDialogLauncher;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.Namespace;
import oracle.ide.util.ResourceUtils;

public abstract class HostDefinitionPanel extends SSHDefinitionPanel {
	/**
	 * Namespace key for the set of host names a new name must not match; createNamespace always
	 * fills it, and onExit relies on it being present.
	 */
	static final String NAMES_KEY = "SSHDefinition.Names";

	/**
	 * Carries the existing descriptor into onEntry and the checked result out of onExit.
	 */
	static final String DESC_KEY = "SSHDefinition.HostDescriptor";

	/**
	 * Create variant: adds a checkbox plus tunnel subpanel, and passes the tunnel through the
	 * context key "SSHDefinition.TunnelDescriptor".
	 */
	private static class CreateHostDefinitionPanel extends HostDefinitionPanel {
		private JCheckBox mChkTunnel = new JCheckBox();
		private TunnelDefinitionPanel mPnlTunnel = TunnelDefinitionPanel.createTunnelDefinitionPanel(TunnelDescriptor.Type.LOCAL);

		@Override
		public void onExit(final TraversableContext data) throws TraversalException {
			super.onExit(data);
			if (mChkTunnel.isSelected()) {
				data.put("SSHDefinition.TunnelDescriptor", mPnlTunnel.commit(TunnelDescriptor.Type.LOCAL, Collections.<String>emptySet()));
			}
		}

		@Override
		public void onEntry(final TraversableContext data) {
			super.onEntry(data);
			// The checkbox starts selected only when the context already holds a tunnel
			// descriptor.
			mChkTunnel.setSelected(data.get("SSHDefinition.TunnelDescriptor") != null);
			mPnlTunnel.onEntry(data);
		}

		@Override
		protected JComponent createSubPanel() {
			final JPanel pnlMaster = new JPanel(new GridBagLayout());
			
			ResourceUtils.resButton(mChkTunnel, SshSupportResources.getString("SSH_ADD_REMOTE_FORWARD"));
			mChkTunnel.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(final ItemEvent e) {
					// Keeps the tunnel panel's enabled state in step with the checkbox. The panel
					// starts disabled, so the two match before any change.
					mPnlTunnel.setEnabled(mChkTunnel.isSelected());
				}
			});
			mPnlTunnel.setEnabled(false);
			pnlMaster.add(mChkTunnel, gbc(0, 0, 1, 1, Inset.FIRST_LINE_START_COMP));
			pnlMaster.add(mPnlTunnel.getComponent(), gbc(0, 1, 1, 1, Inset.LINE_START_COMP, Fill.XY, Spring.XY));
			return pnlMaster;
		}
	}
	
	/**
	 * Edit variant adds nothing, so createSubPanel returns null and no extra row is laid out.
	 */
	private static class EditHostDefinitionPanel extends HostDefinitionPanel {
	}

	/**
	 * Sizes the dialog to its content, focuses the name field, and returns the launcher's
	 * showDialog result, which callers treat as confirmation.
	 */
	protected static boolean runDialog(final String sTitle, final HostDefinitionPanel pnl, final Namespace ns) {
		final TDialogLauncher launcher = new TDialogLauncher(Ide.getMainWindow(), sTitle, pnl, ns);
		launcher.setPackDialog(true);

		final JEWTDialog dlg = launcher.initDialog();
		dlg.setInitialFocus(pnl.getInitialFocusComponent());
		dlg.getAccessibleContext().setAccessibleName(sTitle);
		return launcher.showDialog();
	}

	/**
	 * Copies the store's host names into a new set, so removing the edited name leaves the store's
	 * list untouched. For example, hosts {a, b} while editing "a" give {b}, so "a" may be kept but
	 * "b" is rejected.
	 */
	private static Namespace createNamespace(final String sName) {
		final Namespace ns = new Namespace();
		final Store store = Client.getInstance().getStore();
		final Set<String> setNames = new HashSet<String>(store.listHosts());
		if (sName != null) {
			setNames.remove(sName);
		}
		ns.put(NAMES_KEY, setNames);
		return ns;
	}

	public static void createHostDefinition(final Client ssh) {
		final Namespace ns = createNamespace(null);
		ns.put("Tunnel.Type", TunnelDescriptor.Type.REMOTE);

		// The store changes only when the dialog returns true and onExit produced a descriptor;
		// the host is added before its tunnel.
		if (runDialog(SshSupportResources.getString("SSH_TITLE_NEW"), new CreateHostDefinitionPanel(), ns)) {
			final HostDescriptor mdHost = (HostDescriptor) ns.get(DESC_KEY);
			if (mdHost != null) {
				ssh.getStore().addHost(mdHost);

				final TunnelDescriptor mdTunnel = (TunnelDescriptor) ns.get("SSHDefinition.TunnelDescriptor");
				if (mdTunnel != null) {
					ssh.getStore().addTunnel(mdHost, mdTunnel);
				}
			}
		}
	}

	public static void editHostDefinition(final Client ssh, final HostDescriptor mdHost) {
		final Namespace ns = createNamespace(mdHost.getName());
		ns.put(DESC_KEY, mdHost);

		if (runDialog(SshSupportResources.getString("SSH_TITLE_EDIT"), new EditHostDefinitionPanel(), ns)) {
			final HostDescriptor mdchange = (HostDescriptor) ns.get(DESC_KEY);
			// Updates the store only when the new descriptor differs from the original, so
			// confirming without changes writes nothing.
			if ((mdchange != null) && (ModelUtil.areDifferent(mdHost, mdchange))) {
				ssh.getStore().updateHost(mdHost, mdchange);
			}
		}
	}

	/**
	 * Key-file chooser that accepts any file but not directories; its path context is keyed on
	 * this class name.
	 */
	private static URLFileChooserPanel createChooserPanel() {
		final URLFileChooserPanel pnlKeyfile = URLFileChooser.createURLFileChooserPanel(JFileChooser.OPEN_DIALOG,
				null, SshSupportResources.getString("SSH_TITLE_KEYFILE"), false, true);

		pnlKeyfile
				.setPathContext(HostDefinitionPanel.class.getName() + ".mPnlKeyFile");
		pnlKeyfile.clearChooseableURLFilters();
		pnlKeyfile.addChooseableURLFilter(URLFileChooser.ALL_FILES_FILTER);
		pnlKeyfile.setSelectionScope(JFileChooser.FILES_ONLY);

		return pnlKeyfile;
	}

	private JTextField mFldName = new JTextField();

	private JTextField mFldHost = new JTextField();

	private WholeNumberField mFldPort = new WholeNumberField(22, 5);

	private JTextField mFldUser = new JTextField();

	private JCheckBox mChkKeyfile = new JCheckBox();

	private URLFileChooserPanel mPnlKeyfile = createChooserPanel();

	protected HostDefinitionPanel() {
		super();
	}

	public final String getHelpID() {
		return "f1_sshconnectiondialog_html";
	}

	/**
	 * Lays out a five-column grid: name, host plus port, user, the key-file block across all five
	 * columns, and an optional subclass row at index 4.
	 */
	protected final Component createComponent() {
		final JPanel pnlMaster = new JPanel(new GridBagLayout());

		// row 1: Name
		final JLabel lblName = new JLabel();
		ResourceUtils.resLabel(lblName, mFldName, SshSupportResources.getString("SSH_LABEL_NAME"));
		pnlMaster.add(lblName, gbc(0, 0, 0, 1, Inset.FIRST_LINE_START_COMP));
		pnlMaster.add(mFldName, gbc(1, 0, 2, 1, Inset.FIRST_LINE_LABEL2CONTROL_COMP, Fill.X, Spring.X));

		// row 2: Host, Port
		final JLabel lblHost = new JLabel();
		ResourceUtils.resLabel(lblHost, mFldHost, SshSupportResources.getString("SSH_LABEL_HOST"));
		pnlMaster.add(lblHost, gbc(0, 1, 0, 1, Inset.LINE_START_COMP));
		pnlMaster.add(mFldHost, gbc(1, 1, 2, 1, Inset.LINE_LABEL2CONTROL_COMP, Fill.X, Spring.X));

		final JLabel lblPort = new JLabel();
		ResourceUtils.resLabel(lblPort, mFldPort, SshSupportResources.getString("SSH_LABEL_PORT"));
		pnlMaster.add(lblPort, gbc(3, 1, 1, 1, Inset.LINE_CONTROL2CONTROL_COMP));
		pnlMaster.add(mFldPort, gbc(4, 1, 1, 1, Inset.LINE_LABEL2CONTROL_COMP));

		// row 3: Username
		final JLabel lblUser = new JLabel();
		ResourceUtils.resLabel(lblUser, mFldUser, SshSupportResources.getString("SSH_LABEL_USERNAME"));
		pnlMaster.add(lblUser, gbc(0, 2, 1, 1, Inset.LINE_START_COMP));
		pnlMaster.add(mFldUser, gbc(1, 2, 2, 1, Inset.LINE_LABEL2CONTROL_COMP, Fill.X, Spring.X));

		// row 4: Keyfile
		final JPanel pnlKeyfile = new JPanel(new GridBagLayout());
		mChkKeyfile.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(final ItemEvent evt) {
				toggleKeyfileState(evt.getStateChange() == ItemEvent.SELECTED);
			}
		});
		// The listener fires only on changes, so the chooser's initial enabled state is set here
		// by hand.
		toggleKeyfileState(mChkKeyfile.isSelected());
		ResourceUtils.resButton(mChkKeyfile, SshSupportResources.getString("SSH_OPTION_KEYFILE"));
		pnlKeyfile.add(mChkKeyfile, gbc(0, 0, 1, 1, Inset.LINE_START_COMP));
		pnlKeyfile.add(mPnlKeyfile, gbc(0, 1, 1, 1, Inset.LINE_CONTROL2CONTROL_COMP, Fill.X, Spring.X));
		pnlMaster.add(pnlKeyfile, gbc(0, 3, 5, 1, Inset.LINE_START_COMP, Fill.X, Spring.X));

		// additional
		final JComponent pnlAdd = createSubPanel();
		if (pnlAdd != null) {
			pnlMaster.add(LayoutControl.GBC.createSubPanel(pnlAdd), gbc(0, 4, 5, 1, Inset.LINE_START_COMP, Fill.X, Spring.X));
		}
		return pnlMaster;
	}

	public final Component getInitialFocusComponent() {
		return mFldName;
	}

	/**
	 * Fills the fields from DESC_KEY, or uses the defaults when it is absent. A stored port of 0
	 * or below keeps the default 22. A key file turns the checkbox on; otherwise the chooser is
	 * cleared.
	 */
	public void onEntry(final TraversableContext data) {
		String sName = SshSupportResources.getString("DEFAULT_NAME");
		String sHost = "localhost";
		int nPort = 22;
		String sUsername = "";
		URL urlKeyfile = null;

		final HostDescriptor mdHost = (HostDescriptor) data.get(DESC_KEY);
		if (mdHost != null) {
			sName = mdHost.getName();
			sHost = mdHost.getHostname();
			final int nHostPort = mdHost.getPort();
			if (nHostPort > 0) {
				nPort = nHostPort;
			}
			sUsername = mdHost.getUsername();
			urlKeyfile = mdHost.getKeyfile();
		}
		mFldName.setText(sName);
		mFldHost.setText(sHost);
		mFldPort.setNumber(nPort);
		mFldUser.setText(sUsername);
		if (urlKeyfile != null) {
			mChkKeyfile.setSelected(true);
			mPnlKeyfile.setSelectedURL(urlKeyfile);
		} else {
			mChkKeyfile.setSelected(false);
			mPnlKeyfile.setSelectedURL(null);
		}
	}

	/**
	 * Checks the fields in a fixed order: name, host, port, user, then key file. The first failure
	 * is thrown as a TraversalException and nothing is written to the context.
	 */
	public void onExit(final TraversableContext data) throws TraversalException {
		final Set<String> setNames = (Set<String>) data.get(NAMES_KEY);
		final String sName = mFldName.getText();
		final String sHost = mFldHost.getText();
		final Number nPort = mFldPort.getNumber();
		// An empty port field yields -1 here, so the range check below rejects it.
		final int nHostPort = (nPort != null ? nPort.intValue() : -1);
		final String sUsername = mFldUser.getText();
		URL urlKeyfile = null;

		if (!ModelUtil.hasLength(sName)) {
			throw new TraversalException(SshSupportResources.getString("TUNNEL_ERROR_NAME"));
		} else if (setNames.contains(sName)) {
			throw new TraversalException(SshSupportResources.format("TUNNEL_ERROR_DUPLICATE_NAME", sName));
		}

		if (!ModelUtil.hasLength(sHost)) {
			throw new TraversalException(SshSupportResources.getString("SSH_ERROR_HOST"));
		} else {
			try {
				// The host must resolve through InetAddress.getByName, which may perform a DNS
				// lookup; an unresolvable name is rejected.
				InetAddress.getByName(sHost);
			} catch (final UnknownHostException badhost) {
				throw new TraversalException(SshSupportResources.format("SSH_ERROR_UNKOWN_HOST", sHost));
			}
		}

		// Only 1 to 65535 passes; 0, -1 and 70000 are all rejected.
		if ((nHostPort <= 0) || (nHostPort > 65535)) {
			throw new TraversalException(SshSupportResources.get("SSH_ERROR_PORT"));
		}

		if (!ModelUtil.hasLength(sUsername)) {
			throw new TraversalException(SshSupportResources.get("SSH_ERROR_USERNAME"));
		}

		// The key file is checked only while the checkbox is selected. If it is not selected,
		// urlKeyfile stays null and the descriptor has no key file even if a path was chosen.
		if (mChkKeyfile.isSelected()) {
			urlKeyfile = mPnlKeyfile.getSelectedURL();
			if (urlKeyfile == null) {
				throw new TraversalException(SshSupportResources.getString("SSH_ERROR_MISSING_KEYFILE"));
			} else if (!URLFileSystem.exists(urlKeyfile) || !URLFileSystem.isRegularFile(urlKeyfile)) {
				throw new TraversalException(SshSupportResources.format("SSH_ERROR_BAD_KEYFILE",
						URLFileSystem.getPlatformPathName(urlKeyfile)));
			}
		}

		// The descriptor is built only after every check has passed.
		data.put(DESC_KEY,
				new HostDescriptor.Builder(sName).username(sUsername).hostname(sHost).port(nHostPort)
					.keyfile(urlKeyfile).getDescriptor());
	}

	private void toggleKeyfileState(final boolean bEnabled) {
		mPnlKeyfile.setEnabled(bEnabled);
	}

	/**
	 * Hook for an extra row below the key file; returning null means no row is added.
	 */
	protected JComponent createSubPanel() {
		return null;
	}
}
