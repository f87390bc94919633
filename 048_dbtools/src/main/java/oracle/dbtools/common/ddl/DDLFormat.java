/*
 * Holds the DDL options of an export as named on/off flags kept in their insertion order, together
 * with which of them a dialog shows, a master switch, more dialog flags, the terminator choice and
 * the target version. Each named getter and setter goes through getOption and setOption on one
 * map. getOption also reads the master switch, so turning the switch off makes every option read
 * false without erasing the stored values. initFormat and saveFormat move the stored options and
 * the version to and from a UserConfig, under keys made of the "DDL_" prefix and the option name,
 * such as "DDL_SCHEMA".
 */
package oracle.dbtools.common.ddl;

import java.util.LinkedHashMap;
import java.util.Map;

import oracle.dbtools.raptor.utils.UserConfig;

/**
 * The DDL options of an export (schema, storage, constraints, drop, ...); an unload of data alone
 * turns them all off. The "show" settings say which options a dialog offers. The version is the
 * database version the DDL is written for (COMPATIBLE: the source's, LATEST: the newest).
 */
public class DDLFormat {
	/**
	 * COMPATIBLE is the version by default; setVersion and initFormat accept any string, not just
	 * these two.
	 */
	public static final String COMPATIBLE = "COMPATIBLE";
	public static final String LATEST = "LATEST";

	/** The options, in the order a dialog lists them, with their defaults. */
	public static final String SCHEMA = "SCHEMA";
	public static final String CONSTRAINT = "CONSTRAINT";
	public static final String REF_CONSTRAINT = "REF_CONSTRAINT";
	public static final String TRIGGER = "TRIGGER";
	public static final String SEGMENTS = "SEGMENTS";
	public static final String PARTITIONING = "PARTITIONING";
	public static final String TABLESPACE = "TABLESPACE";
	public static final String DROP = "DROP";
	public static final String CASCADE = "CASCADE";

	private static final String PREFIX = "DDL_";
	private static final String VERSION = "DDL_VERSION";

	private final int _usage;
	/**
	 * Iteration follows insertion order, which getOptionNames, initFormat and saveFormat all rely
	 * on; the values are the stored settings, whatever the master switch says.
	 */
	private final Map<String, Boolean> _options = new LinkedHashMap<String, Boolean>();
	/**
	 * A name with no entry here reads as hidden; after construction only six options have a show
	 * setter, so SCHEMA, DROP and CASCADE stay shown.
	 */
	private final Map<String, Boolean> _shown = new LinkedHashMap<String, Boolean>();
	/**
	 * Read only by getOption and isAllOptionsEnabled; setOption keeps storing while it is off, so
	 * turning it back on brings back the stored values.
	 */
	private boolean _allOptionsEnabled = true;
	private boolean _isExtractEnabled = true;
	private boolean _isDDLOptionsEnabled = true;
	private boolean _isShowDDLOptionsEnabled = true;
	private boolean _isShowCompareOptionsEnabled;
	private boolean _isShowAlter = true;
	private boolean _isShowDep = true;
	private boolean _isIgnoreSchema;
	private String _version = COMPATIBLE;
	private boolean _isTerminator = true;

	public DDLFormat() {
		this(1);
	}

	/** The usage: 1 the export wizard, 2 the command line, 3 the cart's cloud deploy. */
	public DDLFormat(int usage) {
		_usage = usage;
		// These two loops fix the dialog order: the first four options are on by default, the next
		// five off, and all nine are shown.
		for (String option : new String[] { SCHEMA, CONSTRAINT, REF_CONSTRAINT, TRIGGER }) {
			_options.put(option, Boolean.TRUE);
			_shown.put(option, Boolean.TRUE);
		}
		for (String option : new String[] { SEGMENTS, PARTITIONING, TABLESPACE, DROP, CASCADE }) {
			_options.put(option, Boolean.FALSE);
			_shown.put(option, Boolean.TRUE);
		}
	}

	public int getUsage() {
		return _usage;
	}

	public void setAllOptionsEnabled(boolean enabled) {
		_allOptionsEnabled = enabled;
	}

	public boolean isAllOptionsEnabled() {
		return _allOptionsEnabled;
	}

	/** The option's value; false for every option when all options are turned off. */
	public boolean getOption(String option) {
		// An unknown name has no entry and reads false. For example, SCHEMA is stored TRUE by
		// default, yet reads false after setAllOptionsEnabled(false).
		return _allOptionsEnabled && Boolean.TRUE.equals(_options.get(option));
	}

	public void setOption(String option, boolean value) {
		// A name not yet in the map is added at the end of the order, and from then on
		// getOptionNames lists it and saveFormat writes it.
		_options.put(option, value);
	}

	public boolean isShowOption(String option) {
		return Boolean.TRUE.equals(_shown.get(option));
	}

	/** The options, in the order a dialog lists them. */
	public String[] getOptionNames() {
		// Gives a new array on each call, so changing the array leaves the options as they are.
		return _options.keySet().toArray(new String[0]);
	}

