/*
 * Connection-type panel for SSH connections. The user picks a local port forward from the SSH
 * store and a SID or service name, and these are read from and written to connection properties.
 * getPanel builds the UI once and fills the combo from the store's LOCAL tunnels. It also records
 * each tunnel in mTunnels under its host and tunnel names. updatePrompts uses that map to reselect
 * a saved forward, so it can select one only after getPanel has run.
 */
package oracle.dbtools.raptor.ssh.ui;

import static oracle.dbtools.raptor.ui.LayoutControl.GBC.gbc;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.common.utils.ModelUtil;
import oracle.dbtools.raptor.connections.OracleConnectionPanel;
import oracle.dbtools.raptor.connections.OracleConnectionType;
import oracle.dbtools.raptor.connections.OracleConnectionTypePanel;
import oracle.dbtools.raptor.explorer.dt.dialog.ConnectionDialogArb;
import oracle.dbtools.raptor.ssh.SshSupportResources;
import oracle.dbtools.raptor.ssh.core.Client;
import oracle.dbtools.raptor.ssh.core.HostDescriptor;
import oracle.dbtools.raptor.ssh.core.Store;
import oracle.dbtools.raptor.ssh.core.StoreListener;
import oracle.dbtools.raptor.ssh.core.TunnelDescriptor;
import oracle.dbtools.raptor.ui.LayoutControl.GBC.Fill;
import oracle.dbtools.raptor.ui.LayoutControl.GBC.Inset;
import oracle.dbtools.raptor.ui.LayoutControl.GBC.Spring;
import oracle.dbtools.util.Pair;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.icons.OracleIcons;
import oracle.javatools.ui.plaf.IconicButtonUI;

