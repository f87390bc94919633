package oracle.dbtools.raptor.timesten.dialogs.profile;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.logging.Logger;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import oracle.dbtools.raptor.timesten.DataSheet;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.Common;
import oracle.dbtools.raptor.timesten.utils.TimesTenHelpID;
import oracle.ide.help.HelpSystem;

public class TTProfilePanel extends JPanel {
	private static final long serialVersionUID = 1L;
	/**
	 * Checked against the trimmed name in validInput.
	 */
	private static final int MAX_PROFILE_NAME_LENGTH = 30;
	private static final int MIN_INT_PWD_PARAM_VAL = 1;
	/**
	 * 1/86400 is 0.0000115740740…, so this bound is one second in days, rounded at the tenth
	 * decimal.
	 */
	private static final double MIN_PWD_PARAM_VAL = 0.0000115741D; // 1s(second) in days.
	private static final double MAX_PWD_PARAM_VAL = 1.06751991E8D;
	private static final double SECONDS_IN_DAY = 86400D;
	private static final String GET_NUM_PROFILE_DATA = "select resource_map.name, "
			+ "profile$.limit# from profile$, profname$, resource_map where "
			+ "profile$.profile# = profname$.profile# and "
			+ "profile$.resource# = resource_map.resource# and "
			+ "profile$.type# = 0 and resource_map.type# = 0 and "
			+ "profname$.name = ?";
	private static final String GET_STR_PROFILE_DATA = "select resource_name, "
			+ "limit from dba_profiles where profile = ? and resource_type = 'PASSWORD'";
	private static final String FAILED_LOGIN_ATTEMPTS = "FAILED_LOGIN_ATTEMPTS";
	private static final String PASSWORD_LIFE_TIME = "PASSWORD_LIFE_TIME";
	private static final String PASSWORD_REUSE_TIME = "PASSWORD_REUSE_TIME";
	private static final String PASSWORD_REUSE_MAX = "PASSWORD_REUSE_MAX";
	private static final String PASSWORD_LOCK_TIME = "PASSWORD_LOCK_TIME";
	private static final String PASSWORD_GRACE_TIME = "PASSWORD_GRACE_TIME";
	private static final String PASSWORD_COMPLEXITY_CHECKER = "PASSWORD_COMPLEXITY_CHECKER";
	private static final String TT_COMPLEXITY_CHECKER = "TT_COMPLEXITY_CHECKER";
	private static final String TT_STRONG_COMPLEXITY_CHECKER = "TT_STRONG_COMPLEXITY_CHECKER";
	private static final String TT_STIG_COMPLEXITY_CHECKER = "TT_STIG_COMPLEXITY_CHECKER";

	private JTextField profileNameTxtFld;
	private JComboBox<String> failedLoginAttemptsCmbBx;
	private JComboBox<String> pwdLifeTimeCmbBx;
	private JComboBox<String> pwdReuseTimeCmbBx;
	private JComboBox<String> pwdReuseMaxCmbBx;
	private JComboBox<String> pwdLockTimeCmbBx;
	private JComboBox<String> pwdGraceTimeCmbBx;
	private JComboBox<String> pwdComplexityCheckerCmbBx;
	private static final String DEFAULT = "DEFAULT";
	private static final String UNLIMITED = "UNLIMITED";
	private static final String NULL = "NULL";
	private final String[] PREDEFINED_OPTIONS = { DEFAULT, UNLIMITED };
	private final String[] PREDEFINED_DEFAULT_PROFILE_OPTIONS = { UNLIMITED };
	private Connection connection;
	private String profile;
	private String[] pwdComplexityCheckers;
	private String[] pwdParamOptions;
	private static Logger logger = Logger.getLogger(TTProfilePanel.class.getName());

	public TTProfilePanel(Connection connection, String profile) {
		this.connection = connection;
		this.profile = profile;
		// Must run before init, which checks pwdComplexityCheckers to decide whether the checker
		// row is added.
		setPwdComplexityCheckers();
		init();
	}

