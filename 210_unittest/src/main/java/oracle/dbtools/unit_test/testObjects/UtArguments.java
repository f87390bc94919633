/*
 * UtArguments keeps one argument's columns, built directly, from an exported "arg" element, or
 * copied under another test by createUpgradeArg. exportFields writes the columns as attributes
 * named by COLUMNS, taking values from getColumnValues in the same order. The import constructor
 * reads those names back through attr and integer, so an argument survives export and import with
 * its id and columns. get_type_metadata hands the type columns to a DataTypeFactory, while
 * getDataTypeString and isReturn derive a signature type and return status from the same fields.
 * No method assigns a field after construction.
 */
package oracle.dbtools.unit_test.testObjects;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import oracle.dbtools.raptor.datatypes.DataTypeFactory;
import oracle.dbtools.raptor.datatypes.TypeMetadata;
import oracle.dbtools.unit_test.impexp.ExportContext;
import oracle.dbtools.unit_test.impexp.ImportContext;
import oracle.dbtools.unit_test.impexp.LoggerLevel;
import oracle.xml.parser.v2.XMLElement;

/**
 * One argument of the function or procedure a test calls, as the dictionary describes it (a row
 * of ALL_ARGUMENTS: position, sequence, level, type, direction, ...), kept in the repository under
 * its own id and exported as an "arg" element whose attributes are the columns.
 */
public class UtArguments {
    /**
     * exportFields pairs these names with getColumnValues by index, so a new column has to go in
     * at the same position in both arrays and be read by name in the import constructor.
     */
    private static final String[] COLUMNS = { "OWNER", "OBJECT_NAME", "PACKAGE_NAME", "OBJECT_ID", "OVERLOAD",
        "ARGUMENT_NAME", "POSITION", "SEQUENCE", "DATA_LEVEL", "DATA_TYPE", "DEFAULT_LENGTH", "IN_OUT",
        "DATA_LENGTH", "DATA_PRECISION", "DATA_SCALE", "RADIX", "CHARACTER_SET_NAME", "TYPE_OWNER", "TYPE_NAME",
        "TYPE_SUBNAME", "TYPE_LINK", "PLS_TYPE", "CHAR_LENGTH", "CHAR_USED" };

    /**
     * The import constructor and createUpgradeArg pass an existing id through rather than making a
     * new one.
     */
    private final String _argId;
    private final UtTest _test;
    private String _owner;
    private String _objectName;
    private String _packageName;
    private Integer _objectId;
    private String _overload;
    private String _argumentName;
    private Integer _position;
    private Integer _sequence;
    private Integer _dataLevel;
    private String _dataType;
    private Integer _defaultLength;
    private String _inOut;
    private Integer _dataLength;
    private Integer _dataPrecision;
    private Integer _dataScale;
    private Integer _radix;
    private String _characterSetName;
    private String _typeOwner;
    private String _typeName;
    private String _typeSubname;
    private String _typeLink;
    private String _plsType;
    private Integer _charLength;
    private String _charUsed;

    /**
     * A null id gives the argument a new one.
     */
    public UtArguments(String argId, UtTest test, String owner, String objectName, String packageName,
                       Integer objectId, String overload, String argumentName, Integer position, Integer sequence,
                       Integer dataLevel, String dataType, Integer defaultLength, String inOut, Integer dataLength,
                       Integer dataPrecision, Integer dataScale, Integer radix, String characterSetName,
                       String typeOwner, String typeName, String typeSubname, String typeLink, String plsType,
                       Integer charLength, String charUsed) {
        // A random UUID is used only when no id is given, so ids carried in from an export or an
        // upgrade are never replaced.
        _argId = argId != null ? argId : UUID.randomUUID().toString();
        _test = test;
        _owner = owner;
        _objectName = objectName;
        _packageName = packageName;
        _objectId = objectId;
        _overload = overload;
        _argumentName = argumentName;
        _position = position;
        _sequence = sequence;
        _dataLevel = dataLevel;
        _dataType = dataType;
        _defaultLength = defaultLength;
        _inOut = inOut;
        _dataLength = dataLength;
        _dataPrecision = dataPrecision;
        _dataScale = dataScale;
        _radix = radix;
        _characterSetName = characterSetName;
        _typeOwner = typeOwner;
        _typeName = typeName;
        _typeSubname = typeSubname;
        _typeLink = typeLink;
        _plsType = plsType;
        _charLength = charLength;
        _charUsed = charUsed;
    }

