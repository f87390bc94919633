package oracle.dbtools.unit_test.testObjects;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.unit_test.UtAddin;
import oracle.dbtools.unit_test.codehook.ICodeHook;
import oracle.dbtools.unit_test.editor.DynamicValueQuery;
import oracle.dbtools.unit_test.impexp.ExportContext;
import oracle.dbtools.unit_test.impexp.ImportContext;
import oracle.dbtools.unit_test.impexp.ImportManager;
import oracle.dbtools.unit_test.impexp.LoggerLevel;
import oracle.dbtools.unit_test.process_validation.ValidationRegistry;
import oracle.dbtools.unit_test.startup.IStartup;
import oracle.dbtools.unit_test.startup.StartupRegistry;
import oracle.dbtools.unit_test.teardown.ITeardown;
import oracle.dbtools.unit_test.teardown.TearDownRegistry;
import oracle.dbtools.unit_test.utils.UtUtils;
import oracle.xml.parser.v2.XMLElement;

/**
 * An entry of the library: a startup, teardown, validation or dynamic value query kept under a
 * name, with the class of its code hook and the hook's XML, that tests subscribe to.
 */
public class UtLibraryItem {
    /** The kinds of entry, with the repository queries that load and write each. */
    public enum Kind {
        STARTUP("loadLibStartup", "mergeLibStartup"),
        TEARDOWN("loadLibTeardown", "mergeLibTeardown"),
        VALIDATION("loadLibValidation", "mergeLibValidation"),
        DYNAMIC_VALUE_QUERY("loadLibDynQuery", "mergeLibDynQuery");

        private final String _loadQuery;
        private final String _mergeQuery;

        Kind(String loadQuery, String mergeQuery) {
            _loadQuery = loadQuery;
            _mergeQuery = mergeQuery;
        }

        /** The kind of entry a code hook of the named class makes. */
        static Kind of(String className) {
            try {
                Class<?> clazz = Class.forName(className);
                if (IStartup.class.isAssignableFrom(clazz)) {
                    return STARTUP;
                } else if (ITeardown.class.isAssignableFrom(clazz)) {
                    return TEARDOWN;
                } else if (DynamicValueQuery.class.isAssignableFrom(clazz)) {
                    return DYNAMIC_VALUE_QUERY;
                }
            } catch (ClassNotFoundException e) {
                Logger.getLogger(UtLibraryItem.class.getName()).log(Level.WARNING, e.getMessage(), e);
            }
            return VALIDATION;
        }
    }

    private Kind _kind;
    private UtLibraryRef _ref;
    private String _implClass;
    private String _xml;

    /** The entry of the given kind and id, read from the repository. */
    public UtLibraryItem(Kind kind, String libId) {
        _kind = kind;
        load(libId);
    }

    /** The entry of the given id, of the kind a hook of the named class makes. */
    public UtLibraryItem(String implClass, String libId) {
        this(Kind.of(implClass), libId);
    }

    /** A new entry (or new content for an entry), not yet saved; a null id gives it a new one. */
    public UtLibraryItem(UtLibraryRef ref, String implClass, String xml) {
        _kind = Kind.of(implClass);
        _ref = ref;
        _implClass = implClass;
        _xml = xml;
    }

    /** Reads an exported "lib_item" element back (see export). */
    public UtLibraryItem(ImportContext context) {
        XMLElement element = context.getImportedElement();
        if (element == null) {
            context.log(LoggerLevel.SEVERE, "unexpected null value");
            return;
        }
        _kind = Kind.valueOf(element.getAttribute("kind"));
        String id = element.getAttribute("id");
        _ref = new UtLibraryRef(id != null && id.length() > 0 ? id : null, element.getAttribute("name"));
        _implClass = element.getAttribute("class");
        _xml = element.getTextContent();
        if (context.conflictOption() == ImportManager.ConflictOption.SKIP && (new UtLibraryItem(_kind, _ref.getLibId())._implClass != null
                || UtUtils.existingLibItemID(String.valueOf(_ref.getLibId()), createCodeHook(), _ref.getName()) != null)) {
            context.objectSkipped(); // an entry of its id or name is kept, as a test or suite is
        }
    }

