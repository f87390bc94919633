package oracle.dbtools.unit_test.testObjects;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.datatypes.DataValue;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.dbtools.unit_test.UtAddin;
import oracle.dbtools.unit_test.UtAddinArb;
import oracle.dbtools.unit_test.config.UtConfig;
import oracle.dbtools.unit_test.impexp.ExportContext;
import oracle.dbtools.unit_test.impexp.ImportContext;
import oracle.dbtools.unit_test.impexp.LoggerLevel;
import oracle.dbtools.unit_test.startup.IStartup;
import oracle.dbtools.unit_test.teardown.ITeardown;
import oracle.dbtools.unit_test.utils.UtUtils;
import oracle.javatools.db.DBException;
import oracle.xml.parser.v2.XMLElement;

/**
 * UtTest saves, loads, exports and imports from XML a unit test.
 * A unit test contains references to subordinate objects.
 *
 */
public class UtTest {
    private String _utId;
    private String _testName;
    private boolean _coverage;
    private String _objName;
    private String _objOwner;
    private String _objType;
    private String _objCall;
    private List<UtStartup> _startups = new ArrayList<UtStartup>();
    private HashSet<String> _savedStartupIdSet = new HashSet<String>();
    private List<UtTeardown> _teardowns = new ArrayList<UtTeardown>();
    private HashSet<String> _savedTeardownIdSet = new HashSet<String>();
    private String _objOverload;
    private String _sourceConName;
    private ArrayList<UtArguments> _arguments = new ArrayList<UtArguments>();
    private ArrayList<UtTestImpl> _impls = new ArrayList<UtTestImpl>();
    private boolean dirty = false;

    /*
     * UpgradeController contains logic to handle steps and user choices in the forcePrompt and upgrade popup windows
     * that are displayed when the user selects the 'refresh' context menu option on a test node.
     */
    private class UpgradeControllerImpl implements UpgradeController {
        //temporary test object created to reflect the current state of the DB.
        private UtTest _newTest;
        private boolean _matchByName;
        //Maps from a name --> id of arg for which id's changed or arg's deleted.
        private HashMap<String, String> _changedOrDeletedArgNameToIdMap;
        // args whose name has changed or been added.
        private ArrayList<String> _newArgNames;
        //Maps from a name --> id of unchanged args
        private HashMap<String, String> _unchangedArgNameToIdMap;

        UpgradeControllerImpl(String objName, String objCall, String objType, String objOwner, String objOverload, String sourceConName, boolean matchByName) {
            _newTest = new UtTest(null, objName, objCall, objType, objOwner, objOverload, sourceConName);
            _changedOrDeletedArgNameToIdMap = new HashMap<String, String>();
            _newArgNames = new ArrayList<String>();
            _unchangedArgNameToIdMap = new HashMap<String, String>();
            setMatchByName(matchByName);
        }

        @Override
        public UtTest getTest() {
            return UtTest.this;
        }

        @Override
        public UtTest getNewTest() {
            return _newTest;
        }

        @Override
        public boolean getMatchByName() {
            return _matchByName;
        }

        @Override
        public void setMatchByName(boolean matchByName) {
            // The maps are rebuilt on every switch so results from the previous matching mode
            // never mix with the new one.
            _changedOrDeletedArgNameToIdMap.clear();
            _unchangedArgNameToIdMap.clear();
            _newArgNames.clear();
            if (matchByName) {
                matchParametersByName();
            } else {
                matchParametersByPosition();
            }
            // The flag is set after matching; the matching methods do not read it.
            _matchByName = matchByName;
        }
        @Override
        public boolean upgradeRequired() {
            // An upgrade is needed when the connection, owner or name/call differs, or when any
            // level 0 argument was changed, deleted or added.
            return hasSourceConnectionChanged() || hasObjectOwnerChanged() || hasObjectNameChanged() ||
                    _changedOrDeletedArgNameToIdMap.size() != 0 || _newArgNames.size() != 0;
        }
        @Override
        public boolean hasSourceConnectionChanged() {
            return !eq(UtTest.this.getSourceConName(), _newTest.getSourceConName());
        }
        @Override
        public boolean hasObjectOwnerChanged() {
            return !eq(UtTest.this.getObjectOwner(), _newTest.getObjectOwner());
        }
        @Override
        public boolean hasObjectNameChanged() {
            // The name and the call are treated as one identity, so a change in either one counts
            // as a name change.
            return !eq(UtTest.this.getObjectName(), _newTest.getObjectName()) || !eq(UtTest.this.getObjectCall(), _newTest.getObjectCall());
        }
        @Override
        public Collection<String> getChangedOrDeletedArgNames() {
            return _changedOrDeletedArgNameToIdMap.keySet();
        }
        @Override
        public Collection<String> getNewArgNames() {
            return _newArgNames;
        }
        @Override
        public void upgradeTest() {
            //Take over the object identity and connection of the new test; the test name stays.
            UtTest.this._objName = _newTest._objName;
            UtTest.this._objOwner = _newTest._objOwner;
            UtTest.this._objType = _newTest._objType;
            UtTest.this._objCall = _newTest._objCall;
            UtTest.this._objOverload = _newTest._objOverload;
            UtTest.this._sourceConName = _newTest._sourceConName;
            //create the list of updated and new arguments
            ArrayList<UtArguments> upgraded = new ArrayList<UtArguments>();
            ArrayList<UtArguments> newArgs = new ArrayList<UtArguments>();
            //copy,upgrade args and create temp arrayList of new args.
            for (UtArguments arg : _newTest._arguments) {
                String argName;
                // A function's return value has no name and is at data level 0. It is keyed by the
                // localized returns label, as in the matching methods, so its old id can still be
                // found.
                if (arg.get_argument_name() == null && arg.get_data_level().intValue() == 0) { //the return value of a function has no name
                    argName = UtAddinArb.getString("RETURNS_ARG_NAME");
                } else {
                    argName = arg.get_argument_name();
                }
                String oldId = null;
                if (argName != null) {
                    oldId = _unchangedArgNameToIdMap.get(argName);
                }
                // A null oldId means there is no unchanged counterpart, so the argument is treated
                // as new and is passed to the impls below.
                UtArguments newArg = arg.createUpgradeArg(UtTest.this, oldId);
                upgraded.add(newArg);
                if (oldId == null) {
                    //A new argument
                    newArgs.add(newArg);
                }
            }
            // This replaces the arguments before the impls are upgraded and before the repository
            // is rewritten. save(true) below then inserts exactly this list.
            UtTest.this._arguments = upgraded;
            //Now upgrade the test impls.
            for (UtTestImpl impl : _impls) {
                impl.upgradeArgs(_changedOrDeletedArgNameToIdMap.values(), newArgs);
            }
            UtTest.this.dirty = true;
            Connection conn = UtAddin.getRepositoryManager().getConnection();
            if (Connections.getInstance().lock(conn)) {
                try {
                    try {
                        StringBuffer argDelStatement = null;
                        HashMap<String, String> delArgs = new HashMap<String, String>();
                        delArgs.put("UT_ID", UtTest.this._utId);
                        int argNo = 0;
                        //delete the stored args that are not unchanged, they are saved again below.
                        for (String argId : _unchangedArgNameToIdMap.values()) {
                            String bindName = "ARG_ID_" + argNo++;
                            if (argDelStatement == null) {
                                argDelStatement = new StringBuffer();
                                argDelStatement.append("delete from UT_TEST_ARGUMENTS where UT_ID = :UT_ID and ARG_ID not in (");
                            } else {
                                argDelStatement.append(',');
                            }
                            argDelStatement.append(':').append(bindName);
                            delArgs.put(bindName, argId);
                        }
                        if (argDelStatement != null) {
                            argDelStatement.append(')');
                        } else {
                            argDelStatement = new StringBuffer();
                            argDelStatement.append("delete from UT_TEST_ARGUMENTS where UT_ID = :UT_ID");
                        }
                        DBUtil dbUtil = DBUtil.getInstance(conn);
                        dbUtil.setRaiseError(true);
                        dbUtil.executeUpdate(argDelStatement.toString(), delArgs);
                    } catch (Exception e) {
                        ExceptionHandler.handleException(e);
                        Logger.getLogger(getClass().getName()).log(Level.WARNING, UtUtils.asString(e));
                        try {
                            conn.rollback();
                        } catch (SQLException e1) {
                            Logger.getLogger(getClass().getName()).log(Level.WARNING, e1.getStackTrace()[0].toString(), e1);
                        }
                        // Wrapping the error makes it reach the outer catch, which only logs it.
                        // The failure is therefore not passed to the caller, and save is skipped.
                        throw new ObjectUpdateException(e);
                    }
                    // This is a forced save, so the test row is written even though the object
                    // identity came from the new test.
                    UtTest.this.save(true);
                } catch (Exception e) {
                    Logger.getLogger(getClass().getName()).log(Level.WARNING, UtUtils.asString(e));
                } finally {
                    Connections.getInstance().unlock(conn);
                }
            }
        }

