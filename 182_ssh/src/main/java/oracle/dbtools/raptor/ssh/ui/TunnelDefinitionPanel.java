package oracle.dbtools.raptor.ssh.ui;

import static oracle.dbtools.raptor.ui.LayoutControl.GBC.Inset.FIRST_LINE_LABEL2CONTROL_COMP;
import static oracle.dbtools.raptor.ui.LayoutControl.GBC.Inset.FIRST_LINE_START_COMP;
import static oracle.dbtools.raptor.ui.LayoutControl.GBC.Inset.LINE_CONTROL2CONTROL_COMP;
import static oracle.dbtools.raptor.ui.LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP;
import static oracle.dbtools.raptor.ui.LayoutControl.GBC.Inset.LINE_START_COMP;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.common.utils.ModelUtil;
import oracle.dbtools.raptor.ssh.SshSupportResources;
import oracle.dbtools.raptor.ssh.core.Client;
import oracle.dbtools.raptor.ssh.core.HostDescriptor;
import oracle.dbtools.raptor.ssh.core.Store;
import oracle.dbtools.raptor.ssh.core.TunnelDescriptor;
import oracle.dbtools.raptor.ui.LayoutControl.GBC;
import oracle.ide.Ide;
import oracle.ide.controls.WholeNumberField;
import oracle.ide.panels.TDialogLauncher;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.Namespace;
import oracle.ide.util.ResourceUtils;

public abstract class TunnelDefinitionPanel extends SSHDefinitionPanel {
    /**
     * Returns the label to use for the type of tunnel created.
     *
     * @return the label to use for the type of tunnel created
     */
    protected abstract String getLabelType();

    /**
     * Create a new tunnel for a host descriptor.
     *
     * @param client   connection to store in
     * @param hostDesc host descriptor to associate with
     * @param type     type of tunnel
     */
    public static void createTunnelDefinition(Client client,
                                              final HostDescriptor hostDesc,
                                              TunnelDescriptor.Type type) {
        String title;

        TunnelDefinitionPanel property = null;
        // Any type other than LOCAL is treated as a remote tunnel here.
        if (type == TunnelDescriptor.Type.LOCAL) {
            title = SshSupportResources.format("TUNNEL_TITLE_NEW",
                       SshSupportResources.getString("TUNNEL_TITLE_TYPE_LOCAL"));
            property = new LocalTunnelDefinitionPanel();
        } else {
            title = SshSupportResources.format("TUNNEL_TITLE_NEW",
                       SshSupportResources.getString("TUNNEL_TITLE_TYPE_REMOTE"));
            property = new RemoteTunnelDefinitionPanel();
        }

        // Create namespace used by definition Panels.
        Namespace ns = createNamespace(type, hostDesc, null);

        // Run dialog.  If execution completes, add the tunnel to the store.
        if (runDialog(title, property, ns)) {
            TunnelDescriptor descriptor = (TunnelDescriptor)ns.get(DESC_KEY);
            // A new tunnel reaches the store only when the dialog completes and the panel has
            // committed a descriptor.
            if (descriptor != null) {
                Store store = client.getStore();
                store.addTunnel(hostDesc, descriptor);
            }
        }
    }

    /**
     * Creates a new namespace for use with the TunnelDefinitionPanel
     *
     * @param type   type of tunnel
     * @param hostDesc the host associated with the tunnel
     * @param exclude tunnel to exclude from name list (for edits)
     * @return new namespace
     */
    private static Namespace createNamespace(TunnelDescriptor.Type type,
                                             HostDescriptor hostDesc,
                                             String exclude) {
        Namespace ns = new Namespace();
        ns.put(TYPE_KEY, type);

        Client client = Client.getInstance();
        Store store = client.getStore();
        // A copy is made so removing the edited tunnel's own name below leaves the store's list
        // untouched; names hold every tunnel on this host and feed the duplicate-name check in
        // commit.
        Set<String> names =
            new HashSet<String>(store.listTunnels(hostDesc.getName()));
        // When editing, the tunnel's current name is dropped from the set so keeping the same name
        // is not reported as a duplicate; for a new tunnel exclude is null and every name counts.
        if (exclude != null) {
            names.remove(exclude);
        }
        ns.put(NAMES_KEY, names);

        return ns;
    }

