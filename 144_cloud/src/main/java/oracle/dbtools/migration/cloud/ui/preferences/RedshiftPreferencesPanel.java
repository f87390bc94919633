/*
 * Builds and runs a preferences page for a cloud data migration, and copies its control values to
 * and from a shared CloudMigrationOptions object. The constructor lays out three titled sections:
 * general settings (output directory, thread count and job scheduling), an unload section with one
 * overwrite checkbox, and a load section with a reject-limit spinner. onEntry reads stored values
 * into the controls, and onExit writes the controls back to the options from the traversal
 * context. Listeners on the scheduling controls keep four fields current (deploy date, zone ID,
 * formatted text and execution type) so that onExit can store them.
 */
package oracle.dbtools.migration.cloud.ui.preferences;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.dbtools.migration.cloud.CloudMigrationsResources;
import oracle.dbtools.migration.cloud.ui.widgets.CheckBoxCardLayoutPanel;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.dbtools.raptor.ui.panels.CardLayoutPanel;
import oracle.ide.Ide;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.ui.calendar.CalendarPopupButton;

@SuppressWarnings("serial")
public class RedshiftPreferencesPanel extends DefaultTraversablePanel {
	@SuppressWarnings("unused")
	private static final long serialVersionUID = 1L;
	private static final boolean DEBUG = false;
	/**
	 * Zone ID that the time-zone combo box selects when it is first filled in
	 * getJobExecuteOncePanel.
	 */
	private static final String US_CENTRAL_TZ = "US/Central";

	private JRadioButton m_igmc_true; 
	private JRadioButton m_igmc_false;
	private JRadioButton m_escOpt_true; 
	private JRadioButton m_escOpt_false;
	private JTextField m_tfDateFormat = new JTextField();
	private JTextField m_tfTsFormat = new JTextField();
	private JTextField m_tfTsTzFormat = new JTextField();
	private JTextField m_tfDelimiter = new JTextField();
	private JTextField m_tfQuote = new JTextField();

	private JPanel m_rsOptPanel;

	private JCheckBox m_arsAddQuotes = new JCheckBox();
	private JTextField m_arstfdelimiter = new JTextField(5);

	private JCheckBox m_arsEscape = new JCheckBox();

	private JTextField m_arstffixedwidth = new JTextField(5);
	private JCheckBox m_arsEncrypt = new JCheckBox();
	private JCheckBox m_arsOverwrite = new JCheckBox();

	/**
	 * Fixed choice list for unload compression; setDefaultSettings resets the selection but never
	 * adds the box to a layout.
	 */
	private JComboBox<String> m_arscbCompress = new JComboBox<String>(new String[] { "GZIP", "BZIP2" });
	private JCheckBox m_arsManifest = new JCheckBox();
	private JCheckBox m_arsMaxfilesize = new JCheckBox();
	private JSpinner m_arsFsize = new JSpinner();

	private JSpinner.NumberEditor m_arsFS = new JSpinner.NumberEditor(m_arsFsize);

	private JComboBox<String> m_arscbUnit = new JComboBox<String>(new String[] { "MB", "GB" });

	private JTextField m_arstfNull = new JTextField(5);

	private JCheckBox m_arsParallel = new JCheckBox();

	/**
	 * Holds the migration output directory; every key release and every valid directory picked in
	 * the file browser also go to the static preference setter.
	 */
	private JTextField m_migrationOutputDirectory = new JTextField();

	/**
	 * Reset to false by setDefaultSettings; no other code in this class reads it.
	 */
	private boolean isMaxfilesizeSelected = false;

	private SpinnerNumberModel mbSpinnerModel = null;
	private SpinnerNumberModel gbSpinnerModel = null;
	private SpinnerNumberModel maxThreadSpinnerModel = null;
	/**
	 * Job-execution card panel: a title-bordered selector with one card per choice;
	 * getJobExecutionPanel assigns it on each call, and the onEntry, enable and listener code use
	 * the latest one.
	 */
	CheckBoxCardLayoutPanel<?> cardLayoutPanel = null;
	CardLayoutPanel<?> jobsExecuteCardLayoutPanel = null;
	CheckBoxCardLayoutPanel<?> schedularCheckCardLayoutPanel = null;
	private JPanel jobExecutePanel = null;
	private JPanel jobPanel = null;