	private void init() {
		// Profile name max length is 30.
		// Profile default options: failed login attempts, pwd life time, pwd reuse
		// time, pwd reuse max, pwd lock time, pwd grace time, pwd complexity checker.

		if (profile == null) {
			// Creating a profile offers both DEFAULT and UNLIMITED.
			pwdParamOptions = PREDEFINED_OPTIONS;
		} else {
			// profile is not null, so, we are about to alter the profile.
			// The DEFAULT profile only offers UNLIMITED as a predefined option.
			pwdParamOptions = profile.equalsIgnoreCase(DEFAULT) ? PREDEFINED_DEFAULT_PROFILE_OPTIONS : PREDEFINED_OPTIONS;
		}

		HelpSystem.getHelpSystem().registerTopic(this, TimesTenHelpID.CREATE_PROFILE.toString());
		GridBagLayout gridBagLayout = new GridBagLayout();
		JPanel contentPanel = new JPanel();
		int row = 0;
		contentPanel.setLayout(gridBagLayout);
		setLayout(new BorderLayout());

		// Profile name label
		JLabel propLbl = new JLabel();
		propLbl.setText(Messages.getString("TTCreateProfile.profileName"));
		// Anchor 23 is FIRST_LINE_START and fill 0 is NONE, so labels keep their size. Fields use
		// anchor 21 (WEST), fill 2 (HORIZONTAL) and weightx 1.0, so they stretch.
		contentPanel.add(propLbl,
				new GridBagConstraints(0, row, 1, 1, 0.0D, 0.0D, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));

		// Profile name text field.
		profileNameTxtFld = new JTextField();
		profileNameTxtFld.getAccessibleContext().setAccessibleName(Messages.getString("TTCreateProfile.profileName"));
		// row is advanced only after the field, so each label and its field share one grid row.
		contentPanel.add(profileNameTxtFld, new GridBagConstraints(1, row++, 1, 1, 1.0D, 0.0D, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
				new Insets(10, 10, 0, 10), 0, 0));

		// Add a line separator
		contentPanel.add(new JSeparator(JSeparator.HORIZONTAL), new GridBagConstraints(0, row++, 0, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(10, 10, 0, 10), 0, 0));

		// Failed login attempts label
		JLabel failedLoginAttemptsLbl = new JLabel();
		failedLoginAttemptsLbl.setText(Messages.getString("TTCreateProfile.failedLoginAttempts"));
		contentPanel.add(failedLoginAttemptsLbl,
				new GridBagConstraints(0, row, 1, 1, 0.0D, 0.0D, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));

		// Failed login attempts combo box
		failedLoginAttemptsCmbBx = new JComboBox<>(pwdParamOptions);
		failedLoginAttemptsCmbBx.setEditable(true);
		failedLoginAttemptsCmbBx.getAccessibleContext()
				.setAccessibleName(Messages.getString("TTCreateProfile.failedLoginAttempts"));
		contentPanel.add(failedLoginAttemptsCmbBx, new GridBagConstraints(1, row++, 1, 1, 1.0D, 0.0D, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
				new Insets(10, 10, 0, 10), 0, 0));

		// Password life time label
		JLabel pwdLifeTimeLbl = new JLabel();
		pwdLifeTimeLbl.setText(Messages.getString("TTCreateProfile.pwdLifeTime"));
		contentPanel.add(pwdLifeTimeLbl,
				new GridBagConstraints(0, row, 1, 1, 0.0D, 0.0D, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));

		// Password life time combo box
		pwdLifeTimeCmbBx = new JComboBox<>(pwdParamOptions);
		pwdLifeTimeCmbBx.setEditable(true);
		pwdLifeTimeCmbBx.getAccessibleContext().setAccessibleName(Messages.getString("TTCreateProfile.pwdLifeTime"));
		contentPanel.add(pwdLifeTimeCmbBx, new GridBagConstraints(1, row++, 1, 1, 1.0D, 0.0D, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
				new Insets(10, 10, 0, 10), 0, 0));

		// Password reuse time label
		JLabel pwdReuseTimeLbl = new JLabel();
		pwdReuseTimeLbl.setText(Messages.getString("TTCreateProfile.pwdReuseTime"));
		contentPanel.add(pwdReuseTimeLbl,
				new GridBagConstraints(0, row, 1, 1, 0.0D, 0.0D, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));

		// Password reuse time combo box
		pwdReuseTimeCmbBx = new JComboBox<>(pwdParamOptions);
		pwdReuseTimeCmbBx.setEditable(true);
		pwdReuseTimeCmbBx.getAccessibleContext().setAccessibleName(Messages.getString("TTCreateProfile.pwdReuseTime"));
		contentPanel.add(pwdReuseTimeCmbBx, new GridBagConstraints(1, row++, 1, 1, 1.0D, 0.0D, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
				new Insets(10, 10, 0, 10), 0, 0));

		// Password reuse max label
		JLabel pwdReuseMaxLbl = new JLabel();
		pwdReuseMaxLbl.setText(Messages.getString("TTCreateProfile.pwdReuseMax"));
		contentPanel.add(pwdReuseMaxLbl,
				new GridBagConstraints(0, row, 1, 1, 0.0D, 0.0D, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));

		// Password reuse max combo box
		pwdReuseMaxCmbBx = new JComboBox<>(pwdParamOptions);
		pwdReuseMaxCmbBx.setEditable(true);
		pwdReuseMaxCmbBx.getAccessibleContext().setAccessibleName(Messages.getString("TTCreateProfile.pwdReuseMax"));
		contentPanel.add(pwdReuseMaxCmbBx, new GridBagConstraints(1, row++, 1, 1, 1.0D, 0.0D, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
				new Insets(10, 10, 0, 10), 0, 0));

		// Password lock time label
		JLabel pwdLockTimeLbl = new JLabel();
		pwdLockTimeLbl.setText(Messages.getString("TTCreateProfile.pwdLockTime"));
		contentPanel.add(pwdLockTimeLbl,
				new GridBagConstraints(0, row, 1, 1, 0.0D, 0.0D, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));

		// Password lock time combo box
		pwdLockTimeCmbBx = new JComboBox<>(pwdParamOptions);
		pwdLockTimeCmbBx.setEditable(true);
		pwdLockTimeCmbBx.getAccessibleContext().setAccessibleName(Messages.getString("TTCreateProfile.pwdLockTime"));
		contentPanel.add(pwdLockTimeCmbBx, new GridBagConstraints(1, row++, 1, 1, 1.0D, 0.0D, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
				new Insets(10, 10, 0, 10), 0, 0));

		// Password grace time label
		JLabel pwdGraceTimeLbl = new JLabel();
		pwdGraceTimeLbl.setText(Messages.getString("TTCreateProfile.pwdGraceTime"));
		contentPanel.add(pwdGraceTimeLbl,
				new GridBagConstraints(0, row, 1, 1, 0.0D, 0.0D, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));

		// Password grace time combo box
		pwdGraceTimeCmbBx = new JComboBox<>(pwdParamOptions);
		pwdGraceTimeCmbBx.setEditable(true);
		pwdGraceTimeCmbBx.getAccessibleContext().setAccessibleName(Messages.getString("TTCreateProfile.pwdGraceTime"));
		contentPanel.add(pwdGraceTimeCmbBx, new GridBagConstraints(1, row++, 1, 1, 1.0D, 0.0D, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
				new Insets(10, 10, 0, 10), 0, 0));

		// Password complexity checker label and combo box. Only shown when the
		// database supports password complexity checker functions.
		if (pwdComplexityCheckers != null) {
			// Password complexity checker label
			JLabel pwdComplexityCheckerLbl = new JLabel();
			pwdComplexityCheckerLbl.setText(Messages.getString("TTCreateProfile.pwdComplexityChecker"));
			contentPanel.add(pwdComplexityCheckerLbl,
					new GridBagConstraints(0, row, 1, 1, 0.0D, 0.0D, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));

			// Password complexity checker combo box.
			pwdComplexityCheckerCmbBx = new JComboBox<>(pwdComplexityCheckers);
			pwdComplexityCheckerCmbBx.getAccessibleContext()
					.setAccessibleName(Messages.getString("TTCreateProfile.pwdComplexityChecker"));
			contentPanel.add(pwdComplexityCheckerCmbBx, new GridBagConstraints(1, row++, 1, 1, 1.0D, 0.0D, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
					new Insets(10, 10, 0, 10), 0, 0));
		}

		// NORTH keeps the rows at their preferred height at the top instead of stretching them
		// when the container grows.
		add(contentPanel, BorderLayout.NORTH);

		if (profile != null) {
			// We are here to alter the profile.
			profileNameTxtFld.setText(profile);
			// The name is fixed when altering because getSQL reads it from this field to name the
			// profile being changed.
			profileNameTxtFld.setEditable(false);
			// Runs last so that every combo box exists before values are written into it.
			populateProfileInfo();
		}
	}

