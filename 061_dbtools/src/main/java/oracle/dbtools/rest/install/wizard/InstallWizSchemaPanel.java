/*
 * Collects the ORDS public user's password and the database connection in a Swing wizard page,
 * then checks the target schema before the wizard moves on. The page is built the first time it is
 * entered going forward. Each forward exit reads the shared INSTALL_KEY_PARAMS map, held inside
 * ORDS_PARAMS in the wizard context, connects as the public user and reads the installed schema
 * version. When that login is refused, or an existing schema must be upgraded, a privileged-user
 * dialog takes over. The chosen installer, the credentials and the connection details are written
 * back into the map, and getExitTransition uses them to pick the next page. Values cached from the
 * last accepted exit let a repeat pass skip the database check when nothing relevant has changed.
 */
package oracle.dbtools.rest.install.wizard;

import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextPane;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.common.util.Passwords;
import oracle.dbtools.common.utils.Version;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.install.InstallDBUtils;
import oracle.dbtools.rest.install.InstallUtils;
import oracle.dbtools.rest.install.InstallValidator;
import oracle.dbtools.rest.install.RestInstallConstants;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;

/**
 * Install Wizard panel - prompts for the public schema password and the
 * database connection.
 * 
 */
public class InstallWizSchemaPanel extends DefaultTraversablePanel {

	private static Logger logger = Logger
			.getLogger(InstallWizSchemaPanel.class.getName());

	/**
	 * Stays null until the first forward entry, and onEntry uses that to decide whether buildPanel
	 * still has to run.
	 */
	private ConnectionPanel m_connPanel;
	private JLabel m_publicUsername;
	private JPasswordField m_publicPassword;
	private JPasswordField m_publicConfirmPassword;
	private JCheckBox m_skipInstall;

	/**
	 * These four fields cache the last successful forward exit, and validateValues compares
	 * against them to decide whether to connect again.
	 */
	private String m_prevConnUrl;
	private String m_prevProdVer;
	/**
	 * Holds "username.password" encoded with Passwords.goingOut, and validateValues decodes it
	 * with Passwords.comingIn before comparing.
	 */
	private String m_prevUserInfo;
	/**
	 * Set true after a successful forward exit, and set false by checkConnPanel when the product
	 * version changes, which forces the schema check to run again.
	 */
	private boolean m_prevValidConn;

	/**
	 * Taken from "config.status" on forward exit; getExitTransition switches on it when no
	 * installer-specific page applies.
	 */
	private RestInstallConstants.InstallType m_installType;
	/**
	 * The "installer" decision read back after validation, and "skip" when none was made; it is
	 * null until the first forward exit, so getExitTransition must be called after onExit.
	 */
	private String m_installer;
	/**
	 * Records whether the verified connection was a CDB root, as reported by the connection check
	 * or by the privileged dialog.
	 */
	private boolean m_isCDB;

	/**
	 * constructor.
	 */
	public InstallWizSchemaPanel() {
		super();

		m_publicUsername = new JLabel();
		m_publicPassword = new JPasswordField();
		m_publicConfirmPassword = new JPasswordField();
		m_skipInstall = new JCheckBox();

		// Empty strings rather than null, so the first equals and equalsIgnoreCase comparisons
		// have a non-null receiver.
		m_prevConnUrl = "";
		m_prevProdVer = "";
		m_prevUserInfo = "";
		m_prevValidConn = false;
	} // constructor()