	// ----- Copy Data Native Format Options (CPD)
	private JCheckBox m_oraBlankasNull = new JCheckBox();
	private JCheckBox m_oraEscape = new JCheckBox();
	private JCheckBox m_oraIgnoreblankLines = new JCheckBox();
	private JCheckBox m_oraIgnoreMissingCols = new JCheckBox();
	private JCheckBox m_oraremoveQuotes = new JCheckBox();
	private JCheckBox m_oraTruncateLongCols = new JCheckBox();
	private JTextField m_oratfRecordDelim = new JTextField(5);
	private JTextField m_oratfRejectLim = new JTextField(5);
	private JTextField m_oratfSkipHeaders = new JTextField(5);
	/**
	 * Load compression choices start with an empty entry, so index 1, the one setDefaultSettings
	 * selects, is GZIP.
	 */
	private JComboBox<String> m_cbCompressList = new JComboBox<String>(new String[] { "", "GZIP", "BZIP2" });
	private JComboBox<String> m_cbConversionErrs = new JComboBox<String>(
			new String[] { "", "REJECT_RECORD ", "STORE_NULL" });
	private JComboBox<String> m_cbTrimSpaces = new JComboBox<String>(new String[] { "NOTRIM", "RTRIM", "LTRIM", "TRIM" });
	private JCheckBox m_oraFileType = new JCheckBox();
	private JComboBox<String> m_oracbFileTypes = new JComboBox<String>(
			new String[] { "", "CSV", "CSV WITH EMBEDDED" });
	private JTextField m_oratfDelimiter = new JTextField(5);
	private JTextField m_oratfQuote = new JTextField(5);
	private JSpinner maxThreadNumberSpinner = new JSpinner();
	private JSpinner rejectLimitNumberSpinner = new JSpinner();
	/**
	 * Its selection decides whether the job-execution controls are enabled and is stored under
	 * USE_DBMS_SCHEDULER.
	 */
	private JCheckBox useDBMSSchedulerCheck = new JCheckBox(nls("USE_SCHEDULER"));
	/**
	 * The four fields from here to dateToDeployType are what onExit writes for scheduling; the
	 * card, spinner, zone and calendar listeners update them.
	 */
	private Date dateToDeploy = null;
	private String dateToDeployTimeZone = null;
	private String formatedDateToDeploy = null;
	/**
	 * Holds the localized label of the chosen card, not one of the JOBEXECUTION_CHOICE_*
	 * constants; those constants only name the card panels.
	 */
	private String dateToDeployType = nls("REDSHIFT_MIGRATION_JOBEXECUTION_CHOICE_IMMEDIATE");
	/**
	 * Zone last chosen; its getID() is copied into dateToDeployTimeZone whenever the deploy date
	 * or zone changes.
	 */
	private TimeZone timeZone = null;
	SimpleDateFormat dateFormat = null;
	private CloudMigrationOptions options = null;
	private static final String REDSHIFT_COMPRESSION_ON = "REDSHIFT_COMPRESSION_ON";
	private static final String REDSHIFT_COMPRESSION_OFF = "REDSHIFT_COMPRESSION_OFF";
	private static final String REDSHIFT_SCHEDULAR_ON = "REDSHIFT_SCHEDULAR_ON";
	private static final String REDSHIFT_SCHEDULAR_OFF = "REDSHIFT_SCHEDULAR_OFF";
	private static final String JOBEXECUTION_CHOICE_IMMEDIATE = "JOBEXECUTION_CHOICE_IMMEDIATE";
	private static final String JOBEXECUTION_CHOICE_ONCE = "JOBEXECUTION_CHOICE_ONCE";
	/**
	 * Twelve-hour pattern with an AM/PM marker and hour, minute and second separated by dots;
	 * formatDateTimeZone trims the trailing space before it appends the zone ID.
	 */
	private static final String TIME_FORMAT = "dd-MMM-yyyy hh.mm.ss a ";
	private JPanel jobExecutionPreferencePanel = null;
	/**
	 * Shared by the once-card layout and every listener that reads the deploy date, so it is
	 * created with the field rather than inside a builder method.
	 */
	private JSpinner dateTimeSpinner = new JSpinner();
	/**
	 * Created empty; getJobExecuteOncePanel gives it the model of zone IDs, and that must happen
	 * before getJobExecutionPanel reads its selection.
	 */
	private JComboBox<String> timeZoneComboBox = new JComboBox<String>();

	public RedshiftPreferencesPanel() {
		super();
		// init must finish before the help ID is set; it builds every control the traversal
		// methods later read.
		init();
		setHelpID("f1_migprefcore_html");
	}

	private void init() {
		JPanel basePanel = LayoutControl.GBC.createPanel();

		setLayout(new GridBagLayout());
		basePanel.setPreferredSize(new Dimension(5000, 5000));

		int line = 0;
		// Sections stack in one column at rows 0, 1 and 2; only the last one stretches
		// horizontally.
		basePanel.add(redshiftSettingsPanel(), LayoutControl.GBC.gbc(0, line, 1, 1,
				LayoutControl.GBC.Inset.FIRST_LINE_START_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.NONE));
		line++;
		basePanel.add(getRedshiftOptionsPanel2(), LayoutControl.GBC.gbc(0, line, 1, 1,
				LayoutControl.GBC.Inset.LINE_START_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.NONE));

		line++;
		basePanel.add(getADWCFormatOptionsPanel2(), LayoutControl.GBC.gbc(0, line, 1, 1,
				LayoutControl.GBC.Inset.LINE_START_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));

		line++;
		// A vertical spring in row 3 takes the spare height, so the three sections stay at the
		// top.
		LayoutControl.GBC.addVSpring(basePanel, line);
		add(LayoutControl.GBC.createWizardPanel(basePanel), LayoutControl.GBC.gbc(0, 0, 1, 1,
				LayoutControl.GBC.Inset.FIRST_LINE_START_COMP, LayoutControl.GBC.Fill.XY, LayoutControl.GBC.Spring.XY));

	}

