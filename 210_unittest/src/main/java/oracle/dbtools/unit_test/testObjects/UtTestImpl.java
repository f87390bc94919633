/*
 * Holds one implementation of a unit test: its name, expected outcome, argument values,
 * validations and an optional dynamic value query. An instance is built from editor values, from
 * an XML import element, or from the repository by id, which runs three queries in turn. The name,
 * expected-outcome and library-reference setters mark the object dirty. save then merges the row,
 * saves each parameter and validation, and deletes validations that were loaded but have since
 * been dropped. For running, it binds the callable arguments in sorted order into a runner
 * iterator, and when a dynamic query is set it caches that query's rows so that each row gives one
 * run.
 */
package oracle.dbtools.unit_test.testObjects;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.datatypes.BindContext;
import oracle.dbtools.raptor.datatypes.BindingMode;
import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.raptor.datatypes.DataTypeConnectionProvider;
import oracle.dbtools.raptor.datatypes.DataTypeFactory;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.dbtools.unit_test.UtAddin;
import oracle.dbtools.unit_test.codehook.ICodeHook;
import oracle.dbtools.unit_test.editor.DynamicValueQuery;
import oracle.dbtools.unit_test.impexp.ExportContext;
import oracle.dbtools.unit_test.impexp.ImportContext;
import oracle.dbtools.unit_test.impexp.LoggerLevel;
import oracle.dbtools.unit_test.process_validation.IValidation;
import oracle.dbtools.unit_test.runner.UtRunnerImplIterator;
import oracle.dbtools.unit_test.utils.UtUtils;
import oracle.jdbc.OracleCallableStatement;
import oracle.xml.parser.v2.XMLElement;

public class UtTestImpl {
    /**
     * Id of the owning test, exported as test_id and bound as UT_ID by save.
     */
    private String _utId;
    /**
     * Id of this implementation, used as the bind key in every repository query and given to new
     * parameters.
     */
    private String _utiId;
    private String _name;
    private String _expected_status;
    private String _expected_error_code;
    /**
     * Validations in run order; save passes each one's list position as its index.
     */
    private List<UtValidation> _validations = new ArrayList<>();
    /**
     * Ids of validations known to be stored in the repository; save deletes any id here that is no
     * longer in the list, then refills the set from the current list.
     */
    private HashSet<String> _savedValidationIdSet = new HashSet<>();
    /**
     * Parameter values keyed by argument id, so one argument has at most one entry.
     */
    private HashMap<String, UtTestImplArgs> _parms = new HashMap<>();
    /**
     * Set by the setters and createParameters; save(false) does nothing at all while it is false.
     */
    private boolean dirty = false;
    private UtTest _test;
    private String _dynamicQuery;
    private UtLibraryRef _dynamicQueryLibRef;
    /**
     * Rows of the dynamic query keyed by row number from 0, each mapping column label to value;
     * null until getDynamicData first runs, then reused.
     */
    private Map<Integer, Map<String, Object>> _dynamicData;


    /**
     * A null utiId gets a fresh random UUID, so new implementations have an id before they are
     * saved; test is required, and passing true for dirty makes the first save(false) write the
     * row.
     */
    public UtTestImpl(String utiId, String utId, String name, boolean dirty, UtTest test, String expectedStatus, String expectedErrorCode, String dynamicQuery, UtLibraryRef dynamicQueryLibRef) {
        if (utiId == null) {
            this._utiId = UUID.randomUUID().toString();
        } else
            this._utiId = utiId;
        this._utId = utId;
        if (test == null) {
            throw new IllegalArgumentException("Internal: test cannot be null");
        } else
            this._test = test;
        this._name = name;
        this._expected_status = expectedStatus;
        this._expected_error_code = expectedErrorCode;
        this._dynamicQuery = dynamicQuery;
        this._dynamicQueryLibRef = dynamicQueryLibRef;

        this.dirty = dirty;
    }