    /**
     * Reads an exported "arg" element back; its "id" attribute keeps the argument's id, so the
     * imported implementations find their arguments.
     */
    UtArguments(XMLElement element, UtTest test, ImportContext context) {
        // attr and integer both accept a null element, so a null element still yields an argument,
        // with a fresh id and every column null. Integer.valueOf throws NumberFormatException when
        // a numeric attribute holds non-numeric text.
        this(attr(element, "id"), test, attr(element, "OWNER"), attr(element, "OBJECT_NAME"),
             attr(element, "PACKAGE_NAME"), integer(element, "OBJECT_ID"), attr(element, "OVERLOAD"),
             attr(element, "ARGUMENT_NAME"), integer(element, "POSITION"), integer(element, "SEQUENCE"),
             integer(element, "DATA_LEVEL"), attr(element, "DATA_TYPE"), integer(element, "DEFAULT_LENGTH"),
             attr(element, "IN_OUT"), integer(element, "DATA_LENGTH"), integer(element, "DATA_PRECISION"),
             integer(element, "DATA_SCALE"), integer(element, "RADIX"), attr(element, "CHARACTER_SET_NAME"),
             attr(element, "TYPE_OWNER"), attr(element, "TYPE_NAME"), attr(element, "TYPE_SUBNAME"),
             attr(element, "TYPE_LINK"), attr(element, "PLS_TYPE"), integer(element, "CHAR_LENGTH"),
             attr(element, "CHAR_USED"));
        // The log comes after the delegating call because this(...) must be a constructor's first
        // statement; with a null context nothing is logged.
        if (element == null && context != null) {
            context.log(LoggerLevel.SEVERE, "unexpected null value");
        }
    }

    private static String attr(XMLElement element, String name) {
        if (element == null) {
            return null;
        }
        String value = element.getAttribute(name);
        // DOM's getAttribute returns an empty string for a missing attribute, so missing and empty
        // both become null. This matches exportFields, which omits null columns, so a null column
        // comes back as null after a round trip.
        return value == null || value.length() == 0 ? null : value;
    }

    private static Integer integer(XMLElement element, String name) {
        String value = attr(element, name);
        // For example "12" gives 12, while a missing or empty attribute gives null rather than
        // failing.
        return value == null ? null : Integer.valueOf(value);
    }

    /** Writes the argument as an "arg" element under the test's element. */
    public void exportFields(XMLElement parent, ExportContext context) {
        XMLElement element = context.createExportedElement(parent, "arg");
        // The id is always written, even when every column is null, so an import can keep it.
        element.setAttribute("id", _argId);
        Object[] values = getColumnValues();
        for (int i = 0; i < COLUMNS.length; i++) {
            // Null columns are left out instead of written as text. Integers are written in
            // decimal by toString, which integer parses back.
            if (values[i] != null) {
                element.setAttribute(COLUMNS[i], values[i].toString());
            }
        }
    }

    /**
     * Object[] is needed because the columns mix String and Integer; exportFields only calls
     * toString on them.
     */
    private Object[] getColumnValues() {
        return new Object[] { _owner, _objectName, _packageName, _objectId, _overload, _argumentName, _position,
            _sequence, _dataLevel, _dataType, _defaultLength, _inOut, _dataLength, _dataPrecision, _dataScale,
            _radix, _characterSetName, _typeOwner, _typeName, _typeSubname, _typeLink, _plsType, _charLength,
            _charUsed };
    }

    /**
     * This argument's definition as an argument of the given test, under the old id (so the
     * test's implementations keep their values for it), or a new id when there is none.
     */
    public UtArguments createUpgradeArg(UtTest test, String oldId) {
        // Every column is passed by reference, which is harmless since String and Integer are
        // immutable. A null oldId makes the constructor pick a new UUID.
        return new UtArguments(oldId, test, _owner, _objectName, _packageName, _objectId, _overload, _argumentName,
                               _position, _sequence, _dataLevel, _dataType, _defaultLength, _inOut, _dataLength,
                               _dataPrecision, _dataScale, _radix, _characterSetName, _typeOwner, _typeName,
                               _typeSubname, _typeLink, _plsType, _charLength, _charUsed);
    }

