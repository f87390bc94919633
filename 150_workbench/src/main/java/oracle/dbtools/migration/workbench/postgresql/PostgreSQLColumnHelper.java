/*
 * Parses a PostgreSQL column type string such as "numeric(10,2)" into a normalized type name, a
 * precision and, for numeric and floating types, a scale. The constructor does all the work once.
 * It classifies the text by prefix into an internal code and derives the name and the precision
 * and scale flags from that code. It then reads the numbers from the bracketed part, falling back
 * to per-type defaults when there is no usable number. The getters only return the stored results.
 */
package oracle.dbtools.migration.workbench.postgresql;

public class PostgreSQLColumnHelper {
	private String _originalDefinition;
	private String _normalisedType;
	private INTERNAL_TYPE_CODES _internalTypeCode;
	private boolean _bHasPrecisionOnly;
	private boolean _bHasPrecisionAndScale;
	private int _precision;
	private int _scale;

	private static enum INTERNAL_TYPE_CODES {
		_BYTEA_, _INTEGER_, _BIGINT_, _FLOAT_, _DOUBLE_PRECISION_, _REAL_, _DECIMAL_, _NUMERIC_, _DATE_,
		_TIMESTAMP_, _TIME_, _CHARACTER_, _CHAR_, _VARCHAR_, _TEXT_, _BIT_,

		_INVALID_
	};

	public PostgreSQLColumnHelper(String definition) {
		_originalDefinition = definition;
		_internalTypeCode = _columnTypeAsInt(definition);
		_normalisedType = _columnTypeAsString(_internalTypeCode);
		_bHasPrecisionOnly = _datatypeHasPrecisionOnly(_internalTypeCode);
		_bHasPrecisionAndScale = _datatypeHasPrecisionAndScale(_internalTypeCode);
		// Precision is read for every type, including those flagged as neither precision-only nor
		// precision-and-scale, such as DATE; without a number it falls back to _defaultPrecision.
		_precision = _getDatatypePrecision(definition);
		// Scale is only parsed for the precision-and-scale types; for the others _scale stays 0
		// and getScale refuses to return it.
		if (_bHasPrecisionAndScale) {
			_scale = _getDatatypeScale(definition);
		}
	}

	public int getPrecision() {
		return _precision;
	}

	/**
	 * Throws for every type except FLOAT, DOUBLE PRECISION, REAL, DECIMAL and NUMERIC.
	 */
	public int getScale() throws IllegalStateException {
		if (!hasPrecisionAndScale()) {
			throw new IllegalStateException(
					"datatype " + _normalisedType + BlackMessages.getString("PostgreSQLColumnHelper.0")); //$NON-NLS-1$
		}

		return _scale;
	}

	public boolean hasPrecisionAndScale() {
		return _bHasPrecisionAndScale;
	}

	public boolean hasPrecisionOnly() {
		return _bHasPrecisionOnly;
	}

	public String getDataTypeName() {
		return _normalisedType;
	}

	public String getOriginalType() {
		return _originalDefinition;
	}

	/**
	 * Codes without a case here (_BYTEA_, _CHARACTER_, _INVALID_) leave the result null, so
	 * getDataTypeName returns null for any text the prefix matcher does not recognize.
	 */
	private static String _columnTypeAsString(INTERNAL_TYPE_CODES columntype) {
		String ret = null;
		switch (columntype) {
		case _INTEGER_:
			ret = "INTEGER";
			break;
		case _BIGINT_:
			ret = "BIGINT";
			break;
		case _FLOAT_:
			ret = "FLOAT";
			break;
		case _DOUBLE_PRECISION_:
			ret = "DOUBLE PRECISION";
			break;
		case _REAL_:
			ret = "REAL";
			break;
		case _DECIMAL_:
			ret = "DECIMAL";
			break;
		case _NUMERIC_:
			ret = "NUMERIC";
			break;
		case _DATE_:
			ret = "DATE";
			break;
		case _TIMESTAMP_:
			ret = "TIMESTAMP";
			break;
		case _TIME_:
			ret = "TIME";
			break;
		case _CHAR_:
			ret = "CHAR";
			break;
		case _VARCHAR_:
			ret = "VARCHAR";
			break;
		case _TEXT_:
			ret = "TEXT";
			break;
		case _BIT_:
			ret = "BIT";
			break;
		}

		return ret;
	}