    /**
     * Builds the implementation from an exported test_impl element; missing id attributes are only
     * logged as severe and construction goes on with the empty or null value.
     */
    UtTestImpl(XMLElement element, UtTest test, Map<String, UtArguments> argumentMap, ImportContext context) {

        this._test = test;

        this._utId = element.getAttribute("test_id");
        if (_utId == null || _utId.equals("")) {
            context.log(LoggerLevel.SEVERE, "unexpected null value");
        }

        this._utiId = element.getAttribute("id");
        if (_utiId == null || _utiId.equals("")) {
            context.log(LoggerLevel.SEVERE, "unexpected null value");
        }

        this._name = element.getAttribute("name");
        this._expected_status = element.getAttribute("expected_ret");
        this._expected_error_code = element.getAttribute("expected_err");

        String lib_id = element.getAttribute("dq_lib_id");

        // Without a library id the query is read inline from nested dvq elements; with one, only a
        // reference to the library query is kept and _dynamicQuery stays null.
        if (lib_id == null || lib_id.equals("")) {
            // Each dvq element overwrites _dynamicQuery, so with several elements the last one
            // wins.
            for (XMLElement nestedElemt : context.getNestedElements(element, "dvq")) {
                DynamicValueQuery q = new DynamicValueQuery();
                q.loadFromXmlElement(nestedElemt);
                this._dynamicQuery = q.getXml();
            }
        } else {
            if (lib_id == null || lib_id.equals("")) {
                context.log(LoggerLevel.SEVERE, "unexpected null value");
            }
            String lib_name = element.getAttribute("dq_lib_name");

            this._dynamicQueryLibRef = new UtLibraryRef(lib_id, lib_name);
        }


        // Parameters are keyed by argument id, so a later parm element with the same id replaces
        // an earlier one.
        for (XMLElement nestedElemt : context.getNestedElements(element, "parm")) {
            UtTestImplArgs parm = new UtTestImplArgs(nestedElemt, argumentMap, context);
            this._parms.put(parm.getArgId(), parm);
        }


        // Validations keep document order and receive this object as their owner.
        for (XMLElement nestedElemt : context.getNestedElements(element, "validation")) {
            UtValidation validation = new UtValidation(nestedElemt, this, context);
            this._validations.add(validation);
        }

    }

    /**
     * Exports the objects this implementation refers to; an inline dynamic query needs nothing
     * here because exportFields writes it into the element itself.
     */
    void exportRelated(ExportContext context) {

        //library dynamic query
        if (null != this._dynamicQueryLibRef) {
            context.exportRelatedLibDynamicValueQuery(_dynamicQueryLibRef.getLibId());
        }


        //validations
        for (UtValidation validation : this._validations) {
            validation.exportRelated(context);
        }
    }

    /**
     * Writes a test_impl element; a library reference takes precedence over an inline query, and
     * parameters follow HashMap iteration order rather than argument order.
     */
    void exportFields(XMLElement parentElement, ExportContext context) {

        XMLElement testImplElem = context.createExportedElement(parentElement, "test_impl");

        testImplElem.setAttribute("id", this._utiId);
        testImplElem.setAttribute("test_id", this._utId);
        testImplElem.setAttribute("name", this._name);
        testImplElem.setAttribute("expected_ret", this._expected_status);
        testImplElem.setAttribute("expected_err", this._expected_error_code);
        if (this._dynamicQueryLibRef != null) {
            testImplElem.setAttribute("dq_lib_id", this._dynamicQueryLibRef.getLibId());
            testImplElem.setAttribute("dq_lib_name", this._dynamicQueryLibRef.getName());
        } else if (this._dynamicQuery != null) {
            // The stored XML is parsed again into an element, which is moved under test_impl only
            // when parsing gives one.
            ICodeHook cdq = new DynamicValueQuery();
            cdq.loadFromXml(this._dynamicQuery);
            XMLElement cdqXmlElem = cdq.getXmlElement();
            if (cdqXmlElem != null) {
                context.reparentExportedElement(testImplElem, cdqXmlElem);
            }
        }

        for (UtTestImplArgs parm : _parms.values()) {
            parm.exportFields(testImplElem, context);
        }
        for (UtValidation validation : this._validations) {
            validation.exportFields(testImplElem, context);
        }
    }

    public UtTest getTest() {
        return _test;
    }

