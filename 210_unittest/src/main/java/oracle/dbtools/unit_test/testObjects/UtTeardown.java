package oracle.dbtools.unit_test.testObjects;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.unit_test.UtAddin;
import oracle.dbtools.unit_test.impexp.ExportContext;
import oracle.dbtools.unit_test.impexp.ImportContext;
import oracle.dbtools.unit_test.impexp.LoggerLevel;
import oracle.dbtools.unit_test.teardown.ITeardown;
import oracle.dbtools.unit_test.teardown.NullTeardown;
import oracle.dbtools.unit_test.utils.UtUtils;
import oracle.xml.parser.v2.XMLElement;

/**
 * A teardown of a test or a suite as the repository keeps it: its place in the owner's list, its own
 * code hook XML or a subscription to a library teardown, and the code hook made from them.
 */
public class UtTeardown {
    private final UtTest _test;
    private final UtSuite _suite;
    private final String _id;
    private int _indexNo;
    private UtLibraryRef _libRef;
    private String _xml;
    private boolean _dirty;
    private ITeardown _hook;

    /**
     * A null id gives the teardown a new one; the XML is the code hook's (a library teardown's when
     * subscribed).
     */
    public UtTeardown(UtTest test, UtSuite suite, String id, int indexNo, UtLibraryRef libRef, String xml, boolean dirty) {
        _test = test;
        _suite = suite;
        _id = id != null ? id : UUID.randomUUID().toString();
        _indexNo = indexNo;
        _libRef = libRef;
        _xml = xml;
        _dirty = dirty;
    }

    /** Reads an exported "teardown" element back (see exportFields). */
    UtTeardown(XMLElement element, UtTest test, UtSuite suite, ImportContext context) {
        _test = test;
        _suite = suite;
        _dirty = true;
        if (element == null) {
            context.log(LoggerLevel.SEVERE, "unexpected null value");
            _id = UUID.randomUUID().toString();
            return;
        }
        String id = element.getAttribute("id");
        _id = id != null && id.length() > 0 ? id : UUID.randomUUID().toString();
        String index = element.getAttribute("index");
        _indexNo = index != null && index.length() > 0 ? Integer.parseInt(index) : -1;
        String libName = element.getAttribute("lib_name");
        if (libName != null && libName.length() > 0) {
            String libId = element.getAttribute("lib_id");
            _libRef = new UtLibraryRef(libId != null && libId.length() > 0 ? libId : null, libName);
        }
        _xml = element.getTextContent();
    }

    public String getTeardownId() {
        return _id;
    }

    public int getIndexNo() {
        return _indexNo;
    }

    public UtLibraryRef getLibraryRef() {
        return _libRef;
    }

    /** The code hook, made from the saved XML on first use; an unknown class gives a NullTeardown. */
    public ITeardown getTeardownCodeHook() {
        if (_hook == null && _xml != null) {
            String className = UtUtils.getXmlValue(_xml, "teardown", "class");
            ITeardown hook;
            try {
                hook = (ITeardown) Class.forName(className).getDeclaredConstructor().newInstance();
                hook.loadFromXml(_xml);
            } catch (Exception e) {
                Logger.getLogger(getClass().getName()).log(Level.WARNING, UtUtils.logString(e), e);
                hook = new NullTeardown();
                hook.loadFromXml(_xml);
            }
            hook.setOwnerId(_id);
            hook.setLibraryRef(_libRef);
            _hook = hook;
        }
        return _hook;
    }

    public void setTeardownCodeHook(ITeardown hook) {
        _hook = hook;
        hook.setOwnerId(_id);
        _libRef = hook.getLibraryRef();
        _xml = hook.getXml();
        _dirty = true;
    }

    /**
     * Writes the teardown at the given place in its owner's list; nothing when it is unchanged and
     * not forced.
     */
    public void save(int indexNo, boolean force) throws ObjectUpdateException {
        if (_hook != null) {
            _libRef = _hook.getLibraryRef();
            _xml = _hook.getXml();
        }
        if (!force && !_dirty && indexNo == _indexNo) {
            return;
        }
        Connection conn = UtAddin.getRepositoryManager().getConnection();
        if (!Connections.getInstance().lock(conn)) {
            return;
        }
        try {
            DBUtil dbUtil = DBUtil.getInstance(conn);
            dbUtil.setRaiseError(true);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("TEARDOWN_ID", _id);
            params.put("UT_ID", _test != null ? _test.getId() : null);
            params.put("UT_SID", _suite != null ? _suite.getSid() : null);
            params.put("INDEX_NO", indexNo);
            params.put("LIB_TEARDOWN_ID", _libRef != null ? _libRef.getLibId() : null);
            params.put("TEARDOWN", _libRef != null ? null : UtUtils.asClob(conn, _xml));
            if (0 == dbUtil.executeUpdate(UtUtils.getQuery("mergeTeardown"), params)) {
                throw new ObjectUpdateException();
            }
            _indexNo = indexNo;
            _dirty = false;
        } catch (ObjectUpdateException e) {
            throw e;
        } catch (Exception e) {
            throw new ObjectUpdateException(e);
        } finally {
            Connections.getInstance().unlock(conn);
        }
    }

    /** Writes a "teardown" element under the owner's: the library entry it subscribes to, or its XML. */
    public void exportFields(XMLElement parent, ExportContext context) {
        XMLElement element = context.createExportedElement(parent, "teardown");
        element.setAttribute("id", _id);
        element.setAttribute("index", Integer.toString(_indexNo));
        if (_libRef != null) {
            if (_libRef.getLibId() != null) {
                element.setAttribute("lib_id", _libRef.getLibId());
            }
            element.setAttribute("lib_name", _libRef.getName());
        }
        String xml = _hook != null ? _hook.getXml() : _xml;
        if (xml != null) {
            context.addCDATASection(element, xml);
        }
    }

    /** Exports the library teardown it subscribes to. */
    public void exportRelated(ExportContext context) {
        if (_libRef != null && _libRef.getLibId() != null) {
            context.exportRelatedLibTeardown(_libRef.getLibId());
        }
    }
}
