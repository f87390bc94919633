/*
 * Holds one validation of a test implementation and moves it between three forms: a repository row
 * (written by save), an exported XML element (written by exportFields and read back by the import
 * constructor), and a live IValidation hook built from the stored XML on first use. The validation
 * is either its own code hook XML or a subscription to a library validation through _libRef. Once
 * a hook exists, it is the source of the XML and the library reference: save and exportFields read
 * both from it before writing. The _dirty flag and the stored index decide whether save reaches
 * the database at all.
 */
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
import oracle.dbtools.unit_test.process_validation.IValidation;
import oracle.dbtools.unit_test.utils.UtUtils;
import oracle.xml.parser.v2.XMLElement;

/**
 * A validation of a test implementation as the repository keeps it: its place in the
 * implementation's list, whether it is applied, its own code hook XML or a subscription to a
 * library validation, and the code hook made from them.
 */
public class UtValidation {
    private final UtTestImpl _impl;
    private final String _id;
    private int _indexNo;
    private UtLibraryRef _libRef;
    private String _xml;
    private boolean _apply;
    /**
     * Set by setValidationCodeHook and by import, and cleared only by a successful save, so an
     * unchanged validation saved at its current index skips the database.
     */
    private boolean _dirty;
    private IValidation _hook;

    /** A null id gives the validation a new one. */
    public UtValidation(UtTestImpl impl, String id, int indexNo, UtLibraryRef libRef, String xml, boolean apply, boolean dirty) {
        _impl = impl;
        // Unlike the import constructor, an empty id is kept as given; only null gets a fresh
        // UUID.
        _id = id != null ? id : UUID.randomUUID().toString();
        _indexNo = indexNo;
        _libRef = libRef;
        _xml = xml;
        _apply = apply;
        _dirty = dirty;
    }

    /** Reads an exported "validation" element back (see exportFields). */
    UtValidation(XMLElement element, UtTestImpl impl, ImportContext context) {
        _impl = impl;
        // Imported validations start dirty so their first save writes them, and start applied
        // unless the element says otherwise.
        _dirty = true;
        _apply = true;
        // A null element is logged and leaves an applied, dirty validation with a fresh id, index
        // 0 (the int default), and no XML or library reference.
        if (element == null) {
            context.log(LoggerLevel.SEVERE, "unexpected null value");
            _id = UUID.randomUUID().toString();
            return;
        }
        String id = element.getAttribute("id");
        _id = id != null && id.length() > 0 ? id : UUID.randomUUID().toString();
        String index = element.getAttribute("index");
        // -1 marks an element with no index. A non-numeric index throws NumberFormatException out
        // of the constructor.
        _indexNo = index != null && index.length() > 0 ? Integer.parseInt(index) : -1;
        String apply = element.getAttribute("apply");
        // Only a value other than "true" (case ignored) turns apply off, so "TRUE" gives true,
        // "no" gives false, and a missing or empty value gives true.
        _apply = apply == null || apply.length() == 0 || Boolean.parseBoolean(apply);
        String libName = element.getAttribute("lib_name");
        // A library reference is made only when lib_name is present. Without lib_id it has a null
        // id, which save writes as a null LIB_VALIDATION_ID and exportRelated skips.
        if (libName != null && libName.length() > 0) {
            String libId = element.getAttribute("lib_id");
            _libRef = new UtLibraryRef(libId != null && libId.length() > 0 ? libId : null, libName);
        }
        _xml = element.getTextContent();
    }

    public String getValidationId() {
        return _id;
    }

    public int getIndexNo() {
        return _indexNo;
    }

    public boolean getApplyValidation() {
        return _apply;
    }

    /** The code hook, made from the saved XML on first use; null when its class cannot be made. */
    public IValidation getValidationCodeHook() {
        // After one success the cached hook is returned. After a failure _hook stays null, so each
        // later call tries again. With no XML, null is returned.
        if (_hook == null && _xml != null) {
            // The class attribute of the XML's validation element names the implementation, which
            // is made through its no-argument constructor.
            String className = UtUtils.getXmlValue(_xml, "validation", "class");
            try {
                IValidation hook = (IValidation) Class.forName(className).getDeclaredConstructor().newInstance();
                hook.loadFromXml(_xml);
                hook.setOwnerId(_id);
                hook.setLibraryRef(_libRef);
                // Cached only after every setup call has succeeded, so a failure part way through
                // leaves no half-made hook behind.
                _hook = hook;
            } catch (Exception e) {
                // An unknown class, a class that is not an IValidation, or an exception from
                // loadFromXml all end here, and null is returned.
                Logger.getLogger(getClass().getName()).log(Level.WARNING, UtUtils.logString(e), e);
            }
        }
        return _hook;
    }