    /** The type as the data types framework describes it, from the dictionary's columns. */
    public TypeMetadata get_type_metadata(DataTypeFactory factory) {
        // Every attribute is put even when its value is null; what the factory does with nulls
        // depends on its own code.
        Map<TypeMetadata.Attribute, Object> attributes = new HashMap<TypeMetadata.Attribute, Object>();
        attributes.put(TypeMetadata.Attribute.DATA_TYPE, _dataType);
        attributes.put(TypeMetadata.Attribute.TYPE_OWNER, _typeOwner);
        attributes.put(TypeMetadata.Attribute.TYPE_NAME, _typeName);
        attributes.put(TypeMetadata.Attribute.TYPE_SUBNAME, _typeSubname);
        attributes.put(TypeMetadata.Attribute.TYPE_LINK, _typeLink);
        attributes.put(TypeMetadata.Attribute.DATA_LENGTH, _dataLength);
        attributes.put(TypeMetadata.Attribute.DATA_PRECISION, _dataPrecision);
        attributes.put(TypeMetadata.Attribute.DATA_SCALE, _dataScale);
        attributes.put(TypeMetadata.Attribute.DATA_RADIX, _radix);
        attributes.put(TypeMetadata.Attribute.CHAR_LENGTH, _charLength);
        attributes.put(TypeMetadata.Attribute.CHAR_USED, _charUsed);
        attributes.put(TypeMetadata.Attribute.CHAR_SET_NAME, _characterSetName);
        attributes.put(TypeMetadata.Attribute.PLS_TYPE, _plsType);
        return factory.getTypeMetadata(attributes);
    }

    /** The type as a call's signature shows it: a named type by its name, else its PL/SQL or SQL type. */
    public String getDataTypeString() {
        // A named type takes precedence over the PL/SQL and SQL types. For example owner "HR",
        // name "EMP_PKG" and subname "REC" give "HR.EMP_PKG.REC", and without an owner the result
        // is "EMP_PKG.REC".
        if (_typeName != null) {
            StringBuilder sb = new StringBuilder();
            if (_typeOwner != null) {
                sb.append(_typeOwner).append('.');
            }
            sb.append(_typeName);
            if (_typeSubname != null) {
                sb.append('.').append(_typeSubname);
            }
            return sb.toString();
        }
        // Without a type name, a PL/SQL type such as "PLS_INTEGER" wins over a data type such as
        // "NUMBER". When both are null the result is null.
        return _plsType != null ? _plsType : _dataType;
    }

    /** Whether this is a function's result: the unnamed argument at position 0 of level 0. */
    public boolean isReturn() {
        // For example a null name at position 0 with level null or 0 gives true. A named argument,
        // a null position, or position 0 at level 1 gives false.
        return _argumentName == null && _position != null && _position.intValue() == 0
            && (_dataLevel == null || _dataLevel.intValue() == 0);
    }

    public String getArgId() { return _argId; }
    public UtTest getTest() { return _test; }
    /**
     * This returns null when the argument was built without a test.
     */
    public String get_utid() { return _test != null ? _test.getId() : null; }
    public String get_owner() { return _owner; }
    public String get_object_name() { return _objectName; }
    public String get_package_name() { return _packageName; }
    public Integer get_object_id() { return _objectId; }
    public String get_overload() { return _overload; }
    public String get_argument_name() { return _argumentName; }
    public Integer get_position() { return _position; }
    public Integer get_sequence() { return _sequence; }
    public Integer get_data_level() { return _dataLevel; }
    public String get_data_type() { return _dataType; }
    public Integer get_default_length() { return _defaultLength; }
    public String get_in_out() { return _inOut; }
    public Integer get_data_length() { return _dataLength; }
    public Integer get_data_precision() { return _dataPrecision; }
    public Integer get_data_scale() { return _dataScale; }
    public Integer get_radix() { return _radix; }
    public String get_character_set_name() { return _characterSetName; }
    public String get_type_owner() { return _typeOwner; }
    public String get_type_name() { return _typeName; }
    public String get_type_subname() { return _typeSubname; }
    public String get_type_link() { return _typeLink; }
    public String get_pls_type() { return _plsType; }
    public Integer get_char_length() { return _charLength; }
    public String get_char_used() { return _charUsed; }
}
