/*
 * Keeps one argument's input value and expected result value as DataValues keyed by ValueSelector,
 * and moves them between XML attributes, repository CLOB columns and statement binding. The
 * DataType is resolved once per instance from the argument's type metadata through the add-in's
 * connection provider, and every later conversion, unmarshalling and null value goes through it.
 * Values stored through _setValue are wrapped as named values under the argument name and also
 * remembered in _oldValues, which getChoices merges with lookup items, the empty value,
 * enumeration values and null. save merges the row with empty CLOBs, then reads the row's CLOBs
 * back and marshals the values into them while the repository connection is locked.
 */
package oracle.dbtools.unit_test.testObjects;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.TableCellEditor;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.controls.celleditor.PairElement;
import oracle.dbtools.raptor.datatypes.BindContext;
import oracle.dbtools.raptor.datatypes.BindingMode;
import oracle.dbtools.raptor.datatypes.BindingStrategy;
import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.raptor.datatypes.DataTypeConnectionProvider;
import oracle.dbtools.raptor.datatypes.DataTypeFactory;
import oracle.dbtools.raptor.datatypes.DataTypeIllegalArgumentException;
import oracle.dbtools.raptor.datatypes.DataValue;
import oracle.dbtools.raptor.datatypes.values.NamedDataValue;
import oracle.dbtools.raptor.datatypes.xml.XMLUtil;
import oracle.dbtools.raptor.query.QueryXMLSupport;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DataTypesUtil;
import oracle.dbtools.unit_test.UtAddin;
import oracle.dbtools.unit_test.config.UtConfig;
import oracle.dbtools.unit_test.impexp.ExportContext;
import oracle.dbtools.unit_test.impexp.ImportContext;
import oracle.dbtools.unit_test.impexp.LoggerLevel;
import oracle.dbtools.unit_test.runner.UtRunnerImplArgs;
import oracle.dbtools.unit_test.utils.UtUtils;
import oracle.sql.CLOB;
import oracle.xml.parser.v2.XMLElement;

public class UtTestImplArgs implements Cloneable, UtRunnerImplArgs {
    /**
     * Logger.
     */
    private static Logger LOGGER = Logger.getLogger(UtTestImplArgs.class.getName());
    /**
     * Fixed at construction; it turns plain objects into DataValues, unmarshals stored XML and
     * supplies the null value returned for a selector that has nothing stored.
     */
    private final DataType datatype;
    private final UtArguments arg;

    private String _utiId;
    private boolean _testOutVal;
    /**
     * Set only by the stream constructor and cleared only after a successful save; storing a value
     * through _setValue does not change it.
     */
    private boolean dirty = false;

    /**
     * Assigned only by the XML import constructor; getArgId falls back to it only when arg is
     * null.
     */
    private String argId;
    /**
     * At most two entries, one per selector; a missing or null entry reads back as the type's null
     * value through _getValue.
     */
    private Map<ValueSelector, DataValue> _values = new HashMap<ValueSelector, DataValue>(ValueSelector.values().length);
    /**
     * Static, so switching it on turns on debug logging for every instance.
     */
    public static boolean _DEBUG = false;
    protected TableCellEditor _tableCellEditor;
    /**
     * Collects every value stored or replaced through _setValue, with duplicates skipped by
     * equals; nothing removes entries, and getChoices offers them first.
     */
    private List<DataValue> _oldValues = new ArrayList<DataValue>(4);

    /**
     * arg and datatype must be assigned before loadFromXml, because loading reads the binding mode
     * from arg and unmarshals with datatype. A null stream stores the type's null value, but only
     * for a selector the mode allows: an IN argument skips the result stream and an OUT argument
     * skips the input stream. dirty is assigned last, from the caller.
     */
    public UtTestImplArgs(String utiId, UtArguments arg, boolean testOutVal, InputStream inputStream, InputStream resultStream, boolean dirty) {

        this.arg = arg;
        this._testOutVal = testOutVal;
        DataTypeConnectionProvider navigatorConnectionProvider = UtAddin.getDataTypeConnectionProvider();
        DataTypeFactory dataTypeFactory = navigatorConnectionProvider.getDataTypeFactory();
        this.datatype = dataTypeFactory.getDataType(navigatorConnectionProvider, arg.get_type_metadata(dataTypeFactory));
        this._utiId = utiId;
        loadFromXml(ValueSelector.input, inputStream);
        loadFromXml(ValueSelector.result, resultStream);
        this.dirty = dirty;

    }

