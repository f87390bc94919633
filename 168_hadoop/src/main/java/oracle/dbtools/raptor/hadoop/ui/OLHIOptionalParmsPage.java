/*
 * Provides the options page of the Hadoop import wizard: load method, parallelism, HDFS job
 * directory, bad-record logging, wallet credential and deploy-directory cleanup. onEntry reads the
 * source type, destination object and partition flags from the HadoopProperties stored in the
 * context under "HADOOP_PROPERTIES". It then builds the controls once. On a forward exit, onExit
 * validates the choices and writes them back to the same properties. When the job directory
 * changed, it checks over the stored SSH session that the directory can be created and removed.
 * The page always moves on to "Fin".
 */
package oracle.dbtools.raptor.hadoop.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import oracle.bali.ewt.spinBox.NumericSpinBox;
import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.importer.core.ImportKeys;
import oracle.dbtools.raptor.connections.OracleConnectionType;
import oracle.dbtools.raptor.hadoop.core.HadoopImportDataFormat;
import oracle.dbtools.raptor.hadoop.core.HadoopKeys;
import oracle.dbtools.raptor.hadoop.core.HadoopProperties;
import oracle.dbtools.raptor.hadoop.core.HadoopUtils;
import oracle.dbtools.raptor.ui.LayoutControl.GBC;
import oracle.dbtools.raptor.ui.LayoutControl.GBC.Fill;
import oracle.dbtools.raptor.ui.LayoutControl.GBC.Inset;
import oracle.dbtools.raptor.ui.LayoutControl.GBC.Spring;
import oracle.dbtools.raptor.ui.dialogs.MessageDetailsDialog;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.transfer.utility.ScriptOutput;
import oracle.ide.Ide;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.DetailedTraversalException;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.dialogs.MessageDialog;

import org.apache.sshd.client.session.ClientSession;

public class OLHIOptionalParmsPage extends DefaultTraversablePanel {

	private static final long serialVersionUID = 1L;

	private HadoopProperties _hProps;

	private JLabel _loadMethodLabel;

	private String _loadMethodName;

	private JComboBox<String> _loadMethodCmp;

	private JLabel _parallelLabel = new JLabel(StringUtils.stripMnemonic(HadoopWizArb.getString("PARALLEL")));

	/**
	 * The range starts at 0 here, but initParallel raises the minimum to 1.
	 */
	private NumericSpinBox _parallelCmp = new NumericSpinBox(0, Integer.MAX_VALUE);

	private JLabel _uiJobDirLabel;

	private JTextField _uiJobDirCmp;

	private JCheckBox _logBadCmp;

	private JCheckBox _walletCheckBox;

	private JLabel _walletCredentialsLabel;

	private JTextField _walletCredentialsCmp;

	private JCheckBox _deleteDeployCheckBox;

	private String _hostName;

	private String _rootDir = "/user";

	private String _lastSelectedDir = _rootDir;

	private String _oraConnType;

	private String _serviceName;

	private DBObject _dbo;

	private int _parallel;

	private boolean _isDestPartitioned;

	private boolean _isSourcePartitioned;

	private boolean _init = false;

	private boolean _isHive = true;

	/**
	 * initLoadMethod sets this when the destination connection is not of the basic type. build
	 * reads it to show a one-time information dialog.
	 */
	private boolean _isShowDestConnWarning = false;

	@Override
	public void onEntry(TraversableContext context) {

		_hProps = (HadoopProperties) context.get("HADOOP_PROPERTIES");
		String sourceType = (String) _hProps.get(HadoopKeys.SOURCE_TYPE);

		// A missing source type counts as not Hive.
		_isHive = sourceType != null && sourceType.equals(HadoopWizArb.getString("HIVE_TABLE"));

		_dbo = (DBObject) _hProps.get(ImportKeys.DBOBJECT);

		_isSourcePartitioned = _hProps.getValueBoolean(HadoopKeys.IS_SOURCE_PARTITIONED);

		_isDestPartitioned = _hProps.getValueBoolean(HadoopKeys.IS_DEST_PARTITIONED);

		// The flags must be read before build, because the init methods it calls use
		// _isDestPartitioned and _hProps.
		build();
		super.onEntry(context);

		context.getWizardCallbacks().wizardEnableButtons(true, true, false);
	}