    private void load(String libId) {
        Connection conn = UtAddin.getRepositoryManager().getConnection();
        if (!Connections.getInstance().lock(conn)) {
            return;
        }
        ResultSet rs = null;
        try {
            DBUtil dbUtil = DBUtil.getInstance(conn);
            dbUtil.setRaiseError(false);
            Map<String, String> binds = new HashMap<String, String>();
            binds.put("ID", libId);
            rs = dbUtil.executeOracleQuery(UtUtils.getQuery(_kind._loadQuery), binds);
            if (rs != null && rs.next()) {
                _ref = new UtLibraryRef(libId, rs.getString("NAME"));
                _implClass = rs.getString("CLASS");
                _xml = rs.getString("XML");
            }
        } catch (SQLException e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, UtUtils.logString(e), e);
        } finally {
            DBUtil.closeResultSet(rs);
            Connections.getInstance().unlock(conn);
        }
    }

    public Kind getKind() {
        return _kind;
    }

    public UtLibraryRef getRef() {
        return _ref;
    }

    public String getImplClass() {
        return _implClass;
    }

    public String getXml() {
        return _xml;
    }

    /** The label the entry's kind of hook is listed under in its registry. */
    public String getImplKey() {
        switch (_kind) {
            case STARTUP:
                return StartupRegistry.getKeyFor(_implClass);
            case TEARDOWN:
                return TearDownRegistry.getKeyFor(_implClass);
            case VALIDATION:
                return ValidationRegistry.getKeyFor(_implClass);
            default:
                return null;
        }
    }

    /** A code hook of the entry's class holding its XML, subscribed to the entry. */
    public ICodeHook createCodeHook() {
        try {
            ICodeHook hook = (ICodeHook) Class.forName(_implClass).getDeclaredConstructor().newInstance();
            hook.loadFromXml(_xml);
            hook.setLibraryRef(_ref);
            return hook;
        } catch (Exception e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, UtUtils.logString(e), e);
            return null;
        }
    }

    /**
     * Writes the entry; false (and nothing written) when another entry of its kind has its name.
     */
    public boolean save() throws ObjectUpdateException {
        ICodeHook hook = createCodeHook();
        String id = _ref.getLibId() != null ? _ref.getLibId() : UUID.randomUUID().toString();
        String existing = UtUtils.existingLibItemID(id, hook, _ref.getName());
        if (existing != null && !existing.equals(id)) {
            return false;
        }
        Connection conn = UtAddin.getRepositoryManager().getConnection();
        if (!Connections.getInstance().lock(conn)) {
            return false;
        }
        try {
            DBUtil dbUtil = DBUtil.getInstance(conn);
            dbUtil.setRaiseError(true);
            Map<String, Object> binds = new HashMap<String, Object>();
            binds.put("LIB_ID", id);
            binds.put("NAME", _ref.getName());
            binds.put("CLASS", _implClass);
            binds.put("XML", UtUtils.asClob(conn, _xml));
            if (0 == dbUtil.executeUpdate(UtUtils.getQuery(_kind._mergeQuery), binds)) {
                throw new ObjectUpdateException();
            }
            conn.commit();
            _ref.setLibId(id); // the caller's reference (the hook editor's Publish subscribes by it) names the entry saved
            return true;
        } catch (ObjectUpdateException e) {
            throw e;
        } catch (Exception e) {
            throw new ObjectUpdateException(e);
        } finally {
            Connections.getInstance().unlock(conn);
        }
    }

    /** Writes the entry as a "lib_item" element: kind, id, name and class, and the XML. */
    public void export(ExportContext context) {
        XMLElement element = context.createExportedElement("lib_item");
        element.setAttribute("kind", _kind.name());
        if (_ref.getLibId() != null) {
            element.setAttribute("id", _ref.getLibId());
        }
        element.setAttribute("name", _ref.getName());
        element.setAttribute("class", _implClass);
        if (_xml != null) {
            context.addCDATASection(element, _xml);
        }
    }
}
