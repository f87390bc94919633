package oracle.dbtools.raptor.scriptrunner.cmdline;

import java.util.ResourceBundle;

import oracle.dbtools.core.l8n.MessagesBase;

/**
 * Message keys for the command line, resolved against the Messages bundle loaded through this
 * class's own class loader.
 */
public class Messages extends MessagesBase {
	public static final String SqlCli_Version="SqlCli.Version";
	
	
	public static final String SqlCli_19="SqlCli.19";
	public static final String SQLCliOptions_REGISTRY="SQLCliOptions.REGISTRY";
	
	
	public static final String SqlCli_18="SqlCli.18";
	public static final String SQLCliOptions_16="SQLCliOptions.16";
	public static final String SQLCliOptions_14="SQLCliOptions.14";
	public static final String SQLCliOptions_4="SQLCliOptions.4";
	public static final String SQLCliOptions_13="SQLCliOptions.13";
	public static final String SQLCliOptions_24="SQLCliOptions.24";
	public static final String SQLCliOptions_12="SQLCliOptions.12";
	public static final String SQLCliOptions_11="SQLCliOptions.11";
	public static final String SqlCli_42="SqlCli.42";
	public static final String SqlCli_FILECHECK="SqlCli.FILECHECK";
	public static final String SQLCliOptions_BAD_TNS="SQLCliOptions.BAD_TNS";
	public static final String SQLCliOptions_18 	= "SQLCliOptions.18";
	public static final String SqlCli_HomeMigrationWarning = "SqlCli.HomeMigrationWarning" ; 

	
	private static final String BUNDLE_NAME = "oracle.dbtools.raptor.scriptrunner.cmdline.Messages"; //$NON-NLS-1$

	/**
	 * A single shared instance, created when the class loads, backs all the static lookups.
	 */
	private static final Messages INSTANCE = new Messages();

	/**
	 * Private so that the static methods below are the only way to reach the bundle.
	 */
	private Messages() {
		super(BUNDLE_NAME,Messages.class.getClassLoader());
	}

	public static ResourceBundle getBundle() {
		return INSTANCE.getResourceBundle();
	}
	
	/**
	 * Gets line string from the resource bundle.
	 * @param key string identifying a message within the bundle
	 * @return the value of the identified message
	 */
	public static String getString(final String key) {
		return INSTANCE.getStringImpl( key );
	}

	/**
	 * Short alias for getString, with identical behaviour.
	 */
	public static String get(final String key) {
		return  getString( key);
	}
	
	/**
	 * Gets a string for the given key and formats it with the given Object parameters.
	 * @param key - the value of Key in the resource
	 * @param arguments - optional objects with the parameter values to put in the string
	 * @return string for the given key
	 */
	public static String format(final String key, final Object... arguments) {
		// Arguments are substituted into the message found for the key, so their order must match
		// the placeholders in the bundle text.
		return INSTANCE.formatImpl(key, arguments);
	}	

	/**
	 * Gets line integer from the resource bundle.
	 * @param key string identifying a message within the bundle
	 * @return the value of the identified message
	 */
	public static Integer getInteger(final String key) {
		return INSTANCE.getIntegerImpl(key);
	}
}