	protected void build() {

		// Controls are created and laid out only on the first entry. A later entry with different
		// partition flags keeps the choices made on the first build.
		if (!_init) {
			_init = true;

			setLayout(new GridBagLayout());

			JPanel uiPanelOuter = new JPanel(new BorderLayout());

			uiPanelOuter.setBorder(new TitledBorder(null, HadoopWizArb.getString("OLH_PARMS"), TitledBorder.DEFAULT_JUSTIFICATION,

			TitledBorder.DEFAULT_POSITION, null, null));

			JPanel loadInfoPanel = new JPanel(new GridBagLayout());

			loadInfoPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));


			int row = 0;

			// The init methods create the fields added below. initLoadMethod must run before the
			// warning check at the end of build, since it sets _isShowDestConnWarning.
			initParallel();

			initLoadMethod();

			initJobDir();

			initLogBad();

			initWallet();

			initDeleteDeploy();
			
			loadInfoPanel.add(_loadMethodLabel, GBC.gbc(0, ++row, 1, 1, Inset.LINE_START_COMP));

			loadInfoPanel.add(_loadMethodCmp, GBC.gbc(1, row, 1, 1, Inset.LINE_LABEL2CONTROL_COMP, Fill.X, Spring.X));

			loadInfoPanel.add(_parallelLabel, GBC.gbc(0, ++row, 1, 1, Inset.LINE_START_COMP));

			loadInfoPanel.add(_parallelCmp, GBC.gbc(1, row, 1, 1, Inset.LINE_LABEL2CONTROL_COMP, Fill.X, Spring.X));

			uiPanelOuter.add(loadInfoPanel, BorderLayout.NORTH);

			int uiRow = 0;

			JPanel uiPanel = new JPanel(new GridBagLayout());

			uiPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

			uiPanel.add(_uiJobDirLabel, GBC.gbc(0, uiRow, 1, 1, Inset.LINE_START_COMP));

			uiPanel.add(_uiJobDirCmp, GBC.gbc(1, uiRow, 1, 1, Inset.LINE_LABEL2CONTROL_COMP, Fill.X, Spring.X));

			uiPanel.add(_logBadCmp, GBC.gbc(0, ++uiRow, 1, 1, Inset.LINE_START_COMP));

			uiPanelOuter.add(uiPanel, BorderLayout.SOUTH);

			JPanel destConnPanelOuter = new JPanel(new BorderLayout());

			destConnPanelOuter.setBorder(new TitledBorder(null, HadoopWizArb.getString("DEST_CONN"),
					TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));

			int walletRow = 0;

			JPanel walletPanel = new JPanel(new GridBagLayout());

			walletPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

			walletPanel.add(_walletCheckBox, GBC.gbc(0, walletRow, 1, 1, Inset.FIRST_LINE_START_COMP));

			walletPanel.add(_walletCredentialsLabel, GBC.gbc(0, ++walletRow, 1, 1, Inset.LINE_START_COMP));

			walletPanel.add(_walletCredentialsCmp, GBC.gbc(1, walletRow, 1, 1, Inset.LINE_LABEL2CONTROL_COMP, Fill.NONE,
					Spring.X));

			destConnPanelOuter.add(walletPanel, BorderLayout.NORTH);

			int paramRow = 0;

			// -Parameters---------------------------------

			add(uiPanelOuter, GBC.gbc(0, ++paramRow, 1, 1, Inset.LINE_START_COMP, Fill.X, Spring.X));

			// Destination Connection---------------------------------

			add(destConnPanelOuter, GBC.gbc(0, ++paramRow, 1, 1, Inset.SECTION_LINE_START_COMP, Fill.X, Spring.X));