    public void setValidationCodeHook(IValidation hook) {
        _hook = hook;
        hook.setOwnerId(_id);
        // The hook's library reference and XML become the validation's own, so a hook carrying a
        // library reference turns this into a subscription, and save then stores no XML.
        _libRef = hook.getLibraryRef();
        _xml = hook.getXml();
        _dirty = true;
    }

    /** Writes the validation at the given place; nothing when it is unchanged and not forced. */
    public void save(int indexNo, boolean force) throws ObjectUpdateException {
        // The hook may have been edited since it was built or set, so its current state is copied
        // first. This does not set _dirty, so edits made only inside the hook are written when
        // forced or when the index changes.
        if (_hook != null) {
            _libRef = _hook.getLibraryRef();
            _xml = _hook.getXml();
        }
        // For example, a clean validation at index 2 saved at 2 without force returns here; saved
        // at 3, it is written and _indexNo becomes 3.
        if (!force && !_dirty && indexNo == _indexNo) {
            return;
        }
        Connection conn = UtAddin.getRepositoryManager().getConnection();
        // If the lock cannot be taken, the save is skipped without an error; _dirty and _indexNo
        // stay as they were, so a later save tries again.
        if (!Connections.getInstance().lock(conn)) {
            return;
        }
        try {
            DBUtil dbUtil = DBUtil.getInstance(conn);
            dbUtil.setRaiseError(true);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("VALIDATION_ID", _id);
            params.put("UTI_ID", _impl.getUtiId());
            params.put("INDEX_NO", indexNo);
            params.put("APPLY_VALIDATION", _apply ? 1 : 0);
            // A subscription stores the library id with a null VALIDATION, and an own validation
            // stores its XML as a CLOB with a null library id, so the two columns are never both
            // set.
            params.put("LIB_VALIDATION_ID", _libRef != null ? _libRef.getLibId() : null);
            params.put("VALIDATION", _libRef != null ? null : UtUtils.asClob(conn, _xml));
            // A merge that touches no row counts as a failure, and index and dirty state are then
            // left unchanged.
            if (0 == dbUtil.executeUpdate(UtUtils.getQuery("mergeValidation"), params)) {
                throw new ObjectUpdateException();
            }
            _indexNo = indexNo;
            _dirty = false;
        } catch (ObjectUpdateException e) {
            // Rethrown as is, so the general catch below does not wrap it a second time.
            throw e;
        } catch (Exception e) {
            throw new ObjectUpdateException(e);
        } finally {
            // Released in finally so every path out of the try, including exceptions, undoes the
            // lock taken above.
            Connections.getInstance().unlock(conn);
        }
    }

    /** Writes a "validation" element under the implementation's. */
    public void exportFields(XMLElement parent, ExportContext context) {
        XMLElement element = context.createExportedElement(parent, "validation");
        element.setAttribute("id", _id);
        element.setAttribute("index", Integer.toString(_indexNo));
        element.setAttribute("apply", Boolean.toString(_apply));
        if (_libRef != null) {
            if (_libRef.getLibId() != null) {
                // lib_id is left out when the reference has none; import then rebuilds the
                // reference from lib_name alone.
                element.setAttribute("lib_id", _libRef.getLibId());
            }
            element.setAttribute("lib_name", _libRef.getName());
        }
        // The live hook's XML comes before the stored copy, so unsaved edits inside the hook are
        // exported.
        String xml = _hook != null ? _hook.getXml() : _xml;
        if (xml != null) {
            context.addCDATASection(element, xml);
        }
    }

    /** Exports the library validation it subscribes to. */
    public void exportRelated(ExportContext context) {
        // A reference without a library id names no library validation to export.
        if (_libRef != null && _libRef.getLibId() != null) {
            context.exportRelatedLibValidation(_libRef.getLibId());
        }
    }
}