        /*
         * Returns the data level zero args of the specified argument list.
         *
         * @param args - the arg list to scan for level 0 elements.
         * @return			a list of the elements of args whose data_level is 0.
         *
         * NOTE: not optimized for large lists.
         */
        private ArrayList<UtArguments> getLevel0Args(ArrayList<UtArguments> args) {
            ArrayList<UtArguments> newList = new ArrayList<UtArguments>();
            for (UtArguments arg : args) {
                if (arg.get_data_level().intValue() == 0) {
                    newList.add(arg);
                }
            }
            return newList;
        }

        /*
         * Populates the ArrayLists/Maps that track which args match by name in the original and new test.
         */
        private void matchParametersByName() {
            // Only level 0 arguments are compared. Nested fields of a composite type count through
            // their parent's definition, not on their own.
            ArrayList<UtArguments> oldLevel0Args = getLevel0Args(UtTest.this._arguments);
            ArrayList<UtArguments> newLevel0Args = getLevel0Args(_newTest._arguments);
            //put the new test args in a map by arg.name for look-up, mapping name --> arg
            HashMap<String, UtArguments> newNameToArgMap = new HashMap<String, UtArguments>();
            for (UtArguments arg : newLevel0Args) {
                // Argument names are used as keys, and the return value's key is null. A duplicate
                // name keeps the last argument seen.
                newNameToArgMap.put(arg.get_argument_name(), arg);
            }
            //see which args have been deleted or changed
            for (UtArguments oldArg : oldLevel0Args) {
                String name = oldArg.get_argument_name();
                UtArguments equivNewArg = newNameToArgMap.get(name);
                if (equivNewArg == null || !equivalentArgDefs(oldArg, equivNewArg)) {
                    //old test arg not in new test args or has changed
                    if (name == null) {
                        _changedOrDeletedArgNameToIdMap.put(UtAddinArb.getString("RETURNS_ARG_NAME"), oldArg.getArgId());
                    } else {
                        _changedOrDeletedArgNameToIdMap.put(name, oldArg.getArgId()); //store id of this now obsolete arg
                    }
                    // A name that exists on both sides with a changed definition is recorded as
                    // both deleted and new.
                    if (equivNewArg != null) {
                        if (name == null) {
                            _newArgNames.add(UtAddinArb.getString("RETURNS_ARG_NAME"));
                        } else {
                            _newArgNames.add(name); //record that a new, changed arg name is found
                        }
                    }
                } else {
                    //parameter arg unchanged
                    if (name == null) {
                        _unchangedArgNameToIdMap.put(UtAddinArb.getString("RETURNS_ARG_NAME"), oldArg.getArgId());
                    } else {
                        _unchangedArgNameToIdMap.put(name, oldArg.getArgId()); //to keep handy
                    }
                }
            }
            //put the old test args in a map by arg.name for look-up, mapping name --> arg
            HashMap<String, UtArguments> oldNameToArgMap = new HashMap<String, UtArguments>();
            for (UtArguments arg : oldLevel0Args) {
                oldNameToArgMap.put(arg.get_argument_name(), arg);
            }
            //this pass is to determine what new arg names were added in the new test
            for (UtArguments newArg : newLevel0Args) {
                String name = newArg.get_argument_name();
                UtArguments equivOldArg = oldNameToArgMap.get(name);
                if (equivOldArg == null) {
                    //new arg name not in old arg list
                    if (name == null) {
                        _newArgNames.add(UtAddinArb.getString("RETURNS_ARG_NAME"));
                    } else {
                        _newArgNames.add(name);
                    }
                }
            }
        }

        /*
         * Populates the ArrayLists/Maps that track which args match by position in the original and new test.
         */
        private void matchParametersByPosition() {
            ArrayList<UtArguments> oldLevel0Args = getLevel0Args(UtTest.this._arguments);
            ArrayList<UtArguments> newLevel0Args = getLevel0Args(_newTest._arguments);
            int oldSize = oldLevel0Args.size();
            int newSize = newLevel0Args.size();
            int minSize = oldSize > newSize ? newSize : oldSize;
            // Arguments are paired index by index in list order; names are ignored except for
            // labelling.
            for (int i = 0; i < minSize; ++i) {
                //if arg has changed delete old one and replace with new one
                if (!equivalentArgDefs(oldLevel0Args.get(i), newLevel0Args.get(i))) {
                    if (oldLevel0Args.get(i).get_argument_name() == null) {
                        _changedOrDeletedArgNameToIdMap.put(UtAddinArb.getString("RETURNS_ARG_NAME"), oldLevel0Args.get(i).getArgId());
                    } else {
                        _changedOrDeletedArgNameToIdMap.put(oldLevel0Args.get(i).get_argument_name(), oldLevel0Args.get(i).getArgId());
                    }
                    if (newLevel0Args.get(i).get_argument_name() == null) {
                        _newArgNames.add(UtAddinArb.getString("RETURNS_ARG_NAME"));
                    } else {
                        _newArgNames.add(newLevel0Args.get(i).get_argument_name());
                    }
                } else {
                    if (oldLevel0Args.get(i).get_argument_name() == null) {
                        _unchangedArgNameToIdMap.put(UtAddinArb.getString("RETURNS_ARG_NAME"), oldLevel0Args.get(i).getArgId()); //to keep handy
                    } else {
                        _unchangedArgNameToIdMap.put(oldLevel0Args.get(i).get_argument_name(), oldLevel0Args.get(i).getArgId()); //to keep handy
                    }
                }
            }
            //If the new test has deleted arguments.
            for (int i = newSize; i < oldSize; ++i) {
                if (oldLevel0Args.get(i).get_argument_name() == null) {
                    _changedOrDeletedArgNameToIdMap.put(UtAddinArb.getString("RETURNS_ARG_NAME"), oldLevel0Args.get(i).getArgId());
                } else {
                    _changedOrDeletedArgNameToIdMap.put(oldLevel0Args.get(i).get_argument_name(), oldLevel0Args.get(i).getArgId());
                }
            }
            // If the new test has added arguments.
            for (int i = oldSize; i < newSize; ++i) {
                if (newLevel0Args.get(i).get_argument_name() == null) {
                    _newArgNames.add(UtAddinArb.getString("RETURNS_ARG_NAME"));
                } else {
                    _newArgNames.add(newLevel0Args.get(i).get_argument_name());
                }
            }
        }