	/*
	 * Method to build the panel
	 */
	private void buildPanel(Map<String, String> installKeyParams) {
		setLayout(new GridBagLayout());

		// create Public_User_PNL panel
		m_publicUsername.setText("ORDS_PUBLIC_USER");
		m_skipInstall.setSelected(false);

		JLabel l_proUserLabel = new JLabel();
		JLabel l_proPassLabel = new JLabel();
		JLabel l_confirmPassLabel = new JLabel();
		ResourceUtils.resLabel(l_proUserLabel, m_publicUsername,
				StringUtils.stripMnemonic(RestArb.getString("USERNAME")));
		ResourceUtils.resLabel(l_proPassLabel, m_publicPassword,
				RestArb.getString("PASSWORD"));
		ResourceUtils.resLabel(l_confirmPassLabel, m_publicConfirmPassword,
				RestArb.getString("CONFIRM_PASSWORD"));
		ResourceUtils.resButton(m_skipInstall,
				RestArb.getString("SKIP_INSTALL_SCHEMA"));

		JTextPane msgTextPane = new JTextPane();
		msgTextPane.setText(RestArb.getString("WIZ_PUBLIC_USER_DESCRIP"));
		msgTextPane.setEditable(false);
		msgTextPane.setOpaque(false);
		msgTextPane.setRequestFocusEnabled(false);
		msgTextPane.setFocusable(false);

		int l_rownum = 0;
		JPanel l_publicPanel = LayoutControl.GBC.createPanel();
		l_publicPanel.add(msgTextPane,
				LayoutControl.GBC.gbc(0, l_rownum, 2, 1,
						LayoutControl.GBC.Inset.FIRST_LINE_START_COMP,
						LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
		l_rownum++;
		l_publicPanel
				.add(l_proUserLabel, LayoutControl.GBC
						.gbc(0, l_rownum, 1, 1,
								LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP));
		l_publicPanel.add(m_publicUsername,
				LayoutControl.GBC.gbc(1, l_rownum, 1, 1,
						LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP,
						LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));

		l_rownum++;
		l_publicPanel.add(l_proPassLabel, LayoutControl.GBC.gbc(
				0, l_rownum, 1, 1,
				LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP));
		l_publicPanel.add(m_publicPassword, LayoutControl.GBC
				.gbc(1, l_rownum, 1, 1,
						LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP,
						LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));

		l_rownum++;
		l_publicPanel.add(l_confirmPassLabel,
				LayoutControl.GBC.gbc(0, l_rownum, 1, 1,
						LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP));
		l_publicPanel.add(m_publicConfirmPassword,
				LayoutControl.GBC.gbc(1, l_rownum, 1, 1,
						LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP,
						LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
		// The pre-increment puts the skip checkbox on the row below the confirm-password field,
		// spanning both columns.
		l_publicPanel.add(m_skipInstall, LayoutControl.GBC.gbc(0,
				++l_rownum, 2, 1, LayoutControl.GBC.Inset.SECTION_LINE_START_COMP,
				LayoutControl.GBC.Fill.NONE));

		// A vertical spring after the last row keeps the rows packed at the top of the sub-panel.
		LayoutControl.GBC.addVSpring(l_publicPanel, ++l_rownum);

		JPanel publicUserPanel = LayoutControl.GBC.createTitledSubPanel(
				RestArb.getString("WIZ_TITLE_PUBLIC_USER"), l_publicPanel);

		// create connPanel panel
		m_connPanel = new ConnectionPanel(installKeyParams);
		JPanel connPanel = LayoutControl.GBC.createTitledSubPanel(
				RestArb.getString("WIZ_TITLE_DB_CONN"), m_connPanel);

		// The row counter is reused for the outer layout: the public user section goes on row 0
		// and the connection section on row 1, and only the connection section grows in both
		// directions.
		l_rownum = 0;

		// combine 2 panels and add them to main panel
		add(publicUserPanel, LayoutControl.GBC.gbc(0, l_rownum, 1,
				1, LayoutControl.GBC.Inset.FIRST_LINE_START_COMP,
				LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
		l_rownum++;
		add(connPanel, LayoutControl.GBC.gbc(0, l_rownum, 1, 1,
				LayoutControl.GBC.Inset.FIRST_LINE_START_COMP,
				LayoutControl.GBC.Fill.XY, LayoutControl.GBC.Spring.XY));

		// Enable or disable the public user fields when the skip option changes.
		m_skipInstall.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent aEvent) {
				try {
					enableDisablePublicUser();
				} catch (Exception e) {
				}
			}
		});
	}

	private void checkConnPanel(Map<String, String> installKeyParams) {
		// The version here comes from the install map, while m_prevProdVer is whatever was saved
		// when this page was last left.
		String prodVer = installKeyParams.get("product.version");

		// A changed product version invalidates the last check, but the connection panel is
		// rebuilt only when supportDiffConn flips. For example, going from "19.2.0" to "20.2.0"
		// flips false to true and triggers an update, while going from "18.1" to "19.1.0" stays
		// false and does not. On the first pass the cached value is "", which gives false.
		if (!m_prevProdVer.equalsIgnoreCase(prodVer)) {
			m_prevValidConn = false;
			if ((supportDiffConn(m_prevProdVer) != supportDiffConn(prodVer)))
				m_connPanel.updateConnectionPanel(installKeyParams);
		}
	}

	/**
	 * Returns false for null or empty versions and for those starting 3.0., 17., 18., 19.1. or
	 * 19.2., and true otherwise; for example "19.4.0" gives true.
	 */
	private boolean supportDiffConn(String prodVer) {
		if (InstallUtils.nullOrEmpty(prodVer))
			return false;
		if ((prodVer.startsWith("3.0.")) || (prodVer.startsWith("17."))
				|| (prodVer.startsWith("18.")) || (prodVer.startsWith("19.1."))
				|| (prodVer.startsWith("19.2.")))
			return false;
		else
			return true;
	}

	/**
	 * Each of the three public user fields is enabled exactly when the skip checkbox is clear.
	 */
	private void enableDisablePublicUser() {
		m_publicUsername.setEnabled(!m_skipInstall.isSelected());
		m_publicPassword.setEnabled(!m_skipInstall.isSelected());
		m_publicConfirmPassword.setEnabled(!m_skipInstall.isSelected());
	}

	private void cdbVerifyExistingSchema(Map<String, String> installKeyParams,
			String aDbUrl, String version, String productVersion)
			throws Exception {
		// A CDB schema requires product version 3.0.5.0.0 or later, and before 18.1.1.0.0 the
		// existing schema version must also be known.
		if (InstallDBUtils.isEarlierVersion(productVersion, "3.0.5.0.0"))
			throw new TraversalException(RestArb.format("ERROR_INVALID_VERSION_CDB",
					productVersion, RestArb.getString("LABEL_LC_UPGRADE")));
		if (InstallDBUtils.isEarlierVersion(productVersion, "18.1.1.0.0")
				&& InstallUtils.nullOrEmpty(version))
			throw new TraversalException(
					RestArb.getString("ERROR_USER_EXISTS_VERSION_MISSING"));

		String title = "";
		String detail = "";
		String helpTopic = "";
		String installer = "";
		// A missing schema version, or one equal to the product, gets the verify-for-CDB text,
		// while an older schema gets the upgrade text; both use installer "cdb.upgrade". A schema
		// newer than the product never reaches here, because verifySchemaVersion rejects it first.
		if (InstallUtils.nullOrEmpty(version)
				|| version.equals(productVersion)) {
			title = RestArb.getString("WIZ_VERIFY_CDB_PDBS_UPGRADE");
			detail = RestArb.format("WIZ_VERIFY_CDB_UPGRADE_DESCRIP", productVersion);
			helpTopic = "verify_sysdba_priv_html";
			installer = "cdb.upgrade";
		} else if (InstallDBUtils.isEarlierVersion(version, productVersion)) {
			title = RestArb.getString("WIZ_VERIFY_UPGRADE");
			detail = RestArb.format("WIZ_VERIFY_UPGRADE_DESCRIP", productVersion);
			helpTopic = "upgrade_sysdba_priv_html";
			installer = "cdb.upgrade";
		}

		InstallVerifySchemaDialog vsDialog = new InstallVerifySchemaDialog(
				title, detail, helpTopic);
		// Only a successful privileged check records the sys credentials, the URL, the installer
		// and the CDB facts; a failed or cancelled check aborts the traversal.
		if (vsDialog.checkSchema(this, m_connPanel.getProperties())) {
			installKeyParams.put("sys.user", vsDialog.getUsername());
			// Passwords go into the map as "@" followed by the Passwords.goingOut encoding, the
			// same form this file uses for the public password.
			installKeyParams.put("sys.password", "@"
					+ Passwords.goingOut(new String(vsDialog.getPassword())));
			installKeyParams.put("db.url", aDbUrl);
			installKeyParams.put("installer", installer);

			Version compatibleVersion = vsDialog.getDBVersion();

			if (compatibleVersion != null) {
				installKeyParams.put("full.db.version",
						compatibleVersion.toString());
			}

			if (vsDialog.existCommonPublicUser()) {
				installKeyParams.put("cdb.common.user.public", "true");
			}

			if (vsDialog.existCommonMetadataUser()) {
				installKeyParams.put("cdb.common.user.metadata", "true");
			}
		} else {
			throw new TraversalException(RestArb.format("WIZ_CANCEL_PRIV_USER", productVersion));
		}
	}

	private void nonCdbVerifyExistingSchema(
			Map<String, String> installKeyParams, String aDbUrl,
			String version, String productVersion) throws Exception {
		// A non-CDB schema must report its version. An older schema leads to an upgrade through
		// the privileged dialog, an equal version needs no installer, and a newer one was already
		// rejected by the caller.
		if (InstallUtils.nullOrEmpty(version))
			throw new TraversalException(
					RestArb.getString("ERROR_USER_EXISTS_VERSION_MISSING"));
		else if (InstallDBUtils.isEarlierVersion(version, productVersion)) {
			InstallVerifySchemaDialog vsDialog = new InstallVerifySchemaDialog(
					RestArb.getString("WIZ_VERIFY_UPGRADE"), RestArb.format(
							"WIZ_VERIFY_UPGRADE_DESCRIP", productVersion),
					"upgrade_sysdba_priv_html");

			if (vsDialog.checkSchema(this, m_connPanel.getProperties())) {
				String schemaVer = vsDialog.getSchemaVersion();
				// The version the privileged user sees must match the one read as the public user;
				// for example, public "19.2.0" against privileged "19.1.0" is a mismatch error.
				if (schemaVer.equals(version)) {
					installKeyParams
							.put("sys.user", vsDialog.getUsername());
					installKeyParams.put("sys.password", "@"
							+ Passwords.goingOut(new String(vsDialog
									.getPassword())));
					installKeyParams.put("db.url", aDbUrl);
					installKeyParams.put("installer", "upgrade");
					installKeyParams.put("schema.version", version);
				} else {
					String msg = RestArb.format("ERR_MISMATCH_SCHEMA_VER", version,
							vsDialog.getUsername(), schemaVer);
					throw new TraversalException(msg);
				}
			} else {

				throw new TraversalException(RestArb.format("WIZ_CANCEL_UPGRADE_USER",
						productVersion));
			}
		} else if (version.equals(productVersion)) {
			// The schema already matches the product, so nothing is installed.
			installKeyParams.put("installer", "none");
		}
	}

	/**
	 * 
	 * Verify the schema version of the public user; if the user cannot log in,
	 * ask for a privileged user to check the schema.
	 * 
	 * @param aContext
	 * @return the schema version
	 * @throws TraversalException
	 */
	private String verifySchemaVersion(TraversableContext aContext)
			throws TraversalException {
		// Expects ORDS_PARAMS to hold INSTALL_KEY_PARAMS; the casts are unchecked.
		Map<String, Object> ordsParams = (Map<String, Object>) aContext
				.get("ORDS_PARAMS");
		Map<String, String> installKeyParams = (Map<String, String>) ordsParams
				.get("INSTALL_KEY_PARAMS");

		String schemaVer = null;
		String msg = null;
		boolean checkPriv = false;

		Connection conn = null;
		// Product version is read from ordsParams here, whereas checkConnPanel reads it from
		// installKeyParams.
		String productVersion = (String) ordsParams.get("product.version");

		Properties aProps = m_connPanel.getProperties();

		String dbUrl = InstallDBUtils.getUrl(aProps);
		String oldTnsAdmin = null;
		String tnsDir = null;
		String connType = aProps.getProperty("db.connectionType");
		// For TNS connections the JVM-wide oracle.net.tns_admin property is pointed at the chosen
		// directory only for this attempt, and the finally block puts it back.
		if ("tns".equals(connType)) {
			oldTnsAdmin = System.getProperty("oracle.net.tns_admin");
			tnsDir = aProps.getProperty("db.tnsDirectory");
			if (InstallUtils.nullOrEmpty(oldTnsAdmin)
					|| !tnsDir.equalsIgnoreCase(oldTnsAdmin)) {
				System.setProperty("oracle.net.tns_admin", tnsDir);
			}
		}

		try {
			// Logs in with exactly the public username and password typed on this page.
			conn = DriverManager.getConnection(dbUrl, m_publicUsername
					.getText(), new String(m_publicPassword.getPassword()));

			schemaVer = InstallDBUtils.getORDSVersion(conn);

			// A schema newer than the product is refused; for example, product "19.2.0" with
			// schema "19.4.0". Because this throw is inside the try, the generic catch below
			// rewraps it with its localized message.
			if (!InstallUtils.nullOrEmpty(schemaVer)
					&& InstallDBUtils.isEarlierVersion(productVersion,
							schemaVer)) {
				throw new TraversalException(RestArb.format(
						"ERR_MISMATCH_VERSIONS", productVersion,
						schemaVer));
			}

			if (InstallDBUtils.isCDBRoot(conn)) {
				cdbVerifyExistingSchema(installKeyParams, dbUrl, schemaVer,
						productVersion);
				m_isCDB = true;
			} else {
				nonCdbVerifyExistingSchema(installKeyParams, dbUrl, schemaVer,
						productVersion);
				m_isCDB = false;
			}
			// Records the version read as the public user, which may be null when the schema is
			// new.
			installKeyParams.put("schema.version", schemaVer);
		} catch (SQLException e) {
			msg = e.getMessage();
			// Login refusal (ORA-01017) is not fatal here: it defers to the privileged-user path
			// after cleanup. Any other SQL error becomes a connection-failed message.
			if (e.getErrorCode() == 1017) // invalid username/password
			{
				checkPriv = true;
			} else {
				msg = RestArb.format("ERR_CONN_FAILED", m_publicUsername.getText(),
						dbUrl, e.getLocalizedMessage());

				logger.log(Level.WARNING, msg);

				throw new TraversalException(msg);
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			throw new TraversalException(e.getLocalizedMessage());
		} finally {
			try {
				// The connection is closed first, then tns_admin is cleared if it was unset
				// before, or restored if it differed from the chosen directory.
				if (conn != null && !conn.isClosed()) {
					conn.close();
				}

				if ("tns".equals(connType)) {
					if (InstallUtils.nullOrEmpty(oldTnsAdmin))
						System.clearProperty("oracle.net.tns_admin");
					else if (!tnsDir.equalsIgnoreCase(oldTnsAdmin))
						System.setProperty("oracle.net.tns_admin", oldTnsAdmin);
				}
			} catch (SQLException e) {
				// ignore
			}
		}

		// The public login was refused, so a privileged user inspects the schema. If a schema
		// version is found, the user exists and the typed password was wrong, which is an error.
		// Otherwise this is a fresh install: a CDB root gets "cdb.upgrade" when a common public
		// user exists and "install" when not, and a non-CDB gets "install".
		if (checkPriv) {
			InstallVerifySchemaDialog vsDialog = new InstallVerifySchemaDialog();
			if (vsDialog.checkSchema(this, aProps)) {
				schemaVer = vsDialog.getSchemaVersion();
				if (!InstallUtils.nullOrEmpty(schemaVer)) {
					msg = RestArb.format(
							"ERR_INVALID_PASSWORD",
							schemaVer,
							msg == null ? "" : msg);
					throw new TraversalException(msg);
				} else {
					if (vsDialog.isCDBRoot()) {
						// The version check and the dialog queries are wrapped so any failure
						// surfaces as a TraversalException.
						try {
							if (InstallDBUtils.isEarlierVersion(productVersion,
									"3.0.5.0.0"))
								throw new TraversalException(RestArb.format(
										"ERROR_INVALID_VERSION_CDB",
										productVersion, RestArb.getString("LABEL_LC_INSTALL")));
							m_isCDB = true;
							if (vsDialog.existCommonPublicUser()) {
								installKeyParams.put("cdb.common.user.public",
										"true");
								installKeyParams.put("installer", "cdb.upgrade");
							} else {
								installKeyParams.put("installer", "install");
							}
						} catch (Exception aExc) {
							throw new TraversalException(aExc
									.getLocalizedMessage());
						}
					} else {
						m_isCDB = false;
						installKeyParams.put("installer", "install");
					}

					installKeyParams.put("sys.user", vsDialog
							.getUsername());
					installKeyParams.put("sys.password", "@"
							+ Passwords.goingOut(new String(vsDialog
									.getPassword())));
					// On this path schemaVer is null or empty, marking a new schema.
					installKeyParams.put("schema.version", schemaVer);
				}
			} else {
				msg = RestArb.format("WIZ_CANCEL_PRIV_USER", productVersion);

				throw new TraversalException(msg);
			}
		}

		// validateValues does not use this return value; the outcome reaches the rest of the
		// wizard only through installKeyParams and m_isCDB.
		return schemaVer;

	}

	/**
	 * Method to validate the values.
	 * 
	 * @throws TraversalException
	 */
	private void validateValues(TraversableContext aContext)
			throws TraversalException {
		Map<String, Object> ordsParams = (Map<String, Object>) aContext
				.get("ORDS_PARAMS");
		Map<String, String> installKeyParams = (Map<String, String>) ordsParams
				.get("INSTALL_KEY_PARAMS");

		String currUserInfo;
		String prevUserInfo;
		String dbUrl;

		// With skip selected the installer becomes "skip", with no password check or database
		// access.
		if (!m_skipInstall.isSelected()) {
			// Check passwords
			InstallValidator.validatePasswords(m_publicUsername.getText(),
					m_publicPassword, m_publicConfirmPassword);

			// The plain "username.password" string is what is compared against the decoded cache.
			currUserInfo = m_publicUsername.getText() + "."
					+ new String(m_publicPassword.getPassword());

			m_connPanel.validateValues();

			prevUserInfo = (InstallUtils.nullOrEmpty(m_prevUserInfo)) ? ""
					: Passwords.comingIn(m_prevUserInfo);

			Properties aProps = m_connPanel.getProperties();
			dbUrl = InstallDBUtils.getUrl(aProps);

			// Re-verifies when no installer decision exists yet, the credentials or URL changed,
			// the product version changed (m_prevValidConn false), or the last decision was
			// "skip". When none of these hold, the earlier map entries stay as they were.
			if (!installKeyParams.containsKey("installer")
					|| !currUserInfo.equals(prevUserInfo)
					|| !dbUrl.equals(m_prevConnUrl) || !m_prevValidConn
					|| m_installer.equals("skip")) {
				verifySchemaVersion(aContext);
			}

			// The local references to the plain-text credential strings are dropped once the
			// comparison is done.
			prevUserInfo = null;
			currUserInfo = null;
		} else {
			installKeyParams.put("installer", "skip");
		}
	} // validateValues()

	/**
	 * Called when the wizard advances to this panel.
	 * 
	 * @param aContext
	 */
	@Override
	public void onEntry(TraversableContext aContext) {
		aContext.getWizardCallbacks().wizardEnableButtons(true, true, false);
		// Only forward entry builds or refreshes the page; backward returns keep its state.
		if (aContext.getDirection() == TraversableContext.FORWARD_TRAVERSAL) {
			Map<String, Object> ordsParams = (Map<String, Object>) aContext
					.get("ORDS_PARAMS");
			if (ordsParams != null
					&& ordsParams.containsKey("INSTALL_KEY_PARAMS")) {
				Map<String, String> installKeyParams = (Map<String, String>) ordsParams
						.get("INSTALL_KEY_PARAMS");
				if (installKeyParams != null) {
					if (m_connPanel == null) {
						buildPanel(installKeyParams);
					} else {
						checkConnPanel(installKeyParams);
					}
					// Re-entering with skip still checked restores the "skip" decision in the map.
					if (m_skipInstall.isSelected()) {
						installKeyParams.put("installer", "skip");
					}
				}
			}
		}
	} // onEntry()

	/**
	 * Called when the wizard leaves this panel
	 * 
	 * @param aContext
	 * @throws TraversalException
	 */
	@Override
	public void onExit(TraversableContext aContext) throws TraversalException {

		Map<String, Object> ordsParams = (Map<String, Object>) aContext
				.get("ORDS_PARAMS");
		Map<String, String> installKeyParams = (Map<String, String>) ordsParams
				.get("INSTALL_KEY_PARAMS");

		if (aContext.getDirection() == TraversableContext.FORWARD_TRAVERSAL) {
			validateValues(aContext);

			m_installType = (RestInstallConstants.InstallType) ordsParams.get("config.status");
			m_installer = installKeyParams.get("installer");
			
			// When validation produced no installer, "skip" is assumed, so m_installer is non-null
			// for getExitTransition.
			if (m_installer == null){
				installKeyParams.put("installer", "skip");
				m_installer = "skip";
			}
			
			// rest.services.ords.add is "true" unless the installer is "skip".
			if (m_installer.equals("skip")) {
				installKeyParams.put("rest.services.ords.add", "false");
			} else {			
				installKeyParams.put("rest.services.ords.add", "true");
			}
			
			// Connection settings and the public credentials are written to the map for later
			// pages, whichever installer was chosen.
			Properties aProps = m_connPanel.getProperties();
			m_connPanel.setConnValues(installKeyParams, aProps);

			String url = InstallDBUtils.getUrl(aProps);
			installKeyParams.put("db.url", url);
			String user = m_publicUsername.getText();
			installKeyParams.put("user.name.public", user);
			installKeyParams.put("user.public.password", "@"
					+ Passwords.goingOut(new String(m_publicPassword
							.getPassword())));

			// Save values for next call
			m_prevConnUrl = url;
			// Caches the accepted URL, encoded credentials and product version, so the next
			// forward exit can skip the database check when nothing has changed.
			m_prevUserInfo = user + "."
					+ new String(m_publicPassword.getPassword());
			m_prevUserInfo = Passwords.goingOut(m_prevUserInfo);
			m_prevProdVer = installKeyParams.get("product.version");
			m_prevValidConn = true;
		} else if (aContext.getDirection() == TraversableContext.BACKWARD_TRAVERSAL) {
			// Leaving backward saves only the product version, so a later forward entry can tell
			// whether earlier pages changed it.
			m_prevProdVer = installKeyParams.get("product.version");
		}
	} // onExit()

	/**
	 * A CDB with "install", "upgrade" or "cdb.upgrade" goes to the CDB options page, and a non-CDB
	 * "install" goes to the tablespace page. Everything else follows the install type; for
	 * example, a non-CDB "upgrade" with REQUIRES_CONFIG goes to the PL/SQL gateway page.
	 */
	public Object getExitTransition() {
		if (m_isCDB) {
			if (m_installer.equals("install") || m_installer.equals("upgrade")
					|| m_installer.equals("cdb.upgrade")) {
				return "Transition.CdbOptions";
			}
		} else {
			if (m_installer.equals("install")) {
				return "Transition.Tablespace";
			}
		}
		switch (m_installType) {
		case REQUIRES_CONFIG:
			return "Transition.PLSQLGateway";
		case MIGRATE_V2:
			return "Transition.Standalone";
		case VERIFY_SCHEMA:
			return "Transition.Standalone";
		}

		// Any other install type goes to the standalone panel
		return "Transition.Standalone";
	}

} // InstallWizSchemaPanel