	public boolean isExtractEnabled() {
		return _isExtractEnabled;
	}

	public void isExtractEnabled(boolean enabled) {
		_isExtractEnabled = enabled;
	}

	public boolean isDDLOptionsEnabled() {
		return _isDDLOptionsEnabled;
	}

	public void setDDLOptionsEnabled(boolean enabled) {
		_isDDLOptionsEnabled = enabled;
	}

	public boolean isShowDDLOptionsEnabled() {
		return _isShowDDLOptionsEnabled;
	}

	public void setShowDDLOptionsEnabled(boolean show) {
		_isShowDDLOptionsEnabled = show;
	}

	public boolean isShowCompareOptionsEnabled() {
		return _isShowCompareOptionsEnabled;
	}

	public void setShowCompareOptionsEnabled(boolean show) {
		_isShowCompareOptionsEnabled = show;
	}

	public void setShowAlter(boolean show) {
		_isShowAlter = show;
	}

	public boolean isShowAlter() {
		return _isShowAlter;
	}

	public void setShowDep(boolean show) {
		_isShowDep = show;
	}

	public boolean isShowDep() {
		return _isShowDep;
	}

	public void setShowConstraint(boolean show) {
		_shown.put(CONSTRAINT, show);
	}

	public void setShowRefConstraint(boolean show) {
		_shown.put(REF_CONSTRAINT, show);
	}

	public void setShowTrigger(boolean show) {
		_shown.put(TRIGGER, show);
	}

	public void setShowSegments(boolean show) {
		_shown.put(SEGMENTS, show);
	}

	public void setShowPartitioning(boolean show) {
		_shown.put(PARTITIONING, show);
	}

	public void setShowTablespace(boolean show) {
		_shown.put(TABLESPACE, show);
	}

	public boolean getSchema() {
		return getOption(SCHEMA);
	}

	public void setSchema(boolean schema) {
		setOption(SCHEMA, schema);
	}

	/** Whether the DDL names the objects' schema. */
	public boolean getGenerateSchema() {
		// Also false whenever the master switch is off: with SCHEMA on and ignore-schema on, the
		// result is true && !true = false.
		return getSchema() && !_isIgnoreSchema;
	}

	public boolean getIgnoreSchema() {
		return _isIgnoreSchema;
	}

	public void setIgnoreSchema(boolean ignore) {
		_isIgnoreSchema = ignore;
	}

	public boolean getConstraint() {
		return getOption(CONSTRAINT);
	}

	public void setConstraint(boolean constraint) {
		setOption(CONSTRAINT, constraint);
	}

	public boolean getRefConstraint() {
		return getOption(REF_CONSTRAINT);
	}

	public void setRefConstraint(boolean refConstraint) {
		setOption(REF_CONSTRAINT, refConstraint);
	}

	public boolean getTrigger() {
		return getOption(TRIGGER);
	}

	public void setSegments(boolean segments) {
		setOption(SEGMENTS, segments);
	}

	public void setPartitioning(boolean partitioning) {
		setOption(PARTITIONING, partitioning);
	}

	public void setTablespace(boolean tablespace) {
		setOption(TABLESPACE, tablespace);
	}

	public boolean getDrop() {
		return getOption(DROP);
	}

	public void setDrop(boolean drop) {
		setOption(DROP, drop);
	}

	public void setDrop(Boolean drop) {
		// A null Boolean counts as false.
		setDrop(Boolean.TRUE.equals(drop));
	}

	public boolean getCascade() {
		return getOption(CASCADE);
	}

	public void setCascade(boolean cascade) {
		setOption(CASCADE, cascade);
	}

	public void setCascade(Boolean cascade) {
		// A null Boolean counts as false.
		setCascade(Boolean.TRUE.equals(cascade));
	}

	/** Whether each statement ends with its terminator (; or /). */
	public boolean getTerminiator() {
		return _isTerminator;
	}

	public void setTerminiator(boolean terminator) {
		_isTerminator = terminator;
	}

	public String getVersion() {
		return _version;
	}

	public void setVersion(String version) {
		_version = version;
	}

	/** Takes the options a saved configuration holds. */
	public void initFormat(UserConfig config) {
		// Only options whose key is present in the config (getString not null) are replaced; the
		// others keep their current value, and keys for names not in the map are never read.
		for (String option : getOptionNames()) {
			if (config.getString(PREFIX + option) != null) {
				setOption(option, config.getBoolean(PREFIX + option));
			}
		}
		if (config.getString(VERSION) != null) {
			// The stored string is taken as it is, without checking it against COMPATIBLE or
			// LATEST.
			_version = config.getString(VERSION);
		}
	}

	/** Puts the options into a configuration to be saved. */
	public void saveFormat(UserConfig config) {
		for (String option : getOptionNames()) {
			// Writes the stored value, not getOption's, so the options survive even while the
			// master switch is off. Neither the switch, the show settings nor the terminator are
			// saved.
			config.putBoolean(PREFIX + option, Boolean.TRUE.equals(_options.get(option)));
		}
		config.putString(VERSION, _version);
	}
}