	/**
	 * Matching is by case-sensitive prefix, and the order decides the result. "date" comes before
	 * "datetime", so "datetime" maps to DATE, and "timestamp" is tested before "time".
	 */
	private static INTERNAL_TYPE_CODES _columnTypeAsInt(String definition) {
		INTERNAL_TYPE_CODES ret = null;

		if (definition.startsWith("integer")) {
			ret = INTERNAL_TYPE_CODES._INTEGER_;
		} else if (definition.startsWith("bigint")) {
			ret = INTERNAL_TYPE_CODES._BIGINT_;
		} else if (definition.startsWith("float")) {
			ret = INTERNAL_TYPE_CODES._FLOAT_;
		} else if (definition.startsWith("double precision")) {
			ret = INTERNAL_TYPE_CODES._DOUBLE_PRECISION_;
		} else if (definition.startsWith("real")) {
			ret = INTERNAL_TYPE_CODES._REAL_;
		} else if (definition.startsWith("decimal")) {
			ret = INTERNAL_TYPE_CODES._DECIMAL_;
		} else if (definition.startsWith("numeric")) {
			ret = INTERNAL_TYPE_CODES._NUMERIC_;
		} else if (definition.startsWith("date")) {
			ret = INTERNAL_TYPE_CODES._DATE_;
		} else if (definition.startsWith("datetime") || definition.startsWith("timestamp")) {
			ret = INTERNAL_TYPE_CODES._TIMESTAMP_;
		} else if (definition.startsWith("time")) {
			ret = INTERNAL_TYPE_CODES._TIME_;

		} else if (definition.startsWith("character varying")) {
			// This branch is reached only because it comes before the "char" test, which would
			// otherwise take "character varying" as CHAR; "character(10)" still maps to CHAR.
			ret = INTERNAL_TYPE_CODES._VARCHAR_;
		} else if (definition.startsWith("char")) {
			ret = INTERNAL_TYPE_CODES._CHAR_;
		} else if (definition.startsWith("varchar")) {
			ret = INTERNAL_TYPE_CODES._VARCHAR_;
		} else if (definition.startsWith("text")) {
			ret = INTERNAL_TYPE_CODES._TEXT_;
		} else if (definition.startsWith("bit")) {
			ret = INTERNAL_TYPE_CODES._BIT_;
		} else {
			ret = INTERNAL_TYPE_CODES._INVALID_;
		}

		return ret;
	}

	private static boolean _datatypeHasPrecisionOnly(INTERNAL_TYPE_CODES type) {
		// DATE, TIMESTAMP, TIME and invalid codes belong to neither this group nor the
		// precision-and-scale one.
		boolean bRet = false;

		// Both NUMERIC and DECIMAL can also specify an optional decimal point AND scale
		if (type == INTERNAL_TYPE_CODES._INTEGER_ || type == INTERNAL_TYPE_CODES._BIGINT_
				|| type == INTERNAL_TYPE_CODES._CHAR_ || type == INTERNAL_TYPE_CODES._VARCHAR_
				|| type == INTERNAL_TYPE_CODES._TEXT_ || type == INTERNAL_TYPE_CODES._BIT_) {

			bRet = true;
		}

		return bRet;
	}

	private static boolean _datatypeHasPrecisionAndScale(INTERNAL_TYPE_CODES type) {
		boolean bRet = false;

		if (type == INTERNAL_TYPE_CODES._FLOAT_ || type == INTERNAL_TYPE_CODES._DOUBLE_PRECISION_
				|| type == INTERNAL_TYPE_CODES._REAL_ || type == INTERNAL_TYPE_CODES._DECIMAL_
				|| type == INTERNAL_TYPE_CODES._NUMERIC_) {
			bRet = true;
		}

		return bRet;
	}

	private static int _getDatatypePrecision(String datatype) {
		// Example: "varchar(255)" has its bracket at 7, so the number is read from 8 up to the
		// closing bracket at 11, giving 255.
		int nOpeningBracket = datatype.indexOf("(");
		++nOpeningBracket; // Move to first char after the open bracket.

		// A missing bracket turns -1 into 0 after the increment, so this test passes and the
		// closing-bracket search from 0 decides the fallback: "integer" finds no ")" and gets the
		// default of 10.
		if (-1 != nOpeningBracket) {
			int nClosingBracket = datatype.indexOf(")", nOpeningBracket);
			if (-1 != nClosingBracket) {
				String sPrecision = null;
				try {
					// Example: "numeric(10,2)" yields "10", as the text from the comma on is
					// dropped.
					sPrecision = datatype.substring(nOpeningBracket, nClosingBracket).split(",")[0];
				} catch (StringIndexOutOfBoundsException x) {
					return _defaultPrecision(datatype);
				}

				Integer i;
				try {
					// Spaces or non-digits inside the brackets, as in "char( 5)", raise
					// NumberFormatException and fall back to the type's default.
					i = new Integer(sPrecision);
				} catch (NumberFormatException x) {
					return _defaultPrecision(datatype);
				}
				return i.intValue();
			}
		}

		return _defaultPrecision(datatype);
	}