	/**
	 * Populate the profile info.
	 */
	private void populateProfileInfo() {
		PreparedStatement preparedStatement = null;
		try {
			// First, get profile values which are numeric.
			ProfileNumValues profileNumericValues = getProfileNumericValues();

			// Then, get profile values which are stored as strings into dba_profiles table.
			preparedStatement = connection.prepareStatement(GET_STR_PROFILE_DATA);
			preparedStatement.setString(1, profile);
			ResultSet resultSet = preparedStatement.executeQuery();
			while (resultSet.next()) {
				String value = resultSet.getString(2);
				// The textual limit decides what is shown. DEFAULT, UNLIMITED and NULL are shown
				// verbatim. Anything else is replaced by the number read from profile$, already in
				// days where it is a time. If that query gave no row for the resource, the editor
				// receives null.
				boolean isPredefinedValue = isPredefinedValue(value);
				// Resource names not listed here are ignored.
				switch (resultSet.getString(1)) {
				case FAILED_LOGIN_ATTEMPTS:
					if (isPredefinedValue) {
						failedLoginAttemptsCmbBx.getEditor().setItem(value);
					} else {
						failedLoginAttemptsCmbBx.getEditor().setItem(profileNumericValues.failedLoginAttempts);
					}
					break;
				case PASSWORD_LIFE_TIME:
					if (isPredefinedValue) {
						pwdLifeTimeCmbBx.getEditor().setItem(value);
					} else {
						pwdLifeTimeCmbBx.getEditor().setItem(profileNumericValues.pwdLifeTime);
					}
					break;
				case PASSWORD_REUSE_TIME:
					if (isPredefinedValue) {
						pwdReuseTimeCmbBx.getEditor().setItem(value);
					} else {
						pwdReuseTimeCmbBx.getEditor().setItem(profileNumericValues.pwdReuseTime);
					}
					break;
				case PASSWORD_REUSE_MAX:
					if (isPredefinedValue) {
						pwdReuseMaxCmbBx.getEditor().setItem(value);
					} else {
						pwdReuseMaxCmbBx.getEditor().setItem(profileNumericValues.pwdReuseMax);
					}
					break;
				case PASSWORD_LOCK_TIME:
					if (isPredefinedValue) {
						pwdLockTimeCmbBx.getEditor().setItem(value);
					} else {
						pwdLockTimeCmbBx.getEditor().setItem(profileNumericValues.pwdLockTime);
					}
					break;
				case PASSWORD_GRACE_TIME:
					if (isPredefinedValue) {
						pwdGraceTimeCmbBx.getEditor().setItem(value);
					} else {
						pwdGraceTimeCmbBx.getEditor().setItem(profileNumericValues.pwdGraceTime);
					}
					break;
				case PASSWORD_COMPLEXITY_CHECKER:
					if (pwdComplexityCheckerCmbBx != null) {
						// The checker combo box is not editable. A value missing from its list
						// therefore leaves the current selection, the first entry, unchanged.
						pwdComplexityCheckerCmbBx.setSelectedItem(value);
					}
					break;
				}
			}
		} catch (SQLException e) {
			// Errors are only logged, and the panel still shows whatever was filled in before the
			// failure.
			logger.severe("Error while getting user profile data: " + e.getMessage());
		} finally {
			try {
				if (preparedStatement != null) {
					preparedStatement.close();
				}
			} catch (SQLException e) {
				logger.severe("Error while closing Statement: " + e.getMessage());
			}
		}
	}

