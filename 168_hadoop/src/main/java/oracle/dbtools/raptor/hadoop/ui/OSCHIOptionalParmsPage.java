/*
 * Wizard page that gathers the external table load options: the database directory name, an
 * environment file, whether to use a wallet and its credential, and the delete-deploy choice. The
 * Swing controls are built only on the first entry. The shared Hadoop properties are fetched from
 * the traversal context on each entry, and the directory field starts from them. On a forward exit
 * the page checks the required fields. When no wallet is used, it passes the destination
 * connection name on to update the connection info. It then writes every field back into the same
 * properties.
 */
package oracle.dbtools.raptor.hadoop.ui;

import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import oracle.dbtools.importer.core.ImportKeys;
import oracle.dbtools.raptor.hadoop.core.HadoopKeys;
import oracle.dbtools.raptor.hadoop.core.HadoopProperties;
import oracle.dbtools.raptor.ui.LayoutControl.GBC;
import oracle.dbtools.raptor.ui.LayoutControl.GBC.Fill;
import oracle.dbtools.raptor.ui.LayoutControl.GBC.Inset;
import oracle.dbtools.raptor.ui.LayoutControl.GBC.Spring;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;

/**
 * Options page of the external table import: the database directory the external table's files
 * are described in, the environment file sourced on the host before the tool runs, the wallet
 * (or the destination connection's own user and password) and the removal of the files deployed.
 * Its values go to the shared Hadoop properties on forward exit.
 */