    /**
     * Empty or null text gives the type's null value. Other text is written character by character
     * through a UTF-8 writer into bytes, and those bytes are unmarshalled with no argument name. A
     * failure is logged and null is returned, which the caller stores and _getValue later reads as
     * the type's null value.
     */
    private DataValue getDataValueFromStringRep(String val) {
        DataValue result = null;
        if (null == val || val.equals("")) {
            result = this.datatype.getDataValue(null);

        } else {
            try {
                ByteArrayOutputStream bos1 = new ByteArrayOutputStream();

                OutputStreamWriter out = new OutputStreamWriter(bos1, "UTF-8");
                StringReader reader = new StringReader(val);
                int intvalue = reader.read();
                while (intvalue >= 0) {
                    out.write(intvalue);
                    intvalue = reader.read();
                }
                out.flush();
                bos1.flush();
                result = XMLUtil.unmarshallDataValue(new ByteArrayInputStream(bos1.toByteArray()), this.datatype);
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, UtUtils.logString(e), e);
            }
        }
        return result;

    }

    /**
     * Reads the element written by exportFields. A missing argId or utiId is only logged. Unlike
     * the stream constructor, both values are stored directly in the map without a mode check,
     * without the named wrapper and without entering _oldValues. A missing test_out_val leaves the
     * flag false, and dirty stays false.
     */
    UtTestImplArgs(XMLElement element, Map<String, UtArguments> argMap, ImportContext context) {
        this.argId = element.getAttribute("argId");
        if (null == this.argId || this.argId.equals(""))
            context.log(LoggerLevel.SEVERE, "unexpected null value");
        this.arg = argMap.get(this.argId);
        if (null == arg) {
            context.log(LoggerLevel.SEVERE, "Arg not found: " + this.argId);
        }
        DataTypeConnectionProvider navigatorConnectionProvider = UtAddin.getDataTypeConnectionProvider();
        DataTypeFactory dataTypeFactory = navigatorConnectionProvider.getDataTypeFactory();
        this.datatype = dataTypeFactory.getDataType(navigatorConnectionProvider, arg.get_type_metadata(dataTypeFactory));
        this._utiId = element.getAttribute("utiId");
        if (null == _utiId || _utiId.equals(""))
            context.log(LoggerLevel.SEVERE, "unexpected null value");


        DataValue locIn = getDataValueFromStringRep(element.getAttribute("input_value"));
        this._values.put(ValueSelector.input, locIn);


        DataValue locOut = getDataValueFromStringRep(element.getAttribute("output_value"));
        this._values.put(ValueSelector.result, locOut);

        String item = element.getAttribute("test_out_val");
        if (null != item && !item.equals(""))
            _testOutVal = Boolean.parseBoolean(item);

    }

    /**
     * Marshals the value to bytes, then decodes them as UTF-8 one character at a time; this is the
     * inverse of getDataValueFromStringRep. A null value or a marshalling failure gives null, so
     * exportFields then omits the attribute.
     */
    private String getStringRepFromDataValue(DataValue dataVal) {
        String result = null;
        if (null != dataVal) {
            ByteArrayOutputStream bos1 = new ByteArrayOutputStream();

            try {

                XMLUtil.marshallDataValue(bos1, dataVal);
                InputStreamReader strReader = new InputStreamReader(new ByteArrayInputStream(bos1.toByteArray()), "UTF-8");
                StringWriter sWriter = new StringWriter();
                int val = strReader.read();
                while (val >= 0) {
                    sWriter.append((char) val);
                    val = strReader.read();
                }
                sWriter.flush();
                result = sWriter.toString();
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, UtUtils.logString(e), e);

            }
        }
        return result;

    }

    /**
     * Writes one "parm" child with argId and utiId. input_value and output_value are set only when
     * a value is stored and marshals successfully. test_out_val is always written as "true" or
     * "false", which the import constructor parses back with Boolean.parseBoolean.
     */
    void exportFields(XMLElement parentElement, ExportContext exportContext) {
        XMLElement parm = exportContext.createExportedElement(parentElement, "parm");
        parm.setAttribute("argId", getArgId());
        parm.setAttribute("utiId", this._utiId);

        DataValue item = _values.get(ValueSelector.input);
        if (null != item) {
            String inVal = getStringRepFromDataValue(item);
            if (null != inVal)
                parm.setAttribute("input_value", inVal);
        }
        item = _values.get(ValueSelector.result);
        if (null != item) {
            String inOut = getStringRepFromDataValue(item);
            if (null != inOut)
                parm.setAttribute("output_value", inOut);
        }
        parm.setAttribute("test_out_val", Boolean.toString(this._testOutVal));

    }

    public String getArgId() {
        // The argument's own id wins, so the imported attribute is used only when no UtArguments
        // was found.
        return arg != null ? arg.getArgId() : argId;
    }

    public boolean getTestOutVal() {
        return _testOutVal;
    }

    /**
     * boolean value that indicates whether output should be consider in test verification,
     * If true output values are considered in verification, else not.
     *
     * @param testOutVal whether output should be used in verification
     */
    public void setTestOutVal(boolean testOutVal) {
        _testOutVal = testOutVal;
    }

    /**
     * Zero maps to false and any other number maps to true, so 1, 2 and -1 all enable it;
     * writeArgs stores the flag back as 1 or 0.
     */
    public void setTestOutVal(int testOutVal) {
        setTestOutVal(testOutVal != 0);
    }

    /**
     * Get the underlying bindable
     *
     * @return the bindable
     */
    public UtArguments getArguments() {
        return arg;
    }

    /**
     * Return the data type
     *
     * @return the data type
     */
    public DataType getDataType() {
        return datatype;
    }

    public boolean isDirty() {
        return this.dirty;
    }


    public String getUtiId() {
        return _utiId;
    }

    /**
     * Return the binding mode.  For convenience for arguments on the return value, return <code>BindingMode.RETURN</code>.
     *
     * @return binding mode
     */
    public BindingMode getMode() {
        // A return argument always reports RETURN, whatever its in/out value holds.
        if (arg.isReturn()) {
            return BindingMode.RETURN;
        } else {
            return BindingMode.getBindingMode(arg.get_in_out());
        }
    }


    /**
     * Return the bindable name
     *
     * @return the name
     */
    public String getName() {
        return arg.get_argument_name();
    }

    /**
     * Get the input value as an object
     *
     * @return the value associated with the input.
     */
    public Object getInput() {
        return _getValue(ValueSelector.input);
    }

    /**
     * Set/replace the input value.
     *
     * @param value the value to store for the input
     */
    public void setInput(Object value) {
        _setValue(ValueSelector.input, value);
    }

    /**
     * Test whether the input of this bindable is equal to the value specified.
     *
     * @param value the value to compare with
     * @return <code>true</code> if the input equals the value, <code>false</code> otherwise
     * or if the value cannot be converted to the data type.
     */
    public boolean equalsInput(Object value) {
        return equalsSelectedValue(ValueSelector.input, value);
    }

    public DataValue getInputDataValue() {
        return _getValue(ValueSelector.input);
    }

    /**
     * Get the return value as an object
     *
     * @return the value associated with the return value.
     */
    public Object getResult() {
        return _getValue(ValueSelector.result);
    }

    /**
     * Set/replace the return value.
     *
     * @param value the value to store for the return value
     */

    public void setResult(Object value) {
        _setValue(ValueSelector.result, value);
    }


    public DataValue getResultDataValue() {
        return _getValue(ValueSelector.result);
    }

    /**
     * Test whether the result value of this bindable is equal to the value specified.
     *
     * @param value the value to compare with
     * @return <code>true</code> if the result value equals the value, <code>false</code> otherwise
     * or if the value cannot be converted to the data type.
     */
    public boolean equalsReturn(Object value) {
        return equalsSelectedValue(ValueSelector.result, value);
    }

    /**
     * The argument is first converted through datatype, then compared with the stored value, which
     * is the type's null value when nothing is stored. If the conversion throws
     * DataTypeIllegalArgumentException, the error is logged and the result is false.
     */
    public boolean equalsSelectedValue(ValueSelector selector, Object value) {
        boolean ret = false;
        try {
            final DataValue dataValue = datatype.getDataValue(value);
            ret = dataValue.equals(_getValue(selector));
        } catch (DataTypeIllegalArgumentException e) {
            LOGGER.log(Level.WARNING, UtUtils.logString(e), e);
        }
        return ret;
    }

    BindingStrategy getBind(BindContext ctx) {
        // Passes this instance as the bindable, so the strategy can read the input value and the
        // mode.
        return getDataType().getBind(ctx, this);
    }

    public void bind(final CallableStatement statement, BindingStrategy bind) throws SQLException {
        // Binds the input value, or the type's null value when no input is stored.
        bind.bind(statement, getInputDataValue());
    }

    public DataValue getOutput(BindingStrategy bind) throws SQLException {
        return bind.getOutput();
    }


    protected void _debug(String s) {
        if (_DEBUG) {
            LOGGER.log(Level.WARNING, s);
        }
    }

    /**
     * An absent entry becomes a fresh null value of the type. If creating it throws, the error is
     * logged and null is returned.
     */
    private DataValue _getValue(ValueSelector selector) {
        if (_DEBUG) {
            _debug("._getValue(" + selector + ") values=" + _values);
        }
        DataValue value = _values.get(selector);
        try {
            return value == null ? this.datatype.getDataValue(null) : value;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, UtUtils.logString(e), e);
            return null;
        }
    }

    /**
     * A null value is stored as null rather than wrapped. Both the replaced value and the new one
     * are added to _oldValues if absent; a null new value can be added once there, and getChoices
     * skips it. Returns the previous entry, or null if there was none.
     */
    private DataValue _setValue(ValueSelector param, DataValue value) {
        DataValue temp = value == null ? null : NamedDataValue.getNamedDataValue(getName(), value);
        if (_DEBUG) {
            _debug("._setValue(" + param + ", " + temp + ")");
        }
        DataValue replaced = _values.put(param, temp);
        if (null != replaced && !this._oldValues.contains(replaced)) {
            _oldValues.add(replaced);
        }
        if (!this._oldValues.contains(temp))
            _oldValues.add(temp);
        if (_DEBUG) {
            _debug("._setValue(" + param + ") values=" + _values);
        }
        return replaced;
    }

    /**
     * The Object overload converts through datatype first; calls with a DataValue-typed argument,
     * as in loadFromXml, pick the other overload directly.
     */
    private DataValue _setValue(ValueSelector value, Object value1) {
        return _setValue(value, this.datatype.getDataValue(value1));
    }

    /**
     * Return the unique list of values, including null value for the enumeration that this bindable holds.
     * This should be a distinct set of values such that no two elements are to be regarded as equal.
     *
     * @param category category of lookup values
     * @return the list of distinct values.
     */
    public List<DataValue> getChoices(PairElement category) {
        // Order of the result: earlier values first, then lookup items, then the type's empty
        // value, then enumeration values, and finally the null value. Duplicates are skipped by
        // equals at each step.
        DataType type = getDataType();
        List<DataValue> result = new LinkedList<DataValue>();

        for (DataValue value : _oldValues) {
            if (null != value && !result.contains(value))
                result.add(value);
        }
        // convert UtLookupItem into corresponding DataValue
        if (null == category) {
            // With no category given, the configured LOOKUP_CATEGORY pair is used; if that is also
            // absent, the name "DEFAULT" is used.
            category = UtConfig.getInstance().getPairElement("LOOKUP_CATEGORY");
        }
        String categoryName = (category != null) ? category.getName() : "DEFAULT";

        Vector<?> lookup = UtUtils.getLookupValues(categoryName, type.getPlainDataTypeString());
        // Lookups by the plain type string come first; the base type string is tried only when
        // that returns nothing or an empty vector.
        if (lookup == null || lookup.size() == 0) {
            lookup = UtUtils.getLookupValues(categoryName, type.getBaseDataTypeString());
        }
        if (lookup != null) {
            Iterator<?> lookupItems = lookup.iterator();
            while (lookupItems.hasNext()) {
                UtLookupItem lookupItem = (UtLookupItem) lookupItems.next();
                try {
                    DataValue lookupValue = lookupItem.getValue();
                    // A lookup value of another type is converted to this type. A conversion that
                    // throws DataTypeIllegalArgumentException drops that item silently. The
                    // duplicate check uses the unwrapped value, while the named wrapper is what
                    // gets added.
                    if (!lookupValue.getDataType().equals(type)) {
                        lookupValue = type.getDataValue(lookupValue);
                    }
                    if (!result.contains(lookupValue)) {
                        result.add(NamedDataValue.getNamedDataValue(getName(), lookupValue));
                    }
                } catch (DataTypeIllegalArgumentException e) {
                    //ignore
                }
            }
        }

        DataValue emptyVal = type.getDataValue(DataTypesUtil.EMPTY);
        // Only a non-null empty value is offered here, because the null value is always added
        // separately at the end.
        if (null != emptyVal && !emptyVal.isNull() && !result.contains(emptyVal))
            result.add(NamedDataValue.getNamedDataValue(getName(), emptyVal));

        if (type.isEnumeration()) {
            for (DataValue value : type.getEnumerationValues()) {
                if (!result.contains(value)) {
                    result.add(NamedDataValue.getNamedDataValue(getName(), value));
                }
            }
        }
        DataValue nullValue = type.getDataValue(null);
        if (!result.contains(nullValue))
            result.add(NamedDataValue.getNamedDataValue(getName(), nullValue));

        return result;
    }

    private Clob saveToXml(ValueSelector selector, Clob clob) throws ObjectUpdateException {
        // Mode rule shared with loadFromXml and getEmptyClob: input applies unless the effective
        // mode is OUT, and result applies unless it is IN. For example, an IN argument writes only
        // input and an OUT argument writes only result.
        if ((selector == ValueSelector.input && getMode().getEffectiveMode() != BindingMode.OUT) ||
                (selector == ValueSelector.result && getMode().getEffectiveMode() != BindingMode.IN)) {
            // A null CLOB, such as when the row was not found, is skipped without error.
            // Marshalling failures are logged and rethrown as ObjectUpdateException, so save
            // aborts before dirty is cleared.
            if (clob != null)
                try {
                    XMLUtil.marshallDataValue(clob, this._getValue(selector), getName());
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, UtUtils.logString(e), e);
                    throw new ObjectUpdateException(e);
                }
        } else
            return null;
        return clob;
    }


    /**
     * A failure while unmarshalling is logged and leaves the previously stored value in place.
     */
    public void loadFromXml(ValueSelector selector, InputStream xml) {
        if ((selector == ValueSelector.input && getMode().getEffectiveMode() != BindingMode.OUT) ||
                (selector == ValueSelector.result && getMode().getEffectiveMode() != BindingMode.IN)) {
            try {
                if (null != xml) {
                    _setValue(selector, XMLUtil.unmarshallDataValue(xml, this.datatype, getName()));
                } else
                    _setValue(selector, this.datatype.getDataValue(null));
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, UtUtils.logString(e), e);
            }
        }
    }

    /**
     * get a empty clob for one of the values depending on operation and selector state otherwise return null
     *
     * @param selector determines whether input or output (result) clob is obtained
     * @return Clob if an empty clob is available for the selected value
     * @throws SQLException
     */
    public CLOB getEmptyClob(ValueSelector selector) throws SQLException {
        // A null return means the selected column does not apply to this argument's mode. save
        // then passes null for it to the merge statement.
        CLOB clob = null;
        if ((selector == ValueSelector.input && getMode().getEffectiveMode() != BindingMode.OUT) ||
                (selector == ValueSelector.result && getMode().getEffectiveMode() != BindingMode.IN)) {
            clob = CLOB.getEmptyCLOB();
        }
        return clob;
    }


    private String getQuery(String name) {
        // Builds the query support from the ObjectSql.xml resource on every call and resolves the
        // named query for the repository connection.
        QueryXMLSupport xmlSupport = QueryXMLSupport.getQueryXMLSupport(new MetaResource(UtAddin.class.getClassLoader(), "/oracle/dbtools/unit_test/testObjects/ObjectSql.xml"));
        return xmlSupport.getQuery(name, UtAddin.getRepositoryManager().getConnection()).getSql();
    }

    /**
     * Without force, a clean instance does nothing. If the connection lock cannot be taken, the
     * method returns silently and dirty stays set.
     */
    void save(boolean force) throws ObjectUpdateException {
        if (!force && !dirty)
            return;

        Connection con = UtAddin.getRepositoryManager().getConnection();
        if (!Connections.getInstance().lock(con)) {
            return;
        }
        try {
            DBUtil util = DBUtil.getInstance(con);

            Clob inClob = this.getEmptyClob(ValueSelector.input);
            Clob outClob = this.getEmptyClob(ValueSelector.result);
            // The merge runs first with empty CLOBs, so the row exists before its CLOBs are read
            // back below.
            writeArgs(con, inClob, outClob);
            if (inClob != null || outClob != null) {
                ResultSet rs = null;
                Map<String, Object> params = new HashMap<String, Object>();
                try {
                    // get locking clobs
                    String query = UtUtils.getQuery("loadForUpdateImplArg");
                    params.put("ID", this._utiId);
                    params.put("ARG", this.getArgId());
                    util.setRaiseError(true);
                    rs = util.executeOracleQuery(query, params);
                    // Cleared so that when no row is found, both CLOBs are null and saveToXml
                    // writes nothing instead of writing into the empty temporary CLOBs.
                    inClob = null;
                    outClob = null;
                    if (null != rs) {
                        while (rs.next()) {
                            inClob = rs.getClob("INPUT_VALUE");
                            outClob = rs.getClob("OUTPUT_VALUE");
                        }
                    }
                    this.saveToXml(ValueSelector.input, inClob);
                    this.saveToXml(ValueSelector.result, outClob);

                } finally {
                    DBUtil.closeResultSet(rs);
                }
            }
            // Reached only when every step above succeeded.
            this.dirty = false;
        } catch (ObjectUpdateException e) {
            // An ObjectUpdateException passes through unwrapped; any other exception is logged and
            // wrapped, and the lock is released in both cases.
            throw e;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, UtUtils.logString(e), e);
            throw new ObjectUpdateException(e);
        } finally {
            Connections.getInstance().unlock(con);
        }
    }


    /**
     * Uses the merge statement with the test-output flag stored as 1 or 0. A lock failure skips
     * the write without an error. An update count of zero is treated as failure and throws
     * ObjectUpdateException.
     */
    private void writeArgs(Connection connection, Clob inClob, Clob outClob) throws ObjectUpdateException {
        Map<String, Object> params = new HashMap<String, Object>();
        if (!Connections.getInstance().lock(connection)) {
            return;
        }
        try {
        DBUtil util = DBUtil.getInstance(connection);
        String query = getQuery("mergeTestImplArgs");
        params.put("UTI_ID", _utiId);
        params.put("ARG_ID", this.getArgId());
        params.put("INPUT_VALUE", inClob);
        params.put("OUTPUT_VALUE", outClob);
        params.put("TEST_OUTVAL", this.getTestOutVal() ? 1 : 0);
        util.setRaiseError(true);
        if (0 == util.executeUpdate(query, params)) {
            throw new ObjectUpdateException();
        }

        } finally {
            Connections.getInstance().unlock(connection);
	 	}
    }
    /**
     * The copy shares arg, datatype, the cell editor and the DataValue objects themselves. If
     * super.clone throws CloneNotSupportedException, the error is logged and null is returned.
     */
    @Override
    public UtTestImplArgs clone() {

        UtTestImplArgs other = null;
        try {
            // The clone gets its own copies of the _values map and the _oldValues list, so
            // setting a value on either object does not change the other.
            other = (UtTestImplArgs) super.clone();
            other._values = new HashMap<ValueSelector, DataValue>(_values);
            other._oldValues = new ArrayList<DataValue>(_oldValues);


        } catch (CloneNotSupportedException e) {
            LOGGER.log(Level.WARNING, UtUtils.logString(e), e);

        }
        return other;
    }

    /**
     * The two keys of _values; input is what gets bound, and result is the expected value stored
     * alongside it.
     */
    public enum ValueSelector {
        input, result
    }


}