	/**
	 * Get the profile values which are numeric.
	 * 
	 * @return ProfileNumValues instance.
	 * @throws SQLException
	 */
	private ProfileNumValues getProfileNumericValues() throws SQLException {
		PreparedStatement preparedStatement = null;
		ProfileNumValues profileNumericValues = new ProfileNumValues();
		try {
			preparedStatement = connection.prepareStatement(GET_NUM_PROFILE_DATA);
			preparedStatement.setString(1, profile);
			ResultSet resultSet = preparedStatement.executeQuery();
			while (resultSet.next()) {
				switch (resultSet.getString(1)) {
				case FAILED_LOGIN_ATTEMPTS:
					profileNumericValues.failedLoginAttempts = String.valueOf(resultSet.getLong(2));
					break;
				case PASSWORD_LIFE_TIME:
					// limit# holds time limits in seconds; toDays turns them into the day values
					// the fields and validInput work with. Count limits are kept as whole numbers.
					profileNumericValues.pwdLifeTime = String.valueOf(toDays(resultSet.getLong(2)));
					break;
				case PASSWORD_REUSE_TIME:
					profileNumericValues.pwdReuseTime = String.valueOf(toDays(resultSet.getLong(2)));
					break;
				case PASSWORD_REUSE_MAX:
					profileNumericValues.pwdReuseMax = String.valueOf(resultSet.getLong(2));
					break;
				case PASSWORD_LOCK_TIME:
					profileNumericValues.pwdLockTime = String.valueOf(toDays(resultSet.getLong(2)));
					break;
				case PASSWORD_GRACE_TIME:
					profileNumericValues.pwdGraceTime = String.valueOf(toDays(resultSet.getLong(2)));
					break;
				}
			}
		} catch (SQLException e) {
			logger.severe("Error while getting user profile numeric data: " + e.getMessage());
			throw e;
		} finally {
			try {
				if (preparedStatement != null) {
					preparedStatement.close();
				}
			} catch (SQLException e) {
				logger.severe("Error while closing Statement: " + e.getMessage());
			}
		}
		return profileNumericValues;
	}

