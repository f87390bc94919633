/*
 * Integer event ids for the convert and translate phases, carried with a source name and message
 * through MigrationEvent. Most come in BEGIN/END or START/END pairs that bracket a phase such as
 * model copy, identifier, datatype, identity, unique-key or platform transforms, duplicate-key
 * removal, and default or translator-based translation. A few mark a single result, info, warning
 * or failure. The values run from 1 to 28 with no repeats, so listeners can switch on them.
 */
package oracle.dbtools.migration.convert;

import oracle.dbtools.migration.core.MigrationEvent;

public class ConvertEvent extends MigrationEvent{
	public static final int BEGIN_COPY_MODEL = 1;
	public static final int END_COPY_MODEL = 2;
	public static final int BEGIN_IDENTIFIER_TRANSFORM = 3;
	public static final int END_IDENTIFIER_TRANSFORM = 4;
	public static final int IDENT_TRANSFORM_RESULT = 5;
	public static final int BEGIN_DATATYPE_TRANSFORM = 6;
	public static final int END_DATATYPE_TRANSFORM = 7;
	
	public static final int BEGIN_ROSETTA_TRANSLATE = 8;
	public static final int END_ROSETTA_TRANSLATE = 9;
	public static final int BEGIN_DEFAULT_TRANSLATE = 10;
	public static final int DEFAULT_TRANSLATE_INFO = 11;
	public static final int END_DEFAULT_TRANSLATE = 12;
	public static final int BEGIN_IDENTITY_COLUMN_TRANSFORM = 13;
	public static final int END_IDENTITY_COLUMN_TRANSFORM = 14;
	public static final int DEFAULT_VALUE_TRANSLATION_WARNING = 15;
	
	public static final int BEGIN_PLATFORM_TRANSFORM = 16;
	public static final int END_PLATFORM_TRANSFORM = 17;
	public static final int PLATFORM_TRANSFORM_FAILED = 18;
	public static final int START_CONVERT = 19;
	public static final int END_CONVERT = 20;
	public static final int START_TRANSLATE = 21;
	public static final int END_TRANSLATE = 22;
	public static final int BEGIN_UNIQUEKEY_COLUMN_TRANSFORM = 23;
	public static final int END_UNIQUEKEY_COLUMN_TRANSFORM = 24;
	public static final int BEGIN_REMOVE_DUPLICATE_FOREIGNKEYS = 25;
	public static final int END_REMOVE_DUPLICATE_FOREIGNKEYS = 26;
	public static final int BEGIN_REMOVE_UNWANTED_UNIQUEKEYS = 27;
	public static final int END_REMOVE_UNWANTED_UNIQUEKEYS = 28;
	
	/**
	 * The id is passed through unchecked, so any integer is accepted, not only the constants
	 * above.
	 */
	public ConvertEvent(int id, String sourceName, String message){
		super(id, sourceName, message);
	}


}