	// ------
	private JPanel redshiftSettingsPanel() {

		JPanel settingsOptPanel = LayoutControl.GBC.createPanel();

		int line = 0;
		{
			JLabel dirLabel = new JLabel();
			// Binds the localized label text to the output-directory field, which sits in columns
			// 1 and 2, with the browse button in column 3.
			ResourceUtils.resLabel(dirLabel, m_migrationOutputDirectory, nls("REDSHIFT_MIGRATION_OUT_DIR"));
			settingsOptPanel.add(dirLabel, LayoutControl.GBC.gbc(0, line, 1, 1,
					LayoutControl.GBC.Inset.FIRST_LINE_START_COMP, LayoutControl.GBC.Fill.NONE, LayoutControl.GBC.Spring.NONE));
			settingsOptPanel.add(m_migrationOutputDirectory, LayoutControl.GBC.gbc(1, line, 2, 1,
					LayoutControl.GBC.Inset.FIRST_LINE_CONTROL2CONTROL_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));

			// Only keyReleased acts: after each keystroke the whole current text is pushed to the
			// static output-directory preference, so typing takes effect without the browse
			// button.
			m_migrationOutputDirectory.addKeyListener(new KeyListener() {
				public void keyTyped(KeyEvent e) {

				}

				public void keyPressed(KeyEvent e) {

				}

				public void keyReleased(KeyEvent e) {
					CloudMigrationOptions.setPrefenceOutputDirectory(m_migrationOutputDirectory.getText());
				}
			});

			JButton selectDirButton = new JButton(nls("SELECT_DIRECTORY"));
			settingsOptPanel.add(selectDirButton, LayoutControl.GBC.gbc(3, line, 1, 1,
					LayoutControl.GBC.Inset.FIRST_LINE_CONTROL2CONTROL_COMP, LayoutControl.GBC.Fill.NONE, LayoutControl.GBC.Spring.NONE));
			selectDirButton.addActionListener(new FileBrowserActionListener());
			line++;

			JLabel maxThreadLabel = new JLabel();
			// Thread count is kept to 1 through 1000 by the spinner model installed just below.
			ResourceUtils.resLabel(maxThreadLabel, maxThreadNumberSpinner, nls("MAX_NUMBER_OF_THREADS"));

			settingsOptPanel.add(maxThreadLabel, LayoutControl.GBC.gbc(0, line, 1, 1,
					LayoutControl.GBC.Inset.FIRST_LINE_START_COMP, LayoutControl.GBC.Fill.NONE, LayoutControl.GBC.Spring.NONE));
			settingsOptPanel.add(maxThreadNumberSpinner, LayoutControl.GBC.gbc(1, line, 1, 1,
					LayoutControl.GBC.Inset.LINE_CONTROL2CONTROL_COMP, LayoutControl.GBC.Fill.NONE, LayoutControl.GBC.Spring.X));
			maxThreadNumberSpinner.setModel(createMaxThreadSpinnerModel());

			line++;
			// The scheduler panel is built here, and building it assigns
			// jobsExecuteCardLayoutPanel, which onEntry and enableSchedularPanel need later.
			jobExecutionPreferencePanel = getSchedulerPanel();
			settingsOptPanel.add(jobExecutionPreferencePanel, LayoutControl.GBC.gbc(0, line, 4, 1,
					LayoutControl.GBC.Inset.LINE_START_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));

			// add horizontal spring for resizing
			LayoutControl.GBC.addHSpring(settingsOptPanel, 1);
		}

		return LayoutControl.GBC.createTitledSubPanel(nls("REDSHIFT_MIGRATION_SETTINGS"), settingsOptPanel);
	}

	/** Redshift Options Panel **/
	private JPanel getRedshiftOptionsPanel2() {

		// Holds only the overwrite checkbox; onEntry loads it from ARS.OVERWRITE and onExit stores
		// it back there.
		JPanel rsOptPanel = LayoutControl.GBC.createPanel();

		int line = 0;		
			ResourceUtils.resButton(m_arsOverwrite, nls("RS_UNLOAD_OPT_OW"));
			rsOptPanel.add(m_arsOverwrite, LayoutControl.GBC.gbc(0, line, 1, 1,
					LayoutControl.GBC.Inset.FIRST_LINE_START_COMP, LayoutControl.GBC.Fill.NONE, LayoutControl.GBC.Spring.NONE));
			m_arsOverwrite.setSelected(false);
			// add horizontal spring for resizing (last controls)
			LayoutControl.GBC.addHSpring(rsOptPanel, 3);
		
			line++;
		LayoutControl.GBC.addVSpring(rsOptPanel, line);
			
		return LayoutControl.GBC.createTitledSubPanel(nls("RS_UNLOAD_OPTIONS"), rsOptPanel);
	}

	/**
	 * Gives the "immediate" card a named panel with no controls, so loops over the current card's
	 * components do nothing while it is shown.
	 */
	private JPanel getEmptyPanel(String panelName) {
		int line = 0;
		JPanel emptyPanel = LayoutControl.GBC.createPanel();
		emptyPanel.setName(panelName);
		line++;
		LayoutControl.GBC.addVSpring(emptyPanel, line);
		return emptyPanel;
	}

	/**
	 * Range 1 to 1000, step 1, start value 1; for example, the arrow keys cannot go below 1 or
	 * past 1000.
	 */
	private SpinnerNumberModel createMaxThreadSpinnerModel() {
		int initialValue = 1;
		int startValue = 1;
		int endValue = 1000;
		int incrementValue = 1;
		SpinnerNumberModel model = new SpinnerNumberModel(initialValue, startValue, endValue, incrementValue);
		// This sets the spinner's current model, before the caller installs the new one.
		maxThreadNumberSpinner.setValue(1);
		return model;
	}