        private boolean equivalentArgDefs(UtArguments a1, UtArguments a2) {
            // Every compared field must match, null included, for the argument to count as
            // unchanged. Name and position are not part of the comparison.
            return eq(a1.get_data_level(), a2.get_data_level()) &&
                    eq(a1.get_data_type(), a2.get_data_type()) &&
                    eq(a1.get_default_length(), a2.get_default_length()) &&
                    eq(a1.get_in_out(), a2.get_in_out()) &&
                    eq(a1.get_data_length(), a2.get_data_length()) &&
                    eq(a1.get_data_precision(), a2.get_data_precision()) &&
                    eq(a1.get_data_scale(), a2.get_data_scale()) &&
                    eq(a1.get_radix(), a2.get_radix()) &&
                    eq(a1.get_character_set_name(), a2.get_character_set_name()) &&
                    eq(a1.get_type_owner(), a2.get_type_owner()) &&
                    eq(a1.get_type_name(), a2.get_type_name()) &&
                    eq(a1.get_type_subname(), a2.get_type_subname()) &&
                    eq(a1.get_type_link(), a2.get_type_link()) &&
                    eq(a1.get_pls_type(), a2.get_pls_type()) &&
                    eq(a1.get_char_length(), a2.get_char_length()) &&
                    eq(a1.get_char_used(), a2.get_char_used());
        }

        /*
         * Null-safe equality of two values.
         */
        private boolean eq(Object o1, Object o2) {
            if (o1 == null && o2 == null) {
                return true;
            }
            // Uses o1.equals, so the comparison is only as symmetric as the values' own equals
            // methods.
            return o1 != null && o1.equals(o2);
        }
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * Constructor of a new test.
     *
     * @param testName		the name of the new test
     * @param objName		the object name of the member to be tested
     * @param objCall		the calls name to be invoked (package.and)method
     * @param objType		the type of the member
     * @param objOwner		the owner of the member
     * @param objOverload	the overload number in the event of members with multiples of same arg lists
     * @param sourceConName
     */
    public UtTest(String testName, String objName, String objCall, String objType, String objOwner, String objOverload, String sourceConName) {
        _objName = objName;
        _objCall = objCall;
        _objType = objType;
        _objOwner = objOwner;
        _objOverload = objOverload;
        _sourceConName = sourceConName;
        _coverage = false;
        // A new test always gets a fresh random id, so it never collides with an existing
        // repository row.
        _utId = UUID.randomUUID().toString();
        if (testName != null && !testName.equals(""))
            _testName = testName;
        else
            _testName = _objName + "." + _objOwner;
        // Arguments are read from the source connection, so the object fields above must already
        // be set.
        createArguments();
        // A new test is always dirty, so the first save writes its row.
        dirty = true;
    }

    /**
     * Load constructor to be used when a test is selected from the tree and just the ID is passed.
     *
     * @param utID		the global unique ID of the test object to be loaded.
     */
    public UtTest(String utID) {
        // The id must be set first because every load below queries by it.
        _utId = utID;
        loadTest();
        //Load startups, teardowns, and arguments after loading the test itself, so that
        //they know the obj_type, owner etc. via parent reference.
        loadStartups();
        loadTeardowns();
        // If no arguments load, _objOverload stays unset.
        loadArguments();
        loadImpls();
    }

    /**
     * Constructor that loads a test from a import context.
     * @param context context holding import information
     */
    public UtTest(ImportContext context) {
        XMLElement element = context.getImportedElement();
        _utId = element.getAttribute("id");
        // A missing id is only logged; the import carries on with that value.
        if (_utId == null || _utId.equals("")) {
            context.log(LoggerLevel.SEVERE, "unexpected null value");
        }
        _testName = element.getAttribute("name");
        // A conflict is found by id or by name. OVERWRITE deletes the existing test first. SKIP
        // leaves this object only partly filled, and other options import alongside it.
        String existingId = UtUtils.existingTestID(_utId, _testName);
        if (existingId != null) {
            switch(context.conflictOption()) {
            case OVERWRITE:
                UtUtils.deleteTest(existingId, false);
                break;
            case SKIP:
                context.objectSkipped();
                return;
            default:
                break;
            }
        }
        _objName = element.getAttribute("obj_name");
        _objOwner = element.getAttribute("obj_owner");
        _objType = element.getAttribute("obj_type");
        String call = element.getAttribute("obj_call");
        // An empty call attribute becomes null, while a missing one stays null.
        _objCall = call == null || !call.equals("") ? call : null;
        _sourceConName = element.getAttribute("src_conn_name");
        String cov = element.getAttribute("coverage");
        // A missing coverage attribute means coverage is off.
        _coverage = cov != null ? Boolean.parseBoolean(cov) : false;
        //Import the startups
        for (XMLElement childElement : context.getNestedElements(element, "startup")) {
            UtStartup startup = new UtStartup(childElement, this, null, context);
            _startups.add(startup);
        }
        //import the teardowns
        for (XMLElement childElement : context.getNestedElements(element, "teardown")) {
            UtTeardown teardown = new UtTeardown(childElement, this, null, context);
            _teardowns.add(teardown);
        }
        // This maps argument ids to arguments so the imported impls can resolve their parameters
        // to the arguments created here.
        HashMap<String, UtArguments> argIdToArgsMap = new HashMap<String, UtArguments>();
        //import the arguments, (args must be imported before impls in case the impls reference the args)
        for (XMLElement childElement : context.getNestedElements(element, "arg")) {
            UtArguments arg = new UtArguments(childElement ,this, context);
            _arguments.add(arg);
            argIdToArgsMap.put(arg.getArgId(), arg);
        }
        //Import the impls
        for (XMLElement childElement : context.getNestedElements(element, "test_impl")) {
            UtTestImpl impl = new UtTestImpl(childElement, this, argIdToArgsMap, context);
            _impls.add(impl);
        }

    }

    public void export(ExportContext context) {
        // Related objects are exported before the test element itself.
        exportRelated(context);
        XMLElement exportedElement = context.createExportedElement("test");
        exportedElement.setAttribute("id", _utId);
        exportedElement.setAttribute("name", _testName);
        exportedElement.setAttribute("obj_name", _objName);
        exportedElement.setAttribute("obj_owner", _objOwner);
        exportedElement.setAttribute("obj_type", _objType);
        exportedElement.setAttribute("obj_call", _objCall);
        exportedElement.setAttribute("src_conn_name", _sourceConName);
        exportedElement.setAttribute("coverage", Boolean.toString(_coverage));

        for (UtArguments arg : _arguments) {
            arg.exportFields(exportedElement, context);
        }

        for (UtStartup startup : _startups) {
            startup.exportFields(exportedElement, context);
        }
        for (UtTeardown teardown : _teardowns) {
            teardown.exportFields(exportedElement, context);
        }

        for (UtTestImpl imp : _impls) {
            imp.exportFields(exportedElement, context);
        }
    }

    /**
     * Export only related object directly to context.
     */
    private void exportRelated(ExportContext context) {
        for (UtStartup startup : _startups) {
            startup.exportRelated(context);
        }
        for (UtTeardown teardown : _teardowns) {
            teardown.exportRelated(context);
        }

        for (UtTestImpl imp : _impls) {
            imp.exportRelated(context);
        }
    }