    /**
     * Loads an existing implementation from the repository. loadImpl must run first because it
     * sets _test, which loadParameters uses to look up each argument.
     */
    public UtTestImpl(String utiId) {
        if (utiId == null) {
            throw new IllegalArgumentException("UtiId can not be null!");
        } else
            this._utiId = utiId;
        loadImpl();
        loadValidations();
        loadParameters();
    }

    /**
     * Load data from repository for single implementation
     */
    private void loadImpl() {
        // Reads the implementation row. If the connection lock is not obtained, nothing is loaded
        // and the fields stay null.
        String lib_dyn_query_id;
        ResultSet rs = null;
        HashMap<String, String> binds = new HashMap<>();
        final Connection conn = UtAddin.getRepositoryManager().getConnection();
        if (Connections.getInstance().lock(conn)) {
            try {
                DBUtil dbu = DBUtil.getInstance(conn);
                dbu.setRaiseError(false);
                final String SQL = UtUtils.getQuery("loadSingleImpl");
                binds.put("ID", this._utiId);
                rs = dbu.executeOracleQuery(SQL, binds);
                if (rs != null) {
                    // With several rows the last one wins; with none, _test stays null.
                    while (rs.next()) {
                        _test = new UtTest(rs.getString("UT_ID"));
                        this._name = rs.getString("NAME");
                        this._expected_status =
                                rs.getString("EXPECTED_RETURN");
                        this._expected_error_code =
                                rs.getString("EXPECTED_RETURN_ERROR");
                        lib_dyn_query_id = rs.getString("LIB_DYN_QUERY_ID");
                        // With a library reference, _dynamicQuery holds the library's query text,
                        // so isDynamic and getRunCount treat library and inline queries alike.
                        if (lib_dyn_query_id != null) {
                            this._dynamicQueryLibRef =
                                    new UtLibraryRef(lib_dyn_query_id, rs.getString("LIB_DYN_QUERY_NAME"));
                            this._dynamicQuery =
                                    rs.getString("LIB_DYN_QUERY");
                        } else {
                            this._dynamicQueryLibRef =
                                    null;
                            this._dynamicQuery =
                                    rs.getString("DYNAMIC_VALUE_QUERY");
                        }
                    }
                }
            } catch (SQLException e) {
                // Query failures are only logged, leaving whatever fields were set before the
                // failure.
                Logger.getLogger(UtUtils.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            } finally {
                DBUtil.closeResultSet(rs);
                Connections.getInstance().unlock(conn);
            }
        }
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * Creates one parameter per callable argument, in the test's sorted order, replacing existing
     * entries with the same argument id and keeping the others.
     */
    public void createParameters(ArrayList<UtArguments> allArgs) {
        String id;
        Collection<UtArguments> orderedArgs = _test.getCallableArgumentsSorted(allArgs);
        for (UtArguments arg : orderedArgs) {
            UtTestImplArgs parm = new UtTestImplArgs(_utiId, arg, true, null, null, true);
            id = arg.getArgId();
            _parms.put(id, parm);
        }
        dirty = true;
    }

    /**
     * Appends stored validations to the list without clearing it first, and records each one's id
     * as already saved.
     */
    public void loadValidations() {
        ResultSet rs = null;
        HashMap<String, String> binds = new HashMap<>();
        final Connection conn = UtAddin.getRepositoryManager().getConnection();
        if (Connections.getInstance().lock(conn)) {
            try {
                DBUtil dbu = DBUtil.getInstance(conn);
                dbu.setRaiseError(true);
                final String SQL = UtUtils.getQuery("loadValidations");
                binds.put("UTI_ID", this._utiId);
                rs = dbu.executeOracleQuery(SQL, binds);

                if (rs != null) {
                    while (rs.next()) {
                        String valid_id = rs.getString("VALIDATION_ID");
                        int int_id = rs.getInt("INDEX_NO");
                        String qvalid = null;
                        String ovalid = null;
                        UtLibraryRef libref;

                        String lib_valid_id = rs.getString("LIB_VALIDATION_ID");
                        // A library reference supplies the validation text from the library;
                        // otherwise the row's own text is used.
                        if (lib_valid_id != null) {
                            libref = new UtLibraryRef(lib_valid_id, rs.getString("LIB_VALIDATION_NAME"));
                            qvalid = rs.getString("LIB_VALIDATION");
                        } else {
                            libref = null;
                            qvalid = rs.getString("VALIDATION");
                        }

                        // Rows with blank validation text are skipped, so they go neither into the
                        // list nor into the saved set, and save never deletes them.
                        if (qvalid == null || qvalid.trim().equals("")) {
                            continue;
                        }
                        // Any nonzero APPLY_VALIDATION counts as active.
                        int active = rs.getInt("APPLY_VALIDATION");
                        boolean activeb = active == 0 ? false : true;
                        UtValidation val = new UtValidation(this, valid_id, int_id, libref, qvalid, activeb, false);
                        _validations.add(val);
                        _savedValidationIdSet.add(val.getValidationId());
                    }
                }
            } catch (SQLException e) {
                Logger.getLogger(UtUtils.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            } finally {
                DBUtil.closeResultSet(rs);
                Connections.getInstance().unlock(conn);
            }
        }
    }

    /**
     * Replaces all parameters with the stored ones. Each argument is looked up on _test, so _test
     * must already be set.
     */
    public void loadParameters() {
        _parms.clear();
        ResultSet rs = null;
        HashMap<String, String> binds = new HashMap<>();
        final Connection conn = UtAddin.getRepositoryManager().getConnection();
        if (Connections.getInstance().lock(conn)) {
            try {
                DBUtil dbu = DBUtil.getInstance(conn);
                dbu.setRaiseError(true);
                final String SQL = UtUtils.getQuery("loadImplArgs");
                binds.put("ID", this._utiId);
                rs = dbu.executeOracleQuery(SQL, binds);
                if (rs != null) {
                    while (rs.next()) {
                        String arg_id = rs.getString("ARG_ID");
                        String uti_id = rs.getString("UTI_ID");
                        Clob invalm = rs.getClob("INPUT_VALUE");
                        Clob outvalm = rs.getClob("OUTPUT_VALUE");
                        int outval = rs.getInt("TEST_OUTVAL");
                        boolean isOutval = (outval == 0) ? false : true;
                        UtArguments arg = _test.getArgument(arg_id);
                        // Null CLOBs become null streams; any nonzero TEST_OUTVAL means the output
                        // value is checked.
                        UtTestImplArgs parm = new UtTestImplArgs(uti_id, arg, isOutval,  (invalm == null ? null : invalm.getAsciiStream()), (outvalm == null ? null :  outvalm.getAsciiStream()),false);
                        _parms.put(parm.getArgId(), parm);
                    }
                }
            } catch (SQLException e) {
                Logger.getLogger(UtUtils.class.getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            } finally {
                DBUtil.closeResultSet(rs);
                Connections.getInstance().unlock(conn);
            }
        }
    }

    public HashMap<String, UtTestImplArgs> getParameters() {
        return _parms;
    }

    public String getUtId() {
        return _utId;
    }


    public String getUtiId() {
        return _utiId;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        this._name = name;
        this.dirty = true;
    }

    public String getExpectedStatus() {
        return _expected_status;
    }

    public void setExpectedStatus(String expected_status) {
        this._expected_status = expected_status;
        this.dirty = true;
    }

    public String getExpectedErrorCode() {
        return _expected_error_code;
    }

    public void setExpectedErrorCode(String expected_error_code) {
        this._expected_error_code = expected_error_code;
        this.dirty = true;
    }

    public int getValidationCount() {
        return _validations.size();
    }

    public UtValidation getValidation(int index) {
        return _validations.get(index);
    }

    /**
     * Unlike the name and expected-outcome setters, this and the two methods below do not set
     * dirty, so save(false) writes the change only if something else set the flag.
     */
    public void setValidation(int index, UtValidation validation) {
        _validations.set(index, validation);
    }

    public void addValidation(UtValidation validation) {
        _validations.add(validation);
    }

    public void removeValidation(int index) {
        _validations.remove(index);
    }

    /**
     * Returns one hook per validation, in list order.
     */
    public List<IValidation> getValidationCodeHooks() {
        List<IValidation> hooks = new ArrayList<IValidation>(_validations.size());
        for (UtValidation validation : _validations) {
            hooks.add(validation.getValidationCodeHook());
        }
        return hooks;
    }

    /**
     * Rebuilds the validation list from editor hooks. Hooks whose XML is null are dropped. Each
     * remaining hook is matched to an existing validation by owner id, or else gets a new
     * validation with null id and index -1. Unmatched old validations fall out of the list, so the
     * next save deletes them. Example: existing A and B, with hooks owned by B plus one new hook,
     * gives [B, new], and save then deletes A.
     */
    public void setValidationCodeHooks(List<IValidation> hooks) {

        List<UtValidation> validations = new ArrayList<UtValidation>();
        Map<String, UtValidation> existingValidations = new HashMap<String, UtValidation>();
        for (UtValidation validation : _validations) {
            existingValidations.put(validation.getValidationId(), validation);
        }

        if (hooks != null) {
            for (IValidation hook : hooks) {
                if (null != hook.getXml()) {
                    String ownerId = hook.getOwnerId();
                    UtValidation validation = existingValidations.get(ownerId);
                    if (validation == null) {
                        validation = new UtValidation(this, null, -1, null, null, true, true);
                    }
                    validation.setValidationCodeHook(hook);
                    validations.add(validation);

                }
            }
        }

        _validations = validations;
    }

    /**
     * Does nothing unless forced or dirty, and also does nothing if the connection lock is not
     * obtained. Otherwise it merges the row, then saves every parameter and every validation,
     * deletes dropped validations and clears dirty.
     */
    void save(boolean force) throws ObjectUpdateException {
        if (force || dirty) {

            final String SQL;
            HashMap<String, Object> binds = new HashMap<String, Object>();
            final Connection conn = UtAddin.getRepositoryManager().getConnection();
            if (Connections.getInstance().lock(conn)) {
                try {
                    DBUtil dbu = DBUtil.getInstance(conn);
                    SQL = UtUtils.getQuery("mergeTestImpl");
                    if (force || dirty) {
                        binds.put("UTI_ID", _utiId);
                        binds.put("UT_ID", _utId);
                        binds.put("NAME", _name);
                        binds.put("EXPECTED_RETURN", _expected_status);
                        binds.put("EXPECTED_RETURN_ERROR", _expected_error_code);
                        // Exactly one of the two query columns is filled: the inline query as a
                        // CLOB when there is no library reference, otherwise the library id, with
                        // the other column bound as NULL_VALUE.
                        binds.put("DYNAMIC_VALUE_QUERY", _dynamicQueryLibRef == null ? UtUtils.asClob(conn, _dynamicQuery) : DBUtil.NULL_VALUE);
                        binds.put("LIB_DYN_QUERY_ID", _dynamicQueryLibRef != null ? _dynamicQueryLibRef.getLibId() : DBUtil.NULL_VALUE);
                        dbu.setRaiseError(true);
                        int rowsIns = dbu.executeUpdate(SQL, binds);
                        // A merge that touches no row is treated as a failed update.
                        if (0 == rowsIns)
                            throw new ObjectUpdateException();
                    }
                    HashSet<String> validationIdSet = new HashSet<String>();

                    for (String key : getParameters().keySet()) {
                        UtTestImplArgs parm = getParameters().get(key);
                        parm.save(force);
                    }

                    // Validations are saved with their list position, so reordering the list
                    // changes their stored indexes.
                    for (int i = 0; i < _validations.size(); i++) {
                        UtValidation validation = _validations.get(i);
                        final String validationId = validation.getValidationId();
                        validationIdSet.add(validationId);
                        //save
                        validation.save(i, force);
                    }

                    // The same binds map is reused, with ID added for each delete; a delete that
                    // removes no row raises ObjectUpdateException.
                    for (String validationId : _savedValidationIdSet) {
                        if (!validationIdSet.contains(validationId)) {
                            DBUtil dbutil = DBUtil.getInstance(conn);
                            final String SQLDelVal = UtUtils.getQuery("deleteValidation");
                            binds.put("ID", validationId);
                            dbutil.setRaiseError(true);
                            final int rowsDel = dbutil.executeUpdate(SQLDelVal, binds);
                            if (0 == rowsDel) {
                                throw new ObjectUpdateException();
                            }
                        }
                    }
                    // After deletes the saved set mirrors the current list, so a later save will
                    // not delete these ids again.
                    _savedValidationIdSet = new HashSet<String>(_validations.size());
                    for (int i = 0; i < _validations.size(); i++) {
                        UtValidation validation = _validations.get(i);
                        _savedValidationIdSet.add(validation.getValidationId());
                    }


                    dirty = false;
                } catch (SQLException e) {
                    ExceptionHandler.handleException(e);
                    Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                    throw new ObjectUpdateException(e);
                } finally {
                    Connections.getInstance().unlock(conn);
                }
            }
        }
    }


    /**
     * Without a dynamic query there is a single run; otherwise there is one run per query row, so
     * a query returning 3 rows gives 3. The rows are fetched once and then cached.
     */
    public int getRunCount(Connection conn)  throws SQLException {
        if (null == _dynamicQuery) {
            return 1;
        } else
            return getDynamicData(conn).size();
    }

    private boolean isDynamic() {
        return (null != _dynamicQuery);
    }

    public String getDynamicQuery() {
        return _dynamicQuery;
    }

    public void setDynamicQuery(String dynamicQuery) {
        this._dynamicQuery = dynamicQuery;
    }

    public UtLibraryRef getDynamicQueryLibRef() {
        return _dynamicQueryLibRef;
    }

    public void setDynamicQueryLibRef(UtLibraryRef dynamicQueryLibRef) {
        _dynamicQueryLibRef = dynamicQueryLibRef;
        dirty = true;
    }


    /**
     * Builds a starting query with one placeholder column per bound value, in sorted argument
     * order: RETURN becomes RETURNS$, IN uses the name, OUT uses the name plus $, and IN_OUT gives
     * both. Example: a return value, IN P1 and IN_OUT P2 give "select ? as RETURNS$, ? as P1, ? as
     * P2, ? as P2$ from ? where ?". Each callable argument needs an entry in the parameters map.
     */
    public String getTemplateDynamicQuery() {
        boolean isFirst = true;
        StringBuilder buf = new StringBuilder();
        buf.append("select");
        for (UtArguments arg : this._test.getCallableArgumentsSorted()) {
            UtTestImplArgs testArg = this._parms.get(arg.getArgId());
            if (!isFirst) {
                buf.append(",");
            } else
                isFirst = false;
            BindingMode bindMode = testArg.getMode();
            if (BindingMode.RETURN == bindMode) {
                buf.append(" ? as RETURNS$");
            } else if (BindingMode.IN == bindMode) {
                buf.append(" ? as ");
                buf.append(testArg.getName());
            } else if (BindingMode.OUT == bindMode) {
                buf.append(" ? as ");
                buf.append(testArg.getName()+"$");
            } else if (BindingMode.IN_OUT == bindMode) {
                buf.append(" ? as ");
                buf.append(testArg.getName());
                buf.append(", ? as ");
                buf.append(testArg.getName()+"$");
            }
        }
        buf.append(" from ? where ?");
        return buf.toString();
    }

    /**
     * Loads rows on first call only. The map is assigned before loading, so if loading throws,
     * later calls return the empty map instead of querying again.
     */
    public Map<Integer, Map<String, Object>> getDynamicData(Connection conn) throws SQLException {

        if (null == _dynamicData) {
            _dynamicData = new HashMap<Integer, Map<String, Object>>();
            loadDynamicData(conn);
        }
        return _dynamicData;

    }

    /**
     * Returns null when there is no dynamic query; otherwise the query text is taken from the
     * stored XML, and the caller must close the returned statement.
     */
    public PreparedStatement openDynamicQueryStatement(Connection conn) throws SQLException {


        PreparedStatement dqStmt = null;

        if (isDynamic()) {
            String dq = DynamicValueQuery.getQueryFromXml(_dynamicQuery);
            dqStmt = conn.prepareStatement(dq);
        }

        return dqStmt;

    }

    /**
     * Fills the cache with rows keyed 0, 1, 2 and so on. If the lock is not obtained, the cache
     * stays empty and getRunCount returns 0.
     */
    private void loadDynamicData(Connection conn) throws SQLException {
        _dynamicData.clear();
        int r_count = 0;
        if(Connections.getInstance().lock(conn))
        {
            try {

                PreparedStatement dqStmt = openDynamicQueryStatement(conn);

                if (dqStmt != null) {
                    try {
                        ResultSet rs = dqStmt.executeQuery();

                        ResultSetMetaData md = rs.getMetaData();
                        int categoryCount = md.getColumnCount();
                        while (rs.next()) {
                            Map<String, Object> m = new HashMap<String, Object>();
                            // Columns are stored from last to first, so when two columns share a
                            // label the value of the leftmost one is kept.
                            for (int i = categoryCount; i > 0;  i--) {
                                m.put(rs.getMetaData().getColumnLabel(i), rs.getObject(i));
                            }
                            _dynamicData.put(r_count++, m);

                        }
                    } finally {
                        // Closing the statement also closes its result set under JDBC.
                        dqStmt.close();
                    }
                }
            } finally {
                Connections.getInstance().unlock(conn);
            }
        }
    }
    
    /**
     * Builds the runner for this implementation: the call target is the quoted owner followed by
     * the qualified name, for example "OWNER"."PKG"."PROC", and the dynamic query is passed along
     * for per-row runs.
     */
    public UtRunnerImplIterator getRunnerIterator(DataTypeConnectionProvider connectionProvider) {
        UtRunnerImplIterator iterator = null;
    	DataTypeFactory dataTypeFactory = connectionProvider.getDataTypeFactory();
        String splittingValue = null;

        splittingValue = "\"" + this._test.getObjectOwner() + "\"." + this.getQualifiedName();

        //instantiate iterator
        iterator = new UtRunnerImplIterator(connectionProvider, splittingValue, this.getDynamicQuery());

        //simply instantiate bind
        BindContext bc = dataTypeFactory.getBindContext(OracleCallableStatement.class, connectionProvider);

        // Binds are added in the same sorted argument order used by getTemplateDynamicQuery, and
        // each argument must have a parameter entry.
        for (UtArguments arg: this._test.getCallableArgumentsSorted()){
            UtTestImplArgs testArg = this._parms.get(arg.getArgId());
            datatypeCheck(testArg.getDataType());
            iterator.addBind(testArg.getBind(bc));
        }
        // getSql runs before the bind tokens are copied into the bind context, and its return
        // value is not used here.
        iterator.getSql();
        // update bind context with tokens
        bc.setBindTokens(iterator.getBindTokenList());
        return iterator;
    }


    private void datatypeCheck(DataType dt) {
        if (!dt.isSupported()) {
        }
    }

    /**
     * Double-quotes the object name and, when present, the call name, so case is kept as stored:
     * object PKG with call PROC gives "PKG"."PROC", and a null call gives "PKG".
     */
    public String getQualifiedName() {
        StringBuffer buf = new StringBuffer();
        buf.append("\"" + this._test.getObjectName() + "\"");
        String objectCall = this._test.getObjectCall();
        if (objectCall !=null){
            buf.append(".");
            buf.append("\"" + objectCall + "\"");
        }
        return buf.toString();
    }

 	/**
 	 * Drops the parameters for the given argument ids, then adds a fresh default parameter for
 	 * every top-level argument (data level 0), replacing any entry with the same id; dirty is not
 	 * set.
 	 */
 	void upgradeArgs(Collection<String> argIds, Collection<UtArguments> allArgs) {
        for (String argId: argIds) {
            this._parms.remove(argId);
        }
 		for (UtArguments arg: allArgs) {
 			if (arg.get_data_level()==0) {
                this._parms.put(arg.getArgId(), new UtTestImplArgs(_utiId, arg, true, null, null, true));
            }
 		}
 	}
}