public final class SSHConnectionPanel extends JPanel implements
		OracleConnectionTypePanel {
	/**
	 * Property key holding the selected forward's host name; paired with SSH_TUNNEL to find the
	 * forward again.
	 */
	public static final String SSH_HOST = "SshHost.NAME";

	public static final String SSH_TUNNEL = "SshTunnel.NAME";

	/**
	 * Combo item pairing a host with one of its tunnels, labelled "tunnel (host)", for example "db
	 * (jump)".
	 */
	private static class PortForward {
		private final HostDescriptor mHost;

		private final TunnelDescriptor mTunnel;

		private final String mLabel;

		PortForward(final HostDescriptor host, final TunnelDescriptor tunnel) {
			mHost = host;
			mTunnel = tunnel;
			mLabel = MessageFormat.format("{0} ({1})", tunnel.getName(), host.getName());
		}
		
		@Override
		public String toString() {
			return mLabel;
		}
		
		@Override
		public int hashCode() {
			return mLabel.hashCode();
		}
		
		@Override
		public boolean equals(final Object o) {
			// Two forwards are equal when they are the same object, or when both the host and the
			// tunnel descriptors are equal per ModelUtil.areEqual.
			return o == this || (o instanceof PortForward && ModelUtil.areEqual(mHost, ((PortForward) o).mHost) && ModelUtil.areEqual(mTunnel, ((PortForward) o).mTunnel));
		}
		
		HostDescriptor getHost() {
			return mHost;
		}
		
		TunnelDescriptor getTunnel() {
			return mTunnel;
		}
		
	}

	/**
	 * Looked up by the name "SSH" once, when the class loads.
	 */
	private static final OracleConnectionType SSH = OracleConnectionType.findType("SSH");
	
	private OracleConnectionPanel mOwner;
	/**
	 * Maps (host name, tunnel name) to the combo item, so stored property values can be turned
	 * back into a selection.
	 */
	private Map<Pair<String, String>, PortForward> mTunnels = new HashMap<Pair<String, String>, PortForward>();
	private DefaultComboBoxModel<PortForward> mForwards = new DefaultComboBoxModel<PortForward>();
	
	private JComboBox<PortForward> mCmbForwards = new JComboBox<PortForward>(mForwards);

	private JButton mBtnAddHost = new JButton();
	
	private JRadioButton mRadSid = new JRadioButton();

	private JTextField mFldSid = new JTextField();

	private JRadioButton mRadSvc = new JRadioButton();

	private JTextField mFldSvc = new JTextField();

	private final Store mStore = Client.getInstance().getStore();

	/**
	 * SID and service rows sit in a button group, so exactly one is selected. Both fields start
	 * read-only, and selecting SID at the end fires its listener, which makes the SID field
	 * editable.
	 */
	private void createUI() {
		setLayout(new GridBagLayout());
		final ButtonGroup bgType = new ButtonGroup();
		
		final JLabel lblForwards = new JLabel();
		ResourceUtils.resLabel(lblForwards, mCmbForwards, SshSupportResources.getString("CONN_PANEL_SELECTOR"));
		add(lblForwards, gbc(0, 0, 1, 1, Inset.FIRST_LINE_START_COMP));
		add(mCmbForwards, gbc(1, 0, 1, 1, Inset.FIRST_LINE_LABEL2CONTROL_COMP, Fill.X, Spring.X));
		
		mBtnAddHost.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt) {
			}
		});
		mBtnAddHost.setIcon(OracleIcons.getIcon("add.png"));
		final String strTooltip = SshSupportResources.getString("CONN_TOOLTIP_ADD");
		mBtnAddHost.setToolTipText(StringUtils.stripMnemonic(strTooltip));
		mBtnAddHost.setMnemonic(StringUtils.getMnemonicKeyCode(strTooltip));
		
		IconicButtonUI.install(mBtnAddHost);
		
		// radiobutton and textfield: sid
		bgType.add(mRadSid);
		mRadSid.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(final ItemEvent evt) {
				markFieldEditable(mFldSid, evt.getStateChange() == ItemEvent.SELECTED);
			}
		});
		ResourceUtils.resButton(mRadSid, ConnectionDialogArb.getString("CONNECTION_DIALOG_DETAILS_SID"));
		markFieldEditable(mFldSid, false);
		add(mRadSid, gbc(0, 2, 1, 1, Inset.LINE_START_COMP));
		add(mFldSid, gbc(1, 2, 1, 1, Inset.LINE_CONTROL2BUTTON_COMP, Fill.X, Spring.X));

		// radiobutton and textfield: service
		bgType.add(mRadSvc);
		mRadSvc.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(final ItemEvent evt) {
				markFieldEditable(mFldSvc, evt.getStateChange() == ItemEvent.SELECTED);
			}
		});
		ResourceUtils.resButton(mRadSvc, ConnectionDialogArb.getString("CONNECTION_DIALOG_DETAILS_SERVICE"));
		markFieldEditable(mFldSvc, false);
		add(mRadSvc, gbc(0, 3, 1, 1, Inset.LINE_START_COMP));
		add(mFldSvc, gbc(1, 3, 1, 1, Inset.LINE_CONTROL2BUTTON_COMP, Fill.X, Spring.X));

		mRadSid.setSelected(true);
	}
	
	private void markFieldEditable(final JTextField fld, final boolean bEditable) {
		fld.setEditable(bEditable);
		// Background colour shows whether a field is editable: white when editable, light grey
		// when not.
		fld.setBackground(bEditable ? Color.WHITE : Color.LIGHT_GRAY);
	}

	/**
	 * The forward's names are written only when the combo has a selection. customUrl is always
	 * removed, and the connection type is set to SSH's name.
	 */
	public void generateProperties(final Properties props) {
		final PortForward forLinux = (PortForward)mCmbForwards.getSelectedItem();
		if (forLinux != null) {
			final HostDescriptor host = forLinux.getHost();
			final TunnelDescriptor tunnel = forLinux.getTunnel();
			
			props.setProperty(SSH_HOST, host.getName());
			props.setProperty(SSH_TUNNEL, tunnel.getName());
		}
		// Only one of sid or serviceName is written, per the selected radio button; the other key
		// is removed.
		if (mRadSid.isSelected()) {
			props.setProperty("sid", mFldSid.getText().trim());
			props.remove("serviceName");
		} else {
			props.setProperty("serviceName", mFldSvc.getText().trim());
			props.remove("sid");
		}
		props.remove("customUrl");
		props.setProperty("OracleConnectionType", SSH.name());
	}

	public void clear() {
	}

	public void setDefaultPrompts() {
		// Default is SID "xe" with the SID option selected.
		mFldSid.setText("xe");

		mRadSid.setSelected(true);
	}

	/**
	 * The SID option wins whenever the sid property is non-empty. Otherwise the service option is
	 * selected, even when both values are empty.
	 */
	public void updatePrompts(final Properties oProps) {
		final String sid = oProps.getProperty("sid");
		mFldSid.setText(sid);

		final String svcName = oProps.getProperty("serviceName");
		mFldSvc.setText(svcName);

		if (ModelUtil.hasLength(sid)) {
			mRadSid.setSelected(true);
		} else {
			mRadSvc.setSelected(true);
		}
		
		// select the stored forward in the combo box, if available
		final String oracleHost = oProps.getProperty(SSH_HOST);
		final String oracleSsh = oProps.getProperty(SSH_TUNNEL);
		
		// The forward is reselected only if both names are stored and mTunnels holds that pair;
		// otherwise the combo keeps its current selection.
		if (oracleHost != null && oracleSsh != null) {
			final Pair<String, String> key = new Pair<String, String>(oracleHost, oracleSsh);
			final PortForward forward = mTunnels.get(key);
			if (forward != null) {
				mCmbForwards.setSelectedItem(forward);
			}
			
		}
	}

	public Component getPanel() {
		// build the UI only once
		if (getComponentCount() == 0) {
			createUI();
			populateHosts();
		}
		return this;
	}

	public OracleConnectionType getConnectionType() {
		return SSH;
	}

	public void setOwner(final OracleConnectionPanel oPanel) {
		mOwner = oPanel;		
	}
	
	/**
	 * Walks every tunnel of every stored host. Only non-null LOCAL tunnels are added, both to the
	 * combo and to mTunnels.
	 */
	private void populateHosts() {
		mStore.addStoreListener(new StoreListener() {
		});
		
		for (final String hostname : mStore.listHosts()) {
			
			final HostDescriptor host = mStore.getHostDescriptor(hostname);
			
			for (final String tunnelName : mStore.listTunnels(hostname)) {
				
				final TunnelDescriptor tunnel = mStore.getTunnelDescriptor(hostname, tunnelName);
				if (tunnel != null && tunnel.getType() == TunnelDescriptor.Type.LOCAL) {
					
					final PortForward forward = new PortForward(host, tunnel);
					
					mTunnels.put(new Pair<String, String>(hostname, tunnelName), forward);
					mForwards.addElement(forward);
				}
			}
		}
	}
}