    /**
     * Accessor to utID
     *
     * @return	utID of the current test instance.
     */
    public String getId() { return _utId; }
    /**
     * Accessor to test name
     *
     * @return	test name of the current test instance.
     */
    public String getTestName() { return _testName; }
    /**
     * Accessor to set test Name
     *
     * @param testName	new value to which the test name should be set
     */
    public void setTestName(String testName) {
        _testName = testName;
        dirty = true;
    }
    /**
     * Accessor to object name
     *
     * @return	object name of the current test instance.
     */
    public String getObjectName() { return _objName; }
    /**
     * Accessor to object name
     *
     * @param objName	new value to which the object name should be set
     */
    public void setObjectName(String objName) {
        _objName = objName;
        dirty = true;
    }
    /**
     * Accessor to object owner
     *
     * @return	object owner of the current test instance.
     */
    public String getObjectOwner() { return _objOwner; }
    /**
     * Accessor to object owner
     *
     * @param objOwner	new value to which the object owner should be set
     */
    public void setObjectOwner(String objOwner) {
        _objOwner = objOwner;
        dirty = true;
    }
    /**
     * Accessor to object type
     *
     * @return	object type of the current test instance.
     */
    public String getObjectType() { return _objType; }
    /**
     * Accessor to object type
     *
     * @param objType	new value to which the object type should be set
     */
    public void setObjectType(String objType) {
        _objType = objType;
        dirty = true;
    }
    /**
     * Accessor to object call
     *
     * @return	object call of the current test instance.
     */
    public String getObjectCall() { return _objCall; }
    /**
     * Accessor to object call
     *
     * @param objCall	new value to which the object call should be set
     */
    public void setObjectCall(String objCall) {
        _objCall = objCall;
        dirty = true;
    }
    /**
     * Accessor to coverage
     *
     * @return	code coverage of the current test instance.
     */
    public boolean getCoverage() { return _coverage; }
    /**
     * Accessor to coverage
     *
     * @param coverage	new code coverage to which the object coverage should be set
     */
    public void setCoverage(boolean coverage) {
        // Unlike the other setters, this does not mark the test dirty, so on its own the change is
        // saved only by a forced save.
        _coverage = coverage;
    }

    /**
     * Mutator to set the startup code hooks, for this test instance.
     * @param startupCodeHooks set of code hooks to set to.
     */
    public void setStartupCodeHooks(List<IStartup> startupCodeHooks) {
        List<UtStartup> newStartupList = new ArrayList<UtStartup>();
        Map<String, UtStartup> idToStartupMap = new HashMap<String, UtStartup>();
        for (UtStartup startup : _startups) {
            idToStartupMap.put(startup.getStartupId(), startup);
        }
        if (startupCodeHooks != null ) {
            for (IStartup startupCodeHook : startupCodeHooks) {
                // Hooks with no XML are dropped. Hooks whose owner id matches an existing startup
                // reuse it; others get a new startup. The resulting order follows the hook list.
                if (null != startupCodeHook.getXml()) {
                    UtStartup startup = idToStartupMap.get(startupCodeHook.getOwnerId());
                    if(startup == null) {
                        startup = new UtStartup(this, null, null, -1, null, null, true);
                    }
                    startup.setStartupCodeHook(startupCodeHook);
                    newStartupList.add(startup);
                }
            }
        }
        // Startups left out of the list are deleted from the repository on the next save, through
        // _savedStartupIdSet.
        _startups = newStartupList;
    }

    /**
     * This mirrors setStartupCodeHooks: hooks without XML are dropped, teardowns are reused by
     * owner id, and unlisted ones are deleted on the next save.
     */
    public void setTeardownCodeHooks(List<ITeardown> teardownCodeHooks) {
    	List<UtTeardown> newTeardownList = new ArrayList<UtTeardown>();
    	Map<String, UtTeardown> idToTeardownMap = new HashMap<String, UtTeardown>();
    	for (UtTeardown teardown : _teardowns) {
    		idToTeardownMap.put(teardown.getTeardownId(), teardown);
    	}
    	if (teardownCodeHooks != null ) {
    		for (ITeardown teardownCodeHook : teardownCodeHooks) {
    			if (null != teardownCodeHook.getXml()) {
    				UtTeardown teardown = idToTeardownMap.get(teardownCodeHook.getOwnerId());
    				if (teardown == null) {
    					teardown = new UtTeardown(this, null, null, -1, null, null, true);
    				}
    				teardown.setTeardownCodeHook(teardownCodeHook);
    				newTeardownList.add(teardown);
    			}
    		}
    	}
    	_teardowns = newTeardownList;
    }

    /**
     * Accessor to the list of startups for this test instance.
     * @return returns the list of startups
     */
    public List<UtStartup> getStartups() { return _startups; }
    /**
     * Accessor to the list of startup code hooks for this test instance.
     * @return returs the list of startup hooks
     */
    public List<IStartup> getStartupCodeHooks() {
        List<IStartup> startupCodeHookList = new ArrayList<IStartup>();
        for (UtStartup startup : _startups) {
            IStartup startupCodeHook = startup.getStartupCodeHook();
            if (startupCodeHook != null) {
                startupCodeHookList.add(startupCodeHook);
            }
        }
        return startupCodeHookList;
    }

    /**
     * Accessor to the list of teardowns for this test instance.
     * @return returns the list of teardowns
     */
    public List<UtTeardown> getTeardowns() { return _teardowns; }
    /**
     * Accessor to the list of teardown code hooks for this test instance.
     * @return returs the list of teardown hooks
     */
    public List<ITeardown> getTeardownCodeHooks() {
        List<ITeardown> teardownCodeHookList = new ArrayList<ITeardown>();
        for (UtTeardown teardown : _teardowns) {
            ITeardown teardownCodeHook = teardown.getTeardownCodeHook();
            if (teardownCodeHook != null) {
                teardownCodeHookList.add(teardownCodeHook);
            }
        }
        return teardownCodeHookList;
    }