	/**
	 * Get SQL statement for profile creation/alteration as specified by the user.
	 * 
	 * @return Profile SQL statement.
	 */
	public String getSQL() {
		StringBuffer sql = new StringBuffer();
		sql.append("-- PROFILE SQL\n");
		if (profile != null) { // We are dealing with profile alteration.
			sql.append("ALTER PROFILE \"");
		} else { // We are dealing with profile creation.
			sql.append("CREATE PROFILE \"");
		}
		// The name goes inside double quotes, so it is sent as a quoted identifier and keeps its
		// case.
		sql.append(profileNameTxtFld.getText());
		sql.append("\" LIMIT \n");
		sql.append(FAILED_LOGIN_ATTEMPTS + " ");
		// Editor text is read rather than the selected item, so typed values are included. Each
		// value is trimmed and copied into the statement as is; getSQL checks nothing itself, and
		// the checks live in validInput.
		sql.append(failedLoginAttemptsCmbBx.getEditor().getItem().toString().trim());
		sql.append(" \n");
		sql.append(PASSWORD_LIFE_TIME + " ");
		sql.append(pwdLifeTimeCmbBx.getEditor().getItem().toString().trim());
		sql.append(" \n");
		sql.append(PASSWORD_REUSE_TIME + " ");
		sql.append(pwdReuseTimeCmbBx.getEditor().getItem().toString().trim());
		sql.append(" \n");
		sql.append(PASSWORD_REUSE_MAX + " ");
		sql.append(pwdReuseMaxCmbBx.getEditor().getItem().toString().trim());
		sql.append(" \n");
		sql.append(PASSWORD_LOCK_TIME + " ");
		sql.append(pwdLockTimeCmbBx.getEditor().getItem().toString().trim());
		sql.append(" \n");
		sql.append(PASSWORD_GRACE_TIME + " ");
		sql.append(pwdGraceTimeCmbBx.getEditor().getItem().toString().trim());
		sql.append(" \n");
		if (pwdComplexityCheckerCmbBx != null) {
			sql.append(PASSWORD_COMPLEXITY_CHECKER + " ");
			sql.append(pwdComplexityCheckerCmbBx.getSelectedItem());
			sql.append(";\n");
		}
		return sql.toString();
	}

