/*
 * Holds integer codes for field attributes, index ordering and field data types, plus two static
 * helpers that classify a type code: strFieldType turns it into a display name, and
 * isOfficialJetDataType tests whether it is in a smaller core set. Although the class extends
 * JDaoObject, it declares no native methods and never sets a handle, so its instances keep
 * cObjectID at -1.
 */
package oracle.dbtools.migration.workbench.plugin.jdao;

/**
 * Field constants and helpers for the DAO wrapper classes.
 */

public class JDaoField extends JDaoObject {

	/* FIELD TYPES */
	/**
	 * Native Field types
	 */
	public static final int dbFixedField = 1;
	public static final int dbVariableField = 2;
	/**
	 * The attribute values are separate bits (1, 2, 0x10, 0x20, 0x2000, 0x8000), so they can be
	 * ORed together and tested with a bitwise AND.
	 */
	public static final int dbAutoIncrField = 0x0010;
	/**
	 * The updatable attribute is its own bit: 0x0020 = 32.
	 */
	public static final int dbUpdatableField = 0x0020;
	public static final int dbSystemField = 0x2000;
	public static final int dbHyperlinkField = 0x8000;// contains hyperlink part
	/**
	 * Index constants
	 */
	public static final int dbDescending = 1;
	/**
	 * Native Field data type constants
	 */
	public static final int dbBoolean = 1;
	/**
	 * Type codes are plain enumeration values, not bits, and they reuse numbers from the other
	 * groups: dbBoolean, dbFixedField and dbDescending are all 1, so only the context tells which
	 * group a value belongs to.
	 */
	public static final int dbByte = 2;
	public static final int dbInteger = 3;
	public static final int dbLong = 4;
	public static final int dbCurrency = 5;
	public static final int dbSingle = 6;
	public static final int dbDouble = 7;
	public static final int dbDate = 8;
	public static final int dbBinary = 9;
	public static final int dbText = 10;
	public static final int dbLongBinary = 11;
	public static final int dbMemo = 12;
	public static final int dbGUID = 15;
	/**
	 * Extended Field data type constants
	 */
	public static final int dbBigInt = 16;
	public static final int dbVarBinary = 17;
	public static final int dbChar = 18;
	public static final int dbNumeric = 19;
	public static final int dbDecimal = 20;
	public static final int dbFloat = 21;
	public static final int dbTime = 22;
	public static final int dbTimeStamp = 23;


	/**
	 * Codes that match no case fall through the switch and keep the initial "Unknown", for example
	 * 13 or 14, which no constant uses, or any negative value.
	 */
	public static String strFieldType(int fieldType) {
		String strFieldType="Unknown";

		switch(fieldType) {
			case dbBoolean:
				strFieldType = "Boolean";
				break;
			case dbByte: 
				strFieldType = "Byte";
				break;
			case dbInteger: 
				strFieldType = "Integer";
				break;
			case dbLong: 
				strFieldType = "Long";
				break;
			case dbCurrency: 
				strFieldType = "Currency";
				break;
			case dbSingle: 
				strFieldType = "Single";
				break;
			case dbDouble: 
				strFieldType = "Double";
				break;
			case dbDate: 
				strFieldType = "Date";
				break;
			case dbBinary: 
				strFieldType = "Binary";
				break;
			case dbText: 
				strFieldType = "Text";
				break;
			case dbLongBinary: 
				strFieldType = "LongBinary";
				break;
			case dbMemo: 
				strFieldType = "Memo";
				break;
			case dbGUID: 
				strFieldType = "GUID";
				break;
			case dbBigInt: 
				strFieldType = "BigInt";
				break;
			case dbVarBinary: 
				strFieldType = "VarBinary";
				break;
			case dbChar: 
				strFieldType = "Char";
				break;
			case dbNumeric: 
				strFieldType = "Numeric";
				break;
			case dbDecimal: 
				strFieldType = "Decimal";
				break;
			case dbFloat: 
				strFieldType = "Float";
				break;
			case dbTime: 
				strFieldType = "Time";
				break;
			case dbTimeStamp: 
				strFieldType = "TimeStamp";
				break;
		}
		return strFieldType;
	}
		
	/**
	 * Eleven of the twenty-one type codes count as official; dbBinary, dbGUID and every extended
	 * code from 16 to 23 return false, so strFieldType(9) gives "Binary" while
	 * isOfficialJetDataType(9) is false.
	 */
	public static boolean isOfficialJetDataType(int fieldType) {
		boolean isOfficial=false;
		switch(fieldType) {
			case dbBoolean:
			case dbByte: 
			case dbInteger: 
			case dbLong: 
			case dbCurrency: 
			case dbSingle: 
			case dbDouble: 
			case dbDate: 
			case dbText: 
			case dbLongBinary: 
			case dbMemo: 
				isOfficial=true; 
				break;
		}
		return isOfficial;
	}
}