			// Delete Deploy Directory------------------------------------

			add(_deleteDeployCheckBox, GBC.gbc(0, ++paramRow, 1, 1, Inset.SECTION_LINE_START_COMP, Fill.X, Spring.X));

			// Filler ---------------------------------------------------

			GBC.addVSpring(this, ++paramRow);

			// The dialog appears during the first build only, after the load method has been
			// chosen.
			if (_isShowDestConnWarning) {

				MessageDialog.information(Ide.getMainWindow(), HadoopWizArb.getString("OLH_WARNING_CONNECTION"),
						HadoopWizArb.getString("WARNING"), null);

			} else {
				_isShowDestConnWarning = false;
			}

		}

	}

	/**
	 * For a partitioned destination the spin box shows a default of 16. Otherwise the value is 1
	 * and both label and spin box are hidden, and onExit stores 1.
	 */
	protected void initParallel() {

		_parallelCmp.setMinimum(1);
		_parallelCmp.setToolTipText(HadoopWizArb.getString("OLH_PARALLEL_TIP"));
		_parallelLabel.setToolTipText(HadoopWizArb.getString("OLH_PARALLEL_TIP"));
		_parallel = 1;

		if (_isDestPartitioned) {
			_parallel = 16;
		}

		_parallelLabel.setVisible(_isDestPartitioned);

		_parallelCmp.setVisible(_isDestPartitioned);

		_parallelCmp.setIntValue(_parallel);

	}

	/**
	 * The combo always holds JDBC at index 0 and adds OCI at index 1 only for a partitioned
	 * destination. A basic connection with no service name selects JDBC; any other case selects
	 * OCI, and a non-basic type also raises the warning flag. For example, a basic connection with
	 * an empty serviceName gives index 0.
	 */
	protected void initLoadMethod() {

		if (_loadMethodCmp == null) {

			_loadMethodLabel = new JLabel();

			ResourceUtils.resLabel(_loadMethodLabel, _loadMethodCmp, HadoopWizArb.getString("METHOD_LABEL"));

			_loadMethodCmp = new JComboBox<String>();

			_loadMethodCmp.setToolTipText(HadoopWizArb.getString("OLH_METHOD_TOOLTIP"));

			_loadMethodCmp.addItem(HadoopWizArb.getString("METHOD_JDBC"));

			if (_isDestPartitioned) {

				DBObject object = (DBObject) _hProps.get(ImportKeys.DBOBJECT);

				// Connection details are looked up by the destination object's connection name,
				// read from the "OracleConnectionType" and "serviceName" properties.
				Properties connectionInfo = Connections.getInstance().getConnectionInfo(_dbo.getConnectionName());

				_oraConnType = connectionInfo.getProperty("OracleConnectionType");

				_serviceName = connectionInfo.getProperty("serviceName");

				_loadMethodCmp.addItem(HadoopWizArb.getString("METHOD_OCI"));

				if (_oraConnType.equals(OracleConnectionType.BASIC.name())
						&& (_serviceName == null || _serviceName.isEmpty())) {

					_loadMethodCmp.setSelectedIndex(0);

				} else {

					_loadMethodCmp.setSelectedIndex(1);

					if (!_oraConnType.equals(OracleConnectionType.BASIC.name())) {
						_isShowDestConnWarning = true;
					}

				}

			} else {
				_loadMethodCmp.setSelectedIndex(0);
			}

		}

	}

	/**
	 * The default directory is "/user/" + SSH user + "/sqldev_temp/" + temp name + "_log". For
	 * example, user hdfs and temp name T give /user/hdfs/sqldev_temp/T_log. The same temp name is
	 * stored as WORK_NAME.
	 */
	protected void initJobDir() {

		if (null == _uiJobDirCmp) {

			_uiJobDirLabel = new JLabel();

			_hostName = (String) _hProps.get(HadoopKeys.SSH_HOST);

			String tempName = HadoopUtils.getTempName("sqldev_olh");

			_hProps.put(HadoopKeys.WORK_NAME, tempName);

			_uiJobDirCmp = new JTextField("/user/" + _hProps.get(HadoopKeys.SSH_USER) + "/sqldev_temp/" + tempName
					+ "_log");

			ResourceUtils.resLabel(_uiJobDirLabel, _uiJobDirCmp, HadoopWizArb.getString("HDFS_JOB_DIR"));

			_uiJobDirCmp.setToolTipText(HadoopWizArb.getString("JOB_DIR_TOOLTIP"));

		}

	}

	protected void initLogBad() {
		if (_logBadCmp == null) {
			_logBadCmp = new JCheckBox();
			// Logging of bad records is on by default.
			_logBadCmp.setSelected(true);
			ResourceUtils.resButton(_logBadCmp, HadoopWizArb.getString("LOG_BAD"));
		}
	}

	protected void initWallet() {
		if (_walletCheckBox == null) {

			_walletCheckBox = new JCheckBox();

			ResourceUtils.resButton(_walletCheckBox, HadoopWizArb.getString("USE_WALLET"));

			// Keeps the credential field and its label enabled only while the wallet box is
			// ticked. The listener reads _walletCredentialsCmp only on a click, after the field
			// below has been created.
			_walletCheckBox.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					JCheckBox ck = (JCheckBox) e.getSource();
					_walletCredentialsCmp.setEnabled(ck.isSelected());
					_walletCredentialsLabel.setEnabled(ck.isSelected());
				}
			});

			_walletCredentialsLabel = new JLabel();

			ResourceUtils.resLabel(_walletCredentialsLabel, _walletCredentialsCmp,
					HadoopWizArb.getString("WALLET_CREDENTIALS"));

			_walletCredentialsCmp = new JTextField();

			// Fixes the width at 80 pixels and keeps the field's default preferred height.
			Dimension size = new Dimension(80, (int) (_walletCredentialsCmp.getPreferredSize().getHeight()));

			_walletCredentialsCmp.setPreferredSize(size);

			_walletCheckBox.setSelected(false);

			_walletCredentialsCmp.setEnabled(false);

			_walletCredentialsLabel.setEnabled(false);

		}
	}

	protected void initDeleteDeploy() {
		if (_deleteDeployCheckBox == null) {

			_deleteDeployCheckBox = new JCheckBox();

			ResourceUtils.resButton(_deleteDeployCheckBox, HadoopWizArb.getString("DELETE_DEPLOY"));

			_deleteDeployCheckBox.setSelected(true);

			_deleteDeployCheckBox.setToolTipText(HadoopWizArb.getString("DELETE_DEPLOY_TIP"));

		}
	}

	// Wraps a value in single quotes so the remote shell treats it as one literal argument
	private static String shellQuote(String value) {
		// Each embedded quote closes the quoted text, adds an escaped quote and reopens it. For
		// example, a'b becomes 'a'\''b'.
		return "'" + value.replace("'", "'\\''") + "'";
	}

	public void onExit(TraversableContext context) throws TraversalException {

		if (context.getDirection() == TraversableContext.FORWARD_TRAVERSAL) {

			_loadMethodName = (String) _loadMethodCmp.getSelectedItem();

			_hProps.put(HadoopKeys.LOAD_METHOD_NAME, _loadMethodName);

			// The selected label is compared with METHOD_OCI_NAME. OCI stores LOAD_METHOD 5 and
			// any other choice stores 0.
			if (_loadMethodName.equals(HadoopImportDataFormat.METHOD_OCI_NAME)) {

				_hProps.put(ImportKeys.LOAD_METHOD, Integer.valueOf(5));

			} else {

				_hProps.put(ImportKeys.LOAD_METHOD, Integer.valueOf(0));

			}

			// A basic connection without a service name cannot use the method at index 1, so the
			// move is refused. The load method keys written above stay in the properties.
			if (_oraConnType != null && _oraConnType.equals(OracleConnectionType.BASIC.name())
					&& (_serviceName == null || _serviceName.isEmpty()) && _loadMethodCmp.getSelectedIndex() == 1) {

				throw new TraversalException(HadoopWizArb.getString("OLH_ERROR_CONNECTION"));
			}

			// Parallelism is only user-controlled for a partitioned destination; otherwise 1 is
			// stored.
			_hProps.put(HadoopKeys.PARALLEL, _isDestPartitioned ? _parallelCmp.getIntValue() : 1);

			String currentJobDir = (String) _hProps.get(HadoopKeys.JOB_DIR);
			String jobDir = _uiJobDirCmp.getText();

			if (null == jobDir || jobDir.isEmpty()) {
				throw new TraversalException(HadoopWizArb.getString("JOB_DIR_MISSING_ERROR"));
			}

			// Remote commands run only when the text differs from the JOB_DIR already stored, so
			// going forward again with the same directory skips the SSH round trip.
			if (null == currentJobDir || !currentJobDir.equals(jobDir)) {

				// -p creates any missing parents. The following rmdir removes only the last path
				// element, which probes that the path can be created without leaving the leaf
				// behind.
				String mkdirCommand = "hadoop fs -mkdir -p " + shellQuote(jobDir);

				ClientSession session = (ClientSession) _hProps.get(HadoopKeys.SSH_SESSION);

				ScriptOutput output = HadoopUtils.executeScript(session, mkdirCommand);

				if (output.rc != 0) {

					String msgDetails = "STDOUT: " + output.stdout + HadoopUtils.getTerm() + "STDERR: " + output.stderr
							+ HadoopUtils.getTerm();

					(new MessageDetailsDialog()).showErrorDialog(HadoopWizArb.getString("JOB_DIR_ERROR1"), msgDetails);

					// The details have already been shown in the dialog, so the exception only
					// stops the traversal.
					throw new DetailedTraversalException(null);
				}

				ScriptOutput rmOut = HadoopUtils.executeScript(session, "hadoop fs -rmdir " + shellQuote(jobDir));

				if (rmOut.rc != 0) {

					String msgDetails = "STDOUT: " + rmOut.stdout + HadoopUtils.getTerm() + "STDERR: " + rmOut.stderr
							+ HadoopUtils.getTerm();

					(new MessageDetailsDialog()).showErrorDialog(HadoopWizArb.getString("JOB_DIR_ERROR2"), msgDetails);

					throw new DetailedTraversalException(null);
				}

				// JOB_DIR is recorded only after both commands succeed, so a failure leaves the
				// old value and the check repeats on the next attempt.
				_hProps.put(HadoopKeys.JOB_DIR, jobDir);
			}

			_hProps.put(HadoopKeys.LOG_BAD_RECS, _logBadCmp.isSelected());

			// Without a wallet, the destination connection info is refreshed from DEST_CONN_NAME.
			// With a wallet, the credential text must be non-empty.
			if (!_walletCheckBox.isSelected()) {

				String connectionName = (String) _hProps.get(HadoopKeys.DEST_CONN_NAME);

				HadoopUIUtils.updateConnectionInfo(_hProps, connectionName);

			} else {

				if (_walletCredentialsCmp.getText().length() == 0) {

					throw new TraversalException(HadoopWizArb.getString("WALLET_CREDENTIALS_MISSING"));
				}
			}

			// The wallet flag and credential text are stored in both modes, including an empty
			// credential when the wallet is off.
			_hProps.put(HadoopKeys.IS_USE_WALLET, _walletCheckBox.isSelected());

			_hProps.put(HadoopKeys.WALLET_CREDENTIAL, _walletCredentialsCmp.getText());

			_hProps.put(HadoopKeys.DELETE_DEPLOY, _deleteDeployCheckBox.isSelected());

		}
	}
	
	public Object getExitTransition() {
		return getTransition();
	}

	/**
	 * This page is always followed by the wizard's final step.
	 */
	private Object getTransition() {
		return "Fin";
	}

}
