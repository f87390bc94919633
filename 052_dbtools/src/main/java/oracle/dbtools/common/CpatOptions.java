/*
 * Defines the option vocabulary of the cpat command as string constants and static tables, and
 * answers lookups against them. Most options have a long name and a short alias. coreOptions names
 * the validator kind for both spellings, options holds a CpatOption descriptor under the long name
 * only, and aliases maps short spellings to long ones. getOption and getName resolve a typed name
 * through aliases. The filter methods select descriptors by operation, sub-program or generic
 * boolean setting. All tables are filled in static initializers and handed out directly, so every
 * caller shares them.
 */
package oracle.dbtools.common;

import com.oracle.premigration.commons.enums.TargetCloud;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CpatOptions {
	/**
	 * Long option names; a *_S constant is the short spelling of the long name just above it.
	 */
	public static final String ADVISE = "advise";
	public static final String ANALYSISPROPS = "analysisprops";
	public static final String ANALYSISPROPS_S = "a";
	public static final String CPAT = "cpat";
	public static final String CPAT_S = "cp";
	public static final String INFO = "info"; // pseudo options
	public static final String DEBUG = "debug";
	public static final String DEBUG_S = "de";
	public static final String ERRLOG = "errlog";
	public static final String ERRLOG_S = "e";
	public static final String EXAMPLES = "examples"; // pseudo options
	public static final String EXCLUDESCHEMAS = "excludeschemas";
	public static final String EXCLUDESCHEMAS_S = "x";
	public static final String FULL = "full";
	public static final String FULL_S = "f";
	public static final String HELP = "help";
	public static final String LOG = "log";
	public static final String LOG_S = "l";
	public static final String MAXRELEVANTOBJECTS = "maxrelevantobjects";
	public static final String MAXRELEVANTOBJECTS_S = "m";
	public static final String MAXTEXTDATAROWS = "maxtextdatarows";
	public static final String MAXTEXTDATAROWS_S = "d";
	public static final String MIGRATIONMETHOD = "migrationmethod";
	public static final String MIGRATIONMETHOD_S = "mm";
	public static final String NOEXEC = "noexec";
	public static final String NOEXEC_S = "ne";
	public static final String OUTDIR = "outdir";
	public static final String OUTDIR_S = "o";
	public static final String OUTFILEPREFIX = "outfileprefix";
	public static final String OUTFILEPREFIX_S = "p";
	public static final String OPERATION = "operation";
	public static final String PROPERTIES = "properties";
	public static final String REPORTFORMAT = "reportformat";
	public static final String REPORTFORMAT_S = "r";
	public static final String SCHEMAS = "schemas";
	public static final String SCHEMAS_S = "s";
	public static final String SQLTEXT = "sqltext";
	public static final String SQLTEXT_S = "q";
	public static final String TARGETTYPE = "targettype";
	public static final String TARGETTYPE_S = "t";
	public static final String SYNTAX = "syntax"; // pseudo option
	public static final String VERBOSE = "verbose";
	public static final String VERBOSE_S = "ve";
	public static final String VERSION = "version";
	public static final String VERSION_S = "v";

	public static final String GEN_BOOL_FALSE = "s";
	public static final String GEN_BOOL_TRUE = "t";

	// reportformat
	public enum REPORTFORMAT_VALUES {
		/**
		 * The only report format listed.
		 */
		HTML
	}

	/**
	 * Words taken as sub-commands rather than options; the instance initializer of the anonymous
	 * subclass fills the list when the class loads.
	 */
	public static final ArrayList<String> subCommands = new ArrayList<String>() {

		private static final long serialVersionUID = 1L;

		{
			add(CpatOptions.EXAMPLES);
			add(CpatOptions.ADVISE);
			add(CpatOptions.HELP);
			add(CpatOptions.INFO);
			add(CpatOptions.PROPERTIES);
			add(CpatOptions.SYNTAX);
		}
	};

	/**
	 * Maps both the long and the short spelling of each option to its validator name as text, so a
	 * name's value kind can be checked without resolving the alias first.
	 */
	public static final HashMap<String, String> coreOptions = new HashMap<String, String>() {

		private static final long serialVersionUID = 1L;

		{
			put(CpatOptions.ANALYSISPROPS, "StringValidator");
			put(CpatOptions.ANALYSISPROPS_S, "StringValidator");
			put(CpatOptions.DEBUG, "BooleanFlagValidator");
			put(CpatOptions.DEBUG_S, "BooleanFlagValidator");
			put(CpatOptions.ERRLOG, "BooleanFlagValidator");
			put(CpatOptions.ERRLOG_S, "BooleanFlagValidator");
			put(CpatOptions.EXCLUDESCHEMAS, "StringListValidator");
			put(CpatOptions.EXCLUDESCHEMAS_S, "StringListValidator");
			put(CpatOptions.FULL, "BooleanFlagValidator");
			put(CpatOptions.FULL_S, "BooleanFlagValidator");
			put(CpatOptions.LOG, "BooleanFlagValidator");
			put(CpatOptions.LOG_S, "BooleanFlagValidator");
			put(CpatOptions.MAXRELEVANTOBJECTS, "IntegerValidator");
			put(CpatOptions.MAXRELEVANTOBJECTS_S, "IntegerValidator");
			put(CpatOptions.MAXTEXTDATAROWS, "IntegerValidator");
			put(CpatOptions.MAXTEXTDATAROWS_S, "IntegerValidator");
			put(CpatOptions.MIGRATIONMETHOD, "StringListValidator");
			put(CpatOptions.MIGRATIONMETHOD_S, "StringListValidator");
			put(CpatOptions.NOEXEC, "BooleanFlagValidator");
			put(CpatOptions.NOEXEC_S, "BooleanFlagValidator");
			// Help is registered only under its long name.
			put(CpatOptions.HELP, "NullValidator");
			put(CpatOptions.OUTDIR, "StringValidator");
			put(CpatOptions.OUTDIR_S, "StringValidator");
			put(CpatOptions.OUTFILEPREFIX, "StringValidator");
			put(CpatOptions.OUTFILEPREFIX_S, "StringValidator");
			put(CpatOptions.REPORTFORMAT, "StringListValidator");
			put(CpatOptions.REPORTFORMAT_S, "StringListValidator");
			put(CpatOptions.SCHEMAS, "StringListValidator");
			put(CpatOptions.SCHEMAS_S, "StringListValidator");
			put(CpatOptions.SQLTEXT, "BooleanFlagValidator");
			put(CpatOptions.SQLTEXT_S, "BooleanFlagValidator");
			put(CpatOptions.TARGETTYPE, "StringValidator");
			put(CpatOptions.TARGETTYPE_S, "StringValidator");
			put(CpatOptions.VERBOSE, "BooleanFlagValidator");
			put(CpatOptions.VERBOSE_S, "BooleanFlagValidator");
			put(CpatOptions.VERSION, "BooleanFlagValidator");
			put(CpatOptions.VERSION_S, "BooleanFlagValidator");
		}
	};

	/**
	 * Descriptors are keyed by long name only, so short names must go through aliases, as
	 * getOption does. The arguments are operation, sub-program, a double-dash spelling and
	 * parameter type. The spelling is null for every COMMON and INFO option and set for the ADVISE
	 * and ANAPROP ones.
	 */
	public static final HashMap<String, CpatOption> options = new HashMap<String, CpatOption>() {

		private static final long serialVersionUID = 1L;

		{
			put(CpatOptions.ANALYSISPROPS, new CpatOption(CpatOption.Operation.ADVISE, CpatOption.SubProgram.UNKNOWN,
					"--" + CpatOptions.ANALYSISPROPS, CpatOption.ParameterType.STRING));
			put(CpatOptions.DEBUG, new CpatOption(CpatOption.Operation.COMMON, CpatOption.SubProgram.UNKNOWN, null,
					CpatOption.ParameterType.BOOLEAN));
			put(CpatOptions.ERRLOG, new CpatOption(CpatOption.Operation.COMMON, CpatOption.SubProgram.UNKNOWN, null,
					CpatOption.ParameterType.BOOLEAN));
			put(CpatOptions.EXCLUDESCHEMAS,
					new CpatOption(CpatOption.Operation.ADVISE, CpatOption.SubProgram.UNKNOWN,
							"--" + CpatOptions.EXCLUDESCHEMAS, CpatOption.ParameterType.STRINGLIST));
			put(CpatOptions.FULL, new CpatOption(CpatOption.Operation.ADVISE, CpatOption.SubProgram.UNKNOWN,
					"--" + CpatOptions.FULL, CpatOption.ParameterType.BOOLEAN));
			put(CpatOptions.HELP, new CpatOption(CpatOption.Operation.COMMON, CpatOption.SubProgram.UNKNOWN, null,
					CpatOption.ParameterType.BOOLEAN));
			put(CpatOptions.LOG, new CpatOption(CpatOption.Operation.COMMON, CpatOption.SubProgram.UNKNOWN, null,
					CpatOption.ParameterType.BOOLEAN));
			put(CpatOptions.MAXRELEVANTOBJECTS,
					new CpatOption(CpatOption.Operation.ADVISE, CpatOption.SubProgram.UNKNOWN,
							"--" + CpatOptions.MAXRELEVANTOBJECTS, CpatOption.ParameterType.STRING));
			put(CpatOptions.MAXTEXTDATAROWS,
					new CpatOption(CpatOption.Operation.ADVISE, CpatOption.SubProgram.UNKNOWN,
							"--" + CpatOptions.MAXTEXTDATAROWS, CpatOption.ParameterType.STRING));
			put(CpatOptions.MIGRATIONMETHOD,
					new CpatOption(CpatOption.Operation.ADVISE, CpatOption.SubProgram.UNKNOWN,
							"--" + CpatOptions.MIGRATIONMETHOD, CpatOption.ParameterType.STRINGLIST));
			put(CpatOptions.NOEXEC, new CpatOption(CpatOption.Operation.COMMON, CpatOption.SubProgram.UNKNOWN, null,
					CpatOption.ParameterType.BOOLEAN));
			// Has a descriptor but no entry in coreOptions or aliases, so getOption finds it while
			// no validator name exists for it.
			put(CpatOptions.OPERATION, new CpatOption(CpatOption.Operation.COMMON, CpatOption.SubProgram.UNKNOWN, null,
					CpatOption.ParameterType.STRING));
			// ANAPROP options are added by the operation filters on top of the requested
			// operation; see getOptions and isOperationOption.
			put(CpatOptions.OUTDIR, new CpatOption(CpatOption.Operation.ANAPROP, CpatOption.SubProgram.UNKNOWN,
					"--" + CpatOptions.OUTDIR, CpatOption.ParameterType.STRING));
			put(CpatOptions.OUTFILEPREFIX,
					new CpatOption(CpatOption.Operation.ANAPROP, CpatOption.SubProgram.UNKNOWN,
							"--" + CpatOptions.OUTFILEPREFIX, CpatOption.ParameterType.STRING));
			put(CpatOptions.REPORTFORMAT,
					new CpatOption(CpatOption.Operation.ADVISE, CpatOption.SubProgram.UNKNOWN,
							"--" + CpatOptions.REPORTFORMAT, CpatOption.ParameterType.STRINGLIST));
			put(CpatOptions.SCHEMAS, new CpatOption(CpatOption.Operation.ADVISE, CpatOption.SubProgram.UNKNOWN,
					"--" + CpatOptions.SCHEMAS, CpatOption.ParameterType.STRINGLIST));
			put(CpatOptions.SQLTEXT, new CpatOption(CpatOption.Operation.ADVISE, CpatOption.SubProgram.UNKNOWN,
					"--" + CpatOptions.SQLTEXT, CpatOption.ParameterType.BOOLEAN));
			// Stored under targettype but carries the spelling --targetcloud. It is the only entry
			// that also passes a null and the TargetCloud enum class.
			put(CpatOptions.TARGETTYPE,
					new CpatOption(CpatOption.Operation.ADVISE, CpatOption.SubProgram.UNKNOWN, "--targetcloud",
							CpatOption.ParameterType.STRING, null, TargetCloud.class));
			put(CpatOptions.VERBOSE, new CpatOption(CpatOption.Operation.COMMON, CpatOption.SubProgram.UNKNOWN, null,
					CpatOption.ParameterType.BOOLEAN));
			put(CpatOptions.VERSION, new CpatOption(CpatOption.Operation.INFO, CpatOption.SubProgram.UNKNOWN, null,
					CpatOption.ParameterType.BOOLEAN));
		}
	};

	/**
	 * Every key is a short *_S constant, so this map never resolves a long name.
	 */
	public static final HashMap<String, String> aliases = new HashMap<String, String>() {
		{
			put(CpatOptions.ANALYSISPROPS_S, CpatOptions.ANALYSISPROPS);
			put(CpatOptions.DEBUG_S, CpatOptions.DEBUG);
			put(CpatOptions.ERRLOG_S, CpatOptions.ERRLOG);
			put(CpatOptions.EXCLUDESCHEMAS_S, CpatOptions.EXCLUDESCHEMAS);
			put(CpatOptions.FULL_S, CpatOptions.FULL);
			put(CpatOptions.LOG_S, CpatOptions.LOG);
			put(CpatOptions.MAXTEXTDATAROWS_S, CpatOptions.MAXTEXTDATAROWS);
			put(CpatOptions.MAXRELEVANTOBJECTS_S, CpatOptions.MAXRELEVANTOBJECTS);
			put(CpatOptions.MIGRATIONMETHOD_S, CpatOptions.MIGRATIONMETHOD);
			put(CpatOptions.NOEXEC_S, CpatOptions.NOEXEC);
			put(CpatOptions.OUTDIR_S, CpatOptions.OUTDIR);
			put(CpatOptions.OUTFILEPREFIX_S, CpatOptions.OUTFILEPREFIX);
			put(CpatOptions.REPORTFORMAT_S, CpatOptions.REPORTFORMAT);
			put(CpatOptions.SCHEMAS_S, CpatOptions.SCHEMAS);
			put(CpatOptions.SQLTEXT_S, CpatOptions.SQLTEXT);
			put(CpatOptions.TARGETTYPE_S, CpatOptions.TARGETTYPE);
			put(CpatOptions.VERBOSE_S, CpatOptions.VERBOSE);
			put(CpatOptions.VERSION_S, CpatOptions.VERSION);
		}
	};

	/**
	 * Lookup ignores case: the key is lowercased, tried as a long name, then as an alias. "S"
	 * becomes "s", misses options, maps to "schemas" and returns that descriptor. An unknown name
	 * returns null, and a null key throws NullPointerException from toLowerCase.
	 */
	public static CpatOption getOption(String key) {
		String lKey = key.toLowerCase();
		CpatOption opt = options.get(lKey);
		if (opt == null) {
			String aKey = CpatOptions.aliases.get(lKey);
			if (aKey != null)
				return options.get(aKey);
		}
		return opt;
	}

	/**
	 * Unlike getOption this does not lowercase, so "s" yields "schemas" but "S" yields null; a
	 * long name comes back unchanged.
	 */
	public static String getName(String nameOrAlias) {
		if (options.get(nameOrAlias) != null)
			return nameOrAlias;
		return aliases.get(nameOrAlias);
	}

	/**
	 * Returns the shared static map itself, so a caller's changes are seen by every later lookup.
	 */
	public static Map<String, CpatOption> getOptions() {
		return CpatOptions.options;
	}

	/**
	 * Builds a new map of options whose operation is the one requested or ANAPROP. For ADVISE that
	 * gives the ADVISE options plus outdir and outfileprefix, without COMMON ones such as debug.
	 * Unlike isOperationOption, ANAPROP entries are added for every operation, COMMON and INFO
	 * included.
	 */
	public static Map<String, CpatOption> getOptions(CpatOption.Operation operation) {
		HashMap<String, CpatOption> opts = new HashMap<>();
		for (Map.Entry<String, CpatOption> entry : CpatOptions.getOptions().entrySet()) {
			CpatOption opt = entry.getValue();
			if (opt.getOperation() != operation && opt.getOperation() != CpatOption.Operation.ANAPROP) // additionally
																										// look for
																										// anapros
				continue;
			opts.put(entry.getKey(), entry.getValue());
		}
		return opts;
	}

	/**
	 * Same filter with a sub-program test first. Every descriptor is registered with
	 * SubProgram.UNKNOWN, so any other sub-program yields an empty map.
	 */
	public static Map<String, CpatOption> getOptions(CpatOption.Operation operation, CpatOption.SubProgram subProgram) {
		Map<String, CpatOption> opts = new HashMap<>();
		for (Map.Entry<String, CpatOption> entry : CpatOptions.getOptions().entrySet()) {
			CpatOption opt = entry.getValue();
			if (opt.getSubProgram() != subProgram)
				continue;
			// additionally look for anapros
			if (opt.getOperation() != operation && opt.getOperation() != CpatOption.Operation.ANAPROP)
				continue;
			opts.put(entry.getKey(), entry.getValue());
		}
		return opts;
	}

	/**
	 * An option belongs to an operation directly, or through ANAPROP when the operation is ADVISE
	 * or PROPERTIES. Example: VERSION under INFO is true, OUTDIR under INFO is false, and OUTDIR
	 * under PROPERTIES is true.
	 */
	public static boolean isOperationOption(CpatOption.Operation operation, CpatOption opt) {
		CpatOption.Operation op = opt.getOperation();
		if (operation == op) // direct
			return true;
		if ((operation == CpatOption.Operation.ADVISE || operation == CpatOption.Operation.PROPERTIES)
				&& op == CpatOption.Operation.ANAPROP) // anapros
			return true;
		return false;
	}

	/**
	 * Collects descriptors whose getGenBoolean is non-null into a new map keyed by long name.
	 */
	public static Map<String, CpatOption> getGenBooleanOptions() {
		Map<String, CpatOption> opts = new HashMap<>();
		for (Map.Entry<String, CpatOption> entry : CpatOptions.getOptions().entrySet()) {
			CpatOption opt = entry.getValue();
			if (opt.getGenBoolean() != null)
				opts.put(entry.getKey(), entry.getValue());
		}
		return opts;

	}
}