	/**
	 * Same form as the thread model but from 0 to 1000 with start value 0, so a reject limit of
	 * zero can be kept.
	 */
	private SpinnerNumberModel createRejectLimitSpinnerModel() {
		int initialValue = 0;
		int startValue = 0;
		int endValue = 1000;
		int incrementValue = 1;
		SpinnerNumberModel model = new SpinnerNumberModel(initialValue, startValue, endValue, incrementValue);
		rejectLimitNumberSpinner.setValue(0);
		return model;
	}

	/**
	 * Runs setDefaultSettings when an action event reaches it.
	 */
	class DefaultSettingActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			setDefaultSettings();

		}
	}

	/**
	 * Puts every control back to its default; when options were already loaded by onEntry or
	 * onExit, the defaults are written into them right away through
	 * setCloudMigrationOptionsFromUI.
	 */
	private void setDefaultSettings() {
		// ----- Redshift Options Panel
		m_arsParallel.setSelected(false);
		m_arsOverwrite.setSelected(false);
		isMaxfilesizeSelected = false;
		m_arsAddQuotes.setSelected(false);
		m_arsEscape.setSelected(false);
		m_arsEncrypt.setSelected(false);
		m_arsManifest.setSelected(false);

		m_arstfNull.setText("");
		m_arsFsize.setModel(mbSpinnerModel);
		// Index 1 in the unit list picks "GB".
		m_arscbUnit.setSelectedIndex(1);
		m_arsFsize.setValue(1);
		// Sets the load delimiter and copies it to the unload delimiter, so both start the same.
		this.setDefaultDelimiter();

		// ----- ADWC Format Option Panel
		m_oraBlankasNull.setSelected(false);
		m_oraEscape.setSelected(false);
		m_oraIgnoreblankLines.setSelected(false);
		// Ignoring missing columns is the only load flag whose default is on.
		m_oraIgnoreMissingCols.setSelected(true);
		m_oraremoveQuotes.setSelected(false);
		m_oraTruncateLongCols.setSelected(false);
		m_oratfRecordDelim.setText("\n");
		m_oratfRejectLim.setText("0");
		m_oratfSkipHeaders.setText("0");
		m_oratfQuote.setText("");
		// Index 1 is GZIP because this list starts with an empty entry; the other combo boxes
		// reset to index 0, their first entry.
		m_cbCompressList.setSelectedIndex(1);
		m_cbConversionErrs.setSelectedIndex(0);
		m_oracbFileTypes.setSelectedIndex(0);
		m_cbTrimSpaces.setSelectedIndex(0);
		// The output directory defaults to the JVM user.home property.
		m_migrationOutputDirectory.setText(System.getProperty("user.home"));
		if (options != null) {
			traceFlow("options != null");
			setCloudMigrationOptionsFromUI(options);
		} else {
			traceFlow("options == null");
		}

	}

	/**
	 * The unload delimiter copies the text of the load delimiter, so both fields hold "|" after
	 * this call.
	 */
	public void setDefaultDelimiter() {
		m_oratfDelimiter.setText("|");
		m_arstfdelimiter.setText(m_oratfDelimiter.getText());
	}

	public String getDefaultDelimiter() {
		return m_oratfDelimiter.getText();
	}

	/* Panel for Native Format Options for generic data loading*/
	private JPanel getADWCFormatOptionsPanel2() {

		int line = 0;

		JPanel nfOptPanel = LayoutControl.GBC.createPanel();

		// The reject-limit row starts at row 1 because line is incremented before use.
		line++;
		// Data Loading Reject Limit
		JLabel lblRejectLimit = new JLabel();
		ResourceUtils.resLabel(lblRejectLimit, rejectLimitNumberSpinner, nls("ORA_FORMAT_OPT_REJECTLIMIT"));
		nfOptPanel.add(lblRejectLimit, LayoutControl.GBC.gbc(0, line, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP,
				LayoutControl.GBC.Fill.NONE, LayoutControl.GBC.Spring.NONE));
		nfOptPanel.add(rejectLimitNumberSpinner, LayoutControl.GBC.gbc(1, line, 1, 1,
				LayoutControl.GBC.Inset.LINE_CONTROL2CONTROL_COMP, LayoutControl.GBC.Fill.NONE, LayoutControl.GBC.Spring.X));
		// The 0 to 1000 model replaces the spinner's default model after the spinner is placed.
		rejectLimitNumberSpinner.setModel(createRejectLimitSpinnerModel());
		// The horizontal spring goes in column 12, to the right of every control in this panel.
		LayoutControl.GBC.addHSpring(nfOptPanel, 12);
		return LayoutControl.GBC.createTitledSubPanel(nls("ADWC_FORMAT_OPTIONS"), nfOptPanel);
	}

	/*********************** Traverse **********************/
	@Override
	public void onEntry(TraversableContext ctx) {
		// Picks up the shared options from the context's property storage and refreshes every
		// bound control from them.
		traceFlow("onEntry ... begin ");
		this.options = getOptionsFromContext(ctx);
		setUIdataFromCloudMigrationOptions(options);

		traceFlow("onEntry ... exit ");
	}

	private void setUIdataFromCloudMigrationOptions(CloudMigrationOptions options) {

		// ----- Update UX controls from preferences 
		
		m_arsOverwrite.setSelected(getBoolean(options.getValue("ARS.OVERWRITE")));
		// onExit writes this key back from the spinner; a string value must parse as an integer,
		// or getInteger throws NumberFormatException.
		rejectLimitNumberSpinner.setValue(getInteger(options.getValue("CPD.REJLIM")));
		m_migrationOutputDirectory.setText((String) options.getValue("REDSHIFT_MIGRATION_DIR"));
		maxThreadNumberSpinner.setValue(getInteger(options.getValue("MAX_NUMBER_THREADS")));
		useDBMSSchedulerCheck.setSelected(getBoolean(options.getValue("USE_DBMS_SCHEDULER")));
		// Selects the card whose label matches the stored execution type; that type is the
		// localized label text held in dateToDeployType.
		jobsExecuteCardLayoutPanel.setSelectedItem(CloudMigrationOptions.getDateToDeployType());

		// Reads only the components of the card now shown; on the empty "immediate" card the loop
		// below changes nothing.
		Component[] comps = ((JPanel) jobsExecuteCardLayoutPanel.getCurrentCardComponent()).getComponents();

		// The date spinner gets the stored deploy time in milliseconds, and the zone combo box
		// gets the stored zone ID.
		for (Component c : comps) {
			if (c instanceof JSpinner) {
				SpinnerModel model = ((JSpinner) c).getModel();
				if (model instanceof SpinnerDateModel) {
					((SpinnerDateModel) ((JSpinner) c).getModel()).setValue(new Date(CloudMigrationOptions.getDateToDeploy()));
				}
			}

			if (c instanceof JComboBox) {
				Object obj = ((JComboBox) c).getModel();
				if (obj instanceof ComboBoxModel) {
					((ComboBoxModel<String>) ((JComboBox) c).getModel()).setSelectedItem(CloudMigrationOptions
							.getDateToDeployTimeZone());
				}
			}
		}

		// The checkbox state just loaded decides whether the job-execution controls can be used.
		if (useDBMSSchedulerCheck.isSelected()) {
			this.enableSchedularPanel(true);
		} else {
			this.enableSchedularPanel(false);

		}
		// Keeps the formatted deploy text from the stored options, so an onExit with no later
		// scheduling change writes the same text back.
		formatedDateToDeploy = CloudMigrationOptions.getFormattedDateToDeploy();

	}

	/**
	 * Gives the spinner's text field a yellow background when the stored deploy time is earlier
	 * than now, and a white one otherwise.
	 */
	private void setWarnColorToDateTimeSpinner() {
		if (dateTimeSpinner != null) {
			JSpinner.DefaultEditor defaultDateSpinnerEditor = ((JSpinner.DefaultEditor) dateTimeSpinner.getEditor());
			JFormattedTextField txt = defaultDateSpinnerEditor.getTextField();
			Date currentDate = new Date(CloudMigrationOptions.getDateToDeploy());
			Date today = new Date();
			if (currentDate.before(today)) {
				txt.setBackground(Color.YELLOW);

			} else {
				txt.setBackground(Color.WHITE);
			}
		}
	}

	/**
	 * Stored values can be strings or Booleans: a string counts as true only if it equals "true"
	 * in any case, so "yes" gives false; any other type is cast to Boolean.
	 */
	private final boolean getBoolean(Object value) {
		return (value instanceof String) ? Boolean.valueOf((String) value).booleanValue() : (Boolean) value;
	}

	/**
	 * A string such as "12" is parsed to 12; any other value is cast to Integer.
	 */
	private final int getInteger(Object value) {
		return (value instanceof String) ? Integer.valueOf((String) value) : (Integer) value;
	}

	@Override
	public void onExit(TraversableContext ctx) throws TraversalException {
		// Mirrors onEntry: fetches the same shared options and copies every bound control and
		// scheduling field into them.
		traceFlow("onExit ... begin ");
		this.options = getOptionsFromContext(ctx);
		setCloudMigrationOptionsFromUI(options);
		traceFlow("onExit ... exit ");
	}

	/**
	 * Each key written here is read back in setUIdataFromCloudMigrationOptions, except the four
	 * scheduling keys at the end, which come from the fields the listeners keep current.
	 */
	private void setCloudMigrationOptionsFromUI(CloudMigrationOptions options) {

		/// Put UI values into options
		options.setValue("ARS.OVERWRITE", new Boolean(m_arsOverwrite.isSelected()));
		// Spinner values are stored as the Integer from the spinner model, which getInteger
		// accepts on the next onEntry.
		options.setValue("CPD.REJLIM", rejectLimitNumberSpinner.getValue());
		options.setValue("REDSHIFT_MIGRATION_DIR", m_migrationOutputDirectory.getText());
		options.setValue("MAX_NUMBER_THREADS", maxThreadNumberSpinner.getValue());
		options.setValue("USE_DBMS_SCHEDULER", useDBMSSchedulerCheck.isSelected());
		// The deploy date is stored as epoch milliseconds; onEntry rebuilds a Date from the
		// matching getter.
		options.setValue("DATE_TO_DEPLOY", dateToDeploy.getTime());
		options.setValue("DATE_TO_DEPLOY_TIME_ZONE", dateToDeployTimeZone);
		options.setValue("DATE_TO_DEPLOY_TYPE", dateToDeployType);
		options.setValue("FORMATTED_DATE_TO_DEPLOY", formatedDateToDeploy);

	}

	/**
	 * Each traversal gets the options tied to that context's property storage through
	 * CloudMigrationOptions.getInstance.
	 */
	private static CloudMigrationOptions getOptionsFromContext(TraversableContext ctx) {
		return CloudMigrationOptions.getInstance(ctx.getPropertyStorage());
	}

	class RBActionListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			JRadioButton srcRB = (JRadioButton) e.getSource();
			if (srcRB == m_igmc_true || srcRB == m_igmc_false || srcRB == m_escOpt_true || srcRB == m_escOpt_false) {

			}

		}
	}

	// ----------------------------- job execution preference panel
	private JPanel getSchedulerPanel() {
		// Lays out the scheduler checkbox above the job-execution card panel; the card panel must
		// exist before enableSchedularPanel runs.
		JPanel schedularPanel = LayoutControl.GBC.createPanel();
		schedularPanel.setName("schedulerPanel");
		// This call assigns jobsExecuteCardLayoutPanel, which enableSchedularPanel below needs.
		JPanel jobExecutionPn = getJobExecutionPanel(REDSHIFT_SCHEDULAR_ON);
		jobExecutionPn.setName("jobExecutionPanel");
		// The scheduler starts checked, so the job-execution controls start enabled until onEntry
		// loads the stored choice.
		useDBMSSchedulerCheck.setSelected(true);
		if (useDBMSSchedulerCheck.isSelected()) {
			enableSchedularPanel(true);
		} else {
			enableSchedularPanel(false);
		}

		// Each click on the checkbox enables or disables the job-execution controls to match the
		// new state.
		useDBMSSchedulerCheck.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (e.getSource() instanceof JCheckBox) {
					if (((JCheckBox) e.getSource()).isSelected()) {
						enableSchedularPanel(true);
					} else {
						enableSchedularPanel(false);
					}
				}
			}
		});

		int x = 0, y = 0;
		schedularPanel.add(useDBMSSchedulerCheck, LayoutControl.GBC.gbc(x, y, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP,
				LayoutControl.GBC.Fill.NONE, LayoutControl.GBC.Spring.NONE));

		y++;
		// This second call builds the card panel again and reassigns jobsExecuteCardLayoutPanel
		// and jobExecutePanel, so the added panel and its listener are the ones later code uses.
		schedularPanel.add(getJobExecutionPanel(REDSHIFT_SCHEDULAR_ON), LayoutControl.GBC.gbc(x, y, 4, 1,
				LayoutControl.GBC.Inset.LINE_START_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));

		return schedularPanel;
	}

	/**
	 * Enables or disables the card selector and each direct child of the card now shown; cards
	 * that are hidden at the time keep their previous state.
	 */
	private void enableSchedularPanel(boolean b) {

		jobsExecuteCardLayoutPanel.setEnabled(b);

		Component[] comps = ((JPanel) jobsExecuteCardLayoutPanel.getCurrentCardComponent()).getComponents();

		if (comps != null) {
			for (Component c : comps) {
				c.setEnabled(b);
			}
		}
	}

	/* Panel for Job Execution */
	private JPanel getJobExecutionPanel(String paneltoLoad) {

		// Builds the card selector with its listener and seeds the four scheduling fields with
		// "immediate" values before any choice is made.
		int line = 0;
		jobExecutePanel = LayoutControl.GBC.createPanel();
		jobExecutePanel.setName(paneltoLoad);

		// A LinkedHashMap keeps insertion order, so "immediate" is the first card and "once" the
		// second.
		LinkedHashMap<String, Component> jobsExecute = new LinkedHashMap<String, Component>();

		jobsExecute.put(nls("REDSHIFT_MIGRATION_JOBEXECUTION_CHOICE_IMMEDIATE"),
				getEmptyPanel(JOBEXECUTION_CHOICE_IMMEDIATE));
		// Building the once card first fills the zone combo box and selects the default zone,
		// which the zone lookup below reads.
		jobsExecute.put(nls("REDSHIFT_MIGRATION_JOBEXECUTION_CHOICE_ONCE"), getJobExecuteOncePanel(JOBEXECUTION_CHOICE_ONCE));

		jobsExecuteCardLayoutPanel = new CardLayoutPanel(jobsExecute,
				nls("REDSHIFT_MIGRATION_JOBEXECUTION"),CardLayoutPanel.Type.TITLE_BORDER);
		jobsExecuteCardLayoutPanel.setName("jobsExecuteCardLayoutPanel");
		jobExecutePanel.add(jobsExecuteCardLayoutPanel, LayoutControl.GBC.gbc(0, line, 3, 1,
				LayoutControl.GBC.Inset.LINE_START_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));

		// The starting deploy time is the moment the panel is built, with its zone taken from the
		// combo box just filled.
		dateToDeploy = new Date();
		dateFormat = new SimpleDateFormat(TIME_FORMAT);
		// TimeZone.getTimeZone returns GMT for an ID it does not know, so timeZone is never null
		// here.
		timeZone = TimeZone.getTimeZone((String) timeZoneComboBox.getSelectedItem());
		dateToDeployTimeZone = timeZone.getID();

		formatedDateToDeploy = formatDateTimeZone(dateToDeploy, dateToDeployTimeZone);

		dateToDeployType = nls("REDSHIFT_MIGRATION_JOBEXECUTION_CHOICE_IMMEDIATE");
		// Responds only to SELECTED events: "immediate" resets the deploy time to now and moves
		// the spinner there, while "once" takes the time the spinner shows; both recompute the
		// formatted text and record the chosen label.
		jobsExecuteCardLayoutPanel.addItemListener(new java.awt.event.ItemListener() {
			@Override
			public void itemStateChanged(java.awt.event.ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					// Items are matched by their localized labels, the same nls keys used as the
					// card-map keys.
					if (((String) e.getItem()).equals(nls("REDSHIFT_MIGRATION_JOBEXECUTION_CHOICE_IMMEDIATE"))) {
						dateToDeploy = new Date();
						dateTimeSpinner.setValue(dateToDeploy);
						dateToDeployTimeZone = timeZone.getID();
						formatedDateToDeploy = formatDateTimeZone(dateToDeploy, dateToDeployTimeZone);
						dateToDeployType = nls("REDSHIFT_MIGRATION_JOBEXECUTION_CHOICE_IMMEDIATE");

					} else if (((String) e.getItem()).equals(nls("REDSHIFT_MIGRATION_JOBEXECUTION_CHOICE_ONCE"))) {
						traceFlow(".. " + e.getStateChange() + ", getItem=" + e.getItem());
						if (dateTimeSpinner != null) {
							// The once card takes whatever time the spinner shows, which may be a
							// time already chosen before switching cards.
							dateToDeploy = (Date) dateTimeSpinner.getValue();
							dateToDeployTimeZone = timeZone.getID();
							formatedDateToDeploy = formatDateTimeZone(dateToDeploy, dateToDeployTimeZone);
						} else {
							dateToDeploy = new Date();
							dateToDeployTimeZone = timeZone.getID();
							formatedDateToDeploy = formatDateTimeZone(dateToDeploy, dateToDeployTimeZone);
							dateTimeSpinner.setValue(dateToDeploy);
						}
						dateToDeployType = nls("REDSHIFT_MIGRATION_JOBEXECUTION_CHOICE_ONCE");

					}
				}
			}
		});

		line++;
		LayoutControl.GBC.addHSpring(jobExecutePanel, line);
		LayoutControl.GBC.addVSpring(jobExecutePanel, line);
		return jobExecutePanel;

	}

	/**
	 * Builds the once card: the start-time label, the spinner and a calendar button on one row,
	 * the zone label and zone combo box on the next, plus the listeners that keep the scheduling
	 * fields in step.
	 */
	private JPanel getJobExecuteOncePanel(String paneltoLoad) {
		int line = 0;
		jobPanel = LayoutControl.GBC.createPanel();
		jobPanel.setName(paneltoLoad);
		line++;

		JLabel startingDateLabel = new JLabel(nls("REDSHIFT_MIGRATION_JOBEXECUTION_CHOICE_STARTDATE"));
		jobPanel.add(startingDateLabel, LayoutControl.GBC.gbc(1, line, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP,
				LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));

		// The model must be set before the DateEditor is built, since the editor formats the
		// model's Date values with TIME_FORMAT.
		dateTimeSpinner.setModel(createDateTimeSpinnerModel());
		JSpinner.DateEditor dateTimeEditor = new JSpinner.DateEditor(dateTimeSpinner, TIME_FORMAT);
		JFormattedTextField txt = dateTimeEditor.getTextField();
		// The text field is read-only, so the time changes only through the spinner arrows or the
		// calendar button; the white background keeps it from looking disabled.
		txt.setEditable(false);
		txt.setBackground(Color.white);
		dateTimeSpinner.setEditor(dateTimeEditor);

		jobPanel.add(dateTimeSpinner, LayoutControl.GBC.gbc(2, line, 1, 1, LayoutControl.GBC.Inset.LINE_CONTROL2CONTROL_COMP,
				LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));

		Locale locale = Locale.getDefault();
		// The calendar popup uses the JVM default locale.
		CalendarPopupButton calendarPopupButton1 = new CalendarPopupButton(locale);
		jobPanel.add(calendarPopupButton1, LayoutControl.GBC.gbc(3, line, 1, 1, LayoutControl.GBC.Inset.LINE_CONTROL2CONTROL_COMP,
				LayoutControl.GBC.Fill.NONE, LayoutControl.GBC.Spring.NONE));

		line++;
		JLabel timeZoneLabel = new JLabel(nls("REDSHIFT_MIGRATION_JOBEXECUTION_CHOICE_TIMEZONE"));
		jobPanel.add(timeZoneLabel, LayoutControl.GBC.gbc(1, line, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP,
				LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));

		// Fills the combo box with every zone ID the JVM knows, in the order
		// TimeZone.getAvailableIDs returns them.
		timeZoneComboBox.setModel(new DefaultComboBoxModel<String>(getTimeZones().toArray(new String[0])));
		timeZoneComboBox.setSelectedItem(US_CENTRAL_TZ);
		timeZoneComboBox.setEditable(false);
		timeZoneComboBox.setBackground(Color.white);
		jobPanel.add(timeZoneComboBox, LayoutControl.GBC.gbc(2, line, 1, 1, LayoutControl.GBC.Inset.LINE_CONTROL2CONTROL_COMP,
				LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));

		// When the zone changes, the timeZone field and the zone ID are updated and the formatted
		// text is rebuilt for the current deploy time, using now if none is set.
		timeZoneComboBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JComboBox cb = (JComboBox) e.getSource();
				timeZone = TimeZone.getTimeZone((String) cb.getSelectedItem());
				dateToDeployTimeZone = timeZone.getID();
				if (dateToDeploy == null) {
					dateToDeploy = new Date();

				}
				timeZoneComboBox.setSelectedItem((String) cb.getSelectedItem());
				formatedDateToDeploy = formatDateTimeZone(dateToDeploy, dateToDeployTimeZone);

			}
		});

		// Each spinner change becomes the deploy time; the zone is read from the combo box each
		// time, so the formatted text uses the zone now shown.
		dateTimeSpinner.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				JSpinner spinner = (JSpinner) e.getSource();
				dateToDeploy = (Date) spinner.getValue();
				timeZone = TimeZone.getTimeZone((String) timeZoneComboBox.getSelectedItem());
				dateToDeployTimeZone = timeZone.getID();
				formatedDateToDeploy = formatDateTimeZone(dateToDeploy, dateToDeployTimeZone);
			}
		});

		// Only the first selected date is used; it is put into the spinner and then read back, so
		// the deploy time stays within the model's range.
		calendarPopupButton1.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(java.awt.event.ItemEvent e) {
				if (e.getSource() instanceof CalendarPopupButton) {
					Date[] datesSelected = ((CalendarPopupButton) e.getSource()).getSelectedDates();
					// add to spinner panel
					if (datesSelected != null) {
						dateTimeSpinner.setValue(datesSelected[0]);
						dateToDeploy = (Date) dateTimeSpinner.getValue();
						timeZone = TimeZone.getTimeZone((String) timeZoneComboBox.getSelectedItem());
						dateToDeployTimeZone = timeZone.getID();
						formatedDateToDeploy = formatDateTimeZone(dateToDeploy, dateToDeployTimeZone);
					}
				}
			}
		});

		line++;
		LayoutControl.GBC.addVSpring(jobPanel, line);
		return jobPanel;

	}

	/**
	 * Renders the date with TIME_FORMAT in the JVM default time zone and appends the zone ID after
	 * one space; the ID is a label only and does not shift the clock value shown.
	 */
	private String formatDateTimeZone(Date date, String timeZone) {
		String dt = dateFormat.format(date).trim();
		String outputDt = dt + " " + timeZone;
		return outputDt;
	}

	/**
	 * The spinner starts at the current time and allows values from one year back to 99 years
	 * ahead.
	 */
	private SpinnerDateModel createDateTimeSpinnerModel() {
		Calendar calendar = Calendar.getInstance();

		SpinnerDateModel model = new SpinnerDateModel();
		Calendar calendar1year_back = Calendar.getInstance();
		calendar1year_back.setTimeInMillis(calendar.getTimeInMillis());
		// Start bound: now minus one year.
		calendar1year_back.add(Calendar.YEAR, -1);
		model.setStart(calendar1year_back.getTime());
		// Adding 100 years to that start gives now plus 99 years as the end bound.
		calendar1year_back.add(Calendar.YEAR, 100);
		model.setEnd(calendar1year_back.getTime());
		return model;
	}

	/**
	 * Opens a directory chooser; a folder that exists and can be written becomes the output
	 * directory, and any other choice shows an information dialog and leaves the field as it was.
	 */
	class FileBrowserActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			URLFileChooser urlFileChooser = new URLFileChooser();
			urlFileChooser.clearChooseableURLFilters();
			// directories only, single selection
			urlFileChooser.setSelectionScope(JFileChooser.DIRECTORIES_ONLY);
			urlFileChooser.setSelectionMode(0);
			// Cancelling, or returning an empty URL, leaves the output directory unchanged.
			if (urlFileChooser.showOpenDialog(Ide.getMainWindow(), nls("FILE_BROWSER_HEADER")) == JFileChooser.APPROVE_OPTION) {
				URL url = urlFileChooser.getSelectedURL();

				if ((url != null) && url.toString().length() > 0) {
					File f = new File(url.getPath());
					// A directory that exists but cannot be written is rejected the same way as
					// one that is missing.
					if ((!f.exists()) || (!f.canWrite())) {
						MessageDialog.information(Ide.getMainWindow(), nls("FILE_BROWSER_INVALID_DIRECTORY"),
								nls("FILE_BROWSER_HEADER"), null);
					} else {
						// Stores the absolute path in the static preference and in the text field,
						// the same two places the key listener updates.
						String outputDir = f.getAbsolutePath();
						CloudMigrationOptions.setPrefenceOutputDirectory(outputDir);
						m_migrationOutputDirectory.setText(outputDir);

					}
				}
			}
		}
	}

	// tracing hook, currently does nothing
	private void traceFlow(String flowmessage) {
	}

	/**
	 * Looks up localized text for the given key in CloudMigrationsResources.
	 */
	private String nls(String key) {
		return CloudMigrationsResources.get(key);
	}

	/**
	 * Arrays.asList wraps the array in a fixed-size list, which getJobExecuteOncePanel turns back
	 * into an array for the combo box model.
	 */
	private List<String> getTimeZones() {
		return Arrays.asList(TimeZone.getAvailableIDs());
	}

}