public class OSCHIOptionalParmsPage extends DefaultTraversablePanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Reassigned on every entry, so build and onExit always work on the context's current property
	 * map.
	 */
	private HadoopProperties _hProps;
	private final JTextField _oraDirCmp = new JTextField(20);
	private final JTextField _envFileCmp = new JTextField(20);
	private final JCheckBox _walletCheckBox = new JCheckBox();
	private final JLabel _walletCredentialsLabel = new JLabel();
	private final JTextField _walletCredentialsCmp = new JTextField(12);
	private final JCheckBox _deleteDeployCheckBox = new JCheckBox();
	/**
	 * Guards build so it runs once; coming back to the page keeps what the user typed instead of
	 * reloading the directory from the properties.
	 */
	private boolean _init;

	@Override
	public void onEntry(TraversableContext context) {
		_hProps = (HadoopProperties) context.get("HADOOP_PROPERTIES");
		if (!_init) {
			_init = true;
			build();
		}
		context.getWizardCallbacks().wizardEnableButtons(true, true, false);
	}

	private void build() {
		setLayout(new GridBagLayout());
		JLabel oraDirLabel = new JLabel();
		ResourceUtils.resLabel(oraDirLabel, _oraDirCmp, HadoopWizArb.getString("ORA_DIR"));
		_oraDirCmp.setToolTipText(HadoopWizArb.getString("ORA_DIR_TIP"));
		// A null entry gives an empty field rather than the text "null".
		Object dir = _hProps.get(ImportKeys.ORADIRNAME);
		_oraDirCmp.setText(dir == null ? "" : dir.toString());
		JLabel envLabel = new JLabel();
		ResourceUtils.resLabel(envLabel, _envFileCmp, HadoopWizArb.getString("ENV_FILE"));
		ResourceUtils.resButton(_walletCheckBox, HadoopWizArb.getString("USE_WALLET"));
		ResourceUtils.resLabel(_walletCredentialsLabel, _walletCredentialsCmp, HadoopWizArb.getString("WALLET_CREDENTIALS"));
		// Keeps the credential label and field enabled only while the wallet box is checked.
		_walletCheckBox.addActionListener(e -> {
			_walletCredentialsCmp.setEnabled(_walletCheckBox.isSelected());
			_walletCredentialsLabel.setEnabled(_walletCheckBox.isSelected());
		});
		// Both start disabled to match the unchecked wallet box; if the box's default changes,
		// these must change with it.
		_walletCredentialsCmp.setEnabled(false);
		_walletCredentialsLabel.setEnabled(false);
		ResourceUtils.resButton(_deleteDeployCheckBox, HadoopWizArb.getString("DELETE_DEPLOY"));
		_deleteDeployCheckBox.setToolTipText(HadoopWizArb.getString("DELETE_DEPLOY_TIP"));
		_deleteDeployCheckBox.setSelected(true);

		JPanel parms = new JPanel(new GridBagLayout());
		parms.setBorder(BorderFactory.createTitledBorder(HadoopWizArb.getString("OSCH_PARMS")));
		int row = 0;
		parms.add(oraDirLabel, GBC.gbc(0, row, 1, 1, Inset.LINE_START_COMP));
		parms.add(_oraDirCmp, GBC.gbc(1, row, 1, 1, Inset.LINE_LABEL2CONTROL_COMP, Fill.X, Spring.X));
		parms.add(envLabel, GBC.gbc(0, ++row, 1, 1, Inset.LINE_START_COMP));
		parms.add(_envFileCmp, GBC.gbc(1, row, 1, 1, Inset.LINE_LABEL2CONTROL_COMP, Fill.X, Spring.X));

		JPanel wallet = new JPanel(new GridBagLayout());
		wallet.setBorder(BorderFactory.createTitledBorder(HadoopWizArb.getString("DEST_CONN")));
		wallet.add(_walletCheckBox, GBC.gbc(0, 0, 2, 1, Inset.FIRST_LINE_START_COMP));
		wallet.add(_walletCredentialsLabel, GBC.gbc(0, 1, 1, 1, Inset.LINE_START_COMP));
		wallet.add(_walletCredentialsCmp, GBC.gbc(1, 1, 1, 1, Inset.LINE_LABEL2CONTROL_COMP, Fill.NONE, Spring.X));

		// Pre-increment puts the sections on rows 1 to 3 and the vertical spring on row 4, which
		// pushes the content to the top.
		int r = 0;
		add(parms, GBC.gbc(0, ++r, 1, 1, Inset.LINE_START_COMP, Fill.X, Spring.X));
		add(wallet, GBC.gbc(0, ++r, 1, 1, Inset.SECTION_LINE_START_COMP, Fill.X, Spring.X));
		add(_deleteDeployCheckBox, GBC.gbc(0, ++r, 1, 1, Inset.SECTION_LINE_START_COMP, Fill.X, Spring.X));
		GBC.addVSpring(this, ++r);
	}

	@Override
	public void onExit(TraversableContext context) throws TraversalException {
		// Going backward skips validation and saving, so values edited on this page are not
		// stored.
		if (context.getDirection() != TraversableContext.FORWARD_TRAVERSAL) {
			return;
		}
		// Trimmed, so a directory of only spaces counts as missing and blocks the exit.
		String dir = _oraDirCmp.getText().trim();
		if (dir.isEmpty()) {
			throw new TraversalException(HadoopWizArb.getString("ORA_DIR_MISSING"));
		}
		if (_walletCheckBox.isSelected()) {
			if (_walletCredentialsCmp.getText().trim().isEmpty()) {
				throw new TraversalException(HadoopWizArb.getString("WALLET_CREDENTIALS_MISSING"));
			}
		} else {
			// Without a wallet, the destination connection name stored in the properties is handed
			// on so the connection info is refreshed before finishing.
			HadoopUIUtils.updateConnectionInfo(_hProps, (String) _hProps.get(HadoopKeys.DEST_CONN_NAME));
		}
		_hProps.put(ImportKeys.ORADIRNAME, dir);
		_hProps.put(HadoopKeys.ENV_FILE, _envFileCmp.getText().trim());
		_hProps.put(HadoopKeys.IS_USE_WALLET, _walletCheckBox.isSelected());
		// Stored even when the wallet box is unchecked, so readers must go by IS_USE_WALLET and
		// not by whether a credential is present.
		_hProps.put(HadoopKeys.WALLET_CREDENTIAL, _walletCredentialsCmp.getText().trim());
		_hProps.put(HadoopKeys.DELETE_DEPLOY, _deleteDeployCheckBox.isSelected());
	}

	@Override
	public Object getExitTransition() {
		return "Fin";
	}
}