    /**
     * Accessor to object overload no.
     *
     * @return	object overload of the current test instance.
     */
    public String getOverload() { return _objOverload; }
    /**
     * Accessor to source connection name
     *
     * @return	source connection name of the current test instance.
     */
    public String getSourceConName() { return _sourceConName; }
    /**
     * Accessor to set the source connection name.
     *
     * @param sourceConName
     */
    public void setSourceConName(String sourceConName) {
        _sourceConName = sourceConName;
        dirty = true;
    }
    /**
     * populate the internal arguments list from the metadata of the object in the source connection.
     */
    private void createArguments() {
        ResultSet rs = null;
        HashMap <String, String> queryParams = new HashMap<String, String>();
        Connection conn = null;
        try {
                // If getting the connection fails, conn stays null and is passed straight to lock.
                conn = Connections.getInstance().getConnection(_sourceConName);
        } catch (DBException e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
        // If the lock is not obtained, the argument list stays empty and no error is raised.
        if (!Connections.getInstance().lock(conn))
            return;
         try {
            DBUtil dbUtil = DBUtil.getInstance(conn);
            dbUtil.setRaiseError(false);
            String query = UtUtils.getQuery("createArguments");
            queryParams.put("OBJECT_OWNER" , _objOwner);
            queryParams.put("OBJECT_NAME"  , _objName);
            queryParams.put("OBJECT_CALL"  , _objCall);
            queryParams.put("OVERLOAD"   , _objOverload);
            rs = dbUtil.executeOracleQuery(query, queryParams);
            if (rs != null) {
                while (rs.next()) {
                    String type = rs.getString("DATA_TYPE");
                    // null arises for empty returns for procedures
                    if (type != null) {
                        UtArguments arg = new UtArguments(
                                null,
                                this,
                                rs.getString("OWNER")   ,
                                rs.getString("OBJECT_NAME"),
                                rs.getString("PACKAGE_NAME") ,
                                getIntegerResult(rs,"OBJECT_ID"),
                                rs.getString("OVERLOAD") ,
                                rs.getString("ARGUMENT_NAME") ,
                                getIntegerResult(rs,"POSITION"),
                                getIntegerResult(rs,"SEQUENCE") ,
                                getIntegerResult(rs,"DATA_LEVEL") ,
                                type,
                                getIntegerResult(rs,"DEFAULT_LENGTH"),
                                rs.getString("IN_OUT")  ,
                                getIntegerResult(rs,"DATA_LENGTH"),
                                getIntegerResult(rs,"DATA_PRECISION"),
                                getIntegerResult(rs,"DATA_SCALE") ,
                                getIntegerResult(rs,"RADIX") ,
                                rs.getString("CHARACTER_SET_NAME"),
                                rs.getString("TYPE_OWNER")   ,
                                rs.getString("TYPE_NAME")   ,
                                rs.getString("TYPE_SUBNAME") ,
                                rs.getString("TYPE_LINK") ,
                                rs.getString("PLS_TYPE") ,
                                getIntegerResult (rs ,"CHAR_LENGTH") ,
                                rs.getString("CHAR_USED")   );
                        _arguments.add(arg);
                    }
                }
            }
        } catch (SQLException e) {
        	// A query error leaves the arguments read so far and returns without reporting it.
        	return;
        } finally {
            DBUtil.closeResultSet(rs);
            Connections.getInstance().unlock(conn);
        }
    }

    private Integer getIntegerResult(ResultSet rs, String key) throws SQLException {
        // getInt returns 0 for SQL NULL, so the value is checked with getObject first to keep NULL
        // as null.
        return rs.getObject(key) != null ?Integer.valueOf(rs.getInt(key)) : null;
    }

    /*
     * Function to calculate implementation name lazily, as based on impl count of the parent test.
     */
    public String getNextImplName() {
        // The number is the current impl count plus one, so names can repeat after an impl is
        // removed.
        int valSet = (_impls == null) ? 1 : _impls.size() + 1 ;
        return UtAddinArb.format("NEW_TEST_IMPL_NAME", valSet);
    }

    /**
    * Creates a test impl from the specified user entries.
    *
    * @param implName					the name specified by the user for this implementation.
    * @param expectedReturn			the value the user expects to get back when running the test.
    * @param expectedReturnError	the expected error (if any) during the test.
    */
    public void createTestImpl(String implName, String expectedReturn, String expectedReturnError) {
        String implImplName = (implName != null) ? implName : getNextImplName();
        UtTestImpl impl = new UtTestImpl(null, _utId, implImplName, true, this, expectedReturn, expectedReturnError, null, null);
        //UtTestImplArgs objects owned by impl
        impl.createParameters(_arguments);
        //UtTestImpl and UtTestImplArgs objects owned by entity
        _impls.add(impl);
        dirty = true;
    }

    /**
     * Creates one implementation for each combination of the lookup values of the callable arguments.
     */
    public void createSeedImpls() {
    	String lookupCategoryAlias = UtConfig.getInstance().getPairElement("LOOKUP_CATEGORY").getName();
    	HashMap<String, String> dataTypeNumMap = UtUtils.getLookupCounts(lookupCategoryAlias);
        ArrayList<UtArguments> parentArguments = getCallableArgumentsSorted();

        // A function's return value sits at position 0. It is not an input, so it is dropped
        // before combinations are built. Only the first such argument is removed.
        if ("FUNCTION".equals(getObjectType())) {
            ArrayList<UtArguments> pArgCopy = new ArrayList<UtArguments>(parentArguments);
            for (UtArguments arg : pArgCopy) {
                if (0 == arg.get_position().intValue()) {
                    parentArguments.remove(arg);
                    break;
                }
            }
        }

        int[] lengthArray = new int[parentArguments.size()];
        String[] dataTypes = new String[parentArguments.size()];
        int i = 0;
        for (UtArguments arg : parentArguments) {
            // number of lookup items of the arg
            int length;
            String datatype = arg.get_data_type();
            String lengthS = dataTypeNumMap.get(datatype);
            if (lengthS != null) {
                length = Integer.valueOf(lengthS);
            } else {
                length = 0;
            }
            lengthArray[i] = length;
            dataTypes[i] = datatype;
            i++;
        }
        // Starts at 1, so a call with no lookups, or with no callable arguments, still gets one
        // implementation.
        int loops = 1;
        // the number of loops is equal to the product of the lengths
        for (int l : lengthArray) {
            if (l > 0) {
                loops *= l;
            }
        }
        // first dimension is loop, second dimension is the value
        DataValue[][] values = new DataValue[loops][parentArguments.size()];
        for (i = 0; i < lengthArray.length; i++) {
            @SuppressWarnings("unchecked")
			Vector<UtLookupItem> lookupItems = UtUtils.getLookupValues(lookupCategoryAlias, dataTypes[i]);
            int sum = lookupItems.size();
            // interval is the number of rows each value repeats before moving to the next. It is
            // the product of the non-zero counts of the later arguments. With counts 3, 0 and 2,
            // the first argument repeats every 2 rows, the second every 2 rows and the third every
            // row.
            int interval = 1;
            for (int j = i + 1; j < lengthArray.length; j++) {
                if (lengthArray[j] > 0) {
                    interval *= lengthArray[j];
                }
            }
            int intSum = 0;
            int intInter = 0;
            for (int j = 0; j < loops; j++) {
                DataValue val;
                // An argument without lookup values has an empty list, so get(0) throws and the
                // cell is left null rather than aborting the seeding.
                try {
                    val = lookupItems.get(intInter).getValue();
                } catch (Exception e) {
                    // not a problem, not every argument will have a lookup
                    // value, would be nice to be able to query the arg name
                    // instead of the DataValue.
                     val = null;
                }
                values[j][i] = val;
                intSum++;
                if (intSum == interval) {
                    intSum = 0;
                    // This wraps back to the first lookup value once the last one has been used,
                    // so the pattern cycles across all the rows.
                    if (intInter == sum - 1) {
                        intInter = 0;
                    } else {
                        intInter++;
                    }
                }
            }
        }

        for (i = 0; i < values.length; i++) {
            // create the test impl
            UtTestImpl impl = new UtTestImpl(null, _utId, getNextImplName(),
                    true, this, null, null, null, null);
            // create the parameters
            impl.createParameters(_arguments);
            // set the value of the parameters
            HashMap<String, UtTestImplArgs> hashVal = impl.getParameters();
            int k = 0;
            for (final UtArguments arg : parentArguments) {
                UtTestImplArgs param = hashVal.get(arg.getArgId());
                // Only parameters whose data type is supported get a seeded value; the rest keep
                // whatever createParameters gave them.
                if (param.getDataType().isSupported()) {
                    param.setInput(values[i][k]);
                }
                k++;
            }
            _impls.add(impl);
        }
        dirty = true;
    }

    public void removeAllImpls() {
        _impls.clear();
    }

    /*
     * Invoked by constructor of an extant entity to obtain values from DB for an existing test object and populate this object's fields.
     */
    private void loadTest() {
        // The data type connection is only set when none is set yet, so an existing setting is
        // kept.
        if (UtAddin.getDataTypeConnectionReference().peekConnectionQualName() == null) {
        	String connectionName = UtUtils.getTestConnectionName(_utId);
        	UtAddin.getDataTypeConnectionReference().setConnectionQualName(connectionName);
        }

        ResultSet rs = null;
        HashMap <String, String> queryParams = new HashMap<String, String>();
        Connection conn = UtAddin.getRepositoryManager().getConnection();
        if (!Connections.getInstance().lock(conn))
            return;
         try {
             DBUtil dbUtil = DBUtil.getInstance(conn);
             dbUtil.setRaiseError(false);
             String query = UtUtils.getQuery("test");
             queryParams.put("ID" , _utId);
             rs = dbUtil.executeOracleQuery(query, queryParams);
             if (rs != null) {
                 // Any rows after the first overwrite the earlier values, so the last row wins.
                 while (rs.next()) {
                     _testName = rs.getString("NAME");
                     _objName = rs.getString("OBJECT_NAME");
                     _objOwner = rs.getString("OBJECT_OWNER");
                     _objType = rs.getString("OBJECT_TYPE");
                     _objCall = rs.getString("OBJECT_CALL");
                     _sourceConName = rs.getString("CONNECTION_NAME");
                     _coverage = rs.getBoolean("COVERAGE");
                 }
             }
         } catch (SQLException e) {
             //Logged with its stack trace, as in the other load methods.
             Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
         } finally {
             DBUtil.closeResultSet(rs);
             Connections.getInstance().unlock(conn);
         }
    }
    private void loadStartups() {
        ResultSet rs = null;
        HashMap <String, String> queryParams = new HashMap<String, String>();
        Connection conn = UtAddin.getRepositoryManager().getConnection();
        if (!Connections.getInstance().lock(conn))
            return;
         try {
             DBUtil dbUtil = DBUtil.getInstance(conn);
             dbUtil.setRaiseError(true);
             String query = UtUtils.getQuery("loadStartups");
             queryParams.put("UT_ID" , _utId);
             rs = dbUtil.executeOracleQuery(query, queryParams);
             if (rs != null) {
                 while (rs.next()) {
                     String startupId = rs.getString("STARTUP_ID");
                     int indexNo = rs.getInt("INDEX_NO");
                     String startupStr = null;
                     UtLibraryRef libRef = null;
                     String libRefId = rs.getString("LIB_STARTUP_ID");
                     if (libRefId != null) {
                         libRef  = new UtLibraryRef(libRefId, rs.getString("LIB_STARTUP_NAME"));
                         startupStr = rs.getString("LIB_STARTUP");
                     } else {
                         startupStr = rs.getString("STARTUP");
                     }
                     // Blank startup code is not loaded. Its id is therefore not in
                     // _savedStartupIdSet either, and save will not delete that row.
                     if (startupStr == null || startupStr.trim().equals("")) {
                    	 continue; //skip empty startups
                     }
                     UtStartup startup = new UtStartup(this, null, startupId, indexNo, libRef, startupStr, false);
                     _startups.add(startup);
                     _savedStartupIdSet.add(startup.getStartupId());
                 }
             }
         } catch (SQLException e) {
             Logger.getLogger(UtUtils.class.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
         } finally {
             DBUtil.closeResultSet(rs);
             Connections.getInstance().unlock(conn);
         }

    }
    private void loadTeardowns() {
        ResultSet rs = null;
        HashMap <String, String> queryParams = new HashMap<String, String>();
        Connection conn = UtAddin.getRepositoryManager().getConnection();
        if (!Connections.getInstance().lock(conn))
            return;
         try {
             DBUtil dbUtil = DBUtil.getInstance(conn);
             dbUtil.setRaiseError(true);
             String query = UtUtils.getQuery("loadTeardowns");
             queryParams.put("UT_ID" , _utId);
             rs = dbUtil.executeOracleQuery(query, queryParams);
             if (rs != null) {
                 while (rs.next()) {
                     String teardownId = rs.getString("TEARDOWN_ID");
                     int indexNo = rs.getInt("INDEX_NO");
                     String teardownStr = null;
                     UtLibraryRef libRef = null;
                     String libRefId = rs.getString("LIB_TEARDOWN_ID");
                     if (libRefId != null) {
                         libRef  = new UtLibraryRef(libRefId, rs.getString("LIB_TEARDOWN_NAME"));
                         teardownStr = rs.getString("LIB_TEARDOWN");
                     } else {
                         teardownStr = rs.getString("TEARDOWN");
                     }
                     if (teardownStr == null || teardownStr.trim().equals("")) {
                    	 continue; // skip empty teardowns
                     }
                     UtTeardown teardown = new UtTeardown(this, null, teardownId, indexNo, libRef, teardownStr, false);
                     _teardowns.add(teardown);
                     _savedTeardownIdSet.add(teardown.getTeardownId());
                 }
             }
         } catch (SQLException e) {
             Logger.getLogger(UtUtils.class.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
         } finally {
             DBUtil.closeResultSet(rs);
             Connections.getInstance().unlock(conn);
         }

    }
    private void loadArguments() {
        ResultSet rs = null;
        HashMap <String, String> queryParams = new HashMap<String, String>();
        Connection conn = UtAddin.getRepositoryManager().getConnection();
        if (!Connections.getInstance().lock(conn))
            return;
         try {
             DBUtil dbUtil = DBUtil.getInstance(conn);
             dbUtil.setRaiseError(false);
             String query = UtUtils.getQuery("loadArguments");
             queryParams.put("ID" , _utId);
             rs = dbUtil.executeOracleQuery(query, queryParams);
             if (rs != null) {
                 while (rs.next()) {
                     UtArguments arg = new UtArguments(
                             rs.getString("ARG_ID") ,
                             this,
                                 rs.getString("OWNER") ,
                                 rs.getString("OBJECT_NAME") ,
                                 rs.getString("PACKAGE_NAME") ,
                                 getIntegerResult(rs ,"OBJECT_ID") ,
                                 rs.getString("OVERLOAD") ,
                                 rs.getString("ARGUMENT_NAME") ,
                                 getIntegerResult(rs ,"POSITION") ,
                                 getIntegerResult(rs ,"SEQUENCE") ,
                                 getIntegerResult(rs ,"DATA_LEVEL") ,
                                 rs.getString("DATA_TYPE") ,
                                 getIntegerResult(rs ,"DEFAULT_LENGTH") ,
                                 rs.getString("IN_OUT") ,
                                 getIntegerResult(rs ,"DATA_LENGTH") ,
                                 getIntegerResult(rs ,"DATA_PRECISION") ,
                                 getIntegerResult(rs ,"DATA_SCALE") ,
                                 getIntegerResult(rs ,"RADIX") ,
                                 rs.getString("CHARACTER_SET_NAME") ,
                                 rs.getString("TYPE_OWNER") ,
                                 rs.getString("TYPE_NAME") ,
                                 rs.getString("TYPE_SUBNAME") ,
                                 rs.getString("TYPE_LINK") ,
                                 rs.getString("PLS_TYPE") ,
                                 getIntegerResult(rs ,"CHAR_LENGTH") ,
                                 rs.getString("CHAR_USED")
                                 );
                         _arguments.add(arg);
                 }

            }
        } catch (SQLException e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        } finally {
            DBUtil.closeResultSet(rs);
            Connections.getInstance().unlock(conn);
        }
        // The overload is taken from the first stored argument, as the test row does not hold it.
        if (_arguments.size() > 0)
            _objOverload = _arguments.get(0).get_overload();
    }

    private void loadImpls() {
        ResultSet rs = null;
        HashMap <String, String> queryParams = new HashMap<String, String>();
        Connection conn = UtAddin.getRepositoryManager().getConnection();
        if (!Connections.getInstance().lock(conn))
            return;
         try {
             DBUtil dbUtil = DBUtil.getInstance(conn);
             dbUtil.setRaiseError(false);
             String query = UtUtils.getQuery("loadImpls");
             queryParams.put("ID" , _utId);
             rs = dbUtil.executeOracleQuery(query, queryParams);
             if (rs != null) {
                 while (rs.next()) {
                     String dynamicQuery = null;
                     UtLibraryRef libRef = null;
                     String libRefId = rs.getString("LIB_DYN_QUERY_ID");
                     if (libRefId != null) {
                         libRef  = new UtLibraryRef(libRefId, rs.getString("LIB_DYN_QUERY_NAME"));
                         dynamicQuery = rs.getString("LIB_DYN_QUERY");
                     } else {
                         dynamicQuery  = rs.getString("DYNAMIC_VALUE_QUERY");
                     }

                     UtTestImpl impl = new UtTestImpl(
                            rs.getString("UTI_ID") ,
                            rs.getString("UT_ID") ,
                            rs.getString("NAME") ,
                            false,
                            this,
                            rs.getString("EXPECTED_RETURN"),
                            rs.getString("EXPECTED_RETURN_ERROR"),
                            dynamicQuery,
                            libRef
                            );


                    // Validations and parameters are loaded per impl while the outer result set is
                    // still open on the same locked connection.
                    impl.loadValidations();
                    impl.loadParameters();

                    _impls.add(impl);
                 }

            }
        } catch (SQLException e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        } finally {
            DBUtil.closeResultSet(rs);
            Connections.getInstance().unlock(conn);
        }
    }

    /**
     * Accessor to the child arguments of an argument
     *
     * @param seq	the sequence number of the parent argument.
     * @return	the arguments one data level below the parent, in sequence order.
     */
    public ArrayList<UtArguments> getChildArgumentsSorted(int seq) {
        ArrayList<UtArguments> children = new ArrayList<UtArguments>();
        ArrayList<UtArguments> seqArgs = getSequenceSortedArguments();
        UtArguments parent = null;
        for(UtArguments arg : seqArgs) {
            if (parent == null) {
                if(arg.get_sequence().intValue() == seq)
                    parent = arg;
            } else {
                if(arg. get_data_level().intValue() < parent.get_data_level().intValue() + 1)
                    break; //out of parent scope this is the end.
                if(arg. get_data_level().intValue() > parent.get_data_level().intValue() + 1)
                    continue;  //not relevant find next
                children.add(arg);
            }
        }
        return children;
    }
    /**
     * Accessor to a list of the data level zero arguments in sequence order.
     *
     * @return	the data level zero arguments.
     */
    public ArrayList<UtArguments> getCallableArgumentsSorted() {
        return getCallableArgumentsSorted(_arguments);
    }
    /**
     * Accessor to a list of the data level zero arguments in sequence order.
     *
     * @return	the data level zero arguments of argsIn.
     */
    public ArrayList<UtArguments> getCallableArgumentsSorted(ArrayList<UtArguments> argsIn) {
        ArrayList<UtArguments> level0Subset = new ArrayList<UtArguments>();
        for(UtArguments arg : argsIn) {
            if (arg.get_data_level().intValue() == 0) {
                level0Subset.add(arg);
            }
        }
        return getSequenceSortedArguments(level0Subset);
    }
    /**
     * Accessor to a list of arguments in sequence order.
     *
     * @return	all arguments.
     */
    public ArrayList<UtArguments> getSequenceSortedArguments() {
        return getSequenceSortedArguments(_arguments);
    }
    /**
     * Accessor to a list of arguments in sequence order.
     *
     * @return	all arguments.
     */
    public ArrayList<UtArguments> getSequenceSortedArguments(ArrayList<UtArguments> argsIn) {
        // The _arguments list is copied before sorting so the stored order is never changed, but
        // any other list passed in is sorted in place and returned as is.
        ArrayList<UtArguments> argsSorted = argsIn == _arguments ? new ArrayList<UtArguments>(argsIn) : argsIn;
        Collections.sort(argsSorted, new argSequenceSorter());
        return argsSorted;
    }

    /**
     * Accessor to implementations as an ArrayList
     *
     * @return	all implementations for the current test.
     */
    public ArrayList<UtTestImpl> getImpls() {
        // This sorts the stored list in place by name, ignoring case, so callers see and keep that
        // order.
        Collections.sort(_impls, new implSorter());
        return _impls;
    }

    /*
     * Accessor to an implementation of this test.
     *
     * @param implName - the name of the implementation to obtain
     * @return	the implementation if found, else null.
     */
    public UtTestImpl getImpl(String implName) {
        for (UtTestImpl impl : getImpls()) {
            // Names are compared exactly, case included, even though the sort ignores case.
            if (impl.getName().equals(implName)) {
                return impl;
            }
        }
        return null;
    }

    public class argSequenceSorter implements Comparator {
         @Override
        public int compare(Object o1, Object o2) {
            // Sequences are subtracted; this assumes they are small enough not to overflow an int.
            return ((UtArguments)o1). get_sequence().intValue() -
                    ((UtArguments)o2). get_sequence().intValue() ;
        }
    }
    public class implSorter implements Comparator {
         @Override
        public int compare(Object o1, Object o2) {
            return ((UtTestImpl)o1).getName().compareToIgnoreCase(
                    ((UtTestImpl)o2).getName());
        }
    }
    /**
     * Saves the test object and all its startups, teardowns and impls to the database
     *
     * @throws ObjectUpdateException
     */
    public void save(boolean appMod) throws ObjectUpdateException {
        HashMap <String, Object> updateParams = new HashMap<String, Object>();
        Connection conn = UtAddin.getRepositoryManager().getConnection();
        if (!Connections.getInstance().lock(conn))
            return;
        Savepoint save = null;
        try {
            // The savepoint lets any failing step undo all writes made in this save. Everything is
            // committed together only at the end.
            save = conn.setSavepoint();
            DBUtil dbUtil = DBUtil.getInstance(conn);
            //input update parameter map;
            String query = UtUtils.getQuery("mergeTest");

            //A forced save stores the test even when it has not changed.
            if (appMod || dirty) {
                updateParams.put("UT_ID"          ,_utId);
                updateParams.put("TEST_NAME"      ,_testName);
                updateParams.put("OBJECT_NAME"    ,_objName);
                updateParams.put("OBJECT_TYPE"    ,_objType);
                updateParams.put("OBJECT_OWNER"   ,_objOwner);
                updateParams.put("OBJECT_CALL"    ,_objCall);
                updateParams.put("CONNECTION_NAME",_sourceConName);
                updateParams.put("COVERAGE"       ,_coverage ? 1 : 0);
                dbUtil.setRaiseError(true);
                // An update count of 0 means the merge stored nothing, which is treated as a
                // failed save.
                if (0 ==  dbUtil.executeUpdate(query, updateParams)) {
                    conn.rollback(save);
                    throw new ObjectUpdateException();
                }
            }
            // Arguments are always inserted, even when the test is not dirty.
            for (UtArguments arg : _arguments) {
                updateParams.clear();
                //re-init for each query
                String argQuery = UtUtils.getQuery("insertArg");
                updateParams.put("ARG_ID"             ,arg.getArgId());
                updateParams.put("UT_ID"              ,arg.get_utid());
                updateParams.put("OWNER"              ,arg.get_owner());
                updateParams.put("OBJECT_NAME"        ,arg.get_object_name());
                updateParams.put("PACKAGE_NAME"       ,arg.get_package_name());
                updateParams.put("OBJECT_ID"          ,arg.get_object_id());
                updateParams.put("OVERLOAD"           ,arg.get_overload());
                updateParams.put("ARGUMENT_NAME"      ,arg.get_argument_name());
                updateParams.put("POSITION"           ,arg.get_position());
                updateParams.put("SEQUENCE"           ,arg.get_sequence());
                updateParams.put("DATA_LEVEL"            ,arg.get_data_level());
                updateParams.put("DATA_TYPE"          ,arg.get_data_type());
                updateParams.put("DEFAULT_LENGTH"     ,arg.get_default_length());
                updateParams.put("IN_OUT"             ,arg.get_in_out());
                updateParams.put("DATA_LENGTH"           ,arg.get_data_length());
                updateParams.put("DATA_PRECISION"     ,arg.get_data_precision());
                updateParams.put("DATA_SCALE"         ,arg.get_data_scale());
                updateParams.put("RADIX"              ,arg.get_radix());
                updateParams.put("CHARACTER_SET_NAME" ,arg.get_character_set_name());
                updateParams.put("TYPE_OWNER"         ,arg.get_type_owner());
                updateParams.put("TYPE_NAME"          ,arg.get_type_name());
                updateParams.put("TYPE_SUBNAME"       ,arg.get_type_subname());
                updateParams.put("TYPE_LINK"          ,arg.get_type_link());
                updateParams.put("PLS_TYPE"           ,arg.get_pls_type());
                updateParams.put("CHAR_LENGTH"        ,arg.get_char_length());
                updateParams.put("CHAR_USED"          ,arg.get_char_used());
                dbUtil.setRaiseError(true);
                if (0 ==  dbUtil.executeUpdate(argQuery, updateParams)) {
                    conn.rollback(save);
                    throw new ObjectUpdateException();
                }

            }
            try {
                //save startups, using _savedStartupIdSet to track which startups have been deleted in the user interface.
                HashSet<String> newOwnIdSet = new HashSet<String>(); //add own id's to this as we save.
                for (int i = 0, n = _startups.size(); i < n; i++) {
                	UtStartup startup = _startups.get(i);
                	newOwnIdSet.add(startup.getStartupId());
                	// The list position is passed as the index, so the saved order follows
                	// _startups.
                	startup.save(i, appMod);
                }
                //delete any startups in _savedStartupIdSet not in newOwnIdSet.
                for (String id : _savedStartupIdSet) {
                    if (! newOwnIdSet.contains(id)) {
                        //This id has been deleted by user.Must delete from DB.
                        DBUtil startupDBUtil = DBUtil.getInstance(conn);
                        String deleteStartupQuery = UtUtils.getQuery("deleteStartup");
                        // updateParams still holds the last argument's entries; ID is only added
                        // on top of them.
                        updateParams.put("ID", id);
                        startupDBUtil.setRaiseError(true);
                        if (0 ==  startupDBUtil.executeUpdate(deleteStartupQuery, updateParams)) {
                           // A delete that matches no row fails the save; the catch below rolls
                           // back to the savepoint.
                           throw new ObjectUpdateException();
                        }
                    }
                }
                //Save-new stored ids
                _savedStartupIdSet = new HashSet<String>(_startups.size());
                for (int i = 0, n = _startups.size(); i < n; i++) {
                	UtStartup startup = _startups.get(i);
                    _savedStartupIdSet.add(startup.getStartupId());
                }

            } catch (ObjectUpdateException e) {
                conn.rollback(save);
                throw e;
            }
            try {
                //save teardowns, then delete any teardowns in _savedTeardownIdSet not in newTdsetId.

                HashSet<String> newTdsetId = new HashSet<String>(); //add own id's to this as we save.
                for (int i = 0, n = _teardowns.size(); i < n; i++) {
                	UtTeardown teardown = _teardowns.get(i);
                	newTdsetId.add(teardown.getTeardownId());
                	teardown.save(i, appMod);
                }
                for (String id : _savedTeardownIdSet) {
                	if (! newTdsetId.contains(id)) {
                		//This id has been deleted by user.Must delete from DB.
                		DBUtil tdDBUtil = DBUtil.getInstance(conn);
                		String deletetdQuery = UtUtils.getQuery("deleteTeardown");
                		updateParams.put("ID", id);
                		tdDBUtil.setRaiseError(true);
                		if (0 ==  tdDBUtil.executeUpdate(deletetdQuery, updateParams)) {
                			throw new ObjectUpdateException();
                		}
                	}
                }
                //Save-new stored ids
                _savedTeardownIdSet = new HashSet<String>(_teardowns.size());
                for (int i = 0, n = _teardowns.size(); i < n; i++) {
                	UtTeardown teardown = _teardowns.get(i);
                	_savedTeardownIdSet.add(teardown.getTeardownId());
                }

            } catch (ObjectUpdateException e) {
                conn.rollback(save);
                throw e;
            }
            try {
                for (UtTestImpl impl : _impls) {
                    impl.save(appMod);
                }
            } catch (ObjectUpdateException e) {
                conn.rollback(save);
                throw e;
            }
            // The dirty flag is cleared only after the commit succeeds.
            conn.commit();
            dirty = false;
         } catch (SQLException e) {
            ExceptionHandler.handleException(e);
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            if (save != null) {
                try {
                    conn.rollback(save);
                } catch (SQLException e1) {
                    Logger.getLogger(getClass().getName()).log(Level.WARNING, e1.getStackTrace()[0].toString(), e1);
                }
            }
            throw new ObjectUpdateException(e);
        } finally {
            Connections.getInstance().unlock(conn);
        }
    }

    public String getTestCall() {
        UtArguments returnArg = null;
        StringBuilder callStr = new StringBuilder();
        callStr.append(_objType + " " + _objOwner + "."+ _objName);

        // An object without callable arguments is shown by type, owner and name only, without the
        // call or parentheses.
        if (getCallableArgumentsSorted().size() > 0) {
            if (_objCall != null && !_objCall.equals(""))
                callStr.append("." + _objCall);
            callStr.append("(");

            for (UtArguments arg : getCallableArgumentsSorted()) {
                //parameter string representation is the name in in/out, e.g. p_input IN VARCHAR,
            	if (arg.get_data_level().intValue() == 0 && arg.get_position().intValue() == 0) {
                    //arg returned by a function
                    returnArg = arg;
                } else {
                    //a call argument
                    callStr.append(arg.get_argument_name() + " " + formattedInOut(arg.get_in_out()) + " " + arg.getDataTypeString() + ",");
                }

            }
            // This removes the trailing comma. A function with only a return value leaves "()"
            // followed by RETURNS.
            if (callStr.lastIndexOf(",") > 0) { //clause can be () too
                callStr.replace(callStr.lastIndexOf(","), callStr.lastIndexOf(",") + 1, "");
            }
            callStr.append(") ");
            if (returnArg != null)
               callStr.append( "RETURNS " + returnArg.getDataTypeString());
        }
        return callStr.toString();
    }
    private String formattedInOut(String in_out) {
        // "IN/OUT" is shown as "IN OUT"; other values and null pass through unchanged.
        return in_out != null && in_out.equals("IN/OUT") ? "IN OUT" : in_out;
    }

    public UtArguments getArgument(String argId) {
        for (UtArguments arg : _arguments) {
            if (arg.getArgId().equals(argId)) {
                return arg;
            }
        }
        return null;
    }


    /*
     * Factory method for upgrade controller. Upgrade controller contains the logic to handle steps and user choices in the forcePrompt and upgrade popup windows
     * that are displayed when the user selects the 'refresh' context menu option on a test node.
     *
     * @param objName	The name of the tested object, used to fetch current DB objects and arguments.
     * @param objCall	The call name below the package, if any.
     * @param objType	The type of the tested object.
     * @param objOwner	The owner of the object specified in objName.
     * @param objOverload an id which identifies one of a set of overloaded items in a procedure or function
     * @param sourceConName  The name of the source connection.
     * @param matchByName	indicates whether arguments are initially matched by name (true) or position (false)
     */
    public UpgradeController createUpgradeController(String objName, String objCall, String objType, String objOwner, String objOverload, String sourceConName, boolean matchByName) {
        return new UpgradeControllerImpl(objName, objCall, objType, objOwner, objOverload, sourceConName, matchByName);
    }
}