    /**
     * Edit an existing tunnel.
     *
     * @param client connection
     * @param hostDesc host-descriptor the tunnel is associated with
     * @param descriptor tunnel to edit
     */
    public static void editTunnelDefinition(Client client,
                                            final HostDescriptor hostDesc,
                                            TunnelDescriptor descriptor) {
        TunnelDescriptor.Type type = descriptor.getType();
        String title;

        TunnelDefinitionPanel property = null;
        if (type == TunnelDescriptor.Type.LOCAL) {
            title = SshSupportResources.format("TUNNEL_TITLE_EDIT",
                       SshSupportResources.getString("TUNNEL_TITLE_TYPE_LOCAL"));
            property = new LocalTunnelDefinitionPanel();
        } else {
            title = SshSupportResources.format("TUNNEL_TITLE_EDIT",
                       SshSupportResources.getString("TUNNEL_TITLE_TYPE_REMOTE"));
            property = new RemoteTunnelDefinitionPanel();
        }

        // create namespace used by definition Panels
        Namespace ns = createNamespace(type, hostDesc,
                                       descriptor.getName());
        // Seeding DESC_KEY with the existing tunnel lets onEntry fill the fields from it; after
        // the dialog the same key holds the newly committed descriptor.
        ns.put(DESC_KEY, descriptor);

        // Run dialog.  If execution completes, replace the old tunnel with
        // the new tunnel.
        if (runDialog(title, property, ns)) {
            TunnelDescriptor newTunnel = (TunnelDescriptor)ns.get(DESC_KEY);
            // The store is updated only when the dialog returned a descriptor that differs from
            // the original, so an unchanged edit writes nothing.
            if (newTunnel != null &&
                    ModelUtil.areDifferent(descriptor, newTunnel)) {

                Store store = client.getStore();
                store.updateTunnel(hostDesc, descriptor, newTunnel);
            }
        }
    }

    /**
     * Shared method for running dialog
     *
     * @param title    dialog title
     * @param property property UI
     * @param ns       namespace
     * @return true if dialog completed; false otherwise
     */
    protected static boolean runDialog(String title,
                                       TunnelDefinitionPanel property,
                                       Namespace ns) {
        TDialogLauncher dl =
            new TDialogLauncher(Ide.getMainWindow(), title, property, ns);
        dl.setPackDialog(true);
        JEWTDialog dialog = dl.initDialog();
        // Focus starts on the name field returned by getInitialFocusComponent.
        dialog.setInitialFocus(property.getInitialFocusComponent());

        dialog.getAccessibleContext().setAccessibleName(title);

        return dl.showDialog();
    }

    static TunnelDefinitionPanel createTunnelDefinitionPanel(TunnelDescriptor.Type type) {
        TunnelDefinitionPanel r = null;
        // Returns null for any type that is neither LOCAL nor REMOTE.
        if(type==TunnelDescriptor.Type.LOCAL)
            r = new LocalTunnelDefinitionPanel();
        else if(type==TunnelDescriptor.Type.REMOTE)
            r = new RemoteTunnelDefinitionPanel();
        return r;
    }
    