	/**
	 * Set password complexity checkers depending on database support.
	 */
	private void setPwdComplexityCheckers() {
		// When this returns false the array stays null, so init leaves out the checker row and
		// getSQL leaves out the checker clause.
		if (DataSheet.pwdComplexityCheckerFunctionsSupported(connection)) {
			// The DEFAULT profile's list has no DEFAULT entry, in line with its other fields
			// offering only UNLIMITED.
			if (profile != null && profile.equalsIgnoreCase(DEFAULT)) { // DEFAULT profile alteration
				pwdComplexityCheckers = new String[] {
						TT_COMPLEXITY_CHECKER, TT_STRONG_COMPLEXITY_CHECKER, TT_STIG_COMPLEXITY_CHECKER, NULL 
					};
			} else {
				pwdComplexityCheckers = new String[] { 
						DEFAULT, TT_COMPLEXITY_CHECKER, TT_STRONG_COMPLEXITY_CHECKER, TT_STIG_COMPLEXITY_CHECKER, NULL 
					};
			}
		}
	}

	/**
	 * Checks whether user has specified profile values which comply with the
	 * profile function constraints in TimesTen.
	 * 
	 * @return true, If user provided values are valid, false otherwise.
	 */
	public boolean validInput() {
		// Verify that the profile name is not empty.
		String profName = profileNameTxtFld.getText().trim();
		if (profName.isEmpty()) {
			Common.displayErrorMsg(this, Messages.getString("TTCreateProfile.emptyProfileName"));
			return false;
		}

		// Verify that profile name is not exceeding maximum length.
		if (profName.length() > MAX_PROFILE_NAME_LENGTH) {
			Common.displayErrorMsg(this, MessageFormat
					.format(Messages.getString("TTCreateProfile.maxLenExceedProfileName"), MAX_PROFILE_NAME_LENGTH));
			return false;
		}

		// Verify that failed login attempts is a positive integer greater than or equal
		// to 1.
		String failedLoginAttempts = failedLoginAttemptsCmbBx.getEditor().getItem().toString().trim();
		if (!failedLoginAttempts.equalsIgnoreCase(DEFAULT) && !failedLoginAttempts.equalsIgnoreCase(UNLIMITED)) {
			try {
				// Values outside the int range throw NumberFormatException and get the same
				// message as non-numeric text.
				int attVal = Integer.valueOf(failedLoginAttempts);
				if (attVal < MIN_INT_PWD_PARAM_VAL) {
					displayIntPwdParamErrorMsg("TTCreateProfile.errorFailedLoginAtt");
					return false;
				}
			} catch (NumberFormatException e) {
				displayIntPwdParamErrorMsg("TTCreateProfile.errorFailedLoginAtt");
				return false;
			}
		}

		// Verify that password life time value is either positive integer,
		// positive real number, DEFAULT or UNLIMITED.
		String pwdLifeTime = pwdLifeTimeCmbBx.getEditor().getItem().toString().trim();
		if (!pwdLifeTime.equalsIgnoreCase(DEFAULT) && !pwdLifeTime.equalsIgnoreCase(UNLIMITED)) {
			try {
				Double pwdLifeTimeVal = new Double(pwdLifeTime);
				// Both bounds are inclusive, so a value equal to MIN_PWD_PARAM_VAL or
				// MAX_PWD_PARAM_VAL is accepted.
				if (pwdLifeTimeVal < MIN_PWD_PARAM_VAL || pwdLifeTimeVal > MAX_PWD_PARAM_VAL) {
					displayPwdParamErrorMsg("TTCreateProfile.errorPwdLifeTime");
					return false;
				}
			} catch (NumberFormatException e) {
				displayPwdParamErrorMsg("TTCreateProfile.errorPwdLifeTime");
				return false;
			}
		}

		// Verify that password reuse time value is either positive integer,
		// positive real number, DEFAULT or UNLIMITED.
		String pwdReuseTime = pwdReuseTimeCmbBx.getEditor().getItem().toString().trim();
		if (!pwdReuseTime.equalsIgnoreCase(DEFAULT) && !pwdReuseTime.equalsIgnoreCase(UNLIMITED)) {
			try {
				Double pwdReuseTimeVal = new Double(pwdReuseTime);
				if (pwdReuseTimeVal < MIN_PWD_PARAM_VAL || pwdReuseTimeVal > MAX_PWD_PARAM_VAL) {
					displayPwdParamErrorMsg("TTCreateProfile.errorPwdReuseTime");
					return false;
				}
			} catch (NumberFormatException e) {
				displayPwdParamErrorMsg("TTCreateProfile.errorPwdReuseTime");
				return false;
			}
		}

		// Verify that password reuse max value is either a positive number,
		// DEFAULT or UNLIMITED.
		String pwdReuseMax = pwdReuseMaxCmbBx.getEditor().getItem().toString().trim();
		if (!pwdReuseMax.equalsIgnoreCase(DEFAULT) && !pwdReuseMax.equalsIgnoreCase(UNLIMITED)) {
			try {
				int max = Integer.parseInt(pwdReuseMax);
				if (max < MIN_INT_PWD_PARAM_VAL) {
					displayIntPwdParamErrorMsg("TTCreateProfile.errorPwdReuseMax");
					return false;
				}
			} catch (NumberFormatException e) {
				displayIntPwdParamErrorMsg("TTCreateProfile.errorPwdReuseMax");
				return false;
			}
		}

		// Verify that password lock time value is positive integer, positive real
		// number, DEFAULT or UNLIMITED.
		String pwdLockTime = pwdLockTimeCmbBx.getEditor().getItem().toString().trim();
		if (!pwdLockTime.equalsIgnoreCase(DEFAULT) && !pwdLockTime.equalsIgnoreCase(UNLIMITED)) {
			try {
				Double pwdLockTimeVal = new Double(pwdLockTime);
				if (pwdLockTimeVal < MIN_PWD_PARAM_VAL || pwdLockTimeVal > MAX_PWD_PARAM_VAL) {
					displayPwdParamErrorMsg("TTCreateProfile.errorPwdLockTime");
					return false;
				}
			} catch (NumberFormatException e) {
				displayPwdParamErrorMsg("TTCreateProfile.errorPwdLockTime");
				return false;
			}
		}

		// Verify that password grace time value is valid.
		String pwdGraceTime = pwdGraceTimeCmbBx.getEditor().getItem().toString().trim();
		if (!pwdGraceTime.equalsIgnoreCase(DEFAULT) && !pwdGraceTime.equalsIgnoreCase(UNLIMITED)) {
			try {
				Double pwdGraceTimeVal = new Double(pwdGraceTime);
				if (pwdGraceTimeVal < MIN_PWD_PARAM_VAL || pwdGraceTimeVal > MAX_PWD_PARAM_VAL) {
					displayPwdParamErrorMsg("TTCreateProfile.errorPwdGraceTime");
					return false;
				}
			} catch (NumberFormatException e) {
				displayPwdParamErrorMsg("TTCreateProfile.errorPwdGraceTime");
				return false;
			}
		}
		return true;
	}