	private static int _getDatatypeScale(String datatype) {
		// Example: "numeric(10,2)" has its comma at 10; reading from 11 up to the bracket at 12
		// gives a scale of 2.
		int nComma = datatype.indexOf(",");
		if (-1 == nComma && -1 != datatype.indexOf("(")
				&& (datatype.startsWith("decimal") || datatype.startsWith("numeric"))) {
			return 0; // A precision without a scale means a scale of 0
		}
		++nComma; // Move to first char after the comma
		// As with precision, a missing comma becomes 0 here, so "float" finds no ")" and takes the
		// default scale of 9, while "real" gets 0.
		if (-1 != nComma) {
			int nClosingBracket = datatype.indexOf(")", nComma);
			if (-1 != nClosingBracket) {
				String sScale = null;
				try {
					sScale = datatype.substring(nComma, nClosingBracket);
				} catch (StringIndexOutOfBoundsException x) {
					return _defaultScale(datatype);
				}
				Integer i;
				try {
					i = new Integer(sScale);
				} catch (NumberFormatException x) {
					return _defaultScale(datatype);
				}
				return i.intValue();
			}
		}

		return _defaultScale(datatype);
	}

	private static int _defaultPrecision(String datatype) {
		int ret = -1;

		// Prefixes are tested in order and are case-sensitive: "int" comes before "integer", so
		// "integer" is answered by the "int" branch, and "character varying" matches "char" and
		// gets 1.
		if (datatype.startsWith("tinyint")) {
			ret = 3;
		} else if (datatype.startsWith("smallint")) {
			ret = 5;
		} else if (datatype.startsWith("mediumint")) {
			ret = 8;
		} else if (datatype.startsWith("int")) {
			ret = 10;
		} else if (datatype.startsWith("integer")) {
			ret = 10;
		} else if (datatype.startsWith("bigint")) {
			ret = 19;

		} else if (datatype.startsWith("char")) {
			ret = 1;

		} else if (datatype.startsWith("varchar")) {
			ret = 3;
		} else if (datatype.startsWith("tinyblob")) {
			ret = 3;
		} else if (datatype.startsWith("tinytext")) {
			ret = 3;
		} else if (datatype.startsWith("blob")) {
			ret = 5;
		} else if (datatype.startsWith("text")) {
			ret = 5;
		} else if (datatype.startsWith("mediumblob")) {
			ret = 8;
		} else if (datatype.startsWith("mediumtext")) {
			ret = 8;
		} else if (datatype.startsWith("longblob")) {
			ret = 10;
		} else if (datatype.startsWith("longtext")) {
			ret = 10;
		} else if (datatype.startsWith("bit")) {
			ret = 1;

		} else if (datatype.startsWith("binary")) {
			ret = 1;
		} else if (datatype.startsWith("varbinary")) {
			ret = 3;
		}

		if (-1 == ret) {
			ret = 0; // FIXME this needs to differentiate between legal zero and no default
		}

		return ret;
	}

	private static int _defaultScale(String datatype) {
		// Only the float, double and decimal prefixes have a non-zero default; real, numeric and
		// every other type get 0.
		int ret = -1;

		// Both NUMERIC and DECIMAL can also specify an optional decimal point AND scale
		if (datatype.startsWith("float")) {
			ret = 9;
		} else if (datatype.startsWith("double")) {
			ret = 16;
		} else if (datatype.startsWith("decimal")) {
			ret = 16;
		}

		if (-1 == ret) {
			ret = 0; // FIXME This needs to differentiate between legal zero and no default
		}

		return ret;
	}

	// Doubles every single quote in the value
	private static String _addEscSequences(String value) {
		// Example: "it's" becomes "it''s"; a value with no quote is returned unchanged, without
		// building a new string.
		String ret = null;
		Character escaped_char = new Character('\'');

		if (-1 != value.indexOf("'")) {
			ret = new String();
			for (int i = 0; i < value.length(); ++i) {
				Character c = new Character(value.charAt(i));
				if (c.equals(escaped_char)) {
					ret += "''"; // Replace ' with ''
				} else {
					ret += c.charValue();
				}
			}
		} else {
			ret = value;
		}

		return ret;
	}

};