    /**
     * Default constructor. Initializes the various UI elements.
     */
    public TunnelDefinitionPanel() {
        mFldName = new JTextField();
        mFldRHost = new JTextField();
        // Sized for five digits, enough for the largest port, 65535.
        mFldRPort = new WholeNumberField(5);

        mRadAutoAssignPort = new JRadioButton();
        mRadCustomPort = new JRadioButton();

        ButtonGroup grp = new ButtonGroup();
        grp.add(mRadAutoAssignPort);
        grp.add(mRadCustomPort);

        // The local port field follows the custom radio button: it is enabled only while that
        // button is selected, and deselecting it (by choosing auto-assign) disables it again.
        mRadCustomPort.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                mFldLPort.setEnabled(e.getStateChange() == ItemEvent.SELECTED);
            }
        });

        // Starts disabled to match no radio button being selected yet; init selects one when the
        // panel is entered.
        mFldLPort = new WholeNumberField(5);
        mFldLPort.setEnabled(false);
    }

    /**
     * Sets the enabled flag of the UI element.
     *
     * @param enabled true if enabled; false otherwise
     */
    public void setEnabled(boolean enabled) {
        mFldName.setEnabled(enabled);
        mFldRHost.setEnabled(enabled);
        mFldRPort.setEnabled(enabled);

        mRadAutoAssignPort.setEnabled(enabled);
        mRadCustomPort.setEnabled(enabled);
        // The local port field is enabled only when the panel is enabled and the custom port
        // button is selected, so re-enabling the panel keeps the field disabled under auto-assign.
        mFldLPort.setEnabled(enabled & mRadCustomPort.isSelected());
    }

    /** {@inheritDoc} */
    @Override
    protected Component createComponent() {
        JPanel p = new JPanel(new GridBagLayout());

        int y = 0;
        JLabel lbl = new JLabel();
        ResourceUtils.resLabel(lbl, mFldName,
                               SshSupportResources.getString("TUNNEL_LABEL_NAME"));
        p.add(lbl, GBC.gbc(0, y, 1, 1, FIRST_LINE_START_COMP));

        // The name field spans columns 1 to 3 so it lines up with the remote host and port row
        // below.
        p.add(mFldName, GBC.gbc(1, y, 3, 1, FIRST_LINE_LABEL2CONTROL_COMP,
                                GBC.Fill.X, GBC.Spring.X));
        ++y;

        lbl = new JLabel();
        ResourceUtils.resLabel(lbl, mFldRHost,
                               SshSupportResources.getString("TUNNEL_LABEL_RHOST"));
        p.add(lbl, GBC.gbc(0, y, 1, 1, LINE_START_COMP));
        p.add(mFldRHost, GBC.gbc(1, y, 1, 1, LINE_LABEL2CONTROL_COMP,
                                 GBC.Fill.X, GBC.Spring.X));

        lbl = new JLabel();
        ResourceUtils.resLabel(lbl, mFldRPort,
                               SshSupportResources.getString("TUNNEL_LABEL_RPORT"));
        p.add(lbl, GBC.gbc(2, y, 1, 1, LINE_CONTROL2CONTROL_COMP));
        p.add(mFldRPort, GBC.gbc(3, y, 1, 1, LINE_LABEL2CONTROL_COMP));
        ++y;

        ResourceUtils.resButton(mRadAutoAssignPort, SshSupportResources.format("TUNNEL_LABEL_AUTO_LPORT", this.getLabelType()));
        p.add(mRadAutoAssignPort, GBC.gbc(0, y, 3, 1, LINE_START_COMP,
                                          GBC.Fill.NONE, GBC.Spring.X));
        ++y;

        // The custom port button shares its row with the local port field in column 3, lined up
        // under the remote port field.
        ResourceUtils.resButton(mRadCustomPort, SshSupportResources.format("TUNNEL_LABEL_SPECIFIC_LPORT", this.getLabelType()));
        p.add(mRadCustomPort, GBC.gbc(0, y, 3, 1, LINE_START_COMP,
                                      GBC.Fill.NONE, GBC.Spring.X));

        p.add(mFldLPort, GBC.gbc(3, y, 1, 1, LINE_LABEL2CONTROL_COMP));

        return p;
    }

    /**
     * Returns the component which should initially receive focus.
     *
     * @return component to receive focus
     */
    public Component getInitialFocusComponent() {
        return mFldName;
    }

    /** {@inheritDoc} */
    public void onExit(TraversableContext vctx) throws TraversalException {
        // The committed descriptor goes back into the namespace under DESC_KEY, where the create
        // and edit methods read it once the dialog completes; a validation failure throws before
        // anything is stored.
        vctx.put(DESC_KEY,
                 commit((TunnelDescriptor.Type)vctx.get(TYPE_KEY),
                        (Set<String>)vctx.get(NAMES_KEY)));

    }

    /**
     * Commit the results of the UI into the descriptor.
     *
     * @param type type of tunnel
     * @param names names currently in use
     * @return the new tunnel descriptor
     * @throws TraversalException if validation fails
     */
    protected TunnelDescriptor commit(TunnelDescriptor.Type type,
                                      Set<String> names)
        throws TraversalException {

        String name = mFldName.getText();
        // The name must be non-empty and not already used by another tunnel on this host.
        if (!ModelUtil.hasLength(name)) {
            throw new TraversalException(
                SshSupportResources.getString("TUNNEL_ERROR_NAME"));
        } else if (names.contains(name)) {
            throw new TraversalException(
                SshSupportResources.format("TUNNEL_ERROR_DUPLICATE_NAME", name));
        }

        String rhost = mFldRHost.getText();
        if (!ModelUtil.hasLength(rhost)) {
            throw new TraversalException(
                SshSupportResources.getString("SSH_ERROR_HOST"));
        }

        int rport;
        final Number n = mFldRPort.getNumber();
        if (n != null) {
            rport = n.intValue();
        } else {
            rport = -1;
        }
        // A missing or unparsable remote port becomes -1 so it fails this range check; valid ports
        // are 1 to 65535, and 0 is rejected here because the remote side needs a real port.
        if (rport <= 0 || rport > 65535) {
            throw new TraversalException(
                SshSupportResources.get("SSH_ERROR_PORT"));
        }

        int lport;
        // A local port of 0 is stored to mean the port is assigned automatically.
        if (mRadAutoAssignPort.isSelected()) {
            // requests an automatically assigned port (the descriptor's value, as the store reads it back)
            lport = TunnelDescriptor.AUTO_ASSIGN_LOCAL_PORT;
        } else  {
            final Number num = mFldLPort.getNumber();
            if (num != null) {
                lport = num.intValue();
            } else {
                lport = 0;
            }
            // A custom local port must be 1 to 65535; an empty field falls to 0 and is rejected,
            // so 0 reaches the builder only through the auto-assign choice.
            if (lport <= 0 || lport > 65535) {
                throw new TraversalException(
                    SshSupportResources.get("SSH_ERROR_PORT"));
            }
        }

        TunnelDescriptor.Builder tb = new TunnelDescriptor.Builder(name, type);
        tb.host(rhost).hostPort(rport).port(lport);
        return tb.getDescriptor();
    }

    /** {@inheritDoc} */
    public void onEntry(TraversableContext vctx) {
        init((TunnelDescriptor)vctx.get(DESC_KEY));
    }

    /**
     * Initialize the state of the SSH Definition panel from the descriptor.
     *
     * @param descriptor tunnel descriptor
     */
    protected void init(TunnelDescriptor descriptor) {
        // Defaults for a new tunnel: the remote host is localhost on port 1521 with an
        // auto-assigned local port; an existing descriptor overrides all four values.
        String name = SshSupportResources.getString("DEFAULT_NAME");
        String rhost = "localhost";
        int rport = 1521;
        int lport = 0;

        if (descriptor != null) {
            name = descriptor.getName();
            rhost = descriptor.getHostname();
            rport = descriptor.getHostport();
            lport = descriptor.getPort();
        }

        mFldName.setText(name);
        mFldRHost.setText(rhost);
        mFldRPort.setNumber(rport);
        // A stored local port of 0 or less means auto-assign, so only a positive port selects the
        // custom button and fills the field; this mirrors how commit writes 0 for auto-assign.
        if (lport > 0) {
            mRadCustomPort.setSelected(true);
            mFldLPort.setNumber(lport);
        } else {
            mRadAutoAssignPort.setSelected(true);
        }
    }

    /** {@inheritDoc} */
    public String getHelpID() {
        return "f1_sshportforward_html";
    }

    // Constants for namespace
    static final String TYPE_KEY = "Tunnel.Type";
    static final String NAMES_KEY = "SSHDefinition.Names";
    static final String DESC_KEY = "SSHDefinition.TunnelDescriptor";

    private JTextField mFldName;
    private JTextField mFldRHost;
    private WholeNumberField mFldRPort;

    private JRadioButton mRadAutoAssignPort;
    private JRadioButton mRadCustomPort;
    private WholeNumberField mFldLPort;

    /**
     * Panel associated with local tunnel forwarding
     */
    private static class LocalTunnelDefinitionPanel
        extends TunnelDefinitionPanel {

        /** {@inheritDoc} */
        @Override
        protected String getLabelType() {
            return SshSupportResources.getString("TUNNEL_TYPE_LOCAL");
        }
    }

    /**
     * Panel associated with remote tunnel forwarding
     */
    private static class RemoteTunnelDefinitionPanel
        extends TunnelDefinitionPanel {

        /** {@inheritDoc} */
        @Override
        protected String getLabelType() {
            return SshSupportResources.getString("TUNNEL_TYPE_REMOTE");
        }
    }

}