	/**
	 * Displays information regarding inserted real number valued profile parameter
	 * (e.g; pwd life time, reuse time, grace time) as a modal dialog.
	 * 
	 * @param errorMsgKey The key of the error message.
	 */
	private void displayPwdParamErrorMsg(String errorMsgKey) {
		// The minimum is passed as a string because MessageFormat would format a Double with at
		// most three fraction digits and print "0". String.valueOf gives "1.15741E-5" instead. The
		// maximum is formatted as a locale number, e.g. "106,751,991" in an English locale.
		Common.displayErrorMsg(this, MessageFormat.format(Messages.getString(errorMsgKey),
				String.valueOf(MIN_PWD_PARAM_VAL), MAX_PWD_PARAM_VAL));
	}

	/**
	 * Displays information regarding inserted integer valued profile parameter
	 * (e.g; max reuse, failed login attempts) as a modal dialog.
	 * 
	 * @param errorMsgKey The key of the error message.
	 */
	private void displayIntPwdParamErrorMsg(String errorMsgKey) {
		Common.displayErrorMsg(this,
				MessageFormat.format(Messages.getString(errorMsgKey), MIN_INT_PWD_PARAM_VAL));
	}

	/**
	 * Convert seconds to days.
	 * 
	 * @param seconds Number of seconds.
	 * @return String value of corresponding number of days with rounding mode HALF
	 *         DOWN. E.g; (0.017361111122621977 -> "0.0173611111")
	 */
	private String toDays(long seconds) {
		DecimalFormat formatter = new DecimalFormat("#.##########", DecimalFormatSymbols.getInstance(Locale.ROOT));
		// HALF_DOWN only matters on an exact tie at the eleventh decimal. A tie rounds toward
		// zero, and every other value rounds to the nearest.
		formatter.setRoundingMode(RoundingMode.HALF_DOWN);
		// Time limits arrive in seconds; dividing by 86400 gives days, printed with at most ten
		// decimals and no trailing zeros. For example, 3600 s is 0.041666666666… and prints as
		// "0.0416666667", and 86400 s prints as "1".
		return formatter.format((double) seconds / SECONDS_IN_DAY);
	}

	/**
	 * Checks whether input is among predefined values (DEFAULT, UNLIMITED or NULL).
	 * 
	 * @param input Input to be checked.
	 * @return true, if input value is predefined, false otherwise.
	 */
	private boolean isPredefinedValue(String input) {
		// A null limit is not predefined, so the caller falls back to the numeric value.
		if (input == null) {
			return false;
		}
		return (input.equalsIgnoreCase(DEFAULT) || input.equalsIgnoreCase(UNLIMITED) || input.equalsIgnoreCase(NULL));
	}

	/**
	 * Display strings for the numeric limits; a field stays null when its resource row is missing.
	 */
	private static class ProfileNumValues {
		String failedLoginAttempts;
		String pwdLifeTime;
		String pwdReuseTime;
		String pwdReuseMax;
		String pwdLockTime;
		String pwdGraceTime;
	}

}
